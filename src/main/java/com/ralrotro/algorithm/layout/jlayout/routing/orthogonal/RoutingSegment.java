package com.ralrotro.algorithm.layout.jlayout.routing.orthogonal;

import com.ralrotro.util.TSSystem;

import java.util.TreeSet;

/**
 * Implements a section of a connection route through a channel. Each
 * RoutingSegment object represents a specific path span within a ConnectionSegment
 * and stores position, cost, and link information needed for the pathfinding.
 */
public class RoutingSegment implements Comparable {

    /** Low coordinate. */
    public double low;

    /** High coordinate. */
    public double high;

    /** The channel segment. */
    public ConnectionSegment channel;

    /** The previous segment. */
    public RoutingSegment prev;

    /** The next segment. */
    public RoutingSegment next;

    /** The segment cost. */
    public SegmentCost cost;

    /** The previous neighbour in the side chain. */
    public RoutingSegment prevInChain;

    /** The next neighbour in the side chain. */
    public RoutingSegment nextInChain;

    /** The rank. */
    public int rank;
    /**
     * Shared by every instance as the out-parameter of findBestCost in updateCost. Each call reads
     * it back before the next call overwrites it.
     */
    static double[] scratch = new double[1];

    /**
     * Reused by getBounds, so every call returns this same object and overwrites what an earlier
     * caller got.
     */
    OrientedPoint bounds = new OrientedPoint();

    /**
     * Creates a new RoutingSegment object
     */
    RoutingSegment() {
        next = null;
        prev = null;
        channel = null;

        high = 0;
        low = 0;

        // Each segment owns its own SegmentCost. copyFrom copies values into it and never shares
        // the object.
        cost = new SegmentCost();
        prevInChain = null;
        nextInChain = null;

        rank = 0;
    }

    /**
     * Unlinks this segment from everything.
     */
    public void unlink() {
        TSSystem.tsAssert(this != null);
        TSSystem.tsAssert(channel != null);

        // The channel's list runs from lastPoint along next to firstPoint. A segment with no prev
        // is the lastPoint, and one with no next is the firstPoint.
        unlinkChain();

        if (prev != null) {
            prev.next = next;
        } else {
            channel.lastPoint = next;
        }

        if (next != null) {
            next.prev = prev;
        } else {
            channel.firstPoint = prev;
        }

        channel = null;
        next = null;
        prev = null;

        // After this the cost is gone, so compareTo, getBounds and anything else reading cost fail
        // on this segment.
        cost.release();

        cost = null;
    }

    /**
     * Compares this RoutingSegment to another object for ordering in a sorted collection.
     * <p/>
     * The ordering is based on the offset value and ID of the segments.
     *
     * @param other the object to compare with this RoutingSegment.
     * @return a negative integer, zero, or a positive integer as this RoutingSegment
     * is less than, equal to, or greater than the specified object.
     */
    public int compareTo(Object other) {
        RoutingSegment o = (RoutingSegment) other;

        // A NaN offset would make the ordering inconsistent, so both sides are checked before
        // comparing.
        o.cost.checkValid();
        cost.checkValid();

        if (this == o) {
            return 0;
        }

        // Segments sort by cost.offset, then by cost.id. Changing offset while the segment sits in
        // a TreeSet breaks the set's order.
        if (cost.offset > o.cost.offset) {
            return 1;
        }

        if (cost.offset < o.cost.offset) {
            return -1;
        }

        if (cost.id > o.cost.id) {
            return 1;
        }

        if (cost.id < o.cost.id) {
            return -1;
        }

        // Two distinct segments with the same offset and id count as an error, because a TreeSet
        // would treat them as one element.
        TSSystem.tsAssert(false);
        return 0;
    }

