package com.ralrotro.service.layout.jlayout;

/**
 * A constraint that places nodes in a direction.
 */
public interface TSHasDirectionConstraint {
    /**
     * Returns the direction in which the constraint places its nodes, 0 to 3. Directions 2 and 3
     * are the mirrors of 0 and 1.
     *
     * @return the direction.
     */
    int getDirection();
}
