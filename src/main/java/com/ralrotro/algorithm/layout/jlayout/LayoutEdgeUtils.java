package com.ralrotro.algorithm.layout.jlayout;

import com.ralrotro.algorithm.layout.jlayout.routing.constraints.IndexedList;
import com.ralrotro.algorithm.layout.jlayout.util.IndexSorter;
import com.ralrotro.algorithm.layout.jlayout.util.OrderedPair;
import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSGEdge;
import com.ralrotro.drawing.TSGNode;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.TSPEdge;
import com.ralrotro.drawing.TSPNode;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSConstSegment;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.drawing.geometry.TSShape;
import com.ralrotro.event.TSBaseEventManager;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graph.TSNode;
import com.ralrotro.service.ConstraintHolder;
import com.ralrotro.service.TSConstraint;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.service.layout.jlayout.TSAlignmentConstraint;
import com.ralrotro.util.TSSystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Collection of utility methods for edge and connector manipulation.
 */
public class LayoutEdgeUtils {

    /**
     * Collects all the align constraints from the given constraints object,
     * and returns a new list containing IndexedList objects, which contain
     * the list of nodes to be aligned and the orientation of the align (
     * vertical or horizontal).
     *
     * @param constraints The constraints to collect align constraints from.
     * @return A list of IndexedList objects representing the nodes to be
     * aligned and the
     * orientation of the align.
     */
    public static List collectAlignmentGroups(ConstraintHolder constraints) {
        List result = new ArrayList();
        Iterator constraintsIter = constraints.getConstraints().iterator();

        while (constraintsIter.hasNext()) {
            TSConstraint currConstraint = (TSConstraint) constraintsIter.next();

            if (currConstraint instanceof TSAlignmentConstraint) {
                TSAlignmentConstraint alignment = (TSAlignmentConstraint) currConstraint;

                // Only fulfilled constraints whose getAlignment() is 0 become groups. All other
                // constraints are skipped.
                if ((alignment.isFulfilled()) &&
                        (alignment.getAlignment() == 0)) {
                    IndexedList nodesWithOrientation = new IndexedList();
                    // The node list is copied, so later changes to a group do not change the
                    // constraint.
                    nodesWithOrientation.setItems(new ArrayList(
                            alignment.getNodeList()));
                    // The index holds the constraint's orientation.
                    nodesWithOrientation.setIndex(alignment.getOrientation());
                    result.add(nodesWithOrientation);
                }
            }
        }

        return result;
    }

    /**
     * Removes the given list of edges from the given graph
     *
     * @param graph The graph to remove the edges from.
     * @param edges The edges to be removed.
     */
    public static void removeEdges(TSGraph graph, List edges) {
        // A null list is ignored. Every element must be a TSEdge.
        if (edges != null) {

            for (Iterator edgesIter = edges.iterator(); edgesIter.hasNext(); ) {
                TSEdge currEdge = (TSEdge) edgesIter.next();
                graph.remove(currEdge);
            }
        }
    }

    /**
     * Inserts the given list of edges into the given graph
     *
     * @param graph The graph to insert the edges into.
     * @param edges The edges to be inserted.
     */
    public static void insertEdges(TSGraph graph, List edges) {
        // A null list is ignored. Every element must be a TSEdge.
        if (edges != null) {

            for (Iterator edgesIter = edges.iterator(); edgesIter.hasNext(); ) {
                TSEdge currEdge = (TSEdge) edgesIter.next();
                graph.insert(currEdge);
            }
        }
    }

    /**
     * Builds a list of intergraph edges which are reachable from this graph.
     */
    public static List getReachableIntergraphEdges(TSDGraph graph) {
        List edges = new LinkedList();
        Iterator graphEdgesIter =
                graph.getOwnerGraphManager().intergraphEdges().iterator();

        while (graphEdgesIter.hasNext()) {
            TSDEdge currIgEdge = (TSDEdge) graphEdgesIter.next();

            // Only intergraph edges whose transform graph is this graph, and which are reachable,
            // are kept. All intergraph edges of the manager are scanned.
            if ((((TSGEdge) currIgEdge).getTransformGraph() == graph) &&
                    (currIgEdge.isReachable())) {
                edges.add(currIgEdge);
            }
        }

        return edges;
    }

