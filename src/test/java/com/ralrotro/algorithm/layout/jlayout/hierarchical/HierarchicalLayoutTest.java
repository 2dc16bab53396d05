/*
 * Tests three steps of the hierarchical layout. A full layout run on a four-node cycle must give
 * every edge two different levels, with exactly one edge pointing upward. An edge crossing counter
 * is checked on four segments given by their start and end positions. The level ordering step runs
 * on a hand-built two-level graph whose edges all cross, and must clear every crossing. Helpers
 * place nodes as 20 by 20 boxes, run the layout and read back its level map, and count crossings
 * from each node's index in its level list.
 */
package com.ralrotro.algorithm.layout.jlayout.hierarchical;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrotro.algorithm.layout.jlayout.LayoutParameters;
import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.coordinateassignment.EdgeCrossingCounter;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.layeredgraph.LayeredGraph;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.layeredgraph.LayeredNode;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.ordering.CrossingMinimizer;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.ordering.LayerOrderingSettings;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.service.layout.TSLayoutConstraintManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Levels, crossing counting and level ordering of the hierarchical layout.
 */
public class HierarchicalLayoutTest {

    @Test
    public void levelsFollowEdgeDirectionExceptOnTheReversedBackEdge() {
        TSDGraph graph = new TSDGraphManager().getMainDisplayGraph();
        TSDNode[] chain = new TSDNode[4];
        for (int i = 0; i < chain.length; i++) {
            chain[i] = addNode(graph, 40 * i, 0);
        }
        for (int i = 0; i + 1 < chain.length; i++) {
            graph.addEdge(chain[i], chain[i + 1]);
        }
        // This back edge closes the chain into a cycle, so no assignment can send every edge to a
        // higher level and one edge has to point upward.
        graph.addEdge(chain[3], chain[0]);

        NodeIntMap levels = runLayout(graph);

        int upward = 0;
        for (Iterator it = graph.edges().iterator(); it.hasNext();) {
            TSEdge edge = (TSEdge) it.next();
            int source = levels.getValue(edge.getSourceNode());
            int target = levels.getValue(edge.getTargetNode());
            // No edge may join two nodes on the same level.
            assertTrue(source != target);
            if (target < source) {
                upward++;
            }
        }
        // The loop below forces each chain edge downward, so the single upward edge can only be
        // the back edge 3 -> 0.
        assertEquals(1, upward);
        for (int i = 0; i + 1 < chain.length; i++) {
            assertTrue(levels.getValue(chain[i]) < levels.getValue(chain[i + 1]));
        }
    }

    @Test
    public void crossingCounterCountsEachCrossingOnBothSegments() {
        // Segments 0 and 2 swap sides and both cross segment 1; segment 3 shares an end with 2.
        double[] starts = {0, 1, 2, 2};
        double[] ends = {2, 1, 0, 3};
        int[] perSegment = new int[4];

        // Pairs (0,1), (0,2) and (1,2) swap order between starts and ends, so segments 0, 1 and 2
        // each get 2. Segment 2 and segment 3 share the start 2, and segment 3 crosses nothing.
        new EdgeCrossingCounter().countCrossings(4, starts, ends, perSegment);

        assertArrayEquals(new int[] {2, 2, 2, 0}, perSegment);
    }

    @Test
    public void levelOrderingDoesNotAddCrossings() {
        // Two levels of three nodes joined in reverse order: three crossings to start with.
        TSDGraph graph = new TSDGraphManager().getMainDisplayGraph();
        Map layerOf = new HashMap();
        TSDNode[] top = new TSDNode[3];
        TSDNode[] bottom = new TSDNode[3];
        for (int i = 0; i < 3; i++) {
            top[i] = addNode(graph, 40 * i, 0);
            layerOf.put(top[i], new Integer(0));
        }
        for (int i = 0; i < 3; i++) {
            bottom[i] = addNode(graph, 40 * i, 100);
            layerOf.put(bottom[i], new Integer(1));
        }
        for (int i = 0; i < 3; i++) {
            // This gives top[0] -> bottom[2], top[1] -> bottom[1] and top[2] -> bottom[0], so each
            // of the three pairs crosses.
            graph.addEdge(top[i], bottom[2 - i]);
        }
        LayeredGraph layered = new LayeredGraph(graph, layerOf, false, Collections.EMPTY_LIST,
            Collections.EMPTY_LIST);
        // Counted before ordering from the slots in the level lists, and asserted below to be 3.
        int before = crossings(graph, layered);

        LayerOrderingSettings settings = new LayerOrderingSettings();
        settings.setGraph(graph);
        settings.setLayeredGraph(layered);
        settings.setNodeList(Collections.EMPTY_LIST);
        settings.setOrientation(CrossingMinimizer.MODE_TRANSPOSE);
        LayoutAlgorithm minimizer = new CrossingMinimizer();
        minimizer.setContext(settings);
        minimizer.execute();

        assertEquals(3, before);
        // The minimizer must reorder the lists of the same LayeredGraph, since the count reads
        // them again. A reversed matching can be fully untangled, so the expected count is zero.
        assertEquals(0, crossings(graph, layered));
    }

    private static TSDNode addNode(TSDGraph graph, double x, double y) {
        TSDNode node = (TSDNode) graph.addNode();
        // The box is 20 by 20 and centred on (x, y).
        node.setLocalBounds(x - 10, y - 10, x + 10, y + 10);
        return node;
    }

    private static NodeIntMap runLayout(TSDGraph graph) {
        LayoutParameters input = HierarchicalLayoutFactory.createLayout(new TSServiceInputData(),
            graph, new TSLayoutConstraintManager());
        input.setNodes(Collections.EMPTY_LIST);
        LayoutAlgorithm runner = new HierarchicalLayoutRunner();
        runner.setContext(input);
        runner.execute();
        // The runner's result is read as a NodeIntMap that gives each node its level.
        return (NodeIntMap) runner.getResult();
    }

    /**
     * Crossings between the two levels, from the slots of the nodes in their level lists.
     */
    private static int crossings(TSDGraph graph, LayeredGraph layered) {
        List edges = graph.edges();
        int count = 0;
        for (int i = 0; i < edges.size(); i++) {
            for (int j = i + 1; j < edges.size(); j++) {
                // Two edges cross when their sources and targets lie in opposite order, which
                // makes the product negative. For example, slots 0 -> 2 and 2 -> 0 give (0 - 2) *
                // (2 - 0) = -4. A shared endpoint gives zero and is not counted.
                if ((slot(layered, ((TSDEdge) edges.get(i)).getSourceNode()) - slot(layered, ((TSDEdge) edges.get(j)).getSourceNode()))
                    * (slot(layered, ((TSDEdge) edges.get(i)).getTargetNode()) - slot(layered, ((TSDEdge) edges.get(j)).getTargetNode())) < 0) {
                    count++;
                }
            }
        }
        return count;
    }

    private static int slot(LayeredGraph layered, Object node) {
        LayeredNode layeredNode = layered.getLayeredNode((TSDNode) node);
        // The slot is the node's index within the list of its own level.
        return layered.getLayerNodes(layeredNode.getLayerIndex()).indexOf(layeredNode);
    }
}
