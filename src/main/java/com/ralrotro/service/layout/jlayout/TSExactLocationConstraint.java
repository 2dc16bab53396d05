package com.ralrotro.service.layout.jlayout;

import com.ralrotro.service.layout.TSSingleNodeLayoutConstraint;

/**
 * Places the center of its node at a given point.
 */
public class TSExactLocationConstraint extends TSSingleNodeLayoutConstraint {
    /**
     * The x coordinate of the center.
     */
    private double x;

    /**
     * The y coordinate of the center.
     */
    private double y;

    /**
     * Creates a constraint that places the center of the node set on it at the given point.
     *
     * @param x the x coordinate of the center.
     * @param y the y coordinate of the center.
     */
    public TSExactLocationConstraint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Returns the x coordinate of the center.
     *
     * @return the x coordinate.
     */
    public double getX() {
        return x;
    }

    /**
     * Returns the y coordinate of the center.
     *
     * @return the y coordinate.
     */
    public double getY() {
        return y;
    }
}
