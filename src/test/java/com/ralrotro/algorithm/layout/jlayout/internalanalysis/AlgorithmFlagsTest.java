package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Tests of the mode flags set on the analysis algorithms themselves.
 */
public class AlgorithmFlagsTest {

    /**
     * On the chain 1 -> 2 -> 3 a traversal from 3 reaches only 3 when directed, and all three
     * nodes when the algorithm is set undirected.
     */
    @Test
    public void undirectedFlagOnTheAlgorithmReachesTheTraversal() {
        TSGraph graph = new TSGraph();
        TSNode n1 = graph.addNode(), n2 = graph.addNode(), n3 = graph.addNode();
        graph.addEdge(n1, n2);
        graph.addEdge(n2, n3);

        for (int undirected = 0; undirected < 2; undirected++) {
            TreeTraversalAlgorithm algorithm = new TreeTraversalAlgorithm();
            SearchGraphData input = new SearchGraphData(graph);
            input.setStartNode(n3);
            NodeListData output = new NodeListData();
            algorithm.setInputData(input);
            algorithm.setOutputData(output);
            if (undirected == 1) {
                algorithm.setUndirected(true);
            } else {
                algorithm.setDirected(true);
            }
            algorithm.run();

            assertEquals(undirected == 1 ? 3 : 1, output.getNodeList().size());
            assertEquals(undirected == 1, output.getNodeValue(n1) > 0);
        }
    }

    /**
     * Without computeOrder the sort sets only the order numbers; a graph declared acyclic is
     * reported acyclic even where a cycle blocks the sort.
     */
    @Test
    public void topologicalSortComputeOrderAndAcyclicFlags() {
        TSGraph graph = new TSGraph();
        TSNode a = graph.addNode(), b = graph.addNode(), c = graph.addNode();
        graph.addEdge(a, b);
        graph.addEdge(b, c);

        TopologicalSortAlgorithm sort = new TopologicalSortAlgorithm();
        AcyclicOutputData output = new AcyclicOutputData();
        sort.setInputData(new SimpleGraphData2(graph));
        sort.setOutputData(output);
        sort.setComputeOrder(false);
        sort.run();
        assertTrue(output.getNodeList().isEmpty());
        assertEquals(3, output.getOrderNumber(c));

        graph.addEdge(c, b);
        for (int declared = 0; declared < 2; declared++) {
            sort = new TopologicalSortAlgorithm();
            output = new AcyclicOutputData();
            sort.setInputData(new SimpleGraphData2(graph));
            sort.setOutputData(output);
            sort.setAcyclic(declared == 1);
            sort.run();
            assertEquals(declared == 1, output.isAcyclic());
            assertEquals(declared == 1 ? 1 : 0, output.getNodeList().size());
        }
        assertFalse(output.getNodeList().contains(c));
    }
}
