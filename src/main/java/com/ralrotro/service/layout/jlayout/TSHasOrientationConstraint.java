package com.ralrotro.service.layout.jlayout;

/**
 * A constraint that acts along one axis.
 */
public interface TSHasOrientationConstraint {
    /**
     * Returns the axis the constraint acts along: 0 horizontal, 1 vertical.
     *
     * @return the orientation.
     */
    int getOrientation();
}
