package com.ralrotro.drawing.geometry;

/**
 * A width and a height that can be changed.
 */
public class TSSize extends TSConstSize
{
    /**
     * Creates a size of the given width and height.
     *
     * @param width   the width.
     * @param height  the height.
     */
    public TSSize(double width, double height)
    {
        super(width, height);
    }
}
