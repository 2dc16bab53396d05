/*
 * Copies general layout settings for one graph from service input into an existing
 * LayoutParameters, reading each value through a TSGeneralLayoutInputTailor. It then gathers the
 * graph's embedded nodes, embedded edges and movable connectors into new collections and sets them
 * on the parameters.
 */
package com.ralrotro.algorithm.layout.jlayout;

import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.service.layout.jlayout.TSGeneralLayoutInputTailor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads parameter data for JLayout.
 */
public class LayoutParameterLoader {    
    /**
     * Only the nodes and edges returned by graph.nodes() and graph.edges() are examined, and each
     * setter replaces whatever the parameters held before, including the empty defaults.
     */
    public static void loadParameters(TSServiceInputData input, TSDGraph graph, LayoutParameters parameters) {
        TSGeneralLayoutInputTailor inputTailor = new TSGeneralLayoutInputTailor(input, graph);
        parameters.setComponentAspectRatio(
                inputTailor.getComponentAspectRatio());
        // The constant spacings are halved and the proportional ones are copied unchanged; for
        // example, a component constant spacing of 40 is stored as 20.
        parameters.setComponentConstantSpacing(
                inputTailor.getComponentConstantSpacing() / 2);
        parameters.setComponentProportionalSpacing(
                inputTailor.getComponentProportionalSpacing());
        parameters.setDisconnectedNodeConstantSpacing(
                inputTailor.getDisconnectedNodeConstantSpacing() / 2);
        parameters.setDisconnectedNodeProportionalSpacing(
                inputTailor.getDisconnectedNodeProportionalSpacing());
        parameters.setCompactComponentsInIncremental(
                inputTailor.getCompactComponentsInIncremental());
        parameters.setDetectDisconnectedNodes(
                inputTailor.getDetectDisconnectedNodes());
        parameters.setDetectComponents(
                inputTailor.getDetectComponents());

        // New lists are always set, even when empty, and they keep the graph's iteration order.
        List embeddedNodes = new ArrayList();
        List embeddedEdges = new ArrayList();

        for (TSDNode node : (List<TSDNode>)(List)graph.nodes()) {
            if (inputTailor.getEmbedded(node)) {
                embeddedNodes.add(node);
            }
        }

        for (TSDEdge edge : (List<TSDEdge>)(List)graph.edges()) {
            if (inputTailor.getEmbedded(edge)) {
                embeddedEdges.add(edge);
            }
        }

        parameters.setEmbeddedNodes(embeddedNodes);
        parameters.setEmbeddedEdges(embeddedEdges);

        // Selects connectors by the same rule LayoutExecutor uses: every connector of every node
        // for which the tailor reports movable.
        Set movableConnectors = new HashSet();
        for (TSDNode node : (List<TSDNode>)(List)graph.nodes()) {
        	for (TSConnector connector : (List<TSConnector>)(List)node.connectors()) {
        		if (inputTailor.getMovable(connector)) {
        			movableConnectors.add(connector);
        		}
        	}
        }
        parameters.setMovableConnectors(movableConnectors);
    }
}
