/*
 * Cuts an orthogonal region into ChannelTile rectangles that do not overlap, and records their
 * adjacency as paired ConnectionSegments, one on each of the two tiles. build sweeps obstacle
 * events through an ordered set of ScanEvents. It cuts tiles with the splitRect methods, joins
 * them with mergeHorizontal, and links each new shared edge through connectRects or
 * connectRectsAlt. optimize and splitSegment later visit tiles bottom-up, merging neighbours into
 * a tile and re-splitting it, while optimizeDirection spreads per-side distances and rays in
 * dependency order. Tiles form a list headed by firstRect, and a tile's segments are walked
 * through prev in side order and re-sorted after each change.
 */
package com.ralrotro.algorithm.layout.jlayout.routing.orthogonal;

import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingSegment;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.util.TSSystem;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

/**
 * The class is used for decomposition of orthogonal region into a set of disjoint rectangles.
 * Segment sides are encoded as 0 (top), 1 (right), 2 (bottom) and 3 (left).
 */
public class RectangleDecomposition {
    public final boolean debugEnabled = false;
    /**
     * Router that splitInterval consults for its queue and id sequence. setContext sets it and
     * clear nulls it, so it must be set again before registered intervals are split after a clear.
     */
    public OrthogonalEdgeRouter context;
    /**
     * A number of generated rectangles
     */
    public int rectCount;

    /**
     * The first rectangle that belongs to the list of rectangle tiles.
     */
    public ChannelTile firstRect;

    /**
     * The region to decompose
     */
    public OrthogonalBox region;

    public int size;
    public int version = 0;

    public RectangleDecomposition() {
        firstRect = null;
    }

    /**
     * Unlinks and releases every tile. Each removeRect on the head moves firstRect to its
     * prevTile, so the loop ends when the list is empty. region and context are dropped as well,
     * so build and setContext must run again before reuse.
     */
    public void clear() {
        region = null;
        context = null;
        while (firstRect != null) {
            removeRect(firstRect);
        }
    }

    /**
     * Unlinks r from the tile list and releases it, and rectCount drops by one. When r has no
     * nextTile it is the head of the list, so firstRect falls back to r.prevTile.
     */
    public void removeRect(ChannelTile r) {
        if (r.prevTile != null) {
            r.prevTile.nextTile = r.nextTile;
        }
        if (r.nextTile != null) {
            r.nextTile.prevTile = r.prevTile;
        } else {
            firstRect = r.prevTile;
        }
        rectCount--;
        r.release();
    }

    public void setContext(OrthogonalEdgeRouter context) {
        this.context = context;
    }

    /* Post-processing module */

    public void optimizeAll() {
        // Each pass rebuilds rect.count from scratch, so the four passes can share that field.
        for (int i = 0; i < 4; i++) {
            optimizeDirection(i);
        }
    }

    /**
     * Seeds a dependency-ordered pass for one side code. A tile's count is the number of its
     * segments on the opposite side, (direction + 2) % 4, and tiles with none start the queue. For
     * direction 0, tiles without bottom neighbours go first, and propagateDirection reaches each
     * tile only after every tile below it.
     */
    public void optimizeDirection(int direction) {

        LinkedList queue = new LinkedList<>();

        // Build dependencies for rectangles
        ChannelTile rect = firstRect;
        while (rect != null) {
            ConnectionSegment segment;

            // count is reset here because propagateDirection and optimize also use it as a
            // countdown.
            rect.count = 0;
            segment = rect.firstSegment;
            while (segment != null) {
                if (segment.side == (direction + 2) % 4) {
                    rect.count++;
                }
                segment = segment.prev;
            }
            if (rect.count == 0) {
                queue.addLast(rect);
            }
            rect = rect.prevTile;
        }
        propagateDirection(queue, direction);
    }

    /**
     * Drains the queue in dependency order. When a tile is taken, it first gets starting values
     * from setFromObstacle(region) and then combines them with each neighbour's values across each
     * segment. A segment on side direction releases one dependency of the tile it leads to, and
     * that tile joins the queue when its count reaches zero. Tiles whose count never reaches zero,
     * such as tiles on a cycle of dependencies, are never processed.
     */
    public void propagateDirection(LinkedList queue, int direction) {

        ChannelTile target;
        ConnectionSegment segment;

        while (!queue.isEmpty()) {
            target = (ChannelTile) queue.getFirst();
            queue.removeFirst();
            segment = target.firstSegment;

            // This runs before the neighbour loop, so the minimum taken below is over this
            // starting value and the neighbours' values.
            target.setFromObstacle(region);
            while (segment != null) {

                // Update information
                if (segment.owner == null || segment.ray == null || ((PortBounds) segment.owner).index == 5) {
                    // Keeps the smaller distance. Bottom and left values are stored negated in the
                    // else branch, so the same rule picks the lowest top, the leftmost right
                    // bound, the highest bottom and the rightmost left bound. Example: own top
                    // distance 50 and neighbour's 30 give 30.
                    if (target.distances[segment.side] > segment.toTile.distances[segment.side]) {
                        target.distances[segment.side] = segment.toTile.distances[segment.side];
                    }
                    // Takes the neighbour's ray when this tile has none, or when the neighbour's
                    // ray has a higher getOrder on sides 0 and 3 or a lower one on sides 1 and 2.
                    // A null neighbour ray never replaces a set one. Example: on side 0, own order
                    // 2 against the neighbour's 4 switches to the neighbour's ray.
                    if ((target.sides[segment.side] == null)
                            || ((segment.toTile.sides[segment.side] != null)
                                    && (((segment.side == 0)
                                            || (segment.side == 3))
                                            && (target.sides[segment.side].getOrder() < segment.toTile.sides[segment.side].getOrder())
                                            || (segment.side == 1 || segment.side == 2)
                                            && (target.sides[segment.side].getOrder() > segment.toTile.sides[segment.side].getOrder()))
                            )) {
                        target.sides[segment.side] = segment.toTile.sides[segment.side];
                    }

                } else {
                    // The tile's own edge becomes the distance for this side, with minY and minX
                    // negated so that smaller means nearer, as the minimum rule above assumes.
                    // Example: a tile with minY 10 stores -10 on side 2.
                    switch (segment.side) {
                    case 0:
                        target.distances[segment.side] = target.maxY;
                        break;
                    case 1:
                        target.distances[segment.side] = target.maxX;
                        break;
                    case 2:
                        target.distances[segment.side] = -target.minY;
                        break;
                    case 3:
                        target.distances[segment.side] = -target.minX;
                        break;
                    default:
                        break;
                    }
                    // Overwrites unconditionally; a later pass-through segment on the same side
                    // can still replace it through the order test above.
                    target.sides[segment.side] = segment.ray;
                }

                // Should process this rectangle
                if (segment.side == direction) {
                    // Counts were built from segments on the opposite side. Each segment here on
                    // side direction matches one counted segment of the neighbour, because
                    // connectRects and connectRectsAlt always create segments in pairs on facing
                    // sides.
                    segment.toTile.count--;
                    if (segment.toTile.count == 0) {
                        queue.addLast(segment.toTile);
                    }
                }

                segment = segment.prev;
            }
        }
    }

