package com.ralrotro.graph;

/**
 * A directed edge from a source node to a target node.
 */
public class TSEdge extends TSGraphMember
{
    /**
     * The node this edge starts at.
     */
    TSNode sourceNode;

    /**
     * The node this edge ends at.
     */
    TSNode targetNode;

    /**
     * The traversed flag of graph traversals.
     */
    private boolean traversed;


    /**
     * Creates an edge without ends that is in no graph. Edges are normally
     * created by <code>TSGraph.addEdge(TSNode, TSNode)</code>.
     */
    public TSEdge()
    {
    }


    /**
     * Returns the node this edge starts at.
     *
     * @return the source node.
     */
    public TSNode getSourceNode()
    {
        return this.sourceNode;
    }


    /**
     * Returns the node this edge ends at.
     *
     * @return the target node.
     */
    public TSNode getTargetNode()
    {
        return this.targetNode;
    }


    /**
     * Makes the given node the node this edge starts at. An edge in a graph
     * moves to the outgoing edges of the new node.
     *
     * @param node the new source node.
     */
    protected void setSourceNode(TSNode node)
    {
        if (this.ownerGraph != null)
        {
            this.sourceNode.outEdges().remove(this);
            node.outEdges().add(this);
        }

        this.sourceNode = node;
    }


    /**
     * Makes the given node the node this edge ends at. An edge in a graph
     * moves to the incoming edges of the new node.
     *
     * @param node the new target node.
     */
    protected void setTargetNode(TSNode node)
    {
        if (this.ownerGraph != null)
        {
            this.targetNode.inEdges().remove(this);
            node.inEdges().add(this);
        }

        this.targetNode = node;
    }


    /**
     * Tells whether the ends of this edge lie in different graphs.
     *
     * @return true for an edge between two graphs.
     */
    public boolean isIntergraphEdge()
    {
        TSNode source = getSourceNode();
        TSNode target = getTargetNode();

        return source != null && target != null
            && source.getOwnerGraph() != target.getOwnerGraph();
    }


    /**
     * Tells whether this edge is in a graph and both its ends are in a
     * graph.
     *
     * @return true if the edge and its ends are owned.
     */
    public boolean isConnected()
    {
        TSNode source = getSourceNode();
        TSNode target = getTargetNode();

        return isOwned() && source != null && source.isOwned()
            && target != null && target.isOwned();
    }


    /**
     * Returns the graph in whose coordinates this edge is drawn: the owner
     * graph, or for an edge between two graphs the innermost graph that
     * contains both ends.
     *
     * @return the transform graph.
     */
    public TSGraph getTransformGraph()
    {
        if (isIntergraphEdge())
        {
            return TSGraphManager.commonOwnerGraph(getSourceNode().getOwnerGraph(),
                getTargetNode().getOwnerGraph());
        }

        return getOwnerGraph();
    }


    /**
     * Tells whether a traversal has passed this edge.
     *
     * @return the traversed flag.
     */
    public boolean isTraversed()
    {
        return this.traversed;
    }


    /**
     * Sets the traversed flag.
     *
     * @param traversed  the new flag.
     */
    public void setTraversed(boolean traversed)
    {
        this.traversed = traversed;
    }
}
