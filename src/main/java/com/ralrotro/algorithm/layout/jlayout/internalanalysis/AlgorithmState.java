package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;
import com.ralrotro.util.GraphObjectList;
import com.ralrotro.util.TSSystem;

/**
 * <code>AlgorithmState</code> contains the working data of a graph layout algorithm.
 *
 */
class AlgorithmState extends AbstractAnalysisData {
    private GraphObjectList disconnectedNodes;
    private TSGraph graph2;
    private int returnCode;

    /**
     * Constructor.
     */
    AlgorithmState() {
        initFields();

        // No working graph at first; GraphLayoutAlgorithm.initialize() sets the input graph, and
        // copyInputGraph() may then replace it with a copy.
        setGraph( (TSGraph) null);
        graph2 = null;
    }

    /**
     * Initializes all the data fields.
     *
     */
    private void initFields() {
        disconnectedNodes = new GraphObjectList();

        // Stays 0 unless setReturnCode() is called; EdgeTraversalAlgorithm returns this value as
        // its result.
        returnCode = 0;
    }

    /**
     * Constructs an instance of the special NodeData subclass used by the
     * algorithm to hold node focused data that must be "valued"
     * (assigned k,v pairs) during an algorithm execution. Override to create a
     * data subclass that your algorithm requires.
     *
     * @param   node NodeData must be associated with its corresponding TSNode
     *               to model the way that NodeData fits into the framework of
     *               algorithm execution.
     */
    NodeOwnerData createNodeData(TSNode node) {
        // Every node accessor below casts to ReflexiveNodeData, so an override must return that
        // type or a subclass.
        return (new ReflexiveNodeData(node, this));
    }

    /**
     * Constructs an instance of the special EdgeData subclass used by the
     * algorithm to hold edge focused data that must be "valued"
     * (assigned k,v pairs) during an algorithm execution. Override to create a
     * data subclass that your algorithm requires.
     *
     * @param   edge EdgeData must be associated with its corresponding TSEdge
     *               to model the way that EdgeData fits into the framework of
     *               algorithm execution.
     */
    EdgeData createEdgeData(TSEdge edge) {
        // Every edge accessor below casts to MultiEdgeData, so an override must return that type
        // or a subclass.
        return (new MultiEdgeData(edge, this));
    }

    /*
    Returns the copy edge of this edge.
     *
     * @param edge The edge.
     * @return The edge copied from the input edge.
    */
    TSEdge getCopyEdge(TSEdge edge) {
        return (((MultiEdgeData) getOrCreateData(edge)).copyEdge);
    }

    /*
    Sets the copy edge of this edge.
     *
     * @param edge The edge.
     * @param copyEdge The new edge to associate with the input edge.
    */
    void setCopyEdge(TSEdge edge, TSEdge copyEdge) {
        ((MultiEdgeData) getOrCreateData(edge)).copyEdge = copyEdge;
    }

    /*
    Returns the original edge of this edge.
     *
     * @param edge The edge.
     * @return The original edge of the input edge.
    */
    TSEdge getOriginalEdge(TSEdge edge) {
        return (((MultiEdgeData) getOrCreateData(edge)).originalEdge);
    }

    /*
    Sets the original edge of this edge.
     *
     * @param edge The edge.
     * @param originalEdge The new edge to associate with the input edge.
    */
    void setOriginalEdge(TSEdge edge, TSEdge originalEdge) {
        ((MultiEdgeData) getOrCreateData(edge)).originalEdge = originalEdge;
    }

    /*
    return "true" if a reverse edge was added to the current edge.
     *
     * @param edge The edge.
     * @return boolean
    */
    boolean isReverseAdded(TSEdge edge) {
        // Shares the data's directed field; addReverseEdges() skips edges where it is true, and
        // each new reverse edge has it set false.
        return (((MultiEdgeData) getOrCreateData(edge)).directed);
    }

    /*
    sets the 'reverseAdded' flag.
     *
     * @param edge The edge.
    */
    void setReverseAdded(TSEdge edge, boolean reverseAdded) {
        ((MultiEdgeData) getOrCreateData(edge)).directed = reverseAdded;
    }

    /*
    returns 'true' if the edge is to be removed when the graph is restored.
     *
     * @param edge The edge.
     * @return boolean
    */
    boolean isEdgeDeleted(TSEdge edge) {
        // Kept in the dummy field; restoreGraph() removes every edge where it is true.
        return (((MultiEdgeData) getOrCreateData(edge)).dummy);
    }