    /**
     * Updates the given edge clipping values, given an offset from the
     * default center clipping position. The connectors which should have
     * their absolute offsets kept are given in the connectors set.
     *
     * @param offsetX     The clipping offset from the center in the x
     *                    direction.
     * @param offsetY     The clipping offset from the center in the y
     *                    direction.
     * @param source      The flag indicating whether this is source clipping
     *                    or not. <code>true</code>
     * indicates source clipping.
     * @param edge        The edge which is being updated.
     * @param connectors  The connectors which should have their absolute
     *                    offsets kept.
     */
    public static void setEdgeClipping(double offsetX, double offsetY, boolean source, TSDEdge edge, Set connectors) {
        TSDNode node;
        TSConnector connector = null;

        if (source) {
            connector = edge.getSourceConnector();
            node = (TSDNode) edge.getSourceNode();
        } else {
            connector = edge.getTargetConnector();
            node = (TSDNode) edge.getTargetNode();
        }

        // Without a connector, the offset becomes proportional clipping: 15 on a 60 wide node
        // gives 0.25. A zero width or height leaves that axis at 0 instead of dividing by zero.
        if (connector == null) {
            double proportionalX = 0;
            double proportionalY = 0;

            if (node.getWidth() != 0) {
                proportionalX = offsetX / node.getWidth();
            }

            if (node.getHeight() != 0) {
                proportionalY = offsetY / node.getHeight();
            }

            if (source) {
                edge.setSourceClipping(proportionalX, proportionalY, true);
            } else {
                edge.setTargetClipping(proportionalX, proportionalY, true);
            }
        } else if ((connectors.contains(connector)) &&
                (connector.degree() <= 1)) {
            TSConstPoint endPoint;
            endPoint = constrainConnectorPoint(connector, edge, offsetX, offsetY);

            double proportionalX = 0;
            double proportionalY = 0;

            if (node.getWidth() != 0) {
                proportionalX = endPoint.getX() / node.getWidth();
            }

            if (node.getHeight() != 0) {
                proportionalY = endPoint.getY() / node.getHeight();
            }

            connector.setProportionalXOffset(proportionalX);
            connector.setProportionalYOffset(proportionalY);

            // Constant offsets are zeroed so the connector position depends only on the
            // proportional offsets.
            connector.setLocalConstantXOffset(0);
            connector.setLocalConstantYOffset(0);

            if (source) {
                // The cached clipping is dropped so it is recomputed from the moved connector.
                edge.discardCalculatedSourceClipping();
            } else {
                edge.discardCalculatedTargetClipping();
            }
        }
    }

    /**
     * Returns the average center position of the given graph, which is
     * approximated by averaging all the node centers of the graph. If the
     * graph is empty, then the point (0,0) is returned.
     *
     * @return A point representing an approximation of the center of the graph.
     */
    public static TSConstPoint getAverageCenter(TSDGraph graph) {
        double x = 0.0;
        double y = 0.0;
        TSDNode currNode;

        // An empty graph returns (0,0), and this check also keeps the division below from dividing
        // by zero.
        if (graph.numberOfNodes() > 0) {
            for (Iterator nodesIter = graph.nodes().iterator();
                 nodesIter.hasNext(); ) {
                currNode = (TSDNode) nodesIter.next();
                x += currNode.getLocalCenterX();
                y += currNode.getLocalCenterY();
            }

            x /= graph.numberOfNodes();
            y /= graph.numberOfNodes();
        }

        return new TSConstPoint(x, y);
    }

    /**
     * Resets the given node's nested margins to their original values.  Also changes the nested
     * graph bounds accordingly.
     *
     * @param node the node to reset the margins in.
     */
    public static void restoreNestedMargins(TSDNode node) {
        TSNestingManager nestingManager =
                TSNestingManager.getManager((TSDGraphManager) node.getOwnerGraphManager());
        TSGraphTailor tailor = TSNestingManager.getNestedGraph(node).getTailor();
        tailor.setTopConstantMargin(tailor.getOriginalTopConstantMargin());
        tailor.setBottomConstantMargin(tailor.getOriginalBottomConstantMargin());
        tailor.setLeftConstantMargin(tailor.getOriginalLeftConstantMargin());
        tailor.setRightConstantMargin(tailor.getOriginalRightConstantMargin());
        // The margins are set first, so the nesting manager recomputes the nested graph bounds
        // from the restored values.
        nestingManager.updateOnNestedGraphBoundsChange(node);
    }

    /**
     * Restores the given graphs expanded nodes to their original bounds (including their nested
     * margin values).
     *
     * @param graph the graph to restore the expanded nodes in.
     * @param intergraphEdges the intergraph edges of the graph.
     */
    public static void restoreExpandedLayout(TSDGraph graph, List intergraphEdges) {
        TSDNode node;

        for (Iterator nodesIter = graph.nodes().iterator(); nodesIter.hasNext(); ) {
            node = (TSDNode) nodesIter.next();

            // Expanded nodes get their nested margins back, and all other nodes get their original
            // size. This runs before the connector loop, because the proportional offsets below
            // divide by the connector owner's current size.
            if (node.isExpanded()) {
                LayoutEdgeUtils.restoreNestedMargins(node);
            } else {
                node.setSize(node.getOriginalSize());
            }
        }

        TSDEdge edge;
        TSDNode firstNode;
        TSDNode secondNode;
        TSDNode firstNestedNode;
        TSDNode secondNestedNode;
        OrderedPair currNodePair;

        for (Iterator edgeIter = intergraphEdges.iterator();
             edgeIter.hasNext(); ) {
            edge = (TSDEdge) edgeIter.next();
            // Each intergraph edge's user object must be an OrderedPair of the real end nodes. Any
            // other object throws ClassCastException.
            currNodePair = (OrderedPair) edge.getUserObject();
            firstNode = (TSDNode) currNodePair.getFirst();
            secondNode = (TSDNode) currNodePair.getSecond();

            // The connector is placed at the offset of each real end node from its expanded parent
            // in this graph. Example: node centre x 120, parent centre x 100, owner width 80 gives
            // a proportional x of 0.25.
            firstNestedNode = TSNestingManager.getExpandedParentOf(graph, firstNode);
            secondNestedNode = TSNestingManager.getExpandedParentOf(graph, secondNode);

            setConnectorProportionalOffset(firstNode.getCenterX() - firstNestedNode.getCenterX(),
                    firstNode.getCenterY() - firstNestedNode.getCenterY(),
                    edge.getSourceConnector());
            setConnectorProportionalOffset(secondNode.getCenterX() - secondNestedNode.getCenterX(),
                    secondNode.getCenterY() - secondNestedNode.getCenterY(),
                    edge.getTargetConnector());
        }
    }

