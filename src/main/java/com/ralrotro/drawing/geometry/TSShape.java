package com.ralrotro.drawing.geometry;

/**
 * The outline of a node or connector. Rectangles are shapes too.
 */
public interface TSShape
{
    /**
     * Returns the point where the segment from (x1, y1) to (x2, y2) first
     * meets the outline of this shape, seen from (x1, y1).
     *
     * @param x1  the x coordinate of the start of the segment.
     * @param y1  the y coordinate of the start of the segment.
     * @param x2  the x coordinate of the end of the segment.
     * @param y2  the y coordinate of the end of the segment.
     * @return the point on the outline nearest to the start along the
     *         segment, or null if the segment does not meet the outline.
     */
    public TSConstPoint intersection(double x1, double y1, double x2, double y2);
}
