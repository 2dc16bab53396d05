package com.ralrotro.algorithm.layout.jlayout.routing.orthogonal;

import com.ralrotro.algorithm.layout.jlayout.routing.util.Direction;
import com.ralrotro.algorithm.layout.jlayout.routing.util.EndpointPair;
import com.ralrotro.algorithm.layout.jlayout.routing.util.OrientedSegment;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingGeometry;
import com.ralrotro.util.TSSystem;

import java.util.Collection;

/**
 * Represents a range of positions along one side, together with the ports
 * bounding it and an anchor.
 */
public class RouteSideRange {

    /** The side of the range. */
    public int side;

    /** The position of the side. */
    public double pos;

    /** The minimum position of the side the route on. */
    public double min;

    /** The maximum position of the side the route on. */
    public double max;

    /** The first port on the range bounds. */
    public OrientedSegment firstPort;

    /** The last port on the range bounds. */
    public OrientedSegment lastPort;

    /** The anchor point for edges around the side. */
    public OrientedSegment anchor;

    /**
     * Empty constructor.
     */
    public RouteSideRange() {
    }

    /**
     * Create the range from a single connection segment.
     *
     * @param in the connection segment
     */
    public RouteSideRange(ConnectionSegment in) {
        // A zero-width range at the negated y, on the side one step after the channel's side. The
        // ray serves as anchor and both ports.
        pos = -((OrientedPoint) in).y;
        min = max = pos;
        side = (((OrientedPoint) in).side + 1) % 4;
        firstPort = in.ray;
        lastPort = in.ray;
        anchor = in.ray;
    }

    /**
     * Create a range on the given side of the given tile.
     *
     * @param side the side
     * @param in   the tile
     */
    public RouteSideRange(int side, ChannelTile in) {
        this.side = side;
        min = in.getPrevDistance(this.side);
        max = in.getNextDistance(this.side);
        pos = min;
        firstPort = null;
        lastPort = null;
        anchor = null;
        // absorb can only narrow min and max, and it picks the ports.
        absorb(in);
    }

    /**
     * Creates a new RouteSideRange object from a routing segment.
     *
     * @param in the routing segment
     */
    public RouteSideRange(RoutingSegment in) {
        side = ((OrientedPoint) in.channel).side;
        min = in.getLowerBound();
        max = in.getUpperBound();
        pos = min;
        absorb(in.channel.toTile);
        absorb(in.channel.fromTile);
        // Built in the channel's frame and then flipped. min 2 and max 5 become min -5, max -2 and
        // pos -2 on the opposite side.
        reverse();
    }

    /**
     * Creates this range from one of the edges of a box.
     *
     * @param in          the oriented box
     * @param forSide     the side this range is for
     * @param onInnerEdge true for the inner edge, false for the outer edge
     */
    public void initFromBoxEdge(OrthogonalBox in, int forSide, boolean onInnerEdge) {
        Direction dir = new Direction(forSide);

        // The inner edge turns clockwise and uses forSide's value. The outer edge turns
        // counterclockwise and uses the opposite side, (forSide + 2) % 4. The result is always
        // zero-width.
        if (onInnerEdge) {
            dir.rotateClockwise();
            pos = -in.getSideValue(forSide);
        } else {
            dir.rotateCounterClockwise();
            pos = -in.getSideValue((forSide + 2) % 4);
        }

        side = dir.getCode();
        anchor = in.getPolygon().getSegmentByDirection(dir);
        lastPort = anchor;
        firstPort = anchor;
        min = pos;
        max = pos;
    }

    /**
     * Initialize this side range from a oriented box.
     *
     * @param in   the oriented box
     * @param side the side
     */
    public void initFromBoxSide(OrthogonalBox in, int side) {
        this.side = side;
        min = in.getSideEdge(side);
        max = in.getOppositeSideEdge(side);
        pos = min;

        Direction dir = new Direction(side);
        firstPort = in.getPolygon().getSegmentByDirection(dir);
        dir.reverse();
        lastPort = in.getPolygon().getSegmentByDirection(dir);

        anchor = null;
    }

    /**
     * Initialize this range from a oriented box, where the
     * range is constrained to one point, either the one at the low end of the range, if
     * low is true or the high end if false.
     *
     * @param in  the oriented box
     * @param dir the direction
     * @param low the low flag
     */
    public void initFromBoxOpposite(OrthogonalBox in, int dir, boolean low) {
        side = dir;

        Direction face = new Direction(dir);

        // Only one port is set, at the chosen end. The other stays null and addEdges skips it.
        if (low) {
            min = RoutingGeometry.ulpDown(in.getSideEdge(dir));
            max = min;
            lastPort = null;
            firstPort = in.getPolygon().getSegmentByDirection(face);
        } else {
            min = RoutingGeometry.ulpUp(in.getOppositeSideEdge(dir));
            max = min;
            firstPort = null;
            lastPort = in.getPolygon().getSegmentByDirection(face);
        }

        pos = min;
        anchor = null;
    }