    /**
     * Works on a run of rect's bottom-side segments, from first to last along next, and returns 1
     * plus the counts of any nested calls. It picks deltaSegment, the neighbour below with the
     * highest minY, and scores the run. A negative score merges the neighbours into one tile cb
     * below rect, merges cb and rect vertically and re-splits the result. Otherwise the run is
     * split around deltaSegment and each part is handled recursively.
     */
    int splitSegment(ChannelTile rect, ConnectionSegment first, ConnectionSegment last) {

        double maxInvolvement;
        ConnectionSegment currentSegment;
        ConnectionSegment deltaSegment;
        ConnectionSegment t;
        double invalue;
        int created;

        created = 1;
        // Starts below any real coordinate, so the first neighbour examined always becomes
        // deltaSegment.
        invalue = -1e+200;

        deltaSegment = first;

        TSSystem.tsAssert(rect.isValid());

        // The scan starts at last and follows prev until it passes first, which is the reverse of
        // the direction the merging loop below takes.
        currentSegment = last;

        TSSystem.tsAssert(first.fromTile == rect);
        TSSystem.tsAssert(last.fromTile == rect);

        // Search for the neighbour with the highest minY
        while ((currentSegment != null) && (currentSegment.next != first)) {
            // The strict comparison keeps the earliest neighbour met when minY values tie.
            if (currentSegment.toTile.minY > invalue) {
                invalue = currentSegment.toTile.minY;
                deltaSegment = currentSegment;
                currentSegment = currentSegment.prev;
                // After a new maximum, the scan checks the chosen tile's lastSegment. While it is
                // a left-side segment leading to the next neighbour in the scan, and the segment
                // after it is also on the left side, that neighbour becomes deltaSegment and
                // invalue takes its minY, even when that value is lower.
                while ((currentSegment != null) && (currentSegment.next != first)
                        && deltaSegment.toTile.lastSegment.side == 3
                        && deltaSegment.toTile.lastSegment.toTile == currentSegment.toTile
                        && deltaSegment.toTile.lastSegment.next != null
                        && deltaSegment.toTile.lastSegment.next.side == 3) {
                    invalue = currentSegment.toTile.minY;
                    deltaSegment = currentSegment;
                    currentSegment = currentSegment.prev;
                }
            } else {
                currentSegment = currentSegment.prev;
            }
        }

        // Compute gain
        maxInvolvement = -(deltaSegment.endX - deltaSegment.startX);

        // The score starts at minus deltaSegment's extent, endX - startX. When deltaSegment is at
        // either end of the run and classifyBelow or classifyAbove returns -1 for that neighbour,
        // the neighbour's height is added back. Example: extent 4 and a neighbour 10 high at the
        // first end give -4 + 10 = 6 before the other terms.
        if (deltaSegment == first && rect.classifyBelow(first.toTile) == -1) {
            maxInvolvement += deltaSegment.toTile.maxY - deltaSegment.toTile.minY;
        }
        if (deltaSegment == last && rect.classifyAbove(last.toTile) == -1) {
            maxInvolvement += deltaSegment.toTile.maxY - deltaSegment.toTile.minY;
        }

        // Compute maxInvolvement for merging
        for (currentSegment = first; currentSegment != null && currentSegment.prev != last; currentSegment = currentSegment.next) {
            if (currentSegment != deltaSegment) {
                // Each other neighbour adds computeCost(rect, invalue) and loses both the gap
                // rect.minY - invalue and its own extent. Example: rect.minY 20, invalue 15,
                // extent 3 and cost 6 add 6 - 5 - 3 = -2.
                maxInvolvement = maxInvolvement + currentSegment.toTile.computeCost(rect, invalue) - (rect.minY - invalue)
                        - (currentSegment.endX - currentSegment.startX);
            }
        }

        // Add possible contributions from internal areas
        if (rect.classifyBelow(first.toTile) == 1) {
            // A result of 1 from classifyBelow or classifyAbove at an end of the run adds rect's
            // full height, one term per end, which makes the merge branch less likely.
            maxInvolvement += rect.maxY - rect.minY;
        }
        if (rect.classifyAbove(last.toTile) == 1) {
            maxInvolvement += rect.maxY - rect.minY;
        }

        // cb is the tile below into which the other neighbours are merged. It is rebound each time
        // a reroute or merge replaces it.
        ChannelTile cb = deltaSegment.toTile;

        TSSystem.tsAssert(deltaSegment.fromTile == rect);
        TSSystem.tsAssert(first.fromTile == rect);
        TSSystem.tsAssert(last.fromTile == rect);

        // A negative gain merges the neighbours with the rectangle and splits it again
        if (maxInvolvement < 0.0) {
            // Counts merge passes in the static splitCount, which every instance shares and which
            // is not reset here.
            splitCount++;

            // An end neighbour classified 1 is first cut off with rerouteConnector, and rect is
            // rebound to a piece of the rerouted tile. Here that piece is the shrunk original,
            // through fromTile; in the next step it is the inserted tile, through toTile.
            if (rect.classifyBelow(first.toTile) == 1) {
                rect = rerouteConnector(first.toTile.firstSegment.pair, null, null).fromTile;
            }
            if (rect.classifyAbove(last.toTile) == 1) {
                t = rect.firstSegment;
                // Finds rect's segment leading to last's neighbour; the reroute target is the
                // segment after it along next.
                while (t.toTile != last.toTile) {
                    t = t.prev;
                }
                rect = rerouteConnector(t.next, null, null).toTile;
            }

            TSSystem.tsAssert(cb != null);

            // When deltaSegment is the first of the run, no neighbours lie before it. Only a -1
            // classification of cb needs a reroute here.
            if (first == deltaSegment) {
                if (rect.classifyBelow(cb) == -1) {
                    cb = rerouteConnector(deltaSegment.pair.next, null, null).toTile;
                }
                TSSystem.tsAssert(cb != null);
            } else {
                // Walks back from deltaSegment through prev until first has been handled, at which
                // point i becomes 1. Each neighbour on the way is merged onto cb's left with
                // mergeHorizontal.
                int i = 0;
                ConnectionSegment below = deltaSegment.prev;
                while (below != null && i == 0) {
                    currentSegment = below;
                    if (currentSegment == first) {
                        i = 1;
                    }
                    below = below.prev;
                    // Starting at cb.lastSegment, t advances along next while it leads to this
                    // neighbour and then steps back one. nextConnectionBelow may then offer a
                    // different segment to merge across.
                    t = cb.lastSegment;
                    while (t.toTile == currentSegment.toTile) {
                        t = t.next;
                    }
                    t = t.prev;
                    ConnectionSegment alternative = currentSegment.toTile.nextConnectionBelow(rect, t, this);
                    if (alternative != null) {
                        t = alternative;
                    }
                    if (t == null) {
                        TSSystem.tsAssert(t != null);
                    }
                    // mergeHorizontal keeps its first argument, so the neighbour's tile survives
                    // and cb is rebound to it. The assert checks that cb has not grown past rect's
                    // left edge.
                    ChannelTile merged = mergeHorizontal(t.toTile, cb);
                    if (merged == null) {
                        TSSystem.tsAssert(merged != null);
                    }
                    cb = merged;
                    TSSystem.tsAssert(cb.minX >= rect.minX);
                }
            }

            // Mirror of the step above for the far end of the run. Neighbours between deltaSegment
            // and last are merged onto cb's right, and cb must stay within rect's right edge.
            if (last == deltaSegment) {
                if (rect.classifyAbove(cb) == -1) {
                    cb = rerouteConnector(deltaSegment.pair, null, null).fromTile;
                }
                TSSystem.tsAssert(cb != null);
            } else {
                int i = 0;
                ConnectionSegment above = deltaSegment.next;
                while (above != null && i == 0) {
                    currentSegment = above;
                    if (currentSegment == last) {
                        i = 1;
                    }
                    above = above.next;
                    t = cb.lastSegment;
                    while (t.toTile != currentSegment.toTile) {
                        t = t.next;
                    }
                    ConnectionSegment alternative = currentSegment.toTile.nextConnectionAbove(rect, t, this);
                    if (alternative != null) {
                        t = alternative;
                    }
                    // Here cb is the left argument, so cb survives and the neighbour's tile is
                    // removed.
                    cb = mergeHorizontal(cb, t.toTile);
                    if (cb == null) {
                        TSSystem.tsAssert(cb != null);
                    }
                    if (cb.maxX > rect.maxX) {
                        TSSystem.tsAssert(cb.maxX <= rect.maxX);
                    }
                }
            }

            // Finally merge bottom rects
            if (cb == null) {
                TSSystem.tsAssert(cb != null);
            }
            // cb lies directly below rect, so mergeVertical keeps cb, removes rect, and rect is
            // rebound to the survivor.
            ChannelTile merged = mergeVertical(cb, rect);
            if (merged == null) {
                TSSystem.tsAssert(merged != null);
            }
            rect = merged;

            // Sort the edges and split
            rect.sortSegments();
            // The merged tile is split again along its bottom runs, and that count is added to
            // created.
            created += splitAlongSides(rect);
        } else {
            // No merge: nextSegment and prevSegment are saved, then the run is handled in up to
            // three parts: before deltaSegment, deltaSegment alone, and after it. Each part goes
            // to a nested call with a shorter run.
            ConnectionSegment nextSegment = deltaSegment.next;
            ConnectionSegment prevSegment = deltaSegment.prev;
            if (deltaSegment != first) {
                created += splitSegment(rect, first, prevSegment);
            }
            if (first != last) {
                TSSystem.tsAssert(deltaSegment != first || deltaSegment != last);
                created += splitSegment(rect, deltaSegment, deltaSegment);
            }
            if (deltaSegment != last) {
                created += splitSegment(rect, nextSegment, last);
            }
        }
        return created;
    }

    /**
     * Walks rect's segments through prev and gathers runs of bottom segments that have no owner;
     * an owned bottom segment ends the current run. Each run goes to splitSegment in reverse, so
     * the segment met last becomes its first. Returns the sum of the counts from splitSegment, or
     * zero when there is no run.
     */
    public int splitAlongSides(ChannelTile rect) {

        int countNewRects;
        ConnectionSegment last = null;
        ConnectionSegment first = null;
        ConnectionSegment segment;

        segment = rect.firstSegment;
        TSSystem.tsAssert(rect.isValid());

        countNewRects = 0;
        while (segment != null) {
            if (segment.side == 2) {
                if (segment.owner == null) {
                    last = segment;
                    if (first == null) {
                        first = segment;
                    }
                } else {
                    if (last != null) {
                        countNewRects += splitSegment(rect, last, first);
                        // splitSegment may have merged rect into another tile, so the tile that
                        // now holds this owned segment becomes rect before the walk continues.
                        rect = segment.fromTile;
                    }
                    last = null;
                    first = null;
                }
            }
            segment = segment.prev;
        }
        if (last != null) {
            countNewRects += splitSegment(rect, last, first);
        }
        return countNewRects;
    }

