package com.ralrotro.service.layout;

import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstSize;
import com.ralrotro.service.TSServiceOutputData;

import java.util.List;

/**
 * Writes the geometry that a layout gives graph objects to the output data of
 * the layout service, keyed by the objects.
 */
public class TSLayoutOutputTailor {
    /**
     * The output data to write to.
     */
    private TSServiceOutputData outputData;

    /**
     * Creates a tailor writing to the given output data.
     *
     * @param outputData the output data of the layout service.
     */
    public TSLayoutOutputTailor(TSServiceOutputData outputData) {
        this.outputData = outputData;
    }

    /**
     * Writes the center of a node, connector or label
     * (<code>all:all:node:center</code>, <code>all:all:connector:center</code>,
     * <code>all:all:label:center</code>).
     *
     * @param object the node, connector or label.
     * @param center its center, in the frame of its owner.
     */
    public void setCenter(Object object, TSConstPoint center) {
        String optionName;

        if (object instanceof TSDNode) {
            optionName = "all:all:node:center";
        } else if (object instanceof TSConnector) {
            optionName = "all:all:connector:center";
        } else {
            optionName = "all:all:label:center";
        }

        outputData.setValue(object, optionName, center);
    }

    /**
     * Writes the size of a node (<code>all:all:node:size</code>).
     *
     * @param node the node.
     * @param size its size.
     */
    public void setSize(TSDNode node, TSConstSize size) {
        outputData.setValue(node, "all:all:node:size", size);
    }

    /**
     * Writes the bend points of an edge (<code>all:all:edge:bendPoints</code>).
     *
     * @param edge the edge.
     * @param bendPoints the centers of its bends, from source to target.
     */
    public void setBendPoints(TSDEdge edge, List bendPoints) {
        outputData.setValue(edge, "all:all:edge:bendPoints", bendPoints);
    }

    /**
     * Writes where an edge is clipped at its source (<code>all:all:edge:sourceClippingPoint</code>).
     *
     * @param edge the edge.
     * @param point the clipping point.
     */
    public void setSourceClippingPoint(TSDEdge edge, TSConstPoint point) {
        outputData.setValue(edge, "all:all:edge:sourceClippingPoint", point);
    }

    /**
     * Writes where an edge is clipped at its target (<code>all:all:edge:targetClippingPoint</code>).
     *
     * @param edge the edge.
     * @param point the clipping point.
     */
    public void setTargetClippingPoint(TSDEdge edge, TSConstPoint point) {
        outputData.setValue(edge, "all:all:edge:targetClippingPoint", point);
    }

    /**
     * Writes the top margin of a graph (<code>all:all:graph:topMargin</code>).
     *
     * @param graph the graph.
     * @param margin the margin.
     */
    public void setTopGraphMargin(TSDGraph graph, double margin) {
        outputData.setValue(graph, "all:all:graph:topMargin", margin);
    }

    /**
     * Writes the bottom margin of a graph (<code>all:all:graph:bottomMargin</code>).
     *
     * @param graph the graph.
     * @param margin the margin.
     */
    public void setBottomGraphMargin(TSDGraph graph, double margin) {
        outputData.setValue(graph, "all:all:graph:bottomMargin", margin);
    }

    /**
     * Writes the left margin of a graph (<code>all:all:graph:leftMargin</code>).
     *
     * @param graph the graph.
     * @param margin the margin.
     */
    public void setLeftGraphMargin(TSDGraph graph, double margin) {
        outputData.setValue(graph, "all:all:graph:leftMargin", margin);
    }

    /**
     * Writes the right margin of a graph (<code>all:all:graph:rightMargin</code>).
     *
     * @param graph the graph.
     * @param margin the margin.
     */
    public void setRightGraphMargin(TSDGraph graph, double margin) {
        outputData.setValue(graph, "all:all:graph:rightMargin", margin);
    }
}
