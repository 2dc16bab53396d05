package com.ralrotro.algorithm.layout.jlayout.hierarchical.coordinateassignment;

import com.ralrotro.algorithm.layout.jlayout.algorithms.DrawingLayoutContext;
import com.ralrotro.algorithm.layout.jlayout.SpacingFunction;

import java.util.Collections;
import java.util.List;

/**
 * Defines context that {@link ConstraintCoordinateAssigner} works with. This is for
 * internal use only.
 */
public class LayerCoordinateData extends DrawingLayoutContext {

    /** Stores the layers, each a list of nodes. */
    private List layers = Collections.EMPTY_LIST;

    /** Specifies the direction of the graph. */
    private int direction = 3;

    /** Specifies the alignment of nodes. */
    private int alignment = 0;

    /** Stores the constraints for the graph. */
    private List constraints = Collections.EMPTY_LIST;

    /**
     * Stores the spacing function to be used as the layer to layer spacing
     * function
     */
    private SpacingFunction spacingCalculator;

    /**
     * Sets the layers.
     * 
     * @param list
     *            a list of node lists.
     */
    public void setLayers( List list ) {
        // Stored as given. The default is an immutable empty list, which produces no layer
        // markers.
        this.layers = list;
    }

    /**
     * Sets the direction of the graph.
     * 
     * @param dir
     *            a constant for a direction type.
     */
    public void setDirection( int dir ) {
        // Directions 1 and 3 stack layers along y, and 2 and 3 process them in reverse. The
        // default is 3.
        this.direction = dir;
    }

    /**
     * Sets the alignment of nodes.
     * 
     * @param alignment
     *            A constant for an alignment type.
     */
    public void setAlignment( int alignment ) {
        // 0 centres each layer and records it as a constraint group. Other values align start or
        // end edges.
        this.alignment = alignment;
    }

    /**
     * Sets the constraints for the graph.
     * 
     * @param constraints
     *            a list of <code>TSConstraint</code> objects.
     */
    public void setConstraints( List constraints ) {
        this.constraints = constraints;
    }

    /**
     * @param scf
     *            The spacing function to be used.
     */
    public void setSpacingCalculator( SpacingFunction scf ) {
        // Must be set before the assigner runs on any non-empty layer list, because it is called
        // once per layer, including the first.
        this.spacingCalculator = scf;
    }

    /**
     * Retrieves the layers.
     * 
     * @return a list of node lists.
     */
    List getLayers() {
        return layers;
    }

    /**
     * Retrieves the direction of the graph.
     * 
     * @return an int constant for the direction. The default is 3.
     */
    int getDirection() {
        return direction;
    }

    /**
     * Retrieves the alignment of nodes.
     * 
     * @return an int constant for the alignment. The default is 0.
     */
    int getAlignment() {
        return alignment;
    }

    /**
     * Retrieves the constraints for the graph.
     * 
     * @return a list of <code>TSConstraint</code> objects. The default is an
     *         empty list.
     */
    List getConstraints() {
        return constraints;
    }

    /**
     * @return The spacing function to be used.
     */
    SpacingFunction getSpacingCalculator() {
        return spacingCalculator;
    }

}
