package com.ralrotro.algorithm.layout.jlayout.util.graph.algorithm.cyclereduction;

import com.ralrotro.algorithm.layout.jlayout.algorithms.GraphLayoutContext;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Context of the {@link CycleReductionSolver}: a graph whose edges stand for
 * constraints value(target) - value(source) >= cost. Each node has a cost,
 * its wanted value, and each edge a weight, its importance. Missing costs and
 * weights read as 0.
 */
public class EdgeCostAssigner extends GraphLayoutContext {

    private Map nodeCosts = new HashMap();

    private Map edgeCosts = new HashMap();

    private Map edgeWeights = new HashMap();

    /**
     * Sets the wanted value of the node.
     */
    public void setNodeCost(TSNode node, double cost) {
        nodeCosts.put(node, new Double(cost));
    }

    /**
     * Sets the minimum difference that the edge asks of its end values.
     */
    public void setEdgeCost(TSEdge edge, double cost) {
        edgeCosts.put(edge, new Double(cost));
    }

    /**
     * Sets the weight of the edge; edges of small positive weight give way
     * first when a cycle is reduced.
     */
    public void setEdgeWeight(TSEdge edge, double weight) {
        edgeWeights.put(edge, new Double(weight));
    }

    /**
     * Returns the wanted value of the node.
     */
    public double getNodeCost(TSNode node) {
        return valueOf(nodeCosts.get(node));
    }

    /**
     * Returns the cost of the edge.
     */
    public double getEdgeCost(TSEdge edge) {
        return valueOf(edgeCosts.get(edge));
    }

    /**
     * Returns the weight of the edge.
     */
    public double getEdgeWeight(TSEdge edge) {
        return valueOf(edgeWeights.get(edge));
    }

    private static double valueOf(Object value) {
        return value == null ? 0.0 : ((Double) value).doubleValue();
    }
}
