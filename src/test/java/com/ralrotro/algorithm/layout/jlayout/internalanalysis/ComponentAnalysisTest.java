package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Tests of the component analysis of the extended tree algorithm.
 */
public class ComponentAnalysisTest {

    /**
     * Nodes 1 and 2 are joined by edges both ways and a parallel edge, node 4 has only a self
     * loop, 6 -> 7 is one edge, 3 and 5 have none: five components of the input nodes, each
     * node in exactly one, whatever the edge direction, and the graph is left as it was.
     */
    @Test
    public void componentsHoldEveryInputNodeOnce() {
        TSGraph graph = new TSGraph();
        TSNode[] n = new TSNode[8];
        for (int i = 1; i <= 7; i++) {
            n[i] = graph.addNode();
        }
        graph.addEdge(n[1], n[2]);
        graph.addEdge(n[2], n[1]);
        graph.addEdge(n[1], n[2]);
        graph.addEdge(n[4], n[4]);
        graph.addEdge(n[7], n[6]);

        ExtendedTreeAlgorithm algorithm = new ExtendedTreeAlgorithm();
        algorithm.setInputData(new SimpleGraphData(graph));
        ComponentAnalysisData output = new ComponentAnalysisData();
        algorithm.setOutputData(output);
        algorithm.setAddReverseEdges(true);
        algorithm.run();

        List components = output.getComponents();
        assertEquals(5, components.size());
        HashSet seen = new HashSet();
        for (Iterator i = components.iterator(); i.hasNext();) {
            List component = (List) i.next();
            for (Iterator j = component.iterator(); j.hasNext();) {
                Object node = j.next();
                assertTrue(graph.nodes().contains(node));
                assertTrue(seen.add(node));
            }
        }
        assertEquals(7, seen.size());
        assertEquals(output.getComponent(n[1]), output.getComponent(n[2]));
        assertEquals(output.getComponent(n[6]), output.getComponent(n[7]));
        assertEquals(5, graph.numberOfEdges());
        assertEquals(7, graph.numberOfNodes());
        assertTrue(Arrays.asList(new Object[] {n[6], n[7]}).containsAll(
            (List) components.get(output.getComponent(n[6]) - 1)));
    }
}
