/*
 * Computes a relative order for the segments of the routing shapes supplied by an OrderingConfig,
 * and writes that order as an index into the segments. run wraps each segment in a
 * SegmentOrderNode linked to its neighbours along its shape, and nudges path segments that would
 * overlap. It then sorts the nodes into runs that share a coordinate. Each run is split into cycle
 * groups (taken from a constraint graph analysed by ExtendedTreeAlgorithm), runs of equal segments
 * and loose nodes, and is ordered by a sweep whose edges are handed to ChannelOrdering. Groups are
 * then split at their ends and flattened, the nudged coordinates are restored, and a final sort
 * assigns indexes 0..n-1. The field collections are built by createSegmentList and used by the
 * later steps, so run's order of calls has to be kept.
 */
package com.ralrotro.algorithm.layout.jlayout.routing.ordering;

import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.ComponentAnalysisData;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.ExtendedTreeAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.SimpleGraphData;
import com.ralrotro.algorithm.layout.jlayout.routing.util.OrthogonalPath;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingPath;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingShape;
import com.ralrotro.algorithm.layout.jlayout.routing.util.OrientedSegment;
import com.ralrotro.algorithm.layout.jlayout.routing.util.Direction;
import com.ralrotro.algorithm.layout.jlayout.routing.util.SegmentCycle;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingSegment;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingGeometry;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;
import com.ralrotro.util.TSSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *  Defines order for a given list of the <code>RoutingShape</code> objects.
 *  List of the shapes delivered by configuration object. Algorithm builds list
 *  of the shape's segments and delegate <code>SegmentOrder</code> object to
 *  shape's segment as a result of ordering.
 */
public class SegmentOrdering extends LayoutAlgorithm {

    //context
    private List segments;
    //result
    private List orderedObjects;
    /**
     * Maps each OrientedSegment to the SegmentOrderNode built for it. run hands this same map to
     * the SegmentOrder result as its segment orders, and the neighbour searches use it to turn
     * cycle sides back into nodes.
     */
    private Map segmentByOwner;
    //temporary remember ordered mono shape segments to apply orientation and pos.
    private Map segmentPositions;

    /**
     * Holds the segment nodes that received a constraint edge during the most recent
     * buildConstraintGraph call; that call clears it before it starts adding edges.
     */
    private Set connectedSegments;
    //dump flags
    private boolean debug = false;
    /**
     * Turns on the trace printed by createChannelEdgeList; debug controls the trace in the other
     * methods.
     */
    private boolean verbose = false;


    /**
     * The working collections stay null until run calls createSegmentList, so the print and
     * validation helpers that read them are meant to be used after run has started.
     */
    public SegmentOrdering(){
        super();
        //context & result
        segments = null;
        orderedObjects = null;
        //internal staff
        segmentByOwner = null; //shape segment owner -> order object
        segmentPositions = null;
        connectedSegments = null;
    }

    /**
     * The steps depend on one another. createSegmentList fills segments and segmentByOwner before
     * the result object takes that map. The grouping steps set the order values that
     * orderByEndGroups and orderMultiShapes read. The restored coordinates are in place before the
     * final indexes are written.
     */
    protected final void run() {
        if (debug){
            System.out.println("\n\nbefore ordering::");
            printShapeOrdering(true);
        }

        //map segments as OrderNode objects
        createSegmentList();
        if (debug){
            System.out.println("\n\nafter createSegmentList ordering::");
            printShapeOrdering(true);
        }


        //allocate result object
        setResult(new SegmentOrder());
        ((SegmentOrder)getResult()).setSegmentOrders(segmentByOwner);


        //order no conflict segments
        List groups = groupSegmentsByCoordinate();
        // Numbers the members of each coordinate run and collects every group node into
        // orderedObjects; loose segments are numbered but not collected.
        orderSegmentGroups(groups);


        // The end-group and multi-shape passes only have work to do when at least one group was
        // formed; with no groups, run goes straight to restoring coordinates and indexing.
        if ((orderedObjects != null) && (orderedObjects.size() > 0)){
            if (debug){
                System.out.println("\n before orderByEndGroups::");
                printSegmentPath(true);
                printObjectList(orderedObjects, true);
            }

            //order segments all together
            orderByEndGroups();

            if (debug){
                System.out.println("\n after orderByEndGroups::");
                printSegmentPath(true);
                printObjectList(orderedObjects, true);
            }

            //order shapes and segments
            orderMultiShapes();

            if (debug){
                System.out.println("\n after orderMultiShapes::");
                printSegmentPath(true);
            }
        }


        //set results into the context objects
        applySegmentPositions();
        // This runs last, after the connector segments have their remembered coordinates back, so
        // the orientation check inside it sees them as they were given.
        assignFinalIndexes();
    }


    /**
     * Maps shapes objects by the corresponding order nodes.
     */
    private final void createSegmentList() {
        // The context must be an OrderingConfig; its primary list supplies the shapes in the order
        // their segments are registered.
        List shapes = ((OrderingConfig)getContext()).getPrimaryList();

        // Counts all segments first so the three collections are sized once. For example, a
        // four-segment polygon and a three-segment path give capacity 7.
        int numSegments = 0;
        for (Iterator it = shapes.iterator(); it.hasNext(); ){
            RoutingShape shape = (RoutingShape)it.next();
            numSegments += shape.getSegments().size();
        }

        segments = new ArrayList(numSegments);
        segmentByOwner = new HashMap(numSegments);
        connectedSegments = new HashSet(numSegments);

        // A second pass over the shapes builds the nodes now that the collections exist.
        for (Iterator it = shapes.iterator(); it.hasNext(); ){
            RoutingShape shape = (RoutingShape)it.next();
            initShapeSegments(shape);
        }
    }

    /**
     *  Builds order segments and map segments to order nodes and order nodes
     * to order nodes
     */
    private final void initShapeSegments(RoutingShape shape) {
        // First creates and registers one node per segment. A second walk over the same segments
        // then links consecutive nodes, so the lookups in segmentByOwner always find a node.
        Iterator segIt;
        for (segIt = shape.getSegments().iterator(); segIt.hasNext();){
            OrientedSegment seg = (OrientedSegment)segIt.next();
            OrderNode segNode = new SegmentOrderNode(seg);
            segments.add(segNode);
            segmentByOwner.put(seg, segNode);
            if (debug)
                System.out.println("\t" + segNode.getId() + " owner " + seg.getId());
        }

        // The unguarded next() call means each shape needs at least one segment; an empty shape
        // would throw NoSuchElementException here.
        segIt = shape.getSegments().iterator();
        OrientedSegment firstSeg = (OrientedSegment)segIt.next();
        OrientedSegment nextSeg = firstSeg;
        SegmentOrderNode firstNode = (SegmentOrderNode)segmentByOwner.get(firstSeg);
        SegmentOrderNode nextNode = firstNode;
        // The link direction follows each segment's orientation. For example, if prev is
        // increasing and next is decreasing, prev gets next as its next node, and next also gets
        // prev as its next node, because a decreasing segment is walked backwards.
        while (segIt.hasNext()){
            OrientedSegment prevSeg = nextSeg;
            SegmentOrderNode prevNode = nextNode;
            nextSeg = (OrientedSegment)segIt.next();
            nextNode = (SegmentOrderNode)segmentByOwner.get(nextSeg);
            //next connections
            if (prevSeg.isDecreasing())
                prevNode.setPrevNode(nextNode);
            else
                prevNode.setNextNode(nextNode);

            //prev connections
            if (nextSeg.isDecreasing())
                nextNode.setNextNode(prevNode);
            else
                nextNode.setPrevNode(prevNode);
        }
        if (debug){
            System.out.println("\nafter while initShapeSegments::");
            shape.dump(true);
        }
        // For a polygon the same orientation rule closes the ring from the last segment back to
        // the first. Any shape that is not a polygon is cast to OrthogonalPath, so it must be one.
        if (shape.isPolygon()){
            //close the cycle between the last and the first segment
            if (nextSeg.isDecreasing())
                nextNode.setPrevNode(firstNode);
            else
                nextNode.setNextNode(firstNode);

            if (firstSeg.isDecreasing())
                firstNode.setNextNode(nextNode);
            else
                firstNode.setPrevNode(nextNode);
        } else {
            processPathSegments((OrthogonalPath)shape);
        }
    }

