package com.ralrotro.algorithm.layout.jlayout.routing.orthogonal;

import com.ralrotro.util.TSSystem;

/**
 * Represents the cost function of a line segment during orthogonal routing.
 */
public class SegmentCost {

    /** The accumulated cost so far. */
    public double accumulated;

    /** Total cost so far. */
    public double totalCost;

    /** The mode: -1, 0 or 1. */
    public int mode;

    /** The state of the advancement. */
    public int state;

    /** The segment. */
    public RoutingSegment segment;

    /** The low end of the range. */
    public double low;

    /** The high end of the range. */
    public double high;

    /** The value of lower bound. */
    public double lowBound;

    /** The value of upper bound. */
    public double highBound;

    /** The parent of this cost function. */
    public ObstacleRoute parent;

    /** The total cost including the best cost of the parent; used for ordering. */
    public double offset;

    /** The distance passed to the distance cost. */
    public double distance;

    /** The scale factor to apply to the distance. */
    public double scale;

    /** The amount of displacement already done. */
    public double totalDisplacement;

    /** The limit found together with the best cost of the parent. */
    public double limit;

    /** The edge being routed. */
    public OrthogonalRoutingEdge group;

    /** The bound of the cost function. */
    public double bound;

    /** The needed spacing in the channel. */
    public double delay;

    /** Unique identifier for this cost function. */
    public int id;

    /**
     * Set by initFromSegment and cleared when the range advances. evaluate adds channel terms only
     * while it is set.
     */
    public ConnectionSegment channel;

    /**
     * Creates a new SegmentCost object.
     */
    public SegmentCost() {
        reset();
    }

    /**
     * Removes all the references used by this object to nodes, segments, etc which
     * may prevent them from being collected by garbage collectors.
     */
    public void release() {
        this.group = null;
        this.segment = null;

        parent = null;
        channel = null;
    }

    /**
     * Resets this object.
     */
    public void reset() {
        // 1E200 and -1E200 act as unbounded values. mode is not reset, and id stays -1 until
        // initFromSegment assigns one.
        segment = null;

        accumulated = 1E200;
        bound = 1E200;
        delay = 0.0;

        state = -1;
        high = 1E200;
        low = -1E200;
        lowBound = -1E200;
        highBound = 1E200;

        parent = null;
        offset = 1E200;
        id = -1;

        scale = 0.0;
        distance = 1E200;
        scale = 0.0;
        totalDisplacement = 0.0;
        limit = 1E200;

        channel = null;
        totalCost = 1E200;
    }

    /**
     * Copies the values from the specified SegmentCost object.
     *
     * @param f the SegmentCost object to copy values from
     */
    public void copyFrom(SegmentCost f) {
        // id is not among the copied fields, so each object keeps its own identifier.
        accumulated = f.accumulated;

        mode = f.mode;
        state = f.state;
        segment = f.segment;
        low = f.low;
        high = f.high;
        lowBound = f.lowBound;
        highBound = f.highBound;

        parent = f.parent;
        offset = f.offset;
        distance = f.distance;
        scale = f.scale;
        totalDisplacement = f.totalDisplacement;
        limit = f.limit;
        bound = f.bound;
        delay = f.delay;

        group = f.group;
        channel = f.channel;
        totalCost = f.totalCost;
    }

    /**
     * Checks if it is fixed.  Fixed means there is no parent or no segment.
     *
     * @return <code>true</code> if it is fixed.
     */
    public boolean isFixed() {
        return parent == null || segment == null;
    }

    /**
     * Gets the width between the lower and the upper bound.  The given segment is
     * not used.
     *
     * @param l a segment.
     * @return the width between the bounds.
     */
    public double getWidth(com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingSegment l) {
        return highBound - lowBound;
    }

    /**
     * Gets the capacity of the cost function.
     *
     * @return the capacity.
     */
    public double getCapacity() {
        // Extent in units of group.scale, capped by bound. An extent of 30 with scale 10 gives 3,
        // and a bound of 2 lowers that to 2.
        return Math.min(getExtent() / group.scale, bound);
    }

