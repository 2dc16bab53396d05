package com.ralrotro.algorithm.layout.jlayout.hierarchical.layeredgraph;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A graph of the nodes of a drawing graph placed on levels. Every original node gets one
 * <code>LayeredNode</code> on its level. Every edge points from a lower level index to a higher
 * one, so edges pointing the other way are reversed, and an edge spanning several levels is split
 * into a chain of dummy nodes, one on each level in between. Self-loops are kept; other edges
 * within one level are kept only when two-way edges are asked for.
 * <p>
 * <code>nodes()</code> lists the original nodes in graph order, then the dummy nodes chain by
 * chain in edge order; <code>edges()</code> lists the edges in the order of the original edges,
 * the edges of a chain from its lowest level index on.
 */
public class LayeredGraph extends TSGraph {

    /**
     * One live list of LayeredNodes per level.
     */
    private List levels = new ArrayList();

    /**
     * Original node to LayeredNode.
     */
    private Map layeredNodes = new HashMap();

    /**
     * Original edge to its dummy nodes, in level order.
     */
    private Map dummyNodes = new HashMap();

    /**
     * Builds the layered graph.
     *
     * @param graph the drawing graph.
     * @param layerOf the level index of each node of the graph (TSNode to Integer).
     * @param hasTwoWayEdges whether edges between two different nodes of one level are kept.
     * @param nodes the nodes whose present coordinates count; the other original nodes are
     *            ignored and may be moved by the ordering.
     * @param edges the edges whose dummy nodes keep their place in the ordering; the dummy nodes
     *            of the other edges may be moved.
     */
    public LayeredGraph(TSDGraph graph, Map layerOf, boolean hasTwoWayEdges, List nodes, List edges) {
        Set nodeSet = new HashSet(nodes);
        Set edgeSet = new HashSet(edges);

        for (Iterator it = ((TSGraph) graph).nodes().iterator(); it.hasNext();) {
            TSDNode node = (TSDNode) it.next();
            int layer = ((Integer) layerOf.get(node)).intValue();
            boolean kept = nodeSet.contains(node);

            LayeredNode layeredNode = (LayeredNode) addNode();
            layeredNode.init(node, layer, !kept, !kept);
            addToLevel(layeredNode);
            layeredNodes.put(node, layeredNode);
        }

        for (Iterator it = ((TSGraph) graph).edges().iterator(); it.hasNext();) {
            TSDEdge edge = (TSDEdge) it.next();
            LayeredNode source = getLayeredNode((TSDNode) edge.getSourceNode());
            LayeredNode target = getLayeredNode((TSDNode) edge.getTargetNode());
            List dummies = new ArrayList();
            dummyNodes.put(edge, dummies);

            if (source.getLayerIndex() == target.getLayerIndex()) {
                if (source == target || hasTwoWayEdges) {
                    addLayerEdge(source, target, edge, false);
                }
                continue;
            }

            boolean reversed = source.getLayerIndex() > target.getLayerIndex();
            LayeredNode upper = reversed ? target : source;
            LayeredNode lower = reversed ? source : target;
            boolean movable = !edgeSet.contains(edge);
            LayeredNode previous = upper;

            for (int layer = upper.getLayerIndex() + 1; layer < lower.getLayerIndex(); layer++) {
                LayeredNode dummy = (LayeredNode) addNode();
                dummy.init(null, layer, true, movable);
                addToLevel(dummy);
                dummies.add(dummy);
                addLayerEdge(previous, dummy, edge, reversed);
                previous = dummy;
            }

            addLayerEdge(previous, lower, edge, reversed);
        }
    }

    /**
     * Returns the number of levels.
     */
    public int getLayerCount() {
        return levels.size();
    }

    /**
     * Returns the live list of the nodes of a level, in their present order. It is an ArrayList.
     */
    public List getLayerNodes(int layer) {
        return (List) levels.get(layer);
    }

    /**
     * Replaces the node list of a level.
     */
    public void setLevel(int layer, ArrayList nodes) {
        levels.set(layer, nodes);
    }

    /**
     * Returns the LayeredNode of an original node.
     */
    public LayeredNode getLayeredNode(TSDNode node) {
        return (LayeredNode) layeredNodes.get(node);
    }

    /**
     * Returns the dummy nodes of an original edge in level order; empty for an edge between
     * adjacent or equal levels.
     */
    public List getDummyNodes(TSDEdge edge) {
        List dummies = (List) dummyNodes.get(edge);
        return (dummies == null) ? Collections.EMPTY_LIST : dummies;
    }

    /**
     * Returns the opposite of a direction.
     */
    public int oppositeDirection(int direction) {
        return -direction;
    }

    protected TSNode newNode() {
        return new LayeredNode();
    }

    protected TSEdge newEdge() {
        return new LayerEdge();
    }

    private void addToLevel(LayeredNode node) {
        while (levels.size() <= node.getLayerIndex()) {
            levels.add(new ArrayList());
        }

        ((List) levels.get(node.getLayerIndex())).add(node);
    }

    private void addLayerEdge(LayeredNode source, LayeredNode target, TSDEdge drawEdge, boolean reversed) {
        LayerEdge edge = (LayerEdge) addEdge(source, target);
        edge.setDrawEdge(drawEdge, reversed);
    }
}