    /**
     * Shrinks the range by the given amount on both ends and clamps the position
     * into the shrunk range. The stored bounds are not changed.
     *
     * @param total the amount; if negative, the range is shrunk by one ulp
     */
    public void shrinkRange(double total) {
        TSSystem.tsAssert(min <= max);

        double low;
        double high;

        if (total < 0) {
            low = RoutingGeometry.ulpUp(min);
            high = RoutingGeometry.ulpDown(max);
        } else {
            low = min + total;
            high = max - total;
        }

        // Only pos changes. A range narrower than twice total collapses: min 0, max 4 and total 3
        // give low 3 and high 1, so pos is clamped to 1.
        double newMin = Math.min(max, low);
        double newMax = Math.max(min, high);
        if (newMin > newMax) {
            newMin = newMax;
        }

        pos = RoutingGeometry.clamp(pos, newMin, newMax);
    }

    /**
     * Reverse this range, swapping min and max values.
     */
    public void reverse() {
        // Negating swaps the roles of min and max, so applying reverse twice restores the range.
        side = (side + 2) % 4;
        pos = -pos;

        double temp = max;
        max = -min;
        min = -temp;

        OrientedSegment port = firstPort;
        firstPort = lastPort;
        lastPort = port;
    }

    /**
     * Merges the given tile into this range, narrowing the bounds but
     * expanding the set of ports.
     *
     * @param in the input channel tile
     */
    public void absorb(ChannelTile in) {
        OrientedSegment first = in.getPrevSide(side);
        OrientedSegment last = in.getNextSide(side);

        // Sides 1 and 2 store negated coordinates, so prev and next trade places there.
        if (side == 1 || side == 2) {
            OrientedSegment temp = first;
            first = last;
            last = temp;
        }

        if (first == null || last == null) {
            TSSystem.tsAssert(false);
        }

        // The ports only widen, keeping the lowest and highest order seen, while min and max only
        // narrow.
        if (firstPort == null || firstPort.getOrder() > first.getOrder()) {
            firstPort = first;
        }

        if (lastPort == null || lastPort.getOrder() < last.getOrder()) {
            lastPort = last;
        }

        min = Math.max(min, in.getSideCoordX(side));
        max = Math.min(max, in.getSideCoordY(side));
    }

    /**
     * Gets the position, negated for sides 1 and 2.
     *
     * @return the value for the position.
     */
    public double getLowValue() {
        double value = 0.0;

        // Sides 1 and 2 store pos negated. setLowValue applies the same rule in reverse.
        switch (side) {
            case 0:
            case 3:
                value = pos;
                break;
            case 1:
            case 2:
                value = -pos;
                break;
            default:
                TSSystem.tsAssert(false);
        }

        return value;
    }

    /**
     * Gets the minimum, taken from the negated maximum for sides 1 and 2.
     *
     * @return the value for the minimum.
     */
    public double getMinValue() {
        double value = 0.0;
        // On sides 1 and 2 the negated max is the lower value. min -5 and max -2 give 2 here and 5
        // from getMaxValue.
        switch (side) {
            case 0:
                value = min;
                break;
            case 1:
                value = -max;
                break;
            case 2:
                value = -max;
                break;
            case 3:
                value = min;
                break;
            default:
                value = 0.0;
                TSSystem.tsAssert(false);
        }

        return value;
    }

    /**
     * Gets the maximum, taken from the negated minimum for sides 1 and 2.
     *
     * @return the value for the maximum.
     */
    public double getMaxValue() {
        double value = 0.0;
        switch (side) {
            case 0:
                value = max;
                break;
            case 1:
                value = -min;
                break;
            case 2:
                value = -min;
                break;
            case 3:
                value = max;
                break;
            default:
                value = 0.0;
                TSSystem.tsAssert(false);
        }

        return value;
    }

    /**
     * Sets the value of pos.
     *
     * @param pos the new value for pos.
     */
    public void setLowValue(double pos) {
        switch (side) {
            case 0:
            case 3:
                this.pos = pos;
                break;
            case 1:
            case 2:
                this.pos = -pos;
                break;
            default:
                TSSystem.tsAssert(false);
        }
    }

    /**
     * Returns the orientation of the route range.
     *
     * @return <code>true</code> if the side is odd, <code>false</code> otherwise
     */
    public boolean isVertical() {
        return !isHorizontal();
    }

    /**
     * Returns the orientation of the route range.
     *
     * @return <code>true</code> if the side is even, <code>false</code> otherwise
     */
    public boolean isHorizontal() {
        return side % 2 == 0;
    }

    /**
     * Adds the edges of this range to a collection, one from the anchor to the first
     * port and one from the last port to the anchor.
     *
     * @param out the collection this range on which to add edges
     * @return the number of edges added to the collection
     */
    public int addEdges(Collection out) {
        int count = 0;

        // anchor must be set. Null ports are skipped, so the result is 0 to 2.
        TSSystem.tsAssert(anchor != null);

        if (firstPort != null) {
            out.add(new EndpointPair(anchor, firstPort));

            ++count;
        }

        if (lastPort != null) {
            out.add(new EndpointPair(lastPort, anchor));

            ++count;
        }

        return count;
    }
}
