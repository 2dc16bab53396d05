package com.ralrotro.drawing.geometry;

/**
 * A straight line segment from (x1, y1) to (x2, y2).
 */
public class TSConstSegment
{
    /**
     * The x coordinate of the first end.
     */
    private double x1;

    /**
     * The y coordinate of the first end.
     */
    private double y1;

    /**
     * The x coordinate of the second end.
     */
    private double x2;

    /**
     * The y coordinate of the second end.
     */
    private double y2;


    /**
     * Creates a segment between two points.
     *
     * @param x1  the x coordinate of the first end.
     * @param y1  the y coordinate of the first end.
     * @param x2  the x coordinate of the second end.
     * @param y2  the y coordinate of the second end.
     */
    public TSConstSegment(double x1, double y1, double x2, double y2)
    {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }


    /**
     * Returns the x coordinate of the first end.
     *
     * @return the first x coordinate.
     */
    public double getX1()
    {
        return this.x1;
    }


    /**
     * Returns the y coordinate of the first end.
     *
     * @return the first y coordinate.
     */
    public double getY1()
    {
        return this.y1;
    }


    /**
     * Returns the x coordinate of the second end.
     *
     * @return the second x coordinate.
     */
    public double getX2()
    {
        return this.x2;
    }


    /**
     * Returns the y coordinate of the second end.
     *
     * @return the second y coordinate.
     */
    public double getY2()
    {
        return this.y2;
    }


    /**
     * Returns a point that this segment and the segment from (x3, y3) to
     * (x4, y4) have in common. Ends count. If the segments overlap along a
     * line, the common point nearest to the first end of this segment is
     * returned.
     *
     * @param x3  the x coordinate of the first end of the other segment.
     * @param y3  the y coordinate of the first end of the other segment.
     * @param x4  the x coordinate of the second end of the other segment.
     * @param y4  the y coordinate of the second end of the other segment.
     * @return the common point, or null if the segments do not meet.
     */
    public TSConstPoint intersection(double x3, double y3, double x4, double y4)
    {
        double dx = this.x2 - this.x1;
        double dy = this.y2 - this.y1;
        double ex = x4 - x3;
        double ey = y4 - y3;
        double denominator = dx * ey - dy * ex;
        double fx = x3 - this.x1;
        double fy = y3 - this.y1;

        if (denominator != 0)
        {
            // this segment at t, the other at u, both within [0, 1]
            double t = (fx * ey - fy * ex) / denominator;
            double u = (fx * dy - fy * dx) / denominator;

            if (t < 0 || t > 1 || u < 0 || u > 1)
            {
                return null;
            }

            return new TSConstPoint(this.x1 + t * dx, this.y1 + t * dy);
        }

        // parallel: they meet only if they lie on one line
        if (fx * dy - fy * dx != 0 || fx * ey - fy * ex != 0)
        {
            return null;
        }

        double length = dx * dx + dy * dy;

        if (length == 0)
        {
            // this segment is a point
            return onSegment(this.x1, this.y1, x3, y3, x4, y4)
                ? new TSConstPoint(this.x1, this.y1) : null;
        }

        // positions of the other ends along this segment
        double t3 = (fx * dx + fy * dy) / length;
        double t4 = ((x4 - this.x1) * dx + (y4 - this.y1) * dy) / length;
        double t = Math.max(0, Math.min(t3, t4));

        if (t > Math.min(1, Math.max(t3, t4)))
        {
            return null;
        }

        return new TSConstPoint(this.x1 + t * dx, this.y1 + t * dy);
    }


    /**
     * Tells whether the point (x, y) lies on the segment from (xa, ya) to
     * (xb, yb), given that the three points are on one line.
     */
    private static boolean onSegment(double x, double y,
        double xa, double ya, double xb, double yb)
    {
        return x >= Math.min(xa, xb) && x <= Math.max(xa, xb)
            && y >= Math.min(ya, yb) && y <= Math.max(ya, yb);
    }
}