    /**
     * Gets the bounds of this segment.
     *
     * @return the bounds of this segment, projected on the side which the segment is
     * positioned.
     */
    public OrientedPoint getBounds() {
        // The channel must be an OrientedPoint. The returned object is the shared bounds field.
        OrientedPoint retval = bounds;

        retval.startX = cost.low;
        retval.endX = cost.high;
        retval.y = ((OrientedPoint) channel).y;
        retval.side = ((OrientedPoint) channel).side;

        return retval;
    }

    /**
     * Gets the primary span of this segment.
     *
     * @return the distance between the top/bottom depending on the direction of the
     * segment.
     */
    public double getPrimarySpan() {
        // Even sides measure toTile along Y and odd sides along X. getSecondarySpan uses the
        // opposite axis.
        if (((OrientedPoint) channel).side % 2 == 0) {
            return channel.toTile.maxY - channel.toTile.minY;
        }

        return channel.toTile.maxX - channel.toTile.minX;
    }

    /**
     * Gets the secondary span of this segment.
     *
     * @return the distance between the left/right depending on the direction of the
     * segment.
     */
    public double getSecondarySpan() {
        if (((OrientedPoint) channel).side % 2 == 1) {
            return channel.toTile.maxY - channel.toTile.minY;
        }

        return channel.toTile.maxX - channel.toTile.minX;
    }

    /**
     * Clips the other cost line with this one.
     *
     * @param other  the other <code>SegmentCost</code> to clip
     * @param router the router object used for computing costs
     * @param result the resulting range that was clipped
     * @return 0 or -1 if the range was not clipped,
     * 1 if the upper end of the range was clipped,
     * 2 if the lower end of the range was clipped
     */
    public int clipRange(SegmentCost other, OrthogonalEdgeRouter router, double[] result) {
        // Only the overlap of both ranges is compared, and the ranges must overlap. result needs
        // room for two values.
        double low = Math.max(this.low, other.low);
        double high = Math.min(this.high, other.high);

        TSSystem.tsAssert(low <= high);

        result[0] = low;
        result[1] = high;

        // An infinite cost here, or a lower parent mask, returns 0 without comparing the cost
        // lines.
        if (cost.totalCost == Double.POSITIVE_INFINITY || (cost.parent != null && other.parent != null && cost.parent.mask < other.parent.mask)) {
            return 0;
        }

        double csFirst = router.settings.scaleCost(cost.computeCoord(low, router));
        double ceFirst = other.computeCoord(low, router);

        // The cost lines change at these rates per unit of x. The line's value at low plus rate
        // times offset gives its cost along the overlap.
        double csSecond = router.settings.distanceCost(-cost.mode, cost.distance) * cost.scale;
        double ceSecond = router.settings.distanceCost(-other.mode, other.distance) * other.scale;


        // Near-equal rates count as parallel, which avoids dividing by a tiny difference. Then
        // other must be cheaper at low by a relative margin of 1e-8 to return 0. Ties return -1.
        if (csSecond == ceSecond || Math.abs(csSecond - ceSecond) < 1e-10) {
            if (ceFirst * 1.00000001 < csFirst) {
                return 0;
            }

            return -1;
        }

        // Offset from low where the lines cross. With csFirst 10, ceFirst 4, csSecond 1 and
        // ceSecond 3: (4 - 10) / (1 - 3) = 3, so they cross at low + 3.
        double xInt = (ceFirst - csFirst) / (csSecond - ceSecond);

        // A crossing at or outside either end means one line is cheaper on the whole overlap. The
        // value at low decides: 0 when other is cheaper, -1 otherwise.
        if (low + xInt <= low || low + xInt >= high) {
            if (ceFirst < csFirst) {
                return 0;
            } else {
                return -1;
            }
        }

        // Other is cheaper below the crossing, so it keeps [low, crossing]. Otherwise it keeps
        // [crossing, high].
        if (ceFirst < csFirst) {
            result[1] = low + xInt;
            return 1;
        }

        result[0] = low + xInt;
        return 2;

    }

