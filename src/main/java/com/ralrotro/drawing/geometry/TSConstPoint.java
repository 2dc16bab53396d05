package com.ralrotro.drawing.geometry;

/**
 * A point in the plane given by its x and y coordinates. The coordinates
 * of a <code>TSConstPoint</code> do not change; see <code>TSPoint</code>
 * for a point that can be moved.
 */
public class TSConstPoint
{
    /**
     * The x coordinate.
     */
    double x;

    /**
     * The y coordinate.
     */
    double y;


    /**
     * Creates a point at the origin.
     */
    TSConstPoint()
    {
    }


    /**
     * Creates a point at the given coordinates.
     *
     * @param x  the x coordinate.
     * @param y  the y coordinate.
     */
    public TSConstPoint(double x, double y)
    {
        this.x = x;
        this.y = y;
    }


    /**
     * Creates a point at the location of the given point.
     *
     * @param point  the point to copy.
     */
    public TSConstPoint(TSConstPoint point)
    {
        this(point.x, point.y);
    }


    /**
     * Returns the x coordinate of this point.
     *
     * @return the x coordinate.
     */
    public double getX()
    {
        return this.x;
    }


    /**
     * Returns the y coordinate of this point.
     *
     * @return the y coordinate.
     */
    public double getY()
    {
        return this.y;
    }


    /**
     * Returns the distance between this point and the given point.
     *
     * @param point  the other point.
     * @return the Euclidean distance.
     */
    public double distance(TSConstPoint point)
    {
        return Math.sqrt(distanceSquared(point));
    }


    /**
     * Returns the square of the distance between this point and the given
     * point.
     *
     * @param point  the other point.
     * @return the squared Euclidean distance.
     */
    public double distanceSquared(TSConstPoint point)
    {
        double dx = point.x - this.x;
        double dy = point.y - this.y;

        return dx * dx + dy * dy;
    }


    /**
     * Two points are equal when both of their coordinates are equal.
     *
     * @param object  the object to compare with.
     * @return true if the object is a point at the same location.
     */
    public boolean equals(Object object)
    {
        if (!(object instanceof TSConstPoint))
        {
            return false;
        }

        TSConstPoint point = (TSConstPoint) object;

        return this.x == point.x && this.y == point.y;
    }


    /**
     * Returns a hash code that agrees with <code>equals</code>.
     *
     * @return the hash code of the coordinates.
     */
    public int hashCode()
    {
        return Double.hashCode(this.x + 0.0d) * 31 + Double.hashCode(this.y + 0.0d);
    }
}
