package com.ralrotro.service;

/**
 * A changeable list of constraints. {@link TSConstraintManager} is its implementation.
 */
public interface ConstraintManager extends ConstraintSet, ConstraintCollection {
    /**
     * Adds the given constraint.
     *
     * @param constraint the constraint to add.
     */
    void addConstraint(TSConstraint constraint);

    /**
     * Brings the manager up to date before its constraints are read.
     */
    void refresh();

    /**
     * Sets whether the constraints of this manager are applied.
     *
     * @param enabled true to apply the constraints.
     */
    void setEnabled(boolean enabled);

    /**
     * Sets whether the constraints of this manager are applied. The same as
     * {@link #setEnabled(boolean)}.
     *
     * @param active true to apply the constraints.
     */
    default void setActive(boolean active) {
        setEnabled(active);
    }
}
