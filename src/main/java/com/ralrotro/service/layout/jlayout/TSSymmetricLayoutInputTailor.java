package com.ralrotro.service.layout.jlayout;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.service.TSServiceInputData;

/**
 * Provides methods to read the options of the symmetric layout (style 3).
 */
public class TSSymmetricLayoutInputTailor
    extends TSGeneralLayoutInputTailor {
    /**
     * Creates a new TSSymmetricLayoutInputTailor that reads options of nodes and edges only.
     *
     * @param data The input data for the layout service.
     */
    public TSSymmetricLayoutInputTailor(TSServiceInputData data) {
        super(data, null);
    }

    /**
     * Creates a new TSSymmetricLayoutInputTailor for the given graph.
     *
     * @param data  The input data for the layout service.
     * @param graph The graph whose options are read, or null for a tailor that only reads
     *              options of nodes, edges or connectors.
     */
    public TSSymmetricLayoutInputTailor(TSServiceInputData data, TSDGraph graph) {
        super(data, graph);
    }

    /**
     * Gets the spacing between nodes.
     *
     * @return The spacing.
     */
    public double getNodeSpacing() {
        return
            getLayoutHelper().getDoubleValue(
            getInputData(),
            getGraph(),
            "layout:symmetric:graph:nodeSpacing");
    }

    /**
     * Gets the quality of the symmetric layout.
     *
     * @return The quality.
     */
    public int getQuality() {
        return
            getLayoutHelper().getIntValue(
            getInputData(),
            getGraph(),
            "layout:symmetric:graph:quality");
    }

    /**
     * Gets the seed of the random start positions.
     *
     * @return The seed.
     */
    public int getRandomSeed() {
        return
            getLayoutHelper().getIntValue(
            getInputData(),
            getGraph(),
            "layout:symmetric:graph:randomSeed");
    }

    /**
     * Gets whether the given node keeps its position in the symmetric layout.
     *
     * @param node The node to query about.
     *
     * @return True if the node is constrained.
     */
    public boolean getConstrained(TSDNode node) {
        return
            getLayoutHelper().getBooleanValue(
            getInputData(),
            node,
            "layout:symmetric:node:constrained");
    }

    /**
     * Gets the desired length of the given edge.
     *
     * @param edge The edge to query about.
     *
     * @return The desired length.
     */
    public double getDesiredLength(TSDEdge edge) {
        return
            getLayoutHelper().getDoubleValue(
            getInputData(),
            edge,
            "layout:symmetric:edge:desiredLength");
    }
}
