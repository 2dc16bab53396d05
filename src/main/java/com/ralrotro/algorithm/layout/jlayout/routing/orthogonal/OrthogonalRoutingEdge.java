/*
 * Routes one edge orthogonally through a chain of nested boxes: a source box, optional waypoint
 * boxes, then a target box. It also works out a canonical reading direction for that chain, so
 * that routes can be compared and sorted. The usual flow is: buildPathFromEdge reads the drawing
 * edge's bends; buildOrthogonalSegments turns them into axis-aligned segments, then sets waypoints
 * and end sides; applyPathToEdge writes the result back. buildHierarchy turns the path into sweep
 * events, and assignHierarchy builds a linked ObstacleRoute chain up and down the box tree. All of
 * these steps share the node list, the path and the inverted flag.
 */
package com.ralrotro.algorithm.layout.jlayout.routing.orthogonal;

import com.ralrotro.algorithm.layout.jlayout.routing.ConnectorSideAssigner;
import com.ralrotro.algorithm.layout.jlayout.routing.ordering.SegmentOrder;
import com.ralrotro.algorithm.layout.jlayout.routing.util.OrthogonalPath;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingPath;
import com.ralrotro.algorithm.layout.jlayout.routing.util.OrientedSegment;
import com.ralrotro.algorithm.layout.jlayout.routing.util.Direction;
import com.ralrotro.algorithm.layout.jlayout.routing.util.SegmentCycle;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingSegment;
import com.ralrotro.algorithm.layout.jlayout.routing.util.EndpointPair;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSGEdge;
import com.ralrotro.drawing.TSPEdge;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.util.TSSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

public class OrthogonalRoutingEdge extends PortBounds implements Comparable
{
    /**
     * Boxes in route order; as built by initialize, the first is the source box and the last the
     * target box. inverted decides whether the oriented accessors read this list back to front.
     */
    public LinkedList nodes = new LinkedList();
    /**
     * Bend points cut from the drawing edge by buildPathFromEdge; buildOrthogonalSegments reads
     * them and may move the first and last in place.
     */
    public TSPoint[] points;

    /**
     * Orthogonal path built from points or copied from another edge; getRoutePath and
     * getLayoutInfo both return this field.
     */
    public OrthogonalPath path;
    public int status;
    public double weight;
    public RouteParams routingInfo;
    /**
     * Head of the ObstacleRoute chain built by assignHierarchy; reset and dispose clear it.
     */
    public ObstacleRoute hierarchy;
    /**
     * True when reading the node list from the back gives the canonical order; only updateInverted
     * sets it.
     */
    public boolean inverted;
    /**
     * Sum of distances between consecutive nodes, filled by reset and used as the first key in
     * compareRoute; prependNode and appendNode leave it unchanged.
     */
    public double totalLength;
    private ConnectorSideAssigner router;
    /**
     * mergeRoutingInfo resets both: scale to 1 and baseOffset to the crossing weight of the merged
     * parameters.
     */
    public double scale = 1;
    public double baseOffset = 0;

    /**
     * Builds the node list from source, optional waypoint boxes and target. The RouteParams made
     * by reset is then replaced by one holding the drawing edge, which getDrawingEdge reads.
     */
    public OrthogonalRoutingEdge(TSDEdge edge, OrthogonalBox source, OrthogonalBox target, OrthogonalBox circuit, LinkedList points, ConnectorSideAssigner router)
    {
        TSSystem.tsAssert(edge != null && source != null && target != null);
        initialize(source, target, circuit, points, router);
        routingInfo = new RouteParams();
        routingInfo.edge = edge;
    }

    /**
     * reset clears routingInfo and side, so the given parameters and side mask can only be stored
     * after it. inverted is computed inside reset, with the fresh RouteParams, before props is
     * set.
     */
    public OrthogonalRoutingEdge(RouteParams props, int sides, OrthogonalBox circuit, LinkedList points, ConnectorSideAssigner router)
    {
        reset(circuit, points, router);
        routingInfo = props;
        side = sides;
    }


    /**
     * Wraps the two end boxes around the waypoint list; with null points the route holds only the
     * source and target box.
     */
    public void initialize(OrthogonalBox source, OrthogonalBox target, OrthogonalBox circuit, List points, ConnectorSideAssigner router)
    {
        LinkedList path = new LinkedList();
        TSSystem.tsAssert(circuit != null);
        TSSystem.tsAssert(source != null && target != null);
        path.add(source);
        if (points != null)
            path.addAll(points);
        path.add(target);
        reset(circuit, path, router);
    }

    /**
     * Returns the edge to an unrouted state over a new node list: path, points and hierarchy are
     * dropped, and status, weight and side are zeroed.
     */
    public void reset(OrthogonalBox circuit, LinkedList nodes, ConnectorSideAssigner router)
    {
        TSSystem.tsAssert(circuit != null);
        TSSystem.tsAssert(nodes != null);
        hierarchy = null;
        status = 0;
        routingInfo = null;
        points = null;
        path = null;
        index = 1;
        weight = 0;
        side = 0;
        this.owner = circuit;
        // updateInverted calls sideOf, which reads routingInfo for the end positions, so a
        // RouteParams has to exist before it runs.
        routingInfo = new RouteParams();
        this.router = router;
        this.nodes = nodes;
        updateInverted();
        // Example: consecutive boxes whose distanceTo values are 3 and 4 give a total of 7; a
        // one-node list gives 0.
        totalLength = 0;
        for (int a = 0; a < size() - 1; a++)
            totalLength += nodeAt(a).distanceTo(nodeAt(a + 1));
    }

    /**
     * Adds a new source box. When a path exists, its source attaches to the new box's polygon side
     * whose code is the first segment's direction rotated clockwise. inverted and totalLength are
     * not recomputed here.
     */
    public void prependNode(OrthogonalBox node)
    {
        TSSystem.tsAssert(node != null);
        nodes.addFirst(node);
        OrthogonalPath path = getRoutePath();
        if (path != null)
        {
            Direction dir = new Direction(path.getFirstSegment().getDirection());
            dir.rotateClockwise();
            path.setSource((OrientedSegment) node.getPolygon().getSegment(dir.getCode()));
        }
    }

    /**
     * Mirror of prependNode for the target end: the target side code is the last segment's
     * direction rotated counterclockwise. inverted and totalLength stay as they were.
     */
    public void appendNode(OrthogonalBox node)
    {
        TSSystem.tsAssert(node != null);
        nodes.addLast(node);
        OrthogonalPath path = getRoutePath();
        if (path != null)
        {
            Direction dir = new Direction(path.getLastSegment().getDirection());
            dir.rotateCounterClockwise();
            path.setTarget(node.getPolygon().getSegment(dir.getCode()));
        }
    }

