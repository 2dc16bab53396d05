package com.ralrotro.algorithm.layout.jlayout.hierarchical;

import com.ralrotro.algorithm.layout.jlayout.LayoutParameters;
import com.ralrotro.algorithm.layout.jlayout.SpacingFunction;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.service.ConstraintManager;

/**
 * This class stores configuration parameters to the hierarchical layout
 * algorithm. The application constructs an instance of this class and passes
 * it to a {@link HierarchicalLayout} object.
 */

public class HierarchicalLayoutConfig extends LayoutParameters {


    ///////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////


    // spacing between nodes and edges.
    //
    private SpacingFunction spacing = null;

    // whether the spacing between levels is variable.
    //
    private boolean variableLevelSpacing = true;

    // the alignment of nodes on each level.
    //
    private int levelAlignment = 0;

    // the layout direction of the entire graph.
    //
    private int levelDirection = 3;

    // edge routing mode.
    //
    private int routingMode = 2;

    // layout as directed graph?
    //
    private boolean directed = true;

    // keep node sizes fixed?
    //
    private boolean keepNodeSizes = false;


    ///////////////////////////////////////////////////////////////////////////
    // Construction
    ///////////////////////////////////////////////////////////////////////////


    /**
     * Creates an empty layout configuration object.
     */
    public HierarchicalLayoutConfig() {
        // The fields keep their defaults: no spacing function, variable level spacing, alignment
        // 0, direction 3, routing mode 2, directed, and node sizes not kept.
        super();
    }


    /**
     * Creates a layout configuration object for the given graph and
     * constraints.
     *
     * @param graph   the graph to lay out.
     * @param manager constraints associated with this graph.
     */
    public HierarchicalLayoutConfig(TSDGraph graph, ConstraintManager manager) {
        // The same defaults apply here as in the empty constructor.
        super(graph, manager);
    }


    ///////////////////////////////////////////////////////////////////////////
    // Public interface
    ///////////////////////////////////////////////////////////////////////////


    /**
     * Specifies the spacing between nodes and edges.
     *
     * @param spacing the spacing between nodes and edges.
     */
    public void setSpacing(SpacingFunction spacing) {
        // The object is stored by reference and null is accepted. The runner hands this one
        // instance to every component configuration.
        this.spacing = spacing;
    }


    /**
     * Returns the spacing between nodes and edges.
     *
     * @return the spacing between nodes and edges.
     */
    SpacingFunction getSpacing() {
        // The getters are package-private, so only classes in this package read the settings back.
        // This returns null until setSpacing has been called.
        return spacing;
    }


    /**
     * Sets whether the spacing between levels in the hierarchy is variable
     * or not.
     *
     * @param variableLevelSpacing specifies variable or equal level spacing.
     */
    public void setVariableLevelSpacing(boolean variableLevelSpacing) {
        this.variableLevelSpacing = variableLevelSpacing;
    }


    /**
     * Gets whether the spacing between levels in the hierarchy is variable
     * or not.
     *
     * @return whether level spacing is variable or not.
     */
    boolean isVariableLevelSpacing() {
        return variableLevelSpacing;
    }


    /**
     * Sets the alignment of nodes within each level of the hierarchy.
     *
     * @param alignment alignment of nodes within a level.
     */
    public void setLevelAlignment(int alignment) {
        // Any int is accepted; there is no range check.
        levelAlignment = alignment;
    }


    /**
     * Gets the alignment of nodes within each level of the hierarchy.
     *
     * @return alignment of nodes within a level.
     */
    int getLevelAlignment() {
        return levelAlignment;
    }


    /**
     * Sets the direction of the hierarchical layout.
     *
     * @param levelDirection direction of the layout.
     */
    public void setLevelDirection(int levelDirection) {
        // Not validated. The runner also passes this value to the constraint preparer as the mode
        // for component contexts.
        this.levelDirection = levelDirection;
    }


    /**
     * Gets the direction of the hierarchical layout.
     *
     * @return direction of the layout.
     */
    int getLevelDirection() {
        return levelDirection;
    }


    /**
     * Sets edge routing used in the layout.
     *
     * @param mode edge routing in the layout.
     */
    public void setRoutingMode(int mode) {
        // The factory sets 1 for orthogonal routing and 2 otherwise; 2 is also the default.
        routingMode = mode;
    }


    /**
     * Gets the edge routing used in the layout.
     *
     * @return edge routing in the layout.
     */
    int getRoutingMode() {
        return routingMode;
    }


    /**
     * Checks whether the layout treats the graph as directed. By default,
     * this option is set to <code>true</code>.
     *
     * @return whether the graph is laid out as directed.
     * @see #setDirected
     */
    public boolean isDirected() {
        return directed;
    }


    /**
     * Sets whether the layout treats the graph as directed. By default,
     * this option is set to <code>true</code>.
     *
     * @param directed whether the graph is laid out as directed.
     */
    public void setDirected(boolean directed) {
        // When true, the runner executes the layout directly. When false, it runs the layout
        // through an edge direction normalizer.
        this.directed = directed;
    }


    /**
     * Sets whether node sizes should be kept fixed.
     */
    public void setKeepNodeSizes(boolean keepNodeSizes) {
        // The runner copies this flag into each component configuration.
        this.keepNodeSizes = keepNodeSizes;
    }


    /**
     * Gets whether node sizes should be kept fixed.
     */
    boolean isKeepNodeSizes() {
        return keepNodeSizes;
    }


}
