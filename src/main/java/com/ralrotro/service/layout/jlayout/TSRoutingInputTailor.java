package com.ralrotro.service.layout.jlayout;

import com.ralrotro.drawing.TSDNode;
import com.ralrotro.service.TSServiceInputData;

import java.util.List;

/**
 * Provides methods to read the options of the routing operation, which routes the edges of a
 * list and leaves the nodes in place.
 */
public class TSRoutingInputTailor
    extends TSGeneralOperationInputTailor {
    /**
     * Creates a new TSRoutingInputTailor.
     *
     * @param data The input data for the layout service.
     */
    public TSRoutingInputTailor(TSServiceInputData data) {
        super(data);
    }

    /**
     * Makes routing the current operation. See
     * {@link TSGeneralOperationInputTailor#setAsCurrentOperation()} for more details.
     */
    public void setAsCurrentOperation() {
        // 1001 is the routing operation
        getInputData().setOption(null, "all:all:none:operation", 1001);
    }

    /**
     * Gets the edges to route.
     *
     * @return A list of <code>TSDEdge</code>.
     */
    public List getEdgeList() {
        return
            (List)getLayoutHelper().getValue(
            getInputData(),
            getGraphManager(),
            "routing:all:graphManager:edgeList");
    }

    /**
     * Gets whether no node may move.
     *
     * @return True if all node positions are fixed.
     */
    public boolean getFixedPositions() {
        return
            getLayoutHelper().getBooleanValue(
            getInputData(),
            getGraphManager(),
            "routing:all:graphManager:fixedPositions");
    }

    /**
     * Gets whether no node may change its size.
     *
     * @return True if all node sizes are fixed.
     */
    public boolean getFixedSizes() {
        return
            getLayoutHelper().getBooleanValue(
            getInputData(),
            getGraphManager(),
            "routing:all:graphManager:fixedSizes");
    }

    /**
     * Gets whether the given node may not move.
     *
     * @param node The node to query about.
     *
     * @return True if the node's position is fixed.
     */
    public boolean getFixedPosition(TSDNode node) {
        return
            getLayoutHelper().getBooleanValue(
            getInputData(),
            node,
            "routing:all:node:fixedPosition");
    }

    /**
     * Gets whether the given node may not change its size.
     *
     * @param node The node to query about.
     *
     * @return True if the node's size is fixed.
     */
    public boolean getFixedSize(TSDNode node) {
        return
            getLayoutHelper().getBooleanValue(
            getInputData(),
            node,
            "routing:all:node:fixedSize");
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
            getGraphManager(),
            "routing:all:graphManager:horizontalSpacingBetweenEdges");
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
            getGraphManager(),
            "routing:all:graphManager:verticalSpacingBetweenEdges");
    }

    /**
     * Gets the horizontal spacing between nodes and edges.
     *
     * @return The spacing.
     */
    public double getHorizontalSpacingBetweenNodes() {
        return
            getLayoutHelper().getDoubleValue(
            getInputData(),
            getGraphManager(),
            "routing:all:graphManager:horizontalSpacingBetweenNodes");
    }

    /**
     * Gets the vertical spacing between nodes and edges.
     *
     * @return The spacing.
     */
    public double getVerticalSpacingBetweenNodes() {
        return
            getLayoutHelper().getDoubleValue(
            getInputData(),
            getGraphManager(),
            "routing:all:graphManager:verticalSpacingBetweenNodes");
    }
}
