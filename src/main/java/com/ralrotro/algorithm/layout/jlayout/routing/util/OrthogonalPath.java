/*
 * Models a connector route as a chain of axis-parallel segments between a source and a target
 * segment, with optional waypoints and minimum and maximum lengths where -1 means no limit.
 * validate links the segments into a doubly linked chain with indexes and a back-reference to this
 * path. It also checks that each direction is valid, that consecutive directions are not
 * compatible, and that each segment's end position equals the next segment's fixed position. copy
 * and reverse both end by calling validate, so the links match the new list order.
 */
package com.ralrotro.algorithm.layout.jlayout.routing.util;

import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.util.TSSystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OrthogonalPath extends RoutingPath {

    private OrientedSegment source;

    private OrientedSegment target;

    private List waypoints;

    /**
     * -1 means no limit; hasMinLength and hasMaxLength test for exactly that value.
     * Package-private, so other classes in this package can read it directly.
     */
    double minLength;

    double maxLength;

    public OrthogonalPath() {
        super();

        minLength = -1;
        maxLength = -1;
        source = null;
        target = null;
        waypoints = null;
    }

    /**
     * Returns a copy of this path built from copies of its segments.
     */
    public OrthogonalPath copy() {

        // New segments are built from new point and direction objects, so changing a copy's
        // segment leaves this path's segments unchanged. The source, the target and the waypoint
        // list are shared with this path, not copied.
        OrthogonalPath copy = new OrthogonalPath();

        Iterator it = getSegments().iterator();
        while (it.hasNext()) {
            OrientedSegment currentSegment = (OrientedSegment) it.next();

            RoutingSegment segment = new RoutingSegment(new TSConstPoint(
                    currentSegment.getStartPoint()), new TSConstPoint(
                    currentSegment.getEndPoint()), new Direction(
                    currentSegment.getDirection()));

            // addSegment rejects an undirected segment, or one parallel to the previous segment,
            // and its result is not checked here.
            copy.addSegment(segment);
        }

        copy.setSource(getSource());
        copy.setTarget(getTarget());
        copy.setWaypoints(getWaypoints());
        copy.setMinLength(getMinLength());
        copy.setMaxLength(getMaxLength());

        // Links the new segments to the copy and sets the copy's valid flag.
        copy.validate();

        return copy;
    }

    public final OrientedSegment getSource() {

        return source;
    }

    /**
     * Returns the value just stored.
     */
    public final OrientedSegment setSource(OrientedSegment source) {

        this.source = source;

        return this.source;
    }

    public final OrientedSegment getTarget() {
        return target;
    }

    public final List getWaypoints() {
        return waypoints;
    }

    /**
     * Setter method for the waypoints.
     *
     * @param v is the new waypoints to set.
     * @return the number of waypoints.
     */
    public final int setWaypoints(List v) {
        // The list is stored as given, not copied, and its size is returned.
        waypoints = v;

        return waypoints.size();
    }

    public final OrientedSegment setTarget(OrientedSegment target) {

        this.target = target;

        return this.target;
    }

    public boolean isConnector() {
        return true;
    }

    /**
     * Identity check; getFirstSegment reads index 0, so an empty path throws from the list access.
     */
    public final boolean startsAt(OrientedSegment segment) {
        return segment == getFirstSegment();

    }

    public final boolean endsAt(OrientedSegment segment) {
        return segment == getLastSegment();
    }

    /**
     * Links the segments to each other and to this path and checks that
     * consecutive segments are valid, non-compatible and connected.
     */
    public boolean validate() {

        int idx;
        RoutingSegment segment = null;
        RoutingSegment next;

        boolean isValid = false;

        // An empty path stays invalid: isValid remains false and no segment is touched.
        if (super.segments.size() > 0) {
            Iterator it = super.segments.iterator();

            segment = (RoutingSegment) it.next();
            idx = 0;

            TSSystem.tsAssert(idx == super.segments.indexOf(segment),
                    "wrong index of the segment");
            TSSystem.tsAssert(segment == super.segments.get(idx),
                    "wrong index of the segment");
            // The first segment gets index 0, this path as its container and no predecessor; the
            // path is valid so far only if its direction is valid.
            segment.setIndex(idx++);
            segment.setContainer(this);
            isValid = segment.getDirection().isValid();
            segment.setPrevSegment(null);

            // Stops at the first bad pair, so segments after it keep their old index, container
            // and links.
            while (isValid && it.hasNext()) {
                next = (RoutingSegment) it.next();

                TSSystem.tsAssert(idx == super.segments.indexOf(next),
                        "wrong index of the segment");
                TSSystem.tsAssert(next == super.segments.get(idx),
                        "wrong index of the segment");

                segment.setNextSegment(next);
                next.setPrevSegment(segment);
                next.setIndex(idx++);
                next.setContainer(this);

                // The next segment is accepted only if its direction is valid, the two directions
                // are not compatible, and endPos equals the next segment's fixedPos exactly, with
                // no tolerance: 50.0 and 50.0 pass while 50.0 and 50.0001 fail.
                isValid = next.getDirection().isValid()
                        && !segment.getDirection().isCompatibleWith(
                        next.getDirection()) &&
                        (segment.endPos == next.fixedPos);

                segment = next;
            }

            // The segment where the loop stopped gets no successor; after an early stop this cuts
            // the chain at that point.
            segment.setNextSegment(null);
        }

        // valid is the RoutingShape field that isValid returns.
        valid = isValid;
        // Source and target are expected to be set before validation; copy sets them before it
        // calls validate.
        TSSystem.tsAssert(source != null);
        TSSystem.tsAssert(target != null);

        return isValid;
    }

    public boolean hasMinLength() {
        return minLength != -1D;
    }

    public void setMinLength(double length) {
        minLength = length;
    }

    public double getMinLength() {
        return minLength;
    }

    public boolean hasMaxLength() {
        return maxLength != -1D;
    }

    public void setMaxLength(double length) {
        maxLength = length;
    }

    public double getMaxLength() {
        return maxLength;
    }

    /**
     * Builds the reversed list, reverses each segment, swaps source and target, and then validates
     * again.
     */
    public final void reverse() {
        int size = getSegmentCount();

        List newSegs = new ArrayList(size);
        RoutingSegment seg = null;

        // reverse the order of segments
        for (int i = size - 1; i >= 0; --i) {
            seg = (RoutingSegment) super.segments.get(i);
            newSegs.add(seg);
            // Each segment is reversed; validate below rebuilds the indices and links for the
            // new order.
            seg.reverse();
        }
        // The list is replaced rather than reordered in place, so a caller still holding the old
        // list from getSegments sees the old order.
        super.segments = newSegs;

        // reverse source/target association
        OrientedSegment tmp = source;
        source = target;
        target = tmp;

        // Rebuilds indexes, links and the valid flag for the new order; e.g. segments s0, s1, s2
        // become s2, s1, s0, with s2 at index 0.
        validate();
    }

}
