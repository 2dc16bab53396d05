/*
 * Routes a list of drawing edges orthogonally around obstacles made from nested graphs, nodes,
 * connectors and already-routed edges, then writes the geometry back to the graph. route drives
 * one pass in a fixed order: initialize resets the per-run collections, createRootObstacle builds
 * the OrthogonalBox tree and the obstacle edges, addRoutableEdge wraps each requested edge, and
 * placeObstacle positions connectors. A segment ordering then feeds a RectangleDecomposition, and
 * routeEdges finds paths in it. Afterwards attachEndpoints adds connector boxes, separate runs
 * SegmentSeparation to spread segments apart, clampToParent pulls connectors back inside their
 * graph, and collectResults applies paths and bounds. The nodeToObstacle map links graph objects
 * and edges to their boxes or routing edges, is read by most methods, and is cleared by cleanup at
 * the end of each run.
 */
package com.ralrotro.algorithm.layout.jlayout.routing;

import com.ralrotro.algorithm.layout.jlayout.LayoutEdgeUtils;
import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.routing.constraints.ConstraintGraph;
import com.ralrotro.algorithm.layout.jlayout.routing.constraints.ConstraintNode;
import com.ralrotro.algorithm.layout.jlayout.routing.ordering.OrderingConfig;
import com.ralrotro.algorithm.layout.jlayout.routing.ordering.SegmentOrder;
import com.ralrotro.algorithm.layout.jlayout.routing.ordering.SegmentOrdering;
import com.ralrotro.algorithm.layout.jlayout.routing.orthogonal.OrthogonalBox;
import com.ralrotro.algorithm.layout.jlayout.routing.orthogonal.OrthogonalEdgeRouter;
import com.ralrotro.algorithm.layout.jlayout.routing.orthogonal.OrthogonalRoutingEdge;
import com.ralrotro.algorithm.layout.jlayout.routing.orthogonal.PortBounds;
import com.ralrotro.algorithm.layout.jlayout.routing.orthogonal.RectangleDecomposition;
import com.ralrotro.algorithm.layout.jlayout.routing.orthogonal.RouteParams;
import com.ralrotro.algorithm.layout.jlayout.routing.separation.SegmentSeparation;
import com.ralrotro.algorithm.layout.jlayout.routing.separation.SeparationContext;
import com.ralrotro.algorithm.layout.jlayout.routing.util.Direction;
import com.ralrotro.algorithm.layout.jlayout.routing.util.NestedGraphs;
import com.ralrotro.algorithm.layout.jlayout.routing.util.OrientedSegment;
import com.ralrotro.algorithm.layout.jlayout.routing.util.OrthogonalPath;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingConstraint;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingGeometry;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingPath;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingSegment;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingShape;
import com.ralrotro.algorithm.layout.jlayout.routing.util.SegmentCycle;
import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSGEdge;
import com.ralrotro.drawing.TSSolidGeometricObject;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graph.TSNode;
import com.ralrotro.util.TSSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class OrthogonalRouter {

    /**
     * Created in route after the obstacles are placed, handed to the OrthogonalEdgeRouter in
     * routeEdges, then cleared and set to null once routing is done.
     */
    private RectangleDecomposition decomposer;
    /**
     * Replaced by createRootObstacle with a LinkedList of boxes for nested graphs, nodes and
     * connectors; the root box is never put in it, so route handles the root separately.
     * attachEndpoints and getOrCreateObstacle append to it later in the run.
     */
    private List obstacles = null;
    /**
     * Queue of wrapped edges still to route; routeEdges drains it with removeFirst, so it is empty
     * once routing has run.
     */
    private LinkedList routableEdges = null;
    /**
     * Routed edges in the order routeEdges handled them, including edges that copied a shared
     * route; separation and collectResults read it.
     */
    private List sortedEdges = null;
    /**
     * Filled by collectResults with the drawing edges that got no layout info; callers read it
     * after route returns.
     */
    public List unroutedEdges = null;
    /**
     * Filled by collectResults with the drawing edges whose route was applied.
     */
    public List routedEdges = null;
    /**
     * Routing edges built from existing edges that are not being routed; they act as fixed
     * obstacles during ordering, decomposition and separation.
     */
    private List obstacleEdges = null;
    private List graphs = null;
    /**
     * Segment pairs used twice: as the secondary preference list for the ordering, and, after
     * being cleared and refilled, as the preference list given to separate.
     */
    private List orderedSegments = null;
    private TSDGraph rootGraph;
    /**
     * Depth limit for boxes: createRootObstacle only adds node, connector and edge obstacles
     * inside boxes shallower than this, and addRoutableEdge looks up end obstacles with it.
     */
    public int nestingLimit = 1;
    /**
     * Keys are graphs, nodes, connectors and drawing edges; values are OrthogonalBox objects for
     * the first three and OrthogonalRoutingEdge objects for edges.
     */
    public Map nodeToObstacle = null;
    /**
     * Per-object weights given to setCoordinate; getWeight returns -1.0 for objects with no entry.
     */
    private Map weights = new HashMap();
    /**
     * The edges being routed plus the hidden edges; collectEdges, addEdgeObstacles and
     * placeObstacle skip these so they never become fixed obstacles.
     */
    private Set ignoredEdges = null;
    /**
     * Must be non-null before route runs, because initialize iterates it without a check.
     */
    public List hiddenEdges = null;
    public List additionalEdges = null;
    /**
     * Must be set before route is called: route calls clearFixed on it at both ends, and it
     * decides which connectors are routable, available or relocatable.
     */
    public ConnectorSideAssigner routingContext = null;
    /**
     * Passed to SeparationContext.setFinished in separate.
     */
    public boolean tightenSpacing = true;
    private static boolean debugSeparation = false;
    private static boolean debugOutput = false;
    private static boolean debugBounds = false;
    /**
     * When false, route skips the separation block and does not notify the listener at the end.
     */
    private static boolean separationEnabled = true;
    RoutingSettings options;

    /**
     * Prints only when the static debugOutput flag is set.
     */
    public void log(String msg) {
        if (debugOutput) {
            System.out.println(msg);
        }
    }

    /**
     * Calls reset on every obstacle box; separate uses it for its debug output before and after
     * separation.
     */
    private void refreshObstacles() {
        Iterator itr = this.obstacles.iterator();
        while (itr.hasNext()) {
            OrthogonalBox obstacle = (OrthogonalBox) itr.next();
            obstacle.reset();
        }

    }

    /**
     * Allocates fresh collections for one run and fills ignoredEdges; must run before
     * createRootObstacle, which reads graphs, rootGraph and nodeToObstacle.
     */
    private void initialize(List edgesToRoute) {
        this.obstacles = new ArrayList();
        this.obstacleEdges = new ArrayList();
        this.sortedEdges = new ArrayList();
        this.routedEdges = new ArrayList();
        this.unroutedEdges = new ArrayList();
        this.routableEdges = new LinkedList();
        this.nodeToObstacle = new HashMap();
        this.ignoredEdges = new HashSet();
        this.graphs = new ArrayList();
        this.orderedSegments = new ArrayList();
        // rootGraph is read from the options before collectGraphs, because createRootObstacle
        // later compares each collected graph against it.
        this.rootGraph = getOptions().getGraph();
        this.graphs = collectGraphs();
        RouteParams param;
        // The update clause runs after each body, so each RouteParams is first cast into param and
        // its edge is then added to ignoredEdges.
        for (Iterator itr = edgesToRoute.iterator(); itr.hasNext(); this.ignoredEdges.add(param.edge)) param = (RouteParams) itr.next();
        // Hidden edges join the ignored set so collectEdges and placeObstacle treat them like
        // edges being routed, not as fixed obstacles.
        for (Iterator itr = this.hiddenEdges.iterator(); itr.hasNext(); this.ignoredEdges.add(itr.next()));
    }

    /**
     * Stores the weight boxed; a later call for the same object replaces it.
     */
    public void setWeight(Object obj, double weight) {
        this.weights.put(obj, new Double(weight));
    }

    /**
     * Returns the stored weight, or -1.0 when none was set; route passes this value to
     * setCoordinate either way.
     */
    public double getWeight(Object obj) {
        Object weight = this.weights.get(obj);
        if (weight != null) {
            return ((Double) weight).doubleValue();
        }
        return -1.0D;
    }

    /**
     * Runs one full routing pass and returns 0 on every path, including the early exits. The order
     * of steps matters: each stage reads state built by the one before it.
     */
    public int route(List edgesToRoute) {
        // Fixed flags are cleared before any early return, so even a call with null or an empty
        // list leaves the context cleared.
        this.routingContext.clearFixed();
        if (edgesToRoute == null) {
            return 0;
        }

        // An empty list returns early only when diagonal routing is off; with allowDiagonal set,
        // the pass still runs, so existing edges and connectors are still separated.
        if ((edgesToRoute.isEmpty()) && (!getOptions().allowDiagonal)) {
            return 0;
        }

        initialize(edgesToRoute);
        log("Collecting obstacles..");
        // Builds the box tree and the obstacle edges; the root box it returns is kept out of the
        // obstacles list.
        OrthogonalBox root = createRootObstacle();
        TSSystem.tsAssert(root != null);
        log("collecting routable edges..");

        // Each wrapped edge is put in nodeToObstacle here; placeObstacle depends on that lookup
        // and asserts that it finds an entry.
        Iterator itr = edgesToRoute.iterator();
        while (itr.hasNext()) {
            RouteParams routeParam = (RouteParams) itr.next();
            addRoutableEdge(routeParam, root);
        }


        // Set of the drawing edges being routed, used by placeObstacle for quick membership tests
        // and for rewriting the edges' allowed and blocked sides.
        Set routeableEdgesSet = new HashSet(this.routableEdges.size());
        itr = this.routableEdges.iterator();
        while (itr.hasNext()) {
            OrthogonalRoutingEdge edge = (OrthogonalRoutingEdge) itr.next();
            routeableEdgesSet.add(edge.getDrawingEdge());
        }

        // Connector placement runs after all routable edges exist, because it averages their far
        // endpoints and narrows their directions.
        itr = this.obstacles.iterator();
        while (itr.hasNext()) {
            OrthogonalBox obs = (OrthogonalBox) itr.next();
            placeObstacle(obs, routeableEdgesSet);
        }


        this.decomposer = new RectangleDecomposition();
        log("Calculating preordering..");

        // Line pairs from boxes and obstacle edges form the secondary list that orderSegments
        // hands to SegmentOrdering.
        itr = this.obstacles.iterator();
        while (itr.hasNext()) {
            OrthogonalBox obs = (OrthogonalBox) itr.next();
            this.orderedSegments.addAll(obs.getLinePairs());
        }
        itr = this.obstacleEdges.iterator();
        while (itr.hasNext()) {
            OrthogonalRoutingEdge oedge = (OrthogonalRoutingEdge) itr.next();
            this.orderedSegments.addAll(oedge.getSegmentPairs());
        }

        log("Calculating ordering..");
        SegmentOrder order = orderSegments(root);
        log("Creating obstacles..");
        // The root gets its boundaries here on its own, since collectSegments only walks the
        // obstacles list, which excludes the root.
        root.createBoundaries(order);
        List seglist = collectSegments(order);
        log("Creating decomposition..");
        // Debug path only: prints the bounds of the root and of every obstacle through reset.
        if (debugBounds) {
            System.out.println("Bounds = ");
            root.reset();
            itr = this.obstacles.iterator();
            while (itr.hasNext()) {
                OrthogonalBox obs = (OrthogonalBox) itr.next();
                obs.reset();
            }
        }




        // The decomposition is built from the root and the boundary segments, then optimized in
        // two passes before any edge is routed.
        this.decomposer.build(root, seglist);
        log("  Optimizing decomposition..");
        this.decomposer.optimize(debugOutput);
        log("  Generating spacing..");
        this.decomposer.optimizeAll();
        if (debugBounds) {
            this.decomposer.updateAll();
        }


        log("Initializing obstacles..");
        // Coordinates are set from weights for boxes, obstacle edges and routable edges; objects
        // with no weight get -1.0.
        itr = this.obstacles.iterator();
        while (itr.hasNext()) {
            OrthogonalBox obs = (OrthogonalBox) itr.next();
            double weight = getWeight(obs.graphObject);
            obs.setCoordinate(weight, getOptions().getParams());
        }
        itr = this.obstacleEdges.iterator();
        while (itr.hasNext()) {
            OrthogonalRoutingEdge oedge = (OrthogonalRoutingEdge) itr.next();
            double weight = getWeight(oedge.getDrawingEdge());
            oedge.setCoordinate(weight, getOptions().getParams());
        }

        itr = this.routableEdges.iterator();
        while (itr.hasNext()) {
            OrthogonalRoutingEdge oredge = (OrthogonalRoutingEdge) itr.next();
            double weight = getWeight(oredge.getDrawingEdge());
            oredge.setCoordinate(weight, getOptions().getParams());
        }


        log("Routing edges..");
        // Cleared before routing, so routeEdges hands the router an empty preference list; it is
        // refilled before separation.
        this.orderedSegments.clear();
        routeEdges();
        // The decomposition is only needed while routing, so it is released before the endpoint
        // and separation steps.
        this.decomposer.clear();
        this.decomposer = null;
        // attachEndpoints may add connector boxes to obstacles, so it must run before separation
        // walks that list.
        itr = this.sortedEdges.iterator();
        while (itr.hasNext()) {
            OrthogonalRoutingEdge redge = (OrthogonalRoutingEdge) itr.next();
            attachEndpoints(redge);
        }

        if (separationEnabled) {
            // The preference list is rebuilt from current line pairs so that separation sees the
            // segments created by routing.
            itr = this.obstacles.iterator();
            while (itr.hasNext()) {
                OrthogonalBox obs = (OrthogonalBox) itr.next();
                this.orderedSegments.addAll(obs.getLinePairs());
            }
            itr = this.obstacleEdges.iterator();
            while (itr.hasNext()) {
                OrthogonalRoutingEdge roedge = (OrthogonalRoutingEdge) itr.next();
                this.orderedSegments.addAll(roedge.getSegmentPairs());
            }

            itr = this.routedEdges.iterator();
            while (itr.hasNext()) {
                OrthogonalRoutingEdge roedge = (OrthogonalRoutingEdge) itr.next();
                this.orderedSegments.addAll(roedge.getSegmentPairs());
            }

            log("Separating..");
            separate(root, this.orderedSegments);


            // Clamping runs after separation because separation can move connector boxes past
            // their graph's frame.
            itr = this.obstacles.iterator();
            while (itr.hasNext()) {
                OrthogonalBox obs = (OrthogonalBox) itr.next();
                clampToParent(obs);
            }
        }


        log("Saving geometry..");
        // Applies the geometry of boxes and edges to the graph and sorts the drawing edges into
        // routedEdges and unroutedEdges.
        collectResults();
        log("Finalizing..");
        RoutingListener listener = getOptions().getRoutingListener();
        if ((listener != null) && (separationEnabled)) {
            listener.onRoutingFinished();
        }
        // Graph bounds are updated after geometry is applied, and before cleanup clears the boxes.
        this.rootGraph.updateBounds();
        cleanup();
        // The root is not in obstacles, so cleanup misses it and it is reset here.
        root.reset2();
        this.routingContext.clearFixed();
        return 0;
    }

    public RoutingSettings getOptions() {
        return this.options;
    }

    /**
     * For each end of a routed edge whose connector has no box yet, whose node has one, and which
     * the context does not treat as routable, creates a zero-size box at the route's end point as
     * a child of the node box. That box may then only move along the direction of the end segment.
     */
    private void attachEndpoints(OrthogonalRoutingEdge redge) {
        TSPoint pt = new TSPoint();
        TSDEdge edge = redge.getDrawingEdge();
        TSNode source = edge.getSourceNode();
        TSConnector connector = edge.getSourceConnector();
        TSSystem.tsAssert(redge.getLayoutInfo() != null);
        if ((connector != null) && (source != null)) {
            OrthogonalBox obs = (OrthogonalBox) this.nodeToObstacle.get(source);
            OrthogonalBox cobj = (OrthogonalBox) this.nodeToObstacle.get(connector);
            if ((cobj == null) && (obs != null) && (!this.routingContext.isRoutable(connector))) {
                // The first segment's direction and start point decide where the new source
                // connector box sits and how it may move.
                OrientedSegment seg = redge.getLayoutInfo().getSegment(0);
                Direction dir = new Direction(seg.getDirection());
                seg.copyStartPoint(pt);

                cobj = new OrthogonalBox(connector, obs);
                cobj.setBounds2(pt.getX(), pt.getY(), pt.getX(), pt.getY());
                this.obstacles.add(cobj);
                this.nodeToObstacle.put(connector, cobj);
                redge.prependNode(cobj);

                // When the same connector is both source and target, the box is appended as the
                // target node too; the target branch then finds it in nodeToObstacle and skips.
                if (edge.getTargetConnector() == connector) {
                    redge.appendNode(cobj);
                }


                cobj.setMoveConstraint(dir);
            }
        }

        source = edge.getTargetNode();
        connector = edge.getTargetConnector();
        if ((connector != null) && (source != null)) {
            OrthogonalBox obs = (OrthogonalBox) this.nodeToObstacle.get(source);
            OrthogonalBox cobj = (OrthogonalBox) this.nodeToObstacle.get(connector);
            if ((cobj == null) && (obs != null) && (!this.routingContext.isRoutable(connector))) {
                // The last segment is used for the target; its end point places the box.
                OrientedSegment seg = redge.getLayoutInfo().getSegment(redge.getLayoutInfo().getSegmentCount() - 1);
                Direction dir = new Direction(seg.getDirection());
                seg.copyEndPoint(pt);

                cobj = new OrthogonalBox(connector, obs);
                cobj.setBounds2(pt.getX(), pt.getY(), pt.getX(), pt.getY());
                this.obstacles.add(cobj);
                this.nodeToObstacle.put(connector, cobj);
                redge.appendNode(cobj);
                // Two counter-clockwise quarter turns reverse the direction, so the target box
                // moves along the segment seen from the connector outward.
                dir.rotateCounterClockwise();
                dir.rotateCounterClockwise();
                cobj.setMoveConstraint(dir);
            }
        }
    }

    /**
     * Chooses a position and side for a connector box from its incident edges, and returns false
     * only for non-connectors and connectors the context marks unavailable. Routable edges narrow
     * the allowed sides and add their far end point, weighted by scale. Fixed routed edges lock
     * one axis and the side of their current end segment. Selected unrouted edges, and edges with
     * no routing edge, count as clipped.
     */
    private boolean placeObstacle(OrthogonalBox obstacle, Set routableEdgesSet) {
        if (!obstacle.isConnector()) {
            return false;
        }

        TSConnector connector = (TSConnector) obstacle.graphObject;
        if (!this.routingContext.isAvailable(connector)) {
            return false;
        }

        // bit mask of the sides still allowed for the connector
        int directions = 15;
        // includeX and includeY say whether the connector may still move along that axis; a fixed
        // edge leaving horizontally clears includeY, and one leaving vertically clears includeX.
        boolean includeX = true;
        boolean includeY = true;
        int numClippedEdges = 0;

        double averageX = 0.0D;
        double averageY = 0.0D;
        int total = 0;

        Collection fixedEdges = null;
        // Sums averageX and averageY divide by total later; total adds each routable edge's scale
        // and one per fixed edge end.
        List edges = ConnectorSideAssigner.getIncidentEdges(connector);
        Iterator itr = edges.iterator();
        while (itr.hasNext()) {
            TSDEdge edge = (TSDEdge) itr.next();
            OrthogonalRoutingEdge obedge;

            if (routableEdgesSet.contains(edge)) {
                obedge = (OrthogonalRoutingEdge) this.nodeToObstacle.get(edge);
                TSSystem.tsAssert(obedge != null);

                if (edge.getSourceConnector() == connector) {
                    // As source, the edge's allowed directions narrow the mask, and the target
                    // point is clamped to the owner and snapped onto an allowed side of the node.
                    int dirs = obedge.routingInfo.getAllowedDirections();
                    directions &= dirs;

                    TSPoint pt = new TSPoint(((TSGEdge) edge).getTargetPoint());
                    obstacle.owner.clampPoint(pt);
                    obstacle.owner2.snapToNearestSide(pt, dirs);
                    averageX += pt.getX() * obedge.scale;
                    averageY += pt.getY() * obedge.scale;

                    // The cast truncates after each addition: for example total 0 plus scale 1.5
                    // gives 1, and the weighted sums are still divided by that truncated total.
                    total = (int) (total + obedge.scale);
                }

                if (edge.getTargetConnector() == connector) {
                    // As target, the edge's blocked directions narrow the mask, and the source
                    // point is handled like the target point above.
                    int dirs = obedge.routingInfo.getBlockedDirections();
                    directions &= dirs;


                    TSPoint pt = new TSPoint(((TSGEdge) edge).getSourcePoint());
                    obstacle.owner.clampPoint(pt);
                    obstacle.owner2.snapToNearestSide(pt, dirs);

                    averageX += pt.getX() * obedge.scale;
                    averageY += pt.getY() * obedge.scale;

                    total = (int) (total + obedge.scale);
                }
            } else {
                if (!this.ignoredEdges.contains(edge)) {
                    // Selected edges that are not being routed count as clipped; this makes the
                    // box type 2 below.
                    if (getOptions().isEdgeSelected(edge)) {
                        numClippedEdges++;
                    } else {
                        obedge = (OrthogonalRoutingEdge) this.nodeToObstacle.get(edge);
                        if (obedge != null) {
                            OrthogonalPath path = obedge.getRoutePath();
                            TSSystem.tsAssert(path != null);

                            if (fixedEdges == null) {
                                fixedEdges = new ArrayList(2);
                            }

                            fixedEdges.add(path);

                            if (edge.getSourceConnector() == connector) {
                                // A fixed path's first segment direction decides which axis is
                                // locked and which side mask remains.
                                Direction segdir = path.getFirstSegment().getDirection();
                                if (segdir.isHorizontal()) {
                                    includeY = false;
                                } else {
                                    includeX = false;
                                }
                                directions &= ConnectorSideAssigner.sideMaskOf(path.getFirstSegment().getDirection());

                                // Fixed edges contribute the box's current lower-left corner
                                // snapped to the side of their segment, unweighted, so the
                                // connector tends to stay where the fixed path meets it.
                                TSPoint pt = new TSPoint(obstacle.left, obstacle.bottom);
                                obstacle.owner2.snapToNearestSide(pt, ConnectorSideAssigner.sideMaskOf(segdir));
                                averageX += pt.getX();
                                averageY += pt.getY();

                                total++;
                            }

                            if (edge.getTargetConnector() == connector) {
                                // For the target end, the last segment's direction is reversed
                                // first, so the side mask is seen from the connector outward.
                                Direction segdir = new Direction(path.getLastSegment().getDirection());
                                segdir.reverse();
                                if (segdir.isHorizontal()) {
                                    includeY = false;
                                } else {
                                    includeX = false;
                                }
                                directions &= ConnectorSideAssigner.sideMaskOf(segdir);

                                TSPoint pt = new TSPoint(obstacle.left, obstacle.bottom);
                                obstacle.owner2.snapToNearestSide(pt, ConnectorSideAssigner.sideMaskOf(segdir));

                                averageX += pt.getX();
                                averageY += pt.getY();

                                total++;
                            }
                        } else {
                            numClippedEdges++;
                        }
                    }
                }
            }
        }

        // The cases are checked in order: clipped edges set type 2; no contributions set type 1
        // and mark the box modified; a shared side places the connector on it; otherwise it is
        // placed inside the node with a margin.
        if (numClippedEdges != 0) {
            obstacle.type = 2;
        } else if (total == 0) {
            obstacle.type = 1;
            obstacle.markModified();
        } else if (directions != 0) {
            TSPoint pt = new TSPoint(obstacle.left, obstacle.bottom);
            int place = -1;
            // With both axes free, the weighted average is snapped to the nearest side allowed by
            // the mask; for example points snapped to (10, 0) and (30, 0) with scale 1 each give
            // (20, 0) before snapping.
            if ((includeX) && (includeY)) {
                pt.setX(averageX / total);
                pt.setY(averageY / total);
                place = obstacle.owner2.snapToNearestSide(pt, directions);
            } else if ((!includeX) && (!includeY)) {
                // Both axes locked together with a non-empty mask is treated as impossible and
                // asserted against.
                TSSystem.tsAssert(false);
            } else {
                // With one axis locked, pt keeps the box's current corner and the side index comes
                // straight from the mask.
                place = ConnectorSideAssigner.maskToSideIndex(directions);
            }
            TSSystem.tsAssert(place != -1);

            applyPosition(obstacle, includeX, includeY, pt, fixedEdges);
            obstacle.setMoveConstraint(new Direction(place));
            // Every routable edge on this connector is then limited to the chosen side, as allowed
            // sides when leaving and blocked sides when entering.
            Iterator itr2 = routableEdgesSet.iterator();
            while (itr2.hasNext()) {
                TSDEdge edge = (TSDEdge) itr2.next();
                OrthogonalRoutingEdge obedge = (OrthogonalRoutingEdge) this.nodeToObstacle.get(edge);
                if (edge.getTargetConnector() == connector) {
                    obedge.routingInfo.setBlockedDirections(ConnectorSideAssigner.sideMask(place));
                }

                if (edge.getSourceConnector() == connector) {
                    obedge.routingInfo.setAllowedDirections(ConnectorSideAssigner.sideMask(place));
                }
            }
        } else {
            // Reached when the incident edges share no side; total is non-zero here because the
            // zero case was handled above.
            TSSystem.tsAssert(((PortBounds) obstacle).owner == obstacle.owner2);
            TSPoint pt = new TSPoint(obstacle.left, obstacle.bottom);
            if (includeX) {
                // The margin is the spacing, capped just under half the node width. For example,
                // width 10 and spacing 8 give a delta of about 5, which clamps x to the node's
                // center.
                double delta = Math.min(getOptions().getHorizontalSpacing(), (obstacle.owner2.right - obstacle.owner2.left) / 2.00000001D);

                pt.setX(RoutingGeometry.clamp(averageX / total, obstacle.owner2.left + delta, obstacle.owner2.right - delta));
            }

            if (includeY) {
                // Same rule along y, using the constant vertical spacing and the node height.
                double delta = Math.min(getOptions().verticalSpacing.getConstantSpacing(), (obstacle.owner2.top - obstacle.owner2.bottom) / 2.00000001D);

                pt.setY(RoutingGeometry.clamp(averageY / total, obstacle.owner2.bottom + delta, obstacle.owner2.top - delta));
            }

            applyPosition(obstacle, includeX, includeY, pt, fixedEdges);

            obstacle.type = 1;
        }
        return true;
    }

    /**
     * Collapses the box to the point pt, then pins the first or last segment of each fixed path
     * that ends on this box's polygon to that end's fixed position and normalizes its direction.
     * The bounds are set first so the endpoints report the new position.
     */
    private void applyPosition(OrthogonalBox obstacle, boolean includeX, boolean includeY, TSPoint pt, Collection fixedEdges) {
        obstacle.setBounds2(pt.getX(), pt.getY(), pt.getX(), pt.getY());
        if (fixedEdges != null) {
            Iterator itr2 = fixedEdges.iterator();
            while (itr2.hasNext()) {
                OrthogonalPath path = (OrthogonalPath) itr2.next();
                if (path.getSource().getContainer() == obstacle.polygon) {
                    path.getFirstSegment().setFixedPos(path.getSource().getFixedPos());
                    path.getFirstSegment().normalizeDirection();
                }
                if (path.getTarget().getContainer() == obstacle.polygon) {
                    path.getLastSegment().setFixedPos(path.getTarget().getFixedPos());
                    path.getLastSegment().normalizeDirection();
                }
            }
        }
    }

    /**
     * Shifts a connector box back inside the frame of the graph that holds its node, two owner
     * levels up, but only when that graph has its own owner. Returns -1 for non-connectors and
     * unavailable connectors, and 0 otherwise.
     */
    private int clampToParent(OrthogonalBox obstacle) {
        TSSystem.tsAssert(obstacle != null);

        if (!obstacle.isConnector()) {
            return -1;
        }

        TSConnector connector = (TSConnector) obstacle.graphObject;
        if (!this.routingContext.isAvailable(connector)) {
            return -1;
        }


        OrthogonalBox node = obstacle.owner2;
        TSSystem.tsAssert(node.isNode());
        OrthogonalBox graph = node.owner2;

        if (graph.isGraph() && graph.owner != null) {
            // The graph frame must be at least as large as the connector box, or no shift could
            // fit it.
            TSSystem.tsAssert(graph.getHeight2() >= obstacle.getHeight2());
            TSSystem.tsAssert(graph.getWidth2() >= obstacle.getWidth2());

            TSConstRect rect = graph.getAbsoluteBounds();
            // The frame test pads the box by half its width and height on each side. For example,
            // with expandX 2, left 1 and frame left 0, the padded left is -1, so deltaX becomes 1.
            double expandX = obstacle.getWidth2() / 2.0D;
            double expandY = obstacle.getHeight2() / 2.0D;
            if ((!rect.contains(obstacle.left - expandX, obstacle.bottom - expandY)) || (!rect.contains(obstacle.right + expandX, obstacle.top + expandY))) {
                double deltaX = 0.0D;
                double deltaY = 0.0D;
                if (obstacle.left - expandX < rect.getLeft()) {
                    deltaX = rect.getLeft() - (obstacle.left - expandX);
                }
                // The right check runs after the left one, so if the box overflows both sides, the
                // right-hand shift wins; the same holds for top over bottom.
                if (obstacle.right + expandX > rect.getRight()) {
                    deltaX = rect.getRight() - (obstacle.right + expandX);
                }
                if (obstacle.bottom - expandY < rect.getBottom()) {
                    deltaY = rect.getBottom() - (obstacle.bottom - expandY);
                }
                if (obstacle.top + expandY > rect.getTop()) {
                    deltaY = rect.getTop() - (obstacle.top + expandY);
                }
                obstacle.setBounds2(obstacle.left + deltaX, obstacle.bottom + deltaY, obstacle.right + deltaX, obstacle.top + deltaY);
                // The connector loses its fixed flag whenever it fails the frame test, even if
                // both deltas end up zero.
                this.routingContext.setFixed(connector, false);
                if ((deltaX != 0.0D) || (deltaY != 0.0D)) {
                    // Incident edges whose first or last node is this box lose their path, because
                    // the path no longer meets the moved connector.
                    Iterator itr3 = ConnectorSideAssigner.getIncidentEdges(connector).iterator();
                    while (itr3.hasNext()) {
                        Object edge = itr3.next();
                        if (this.nodeToObstacle.containsKey(edge)) {
                            OrthogonalRoutingEdge redge = (OrthogonalRoutingEdge) this.nodeToObstacle.get(edge);
                            if ((redge.firstNode() == obstacle) || (redge.lastNode() == obstacle)) {
                                redge.removePath();
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * For end boxes of type 1 or 2 that have collapsed to a line, groups the edge's end segment
     * with the two box sides parallel to it, so separation moves them together. A vertical segment
     * pairs with a flat box (bottom equals top), and a horizontal one with a thin box (left equals
     * right). Requires a route path.
     */
    private void addEdgeConstraints(OrthogonalRoutingEdge redge, SeparationContext context) {
        OrthogonalPath path = redge.getRoutePath();
        TSSystem.tsAssert(path != null);

        Collection c2 = null;

        OrthogonalBox start = redge.firstNode();
        if ((start.type == 1) || (start.type == 2)) {
            OrientedSegment startSeg = path.getFirstSegment();
            if ((startSeg.isVertical()) && (start.bottom == start.top)) {
                c2 = new ArrayList(3);
                c2.add(startSeg);
                c2.add(start.getPolygon().getSecondSide());
                c2.add(start.getPolygon().getFourthSide());
                context.groupSegments(c2);
            } else if ((startSeg.isHorizontal()) && (start.left == start.right)) {
                c2 = new ArrayList(3);
                c2.add(startSeg);
                c2.add(start.getPolygon().getFirstSide());
                c2.add(start.getPolygon().getThirdSide());
                context.groupSegments(c2);
            }
        }

        OrthogonalBox end = redge.lastNode();
        if ((end.type == 1) || (end.type == 2)) {
            OrientedSegment endSeg = path.getLastSegment();
            if ((endSeg.isVertical()) && (end.bottom == end.top)) {
                c2 = new ArrayList(3);
                c2.add(endSeg);
                c2.add(end.getPolygon().getSecondSide());
                c2.add(end.getPolygon().getFourthSide());
                context.groupSegments(c2);
            } else if ((endSeg.isHorizontal()) && (end.left == end.right)) {
                c2 = new ArrayList(3);
                c2.add(endSeg);
                c2.add(end.getPolygon().getFirstSide());
                c2.add(end.getPolygon().getThirdSide());
                context.groupSegments(c2);
            }
        }
    }

    /**
     * Builds a SeparationContext from every box polygon, routed path and obstacle edge, adds
     * spacing, side and grouping constraints, and runs SegmentSeparation. Box bounds are then
     * refreshed from the moved segments. The preference argument is not read in this method.
     */
    private void separate(OrthogonalBox root, List preference) {
        RoutingSegment seg;
        if (debugSeparation) {
            System.out.println("Before separetion");
            refreshObstacles();
        }
        SeparationContext context = new SeparationContext();

        List objects = new LinkedList();
        // The root polygon and its path segments take part only when bends are minimized.
        if (getOptions().isBendMinimized()) {
            objects.add(root.getLayoutInfo());
            context.addPathSegments(root.getLayoutInfo());
            context.clearPolygon(root.getPolygon());
        }

        // Every box applies its constraints before any margin is computed in the next loop.
        Iterator itr2 = this.obstacles.iterator();
        while (itr2.hasNext()) {
            OrthogonalBox ob = (OrthogonalBox) itr2.next();
            ob.applyConstraints();
        }

        itr2 = this.obstacles.iterator();
        while (itr2.hasNext()) {
            OrthogonalBox ob = (OrthogonalBox) itr2.next();
            SegmentCycle poly = ob.getPolygon();

            ob.computeMargins(this);
            objects.add(poly);

            if ((ob.segments != null) && (!ob.segments.isEmpty())) {
                context.groupSegments(ob.segments);
            }

            context.setPolygonPosition(poly, getOptions().getMinimumDistance());

            OrientedSegment lowSeg;
            OrientedSegment higSeg;
            RoutingConstraint constraint;
            // Zero-gap constraints keep the box's first side after the low connection of its left
            // segment, and its third side before the high connection; the right segment is tied to
            // the fourth and second sides the same way.
            if (ob.leftSegment != null) {
                lowSeg = ob.leftSegment.getMinConnection();
                higSeg = ob.leftSegment.getMaxConnection();
                constraint = new RoutingConstraint(lowSeg, ob.getPolygon().getFirstSide(), 0.0D, 0.0D);

                context.addPath(constraint);
                constraint = new RoutingConstraint(ob.getPolygon().getThirdSide(), higSeg, 0.0D, 0.0D);

                context.addPath(constraint);
            }

            if (ob.rightSegment != null) {
                lowSeg = ob.rightSegment.getMinConnection();
                higSeg = ob.rightSegment.getMaxConnection();
                constraint = new RoutingConstraint(lowSeg, ob.getPolygon().getFourthSide(), 0.0D, 0.0D);

                context.addPath(constraint);
                constraint = new RoutingConstraint(ob.getPolygon().getSecondSide(), higSeg, 0.0D, 0.0D);

                context.addPath(constraint);
            }
        }

        itr2 = this.sortedEdges.iterator();
        while (itr2.hasNext()) {
            OrthogonalRoutingEdge redge = (OrthogonalRoutingEdge) itr2.next();
            if (redge.getLayoutInfo() != null) {
                RoutingPath path = redge.getRoutePath();
                objects.add(path);
                // A bound of -1.0 means none; otherwise setting the low and high limits to the
                // same value pins the first or last segment at that coordinate.
                if (redge.routingInfo.lowerBound != -1.0D) {
                    context.setSegmentLow(path.getSegment(0), redge.routingInfo.lowerBound);
                    context.setSegmentHigh(path.getSegment(0), redge.routingInfo.lowerBound);
                }
                if (redge.routingInfo.upperBound != -1.0D) {
                    context.setSegmentLow(path.getSegment(path.getSegmentCount() - 1), redge.routingInfo.upperBound);
                    context.setSegmentHigh(path.getSegment(path.getSegmentCount() - 1), redge.routingInfo.upperBound);
                }
                addEdgeConstraints(redge, context);
            }
        }

        context.setSegmentList(objects);

        // Path spacing uses the horizontal and vertical settings, and polygon spacing uses edge
        // and node spacing; the fixed sides follow the layout orientation.
        context.setPathSpacingOut(getOptions().horizontalSpacing);
        context.setPathSpacingIn(getOptions().verticalSpacing);

        context.setPolygonSpacingOut(getOptions().edgeSpacing);
        context.setPolygonSpacingIn(getOptions().nodeSpacing);

        context.setFixedRight(getOptions().isVertical());
        context.setFixedLeft(getOptions().isHorizontal());





        context.setFinished(this.tightenSpacing);
        itr2 = this.obstacles.iterator();
        while (itr2.hasNext()) {
            OrthogonalBox obj = (OrthogonalBox) itr2.next();
            if (obj.isNode()) {
                TSDNode node = (TSDNode) obj.graphObject;

                // Side bits map to polygon sides as 4 to fourth, 8 to second, 1 to first and 2 to
                // third; each set bit marks that side as pending.
                int sides = getOptions().getNodeSides(node);
                SegmentCycle poly = obj.getPolygon();
                if ((sides & 4) != 0) {
                    seg = poly.getFourthSide();
                    context.addPendingSegment(seg);
                }

                if ((sides & 8) != 0) {
                    seg = poly.getSecondSide();
                    context.addPendingSegment(seg);
                }

                if ((sides & 1) != 0) {
                    seg = poly.getFirstSide();
                    context.addPendingSegment(seg);
                }

                if ((sides & 2) != 0) {
                    seg = poly.getThirdSide();
                    context.addPendingSegment(seg);
                }

                // Grouping the first and third sides keeps them moving as one; the vertical case
                // groups the second and fourth.
                if (getOptions().isHorizontalNode(node)) {
                    List horSegments = new ArrayList(2);
                    horSegments.add(poly.getFirstSide());
                    horSegments.add(poly.getThirdSide());
                    context.groupSegments(horSegments);
                }

                if (getOptions().isVerticalNode(node)) {
                    List horSegments = new ArrayList(2);
                    horSegments.add(poly.getSecondSide());
                    horSegments.add(poly.getFourthSide());
                    context.groupSegments(horSegments);
                }
            }
        }

        itr2 = this.obstacleEdges.iterator();
        while (itr2.hasNext()) {
            OrthogonalRoutingEdge redge = (OrthogonalRoutingEdge) itr2.next();
            if (redge.getLayoutInfo() != null) {
                objects.add(redge.getLayoutInfo());

                // Every obstacle edge's path joins the segment list, but only selected ones also
                // add their segments as path segments.
                if (getOptions().isEdgeSelected(redge.getDrawingEdge())) {
                    context.addPathSegments(redge.getLayoutInfo());
                }


                addEdgeConstraints(redge, context);
            }
        }
        Iterator itr;
        if (getOptions().getNodePairs() != null) {
            ArrayList pairs = new ArrayList();
            // Node pairs are read two entries per step, each looked up as a PortBounds box, so the
            // list must hold an even number of objects that all have boxes.
            for (itr = getOptions().getNodePairs().iterator(); itr.hasNext(); ) {
                RoutingPath first = ((PortBounds) this.nodeToObstacle.get(itr.next())).getLayoutInfo();
                RoutingPath second = ((PortBounds) this.nodeToObstacle.get(itr.next())).getLayoutInfo();
                pairs.add(first);
                pairs.add(second);
            }
            context.setAuxiliaryPaths(pairs);
        }
        ConstraintGraph sourceG = getOptions().getSourceConstraint();
        ConstraintGraph targetG = getOptions().getTargetConstraint();
        List sortedEdges = getOptions().getExcludedEdges();
        HashMap nodeMap = null;
        // nodeMap maps each box's graph object to its layout info, then mapConstraintNodes adds
        // constraint nodes mapped to polygon sides.
        if ((sourceG != null) || (targetG != null) || (sortedEdges != null)) {
            nodeMap = new HashMap(this.obstacles.size() * 3);
            itr = this.obstacles.iterator();
            while (itr.hasNext()) {
                OrthogonalBox obj = (OrthogonalBox) itr.next();
                nodeMap.put(obj.graphObject, obj.getLayoutInfo());
            }

            mapConstraintNodes(nodeMap, sourceG);
            mapConstraintNodes(nodeMap, targetG);
        }

        context.setRightConstraints(targetG);
        context.setLeftConstraints(sourceG);
        context.setSortedConstraints(sortedEdges);
        context.setNodeMap(nodeMap);
        LayoutAlgorithm algorithm = new SegmentSeparation();
        RoutingListener listener = getOptions().getRoutingListener();
        // The listener sees the routed and obstacle edges with the context before separation runs,
        // so it can adjust the context.
        if (listener != null) {
            List list = new LinkedList();
            list.addAll(this.sortedEdges);
            list.addAll(this.obstacleEdges);
            listener.onEdgesRouted(list, context);
        }
        algorithm.setContext(context);
        if (separationEnabled) {
            algorithm.execute();

            itr2 = this.obstacles.iterator();
            while (itr2.hasNext()) {
                OrthogonalBox obj = (OrthogonalBox) itr2.next();
                // Boxes refresh their bounds from the separated segments, and clampToParent then
                // reads those bounds.
                obj.refreshBounds();
            }
            if (debugSeparation) {
                log("After separetion");
                refreshObstacles();
            }
        }
    }

    /**
     * Maps each constraint node to one side of its object's polygon: type 1 to the first, 2 to the
     * third, 3 to the second and 4 to the fourth; other types get no entry. The node's graph
     * object must already map to a SegmentCycle.
     */
    private void mapConstraintNodes(HashMap nodeMap, ConstraintGraph constrGraph) {
        if (constrGraph != null) {
            Iterator itr = ((TSGraph) constrGraph).nodes().iterator();
            while (itr.hasNext()) {
                ConstraintNode cnode = (ConstraintNode) itr.next();
                if (cnode != null) {
                    SegmentCycle poly = (SegmentCycle) nodeMap.get(cnode.getGraphObject());
                    int type = cnode.getType();
                    if (type == 4) {
                        nodeMap.put(cnode, poly.getFourthSide());
                    } else if (type == 1) {
                        nodeMap.put(cnode, poly.getFirstSide());
                    } else if (type == 2) {
                        nodeMap.put(cnode, poly.getThirdSide());
                    } else if (type == 3) {
                        nodeMap.put(cnode, poly.getSecondSide());
                    }
                }
            }
        }
    }

    /**
     * Writes box geometry and obstacle edge paths to the graph, then applies each routed edge's
     * path. Routed edges with no layout info are reported in unroutedEdges instead.
     */
    private void collectResults() {
        Iterator itr = this.obstacles.iterator();
        while (itr.hasNext()) {
            OrthogonalBox obj = (OrthogonalBox) itr.next();
            obj.applyToGraph();
        }

        itr = this.obstacleEdges.iterator();
        while (itr.hasNext()) {
            OrthogonalRoutingEdge edge = (OrthogonalRoutingEdge) itr.next();
            edge.applyPathToEdge();
        }

        itr = this.sortedEdges.iterator();
        while (itr.hasNext()) {
            OrthogonalRoutingEdge edge = (OrthogonalRoutingEdge) itr.next();
            if (edge.getLayoutInfo() != null) {
                edge.applyPathToEdge();
                this.routedEdges.add(edge.getDrawingEdge());
            } else {
                this.unroutedEdges.add(edge.getDrawingEdge());
            }
        }
    }

    /**
     * Walks up the nesting chain: a connector goes to its owner, a graph to the node it is nested
     * in, and a node to its owner graph. Returns the first object that has an entry, or null when
     * the chain ends; any other type trips the assertion.
     */
    public TSGraphObject findOwnerObstacle(TSGraphObject obj) {
        while (obj != null) {
            if (this.nodeToObstacle.containsKey(obj)) {
                return obj;
            }
            if ((obj instanceof TSConnector)) {
                obj = ((TSConnector) obj).getOwner();
            } else if ((obj instanceof TSDGraph)) {
                obj = TSNestingManager.nestedWithinNode((TSDGraph) obj);
            } else if ((obj instanceof TSDNode)) {
                obj = ((TSDNode) obj).getOwnerGraph();
            } else {
                TSSystem.tsAssert(false);
            }
        }
        return null;
    }

    /**
     * Same walk as findOwnerObstacle, but returns the box itself and only one whose depth is
     * within the limit, so deeper boxes are skipped in favor of an ancestor. A negative limit
     * becomes 1000000000, which lifts the limit.
     */
    public OrthogonalBox findObstacle(TSGraphObject obj, int nestingLimit) {
        if (nestingLimit < 0) {
            nestingLimit = 1000000000;
        }
        while (obj != null) {
            if (this.nodeToObstacle.containsKey(obj)) {
                OrthogonalBox obj2 = (OrthogonalBox) this.nodeToObstacle.get(obj);
                if (obj2.depth <= nestingLimit) {
                    return obj2;
                }
            }
            if ((obj instanceof TSConnector)) {
                obj = ((TSConnector) obj).getOwner();
            } else if ((obj instanceof TSDGraph)) {
                obj = TSNestingManager.nestedWithinNode((TSDGraph) obj);
            } else if ((obj instanceof TSDNode)) {
                obj = ((TSDNode) obj).getOwnerGraph();
            } else {
                TSSystem.tsAssert(false);
            }
        }
        return null;
    }

    /**
     * Uses the connector when the context says it can be relocated, otherwise the node;
     * getTargetObject applies the same rule to the target end.
     */
    public TSGraphObject getSourceObject(TSDEdge edge) {
        if (this.routingContext.isRelocatable(edge.getSourceConnector(), true)) {
            return edge.getSourceConnector();
        }
        return edge.getSourceNode();
    }

    public TSGraphObject getTargetObject(TSDEdge edge) {
        if (this.routingContext.isRelocatable(edge.getTargetConnector(), true)) {
            return edge.getTargetConnector();
        }
        return edge.getTargetNode();
    }

    /**
     * Adds a box only for connectors the context calls routable, each with environment 100.
     */
    private void addConnectorObstacles(TSDNode node, OrthogonalBox parent) {
        List connectors = node.connectors();
        Iterator itr = connectors.iterator();
        while (itr.hasNext()) {
            TSConnector connector = (TSConnector) itr.next();
            if (this.routingContext.isRoutable(connector)) {
                OrthogonalBox obj = new OrthogonalBox(connector, parent);
                this.nodeToObstacle.put(connector, obj);
                this.obstacles.add(obj);
                obj.environment = 100.0D;
            }
        }
    }

    /**
     * Adds one box per node of the graph under the given graph box. Connector boxes are added only
     * while the node box is shallower than nestingLimit.
     */
    private void addNodeObstacles(TSDGraph graph, OrthogonalBox obstacle) {
        Iterator itr = graph.nodes().iterator();
        while (itr.hasNext()) {
            TSDNode node = (TSDNode) itr.next();
            OrthogonalBox obj = new OrthogonalBox(node, obstacle);

            this.nodeToObstacle.put(node, obj);

            this.obstacles.add(obj);
            obj.environment = getOptions().getParams().minBendCost;
            if (obj.depth < this.nestingLimit) {
                addConnectorObstacles(node, obj);
            }
        }
    }

    /**
     * Walks the collected graphs in order. A nested graph is used only if the node it is nested in
     * already has a box, so parent graphs must appear before their nested graphs. Graphs whose
     * nesting node has no box, or one at or past the depth limit, are skipped.
     */
    private OrthogonalBox createRootObstacle() {
        OrthogonalBox root = null;

        this.obstacles = new LinkedList();
        Iterator itr = this.graphs.iterator();
        while (itr.hasNext()) {
            OrthogonalBox obj = null;
            TSDGraph graph = (TSDGraph) itr.next();
            OrthogonalBox parentObj;
            if (graph == this.rootGraph) {
                parentObj = null;
                // The root box gets environment 1.0 and is registered in nodeToObstacle but kept
                // out of obstacles.
                obj = new OrthogonalBox(graph, getOptions().isBendMinimized());

                this.nodeToObstacle.put(graph, obj);
                obj.environment = 1.0D;
                root = obj;
            } else {
                parentObj = (OrthogonalBox) this.nodeToObstacle.get(TSNestingManager.nestedWithinNode(graph));
                if ((parentObj != null) && (parentObj.depth < this.nestingLimit)) {
                    obj = new OrthogonalBox(graph, parentObj);
                    this.nodeToObstacle.put(graph, obj);
                    // A nested graph's frame must lie inside its node's box; otherwise both are
                    // printed and the assertion fails.
                    if (!parentObj.containsBox(obj)) {
                        System.out.print("Bounds:");
                        parentObj.reset();
                        System.out.print("Graph frame:");
                        obj.reset();
                        TSSystem.tsAssert(false, "Error: Graph bounds ouside expanded node bounds");
                    }

                    // Nested graph boxes get environment maxCost minus minBendCost from the route
                    // parameters.
                    obj.environment = (getOptions().getParams().maxCost - getOptions().getParams().minBendCost);

                    this.obstacles.add(obj);
                }
            }

            // Node boxes and edge obstacles are added only for graphs whose box is shallower than
            // nestingLimit.
            if ((obj != null) && (obj.depth < this.nestingLimit)) {
                addNodeObstacles(graph, obj);
                addEdgeObstacles(graph, obj);
            }
        }

        return root;
    }

    /**
     * With preserveOrder, graphs are chosen from edges by NestedGraphs: all edges when turns are
     * preferred, otherwise the viewable edges, plus any additional edges. Otherwise the root graph
     * comes first, followed by its nested graphs.
     */
    private List collectGraphs() {
        List graphs;
        if (getOptions().preserveOrder) {
            List<TSDEdge> allEdges;
            if (getOptions().preferTurns) {
                allEdges = NestedGraphs.getAllEdges(getOptions().getGraph());
            } else {
                allEdges = getOptions().getViewableEdges();
            }
            if (this.additionalEdges != null) {
                allEdges.addAll(this.additionalEdges);
            }
            graphs = NestedGraphs.collectMarkedGraphs(getOptions(), allEdges);
        } else {
            graphs = new ArrayList();
            graphs.add(getOptions().getGraph());
            TSNestingManager.buildAllNestedGraphList(getOptions().getGraph(), graphs, false);
        }
        return graphs;
    }

    /**
     * Gathers candidate obstacle edges for one graph: its own edges when obstacles are enabled,
     * reachable intergraph edges when turns are preferred, and additional edges whose transform
     * graph is this one. The set drops duplicates, and ignored edges are filtered out.
     */
    private List collectEdges(TSDGraph graph) {
        Set obstacleEdgeSet = new HashSet();
        if (getOptions().hasObstacles()) {
            obstacleEdgeSet.addAll(((TSGraph) graph).edges());
        }
        if (getOptions().preferTurns) {
            obstacleEdgeSet.addAll(LayoutEdgeUtils.getReachableIntergraphEdges(graph));
        }
        Iterator itr;
        if (this.additionalEdges != null) {
            for (itr = this.additionalEdges.iterator(); itr.hasNext(); ) {
                TSDEdge edge = (TSDEdge) itr.next();
                if (edge.getTransformGraph() == graph) {
                    obstacleEdgeSet.add(edge);
                }
            }
        }
        List obstales = new ArrayList();
        for (itr = obstacleEdgeSet.iterator(); itr.hasNext(); ) {
            Object obj = itr.next();
            if (!this.ignoredEdges.contains(obj)) {
                obstales.add(obj);
            }
        }
        return obstales;
    }

    /**
     * Only viewable edges or non-intergraph edges qualify, and among those only intergraph or
     * connected edges become obstacle edges.
     */
    private void addEdgeObstacles(TSDGraph graph, OrthogonalBox obstacle) {
        if (obstacle != null) {
            List obstacleEdges = collectEdges(graph);
            Iterator itr = obstacleEdges.iterator();
            while (itr.hasNext()) {
                TSDEdge edge = (TSDEdge) itr.next();
                if (!this.ignoredEdges.contains(edge)) {
                    if ((edge.isViewable()) || (!((TSEdge) edge).isIntergraphEdge())) {
                        if ((((TSEdge) edge).isIntergraphEdge()) || (((TSEdge) edge).isConnected())) {
                            insertObstacleEdge(edge, obstacle);
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets and drops every box, disposes the routing edges still held, and clears the object
     * map. routeEdges has drained routableEdges by now, so routed edges are disposed through
     * sortedEdges.
     */
    private void cleanup() {
        Iterator itr = this.obstacles.iterator();
        while (itr.hasNext()) {
            OrthogonalBox obj = (OrthogonalBox) itr.next();
            obj.reset2();
        }
        this.obstacles.clear();
        if (this.routableEdges != null) {
            itr = this.routableEdges.iterator();
            while (itr.hasNext()) {
                OrthogonalRoutingEdge routeableEdge = (OrthogonalRoutingEdge) itr.next();
                routeableEdge.dispose();
            }
            this.routableEdges.clear();
            this.routableEdges = null;
        }
        if (this.obstacleEdges != null) {
            itr = this.obstacleEdges.iterator();
            while (itr.hasNext()) {
                OrthogonalRoutingEdge obstacleEdge = (OrthogonalRoutingEdge) itr.next();
                obstacleEdge.dispose();
            }
            this.obstacleEdges.clear();
            this.obstacleEdges = null;
        }
        if (this.sortedEdges != null) {
            itr = this.sortedEdges.iterator();
            while (itr.hasNext()) {
                OrthogonalRoutingEdge sortedEdge = (OrthogonalRoutingEdge) itr.next();
                sortedEdge.dispose();
            }
            this.sortedEdges.clear();
            this.sortedEdges = null;
        }
        this.decomposer = null;
        log("Routing Done");
        this.nodeToObstacle.clear();
    }

    /**
     * Boundaries for every box and the hierarchy for every obstacle edge are built first; only
     * then does each box update its owner and depth and check its ordering, since those steps read
     * the finished boundaries.
     */
    private List collectSegments(SegmentOrder order) {
        List segments = new LinkedList();

        Iterator itr = this.obstacles.iterator();
        while (itr.hasNext()) {
            OrthogonalBox obs = (OrthogonalBox) itr.next();
            List segs = obs.createBoundaries(order);
            segments.addAll(segs);
        }

        itr = this.obstacleEdges.iterator();
        while (itr.hasNext()) {
            OrthogonalRoutingEdge edge = (OrthogonalRoutingEdge) itr.next();
            List segs = edge.buildHierarchy(order);
            segments.addAll(segs);
        }

        itr = this.obstacles.iterator();
        while (itr.hasNext()) {
            OrthogonalBox obs = (OrthogonalBox) itr.next();
            obs.updateOwnerAndDepth();
            obs.checkOrdering();
        }
        return segments;
    }

    /**
     * The primary list holds the root polygon, every box polygon and every obstacle edge path; the
     * ordering's result is the SegmentOrder used to build boundaries.
     */
    private SegmentOrder orderSegments(OrthogonalBox root) {
        SegmentOrder order = null;
        log("    Gathering segments..");
        List segments = new LinkedList();
        segments.add(root.polygon);

        Iterator itr = this.obstacles.iterator();
        while (itr.hasNext()) {
            OrthogonalBox obs = (OrthogonalBox) itr.next();
            segments.add(obs.polygon);
        }
        itr = this.obstacleEdges.iterator();
        while (itr.hasNext()) {
            OrthogonalRoutingEdge edge = (OrthogonalRoutingEdge) itr.next();
            segments.add(edge.getLayoutInfo());
        }

        if (debugOutput) {
            System.out.println("    Running ordering..");
        }
        OrderingConfig orderConfig = new OrderingConfig();
        orderConfig.setPrimaryList(segments);

        orderConfig.addToSecondaryList(this.orderedSegments);
        LayoutAlgorithm algorithm = new SegmentOrdering();
        algorithm.setContext(orderConfig);
        algorithm.execute();
        order = (SegmentOrder) algorithm.getResult();
        return order;
    }

    /**
     * Moves all routable edges into a TreeSet ordered by their own comparison, then routes them
     * from first to last through an OrthogonalEdgeRouter bound to the decomposition.
     */
    private void routeEdges() {
        TreeSet preordering = new TreeSet();
        List eqedges = new LinkedList();
        OrthogonalEdgeRouter binder = new OrthogonalEdgeRouter(this.decomposer);
        this.decomposer.setContext(binder);
        binder.verbose = debugOutput;
        binder.debug = debugBounds;
        while (!this.routableEdges.isEmpty()) {
            OrthogonalRoutingEdge edge = (OrthogonalRoutingEdge) this.routableEdges.removeFirst();
            // Inversion is updated before insertion so that any orientation it sets is in place
            // when the set orders the edge.
            edge.updateInverted();
            preordering.add(edge);
        }

        // edges comparing equal are routed once with their weights summed, then share that route
        while (!preordering.isEmpty()) {
            OrthogonalRoutingEdge edge = (OrthogonalRoutingEdge) preordering.first();
            preordering.remove(edge);
            eqedges.clear();
            // The route's scale and offset are saved so the summed values apply only during
            // routing. For example, three equal edges of scale 1 route once with scale 3, and then
            // the first edge's scale is restored to 1.
            double baseOffset = edge.baseOffset;
            double scale = edge.scale;
            while (!preordering.isEmpty()) {
                OrthogonalRoutingEdge compEdge = (OrthogonalRoutingEdge) preordering.first();
                if (compEdge.compareRoute(edge) != 0) {
                    break;
                }
                edge.scale += compEdge.scale;
                edge.baseOffset += compEdge.baseOffset;
                eqedges.add(compEdge);
                TSSystem.tsAssert(preordering.remove(compEdge));
            }

            binder.route(edge, getOptions().useLocalOrder, this.orderedSegments);
            edge.scale = scale;
            edge.baseOffset = baseOffset;
            this.sortedEdges.add(edge);
            Iterator itr = eqedges.iterator();
            while (itr.hasNext()) {
                OrthogonalRoutingEdge eedge = (OrthogonalRoutingEdge) itr.next();
                // Each equal edge copies the shared route and is added to sortedEdges right after
                // the edge that was routed.
                eedge.copyRoutingFrom(edge);
                this.sortedEdges.add(eedge);
            }
            eqedges.add(edge);
        }
    }

    /**
     * Returns the boxes an edge passes in order: its source connector or node, then each path node
     * (or that node's nested graph, if it has one), then its target connector or node. Each lookup
     * respects the nesting limit and must succeed.
     */
    private LinkedList collectPathObstacles(TSDEdge edge, int nestingLimit) {
        LinkedList list = new LinkedList();
        TSSolidGeometricObject object = edge.getSourceConnector();
        if (object == null) {
            object = edge.getSourceNode();
        }
        OrthogonalBox obj = findObstacle(object, nestingLimit);
        TSSystem.tsAssert(obj != null);

        list.add(obj);
        List nodes = getOptions().getEdgePath(edge);
        if (nodes != null) {
            Iterator itr = nodes.iterator();
            while (itr.hasNext()) {
                TSDNode node = (TSDNode) itr.next();
                TSDGraph nestedGraph = TSNestingManager.getNestedGraph(node);
                TSGraphObject nodeToSearch = node;
                if (nestedGraph != null) {
                    nodeToSearch = nestedGraph;
                }
                obj = findObstacle(nodeToSearch, nestingLimit);
                TSSystem.tsAssert(obj != null);
                list.add(obj);
            }
        }
        object = edge.getTargetConnector();
        if (object == null) {
            object = edge.getTargetNode();
        }
        obj = findObstacle(object, nestingLimit);
        TSSystem.tsAssert(obj != null);
        list.add(obj);
        return list;
    }

    /**
     * Clears the edge's path nodes, wraps it with its end and path obstacles, queues it for
     * routing, registers it in nodeToObstacle and merges its routing info.
     */
    private OrthogonalRoutingEdge addRoutableEdge(RouteParams param, OrthogonalBox root) {
        TSSystem.tsAssert(param != null);
        TSSystem.tsAssert(param.edge != null);
        param.edge.discardAllPathNodes();

        OrthogonalRoutingEdge basis = new OrthogonalRoutingEdge(param, 0, root, collectPathObstacles(param.edge, this.nestingLimit), this.routingContext);

        this.routableEdges.add(basis);

        this.nodeToObstacle.put(param.edge, basis);

        basis.mergeRoutingInfo(param);

        return basis;
    }

    /**
     * Returns the registered box, or creates one for a connector or node under the box of its
     * nearest registered ancestor. Other types, or objects with no ancestor, fail the assertion.
     */
    private OrthogonalBox getOrCreateObstacle(TSGraphObject obj) {
        OrthogonalBox obstacle = (OrthogonalBox) this.nodeToObstacle.get(obj);
        if (obstacle == null) {
            TSGraphObject ownerObject = findOwnerObstacle(obj);
            if (ownerObject != null) {
                if ((obj instanceof TSConnector)) {
                    obstacle = new OrthogonalBox((TSConnector) obj, (OrthogonalBox) this.nodeToObstacle.get(ownerObject));
                } else if ((obj instanceof TSDNode)) {
                    obstacle = new OrthogonalBox((TSDNode) obj, (OrthogonalBox) this.nodeToObstacle.get(ownerObject));
                } else {
                    TSSystem.tsAssert(false);
                }
            } else {
                TSSystem.tsAssert(false);
            }
            this.obstacles.add(obstacle);
            this.nodeToObstacle.put(obj, obstacle);
        }
        return obstacle;
    }

    /**
     * Boxes for both ends and every path node are created first, because collectPathObstacles
     * asserts that each lookup, run here with no depth limit, finds a box.
     */
    private OrthogonalRoutingEdge insertObstacleEdge(TSDEdge edge, OrthogonalBox root) {
        log("Inserting obstcle edge");
        getOrCreateObstacle(getSourceObject(edge));
        List path = getOptions().getEdgePath(edge);
        if (path != null) {
            Iterator itr = path.iterator();
            while (itr.hasNext()) {
                TSDNode node = (TSDNode) itr.next();
                getOrCreateObstacle(node);
            }
        }
        getOrCreateObstacle(getTargetObject(edge));
        RouteParams param = new RouteParams();
        param.edge = edge;
        OrthogonalRoutingEdge obstacleEdge = new OrthogonalRoutingEdge(param, 0, root, collectPathObstacles(edge, -1), this.routingContext);

        obstacleEdge.buildPathFromEdge();
        // An edge whose existing geometry cannot be made orthogonal is disposed and returns null
        // without being registered or added to obstacleEdges.
        if (obstacleEdge.buildOrthogonalSegments() != 0) {
            obstacleEdge.dispose();
            log("Non - ortholinear edge discarded");
            return null;
        }
        this.nodeToObstacle.put(edge, obstacleEdge);

        // Ends are adjusted only after the edge is registered, and the edge is kept as a fixed
        // obstacle for ordering, decomposition and separation.
        obstacleEdge.adjustEnds();
        this.obstacleEdges.add(obstacleEdge);

        return obstacleEdge;
    }
}
