package com.ralrotro.algorithm.layout.jlayout.util.graph.algorithm.cyclereduction;

import com.ralrotro.algorithm.layout.jlayout.algorithms.GraphLayoutAlgorithm;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds node values that satisfy value(target) - value(source) >= value(edge)
 * on every edge of the graph of its {@link EdgeCostAssigner} context.
 * <p>
 * The edge values start at the edge costs. While the edges hold a cycle of
 * positive total value, which no node values can satisfy, the values of that
 * cycle are lowered until its total is zero. A weight of zero makes an edge
 * of positive value the softest: such edges share the lowering in proportion
 * to their values, so their gaps shrink by one factor. Without them it is
 * shared by the edges of positive weight, in inverse
 * proportion to their weights, or equally by all edges of the cycle if none
 * has a positive weight.
 * <p>
 * The node values then start at the node costs and are raised, never
 * lowered, until every edge holds, which gives the smallest such values.
 * The result is a {@link CycleReductionResult}.
 */
public class CycleReductionSolver extends GraphLayoutAlgorithm {

    /**
     * Differences below this are taken as zero.
     */
    private static final double EPSILON = 1e-7;

    private int nodeCount;

    private int edgeCount;

    private int[] source;

    private int[] target;

    private double[] edgeValue;

    private double[] edgeWeight;

    protected void run() {
        EdgeCostAssigner context = (EdgeCostAssigner) getContext();
        List nodes = getGraph().nodes();
        List edges = getGraph().edges();
        nodeCount = nodes.size();
        edgeCount = edges.size();

        Map index = new HashMap();
        double[] nodeValue = new double[nodeCount];
        for (int i = 0; i < nodeCount; i++) {
            TSNode node = (TSNode) nodes.get(i);
            index.put(node, new Integer(i));
            nodeValue[i] = context.getNodeCost(node);
        }
        source = new int[edgeCount];
        target = new int[edgeCount];
        edgeValue = new double[edgeCount];
        edgeWeight = new double[edgeCount];
        for (int k = 0; k < edgeCount; k++) {
            TSEdge edge = (TSEdge) edges.get(k);
            source[k] = ((Integer) index.get(edge.getSourceNode())).intValue();
            target[k] = ((Integer) index.get(edge.getTargetNode())).intValue();
            edgeValue[k] = context.getEdgeCost(edge);
            edgeWeight[k] = context.getEdgeWeight(edge);
        }

        int[] cycle;
        while ((cycle = findPositiveCycle()) != null) {
            reduceCycle(cycle);
        }

        raiseValues(nodeValue);

        CycleReductionResult result = new CycleReductionResult();
        for (int i = 0; i < nodeCount; i++) {
            result.setNodeValue((TSNode) nodes.get(i), nodeValue[i]);
        }
        for (int k = 0; k < edgeCount; k++) {
            result.setEdgeValue((TSEdge) edges.get(k), edgeValue[k]);
        }
        setResult(result);
    }

    /**
     * Returns the edges of a cycle of positive total value, in cycle order,
     * or null if there is none. It runs the Bellman-Ford longest path
     * relaxation from a virtual source joined to every node.
     */
    private int[] findPositiveCycle() {
        double[] distance = new double[nodeCount];
        int[] predecessor = new int[nodeCount];
        for (int i = 0; i < nodeCount; i++) {
            predecessor[i] = -1;
        }
        int relaxed = -1;
        for (int pass = 0; pass < nodeCount; pass++) {
            relaxed = -1;
            for (int k = 0; k < edgeCount; k++) {
                double candidate = distance[source[k]] + edgeValue[k];
                if (candidate > distance[target[k]] + EPSILON) {
                    distance[target[k]] = candidate;
                    predecessor[target[k]] = k;
                    relaxed = target[k];
                }
            }
            if (relaxed < 0) {
                return null;
            }
        }

        // A node still relaxed after n passes leads back into a cycle; n
        // steps along the predecessors land on it.
        if (relaxed < 0) {
            return null;
        }
        int node = relaxed;
        for (int i = 0; i < nodeCount; i++) {
            node = source[predecessor[node]];
        }
        int length = 0;
        int current = node;
        do {
            length++;
            current = source[predecessor[current]];
        } while (current != node);

        int[] cycle = new int[length];
        current = node;
        for (int i = length - 1; i >= 0; i--) {
            cycle[i] = predecessor[current];
            current = source[cycle[i]];
        }
        return cycle;
    }

    /**
     * Lowers the values of the edges of the cycle so that their total is zero.
     */
    private void reduceCycle(int[] cycle) {
        double excess = 0.0;
        double share = 0.0;
        double soft = 0.0;
        for (int i = 0; i < cycle.length; i++) {
            excess += edgeValue[cycle[i]];
            if (edgeWeight[cycle[i]] > 0.0) {
                share += 1.0 / edgeWeight[cycle[i]];
            } else if (isSoft(cycle[i])) {
                soft += edgeValue[cycle[i]];
            }
        }
        for (int i = 0; i < cycle.length; i++) {
            int k = cycle[i];
            if (soft > 0.0) {
                if (isSoft(k)) {
                    edgeValue[k] -= excess * edgeValue[k] / soft;
                }
            } else if (share > 0.0) {
                if (edgeWeight[k] > 0.0) {
                    edgeValue[k] -= excess / edgeWeight[k] / share;
                }
            } else {
                edgeValue[k] -= excess / cycle.length;
            }
        }
    }

    /**
     * Tells whether the edge has zero weight and a positive value. An exact
     * separation of zero gives two such edges of zero value, which are kept.
     */
    private boolean isSoft(int k) {
        return edgeWeight[k] == 0.0 && edgeValue[k] > 0.0;
    }

    /**
     * Raises the node values until every edge holds.
     */
    private void raiseValues(double[] value) {
        for (int pass = 0; pass <= nodeCount; pass++) {
            boolean changed = false;
            for (int k = 0; k < edgeCount; k++) {
                double needed = value[source[k]] + edgeValue[k];
                if (needed > value[target[k]] + EPSILON) {
                    value[target[k]] = needed;
                    changed = true;
                }
            }
            if (!changed) {
                return;
            }
        }
    }
}