    /**
     * Total order on boxes, used for orientation and for comparing routes. Point boxes come before
     * area boxes; then the smaller horizontal centre wins, then the smaller vertical centre, then
     * the smaller id, then the smaller side mask.
     */
    private static int compareNodes(OrthogonalBox a, OrthogonalBox b, int side1, int side2)
    {
        if (a.isPoint() && !b.isPoint())
        {
            return -1;
        }
        else if (b.isPoint() && !a.isPoint())
        {
            return 1;
        }
        // right + left is twice the horizontal centre, so no division is needed. Example: a
        // spanning 0..10 gives 10 and b spanning 2..6 gives 8, so cmp is 2 and a sorts after b.
        double cmp = a.right + a.left - (b.right + b.left);
        if (cmp < 0)
            return -1;
        else if (cmp > 0)
            return 1;
        else
        {
            cmp = a.top + a.bottom - (b.top + b.bottom);
            if (cmp < 0)
                return -1;
            else if (cmp > 0)
                return 1;
            else
            {
                if (a.id < b.id)
                    return -1;
                else if (a.id > b.id)
                    return 1;
                else
                {
                    if (side1 < side2)
                        return -1;
                    else if (side1 > side2)
                        return 1;
                    else
                        return 0;
                }
            }
        }
    }

    public int size()
    {
        return nodes.size();
    }

    /**
     * null when no RouteParams is attached.
     */
    public TSDEdge getDrawingEdge()
    {
        TSDEdge edge = null;
        if (routingInfo != null)
            edge = routingInfo.edge;
        return edge;
    }

    public OrthogonalBox firstNode()
    {
        return (OrthogonalBox) nodes.getFirst();
    }

    public OrthogonalBox lastNode()
    {
        return (OrthogonalBox) nodes.getLast();
    }

    /**
     * The canonical first box, which is the last list entry when inverted.
     */
    public OrthogonalBox startNode()
    {
        if (inverted) return lastNode();
        return firstNode();
    }

    public OrthogonalBox endNode()
    {
        if (!inverted) return lastNode();
        return firstNode();
    }

    public OrthogonalBox nodeAt(int index)
    {
        return (OrthogonalBox) nodes.get(index);
    }

    /**
     * Reads the node list in canonical order. Example: with five nodes and inverted set, index 1
     * maps to list position 3.
     */
    public OrthogonalBox orientedNodeAt(int index)
    {
        if (inverted)
        {
            index = size() - 1 - index;
        }
        return nodeAt(index);
    }

    /**
     * Side mask of a list position. The first position uses the mask set by setSourceSide and the
     * last uses the mask set by setTargetSide. Inner boxes get 15, all four direction bits; in a
     * one-node list, index 0 takes the source mask.
     */
    public int sideOf(int index)
    {
        if (index == 0)
        {
            return routingInfo.allowedDirections;
        }
        else if (index == size() - 1)
        {
            return routingInfo.blockedDirections;
        }
        else
        {
            return 15;
        }
    }

    /**
     * Same as sideOf but indexed in canonical order, so it pairs with orientedNodeAt.
     */
    public int orientedSideOf(int a)
    {
        int index = a;
        if (inverted)
            index = size() - 1 - index;
        return sideOf(index);
    }

    /**
     * Compares boxes from both ends inward, first with last and second with second-to-last, each
     * with its side mask. The first unequal pair decides: inverted is set when the front box sorts
     * after the back box. If every pair ties, or only a middle box remains, list order is kept.
     * Reversing the list flips the outcome whenever a pair differs before the side masks are
     * reached. Returns the new flag.
     */
    public boolean updateInverted()
    {
        LinkedList path = new LinkedList();
        path.addAll(nodes);
        int index = 0;
        inverted = false;
        while (path.size() > 1)
        {
            OrthogonalBox box1 = (OrthogonalBox) path.removeFirst();
            OrthogonalBox box2 = (OrthogonalBox) path.removeLast();
            int i = compareNodes(box1, box2, sideOf(index), sideOf(size() - 1 - index));
            if (i > 0)
            {
                inverted = true;
                return true;
            }
            else
            {
                if (i < 0)
                    return false;
                index++;
            }
        }
        return false;
    }

    /**
     * Orders routes by node-chain length, then node count, then the boxes and side masks of both
     * routes walked in canonical order; 0 means the same oriented chain.
     */
    public int compareRoute(OrthogonalRoutingEdge track)
    {
        if (totalLength < track.totalLength)
            return -1;
        else if (totalLength > track.totalLength)
            return 1;
        else
        {
            if (size() < track.size())
                return -1;
            else if (size() > track.size())
                return 1;
            else
            {
                for (int index = 0; index < size(); index++)
                {
                    OrthogonalBox box1 = orientedNodeAt(index);
                    OrthogonalBox box2 = track.orientedNodeAt(index);
                    int cmp = compareNodes(box1, box2, orientedSideOf(index), track.orientedSideOf(index));
                    if (cmp != 0)
                        return cmp;
                }
                return 0;
            }
        }
    }

    /**
     * Adds identity and id tie-breaks to compareRoute, so distinct edges compare unequal; two
     * distinct edges with equal routes and equal ids trip the assertion. A null argument sorts
     * before this edge.
     */
    public int compareTo(Object o2)
    {
        if (o2 == null)
        {
            return 1;
        }
        OrthogonalRoutingEdge track = (OrthogonalRoutingEdge) o2;
        if (track == this)
            return 0;
        int cmp = compareRoute(track);
        if (cmp != 0)
            return cmp;
        else
        {
            if (id > track.id)
                return 1;
            else if (id < track.id)
                return -1;
            else
            {
                TSSystem.tsAssert(false);
                return 0;
            }
        }
    }