    /**
     * Gets the full extent (in terms of layout) available to this segment to occupy.
     *
     * @return the full extent available.
     */
    public double getExtent() {
        return high - low;
    }

    /**
     * Gets the cost at the given coordinate.
     *
     * @param x      the coordinate.
     * @param router the router.
     * @return the cost at x.
     */
    public double computeCoord(double x, OrthogonalEdgeRouter router) {
        // x must lie in [low, high].
        if (x < low || x > high) {
            TSSystem.tsAssert(x >= low);
            TSSystem.tsAssert(x <= high);
        }

        // Mode -1 grows with distance from low and mode 1 with distance from high. Mode 0 is flat.
        // With mode -1, low 10 and x 14, the cost is totalCost + distanceCost(4, distance) *
        // scale.
        switch (mode) {
            case -1:
                x -= low;
                break;

            case 0:
                return totalCost;

            case 1:
                x = high - x;
                break;
            default:
        }

        return totalCost + router.settings.distanceCost(x, distance) * scale;
    }

    /**
     * Compute the distance to an obstacle.
     *
     * @param side                 the side
     * @param obstacle             the obstacle
     * @param orginalObstacleIgnore the original obstacle ignorer
     * @return the distance.
     */
    double computeLimit(int side, OrthogonalBox obstacle, OrthogonalRoutingEdge orginalObstacleIgnore) {
        // The obstacle's span on this side is narrowed by the own limits, converted to scale units
        // and capped by bound.
        double ll = obstacle.getSideEdge(side);
        double ru = obstacle.getOppositeSideEdge(side);

        ll = Math.max(ll, getLowerLimit(orginalObstacleIgnore, side));
        ru = Math.min(ru, getUpperLimit(orginalObstacleIgnore, side));

        double extent = ru - ll;
        double retval = extent / group.scale;

        return Math.min(retval, bound);
    }

    /**
     * Calculates range of this cost line.
     *
     * @param original the original ignored obstacle
     * @param side     the side
     * @return the lower limit
     */
    public double getLowerLimit(OrthogonalRoutingEdge original, int side) {
        return getLowerLimitFlagged(original, side, false);
    }

    /**
     * Gets the upper bound limit for this the cost line.
     *
     * @param original the original
     * @param side     the side
     * @return the upper limit
     */
    public double getUpperLimit(OrthogonalRoutingEdge original, int side) {
        return getUpperLimitFlagged(original, side, false);
    }

    /**
     * Gets the lower bound limit of this cost line.
     *
     * @param original    the original
     * @param side        the side
     * @param based       whether to start from the lower bound
     * @return the lower limit
     */
    public double getLowerLimitFlagged(OrthogonalRoutingEdge original, int side, boolean based) {
        double ll = lowBound;

        // With based set, only modes -1 and 0 start from lowBound, and mode 1 starts from low.
        // getUpperLimitFlagged mirrors this, with mode -1 starting from high.
        if (mode == 1 || !based) {
            ll = this.low;
        }

        // original must be non-null whenever mode is 0 or there is no parent.
        if (mode == 0) {
            ll = Math.max(ll, original.startNode().getSideEdge(side));
        }

        if (parent == null) {
            ll = Math.max(ll, original.endNode().getSideEdge(side));
        }

        return ll;
    }

    /**
     * Calculates the upper limit of travel for this segment.
     *
     * @param original                           the original ignored obstacle
     * @param side                               the side
     * @param maximum flag to specify whether to
     *                                           start from the upper bound
     * @return the double value of the calculated limit.
     */
    public double getUpperLimitFlagged(OrthogonalRoutingEdge original, int side, boolean maximum) {
        double ru = highBound;

        if (mode == -1 || !maximum) {
            ru = this.high;
        }

        if (mode == 0) {
            ru = Math.min(ru, original.startNode().getOppositeSideEdge(side));
        }

        if (parent == null) {
            ru = Math.min(ru, original.endNode().getOppositeSideEdge(side));
        }

        return ru;
    }