    /**
     *  Processes all segments of the path except first and last ones.
     */
    private final void processPathSegments(OrthogonalPath path) {
        // Paths of one or two segments are left alone. Longer paths are walked as overlapping
        // triples. The first pair is checked against the source connection segment and the first
        // triple by alignSourceSegment. Middle triples whose outer segments share a coordinate
        // move the later one, and the tail is handled by alignTargetSegment and alignLastSegment.
        int numSegments = path.getSegments().size();
        if (numSegments > 2){
            Iterator segIt = path.getSegments().iterator();
            RoutingSegment prevPath = null;
            RoutingSegment curPath = (RoutingSegment)segIt.next();
            RoutingSegment nextPath = (RoutingSegment)segIt.next();
            alignEndSegment(curPath, nextPath, (RoutingSegment)path.getSource());
            prevPath = curPath;   curPath = nextPath;
            // This third next() is safe because more than two segments were checked above.
            nextPath = (RoutingSegment)segIt.next();
            alignSourceSegment(prevPath, curPath, nextPath);
            // Trace for four segments s0..s3: before the loop prev=s0, cur=s1, next=s2. One pass
            // gives prev=s1, cur=s2, next=s3, and the inner check is skipped because s3 is last.
            // The tail then aligns (s1,s2,s3) and checks s2 against the target.
            while (segIt.hasNext()){
                prevPath = curPath; curPath = nextPath;
                nextPath = (RoutingSegment)segIt.next();
                // The triple that ends at the last segment is not nudged here; alignTargetSegment
                // handles it after the loop.
                if (segIt.hasNext()){
                    if (prevPath.getFixedPos() == nextPath.getFixedPos())
                        setSegmentPosition(nextPath, curPath.isIncreasing());
                }
            }
            // With exactly three segments the only triple, (s0,s1,s2), was already handled by
            // alignSourceSegment, so alignTargetSegment is skipped to avoid treating it twice.
            if (numSegments > 3)
                alignTargetSegment(prevPath, curPath, nextPath);
            // After the loop, curSeg is the second-to-last segment and nextSeg is the last one.
            alignLastSegment(curPath, nextPath, (RoutingSegment)path.getTarget());
        }
    }

    /**
     *  Align pair of the segment to the end connection segment<br>
     *
     */
    private final void alignEndSegment(RoutingSegment curSeg,
                                       RoutingSegment nextSeg,
                                       RoutingSegment connSeg){
        // When the connection segment and nextSeg lie on the same coordinate, nextSeg is shifted
        // off that line toward curSeg's direction, so the two no longer coincide.
        if (connSeg.getFixedPos() == nextSeg.getFixedPos())
            //apply current direction
            setSegmentPosition(nextSeg, curSeg.isIncreasing());
    }

    /**
     *  Align pair of the segment to the source connection segment.<br>
     */
    private final void alignSourceSegment(RoutingSegment prevSeg,
                                          RoutingSegment curSeg,
                                          RoutingSegment nextSeg){
        // Both conditions must hold: prevSeg and nextSeg on the same coordinate and running in
        // opposite directions, which is a U-turn around curSeg. The later segment then moves
        // toward curSeg's direction. If nextSeg is a connection segment, resolveSegmentOverlap
        // decides which side may move.
        if (prevSeg.getFixedPos() == nextSeg.getFixedPos() &&
            prevSeg.isIncreasing() != nextSeg.isIncreasing()){
            //in case of the low or high sides of the cycle
            //apply order of the current segment
            boolean aligment = curSeg.isIncreasing();

            // In this branch prevSeg is the path's first segment, which is not checked as a
            // connection segment here; resolveSegmentOverlap asserts that both are connection
            // segments.
            if (nextSeg.isConnectionSegment())
                resolveSegmentOverlap(prevSeg, curSeg, nextSeg);
            else
                setSegmentPosition(nextSeg, aligment);
        }
    }

    /**
     *  Align pair of the segment to the target connection segment.<br>
     */
    private final void alignTargetSegment(RoutingSegment prevSeg,
                                          RoutingSegment curSeg,
                                          RoutingSegment nextSeg){
        //check aligment of the segments
        if (prevSeg.getFixedPos() == nextSeg.getFixedPos() &&
            prevSeg.isIncreasing() != nextSeg.isIncreasing()){
            //in case of the low or high sides of the cycle
            //apply order of the current segment
            boolean aligment = curSeg.isIncreasing();

            // This mirrors alignSourceSegment for the path's tail, except that the earlier
            // segment, prevSeg, is the one moved away from the shared coordinate.
            if (prevSeg.isConnectionSegment())
                resolveSegmentOverlap(prevSeg, curSeg, nextSeg);
            else
                setSegmentPosition(prevSeg, aligment);
        }
    }

    /**
     * Both ends of the U-turn are connection segments. nextSeg is moved toward curSeg's direction
     * if the shifted coordinate stays strictly inside the target's [min,max]. Otherwise prevSeg is
     * moved the opposite way if the shift stays inside the source's range. If neither fits,
     * nothing moves.
     */
    final private void resolveSegmentOverlap(RoutingSegment prevSeg,
                                             RoutingSegment curSeg,
                                             RoutingSegment nextSeg){
        TSSystem.tsAssert((prevSeg.getFixedPos() == nextSeg.getFixedPos() &&
                           prevSeg.isIncreasing() != nextSeg.isIncreasing() &&
                           prevSeg.isConnectionSegment() && nextSeg.isConnectionSegment()),
                          "wrong input segments.");

        //both side are connection segments
        boolean aligment = curSeg.isIncreasing();
        //check space for the conected segment
        OrthogonalPath path = (OrthogonalPath)curSeg.getContainer();
        // The source and target are taken from the path that owns curSeg, so their ranges bound
        // how far the end segments can be nudged.
        OrientedSegment source = (RoutingSegment)path.getSource();
        OrientedSegment target = (RoutingSegment)path.getTarget();
        //position to get some space around
        double pos = nextSeg.getFixedPos();
        // Example: the direction is increasing, pos is 5.0 and the target's max is 5.0. ulpUp(5.0)
        // is not below 5.0, so the first test fails. The second test needs a decreasing direction,
        // so it also fails. If ulpDown(5.0) is above the source's min, prevSeg is moved down
        // instead.
        if (aligment && (RoutingGeometry.ulpUp(pos) < target.getMaxPos()))
            setSegmentPosition(nextSeg, aligment);
        else if (!aligment && (RoutingGeometry.ulpDown(pos) > target.getMinPos()))
            setSegmentPosition(nextSeg, aligment);
        else if (aligment && (RoutingGeometry.ulpDown(pos) > source.getMinPos()))
            setSegmentPosition(prevSeg, !aligment);
        else if (!aligment && (RoutingGeometry.ulpUp(pos) < source.getMaxPos()))
            setSegmentPosition(prevSeg, !aligment);
    }

    /**
     *  Align pair of the segments to the target connection segment.
     */
    private final void alignLastSegment(RoutingSegment prevSeg,
                                        RoutingSegment curSeg,
                                        RoutingSegment connSeg){
        // The second-to-last segment lies on the target connection's coordinate. It is pushed
        // against the last segment's direction, so the last segment still leaves from it without
        // overlapping the connection.
        if (connSeg.getFixedPos() == prevSeg.getFixedPos())
            //curSeg runs from prevSeg to the target: prevSeg goes against its direction
            setSegmentPosition(prevSeg, !curSeg.isIncreasing());
    }