    /**
     * Gets the lower bound of this segment's cost line.
     *
     * @return the lower bound
     */
    public double getLowerBound() {
        return cost.getLowerLimitFlagged(channel.info, ((OrientedPoint) channel).side, true);
    }

    /**
     * Gets the upper bound of this segment's cost line.
     *
     * @return the upper bound
     */
    public double getUpperBound() {
        return cost.getUpperLimitFlagged(channel.info, ((OrientedPoint) channel).side, true);
    }

    /**
     * Remove from tree.
     *
     * @param tree the Segment Collection to be removed from
     */
    public void removeFromSet(TreeSet tree) {
        // Removal must happen while the links and cost are unchanged, since the tree locates the
        // element by compareTo. Unlike unlink, channel and cost stay set.
        if (tree.contains(this)) {
            tree.remove(this);
        }

        unlinkChain();

        if (prev != null) {
            prev.next = next;
        } else {
            channel.lastPoint = next;
        }

        if (next != null) {
            next.prev = prev;
        } else {
            channel.firstPoint = prev;
        }

        prev = null;
        next = null;
    }

    /**
     * Merges a routing segment with the previous one.
     *
     * @param set the set that contains segments
     * @return 0 if merged, -1 otherwise.
     */
    public int mergeWithPrev(TreeSet set) {
        TSSystem.tsAssert(this != null);

        // Merging requires the same non-null segment, mode and state on both. This segment then
        // takes over prev's high end.
        if (prev != null && cost.segment != null && prev.cost.segment == cost.segment && cost.mode == prev.cost.mode && cost.state == prev.cost.state) {
            if (cost.high < prev.high) {
                TSSystem.tsAssert(cost.high >= prev.high);
            }

            // prev leaves the set first, because unlink releases its cost and the tree could no
            // longer compare it.
            if (set.contains(prev)) {
                set.remove(prev);
            }

            high = prev.high;
            prev.unlink();

            return 0;
        }

        return -1;
    }

    /**
     * Unlinks the segment chain.
     */
    public void unlinkChain() {
        if (nextInChain != null) {
            nextInChain.prevInChain = prevInChain;
        }

        if (prevInChain != null) {
            prevInChain.nextInChain = nextInChain;
        }

        nextInChain = null;
        prevInChain = null;
    }

    /**
     * Relinks the segment chain.
     */
    public void relink() {
        // Points the neighbours back at this object. swapWith needs this after copyFrom, because
        // the data moved to a different object.
        if (next != null) {
            next.prev = this;
        } else {
            channel.firstPoint = this;
        }

        if (prev != null) {
            prev.next = this;
        } else {
            channel.lastPoint = this;
        }

        if (nextInChain != null) {
            nextInChain.prevInChain = this;
        }

        if (prevInChain != null) {
            prevInChain.nextInChain = this;
        }
    }

    /**
     * Returns the next (adjacent) neighbour of this <code>RoutingSegment</code>.
     *
     * @param tree the tree to search
     * @return the next neighbour of this <code>RoutingSegment</code>
     */
    public RoutingSegment getNextNeighbor(TreeSet tree) {
        // Swaps with prevInChain. Returns null and changes nothing when there is none.
        if (prevInChain == null) {
            return null;
        }

        return swapWith(prevInChain, tree);
    }

    /**
     * Returns the previous (adjacent) neighbor of this <code>RoutingSegment</code>.
     *
     * @param tree the tree to search
     * @return the previous neighbour of this <code>RoutingSegment</code>
     */
    public RoutingSegment getPrevNeighbor(TreeSet tree) {
        // Swaps with nextInChain. Returns null and changes nothing when there is none.
        if (nextInChain == null) {
            return null;
        }

        return swapWith(nextInChain, tree);
    }

