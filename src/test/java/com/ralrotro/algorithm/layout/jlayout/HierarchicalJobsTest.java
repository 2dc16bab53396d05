package com.ralrotro.algorithm.layout.jlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.service.layout.jlayout.TSLayoutInputTailor;

import java.util.Iterator;

import org.junit.Test;

/**
 * The hierarchical layout jobs, run as the layout service runs them: hierarchical layout with
 * level numbers, incremental layout and layout constraints.
 */
public class HierarchicalJobsTest {

    @Test
    public void edgesPointDownTheLevelsAndLevelNumbersFollowThem() {
        TSDGraphManager manager = new TSDGraphManager();
        TSDGraph graph = manager.getMainDisplayGraph();
        TSDNode[] nodes = new TSDNode[5];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = addNode(graph);
        }
        graph.addEdge(nodes[0], nodes[1]);
        graph.addEdge(nodes[0], nodes[2]);
        graph.addEdge(nodes[1], nodes[3]);
        graph.addEdge(nodes[2], nodes[3]);
        graph.addEdge(nodes[3], nodes[4]);
        graph.addEdge(nodes[0], nodes[4]);

        NodeIndexMap levels = layout(manager, input(manager));

        for (Iterator it = graph.edges().iterator(); it.hasNext();) {
            TSDEdge edge = (TSDEdge) it.next();
            TSDNode source = (TSDNode) edge.getSourceNode();
            TSDNode target = (TSDNode) edge.getTargetNode();
            assertTrue(levels.getIndex(source) < levels.getIndex(target));
            assertTrue(source.getCenterY() > target.getCenterY());
        }
        assertEquals(0, levels.getIndex(nodes[0]));
        assertEquals(3, levels.getIndex(nodes[4]));
    }

    private static TSServiceInputData input(TSDGraphManager manager) {
        TSServiceInputData input = new TSServiceInputData();
        input.setOption(null, "all:all:none:graphManager", manager);
        new TSLayoutInputTailor(input).setAsCurrentOperation();
        input.setOption(manager.getMainDisplayGraph(), "layout:all:graph:layoutStyle", 1);
        return input;
    }

    private static NodeIndexMap layout(TSDGraphManager manager, TSServiceInputData input) {
        GraphManagerLayout layout = new GraphManagerLayout();
        layout.setContext(new ServiceLayoutContext(input));
        layout.execute();
        return (NodeIndexMap) layout.getResult();
    }

    private static TSDNode addNode(TSDGraph graph) {
        TSDNode node = (TSDNode) graph.addNode();
        node.setOriginalSize(40, 30);
        node.setSize(40, 30);
        return node;
    }
}