    /**
     *  Applies order of the coming segment and move it to avoid overlapping
     * in local segments
     */
    private final void setSegmentPosition(final  RoutingSegment seg, boolean ori){
        // The map is created only when the first segment is actually moved. applySegmentPositions
        // uses the null map to tell that nothing was nudged.
        if (segmentPositions == null)
            segmentPositions = new HashMap();

        // The coordinate is stored before the shift, keyed by the segment, so
        // applySegmentPositions can put the segment back after ordering.
        Double pos = new Double(seg.getFixedPos());
        segmentPositions.put(seg, pos);

        // ori true moves the coordinate up with ulpUp and false moves it down with ulpDown; the
        // shift is applied directly to the segment.
        double dPos = pos.doubleValue();
        dPos = (ori) ? RoutingGeometry.ulpUp(dPos) : RoutingGeometry.ulpDown(dPos);
        seg.setFixedPos(dPos);
    }
    /**
     *  Restores the remembered positions of the connector segments.
     */
    private final void applySegmentPositions(){
        // Only segments of connector shapes are looked up, because setSegmentPosition is reached
        // only through the path alignment methods. Segments that were never moved have no entry
        // and are left as they are.
        if (segmentPositions != null){
            OrderingConfig context = (OrderingConfig)getContext();
            List shapes = context.getPrimaryList();
            for (Iterator shapeIt = shapes.iterator(); shapeIt.hasNext();){
                RoutingShape shape = (RoutingShape)shapeIt.next();
                if (shape.isConnector()){
                    for (Iterator segIt = shape.getSegments().iterator(); segIt.hasNext();){
                        RoutingSegment seg = (RoutingSegment)segIt.next();
                        Double dPosObj = (Double)segmentPositions.get(seg);
                        if (dPosObj != null)
                            seg.setFixedPos(dPosObj.doubleValue());
                    }
                }
            }
        }
    }

    // WORKSPACE OPERATIONS /////////////////////////////////////////////////////////////////////////
    private final List groupSegmentsByCoordinate(){
        // Sorts all nodes with compareSegments, then cuts the sorted list into runs of equal
        // getPosition. For example, positions 1,1,3 give [[a,b],[c]]. An empty segment list gives
        // an empty result. Runs depend on the sort placing equal positions next to each other.
        List result = new ArrayList(1);
        if (segments.size() > 0){
            Collections.sort(segments, new Comparator(){
                public int compare(Object obj1, Object obj2) {
                    SegmentOrderNode segNode1 = (SegmentOrderNode)obj1;
                    SegmentOrderNode segNode2 = (SegmentOrderNode)obj2;
                    return segNode1.compareSegments(segNode2);
                }
            });

            Iterator nodeIt = segments.iterator();
            SegmentOrderNode curNode = (SegmentOrderNode)nodeIt.next();
            while (curNode != null){
                List nodes = new ArrayList(1);
                SegmentOrderNode firstNode = curNode;
                // A NaN position would never compare equal to itself. The inner loop would then
                // add nothing and never advance, so the outer loop would not end; the assertion
                // stops that case early.
                TSSystem.tsAssert(!Double.isNaN(curNode.getPosition()));
                while (curNode != null && firstNode.getPosition() == curNode.getPosition()){
                    nodes.add(curNode);
                    if (nodeIt.hasNext())
                        curNode = (SegmentOrderNode)nodeIt.next();
                    else
                        curNode = null;
                }
                // Every run found is added to the result, including runs with a single node.
                result.add(nodes);
            }
        }
        return result;
    }

    /**
     * nextOrder keeps counting across all runs, so orders are unique across the whole pass. For
     * example, a first run of two items gets 0 and 1, and the next run starts at 2. This
     * overwrites the level that sortSegmentsByWeight stored, but keeps the sorted sequence.
     */
    private final void orderSegmentGroups(List groups) {
        int nextOrder = 0;
        orderedObjects = new ArrayList(1);
        for (Iterator it = groups.iterator(); it.hasNext();){
            // orderGroup builds the items of the run, and sortSegmentsByWeight reorders them in
            // place before they are numbered.
            List group = orderGroup((List)it.next());
            sortSegmentsByWeight(group);
            for (Iterator gIt = group.iterator(); gIt.hasNext();){
                OrderNode node = (OrderNode)gIt.next();
                node.setOrder(nextOrder++);
                if (node.isGroup()){
                    TSSystem.tsAssert(node.isValid(), "wrong group.");
                    orderedObjects.add(node);
                }
            }
        }
    }

    /**
     * The result lists cycle groups first, then runs of equal segments among nodes without a
     * parent, then the nodes still without a parent. The second collectRootObjects call runs after
     * the grouping calls, so it sees the parents those calls assigned.
     */
    private final List orderGroup(List segments) {
        List result = new ArrayList(1);

        appendAll(result, buildCycleGroups(segments));
        appendAll(result, groupConsecutiveSegments(collectRootObjects(segments)));
        appendAll(result, collectRootObjects(segments));
        return result;
    }

    // CLOSED GROUP PROCESSING ////////////////////////////////////////////////////////////////////////////

    private final List buildCycleGroups(List list) {
        // Returns null when no node in the run needs a swap; appendAll ignores null. Otherwise it
        // builds the constraint graph and runs ExtendedTreeAlgorithm on it with reverse edges
        // added. Each reported component of two or more nodes is turned back into order nodes
        // through nodeMap and made into a polygon group.
        List result = null;
        if (hasCycleSegments(list)){
            result = new ArrayList(1);
            int numSegments = list.size();
            Map nodeMap = new HashMap(numSegments);
            TSGraph graph = buildConstraintGraph(list, nodeMap);

            ExtendedTreeAlgorithm algo = new ExtendedTreeAlgorithm();
            SimpleGraphData input = new SimpleGraphData(graph);
            ComponentAnalysisData output = new ComponentAnalysisData();
            algo.setInputData(input);
            algo.setOutputData(output);
            algo.setAddReverseEdges(true);
            algo.run();
            for (Iterator it = output.getComponents().iterator(); it.hasNext();){
                List component = (List)it.next();
                if (component.size() > 1){
                    List nodes = new ArrayList(1);
                    for (Iterator cit = component.iterator(); cit.hasNext();){
                        Object tsNode = cit.next();
                        nodes.add(nodeMap.get(tsNode));
                    }
                    SegmentGroup group = buildPolygonGroup(nodes);
                    if (group != null)
                        result.add(group);
                }
            }
        }
        return result;
    }

    /**
     * Vertical nodes become the left side when their segment is the cycle's low side for their
     * flip, and the right side otherwise. All other nodes become children. When there are two or
     * more children, runs of equal children are grouped first and the remaining root children are
     * appended. The group is then numbered by assignOrderIndexes.
     */
    private final SegmentGroup buildPolygonGroup(List nodes) {
        SegmentGroup result = null;
        if (nodes != null && nodes.size() > 1){
            Iterator nIt = nodes.iterator();

            List rest = new ArrayList(segments.size()-1);
            result = new SegmentGroup();
            while (nIt.hasNext()){
                SegmentOrderNode node = (SegmentOrderNode)nIt.next();
                // A vertical node's line is cast to SegmentCycle, so every vertical node reaching
                // this point must belong to a polygon.
                if (node.isVertical()){
                    if (node.getSegment() == ((SegmentCycle)node.getLine()).getLowSide(node.isFlipped()))
                        result.addLeftSegment(node);
                    else
                        result.addRightSegment(node);
                } else {
                    rest.add(node);
                }
            }
            // groupConsecutiveSegments returns null when no two adjacent children compare equal.
            // In that case, or when there was at most one child, the plain list of children is
            // used.
            List children = rest.size() > 1? groupConsecutiveSegments(rest) : rest;
            if (children == null || (children == rest)){
                children = rest;
            } else {
                appendAll(children, collectRootObjects(rest));
            }
            result.addChildren(children);

            //order objects
            assignOrderIndexes(result);
        }
        return result;
    }

