package com.ralrotro.algorithm.layout.jlayout.hierarchical.ordering;

import com.ralrotro.algorithm.layout.jlayout.algorithms.DrawingLayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.layeredgraph.LayeredGraph;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.layeredgraph.LayeredNode;
import com.ralrotro.algorithm.layout.jlayout.util.IsotonicSolver;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSGNode;
import com.ralrotro.drawing.TSPNode;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstSize;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.graph.TSGraph;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Sorts the nodes in each layer.
 * <p>
 * Real nodes are sorted by their coordinate; dummy nodes of an edge are sorted by the
 * positions interpolated from the bend points of the edge path.
 */
public class LayerOrderer extends DrawingLayoutAlgorithm {
	/**
	 * Graph whose nodes and edges are laid out.
	 */
	private TSDGraph graph;
	/**
	 * LayeredGraph on which to perform the algorithm.
	 */
	private LayeredGraph layeredGraph;
	/**
	 * Digraph orientation.
	 */
	private int orientation;

	/**
	 * Loads the parameters from the context and sorts the layers.
	 */
	protected void run() {
		// Parameters are loaded first because sortLayers and every helper read graph, layeredGraph
		// and orientation from the fields.
		loadParameters();
		sortLayers();
	}

	/**
	 * Get valuable fields from LayerOrdererOptions.
	 */
	private void loadParameters() {
		LayerOrdererOptions context = (LayerOrdererOptions) getContext();
		this.graph = context.getGraph();
		this.layeredGraph = context.getLayeredGraph();
		this.orientation = context.getOrientation();
	}

	/**
	 * Computes the edge paths, derives the positions of the dummy nodes from them and sorts
	 * every layer by these positions.
	 */
	private void sortLayers() {
		// computeEdgePoints must run first: interpolateBendPositions expects path y values already
		// converted to layer indices, and it reverses the stored arrays in place.
		Map edgePoints = computeEdgePoints();
		Map coordinate = interpolateBendPositions(edgePoints);
		sortLayersBy(coordinate);
	}

