package com.ralrotro.algorithm.layout.jlayout.util.graph.algorithm.cyclereduction;

import com.ralrotro.algorithm.layout.jlayout.algorithms.AlgorithmResult;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Result of the {@link CycleReductionSolver}: a value for every node and the
 * reduced cost of every edge, such that value(target) - value(source) is at
 * least the edge value on every edge.
 */
public class CycleReductionResult extends AlgorithmResult {

    private Map nodeValues = new HashMap();

    private Map edgeValues = new HashMap();

    /**
     * Returns the value of the node.
     */
    public double getNodeValue(TSNode node) {
        return ((Double) nodeValues.get(node)).doubleValue();
    }

    /**
     * Returns the value of the edge, at most its cost.
     */
    public double getEdgeValue(TSEdge edge) {
        return ((Double) edgeValues.get(edge)).doubleValue();
    }

    void setNodeValue(TSNode node, double value) {
        nodeValues.put(node, new Double(value));
    }

    void setEdgeValue(TSEdge edge, double value) {
        edgeValues.put(edge, new Double(value));
    }
}
