package com.ralrotro.algorithm.layout.jlayout.util;

import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.AbstractLayoutContext;
import com.ralrotro.algorithm.layout.jlayout.LayoutParameters;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.ComponentAnalysisData;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.ExtendedTreeAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.TreeTraversalAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.SimpleGraphData;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.SearchGraphData;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.NodeListData;
import com.ralrotro.drawing.EdgeClipping;
import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Normalizes the edge directions of the given graph so that all edges point
 * downwards from the root of each component. When run on a disconnected graph,
 * this algorithm will automatically find the highest degree node in each
 * connected component for determining the root.
 */
public class EdgeDirectionNormalizer extends AbstractLayoutContext {
    /**
     * Maps each TSDNode to its corresponding layer.
     */
    private Map nodeLayers = new HashMap();

    /**
     * Executes the algorithm on the given layout context.
     */
    protected void run() {
        // The context must be a LayoutContext whose parent layout is a LayoutAlgorithm, or the
        // casts throw.
        LayoutContext c = (LayoutContext) getContext();
        TSDGraph g = c.getGraph();
        LayoutAlgorithm layout = (LayoutAlgorithm) c.getParentLayout();

        // assign the layer to each node
        assignLayers(g, c.getRootNode());

        // reverse edges so as to make their direction consistent:
        // no edge should point upwards from source node to target node.
        List reversed = collectReversedEdges(g);

        // make sure we call the given layout algorithm on the graph.
        ((LayoutParameters) layout.getContext()).setGraph(g);
        // Layers are assigned before the reversal because collectReversedEdges reads them.
        layout.execute();

        // restore edges to their initial state (reverse again)
        for (Iterator i = reversed.iterator(); i.hasNext();) {
            // Reversing again restores each edge, since reverseEdge swaps endpoints, connectors
            // and clippings and reverses the bends.
            reverseEdge((TSDEdge) i.next());
        }
    }

    /**
     * Assigns each node to a layer, i.e. its height from the root of its
     * connected component.
     *
     * @param g the graph whose nodes are to be assigned a layer.
     * @param r the root (or default root) of the graph g.
     */
    void assignLayers(TSDGraph g, TSDNode r) {
        ExtendedTreeAlgorithm treeAlgorithm = new ExtendedTreeAlgorithm();
        treeAlgorithm.setInputData(new SimpleGraphData(g));

        ComponentAnalysisData components = new ComponentAnalysisData();
        treeAlgorithm.setOutputData(components);

        treeAlgorithm.setAddReverseEdges(true);

        treeAlgorithm.run();

        for (Iterator components_i = components.getComponents().iterator();
        components_i.hasNext();) {
            List delegates = (List) components_i.next();

            // find suitable root for each component
            TSDNode root = r;
            // The given root is used only inside its own component. A null root, or any other
            // component, falls back to the node of highest degree.
            if (root == null || !delegates.contains(root)) {
                root = findHighestDegreeNode(delegates);
            }

            // compute layer for nodes in this component.
            TreeTraversalAlgorithm traversalAlgorithm =
                    new TreeTraversalAlgorithm();

            SearchGraphData graphData = new SearchGraphData(g);
            graphData.setStartNode(root);
            graphData.setUndirected(true);
            NodeListData nodeList = new NodeListData();
            traversalAlgorithm.setInputData(graphData);
            traversalAlgorithm.setOutputData(nodeList);

            traversalAlgorithm.setUndirected(true);

            traversalAlgorithm.run();

            // store results in the layer map
            for (Iterator i = delegates.iterator(); i.hasNext();) {
                TSDNode n = (TSDNode) i.next();
                // Each node's layer is the value the traversal from this component's root assigns
                // to it.
                setLayer(n, nodeList.getNodeValue(n));
            }
        }
    }

    /**
     * Sets the layer of the given node.
     *
     * @param n the node whose layer is to be set.
     * @param l the layer of the given node.
     */
    void setLayer(TSDNode n, int l) {
        nodeLayers.put(n, new Integer(l));
    }

    /**
     * Returns the layer of the given node.
     *
     * @param n the node whose layer is to be returned.
     * @return the layer of the given node.
     */
    int getLayer(TSNode n) {
        // Throws NullPointerException for a node that assignLayers gave no layer.
        return ((Integer) nodeLayers.get(n)).intValue();
    }

    /**
     * Finds and returns the highest degree node from the given list.
     *
     * @param l the list of nodes.
     * @return a node with highest degree in the given list of nodes.
     */
    TSDNode findHighestDegreeNode(List l) {
        // Starts at -1 so that a node of degree 0 can still be chosen. On a tie the first node
        // wins, and an empty list returns null.
        int maxDegree = -1;
        TSDNode node = null;
        for (Iterator i = l.iterator(); i.hasNext();) {
            TSDNode n = (TSDNode) i.next();
            if (n.degree() > maxDegree) {
                node = n;
                maxDegree = n.degree();
            }
        }
        return node;
    }

    /**
     * Reverses the necessary edges in the given graph. Returns a list of all
     * those edges that were reversed.
     *
     * @param g the graph containing the edges that are to be reversed.
     * @return a list of edges reversed.
     */
    List collectReversedEdges(TSDGraph g) {
        List result = new LinkedList();
        for (Iterator it = ((TSGraph)g).edges().iterator(); it.hasNext();) {
            TSDEdge edge = (TSDEdge) it.next();
            // Only edges going from a higher layer to a lower one are reversed. Edges within one
            // layer keep their direction.
            if (getLayer(edge.getSourceNode()) > 
                getLayer(edge.getTargetNode())) {
                reverseEdge(edge);
                result.add(edge);
            }
        }
        return result;
    }

    /**
     * Reverses (i.e.) changes the direction of the given edge.
     *
     * @param e the edge to be reversed.
     */
    void reverseEdge(TSDEdge e) {
        // Connectors and clippings are captured before any setter runs, so the swap uses the
        // original values.
        TSConnector srcConnector = e.getSourceConnector();
        TSConnector tgtConnector = e.getTargetConnector();
        TSDNode source = (TSDNode) e.getSourceNode();
        TSDNode target = (TSDNode) e.getTargetNode();
        List bendPoints = e.bendPoints();
        Collections.reverse(bendPoints);
        EdgeClipping srcClipping =
                new EdgeClipping(e.getSourceClipping());
        EdgeClipping tgtClipping =
                new EdgeClipping(e.getTargetClipping());

        e.setSourceNode(target);
        e.setTargetNode(source);
        e.setSourceConnector(tgtConnector);
        e.setTargetConnector(srcConnector);
        e.reroute(bendPoints);
        e.setSourceClipping(tgtClipping);
        e.setTargetClipping(srcClipping);
    }
}
