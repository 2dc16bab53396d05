package com.ralrotro.service;

/**
 * The base class of all constraints. A constraint holds its attributes and the
 * graph objects it is about, and it records whether the last layout fulfilled it.
 */
public abstract class TSConstraint implements Cloneable {
    /**
     * Whether the last layout fulfilled this constraint.
     */
    private boolean fulfilled;

    /**
     * Returns whether the last layout fulfilled this constraint.
     *
     * @return true if the constraint is fulfilled.
     */
    public boolean isFulfilled() {
        return fulfilled;
    }

    /**
     * Sets whether the layout fulfilled this constraint.
     *
     * @param fulfilled true if the constraint is fulfilled.
     */
    public void setFulfilled(boolean fulfilled) {
        this.fulfilled = fulfilled;
    }

    /**
     * Returns whether this constraint names the graph objects it needs.
     * Subclasses that hold graph objects decide it; this class needs none.
     *
     * @return true if the constraint can be applied.
     */
    public boolean checkValidity() {
        return true;
    }

    /**
     * Returns whether this constraint is valid. This is the same test as
     * {@link #checkValidity()}.
     *
     * @return true if the constraint can be applied.
     */
    public boolean isValid() {
        return checkValidity();
    }

    /**
     * Returns a constraint of the same class with the same attributes, but
     * without the graph objects of this one: callers fill those in with the
     * objects of the graph the copy is for. Subclasses that hold graph objects
     * clear them in the copy.
     *
     * @return the copy.
     */
    public TSConstraint cloneWithAttributes() {
        try {
            return (TSConstraint) clone();
        } catch (CloneNotSupportedException e) {
            // This class is Cloneable, so clone() does not throw.
            throw new IllegalStateException(e);
        }
    }
}