    /**
     * Computes the amount needed to by the segment to avoid
     * crossing a line segment whose range is given.
     *
     * @param seg the range of x that is available.
     * @return the amount of move needed in scale units.
     */
    public double computeMinDistance(com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingSegment seg) {
        double retVal = 1E200;

        // A null segment imposes no constraint, giving 1E200. A zero-length segment needs no move.
        if (seg != null) {
            double v = seg.getLength();

            if (v < 1e-20) {
                retVal = 0.0;
            } else {
                double extent = group.scale;
                double ll = seg.valueA + extent;

                // With v 10, valueB 4, valueA 6 and scale 2: max((10 - 4) / 2, 10 / 8) = 3.
                retVal = Math.max((v - seg.valueB) / extent, v / ll);
            }
        }

        return retVal;
    }

    /**
     * Computes the slack.  This is how much the internal
     * cost value can change before violating the external limits.
     *
     * @param l     the obstacle.
     * @param side the side
     * @return the slack.
     */
    public double computeSlack(OrthogonalRoutingEdge l, int side) {
        double ru = getUpperLimit(l, side);
        double ll = getLowerLimit(l, side);

        // Room left to either side, in units of group.scale.
        return Math.min(ru - lowBound, highBound - ll) / group.scale;
    }

    /**
     * Computes the cost of the cost function.  This involves
     * updating the limits first.
     *
     * @param router the router used to get settings from.
     * @param ignore the ignore.
     * @param seg    the segment to evaluate this cost line with.
     * @return the cost.
     */
    public double evaluate(OrthogonalEdgeRouter router, int ignore, com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingSegment seg) {
        // Limits are tightened before the cost is read from them.
        updateLimits(router, ignore, null);

        double retval = router.settings.computeCost(bound, delay);

        if (channel != null) {
            // Without a parent, the channel ray and seg each add half a ratio cost against the
            // shorter of the two maximum lengths.
            if (parent == null) {
                retval += router.settings.ratioCost(Math.min(getCapacity(), computeMinDistance(channel.ray)), Math.min(router.maxTargetLength, router.maxSourceLength)) / 2.0;
                retval += router.settings.ratioCost(Math.min(getCapacity(), computeMinDistance(seg)), Math.min(router.maxTargetLength, router.maxSourceLength)) / 2.0;
            } else {
                retval += router.settings.ratioCost(Math.min(computeLimit(ignore, group.startNode(), group), computeMinDistance(channel.ray)), router.maxSourceLength);
            }
        } else if (parent == null) {
            retval += router.settings.ratioCost(Math.min(computeLimit(ignore, group.endNode(), group), computeMinDistance(seg)), router.maxTargetLength);
        }

        // totalCost is recomputed from scratch each call. The only carried-over part is
        // accumulated.
        totalCost = retval + accumulated;

        return totalCost;
    }

    /**
     * Updates the limits for this segment.
     *
     * @param router the router
     * @param ignore the ignore
     * @param in     the in
     */
    public void updateLimits(OrthogonalEdgeRouter router, int ignore, com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingSegment in) {
        if (isFixed()) {
            in = null;
        }

        // bound only shrinks and delay only grows here. Only reset, initFromSegment and the
        // advance methods lower them again.
        bound = Math.min(bound, computeMinDistance(in));
        bound = Math.min(bound, computeSlack(group, ignore));
        delay = Math.max(delay, getSpacing(router));
    }

    /**
     * Initialize the cost function from a routing segment.
     *
     * @param l      the initial segment.
     * @param router the router to get stuff from.
     */
    public void initFromSegment(RoutingSegment l, OrthogonalEdgeRouter router) {
        mode = 0;
        segment = null;

        // Direction 2 with directionWeight 50 seeds accumulated with 1.0.
        accumulated = l.getDirection() * router.settings.directionWeight / 100.0;

        low = ((OrientedPoint) l.channel).startX;
        high = ((OrientedPoint) l.channel).endX;

        lowBound = l.channel.toTile.getPrevDistance(l.getDirection());
        highBound = l.channel.toTile.getNextDistance(l.getDirection());
        // ids come from the router's running sequence. compareTo relies on them as a tie-break.
        id = router.sequence++;

        group = router.edge;

        delay = 1E200;
        bound = 1E200;

        channel = l.channel;

        // Starting from zero, updateLimits leaves delay at getSpacing.
        delay = 0;
        updateLimits(router, l.getDirection(), l.channel.ray);
    }

