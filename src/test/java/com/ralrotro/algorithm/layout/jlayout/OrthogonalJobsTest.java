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
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.drawing.geometry.TSRect;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.service.layout.jlayout.TSLayoutInputTailor;
import com.ralrotro.service.layout.jlayout.TSRoutingInputTailor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/**
 * Orthogonal layout, routing and nested graphs run as the layout service runs them.
 */
public class OrthogonalJobsTest {

    private static final double EPS = 1e-6;

    private final TSDGraphManager manager = new TSDGraphManager();

    private final TSServiceInputData input = new TSServiceInputData();

    private static TSDNode addNode(TSDGraph graph, double x, double y) {
        TSDNode node = (TSDNode) graph.addNode();
        node.setOriginalSize(40, 30);
        node.setLocalBounds(x - 20, y - 15, x + 20, y + 15);
        return node;
    }

    private void run() {
        input.setOption(null, "all:all:none:graphManager", manager);
        GraphManagerLayout layout = new GraphManagerLayout();
        layout.setContext(new ServiceLayoutContext(input));
        layout.execute();
    }

    /** Source point, bends and target point of the edge. */
    private static List points(TSDEdge edge) {
        List points = new ArrayList();
        points.add(edge.getSourcePoint());
        for (Iterator it = edge.pathNodes().iterator(); it.hasNext();) {
            points.add(((TSGNode) it.next()).getCenter());
        }
        points.add(edge.getTargetPoint());
        return points;
    }

    private static void assertOrthogonal(TSDEdge edge) {
        List points = points(edge);
        for (int i = 0; i + 1 < points.size(); i++) {
            TSConstPoint a = (TSConstPoint) points.get(i);
            TSConstPoint b = (TSConstPoint) points.get(i + 1);
            assertTrue("segment " + a + " - " + b + " is slanted",
                Math.abs(a.getX() - b.getX()) < EPS || Math.abs(a.getY() - b.getY()) < EPS);
        }
    }

    private static boolean overlap(TSConstRect a, TSConstRect b) {
        return a.getLeft() < b.getRight() - EPS && b.getLeft() < a.getRight() - EPS
            && a.getBottom() < b.getTop() - EPS && b.getBottom() < a.getTop() - EPS;
    }

    @Test
    public void orthogonalLayoutGivesOrthogonalEdgesAndNoOverlaps() {
        TSDGraph graph = manager.getMainDisplayGraph();
        new TSLayoutInputTailor(input).setAsCurrentOperation();
        input.setOption(graph, "layout:all:graph:layoutStyle", 2);
        // an empty graph is laid out without harm
        run();

        TSDNode[] nodes = new TSDNode[5];
        for (int i = 0; i < nodes.length; i++) {
            // all nodes start on one spot
            nodes[i] = addNode(graph, 0, 0);
        }
        for (int i = 1; i < nodes.length; i++) {
            graph.addEdge(nodes[0], nodes[i]);
        }
        graph.addEdge(nodes[1], nodes[2]);
        graph.addEdge(nodes[3], nodes[4]);

        run();

        for (int i = 0; i < nodes.length; i++) {
            for (int j = i + 1; j < nodes.length; j++) {
                assertFalse("nodes " + i + " and " + j + " overlap",
                    overlap(nodes[i].getBounds(), nodes[j].getBounds()));
            }
        }
        for (Iterator it = graph.edges().iterator(); it.hasNext();) {
            assertOrthogonal((TSDEdge) it.next());
        }
    }