    /**
     * Visits tiles bottom-up. A tile's count is its number of bottom neighbours, tiles without any
     * start the queue, and a processed tile releases each neighbour above it. Each visited tile
     * goes to splitAlongSides. With Verbose set, the method prints tile counts before and after,
     * plus the largest and average number of tiles reported per visit.
     */
    public void optimize(boolean Verbose) {
        int countNewRects;
        int maxCount;
        int averageCount;
        int iterations;

        ConnectionSegment segment;
        ChannelTile rect;
        ChannelTile target;

        maxCount = 0;
        averageCount = 0;
        iterations = 0;

        LinkedList queue = new LinkedList<>();

        rect = firstRect;

        if (Verbose) {
            System.out.print("  Before optimization: rects =");
            System.out.println(rectCount);
        }

        // Build dependencies for rectangles
        while (rect != null) {
            segment = rect.firstSegment;
            rect.count = 0;
            while (segment != null) {
                if (segment.side == 2) {
                    rect.count++;
                }
                segment = segment.prev;
            }
            if (rect.count == 0) {
                queue.addLast(rect);
            }
            rect = rect.prevTile;
        }

        // Split all rectangles in the queue
        while (!queue.isEmpty()) {
            rect = (ChannelTile) queue.getFirst();
            queue.removeFirst();
            // Neighbours above are released from rect's segments as they stand, before
            // splitAlongSides changes them.
            segment = rect.firstSegment;
            while (segment != null) {
                target = segment.toTile;
                if (segment.side == 0) {
                    target.count--;
                    if (target.count == 0) {
                        queue.addLast(target);
                    }
                }
                segment = segment.prev;
            }

            // Now for each rectangle generate new ones along sides
            countNewRects = splitAlongSides(rect);

            maxCount = Math.max(maxCount, countNewRects);
            averageCount += countNewRects;
            iterations++;
        }

        if (Verbose) {
            System.out.println("    Rectangle optimization complete.");
            System.out.print("  After optimization: rects =");
            System.out.println(rectCount);
            System.out.print("  MaxCount:");
            System.out.println(maxCount);
            System.out.print("  AverageCount:");
            // Integer division truncates the average; for example, a total of 7 over 2 visits
            // prints 3.
            System.out.println(averageCount / iterations);
            System.out.print("  Iterations:");
            System.out.println(iterations);
        }
    }

    /**
     * Joins rect2 onto the right of rect1 when rect1.maxX equals rect2.minX and both share minY
     * and maxY. rect1 survives with rect2's right edge, and rect2 is removed from the list.
     * Returns null when the edges do not line up, or when rect1's right side or rect2's left side
     * touches any tile besides the other. Callers must replace their references to rect2 with the
     * result.
     */
    public ChannelTile mergeHorizontal(ChannelTile rect1, ChannelTile rect2) {

        if ((rect1.maxX == rect2.minX) && (rect1.minY == rect2.minY) && (rect1.maxY == rect2.maxY)) {
            ChannelTile rect;

            TSSystem.tsAssert(rect1.isValid());
            TSSystem.tsAssert(rect2.isValid());

            ConnectionSegment segment;
            ConnectionSegment topAdded;
            ConnectionSegment bottomAdded;

            // Scratch tile that holds rect1's segments while they are attached back in outline
            // order; it is released at the end.
            rect = new ChannelTile();

            // The tiles may touch other tiles only away from the shared edge
            for (segment = rect1.firstSegment; segment != null; segment = segment.prev) {
                if ((segment.toTile != rect2) && segment.side == 1) {
                    return null;
                }
            }
            for (segment = rect2.firstSegment; segment != null; segment = segment.prev) {
                if ((segment.toTile != rect1) && segment.side == 3) {
                    return null;
                }
            }

            // Move the segments of rect1 to a temporary tile
            ConnectionSegment prev;
            // All of rect1's segments leave it first, so attaching them back to rect1 rebuilds its
            // list in the order chosen below.
            segment = rect1.firstSegment;
            while (segment != null) {
                prev = segment.prev;
                segment.attachTo(rect);
                segment = prev;
            }

            topAdded = rect.firstSegment;
            bottomAdded = rect2.firstSegment;

            // Attach order follows the merged outline: tops of rect1 then rect2, rect2's right
            // side, bottoms of rect2 then rect1, and finally rect1's left side. These loops rely
            // on each list running tops, right, bottom, then left when walked through prev.
            while ((topAdded != null) && (topAdded.side == 0)) {
                segment = topAdded;
                topAdded = topAdded.prev;
                segment.attachTo(rect1);
            }
            while ((bottomAdded != null) && (bottomAdded.side == 0)) {
                segment = bottomAdded;
                bottomAdded = bottomAdded.prev;
                segment.attachTo(rect1);
            }

            // Drop the segments between the two merged tiles
            while ((topAdded != null) && (topAdded.side == 1)) {
                segment = topAdded;
                topAdded = topAdded.prev;

                TSSystem.tsAssert(segment.toTile == rect2);

                ConnectionSegment opposite = segment.pair;
                if (opposite == bottomAdded) {
                    bottomAdded = bottomAdded.prev;
                }

                if (segment.partner != null) {
                    segment.unlinkPartner();
                }
                if (opposite.partner != null) {
                    opposite.unlinkPartner();
                }

                segment.dispose();
                opposite.dispose();

            }

            // Reconnect other relations
            while ((bottomAdded != null) && (bottomAdded.side == 1)) {
                segment = bottomAdded;
                bottomAdded = bottomAdded.prev;
                segment.attachTo(rect1);
            }
            while ((bottomAdded != null) && (bottomAdded.side == 2)) {
                segment = bottomAdded;
                bottomAdded = bottomAdded.prev;
                segment.attachTo(rect1);
            }
            while ((topAdded != null) && (topAdded.side == 2)) {
                segment = topAdded;
                topAdded = topAdded.prev;
                segment.attachTo(rect1);
            }
            while ((topAdded != null) && (topAdded.side == 3)) {
                segment = topAdded;
                topAdded = topAdded.prev;
                segment.attachTo(rect1);
            }

            // Both cursors must be exhausted; rect2's left side held only the pairs disposed
            // above.
            TSSystem.tsAssert(bottomAdded == null);
            TSSystem.tsAssert(topAdded == null);

            // rect1 takes over rect2's span. sortSegments and mergeSegments then tidy the combined
            // list, and mergeDistances folds in rect2's distances before rect2 is removed.
            rect1.maxX = rect2.maxX;
            rect1.sortSegments();
            rect1.mergeSegments();
            rect1.mergeDistances(rect2.distances);

            removeRect(rect2);
            rect.release();

            TSSystem.tsAssert(rect1.isValid());

            return rect1;
        }
        return null;
    }

    /**
     * Joins rect2 on top of rect1 when rect1.maxY equals rect2.minY and both span the same x
     * range. rect1 survives with rect2's top, and rect2 is removed. Returns null when the edges do
     * not line up or when either facing side touches another tile. Callers must rebind their
     * references to rect2.
     */
    public ChannelTile mergeVertical(ChannelTile rect1, ChannelTile rect2) {

        // Check common boundaries and alignment
        if ((rect1.maxY == rect2.minY) && (rect1.minX == rect2.minX) && (rect1.maxX == rect2.maxX)) {
            ChannelTile rect;

            TSSystem.tsAssert(rect2.isValid());
            TSSystem.tsAssert(rect1.isValid());

            ConnectionSegment segment; // current segment
            ConnectionSegment topAdded; // top list
            ConnectionSegment bottomAdded; // bottom list
            ConnectionSegment prev;

            rect = new ChannelTile();

            // The tiles may touch other tiles only away from the shared edge
            for (segment = rect2.firstSegment; segment != null; segment = segment.prev) {
                if ((segment.toTile != rect1) && (segment.side == 2)) {
                    return null;
                }
            }
            for (segment = rect1.firstSegment; segment != null; segment = segment.prev) {
                if ((segment.toTile != rect2) && (segment.side == 0)) {
                    return null;
                }
            }

            // Move the segments of rect1 to a temporary tile
            segment = rect1.firstSegment;
            while (segment != null) {
                prev = segment.prev;
                segment.attachTo(rect);
                segment = prev;
            }
            topAdded = rect2.firstSegment;
            bottomAdded = rect.firstSegment;

            // Attach order follows the merged outline: rect2's tops, the right sides of rect2 then
            // rect1, rect1's bottoms, then the left sides of rect1 and rect2. rect1's tops all
            // lead to rect2 and are disposed together with their pairs.
            while ((topAdded != null) && (topAdded.side == 0)) {
                segment = topAdded;
                topAdded = topAdded.prev;
                segment.attachTo(rect1);
            }

            // Drop the segments between the two merged tiles
            while ((bottomAdded != null) && (bottomAdded.side == 0)) {
                segment = bottomAdded;
                bottomAdded = bottomAdded.prev;
                TSSystem.tsAssert(segment.toTile == rect2);
                ConnectionSegment opposite = segment.pair;
                // The pair sits on rect2's bottom side, which is where topAdded points once
                // rect2's tops are moved. The cursor therefore skips it before it is disposed.
                if (opposite == topAdded) {
                    topAdded = topAdded.prev;
                }

                if (segment.partner != null) {
                    segment.unlinkPartner();
                }
                if (opposite.partner != null) {
                    opposite.unlinkPartner();
                }

                segment.dispose();
                opposite.dispose();
            }

            // Reconnect other relations
            while ((topAdded != null) && (topAdded.side == 1)) {
                segment = topAdded;
                topAdded = topAdded.prev;
                segment.attachTo(rect1);
            }
            while ((bottomAdded != null) && (bottomAdded.side == 1)) {
                segment = bottomAdded;
                bottomAdded = bottomAdded.prev;
                segment.attachTo(rect1);
            }
            while ((bottomAdded != null) && (bottomAdded.side == 2)) {
                segment = bottomAdded;
                bottomAdded = bottomAdded.prev;
                segment.attachTo(rect1);
            }

            // rect2's bottom segments were all disposed as pairs, so after its right side only
            // left segments can remain.
            TSSystem.tsAssert((topAdded == null) || (topAdded.side == 3));
            while ((bottomAdded != null) && (bottomAdded.side == 3)) {
                segment = bottomAdded;
                bottomAdded = bottomAdded.prev;
                segment.attachTo(rect1);
            }

            while ((topAdded != null) && (topAdded.side == 3)) {
                segment = topAdded;
                topAdded = topAdded.prev;
                segment.attachTo(rect1);
            }

            TSSystem.tsAssert(topAdded == null);
            TSSystem.tsAssert(bottomAdded == null);

            rect1.maxY = rect2.maxY;
            rect1.sortSegments();
            rect1.mergeSegments();
            rect1.mergeDistances(rect2.distances);

            removeRect(rect2);
            rect.release();

            TSSystem.tsAssert(rect1.isValid());

            return rect1;
        }
        return null;
    }

