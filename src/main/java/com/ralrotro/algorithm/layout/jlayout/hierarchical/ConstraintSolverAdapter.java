package com.ralrotro.algorithm.layout.jlayout.hierarchical;

import com.ralrotro.algorithm.layout.jlayout.util.WeightedConstraint;

import com.ralrotro.algorithm.layout.jlayout.solver.SolverEdge;
import com.ralrotro.algorithm.layout.jlayout.solver.ConstraintGraph;
import com.ralrotro.algorithm.layout.jlayout.solver.SolverNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps a ConstraintGraph keyed by arbitrary objects. nodeMap holds both directions, object to solver
 * node and solver node to object, in one map.
 */
public class ConstraintSolverAdapter {

    private ConstraintGraph solver;

    private Map nodeMap;

    public ConstraintSolverAdapter() {
        // initialize solver
        solver = new ConstraintGraph();
        solver.setEpsilon(0.0001);
        solver.setMinBound(0.0);

        solver.beginTransaction();

        nodeMap = new HashMap();
    }

    // returns whether a constraint could be added
    public boolean isSeparationFeasible(Object first_p,
                                        Object second_p,
                                        double offset_p) {
        // A missing or no longer owned solver node is created on lookup, so this call can add
        // nodes to the solver.
        SolverNode start_p = getSolverNode(first_p);
        SolverNode end_p = getSolverNode(second_p);

        boolean rval = true;

        // A rejected constraint is rolled back before the commit, so only the return value tells
        // whether it was kept.
        solver.beginTransaction();
        if (solver.addConstraint(start_p, end_p, offset_p) == null) {
            solver.rollback();
            rval = false;
        }
        solver.commit();

        return rval;
    }

    // returns minimum value at which a constraint could be added
    public double computeMinimumSeparation(Object first_p,
                                           Object second_p,
                                           double offset_p) {
        SolverNode start_p = getSolverNode(first_p);
        SolverNode end_p = getSolverNode(second_p);

        solver.beginTransaction();

        double val = offset_p;
        boolean success = false;

        // Each rejected attempt lowers val by the solver's longest path and retries until
        // accepted. An offset of 10 rejected with a longest path of 4 is retried at 6.
        while (!success) {
            if (solver.addConstraint(start_p, end_p, val) == null) {
                solver.rollback();
                double cycle = solver.getLongestPath();
                val = val - cycle;
            } else {
                success = true;
            }
        }

        solver.commit();

        return val;
    }

    // returns final value for node
    public double getNodeValue(Object node_p) {
        SolverNode node = getSolverNode(node_p);
        return node.getPosition();
    }

    // returns list of all constraints
    public List getConstraints() {
        // iterate through all constraints (edges of solver)
        List constraints = new ArrayList();

        for (SolverEdge edge : (List<SolverEdge>) (List) solver.edges()) {
            // Edges touching the solver's source node are left out, so only constraints between
            // mapped objects are returned.
            if (edge.getSourceNode() != solver.getSource() && edge.getTargetNode() != solver.getSource()) {
                WeightedConstraint constraint = new WeightedConstraint(this.getOriginalObject((SolverNode) edge.getSourceNode()),
                                                                       this.getOriginalObject((SolverNode) edge.getTargetNode()),
                                                                       edge.getLength());
                constraints.add(constraint);
            }
        }

        return constraints;
    }

    // returns list of all nodes in Constraint Solver
    public List getNodeObjects() {
        List nodes = new ArrayList();

        for (SolverNode node : (List<SolverNode>) (List) solver.nodes()) {
            if (node != solver.getSource()) //skip Source node in solver
            {
                nodes.add(this.getOriginalObject(node));
            }
        }
        return nodes;
    }


    // begin a transaction on the Constraint Solver Graph
    public void startSolve() {
        solver.beginTransaction();
    }


    // persist constraints currently added to the Constraint Solver Graph
    public void endSolve() {
        solver.commit();
    }

    // rollback constraints currently added to the Constraint Solver Graph
    public void undoSolve() {
        solver.rollback();
    }

    /**
     * A node that is no longer owned is replaced by a new one, and both map directions point to
     * the replacement.
     */
    private SolverNode getSolverNode(Object node_p) {
        SolverNode node = (SolverNode) nodeMap.get(node_p);
        if (node == null || !node.isOwned()) {
            //SolverNode created lazily
            node = (SolverNode) solver.addNode();
            nodeMap.put(node_p, node);
            nodeMap.put(node, node_p);
        }

        return node;
    }

    /**
     * Returns null for solver nodes not created through getSolverNode.
     */
    private Object getOriginalObject(SolverNode node_p) {
        return nodeMap.get(node_p);
    }
}