	/**
	 * Computes the path points of each edge that connects two different layers. The layer
	 * positions are fitted with the isotonic solver, then the y coordinate of every bend is
	 * converted to a fractional layer index by linear interpolation between the enclosing
	 * layer positions.
	 */
	private Map computeEdgePoints() {
		Map edgePoints = new HashMap();

		//number of layers.
		int n = layeredGraph.getLayerCount();

		// Count the layers containing at least one node that is neither ignored nor a dummy.
		int layerCount = 0;
		// Only layers with a node that is neither ignored nor a dummy get a fitted position; the
		// other layers are placed from the fitted ones.
		boolean[] containedNodes = new boolean[n];
		for (int i = 0; i < n; i++)
		{
			containedNodes[i] = false;
			List nodes = layeredGraph.getLayerNodes(i);
			Iterator it = nodes.iterator();
			while (it.hasNext() && !containedNodes[i]) {
				LayeredNode node = (LayeredNode) it.next();
				if (!node.isIgnored() && !node.isDummy())
					containedNodes[i] = true;
			}
			if (containedNodes[i])
				layerCount++;
		}

		// With no counted layer, the map stays empty and no edge path is produced.
		if (layerCount == 0)
			return edgePoints;

		// Largest node extent of each counted layer.
		double[] wii = new double[layerCount];
		// Preferred position of each counted layer.
		double[] bi = new double[layerCount];

		for (int i = 0, k = 0; i < n; i++) {
			if (containedNodes[i]) {
				double highestWeight = 0.0;
				double highestQualifiedNodePos = 0.0;
				List layer = layeredGraph.getLayerNodes(i);
				int count = 0;
				double barycenter = 0.0;
				// min ends as the largest lower bound and max as the smallest upper bound of the
				// node extents, so min <= max means all extents share a point.
				double min = -Double.MAX_VALUE;
				double max = Double.MAX_VALUE;
				for (Iterator j = layer.iterator(); j.hasNext();) {
					LayeredNode layeredNode = (LayeredNode) j.next();
					if (layeredNode.isIgnored())
						continue;
					if (layeredNode.isDummy())
						continue;
					count++;
					TSDNode node = layeredNode.getDrawNode();
					double w = getNodeExtent(node);
					double pos = getSortCoordinate(node);
					if (highestWeight < w) {
						highestWeight = w;
						highestQualifiedNodePos = pos;
					}
					barycenter += pos;
					min = Math.max(min, pos - w / 2.0);
					max = Math.min(max, pos + w / 2.0);
				}
				// count is at least 1 here, because a layer is counted only after such a node is
				// found.
				barycenter /= (double) count;

				wii[k] = highestWeight;

				// If the extents of all nodes in the layer overlap, use the position of the
				// largest node; otherwise use the barycenter of the layer.
				if (min <= max)
					bi[k] = highestQualifiedNodePos;
				else
					bi[k] = barycenter;

				k++;
			}
		}

		// The spacing weight between two counted layers is the mean of their extents.
		for (int i = 0; i < layerCount - 1; i++) {
			// The loop reads wii[i + 1] before overwriting it, so each entry becomes the mean of
			// two original extents; the last entry keeps its own extent. Example: extents 40 and
			// 20 give 30.
			wii[i] = ((double) (wii[i] + wii[i + 1])) / 2.0f;
		}

		double[] yBestNodes = new double[layerCount];
		new IsotonicSolver();
		IsotonicSolver.solve(layerCount, wii, bi, yBestNodes);

		// Position of every layer; a layer without counted nodes takes the boundary of the
		// preceding counted layer, or the lower boundary of the first one.
		double[] x = new double[n];
		// Layers before the first counted layer sit half a spacing below it.
		double coordinate = yBestNodes[0] - wii[0] / 2.0;

		for (int i = 0, k = 0; i < n; ++i) {
			if (containedNodes[i]) {
				coordinate = yBestNodes[k];
				x[i] = coordinate;
				// Uncounted layers after a counted one sit half its spacing above it. Example:
				// position 100 and spacing 30 put them at 115.
				coordinate += wii[k] / 2.0;
				k++;
			} else
				x[i] = coordinate;
		}

		for (Iterator it = graph.edges().iterator(); it.hasNext();) {
			TSDEdge pathEdge = (TSDEdge) it.next();
			TSDNode sourceNode = (TSDNode) pathEdge.getSourceNode();
			TSDNode targetNode = (TSDNode) pathEdge.getTargetNode();
			if (layeredGraph.getLayeredNode(sourceNode).isIgnored()
					|| layeredGraph.getLayeredNode(targetNode).isIgnored())
				continue;
			int layerStart = layeredGraph.getLayeredNode(sourceNode).getLayerIndex();
			int layerEnd = layeredGraph.getLayeredNode(targetNode).getLayerIndex();
			// Edges within one layer get no entry in the map.
			if (layerStart == layerEnd)
				continue;

			double end1 = (double) layerStart;
			double end2 = (double) layerEnd;

			// The end points get the layer indices of their nodes, the bends are
			// converted to fractional layer indices.
			TSPoint[] edgePath = getEdgePoints(pathEdge);
			int segs = edgePath.length;

			// The end points get exact integer layer indices whatever their geometry, and the walk
			// in interpolateBendPositions relies on the last one to stop.
			edgePath[0].setY(end1);
			edgePath[segs - 1].setY(end2);

			for (int k = 1; k < segs - 1; ++k) {
				double y = ((TSConstPoint) edgePath[k]).getY();

				// Binary search for the two layers enclosing y.
				int l = 0;
				int j = n - 1;
				while (l + 1 < j) {
					int mid = (l + j) / 2;
					if (x[mid] <= y) {
						l = mid;
					} else {
						j = mid;
					}
				}

				// Example: x[l] = 100, x[j] = 160 and y = 130 give l + 0.5.
				edgePath[k].setY(l + (y - x[l]) / (x[j] - x[l]));
			}

			edgePoints.put(pathEdge, edgePath);
		}
		return edgePoints;
	}