    /**
     * Expects a list already sorted so that equal segments are next to each other. Each run is
     * measured against its first node with compareSegments. A run of two or more becomes an
     * EdgeGroup, and single nodes stay loose. For example, a, a', b gives one group [a,a'] and
     * leaves b. The result is null when no run was found.
     */
    private final List groupConsecutiveSegments(List segments) {
        List result = null;
        if (segments != null && segments.size() > 0){
            Iterator it = segments.iterator();
            SegmentOrderNode curSegm = (SegmentOrderNode)it.next();

            List group = new ArrayList(1);
            while (curSegm != null){
                SegmentOrderNode prevSegm = curSegm;
                // prevSegm stays fixed for the whole inner loop, so every member of a run compares
                // equal to the run's first node rather than to its direct predecessor.
                while (curSegm != null && prevSegm.compareSegments(curSegm) == 0){
                    group.add(curSegm);
                    if (it.hasNext())
                        curSegm = (SegmentOrderNode)it.next();
                    else
                        curSegm = null;
                }
                // A run of one is dropped here; that node is picked up later by
                // collectRootObjects.
                if (group.size() > 1){
                    if (result == null) result = new ArrayList(1);
                    EdgeGroup segmGroup = new EdgeGroup();
                    segmGroup.addItems(group);
                    TSSystem.tsAssert(segmGroup.isValid(), "wrong group.");
                    result.add(segmGroup);
                }
                group.clear();
            }
        }
        return result;
    }

    /**
     * Groups of one item are left as they are. For larger groups, createChannelEdgeList builds one
     * ChannelEdge per item, and in doing so sorts the group by start. ChannelOrdering then assigns
     * levels, and each item's level becomes its order.
     */
    private final void sortSegmentsByWeight(final List group) {
        if (group.size() > 1){
            LayoutAlgorithm order = new ChannelOrdering();
            ChannelEdgeList edgeList = new ChannelEdgeList();
            Map nodeMap = new HashMap(group.size());
            List edges = createChannelEdgeList(group, nodeMap);
            edgeList.setEdges(edges);
            order.setContext(edgeList);
            order.execute();
            //get results to the node groups
            for (Iterator gIt = group.iterator(); gIt.hasNext();){
                OrderNode node = (OrderNode)gIt.next();
                // nodeMap was filled by createChannelEdgeList with one edge per item, so every
                // item of the group finds its edge here.
                int level = ((ChannelEdge)nodeMap.get(node)).getLevel();
                node.setOrder(level);

                if (debug)
                    ((ChannelEdge)nodeMap.get(node)).print(true);
            }

            //sort source group by order value:
            Collections.sort(group, new Comparator(){
                public int compare(Object obj1, Object obj2) {
                    OrderNode o1 = (OrderNode)obj1;
                    OrderNode o2 = (OrderNode)obj2;
                    // Higher level first. Equal levels compare as 0 and keep their order.
                    if (o1.getOrder() == o2.getOrder())
                        return 0;
                    return (o1.getOrder() > o2.getOrder())? -1 : 1;
                }
            });
        }
    }

    /**
     * Numbering restarts at 0 inside each polygon group: left side first, then the children, then
     * the right side. For example, two left segments, one child and one right segment get 0,1 / 2
     * / 3. Children that are groups are also queued in orderedObjects for the end-group pass.
     */
    private final void assignOrderIndexes(SegmentGroup group) {
        int nextOrder = 0;

        if (group.getLeftSegments() != null){
            //order left side segments
            for (Iterator it = group.getLeftSegments().iterator(); it.hasNext();){
                SegmentOrderNode segmNode = (SegmentOrderNode)it.next();
                segmNode.setOrder(nextOrder++);
            }
        }

        //order children
        for (Iterator it = group.getChildren().iterator(); it.hasNext();){
            OrderNode node = (OrderNode)it.next();
            node.setOrder(nextOrder++);
            if (node.isGroup())
                orderedObjects.add(node);
        }

        if (group.getRightSegments() != null){
            //order right side segments
            for (Iterator it = group.getRightSegments().iterator(); it.hasNext();){
                SegmentOrderNode segmNode = (SegmentOrderNode)it.next();
                segmNode.setOrder(nextOrder++);
            }
        }
    }

    /**
     *  Collect objects without parents from the segment list.
     */
    private final List collectRootObjects(List segments) {
        // Returns null rather than an empty list when every node already has a parent. Each
        // element is cast to SegmentOrderNode, so the list must hold only segment nodes.
        List result = null;
        for (Iterator it = segments.iterator(); it.hasNext();){
            OrderNode node = (SegmentOrderNode)it.next();
            if (node.getParent() == null){
                if (result == null) result = new ArrayList(1);
                result.add(node);
            }
        }
        return result;
    }

    /**
     * A null source list is treated as empty, which is how the grouping helpers report that
     * nothing was found.
     */
    private final void appendAll(List dest, List src) {
        if (src != null)
            for (Iterator it = src.iterator(); it.hasNext();){
                dest.add(it.next());
            }
    }

    /**
     * The scan stops at the first node whose needsSwap is true; an empty list gives false.
     */
    private final boolean hasCycleSegments(List segments) {
        boolean result = false;
        for (Iterator it = segments.iterator(); !result && it.hasNext();){
            OrderNode node = (OrderNode)it.next();
            result = ((SegmentOrderNode)node).needsSwap();
        }
        return result;
    }


    /**
     * Adds one graph node per segment node. local maps order nodes to graph nodes, and the
     * caller's nodeMap gets the reverse mapping. It then adds the edges for symmetric cycle sides,
     * then the edges between connection segments and neighbouring cycle sides, and finally the
     * ordering edges.
     */
    private final TSGraph buildConstraintGraph(List segments, Map nodeMap){
        TSGraph graph = new TSGraph();
        int numSegments = segments.size();
        Map local = new HashMap(numSegments);
        Set localSet = new HashSet(numSegments);
        for (Iterator it = segments.iterator(); it.hasNext();){
            SegmentOrderNode node = (SegmentOrderNode)it.next();
            TSNode tsNode = graph.addNode();
            local.put(node, tsNode);
            nodeMap.put(tsNode, node);
            localSet.add(node);
        }

        Iterator it = segments.iterator();
        SegmentOrderNode node;

        // connectedSegments is cleared here, so after the call it describes only this run's graph.
        connectedSegments.clear();
        while (it.hasNext()){
            node = (SegmentOrderNode)it.next();
            // In the symmetric polygon case both branches point the edge from the low side to the
            // high side. The low side is thereby constrained to come before the high side,
            // whichever side is visited.
            if (node.getLine().isPolygon()){
                SegmentCycle cycle = (SegmentCycle)node.getLine();
                if (cycle.isSymmetric(node.isFlipped())){
                    SegmentOrderNode nextNode = null;
                    if (cycle.isLowSide(node.getSegment())){
                        nextNode = (SegmentOrderNode)segmentByOwner.get(cycle.getHighSide(node.isFlipped()));
                        if (!local.containsKey(node) || !local.containsKey(nextNode)){
                            int i = 0;
                        }
                        graph.addEdge((TSNode)local.get(node), (TSNode)local.get(nextNode));
                    } else {
                        nextNode = (SegmentOrderNode)segmentByOwner.get(cycle.getLowSide(node.isFlipped()));
                        if (!local.containsKey(node) || !local.containsKey(nextNode)){
                            int i = 0;
                        }
                        graph.addEdge((TSNode)local.get(nextNode), (TSNode)local.get(node));
                    }
                    connectedSegments.add(node);
                    connectedSegments.add(nextNode);
                }
            } else {
                // swap vertical segments
                if (node.getSegment().isConnectionSegment()){
                    SegmentOrderNode testNode = null;
                    //swap left neighbors
                    if (node.hasLeftSide()){
                        testNode = findLeftNeighbor(node);
                        if (testNode != null)
                            addPairEdges(node, testNode, graph, local);
                    }
                    if (node.hasRightSide()){
                        //swap right neighbors
                        testNode = findRightNeighbor(node);
                        if (testNode != null)
                            addPairEdges(node, testNode, graph, local);
                    }
                }
            }
        }

        // Ordering edges are derived from the edges added above, so this call has to come after
        // them.
        addOrderingEdges(graph, nodeMap, local);
        return graph;
    }

