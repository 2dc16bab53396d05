package com.ralrotro.service.layout.jlayout;

import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.service.TSServiceInputData;

/**
 * Provides methods to read the layout operation's options that concern the whole graph manager.
 */
public class TSLayoutInputTailor
    extends TSGeneralOperationInputTailor {
    /**
     * Creates a new TSLayoutInputTailor.
     *
     * @param data The input data for the layout service.
     */
    public TSLayoutInputTailor(TSServiceInputData data) {
        super(data);
    }

    /**
     * Makes layout the current operation. See
     * {@link TSGeneralOperationInputTailor#setAsCurrentOperation()} for more details.
     */
    public void setAsCurrentOperation() {
        // 1000 is the layout operation
        getInputData().setOption(null, "all:all:none:operation", 1000);
    }

    /**
     * Gets the layout style of the given graph: 1 hierarchical, 2 orthogonal, 3 symmetric, 6 grid.
     *
     * @param graph The graph to query about.
     *
     * @return The layout style.
     */
    public int getLayoutStyle(TSDGraph graph) {
        return
            getLayoutHelper().getIntValue(
            getInputData(),
            graph,
            "layout:all:graph:layoutStyle");
    }

    /**
     * Gets whether labels are placed as part of the layout.
     *
     * @return True if the layout places labels.
     */
    public boolean getPerformLabeling() {
        return
            getLayoutHelper().getBooleanValue(
            getInputData(),
            getGraphManager(),
            "all:all:graphManager:performLabeling");
    }

    /**
     * Gets the horizontal spacing between intergraph edges.
     *
     * @return The spacing.
     */
    public double getHorizontalSpacingBetweenIntergraphEdges() {
        return
            getLayoutHelper().getDoubleValue(
            getInputData(),
            getGraphManager(),
            "layout:all:graphManager:horizontalSpacingBetweenIntergraphEdges");
    }

    /**
     * Gets the vertical spacing between intergraph edges.
     *
     * @return The spacing.
     */
    public double getVerticalSpacingBetweenIntergraphEdges() {
        return
            getLayoutHelper().getDoubleValue(
            getInputData(),
            getGraphManager(),
            "layout:all:graphManager:verticalSpacingBetweenIntergraphEdges");
    }
}