	/**
	 * Computes the coordinate of each dummy node of an edge by linear interpolation between
	 * the points of the edge path.
	 * @param edgePoints the edge paths by edge, with y coordinates given as layer indices.
	 * @return the coordinates by dummy node.
	 */
	private Map interpolateBendPositions(Map edgePoints) {
		Map coordinate = new HashMap();
		for (Iterator et = ((TSGraph) graph).edges().iterator(); et.hasNext();) {
			TSDEdge edge = (TSDEdge) et.next();
			TSDNode sourceNode = (TSDNode) edge.getSourceNode();
			TSDNode targetNode = (TSDNode) edge.getTargetNode();
			if (layeredGraph.getLayeredNode(sourceNode).isIgnored()
					|| layeredGraph.getLayeredNode(targetNode).isIgnored())
				continue;
			if (layeredGraph.getDummyNodes(edge).isEmpty())
				continue;
			int layerStart = layeredGraph.getLayeredNode(sourceNode).getLayerIndex();
			int layerEnd = layeredGraph.getLayeredNode(targetNode).getLayerIndex();
			TSPoint[] edgePath = (TSPoint[]) edgePoints.get(edge);

			if (layerStart == layerEnd)
				continue;

			int end1, start;
			int end2;
			int step;
			TSPoint p;
			int segs = edgePath.length;
			if (layerStart > layerEnd) {
				// reverse the order in this case...
				for (int i = 0; i < segs / 2; i += 1) {
					p = edgePath[i];
					edgePath[i] = edgePath[segs - 1 - i];
					edgePath[segs - 1 - i] = p;
				}
				end1 = layerEnd;
				end2 = layerStart;
			} else {
				end1 = layerStart;
				end2 = layerEnd;
			}

			// Walk along the path; for each following layer, interpolate the x coordinate
			// at that layer between the current and the next path point and assign it to
			// the next dummy node.
			Iterator bendLayers = layeredGraph.getDummyNodes(edge).iterator();
			double bendX, pathX;
			double bendY, pathY1;
			double pathY;
			double bendPositionX = 0.0;
			pathY1 = start = end1;
			pathX = ((TSConstPoint) edgePath[0]).getX();
			step = start + 1;
			// k stays within the path as long as the edge has no more dummies than layers strictly
			// between its ends, because the last point has y equal to end2.
			for (int k = 1; bendLayers.hasNext();) {
				bendX = ((TSConstPoint) edgePath[k]).getX();
				pathY = ((TSConstPoint) edgePath[k]).getY();

				// The 0.1 tolerance lets a layer just past the current point, such as step 3 with
				// pathY 2.95, be interpolated on the current segment instead of the next.
				if ((double) step < pathY + 0.1) {
					bendY = (double) step;
					bendPositionX = pathX + (bendY - pathY1) * ((bendX - pathX) / (pathY - pathY1));
					coordinate.put(bendLayers.next(), new Double(bendPositionX));
					++step;
				} else {
					pathX = bendX;
					pathY1 = pathY;
					++k;
				}
			}
		}
		return coordinate;
	}

