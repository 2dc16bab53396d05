/*
 * Checks the core graph bookkeeping on plain TSGraph and TSGraphManager: that removing a node
 * takes its edges with it, that a removed edge can be inserted again, and where an edge between
 * nested graphs is owned. Degrees, edge counts and ownership flags are read right after each
 * change.
 */
package com.ralrotro.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Bookkeeping of nodes, edges and graphs.
 */
public class TSGraphTest
{
    @Test
    public void removingANodeRemovesItsEdgesAndUpdatesDegrees()
    {
        TSGraph graph = new TSGraph();
        TSNode a = graph.addNode();
        TSNode b = graph.addNode();
        TSNode c = graph.addNode();
        TSEdge ab = graph.addEdge(a, b);
        TSEdge cb = graph.addEdge(c, b);
        TSEdge bc = graph.addEdge(b, c);
        graph.addEdge(b, b);

        // b has in-edges ab and cb, out-edge bc, and the self-loop b to b, which counts once as in
        // and once as out: 1 + 1 + 1 + 2 = 5.
        assertEquals(5, b.degree());
        // Removing b drops all four of its edges, so a loses its out-edge and c loses both its
        // in-edge and its out-edge.
        graph.remove(b);

        assertEquals(2, graph.numberOfNodes());
        assertEquals(0, graph.numberOfEdges());
        assertEquals(0, a.degree());
        assertEquals(0, c.inDegree());
        assertEquals(0, c.outDegree());
        assertNull(a.outEdge());
        assertFalse(b.isOwned());
        assertFalse(ab.isOwned());
        assertFalse(cb.isOwned());
        assertFalse(bc.isOwned());
    }

    @Test
    public void reinsertedEdgeIsAttachedToItsEndsAgain()
    {
        TSGraph graph = new TSGraph();
        TSNode a = graph.addNode();
        TSNode b = graph.addNode();
        TSEdge ab = graph.addEdge(a, b);

        graph.remove(ab);
        assertEquals(0, a.outDegree());
        assertEquals(0, b.inDegree());

        // Inserting the same edge object attaches it again to both ends and to the graph.
        graph.insert(ab);
        assertSame(ab, a.outEdge());
        assertTrue(b.inEdges().contains(ab));
        assertSame(graph, ab.getOwnerGraph());
        assertEquals(1, graph.numberOfEdges());
    }

    @Test
    public void intergraphEdgeLiesInTheInnermostCommonGraph()
    {
        TSGraphManager manager = new TSGraphManager();
        TSGraph root = manager.addGraph();
        TSNode parent = root.addNode();
        TSNode outer = root.addNode();
        TSGraph child = manager.addGraph();
        child.setParent(parent);
        TSNode inner = child.addNode();

        // inner lies in child, which is nested in parent inside root, and outer lies in root. The
        // edge belongs to the manager's intergraph, while root is its innermost common graph and
        // its transform graph.
        TSEdge edge = manager.addEdge(inner, outer);

        assertTrue(edge.isIntergraphEdge());
        assertSame(manager.queryIntergraph(), edge.getOwnerGraph());
        assertSame(root, manager.getCommonOwnerGraph(edge));
        assertSame(root, edge.getTransformGraph());
        assertEquals(1, manager.intergraphEdges().size());

        // Removing an end node removes the intergraph edge and clears it from outer's degree.
        child.remove(inner);
        assertEquals(0, manager.intergraphEdges().size());
        assertEquals(0, outer.degree());
    }
}
