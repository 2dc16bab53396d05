/*
 * Routes one edge at a time as orthogonal polyline geometry, using a best-first search over
 * routing segments held in a cost-ordered TreeSet. route resets the queue and best weight and
 * calls routeEdge. routeEdge sends a two-port loop on a single box to routeTwoPortEdge; for any
 * other edge it seeds the queue from the source's ring of connection segments and keeps taking the
 * cheapest segment. Each taken segment goes through propagate, processIntersections, resolveTrack,
 * advanceSegment, expandSegment and insertPosition; insertPosition records the best route when a
 * queued cost has no parent. buildEdgeGeometry then follows the cost.segment back-links from that
 * route to the source, turns them into aligned RouteSideRange objects and has buildRoute make the
 * path. The static intervals array and scratchState are shared by every instance, and each
 * candidate in processIntersections overwrites scratchState.
 */
package com.ralrotro.algorithm.layout.jlayout.routing.orthogonal;

import com.ralrotro.algorithm.layout.jlayout.routing.util.OrthogonalPath;
import com.ralrotro.algorithm.layout.jlayout.routing.util.Direction;
import com.ralrotro.algorithm.layout.jlayout.routing.util.OrientedSegment;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingGeometry;
import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.util.TSSystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

public class OrthogonalEdgeRouter {
    /**
     * Segments waiting to be expanded; first() is the cheapest. A segment's place in a TreeSet is
     * fixed when it is added, so every method here removes a segment before changing its cost,
     * then adds it again.
     */
    public TreeSet queue;
    /**
     * Stamped into cost.id by insertPosition and incremented after each insert; routeEdge sets it
     * back to 0 for each edge.
     */
    public int sequence;
    RectangleDecomposition grid;
    public OrthogonalRoutingEdge edge;
    /**
     * expandSegment drops any candidate whose total cost is at least this value; insertPosition
     * lowers it when a segment reaches the target. route and routeEdge set it to positive infinity
     * before each search.
     */
    double bestWeight = 1e200;
    /**
     * The last segment queued with a null cost.parent; buildEdgeGeometry walks back from it.
     */
    RoutingSegment bestRoute = null;
    public double scale = 1.0;
    /**
     * Starts as a fresh RouteParams; routeEdge replaces it with the routed edge's routingInfo, so
     * later scale changes go to that edge's object.
     */
    public RouteParams settings;
    /**
     * Running total of search iterations over all edges routed by this instance; it is never reset
     * here.
     */
    int iterations = 0;
    /**
     * Counts seeded segments plus every call to expandSegment, including calls that get pruned; it
     * is reset per edge and printed when verbose.
     */
    int positionCount = 0;
    int visitCount = 0;
    /**
     * The constructor sets 0; a value of -1 makes reset return without clearing anything.
     */
    int state;
    /**
     * Longest source connection segment, capped at edge.scale; recomputed at the start of each
     * routeEdge call.
     */
    double maxSourceLength = 0.0;
    double maxTargetLength = 0.0;
    public boolean verbose = true;
    public boolean debug = false;

    /**
     * Filled by clipRange with the low and high ends of the sub-range a piece should keep;
     * expandSegment reads it right after the call, before any other call can overwrite it.
     */
    static double[] intervals = new double[2];
    /**
     * Reset and rebuilt by processIntersections for each candidate, then changed by advanceSegment
     * and expandSegment. insertPosition copies it into the segment's own cost, so queued segments
     * keep their own values while this object is reused.
     */
    static SegmentCost scratchState = new SegmentCost();
    /**
     * Reused buffers for the start and end of the connection being tested in processIntersections,
     * so no points are allocated per call.
     */
    TSPoint pointA;
    TSPoint pointB;
    SegmentCost tmpState;

    /**
     * Starts with an empty queue, state 0 and default settings; the grid supplies the splitting
     * operations used during the search.
     */
    public OrthogonalEdgeRouter(RectangleDecomposition grid) {
        pointA = new TSPoint();
        pointB = new TSPoint();
        tmpState = new SegmentCost();
        this.grid = grid;
        this.queue = new TreeSet<RoutingSegment>();
        state = 0;
        settings = new RouteParams();
    }

    boolean lessThan(double value, double limit) {
        return value < limit;
    }

    /**
     * Clears the queue and drops the queue and grid references, leaving both fields null
     * afterwards; state -1 leaves everything as it is.
     */
    void reset() {
        if (state == -1) {
            return;
        }
        this.queue.clear();
        this.queue = null;
        this.grid = null;
        this.state = 0;
    }

    /**
     * Queues a segment with the given cost. Returns 2 when the segment reaches the target, 1 otherwise.
     */
    int insertPosition(RoutingSegment segment, SegmentCost cost) {
        // checkValid runs before anything else, so an invalid cost is reported before the queue or
        // the segment is touched.
        cost.checkValid();
        // A rank above zero means pieces have already been queued from this segment. When it is
        // chained to a rank-0 neighbour that has the same parent segment (which the asserts
        // check), the update is moved to the neighbour returned by getNextNeighbor or
        // getPrevNeighbor.
        if (segment.rank > 0) {
            if (segment.prevInChain != null) {
                TSSystem.tsAssert(segment.prevInChain.rank == 0);
                TSSystem.tsAssert(segment.cost.segment == segment.prevInChain.cost.segment);
                segment = segment.getNextNeighbor(this.queue);
            } else if (segment.nextInChain != null) {
                TSSystem.tsAssert(segment.nextInChain.rank == 0);
                TSSystem.tsAssert(segment.cost.segment == segment.nextInChain.cost.segment);
                segment = segment.getPrevNeighbor(this.queue);
            }
        }
        // The segment must leave the queue before its cost changes, or the TreeSet would keep it
        // at its old position.
        if (this.queue.contains(segment)) {
            this.queue.remove(segment);
        }
        // Detaching from its chain and setting rank to 0 makes the segment a fresh leaf before it
        // takes the copied cost.
        segment.unlinkChain();
        segment.rank = 0;
        segment.cost.copyFrom(cost);
        // The parent's rank counts pieces queued from it. A count above zero sends the
        // parent down the merge path here and the split path in expandSegment.
        ++segment.cost.segment.rank;
        // Each insert gets the next sequence number, so ids on one edge increase in the order
        // segments are queued.
        segment.cost.id = this.sequence;
        ++this.sequence;
        // updateCost runs before add, so the segment enters the TreeSet at its final position.
        segment.updateCost(this);
        this.queue.add(segment);
        // A null parent marks a cost that has reached the target. Its total becomes bestWeight,
        // which then prunes costlier candidates in expandSegment, and the caller sees return value
        // 2.
        if (segment.cost.parent == null) {
            this.bestWeight = segment.cost.totalCost;
            this.bestRoute = segment;
            return 2;
        }
        return 1;
    }

