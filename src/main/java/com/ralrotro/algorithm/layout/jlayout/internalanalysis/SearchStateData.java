package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graph.TSNode;
import com.ralrotro.util.GraphObjectList;
import com.ralrotro.util.TSSystem;

/**
 * This class stores a common set of data required by search algorithms.  This
 *  includes a candidate edge list, an untraversed edge list, a traversed edge
 *  list, the visited and unvisited node lists,  the traversal order counter,
 *  the start node, whether the graph was made directed for iterating or not,
 *  whether the current direction is the graph direction or  its reverse, and
 *  node information (stored in contained NodeStateData objects).
 *
 */
class SearchStateData extends AlgorithmState {

    /**
     * Edges waiting to be followed. DfsEdgeClassifier inserts a node's new edges at index 0 and
     * drops traversed edges from index 0.
     */
    private GraphObjectList candidateEdges;
    private GraphObjectList untraversedEdges;
    private GraphObjectList traversedEdges;
    private GraphObjectList visitedNodes;
    private GraphObjectList unvisitedNodes;
    /**
     * Counter for handing out traversal numbers. It starts at 1, apart from the 0 that
     * NodeStateData gives every new node.
     */
    private int traversalOrder;
    /**
     * DfsEdgeClassifier.parseInputData sets directed from the input's undirected mode. A fresh
     * state reads directed = true and madeDirected = false.
     */
    private boolean madeDirected;
    private boolean directed;
    private TSNode startNode;

    /**
     *  Constructor for the SearchStateData object
     */
    SearchStateData()
    {
        initialize();
    }

    /**
     *  Initialize
     */
    private void initialize()
    {
        // All lists start empty rather than null; getAttributeString still guards each one against
        // null.
        candidateEdges = new GraphObjectList();
        untraversedEdges = new GraphObjectList();
        traversedEdges = new GraphObjectList();
        visitedNodes = new GraphObjectList();
        unvisitedNodes = new GraphObjectList();
        traversalOrder = 1;
        madeDirected = false;
        directed = true;
        startNode = null;
    }

    /**
     *  Creates the node data for the search algorithms.
     */
    NodeOwnerData createNodeData(TSNode node)
    {
        // Every node's data in this state is a NodeStateData, and the node accessors below depend
        // on this when they cast.
        return new NodeStateData(node, this);
    }

    /**
     *  Creates the edge data
     */
    EdgeData createEdgeData(TSEdge edge)
    {
        // Edge data is a DummyEdgeData, which isTraversed and isBackEdge cast to.
        return new DummyEdgeData(edge, this);
    }

    /**
     *  Gets the counter attribute of the owner node data
     */
    int getCounter(TSNode node)
    {
        // The cast holds only while getOrCreateData returns data made by createNodeData. A node
        // whose data is new reads 0.
        return ((NodeStateData) getOrCreateData(node)).counter;
    }

    /**
     *  Sets the counter attribute of the owner node data
     */
    void setCounter(TSNode node, int c)
    {
        ((NodeStateData) getOrCreateData(node)).counter = c;
    }

    /**
     *  Gets the order of a node traversal -- typically an integer value
     *associated with a graph node that
     *  identifies its DFS traversal number.
     */
    int getOrderNumber(TSNode node)
    {
        return ((NodeStateData) getOrCreateData(node)).orderNumber;
    }

    /**
     *  Sets the traversal number of a node.
     */
    void setOrderNumber(TSNode node, int num)
    {
        ((NodeStateData) getOrCreateData(node)).orderNumber = num;
    }

    /**
     *  Gets the parent of a node in a graph traversal
     */
    TSNode getParentNode(TSNode node)
    {
        return ((NodeStateData) getOrCreateData(node)).parentNode;
    }

    /**
     *  Sets the parent of a node traversal
     */
    void setParentNode(TSNode node, TSNode parent)
    {
        ((NodeStateData) getOrCreateData(node)).parentNode = parent;
    }

    // Edge helper methods for the traversal state

    /**
     *  Gets whether the owner edge has been traversed by the algorithm
     */
    boolean isTraversed(TSEdge edge)
    {
        return ((DummyEdgeData) getOrCreateData(edge)).traversed;
    }

    /**
     *  Sets whether the owner edge attribute has been traversed by the algorithm
     */
    void setTraversed(TSEdge edge, boolean t)
    {
        ((DummyEdgeData) getOrCreateData(edge)).traversed = t;
    }

    /**
     *  Gets whether a graph edge is a back edge in the current traversal
     *algorithm.
     */
    boolean isBackEdge(TSEdge edge)
    {
        return ((DummyEdgeData) getOrCreateData(edge)).dummyReversedEdge;
    }

