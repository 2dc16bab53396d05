package com.ralrotro.drawing;

/**
 * Where an edge end meets its end object (the end node, or its connector if the
 * edge has one). The point is given as a fraction of the end object's width
 * and height, measured from its center: (0.5, 0) is the middle of the right
 * side. An unspecified clipping lets the edge end be computed from the end
 * object's shape.
 */
public class EdgeClipping {

    // Horizontal offset from the center, as a fraction of the width.
    private double x;

    // Vertical offset from the center, as a fraction of the height.
    private double y;

    // Whether the clipping is set, rather than computed from the shape.
    private boolean specified;

    /**
     * Creates an unspecified clipping.
     */
    EdgeClipping() {
    }

    /**
     * Creates a clipping at the given proportional offsets.
     *
     * @param x the horizontal offset as a fraction of the width.
     * @param y the vertical offset as a fraction of the height.
     * @param specified whether the clipping is set.
     */
    EdgeClipping(double x, double y, boolean specified) {
        this.x = x;
        this.y = y;
        this.specified = specified;
    }

    /**
     * Creates a copy of the given clipping.
     *
     * @param clipping the clipping to copy.
     */
    public EdgeClipping(EdgeClipping clipping) {
        this(clipping.x, clipping.y, clipping.specified);
    }

    /**
     * Returns the horizontal offset from the end object's center.
     *
     * @return the offset as a fraction of the end object's width.
     */
    public double getX() {
        return this.x;
    }

    /**
     * Returns the vertical offset from the end object's center.
     *
     * @return the offset as a fraction of the end object's height.
     */
    public double getY() {
        return this.y;
    }

    /**
     * Tells whether this clipping is set, rather than computed from the shape
     * of the end object.
     *
     * @return true if the clipping is set.
     */
    public boolean isSpecified() {
        return this.specified;
    }
}
