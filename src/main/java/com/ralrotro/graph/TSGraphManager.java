package com.ralrotro.graph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Manages a set of graphs and the edges between them (intergraph edges).
 * The intergraph edges are held by a separate graph, the intergraph, which
 * is created with the first such edge.
 */
public class TSGraphManager
{
    /**
     * The graphs of this manager.
     */
    private List graphs = new ArrayList();

    /**
     * The graph that holds the intergraph edges, or null.
     */
    private TSGraph intergraph;


    /**
     * Creates a graph manager without graphs.
     */
    public TSGraphManager()
    {
    }


    /**
     * Creates a graph for this manager. Managers with their own kind of
     * graphs override this method.
     *
     * @return a new empty graph.
     */
    protected TSGraph newGraph()
    {
        return new TSGraph();
    }


    /**
     * Creates a graph with <code>newGraph()</code> and adds it to this
     * manager.
     *
     * @return the new graph.
     */
    public TSGraph addGraph()
    {
        TSGraph graph = newGraph();

        graph.ownerGraphManager = this;
        this.graphs.add(graph);

        return graph;
    }


    /**
     * Returns the graphs of this manager; the intergraph is not among them.
     *
     * @return the live list of graphs.
     */
    public List graphs()
    {
        return this.graphs;
    }


    /**
     * Creates an edge from the source node to the target node. If both
     * nodes are in one graph, that graph gets the edge; otherwise it becomes
     * an intergraph edge.
     *
     * @param source  the node the edge starts at.
     * @param target  the node the edge ends at.
     * @return the new edge.
     */
    public TSEdge addEdge(TSNode source, TSNode target)
    {
        TSGraph sourceGraph = source.getOwnerGraph();

        if (sourceGraph == target.getOwnerGraph())
        {
            return sourceGraph.addEdge(source, target);
        }

        if (this.intergraph == null)
        {
            this.intergraph = newGraph();
            this.intergraph.ownerGraphManager = this;
        }

        TSEdge edge = sourceGraph.newEdge();

        edge.sourceNode = source;
        edge.targetNode = target;
        this.intergraph.insert(edge);

        return edge;
    }


    /**
     * Returns the graph that holds the intergraph edges.
     *
     * @return the intergraph, or null if there has been no intergraph edge.
     */
    public TSGraph queryIntergraph()
    {
        return this.intergraph;
    }


    /**
     * Returns the intergraph edges.
     *
     * @return the live list of intergraph edges; empty if there is none.
     */
    public List intergraphEdges()
    {
        return (this.intergraph != null) ? this.intergraph.edges() : Collections.EMPTY_LIST;
    }


    /**
     * Returns the innermost graph that contains both ends of the given edge,
     * directly or through nested graphs.
     *
     * @param edge  the edge.
     * @return the common owner graph, or null if the ends have none.
     */
    public TSGraph getCommonOwnerGraph(TSEdge edge)
    {
        return commonOwnerGraph(edge.getSourceNode().getOwnerGraph(),
            edge.getTargetNode().getOwnerGraph());
    }


    /**
     * Returns the innermost graph that is the given graph or contains it
     * through nested graphs, for both given graphs.
     */
    static TSGraph commonOwnerGraph(TSGraph graph1, TSGraph graph2)
    {
        List ancestors = new ArrayList();

        for (TSGraph graph = graph1; graph != null; graph = parentGraph(graph))
        {
            ancestors.add(graph);
        }

        for (TSGraph graph = graph2; graph != null; graph = parentGraph(graph))
        {
            if (ancestors.contains(graph))
            {
                return graph;
            }
        }

        return null;
    }


    /**
     * Returns the graph that holds the parent node of the given graph.
     */
    private static TSGraph parentGraph(TSGraph graph)
    {
        TSNode parent = graph.getParent();

        return (parent != null) ? parent.getOwnerGraph() : null;
    }


    /**
     * Removes all graphs and intergraph edges of this manager.
     */
    public void emptyTopology()
    {
        if (this.intergraph != null)
        {
            this.intergraph.emptyTopology();
            this.intergraph.ownerGraphManager = null;
            this.intergraph = null;
        }

        for (Iterator i = this.graphs.iterator(); i.hasNext();)
        {
            TSGraph graph = (TSGraph) i.next();

            graph.emptyTopology();
            graph.ownerGraphManager = null;
        }

        this.graphs.clear();
    }
}