    /**
     * Creates a new TSDGraphManager which is set quiet (i.e. its geometry
     * change and event notifications are turned off).
     *
     * @return The new quiet graph manager.
     */
    public static TSDGraphManager createQuietGraphManager() {
        TSDGraphManager manager = new TSDGraphManager();
        ((TSBaseEventManager) manager.getEventManager()).setFireEvents(false);
        manager.setGeometryChangeNotified(false);

        return manager;
    }

    /**
     * Creates a new TSDGraph in the given graph manager which is set quiet
     * (i.e. its automatic bounds updating and geometry change notifications
     * are turned off).
     *
     * @param graphManager The graph manager to create the graph in.
     * @return The new quiet graph.
     */
    public static TSDGraph createQuietGraph(TSDGraphManager graphManager) {
        TSDGraph graph = (TSDGraph) graphManager.addGraph();
        // Bounds updating is off, so the graph bounds do not follow node changes until this
        // setting is turned back on.
        graph.setGeometryChangeNotified(false);
        graph.setBoundsUpdatingEnabled(false);

        return graph;
    }

    /**
     * Resets the connectors attached to the given edge that are in the given
     * set to have no offsets. If <code>source</code> is <code>false</code>,
     * only connectors with a degree of at most one are reset.
     *
     * @param edge       The edge to reset the connectors of.
     * @param source     whether to reset the connectors regardless of their degree.
     * @param connectors The set of connectors to reset.
     */
    public static void resetConnectorOffsets(TSDEdge edge, boolean source, Set connectors) {
        TSConnector sourceConnector = edge.getSourceConnector();
        TSConnector targetConnector = edge.getTargetConnector();

        // When source is true the degree test is skipped, so even connectors shared by several
        // edges are reset.
        if ((sourceConnector != null) &&
                (connectors.contains(sourceConnector)) &&
                ((source) || (sourceConnector.degree() <= 1))) {
            sourceConnector.setLocalConstantXOffset(0);
            sourceConnector.setLocalConstantYOffset(0);
            sourceConnector.setProportionalXOffset(0);
            sourceConnector.setProportionalYOffset(0);
        }

        if ((targetConnector != null) &&
                (connectors.contains(targetConnector)) &&
                ((source) || (targetConnector.degree() <= 1))) {
            targetConnector.setLocalConstantXOffset(0);
            targetConnector.setLocalConstantYOffset(0);
            targetConnector.setProportionalXOffset(0);
            targetConnector.setProportionalYOffset(0);
        }

        // Calculated clippings are always discarded, even when no connector was reset.
        edge.discardCalculatedClippings();
    }

    /**
     * Resets the offsets of the connectors in the given set that are attached
     * to the edges of the given graph.
     *
     * @param graph      The graph to reset the connectors of.
     * @param connectors The set of connectors to reset.
     */
    public static void resetGraphConnectors(TSDGraph graph, Set connectors) {
        for (Iterator edgeIter = graph.edges().iterator();
             edgeIter.hasNext(); ) {
            // Passing true resets every listed connector, whatever its degree.
            resetConnectorOffsets((TSDEdge) edgeIter.next(), true, connectors);
        }
    }

    /**
     * Routes the edges in the given graph so that parallel edges and self loops are spread out.
     *
     * @param graph the graph in which to route the edges.
     * @param multipleEdgeSeparation the distance between multiple edges.
     * @param connectors the set of connectors of the graph.
     */
    public static void routeGraphEdges(TSDGraph graph,
                                       double multipleEdgeSeparation, Set connectors) {
        // Path nodes are discarded first so that self loops get fresh path nodes instead of piling
        // up on earlier ones, and so that clippings aim at the real far end.
        discardAllPathNodes(graph);
        routeNodeEdges(graph, multipleEdgeSeparation, connectors);
    }

    /**
     * Discards all path nodes in the given graph.
     *
     * @param graph the graph to discard all path nodes in.
     */
    public static void discardAllPathNodes(TSDGraph graph) {
        TSDEdge edge;

        for (Iterator edgeIter = graph.edges().iterator();
             edgeIter.hasNext(); ) {
            edge = (TSDEdge) edgeIter.next();
            edge.discardAllPathNodes();
        }
    }

    /**
     * Updates edge clippings.
     *
     * @param connectors the set of connectors of the graph which should have their absolute
     * offsets kept.
     * @param graph the graph in which to update edge clippings.
     */
    public static void updateEdgeClippings(TSDGraph graph, Set connectors) {
        for (Iterator edgeIter = graph.edges().iterator();
             edgeIter.hasNext(); ) {
            TSDEdge currEdge = (TSDEdge) edgeIter.next();
            // Reset is true, so ends without a connector keep their clipping and only connectors
            // in the set are recomputed.
            updateBothClippings(currEdge, connectors, true);
        }
    }