    /**
     *  Sets whether the owner edge attribute is a back edge in the current
     *traversal algorithm.
     */
    void setBackEdge(TSEdge edge, boolean b)
    {
        ((DummyEdgeData) getOrCreateData(edge)).dummyReversedEdge = b;
    }

    /**
     *  Gets the candidate edge list.
     */
    GraphObjectList getEdgeQueue()
    {
        // Returns the candidate edge list itself, not a copy, so callers that add or remove
        // entries change this state.
        return candidateEdges;
    }

    /**
     *  Gets the untraversedEdges attribute of the traversal data
     */
    GraphObjectList getUntraversedEdges()
    {
        // Like the other list getters, this returns the stored list, so changes made through it
        // stay in the state.
        return untraversedEdges;
    }

    /**
     *  Gets the traversedEdges attribute of the traversal data
     */
    GraphObjectList getTraversedEdges()
    {
        return traversedEdges;
    }

    /**
     *  Gets the visitedNodes attribute of the traversal data
     */
    GraphObjectList getVisitedNodes()
    {
        return visitedNodes;
    }

    /**
     *  Gets the unvisitedNodes attribute of the traversal data
     */
    GraphObjectList getUnvisitedNodes()
    {
        return unvisitedNodes;
    }

    /**
     *  Gets the traversalOrder attribute of the traversal data
     */
    int getTraversalOrder()
    {
        return traversalOrder;
    }

    /**
     *  Sets the traversalOrder attribute of the traversal data
     */
    void setTraversalOrder(int traversalOrder)
    {
        this.traversalOrder = traversalOrder;
    }

    /**
     *  Gets the madeDirected attribute of the traversal data
     */
    boolean isMadeDirected()
    {
        return madeDirected;
    }

    /**
     *  Sets the madeDirected attribute of the traversal data
     */
    void setMadeDirected(boolean madeDirected)
    {
        this.madeDirected = madeDirected;
    }

    /**
     *  Gets the directed attribute of the traversal data
     */
    boolean isDirected()
    {
        return directed;
    }

    /**
     *  Sets the directed attribute of the traversal data
     */
    void setDirected(boolean directed)
    {
        this.directed = directed;
    }

    /**
     *  Gets the startNode attribute of the traversal data
     */
    TSNode getStartNode()
    {
        return startNode;
    }

    /**
     *  Sets the startNode attribute of the traversal data
     */
    void setStartNode(TSNode startNode)
    {
        this.startNode = startNode;
    }


    /**
     *  Gets selected attributes of the traversal data for display
     */
    protected String getAttributeString()
    {
        // A missing start node prints as an empty value instead of failing.
        String startNodeStr = "";

        if(startNode != null)
        {
            startNodeStr = ((TSGraphObject) startNode).getTagString();
        }

        int candidateEdgesSize = 0;
        int untraversedEdgesSize = 0;
        int traversedEdgesSize = 0;
        int visitedNodesSize = 0;
        int unvisitedNodesSize = 0;

        // A null list counts as size 0, so the summary does not dereference it.
        if(candidateEdges != null)
        {
            candidateEdgesSize = candidateEdges.size();
        }

        if(untraversedEdges != null)
        {
            untraversedEdgesSize = untraversedEdges.size();
        }

        if(traversedEdges != null)
        {
            traversedEdgesSize = traversedEdges.size();
        }

        if(visitedNodes != null)
        {
            visitedNodesSize = visitedNodes.size();
        }

        if(unvisitedNodes != null)
        {
            unvisitedNodesSize = unvisitedNodes.size();
        }

        // One line per field follows the base attributes, separated by TSSystem.eol. The last line
        // has no trailing separator.
        return new
         StringBuffer().append(super.getAttributeString()).append(TSSystem.eol).append("\tcandidate edge list has ").append(candidateEdgesSize).append(" edges").append(TSSystem.eol)
         .append("\tuntraversed edge list has ").append(untraversedEdgesSize).append(" edges").append(TSSystem.eol)
         .append("\ttraversed edge list has ").append(traversedEdgesSize).append(" edges").append(TSSystem.eol)
         .append("\tvisited node list has ").append(visitedNodesSize).append(" nodes").append(TSSystem.eol)
         .append("\tunvisited node list has ").append(unvisitedNodesSize).append(" nodes").append(TSSystem.eol)
         .append("\ttraversal order number = ").append(traversalOrder).append(TSSystem.eol)
         .append("\twas made directed = ").append(madeDirected).append(TSSystem.eol)
         .append("\tdirected = ").append(directed).append(TSSystem.eol)
         .append("\tstart node = ").append(startNodeStr).toString();
    }
  }
