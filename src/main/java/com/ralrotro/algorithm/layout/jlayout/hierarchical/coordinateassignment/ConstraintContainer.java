package com.ralrotro.algorithm.layout.jlayout.hierarchical.coordinateassignment;

import com.ralrotro.algorithm.layout.jlayout.algorithms.AlgorithmResult;
import com.ralrotro.algorithm.layout.jlayout.routing.constraints.ConstraintGraph;

/**
 * Stores the result of
 * {@link ConstraintGraphBuilder}. This is for
 * internal use only.
 */
public class ConstraintContainer extends AlgorithmResult {
    
    /**
     * Stays null until ConstraintGraphBuilder stores its graph.
     */
    private ConstraintGraph constraints = null;

    /**
     * Retrieves the stored constraints.
     * 
     * @return An object that represents the computed constraints. The default
     *         is <code>null</code>.
     */
    public ConstraintGraph getConstraints() {
        return constraints;
    }

    /**
     * Sets the constraints, which is later used to actually place the nodes.
     * 
     * @param constraints
     *            The constraint to be set.
     */
    void setConstraints( ConstraintGraph constraints ) {
        // Package-private, so only classes in this package can replace the stored graph.
        this.constraints = constraints;
    }

}
