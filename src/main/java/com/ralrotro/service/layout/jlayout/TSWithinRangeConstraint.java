package com.ralrotro.service.layout.jlayout;

import com.ralrotro.service.layout.TSSingleNodeListLayoutConstraint;

/**
 * Keeps the nodes of its list within a distance of each other along one axis.
 */
public class TSWithinRangeConstraint extends TSSingleNodeListLayoutConstraint
    implements TSHasOrientationConstraint {
    /**
     * The width of the range.
     */
    private double distance;

    /**
     * The axis of the range.
     */
    private int orientation;

    /**
     * Creates a constraint that keeps the nodes added to it within a range.
     *
     * @param distance    the width of the range.
     * @param orientation the axis of the range: 0 horizontal, 1 vertical.
     */
    public TSWithinRangeConstraint(double distance, int orientation) {
        this.distance = distance;
        this.orientation = orientation;
    }

    /**
     * Returns the width of the range.
     *
     * @return the distance.
     */
    public double getDistance() {
        return distance;
    }

    /**
     * Returns the axis of the range.
     *
     * @return 0 horizontal, 1 vertical.
     */
    public int getOrientation() {
        return orientation;
    }
}