    /**
     * Each edge joining a vertical node and a horizontal node records the horizontal node under
     * the vertical one. Each vertical node with two or more such nodes then has them sorted with
     * compareOrder, and an edge is added from the first to each of the others. For example, a
     * vertical node with h1, h2, h3 gives h1→h2 and h1→h3.
     */
    private final void addOrderingEdges(TSGraph graph, Map nodeMap, Map local) {

        //reversed map from the node to related object:
        Map localByOwner = new HashMap();
        // The edge list is read completely before any edge is added in the second loop, so the new
        // edges do not change the list being iterated.
        for (Iterator it = graph.edges().iterator(); it.hasNext();){
            TSEdge edge = (TSEdge)it.next();
            OrderNode node = (OrderNode)nodeMap.get(edge.getSourceNode());
            OrderNode nextNode = (OrderNode)nodeMap.get(edge.getTargetNode());

            if (node.isHorizontal() != nextNode.isHorizontal()){
                OrderNode owner = (node.isVertical())? node : nextNode;
                List children;
                if (localByOwner.get(owner) == null){
                    children = new ArrayList(1);
                    localByOwner.put(owner, children);
                } else {
                    children = (List)localByOwner.get(owner);
                }
                if (node.isHorizontal())
                    children.add(node);
                else
                    children.add(nextNode);
            }
        }

        //sort all neighbor list
        for (Iterator nIt = graph.nodes().iterator(); nIt.hasNext();){
            // The second loop goes over graph nodes rather than over the collected map, so the
            // vertical owners are visited in the graph's node order.
            TSNode tsNode = (TSNode)nIt.next();
            OrderNode node = (OrderNode)nodeMap.get(tsNode);
            if (node.isVertical()){
                List children = (List)localByOwner.get(node);
                if (children != null && children.size() > 1){
                    Collections.sort(children, new Comparator(){
                        public int compare(Object obj1, Object obj2){
                            SegmentOrderNode o1 = (SegmentOrderNode)obj1;
                            SegmentOrderNode o2 = (SegmentOrderNode)obj2;
                            return o1.compareOrder(o2);
                        }
                    });
                    //add all new constraints, each from the first neighbor
                    Iterator cIt = children.iterator();
                    SegmentOrderNode firstNode = (SegmentOrderNode)cIt.next();
                    while (cIt.hasNext()){
                        SegmentOrderNode nextNode = (SegmentOrderNode)cIt.next();
                        graph.addEdge((TSNode)local.get(firstNode), (TSNode)local.get(nextNode));
                    }
                }
            }
        }


    }

    /**
     * testNode's line must be a SegmentCycle. If that cycle is symmetric for the opposite flip,
     * the connection node is placed between the two sides with edges low→node and node→high.
     * Otherwise a single edge is added, pointing from testNode to node if testNode is the low
     * side, and from node to testNode if not.
     */
    private final void addPairEdges(SegmentOrderNode node,
                                    SegmentOrderNode testNode,
                                    TSGraph graph, Map local){
        boolean flip = node.isFlipped();
        SegmentCycle cycle = (SegmentCycle)testNode.getLine();
        if (cycle.isSymmetric(!flip)){
            SegmentOrderNode low =
                (SegmentOrderNode)segmentByOwner.get(cycle.getLowSide(flip));
            SegmentOrderNode high =
                (SegmentOrderNode)segmentByOwner.get(cycle.getHighSide(flip));

            //split low-high pair
            graph.addEdge((TSNode)local.get(low),(TSNode)local.get(node));
            graph.addEdge((TSNode)local.get(node),(TSNode)local.get(high));

            connectedSegments.add(low);
            connectedSegments.add(high);
        } else {
            if (cycle.isLowSide(testNode.getSegment()))
                //obstacle segment is low in the cycle
                graph.addEdge((TSNode)local.get(testNode),(TSNode)local.get(node));
            else
                graph.addEdge((TSNode)local.get(node),(TSNode)local.get(testNode));

            connectedSegments.add(testNode);
        }
    }

    /**
     * The cycle is taken from the neighbour at the segment's start side: the target neighbour for
     * a decreasing segment and the source neighbour for an increasing one. A segment that is
     * neither finds no cycle. The result is the cycle side whose fixed coordinate equals this
     * segment's, or null.
     */
    final private SegmentOrderNode findLeftNeighbor(SegmentOrderNode snode){
        SegmentOrderNode result = null;
        if (snode.hasLeftSide()){
            SegmentCycle cycle = null;
            boolean horizontal = snode.getSegment().isHorizontal();
            if (snode.getSegment().isDecreasing())
                cycle = (SegmentCycle)snode.getSegment().getTargetNeighbor().getContainer();
            else if (snode.getSegment().isIncreasing())
                cycle = (SegmentCycle)snode.getSegment().getSourceNeighbor().getContainer();

            if (cycle != null){
                if (snode.getSegment().getFixedPos() == cycle.getLowSide(horizontal).getFixedPos()){
                    result = (SegmentOrderNode)segmentByOwner.get(cycle.getLowSide(horizontal));
                } else if (snode.getSegment().getFixedPos() == cycle.getHighSide(horizontal).getFixedPos()){
                    result = (SegmentOrderNode)segmentByOwner.get(cycle.getHighSide(horizontal));
                }
            }
            TSSystem.tsAssert(result == null || result.getLine().isPolygon(),
                              "this segment supposed to be polygon shape segment.");
        }
        return result;
    }

    /**
     * This mirrors findLeftNeighbor with the neighbours swapped: the source neighbour for a
     * decreasing segment and the target neighbour for an increasing one.
     */
    final private SegmentOrderNode findRightNeighbor(SegmentOrderNode node){
        SegmentOrderNode result = null;
        if (node.hasRightSide()){
            SegmentCycle cycle = null;
            boolean horizontal = node.getSegment().isHorizontal();
            if (node.getSegment().isDecreasing())
                //in this orientation cycle line is sourceNeighbor
                cycle = (SegmentCycle)node.getSegment().getSourceNeighbor().getContainer();
            else if (node.getSegment().isIncreasing())
                //in this orientation cycle line is targetNeighbor
                cycle = (SegmentCycle)node.getSegment().getTargetNeighbor().getContainer();

            if (cycle != null){
                if (node.getSegment().getFixedPos() == cycle.getLowSide(horizontal).getFixedPos()){
                    result = (SegmentOrderNode)segmentByOwner.get(cycle.getLowSide(horizontal));
                } else if (node.getSegment().getFixedPos() == cycle.getHighSide(horizontal).getFixedPos()){
                    result = (SegmentOrderNode)segmentByOwner.get(cycle.getHighSide(horizontal));
                }
            }
            TSSystem.tsAssert(result == null || result.getLine().isPolygon(),
                              "this segment supposed to be polygon shape segment.");
        }
        return result;
    }