    /**
     * Applies one candidate cost to the pieces of a connection that overlap [cost.low, cost.high],
     * splitting pieces so only the overlapped part takes the new cost. In this class cost is
     * always the static scratch state.
     */
    void expandSegment(final ConnectionSegment connection, final SegmentCost cost) {
        // Counted even when the candidate is pruned on the next line, so positionCount measures
        // attempts rather than insertions.
        ++this.positionCount;
        // A candidate that cannot beat the best complete route is dropped before any piece is
        // split.
        if (cost.totalCost >= this.bestWeight) {
            return;
        }
        RoutingSegment segment = connection.firstPoint;
        RoutingSegment lastInserted = null;
        // info records which edge the connection's pieces belong to. Pieces left by another edge
        // are cleared once; pieces seeded by routeEdge for the current edge already carry this
        // edge, so they are kept.
        if (connection.info != this.edge) {
            connection.clearPoints();
            connection.info = this.edge;
        }
        segment = connection.firstPoint;
        // Ensures a piece exists for cost.parent when the connection has none yet, or when its
        // first piece belongs to a parent of smaller mask. The loop below then skips to the
        // first piece of cost.parent.
        if (segment == null || (segment.cost.parent != null && (cost.parent == null || segment.cost.parent.mask < cost.parent.mask))) {
            segment = connection.addPoint(cost.parent);
        }
        while (segment != null && segment.cost.parent != cost.parent) {
            segment = segment.prev;
        }
        int counter = 0;
        // The walk goes backwards through prev over the run of pieces that share cost.parent. next
        // is saved before any split or merge, so changes to segment do not alter where the walk
        // goes next.
        while (segment != null && segment.cost.parent == cost.parent) {
            final RoutingSegment next = segment.prev;
            if (++counter > 10) {
                counter = 0;
            }
            // Only fully disjoint pieces are skipped. Piece [0,5] against cost [6,9] is skipped,
            // while piece [0,5] against [5,9] touches at 5 and goes on to clipRange.
            if (segment.high < cost.low || segment.low > cost.high) {
                segment = next;
            }
            else {
                // The return value picks the split pattern and intervals holds the sub-range. Case
                // 0 may split on both sides, case 1 splits at intervals[1] first, and case 2
                // splits at intervals[0] first. Any other value leaves the piece whole, and -1
                // skips the insertion.
                int clipRange = segment.clipRange(cost, this, OrthogonalEdgeRouter.intervals);
                switch (clipRange) {
                    case 0: {
                        // A zero-width sub-range at the low end of a piece that has width and a
                        // next piece is not inserted. For piece [2,8] with intervals [2,2] and
                        // next set, clipRange becomes -1.
                        if (OrthogonalEdgeRouter.intervals[0] == OrthogonalEdgeRouter.intervals[1] && OrthogonalEdgeRouter.intervals[0] == segment.low && segment.low != segment.high && segment.next != null) {
                            clipRange = -1;
                            break;
                        }
                        if (OrthogonalEdgeRouter.intervals[0] > segment.low) {
                            // Splitting first at intervals[0] and then at intervals[1] leaves
                            // segment covering [intervals[0], intervals[1]], so only the
                            // overlapped part takes the new cost.
                            segment = this.grid.splitInterval(segment, OrthogonalEdgeRouter.intervals[0]);
                        }
                        if (OrthogonalEdgeRouter.intervals[1] < segment.high) {
                            this.grid.splitInterval(segment, OrthogonalEdgeRouter.intervals[1]);
                            segment = segment.swapWithPrev(this.queue);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        this.grid.splitInterval(segment, OrthogonalEdgeRouter.intervals[1]);
                        segment = segment.swapWithPrev(this.queue);
                        if (OrthogonalEdgeRouter.intervals[0] > segment.low) {
                            segment = this.grid.splitInterval(segment, OrthogonalEdgeRouter.intervals[0]);
                            break;
                        }
                        break;
                    }
                    case 2: {
                        segment = this.grid.splitInterval(segment, OrthogonalEdgeRouter.intervals[0]);
                        if (OrthogonalEdgeRouter.intervals[1] < segment.high) {
                            this.grid.splitInterval(segment, OrthogonalEdgeRouter.intervals[1]);
                            segment = segment.swapWithPrev(this.queue);
                            break;
                        }
                        break;
                    }
                }
                // The piece that will take the new cost leaves the queue first, because its cost
                // is about to change.
                if (clipRange != -1) {
                    if (this.queue.contains(segment)) {
                        this.queue.remove(segment);
                    }
                    // A piece with rank above zero already has pieces queued from it. It is split
                    // at its own low, taken out of the queue, and the piece returned by the split
                    // takes the new cost in its place.
                    if (segment.rank > 0) {
                        final RoutingSegment split = this.grid.splitInterval(segment, segment.low);
                        segment.removeFromSet(this.queue);
                        segment = split;
                    }
                    // a piece right after the one just queued is folded into it
                    if (segment.next != null && lastInserted == segment.next) {
                        lastInserted.mergeWithPrev(this.queue);
                        if (this.queue.contains(lastInserted)) {
                            this.queue.remove(lastInserted);
                        }
                        lastInserted.updateCost(this);
                        this.queue.add(lastInserted);
                    }
                    else {
                        // The return value is not needed here, because insertPosition already
                        // records bestRoute and bestWeight itself.
                        this.insertPosition(segment, cost);
                        lastInserted = segment;
                    }
                }
                segment = next;
            }
        }
    }

    /**
     * Finishes a candidate built by processIntersections and passes it to expandSegment. With no
     * hierarchy, a cost whose mode is not 0 is charged a distance cost over min(spacing,
     * extent/2), scaled by the tile's cost; for example spacing 4 and extent 6 use 3. With a
     * hierarchy, the range is clamped to the target tile's distances along the connection side.
     * assignParent runs before expandSegment because expandSegment picks pieces by cost.parent.
     */
    void advanceSegment(final ConnectionSegment connection, final SegmentCost cost, final ObstacleRoute hierarchy) {
        if (hierarchy == null) {
            if (cost.mode != 0) {
                cost.accumulated += this.settings.distanceCost(Math.min(this.settings.spacing, cost.getExtent() / 2.0), cost.distance) * connection.fromTile.cost;
            }
        }
        else {
            cost.clampRange(connection.toTile.getPrevDistance(((OrientedPoint)connection).side), connection.toTile.getNextDistance(((OrientedPoint)connection).side), this, ((OrientedPoint)connection).side);
        }
        cost.assignParent(this, ((OrientedPoint)connection).side, hierarchy, connection.ray);
        cost.evaluate(this, ((OrientedPoint)connection).side, connection.ray);
        this.expandSegment(connection, cost);
    }

    /**
     * Starts a candidate by copying segment's cost into cost and limiting it along segment's
     * direction. It sets cost.segment to segment, the back-link that buildEdgeGeometry and
     * printSegments later follow, and resets state to 0. It returns the hierarchy the candidate
     * should use.
     */
    ObstacleRoute resolveTrack(final SegmentCost cost, final RoutingSegment segment, final ConnectionSegment connection) {
        ObstacleRoute obstacleRoute = segment.cost.parent;
        cost.copyFrom(segment.cost);
        cost.updateLimits(this, segment.getDirection(), segment.channel.ray);
        TSSystem.tsAssert(segment.channel != null);
        cost.segment = segment;
        cost.state = 0;
        // For a connection owned by port bounds: if segment's parent has the same owner, is
        // enabled for this connection and its obstacleDir equals the connection's kind, the
        // candidate moves up to parent.previous. Otherwise it keeps the parent and pays the port's
        // low cost for kind -1 or its high cost for kind 1.
        if (connection.owner != null) {
            if (segment.cost.parent != null && segment.cost.parent.owner == connection.owner && segment.cost.parent.isEnabledFor(connection) && segment.cost.parent.obstacleDir == connection.kind) {
                obstacleRoute = segment.cost.parent.previous;
            }
            else {
                obstacleRoute = segment.cost.parent;
                if (connection.kind == -1) {
                    cost.accumulated += ((PortBounds)connection.owner).low;
                }
                else if (connection.kind == 1) {
                    cost.accumulated += ((PortBounds)connection.owner).high;
                }
                else {
                    TSSystem.tsAssert(false);
                }
            }
        }
        return obstacleRoute;
    }

    /**
     * Builds every candidate for carrying segment across one connection of its target tile and
     * sends each through advanceSegment. A segment whose cost has no parent has already reached
     * the target, so nothing is built from it.
     */
    void processIntersections(final RoutingSegment segment, final ConnectionSegment connection) {
        if (segment == null || connection == null || segment.cost.parent == null) {
            return;
        }
        double minX = 0.0;
        double maxX = 0.0;
        double minY = 0.0;
        double maxY = 0.0;
        // side is the connection's side relative to segment's direction and picks one of four
        // cases. Cases 0 and 2 can build up to three candidates each (the overlap, the part below
        // cost.low and the part above cost.high); cases 1 and 3 build one.
        final int side = segment.getRelativeSide(((OrientedPoint)connection).side);
        final double width = segment.getPrimarySpan();
        segment.getSecondarySpan();
        OrthogonalEdgeRouter.scratchState.reset();
        TSSystem.tsAssert(segment.channel.fromTile.isValid());
        TSSystem.tsAssert(segment.channel.toTile.isValid());
        TSSystem.tsAssert(connection.toTile.isValid());
        connection.fillStartOriented(this.pointA);
        connection.fillEndOriented(this.pointB);
        // bring both end points into the frame of the segment's direction
        RoutingGeometry.rotatePoint(((OrientedPoint)segment.channel).side, this.pointA);
        RoutingGeometry.rotatePoint(((OrientedPoint)segment.channel).side, this.pointB);
        // After rotation the segment's cost range lies along x and its track sits at channel.y, so
        // these bounds are compared with cost.low, cost.high and channel.y.
        minX = Math.min(((TSConstPoint)this.pointA).getX(), ((TSConstPoint)this.pointB).getX());
        minY = Math.min(((TSConstPoint)this.pointA).getY(), ((TSConstPoint)this.pointB).getY());
        maxX = Math.max(((TSConstPoint)this.pointA).getX(), ((TSConstPoint)this.pointB).getX());
        maxY = Math.max(((TSConstPoint)this.pointA).getY(), ((TSConstPoint)this.pointB).getY());
        double fit = 0.0;
        // Every candidate below starts again with resolveTrack, because the previous candidate
        // left scratchState changed.
        ObstacleRoute hierarchy = null;
        switch (side) {
            case 0: {
                // The overlap test includes the end points. narrowBounds returns a negative fit
                // when no usable part remains, and that candidate is dropped.
                if (minX <= segment.cost.high && maxX >= segment.cost.low) {
                    hierarchy = this.resolveTrack(OrthogonalEdgeRouter.scratchState, segment, connection);
                    fit = OrthogonalEdgeRouter.scratchState.narrowBounds(minX, maxX, this, ((OrientedPoint)connection).side, connection.fromTile.cost);
                    if (fit >= 0.0) {
                        OrthogonalEdgeRouter.scratchState.clampRange(connection.fromTile.getPrevDistance(((OrientedPoint)connection).side), connection.fromTile.getNextDistance(((OrientedPoint)connection).side), this, ((OrientedPoint)connection).side);
                        OrthogonalEdgeRouter.scratchState.addDisplacement(width, this, ((OrientedPoint)connection).side, connection.fromTile.cost);
                        this.advanceSegment(connection, OrthogonalEdgeRouter.scratchState, hierarchy);
                    }
                }
                // Handles the part of the connection lying below the cost range. With cost [3,7]
                // and connection x in [1,2], belowHigh is 2 and the displacement passed is 3-2=1.
                if (minX < segment.cost.low) {
                    final double belowHigh = Math.min(maxX, segment.cost.low);
                    hierarchy = this.resolveTrack(OrthogonalEdgeRouter.scratchState, segment, connection);
                    OrthogonalEdgeRouter.scratchState.clampRange(connection.fromTile.getPrevDistance(segment.getDirection()), connection.fromTile.getNextDistance(segment.getDirection()), this, ((OrientedPoint)segment.channel).side);
                    // (side+3)%4 and (side+1)%4 are the two sides next to the connection side; for
                    // side 0 they are 3 and 1. Below the range the side (side+3)%4 is used, and
                    // above it (side+1)%4.
                    OrthogonalEdgeRouter.scratchState.advanceHigh(((OrientedPoint)segment.channel).y, minY, connection.fromTile.getPrevDistance((((OrientedPoint)connection).side + 3) % 4), connection.fromTile.getNextDistance((((OrientedPoint)connection).side + 3) % 4), this, ((OrientedPoint)segment.channel).side, connection.fromTile.cost);
                    OrthogonalEdgeRouter.scratchState.addDisplacement(segment.cost.low - belowHigh, this, ((OrientedPoint)segment.channel).side, connection.fromTile.cost);
                    OrthogonalEdgeRouter.scratchState.advanceLow(minX, belowHigh, connection.fromTile.getPrevDistance(((OrientedPoint)connection).side), connection.fromTile.getNextDistance(((OrientedPoint)connection).side), this, ((OrientedPoint)segment.channel).side, connection.fromTile.cost);
                    this.advanceSegment(connection, OrthogonalEdgeRouter.scratchState, hierarchy);
                }
                // Handles the part of the connection lying above the cost range. With cost [3,7]
                // and connection x in [9,12], aboveLow is 9 and the displacement is 9-7=2.
                if (maxX > segment.cost.high) {
                    final double aboveLow = Math.max(minX, segment.cost.high);
                    hierarchy = this.resolveTrack(OrthogonalEdgeRouter.scratchState, segment, connection);
                    OrthogonalEdgeRouter.scratchState.clampRange(connection.fromTile.getPrevDistance(segment.getDirection()), connection.fromTile.getNextDistance(segment.getDirection()), this, ((OrientedPoint)segment.channel).side);
                    OrthogonalEdgeRouter.scratchState.advanceLow(-minY, -((OrientedPoint)segment.channel).y, connection.fromTile.getPrevDistance((((OrientedPoint)connection).side + 1) % 4), connection.fromTile.getNextDistance((((OrientedPoint)connection).side + 1) % 4), this, ((OrientedPoint)segment.channel).side, connection.fromTile.cost);
                    OrthogonalEdgeRouter.scratchState.addDisplacement(aboveLow - segment.cost.high, this, ((OrientedPoint)segment.channel).side, connection.fromTile.cost);
                    OrthogonalEdgeRouter.scratchState.advanceHigh(aboveLow, maxX, connection.fromTile.getPrevDistance(((OrientedPoint)connection).side), connection.fromTile.getNextDistance(((OrientedPoint)connection).side), this, ((OrientedPoint)segment.channel).side, connection.fromTile.cost);
                    this.advanceSegment(connection, OrthogonalEdgeRouter.scratchState, hierarchy);
                }
                break;
            }
            case 1: {
                // Single candidate: move across by minY minus the track's y, advance along the
                // connection's y span, then move by the distance from cost.high to minX.
                hierarchy = this.resolveTrack(OrthogonalEdgeRouter.scratchState, segment, connection);
                OrthogonalEdgeRouter.scratchState.clampRange(connection.fromTile.getPrevDistance(segment.getDirection()), connection.fromTile.getNextDistance(segment.getDirection()), this, ((OrientedPoint)segment.channel).side);
                OrthogonalEdgeRouter.scratchState.addDisplacement(minY - ((OrientedPoint)segment.channel).y, this, ((OrientedPoint)segment.channel).side, connection.fromTile.cost);
                OrthogonalEdgeRouter.scratchState.advanceLow(-maxY, -minY, connection.fromTile.getPrevDistance(((OrientedPoint)connection).side), connection.fromTile.getNextDistance(((OrientedPoint)connection).side), this, ((OrientedPoint)segment.channel).side, connection.fromTile.cost);
                OrthogonalEdgeRouter.scratchState.addDisplacement(minX - segment.cost.high, this, ((OrientedPoint)segment.channel).side, connection.fromTile.cost);
                this.advanceSegment(connection, OrthogonalEdgeRouter.scratchState, hierarchy);
                break;
            }
            case 2: {
                // Only a connection back into the tile the segment came from, strictly overlapping
                // the range, gets the direct candidate. The spans used depend on the mode carried
                // over from segment's cost.
                if (minX < segment.cost.high && maxX > segment.cost.low && segment.channel.fromTile == connection.toTile) {
                    // The overlap is the shared part of both ranges: cost [3,7] and connection
                    // [5,10] give [5,7].
                    final double overlapLow = Math.max(segment.cost.low, minX);
                    final double overlapHigh = Math.min(segment.cost.high, maxX);
                    hierarchy = this.resolveTrack(OrthogonalEdgeRouter.scratchState, segment, connection);
                    OrthogonalEdgeRouter.scratchState.clampRange(connection.fromTile.getPrevDistance(segment.getDirection()), connection.fromTile.getNextDistance(segment.getDirection()), this, ((OrientedPoint)segment.channel).side);
                    // Modes 0 and 1 make the same two advanceHigh calls, but mode 0 is set back to
                    // 0 afterwards, so a mode changed by advanceHigh is not kept. Mode -1 uses
                    // advanceLow on the mirrored side, and any other mode fails the assert.
                    if (OrthogonalEdgeRouter.scratchState.mode == 0) {
                        OrthogonalEdgeRouter.scratchState.advanceHigh(((OrientedPoint)segment.channel).y, ((OrientedPoint)segment.channel).y + width, connection.fromTile.getPrevDistance((((OrientedPoint)connection).side + 1) % 4), connection.fromTile.getNextDistance((((OrientedPoint)connection).side + 1) % 4), this, ((OrientedPoint)segment.channel).side, connection.fromTile.cost);
                        OrthogonalEdgeRouter.scratchState.advanceHigh(-overlapHigh, -overlapLow, connection.fromTile.getPrevDistance(((OrientedPoint)connection).side), connection.fromTile.getNextDistance(((OrientedPoint)connection).side), this, ((OrientedPoint)segment.channel).side, connection.fromTile.cost);
                        OrthogonalEdgeRouter.scratchState.mode = 0;
                    }
                    else if (OrthogonalEdgeRouter.scratchState.mode == 1) {
                        OrthogonalEdgeRouter.scratchState.advanceHigh(((OrientedPoint)segment.channel).y, ((OrientedPoint)segment.channel).y + width, connection.fromTile.getPrevDistance((((OrientedPoint)connection).side + 1) % 4), connection.fromTile.getNextDistance((((OrientedPoint)connection).side + 1) % 4), this, ((OrientedPoint)segment.channel).side, connection.fromTile.cost);
                        OrthogonalEdgeRouter.scratchState.advanceHigh(-overlapHigh, -overlapLow, connection.fromTile.getPrevDistance(((OrientedPoint)connection).side), connection.fromTile.getNextDistance(((OrientedPoint)connection).side), this, ((OrientedPoint)segment.channel).side, connection.fromTile.cost);
                    }
                    else if (OrthogonalEdgeRouter.scratchState.mode == -1) {
                        OrthogonalEdgeRouter.scratchState.advanceLow(-((OrientedPoint)segment.channel).y - width, -((OrientedPoint)segment.channel).y, connection.fromTile.getPrevDistance((((OrientedPoint)connection).side + 3) % 4), connection.fromTile.getNextDistance((((OrientedPoint)connection).side + 3) % 4), this, ((OrientedPoint)segment.channel).side, connection.fromTile.cost);
                        OrthogonalEdgeRouter.scratchState.advanceLow(-overlapHigh, -overlapLow, connection.fromTile.getPrevDistance(((OrientedPoint)connection).side), connection.fromTile.getNextDistance(((OrientedPoint)connection).side), this, ((OrientedPoint)segment.channel).side, connection.fromTile.cost);
                    }
                    else {
                        TSSystem.tsAssert(false);
                    }
                    this.advanceSegment(connection, OrthogonalEdgeRouter.scratchState, hierarchy);
                }
                // Same split into below and above parts as case 0, but each detour first goes out
                // to the track's far edge (channel.y plus width) and comes back in negated
                // coordinates.
                if (minX < segment.cost.low) {
                    final double belowHigh = Math.min(maxX, segment.cost.low);
                    hierarchy = this.resolveTrack(OrthogonalEdgeRouter.scratchState, segment, connection);
                    OrthogonalEdgeRouter.scratchState.clampRange(connection.fromTile.getPrevDistance(segment.getDirection()), connection.fromTile.getNextDistance(segment.getDirection()), this, ((OrientedPoint)segment.channel).side);
                    OrthogonalEdgeRouter.scratchState.advanceHigh(((OrientedPoint)segment.channel).y, ((OrientedPoint)segment.channel).y + width, connection.fromTile.getPrevDistance((((OrientedPoint)connection).side + 1) % 4), connection.fromTile.getNextDistance((((OrientedPoint)connection).side + 1) % 4), this, ((OrientedPoint)segment.channel).side, connection.fromTile.cost);
                    OrthogonalEdgeRouter.scratchState.addDisplacement(segment.cost.low - belowHigh, this, ((OrientedPoint)segment.channel).side, connection.fromTile.cost);
                    OrthogonalEdgeRouter.scratchState.advanceHigh(-belowHigh, -minX, connection.fromTile.getPrevDistance(((OrientedPoint)connection).side), connection.fromTile.getNextDistance(((OrientedPoint)connection).side), this, ((OrientedPoint)segment.channel).side, connection.fromTile.cost);
                    this.advanceSegment(connection, OrthogonalEdgeRouter.scratchState, hierarchy);
                }
                if (maxX > segment.cost.high) {
                    final double aboveLow = Math.max(minX, segment.cost.high);
                    hierarchy = this.resolveTrack(OrthogonalEdgeRouter.scratchState, segment, connection);
                    OrthogonalEdgeRouter.scratchState.clampRange(connection.fromTile.getPrevDistance(segment.getDirection()), connection.fromTile.getNextDistance(segment.getDirection()), this, ((OrientedPoint)segment.channel).side);
                    OrthogonalEdgeRouter.scratchState.advanceLow(-((OrientedPoint)segment.channel).y - width, -((OrientedPoint)segment.channel).y, connection.fromTile.getPrevDistance((((OrientedPoint)connection).side + 3) % 4), connection.fromTile.getNextDistance((((OrientedPoint)connection).side + 3) % 4), this, ((OrientedPoint)segment.channel).side, connection.fromTile.cost);
                    OrthogonalEdgeRouter.scratchState.addDisplacement(aboveLow - segment.cost.high, this, ((OrientedPoint)segment.channel).side, connection.fromTile.cost);
                    OrthogonalEdgeRouter.scratchState.advanceLow(-maxX, -aboveLow, connection.fromTile.getPrevDistance(((OrientedPoint)connection).side), connection.fromTile.getNextDistance(((OrientedPoint)connection).side), this, ((OrientedPoint)segment.channel).side, connection.fromTile.cost);
                    this.advanceSegment(connection, OrthogonalEdgeRouter.scratchState, hierarchy);
                }
                break;
            }
            case 3: {
                // Mirror of case 1: the advance runs from minY to maxY in positive coordinates,
                // and the final move is from minX up to cost.low.
                hierarchy = this.resolveTrack(OrthogonalEdgeRouter.scratchState, segment, connection);
                OrthogonalEdgeRouter.scratchState.clampRange(connection.fromTile.getPrevDistance(segment.getDirection()), connection.fromTile.getNextDistance(segment.getDirection()), this, ((OrientedPoint)segment.channel).side);
                OrthogonalEdgeRouter.scratchState.addDisplacement(minY - ((OrientedPoint)segment.channel).y, this, ((OrientedPoint)segment.channel).side, connection.fromTile.cost);
                OrthogonalEdgeRouter.scratchState.advanceHigh(minY, maxY, connection.fromTile.getPrevDistance(((OrientedPoint)connection).side), connection.fromTile.getNextDistance(((OrientedPoint)connection).side), this, ((OrientedPoint)segment.channel).side, connection.fromTile.cost);
                OrthogonalEdgeRouter.scratchState.addDisplacement(segment.cost.low - minX, this, ((OrientedPoint)segment.channel).side, connection.fromTile.cost);
                this.advanceSegment(connection, OrthogonalEdgeRouter.scratchState, hierarchy);
                break;
            }
        }
    }

    /**
     * Expands one segment taken from the queue by testing it against every connection segment of
     * the tile it leads into, following prev from tile.firstSegment. The segment is unlinked from
     * its chain first so that the candidates it queues do not treat it as part of a chain.
     */
    void propagate(final RoutingSegment segment) {
        TSSystem.tsAssert(segment != null);
        TSSystem.tsAssert(segment.channel != null);
        final ChannelTile tile = segment.channel.toTile;
        TSSystem.tsAssert(tile != null);
        ConnectionSegment connectionSegment = tile.firstSegment;
        segment.unlinkChain();
        while (connectionSegment != null) {
            this.processIntersections(segment, connectionSegment);
            connectionSegment = connectionSegment.prev;
        }
    }

    /**
     * Consumes list from its head and splits the grid at position on the given side for each
     * entry, linking each created connection to the one before it. It returns the last connection
     * created, or null when list starts empty. Only the first link uses linkMode, and every later
     * one uses 10.
     */
    ConnectionSegment walkSegments(final LinkedList list, final double position, final int side, int linkMode, ConnectionSegment previous) {
        ConnectionSegment created = null;
        if (list == null) {
            TSSystem.tsAssert(false, "segment lis  is null");
        }
        while (!list.isEmpty()) {
            ConnectionSegment current = (ConnectionSegment) list.getFirst();
            list.remove(current);
            ConnectionSegment following;
            if (!list.isEmpty()) {
                following = (ConnectionSegment) list.getFirst();
            }
            else {
                following = null;
            }
            TSSystem.tsAssert(((OrientedPoint)current).side == side);
            // An entry whose range does not contain position is replaced by the side's segment on
            // previous's target tile. The peer walks then move down or up until the range covers
            // position, and the assert checks the result.
            if (((OrientedPoint)current).startX > position || ((OrientedPoint)current).endX < position) {
                current = previous.toTile.findSegment(side);
            }
            while (current.getBelowPeer() != null && ((OrientedPoint)current).startX > position) {
                current = current.getBelowPeer();
            }
            while (current.getAbovePeer() != null && ((OrientedPoint)current).endX < position) {
                current = current.getAbovePeer();
            }
            if (((OrientedPoint)current).startX > position || ((OrientedPoint)current).endX < position || (previous != null && current.fromTile != previous.toTile)) {
                TSSystem.tsAssert(((OrientedPoint)current).startX <= position && ((OrientedPoint)current).endX >= position);
            }
            // Sides 0 and 3 keep the pair of the split result; sides 1 and 2 split at the negated
            // position.
            switch (side) {
                case 0: {
                    final ConnectionSegment splitRectAsConnector = this.grid.splitRectAsConnector(current.toTile, position, this.edge, null);
                    TSSystem.tsAssert(splitRectAsConnector != null);
                    created = splitRectAsConnector.pair;
                    break;
                }
                case 2: {
                    created = this.grid.splitRectAsConnector(current.toTile, -position, this.edge, null);
                    TSSystem.tsAssert(created != null);
                    break;
                }
                case 1: {
                    created = this.grid.splitRectEdge(current.toTile, -position, this.edge, null);
                    TSSystem.tsAssert(created != null);
                    break;
                }
                case 3: {
                    final ConnectionSegment splitRectEdge = this.grid.splitRectEdge(current.toTile, position, this.edge, null);
                    TSSystem.tsAssert(splitRectEdge != null);
                    created = splitRectEdge.pair;
                    break;
                }
            }
            TSSystem.tsAssert(created != null);
            if (previous != null) {
                // Modes -1 and 1 first detach previous's old partner and clear the owner on it and
                // on its pair, then link the new connection. Mode 10 only links.
                switch (linkMode) {
                    case -1: {
                        TSSystem.tsAssert(previous != null);
                        final ConnectionSegment partner = previous.partner;
                        if (partner == null) {
                            TSSystem.tsAssert(partner != null);
                        }
                        partner.unlinkPartner();
                        partner.owner = null;
                        partner.pair.owner = null;
                        previous.linkPartner(created);
                        break;
                    }
                    case 10: {
                        previous.linkPartner(created);
                        break;
                    }
                    case 1: {
                        TSSystem.tsAssert(previous != null);
                        final ConnectionSegment partner = previous.partner;
                        partner.unlinkPartner();
                        partner.owner = null;
                        partner.pair.owner = null;
                        previous.linkPartner(created);
                        break;
                    }
                }
            }
            previous = created;
            linkMode = 10;
        }
        return created;
    }

    /**
     * Returns the next range of the wanted orientation, or null at the end. Orientations are
     * expected to alternate, so at most one range is skipped, and the assert checks that the
     * skipped one was followed by the right kind.
     */
    private static RouteSideRange nextSegmentOfOrientation(final Iterator iterator, final boolean vertical) {
        RouteSideRange range = null;
        if (iterator != null && iterator.hasNext()) {
            range = (RouteSideRange) iterator.next();
            if (range.isVertical() != vertical) {
                if (iterator.hasNext()) {
                    range = (RouteSideRange) iterator.next();
                    TSSystem.tsAssert(range.isVertical() == vertical, "the segment list is not ortholinear");
                }
                else {
                    range = null;
                }
            }
        }
        return range;
    }

    /**
     * Groups consecutive ranges of one orientation that share a common overlap and moves each group
     * onto a single coordinate, biased towards the neighbouring groups.
     */
    private void alignSegments(final List list, final boolean vertical) {
        // Two iterators walk the same list. ahead finds where each group ends, and pending then
        // places every range of that group, so each range is visited once by each iterator.
        if (list != null && list.size() > 0) {
            final Iterator aheadIterator = list.iterator();
            final Iterator pendingIterator = list.iterator();
            RouteSideRange ahead = nextSegmentOfOrientation(aheadIterator, vertical);
            RouteSideRange pending = nextSegmentOfOrientation(pendingIterator, vertical);
            int bias = 0;
            while (ahead != null) {
                // Despite their names, max holds the largest low end and min the smallest high end
                // seen so far, so the group's shared overlap is [max, min]. With ranges [0,10],
                // [4,12] and [11,15] the first group is the first two ranges with overlap [4,10],
                // because 11 is not below 10.
                double max = Double.NEGATIVE_INFINITY;
                double min = Double.POSITIVE_INFINITY;
                while (ahead != null && max < ahead.getMaxValue() && ahead.getMinValue() < min) {
                    max = Math.max(max, ahead.getMinValue());
                    min = Math.min(min, ahead.getMaxValue());
                    ahead = nextSegmentOfOrientation(aheadIterator, vertical);
                }
                final int previousBias = -bias;
                bias = 0;
                // bias points to where the next group lies: -1 when the next range ends at or
                // below the overlap's low end, 1 when it starts at or above the overlap's high
                // end. In the example, [11,15] starts above 10, so bias is 1.
                if (ahead != null) {
                    if (max >= ahead.getMaxValue()) {
                        bias = -1;
                    }
                    else if (min <= ahead.getMinValue()) {
                        bias = 1;
                    }
                }
                // The previous group's bias, negated, is added so a group is pulled toward both
                // neighbours; a total of ±2 is halved to ±1. For the first group in the example,
                // 0+1=1 places both ranges at 10, the end nearest the next group, while a shift of
                // 0 uses the midpoint.
                int shift = previousBias + bias;
                if (Math.abs(shift) == 2) {
                    shift /= 2;
                }
                while (pending != ahead) {
                    switch (shift) {
                        case -1: {
                            pending.setLowValue(max);
                            break;
                        }
                        case 0: {
                            pending.setLowValue((max + min) / 2.0);
                            break;
                        }
                        case 1: {
                            pending.setLowValue(min);
                            break;
                        }
                    }
                    pending = nextSegmentOfOrientation(pendingIterator, vertical);
                }
            }
        }
    }

    /**
     * Turns every range except the first and last into one line, using its two neighbours'
     * positions as the line's end coordinates. The first and last ranges only supply the start and
     * end anchors. The list must hold at least one range, and three are needed before any line is
     * made.
     */
    public static OrthogonalPath buildRoute(final List list) {
        final OrthogonalPath route = new OrthogonalPath();
        final Iterator iterator = list.iterator();
        RouteSideRange current = null;
        RouteSideRange previous = null;
        final TSPoint from = new TSPoint();
        final TSPoint to = new TSPoint();
        OrientedSegment start = null;
        // A line is made only once three ranges have been seen; it is built from previous and
        // becomes previous's anchor.
        while (iterator.hasNext()) {
            final RouteSideRange beforePrevious = previous;
            previous = current;
            current = (RouteSideRange) iterator.next();
            if (start == null) {
                start = current.anchor;
            }
            if (beforePrevious != null) {
                // A vertical current range (odd side) holds a y value and previous an x value.
                // With beforePrevious at y=2, previous at x=5 and current at y=9, the line runs
                // from (5,2) to (5,9).
                if (current.isVertical()) {
                    from.setY(beforePrevious.getLowValue());
                    from.setX(previous.getLowValue());
                    to.setX(previous.getLowValue());
                    to.setY(current.getLowValue());
                }
                else {
                    from.setX(beforePrevious.getLowValue());
                    from.setY(previous.getLowValue());
                    to.setY(previous.getLowValue());
                    to.setX(current.getLowValue());
                }
                // A zero-length line has no valid direction, so the side of its own range is used
                // instead.
                Direction direction = Direction.fromPoints(from, to);
                if (!direction.isValid()) {
                    direction = new Direction(previous.side);
                }
                final com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingSegment line = new com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingSegment(from, to, direction);
                previous.anchor = line;
                route.addSegment(line);
            }
        }
        // The last range seen supplies the end anchor; an empty list leaves current null, which
        // the rule in the comment above excludes.
        final OrientedSegment end = current.anchor;
        route.setSource(start);
        route.setTarget(end);
        route.validate();
        TSSystem.tsAssert(route.getFirstSegment() != null);
        TSSystem.tsAssert(route.getLastSegment() != null);
        return route;
    }

    /**
     * Debug dump that follows the cost.segment back-links from segment to the source. When the
     * parent hierarchy changes between two steps, the new hierarchy is printed as well.
     */
    private void printSegments(final RoutingSegment segment) {
        System.out.println("Segments:");
        for (RoutingSegment current = segment; current != null; current = current.cost.segment) {
            System.out.print("Direction:" + current.getDirection());
            System.out.print(";Spacing0:" + current.cost.lowBound);
            System.out.print(";Spacing1:" + current.cost.highBound);
            System.out.print(";Weight:" + current.cost.accumulated);
            System.out.print(";ExpectedWeight:" + current.cost.offset);
            System.out.print(";Length:" + current.cost.totalDisplacement);
            System.out.println(";ExpectedLength:" + current.cost.limit);
            if (current.cost.segment != null && current.cost.segment.cost.parent != current.cost.parent) {
                System.out.print("Hierarchy:");
                current.cost.segment.cost.parent.print(false);
            }
        }
    }

    /**
     * Turns the chain of parents from routingSegment back to the source into an OrthogonalPath,
     * adding edges for every interior range to list. Returns null when there is no segment.
     */
    OrthogonalPath buildEdgeGeometry(final RoutingSegment routingSegment, final boolean updateSpacing, final List list) {
        RoutingSegment current = routingSegment;
        if (current == null) {
            return null;
        }
        // ranges is filled from the target back to the source: first the target channel and the
        // segment itself, then one range for each straight run, plus an extra side range at each
        // turn.
        final List<RouteSideRange> ranges = new ArrayList<RouteSideRange>();
        double spacing = this.settings.spacing;
        // Spacing mode 1 passes -1 to shrinkRange, the same value the box route uses.
        if (this.settings.spacingMode == 1) {
            spacing = -1.0;
        }
        ChannelTile tile = null;
        tile = current.channel.fromTile;
        ranges.add(new RouteSideRange(current.channel));
        RouteSideRange range = new RouteSideRange(current);
        ranges.add(range);
        TSSystem.tsAssert(current != null);
        // walk back from the target to the source along the parent chain
        while (current != null && current.cost.segment != null) {
            tile = current.channel.fromTile;
            // Each tile passed through widens the current range; steps with state 0 or any value
            // other than 1, 2 or 3 add no new range and only widen it.
            range.absorb(tile);
            // Ray offsets are added once per segment, including the source segment after the
            // loop, and only when spacing is not being updated.
            if (!updateSpacing && current.channel.ray != null && this.settings.applyOffsets) {
                current.channel.ray.valueA += this.edge.scale;
                current.channel.ray.valueB += this.edge.baseOffset;
            }
            switch (current.cost.state) {
                // State 1 continues straight on, so the parent segment simply starts a new range.
                case 1: {
                    ranges.add(range = new RouteSideRange(current.cost.segment));
                    break;
                }
                case 2:
                case 3: {
                    // States 2 and 3 turn, so a range for the side passed while turning is added
                    // before the parent's range. Mode 0 uses the next side clockwise; side 1 gives
                    // side 2.
                    if (current.cost.mode == 0) {
                        ranges.add(new RouteSideRange((((OrientedPoint)current.channel).side + 1) % 4, tile));
                        ranges.add(range = new RouteSideRange(current.cost.segment));
                        break;
                    }
                    // Adding 4 keeps the sum non-negative for mode -1: side 0 with mode -1
                    // gives side 3.
                    ranges.add(new RouteSideRange((((OrientedPoint)current.channel).side + 4 + current.cost.mode) % 4, tile));
                    ranges.add(range = new RouteSideRange(current.cost.segment));
                    break;
                }
            }
            current = current.cost.segment;
        }
        if (!updateSpacing && current.channel.ray != null && this.settings.applyOffsets) {
            current.channel.ray.valueA += this.edge.scale;
            current.channel.ray.valueB += this.edge.baseOffset;
        }
        ranges.add(new RouteSideRange(current.channel));
        Iterator<RouteSideRange> iterator = ranges.iterator();
        // Horizontal groups are aligned before vertical ones; after that each range is shrunk by
        // the spacing, reversed and put at the front, so reversed runs from source to target.
        this.alignSegments(ranges, false);
        this.alignSegments(ranges, true);
        final LinkedList reversed = new LinkedList();
        iterator = ranges.iterator();
        while (iterator.hasNext()) {
            final RouteSideRange next = iterator.next();
            next.shrinkRange(spacing);
            next.reverse();
            reversed.addFirst(next);
        }
        final OrthogonalPath route = buildRoute(reversed);
        iterator = reversed.iterator();
        RouteSideRange previous = null;
        RouteSideRange currentRange = null;
        // Edges are added only for ranges that have a neighbour on each side, the same interior
        // ranges that buildRoute turns into lines.
        while (iterator.hasNext()) {
            final RouteSideRange beforePrevious = previous;
            previous = currentRange;
            currentRange = iterator.next();
            if (beforePrevious != null) {
                previous.addEdges(list);
            }
        }
        return route;
    }

    /**
     * Number of quarter turns from one side to the other; no rotation counts as a full loop.
     */
    private double bendCost(final int from, final int to, final boolean clockwise) {
        // Clockwise counts (to - from) mod 4, counter-clockwise counts (from - to) mod 4. From 0
        // to 1 costs 1 clockwise and 3 counter-clockwise; from 2 to 2 costs 0+3=3 either way.
        int turns = (from - to + 4) % 4;
        if (clockwise) {
            turns = (to - from + 4) % 4;
        }
        double cost = 0.0 + turns;
        if (turns == 0) {
            cost += 3.0;
        }
        return cost;
    }

    /**
     * Routes an edge whose two ports sit on the same box by walking around the box. The assert
     * checks that both nodes are that box and that the edge has two nodes.
     */
    OrthogonalPath routeTwoPortEdge(final OrthogonalRoutingEdge routingEdge, final List list) {
        TSSystem.tsAssert(routingEdge.firstNode() == routingEdge.lastNode());
        TSSystem.tsAssert(routingEdge.size() == 2);
        int startSide = -1;
        int endSide = -1;
        double bestCost = Double.POSITIVE_INFINITY;
        boolean clockwise = false;
        int turns = 0;
        // Tries each allowed start side against each side j for which isDirectionBlocked is true,
        // in both directions. A cost replaces the best only when strictly lower, so on a tie the
        // earlier pair wins and clockwise beats counter-clockwise.
        for (int i = 0; i < 4; ++i) {
            if (routingEdge.routingInfo.isDirectionAllowed(i)) {
                for (int j = 0; j < 4; ++j) {
                    if (routingEdge.routingInfo.isDirectionBlocked(j)) {
                        final double clockwiseCost = this.bendCost(i, j, true);
                        if (bestCost > clockwiseCost) {
                            bestCost = clockwiseCost;
                            startSide = i;
                            endSide = j;
                            clockwise = true;
                            turns = RoutingGeometry.subtractDirection(j, i) + 1;
                        }
                        final double counterCost = this.bendCost(i, j, false);
                        if (bestCost > counterCost) {
                            bestCost = counterCost;
                            startSide = i;
                            endSide = j;
                            clockwise = false;
                            turns = RoutingGeometry.subtractDirection(i, j) + 1;
                        }
                    }
                }
            }
        }
        final OrthogonalBox box = routingEdge.firstNode();
        final List<RouteSideRange> ranges = new ArrayList<RouteSideRange>(10);
        // The walk stops on the side opposite endSide; (endSide+2)%4 gives side 2 for endSide 0.
        final int lastSide = (endSide + 2) % 4;
        int step = 0;
        int side = startSide;
        final RouteSideRange startEnd = new RouteSideRange();
        startEnd.initFromBoxOpposite(box, side, true);
        ranges.add(startEnd);
        final RouteSideRange startRange = new RouteSideRange();
        startRange.initFromBoxSide(box, side);
        ranges.add(startRange);
        if (clockwise) {
            side = (startSide + 1) % 4;
        }
        else {
            side = (startSide + 3) % 4;
        }
        // go around the box until the end side is reached with enough turns
        while (side != lastSide || step < turns) {
            final RouteSideRange corner = new RouteSideRange();
            corner.initFromBoxEdge(box, side, clockwise);
            ranges.add(corner);
            if (clockwise) {
                side = (side + 1) % 4;
            }
            else {
                side = (side + 3) % 4;
            }
            ++step;
        }
        final RouteSideRange endRange = new RouteSideRange();
        endRange.initFromBoxSide(box, side);
        ranges.add(endRange);
        final RouteSideRange endEnd = new RouteSideRange();
        endEnd.initFromBoxOpposite(box, side, false);
        ranges.add(endEnd);
        // Vertical groups are aligned first here, the opposite order to buildEdgeGeometry, and
        // every range is then shrunk by -1.
        this.alignSegments(ranges, true);
        this.alignSegments(ranges, false);
        Iterator<RouteSideRange> iterator = ranges.iterator();
        final LinkedList ordered = new LinkedList();
        while (iterator.hasNext()) {
            final RouteSideRange range = iterator.next();
            range.shrinkRange(-1.0);
            // For an inverted edge each range is reversed and added at the front, so the path runs
            // the other way round the box.
            if (routingEdge.inverted) {
                range.reverse();
                ordered.addFirst(range);
            }
            else {
                ordered.addLast(range);
            }
        }
        // The ranges now live in ordered, which is the list used from here on.
        ranges.clear();
        final OrthogonalPath route = buildRoute(ordered);
        iterator = ordered.iterator();
        RouteSideRange previous = null;
        RouteSideRange current = null;
        while (iterator.hasNext()) {
            final RouteSideRange beforePrevious = previous;
            previous = current;
            current = iterator.next();
            if (beforePrevious != null) {
                previous.addEdges(list);
            }
        }
        return route;
    }

    OrthogonalPath routeEdge(final OrthogonalRoutingEdge routingEdge, final boolean updateSpacing, final List list) {
        // An edge with no allowed directions or no blocked directions cannot be routed, so it
        // returns null before this.edge is set.
        if (routingEdge.routingInfo.allowedDirections == 0 || routingEdge.routingInfo.blockedDirections == 0) {
            return null;
        }
        this.edge = routingEdge;
        // A two-node loop on one node goes to routeTwoPortEdge unless that node's graph object is
        // a TSConnector.
        if (routingEdge.startNode() == routingEdge.endNode() && !(routingEdge.startNode().graphObject instanceof TSConnector) && routingEdge.size() == 2) {
            return this.routeTwoPortEdge(routingEdge, list);
        }
        ConnectionSegment start = null;
        ConnectionSegment current = null;
        this.sequence = 0;
        start = ((PortBounds)this.edge.startNode()).channel;
        this.maxSourceLength = 0.0;
        // This is the longest source segment, capped at the edge scale below: lengths 4 and 10 with
        // scale 6 give 6.
        while (start != null) {
            // Each length is endX minus startX, and the walk follows prev from the source's
            // channel.
            if (this.maxSourceLength < ((OrientedPoint)start).endX - ((OrientedPoint)start).startX) {
                this.maxSourceLength = ((OrientedPoint)start).endX - ((OrientedPoint)start).startX;
            }
            start = start.prev;
        }
        current = ((PortBounds)this.edge.endNode()).channel;
        this.maxTargetLength = 0.0;
        while (current != null) {
            if (this.maxTargetLength < ((OrientedPoint)current).endX - ((OrientedPoint)current).startX) {
                this.maxTargetLength = ((OrientedPoint)current).endX - ((OrientedPoint)current).startX;
            }
            current = current.prev;
        }
        this.maxSourceLength = Math.min(this.maxSourceLength, this.edge.scale);
        this.maxTargetLength = Math.min(this.maxTargetLength, this.edge.scale);
        this.bestWeight = Double.POSITIVE_INFINITY;
        this.bestRoute = null;
        // assignHierarchy runs before seeding, because the seeding loop reads edge.hierarchy for
        // enabled sides and for the seed parent.
        this.edge.assignHierarchy();
        // From here on, settings is the edge's own object, so the scale changes below are made on
        // routingEdge.routingInfo.
        this.settings = routingEdge.routingInfo;
        start = ((PortBounds)routingEdge.startNode()).channel;
        current = start;
        if (this.debug) {
            System.out.print("Routing:");
        }
        this.positionCount = 0;
        TSSystem.tsAssert(current != null);
        // seed the queue with the usable segments around the source
        do {
            // Only sides enabled in the hierarchy are seeded. Each seeded connection is cleared
            // and marked with this edge, then given one piece whose parent is hierarchy.previous.
            if (this.edge.hierarchy.isDirectionEnabled(((OrientedPoint)current).side)) {
                current.clearPoints();
                current.info = routingEdge;
                final RoutingSegment segment = current.addPoint(this.edge.hierarchy.previous);
                // A zero-length seed is queued only when the start node is a point, since then no
                // seed has length.
                if (segment.getLength() != 0.0 || this.edge.startNode().isPoint()) {
                    ++this.positionCount;
                    segment.cost.initFromSegment(segment, this);
                    segment.cost.evaluate(this, ((OrientedPoint)current).side, current.ray);
                    segment.updateCost(this);
                    this.queue.add(segment);
                }
            }
            // The loop follows partner and stops only when it comes back to the first segment,
            // so the ring must be closed.
            current = current.partner;
        } while (start != current);
        RoutingSegment next = null;
        this.bestRoute = null;
        int iterationCount = 0;
        // The first pop happens before the loop, so an empty queue leaves next null and the search
        // ends with no route.
        if (this.queue.isEmpty()) {
            next = null;
        }
        else {
            next = (RoutingSegment) this.queue.first();
            this.queue.remove(next);
        }
        // settings.scale starts at 1.0 for each edge and is multiplied by threshold every 100
        // iterations. With a threshold of 0.9 it is 0.81 after 200.
        this.settings.scale = 1.0;
        // The search stops when the cheapest segment has no parent, which is the target, or when
        // the queue runs dry. Only segments with a channel and a finite cost are expanded.
        while (next != null && next.cost.parent != null) {
            if (next.channel != null && next.cost.totalCost < Double.POSITIVE_INFINITY) {
                this.propagate(next);
            }
            if (this.queue.isEmpty()) {
                next = null;
            }
            else {
                next = (RoutingSegment) this.queue.first();
                if (!this.queue.remove(next)) {
                    TSSystem.tsAssert(false);
                }
            }
            ++iterationCount;
            if (iterationCount % 100 == 0) {
                final RouteParams settings = this.settings;
                settings.scale *= this.settings.threshold;
                if (this.debug) {
                    System.out.print(iterationCount);
                }
            }
        }
        // With no target reached, the edge fails here and no geometry or spacing is changed.
        if (this.bestRoute == null) {
            if (this.verbose) {
                System.out.println("Failed to route edge");
            }
            return null;
        }
        if (this.verbose) {
            System.out.print("Routed edge:");
            System.out.print("; weight = ");
            System.out.print(this.bestWeight);
            System.out.print("; Iterantions = ");
            System.out.print(iterationCount);
            System.out.print("; Total positions = ");
            System.out.println(this.positionCount);
        }
        // iterations keeps growing across edges, while iterationCount is the count for this edge
        // alone.
        this.iterations += iterationCount;
        if (this.debug) {
            this.printSegments(this.bestRoute);
        }
        // The geometry is built before optimizeAll runs, and ray offsets are applied only when
        // updateSpacing is false.
        final OrthogonalPath buildEdgeGeometry = this.buildEdgeGeometry(this.bestRoute, updateSpacing, list);
        if (updateSpacing) {
            this.grid.optimizeAll();
            if (this.debug) {
                System.out.print("Spacing updated ");
            }
        }
        if (this.debug) {
            System.out.println("New edge geometry acquired");
        }
        // This message prints even when verbose is false.
        if (this.bestRoute == null || buildEdgeGeometry == null) {
            System.out.println();
            System.out.println("Edge not routed ");
        }
        return buildEdgeGeometry;
    }

    /**
     * Entry point for one edge: null inputs give null, and the queue and best weight are reset so
     * no state carries over from the previous edge.
     */
    public OrthogonalPath route(final OrthogonalRoutingEdge routingEdge, final boolean updateSpacing, final List list) {
        if (routingEdge == null) {
            return null;
        }
        if (routingEdge.startNode() == null || routingEdge.endNode() == null) {
            return null;
        }
        new RouteParams().useDefaults();
        this.queue.clear();
        this.bestWeight = Double.POSITIVE_INFINITY;
        routingEdge.path = this.routeEdge(routingEdge, updateSpacing, list);
        if (routingEdge.path == null) {
            TSSystem.tsAssert(false, "Error: edge not routed! ");
        }
        // The route path is reversed only after a route has been built, so an inverted edge ends
        // up in its own direction.
        if (routingEdge.inverted) {
            routingEdge.getRoutePath().reverse();
        }
        routingEdge.updatePathPoints();
        if (this.debug) {
            routingEdge.reset();
        }
        // The edge records status 0 and the best weight found, which is positive infinity if no
        // route reached the target.
        routingEdge.status = 0;
        routingEdge.weight = this.bestWeight;
        return (OrthogonalPath)routingEdge.getLayoutInfo();
    }
}