    /*
    sets the 'dummy' flag.
     *
     * @param edge The edge.
     * @param isDeleted The flag.
    */
    void setEdgeDeleted(TSEdge edge, boolean isDeleted) {
        ((MultiEdgeData) getOrCreateData(edge)).dummy = isDeleted;
    }

    /*
      Returns 'true' if the edge has been marked as a parallel edge.

     @param   edge The edge.
     @return  boolean
    */
    boolean isParallelEdge(TSEdge edge) {
        // Set on each duplicate by markParallelEdges(), which then skips the edge as already
        // grouped.
        return (((MultiEdgeData) getOrCreateData(edge)).removedAsMultiEdge);
    }

    /*
    sets the specific property as defined in function name.
     *
     * @param edge The edge.
     * @param isParEdge
    */
    void setParallelEdge(TSEdge edge, boolean isParEdge) {
        ((MultiEdgeData) getOrCreateData(edge)).removedAsMultiEdge = isParEdge;
    }

    /*
     Returns the parallel edges.
     *
     * @param edge The edge.
     * @return The parallel edges.
    */
    GraphObjectList getParallelEdges(TSEdge edge) {
        // Keyed by a group's first edge; restoreGraph() reinserts the list of every such edge
        // still in the graph.
        return (((MultiEdgeData) getOrCreateData(edge)).multiEdgeList);
    }

    /*
 *
     * Returns the copy node of thie node.
     *
     * @param node The node.
     * @return The node copied from the input node.
     */
    TSNode getCopyNode(TSNode node) {
        // copyInputGraph() sets this together with getOriginalNode(), so each inverts the other
        // for input and copy nodes.
        return (((ReflexiveNodeData) getOrCreateData(node)).copyNode);
    }

    /*
 *
     * Sets the copy node of this node.
     *
     * @param node The node.
     * @param copyNode The new node to associated with the input node.
     */
    void setCopyNode(TSNode node, TSNode copyNode) {
        ((ReflexiveNodeData) getOrCreateData(node)).copyNode = copyNode;
    }

    /*
 *
     * Returns the original node of thie node.
     *
     * @param n The node.
     * @return The original node of the input node.
     */
    TSNode getOriginalNode(TSNode n) {
        return (((ReflexiveNodeData) getOrCreateData(n)).originalNode);
    }

    /*
 *
     * Sets the original node of this node.
     *
     * @param node The node.
     * @param originalNode The new node to associated with the input node.
     */
    void setOriginalNode(TSNode node, TSNode originalNode) {
        ((ReflexiveNodeData) getOrCreateData(node)).originalNode = originalNode;
    }

    /*
 *
     * Returns all selfloops of this node.
     *
     * @param node The node.
     * @return The list of self-loops.
     */
    GraphObjectList getSelfLoops(TSNode node) {
        // Filled by collectSelfLoops() and read back by restoreGraph() for reinsertion.
        return (((ReflexiveNodeData) getOrCreateData(node)).reflexiveEdges);
    }

    /**
     * Returns the graph stored by detachFromGraph().
     *
     * @return  The stored graph.
     */
    TSGraph getGraph2() {
        return (graph2);
    }

    /**
     * Stores the graph that is detached from the algorithm state.
     *
     * @param graph The graph.
     */
    void detachFromGraph(TSGraph graph) {
        // Only the reference is kept; cleanup() makes it the working graph again.
        this.graph2 = graph;
    }

    /**
     * Returns the list of disconnected nodes.
     *
     * @return The list.
     */
    GraphObjectList getDisconnectedNodes() {
        // The list itself is returned, so collectIsolatedNodes() fills it in place.
        return (disconnectedNodes);
    }

    /**
     * Gets the return code of the algorithm.
     *
     * @return The returnCode value
     */
    int getReturnCode() {
        return (returnCode);
    }

    /**
     * Sets the return code of the algorithm.
     *
     * @param returnCode The new returnCode value
     */
    void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    /**
    * Provides subclasses a chance to append attributes to the <code>toString()</code>
     * description.  This implementation appends the state fields.
     *
     * @return  The string to append to the <code>toString()</code> method.
     */
    protected String getAttributeString() {
        int numNodes = 0;

        if (disconnectedNodes != null) {
            numNodes = disconnectedNodes.size();
        }

        return ("\tdisconnected node list has " + numNodes + " nodes" +
                TSSystem.eol + "\treturn code = " + returnCode);
    }
}