    /**
     * Routes the node edges (i.e. self loops and parallel edges) in the given
     * graph so they don't overlap each other or the node.
     *
     * @param graph The graph containing the nodes to route edges for.
     * @param multipleEdgePadding The space between multiple edges
     *        attached to the same node pair.
     * @param keepAbsoluteOffsetConnectors The set of connectors which
     *        should have their absolute offsets kept.
     */
    private static void routeNodeEdges(TSDGraph graph,
                                       double multipleEdgePadding, Set keepAbsoluteOffsetConnectors) {

        //Iterate through each of the graph's nodes and update them.
        for (Iterator nodesIter = graph.nodes().iterator();
             nodesIter.hasNext(); ) {
            TSDNode currNode = (TSDNode) nodesIter.next();

            // Parallel edges are spread before self loops for each node. Self loops are skipped by
            // the spreading step and get their own path nodes afterwards.
            spreadParallelEdges(currNode, multipleEdgePadding,
                    keepAbsoluteOffsetConnectors);

            routeSelfLoops(currNode, multipleEdgePadding,
                    keepAbsoluteOffsetConnectors);
        }
    }

    /**
     * Routes the self loops of <code>node</code> so that they are routed away
     * from each other and the given node.
     *
     * @param node The node to process self loops of.
     * @param multipleEdgePadding The space between multiple self loops
     *        associated with the same node.
     * @param keepAbsoluteOffsetConnectors The set of connectors which should
     *        have their absolute offsets kept.
     */

    private static void routeSelfLoops(TSDNode node,
                                       double multipleEdgePadding, Set keepAbsoluteOffsetConnectors) {
        int edgeCount = 1;
        TSConstRect nodeBounds = node.getBounds();

        // A self loop is an out edge of its node, so walking out edges alone visits each loop
        // once.
        for (Iterator edgeIter = ((TSNode) node).outEdges().iterator();
             edgeIter.hasNext(); ) {
            TSDEdge currEdge = (TSDEdge) edgeIter.next();

            if (currEdge.getSourceNode() != currEdge.getTargetNode()) {
                continue;
            }

            TSPEdge firstPathEdge = currEdge.getSourceEdge();

            //Set the positions for the path nodes.
            double firstPathNodeX =
                    nodeBounds.getCenterX() - (edgeCount * multipleEdgePadding);
            double secondPathNodeX =
                    nodeBounds.getCenterX() + (edgeCount * multipleEdgePadding);
            double pathNodeY =
                    nodeBounds.getTop() + ((edgeCount + 2) * multipleEdgePadding);
            TSPNode firstPathNode =
                    currEdge.addPathNode(firstPathEdge,
                            new TSPoint(firstPathNodeX,
                                    pathNodeY));
            TSPNode secondPathNode =
                    currEdge.addPathNode(firstPathNode.getOutEdge(),
                            new TSPoint(secondPathNodeX,
                                    pathNodeY));

            //Update the end points of this edge, then swap the path nodes if
            //the segment from the source to the first path node crosses the
            //segment from the second path node to the target.
            updateBothClippings(currEdge, keepAbsoluteOffsetConnectors,
                    false);

            TSConstPoint sourceClipPoint = currEdge.getSourceClippingPoint();
            TSConstPoint targetClipPoint = currEdge.getTargetClippingPoint();

            TSConstSegment sourcePathNodeSegment =
                    new TSConstSegment(sourceClipPoint.getX(),
                            sourceClipPoint.getY(),
                            firstPathNodeX,
                            pathNodeY);
            TSConstPoint pathNodeIntersection =
                    sourcePathNodeSegment.intersection(secondPathNodeX,
                            pathNodeY,
                            targetClipPoint.getX(),
                            targetClipPoint.getY());

            // If the leg from the source to the first path node crosses the leg from the second
            // path node to the target, the loop would cross itself. Swapping the two path node
            // positions removes the crossing.
            if (pathNodeIntersection != null) {
                firstPathNode.setCenter(secondPathNodeX, pathNodeY);
                secondPathNode.setCenter(firstPathNodeX, pathNodeY);
                // The clippings depend on the neighbouring path node, so they must be recomputed
                // after the swap.
                updateBothClippings(currEdge, keepAbsoluteOffsetConnectors,
                        false);
            }

            edgeCount++;
        }
    }

    /**
     * Spreads all edges of <code>node</code> which connect to a common
     * neighbour, so that they go off in different directions.  This is done so
     * that parallel edges going into the same node don't overlap each other.
     *
     * @param node The node to process parallel edges of.
     * @param multipleEdgePadding The space between multiple parallel
     *        edges connected to the same node pair.
     * @param keepAbsoluteOffsetConnectors The set of connectors which should
     *        have their absolute offsets kept.
     */
    private static void spreadParallelEdges(TSDNode node,
                                            double multipleEdgePadding, Set keepAbsoluteOffsetConnectors) {
        // The array is sized by degree, but self loops are skipped, so only the first edgeNumber
        // entries are filled and passed on.
        TSDEdge[] connectedEdges = new TSDEdge[((TSNode) node).degree()];
        int edgeNumber = 0;

        //Collect all edges attached to the node, except self loops.
        for (Iterator edgeIter = ((TSNode) node).outEdges().iterator();
             edgeIter.hasNext(); ) {
            TSDEdge currEdge = (TSDEdge) edgeIter.next();

            if (currEdge.getSourceNode() == currEdge.getTargetNode()) {
                continue;
            }

            connectedEdges[edgeNumber++] = currEdge;
        }

        for (Iterator edgeIter = ((TSNode) node).inEdges().iterator();
             edgeIter.hasNext(); ) {
            TSDEdge currEdge = (TSDEdge) edgeIter.next();

            if (currEdge.getSourceNode() == currEdge.getTargetNode()) {
                continue;
            }

            connectedEdges[edgeNumber++] = currEdge;
        }

        spreadEdgesAroundNode(node, connectedEdges, edgeNumber, multipleEdgePadding,
                keepAbsoluteOffsetConnectors);
    }

