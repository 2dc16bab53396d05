package com.ralrotro.service.layout.jlayout;

import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.service.TSServiceInputData;

/**
 * Provides methods to read the general layout options of one graph and of its nodes, edges and
 * connectors.
 */
public class TSGeneralLayoutInputTailor
    extends TSLayoutInputTailor {
    /**
     * The graph whose options are read.
     */
    private TSDGraph graph;

    /**
     * Creates a new TSGeneralLayoutInputTailor for the given graph.
     *
     * @param data  The input data for the layout service.
     * @param graph The graph whose options are read, or null for a tailor that only reads
     *              options of nodes, edges or connectors.
     */
    public TSGeneralLayoutInputTailor(TSServiceInputData data, TSDGraph graph) {
        super(data);
        this.graph = graph;
    }

    /**
     * Returns the graph whose options this tailor reads.
     *
     * @return the graph, or null.
     */
    protected TSDGraph getGraph() {
        return graph;
    }

    /**
     * Gets the layout style of the tailor's graph: 1 hierarchical, 2 orthogonal, 3 symmetric, 6 grid.
     *
     * @return The layout style.
     */
    public int getLayoutStyle() {
        return getLayoutStyle(getGraph());
    }

    /**
     * Gets the aspect ratio in which the components of the graph are arranged.
     *
     * @return The aspect ratio.
     */
    public double getComponentAspectRatio() {
        return
            getLayoutHelper().getDoubleValue(
            getInputData(),
            getGraph(),
            "layout:all:graph:componentAspectRatio");
    }

    /**
     * Gets the constant part of the spacing between components.
     *
     * @return The spacing.
     */
    public double getComponentConstantSpacing() {
        return
            getLayoutHelper().getDoubleValue(
            getInputData(),
            getGraph(),
            "layout:all:graph:componentConstantSpacing");
    }

    /**
     * Gets the proportional part of the spacing between components.
     *
     * @return The proportion.
     */
    public double getComponentProportionalSpacing() {
        return
            getLayoutHelper().getDoubleValue(
            getInputData(),
            getGraph(),
            "layout:all:graph:componentProportionalSpacing");
    }

    /**
     * Gets the constant part of the spacing between disconnected nodes.
     *
     * @return The spacing.
     */
    public double getDisconnectedNodeConstantSpacing() {
        return
            getLayoutHelper().getDoubleValue(
            getInputData(),
            getGraph(),
            "layout:all:graph:disconnectedNodeConstantSpacing");
    }

    /**
     * Gets the proportional part of the spacing between disconnected nodes.
     *
     * @return The proportion.
     */
    public double getDisconnectedNodeProportionalSpacing() {
        return
            getLayoutHelper().getDoubleValue(
            getInputData(),
            getGraph(),
            "layout:all:graph:disconnectedNodeProportionalSpacing");
    }

    /**
     * Gets whether an incremental layout compacts the components.
     *
     * @return True if the components are compacted.
     */
    public boolean getCompactComponentsInIncremental() {
        return
            getLayoutHelper().getBooleanValue(
            getInputData(),
            getGraph(),
            "layout:all:graph:compactComponentsInIncremental");
    }

    /**
     * Gets whether disconnected nodes are detected and placed apart.
     *
     * @return True if disconnected nodes are detected.
     */
    public boolean getDetectDisconnectedNodes() {
        return
            getLayoutHelper().getBooleanValue(
            getInputData(),
            getGraph(),
            "layout:all:graph:detectDisconnectedNodes");
    }

    /**
     * Gets whether the components of the graph are detected and laid out one by one.
     *
     * @return True if components are detected.
     */
    public boolean getDetectComponents() {
        return
            getLayoutHelper().getBooleanValue(
            getInputData(),
            getGraph(),
            "layout:all:graph:detectComponents");
    }

    /**
     * Gets whether the given node keeps its place in an incremental layout.
     *
     * @param node The node to query about.
     *
     * @return True if the node is embedded.
     */
    public boolean getEmbedded(TSDNode node) {
        return
            getLayoutHelper().getBooleanValue(
            getInputData(),
            node,
            "layout:all:node:embedded");
    }

    /**
     * Gets whether the given edge keeps its route in an incremental layout.
     *
     * @param edge The edge to query about.
     *
     * @return True if the edge is embedded.
     */
    public boolean getEmbedded(TSDEdge edge) {
        return
            getLayoutHelper().getBooleanValue(
            getInputData(),
            edge,
            "layout:all:edge:embedded");
    }

    /**
     * Gets whether the layout may move the given connector.
     *
     * @param connector The connector to query about.
     *
     * @return True if the connector is movable.
     */
    public boolean getMovable(TSConnector connector) {
        return
            getLayoutHelper().getBooleanValue(
            getInputData(),
            connector,
            "layout:all:connector:movable");
    }
}
