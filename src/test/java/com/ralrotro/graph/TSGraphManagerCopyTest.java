/*
 * Checks that TSGraphManagerCopy, once run from a source drawing manager into an empty target,
 * maps each source object to a separate copy of the same class with matching geometry and links.
 * The helpers compare rectangles and points within EPS and look copies up through getCopyObject.
 * copyOf also requires the copy to be a different instance of exactly the original's class. The
 * single test builds nodes with connectors and labels, a nested graph with a tailor margin, a bent
 * edge inside it, a connector-sourced edge with a target clipping and bends, and an intergraph
 * edge. It then walks the nodes of both graphs, their connectors and labels, and the three edges,
 * comparing each with its copy.
 */
package com.ralrotro.graph;

import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSGNode;
import com.ralrotro.drawing.TSLabel;
import com.ralrotro.drawing.TSPNode;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSPoint;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The copy of a drawing graph manager.
 */
public class TSGraphManagerCopyTest
{
    private static final double EPS = 1e-9;

    /**
     * Adds a node to the given graph and gives it local bounds in left, bottom, right, top order.
     */
    private static TSDNode node(TSDGraph graph, double left, double bottom, double right, double top)
    {
        TSDNode node = (TSDNode) graph.addNode();
        node.setLocalBounds(left, bottom, right, top);
        return node;
    }

    private static void assertSameRect(TSConstRect expected, TSConstRect actual)
    {
        assertEquals(expected.getLeft(), actual.getLeft(), EPS);
        assertEquals(expected.getBottom(), actual.getBottom(), EPS);
        assertEquals(expected.getRight(), actual.getRight(), EPS);
        assertEquals(expected.getTop(), actual.getTop(), EPS);
    }

    private static void assertSamePoint(TSConstPoint expected, TSConstPoint actual)
    {
        assertEquals(expected.getX(), actual.getX(), EPS);
        assertEquals(expected.getY(), actual.getY(), EPS);
    }

    /**
     * Fails unless the mapped object is a different instance of exactly the original's runtime
     * class. Returns it so callers can cast it.
     */
    private static Object copyOf(TSGraphManagerCopy copy, Object original)
    {
        Object result = copy.getCopyObject(original);
        assertNotSame(original, result);
        assertSame(original.getClass(), result.getClass());
        return result;
    }

    /**
     * The list is untyped, so each element is cast to TSLabel before its bounds are compared with
     * those of its copy.
     */
    private static void assertLabelsCopied(TSGraphManagerCopy copy, List labels)
    {
        for (Iterator it = labels.iterator(); it.hasNext();)
        {
            TSLabel label = (TSLabel) it.next();
            assertSameRect(label.getBounds(), ((TSLabel) copyOf(copy, label)).getBounds());
        }
    }

    private static void assertEdgeCopied(TSGraphManagerCopy copy, TSDEdge edge)
    {
        // The ends and the source connector of the copy must be the copies of the original's, not
        // the original objects.
        TSDEdge edgeCopy = (TSDEdge) copyOf(copy, edge);

        assertSame(copy.getCopyObject(edge.getSourceNode()), edgeCopy.getSourceNode());
        assertSame(copy.getCopyObject(edge.getTargetNode()), edgeCopy.getTargetNode());
        assertSame(copy.getCopyObject(edge.getSourceConnector()), edgeCopy.getSourceConnector());
        assertSamePoint(edge.getSourcePoint(), edgeCopy.getSourcePoint());
        assertSamePoint(edge.getTargetPoint(), edgeCopy.getTargetPoint());
        assertEquals(edge.numberOfPathNodes(), edgeCopy.numberOfPathNodes());

        // Bends are compared pairwise in iteration order, with the copy's iterator advanced
        // together with the original's.
        Iterator bends = edgeCopy.bendIterator();
        for (Iterator it = edge.bendIterator(); it.hasNext();)
        {
            assertSamePoint(((TSPNode) it.next()).getCenter(), ((TSPNode) bends.next()).getCenter());
        }

        assertLabelsCopied(copy, edge.labels());
    }