    /**
     * Spreads the edges of the given node, which connect to a common
     * neighbour, so that they go off in different directions.  It does so by
     * sorting those edges so those connected to a common node appear next to
     * each other.  This is done so that parallel edges going into the same
     * node don't overlap each other.
     *
     * @param node The node to process parallel edges of.
     * @param connectedEdges The edges attached to node.
     * @param edgeNumber The number of edges attached to the node.
     * @param multipleEdgePadding The space between multiple parallel
     *        edges connected to the same node pair.
     * @param keepAbsoluteOffsetConnectors The set of connectors which should
     *        have their absolute offsets kept.
     */
    public static void spreadEdgesAroundNode(TSDNode node, TSDEdge[] connectedEdges, int edgeNumber,
                                             double multipleEdgePadding, Set keepAbsoluteOffsetConnectors) {
        int[] edgeIndices = new int[edgeNumber];
        double[] edgeIds = new double[edgeNumber];

        for (int i = 0; i < edgeNumber; i++) {
            TSEdge currEdge = (TSEdge) connectedEdges[i];

            if (currEdge.getSourceNode() == node) {
                edgeIds[i] = ((TSGraphObject) currEdge.getTargetNode()).getID();
            } else {
                edgeIds[i] = ((TSGraphObject) currEdge.getSourceNode()).getID();
            }
        }

        IndexSorter sorter = new IndexSorter();
        // Sorting by neighbour ID puts edges that share the same far node next to each other, so
        // each run of equal IDs below is one group of parallel edges.
        sorter.sort(edgeNumber, edgeIds, edgeIndices);

        //Now, we need to go through in order of node ID and spread out sets
        //of multiple edges between same node pair.  If only one edge between
        //node pair, we don't have to spread, but we do have to simply make
        //sure that its clipping points aren't affected by any changes we've
        //made to its neighbors.
        //We assume that our set of connected edges is not added to or
        //removed from.
        TSConstRect nodeLayoutBounds = node.getBounds();
        TSConstPoint nodeCenter = nodeLayoutBounds.getCenter();

        int startingMinimalDistance;

        // The inner loop always leaves startingMinimalDistance at least 1, so this step always
        // advances and jumps over the whole group just handled.
        for (int edgeIndex = 0; edgeIndex < edgeNumber;
             edgeIndex += startingMinimalDistance) {
            // IDs are compared with == as doubles. Equal IDs mean the same neighbour node.
            double id = edgeIds[edgeIndices[edgeIndex]];

            //At the end of this loop, startingMinimalDistance will be the
            //count of edges with the same other node at the other end.
            for (startingMinimalDistance = 1;
                 ((edgeIndex + startingMinimalDistance) < edgeNumber) &&
                         (edgeIds[edgeIndices[edgeIndex +
                 startingMinimalDistance]] ==
                         id);
                 startingMinimalDistance++) {
            }

            if (startingMinimalDistance > 1) {

                //This group of edges to the same other node is bigger than
                //one, so we must spread them out.  The gap between them is
                //limited by the projected extents of both nodes.
                TSDEdge currEdge = connectedEdges[edgeIndices[edgeIndex]];
                TSDNode neighbourNode = (TSDNode) currEdge.getSourceNode();

                if (neighbourNode == node) {
                    neighbourNode = (TSDNode) currEdge.getTargetNode();
                }

                TSConstRect neighbourNodeBounds = neighbourNode.getBounds();

                TSConstPoint neighbourCenter = neighbourNodeBounds.getCenter();
                double dx = neighbourCenter.getX() - nodeCenter.getX();
                double dy = neighbourCenter.getY() - nodeCenter.getY();

                double[] distances = new double[2];
                distances[0] =
                        projectedRectExtent(dx, dy, nodeLayoutBounds) - multipleEdgePadding;
                // A node narrower than the padding would give a negative extent. Clamping to zero
                // lets the gap become 0, never negative.
                distances[0] = Math.max(distances[0], 0.0);
                distances[1] =
                        projectedRectExtent(dx, dy, neighbourNodeBounds) -
                                multipleEdgePadding;
                distances[1] = Math.max(distances[1], 0.0);
                double maxDist = distances[0];

                if (distances[1] < maxDist) {
                    maxDist = distances[1];
                }

                //The gap between edges starts as the multipleEdgePadding.
                double gap = multipleEdgePadding;
                // The gap shrinks so that the whole group fits within the smaller usable extent.
                // Example: n=3, padding 10, maxDist 20 gives gap 20/3, about 6.67, instead of 10.
                if (maxDist < startingMinimalDistance *
                        multipleEdgePadding) {
                    gap = maxDist / startingMinimalDistance;
                }

                for (int i = 0; i < startingMinimalDistance; i++) {
                    currEdge = connectedEdges[edgeIndices[edgeIndex + i]];

                    double distance = Math.sqrt((dx * dx) +
                            (dy * dy));
                    double t = 0.0;

                    // When both centres coincide there is no direction to be perpendicular to, so
                    // t stays 0 and every edge in the group gets a zero offset.
                    if (distance > 0) {
                        // The offset runs from -(n-1)/2 to +(n-1)/2 gaps, so the group is centred
                        // on the line between the two node centres. Dividing by distance makes the
                        // perpendicular vector (t*dy, -t*dx) exactly |i - (n-1)/2| * gap long.
                        // Example: dx=30, dy=40, distance 50, gap 10, n=3, i=0 gives t=-0.2 and
                        // offset (-8, 6), which is 10 long.
                        t = (i - ((startingMinimalDistance - 1) / 2.0)) *
                                gap / distance;
                    }

                    //Offset perpendicular to the line between the node centers.
                    double offsetX = t * dy;
                    double offsetY = -t * dx;
                    // Both ends get the same offset, which keeps each parallel edge straight. An
                    // edge between two nodes is handled again when its other endpoint is
                    // processed, and that later pass overwrites these clippings.
                    setEdgeClipping(offsetX, offsetY, true, currEdge,
                            keepAbsoluteOffsetConnectors);
                    setEdgeClipping(offsetX, offsetY, false, currEdge,
                            keepAbsoluteOffsetConnectors);

                    //We need to now update the connector offsets so that
                    //they don't clip into any path nodes.
                    updateBothClippings(currEdge,
                            keepAbsoluteOffsetConnectors, false);
                }
            } else {

                //Only one edge between the two nodes; just update its
                //clippings.
                TSDEdge currEdge = connectedEdges[edgeIndices[edgeIndex]];
                // Reset is true, so a single edge keeps its clipping at ends without a connector.
                // Only connectors in the keep set are re-projected onto the node shape.
                updateBothClippings(currEdge, keepAbsoluteOffsetConnectors,
                        true);
            }
        }
    }