    /**
     * Constrain the bounds of this cost line without changing the cost.
     *
     * @param in     the new lower bound, if greater
     * @param ax     the new upper bound, if smaller
     * @param router the router
     * @param ignore the ignore
     * @return 0 if no error, 1 if the bounds leave no room.
     */
    public int clampRange(double in, double ax, OrthogonalEdgeRouter router, int ignore) {
        // Bounds only tighten. They stay changed even when 1 is returned.
        if (in > lowBound) {
            lowBound = in;
        }

        if (ax < highBound) {
            highBound = ax;
        }

        updateLimits(router, ignore, null);
        checkValid();

        if (highBound - lowBound <= 0.0) {
            return 1;
        }

        return 0;
    }

    /**
     * Narrows the range of this cost function to the given new range.
     *
     * @param bl     the new lower end.
     * @param bh     the new upper end.
     * @param router the router.
     * @param ignore the ignore
     * @param h      the h
     * @return -1 if the range became empty, 0 otherwise.
     */
    public int narrowBounds(double bl, double bh, OrthogonalEdgeRouter router, int ignore, double h) {
        // Cutting the end the cost line is measured from turns the cut distance into accumulated
        // cost. Mode -1 measures from low and mode 1 from high.
        if (bl > this.low) {
            if (mode == -1) {
                accumulate(bl - this.low, distance, router, scale);
            }

            this.low = bl;
        }

        if (bh < this.high) {
            if (mode == 1) {
                accumulate(this.high - bh, distance, router, scale);
            }

            this.high = bh;
        }

        updateLimits(router, ignore, null);
        checkValid();

        // The narrowed values stay in place even when -1 is returned.
        if (this.low > this.high) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Gets the spacing needed by the cost function.
     *
     * @param router the router.
     * @return the spacing.
     */
    public double getSpacing(OrthogonalEdgeRouter router) {
        // crossingWeight 4 gives a spacing of 6.
        return 1.5 * router.settings.crossingWeight;
    }

    /**
     * Internal method to calculate the accumulated displacement of this path.
     *
     * @param x      the displacement to add.
     * @param h      the h factor.
     * @param router the router.
     * @param scale  the scaling factor.
     */
    void accumulate(double x, double h, OrthogonalEdgeRouter router, double scale) {
        accumulated += router.settings.distanceCost(x, h) * scale;
        totalDisplacement += x;
    }

    /**
     * Adds displacement to the segment.
     *
     * @param amount the amount.
     * @param router the router.
     * @param ignore the ignore.
     * @param h      the h factor.
     */
    public void addDisplacement(double amount, OrthogonalEdgeRouter router, int ignore, double h) {
        accumulate(amount, computeSlack(group, ignore), router, h);

        checkValid();
    }

    /**
     * Assigns the parent of the segment.  This results in the recalculation
     * of the limits.
     *
     * @param router the router.
     * @param ignore the ignore.
     * @param parent the parent.
     * @param p      the p.
     */
    public void assignParent(OrthogonalEdgeRouter router, int ignore, ObstacleRoute parent, com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingSegment p) {
        this.parent = parent;
        updateLimits(router, ignore, p);
    }

    /**
     * Advances the cost range towards the low end. This should only be called after
     * the desired location has already been found.
     *
     * @param ll        the new low end.
     * @param high      the new high end.
     * @param lowBound  the new lower bound.
     * @param highBound the new upper bound.
     * @param router    the router.
     * @param ignore    the ignore
     * @param scale     the stair scaling factor.
     * @return the previous low end, or the middle of the range if the mode was 1
     */
    public double advanceLow(double ll, double high, double lowBound, double highBound, OrthogonalEdgeRouter router, int ignore, double scale) {
        // The old line's cost must be settled with the old scale, distance, range and bounds,
        // before the fields below are overwritten.
        double retVal = this.low;
        double sd;

        if (mode == 1) {
            sd = getExtent() / 2.0;
            // With mode 1, low 10 and high 20, this returns 15 and charges half the extent, 5.
            retVal = (this.low + this.high) / 2.0;
            accumulate(sd, distance, router, this.scale);
        } else if (mode == 0) {
            sd = Math.min(getExtent() / 2, router.settings.offset);
        } else if (mode == -1) {
            sd = Math.min(getExtent() / 2, router.settings.offset);
            accumulate(sd, distance, router, this.scale);
        } else {
            TSSystem.tsAssert(false);
            return -1;
        }

        accumulated += router.settings.directionWeight * scale;

        accumulated = evaluate(router, ignore, null);

        // computeSlack still sees the old range here, so distance comes from it.
        distance = computeSlack(group, ignore);
        delay = 0.0;
        bound = 1E200;

        this.scale = scale;
        this.low = ll;
        this.high = high;
        this.lowBound = lowBound;
        this.highBound = highBound;

        addDisplacement(sd, router, ignore, scale);

        // state must be 0 or 1 here, and reset leaves it at -1. From 1, it becomes 2 when the
        // previous mode was 1 and 3 otherwise.
        switch (state) {
            case 0:
                state = 1;
                break;
            case 1:
                if (mode == 1) {
                    state = 2;
                } else {
                    state = 3;
                }

                break;
            default:
                TSSystem.tsAssert(false);
                break;
        }

        mode = -1;

        // Rotates the side one step back: 0 becomes 3. advanceHigh rotates forward instead.
        ignore = (ignore + 3) % 4;
        // Without a channel, later evaluate calls skip the channel terms.
        channel = null;

        updateLimits(router, ignore, null);
        checkValid();

        return retVal;
    }

    /**
     * Advances the cost range towards the high end. This should only be called after
     * the desired location has already been found.
     *
     * @param ll        the new low end.
     * @param high      the new high end.
     * @param lowBound  the new lower bound.
     * @param highBound the new upper bound.
     * @param router    the router.
     * @param ignore    the ignore
     * @param scale     the stair scaling factor.
     * @return the previous high end, or the middle of the range if the mode was -1
     */
    public double advanceHigh(double ll, double high, double lowBound, double highBound, OrthogonalEdgeRouter router, int ignore, double scale) {
        double retVal = this.high;
        double sd;

        if (mode == -1) {
            sd = getExtent() / 2;
            // With mode -1, low 10 and high 20, this returns 15 and charges half the extent, 5.
            retVal = (this.low + this.high) / 2;
            accumulate(sd, distance, router, this.scale);
        } else if (mode == 0) {
            sd = Math.min(getExtent() / 2, router.settings.offset);
        } else if (mode == 1) {
            sd = Math.min(getExtent() / 2, router.settings.offset);
            accumulate(sd, distance, router, this.scale);
        } else {
            TSSystem.tsAssert(false);
            return -1;
        }

        accumulated += router.settings.directionWeight * scale;
        accumulated = evaluate(router, ignore, null);
        distance = computeSlack(group, ignore);
        delay = 0.0;
        this.scale = scale;
        bound = 1E200;
        this.low = ll;
        this.high = high;
        this.lowBound = lowBound;
        this.highBound = highBound;

        addDisplacement(sd, router, ignore, scale);

        switch (state) {
            case 0:
                state = 1;
                break;

            case 1:
                if (mode == -1) {
                    state = 2;
                } else {
                    state = 3;
                }

                break;
            default:
                TSSystem.tsAssert(false);
                break;
        }

        mode = 1;

        // Rotates the side one step forward: 3 becomes 0.
        ignore = (ignore + 1) % 4;
        channel = null;

        updateLimits(router, ignore, null);
        checkValid();

        return retVal;
    }

    /**
     * Internal checking method to determine if the SegmentCost is in a valid state.
     */
    public void checkValid() {
        // Only NaN fails both comparisons. Infinite values pass.
        if (!(offset > 0.0) && !(offset <= 0.0)) {
            TSSystem.tsAssert(false);
        }

        if (!(accumulated > 0.0) && !(accumulated <= 0.0)) {
            TSSystem.tsAssert(false);
        }
    }
}
