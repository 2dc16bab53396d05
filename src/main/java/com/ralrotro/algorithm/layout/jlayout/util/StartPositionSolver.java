package com.ralrotro.algorithm.layout.jlayout.util;

import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.util.graph.algorithm.cyclereduction.CycleReductionResult;
import com.ralrotro.algorithm.layout.jlayout.util.graph.algorithm.cyclereduction.CycleReductionSolver;
import com.ralrotro.algorithm.layout.jlayout.util.graph.algorithm.cyclereduction.EdgeCostAssigner;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graph.TSNode;

import java.util.Iterator;
import java.util.List;

/**
 *  This algorithm takes a ConstraintGraph as context. It first builds a graph with one
 *  node per variable and one edge per min separation constraint (two opposite edges per
 *  exact separation constraint) and solves it with the CycleReductionSolver. The solved
 *  node values and min separation values are written back into the ConstraintGraph, and
 *  the result is checked against the constraints.
 *  <p>
 *  The updated system is then set to strict and solved by the NormalizedSolver, whose
 *  result becomes the result of this algorithm.
 */
public class StartPositionSolver extends LayoutAlgorithm {



    // run algorithm
    // 

    protected void run() {

        // The context must be a ConstraintGraph. It is held as a LinearSystemBuilder because only
        // builder methods are used in the second stage.
        LinearSystemBuilder cs = (ConstraintGraph)getContext();


        // compute starting positions with the cycle reduction solver
        // 

        solveStartPositions();


        // call algorithm to solve the normalized system of constraints
        // 

        LayoutAlgorithm algorithm = new NormalizedSolver();
        // Strict mode is set only after solveStartPositions has rewritten the values and min
        // separations, so the NormalizedSolver starts from those positions.
        cs.setStrict(true);
        algorithm.setContext(cs);
        algorithm.execute();

        // The result of this algorithm is the NormalizedSolver's result, not the cycle reduction
        // result.
        setResult(algorithm.getResult());

    }



    /**
     * Builds a graph from the separation constraints of the ConstraintGraph and solves it
     * with the cycle reduction solver. The resulting node values replace the values of the
     * ConstraintGraph and the resulting edge values replace the values of the min
     * separation constraints.
     * <p>
     * Throws a RuntimeException if the new values violate a min or exact separation
     * by more than twice the tolerance.
     */
    private void solveStartPositions() {


        //	build a new graph for the solver
        // 

        ConstraintGraph ggo = (ConstraintGraph)getContext();
        TSGraph g = new TSGraph();
        EdgeCostAssigner nc = new EdgeCostAssigner();

        // The cost assigner is bound to the still empty graph, and node and edge costs are set on
        // it as the graph is built.
        nc.setGraph(g);


        //	one node per variable, with its current value as node cost
        // 

        int numberOfNodes = ggo.getSize();
        // node[i] is the solver node for variable i. The from and to ids of every constraint index
        // this array, so they must lie in 0 to getSize()-1.
        TSNode[]	node = new TSNode[numberOfNodes];
        double[]	values = ggo.getValues();


        // for each node with given integer id,
        // 

        for (int i=0; i < numberOfNodes; i++)	{

            // add a node and set its cost to the current value
            // 

            node[i] = g.addNode();
            nc.setNodeCost(node[i], values[i]);

        }

        List minSeps = ggo.getMinSeparations();
        List exactSeps = ggo.getExactSeparations();


        //	create edges and assign edge costs to conform to the linear constraints
        // 

        for (Iterator it = minSeps.iterator(); it.hasNext(); )	{

            //	edge with the constraint value as cost
            // 

            Constraint constr = (Constraint)it.next();
            TSEdge edge = g.addEdge(node[constr.from], node[constr.to]);
            // Only min separation edges get their constraint as user object. The write-back loop
            // below relies on this to tell them from exact separation edges.
            edge.setUserObject(constr);
            nc.setEdgeCost(edge, (constr.value));

            //	weight from the constraint graph, defaulting to the constraint value
            // 

            nc.setEdgeWeight(edge, (ggo.getConstraintValue(constr)));

        }

        // for exact separations, add an edge in each direction
        // with opposite cost and weight
        // 

        for (Iterator it = exactSeps.iterator(); it.hasNext(); )	{

            //	edge from "left" to "right" with the constraint value
            // 

            Constraint constr = (Constraint)it.next();
            // An exact separation becomes two opposite edges with negated values. Its weight is
            // the raw value, not the weight from getConstraintValue.
            TSEdge leToRi = g.addEdge(node[constr.from], node[constr.to]);
            nc.setEdgeCost(leToRi, (constr.value));
            nc.setEdgeWeight(leToRi, (constr.value));

            // edge from "right" to "left" with the negated value
            // 

            TSEdge riToLe = g.addEdge(node[constr.to], node[constr.from]);
            nc.setEdgeCost(riToLe, (-constr.value));
            nc.setEdgeWeight(riToLe, (-constr.value));

        }


        //	call the cycle reduction algorithm to solve the system
        // 

        LayoutAlgorithm cycleSolver = new CycleReductionSolver();
        cycleSolver.setContext(nc);
        cycleSolver.execute();
        // The result must be a CycleReductionResult. It is read per node and per edge below.
        CycleReductionResult solver = (CycleReductionResult)cycleSolver.getResult();


        // copy the solved node values back
        // 

        double value;

        for (int i=0; i < numberOfNodes; i++)	{

            value = solver.getNodeValue(node[i]);
            values[i] = value;

        }


        // for each edge in graph,
        // 

        for (Iterator i = g.edges().iterator(); i.hasNext(); )	{

            TSEdge e = (TSEdge)i.next();
            // Exact separation edges carry no user object and are skipped, so their constraint
            // values are never changed. Min separation values are overwritten with the solver's
            // edge values.
            Constraint constr = (Constraint)((TSGraphObject)e).getUserObject();

            // only the min separation edges carry a constraint
            // 

            if (constr != null)
                constr.value = solver.getEdgeValue(e);

        } // for each edge


        // The checks allow twice the system tolerance. For example, a tolerance of 0.01 accepts a
        // shortfall of up to 0.02.
        double tol = (ggo.getTolerance() * 2);

        // This runs after the write-back, so each min separation is checked against the solver's
        // edge value, not the original one.
        for (Iterator it = minSeps.iterator(); it.hasNext(); ) {

            Constraint constr = (Constraint)it.next();
            double a = values[constr.from];
            double b = values[constr.to];
            // dist is values[to] - values[from]. The min separation holds when dist is at least
            // constr.value.
            double dist = ((-a)+(b));

            if (dist < (constr.value)-tol) {
                double t = ((constr.value))-(dist);
                // The message carries the shortfall. For example, value 10 and dist 9.5 give 0.5.
                throw new RuntimeException("Funcmin: there is no feasible starting position "+t);
            }


        }


        for (Iterator it = exactSeps.iterator(); it.hasNext(); ) {

            Constraint constr = (Constraint)it.next();
            // value1 is zero exactly when values[to] - values[from] equals constr.value. For
            // example, from at 3, to at 8 and value 5 give 0.
            double value1 = (values[constr.from])-(values[constr.to])+(constr.value);

            if (Math.abs(value1) > tol) {
                double t = Math.abs((values[constr.from])-(values[constr.to])+(constr.value));
                throw new RuntimeException("Funcmin: there is no feasible starting position "+t);
            }


        }



    } // solveStartPositions()


}