    /**
     * Projects the corners of the given rectangle with {@link #dotProduct}
     * along the given direction (<code>dx, dy</code>) and returns the extent
     * of the projections divided by the length of the direction.  If the
     * direction is zero, the smaller of the rectangle's width and height is
     * returned.
     *
     * @param dx the x direction of the line for the projection.
     * @param dy the y direction of the line for the projection.
     * @param rect the rectangle to project.
     * @return the projected extent of the rectangle.
     */
    private static double projectedRectExtent(double dx, double dy, TSConstRect rect) {
        //Special case of a zero direction, e.g. nodes at the same XY coordinate.
        if (dx == 0.0 && dy == 0) {
            // A zero direction, for example two nodes on the same spot, has no projection. The
            // smaller side is used as the extent instead.
            return Math.min(rect.getWidth(), rect.getHeight());
        }

        double left = rect.getLeft();
        double right = rect.getRight();
        double top = rect.getTop();
        double bottom = rect.getBottom();

        //Corners of the rectangle.
        TSConstPoint[] perpendicularPoints = new TSConstPoint[4];
        perpendicularPoints[0] = new TSConstPoint(left, top);
        perpendicularPoints[1] = new TSConstPoint(right, top);
        perpendicularPoints[2] = new TSConstPoint(left, bottom);
        perpendicularPoints[3] = new TSConstPoint(right, bottom);

        // The start values lie beyond any expected coordinate, so the first corner sets both the
        // minimum and the maximum.
        double minimum = 1E21;
        double maximum = -1E21;

        for (int i = 0; i < 4; i++) {
            double projection =
                    dotProduct(dx, dy, perpendicularPoints[i].getX(), perpendicularPoints[i].getY());

            if (projection < minimum) {
                minimum = projection;
            }

            if (projection > maximum) {
                maximum = projection;
            }
        }

        // The direction length is nonzero here because the zero case has already returned.
        return (maximum - minimum) / Math.sqrt((dx * dx) + (dy * dy));
    }

    /**
     * Returns <code>bx * ay + by * ax</code>.
     *
     * @param ax the x coordinate of the 1st point.
     * @param ay the y coordinate of the 1st point.
     * @param bx the x coordinate of the 2nd point.
     * @param by the y coordinate of the 2nd point.
     * @return the product sum.
     */
    private static double dotProduct(double ax, double ay, double bx, double by) {
        return bx * ay + by * ax;
    }

