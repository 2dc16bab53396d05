package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graph.TSNode;
import com.ralrotro.util.TSSystem;

/**
 * <code>SearchGraphData</code> contains the input data for algorithms that search
 * a graph. In addition to a graph, <code>SearchGraphData</code> contains a flag indicating
 * whether or not the graph is undirected and a start node for the search.

 */
public class SearchGraphData extends GraphData {
    /**
     * One flag serves both views: isUndirected() and setUndirected() negate it.
     */
    private boolean directed;
    private TSNode startNode;

    /**
    * Construct a <code>SearchGraphData</code> around the given graph.
     *
     * @param graph The graph to be searched.
     */
    public SearchGraphData(TSGraph graph) {
        super(graph);
        initFields();
    }

    /**
     * Initializes all the data fields.
     *
     */
    private void initFields() {
        // Graphs are treated as directed until setUndirected(true), and the search has no start
        // node until one is set.
        directed = true;
        startNode = null;
    }

    /**
     * Constructs an instance of the special EdgeData subclass used by the
     * Search algorithms to hold edge focused data that must be "valued"
     * (assigned k,v pairs) during an algorithm execution.  Override to
     * create a data subclass that your algorithm requires.
     *
     * @param   edge  EdgeData must be associated with its corresponding TSEdge
     *                to model the way that EdgeData fits into the
     *                framework of algorithm execution.
     */
    EdgeData createEdgeData(TSEdge edge) {
        // setEdgeMarked() and isEdgeMarked() cast edge data to DirectedEdgeData, so an override
        // must return that type.
        return (new DirectedEdgeData(edge, this));
    }

    /**
     * Does this object have an undirected field?
     *
     * @return True.
     */
    boolean hasUndirectedField() {
        return (true);
    }

    /**
     * Determine if this object is undirected or not.
     *
     * @return True if the graph is treated as undirected.
     */
    public boolean isUndirected() {
        return (!directed);
    }

    /**
     * Mark this object as undirected or directed.
     *
     * @param undirected True if undirected, else directed.
     */
    public void setUndirected(boolean undirected) {
        directed = !undirected;
    }

    /**
     * Does this object have a start node?
     *
     * @return True, in general.  Override to change.
     */
    boolean hasStartNode() {
        return (true);
    }

    /**
    * Return the start node, if any.
     *
     * @return  The start node.
     */
    public TSNode getStartNode() {
        return (startNode);
    }

    /**
     * Set the start node to a node in the TSGraph
     *
     * @param   node  A node belonging to the subject TSGraph.
     */
    public void setStartNode(TSNode node) {
        startNode = node;
    }

    /**
     * Does this object have an edge marked field?
     *
     * @return True, in general.  Override to change.
     */
    boolean hasEdgeMarkedField() {
        return (true);
    }

    /**
     * Set a new marked edge information.
     *
     * @param marked The new "marked" value.
     */
    public void setEdgeMarked(TSEdge edge, boolean marked) {
        DirectedEdgeData data = (DirectedEdgeData) getOrCreateData(edge);
        // The marked flag is stored inverted in the directed field; isEdgeMarked() negates it
        // back.
        data.directed = !marked;
    }

    /**
     * Return marked edge information.
     *
     * @return True if the edge is marked.
     */
    public boolean isEdgeMarked(TSEdge edge) {
        DirectedEdgeData data = (DirectedEdgeData) getOrCreateData(edge);
        return (!data.directed);
    }

    /**
     * Provides subclasses a chance to append attributes to the <code>toString()</code>
     * description.  This implementation appends the input data fields, if any.
     *
     * @return  The string to append to the <code>toString()</code> method.
     */
    protected String getAttributeString() {
        String startNodeTag = "";

        if (startNode != null) {
            startNodeTag = ( (TSGraphObject) startNode).getTagString();
        }

        // Prints the undirected value, matching isUndirected(); an unset start node prints without
        // a tag.
        return ("\t undirected = " + !directed + TSSystem.eol +
                "\tstart node = " + startNodeTag);
    }
}
