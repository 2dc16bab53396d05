package com.ralrotro.algorithm.layout.jlayout.routing.util;

import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSPoint;

/**
 * Ordered chain of segments. Validity is decided by subclasses through validate.
 */
public class RoutingPath extends RoutingShape {

    /**
     * Appends the segment if the path is empty, or if the segment is directed
     * and not parallel to the last segment.
     *
     * @param segment the segment to append
     * @return true if the segment was appended
     */
    public final boolean addSegment(RoutingSegment segment) {
        boolean success = false;

        // Null is rejected. The first segment is accepted regardless of direction. Later ones must
        // be directed and not parallel to the current last segment.
        if (segment != null) {
            if (segments.size() == 0) {
                success = true;
            } else if (segment.isDirected() && !segment.isParallelTo(getLastSegment())) {
                success = true;
            }
        }

        if (success) {
            segments.add(segment);
        }

        return success;
    }

    /**
     * Appends a new segment built from the given points and direction.
     *
     * @param start the start point
     * @param end the end point
     * @param dir the direction
     * @return true if the segment was appended
     */
    public final boolean addSegment(TSConstPoint start, TSConstPoint end,
            Direction dir) {

        return addSegment(new RoutingSegment(start, end, dir));
    }

    /**
     * The base shape never validates. Subclasses override this.
     */
    public boolean validate() {
        return false;
    }

    public final int getSegmentCount() {

        return segments.size();
    }

    public final RoutingSegment getSegment(int index) {

        RoutingSegment segment = null;

        // An index out of range yields null instead of an exception.
        if (index >= 0 && index < segments.size()) {
            segment = (RoutingSegment) segments.get(index);
        }

        return segment;
    }

    /**
     * Returns the start point of the segment at the index, or the end point
     * of the last segment when the index equals the segment count.
     */
    public final TSConstPoint getPoint(int index) {

        TSPoint point = null;

        // Valid indices run from 0 to the segment count. With 3 segments, index 3 gives the end
        // point of the last segment.
        if (index > getSegmentCount() || index < 0) {
            return point;
        }

        point = new TSPoint();

        if (index < getSegmentCount()) {
            ((RoutingSegment) segments.get(index)).copyStartPoint(point);
        } else {
            ((RoutingSegment) segments.get(index - 1)).copyEndPoint(point);
        }

        return point;
    }

    /**
     * Returns the span of this path: the width plus the height of the box
     * holding all its segments. An empty path has span 0.
     */
    public double getSpan() {
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;

        for (int i = 0; i < segments.size(); i++) {
            OrientedSegment segment = (OrientedSegment) segments.get(i);
            TSConstPoint start = segment.getStartPoint();
            TSConstPoint end = segment.getEndPoint();
            minX = Math.min(minX, Math.min(start.getX(), end.getX()));
            minY = Math.min(minY, Math.min(start.getY(), end.getY()));
            maxX = Math.max(maxX, Math.max(start.getX(), end.getX()));
            maxY = Math.max(maxY, Math.max(start.getY(), end.getY()));
        }

        if (segments.isEmpty()) {
            return 0.0;
        }

        return (maxX - minX) + (maxY - minY);
    }

}