    /**
     * Routes each end of the given edge so that it is off on it's own and not
     * overlapping any other edges.  Works for one end only.
     *
     * @param currEdge The edge to process ends of.
     * @param source   Which end to process.
     * @param keepAbsoluteOffsetConnectors The set of connectors which should
     *        have their absolute offsets kept.
     * @param reset    Set to <code>true</code> to leave the edge clipping
     *                 unchanged when the end has no connector.
     */
    public static void updateEdgeClipping(TSDEdge currEdge, boolean source,
                                          Set keepAbsoluteOffsetConnectors, boolean reset) {

        TSConnector connector;

        if (source) {
            connector = currEdge.getSourceConnector();
        } else {
            connector = currEdge.getTargetConnector();
        }

        // Only ends without a connector, or ends whose connector is in the keep set and used by at
        // most one edge, are recomputed. A connector shared by several edges is never moved here.
        if ((connector == null) ||
                ((keepAbsoluteOffsetConnectors.contains(connector)) &&
                        (connector.degree() <= 1))) {
            //Find the point where the line from the end point towards the
            //adjacent point meets the node's shape, relative to the node's
            //center.
            if (source) {
                TSDNode node = (TSDNode) currEdge.getSourceNode();
                TSPoint startPoint;
                if (connector != null) {
                    startPoint = new TSPoint(connector.getCenter());
                } else {
                    startPoint = new TSPoint(((TSGEdge) currEdge).getSourcePoint());
                }
                TSShape nodeShape = node.getShape();
                TSGNode edgeSourceNode =
                        (TSGNode) currEdge.getSourceEdge().getTargetNode();
                TSPoint endPoint = null;
                if (edgeSourceNode.isPathNode()) {
                    endPoint = new TSPoint(edgeSourceNode.getCenter());
                } else {
                    endPoint = new TSPoint(((TSGEdge) currEdge).getTargetPoint());
                }
                TSDGraph hostGraph = (TSDGraph) node.getOwner();

                //Only transform when the node has a host graph.
                if (hostGraph != null) {
                    // Both points are moved into the node's local coordinates, because the shape
                    // intersection and the local centre below are local.
                    hostGraph.inverseExpandedTransformPoint(startPoint);
                    hostGraph.inverseExpandedTransformPoint(endPoint);
                }
                TSConstPoint intersectionPoint =
                        nodeShape.intersection(startPoint.getX(),
                                startPoint.getY(),
                                endPoint.getX(),
                                endPoint.getY());

                // If the segment does not meet the shape, the end keeps its start point.
                if (intersectionPoint != null) {
                    startPoint.setLocation(intersectionPoint.getX(),
                            intersectionPoint.getY());
                }

                double dx = startPoint.getX() - node.getLocalCenterX();
                double dy = startPoint.getY() - node.getLocalCenterY();

                if (connector != null) {
                    // This always holds here, because a non-null connector reaches this branch
                    // only through the second part of the condition above.
                    TSSystem.tsAssert(keepAbsoluteOffsetConnectors.contains(connector) &&
                            connector.degree() <= 1);

                    TSConstPoint endLocation =
                            constrainConnectorPoint(connector, currEdge, dx, dy);

                    connector.setProportionalXOffset(node.getLocalWidth() != 0 ?
                            endLocation.getX() / node.getLocalWidth() : 0);
                    connector.setProportionalYOffset(node.getLocalHeight() != 0 ?
                            endLocation.getY() / node.getLocalHeight() : 0);
                    // Constant offsets are cleared, so the connector position comes only from the
                    // proportional offsets just set.
                    connector.setConstantXOffset(0);
                    connector.setConstantYOffset(0);
                } else {
                    // With reset true, an end without a connector keeps its current clipping.
                    if (!reset) {
                        currEdge.setSourceClipping(node.getLocalWidth() != 0 ? dx / node.getLocalWidth() : 0,
                                node.getLocalHeight() != 0 ? dy / node.getLocalHeight() : 0, true);
                    }
                }
            } else {
                TSDNode node = (TSDNode) currEdge.getTargetNode();
                TSPoint startPoint;
                if (connector != null) {
                    startPoint = new TSPoint(connector.getCenter());
                } else {
                    startPoint = new TSPoint(((TSGEdge) currEdge).getTargetPoint());
                }
                TSShape nodeShape = node.getShape();
                TSGNode edgeSourceNode =
                        (TSGNode) currEdge.getTargetEdge().getSourceNode();
                TSPoint endPoint = null;
                if (edgeSourceNode.isPathNode()) {
                    endPoint = new TSPoint(edgeSourceNode.getCenter());
                } else {
                    endPoint = new TSPoint(((TSGEdge) currEdge).getSourcePoint());
                }
                TSDGraph hostGraph = (TSDGraph) node.getOwner();
                if (hostGraph != null) {
                    hostGraph.inverseExpandedTransformPoint(startPoint);
                    hostGraph.inverseExpandedTransformPoint(endPoint);
                }
                TSConstPoint intersectionPoint =
                        nodeShape.intersection(startPoint.getX(),
                                startPoint.getY(),
                                endPoint.getX(),
                                endPoint.getY());

                if (intersectionPoint != null) {
                    startPoint.setLocation(intersectionPoint.getX(),
                            intersectionPoint.getY());
                }

                double dx = startPoint.getX() - node.getLocalCenterX();
                double dy = startPoint.getY() - node.getLocalCenterY();

                if (connector != null) {
                    TSSystem.tsAssert(keepAbsoluteOffsetConnectors.contains(connector) &&
                            connector.degree() <= 1);

                    TSConstPoint endLocation =
                            constrainConnectorPoint(connector, currEdge, dx, dy);

                    connector.setProportionalXOffset(node.getLocalWidth() != 0 ?
                            endLocation.getX() / node.getLocalWidth() : 0);
                    connector.setProportionalYOffset(node.getLocalHeight() != 0 ?
                            endLocation.getY() / node.getLocalHeight() : 0);
                    connector.setConstantXOffset(0);
                    connector.setConstantYOffset(0);
                } else {
                    if (!reset) {
                        currEdge.setTargetClipping(node.getLocalWidth() != 0 ? dx / node.getLocalWidth() : 0,
                                node.getLocalHeight() != 0 ? dy / node.getLocalHeight() : 0, true);
                    }
                }
            }
        }
    }

