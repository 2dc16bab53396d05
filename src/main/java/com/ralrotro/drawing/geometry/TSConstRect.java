package com.ralrotro.drawing.geometry;

/**
 * An axis-parallel rectangle given by its left, bottom, right and top
 * sides. The y axis points up, so the top is the larger y coordinate.
 * See <code>TSRect</code> for a rectangle that can be changed.
 */
public class TSConstRect implements TSShape
{
    /**
     * The x coordinate of the left side.
     */
    double left;

    /**
     * The y coordinate of the bottom side.
     */
    double bottom;

    /**
     * The x coordinate of the right side.
     */
    double right;

    /**
     * The y coordinate of the top side.
     */
    double top;


    /**
     * Creates an empty rectangle at the origin.
     */
    TSConstRect()
    {
    }


    /**
     * Creates a rectangle from its sides.
     *
     * @param left    the x coordinate of the left side.
     * @param bottom  the y coordinate of the bottom side.
     * @param right   the x coordinate of the right side.
     * @param top     the y coordinate of the top side.
     */
    public TSConstRect(double left, double bottom, double right, double top)
    {
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.top = top;
    }


    /**
     * Creates a rectangle with the sides of the given rectangle.
     *
     * @param rect  the rectangle to copy.
     */
    TSConstRect(TSConstRect rect)
    {
        this(rect.left, rect.bottom, rect.right, rect.top);
    }


    /**
     * Returns the x coordinate of the left side.
     *
     * @return the left side.
     */
    public double getLeft()
    {
        return this.left;
    }


    /**
     * Returns the y coordinate of the bottom side.
     *
     * @return the bottom side.
     */
    public double getBottom()
    {
        return this.bottom;
    }


    /**
     * Returns the x coordinate of the right side.
     *
     * @return the right side.
     */
    public double getRight()
    {
        return this.right;
    }


    /**
     * Returns the y coordinate of the top side.
     *
     * @return the top side.
     */
    public double getTop()
    {
        return this.top;
    }


    /**
     * Returns the width of this rectangle.
     *
     * @return the width.
     */
    public double getWidth()
    {
        return this.right - this.left;
    }


    /**
     * Returns the height of this rectangle.
     *
     * @return the height.
     */
    public double getHeight()
    {
        return this.top - this.bottom;
    }


    /**
     * Returns the size of this rectangle.
     *
     * @return the width and height.
     */
    public TSConstSize getSize()
    {
        return new TSConstSize(getWidth(), getHeight());
    }


    /**
     * Returns the x coordinate of the center.
     *
     * @return the center x coordinate.
     */
    public double getCenterX()
    {
        return (this.left + this.right) / 2.0;
    }


    /**
     * Returns the y coordinate of the center.
     *
     * @return the center y coordinate.
     */
    public double getCenterY()
    {
        return (this.bottom + this.top) / 2.0;
    }


    /**
     * Returns the center of this rectangle.
     *
     * @return a new point at the center.
     */
    public TSConstPoint getCenter()
    {
        return new TSConstPoint(getCenterX(), getCenterY());
    }


    /**
     * Tells whether the given point lies inside this rectangle or on its
     * border.
     *
     * @param x  the x coordinate of the point.
     * @param y  the y coordinate of the point.
     * @return true if the point is inside or on the border.
     */
    public boolean contains(double x, double y)
    {
        return x >= this.left && x <= this.right && y >= this.bottom && y <= this.top;
    }


    /**
     * Tells whether the given point lies inside this rectangle or on its
     * border.
     *
     * @param point  the point.
     * @return true if the point is inside or on the border.
     */
    public boolean contains(TSConstPoint point)
    {
        return contains(point.getX(), point.getY());
    }


    /**
     * Tells whether this rectangle and the given one have a point in common.
     * Rectangles that only touch intersect.
     *
     * @param rect  the other rectangle.
     * @return true if the rectangles overlap or touch.
     */
    public boolean intersects(TSConstRect rect)
    {
        return this.left <= rect.right && rect.left <= this.right
            && this.bottom <= rect.top && rect.bottom <= this.top;
    }


    /**
     * Returns the rectangle that this rectangle and the given one have in
     * common.
     *
     * @param rect  the other rectangle.
     * @return the common rectangle, or null if the rectangles do not
     *         intersect.
     */
    public TSConstRect intersection(TSConstRect rect)
    {
        if (!intersects(rect))
        {
            return null;
        }

        return new TSConstRect(Math.max(this.left, rect.left),
            Math.max(this.bottom, rect.bottom),
            Math.min(this.right, rect.right),
            Math.min(this.top, rect.top));
    }


    /**
     * Returns the first point, going from (x1, y1) to (x2, y2), where the
     * segment meets the border of this rectangle. If (x1, y1) lies inside or on the border,
     * this is where the segment leaves the rectangle; otherwise it is where
     * the segment enters it.
     *
     * @param x1  the x coordinate of the start of the segment.
     * @param y1  the y coordinate of the start of the segment.
     * @param x2  the x coordinate of the end of the segment.
     * @param y2  the y coordinate of the end of the segment.
     * @return the border point nearest to the start along the segment, or
     *         null if the segment does not meet the border.
     */
    public TSConstPoint intersection(double x1, double y1, double x2, double y2)
    {
        double dx = x2 - x1;
        double dy = y2 - y1;

        // The line x1 + t * dx, y1 + t * dy lies within the rectangle for
        // enter <= t <= leave (clipping against each pair of sides).
        double[] p = { -dx, dx, -dy, dy };
        double[] q = { x1 - this.left, this.right - x1, y1 - this.bottom, this.top - y1 };
        double enter = Double.NEGATIVE_INFINITY;
        double leave = Double.POSITIVE_INFINITY;

        for (int i = 0; i < 4; i++)
        {
            if (p[i] == 0)
            {
                if (q[i] < 0)
                {
                    return null;
                }
            }
            else if (p[i] < 0)
            {
                enter = Math.max(enter, q[i] / p[i]);
            }
            else
            {
                leave = Math.min(leave, q[i] / p[i]);
            }
        }

        if (enter > leave)
        {
            return null;
        }

        double t;

        if (enter > 0)
        {
            t = enter;
        }
        else if (leave >= 0)
        {
            t = leave;
        }
        else
        {
            return null;
        }

        if (t > 1)
        {
            return null;
        }

        return new TSConstPoint(x1 + t * dx, y1 + t * dy);
    }
}
