/*
 * Compacts node coordinates in passes: each pass collects separation constraints in a
 * ConstraintSolver, turns them into a strict linear system with an objective, solves it and writes
 * the solved positions back as node centers. run makes two rounds over a fresh NodeAxisSwapper. In
 * each round, when the constraint manager holds constraints, a pair of passes adds sweep
 * constraints after the user constraints; a second pair then adds them first. Every compactAxis
 * call follows a toggle of the swapper, and compactAxis itself reads only x centers and widths, so
 * the toggle state decides which coordinates a pass sees.
 */
package com.ralrotro.algorithm.layout.jlayout.orthogonal;

import com.ralrotro.algorithm.layout.jlayout.AbstractLayoutContext;
import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.solver.ConstraintSolver;
import com.ralrotro.algorithm.layout.jlayout.solver.ConstraintSolverUtils;
import com.ralrotro.algorithm.layout.jlayout.solver.SolverEdge;
import com.ralrotro.algorithm.layout.jlayout.solver.SolverNode;
import com.ralrotro.algorithm.layout.jlayout.util.LinearSystemBuilder;
import com.ralrotro.algorithm.layout.jlayout.util.NodeAxisSwapper;
import com.ralrotro.algorithm.layout.jlayout.util.OrderedPair;
import com.ralrotro.algorithm.layout.jlayout.util.ValueLookup;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;

import java.util.Iterator;

public class OrthogonalCoordinateOptimizer extends AbstractLayoutContext {

  /**
   * Moves the nodes to their final positions.
   */
  protected void run() {
    OrthogonalPositionData data =
    (OrthogonalPositionData)getContext();
    TSDGraph graph = data.getGraph();
    double hSpacing = data.getHorizontalNodeSpacing();
    double vSpacing = data.getVerticalNodeSpacing();
    // Bounds are refreshed before any node geometry is read, and again at the end after all passes
    // have moved nodes.
    graph.updateBounds();
    for (int i = 0; i < 2; ++i) {
      NodeAxisSwapper nodeData = new NodeAxisSwapper(((TSGraph)graph).nodes());
      // This extra pair of passes runs only when a manager exists and has at least one constraint;
      // an empty manager skips straight to the second pair.
      if (data.getConstraintManager() != null && data.getConstraintManager().getConstraints().size() > 0) {
        data.getConstraintManager().setActive(true);
        nodeData.toggle();

        // run both passes, adding the sweep constraints last
        compactAxis(vSpacing, hSpacing, 0, false);
        nodeData.toggle();
        compactAxis(hSpacing, vSpacing, 1, false);
      }

      // The manager is activated whenever it exists, even with no constraints, before the
      // sweep-first pair runs.
      if (data.getConstraintManager() != null) {
        data.getConstraintManager().setActive(true);
      }
      nodeData.toggle();

      // run both passes, adding the sweep constraints first
      compactAxis(vSpacing, hSpacing, 0, true);
      nodeData.toggle();
      compactAxis(hSpacing, vSpacing, 1, true);
    }

    graph.updateBounds();
  }

