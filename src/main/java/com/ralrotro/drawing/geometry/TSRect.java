package com.ralrotro.drawing.geometry;

/**
 * An axis-parallel rectangle whose sides can be changed.
 */
public class TSRect extends TSConstRect
{
    /**
     * Creates an empty rectangle at the origin.
     */
    public TSRect()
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
    public TSRect(double left, double bottom, double right, double top)
    {
        super(left, bottom, right, top);
    }


    /**
     * Creates a rectangle with the sides of the given rectangle.
     *
     * @param rect  the rectangle to copy.
     */
    public TSRect(TSConstRect rect)
    {
        super(rect);
    }


    /**
     * Sets all four sides.
     *
     * @param left    the x coordinate of the left side.
     * @param bottom  the y coordinate of the bottom side.
     * @param right   the x coordinate of the right side.
     * @param top     the y coordinate of the top side.
     */
    public void setBounds(double left, double bottom, double right, double top)
    {
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.top = top;
    }


    /**
     * Sets the left side; the right side stays.
     *
     * @param left  the new x coordinate of the left side.
     */
    public void setLeft(double left)
    {
        this.left = left;
    }


    /**
     * Sets the right side; the left side stays.
     *
     * @param right  the new x coordinate of the right side.
     */
    public void setRight(double right)
    {
        this.right = right;
    }


    /**
     * Sets the top side; the bottom side stays.
     *
     * @param top  the new y coordinate of the top side.
     */
    public void setTop(double top)
    {
        this.top = top;
    }


    /**
     * Sets the bottom side; the top side stays.
     *
     * @param bottom  the new y coordinate of the bottom side.
     */
    public void setBottom(double bottom)
    {
        this.bottom = bottom;
    }


    /**
     * Sets the width and keeps the center.
     *
     * @param width  the new width.
     */
    public void setWidth(double width)
    {
        double centerX = getCenterX();

        this.left = centerX - width / 2.0;
        this.right = centerX + width / 2.0;
    }


    /**
     * Sets the height and keeps the center.
     *
     * @param height  the new height.
     */
    public void setHeight(double height)
    {
        double centerY = getCenterY();

        this.bottom = centerY - height / 2.0;
        this.top = centerY + height / 2.0;
    }


    /**
     * Moves the rectangle horizontally so that its center has the given x
     * coordinate; the size stays.
     *
     * @param centerX  the new center x coordinate.
     */
    public void setCenterX(double centerX)
    {
        moveBy(centerX - getCenterX(), 0);
    }


    /**
     * Moves the rectangle vertically so that its center has the given y
     * coordinate; the size stays.
     *
     * @param centerY  the new center y coordinate.
     */
    public void setCenterY(double centerY)
    {
        moveBy(0, centerY - getCenterY());
    }


    /**
     * Moves the rectangle by the given offsets.
     *
     * @param dx  the horizontal offset.
     * @param dy  the vertical offset.
     */
    public void moveBy(double dx, double dy)
    {
        this.left += dx;
        this.right += dx;
        this.bottom += dy;
        this.top += dy;
    }
}
