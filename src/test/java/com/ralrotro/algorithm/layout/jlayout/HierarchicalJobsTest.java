package com.ralrotro.algorithm.layout.jlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSGNode;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.service.layout.TSLayoutConstraintManager;
import com.ralrotro.service.layout.jlayout.TSAlignmentConstraint;
import com.ralrotro.service.layout.jlayout.TSLayoutInputTailor;
import com.ralrotro.service.layout.jlayout.TSSeparationConstraint;
import com.ralrotro.service.layout.jlayout.TSSequenceConstraint;

import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;

/**
 * The hierarchical layout jobs, run as the layout service runs them: hierarchical layout with
 * level numbers, incremental layout and layout constraints.
 */
public class HierarchicalJobsTest {

    private static final double EPS = 1e-2;

    private final TSDGraphManager manager = new TSDGraphManager();

    private final TSDGraph graph = manager.getMainDisplayGraph();

    private final TSServiceInputData input = new TSServiceInputData();

    private TSDNode addNode() {
        TSDNode node = (TSDNode) graph.addNode();
        node.setOriginalSize(40, 30);
        node.setSize(40, 30);
        return node;
    }

    private NodeIndexMap layout() {
        input.setOption(null, "all:all:none:graphManager", manager);
        new TSLayoutInputTailor(input).setAsCurrentOperation();
        GraphManagerLayout layout = new GraphManagerLayout();
        layout.setContext(new ServiceLayoutContext(input));
        layout.execute();
        return (NodeIndexMap) layout.getResult();
    }

    @Test
    public void edgesPointDownTheLevelsAndLevelNumbersFollowThem() {
        TSDNode[] nodes = new TSDNode[5];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = addNode();
        }
        graph.addEdge(nodes[0], nodes[1]);
        graph.addEdge(nodes[0], nodes[2]);
        graph.addEdge(nodes[1], nodes[3]);
        graph.addEdge(nodes[2], nodes[3]);
        graph.addEdge(nodes[3], nodes[4]);
        graph.addEdge(nodes[0], nodes[4]);

        input.setOption(graph, "layout:hierarchical:graph:orthogonalRouting", Boolean.TRUE);
        NodeIndexMap levels = layout();

        for (Iterator it = graph.edges().iterator(); it.hasNext();) {
            TSDEdge edge = (TSDEdge) it.next();
            TSDNode source = (TSDNode) edge.getSourceNode();
            TSDNode target = (TSDNode) edge.getTargetNode();
            assertTrue(levels.getIndex(source) < levels.getIndex(target));
            assertTrue(source.getBottom() > target.getTop());
            // The route runs down from the source and is made of horizontal and vertical segments.
            TSConstPoint from = edge.getSourcePoint();
            for (Iterator bends = edge.pathNodes().iterator(); bends.hasNext();) {
                TSConstPoint to = ((TSGNode) bends.next()).getCenter();
                assertTrue(Math.abs(from.getX() - to.getX()) < EPS
                    || Math.abs(from.getY() - to.getY()) < EPS);
                from = to;
            }
            assertEquals(from.getX(), edge.getTargetPoint().getX(), EPS);
            assertTrue(edge.getSourcePoint().getY() > edge.getTargetPoint().getY());
        }
        assertEquals(0, levels.getIndex(nodes[0]));
        assertEquals(3, levels.getIndex(nodes[4]));

        // An unknown layout style lays nothing out and gives no level numbers.
        input.setOption(graph, "layout:all:graph:layoutStyle", 9);
        assertEquals(-1, layout().getIndex(nodes[0]));
    }

    @Test
    public void incrementalLayoutKeepsTheOrderOfTheEmbeddedNodes() {
        // An incremental layout of an empty graph does nothing.
        input.setOption(manager, "layout:all:graphManager:incrementalLayout", Boolean.TRUE);
        layout();

        TSDNode root = addNode();
        TSDNode[] children = new TSDNode[3];
        for (int i = 0; i < children.length; i++) {
            children[i] = addNode();
            graph.addEdge(root, children[i]);
        }
        graph.addEdge(children[2], addNode());
        input.setOption(manager, "layout:all:graphManager:incrementalLayout", Boolean.FALSE);
        layout();
        // The user swaps two children, keeps all nodes and adds one below two children.
        double x0 = children[0].getCenterX();
        children[0].setCenter(children[2].getCenterX(), children[0].getCenterY());
        children[2].setCenter(x0, children[2].getCenterY());
        TSDNode[] order = (TSDNode[]) children.clone();
        Arrays.sort(order, (a, b) -> Double.compare(a.getCenterX(), b.getCenterX()));
        for (Iterator it = graph.nodes().iterator(); it.hasNext();) {
            input.setOption(it.next(), "layout:all:node:embedded", Boolean.TRUE);
        }
        TSDNode added = addNode();
        graph.addEdge(children[0], added);
        graph.addEdge(children[1], added);

        input.setOption(manager, "layout:all:graphManager:incrementalLayout", Boolean.TRUE);
        NodeIndexMap levels = layout();

        for (int i = 0; i + 1 < order.length; i++) {
            assertEquals(1, levels.getIndex(order[i]));
            assertTrue(order[i].getRight() < order[i + 1].getLeft());
        }
        assertTrue(root.getBottom() > added.getTop() + 50);
    }

    @Test
    public void constraintsAreMetAndAnImpossibleOneReadsUnfulfilled() {
        TSDNode root = addNode();
        TSDNode[] children = new TSDNode[4];
        for (int i = 0; i < children.length; i++) {
            children[i] = addNode();
            graph.addEdge(root, children[i]);
        }
        TSDNode leaf = addNode();
        graph.addEdge(children[2], leaf);
        graph.addEdge(children[0], addNode());

        TSLayoutConstraintManager constraints = new TSLayoutConstraintManager();
        TSAlignmentConstraint alignment = new TSAlignmentConstraint(0, 0);
        alignment.addNode(root);
        alignment.addNode(leaf);
        constraints.addConstraint(alignment);
        TSSeparationConstraint separation = new TSSeparationConstraint(-1, 1, 3);
        separation.setSpacing(100);
        separation.addNodeToFirstList(root);
        separation.addNodeToSecondList(children[3]);
        constraints.addConstraint(separation);
        TSSequenceConstraint sequence = new TSSequenceConstraint(0, 20);
        sequence.addNode(children[2]);
        sequence.addNode(children[1]);
        sequence.addNode(children[0]);
        constraints.addConstraint(sequence);
        // The opposite separation can't be met together with the first one.
        TSSeparationConstraint impossible = new TSSeparationConstraint(-1, 1, 3);
        impossible.setSpacing(100);
        impossible.addNodeToFirstList(children[3]);
        impossible.addNodeToSecondList(root);
        constraints.addConstraint(impossible);
        input.setOption(manager, "all:all:graphManager:constraintManager", constraints);

        layout();

        assertEquals(root.getCenterX(), leaf.getCenterX(), EPS);
        assertTrue(root.getBottom() - children[3].getTop() >= 100 - EPS);
        assertTrue(children[2].getRight() + 20 <= children[1].getLeft() + EPS);
        assertTrue(children[1].getRight() + 20 <= children[0].getLeft() + EPS);
        assertTrue(alignment.isFulfilled());
        assertTrue(separation.isFulfilled());
        assertTrue(sequence.isFulfilled());
        assertFalse(impossible.isFulfilled());
    }
}
