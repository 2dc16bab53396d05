package com.ralrotro.algorithm.layout.jlayout.orthogonal;

import com.ralrotro.algorithm.layout.TSLayoutThread;
import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.algorithms.ListLayoutContext;
import com.ralrotro.algorithm.layout.jlayout.AbstractLayoutContext;
import com.ralrotro.algorithm.layout.jlayout.LayoutParameters;
import com.ralrotro.algorithm.layout.jlayout.LayoutEdgeUtils;
import com.ralrotro.algorithm.layout.jlayout.component.ConstrainedLayoutComponent;
import com.ralrotro.algorithm.layout.jlayout.component.LayoutComponentOptions;
import com.ralrotro.algorithm.layout.jlayout.grid.GridLayout;
import com.ralrotro.algorithm.layout.jlayout.orthogonal.aspectratio.AspectRatioAdjuster;
import com.ralrotro.algorithm.layout.jlayout.orthogonal.aspectratio.AspectRatioSettings;
import com.ralrotro.algorithm.layout.jlayout.orthogonal.comblabeling.CombLabelingLayout;
import com.ralrotro.algorithm.layout.jlayout.routing.constraints.ConstraintGraph;
import com.ralrotro.algorithm.layout.jlayout.routing.constraints.ConstraintNode;
import com.ralrotro.algorithm.layout.jlayout.routing.constraints.IndexedList;
import com.ralrotro.algorithm.layout.jlayout.routing.EdgeRouterBase;
import com.ralrotro.algorithm.layout.jlayout.routing.RoutingSettings;
import com.ralrotro.algorithm.layout.jlayout.util.OrderedPair;
import com.ralrotro.algorithm.layout.jlayout.util.WeightedConstraint;
import com.ralrotro.algorithm.layout.jlayout.util.ScaleLayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.util.ScaleSettings;
import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSGNode;
import com.ralrotro.drawing.TSPEdge;
import com.ralrotro.drawing.TSPNode;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSConstSize;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;
import com.ralrotro.service.TSConstraint;
import com.ralrotro.service.ConstraintManager;
import com.ralrotro.service.layout.TSSingleNodeListLayoutConstraint;
import com.ralrotro.service.layout.jlayout.TSExactLocationConstraint;
import com.ralrotro.service.layout.jlayout.TSNodeViaConstraint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Top-level orthogonal layout algorithm.
 */
public class OrthogonalLayout extends AbstractLayoutContext {


    /**
     * Map from the non-node objects of a node ordering to their constraint variables.
     */
    private Map variableMap;

    /**
     * List of the via edges added.
     */
    private List viaEdges;

    /**
     * Map from edges with node via constraints to their midpoints before they
     * are split by the via constraints.
     */
    private Map edgeMidpoints;

