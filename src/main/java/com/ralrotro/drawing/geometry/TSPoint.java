package com.ralrotro.drawing.geometry;

/**
 * A point whose coordinates can be changed.
 */
public class TSPoint extends TSConstPoint
{
    /**
     * Creates a point at the origin.
     */
    public TSPoint()
    {
    }


    /**
     * Creates a point at the given coordinates.
     *
     * @param x  the x coordinate.
     * @param y  the y coordinate.
     */
    public TSPoint(double x, double y)
    {
        super(x, y);
    }


    /**
     * Creates a point at the location of the given point.
     *
     * @param point  the point to copy.
     */
    public TSPoint(TSConstPoint point)
    {
        super(point);
    }


    /**
     * Sets the x coordinate of this point.
     *
     * @param x  the new x coordinate.
     */
    public void setX(double x)
    {
        this.x = x;
    }


    /**
     * Sets the y coordinate of this point.
     *
     * @param y  the new y coordinate.
     */
    public void setY(double y)
    {
        this.y = y;
    }


    /**
     * Moves this point to the given coordinates.
     *
     * @param x  the new x coordinate.
     * @param y  the new y coordinate.
     */
    public void setLocation(double x, double y)
    {
        this.x = x;
        this.y = y;
    }


    /**
     * Moves this point to the location of the given point.
     *
     * @param point  the new location.
     */
    public void setLocation(TSConstPoint point)
    {
        setLocation(point.getX(), point.getY());
    }
}
