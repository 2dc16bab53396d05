package com.ralrotro.graph;

import com.ralrotro.drawing.TSSolidGeometricObject;
import com.ralrotro.drawing.geometry.TSConstRect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A node of a graph. It knows its incoming and outgoing edges. A plain node
 * has no extent: its bounds are the empty rectangle at the origin, and
 * drawing nodes give it a size and position.
 */
public class TSNode extends TSGraphMember implements TSSolidGeometricObject
{
    /**
     * The edges that end at this node.
     */
    private List inEdges = new ArrayList();

    /**
     * The edges that start at this node.
     */
    private List outEdges = new ArrayList();

    /**
     * The visited flag of graph traversals.
     */
    private boolean visited;


    /**
     * Creates a node that is in no graph. Nodes are normally created by
     * <code>TSGraph.addNode()</code>.
     */
    public TSNode()
    {
    }


    /**
     * Returns the edges that end at this node.
     *
     * @return the live list of incoming edges.
     */
    public List inEdges()
    {
        return this.inEdges;
    }


    /**
     * Returns the edges that start at this node.
     *
     * @return the live list of outgoing edges.
     */
    public List outEdges()
    {
        return this.outEdges;
    }


    /**
     * Returns the first edge that starts at this node.
     *
     * @return the first outgoing edge, or null if there is none.
     */
    public TSEdge outEdge()
    {
        return this.outEdges.isEmpty() ? null : (TSEdge) this.outEdges.get(0);
    }


    /**
     * Returns an iterator over the incoming and then the outgoing edges. A
     * self loop is met twice.
     *
     * @return the iterator.
     */
    public Iterator inOutEdgeIterator()
    {
        List edges = new ArrayList(this.inEdges.size() + this.outEdges.size());

        edges.addAll(this.inEdges);
        edges.addAll(this.outEdges);

        return edges.iterator();
    }


    /**
     * Returns the number of edges that end at this node.
     *
     * @return the in-degree.
     */
    public int inDegree()
    {
        return this.inEdges.size();
    }


    /**
     * Returns the number of edges that start at this node.
     *
     * @return the out-degree.
     */
    public int outDegree()
    {
        return this.outEdges.size();
    }


    /**
     * Returns the number of edge ends at this node; a self loop counts
     * twice.
     *
     * @return the degree.
     */
    public int degree()
    {
        return this.inEdges.size() + this.outEdges.size();
    }


    /**
     * Adds to <code>neighbors</code> the nodes that can be reached from this
     * node over at most <code>distance</code> edges, in either direction.
     * This node itself is not added, nor are the nodes in
     * <code>excluded</code>, and the search does not go through them.
     *
     * @param neighbors  the list the nodes are added to.
     * @param excluded   a collection of nodes to leave out, or null.
     * @param distance   the greatest number of edges between this node and
     *                   a neighbor.
     */
    public void findNeighbors(List neighbors, Object excluded, long distance)
    {
        Collection excludedNodes = (Collection) excluded;
        Set found = new HashSet();
        List level = new ArrayList();

        found.add(this);
        level.add(this);

        for (long step = 0; step < distance && !level.isEmpty(); step++)
        {
            List nextLevel = new ArrayList();

            for (Iterator nodes = level.iterator(); nodes.hasNext();)
            {
                TSNode node = (TSNode) nodes.next();

                for (Iterator edges = node.inOutEdgeIterator(); edges.hasNext();)
                {
                    TSEdge edge = (TSEdge) edges.next();
                    TSNode other = (edge.getSourceNode() == node)
                        ? edge.getTargetNode() : edge.getSourceNode();

                    if (!found.contains(other)
                        && (excludedNodes == null || !excludedNodes.contains(other)))
                    {
                        found.add(other);
                        nextLevel.add(other);
                        neighbors.add(other);
                    }
                }
            }

            level = nextLevel;
        }
    }


    /**
     * Tells whether a traversal has visited this node.
     *
     * @return the visited flag.
     */
    public boolean isVisited()
    {
        return this.visited;
    }


    /**
     * Sets the visited flag.
     *
     * @param visited  the new flag.
     */
    public void setVisited(boolean visited)
    {
        this.visited = visited;
    }


    /**
     * Returns the graph in whose coordinates this node lies: its owner
     * graph.
     *
     * @return the transform graph.
     */
    public TSGraph getTransformGraph()
    {
        return getOwnerGraph();
    }


    /**
     * Returns the left side of the bounds.
     *
     * @return 0 for a plain node.
     */
    public double getLeft()
    {
        return 0;
    }


    /**
     * Returns the right side of the bounds.
     *
     * @return 0 for a plain node.
     */
    public double getRight()
    {
        return 0;
    }


    /**
     * Returns the top side of the bounds.
     *
     * @return 0 for a plain node.
     */
    public double getTop()
    {
        return 0;
    }


    /**
     * Returns the bottom side of the bounds.
     *
     * @return 0 for a plain node.
     */
    public double getBottom()
    {
        return 0;
    }


    /**
     * Returns the bounds in the coordinates of the owner graph.
     *
     * @return the empty rectangle at the origin for a plain node.
     */
    public TSConstRect getLocalBounds()
    {
        return new TSConstRect(0, 0, 0, 0);
    }


    /**
     * Returns the top side of the local bounds.
     *
     * @return 0 for a plain node.
     */
    public double getLocalTop()
    {
        return 0;
    }


    /**
     * Returns the bottom side of the local bounds.
     *
     * @return 0 for a plain node.
     */
    public double getLocalBottom()
    {
        return 0;
    }


    /**
     * Returns the width of the local bounds.
     *
     * @return 0 for a plain node.
     */
    public double getLocalWidth()
    {
        return 0;
    }
}