    /**
     * Runs the orthogonal algorithm.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected void run() {

        // Paired with endTask at the end of run.
        TSLayoutThread.startTask("orthogonal layout");

        // Replace edges with node via constraints by chains of edges through the via nodes.
        insertViaEdges();

        OrthogonalLayoutData parameters = (OrthogonalLayoutData) getContext();
        TSDGraph graph = parameters.getGraph();
        boolean strictIncremental = parameters.getStrictIncremental();

        AbstractLayoutContext orthogonalLayout;

        // A full layout resets connectors, discards all bends and removes the temporary constraint
        // edges (getNodes) before the pipeline runs. Incremental layout keeps existing bends and
        // only compacts.
        if (!getIncremental()) {
            // Not incremental layout.
            LayoutEdgeUtils.resetGraphConnectors(graph, getMovableConnectors());
            LayoutEdgeUtils.discardAllPathNodes(getGraph());
            //remove edges
            LayoutEdgeUtils.removeEdges(getGraph(), getNodes());
            orthogonalLayout = new OrthogonalLayoutPipeline();

        } else {
            //ensure that the ortho nodes are >= orignal node sizes
            for (TSDNode node : (List<TSDNode>) (List) ((TSGraph) graph).nodes()) {
                // Only nodes that are not expanded are touched. Their original size is raised to
                // at least the current local size, never lowered. For example, a local width of 80
                // and an original width of 60 set the original width to 80.
                if (!node.isExpanded()) {
                    TSConstSize size = node.getLocalOriginalSize();
                    if (node.getLocalWidth() > size.getWidth()) {
                        node.setOriginalWidth(node.getLocalWidth());
                    }
                    if (node.getLocalHeight() > size.getHeight()) {
                        node.setOriginalHeight(node.getLocalHeight());
                    }
                }
            }
            
            if (!parameters.getStrictIncremental()) {
            	LayoutAlgorithm scaler = new ScaleLayoutAlgorithm();
                ScaleSettings settings = new ScaleSettings();
                settings.setGraph(graph);
                // The scale step uses the smaller of the two node spacings.
                settings.setScale(Math.min(parameters.getVerticalNodeSpacing(),
                                           parameters.getHorizontalNodeSpacing()));
                scaler.setContext(settings);
                scaler.execute();
            }

            orthogonalLayout = new OrthogonalNodeCompactor();
        }

        // Syncronize parameters for the main algorithm.
        orthogonalLayout.setContext(parameters);

        GridLayout gridLayout = new GridLayout();
        LayoutParameters options = new LayoutParameters();
        options.setIncremental(parameters.getIncremental());
        options.setComponentConstantSpacing(parameters.getComponentConstantSpacing());
        options.setComponentProportionalSpacing(parameters.getComponentProportionalSpacing());
        options.setDisconnectedNodeConstantSpacing(parameters.getDisconnectedNodeConstantSpacing());
        options.setDisconnectedNodeProportionalSpacing(parameters.getDisconnectedNodeProportionalSpacing());
        options.setCompactComponentsInIncremental(parameters.getCompactComponentsInIncremental());
        options.setDetectDisconnectedNodes(parameters.getDetectDisconnectedNodes());
        // An aspect ratio of 0 means the component aspect ratio is used for the grid instead.
        if(parameters.getAspectRatio() != 0){
            options.setComponentAspectRatio(parameters.getAspectRatio());
        }else{
            options.setComponentAspectRatio(parameters.getComponentAspectRatio()); 
        }
        gridLayout.setContext(options);

        LayoutAlgorithm mainLayout = new ConstrainedLayoutComponent();
        LayoutComponentOptions mainParameters = new LayoutComponentOptions(getGraph(), parameters.getConstraintManager());
        mainLayout.setContext(mainParameters);
        mainParameters.setIncremental(parameters.getIncremental());
        mainParameters.setMovableConnectors(getMovableConnectors());
        mainParameters.setLayoutAlgorithm(orthogonalLayout);
        mainParameters.setSecondaryAlgorithm(gridLayout);
        mainParameters.setDetectComponents(parameters.getDetectComponents());

        // Apply the main algorithm.
        mainLayout.execute();

        // With a custom aspect ratio, a full layout is adjusted once here, without a strict ratio
        // and while via edges are still present. It is adjusted again after routing with a strict
        // ratio.
        if (!getIncremental() && parameters.getAspectRatio() != 0.0) {
            applyFinalRouting(false, null, null, null);
        }
        
        // Remove the via edges.
        removeViaEdges();

        // Get connector directions for the current node layout.
        LayoutEdgeUtils.resetGraphConnectors(graph, getMovableConnectors());

        // Apply the edge router.
        LayoutAlgorithm routingLayout = new EdgeRouterBase();

        // Synchronize edge router parameters with those for this algorithm.
        RoutingSettings routingLayoutParameters =
            new RoutingSettings();

        CombLabelingLayout combLabelingLayout = null;
        if (parameters.getUseCombLabeling()) {
            combLabelingLayout = new CombLabelingLayout(parameters.getVerticalEdgeSpacing());
        }

        routingLayoutParameters.setGraph(graph);
        routingLayoutParameters.setMovableConnectors(getMovableConnectors());
        routingLayoutParameters.setEdgeSpacing(parameters.getVerticalNodeSpacing());
        routingLayoutParameters.setNodeSpacing(parameters.getHorizontalNodeSpacing());
        routingLayoutParameters.setHorizontalSpacing(parameters.getVerticalEdgeSpacing());
        routingLayoutParameters.setVerticalSpacing(parameters.getHorizontalEdgeSpacing());
        routingLayoutParameters.setMinimumDistance(5.0);
        routingLayoutParameters.setVertical(true);
        routingLayoutParameters.setHorizontal(true);
        routingLayoutParameters.setMinGap(5.0);
        routingLayoutParameters.setLevelGap(0.5);
        routingLayoutParameters.setRoutingListener(combLabelingLayout);

        ConstraintManager constraintManager = parameters.getConstraintManager();

        ConstraintGraph sourceConstraints = new ConstraintGraph();
        ConstraintGraph targetConstraints = new ConstraintGraph();

        sourceConstraints.addConstraints(constraintManager);
        targetConstraints.addReversedConstraints(constraintManager);

        List horizontalNodeOrdering = null;
        List verticalNodeOrdering = null;
        // Add side constraints based on strict incremental layout.
        if (getIncremental() &&
                strictIncremental) {
            horizontalNodeOrdering = computeNodeOrdering(true);
            setupEdgeVariables(sourceConstraints, true, horizontalNodeOrdering);
            verticalNodeOrdering = computeNodeOrdering(false);
            setupEdgeVariables(targetConstraints, false, verticalNodeOrdering);
        }

        List groupedNodes =
            LayoutEdgeUtils.collectAlignmentGroups(constraintManager);

        // Keep the nodes of each group center aligned along their axis of alignment during routing.
        separateGroupNodes(groupedNodes, sourceConstraints, targetConstraints, routingLayoutParameters);

        routingLayoutParameters.setSourceConstraint(sourceConstraints);
        routingLayoutParameters.setTargetConstraint(targetConstraints);

        if (parameters.getKeepNodeSizes()) {
            routingLayoutParameters.setAllNodes(true);
        }

        if (constraintManager != null) {

            // Unfulfilled constraints are skipped; for via constraints insertViaEdges leaves only
            // the first one per edge fulfilled.
            for (TSConstraint constraint : (List<TSConstraint>) constraintManager.getConstraints()) {
                if (!constraint.isFulfilled()) {
                    continue;
                }
                if (constraint instanceof TSExactLocationConstraint) {
                    routingLayoutParameters.setNodeAllSides(((TSExactLocationConstraint) constraint).getNode(),
                            true);
                } else if (constraint instanceof TSNodeViaConstraint) {
                    TSNodeViaConstraint viaConstraint = (TSNodeViaConstraint) constraint;
                    routingLayoutParameters.setEdgePath(viaConstraint.getEdge(),
                            ((TSSingleNodeListLayoutConstraint) viaConstraint).getNodeList());
                }
            }
        }

        // Edge direction information.
        for (TSDEdge currentEdge : (List<TSDEdge>) (List) ((TSGraph) graph).edges()) {
            // These per-edge limits are the same values filterEdgesByDirection tests against the
            // current edge directions.
            routingLayoutParameters.setEdgeLeftLimit(currentEdge,
                    parameters.getEdgeWeight(currentEdge));
            routingLayoutParameters.setEdgeRightLimit(currentEdge,
                    parameters.getEdgeCost(currentEdge));
        }

        routingLayout.setContext(routingLayoutParameters);

        EdgeNodeExclusionData intersectionParameters;
        // Set up edges to be routed.
        if (!getIncremental()) {
            // A full layout routes every edge. An incremental layout routes only the edges that
            // the intersection remover did not keep or that later checks rejected.
            routingLayoutParameters.addGraphEdges();
        } else {
            intersectionParameters = null;
            // Adjust incremental edges if necessary.
            adjustEdgeEndpoints();

            // Remove edge-node intersections in incremental layout.
            LayoutAlgorithm intersectionRemover = new EdgeNodeIntersectionRemover();

            intersectionParameters = new EdgeNodeExclusionData();
            intersectionParameters.setGraph(graph);

            intersectionParameters.setMovableConnectors(getMovableConnectors());

            intersectionParameters.setNodes2(getAllNodesInNestedGraphs());

            if (constraintManager != null) {
                for (TSConstraint constraint : (List<TSConstraint>) constraintManager.getConstraints()) {

                    if (!constraint.isFulfilled()) {
                        continue;
                    }
                    if (constraint instanceof TSNodeViaConstraint) {
                        TSNodeViaConstraint viaConstraint = (TSNodeViaConstraint) constraint;
                        intersectionParameters.setEdgeExclusions(viaConstraint.getEdge(),
                                liftNodesToGraph(((TSSingleNodeListLayoutConstraint) viaConstraint).getNodeList()));
                    }
                }
            }

            intersectionRemover.setContext(intersectionParameters);

            intersectionRemover.execute();

            // Kept edges must still match their direction limits and pass through all their via
            // nodes; any other edge is rerouted.
            List keptEdges = filterEdgesByDirection(((ListLayoutContext) intersectionRemover.getResult()).getItems());
            List differenceEdges = new ArrayList();
            Set keptEdgesSet = new HashSet(keptEdges);

            removeUnroutableEdges(keptEdgesSet);

            for (TSDEdge edge : (List<TSDEdge>) (List) ((TSGraph) graph).edges()) {
                if (!keptEdgesSet.contains(edge)) {
                    differenceEdges.add(edge);
                }
            }

            routingLayoutParameters.addEdges(differenceEdges);
            routingLayoutParameters.setAllowDiagonal(true);
            routingLayoutParameters.setHasObstacles(true);

            graph.updateBounds();
        }

        for (TSEdge edge2 : (List<TSDEdge>) (List) getNodes()) {
            routingLayoutParameters.addNodePair(((TSDNode) edge2.getSourceNode()),
                    ((TSDNode) edge2.getTargetNode()));
        }

        routingLayout.execute();

        // Here the orderings are non-null only in strict incremental layout.
        if (parameters.getAspectRatio() != 0.0) {
            applyFinalRouting(true, combLabelingLayout, horizontalNodeOrdering, verticalNodeOrdering);
        }

        // Place comb labels.
        if (combLabelingLayout != null) {
            // Comb labels are placed after all routing and aspect-ratio steps, so they see the
            // final edge paths.
            combLabelingLayout.placeCombLabels();
        }

        // Set result.
        OrthogonalEdgeHolder result = new OrthogonalEdgeHolder();
        setResult(result);
        if (combLabelingLayout != null) {
            result.setEntries(combLabelingLayout.getPlacedLabels());
        }

        // Record clippings of edges and update connector directions.
        LayoutEdgeUtils.updateEdgeClippings(graph, getMovableConnectors());

        TSLayoutThread.endTask();
    }

    /**
     * Constrains the nodes in each group to stay center aligned along the group's alignment.
     *
     * @param groupedNodes  A list of lists of group nodes.
     * @param sourceConstraints Horizontal ordering constraints.
     * @param targetConstraints Vertical ordering constraints.
     * @param routingLayoutParameters Routing settings.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void separateGroupNodes(List groupedNodes, ConstraintGraph sourceConstraints, ConstraintGraph targetConstraints, RoutingSettings routingLayoutParameters) {
        for (IndexedList groupNodes : (List<IndexedList>) groupedNodes) {
            Iterator nodeIt = groupNodes.getItems().iterator();
            if (!nodeIt.hasNext()) {
                continue;
            }

            TSDNode firstNode = (TSDNode) nodeIt.next();

            ConstraintNode firstConstraintNode = targetConstraints.getMinAltNode(firstNode);

            ConstraintNode start = sourceConstraints.getMinNode(firstNode);

            while (nodeIt.hasNext()) {
                TSDNode currentNode = (TSDNode) nodeIt.next();
                // An index of 1 marks a vertical group; every other index is treated as
                // horizontal. A group with a single node adds no constraints, and an empty group
                // is skipped.
                if (groupNodes.getIndex() == 1) {
                    // Vertical group.
                    ConstraintNode currentConstraintNode = targetConstraints.getMinAltNode(currentNode);

                    // The two opposite edges with weights vSep and -vSep fix the distance between
                    // the two minimum sides to exactly vSep. The vertical centers then coincide.
                    // For example, heights 40 and 20 give vSep = 10, and both centers lie 20 above
                    // the first node's minimum side.
                    double vSep = (firstNode.getLocalHeight() - currentNode.getLocalHeight()) / 2;
                    targetConstraints.addWeightedEdge(firstConstraintNode, currentConstraintNode, vSep);
                    targetConstraints.addWeightedEdge(currentConstraintNode, firstConstraintNode, -vSep);
                    routingLayoutParameters.setVerticalNode(currentNode, true);
                    routingLayoutParameters.setVerticalNode(firstNode, true);
                } else {
                    // Horizontal group.
                    ConstraintNode currentStart = sourceConstraints.getMinNode(currentNode);

                    double hSep = (firstNode.getLocalWidth() - currentNode.getLocalWidth()) / 2;
                    sourceConstraints.addWeightedEdge(start, currentStart, hSep);
                    sourceConstraints.addWeightedEdge(currentStart, start, -hSep);
                    routingLayoutParameters.setHorizontalNode(currentNode, true);
                    routingLayoutParameters.setHorizontalNode(firstNode, true);
                }
            }
        }
    }

    /**
     * Collects each reachable node of the list together with its nesting ancestors
     * up to this graph's level.
     *
     * @param nodes The list of nodes to lift.
     * @return A new list containing the nodes and their ancestors up to this graph's level.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private List liftNodesToGraph(List nodes) {
        List newNodes = new ArrayList();
        TSDGraph graph = ((OrthogonalLayoutData) getContext()).getGraph();

        for (TSDNode node : (List<TSDNode>) nodes) {
            if (!node.isReachable()) {
                continue;
            }
            // Each reachable node is added together with the nodes its nested graphs lie within,
            // up to one in this graph. If the walk ends at null, the nodes collected so far are
            // kept. Unreachable nodes are skipped.
            while (node != null && ((TSNode) node).getOwnerGraph() != graph) {
                newNodes.add(node);
                node = TSNestingManager.nestedWithinNode((TSDGraph) ((TSNode) node).getOwnerGraph());
            }
            if (node != null) {
                newNodes.add(node);
            }
        }
        return newNodes;
    }

    /**
     * Get all nodes of the graph and of all graphs nested within it. This is needed for
     * edge-node intersection removal.
     * @return A list of all the nodes in the graph and its nested graphs.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private List getAllNodesInNestedGraphs() {
        TSDGraph graph = ((OrthogonalLayoutData) getContext()).getGraph();
        List graphs = new ArrayList();
        TSNestingManager.buildAllNestedGraphList(graph, graphs, false);
        // The top graph is added after its nested graphs, so nested nodes come first.
        graphs.add(graph);

        List nodes = new ArrayList();
        for (TSDGraph nestedGraph : (List<TSDGraph>) graphs) {
            nodes.addAll(((TSGraph) nestedGraph).nodes());
        }
        return nodes;
    }

    /**
     * Removes edges whose path misses one of their via nodes from the given edge set.
     * @param set The set to reduce.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void removeUnroutableEdges(Set set) {
        ConstraintManager constraintManager = ((OrthogonalLayoutData) getContext()).getConstraintManager();

        if (constraintManager != null) {
            for (TSConstraint constraint : (List<TSConstraint>) constraintManager.getConstraints()) {
                if (!constraint.isFulfilled()) {
                    continue;
                }
                if (constraint instanceof TSNodeViaConstraint) {
                    TSNodeViaConstraint viaConstraint = (TSNodeViaConstraint) constraint;
                    TSDEdge edge = viaConstraint.getEdge();
                    if (set.contains(edge)) {
                        // Check if the path intersects all the nodes in the given constraint.
                        List nodes = ((TSSingleNodeListLayoutConstraint) viaConstraint).getNodeList();
                        if (!pathIntersectsNodes(edge, nodes)) {
                            set.remove(edge);
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks that edge e intersects every node in nodes.
     * @param e The edge to check.
     * @param nodes The list of nodes to check.
     * @return true if the path of e intersects every node in nodes, and false otherwise.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private boolean pathIntersectsNodes(TSDEdge e, List nodes) {
        Iterator edgeSegIt = e.pathIterator();
        TSPEdge currentSegment = (TSPEdge) edgeSegIt.next();

        for (TSDNode currentNode : (List<TSDNode>) nodes) {
            TSConstRect rect = currentNode.getBounds();
            // Via nodes must be crossed in list order. Segments only advance, so a node crossed by
            // an earlier segment than the previous node's does not count. One segment may cover
            // several consecutive nodes. The first next() call needs the path to have at least one
            // segment.
            while (!currentSegment.intersects(rect)) {
                // The current edge path segment doesn't intersect, get next one, if it exists.
                if (edgeSegIt.hasNext()) {
                    currentSegment = (TSPEdge) edgeSegIt.next();
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Aligns the end segments of edges with paths to their end points and straightens
     * edges without bends where their end nodes overlap.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void adjustEdgeEndpoints() {
        TSGraph graph = getGraph();

        // Only need to adjust edges if some edges exist.
        if (graph.edges().size() > 0) {
            // The two points are reused for every edge and overwritten before each use.
            TSPoint tangentEnd = new TSPoint();
            TSPoint tangentStart = new TSPoint();
            for (TSDEdge edge : (List<TSDEdge>) (List) graph.edges()) {
                TSConstPoint sourceCenter = edge.getLocalSourcePoint();
                TSConstPoint targetCenter = edge.getLocalTargetPoint();

                if (edge.numberOfPathNodes() > 0) {
                    // The first bend is aligned with the source point on one axis. Its tangent
                    // runs to the second bend, or to the target point when there is only one bend.
                    TSGNode pathNode = edge.getPathNodeAt(1);

                    // Handle source adjustment.
                    if (edge.numberOfPathNodes() > 1) {
                        ((TSGNode) edge.getPathNodeAt(2)).getLocalCenter(tangentEnd);
                    } else {
                        tangentEnd.setLocation(targetCenter);
                    }
                    pathNode.getLocalCenter(tangentStart);

                    if (isVerticalApproach(((TSDNode) ((TSEdge) edge).getSourceNode()),
                            sourceCenter,
                            tangentStart, tangentEnd)) {
                        pathNode.setLocalCenterY(sourceCenter.getY());
                    } else {
                        pathNode.setLocalCenterX(sourceCenter.getX());
                    }

                    // Handle target adjustment.
                    pathNode = edge.getPathNodeAt(edge.numberOfPathNodes());
                    if (edge.numberOfPathNodes() > 1) {
                        ((TSGNode) edge.getPathNodeAt(edge.numberOfPathNodes() - 1)).getLocalCenter(tangentEnd);
                    } else {
                        tangentEnd.setLocation(sourceCenter);
                    }
                    pathNode.getLocalCenter(tangentStart);

                    if (isVerticalApproach(((TSDNode) ((TSEdge) edge).getTargetNode()),
                            targetCenter,
                            tangentStart, tangentEnd)) {
                        pathNode.setLocalCenterY(targetCenter.getY());
                    } else {
                        pathNode.setLocalCenterX(targetCenter.getX());
                    }
                } else {

                    // Make edges without bends horizontal, if their end nodes overlap vertically.
                    TSDNode sourceNode = (TSDNode) ((TSEdge) edge).getSourceNode();
                    TSDNode targetNode = (TSDNode) ((TSEdge) edge).getTargetNode();
                    TSConnector sourceConnector = edge.getSourceConnector();
                    TSConnector targetConnector = edge.getTargetConnector();
                    double nodeTop = Math.min(sourceNode.getLocalTop(), targetNode.getLocalTop());
                    double nodeBottom = Math.max(sourceNode.getLocalBottom(), targetNode.getLocalBottom());

                    // Here top and bottom are compared as if y grows upward. Taking the lower of
                    // the tops and the higher of the bottoms gives the shared vertical band, and
                    // it is non-empty when nodeTop > nodeBottom. For example, source 10..50 and
                    // target 20..40 give the band 20..40.
                    if (nodeTop > nodeBottom) {
                        double yPos = 0;
                        if (sourceConnector != null) {
                            yPos = sourceConnector.getLocalCenterY();
                        } else if (targetConnector != null) {
                            yPos = targetConnector.getLocalCenterY();
                        } else {
                            yPos = (sourceCenter.getY() + targetCenter.getY()) / 2;
                        }

                        // The 0.01 margins keep yPos strictly inside the shared band. In the
                        // 20..40 example, a yPos of 45 becomes 39.99.
                        if (yPos > nodeTop - 0.01) {
                            yPos = nodeTop - 0.01;
                        }

                        if (yPos < nodeBottom + 0.01) {
                            yPos = nodeBottom + 0.01;
                        }

                        // Adjust source clipping.
                        if (sourceConnector != null) {
                            if (getMovableConnectors().contains(sourceConnector) &&
                                    sourceConnector.degree() <= 1) {
                                // The offset is proportional to the node height. For example,
                                // center 30, height 40 and yPos 35 give 0.125. Only a movable
                                // connector used by at most one edge is shifted, so connectors
                                // shared with other edges keep their place.
                                sourceConnector.setProportionalYOffset((yPos - sourceNode.getLocalCenterY()) / sourceNode.getHeight());
                                sourceConnector.setConstantYOffset(0);
                                edge.setSourceClipping(0, 0, true);
                            }
                        } else {
                            edge.setSourceClipping(edge.getSourceClipping().getX(),
                                    (yPos - sourceNode.getLocalCenterY()) / sourceNode.getHeight(),
                                    true);
                        }

                        // Adjust target clipping.
                        if (targetConnector != null) {
                            if (getMovableConnectors().contains(targetConnector) &&
                                    targetConnector.degree() <= 1) {
                                targetConnector.setProportionalYOffset((yPos - targetNode.getLocalCenterY()) / targetNode.getHeight());
                                targetConnector.setConstantYOffset(0);
                                edge.setTargetClipping(0, 0, true);
                            }
                        } else {
                            edge.setTargetClipping(edge.getTargetClipping().getX(),
                                    (yPos - targetNode.getLocalCenterY()) / targetNode.getHeight(),
                                    true);
                        }
                    } else {
                        // Otherwise make them vertical, if their end nodes overlap horizontally.
                        double nodeLeft = Math.max(sourceNode.getLocalLeft(), targetNode.getLocalLeft());
                        double nodeRight = Math.min(sourceNode.getLocalRight(), targetNode.getLocalRight());
                        if (nodeLeft < nodeRight) {
                            double xPos = 0;
                            if (sourceConnector != null) {
                                xPos = sourceConnector.getLocalCenterX();
                            } else if (targetConnector != null) {
                                xPos = targetConnector.getLocalCenterX();
                            } else {
                                xPos = (sourceCenter.getX() + targetCenter.getX()) / 2;
                            }

                            if (xPos > nodeRight - 0.01) {
                                xPos = nodeRight - 0.01;
                            }

                            if (xPos < nodeLeft + 0.01) {
                                xPos = nodeLeft + 0.01;
                            }

                            // Adjust source clipping.
                            if (sourceConnector != null) {
                                if (getMovableConnectors().contains(sourceConnector) &&
                                        sourceConnector.degree() <= 1) {
                                    sourceConnector.setProportionalXOffset(sourceNode.getLocalWidth() != 0 ?
                                        (xPos - sourceNode.getLocalCenterX()) / sourceNode.getLocalWidth() : 0);
                                    sourceConnector.setConstantXOffset(0);
                                    edge.setSourceClipping(0, 0, true);
                                }
                            } else {
                                edge.setSourceClipping(sourceNode.getLocalWidth() != 0 ?
                                        (xPos - sourceNode.getLocalCenterX()) / sourceNode.getLocalWidth() : 0,
                                        edge.getSourceClipping().getY(),
                                        true);
                            }

                            // Adjust target clipping.
                            if (targetConnector != null) {
                                if (getMovableConnectors().contains(targetConnector) &&
                                        targetConnector.degree() <= 1) {
                                    targetConnector.setProportionalXOffset(targetNode.getLocalWidth() != 0 ?
                                        (xPos - targetNode.getLocalCenterX()) / targetNode.getLocalWidth() : 0);
                                    targetConnector.setConstantXOffset(0);
                                    edge.setTargetClipping(0, 0, true);
                                }
                            } else {
                                edge.setTargetClipping(targetNode.getLocalWidth() != 0 ?
                                        (xPos - targetNode.getLocalCenterX()) / targetNode.getLocalWidth() : 0,
                                        edge.getTargetClipping().getY(),
                                        true);
                            }
                        }
                    }
                }
                // Clipping runs for every edge, with or without bends.
                clipPathNodesToBounds(edge);
            }
        }
    }

    /**
     * Filters out edges whose direction is in the opposite direction to its assigned direction limit.
     * @param edges The list of edges to be filtered.
     * @return A list of the edges from edges whose direction does not violate any direction limits.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private List filterEdgesByDirection(List edges) {
        OrthogonalLayoutData parameters = (OrthogonalLayoutData) getContext();

        List filteredList = new ArrayList();
        for (TSDEdge currentEdge : (List<TSDEdge>) edges) {
            int leftLimit = parameters.getEdgeWeight(currentEdge);
            int rightLimit = parameters.getEdgeCost(currentEdge);
            // 15 is all four direction bits (1 | 2 | 4 | 8), so neither end can be rejected.
            if (leftLimit == 15 && rightLimit == 15) {
                // Quick check: if both ends allow all directions, keep this edge.
                filteredList.add(currentEdge);
                continue;
            }

            TSConstPoint sourcePoint = currentEdge.getLocalSourcePoint();
            TSConstPoint targetPoint = currentEdge.getLocalTargetPoint();
            TSConstPoint sourceTangent;
            TSConstPoint targetTangent;

            // Without bends, each end's direction is taken toward the other end point; otherwise
            // it is taken toward the nearest bend. Path node indices run from 1 to
            // numberOfPathNodes().
            if (currentEdge.numberOfPathNodes() == 0) {
                sourceTangent = targetPoint;
                targetTangent = sourcePoint;
            } else {
                sourceTangent = currentEdge.getPathNodeAt(1).getLocalCenter();
                targetTangent = currentEdge.getPathNodeAt(currentEdge.numberOfPathNodes()).getLocalCenter();
            }

            if (directionMatches(sourcePoint, sourceTangent, leftLimit) &&
                    directionMatches(targetPoint, targetTangent, rightLimit)) {
                filteredList.add(currentEdge);
            }
        }

        return filteredList;
    }

    /**
     * Performs a directional comparison between the direction specified by the two points and the direction given.
     * @param startPoint A point at which the direction starts.
     * @param endPoint A point at which the direction ends.
     * @param direction An integer in the range 0 to 15 that specifies a set of directions.
     * @return true if the direction the two points form is in the set specified by direction and false
     * otherwise.
     */
    private boolean directionMatches(TSConstPoint startPoint, TSConstPoint endPoint, int direction) {
        double deltaX = endPoint.getX() - startPoint.getX();
        double deltaY = endPoint.getY() - startPoint.getY();
        int actualDirection;
        if (Math.abs(deltaX) > Math.abs(deltaY)) {
            // Primarily horizontal direction.
            actualDirection = (deltaX > 0) ? 2 : 1;
        } else {
            // Primarily vertical direction.
            actualDirection = (deltaY > 0) ? 8 : 4;
        }
        return (actualDirection & direction) != 0;
    }