    /**
     * Swap this segment with its neighbor on the given tree.
     *
     * @param neighbor the neighbor <code>RoutingSegment</code> to swap with.
     * @param tree     the tree to search
     * @return the segment this one was swapped with
     */
    public RoutingSegment swapWith(RoutingSegment neighbor, TreeSet tree) {
        TSSystem.tsAssert(this != null);
        TSSystem.tsAssert(neighbor != null);
        TSSystem.tsAssert(neighbor.channel != null);

        boolean thisInTree = tree.contains(this);
        boolean thatInTree = tree.contains(neighbor);

        // swapping an item already in a tree will destroy
        // the tree order, so have to remove and then reinsert
        if (thisInTree) {
            tree.remove(this);
        }

        if (thatInTree) {
            tree.remove(neighbor);
        }

        // The content is exchanged, not the objects. The temporary copy lets adjacent segments
        // swap: links to either of the pair pass through temp first, and the final relink
        // overwrites them.
        RoutingSegment temp = new RoutingSegment();

        temp.copyFrom(neighbor);
        temp.relink();

        neighbor.copyFrom(this);
        neighbor.relink();

        copyFrom(temp);
        relink();

        // The objects now hold each other's data, so tree membership is restored crosswise.
        if (thisInTree) {
            tree.add(neighbor);
        }

        if (thatInTree) {
            tree.add(this);
        }

        // The returned object now holds this segment's former data.
        return neighbor;
    }

    /**
     * Swaps this <code>RoutingSegment</code> with its previous neighbor.
     *
     * @param tree the tree to search
     * @return the neighbor this <code>RoutingSegment</code> was swapped with
     */
    public RoutingSegment swapWithPrev(TreeSet tree) {
        TSSystem.tsAssert(this != null);
        TSSystem.tsAssert(prev != null);

        return swapWith(prev, tree);
    }

    /**
     * Copies the values from the specified <code>RoutingSegment</code>.
     *
     * @param other the <code>RoutingSegment</code> to copy from.
     */
    void copyFrom(RoutingSegment other) {
        // rank and bounds are not copied. cost must be non-null here because values are copied
        // into it.
        low = other.low;
        high = other.high;
        prev = other.prev;
        channel = other.channel;
        next = other.next;

        cost.copyFrom(other.cost);

        prevInChain = other.prevInChain;
        nextInChain = other.nextInChain;
    }

    /**
     * Gets the direction.
     *
     * @return the direction (the side code of the channel).
     */
    public int getDirection() {
        return ((OrientedPoint) channel).side;
    }

    /**
     * Gets the length of the segment.
     *
     * @return the length
     */
    public double getLength() {
        return high - low;
    }

    /**
     * Gets the relative side code for the side code passed in.
     *
     * @param relativeTo the side for which to find the relative code
     * @return the relative side code
     */
    public int getRelativeSide(int relativeTo) {
        // Adding 4000 keeps the operand non-negative, since Java's % keeps the sign. relativeTo 1
        // with side 3 gives (1 - 3 + 4000) % 4 = 2.
        return (relativeTo - ((OrientedPoint) channel).side + 4000) % 4;
    }

    /**
     * Checks if this segment is OK.
     *
     * @return <code>true</code> if the segment is valid, <code>false</code> otherwise.
     */
    boolean isInBounds() {
        // The range must be ordered and lie inside the channel's startX..endX.
        return !(high < low) && channel != null && !(low < ((OrientedPoint) channel).startX) && !(high > ((OrientedPoint) channel).endX);
    }

    /**
     * Update the cost of a segment cost function.
     *
     * @param router the router
     */
    public void updateCost(OrthogonalEdgeRouter router) {
        double bestCost;

        // 1E200 stays as the limit if findBestCost does not write scratch.
        scratch[0] = 1E200;

        // Without a parent, offset is the own total cost and the limit is 0.
        if (cost.parent == null) {
            bestCost = 0.0;
            scratch[0] = 0;
        } else {
            bestCost = cost.parent.findBestCost(getBounds(), router.settings, scratch);
        }

        // offset is the sort key used by compareTo.
        cost.offset = cost.totalCost + bestCost;
        cost.limit = scratch[0];
    }
}