    /**
     * Assigns the segments of the path to the boxes they pass through.
     */
    public void adjustEnds()
    {
        TSSystem.tsAssert(path != null);
        TSSystem.tsAssert(owner != null);
        // A nested owner takes the whole segment list at once; segments are split among boxes only
        // under a top-level owner.
        if ((owner.owner) != null)
        {
            owner.addSegments(path.getSegments());
        }
        else
        {
            TSPoint p1 = new TSPoint(), p2 = new TSPoint();
            OrientedSegment segment = getLayoutInfo().getSegment(0);
            for (Iterator itr = nodes.iterator(); itr.hasNext();)
            {
                OrthogonalBox node = (OrthogonalBox) itr.next();
                // Climbs to the ancestor that sits directly under the top-level box, so segments
                // are recorded on top-level children.
                while (node.owner.owner != null)
                    node = node.owner;
                // segment survives across loop turns, so nodes have to be visited in path order. A
                // box that no remaining segment crosses gets nothing, and later boxes search on
                // from where this scan stopped.
                while (segment != null && !node.crossesSegment(segment))
                    segment = segment.getNextSegment();
                if (segment != null)
                {
                    node.addSegment(segment);
                    segment.copyStartPoint(p1);
                    segment.copyEndPoint(p2);
                    // Keeps adding following segments while each one ends inside the box; the
                    // segment that leaves is added too and stays current, so the next box can
                    // record it as well. Example: S1 crosses and ends inside, S2 ends outside;
                    // both go to this box and the next box's scan starts at S2.
                    while (segment != null && node.containsPoint(p2))
                    {
                        segment = segment.getNextSegment();
                        if (segment != null)
                        {
                            node.addSegment(segment);
                            segment.copyEndPoint(p2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Inverse-signed comparison: 1 when p1 lies left of p2, -1 when it lies right, 0 when equal;
     * compareY does the same with y.
     */
    private int compareX(com.ralrotro.drawing.geometry.TSConstPoint p1, com.ralrotro.drawing.geometry.TSConstPoint p2)
    {
        int cmp = 0;
        if (p1.getX() < p2.getX())
            cmp = 1;
        else if (p1.getX() > p2.getX())
            cmp = -1;
        return cmp;
    }

    private int compareY(com.ralrotro.drawing.geometry.TSConstPoint p1, com.ralrotro.drawing.geometry.TSConstPoint p2)
    {
        int cmp = 0;
        if (p1.getY() < p2.getY())
            cmp = 1;
        else if (p1.getY() > p2.getY())
            cmp = -1;
        return cmp;
    }

    /**
     * Like compareX, but x values within e of each other count as equal; callers here only test
     * for a non-zero result.
     */
    private int compareXWithTolerance(com.ralrotro.drawing.geometry.TSConstPoint p1, com.ralrotro.drawing.geometry.TSConstPoint p2, double e)
    {
        int cmp = 0;
        if (p1.getX() + e < p2.getX())
            cmp = 1;
        if (p1.getX() > p2.getX() + e)
            cmp = -1;
        return cmp;
    }

    private int compareYWithTolerance(com.ralrotro.drawing.geometry.TSConstPoint p1, com.ralrotro.drawing.geometry.TSConstPoint p2, double e)
    {
        int cmp = 0;
        if (p1.getY() + e < p2.getY())
            cmp = 1;
        if (p1.getY() > p2.getY() + e)
            cmp = -1;
        return cmp;
    }

    // Returns the direction code of the segment along the expected axis,
    // -1 if it is not parallel to that axis and -2 if input is missing.
    private int classifySegment(com.ralrotro.drawing.geometry.TSConstPoint p1, com.ralrotro.drawing.geometry.TSConstPoint p2, int sequence, double e)
    {
        // sequence 0 expects a horizontal piece and 1 a vertical one, with e as the drift allowed
        // off the axis. Codes are 1 for rising x, 3 for falling x, 0 for rising y and 2 for
        // falling y; a zero-length piece gets 1 or 0. Example: (0,0) to (5,0.001) with e 0.01 and
        // sequence 0 gives 1.
        if (p1 == null || p2 == null || sequence == -1)
            return -2;
        if (sequence == 0)
        {
            if (compareYWithTolerance(p1, p2, e) != 0)
            {
                return -1;
            }
            else
            {
                int cmp = compareX(p1, p2);
                if (cmp == -1)
                {
                    return 3;
                }
                else if (cmp == 1)
                {
                    return 1;
                }
                else
                {
                    return 1;
                }
            }
        }
        else if (sequence == 1)
        {
            if (compareXWithTolerance(p1, p2, e) != 0)
            {
                return -1;
            }
            else
            {
                int cmp = compareY(p1, p2);
                if (cmp == -1)
                {
                    return 2;
                }
                else if (cmp == 1)
                {
                    return 0;
                }
                else
                {
                    return 0;
                }
            }
        }
        else
        {
            TSSystem.tsAssert(false);
            return -1;
        }
    }

    /**
     * Copies the drawing edge's polyline into points, drops runs of points buried inside the end
     * boxes, and pulls the two remaining ends into the end boxes. Returns 0 on success. Returns -1
     * when there is no drawing edge, a coordinate is NaN or fewer than two points remain.
     */
    public int buildPathFromEdge()
    {
        if (getDrawingEdge() == null)
            return -1;
        if (points != null)
            points = null;
        TSSystem.tsAssert(startNode() != null);
        TSSystem.tsAssert(endNode() != null);
        Iterator itr = getDrawingEdge().pathIterator();
        int size = 0;
        // An edge with n path nodes has n + 1 pieces and so n + 2 points: the first piece adds its
        // source and target, each later piece only its target.
        TSPoint[] gpoints = new TSPoint[getDrawingEdge().numberOfPathNodes() + 2];
        TSGEdge edge = (TSPEdge) itr.next();
        gpoints[size++] = new TSPoint(edge.getSourcePoint());
        gpoints[size++] = new TSPoint(edge.getTargetPoint());
        for (; itr.hasNext(); )
        {
            edge = (TSPEdge) itr.next();
            gpoints[size++] = new TSPoint(edge.getTargetPoint());
        }
        for (int index = 0; index < gpoints.length; index++)
        {
            double x = ((com.ralrotro.drawing.geometry.TSConstPoint) gpoints[index]).getX();
            double y = ((com.ralrotro.drawing.geometry.TSConstPoint) gpoints[index]).getY();
            if (Double.isNaN(x) || Double.isNaN(y))
                return -1;
        }
        int first = 0;
        // Advances first while both it and the next point lie strictly inside the first box, so
        // the kept run starts at the last interior point before the route leaves. The bound keeps
        // at least the last two points.
        for (; first < gpoints.length - 2 && firstNode().containsPointInterior(gpoints[first]) && firstNode().containsPointInterior(gpoints[first + 1]); first++)
        {
        }
        int last = gpoints.length - 1;
        // The same trimming from the back for the last box, stopping before it would reach first.
        for (; last - 1 > first && lastNode().containsPointInterior(gpoints[last]) && lastNode().containsPointInterior(gpoints[last - 1]); last--)
        {
        }
        if (last - first + 1 < 2)
        {
            return -1;
        }
        points = new TSPoint[last - first + 1];
        for (int a = first; a <= last; a++)
        {
            points[a - first] = gpoints[a];
        }
        TSPoint source = (TSPoint) points[0];
        // Clamps the first point into the first box. Example: a box with left 0, right 10, bottom
        // 0 and top 5 turns point (12, 3) into (10, 3).
        source.setX(Math.max(firstNode().left, Math.min(firstNode().right, ((com.ralrotro.drawing.geometry.TSConstPoint) source).getX())));
        source.setY(Math.max(firstNode().bottom, Math.min(firstNode().top, ((com.ralrotro.drawing.geometry.TSConstPoint) source).getY())));
        int index = points.length - 1;
        TSPoint target = (TSPoint) points[index];
        // The last point is clamped into the last box the same way; the points are shared with
        // gpoints and changed in place.
        target.setX(Math.max(lastNode().left, Math.min(lastNode().right, ((com.ralrotro.drawing.geometry.TSConstPoint) target).getX())));
        target.setY(Math.max(lastNode().bottom, Math.min(lastNode().top, ((com.ralrotro.drawing.geometry.TSConstPoint) target).getY())));
        TSSystem.tsAssert(firstNode().toRect().contains(points[0]));
        TSSystem.tsAssert(lastNode().toRect().contains(points[index]));
        return 0;
    }

    // Moves the point onto the side of the node that faces the given direction.
    static void clampToNode(TSPoint point, TSPoint mate, OrthogonalBox node, int side)
    {
        // side is the direction the route leaves the node, in classifySegment's codes, and only
        // one coordinate changes. A mate beyond the facing side puts the point on that side; a
        // mate within the node's span puts it on the opposite side; a mate behind the node trips
        // the assertion. Example: side 0 with bottom 0 and top 10 puts the point at y 10 for mate
        // y 15, or y 0 for mate y 4. Codes outside 0 to 3 leave the point as is.
        switch (side)
        {
            case 0:
                if (mate.getY() >= node.top)
                {
                    point.setY(node.top);
                }
                else if (mate.getY() >= node.bottom)
                {
                    point.setY(node.bottom);
                }
                else
                {
                    TSSystem.tsAssert(false);
                }
                break;
            case 1:
                if (mate.getX() >= node.right)
                {
                    point.setX(node.right);
                }
                else if (mate.getX() >= node.left)
                {
                    point.setX(node.left);
                }
                else
                {
                    TSSystem.tsAssert(false);
                }
                break;
            case 2:
                if (mate.getY() <= node.bottom)
                {
                    point.setY(node.bottom);
                }
                else if (mate.getY() <= node.top)
                {
                    point.setY(node.top);
                }
                else
                {
                    TSSystem.tsAssert(false);
                }
                break;
            case 3:
                if (mate.getX() <= node.left)
                {
                    point.setX(node.left);
                }
                else if (mate.getX() <= node.right)
                {
                    point.setX(node.right);
                }
                else
                {
                    TSSystem.tsAssert(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Takes a copy of the other edge's path, reversed when exactly one of the two edges is
     * inverted; if both are inverted, the copy is not reversed. Returns false when the other edge
     * has no path.
     */
    public boolean copyRoutingFrom(OrthogonalRoutingEdge other)
    {
        int a = 0;
        if (other.getRoutePath() == null)
            return false;
        boolean order = inverted;
        if (other.inverted)
            order = !order;
        path = other.getRoutePath().copy();
        if (order)
            path.reverse();
        return true;
    }

    /**
     * Turns points into an OrthogonalPath whose pieces alternate between horizontal and vertical,
     * snapping small drift onto the axis and keeping the ends on the end boxes. It needs points
     * from buildPathFromEdge. Returns -1 when points is missing, a piece is diagonal, two pieces
     * in a row share an axis or every piece is degenerate.
     */
    public int buildOrthogonalSegments()
    {
        if (getDrawingEdge() == null || firstNode() == null || lastNode() == null || points == null)
            return -1;
        path = null;
        path = new OrthogonalPath();
        RoutingSegment segment = null;
        com.ralrotro.drawing.geometry.TSConstPoint source = null;
        int sourceSide = -1;
        int prevSide = -1;
        int currSide = -1;
        int textSide = 0;
        int numPoints = points.length;
        // Local total of the point distances, separate from the totalLength field.
        double totalLength = 0;
        for (int k = 0; k < numPoints - 1; k++)
        {
            totalLength += (((com.ralrotro.drawing.geometry.TSConstPoint) points[k]).distance(points[k + 1]));
        }
        // The tolerance scales with the route: a polyline of length 500 allows 0.05 of drift off
        // an axis.
        double absError = totalLength / 10000;
        // find the axis of the first segment that is not degenerate
        int first = 0;
        // Finds the first piece that moves beyond tolerance: 0 if it runs horizontally, 1 if
        // vertically, and failure if it moves on both axes.
        while (first < numPoints - 1 && sourceSide < 0)
        {
            first++;
            if (compareXWithTolerance(points[first - 1], points[first], absError) != 0)
                sourceSide = 0;
            if (compareYWithTolerance(points[first - 1], points[first], absError) != 0)
            {
                if (sourceSide != -1)
                    return -1;
                sourceSide = 1;
            }
        }
        if (sourceSide == -1)
            return -1;
        // Axis expected for the piece from points[0] to points[1], chosen so that alternating from
        // it gives piece number first the axis just found. Example: first 2 and sourceSide 0 give
        // 1, so piece 1 is checked as vertical and piece 2 as horizontal.
        textSide = (sourceSide + first + 1) % 2;
        com.ralrotro.drawing.geometry.TSConstPoint target = points[0];
        // A route that starts and ends on the same box needs at least three pieces, so fewer than
        // four points fail.
        if (startNode() == endNode() && numPoints < 4)
            return -1;
        for (int index = 1; index < numPoints; index++)
        {
            source = target;
            target = points[index];
            prevSide = currSide;
            currSide = classifySegment(source, target, textSide, absError);
            if (currSide == -1)
                return -1;
            // On the first turn prevSide is -1, and -1 % 2 is -1 in Java, so the check passes;
            // after that it rejects two pieces in a row on the same axis.
            if (prevSide % 2 == currSide % 2)
                return -1;
            // The start point moves onto the first box's side facing the first piece, and the end
            // point onto the last box's side facing back along the last piece. Example: a last
            // piece with code 1 clamps with side 3.
            if (index == 1)
                clampToNode((TSPoint) source, (TSPoint) target, firstNode(), currSide);
            if (index == numPoints - 1)
                clampToNode((TSPoint) target, (TSPoint) source, lastNode(), (currSide + 2) % 4);
            // Even codes are vertical pieces and odd codes horizontal ones.
            switch (currSide % 2)
            {
                case 0:
                    if (((com.ralrotro.drawing.geometry.TSConstPoint) source).getX() == ((com.ralrotro.drawing.geometry.TSConstPoint) target).getX())
                    {
                        segment = new RoutingSegment(source, target, new Direction(currSide));
                        segment.ensureDirection();
                        path.addSegment(segment);
                    }
                    else
                    {
                        // Here the piece is within tolerance but not exactly vertical. The end is
                        // moved to the start's x unless this is the last piece and its start x
                        // lies outside the last box. Because target becomes the next source, the
                        // next piece then starts from the moved point.
                        if (index < numPoints - 1 || (source.getX() >= lastNode().left && source.getX() <= lastNode().right))
                        {
                            target = new TSPoint(((com.ralrotro.drawing.geometry.TSConstPoint) source).getX(), ((com.ralrotro.drawing.geometry.TSConstPoint) target).getY());
                            segment = new RoutingSegment(source, target, new Direction(currSide));
                            segment.ensureDirection();
                            path.addSegment(segment);
                        }
                        else if (index <= 1 && (!(target.getX() >= firstNode().left) || !(target.getX() <= firstNode().right)))
                        {
                            // split into two vertical parts joined by a horizontal jog
                            com.ralrotro.drawing.geometry.TSConstPoint mid1 = new TSPoint(((com.ralrotro.drawing.geometry.TSConstPoint) source).getX(), (((com.ralrotro.drawing.geometry.TSConstPoint) source).getY() + ((com.ralrotro.drawing.geometry.TSConstPoint) target).getY()) / 2);
                            com.ralrotro.drawing.geometry.TSConstPoint mid2 = new TSPoint(((com.ralrotro.drawing.geometry.TSConstPoint) target).getX(), (((com.ralrotro.drawing.geometry.TSConstPoint) source).getY() + ((com.ralrotro.drawing.geometry.TSConstPoint) target).getY()) / 2);
                            // Reached only for a one-piece path whose start x is outside the last
                            // box and whose end x is outside the first box. Example: source (0,0)
                            // and target (4,10) give pieces (0,0)-(0,5), (0,5)-(4,5) and
                            // (4,5)-(4,10).
                            segment = new RoutingSegment(source, mid1, new Direction(currSide));
                            segment.ensureDirection();
                            path.addSegment(segment);
                            // Jog code 3 when moving toward smaller x, otherwise 1.
                            if (mid1.getX() > mid2.getX())
                            {
                                segment = new RoutingSegment(mid1, mid2, new Direction(3));
                            }
                            else
                            {
                                segment = new RoutingSegment(mid1, mid2, new Direction(1));
                            }
                            segment.ensureDirection();
                            path.addSegment(segment);
                            segment = new RoutingSegment(mid2, target, new Direction(currSide));
                            segment.ensureDirection();
                            path.addSegment(segment);
                        }
                        else
                        {
                            // move the start of this segment and stretch the previous one to it
                            TSPoint moved = new TSPoint(target.getX(), source.getY());
                            // The end point stays fixed and the previous horizontal piece is
                            // lengthened to reach the moved start; with no previous piece, only
                            // the new piece is added.
                            if (segment != null)
                            {
                                segment.setEndPoint(moved);
                                segment.normalizeDirection();
                            }
                            segment = new RoutingSegment(moved, target, new Direction(currSide));
                            segment.ensureDirection();
                            path.addSegment(segment);
                        }
                    }
                    break;
                case 1:
                    // The horizontal case mirrors the vertical one with x and y swapped.
                    if (((com.ralrotro.drawing.geometry.TSConstPoint) source).getY() == ((com.ralrotro.drawing.geometry.TSConstPoint) target).getY())
                    {
                        segment = new RoutingSegment(source, target, new Direction(currSide));
                        segment.ensureDirection();
                        path.addSegment(segment);
                    }
                    else
                    {
                        if (index < numPoints - 1 || (source.getY() >= lastNode().bottom && source.getY() <= lastNode().top))
                        {
                            target = new TSPoint(((com.ralrotro.drawing.geometry.TSConstPoint) target).getX(), ((com.ralrotro.drawing.geometry.TSConstPoint) source).getY());
                            segment = new RoutingSegment(source, target, new Direction(currSide));
                            segment.ensureDirection();
                            path.addSegment(segment);
                        }
                        else if (index <= 1 && (!(target.getY() >= firstNode().bottom) || !(target.getY() <= firstNode().top)))
                        {
                            // split into two horizontal parts joined by a vertical jog
                            com.ralrotro.drawing.geometry.TSConstPoint mid1 = new TSPoint((((com.ralrotro.drawing.geometry.TSConstPoint) source).getX() + ((com.ralrotro.drawing.geometry.TSConstPoint) target).getX()) / 2, ((com.ralrotro.drawing.geometry.TSConstPoint) source).getY());
                            com.ralrotro.drawing.geometry.TSConstPoint mid2 = new TSPoint((((com.ralrotro.drawing.geometry.TSConstPoint) source).getX() + ((com.ralrotro.drawing.geometry.TSConstPoint) target).getX()) / 2, ((com.ralrotro.drawing.geometry.TSConstPoint) target).getY());
                            // Example: source (0,0) and target (10,4) give pieces ending at (5,0),
                            // (5,4) and (10,4).
                            segment = new RoutingSegment(source, mid1, new Direction(currSide));
                            segment.ensureDirection();
                            path.addSegment(segment);
                            // Jog code 2 when moving toward smaller y, otherwise 0.
                            if (mid1.getY() > mid2.getY())
                            {
                                segment = new RoutingSegment(mid1, mid2, new Direction(2));
                            }
                            else
                            {
                                segment = new RoutingSegment(mid1, mid2, new Direction(0));
                            }
                            segment.ensureDirection();
                            path.addSegment(segment);
                            segment = new RoutingSegment(mid2, target, new Direction(currSide));
                            segment.ensureDirection();
                            path.addSegment(segment);
                        }
                        else
                        {
                            // move the start of this segment and stretch the previous one to it
                            TSPoint moved = new TSPoint(source.getX(), target.getY());
                            if (segment != null)
                            {
                                segment.setEndPoint(moved);
                                segment.normalizeDirection();
                            }
                            segment = new RoutingSegment(moved, target, new Direction(currSide));
                            segment.ensureDirection();
                            path.addSegment(segment);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Flips the expected axis for the next piece.
            textSide = (textSide + 1) % 2;
        }
        // After the loop, inner boxes become waypoints and connectEndpoints attaches the ends. Its
        // exact equality tests rely on the clamping above having put the end points on box edges.
        updatePathPoints();
        connectEndpoints();
        path.validate();
        return 0;
    }

    /**
     * Turns the path into sweep events, one per horizontal piece, plus a RouteSegment for each
     * path point linked to its neighbours and end boxes. Returns null when there is no path, an
     * end box lacks a boundary or the path is empty. The SegmentOrder has to rank the path's
     * pieces and the end boxes' sides.
     */
    public List buildHierarchy(SegmentOrder order)
    {
        if (path == null)
            return null;
        if (firstNode() == null || lastNode() == null || firstNode().lowerBoundary == null || firstNode().upperBoundary == null || lastNode().lowerBoundary == null || lastNode().upperBoundary == null || getRoutePath().getSegmentCount() < 1)
            return null;
        // One record per path point: n pieces have n + 1 points.
        int num = getRoutePath().getSegmentCount() + 1;
        RouteSegment[] segment = new RouteSegment[num];
        RouteSegment hHier = null;
        RouteSegment passed = null;
        com.ralrotro.drawing.geometry.TSConstPoint point;
        int currSide = -1, prevSide = -1;
        int a;
        for (a = 0; a < num; a++)
        {
            prevSide = currSide;
            if (a < num - 1)
                currSide = path.getSegment(a).getDirection().getCode();
            else
                currSide = -1;
            point = path.getPoint(a);
            segment[a] = new RouteSegment();
            hHier = segment[a];
            // startCoord holds the point's x and endCoord its y.
            hHier.startCoord = point.getX();
            hHier.endCoord = point.getY();
            hHier.track = this;
            hHier.pathInfo = null;
            hHier.index = 0;
            hHier.level = 0;
            hHier.rightRegion = null;
            hHier.leftRegion = null;
            // rightRegion keeps the adjacent vertical piece and leftRegion the adjacent horizontal
            // one; since axes alternate, an inner point gets one of each.
            if (currSide == 0 || currSide == 2)
            {
                hHier.rightRegion = path.getSegment(a);
            }
            else if (currSide == 1 || currSide == 3)
            {
                hHier.leftRegion = path.getSegment(a);
            }
            if (prevSide == 0 || prevSide == 2)
            {
                hHier.rightRegion = path.getSegment(a - 1);
            }
            else if (prevSide == 1 || prevSide == 3)
            {
                hHier.leftRegion = path.getSegment(a - 1);
            }
            // index is 1 when a horizontal piece lies to the point's right (leaving rightward or
            // arriving leftward), -1 when it lies to the left, and 0 when there is none. level
            // does the same for a vertical piece above (1) or below (-1).
            if (currSide == 1 || prevSide == 3)
            {
                hHier.index = 1;
            }
            else if (currSide == 3 || prevSide == 1)
            {
                hHier.index = -1;
            }
            if (currSide == 0 || prevSide == 2)
            {
                hHier.level = 1;
            }
            else if (currSide == 2 || prevSide == 0)
            {
                hHier.level = -1;
            }
        }
        List sweeps = new LinkedList();
        int first;
        // A first point with no horizontal piece starts with a vertical piece. It is tied to the
        // first box's boundary event for the source side and to the next point, and pairing starts
        // at point 1.
        if (segment[0].index == 0)
        {
            hHier = segment[0];
            hHier.terminal = firstNode().getBoundaryFor(path.getSource());
            hHier.state = hHier.terminal.order;
            hHier.order = order.getSegmentOrder(path.getSegment(0));
            hHier.parent = segment[1];
            hHier.pathInfo = null;
            hHier.terminal.entries.add(hHier);
            first = 1;
            TSSystem.tsAssert(order.getSegmentOrder(firstNode().polygon.getFirstSide()) < hHier.order);
            TSSystem.tsAssert(order.getSegmentOrder(firstNode().polygon.getThirdSide()) > hHier.order);
        }
        else
        {
            first = 0;
        }
        // A first point with no vertical piece starts with a horizontal piece. Its parent is the
        // left or right edge of the first box's lower boundary, chosen by the source side's
        // direction code, 0 or 2.
        if (segment[0].level == 0)
        {
            SweepEvent con = firstNode().lowerBoundary;
            TSSystem.tsAssert(path.getSource() != null, "error: edge has no source connection");
            if (path.getSource().getDirection().getCode() == 0)
            {
                hHier = con.leftEdge;
            }
            else if (path.getSource().getDirection().getCode() == 2)
            {
                hHier = con.rightEdge;
            }
            else
            {
                TSSystem.tsAssert(false, "Error: first obstacle connection has no direction");
            }
            segment[0].order = hHier.order;
            segment[0].parent = hHier;
            TSSystem.tsAssert(order.getSegmentOrder(firstNode().polygon.getFourthSide()) < order.getSegmentOrder(path.getSegment(0)));
            TSSystem.tsAssert(order.getSegmentOrder(firstNode().polygon.getSecondSide()) > order.getSegmentOrder(path.getSegment(0)));
        }
        // The last point is handled alike; a last point with both kinds of piece set fails the
        // assertion.
        if (segment[num - 1].index == 0)
        {
            passed = segment[num - 1];
            passed.terminal = lastNode().getBoundaryFor(path.getTarget());
            passed.state = passed.terminal.order;
            passed.order = order.getSegmentOrder(path.getSegment(num - 2));
            passed.parent = segment[num - 2];
            passed.pathInfo = null;
            passed.terminal.entries.add(passed);
            TSSystem.tsAssert(order.getSegmentOrder(lastNode().polygon.getFirstSide()) < passed.order);
            TSSystem.tsAssert(order.getSegmentOrder(lastNode().polygon.getThirdSide()) > passed.order);
        }
        else if (segment[num - 1].level == 0)
        {
            SweepEvent con = lastNode().lowerBoundary;
            TSSystem.tsAssert(path.getTarget() != null, "error: edge has no target connection");
            if (path.getTarget().getDirection().getCode() == 0)
            {
                hHier = con.leftEdge;
            }
            else if (path.getTarget().getDirection().getCode() == 2)
            {
                hHier = con.rightEdge;
            }
            else
            {
                TSSystem.tsAssert(false, "Error: last obstacle connection has no direction");
            }
            segment[num - 1].order = hHier.order;
            segment[num - 1].parent = hHier;
            if (order.getSegmentOrder(lastNode().polygon.getFourthSide()) >= order.getSegmentOrder(path.getSegment(num - 2)))
            {
                // Diagnostic output when the last piece is not ranked between the last box's
                // fourth and second sides; the assertions below then fail.
                System.out.println("wrong ordering :B: " + order.getSegmentOrder(lastNode().polygon.getFourthSide()) + " >=" + order.getSegmentOrder(path.getSegment(num - 2)));
                System.out.println("ordering ::\n\t" + lastNode().polygon.getFourthSide().getId() + " " + order.getSegmentOrder(lastNode().polygon.getFourthSide()) + "\n\t" + lastNode().polygon.getSecondSide().getId() + " " + order.getSegmentOrder(lastNode().polygon.getSecondSide()));
                lastNode().polygon.getFourthSide().printSegment(true);
                path.getSegment(num - 2).printSegment(true);
                lastNode().polygon.dump(true);
                path.dump(true);
            }
            if (order.getSegmentOrder(lastNode().polygon.getSecondSide()) <= order.getSegmentOrder(path.getSegment(num - 2)))
            {
                System.out.println("wrong ordering :T: " + order.getSegmentOrder(lastNode().polygon.getSecondSide()) + " >=" + order.getSegmentOrder(path.getSegment(num - 2)));
                System.out.println("ordering ::\n\t" + lastNode().polygon.getFourthSide().getId() + " " + order.getSegmentOrder(lastNode().polygon.getFourthSide()) + "\n\t" + lastNode().polygon.getSecondSide().getId() + " " + order.getSegmentOrder(lastNode().polygon.getSecondSide()));
                System.out.println("wrong ordering::");
                lastNode().polygon.getSecondSide().printSegment(true);
                path.getSegment(num - 2).printSegment(true);
                lastNode().polygon.dump(true);
                path.dump(true);
            }
            TSSystem.tsAssert(order.getSegmentOrder(lastNode().polygon.getFourthSide()) < order.getSegmentOrder(path.getSegment(num - 2)));
            TSSystem.tsAssert(order.getSegmentOrder(lastNode().polygon.getSecondSide()) > order.getSegmentOrder(path.getSegment(num - 2)));
        }
        else
        {
            TSSystem.tsAssert(false, "Error: last obstacle connection has both directions");
        }
        // Walks the points in pairs joined by a horizontal piece. Example: pieces up, right, up
        // give four points. Point 0 has only a vertical piece, so first is 1, and the single pair
        // (1, 2) becomes one sweep with point 1 as leftEdge, since its index is 1.
        while (first + 1 < num)
        {
            SweepEvent sweep = new SweepEvent();
            sweeps.add(sweep);
            // The sweep sits at the horizontal piece's y, spans its two x values and carries its
            // order; both points refer back to it.
            sweep.position = segment[first].endCoord;
            sweep.owner = this;
            sweep.weight = 0;
            sweep.entries = new TreeSet();
            sweep.order = order.getSegmentOrder(path.getSegment(first));
            segment[first].state = sweep.order;
            segment[first].terminal = sweep;
            segment[first + 1].state = sweep.order;
            segment[first + 1].terminal = sweep;
            if (segment[first].index == 1 && segment[first + 1].index == -1)
            {
                sweep.minimum = segment[first].startCoord;
                sweep.maximum = segment[first + 1].startCoord;
                sweep.leftEdge = segment[first];
                sweep.rightEdge = segment[first + 1];
            }
            else if (segment[first].index == -1 && segment[first + 1].index == 1)
            {
                sweep.minimum = segment[first + 1].startCoord;
                sweep.maximum = segment[first].startCoord;
                sweep.leftEdge = segment[first + 1];
                sweep.rightEdge = segment[first];
            }
            else
            {
                TSSystem.tsAssert(false);
            }
            // A point with a vertical piece takes as parent the point at that piece's other end,
            // and that piece's order as its own.
            if (segment[first].level != 0)
            {
                segment[first].parent = segment[first - 1];
                segment[first].order = order.getSegmentOrder(path.getSegment(first - 1));
            }
            if (segment[first + 1].level != 0)
            {
                segment[first + 1].parent = segment[first + 2];
                segment[first + 1].order = order.getSegmentOrder(path.getSegment(first + 1));
            }
            // The left end has to rank below the right end; otherwise diagnostics are printed and
            // the assertion fails.
            if (sweep.leftEdge.order >= sweep.rightEdge.order)
            {
                System.out.println(sweep.leftEdge.order + ";" + sweep.rightEdge.order);
                System.out.println("right hSeg ::");
                logSegmentOrder(sweep.rightEdge.leftRegion, order);
                System.out.println("left hSeg ::");
                logSegmentOrder(sweep.leftEdge.leftRegion, order);
                System.out.println("right vSeg ::");
                logSegmentOrder(sweep.rightEdge.rightRegion, order);
                System.out.println("left vSeg ::");
                logSegmentOrder(sweep.leftEdge.rightRegion, order);
                dump();
                TSSystem.tsAssert(false);
            }
            first += 2;
        }
        return sweeps;
    }

    /**
     * Collects connection pairs: the source side's min and max connections around the first piece,
     * the target side's around the last piece, then each piece's own min and max connection. That
     * gives four pairs plus one per piece; the result is empty when owner is null.
     */
    public Collection getSegmentPairs()
    {
        Collection pairs = new ArrayList();
        if (owner != null)
        {
            TSSystem.tsAssert(owner.polygon != null);
            RoutingSegment segment = getRoutePath().getFirstSegment();
            OrientedSegment source = getRoutePath().getSource();
            pairs.add(new EndpointPair(source.getMinConnection(), segment));
            pairs.add(new EndpointPair(segment, source.getMaxConnection()));
            segment = getRoutePath().getLastSegment();
            OrientedSegment target = getRoutePath().getTarget();
            pairs.add(new EndpointPair(target.getMinConnection(), segment));
            pairs.add(new EndpointPair(segment, target.getMaxConnection()));
            List segs = getRoutePath().getSegments();
            for (Iterator itr = segs.iterator(); itr.hasNext();)
            {
                OrientedSegment orientedSegment = (OrientedSegment) itr.next();
                pairs.add(new EndpointPair(orientedSegment.getMinConnection(), orientedSegment.getMaxConnection()));
            }
        }
        return pairs;
    }

    /**
     * Inverse of a route's weight, walking the chain from the given entry through previous. Each
     * box adds its larger dimension, each step adds the distance between consecutive boxes, and
     * the sum is raised to at least totalLength. Example: one entry on a 4 by 10 box gives 10;
     * with totalLength 25 the result is 1/25 = 0.04. A zero weight returns 1.
     */
    public double computeInverseCost(ObstacleRoute segment)
    {
        OrthogonalBox node1 = segment.owner;
        OrthogonalBox node2 = null;
        double weight = 0;
        // The given entry's box is counted first, and the loop adds each later box in the chain.
        segment = segment.previous;
        weight += Math.max(node1.right - node1.left, node1.top - node1.bottom);
        for (; segment != null; )
        {
            node2 = node1;
            node1 = segment.owner;
            weight += node2.distanceTo(node1) + Math.max(node1.right - node1.left, node1.top - node1.bottom);
            segment = segment.previous;
        }
        weight = Math.max(weight, totalLength);
        if (weight == 0)
            return 1;
        else
            return 1 / weight;
    }

    /**
     * Largest depth among the nodes, or 0 for an empty list.
     */
    public int maxNodeOrder()
    {
        int order = 0;
        for (Iterator itr = nodes.iterator(); itr.hasNext();)
        {
            OrthogonalBox node = (OrthogonalBox) itr.next();
            order = Math.max(node.depth, order);
        }
        return order;
    }

    /**
     * Lists ObstacleRoute entries for node1 and its owners up to, but not including, node2, which
     * is expected to be node1 or one of its owners; node1 == node2 gives an empty list. With
     * direction true, the list runs from the top ancestor down to node1 and each cost comes from
     * the owner's environment. With false, it runs from node1 upward and uses the node's own
     * environment.
     */
    private List createSegmentChain(OrthogonalBox node1, boolean direction, OrthogonalBox node2)
    {
        LinkedList path = new LinkedList();
        OrthogonalBox node = node1;
        ObstacleRoute segment;
        for (; node != node2; )
        {
            segment = new ObstacleRoute();
            segment.owner = node;
            segment.previous = null;
            // Defaults: mask stays -1 until assignHierarchy numbers the chain, and directions 15
            // allows all four sides.
            segment.mask = -1;
            segment.directions = 15;
            if (direction)
            {
                segment.environmentCost = node.owner.sumEnvironment();
                segment.obstacleDir = 1;
                path.addFirst(segment);
            }
            else
            {
                segment.environmentCost = node.sumEnvironment();
                segment.obstacleDir = -1;
                path.addLast(segment);
            }
            node = node.owner;
        }
        return path;
    }

    /**
     * Builds hierarchy as one chain for the whole route. For each pair of neighbouring boxes in
     * canonical order, the chain climbs from the earlier box to their meeting ancestor and then
     * descends to the later box.
     */
    void assignHierarchy()
    {
        LinkedList path = new LinkedList();
        Iterator itr;
        LinkedList nodes = this.nodes;
        OrthogonalBox a, b, t;
        if (inverted)
        {
            nodes = new LinkedList();
            for (itr = this.nodes.iterator(); itr.hasNext();)
            {
                Object node = itr.next();
                nodes.addFirst(node);
            }
        }
        int index = 0;
        for (itr = nodes.iterator(), a = (OrthogonalBox) itr.next(); itr.hasNext();)
        {
            b = a;
            a = (OrthogonalBox) itr.next();
            // Starts at the common ancestor and climbs past it while it is a connector or node
            // that is itself the start box (as the earlier one) or the end box (as the later one),
            // so an end box is not its own meeting point.
            for (t = a.findCommonAncestor(b); (t.isConnector() || t.isNode()) && ((b == startNode() && b == t) || (a == endNode() && a == t)); t = t.owner)
            {
            }
            // Goes one more step up when the meeting box is a node and the pair touches an end.
            if (t.isNode() && (b == startNode() || a == endNode()))
            {
                t = t.owner;
            }
            List beg = createSegmentChain(b, false, t);
            // The earlier box heads the upward chain and gets its canonical side mask; the later
            // box ends the downward chain and gets the mask of the next position.
            if (!beg.isEmpty())
            {
                ((ObstacleRoute) beg.get(0)).directions = orientedSideOf(index);
                path.addAll(beg);
            }
            // index counts canonical positions, so b sits at index and a at index + 1.
            index++;
            List end = createSegmentChain(a, true, t);
            if (!end.isEmpty())
            {
                ((ObstacleRoute) end.get(end.size() - 1)).directions = orientedSideOf(index);
                path.addAll(end);
            }
        }
        // number the chain and link each entry to the one after it
        int mask = 0;
        // Masks count from 1 in chain order, and the last entry keeps the null link it was created
        // with.
        ObstacleRoute route = null;
        for (itr = path.iterator(); itr.hasNext();)
        {
            mask++;
            ObstacleRoute prev = route;
            route = (ObstacleRoute) itr.next();
            route.mask = mask;
            if (prev != null)
            {
                prev.previous = route;
            }
        }
        // The head's inverse cost becomes the distance weight before costs are propagated from the
        // head.
        ObstacleRoute segment = (ObstacleRoute) path.getFirst();
        routingInfo.distanceWeight = computeInverseCost(segment);
        segment.propagateCosts(routingInfo);
        hierarchy = segment;
    }

    /**
     * Without parameters of its own, the edge takes a copy of props; otherwise props fills in
     * defaults. scale returns to 1 and baseOffset follows the crossing weight.
     */
    public void mergeRoutingInfo(RouteParams props)
    {
        if (routingInfo == null)
            routingInfo = props.copy();
        else
            routingInfo.mergeDefaults(props);
        scale = 1;
        baseOffset = routingInfo.crossingWeight;
    }

    /**
     * Feeds sideOf for position 0; inverted is not recomputed.
     */
    public void setSourceSide(int side)
    {
        routingInfo.setAllowedDirections(side);
    }

    /**
     * Feeds sideOf for the last position; inverted is not recomputed.
     */
    public void setTargetSide(int side)
    {
        routingInfo.setBlockedDirections(side);
    }

    /**
     * Attaches the path's ends to sides of the end boxes. A horizontal first piece leaves through
     * the first side when the start x equals left exactly, or the third side when it equals right.
     * A vertical one leaves through the fourth side at bottom or the second at top. A zero-width
     * or zero-height box takes the side whose code is the direction rotated clockwise. The target
     * end mirrors this with a counterclockwise rotation. Returns -1 without a path or end box.
     */
    public int connectEndpoints()
    {
        if (getLayoutInfo() == null || firstNode() == null || lastNode() == null)
            return -1;
        SegmentCycle polygon = firstNode().getPolygon();
        Direction ndir = new Direction(getRoutePath().getFirstSegment().getDirection());
        TSConstPoint point = getRoutePath().getPoint(0);
        if (ndir.isHorizontal())
        {
            if (firstNode().right == firstNode().left)
            {
                ndir.rotateClockwise();
                getRoutePath().setSource((OrientedSegment) polygon.getSegment(ndir.getCode()));
            }
            else if (point.getX() == firstNode().left)
            {
                getRoutePath().setSource((OrientedSegment) polygon.getFirstSide());
            }
            else if (point.getX() == firstNode().right)
            {
                getRoutePath().setSource((OrientedSegment) polygon.getThirdSide());
            }
            else
            {
                TSSystem.tsAssert(false, "Cannot connect edge:Bad edge source segment");
            }
        }
        else if (ndir.isVertical())
        {
            if (firstNode().top == firstNode().bottom)
            {
                ndir.rotateClockwise();
                getRoutePath().setSource((OrientedSegment) polygon.getSegment(ndir.getCode()));
            }
            else if (point.getY() == firstNode().bottom)
            {
                getRoutePath().setSource((OrientedSegment) polygon.getFourthSide());
            }
            else if (point.getY() == firstNode().top)
            {
                getRoutePath().setSource((OrientedSegment) polygon.getSecondSide());
            }
            else
            {
                TSSystem.tsAssert(false, "Cannot connect edge:Bad edge source segment");
            }
        }
        else
        {
            TSSystem.tsAssert(false, "Cannot connect edge:Bad edge source segment");
        }
        polygon = lastNode().getPolygon();
        ndir = new Direction(getRoutePath().getLastSegment().getDirection());
        // The last point's index equals the segment count.
        point = getRoutePath().getPoint(getRoutePath().getSegmentCount());
        if (ndir.isHorizontal())
        {
            if (lastNode().right == lastNode().left)
            {
                ndir.rotateCounterClockwise();
                getRoutePath().setTarget(polygon.getSegment(ndir.getCode()));
            }
            else if (point.getX() == lastNode().left)
            {
                getRoutePath().setTarget(polygon.getFirstSide());
            }
            else if (point.getX() == lastNode().right)
            {
                getRoutePath().setTarget(polygon.getThirdSide());
            }
            else
            {
                TSSystem.tsAssert(false, "Cannot connect edge:Bad edge target segment");
            }
        }
        else if (ndir.isVertical())
        {
            if (lastNode().top == lastNode().bottom)
            {
                ndir.rotateCounterClockwise();
                getRoutePath().setTarget(polygon.getSegment(ndir.getCode()));
            }
            else if (point.getY() == lastNode().bottom)
            {
                getRoutePath().setTarget(polygon.getFourthSide());
            }
            else if (point.getY() == lastNode().top)
            {
                getRoutePath().setTarget(polygon.getSecondSide());
            }
            else
            {
                TSSystem.tsAssert(false, "Cannot connect edge:Bad edge target segment");
            }
        }
        else
        {
            TSSystem.tsAssert(false, "Cannot connect edge:Bad edge target segment");
        }
        return 0;
    }

    /**
     * Hands the path the layout info of every inner box as waypoints, skipping the first entry and
     * any entry that is the last box.
     */
    public void updatePathPoints()
    {
        LinkedList points = new LinkedList();
        Iterator iterator = nodes.iterator();
        iterator.next();
        while (iterator.hasNext())
        {
            OrthogonalBox node = (OrthogonalBox) iterator.next();
            if (node != lastNode())
                points.addLast(node.getLayoutInfo());
        }
        if (path != null)
            path.setWaypoints(points);
    }

    public OrthogonalPath getRoutePath()
    {
        return (OrthogonalPath) getLayoutInfo();
    }

    /**
     * true only when a path was dropped.
     */
    public boolean removePath()
    {
        boolean status = false;
        if (path != null)
        {
            path = null;
            status = true;
        }
        return status;
    }

    /**
     * Replaces the drawing edge's bends with the inner path points, starting from the source
     * piece; each new bend splits the current piece, and the next bend goes on its out piece. The
     * router then clips the ends against the first and last segments. Returns -1 without a drawing
     * edge or path.
     */
    public int applyPathToEdge()
    {
        if (getDrawingEdge() == null)
            return -1;
        if (getRoutePath() == null)
            return -1;
        // Point count is segment count plus one, so a one-segment path adds no bends.
        int count = path.getSegmentCount() + 1;
        if (count >= 2)
        {
            TSPEdge edge = getDrawingEdge().getSourceEdge();
            getDrawingEdge().discardAllPathNodes();
            for (int index = 1; index < count - 1; index++)
            {
                edge = getDrawingEdge().addPathNode(edge, new TSPoint(path.getPoint(index))).getOutEdge();
            }
            router.clipSource(firstNode(), getDrawingEdge(), getLayoutInfo().getSegment(0));
            router.clipTarget(lastNode(), getDrawingEdge(), getLayoutInfo().getSegment(count - 2));
            return 0;
        }
        else
        {
            return -1;
        }
    }

    public RoutingPath getLayoutInfo()
    {
        return path;
    }

    /**
     * Drops the hierarchy, then empties and releases the node list; accessors that read nodes
     * cannot be used afterwards.
     */
    public void dispose()
    {
        if (this == null)
            return;
        hierarchy = null;
        nodes.clear();
        nodes = null;
    }

    /**
     * Prints orientation, weight, side masks, path points and hierarchy to standard output.
     */
    public void dump()
    {
        System.out.println("TSRoutingEdge");
        System.out.print("Inveted=");
        System.out.println(inverted);
        System.out.print("Weight=");
        System.out.println(weight);
        System.out.print("SourceSides:");
        System.out.print(routingInfo.allowedDirections);
        System.out.print(" TargetSides:");
        System.out.println(routingInfo.blockedDirections);
        int a;
        if (path != null)
        {
            System.out.println("Path:");
            for (a = 0; a <= path.getSegmentCount(); a++)
            {
                System.out.print("P");
                System.out.print(a);
                System.out.print(":X=");
                System.out.print(path.getPoint(a).getX());
                System.out.print(";Y=");
                System.out.println(path.getPoint(a).getY());
            }
        }
        if (hierarchy != null)
        {
            System.out.println("Hierarchy:");
            hierarchy.print(true);
        }
    }

    /**
     * Prints a segment's rank, the segment and its container; null is ignored.
     */
    public void logSegmentOrder(RoutingSegment segment, SegmentOrder order)
    {
        if (segment != null)
        {
            System.out.println("order " + order.getSegmentOrder(segment) + "; ");
            segment.printSegment(true);
            segment.getContainer().dump(true);
        }
    }
}