    /**
     * Clips the edge at its node bounds and removes the path nodes inside them.
     * @param edge The edge whose path nodes are to be clipped.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void clipPathNodesToBounds(TSDEdge edge) {
        // Check the source connector to see if clip need to be performed.
        if (edge.getSourceConnector() == null) {
            List pathNodes = edge.pathNodes();
            // Determine which if any path nodes are inside the source bounds.
            TSConstRect srcRect = ((TSDNode) ((TSEdge) edge).getSourceNode()).getLocalBounds();
            // The path nodes inside the bounds form a leading run. The segment from the last
            // inside point to the first outside point crosses the border. If every path node is
            // inside, the far end point of the edge is used as the outside point.
            int pathCount = countLeadingNodesInRect(pathNodes, srcRect);
            TSConstPoint pathPoint;
            if (pathCount < pathNodes.size()) {
                pathPoint = ((TSPNode) pathNodes.get(pathCount)).getLocalCenter();
            } else {
                pathPoint = edge.getLocalTargetPoint();
            }
            TSConstPoint nodePoint;
            if (pathCount > 0) {
                nodePoint = ((TSPNode) pathNodes.get(pathCount - 1)).getLocalCenter();
            } else {
                nodePoint = edge.getLocalSourcePoint();
            }
            TSConstPoint intersectPoint = srcRect.intersection(nodePoint.getX(), nodePoint.getY(),
                    pathPoint.getX(), pathPoint.getY());

            // Perform clipping if the path crosses the rectangle border.
            if (intersectPoint != null) {
                // Remove the path nodes inside the rectangle.
                for (int i = 0; i < pathCount; i++) {
                    edge.discard(((TSPNode) pathNodes.get(i)));
                }
                // The clipping is given relative to the center of the node bounds. It is only
                // applied when the crossing segment actually meets the border.
                LayoutEdgeUtils.setEdgeClipping(intersectPoint.getX() - srcRect.getCenterX(), intersectPoint.getY() - srcRect.getCenterY(), true, edge, getMovableConnectors());
            }
        }

        // Check the target connector to see if clip need to be performed.
        if (edge.getTargetConnector() == null) {
            List pathNodes = edge.pathNodes();
            // Determine which if any path nodes are inside the target bounds.
            Collections.reverse(pathNodes);
            TSConstRect targetRect = ((TSDNode) ((TSEdge) edge).getTargetNode()).getLocalBounds();
            int pathCount = countLeadingNodesInRect(pathNodes, targetRect);

            TSConstPoint pathPoint;
            if (pathCount < pathNodes.size()) {
                pathPoint = ((TSPNode) pathNodes.get(pathCount)).getLocalCenter();
            } else {
                pathPoint = edge.getLocalSourcePoint();
            }
            TSConstPoint nodePoint;
            if (pathCount > 0) {
                nodePoint = ((TSPNode) pathNodes.get(pathCount - 1)).getLocalCenter();
            } else {
                nodePoint = edge.getLocalTargetPoint();
            }
            TSConstPoint intersectPoint = targetRect.intersection(nodePoint.getX(), nodePoint.getY(),
                    pathPoint.getX(), pathPoint.getY());

            // Perform clipping if the path intersects the rectangle.
            if (intersectPoint != null) {
                // Remove the path nodes inside the rectangle.
                for (int i = 0; i < pathCount; i++) {
                    edge.discard(((TSPNode) pathNodes.get(i)));
                }
                LayoutEdgeUtils.setEdgeClipping(intersectPoint.getX() - targetRect.getCenterX(), intersectPoint.getY() - targetRect.getCenterY(), false, edge, getMovableConnectors());
            }
        }
    }

    /**
     * Count the number of nodes at the start of the list that are in bounds.
     * @param pathNodes The list of path nodes.
     * @param bounds The bounds to check in.
     * @return The number of leading nodes in bounds.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private int countLeadingNodesInRect(List pathNodes, TSConstRect bounds) {
        int counter = 0;

        if (!pathNodes.isEmpty()) {
            for (TSPNode currentNode : (List<TSPNode>) pathNodes) {
                // Counting stops at the first node outside the bounds. For example, inside,
                // inside, outside, inside gives 2.
                if (bounds.contains(currentNode.getLocalCenterX(), currentNode.getLocalCenterY())) {
                    counter++;
                } else {
                    break;
                }
            }
        }
        return counter;
    }

    /**
     * Determines whether the path node next to the specified node should take the y coordinate
     * of the point where the edge joins the node.
     * @param node The node the edge is approaching.
     * @param nodePoint The point where the node and edge join.
     * @param secondPoint The next point on the path away from the node.
     * @param thirdPoint The next point on the path after the secondPoint.
     * @return <code>true</code> if the path node should be aligned in y, <code>false</code> if in x.
     */
    private boolean isVerticalApproach(TSDNode node, TSConstPoint nodePoint, TSConstPoint secondPoint, TSConstPoint thirdPoint) {
        boolean verticalApproach = false;
        // End points on the left or right side align in y, those on the top or bottom side in x.
        if (Math.abs(nodePoint.getX() - node.getLocalRight()) < 0.1 ||
                Math.abs(nodePoint.getX() - node.getLocalLeft()) < 0.1) {
            verticalApproach = true;
        } else if (Math.abs(nodePoint.getY() - node.getLocalTop()) < 0.1 ||
                Math.abs(nodePoint.getY() - node.getLocalBottom()) < 0.1) {
            verticalApproach = false;
        } else {
            double dx1 = Math.abs(nodePoint.getX() - secondPoint.getX());
            double dy1 = Math.abs(nodePoint.getY() - secondPoint.getY());

            double dx2 = Math.abs(secondPoint.getX() - thirdPoint.getX());
            double dy2 = Math.abs(secondPoint.getY() - thirdPoint.getY());

            if (dx1 * dx2 > dy1 * dy2) {
                verticalApproach = (dx1 > dy1);
            } else {
                verticalApproach = (dx2 < dy2);
            }
        }
        return verticalApproach;
    }