    /**
     * Constrains the given point so the connector will remain within the
     * bounds of the host graph.
     */
    private static TSPoint constrainConnectorPoint(TSConnector connector,
                                                   TSDEdge edge,
                                                   double x, double y) {
        TSPoint connectorCenter = new TSPoint(x, y);

        // Clamping applies only to intergraph edges whose connector owner lies in a graph other
        // than the edge's transform graph. Otherwise x and y are returned unchanged.
        if (edge.isIntergraphEdge()) {
            TSDNode node = (TSDNode) connector.getOwner();
            TSDGraph graph = (TSDGraph) node.getOwnerGraph();

            if (graph != ((TSGEdge) edge).getTransformGraph()) {
                double xPos = node.getLocalCenterX() + x;
                double yPos = node.getLocalCenterY() + y;

                double width = connector.getLocalWidth() / 2;
                double height = connector.getLocalHeight() / 2;

                // Only one side is clamped in each direction. Example: graph left 0, right 100,
                // connector width 10, node centre x 95, x 5 gives xPos 100, which is clamped to
                // 95, so the returned x is 0.
                if ((xPos - width) < graph.getLocalLeft()) {
                    xPos = graph.getLocalLeft() + width;
                } else if ((xPos + width) > graph.getLocalRight()) {
                    xPos = graph.getLocalRight() - width;
                }

                // Here bottom is the lower y bound and top is the upper one, so y grows upward.
                if ((yPos - height) < graph.getLocalBottom()) {
                    yPos = graph.getLocalBottom() + height;
                } else if ((yPos + height) > graph.getLocalTop()) {
                    yPos = graph.getLocalTop() - height;
                }

                // The result is turned back into an offset from the node centre, matching the x
                // and y that were passed in.
                connectorCenter.setX(xPos - node.getLocalCenterX());
                connectorCenter.setY(yPos - node.getLocalCenterY());
            }
        }

        return connectorCenter;
    }

    /**
     * Updates each end of the given edge so that it is off on it's own and
     * not overlapping any other edges.
     *
     * @param currEdge The edge to process ends of.
     * @param keepAbsoluteOffsetConnectors The set of connectors which should
     *        have their absolute offsets kept.
     * @param reset    Set to <code>true</code> to leave the edge clippings
     *                 unchanged at ends without a connector.
     */
    public static void updateBothClippings(TSDEdge currEdge,
                                           Set keepAbsoluteOffsetConnectors, boolean reset) {
        updateEdgeClipping(currEdge, true, keepAbsoluteOffsetConnectors,
                reset);
        updateEdgeClipping(currEdge, false, keepAbsoluteOffsetConnectors,
                reset);
    }

    /**
     * Returns an integer representing the node sides on which an edge should originate.  This
     * number is formated like a bit field.  If no side is set, all four sides (15) are returned.
     *
     * @param edgeData The input data to read the attachment side from.
     * @param edge the edge to get the source attachment side of.
     * @return the source attachment side represented as a bit mask.
     */
    public static int getSourceAttachmentSide(TSServiceInputData edgeData, TSDEdge edge) {
        // The edge's own attribute takes precedence over the source node's attachment side.
        Object obj = edgeData.getValue(edge, "all:all:edge:sourceAttachmentSide");

        // If there is no edge attribute, check the node.
        if (obj == null) {
            obj = edgeData.getValue(edge.getSourceNode(),
                    "all:all:node:attachmentSide");
        }

        int sourceAttachmentSide = 0;
        if (obj != null) {
            // The stored value must be an Integer. Any other type throws ClassCastException.
            sourceAttachmentSide = ((Integer) obj).intValue();
        } else {
            sourceAttachmentSide = 15;
        }

        // Only the low four bits count as sides. A value with none of them set, for example 0 or
        // 16, falls back to all four sides, 15. Higher bits are kept when a low bit is set.
        if ((sourceAttachmentSide & 0xF) == 0) {
            sourceAttachmentSide = 15;
        }

        return sourceAttachmentSide;
    }

    /**
     * Returns an integer representing the node sides on which an edge should terminate.  This
     * number is formated like a bit field.  If no side is set, all four sides (15) are returned.
     *
     * @param edgeData The input data to read the attachment side from.
     * @param edge The edge to find the attachment sides for.
     * @return the target attachment side represented as a bit mask.
     */
    public static int getTargetAttachmentSide(TSServiceInputData edgeData, TSDEdge edge) {
        Object obj = edgeData.getValue(edge, "all:all:edge:targetAttachmentSide");

        // If there is no edge attribute, check the node.
        if (obj == null) {
            obj = edgeData.getValue(edge.getTargetNode(),
                    "all:all:node:attachmentSide");
        }

        int targetAttachmentSide = 0;

        if (obj != null) {
            targetAttachmentSide = ((Integer) obj).intValue();
        } else {
            targetAttachmentSide = 15;
        }

        // As for the source side, a value with no low four bits set means all four sides.
        if ((targetAttachmentSide & 0xF) == 0) {
            targetAttachmentSide = 15;
        }

        return targetAttachmentSide;
    }

    /**
     * Sets the proportional offset of the given connector relative to the position given by
     * (<code>x, y</code>) parameters and in relation to the given connector's owner node.  The
     * position is calculated relative to the node's center.
     *
     * @param x the position in 2D space to which to set the connector proportional center.
     * @param y the position in 2D space to which to set the connector proportional center.
     * @param connector the connector to set the proportional offset for.
     */
    public static void setConnectorProportionalOffset(double x, double y, TSConnector connector) {
        // A null connector, or one without an owner, is ignored. A zero owner width or height
        // leaves that axis at 0.
        if ((connector != null) && (connector.getOwner() != null)) {
            double proportionalX = 0;
            double proportionalY = 0;

            TSDNode node = (TSDNode) connector.getOwner();

            if (node.getLocalWidth() != 0) {
                proportionalX = x / node.getLocalWidth();
            }

            if (node.getLocalHeight() != 0) {
                proportionalY = y / node.getLocalHeight();
            }

            connector.setProportionalXOffset(proportionalX);
            connector.setProportionalYOffset(proportionalY);
        }
    }
}
