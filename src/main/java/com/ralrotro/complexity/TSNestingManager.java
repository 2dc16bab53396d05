package com.ralrotro.complexity;

import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSExpTransform;
import com.ralrotro.graph.TSGraphManager;

import java.util.Iterator;
import java.util.List;

/**
 * Knows which graphs are nested in which nodes. A graph of a drawing graph
 * manager is nested in a node when its parent is that node (see
 * <code>TSGraph.setParent(TSNode)</code>); the node then shows the graph and
 * is expanded. The nested graph's coordinates have their origin at the node's
 * center.
 */
public class TSNestingManager {

    /**
     * Creates a nesting manager.
     */
    private TSNestingManager() {
    }

    /**
     * Returns the nesting manager of the given graph manager.
     *
     * @param graphManager the graph manager.
     * @return its nesting manager.
     */
    public static TSNestingManager getManager(TSDGraphManager graphManager) {
        // A nesting manager keeps no state of its own.
        return new TSNestingManager();
    }

    /**
     * Returns the graph nested in the given node.
     *
     * @param node the node.
     * @return the nested graph, or null if the node has none.
     */
    public static TSDGraph getNestedGraph(TSDNode node) {
        TSGraphManager manager = node.getOwnerGraphManager();

        if (manager != null) {
            for (Iterator it = manager.graphs().iterator(); it.hasNext(); ) {
                TSDGraph graph = (TSDGraph) it.next();
                if (graph.getParent() == node) {
                    return graph;
                }
            }
        }

        return null;
    }

    /**
     * Returns the node the given graph is nested in.
     *
     * @param graph the graph.
     * @return the node, or null for a top graph.
     */
    public static TSDNode nestedWithinNode(TSDGraph graph) {
        return (TSDNode) graph.getParent();
    }

    /**
     * Returns the graph that holds the node the given graph is nested in.
     *
     * @param graph the graph.
     * @return the enclosing graph, or null for a top graph.
     */
    public static TSDGraph nestedWithinGraph(TSDGraph graph) {
        TSDNode node = nestedWithinNode(graph);
        return (node != null) ? (TSDGraph) node.getOwnerGraph() : null;
    }

    /**
     * Returns the node of the given graph that holds the given node, directly
     * or through nested graphs.
     *
     * @param graph the graph to look in.
     * @param node a node of the graph or of a graph nested in it.
     * @return the node itself if it is in the graph, the expanded node of the
     * graph it is nested in, or null if the node is not within the graph.
     */
    public static TSDNode getExpandedParentOf(TSDGraph graph, TSDNode node) {
        while (node != null && node.getOwnerGraph() != graph) {
            TSDGraph owner = (TSDGraph) node.getOwnerGraph();
            node = (owner != null) ? nestedWithinNode(owner) : null;
        }

        return node;
    }

    /**
     * Adds the graphs nested in the nodes of the given graph to a list.
     *
     * @param graph the graph.
     * @param graphs the list to add the nested graphs to.
     * @param includeCollapsed whether to add the graphs of nodes that are not
     * expanded.
     */
    public static void buildNestedGraphList(TSDGraph graph, List graphs, boolean includeCollapsed) {
        for (Iterator it = graph.nodes().iterator(); it.hasNext(); ) {
            TSDNode node = (TSDNode) it.next();
            TSDGraph nested = getNestedGraph(node);

            if (nested != null && (includeCollapsed || node.isExpanded())) {
                graphs.add(nested);
            }
        }
    }

    /**
     * Adds the graphs nested in the given graph at any depth to a list, each
     * graph before the graphs nested in it.
     *
     * @param graph the graph.
     * @param graphs the list to add the nested graphs to.
     * @param includeCollapsed whether to add the graphs of nodes that are not
     * expanded.
     */
    public static void buildAllNestedGraphList(TSDGraph graph, List graphs, boolean includeCollapsed) {
        int first = graphs.size();

        buildNestedGraphList(graph, graphs, includeCollapsed);

        int last = graphs.size();

        for (int i = first; i < last; i++) {
            buildAllNestedGraphList((TSDGraph) graphs.get(i), graphs, includeCollapsed);
        }
    }

    /**
     * Fits the given expanded node to its nested graph after the graph's
     * bounds or margins changed. The content of the nested graph is moved so
     * that its frame is centered on the node, and the node gets the size of
     * the frame (the graph's bounds grown by its margins); the node's center
     * stays where it is.
     *
     * @param node the expanded node.
     */
    public void updateOnNestedGraphBoundsChange(TSDNode node) {
        TSDGraph graph = getNestedGraph(node);

        if (graph == null) {
            return;
        }

        // A new transform centers the graph's frame on the node.
        graph.updateTransform(new TSExpTransform());

        // The frame is centered up to rounding, so the node reaches as far as the frame's farther
        // side on each axis and holds the whole frame.
        TSConstRect frame = graph.getLocalFrameBounds();
        node.setLocalSize(2 * Math.max(-frame.getLeft(), frame.getRight()),
            2 * Math.max(-frame.getBottom(), frame.getTop()));
    }
}
