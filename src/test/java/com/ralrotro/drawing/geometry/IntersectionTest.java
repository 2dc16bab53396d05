package com.ralrotro.drawing.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The segment and rectangle intersections that clipping and routing use.
 */
public class IntersectionTest
{
    private static final double EPS = 1e-9;

    private final TSConstRect rect = new TSConstRect(0, 0, 10, 20);

    private static void assertPoint(double x, double y, TSConstPoint point)
    {
        assertEquals(x, point.getX(), EPS);
        assertEquals(y, point.getY(), EPS);
    }

    @Test
    public void segmentMeetsTheRectangleWhereItLeavesOrEnters()
    {
        // from inside, or from a point on the border, where it leaves
        assertPoint(7.5, 20, rect.intersection(5, 10, 10, 30));
        assertPoint(10, 10, rect.intersection(0, 10, 20, 10));
        // from outside, where it enters
        assertPoint(10, 10, rect.intersection(20, 10, -10, 10));
        // none where it ends before the border or runs beside the rectangle
        assertNull(rect.intersection(-10, 10, -1, 10));
        assertNull(rect.intersection(2, 2, 8, 18));
        assertNull(rect.intersection(-5, 30, 15, 30));
    }

    @Test
    public void segmentsMeetInTheirCrossingOrNearestToTheFirstEndOfTheirOverlap()
    {
        TSConstSegment segment = new TSConstSegment(0, 0, 10, 10);

        assertPoint(5, 5, segment.intersection(0, 10, 10, 0));
        assertPoint(10, 10, segment.intersection(10, 10, 20, 0));
        assertNull(segment.intersection(0, 10, 4, 6.5));
        // parallel, on one line and apart, and overlapping
        assertNull(segment.intersection(0, 1, 10, 11));
        assertNull(segment.intersection(11, 11, 20, 20));
        assertPoint(4, 4, segment.intersection(15, 15, 4, 4));
    }
}
