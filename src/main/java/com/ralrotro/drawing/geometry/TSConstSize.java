package com.ralrotro.drawing.geometry;

/**
 * A width and a height that do not change; see <code>TSSize</code>.
 */
public class TSConstSize
{
    /**
     * The width.
     */
    double width;

    /**
     * The height.
     */
    double height;


    /**
     * Creates a size of the given width and height.
     *
     * @param width   the width.
     * @param height  the height.
     */
    public TSConstSize(double width, double height)
    {
        this.width = width;
        this.height = height;
    }


    /**
     * Returns the width.
     *
     * @return the width.
     */
    public double getWidth()
    {
        return this.width;
    }


    /**
     * Returns the height.
     *
     * @return the height.
     */
    public double getHeight()
    {
        return this.height;
    }
}