    /**
     * Cuts rect at x = splitPos through splitRectAsConnector and returns the new right-hand tile,
     * or null when splitPos lies outside rect's x range.
     */
    public ChannelTile splitHorizontal(ChannelTile rect, double splitPos, PortBounds track,
            RoutingSegment ray) {
        ConnectionSegment merged = splitRectAsConnector(rect, splitPos, track, ray);
        return merged == null ? null : merged.toTile;
    }

    /**
     * Cuts rect at y = splitPos through splitRectEdge and returns the new upper tile, or null when
     * splitPos lies outside rect's y range.
     */
    public ChannelTile splitVertical(ChannelTile rect, double splitPos, PortBounds track, RoutingSegment ray) {
        ConnectionSegment merged = splitRectEdge(rect, splitPos, track, ray);
        return merged == null ? null : merged.toTile;
    }

    /**
     * Cuts target's tile at target's end point, across the side target lies on. The part beyond
     * target moves into a new tile inserted after it in the list. The returned connector belongs
     * to the original tile and leads to the new one. Returns null unless target has a tile and the
     * segment after it along prev is on the same side.
     */
    public ConnectionSegment rerouteConnector(ConnectionSegment target, PortBounds tr, RoutingSegment ray) {
        // Check requirements of the rerouteConnector operation
        if ((target == null) || (target.fromTile == null) || (target.prev == null) ||
                target.prev.side != target.side) {
            return null;
        }
        ChannelTile rect = target.fromTile;
        ChannelTile insertTile = insertRectAfter(rect);
        ConnectionSegment currentSegment;
        ConnectionSegment lastMoved;

        boolean split;

        ConnectionSegment newTarget;

        int side;

        TSSystem.tsAssert(rect.isValid());

        // Save coordinates
        side = target.side;
        insertTile.minX = rect.minX;
        insertTile.minY = rect.minY;
        insertTile.maxX = rect.maxX;
        insertTile.maxY = rect.maxY;
        insertTile.index = rect.index;
        insertTile.cost = rect.cost;
        insertTile.setDistances(rect.distances);

        // Change insertTile's coordinates
        switch (target.side) {
        case 0:
            rect.maxX = target.endX;
            insertTile.minX = target.endX;
            break;
        case 1:
            rect.minY = -target.endX;
            insertTile.maxY = -target.endX;
            break;
        case 2:
            rect.minX = -target.endX;
            insertTile.maxX = -target.endX;
            break;
        case 3:
            rect.maxY = target.endX;
            insertTile.minY = target.endX;
            break;
        default:
            break;
        }

        // Move the segments following the target to the new tile
        currentSegment = target.getPrev();
        while ((currentSegment != target) && (currentSegment.side - side + 4) % 4 < 2) {
            lastMoved = currentSegment;
            currentSegment = currentSegment.getPrev();

            // After the last segment of a run, the walk stops unless the following segment is on
            // side + 1. This leaves the opposite side to the next loop.
            if (((lastMoved.prev == null) || (currentSegment.side != lastMoved.side)) &&
                    (currentSegment.side + 4 - side) % 4 != 1) {
                lastMoved.attachTo(insertTile);
                break;
            }
            lastMoved.attachTo(insertTile);
        }

        split = false;

        // On the opposite side, segments ending at or beyond the cut move whole. The first segment
        // ending before the cut is split with splitForward at the negated cut and moved, and later
        // ones stay with rect. Example for side 0 with target.endX 5: bottoms whose -endX is 8,
        // then 5 with more bottoms after it, move whole, and one ending at 2 is split at -5.
        while ((currentSegment != target) && (currentSegment.side - side + 4) % 4 == 2) {
            lastMoved = currentSegment;
            currentSegment = currentSegment.getPrev();

            if (!split) {
                if (!(-lastMoved.endX < target.endX)
                        && (-lastMoved.endX != target.endX
                                || lastMoved.prev != null && lastMoved.prev.side == lastMoved.side)) {
                    lastMoved.attachTo(insertTile);
                    continue;
                }
                split = true;
                lastMoved.splitForward(-target.endX);
                lastMoved.attachTo(insertTile);
            }
        }

        newTarget = null;
        // Each case orders the arguments so that the connector, or its pair, sits on rect and
        // leads to insertTile. Sides 1 and 2 return the pair because rect is the second argument
        // there.
        switch (side) {
        case 0:
            newTarget = connectRects(rect, insertTile, tr, ray);
            break;
        case 1:
            newTarget = connectRectsAlt(insertTile, rect, tr, ray).pair;
            break;
        case 2:
            newTarget = connectRects(insertTile, rect, tr, ray).pair;
            break;
        case 3:
            newTarget = connectRectsAlt(rect, insertTile, tr, ray);
            break;
        default:
            break;
        }

        // connectRectsAlt does not sort, so both tiles are sorted here.
        rect.sortSegments();
        insertTile.sortSegments();
        TSSystem.tsAssert(rect.isValid());
        TSSystem.tsAssert(insertTile.isValid());
        TSSystem.tsAssert(rect.firstSegment != null);
        TSSystem.tsAssert(insertTile.firstSegment != null);

        return newTarget;
    }

    /**
     * Cuts rect at x = pos. rect keeps the left part and the returned insertTile gets the right
     * part. All right-side segments move, only the first bottom segment met is split at pos and
     * moved, and left segments stay. A top segment trips the assert. Returns null for a null rect
     * or for pos outside [minX, maxX]; a pos equal to an edge leaves a zero-width tile.
     */
    public ChannelTile splitRectHorizontal(ChannelTile rect, double pos,
            PortBounds tr, RoutingSegment ray) {

        if (rect == null || rect.minX > pos || rect.maxX < pos) {
            return null;
        }

        ChannelTile insertTile = insertRectAfter(rect);

        ConnectionSegment segment = rect.firstSegment;

        boolean bottomSplitted;

        bottomSplitted = false;

        // Set new coordinates for the right piece of rect
        insertTile.minX = pos;
        insertTile.minY = rect.minY;
        insertTile.maxX = rect.maxX;
        insertTile.maxY = rect.maxY;

        rect.maxX = pos;

        insertTile.index = rect.index;
        insertTile.cost = rect.cost;
        // The right part starts with rect's index, cost and distances; only the extents differ.
        insertTile.setDistances(rect.distances);

        ConnectionSegment prev;

        while (segment != null) {
            prev = segment.prev;
            switch (segment.side) {
            case 0:
                TSSystem.tsAssert(false, "Unexpected connection orientation");
                break;
            case 1:
                segment.attachTo(insertTile);
                break;
            case 2:
                if (!bottomSplitted) {
                    TSSystem.tsAssert(-segment.endX <= pos, "Error bad splitting coordinate.");
                    // tsAssert is an ordinary method call, so splitBackward always runs; only its
                    // non-null result is checked.
                    TSSystem.tsAssert(segment.splitBackward(pos) != null);
                    segment.attachTo(insertTile);
                    bottomSplitted = true;
                }
                break;
            default:
                break;
            }
            segment = prev;
        }

        // Creates the connector on rect's right side towards insertTile, with its pair on
        // insertTile's left side.
        connectRects(rect, insertTile, tr, ray);

        rect.sortSegments();
        insertTile.sortSegments();

        TSSystem.tsAssert(rect.isValid());
        TSSystem.tsAssert(insertTile.isValid());
        TSSystem.tsAssert(rect.firstSegment != null);
        TSSystem.tsAssert(insertTile.firstSegment != null);

        return insertTile;
    }

    /**
     * Makes the same cut at x = pos as splitRectHorizontal, but also divides the top side and
     * returns the connector on rect's right side. Top segments ending at or before pos stay with
     * rect, the crossing one is split and the part returned by splitBackward moves, and later ones
     * move whole. Example: tops ending at 3, 6 and 10 with pos 5 keep the first, split the second
     * and move the third; with pos 6, the second stays whole.
     */
    public ConnectionSegment splitRectAsConnector(ChannelTile rect, double pos,
            PortBounds tr, RoutingSegment ray) {

        if (rect == null || rect.minX > pos || rect.maxX < pos) {
            return null;
        }

        ChannelTile insertTile = insertRectAfter(rect);

        ConnectionSegment segment = rect.firstSegment;

        boolean insertSplitted, bottomSplitted;

        insertSplitted = bottomSplitted = false;

        // Set new coordinates for the right piece of rect
        insertTile.minX = pos;
        insertTile.minY = rect.minY;
        insertTile.maxX = rect.maxX;
        insertTile.maxY = rect.maxY;

        rect.maxX = pos;

        insertTile.index = rect.index;
        insertTile.cost = rect.cost;
        insertTile.setDistances(rect.distances);

        ConnectionSegment prev;

        while (segment != null) {
            prev = segment.prev;
            switch (segment.side) {
            case 0:
                if (!insertSplitted) {
                    if (!(pos < segment.endX) && prev != null && prev.side == segment.side) {
                        // The split position lies at or beyond this segment's end
                        if (pos == segment.endX) {
                            insertSplitted = true;
                        }
                        break;
                    }
                    segment.splitBackward(pos).attachTo(insertTile);
                    insertSplitted = true;
                    break;
                }
                segment.attachTo(insertTile);
                break;
            case 1:
                segment.attachTo(insertTile);
                break;
            case 2:
                if (!bottomSplitted) {
                    // Bottom ends are stored negated, so -endX is the x where a segment ends.
                    // Example with pos 5: bottoms ending at 7, 4 and 0 move the first whole, split
                    // the second at 5 and move it, and leave the third with rect.
                    if (!(-segment.endX < pos) && prev != null && prev.side == segment.side) {
                        if (-segment.endX == pos) {
                            bottomSplitted = true;
                        }
                        segment.attachTo(insertTile);
                        break;
                    }
                    TSSystem.tsAssert(segment.splitBackward(pos) != null);
                    segment.attachTo(insertTile);
                    bottomSplitted = true;
                }
                break;
            default:
                break;
            }
            segment = prev;
        }

        ConnectionSegment insertSegment = connectRects(rect, insertTile, tr, ray);

        rect.sortSegments();
        insertTile.sortSegments();

        TSSystem.tsAssert(rect.isValid());
        TSSystem.tsAssert(insertTile.isValid());
        TSSystem.tsAssert(rect.firstSegment != null);
        TSSystem.tsAssert(insertTile.firstSegment != null);

        return insertSegment;
    }