    /**
     * Use the aspect ratio adjustment algorithm to implement the overall aspect ratio for custom aspect ratios.
     *
     * @param incrementalLayout If the layout is being performed incrementally.
     * @param combLabelingLayout The comb labeling object being used.
     * @param horizontalNodeOrderings The horizontal node orderings (or null if no strict layout was used).
     * @param verticalNodeOrderings The vertical node orderings (or null if no strict layout was used).
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void applyFinalRouting(boolean incrementalLayout,
                                   CombLabelingLayout combLabelingLayout,
                                   List horizontalNodeOrderings,
                                   List verticalNodeOrderings) {
        OrthogonalLayoutData parameters = (OrthogonalLayoutData) getContext();
        LayoutAlgorithm algo = new AspectRatioAdjuster();
        AspectRatioSettings settings = new AspectRatioSettings();

        settings.setGraph(getGraph());
        settings.setConstraintManager(getConstraintManager());
        settings.setHorizontalGap(parameters.getHorizontalNodeSpacing());
        settings.setVerticalGap(parameters.getVerticalNodeSpacing());
        settings.setHorizontalPadding(parameters.getHorizontalEdgeSpacing());
        settings.setVerticalPadding(parameters.getVerticalEdgeSpacing());

        settings.setAspectRatio(parameters.getAspectRatio());
        // Only the call made after routing asks for a strict ratio.
        settings.setStrictRatio(incrementalLayout);

        Map nodeWeights = new HashMap();

        if (combLabelingLayout != null) {
            settings.setHorizontalNodes(combLabelingLayout.getTightConstraints());
            settings.setVerticalNodes(combLabelingLayout.getLooseConstraints());
            settings.setEdgeWeights(combLabelingLayout.getPreferredLengths());
            // Nodes that have no comb-labeling weight start from an empty map.
            nodeWeights = combLabelingLayout.getPositions();
        }

        settings.setNodeWeights(nodeWeights);

        if (horizontalNodeOrderings != null) {
            // Ordering constraints are appended to any comb-labeling constraints rather than
            // replacing them.
            List constraints = new ArrayList(settings.getHorizontalNodes());
            constraints.addAll(createConstraintEdges(horizontalNodeOrderings, nodeWeights));
            settings.setHorizontalNodes(constraints);
        }

        if (verticalNodeOrderings != null) {
            List constraints = new ArrayList(settings.getVerticalNodes());
            constraints.addAll(createConstraintEdges(verticalNodeOrderings, nodeWeights));
            settings.setVerticalNodes(constraints);
        }

        algo.setContext(settings);

        algo.execute();
    }

    /**
     * Create a list of constraint edges using the list of constraint pairs. The coordinate
     * of every non-node object in a pair is recorded as its weight.
     *
     * @param nodeOrdering The constraint pairs to convert to edges.
     * @param nodeWeights The existing weights for any nodes in constraints.
     * @return The resulting constraint edges.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private List createConstraintEdges(List nodeOrdering, Map nodeWeights) {
        List edgeList = new ArrayList();

        for (OrderedPair currentPair : (List<OrderedPair>) nodeOrdering) {
            Object start = currentPair.getFirst();
            Object end = currentPair.getSecond();

            if (!(end instanceof TSDNode)) {
                // Every non-node object in an ordering must be a SweepCoordinateKey; its
                // coordinate becomes its weight. The entries are written into the given map, which
                // may be the one taken from the comb labeling object.
                nodeWeights.put(end, new Double(((SweepCoordinateKey) end).coordinate));
            }

            if (!(start instanceof TSDNode)) {
                nodeWeights.put(start, new Double(((SweepCoordinateKey) start).coordinate));
            }

            // A weight of 0 lets the two elements touch but not overlap.
            edgeList.add(new WeightedConstraint(start, end, 0.0));
        }
        return edgeList;
    }

    /**
     * Use the node sweep algorithm to produce an ordering of the given graph's nodes.
     *
     * @param horizontal If the nodes are to be ordered based on horizontal sweep.
     * @return A list of constraints describing the ordering as OrderedPairs.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private List computeNodeOrdering(boolean horizontal) {
        LayoutParameters parameters = (OrthogonalLayoutData) getContext();

        LayoutAlgorithm algo = new SweepPairBuilder();
        SweepOrientationData sweepParameters = new SweepOrientationData();

        sweepParameters.setGraph(parameters.getGraph());
        sweepParameters.setHorizontal(horizontal);

        algo.setContext(sweepParameters);

        algo.execute();

        return ((OrthogonalSweepConstraints) algo.getResult()).getItems();
    }

    /**
     * Setup variables for every non-node object in the node ordering and add an
     * ordering constraint edge for every pair of the ordering.
     *
     * @param graph  The graph to add the edges to.
     * @param horizontal If a horizontal ordering is being set up. Otherwise, a vertical ordering is set up.
     * @param nodeOrdering The resulting ordering constraints.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void setupEdgeVariables(ConstraintGraph graph, boolean horizontal, List nodeOrdering) {
        double minWeight = 0;
        // The map is replaced on every call, so the vertical ordering's variables replace the
        // horizontal ones.
        variableMap = new HashMap();

        // First pass, introduce variable for left/right.
        for (OrderedPair currentPair : (List<OrderedPair>) nodeOrdering) {
            Object start = currentPair.getFirst();
            Object end = currentPair.getSecond();

            if (!(start instanceof TSDNode) && variableMap.get(start) == null) {
                variableMap.put(start, graph.addAuxNode());
            }
            if (!(end instanceof TSDNode) && variableMap.get(end) == null) {
                variableMap.put(end, graph.addAuxNode());
            }
        }

        // Second pass, add ordering constraints.
        for (OrderedPair currentPair : (List<OrderedPair>) nodeOrdering) {
            ConstraintNode firstVariable = getEndVariable(graph, currentPair.getFirst(), horizontal);
            ConstraintNode secondVariable = getStartVariable(graph, currentPair.getSecond(), horizontal);

            // The end of the first element must not pass the start of the second.
            graph.addWeightedEdge(firstVariable, secondVariable, minWeight);
        }
    }

    /**
     * Get the constraint variable for the element's starting location. If the element is a node,
     * the appropriate side of the node is found; otherwise the variable set up for the element is used.
     *
     * @param graph  The constraint graph.
     * @param element The element to find the variable for.
     * @param horizontal If the start of a horizontal constraint is being acquired. Otherwise, the vertical
     * constraint is being acquired.
     * @return The resulting variable.
     */
    private ConstraintNode getStartVariable(ConstraintGraph graph, Object element, boolean horizontal) {
        if (element instanceof TSDNode) {
            if (horizontal) {
                return graph.getMinNode((TSDNode) element);
            } else {
                return graph.getMinAltNode((TSDNode) element);
            }
        } else {
            return (ConstraintNode) variableMap.get(element);
        }
    }