    /**
     * Sweeps the group's intervals and makes one ChannelEdge per node. The current level becomes
     * the edge's left at its start and its right at its end. Trace for a=[0,4], b=[2,6]: a gets
     * left 0, b gets left 1, a gets right 2, b gets right 3. Every node is also entered in
     * orderNodes for the caller.
     */
    final private List createChannelEdgeList(final List orderSegments, final Map orderNodes){
        int numSegments = orderSegments.size();
        List result = new ArrayList(numSegments);

        List maxList = new ArrayList(numSegments);

        if (verbose){
            System.out.println("\ncreateChannelEdgeList::");
        }

        // maxList is copied before orderSegments is sorted, so nodes with equal ends keep the
        // group's incoming order, given the stable sort and a comparator that returns 0 for them.
        for (Iterator it = orderSegments.iterator(); it.hasNext();){
            Object obj = it.next();
            maxList.add(obj);
        }


        //the given list itself serves as the list sorted by start points
        Collections.sort(orderSegments, new Comparator(){
             public int compare(Object obj1, Object obj2) {
                 int result = 0;
                 OrderNode node1 = (OrderNode)obj1;
                 OrderNode node2 = (OrderNode)obj2;

                 if (node1.getStart() != node2.getStart()){
                     if (node1.getStart() < node2.getStart())
                         result = -1;
                     else
                         result = 1;
                 } else {
                     if (node1.getEnd() != node2.getEnd()){
                         if (node1.getEnd() > node2.getEnd())
                             result = -1;
                         else
                             result = 1;
                     }
                 }
                 return result;
             }
        });
        Collections.sort(maxList, new Comparator(){
             public int compare(Object obj1, Object obj2) {
                 int result = 0;
                 OrderNode node1 = (OrderNode)obj1;
                 OrderNode node2 = (OrderNode)obj2;
                 if (node1.getEnd() != node2.getEnd()){
                     if (node1.getEnd() < node2.getEnd())
                         result = -1;
                     else
                         result = 1;
                 } else {
                     if (node1.getEnd() != node2.getEnd()){
                         if (node1.getStart() > node2.getStart())
                             result = -1;
                         else
                             result = 1;
                     }
                 }
                 return result;
             }
          });


        if (verbose){
            System.out.println("\nminList::");
            printObjectList(orderSegments, true);
            System.out.println("\nmaxList::");
            printObjectList(maxList, true);
        }

        // Both lists hold the same nodes, so an empty group fails here instead of at the unguarded
        // next() calls below.
        TSSystem.tsAssert((orderSegments.size() > 0 && maxList.size() > 0), "list are empty.");
        Iterator minIt = orderSegments.iterator();
        Iterator maxIt = maxList.iterator();
        OrderNode nextMin = null, nextMax = null;

        nextMin = (OrderNode)minIt.next();
        nextMax = (OrderNode)maxIt.next();
        // Sweep coordinates are compared with ==, so a start and an end only meet at the same
        // sweep step when their values are exactly equal.
        double sweep = nextMin.getStart();
        int level = 0;
        while (nextMax != null){
            //min points
            while (nextMin != null && sweep == nextMin.getStart()){
                ChannelEdge edge = new ChannelEdge();
                if (verbose){
                }
                if (verbose && orderNodes.get(nextMin) != null){
                    nextMin.dump(true);
                    nextMin.asOrderNode().getLine().dump(true);
                    ((ChannelEdge)orderNodes.get(nextMin)).print(true);
                }
                // Each node may open only one edge; seeing a node twice in the start list would
                // overwrite its first edge.
                TSSystem.tsAssert(orderNodes.get(nextMin) == null,
                                  "max point of the segment never be added.");
                orderNodes.put(nextMin, edge);
                if (verbose){
                    System.out.println("\nnew edge");
                    nextMin.dump(true);
                    edge.print(true);
                }
                int sideA, sideB;
                // sideA is 1 for a leftmost node and sideB is 0 for a rightmost one; both values
                // are handed to ChannelOrdering unchanged.
                sideA = (nextMin.isLeftmost())? 1 : 0;
                sideB = (nextMin.isRightmost())? 0 : 1;
                edge.setLeft(level);
                edge.setSideA(sideA);
                edge.setSideB(sideB);
                result.add(edge);
                nextMin = (minIt.hasNext())? (OrderNode)minIt.next() : null;
            }

            //max points
            while (nextMax != null && sweep == nextMax.getEnd()){
                ChannelEdge edge = (ChannelEdge)orderNodes.get(nextMax);
                // This fires if a node's end is swept before its start, so every node needs start
                // ≤ end.
                TSSystem.tsAssert(edge != null, "min point of the segment was not added.");
                edge.setRight(level);
                if (verbose){
                    edge.print(true);
                    nextMax.dump(true);
                }
                nextMax = (maxIt.hasNext())? (OrderNode)maxIt.next() : null;
            }

            // level goes up once per visited coordinate, not once per node, so nodes starting at
            // the same coordinate share a left level.
            level++;
            // The next stop is the nearer of the next start and the next end, and a start wins
            // only if it is strictly earlier. Once all starts are used, the remaining ends are
            // visited in order until maxList is exhausted.
            if (nextMin != null && nextMax != null &&
                nextMin.getStart() < nextMax.getEnd())
                sweep = nextMin.getStart();
            else if (nextMax != null)
                sweep = nextMax.getEnd();
        }

        return result;
    }



    /**
     *  Splits the end groups and collects the resulting parent groups.
     */
    private boolean orderByEndGroups() {
        //collect all groups
        List groups = new ArrayList(1);
        // groupSet mirrors the groups list so a group is never queued twice. Only non-clasp nodes
        // with more than one child start in the queue, and the assertion at the top of the loop
        // checks that the list and the set stay the same size.
        HashSet groupSet = new HashSet();
        for (Iterator it = orderedObjects.iterator(); it.hasNext();){
            OrderNode node = (OrderNode)it.next();
            if (node.getChildren() != null && !node.isClasp()){
                if (node.getChildren().size() > 1){
                    if (!node.isValid())
                        node.dump(true);
                    TSSystem.tsAssert(node.isValid(), "incorrect group.");
                    groups.add(node);
                    groupSet.add(node);
                }
            }
        }



        //process all
        while (groups.size() > 0){
            TSSystem.tsAssert(groups.size() == groupSet.size(),
                              "size of the list and the set supposed to be same.");
            List collapsedGroups= new ArrayList(1);

            // The queue is processed from its head. Every queued group is cast to EdgeGroup, so
            // collectGroupsToSplit must only find EdgeGroups next to segments.
            EdgeGroup group = (EdgeGroup)groups.get(0);
            TSSystem.tsAssert(group.isValid(), "incorrect group.");

            List result1 = group.split();

            groups.remove(group);
            groupSet.remove(group);

            // When the split yields more than one piece, the groups lying next to the pieces'
            // segments in the order may be affected, so they are queued. The old group is then
            // cleared. A split that yields one piece leaves the group as it was.
            if (result1.size() > 1){
                for (Iterator it = result1.iterator(); it.hasNext();){
                    OrderNode node = (OrderNode)it.next();
                    TSSystem.tsAssert(node.isValid(), "wrong splitted object.");
                    if (node instanceof SegmentOrderNode){
                        collectGroupsToSplit((SegmentOrderNode)node, groups, groupSet);
                    } else {
                        //collect all members
                        for (Iterator cIt = node.getChildren().iterator(); cIt.hasNext();){
                            // The children of a split piece are cast to SegmentOrderNode, so
                            // pieces that are not segments must contain only segment children.
                            collectGroupsToSplit((SegmentOrderNode)cIt.next(), groups, groupSet);
                        }
                    }
                }
                group.clear();
            }
        }

        orderedObjects.clear();
        groupSet.clear();
        // orderedObjects is rebuilt from the parents of segments whose order is Integer.MIN_VALUE.
        // Each such parent appears once, in the order its first child appears in segments. The
        // returned flag is true when the rebuilt list is as long as segments.
        for (Iterator it = segments.iterator(); it.hasNext();){
            SegmentOrderNode node = (SegmentOrderNode)it.next();
            if (node.getParent() != null && node.getOrder() == Integer.MIN_VALUE){
                if (!groupSet.contains(node.getParent())){
                    groupSet.add(node.getParent());
                    orderedObjects.add(node.getParent());
                }
            }
        }

        return orderedObjects.size() == segments.size();
    }

    /**
     * Queues the multi-child nodes just before and just after this segment in the order, skipping
     * any already in groupSet.
     */
    private final void collectGroupsToSplit(SegmentOrderNode node, List groups, HashSet groupSet) {
        OrderNode nextNode;
        if ((nextNode = node.getNextInOrder()) != null){
            if (nextNode.getChildren() != null &&
                nextNode.getChildren().size() > 1 && !groupSet.contains(nextNode)){
                groups.add(nextNode);
                groupSet.add(nextNode);
            }
        }
        if ((nextNode = node.getPrevInOrder()) != null){
            if (nextNode.getChildren() != null &&
                nextNode.getChildren().size() > 1 && !groupSet.contains(nextNode)){
                groups.add(nextNode);
                groupSet.add(nextNode);
            }
        }
    }

