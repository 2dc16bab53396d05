package com.ralrotro.service.layout.jlayout;

import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.service.TSServiceInputData;

/**
 * Provides methods to read the options of the orthogonal layout (style 2).
 */
public class TSOrthogonalLayoutInputTailor
    extends TSGeneralLayoutInputTailor {
    /**
     * Creates a new TSOrthogonalLayoutInputTailor for the given graph.
     *
     * @param data  The input data for the layout service.
     * @param graph The graph whose options are read, or null for a tailor that only reads
     *              options of nodes, edges or connectors.
     */
    public TSOrthogonalLayoutInputTailor(TSServiceInputData data, TSDGraph graph) {
        super(data, graph);
    }

    /**
     * Gets the horizontal spacing between nodes.
     *
     * @return The spacing.
     */
    public double getHorizontalSpacingBetweenNodes() {
        return
            getLayoutHelper().getDoubleValue(
            getInputData(),
            getGraph(),
            "layout:orthogonal:graph:horizontalSpacingBetweenNodes");
    }

    /**
     * Gets the vertical spacing between nodes.
     *
     * @return The spacing.
     */
    public double getVerticalSpacingBetweenNodes() {
        return
            getLayoutHelper().getDoubleValue(
            getInputData(),
            getGraph(),
            "layout:orthogonal:graph:verticalSpacingBetweenNodes");
    }

    /**
     * Gets the horizontal spacing between edges.
     *
     * @return The spacing.
     */
    public double getHorizontalSpacingBetweenEdges() {
        return
            getLayoutHelper().getDoubleValue(
            getInputData(),
            getGraph(),
            "layout:orthogonal:graph:horizontalSpacingBetweenEdges");
    }

    /**
     * Gets the vertical spacing between edges.
     *
     * @return The spacing.
     */
    public double getVerticalSpacingBetweenEdges() {
        return
            getLayoutHelper().getDoubleValue(
            getInputData(),
            getGraph(),
            "layout:orthogonal:graph:verticalSpacingBetweenEdges");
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
            "layout:orthogonal:graph:keepNodeSizes");
    }

    /**
     * Gets the aspect ratio of the layout; 0 leaves it as it comes out.
     *
     * @return The aspect ratio.
     */
    public double getAspectRatio() {
        return
            getLayoutHelper().getDoubleValue(
            getInputData(),
            getGraph(),
            "layout:orthogonal:graph:aspectRatio");
    }

    /**
     * Gets whether an incremental layout keeps the relative positions of the nodes strictly.
     *
     * @return True for a strict incremental layout.
     */
    public boolean getStrictIncremental() {
        return
            getLayoutHelper().getBooleanValue(
            getInputData(),
            getGraph(),
            "layout:orthogonal:graph:strictIncremental");
    }

    /**
     * Gets the quality of the orthogonal layout.
     *
     * @return The quality.
     */
    public int getQuality() {
        return
            getLayoutHelper().getIntValue(
            getInputData(),
            getGraph(),
            "layout:orthogonal:graph:quality");
    }

    /**
     * Gets whether edge labels are placed as combs when labels are placed.
     *
     * @return True for comb labeling.
     */
    public boolean getUseCombLabeling() {
        return
            getLayoutHelper().getBooleanValue(
            getInputData(),
            getGraph(),
            "layout:orthogonal:graph:useCombLabeling");
    }
}
