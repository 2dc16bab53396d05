package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graph.TSNode;
import com.ralrotro.util.TSSystem;

/**
 * This class indicates whether graph links are undirected and holds the
 *  start node of a traversal.
 *
 */
public class LayoutInputData extends GraphData
{
    /**
     * Stored as directed but exposed inverted as undirected mode; defaults to directed.
     */
    private boolean directed;
    private TSNode startNode;

    /**
     *  Create a new algorithm input data object.
     */
    public LayoutInputData(TSGraph g)
    {
        super(g);

        initialize();
    }

    private void initialize()
    {
        directed = true;
        startNode = null;
    }

    /**
     *  Creates data associated with a graph edge.
     */
    EdgeData createEdgeData(TSEdge e)
    {
        // Per-edge marks live in DirectedEdgeData, which setEdgeMarked and isEdgeMarked cast to.
        return new DirectedEdgeData(e, this);
    }

    /**
     *  Indicates that the undirected mode is supported by this input data.
     */
    boolean hasUndirectedField()
    {
        return true;
    }

    /**
     *  Returns whether or not ``undirected'' mode is turned on. In undirected
     *  mode, the links of graph are considered undirected when traversing graph
     *  nodes and edges.
     */
    public boolean isUndirected()
    {
        return !directed;
    }

    /**
     *  Sets whether or not ``undirected'' mode is turned on. In undirected
     *  mode, the links of graph are considered undirected when traversing graph
     *  nodes and edges.
     */
    public void setUndirected(boolean b)
    {
        directed = !b;
    }

    /**
     *  Always returns true.
     */
    boolean reset()
    {
        return true;
    }

    /**
     *  Returns the node at which the traversal algorithm will start.
     */
    public TSNode getStartNode()
    {
        return startNode;
    }

    /**
     *  Sets the node at which the traversal algorithm will start.
     */
    public void setStartNode(TSNode value)
    {
        // DfsEdgeClassifier.checkData rejects a start node from another graph, or one not owned,
        // with status 5. Null leaves the start unrestricted.
        startNode = value;
    }

    /**
     *  Indicates that per-edge direction marks are supported by this input data.
     */
    boolean hasEdgeMarkedField()
    {
        return true;
    }

    /**
     *  Sets whether an edge is considered directionless much like the
     *  direction state of the entire graph.
     */
    public void setEdgeMarked(TSEdge e, boolean b)
    {
        ((DirectedEdgeData)getOrCreateData(e)).directed = !b;
    }

    /**
     *  Indicates whether an edge is treated as directionless.
     */
    public boolean isEdgeMarked(TSEdge e)
    {
        // A marked edge has its directed flag cleared. DfsEdgeClassifier then never reports it as
        // type 2.
        return !((DirectedEdgeData)getOrCreateData(e)).directed;
    }

    /**
     *  Formats and returns a string including information about this traversed
     *  graph.
     */
    protected String getAttributeString()
    {
        String nodeStr = "";

        if(startNode != null)
        {
            nodeStr = ((TSGraphObject)startNode).getTagString();
        }

        // Prints undirected mode to match isUndirected, not the stored flag.
        return
          new StringBuffer("\t undirected = ").append(!directed).append(TSSystem.eol).append("\tstart node = ").append(nodeStr).toString();
    }
}