    /**
     * Handles the top side like splitRectAsConnector, but every bottom segment moves to
     * insertTile, and the last one met is split at pos first.
     */
    private ConnectionSegment splitRectVariantA(ChannelTile rect, double pos,
            PortBounds tr, RoutingSegment ray) {

        if (rect == null || rect.minX > pos || rect.maxX < pos) {
            return null;
        }

        ChannelTile insertTile = insertRectAfter(rect);

        ConnectionSegment segment = rect.firstSegment;

        boolean insertSplitted;

        insertSplitted = false;

        // Set new coordinates for the right piece of rect
        insertTile.minX = pos;
        insertTile.minY = rect.minY;
        insertTile.maxX = rect.maxX;
        insertTile.maxY = rect.maxY;

        rect.maxX = pos;

        insertTile.index = rect.index;
        insertTile.cost = rect.cost;
        insertTile.setDistances(rect.distances);

        ConnectionSegment prev;

        while (segment != null) {
            prev = segment.prev;
            switch (segment.side) {
            case 0:
                if (!insertSplitted) {
                    if (!(pos < segment.endX) && prev != null && prev.side == segment.side) {
                        if (pos == segment.endX) {
                            insertSplitted = true;
                        }
                        break;
                    }
                    segment.splitBackward(pos).attachTo(insertTile);
                    insertSplitted = true;
                    break;
                }
                segment.attachTo(insertTile);
                break;
            case 1:
                segment.attachTo(insertTile);
                break;
            case 2:
                if (prev != null && prev.side == segment.side) {
                    segment.attachTo(insertTile);
                    break;
                }
                TSSystem.tsAssert(segment.splitBackward(pos) != null);
                segment.attachTo(insertTile);
                break;
            default:
                break;
            }
            segment = prev;
        }

        ConnectionSegment insertSegment = connectRects(rect, insertTile, tr, ray);

        rect.sortSegments();
        insertTile.sortSegments();

        TSSystem.tsAssert(rect.isValid());
        TSSystem.tsAssert(insertTile.isValid());
        TSSystem.tsAssert(rect.firstSegment != null);
        TSSystem.tsAssert(insertTile.firstSegment != null);

        return insertSegment;
    }

    /**
     * Handles the top side like splitRectAsConnector, but only the first bottom segment met is
     * split at pos and moved, without checking where it ends; the others stay with rect.
     */
    private ConnectionSegment splitRectVariantB(ChannelTile rect, double pos,
            PortBounds tr, RoutingSegment ray) {

        if (rect == null || rect.minX > pos || rect.maxX < pos) {
            return null;
        }

        ChannelTile insertTile = insertRectAfter(rect);

        ConnectionSegment segment = rect.firstSegment;

        boolean insertSplitted, bottomSplitted;

        insertSplitted = bottomSplitted = false;

        // Set new coordinates for the right piece of rect
        insertTile.minX = pos;
        insertTile.minY = rect.minY;
        insertTile.maxX = rect.maxX;
        insertTile.maxY = rect.maxY;

        rect.maxX = pos;

        insertTile.index = rect.index;
        insertTile.cost = rect.cost;
        insertTile.setDistances(rect.distances);

        ConnectionSegment prev;

        while (segment != null) {
            prev = segment.prev;
            switch (segment.side) {
            case 0:
                if (!insertSplitted) {
                    if (!(pos < segment.endX) && prev != null && prev.side == segment.side) {
                        if (pos == segment.endX) {
                            insertSplitted = true;
                        }
                        break;
                    }
                    segment.splitBackward(pos).attachTo(insertTile);
                    insertSplitted = true;
                    break;
                }
                segment.attachTo(insertTile);
                break;
            case 1:
                segment.attachTo(insertTile);
                break;
            case 2:
                // Only the first bottom segment is split and moved
                if (!bottomSplitted) {
                    TSSystem.tsAssert(segment.splitBackward(pos) != null);
                    segment.attachTo(insertTile);
                    bottomSplitted = true;
                }
                break;
            default:
                break;
            }
            segment = prev;
        }

        ConnectionSegment insertSegment = connectRects(rect, insertTile, tr, ray);

        rect.sortSegments();
        insertTile.sortSegments();

        TSSystem.tsAssert(rect.isValid());
        TSSystem.tsAssert(insertTile.isValid());
        TSSystem.tsAssert(rect.firstSegment != null);
        TSSystem.tsAssert(insertTile.firstSegment != null);

        return insertSegment;
    }

    /**
     * Cuts rect at y = pos. rect keeps the lower part and insertTile the upper, joined by a
     * connector on rect's top, which is returned. All top segments move, and only the first right
     * segment met is split with splitOpposite and moved. Of the left segments, only the last one
     * met moves: it is split at pos when first is -1 and moved whole otherwise. Returns null for a
     * null rect or for pos outside [minY, maxY].
     */
    private ConnectionSegment splitRectVertical(ChannelTile rect, double pos,
            PortBounds tr, RoutingSegment ray, int first) {
        if (rect == null || rect.minY > pos || rect.maxY < pos) {
            return null;
        }
        // An invalid tile triggers updateAll, which prints every tile's state, before the failing
        // assert.
        if (!rect.isValid()) {
            updateAll();
            TSSystem.tsAssert(false);
        }

        ChannelTile insertTile = insertRectAfter(rect);

        ConnectionSegment segment = rect.firstSegment;

        boolean insertSplitted, rightSplitted;

        insertSplitted = rightSplitted = false;

        // Set new coordinates for the upper piece of rect
        insertTile.minY = pos;
        insertTile.minX = rect.minX;
        insertTile.maxY = rect.maxY;
        insertTile.maxX = rect.maxX;

        rect.maxY = pos;

        insertTile.index = rect.index;
        insertTile.cost = rect.cost;
        insertTile.setDistances(rect.distances);

        ConnectionSegment prev;

        while (segment != null) {
            prev = segment.prev;
            switch (segment.side) {
            case 0:
                // The top side lies wholly in the upper part, so all of it moves.
                segment.attachTo(insertTile);
                break;
            case 1:
                if (!rightSplitted) {
                    segment.splitOpposite(pos);
                    segment.attachTo(insertTile);
                    rightSplitted = true;
                }
                break;
            case 3:
                if (!insertSplitted) {
                    if (prev != null && prev.side == segment.side) {
                        break;
                    }
                    // build passes -1 for the first tile an event crosses and 0 for the rest.
                    if (first == -1) {
                        segment.splitOpposite(pos).attachTo(insertTile);
                    } else {
                        segment.attachTo(insertTile);
                    }
                    insertSplitted = true;
                    break;
                }
                segment.attachTo(insertTile);
                break;
            default:
                break;
            }
            segment = prev;
        }

        ConnectionSegment insertSegment = connectRectsAlt(rect, insertTile, tr, ray);

        rect.sortSegments();
        insertTile.sortSegments();

        TSSystem.tsAssert(rect.firstSegment != null);
        TSSystem.tsAssert(insertTile.firstSegment != null);
        TSSystem.tsAssert(rect.isValid());
        TSSystem.tsAssert(insertTile.isValid());

        return insertSegment;

    }

