package com.ralrotro.graph;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A graph: a list of nodes and a list of edges between them. Nodes and
 * edges keep their ends and their incident edges up to date as they are
 * added, removed and inserted again.
 */
public class TSGraph extends TSAbstractGraphObject
{
    /**
     * The edges of this graph.
     */
    public List edgeSet = new ArrayList();

    /**
     * The nodes of this graph.
     */
    private List nodeSet = new ArrayList();

    /**
     * The graph manager this graph belongs to.
     */
    TSGraphManager ownerGraphManager;

    /**
     * The node this graph is nested in.
     */
    private TSNode parent;


    /**
     * Creates an empty graph that belongs to no graph manager.
     */
    public TSGraph()
    {
    }


    /**
     * Creates a node for this graph. Graphs with their own kind of nodes
     * override this method.
     *
     * @return a new node that is in no graph.
     */
    protected TSNode newNode()
    {
        return new TSNode();
    }


    /**
     * Creates an edge for this graph. Graphs with their own kind of edges
     * override this method.
     *
     * @return a new edge without ends that is in no graph.
     */
    protected TSEdge newEdge()
    {
        return new TSEdge();
    }


    /**
     * Creates a node with <code>newNode()</code> and adds it to this graph.
     *
     * @return the new node.
     */
    public TSNode addNode()
    {
        TSNode node = newNode();

        insert(node);

        return node;
    }


    /**
     * Creates an edge with <code>newEdge()</code> from the source node to
     * the target node and adds it to this graph.
     *
     * @param source  the node the edge starts at.
     * @param target  the node the edge ends at.
     * @return the new edge.
     */
    public TSEdge addEdge(TSNode source, TSNode target)
    {
        TSEdge edge = newEdge();

        edge.sourceNode = source;
        edge.targetNode = target;
        insert(edge);

        return edge;
    }


    /**
     * Puts a node or edge that is in no graph into this graph. An edge is
     * attached to its ends again.
     *
     * @param object  the node or edge.
     */
    public void insert(TSGraphObject object)
    {
        if (object instanceof TSNode)
        {
            TSNode node = (TSNode) object;

            node.ownerGraph = this;
            this.nodeSet.add(node);
        }
        else
        {
            TSEdge edge = (TSEdge) object;

            edge.ownerGraph = this;
            this.edgeSet.add(edge);
            edge.sourceNode.outEdges().add(edge);
            edge.targetNode.inEdges().add(edge);
        }
    }


    /**
     * Takes a node or edge out of this graph; it can be inserted again. An
     * edge is detached from its ends, which it still knows. A node takes
     * all its edges out of their graphs with it.
     *
     * @param object  the node or edge.
     */
    public void remove(TSGraphObject object)
    {
        if (object instanceof TSNode)
        {
            TSNode node = (TSNode) object;

            for (Iterator edges = node.inOutEdgeIterator(); edges.hasNext();)
            {
                TSEdge edge = (TSEdge) edges.next();

                if (edge.ownerGraph != null)
                {
                    edge.ownerGraph.remove(edge);
                }
            }

            this.nodeSet.remove(node);
            node.ownerGraph = null;
        }
        else
        {
            TSEdge edge = (TSEdge) object;

            edge.sourceNode.outEdges().remove(edge);
            edge.targetNode.inEdges().remove(edge);
            this.edgeSet.remove(edge);
            edge.ownerGraph = null;
        }
    }


    /**
     * Removes a node or edge from this graph for good. A node takes all its
     * edges with it.
     *
     * @param object  the node or edge.
     */
    public void discard(TSGraphMember object)
    {
        remove(object);
    }


    /**
     * Removes all nodes and edges of this graph.
     */
    public void emptyTopology()
    {
        while (!this.nodeSet.isEmpty())
        {
            discard((TSNode) this.nodeSet.get(this.nodeSet.size() - 1));
        }

        while (!this.edgeSet.isEmpty())
        {
            discard((TSEdge) this.edgeSet.get(this.edgeSet.size() - 1));
        }
    }


    /**
     * Returns the nodes of this graph.
     *
     * @return the live list of nodes.
     */
    public List nodes()
    {
        return this.nodeSet;
    }


    /**
     * Returns the edges of this graph.
     *
     * @return the live list of edges.
     */
    public List edges()
    {
        return this.edgeSet;
    }


    /**
     * Returns the number of nodes.
     *
     * @return the number of nodes.
     */
    public int numberOfNodes()
    {
        return this.nodeSet.size();
    }


    /**
     * Returns the number of edges.
     *
     * @return the number of edges.
     */
    public int numberOfEdges()
    {
        return this.edgeSet.size();
    }


    /**
     * Returns the edges of this graph from the source node to the target
     * node.
     *
     * @param source             the source node.
     * @param target             the target node.
     * @param includeReversed    whether the edges from the target node to
     *                           the source node are included too.
     * @return a new list of the edges.
     */
    public List buildEdgeList(TSNode source, TSNode target, boolean includeReversed)
    {
        List result = new ArrayList();

        for (Iterator edges = source.outEdges().iterator(); edges.hasNext();)
        {
            TSEdge edge = (TSEdge) edges.next();

            if (edge.getTargetNode() == target && edge.ownerGraph == this)
            {
                result.add(edge);
            }
        }

        if (includeReversed && source != target)
        {
            for (Iterator edges = source.inEdges().iterator(); edges.hasNext();)
            {
                TSEdge edge = (TSEdge) edges.next();

                if (edge.getSourceNode() == target && edge.ownerGraph == this)
                {
                    result.add(edge);
                }
            }
        }

        return result;
    }


    /**
     * Sets the visited flag of all nodes.
     *
     * @param visited  the new flag.
     */
    public void setAllNodesVisited(boolean visited)
    {
        for (Iterator nodes = this.nodeSet.iterator(); nodes.hasNext();)
        {
            ((TSNode) nodes.next()).setVisited(visited);
        }
    }


    /**
     * Sets the traversed flag of all edges.
     *
     * @param traversed  the new flag.
     */
    public void setAllEdgesTraversed(boolean traversed)
    {
        for (Iterator edges = this.edgeSet.iterator(); edges.hasNext();)
        {
            ((TSEdge) edges.next()).setTraversed(traversed);
        }
    }


    /**
     * Tells whether this graph fires events. A plain graph fires none.
     *
     * @return false.
     */
    public boolean isFiringEvents()
    {
        return false;
    }


    /**
     * Returns the node this graph is nested in.
     *
     * @return the parent node, or null for a graph that is not nested.
     */
    public TSNode getParent()
    {
        return this.parent;
    }


    /**
     * Sets the node this graph is nested in.
     *
     * @param parent  the parent node, or null.
     */
    public void setParent(TSNode parent)
    {
        this.parent = parent;
    }


    /**
     * Returns the node this graph is nested in.
     *
     * @return the parent node, or null.
     */
    public TSGraphObject getOwner()
    {
        return this.parent;
    }


    /**
     * Returns the graph manager this graph belongs to.
     *
     * @return the graph manager, or null.
     */
    public TSGraphManager getOwnerGraphManager()
    {
        return this.ownerGraphManager;
    }
}
