package com.ralrotro.algorithm.layout.jlayout.util.graph.algorithm;

import com.ralrotro.algorithm.layout.jlayout.util.graph.algorithm.cyclereduction.CycleReductionResult;
import com.ralrotro.algorithm.layout.jlayout.util.graph.algorithm.cyclereduction.CycleReductionSolver;
import com.ralrotro.algorithm.layout.jlayout.util.graph.algorithm.cyclereduction.EdgeCostAssigner;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;

import org.junit.Test;

import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Tests of the cycle reduction and of the component counts.
 */
public class GraphAlgorithmTest {

    private static TSEdge edge(TSGraph graph, EdgeCostAssigner costs, TSNode from, TSNode to,
        double cost, double weight) {
        TSEdge edge = graph.addEdge(from, to);
        costs.setEdgeCost(edge, cost);
        costs.setEdgeWeight(edge, weight);
        return edge;
    }

    /**
     * The cycle a -> b -> c -> a asks for a total gain of 5 + 5 - 4 = 6, which no
     * values can give. After the reduction the cycle totals at most zero, every
     * edge holds, and the edge d -> a outside the cycle keeps its cost.
     */
    @Test
    public void cycleReductionLeavesNoPositiveCycle() {
        TSGraph graph = new TSGraph();
        EdgeCostAssigner costs = new EdgeCostAssigner();
        costs.setGraph(graph);
        TSNode a = graph.addNode();
        TSNode b = graph.addNode();
        TSNode c = graph.addNode();
        TSNode d = graph.addNode();
        costs.setNodeCost(a, 0.0);
        costs.setNodeCost(b, 0.0);
        costs.setNodeCost(c, 0.0);
        costs.setNodeCost(d, 0.0);
        TSEdge ab = edge(graph, costs, a, b, 5.0, 1.0);
        TSEdge bc = edge(graph, costs, b, c, 5.0, 1.0);
        TSEdge ca = edge(graph, costs, c, a, -4.0, 2.0);
        TSEdge da = edge(graph, costs, d, a, 3.0, 1.0);

        CycleReductionSolver solver = new CycleReductionSolver();
        solver.setContext(costs);
        solver.execute();
        CycleReductionResult result = (CycleReductionResult) solver.getResult();

        double total = result.getEdgeValue(ab) + result.getEdgeValue(bc) + result.getEdgeValue(ca);
        assertTrue(total <= 1e-6);
        assertEquals(3.0, result.getEdgeValue(da), 1e-9);
        for (Iterator it = graph.edges().iterator(); it.hasNext();) {
            TSEdge e = (TSEdge) it.next();
            assertTrue(result.getEdgeValue(e) <= costs.getEdgeCost(e) + 1e-9);
            double gain = result.getNodeValue(e.getTargetNode()) - result.getNodeValue(e.getSourceNode());
            assertTrue(gain >= result.getEdgeValue(e) - 1e-6);
        }
    }

    /**
     * Without cycles the edge costs are kept and the node costs are raised only as
     * far as the edges need.
     */
    @Test
    public void cycleReductionKeepsFeasibleCosts() {
        TSGraph graph = new TSGraph();
        EdgeCostAssigner costs = new EdgeCostAssigner();
        costs.setGraph(graph);
        TSNode a = graph.addNode();
        TSNode b = graph.addNode();
        costs.setNodeCost(a, 10.0);
        costs.setNodeCost(b, 12.0);
        TSEdge ab = edge(graph, costs, a, b, 5.0, 1.0);

        CycleReductionSolver solver = new CycleReductionSolver();
        solver.setContext(costs);
        solver.execute();
        CycleReductionResult result = (CycleReductionResult) solver.getResult();

        assertEquals(5.0, result.getEdgeValue(ab), 1e-9);
        assertEquals(10.0, result.getNodeValue(a), 1e-9);
        assertEquals(15.0, result.getNodeValue(b), 1e-9);
    }

    /**
     * Nodes 0-1-2 and 3-4 are joined by edges, node 5 stands alone: three
     * components, whatever the direction of the edges.
     */
    @Test
    public void connectedComponentsCountsComponents() {
        int[] labels = new int[6];
        int count = ConnectedComponents.countComponents(6, 3, new int[] {0, 2, 4},
            new int[] {1, 1, 3}, labels);

        assertEquals(3, count);
        assertEquals(labels[0], labels[1]);
        assertEquals(labels[1], labels[2]);
        assertEquals(labels[3], labels[4]);
        assertNotEquals(labels[0], labels[3]);
        assertNotEquals(labels[5], labels[0]);
        assertNotEquals(labels[5], labels[3]);
    }

    /**
     * The edges 0 -> 1 -> 2 -> 0 form a cycle, 2 -> 3 leaves it and node 4 has
     * no edge: three strongly connected components, where the undirected graph
     * would have two.
     */
    @Test
    public void componentLabelerCountsStronglyConnectedComponents() {
        int[] labels = new int[5];
        int count = new ComponentLabeler().labelComponents(5, 4, new int[] {0, 1, 2, 2},
            new int[] {1, 2, 0, 3}, labels);

        assertEquals(3, count);
        assertEquals(labels[0], labels[1]);
        assertEquals(labels[1], labels[2]);
        assertNotEquals(labels[2], labels[3]);
        assertNotEquals(labels[4], labels[3]);
        assertNotEquals(labels[4], labels[0]);
    }
}