    /**
     *  Returns 1 if the parameter list is greater than object,
     * return -1 if the parameter object is greater than the list
     */
    final static int compareSegments(SegmentOrderNode segNode1, SegmentOrderNode segNode2){
        // nextSeg holds segNode1's previous and next neighbours in the order, and prevSeg holds
        // segNode2's. The same node, or two nodes with identical neighbours on both sides, compare
        // as 0; all other pairs give 1 or -1.
        int result = 0;
        if (segNode1 != segNode2){
            OrderNode nextSeg[] = new OrderNode[2];
            OrderNode prevSeg[] = new OrderNode[2];
            int sideHasOrder[] = new int[2];
            nextSeg[0] = segNode1.getPrevInOrder();
            nextSeg[1] = segNode1.getNextInOrder();
            prevSeg[0] = segNode2.getPrevInOrder();
            prevSeg[1] = segNode2.getNextInOrder();

            if (nextSeg[0] == prevSeg[0] && nextSeg[1] == prevSeg[1]){
            } else {
                // The side codes come from segNode2 alone. A code of -1 marks a missing side: if
                // both are missing, both become 1; if one is missing, it copies the other.
                sideHasOrder[0] = segNode2.getLeftOrder();
                sideHasOrder[1] = segNode2.getRightOrder();
                int compLeftObj = 0, compRightObj = 0;

                //compare by left, right neighbors local order behind
                if (nextSeg[0] != null && prevSeg[0] != null){
                    // A side whose neighbour is missing in either node keeps a comparison of 0,
                    // which defers the decision to the other side.
                    compLeftObj = nextSeg[0].compareWith(prevSeg[0]);

                }
                if (nextSeg[1] != null && prevSeg[1] != null){
                    compRightObj = nextSeg[1].compareWith(prevSeg[1]);
                }

                //replace empty side
                if (sideHasOrder[0] == -1 || sideHasOrder[1] == -1){
                    if (sideHasOrder[0] == -1 && sideHasOrder[1] == -1){
                        sideHasOrder[0] = sideHasOrder[1] = 1;
                    } else if (sideHasOrder[0] == -1){
                        sideHasOrder[0] = sideHasOrder[1];
                    } else {
                        sideHasOrder[1] = sideHasOrder[0];
                    }
                }

                //compare by order of the parent node
                    if ((Direction.isPositiveCode(sideHasOrder[0]) &&
                        Direction.isNegativeCode(sideHasOrder[1]) &&
                            (compRightObj == 1 || (compRightObj == 0 && compLeftObj == -1)))
                        ||

                        (Direction.isPositiveCode(sideHasOrder[0]) &&
                        Direction.isPositiveCode(sideHasOrder[1]) &&
                            (compRightObj == -1 || (compRightObj == 0 && compLeftObj == -1)))

                        ||//all negative
                        (Direction.isNegativeCode(sideHasOrder[0]) &&
                         Direction.isNegativeCode(sideHasOrder[1]) &&
                            (compRightObj ==  1 || (compRightObj == 0 && compLeftObj == 1)))
                        ||

                        (Direction.isNegativeCode(sideHasOrder[0]) &&
                        Direction.isPositiveCode(sideHasOrder[1]) &&
                            (compRightObj ==  -1  || (compRightObj == 0 && compLeftObj == 1)))
                        ) {
                        // Example: both side codes positive and the right neighbours comparing -1
                        // gives 1. With the same codes, right neighbours comparing 1 fit none of
                        // the four cases, so the result is -1.
                        result = 1;
                    } else {
                        result = -1;
                    }
                }
        }
        return result;
    }

    /**
     *  Order multi shapes after 1st order found for shape segments and
     * orderedObjects are sorted by order field.
     */
    private boolean orderMultiShapes() {
        // When the list already holds one entry per segment there is nothing to flatten. Otherwise
        // each multi-child entry, which must be an EdgeGroup, is replaced by its orderItems(), and
        // other entries are kept in place.
        boolean result = (orderedObjects.size() == segments.size());
        if (!result){
            //collect ordered parent
            Iterator it = orderedObjects.iterator();
            OrderNode node = null;
            List nextList = new ArrayList(1);
            while (it.hasNext()){
                node = (OrderNode)it.next();
                if (node.getChildren() != null && node.getChildren().size() > 1){
                    EdgeGroup group = (EdgeGroup)node;
                    nextList.addAll(group.orderItems());
                } else {
                    nextList.add(node);
                }
            }

            orderedObjects = nextList;
            // The returned flag reports whether flattening reached exactly one entry per segment;
            // orderedObjects is replaced either way.
            result = (orderedObjects.size() == segments.size());
        }
        return result;
    }

    /**
     * The node whose line has the larger span comes first. Distinct nodes whose spans are equal
     * give 1, so 0 is returned only when a node is compared with itself.
     */
    final static int compareBySpan(SegmentOrderNode next1, SegmentOrderNode next2) {
        int result = 0;
        if (next1 != next2){
            if (next1.getLine().getSpan() > next2.getLine().getSpan())
                result = -1;
            else
                result = 1;
        }
        return result;
    }

    /**
     * Indexes 0..n-1 follow the final compareSegments sort and are written to both the node and
     * its RoutingSegment. Segments of one orientation at the same position keep the order the
     * groups gave them, so a path end stays inside the shape side it shares a coordinate with.
     */
    private final void assignFinalIndexes() {
        // With no segments the indexing is skipped, and the orientation loop below then has
        // nothing to visit.
        if (segments.size() > 0){
            Collections.sort(segments, new Comparator(){
                public int compare(Object obj1, Object obj2) {
                    SegmentOrderNode segNode1 = (SegmentOrderNode)obj1;
                    SegmentOrderNode segNode2 = (SegmentOrderNode)obj2;
                    // The tie rule applies only to nodes of the same orientation at the same
                    // position whose compareWith differs. Every other pair falls back to
                    // compareSegments.
                    if (segNode1.getSegment().isHorizontal() == segNode2.getSegment().isHorizontal() &&
                        segNode1.getPosition() == segNode2.getPosition() &&
                        segNode1.compareWith(segNode2) != 0)
                        return segNode1.compareWith(segNode2);
                    return segNode1.compareSegments(segNode2);
                }
            });
            int index = 0;
            for (Iterator it = segments.iterator(); it.hasNext();){
                SegmentOrderNode node = (SegmentOrderNode)it.next();
                node.setOrder(index);
                ((RoutingSegment)node.getSegment()).setOrder(index);
                index++;
            }
        }

        // A connector segment with zero length (min equal to max) whose min connection has a
        // higher order than its max connection is oriented the wrong way. For example, orders 7
        // and 3 trigger this. When the config is enabled the segment's direction is reversed;
        // otherwise the assertion fails.
        OrderingConfig config = (OrderingConfig)getContext();
        for (Iterator it = segments.iterator(); it.hasNext();){
            SegmentOrderNode node = (SegmentOrderNode)it.next();
            OrientedSegment segm = (RoutingSegment)(node.getSegment());
            //check for the wrong input orientation
            if (segm.getContainer().isConnector() &&
                (segm.getMinPos() == segm.getMaxPos()) &&
                (segm.getMinConnection().getOrder() > segm.getMaxConnection().getOrder())){
                if (config.isEnabled())
                    segm.getDirection().reverse();
                else
                    TSSystem.tsAssert(false, "wrong input orientation of the segment.");
            }
        }
    }

    //DEBUGGING  ///////////////////////////////////////////////
    public final void printShapeOrdering(boolean isln) {
        // Each shape in the primary list is cast to RoutingPath for dumping, so this expects every
        // shape to be one.
        System.out.print("Segment ordering::");
        if (this != null){
            List shapes = ((OrderingConfig)getContext()).getPrimaryList();
            Iterator it = shapes.iterator();
            if (it.hasNext()){
                System.out.print("\n shape list::\n");
                while (it.hasNext()){
                    ((RoutingPath)it.next()).dump(true);
                }
            }
        }
        if (isln) System.out.println("");
    }

    public final void printSegmentList(boolean ln){
        // Dumps each node and then prints the same list grouped by root parents through
        // printObjectList.
        System.out.println("\n  Segment list::");

        if (segments != null){
            for (Iterator it = segments.iterator(); it.hasNext();){
                System.out.print("\t");
                ((SegmentOrderNode)it.next()).dump(true);
            }
        }

        printObjectList(segments, true);

        if (ln) System.out.println("");
    }