    /**
     * Makes the same cut at y = pos as splitRectVertical and returns the connector on rect's top,
     * but divides the right and left sides by position. Right segments whose end y, -endX, is at
     * or above pos move whole, and the crossing one is split with splitOpposite and moved. Left
     * segments ending at or below pos stay, the crossing one is split and its returned part moves,
     * and later left segments move.
     */
    public ConnectionSegment splitRectEdge(ChannelTile rect, double pos,
            PortBounds tr, RoutingSegment ray) {

        if (rect == null || rect.minY > pos || rect.maxY < pos) {
            return null;
        }
        ConnectionSegment insertSegment;
        TSSystem.tsAssert(rect.isValid());

        ChannelTile insertTile = insertRectAfter(rect);

        ConnectionSegment segment = rect.firstSegment;

        boolean insertSplitted, rightSplitted;

        insertSplitted = rightSplitted = false;

        // Set new coordinates for the upper piece of rect
        insertTile.minY = pos;
        insertTile.minX = rect.minX;
        insertTile.maxY = rect.maxY;
        insertTile.maxX = rect.maxX;

        rect.maxY = pos;

        insertTile.index = rect.index;
        insertTile.cost = rect.cost;
        insertTile.setDistances(rect.distances);

        ConnectionSegment prev;

        while (segment != null) {
            prev = segment.prev;
            switch (segment.side) {
            case 0:
                segment.attachTo(insertTile);
                break;
            case 1:
                if (!rightSplitted) {
                    // Example with pos 5: a right segment ending at y 8 moves whole. One ending at
                    // 5 with another right segment after it also moves whole and marks the side
                    // done, so the rest stay with rect.
                    if (!(-segment.endX < pos) && prev != null && prev.side == segment.side) {
                        if (-segment.endX == pos) {
                            rightSplitted = true;
                        }
                        segment.attachTo(insertTile);
                        break;
                    }
                    // Should split here
                    segment.splitOpposite(pos);
                    segment.attachTo(insertTile);
                    rightSplitted = true;
                }
                break;
            case 3:
                if (!insertSplitted) {
                    if (!(pos < segment.endX) && prev != null && prev.side == segment.side) {
                        if (pos == segment.endX) {
                            insertSplitted = true;
                        }
                        break;
                    }
                    segment.splitOpposite(pos).attachTo(insertTile);
                    insertSplitted = true;
                    break;
                }
                segment.attachTo(insertTile);
                break;
            default:
                break;
            }
            segment = prev;
        }

        insertSegment = connectRectsAlt(rect, insertTile, tr, ray);

        rect.sortSegments();
        insertTile.sortSegments();

        TSSystem.tsAssert(rect.firstSegment != null);
        TSSystem.tsAssert(insertTile.firstSegment != null);

        TSSystem.tsAssert(rect.isValid());
        TSSystem.tsAssert(insertTile.isValid());

        return insertSegment;
    }

    /**
     * Cuts an interval that runs along x. Direction 0 uses coordinate as given, direction 2 passes
     * the negated coordinate, and directions 1 and 3 give null. The full type name is needed
     * because the simple name RoutingSegment refers to the imported util class.
     */
    public com.ralrotro.algorithm.layout.jlayout.routing.orthogonal.RoutingSegment splitAtXStrictly(com.ralrotro.algorithm.layout.jlayout.routing.orthogonal.RoutingSegment interval, double coordinate) {
        switch (interval.getDirection()) {
        case 0:
            return splitIntervalStrictly(interval, coordinate);
        case 1:
            return null;
        case 2:
            return splitIntervalStrictly(interval, -coordinate);
        case 3:
            return null;
        default:
            return null;
        }
    }

    /**
     * Inclusive form of splitAtXStrictly: a coordinate at either end of the interval still splits
     * it.
     */
    public com.ralrotro.algorithm.layout.jlayout.routing.orthogonal.RoutingSegment splitAtX(com.ralrotro.algorithm.layout.jlayout.routing.orthogonal.RoutingSegment interval, double coordinate) {
        switch (interval.getDirection()) {
        case 0:
            return splitInterval(interval, coordinate);
        case 1:
            return null;
        case 2:
            return splitInterval(interval, -coordinate);
        case 3:
            return null;
        default:
            return null;
        }
    }

    /**
     * Y counterpart of splitAtXStrictly: direction 3 uses coordinate, direction 1 its negation,
     * and the x directions give null.
     */
    public com.ralrotro.algorithm.layout.jlayout.routing.orthogonal.RoutingSegment splitAtYStrictly(com.ralrotro.algorithm.layout.jlayout.routing.orthogonal.RoutingSegment interval, double coordinate) {
        switch (interval.getDirection()) {
        case 0:
            return null;
        case 1:
            return splitIntervalStrictly(interval, -coordinate);
        case 2:
            return null;
        case 3:
            return splitIntervalStrictly(interval, coordinate);
        default:
            return null;
        }
    }

    /**
     * Inclusive Y counterpart, splitting through splitInterval.
     */
    public com.ralrotro.algorithm.layout.jlayout.routing.orthogonal.RoutingSegment splitAtY(com.ralrotro.algorithm.layout.jlayout.routing.orthogonal.RoutingSegment interval, double coordinate) {
        switch (interval.getDirection()) {
        case 0:
            return null;
        case 1:
            return splitInterval(interval, -coordinate);
        case 2:
            return null;
        case 3:
            return splitInterval(interval, coordinate);
        default:
            return null;
        }
    }

    // Splits only when the position lies strictly inside the interval
    public com.ralrotro.algorithm.layout.jlayout.routing.orthogonal.RoutingSegment splitIntervalStrictly(com.ralrotro.algorithm.layout.jlayout.routing.orthogonal.RoutingSegment interval, double position) {
        TSSystem.tsAssert(interval != null);
        // Example: with low 10 and high 20, positions 10 and 20 give null while 15 splits.
        if (!(position <= interval.low) && !(position >= interval.high)) {
            return splitInterval(interval, position);
        }
        return null;
    }

    // Splits the interval at the position and returns the new upper part
    public com.ralrotro.algorithm.layout.jlayout.routing.orthogonal.RoutingSegment splitInterval(com.ralrotro.algorithm.layout.jlayout.routing.orthogonal.RoutingSegment interval, double position) {
        TSSystem.tsAssert(interval != null);
        // Bounds are inclusive, so a position equal to low or high still splits and leaves a
        // zero-length part.
        if (!(position < interval.low) && !(position > interval.high)) {
            // Example: interval [10, 20] split at 15 keeps [10, 15], and the returned upper part
            // is [15, 20] on the same channel.
            com.ralrotro.algorithm.layout.jlayout.routing.orthogonal.RoutingSegment upper = new com.ralrotro.algorithm.layout.jlayout.routing.orthogonal.RoutingSegment();
            upper.low = position;
            upper.high = interval.high;
            interval.high = position;
            upper.channel = interval.channel;
            upper.next = interval;
            upper.prev = interval.prev;
            // upper is linked on interval's prev side, where the higher pieces lie, and after it in
            // the chain. With nothing beyond it, it becomes channel's lastPoint.
            if (interval.nextInChain != null) {
                interval.nextInChain.prevInChain = upper;
            }
            upper.nextInChain = interval.nextInChain;
            upper.prevInChain = interval;
            interval.nextInChain = upper;
            if (upper.prev != null) {
                upper.prev.next = upper;
            } else {
                upper.channel.lastPoint = upper;
            }
            interval.prev = upper;
            upper.cost.copyFrom(interval.cost);
            // Only a copy of a registered interval is registered, taking the next id from
            // sequence. context must be set first, since clear() nulls it.
            if (context.queue.contains(interval)) {
                upper.updateCost(context);
                upper.cost.id = context.sequence;
                context.sequence++;
                context.queue.add(upper);
            }
            return upper;
        }
        return null;
    }

    /**
     * Adds a tile covering region's bounds. buildShape is called before left, bottom, right and
     * top are read, environment becomes the cost and depth the index.
     */
    public ChannelTile createRectFromRegion(OrthogonalBox region) {
        ChannelTile rect = addRect();
        region.buildShape();

        rect.minX = region.left;
        rect.minY = region.bottom;
        rect.maxX = region.right;
        rect.maxY = region.top;
        rect.index = 0;
        rect.cost = region.environment;
        rect.index = region.depth;
        return rect;
    }

    /**
     * Appends a zero-sized tile as the new firstRect; the old head becomes its prevTile and gets
     * it as nextTile. Walking prevTile from firstRect therefore visits tiles newest first, and the
     * head is the only tile without a nextTile.
     */
    public ChannelTile addRect() {
        rectCount++;

        ChannelTile rect = new ChannelTile();

        rect.prevTile = firstRect;
        rect.nextTile = null;
        rect.maxY = 0.0;
        rect.minY = 0.0;
        rect.maxX = 0.0;
        rect.minX = 0.0;

        if (firstRect != null) {
            firstRect.nextTile = rect;
        }
        firstRect = rect;

        TSSystem.tsAssert(rect.isValid());

        return rect;
    }

    /**
     * Links a new tile between prevRect and prevRect.prevTile, so it comes right after prevRect
     * when walking prevTile and never becomes firstRect. With a null prevRect it falls back to
     * addRect. The caller sets the tile's bounds.
     */
    public ChannelTile insertRectAfter(ChannelTile prevRect) {
        if (prevRect == null) {
            return addRect();
        }

        ChannelTile rect = new ChannelTile();
        rectCount++;

        // Link the new tile between prevRect and its predecessor
        rect.prevTile = prevRect.prevTile;
        rect.nextTile = prevRect;

        if (rect.prevTile != null) {
            rect.prevTile.nextTile = rect;
        }
        prevRect.prevTile = rect;

        return rect;
    }

    // Number of merges performed by splitSegment
    static int splitCount = 0;

    // Connects two horizontally adjacent rectangles along their shared vertical edge
    public ConnectionSegment connectRects(ChannelTile top, ChannelTile bottom, PortBounds tr, RoutingSegment ray) {

        // The first argument is the left tile: the shared x is taken from top.maxX and the segment
        // goes on its side 1. Only the x edges are compared, so the y overlap is taken as given.
        // Example: top [0,4]x[0,10] and bottom [4,9]x[2,6] give a side 1 segment from (4,6) down
        // to (4,2) and a side 3 pair from (4,2) up to (4,6).
        if (Math.max(top.minX, bottom.minX) != Math.min(top.maxX, bottom.maxX)) {
            return null;
        }

        ConnectionSegment segment = top.addSegment();
        double connectorLength = Math.max(top.minY, bottom.minY);
        double junction = Math.min(top.maxY, bottom.maxY);
        segment.side = 1;
        segment.toTile = bottom;
        segment.setStart(new TSPoint(top.maxX, junction));
        segment.setEnd(new TSPoint(top.maxX, connectorLength));
        segment.owner = tr;
        segment.ray = ray;
        segment.partner = null;
        segment.kind = 1;

        ConnectionSegment oppositeSegment = bottom.addSegment();
        oppositeSegment.side = 3;
        oppositeSegment.toTile = top;
        oppositeSegment.setStart(new TSPoint(top.maxX, connectorLength));
        oppositeSegment.setEnd(new TSPoint(top.maxX, junction));
        oppositeSegment.owner = tr;
        oppositeSegment.ray = ray;
        oppositeSegment.partner = null;
        oppositeSegment.kind = -1;

        segment.pair = oppositeSegment;
        oppositeSegment.pair = segment;

        top.sortSegments();
        bottom.sortSegments();

        return segment;
    }

