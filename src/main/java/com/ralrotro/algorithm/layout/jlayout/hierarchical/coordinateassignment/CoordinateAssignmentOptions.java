package com.ralrotro.algorithm.layout.jlayout.hierarchical.coordinateassignment;

import com.ralrotro.algorithm.layout.jlayout.hierarchical.LayoutState;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.ConstraintSolverAdapter;

import java.util.List;

/**
 * Defines options for coordinate assignment. This is for
 * internal use only.
 */
public class CoordinateAssignmentOptions extends LayoutState {

    /** Stores a solver. */
    private ConstraintSolverAdapter solver = null;

    /** Stores a list of layer nodes. */
    private List layerList = null;

    /** Specifies whether variable level spacing is enabled. */
    private boolean enabled = true;

    /** Specifies the level alignment. */
    private int alignment = 0;

    /** Specifies the direction of the level. */
    private int orientation = 3;

    /** Specifies the routing mode. */
    private int mode = 2;

    /**
     * Default constructor for the <code>CoordinateAssignmentOptions</code>
     * class.
     */
    public CoordinateAssignmentOptions() {
        // Repeats the field initializers. The mode field is not reset here and keeps its
        // initializer value 2.
        this.solver = null;
        this.layerList = null;
        this.enabled = true;
        this.alignment = 0;
        this.orientation = 3;
    }

    /**
     * Sets the solver.
     * 
     * @param solver
     *            The solver to set.
     */
    public void setSolver( ConstraintSolverAdapter solver ) {
        this.solver = solver;
    }

    /**
     * Retrieves the solver.
     * 
     * @return The solver. The default is <code>null</code>.
     */
    ConstraintSolverAdapter getSolver() {
        // Getters are package-private while setters are public, so only this package reads these
        // options.
        return this.solver;
    }

    /**
     * Sets the layered node list.
     * 
     * @param nodeList
     *            The node list to be set.
     */
    public void setLayerList( List nodeList ) {
        // Stored as given, without a copy.
        this.layerList = nodeList;
    }

    /**
     * Retrieves the node list.
     * 
     * @return A list of nodes. The default is <code>null</code>.
     */
    List getLayerList() {
        return this.layerList;
    }

    /**
     * Enables or disables the level spacing.
     * 
     * @param enabled
     *            A boolean that is <code>true</code> to enable spacing,
     *            otherwise <code>false</code> to disable it.
     */
    public void setVariableLevelSpacing( boolean enabled ) {
        // Backs the enabled field, which is true by default.
        this.enabled = enabled;
    }

    /**
     * Retrieves whether spacing is enabled.
     * 
     * @return <code> true</code> if spacing is enabled, otherwise
     *         <code>false</code>.
     */
    boolean isVariableLevelSpacing() {
        return this.enabled;
    }

    /**
     * Sets or changes the level alignment.
     * 
     * @param alignment
     *            A constant that specifies an alignment.
     */
    public void setLevelAlignment( int alignment ) {
        this.alignment = alignment;
    }

    /**
     * Retrieves the level alignment.
     * 
     * @return A constant that represents an alignment. The default is 0.
     */
    int getLevelAlignment() {
        return this.alignment;
    }

    /**
     * Sets the level orientation.
     * 
     * @param orientation
     *            A constant that specifies a direction.
     */
    public void setLevelDirection( int orientation ) {
        // Kept in the field named orientation. The default 3 matches the direction defaults of
        // LayerCoordinateData and DirectionSettings.
        this.orientation = orientation;
    }

    /**
     * Retrieves the level direction.
     * 
     * @return A constant that represents a direction. The default is 3.
     */
    int getLevelDirection() {
        return this.orientation;
    }

    /**
     * Sets the routing mode.
     * 
     * @param mode
     *            The mode to be set.
     */
    public void setRoutingMode( int mode ) {
        this.mode = mode;
    }

    /**
     * Retrieves the routing mode.
     * 
     * @return An int for the routing mode. The default is 2.
     */
    int getRoutingMode() {
        // None of these values is range-checked; each int is returned as stored.
        return this.mode;
    }

}