	/**
	 * Sorts every layer using the coordinates of the dummy nodes and the node coordinates.
	 */
	private void sortLayersBy(final Map coordinates) {
		for (int i = 0; i < layeredGraph.getLayerCount(); ++i) {
			// Collections.sort is stable, so nodes with equal keys keep their previous order;
			// ignored nodes and dummies without a coordinate use key 0.
			Collections.sort(layeredGraph.getLayerNodes(i), new Comparator() {
				public int compare(Object o1, Object o2) {
					LayeredNode left = (LayeredNode) o1;
					LayeredNode right = (LayeredNode) o2;
					double p1 = 0.0;
					double p2 = 0.0;
					if (left.isDummy()) {
						Object l = coordinates.get(left);
						if (l != null)
							p1 = ((Double) l).doubleValue();
					} else if (!left.isIgnored())
						p1 = getNodeCoordinate(left.getDrawNode());
					if (right.isDummy()) {
						Object r = coordinates.get(right);
						if (r != null)
							p2 = ((Double) r).doubleValue();
					} else if (!right.isIgnored())
						p2 = getNodeCoordinate(right.getDrawNode());
					if (p1 < p2)
						return -1;
					if (p1 > p2)
						return 1;
					return 0;
				}
			});
		}
	}

	/**
	 * Gets the node coordinate based on orientation.
	 */
	private double getNodeCoordinate(TSDNode node) {
		double p = node.getLocalCenterX();
		if (!isHorizontal()) {
			p = node.getLocalCenterY();
		}
		return p;
	}

	/**
	 * Gets the sort coordinate based on orientation and direction.
	 */
	private double getSortCoordinate(TSDNode node) {
		// The axis and signs must match the path y in getEdgePoints, because the layer positions
		// built from this value convert the bend y values.
		double coord = -node.getLocalCenterY();
		if (!isHorizontal())
			coord = -node.getLocalCenterX();
		if (isFlipped())
			coord = -coord;
		return coord;
	}
	
	/**
	 * Get node's extent based on orientation
	 * Used to compute minimum layer spacing
	 * @param node the node
	 * @return the node's extent
	 */
	private double getNodeExtent(TSDNode node) {
		TSConstSize size = ((TSGNode) node).getLocalSize();
		double extent = size.getHeight();
		if (!isHorizontal())
			extent = size.getWidth();
		return extent;
	}
	
	
	/**
	 * Gets the points of the edge path (source center, bends, target center), transformed
	 * according to the orientation.
	 */
	private TSPoint[] getEdgePoints(TSDEdge edge) {
		// Sized for both end centers plus numberOfPathNodes entries filled from bendIterator.
		int points = edge.numberOfPathNodes() + 2;
		TSPoint[] edgePath = new TSPoint[points];
		edgePath[0] = new TSPoint(edge.getLocalSourceCenter().getX(), -edge.getLocalSourceCenter().getY());
		edgePath[points - 1] = new TSPoint(edge.getLocalTargetCenter().getX(), -edge.getLocalTargetCenter().getY());
		Iterator bi = edge.bendIterator();
		for (int i = 1; bi.hasNext(); i++) {
			TSPNode corner = (TSPNode) bi.next();
			edgePath[i] = new TSPoint(corner.getLocalCenterX(), -corner.getLocalCenterY());
		}
		// Sets x to the original y and y to minus the original x, matching getNodeCoordinate and
		// getSortCoordinate for this orientation.
		if (!isHorizontal()) {
			for (int i = 0; i < points; i++) {
				double temp = ((TSConstPoint) (edgePath[i])).getX();
				edgePath[i].setX(-((TSConstPoint) (edgePath[i])).getY());
				edgePath[i].setY(-temp);
			}
		}
		if (isFlipped()) {
			for (int i = 0; i < points; i++)
				edgePath[i].setY(-((TSConstPoint) (edgePath[i])).getY());
		}
		return edgePath;
	}

	/**
	 * Whether the orientation is horizontal or not.
	 */
	private boolean isHorizontal() {
		// Orientations 0 and 2 are not horizontal; every other value, including 1 and 3, counts as
		// horizontal.
		return orientation != 0 && orientation != 2;
	}

	/**
	 * Whether the orientation is flipped or not.
	 */
	private boolean isFlipped() {
		// Only 0 and 1 flip, which negates the layer axis in both getSortCoordinate and
		// getEdgePoints.
		return orientation == 1 || orientation == 0;
	}
}