    // Connects two vertically adjacent rectangles along their shared horizontal edge
    public ConnectionSegment connectRectsAlt(ChannelTile left, ChannelTile right, PortBounds tr, RoutingSegment ray) {

        // Vertical counterpart of connectRects. left is the lower tile, the shared y is read from
        // right.minY, and the segment goes left to right on left's side 0, with its side 2 pair on
        // right running back. Unlike connectRects it does not sort either tile, so callers sort
        // afterwards. Example: left [0,8]x[0,5] and right [3,10]x[5,9] connect from x 3 to 8 at y
        // 5.
        if (Math.max(left.minY, right.minY) != Math.min(left.maxY, right.maxY)) {
            return null;
        }

        double minimumWeight = Math.max(right.minX, left.minX);
        double maximumWeight = Math.min(right.maxX, left.maxX);

        ConnectionSegment segment = left.addSegment();
        segment.side = 0;
        segment.toTile = right;
        segment.setStart(new TSPoint(minimumWeight, right.minY));
        segment.setEnd(new TSPoint(maximumWeight, right.minY));
        segment.owner = tr;
        segment.ray = ray;
        segment.partner = null;
        segment.kind = 1;

        ConnectionSegment oppositeSegment = right.addSegment();
        oppositeSegment.side = 2;
        oppositeSegment.toTile = left;
        oppositeSegment.setStart(new TSPoint(maximumWeight, right.minY));
        oppositeSegment.setEnd(new TSPoint(minimumWeight, right.minY));
        oppositeSegment.owner = tr;
        oppositeSegment.ray = ray;
        oppositeSegment.partner = null;
        oppositeSegment.kind = -1;

        segment.pair = oppositeSegment;
        oppositeSegment.pair = segment;

        return segment;
    }