    public final void printSegmentPath(boolean ln){
        // Each node is printed with its whole tree via dumpTree, in the current order of segments.
        System.out.println("\n  Segment list path::");

        if (segments != null){
            for (Iterator it = segments.iterator(); it.hasNext();){
                OrderNode node = ((OrderNode)it.next());
                if (node.isSegment() && segmentByOwner != null){
                    if (segmentByOwner.get(node) != null)
                        System.out.print(((RoutingSegment)segmentByOwner.get(node)).getId());
                }
                System.out.print("\t");
                node.dumpTree(true);
            }
        }

        if (ln) System.out.println("");
    }

    public final void printSegments(boolean ln){
        // Prints the segment nodes grouped under their root parents.
        printObjectList(segments, ln);
    }

    public final void printObjectList(List list, boolean ln){
        // Walks each node up to its topmost parent and prints each root once, in the order the
        // roots are first reached.
        System.out.println("\n  Object list::");

        if (list != null){

            List parentList = new ArrayList(1);
            OrderNode node;
            for (Iterator it = list.iterator(); it.hasNext();){
                node = ((OrderNode)it.next());
                while (node.getParent() != null){
                    node = node.getParent();
                }
                if (!parentList.contains(node))
                    parentList.add(node);
            }

            for (Iterator it = parentList.iterator(); it.hasNext();){
                node = ((OrderNode)it.next());
                System.out.print("\t");
                node.dump(true);
                if (node.getParent() != null){
                    if (!parentList.contains(node.getParent()))
                        parentList.add(node.getParent());
                }
            }
        }

        if (ln) System.out.println("");
    }

    public final void printOrdering(boolean ln) {
        //dump all shapes
        if (this != null){
            // Reads the order of each segment from the SegmentOrder result, so it must be called
            // after run has set the result.
            List shapes = ((OrderingConfig)getContext()).getPrimaryList();
            SegmentOrder order = (SegmentOrder)getResult();
            Iterator it = shapes.iterator();
            if (it.hasNext()){
                while (it.hasNext()){
                    RoutingPath path = (RoutingPath)it.next();
                    List segments = path.getSegments();

                    for (Iterator sIt = segments.iterator(); sIt.hasNext();){
                        RoutingSegment seg = (RoutingSegment)sIt.next();
                        seg.printSegment(false);
                        System.out.println(" ordering = " + order.getSegmentOrder(seg));
                    }
                }
            }
        }

        printSegmentList(true);
        printSegments(true);

        if (ln) System.out.println("");
    }

    /**
     * Re-sorts segments in place with compareSegments, then checks that each adjacent pair has
     * compareWith below 0. It stops at the first pair that fails, printing both nodes, and returns
     * false. The call leaves segments in this new order.
     */
    private final boolean verifySortedOrder() {
        boolean sorted = true;
        if (this != null && segments.size() > 0){
            Collections.sort(segments, new Comparator(){
                public int compare(Object obj1, Object obj2) {
                    SegmentOrderNode segNode1 = (SegmentOrderNode)obj1;
                    SegmentOrderNode segNode2 = (SegmentOrderNode)obj2;
                    return segNode1.compareSegments(segNode2);
                }
            });
            Iterator it = segments.iterator();
            SegmentOrderNode nextNode = (SegmentOrderNode)it.next();
            while (sorted && it.hasNext()){
                SegmentOrderNode prevNode = nextNode;
                nextNode = (SegmentOrderNode)it.next();
                sorted = (prevNode.compareWith(nextNode) < 0);
                if (!sorted){
                    System.out.println("\n\n wrong order" + prevNode.getSegment().getId() +
                                       ", " + nextNode.getSegment().getId());
                    System.out.println("\t" + prevNode.getOrder() + " < " + nextNode.getOrder());
                    prevNode.dumpTree(true);
                    nextNode.dumpTree(true);
                    System.out.print("prevSegm:\n");
                    prevNode.dump(true);
                    prevNode.getLine().dump(true);
                    System.out.print("nextSegm:\n");
                    nextNode.dump(true);
                    nextNode.getLine().dump(true);
                    printSegmentPath(true);
                    TSSystem.tsAssert(true,
                                      "order of the objects supposed to be different.");
                }
            }
        }
        return sorted;
    }
    /**
     *  Checks validy and relations between connections and paths
     * in the shape list.
     */
    public boolean validateShapes() {
        // Stops at the first shape that fails. Connectors are checked with validateConnections and
        // all other shapes with checkGeometry.
        boolean result = true;
        OrderingConfig cont = (OrderingConfig) getContext();
        List shapes = cont.getPrimaryList();
        RoutingShape shape;
        for (Iterator it = shapes.iterator(); it.hasNext(); ) {
            if (!result) {
                break;
            }
            shape = (RoutingShape) it.next();
            if (shape.isConnector()) {
                result = validateConnections((OrthogonalPath) shape);
            }
            else {
                result = shape.checkGeometry();
            }
        }
        return result;
    }

    public boolean validateConnections(OrthogonalPath path) {
        // The first segment must start on the source's fixed coordinate, with its own fixed
        // coordinate inside the source's [min,max]; the last segment is checked the same way
        // against the target. For example, a source at 10 with range [0,20] accepts a first
        // segment starting at 10 with fixed coordinate 5.
        boolean result = true;
        OrientedSegment srcSegm, trgSegm, nextSegm;
        srcSegm = path.getSource();
        trgSegm = path.getTarget();
        if (srcSegm != null && trgSegm != null) {
            // getSegment(0) and the lookup of the last segment assume the path has at least one
            // segment.
            nextSegm = path.getSegment(0);
            if ( (nextSegm.getStartPos() != srcSegm.getFixedPos()) ||
                (!(srcSegm.getMinPos() <= nextSegm.getFixedPos())) ||
                (!(srcSegm.getMaxPos() >= nextSegm.getFixedPos()))) {
                result = false;
                if (debug) {
                    boolean hasConnection = ( (nextSegm.getStartPos() == srcSegm.getFixedPos()) &&
                                         (srcSegm.getMinPos() <= nextSegm.getFixedPos()) &&
                                         (srcSegm.getMaxPos() >= nextSegm.getFixedPos()));
                    System.out.println("\n has not correct source connection:");
                    System.out.print("\tsource path       : ");
                    nextSegm.printSegment(true);
                    nextSegm.getContainer().dump(true);
                    System.out.print("\tconnection segment: ");
                    srcSegm.printSegment(true);
                    srcSegm.getContainer().dump(true);
                    trgSegm.getContainer().dump(true);
                    TSSystem.tsAssert(false, "has not correct source connection");
                }
            }
            nextSegm = path.getSegment(path.getSegments().size() - 1);
            if ( (nextSegm.getEndPos() != trgSegm.getFixedPos()) ||
                (!(trgSegm.getMinPos() <= nextSegm.getFixedPos())) ||
                (!(trgSegm.getMaxPos() >= nextSegm.getFixedPos()))) {
                result = false;
                if (debug) {
                    System.out.println("\n has not correct target connection:");
                    System.out.print("\ttarget path : ");
                    nextSegm.printSegment(true);
                    nextSegm.getContainer().dump(true);
                    System.out.print("\tconnection segment: ");
                    trgSegm.printSegment(true);
                    trgSegm.getContainer().dump(true);
                    srcSegm.getContainer().dump(true);
                    TSSystem.tsAssert(false, "has not correct target connection");
                }
            }
        }
        else {
            // A path without both connection segments is invalid. The assertion fails only when
            // debug is on.
            result = false;
            TSSystem.tsAssert(!debug, "path shape has not connection segments");
        }
        return result;
    }

    /**
     *  Checks geometry of all shapes in the shape list.
     */
    public boolean checkAllShapes() {
        // Unlike validateShapes, this applies checkGeometry to every shape, connectors included,
        // and stops at the first failure.
        boolean result = true;
        OrderingConfig cont = (OrderingConfig) getContext();
        List shapes = cont.getPrimaryList();
        RoutingShape shape;
        Iterator it = shapes.iterator();
        while (result && it.hasNext()) {
            shape = (RoutingShape) it.next();
            result = shape.checkGeometry();
        }
        return result;
    }
}