  /**
   * Builds and solves one pass. Constraints enter the solver in an order set by sweep, every graph
   * node is asked for a variable, and each solver edge becomes a minimum separation of its length.
   * Each solver node's current position seeds its value. The objective is a term per node on its x
   * center in incremental mode, otherwise a weighted term per graph edge. The argument named
   * vSpacing goes first to sweepNodes, and hSpacing is scaled by 0.66.
   */
  void compactAxis(double vSpacing, double hSpacing, final int orientation,
  boolean sweep) {
    OrthogonalPositionData data = (OrthogonalPositionData)
    getContext();
    final TSGraph graph = data.getGraph();
    ConstraintSolver solver = new ConstraintSolver();
    solver.setEpsilon(0.00005);


    // With sweep true the sweep constraints precede the user constraints and bend separations;
    // otherwise they are added last, at the check below.
    if (sweep) {
      ConstraintSolverUtils.sweepNodes(solver, graph.nodes(), vSpacing, hSpacing * 0.66);
    }
    ConstraintSolverUtils.applyConstraints(solver, data.getConstraintManager(), orientation);

    if (data.getPreserveBends()) {
      // force sweepline constraints.
      addSeparationConstraints(solver);
    }

    if (!sweep) {
      ConstraintSolverUtils.sweepNodes(solver, graph.nodes(), vSpacing, hSpacing * 0.66);
    }
    // variableFor is called only for its effect here, so nodes that no constraint touched are also
    // asked for a variable before the solver graph is read.
    for (Iterator nodes = graph.nodes().iterator(); nodes.hasNext();) {
      TSDNode tstdNode = (TSDNode) nodes.next();
      solver.variableFor(tstdNode);
    }
    LayoutAlgorithm linearSolver =
    new com.ralrotro.algorithm.layout.jlayout.util.ConstraintSolver();
    // The system is sized from the solver graph's node count, read after all variables have been
    // requested.
    LinearSystemBuilder linearSystem =
    new LinearSystemBuilder((
      (TSGraph)solver.getGraph()).numberOfNodes());
    for (Iterator constraints =
      ((TSGraph)solver.getGraph()).edges().iterator();
        constraints.hasNext();
        ) {
      SolverEdge conTstdEdge = (SolverEdge) constraints.next();
      linearSystem.addMinSeparation(
        ((TSEdge)conTstdEdge).getSourceNode(), ((TSEdge)conTstdEdge).getTargetNode(), conTstdEdge.getLength());
    }
    for (Iterator conNodes =
      ((TSGraph)solver.getGraph()).nodes().iterator();
        conNodes.hasNext();
        ) {
      SolverNode conNode = (SolverNode) conNodes.next();
      linearSystem.setValue(conNode, conNode.getPosition());

    }
    // Incremental mode pulls each node toward its current x center with coefficient 1.0, instead
    // of toward its edge neighbours.
    if (data.getIncremental()) {
      for (Iterator nodes = graph.nodes().iterator();
          nodes.hasNext(); ) {
        TSDNode node = (TSDNode) nodes.next();
        linearSystem.addLinearTerm(solver.variableFor(node).getNode(),
          node.getLocalCenterX(), 1.0);
      }
    } else {
      for (Iterator edges = graph.edges().iterator();
          edges.hasNext();
          ) {
        TSDEdge edge = (TSDEdge) edges.next();
        // Closer endpoints get a heavier pull. Nodes with equal centers give 10 / 0.1 = 100, nodes
        // 9.9 apart give 1, and anything over 999.9 apart falls below 0.01 and is raised to 0.01.
        double weight = 10 / (
          Math.abs(((TSDNode)((TSEdge)edge).getSourceNode()).getLocalCenterX()
            - ((TSDNode)((TSEdge)edge).getTargetNode()).getLocalCenterX()) + 0.1);
        if (weight > 300) {
          weight = 300;
        }
        if (weight < .01) {
          weight = .01;
        }
        // Offsets are the x distance from each node's center to the edge's endpoint center, so the
        // objective works on attachment points rather than node centers.
        double startOffset =
        edge.getLocalSourceCenter().getX()
        - ((TSDNode)((TSEdge)edge).getSourceNode()).getLocalCenterX();
        double finishOffset =
        edge.getLocalTargetCenter().getX()
        - ((TSDNode)((TSEdge)edge).getTargetNode()).getLocalCenterX();
        addEdgeConstraint(linearSystem,
          solver.variableFor(((TSEdge)edge).getSourceNode()).getNode(),
          startOffset,
          solver.variableFor(((TSEdge)edge).getTargetNode()).getNode(),
          finishOffset, weight);
      }
    }
    // Strict mode with tolerance 0.01 is set before the solver receives the system.
    linearSystem.setStrict(true);
    linearSystem.setTolerance(.01);
    linearSolver.setContext(linearSystem);
    linearSolver.execute();
    ValueLookup result = (ValueLookup) linearSolver.getResult();
    // Solved values are stored on the solver nodes first; setCenters then moves the graph nodes
    // from them.
    for (Iterator nodes =
      ((TSGraph)solver.getGraph()).nodes().iterator();
        nodes.hasNext(); ) {
      SolverNode node = (SolverNode) nodes.next();
      node.setPosition(result.getValue(node));
    }
    ConstraintSolverUtils.setCenters(solver, graph.nodes());
  }

  /**
   * If addDifferenceTerm contributes weight·(xs−xt)², the linear coefficients
   * ±2·weight·(source−target) are the cross terms of weight·((xs+source)−(xt+target))². For
   * example, weight 1, source 5 and target −5 give deriv 20 on the source variable and −20 on the
   * target variable.
   */
  private void addEdgeConstraint(final LinearSystemBuilder linearSystem,
  final Object sourceVar, final double source, final Object targetVar,
  final double target, final double weight) {
    linearSystem.addDifferenceTerm(sourceVar, targetVar, weight);
    double deriv = 2 * weight * (source - target);
    linearSystem.addLinear(sourceVar, deriv);
    linearSystem.addLinear(targetVar, -deriv);
  }

  /**
   * Runs SweepPairBuilder horizontally over the graph and adds one solver separation per pair. The
   * separation is 0.02 plus half the width of each side that is a node; a SweepCoordinateKey side
   * adds nothing. A node 40 wide against a key therefore needs 20.02, and two keys need 0.02.
   */
  private void addSeparationConstraints(final ConstraintSolver solver) {
    final double gap = 0.02;
    OrthogonalPositionData data = (OrthogonalPositionData)
    getContext();
    LayoutAlgorithm algorithm = new SweepPairBuilder();
    SweepOrientationData parameters = new SweepOrientationData();
    parameters.setGraph(data.getGraph());
    parameters.setHorizontal(true);

    algorithm.setContext(parameters);
    algorithm.execute();
    for(Iterator edgeIt = ((OrthogonalSweepConstraints)algorithm.getResult()).getItems().iterator(); edgeIt.hasNext(); ){
      OrderedPair pair = (OrderedPair) edgeIt.next();
      double sep = gap;
      if (pair.getFirst() instanceof TSDNode) {
        sep += ((TSDNode)pair.getFirst()).getLocalWidth() / 2.0;
      }
      if (pair.getSecond() instanceof TSDNode) {
        sep += ((TSDNode)pair.getSecond()).getLocalWidth() / 2.0;
      }
      solver.addSeparation(
        solver.variableFor(pair.getFirst()),
        solver.variableFor(pair.getSecond()) , sep);
    }
  }
}