    @Test
    public void routingReroutesOnlyTheListedEdgesAndMovesNoNode() {
        TSDGraph graph = manager.getMainDisplayGraph();
        TSDNode a = addNode(graph, 0, 0);
        TSDNode b = addNode(graph, 200, -20);
        TSDNode c = addNode(graph, 0, 200);
        // in the way of a straight route from a to b
        TSDNode block = addNode(graph, 100, 0);
        TSDEdge ab = (TSDEdge) graph.addEdge(a, b);
        TSDEdge bc = (TSDEdge) graph.addEdge(b, c);
        TSDEdge ca = (TSDEdge) graph.addEdge(c, a);
        // a slanted route that nobody asked to change
        TSDEdge kept = (TSDEdge) graph.addEdge(a, c);
        kept.addPathNode(kept.getSourceEdge(), new TSPoint(-60, 100));
        List before = points(kept);
        // an edge of another graph manager in the list is left out
        TSDGraph other = new TSDGraphManager().getMainDisplayGraph();
        TSDEdge foreign = (TSDEdge) other.addEdge(addNode(other, 0, 0), addNode(other, 50, 50));
        new TSRoutingInputTailor(input).setAsCurrentOperation();
        input.setOption(manager, "routing:all:graphManager:edgeList",
            Arrays.asList(new Object[] {ab, bc, ca, foreign}));
        // without these options the router may shift and grow nodes to make room
        input.setOption(manager, "routing:all:graphManager:fixedPositions", true);
        input.setOption(manager, "routing:all:graphManager:fixedSizes", true);

        run();

        assertOrthogonal(ab);
        assertOrthogonal(bc);
        assertOrthogonal(ca);
        assertTrue("a slanted edge needs bends", ab.numberOfPathNodes() > 0);
        assertEquals(before.toString(), points(kept).toString());
        assertEquals(0, foreign.numberOfPathNodes());
        assertFalse(crosses(ab, block));
        assertEquals(0, a.getCenterX(), EPS);
        assertEquals(-20, b.getCenterY(), EPS);
        assertEquals(200, c.getCenterY(), EPS);
    }

    @Test
    public void nestedGraphIsLaidOutInsideItsNodeAndTheIntergraphEdgeIsRouted() {
        TSDGraph graph = manager.getMainDisplayGraph();
        TSDNode outside = addNode(graph, 0, 0);
        TSDNode parent = addNode(graph, 0, 0);
        graph.addEdge(outside, parent);
        TSDGraph child = (TSDGraph) manager.addGraph();
        child.setParent(parent);
        child.getTailor().setLeftConstantMargin(10);
        child.getTailor().setRightConstantMargin(10);
        child.getTailor().setTopConstantMargin(10);
        child.getTailor().setBottomConstantMargin(10);
        TSDNode[] inner = new TSDNode[3];
        for (int i = 0; i < inner.length; i++) {
            inner[i] = addNode(child, 0, 0);
        }
        child.addEdge(inner[0], inner[1]);
        child.addEdge(inner[0], inner[2]);
        TSDEdge intergraph = (TSDEdge) manager.addEdge(outside, inner[2]);
        // an edge from the node into its own child graph is harmless
        manager.addEdge(parent, inner[1]);
        new TSLayoutInputTailor(input).setAsCurrentOperation();
        input.setOption(graph, "layout:all:graph:layoutStyle", 2);
        input.setOption(child, "layout:all:graph:layoutStyle", 2);

        run();

        for (int i = 0; i < inner.length; i++) {
            TSConstRect box = inner[i].getBounds();
            TSConstRect frame = parent.getBounds();
            assertTrue("inner node " + i + " " + box + " is outside " + frame,
                box.getLeft() >= frame.getLeft() - EPS && box.getRight() <= frame.getRight() + EPS
                && box.getBottom() >= frame.getBottom() - EPS && box.getTop() <= frame.getTop() + EPS);
            for (int j = i + 1; j < inner.length; j++) {
                assertFalse(overlap(box, inner[j].getBounds()));
            }
        }
        assertFalse(overlap(outside.getBounds(), parent.getBounds()));
        assertOrthogonal(intergraph);
        assertTrue(onOrInside(intergraph.getSourcePoint(), outside.getBounds()));
        assertTrue(onOrInside(intergraph.getTargetPoint(), inner[2].getBounds()));
        // the route goes around the other nodes of the child graph
        assertFalse(crosses(intergraph, inner[0]) || crosses(intergraph, inner[1]));
    }

    /** Whether a segment of the edge's route enters the node. */
    private static boolean crosses(TSDEdge edge, TSDNode node) {
        List route = points(edge);
        for (int i = 0; i + 1 < route.size(); i++) {
            TSConstPoint a = (TSConstPoint) route.get(i);
            TSConstPoint b = (TSConstPoint) route.get(i + 1);
            TSConstRect segment = new TSRect(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()),
                Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()));
            if (overlap(segment, node.getBounds())) {
                return true;
            }
        }
        return false;
    }

    private static boolean onOrInside(TSConstPoint p, TSConstRect r) {
        return p.getX() >= r.getLeft() - EPS && p.getX() <= r.getRight() + EPS
            && p.getY() >= r.getBottom() - EPS && p.getY() <= r.getTop() + EPS;
    }
}
