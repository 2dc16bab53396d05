package com.ralrotro.service;

import java.util.List;

/**
 * Gives read access to a list of constraints. {@link ConstraintSet},
 * {@link ConstraintCollection} and {@link ConstraintManager} are the same view
 * under the names their callers use; {@link TSConstraintManager} implements them all.
 */
public interface ConstraintHolder {
    /**
     * Returns the constraints.
     *
     * @return a list of <code>TSConstraint</code>.
     */
    List getConstraints();
}