    // Decomposes the region into rectangles by sweeping over the obstacle events
    public void build(OrthogonalBox region, List obstacles) {
        // The sweep keeps active, an ordered set of ScanEvents, each standing for a boundary with
        // a leftTile and rightTile beside it. Every event cuts the tiles between its start and end
        // scanners at event.position, then opens or closes a scanner for each of its two edges.
        // Edge level 1 opens a new scanner, level -1 closes the parent's scanner by merging its
        // two tiles, and level 0 reuses the parent's scanner.
        this.region = region;

        // Add first rectangle
        ChannelTile rect = createRectFromRegion(this.region);

        TreeSet events = new TreeSet<>();
        for (Iterator iterator = obstacles.iterator(); iterator.hasNext(); ) {
            SweepEvent obstacle = (SweepEvent) iterator.next();
            // Each obstacle must lie within the region's tile, and TreeSet.add must return true.
            // Two events that compare equal therefore trip the assert, and the event is still
            // added only once, because the add runs either way.
            if (!(obstacle.position <= rect.maxY) || !(obstacle.position >= rect.minY)
                    || !(obstacle.minimum >= rect.minX) || !(obstacle.maximum <= rect.maxX)) {
                TSSystem.tsAssert(false, "Incorrect bounding rectangle");
            }
            TSSystem.tsAssert(events.add(obstacle));
        }

        TreeSet active = new TreeSet<>();
        new RouteSegment();
        new RouteSegment();

        // Scanners for the boundaries of the region
        SweepEvent bounding = this.region.lowerBoundary;
        RouteSegment leftBound = bounding.leftEdge;
        RouteSegment rightBound = bounding.rightEdge;
        ScanEvent leftBoundScanner = new ScanEvent(leftBound);
        ScanEvent rightBoundScanner = new ScanEvent(rightBound);
        // Each scanner points at the tiles on either side of it, so the region's tile lies right
        // of the left boundary and left of the right boundary.
        leftBoundScanner.rightTile = rect;
        rightBoundScanner.leftTile = rect;
        active.add(leftBoundScanner);
        active.add(rightBoundScanner);

        ConnectionSegment firstConnection = null;

        // Create uniform decomposition by going event by event
        while (!events.isEmpty()) {
            // get leftmost event
            SweepEvent event = (SweepEvent) events.first();
            events.remove(event);

            // The left edge's level decides the kind given to every connector this event creates:
            // 1 for a level-1 edge and -1 otherwise, with pairs taking the opposite sign.
            int typeOfExtremeLeftRegion;
            if (event.leftEdge.level == 1) {
                typeOfExtremeLeftRegion = 1;
            } else {
                typeOfExtremeLeftRegion = -1;
            }

            Iterator j;
            ScanEvent leftScanner;
            ScanEvent startScanner;
            if (event.leftEdge.level == 1) {
                // The new scanner is added only long enough to find its predecessor in active,
                // then removed; it is added for good in the left-edge step below.
                leftScanner = new ScanEvent(event.leftEdge);
                event.leftEdge.pathInfo = leftScanner;
                active.add(leftScanner);
                startScanner = (ScanEvent) active.headSet(leftScanner).last();
                active.remove(leftScanner);
            } else {
                // Edges of level 0 or -1 reuse the scanner stored in their parent's pathInfo. A
                // missing one is reported, the owner is reset and the assert triggers.
                leftScanner = event.leftEdge.parent.pathInfo;
                if (leftScanner == null) {
                    System.out.println("Error: wrong vertical ordering");
                    if (event.owner != null) {
                        event.owner.reset();
                    }
                    TSSystem.tsAssert(leftScanner != null);
                }

                if (event.leftEdge.level == 0) {
                    startScanner = leftScanner;
                } else {
                    startScanner = (ScanEvent) active.headSet(leftScanner).last();
                }
            }

            ScanEvent rightScanner;
            ScanEvent endScanner;
            if (event.rightEdge.level == 1) {
                rightScanner = new ScanEvent(event.rightEdge);
                event.rightEdge.pathInfo = rightScanner;
                active.add(rightScanner);
                // tailSet starts with the scanner itself, so the second next() gives its
                // successor.
                j = active.tailSet(rightScanner).iterator();
                j.next();
                endScanner = (ScanEvent) j.next();
                active.remove(rightScanner);
            } else {
                rightScanner = event.rightEdge.parent.pathInfo;
                if (rightScanner == null) {
                    System.out.println("Error: wrong vertical ordering");
                    if (event.owner != null) {
                        event.owner.reset();
                    }
                    TSSystem.tsAssert(rightScanner != null);
                }

                if (event.rightEdge.level == 0) {
                    endScanner = rightScanner;
                } else {
                    j = active.tailSet(rightScanner).iterator();
                    j.next();
                    endScanner = (ScanEvent) j.next();
                }
            }

            // Split the rectangles crossed by the event
            j = active.tailSet(startScanner).iterator();
            j.next();
            ScanEvent sourceScanner = startScanner;
            ConnectionSegment previousConnection = null;
            ScanEvent previousScanner = null;
            Iterator entries = event.entries.iterator();
            RouteSegment bounds = null;
            if (entries.hasNext()) {
                bounds = (RouteSegment) entries.next();
            }

            // created is -1 only for the first tile crossed, so splitRectVertical splits that
            // tile's last left segment, while later tiles move theirs whole.
            int created = -1;
            while (sourceScanner != endScanner) {
                ScanEvent nextScanner = (ScanEvent) j.next();
                // Each tile between the two scanners is cut at y = event.position. The upper part
                // gets the event's weight added to its cost and replaces the lower part in both
                // scanners.
                ConnectionSegment segment = splitRectVertical(sourceScanner.rightTile, event.position, event.owner,
                        event.leftEdge.leftRegion, created);
                TSSystem.tsAssert(segment != null);

                ChannelTile upperTile = segment.toTile;
                TSSystem.tsAssert(upperTile != null);
                upperTile.cost += event.weight;

                sourceScanner.rightTile = upperTile;
                nextScanner.leftTile = upperTile;

                segment.kind = typeOfExtremeLeftRegion;
                segment.pair.kind = -typeOfExtremeLeftRegion;

                // Consecutive connectors of one event are chained through linkPartner, and the
                // first is kept in firstConnection for the left-edge step.
                if (previousConnection == null) {
                    firstConnection = segment;
                } else {
                    previousConnection.linkPartner(segment);
                }

                // Entries of the event whose order falls before nextScanner open (level 1) or
                // close (level -1) inner boundaries inside the current gap.
                while ((bounds != null) && (bounds.order < nextScanner.order)) {
                    if (bounds.level == 1) {
                        // Insert inner bounds
                        if (bounds.order < sourceScanner.source.order) {
                            TSSystem.tsAssert(false, "Wrong obstacle conection");
                        }

                        // An inner boundary gets its own scanner and cuts the current upper tile
                        // at bounds.startCoord; the scan then continues from the new scanner.
                        ScanEvent zupper = new ScanEvent(bounds);
                        bounds.pathInfo = zupper;
                        active.add(zupper);

                        ChannelTile znew = sourceScanner.rightTile;
                        ChannelTile zneo = splitRectHorizontal(znew, bounds.startCoord, bounds.track, bounds.rightRegion);
                        TSSystem.tsAssert(zneo != null);

                        TSSystem.tsAssert(segment.partner != null);
                        segment = segment.partner;

                        sourceScanner.rightTile = znew;
                        zupper.leftTile = znew;
                        zupper.rightTile = zneo;
                        nextScanner.leftTile = zneo;

                        previousScanner = sourceScanner;
                        sourceScanner = zupper;

                    } else if (bounds.level == -1) {
                        if (bounds.parent != sourceScanner.source) {
                            TSSystem.tsAssert(false, "Wrong obstacle conection");
                        }
                        TSSystem.tsAssert(bounds.parent == sourceScanner.source);

                        if (previousScanner == null) {
                            TSSystem.tsAssert(previousScanner != null);
                        }
                        // Closing an inner boundary merges the tiles on both sides of its scanner.
                        // previousScanner must be the scanner just below, so that its rightTile
                        // can take the merged tile.
                        ChannelTile znew = mergeHorizontal(sourceScanner.leftTile, sourceScanner.rightTile);

                        previousScanner.rightTile = znew;
                        nextScanner.leftTile = znew;

                        active.remove(sourceScanner);
                        sourceScanner = previousScanner;
                        previousScanner = null;
                    } else {
                        TSSystem.tsAssert(false, "Wrong obstacle conection");
                    }
                    if (entries.hasNext()) {
                        bounds = (RouteSegment) entries.next();
                    } else {
                        bounds = null;
                    }
                    // active may have changed, and a TreeSet iterator fails on its next call after
                    // such a change. The iterator is therefore rebuilt and moved past nextScanner.
                    j = active.tailSet(nextScanner).iterator();
                    j.next();
                }
                previousConnection = segment;
                TSSystem.tsAssert(previousConnection != null);
                previousScanner = sourceScanner;
                sourceScanner = nextScanner;
                created = 0;
            }

            TSSystem.tsAssert(previousConnection != null);

            // lastPair is the pair of the connector made for the last tile crossed; the right-edge
            // step reaches back through it.
            ConnectionSegment lastPair = previousConnection.pair;

            TSSystem.tsAssert(typeOfExtremeLeftRegion != 0);

            // Close or open the left boundary
            switch (event.leftEdge.level) {
            // Closing left edge: the event's weight is subtracted from the left tile's cost and
            // the scanner's two tiles are merged. This event's first connector then loses its
            // owner, ray and partner, while the left tile's right-side partner takes the edge's
            // track and region.
            case -1: {
                ScanEvent zlower = (ScanEvent) active.headSet(leftScanner).last();
                j = active.tailSet(leftScanner).iterator();
                j.next();
                ScanEvent zupper = (ScanEvent) j.next();

                // The partner must be read before mergeHorizontal disposes of the right-side
                // segments between the two tiles.
                ConnectionSegment partner = leftScanner.leftTile.findSegment(1).partner;
                leftScanner.leftTile.cost -= event.weight;
                ChannelTile znew = mergeHorizontal(leftScanner.leftTile, leftScanner.rightTile);

                TSSystem.tsAssert(znew != null);
                zlower.rightTile = znew;
                zupper.leftTile = znew;
                active.remove(leftScanner);

                ConnectionSegment first = firstConnection;
                ConnectionSegment firstPartner = first.partner;
                first.unlinkPartner();
                first.pair.owner = null;
                first.pair.ray = null;
                first.owner = null;
                first.ray = null;

                partner.owner = event.leftEdge.track;
                partner.ray = event.leftEdge.rightRegion;
                partner.kind = -typeOfExtremeLeftRegion;

                partner.pair.owner = event.leftEdge.track;
                partner.pair.ray = event.leftEdge.rightRegion;
                partner.pair.kind = typeOfExtremeLeftRegion;

                partner.pair.linkPartner(firstPartner);

                // Mark current obstacle tile as start for source
                if (((PortBounds) event.leftEdge.track).index == 0) {
                    ((PortBounds) (OrthogonalBox) event.owner).channel = firstPartner;
                }

                TSSystem.tsAssert(znew.isValid());

                break;
            }

            // Opening left edge: the scanner is added for good, and the tile to its left in active
            // is cut at the edge's startCoord with splitRectVariantA. The left piece loses the
            // event's weight. The pair of its first bottom segment gives up its partner link to
            // the new split connector, which takes the edge's track and region.
            case 1: {
                active.add(leftScanner);

                ScanEvent zlower = (ScanEvent) active.headSet(leftScanner).last();
                j = active.tailSet(leftScanner).iterator();
                j.next();
                ScanEvent zupper = (ScanEvent) j.next();

                ChannelTile znew = zlower.rightTile;
                ConnectionSegment split = splitRectVariantA(znew, event.leftEdge.startCoord, event.leftEdge.track,
                        event.leftEdge.rightRegion);
                ChannelTile zneo = split.toTile;
                znew.cost -= event.weight;

                zlower.rightTile = znew;
                zupper.leftTile = zneo;
                leftScanner.leftTile = znew;
                leftScanner.rightTile = zneo;

                ConnectionSegment bottomPair = znew.findSegment(2).pair;
                ConnectionSegment partner = bottomPair.partner;

                bottomPair.unlinkPartner();
                bottomPair.pair.owner = null;
                bottomPair.pair.ray = null;
                bottomPair.owner = null;
                bottomPair.ray = null;

                split.owner = event.leftEdge.track;
                split.ray = event.leftEdge.rightRegion;
                split.kind = typeOfExtremeLeftRegion;

                split.pair.owner = event.leftEdge.track;
                split.pair.ray = event.leftEdge.rightRegion;
                split.pair.kind = -typeOfExtremeLeftRegion;

                split.linkPartner(partner);

                TSSystem.tsAssert(znew.isValid());
                TSSystem.tsAssert(zneo.isValid());

                break;
            }
            default:
                break;
            }

            // Close or open the right boundary
            switch (event.rightEdge.level) {
            // Closing right edge, mirroring the left case: the right tile loses the weight, and
            // the partner is read before the merge. The pair of this event's last connector is
            // unlinked and cleared, and the pair of its former partner is linked to the merged
            // tile's right-side partner, which takes the edge's track and region.
            case -1: {
                ScanEvent zlower = (ScanEvent) active.headSet(rightScanner).last();
                j = active.tailSet(rightScanner).iterator();
                j.next();
                ScanEvent zupper = (ScanEvent) j.next();

                ConnectionSegment partner = rightScanner.leftTile.findSegment(1).partner;
                rightScanner.rightTile.cost -= event.weight;

                ChannelTile znew = mergeHorizontal(rightScanner.leftTile, rightScanner.rightTile);
                TSSystem.tsAssert(znew != null);

                zlower.rightTile = znew;
                zupper.leftTile = znew;
                active.remove(rightScanner);

                ConnectionSegment last = lastPair.pair;
                ConnectionSegment lastPartnerPair = last.pair.partner.pair;

                last.pair.unlinkPartner();
                last.pair.owner = null;
                last.pair.ray = null;
                last.owner = null;
                last.ray = null;

                partner.owner = event.rightEdge.track;
                partner.ray = event.rightEdge.rightRegion;
                partner.kind = typeOfExtremeLeftRegion;

                partner.pair.owner = event.rightEdge.track;
                partner.pair.ray = event.rightEdge.rightRegion;
                partner.pair.kind = -typeOfExtremeLeftRegion;

                lastPartnerPair.linkPartner(partner);

                TSSystem.tsAssert(znew.isValid());

                break;
            }

            // Opening right edge: like the left case, but the cut uses splitRectVariantB and the
            // weight is taken from the right piece.
            case 1: {
                active.add(rightScanner);

                ScanEvent zlower = (ScanEvent) active.headSet(rightScanner).last();
                j = active.tailSet(rightScanner).iterator();
                j.next();
                ScanEvent zupper = (ScanEvent) j.next();

                ChannelTile znew = zlower.rightTile;
                ConnectionSegment split = splitRectVariantB(znew, event.rightEdge.startCoord, event.rightEdge.track,
                        event.rightEdge.rightRegion);
                ChannelTile zneo = split.toTile;
                zneo.cost -= event.weight;

                zlower.rightTile = znew;
                zupper.leftTile = zneo;
                rightScanner.leftTile = znew;
                rightScanner.rightTile = zneo;

                ConnectionSegment bottomPair = znew.findSegment(2).pair;
                ConnectionSegment partner = bottomPair.partner;

                partner.pair.unlinkPartner();
                partner.pair.owner = null;
                partner.pair.ray = null;
                partner.owner = null;
                partner.ray = null;

                split.owner = event.rightEdge.track;
                split.ray = event.rightEdge.rightRegion;
                split.kind = -typeOfExtremeLeftRegion;

                split.pair.owner = event.rightEdge.track;
                split.pair.ray = event.rightEdge.rightRegion;
                split.pair.kind = typeOfExtremeLeftRegion;

                bottomPair.linkPartner(split.pair);
                TSSystem.tsAssert(znew.isValid());
                TSSystem.tsAssert(zneo.isValid());
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * Prints every tile's state through printState, newest tile first.
     */
    public void updateAll() {
        ChannelTile rect = firstRect;
        while (rect != null) {
            rect.printState();
            rect = rect.prevTile;
        }
    }

}
