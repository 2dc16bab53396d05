/*
 * Writes geometry from layout copies back onto the original objects of a graph, using a map from
 * each original node, connector and edge to its copy taken from a LayoutCopyContext. run stores
 * the map in a field and restoreGraph then walks the nodes with their connectors, then the edges,
 * and finally updates the graph bounds. Every node, connector and edge of the graph must have an
 * entry in the map, because a missing copy is dereferenced and throws a NullPointerException.
 */
package com.ralrotro.algorithm.layout.jlayout;

import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSGNode;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graph.TSNode;

import java.util.List;
import java.util.Map;

/**
 * Applies the geometry of the copies made for a layout execution
 * to the original graph objects.
 */
public class LayoutResultApplier extends LayoutAlgorithm {

	/**
	 * Set by run before restoreGraph, and read by restoreGraph and restoreEdge.
	 */
	private Map copyMap;

	/**
	 * Performs the operation when executes it.
	 */
	protected void run() {
		LayoutCopyContext input = (LayoutCopyContext)getContext();
		TSDGraph graph = input.getGraph();
		copyMap = input.getMap();

		restoreGraph(graph);
	}

	/**
	 * Restore objects from specified graph.
	 */
	private void restoreGraph(TSDGraph graph) {
		for (TSDNode node : (List<TSDNode>)(List)graph.nodes()) {
			TSDNode nodeCopy = (TSDNode)copyMap.get(node);
			// An expanded node's size is not set directly: restoreNodeSize widens the nested
			// graph's margins instead, while a collapsed node takes the copy's width and height;
			// in both cases the center is set afterward.
			if (node.isExpanded()) {
				restoreNodeSize(node, nodeCopy);
			} else {
				node.setLocalWidth(nodeCopy.getLocalWidth());
				node.setLocalHeight(nodeCopy.getLocalHeight());
			}
			node.setLocalCenter(nodeCopy.getLocalCenterX(),
					nodeCopy.getLocalCenterY());

			if (node.numberOfConnectors() > 0) {
				for (TSConnector connector : (List<TSConnector>)(List)node.connectors()) {
					TSConnector connectorCopy = (TSConnector)copyMap.get(connector);
					// All four offset parts of each connector are copied, so a connector keeps the
					// copy's attachment point exactly.
					connector.setLocalConstantXOffset(connectorCopy.getLocalConstantXOffset());
					connector.setLocalConstantYOffset(connectorCopy.getLocalConstantYOffset());
					connector.setProportionalXOffset(connectorCopy.getProportionalXOffset());
					connector.setProportionalYOffset(connectorCopy.getProportionalYOffset());
				}
			}
		}

		// Edges are restored after all nodes and connectors, and updateBounds runs last so the
		// bounds include the final node and edge geometry.
		for (TSDEdge edge : (List<TSDEdge>)(List)graph.edges()) {
			restoreEdge(edge);
		}

		graph.updateBounds();
	}

	/**
	 * Restore clipping and path node coordinates.
	 */
	private void restoreEdge(TSDEdge edge) {
		TSDEdge edgeCopy = (TSDEdge)copyMap.get(edge);

		edge.setSourceClipping(edgeCopy.getSourceClipping());
		edge.setTargetClipping(edgeCopy.getTargetClipping());
		//Make the same set of path nodes.
		int pathNodeCount = 0;
		// The edge's path nodes are discarded first and rebuilt from the copy: the walk starts at
		// the target of the copy's source edge and follows each path node's out edge,
		// numberOfPathNodes times. Each point is inserted before the edge's target segment, so
		// copy path nodes P1 then P2 come out in the order P1, P2; with zero path nodes the loop
		// does not run and the edge keeps no bends.
		int numberOfPathNodes = edgeCopy.numberOfPathNodes();
		TSGNode pathNode = (TSGNode)edgeCopy.getSourceEdge().getTargetNode();

		//Start with clean edge.
		edge.discardAllPathNodes();
		while (pathNodeCount < numberOfPathNodes) {
			++pathNodeCount;
			TSConstPoint location = pathNode.getLocalCenter();
			edge.addLocalPathNode(edge.getTargetEdge(), location);
			pathNode = (TSGNode)((TSNode)pathNode).outEdge().getTargetNode();
		}
	}

	/**
	 * Restore new size to specified node.
	 */
	private void restoreNodeSize(TSDNode node, TSDNode nodeCopy) {
		// Half of the copy's extra width and height is added to each opposite margin of the nested
		// graph, for example width 100 growing to 140 adds 20 to both the left and right margins.
		// A copy smaller than the node gives a negative offset, which is clamped to 0, so this
		// never shrinks the node. updateOnNestedGraphBoundsChange then carries the new nested
		// bounds back to the node.
		double nodeWidth2 = nodeCopy.getWidth();
		double nodeHeight2 = nodeCopy.getHeight();

		TSNestingManager nestingManager =
			TSNestingManager.getManager((TSDGraphManager)
					((TSGraphObject)node).getOwner().getOwnerGraphManager());

		TSGraphTailor tailor =
			TSNestingManager.getNestedGraph(node).getTailor();

		double xOffset = (nodeWidth2 - node.getWidth()) / 2;
		double yOffset = (nodeHeight2 - node.getHeight()) / 2;
		if (xOffset < 0) {
			xOffset = 0;
		}
		if (yOffset < 0) {
			yOffset = 0;
		}

		tailor.setLeftConstantMarginInternal(
				tailor.getLeftConstantMargin() + xOffset);
		tailor.setRightConstantMarginInternal(
				tailor.getRightConstantMargin() + xOffset);
		tailor.setBottomConstantMarginInternal(
				tailor.getBottomConstantMargin() + yOffset);
		tailor.setTopConstantMarginInternal(
				tailor.getTopConstantMargin() + yOffset);

		nestingManager.updateOnNestedGraphBoundsChange(node);
	}
}
