package com.ralrotro.service.layout.jlayout;

import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.service.TSServiceInputData;

/**
 * Provides methods to read the options of the hierarchical layout (style 1).
 */
public class TSHierarchicalLayoutInputTailor
    extends TSGeneralLayoutInputTailor {
    /**
     * Creates a new TSHierarchicalLayoutInputTailor for the given graph.
     *
     * @param data  The input data for the layout service.
     * @param graph The graph whose options are read, or null for a tailor that only reads
     *              options of nodes, edges or connectors.
     */
    public TSHierarchicalLayoutInputTailor(TSServiceInputData data, TSDGraph graph) {
        super(data, graph);
    }

    /**
     * Gets whether edges are routed orthogonally.
     *
     * @return True for orthogonal routing.
     */
    public boolean getOrthogonalRouting() {
        return
            getLayoutHelper().getBooleanValue(
            getInputData(),
            getGraph(),
            "layout:hierarchical:graph:orthogonalRouting");
    }

    /**
     * Gets the horizontal spacing between nodes in proportion to their widths.
     *
     * @return The proportion.
     */
    public double getProportionalHorizontalSpacingBetweenNodes() {
        return
            getLayoutHelper().getDoubleValue(
            getInputData(),
            getGraph(),
            "layout:hierarchical:graph:proportionalHorizontalSpacingBetweenNodes");
    }

    /**
     * Gets the vertical spacing between nodes in proportion to their heights.
     *
     * @return The proportion.
     */
    public double getProportionalVerticalSpacingBetweenNodes() {
        return
            getLayoutHelper().getDoubleValue(
            getInputData(),
            getGraph(),
            "layout:hierarchical:graph:proportionalVerticalSpacingBetweenNodes");
    }

    /**
     * Gets the constant part of the horizontal spacing between nodes.
     *
     * @return The spacing.
     */
    public double getConstantHorizontalSpacingBetweenNodes() {
        return
            getLayoutHelper().getDoubleValue(
            getInputData(),
            getGraph(),
            "layout:hierarchical:graph:constantHorizontalSpacingBetweenNodes");
    }

    /**
     * Gets the constant part of the vertical spacing between nodes.
     *
     * @return The spacing.
     */
    public double getConstantVerticalSpacingBetweenNodes() {
        return
            getLayoutHelper().getDoubleValue(
            getInputData(),
            getGraph(),
            "layout:hierarchical:graph:constantVerticalSpacingBetweenNodes");
    }

    /**
     * Gets the horizontal spacing between edges under orthogonal routing.
     *
     * @return The spacing.
     */
    public double getHorizontalSpacingBetweenEdges() {
        return
            getLayoutHelper().getDoubleValue(
            getInputData(),
            getGraph(),
            "layout:hierarchical:graph:horizontalSpacingBetweenEdges");
    }

    /**
     * Gets the vertical spacing between edges under orthogonal routing.
     *
     * @return The spacing.
     */
    public double getVerticalSpacingBetweenEdges() {
        return
            getLayoutHelper().getDoubleValue(
            getInputData(),
            getGraph(),
            "layout:hierarchical:graph:verticalSpacingBetweenEdges");
    }

    /**
     * Gets the spacing between edges without orthogonal routing.
     *
     * @return The spacing.
     */
    public double getEdgeSpacing() {
        return
            getLayoutHelper().getDoubleValue(
            getInputData(),
            getGraph(),
            "layout:hierarchical:graph:edgeSpacing");
    }

    /**
     * Gets whether the spacing between levels follows the height of each level.
     *
     * @return True for variable level spacing.
     */
    public boolean getVariableLevelSpacing() {
        return
            getLayoutHelper().getBooleanValue(
            getInputData(),
            getGraph(),
            "layout:hierarchical:graph:variableLevelSpacing");
    }

    /**
     * Gets whether the graph is laid out as undirected.
     *
     * @return True for an undirected layout.
     */
    public boolean getUndirected() {
        return
            getLayoutHelper().getBooleanValue(
            getInputData(),
            getGraph(),
            "layout:hierarchical:graph:undirected");
    }

    /**
     * Gets whether the layout keeps the sizes of the nodes.
     *
     * @return True if node sizes are kept.
     */
    public boolean getKeepNodeSizes() {
        return
            getLayoutHelper().getBooleanValue(
            getInputData(),
            getGraph(),
            "layout:hierarchical:graph:keepNodeSizes");
    }

    /**
     * Gets the alignment of the nodes on each level.
     *
     * @return The level alignment.
     */
    public int getLevelAlignment() {
        return
            getLayoutHelper().getIntValue(
            getInputData(),
            getGraph(),
            "layout:hierarchical:graph:levelAlignment");
    }

    /**
     * Gets the direction in which the levels follow each other.
     *
     * @return The level direction.
     */
    public int getLevelDirection() {
        return
            getLayoutHelper().getIntValue(
            getInputData(),
            getGraph(),
            "layout:hierarchical:graph:levelDirection");
    }

    /**
     * Gets the quality of the hierarchical layout.
     *
     * @return The quality.
     */
    public int getQuality() {
        return
            getLayoutHelper().getIntValue(
            getInputData(),
            getGraph(),
            "layout:hierarchical:graph:quality");
    }
}