    /**
     * Get the constraint variable for the element's end position. If the element is a node,
     * the appropriate side of the node is found; otherwise the variable set up for the element is used.
     *
     * @param graph  The constraint graph.
     * @param element The element to find the variable for.
     * @param horizontal If the end of a horizontal constraint is being acquired. Otherwise, the vertical
     * constraint is being acquired.
     * @return The resulting variable.
     */
    private ConstraintNode getEndVariable(ConstraintGraph graph, Object element, boolean horizontal) {
        if (element instanceof TSDNode) {
            if (horizontal) {
                return graph.getMaxNode((TSDNode) element);
            } else {
                return graph.getMaxAltNode((TSDNode) element);
            }
        } else {
            return (ConstraintNode) variableMap.get(element);
        }
    }

    /**
     * Replace edges that have node via constraints on them by chains of edges through the via nodes.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void insertViaEdges() {
        viaEdges = new ArrayList();
        edgeMidpoints = new HashMap();

        Set constraintEdges = new HashSet();

        // The midpoint is taken from the end node centers before the edge is removed, so
        // removeViaEdges can measure how far the layout moved it.
        if (getConstraintManager() != null) {
            for (TSConstraint constraint  : (List<TSConstraint>) getConstraintManager().getConstraints()) {

                if (constraint instanceof TSNodeViaConstraint) {
                    TSNodeViaConstraint viaConstraint = (TSNodeViaConstraint) constraint;
                    TSDEdge edge = viaConstraint.getEdge();

                    // Only the first via constraint seen for an edge splits that edge; later ones
                    // for the same edge are marked unfulfilled. Every later step that reads via
                    // constraints skips unfulfilled ones, so each edge is removed and reinserted
                    // once.
                    if (!constraintEdges.contains(edge)) {
                        constraintEdges.add(edge);
                        // Record edge midpoint.
                        double avgx = (edge.getLocalSourceCenter().getX() + edge.getLocalTargetCenter().getX()) / 2.0;
                        double avgy = (edge.getLocalSourceCenter().getY() + edge.getLocalTargetCenter().getY()) / 2.0;
                        edgeMidpoints.put(edge, new TSPoint(avgx, avgy));

                        // Insert edges.
                        getGraph().remove(edge);

                        TSDNode previousNode = ((TSDNode) ((TSEdge) edge).getSourceNode());

                        // With n via nodes the edge becomes a chain of n + 1 edges: source to
                        // first via node, via node to via node, last via node to target. Each via
                        // node is replaced by what getExpandedParentOf returns for it in this
                        // graph, so the chain uses nodes of this graph.
                        for (TSDNode currentNode : (List<TSDNode>) ((TSSingleNodeListLayoutConstraint) viaConstraint).getNodeList()) {
                            TSDNode expandedCurrent = TSNestingManager.getExpandedParentOf(getGraph(), currentNode);
                            viaEdges.add(getGraph().addEdge(previousNode, expandedCurrent));
                            previousNode = expandedCurrent;
                        }
                        viaEdges.add(getGraph().addEdge(previousNode, ((TSEdge) edge).getTargetNode()));

                        constraint.setFulfilled(true);
                    } else {
                        // Only the first via constraint of an edge is fulfilled.
                        constraint.setFulfilled(false);
                    }
                }
            }
        }
    }

    /**
     * Remove the added via edges.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void removeViaEdges() {

        // Remove via edges.
        for (TSDEdge edge : (List<TSDEdge>) viaEdges) {
            getGraph().remove(edge);
        }

        // Reinsert the original edges and shift their paths by the change of their midpoints.
        if (getConstraintManager() != null) {
            for (TSConstraint constraint : (List<TSConstraint>) getConstraintManager().getConstraints()) {
                if (!constraint.isFulfilled()) {
                    continue;
                }
                if (constraint instanceof TSNodeViaConstraint) {
                    TSDEdge edge = ((TSNodeViaConstraint) constraint).getEdge();
                    // The edge was removed in insertViaEdges, and its chain edges were removed
                    // above.
                    getGraph().insert(edge);

                    double avgx = (edge.getLocalSourceCenter().getX() + edge.getLocalTargetCenter().getX()) / 2.0;
                    double avgy = (edge.getLocalSourceCenter().getY() + edge.getLocalTargetCenter().getY()) / 2.0;
                    // The midpoint was recorded in insertViaEdges before the layout moved the end
                    // nodes. Every path node is shifted by how far the midpoint has moved, so the
                    // old bends follow the nodes. For example, an old midpoint of (10, 20) and a
                    // new one of (40, 20) move each path node by (30, 0). The map entry always
                    // exists here, because insertViaEdges stores a midpoint for exactly the edges
                    // it marks fulfilled.
                    TSConstPoint oldMid = (TSPoint) edgeMidpoints.get(edge);
                    for (TSPNode pathNode : (List<TSPNode>) (List) edge.pathNodes()) {
                        ((TSGNode) pathNode).moveByLocal(avgx - oldMid.getX(), avgy - oldMid.getY());
                    }
                }
            }
        }
    }

}
