package com.ralrotro.algorithm.layout.jlayout.hierarchical.coordinateassignment;

import com.ralrotro.algorithm.layout.jlayout.algorithms.AlgorithmResult;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.ConstraintSolverAdapter;
import com.ralrotro.algorithm.layout.jlayout.routing.constraints.ConstraintGraph;

import java.util.Collections;
import java.util.List;

/**
 * Stores the result of {@link ConstraintCoordinateAssigner}. This is for
 * internal use only.
 */
public class ConstraintSolverState extends AlgorithmResult {
    
    private ConstraintSolverAdapter solver = null;
    /**
     * Has no initializer, so it is null until setLayerMarkers is called, unlike constraintGroups.
     */
    private List layerMarkers;
    private ConstraintGraph constraintSystem = null;
    /**
     * The default list is immutable, so adding to it before a list is set throws
     * UnsupportedOperationException.
     */
    private List constraintGroups = Collections.EMPTY_LIST;
    /**
     * False until set. The assigner passes its own flag, which covers only the user constraints.
     */
    private boolean fulfilled;

    /**
     * Retrieves the stored solver.
     * 
     * @return The solver. The default is <code>null</code>.
     */
    public ConstraintSolverAdapter getSolver() {
        return solver;
    }

    /**
     * Retrieves the layer markers.
     * 
     * @return The layer markers, where each is an object.
     */
    public List getLayerMarkers() {
        return layerMarkers;
    }

    /**
     * Retrieves the constraint system.
     * 
     * @return The constraint system. The default is <code>null</code>.
     */
    public ConstraintGraph getConstraintSystem() {
        return constraintSystem;
    }

    /**
     * Retrieves the constraint groups.
     * 
     * @return A list of objects that represent the constraint groups. The
     *         default is an empty list.
     */
    public List getConstraintGroups() {
        return constraintGroups;
    }

    /**
     * Sets the solver.
     * 
     * @param solver
     *            The solver to be set.
     */
    void setSolver( ConstraintSolverAdapter solver ) {
        this.solver = solver;
    }

    /**
     * Sets the layer markers.
     * 
     * @param list
     *            A list of layer markers, where each is an object.
     */
    void setLayerMarkers( List list ) {
        // Stores the reference. The assigner passes its own marker list, in getLayers() order.
        this.layerMarkers = list;
    }

    /**
     * Sets the constraint system.
     * 
     * @param constraintSystem
     *            The constraint system to be set.
     */
    void setConstraintSystem( ConstraintGraph constraintSystem ) {
        this.constraintSystem = constraintSystem;
    }

    /**
     * Sets the constraint groups.
     * 
     * @param list
     *            A list of objects that represent the constraint groups.
     */
    void setConstraintGroups( List list ) {
        this.constraintGroups = list;

    }

    /**
     * Retrieves whether all constraints are fulfilled.
     * 
     * @return <code>true</code> if all constraints are fulfilled, otherwise
     *         <code>false</code>.
     */
    public boolean isFulfilled() {
        return fulfilled;
    }

    /**
     * Sets whether all constraints are fulfilled.
     * 
     * @param isFulfilled
     *            A boolean that is <code>true</code> if all constraints are
     *            fulfilled, otherwise <code>false</code>.
     */
    public void setFulfilled( boolean isFulfilled ) {
        // Public, unlike the other setters, so code outside this package can override the flag.
        this.fulfilled = isFulfilled;
    }

}
