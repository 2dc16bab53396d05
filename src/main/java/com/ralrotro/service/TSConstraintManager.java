package com.ralrotro.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds constraints in the order they were added.
 */
public class TSConstraintManager implements ServiceConstraintManager {
    /**
     * The constraints.
     */
    private List constraints = new ArrayList();

    /**
     * Whether the constraints are applied.
     */
    private boolean enabled = true;

    /**
     * Returns the constraints, or an empty list while the manager is disabled.
     *
     * @return a list of <code>TSConstraint</code>.
     */
    public List getConstraints() {
        return enabled ? constraints : Collections.EMPTY_LIST;
    }

    /**
     * Adds the given constraint.
     *
     * @param constraint the constraint to add.
     */
    @SuppressWarnings("unchecked")
    public void addConstraint(TSConstraint constraint) {
        constraints.add(constraint);
    }

    /**
     * Brings the manager up to date before its constraints are read. The
     * constraints are kept in a plain list, so there is nothing to update.
     */
    public void refresh() {
    }

    /**
     * Sets whether the constraints of this manager are applied.
     *
     * @param enabled true to apply the constraints.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