    @Test
    public void copyMapsEveryObjectToACopyWithTheSameGeometry()
    {
        TSDGraphManager manager = new TSDGraphManager();
        TSDGraph main = manager.getMainDisplayGraph();
        TSDNode a = node(main, 0, 0, 40, 20);
        TSDNode b = node(main, 200, -50, 300, 50);
        TSConnector connector = a.addConnector();
        connector.setProportionalXOffset(0.5);
        connector.setConstantYOffset(4);
        connector.addLabel().assignBounds(40, 20, 60, 30);
        a.addLabel().assignBounds(0, 30, 30, 40);

        TSDGraph nested = (TSDGraph) manager.addGraph();
        nested.setParent(b);
        nested.getTailor().setLeftConstantMargin(7);
        TSDNode c = node(nested, -40, -10, -20, 10);
        TSDNode d = node(nested, 20, -10, 40, 10);
        TSDEdge cd = (TSDEdge) nested.addEdge(c, d);
        cd.addLocalPathNode(cd.getTargetEdge(), new TSConstPoint(0, 30));
        cd.addLabel().assignBounds(-5, 35, 5, 45);

        TSDEdge ab = (TSDEdge) main.addEdge(a, b);
        ab.setSourceConnector(connector);
        ab.setTargetClipping(-0.5, 0, true);
        ab.addPathNode(ab.getTargetEdge(), new TSPoint(100, 100));
        ab.addPathNode(ab.getTargetEdge(), new TSPoint(150, 0));

        // Created through the manager, not a graph, because a and c lie in different graphs. The
        // test later expects it to be the target's only intergraph edge.
        TSDEdge ac = (TSDEdge) manager.addEdge(a, c);
        ac.addPathNode(ac.getSourceEdge(), new TSPoint(20, -80));

        TSDGraphManager target = new TSDGraphManager();
        // Source first, target second. Copies exist only after run.
        TSGraphManagerCopy copy = new TSGraphManagerCopy(manager, target);
        copy.run();

        // The manager and the main graph map onto the target's own objects rather than new ones,
        // and an object that was never copied maps to null.
        assertSame(target, copy.getCopyObject(manager));
        assertSame(target.getMainDisplayGraph(), copy.getCopyObject(main));
        assertNull(copy.getCopyObject("not a graph object"));

        TSDNode bCopy = (TSDNode) copyOf(copy, b);
        TSDGraph nestedCopy = (TSDGraph) copyOf(copy, nested);
        // The nesting of the nested graph under b is rebuilt on the copies, along with the tailor
        // margin and the frame bounds.
        assertSame(nestedCopy, TSNestingManager.getNestedGraph(bCopy));
        assertEquals(7, nestedCopy.getTailor().getLeftConstantMargin(), EPS);
        assertSameRect(nested.getFrameBounds(), nestedCopy.getFrameBounds());

        // The nodes are collected into a new list, so adding the nested graph's nodes leaves the
        // main graph's node list unchanged.
        List nodes = new ArrayList(main.nodes());
        nodes.addAll(nested.nodes());
        for (Iterator it = nodes.iterator(); it.hasNext();)
        {
            TSDNode node = (TSDNode) it.next();
            TSDNode nodeCopy = (TSDNode) copyOf(copy, node);

            assertSameRect(node.getBounds(), nodeCopy.getBounds());
            assertSamePoint(((TSGNode) node).getLocalCenter(), ((TSGNode) nodeCopy).getLocalCenter());
            assertLabelsCopied(copy, node.labels());

            for (Iterator it2 = node.connectors().iterator(); it2.hasNext();)
            {
                TSConnector original = (TSConnector) it2.next();
                TSConnector connectorCopy = (TSConnector) copyOf(copy, original);

                // Each connector copy must be owned by the copy of its node.
                assertSame(nodeCopy, connectorCopy.getOwner());
                assertSameRect(original.getBounds(), connectorCopy.getBounds());
                assertLabelsCopied(copy, original.labels());
            }
        }

        assertEdgeCopied(copy, ab);
        assertEdgeCopied(copy, cd);
        assertEdgeCopied(copy, ac);
        // Only ac joins two graphs, so it alone is in the target's intergraph list.
        assertEquals(1, target.intergraphEdges().size());
        assertSame(copy.getCopyObject(ac), target.intergraphEdges().get(0));
    }
}
