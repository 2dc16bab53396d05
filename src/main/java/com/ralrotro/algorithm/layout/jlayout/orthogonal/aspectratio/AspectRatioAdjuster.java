/*
 * Stretches an existing drawing along one axis so that its width-to-height ratio moves toward a
 * target ratio, while every cross-axis coordinate stays as it was. run measures the drawing and
 * picks the axis. applyConstraintLayout then turns nodes, cross-axis edge segments and two proxies
 * per node into variables of a StressLinearSystem. It adds non-overlap gaps from an obstacle
 * sweep, rigid groups, the constraint manager's constraints and weighted constraints, pulls each
 * variable toward a scaled target, and solves with NormalizedSolver. The results are written back
 * to node centers and to bend points. Every geometry helper reads the orientation field, and the
 * maps filled by createSegments are shared by all later steps.
 */
package com.ralrotro.algorithm.layout.jlayout.orthogonal.aspectratio;

import com.ralrotro.algorithm.layout.jlayout.AbstractLayoutContext;
import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.ComponentAnalysisData;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.ExtendedTreeAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.SimpleGraphData;
import com.ralrotro.algorithm.layout.jlayout.routing.EdgeRouterBase;
import com.ralrotro.algorithm.layout.jlayout.routing.util.OrientedSegment;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingShape;
import com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle.ObstacleExtentProvider;
import com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle.ObstacleGraphOutput;
import com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle.ObstacleNode;
import com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle.ObstacleSortedInput;
import com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle.ObstacleSortedSweep;
import com.ralrotro.algorithm.layout.jlayout.util.NormalizedSolver;
import com.ralrotro.algorithm.layout.jlayout.util.StressLinearSystem;
import com.ralrotro.algorithm.layout.jlayout.util.ValueLookup;
import com.ralrotro.algorithm.layout.jlayout.util.WeightedConstraint;
import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSGNode;
import com.ralrotro.drawing.TSPEdge;
import com.ralrotro.drawing.TSPNode;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSConstSegment;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;
import com.ralrotro.service.ConstraintManager;
import com.ralrotro.service.TSConstraint;
import com.ralrotro.service.layout.TSSingleNodeLayoutConstraint;
import com.ralrotro.service.layout.TSSingleNodeListLayoutConstraint;
import com.ralrotro.service.layout.TSTwoNodeListsLayoutConstraint;
import com.ralrotro.service.layout.jlayout.TSAlignmentConstraint;
import com.ralrotro.service.layout.jlayout.TSExactLocationConstraint;
import com.ralrotro.service.layout.jlayout.TSNodeViaConstraint;
import com.ralrotro.service.layout.jlayout.TSSeparationConstraint;
import com.ralrotro.service.layout.jlayout.TSSequenceConstraint;
import com.ralrotro.service.layout.jlayout.TSWithinRangeConstraint;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads its AspectRatioSettings from getContext() and changes the graph held by those settings in
 * place. All working state lives in fields that each run overwrites.
 */
public class AspectRatioAdjuster extends AbstractLayoutContext {

   private AspectRatioSettings settings;
   private TSDGraph graph;
   private ConstraintManager constraintManager;
   private double targetAspectRatio;   // Target aspect ratio.

   /**
    * When false, run detaches every edge before measuring and solving and reattaches it
    * afterwards. Routes then stay as they were and play no part in the unit scale, the bounds or
    * the segments.
    */
   private boolean routeEdges;

   private double marginLeft;      // Gap added to the scaled node width.
   private double marginBottom;     // Gap added to the scaled node height.
   private double xScale;          // Scale applied to node width.
   private double yScale;          // Scale applied to node height.
   private double xSpacing;        // Spacing between segments normal to x.
   private double ySpacing;        // Spacing between segments normal to y.

   /**
    * Weighted constraints for the horizontal pass; verticalSegments serves the vertical pass. Each
    * end of a constraint may be a node, a path edge or any other key that has a node weight in the
    * settings.
    */
   private List horizontalSegments;
   private List verticalSegments;

   /**
    * Maps each proxy object made in createSegments to the node it stands for.
    */
   private Map nodeByProxy;
   /**
    * Proxy kind: 1 marks the proxy for a node's start side (left or bottom), 2 the proxy for its
    * end side (right or top).
    */
   private Map proxyKind;
   /**
    * Links each cross-axis segment to the path edge it was built from; edgeToSegment holds the
    * reverse. Path edges running along the main axis have no entry.
    */
   private Map segmentToEdge;
   private Map edgeToSegment;
   /**
    * Used as sets: a segment is a key here only when it came from the first path edge of its edge,
    * and in lastSegments only when it came from the last. buildSegmentGroups uses this to tie end
    * segments to end nodes.
    */
   private Map firstSegments;
   private Map lastSegments;

   // Minimal separation between objects.
   private double minSeparation;

   /**
    * Bounds of nodes and path points taken before solving; they supply the origin and span for the
    * target positions.
    */
   private TSConstRect bounds;
   /**
    * HORIZONTAL or VERTICAL: the main axis along which objects move in this pass.
    */
   private int orientation;

   /**
    * Stretch factor for the main axis, always at least 1: the larger of the target ratio and the
    * current ratio divided by the smaller.
    */
   private double scaleFactor;

   public static final int HORIZONTAL = 0;

   public static final int VERTICAL = 1;

   protected void run() {
      settings = (AspectRatioSettings) getContext();

      graph = settings.getGraph();
      constraintManager = settings.getConstraintManager();
      this.targetAspectRatio = settings.getAspectRatio();
      routeEdges = settings.getStrictRatio();
      marginLeft = settings.getHorizontalGap();
      marginBottom = settings.getVerticalGap();
      xScale = settings.getLeftMargin();
      yScale = settings.getTopMargin();
      xSpacing = settings.getHorizontalPadding();
      ySpacing = settings.getVerticalPadding();
      horizontalSegments = settings.getHorizontalNodes();
      verticalSegments = settings.getVerticalNodes();

      // The copy is taken before any removal, so the loops can detach and later reinsert the same
      // edges without iterating the graph's live edge collection.
      List list = new ArrayList(graph.edges());

      // If we are not allowed to modify the edge routes, remove the edges so
      // we don't have to consider them.

      if (!routeEdges) {
         for (Iterator i = list.iterator(); i.hasNext();) {
            graph.remove((TSDEdge) i.next());
         }
      }

      // Set the minimum separation of nodes to be a small fraction of the
      // size of node features.

      minSeparation = computeUnitScale();

      // Compute the bounds of the input graph.

      bounds = computeBounds();
      double ratio = bounds.getWidth() / bounds.getHeight();

      // When the two ratios are exactly equal, neither branch runs and the drawing is left
      // unchanged.
      if (this.targetAspectRatio > ratio) {
         // We want to spread nodes horizontally.
         orientation = HORIZONTAL;
         // Example: bounds 200 wide and 100 high give ratio 2. A target of 3 spreads horizontally
         // with scaleFactor 1.5, while a target of 1 takes the vertical branch with scaleFactor 2.
         scaleFactor = this.targetAspectRatio / ratio;
         applyConstraintLayout();
         // Refreshes the graph bounds after nodes and bends have moved.
         graph.updateBounds();
      }
      else if (this.targetAspectRatio < ratio) {
         // We want to spread nodes vertically.
         orientation = VERTICAL;
         scaleFactor = ratio / this.targetAspectRatio;
         applyConstraintLayout();
         graph.updateBounds();
      }

      // If we don't want to modify the edge routes, replace the edges.

      if (!routeEdges) {
         for (Iterator i = list.iterator(); i.hasNext();) {
            graph.insert((TSDEdge) i.next());
         }
      }
   }

   /**
    * Derives the length unit used as minimum separation and as the lowest solver tolerance. It is
    * one hundredth of the smallest meaningful spacing setting or constraint spacing, or else one
    * hundredth of a typical feature size. A spacing below 100 floating-point steps at that feature
    * size, including zero, is treated as absent.
    */
   private double computeUnitScale() {
      double minWidth = Double.MAX_VALUE;
      double minHeight = Double.MAX_VALUE;
      double sumWidth = 0;
      double sumHeight = 0;

      for (Iterator i = graph.nodes().iterator(); i.hasNext();) {
         TSDNode node = (TSDNode) i.next();
         double localWidth = node.getLocalWidth();
         double localHeight = node.getLocalHeight();
         minWidth = Math.min(minWidth, localWidth);
         minHeight = Math.min(minHeight, localHeight);
         sumWidth += localWidth;
         sumHeight += localHeight;
      }

      // Turns the sums into mean node width and height over the node count.
      sumWidth /= graph.numberOfNodes();
      sumHeight /= graph.numberOfNodes();

      double minLength = Double.MAX_VALUE;
      double sumLength = 0.0;

      for (Iterator i = graph.edges().iterator(); i.hasNext();) {
         TSDEdge edge = (TSDEdge) i.next();

         for (Iterator j = edge.pathIterator(); j.hasNext();) {
            TSPEdge pathEdge = (TSPEdge) j.next();
            TSConstPoint localSourcePoint = pathEdge.getLocalSourcePoint();
            TSConstPoint localTargetPoint = pathEdge.getLocalTargetPoint();
            // Each path edge's length is its larger coordinate extent, which equals its true
            // length when the piece is axis-parallel.
            double length = Math.max(
               Math.abs(localTargetPoint.getX() - localSourcePoint.getX()),
               Math.abs(localTargetPoint.getY() - localSourcePoint.getY()));
            minLength = Math.min(minLength, length);
            sumLength += length;
         }
      }

      if (graph.numberOfEdges() > 0) {
         // The sum over all path edges is divided by the number of edges, not path edges, so it
         // becomes the mean route length per edge.
         sumLength /= graph.numberOfEdges();
      }

      double epsilon;
      double delta = 1.0d;

      // Halves epsilon, starting from 1, until taking half of it from 1.0 no longer changes 1.0 in
      // double arithmetic. This gives the relative precision step near 1.
      for (epsilon = delta; 1.0d - epsilon / 2.0d < delta; epsilon /= 2.0d) {
      }

      // Averages the smaller of the minimum node dimensions with the smaller of the mean
      // dimensions. Example: widths 20 and 40 with heights 10 and 30 give (min(20, 10) + min(30,
      // 20)) / 2 = 15.
      double base = (Math.min(minWidth, minHeight) + Math.min(sumWidth,
         sumHeight)) / 2.0d;

      if (graph.numberOfEdges() > 0) {
         // With edges present, a shorter edge scale (the mean of the shortest path edge and the
         // mean route length) can lower base.
         base = Math.min(base, (minLength + sumLength) / 2.0d);
      }

      // A near-zero feature size, below 100 precision steps, falls back to 1 so the thresholds
      // below stay meaningful.
      if (base < 100.0d * epsilon) {
         base = 1.0d;
      }

      double tinyStep;

      // Repeats the halving relative to base: tinyStep ends as the power-of-two fraction of base
      // whose half no longer changes base, that is, the floating-point step at that magnitude.
      for (tinyStep = base; base - tinyStep / 2.0d < base; tinyStep /= 2) {
      }

      double smallest = Double.MAX_VALUE;

      // A spacing setting counts only when it is at least 100 such steps. Smaller values,
      // including zero, are skipped.
      if (100.0d * tinyStep <= marginLeft) {
         smallest = Math.min(smallest, marginLeft);
      }

      if (100.0d * tinyStep <= marginBottom) {
         smallest = Math.min(smallest, marginBottom);
      }

      if (100.0d * tinyStep <= xSpacing) {
         smallest = Math.min(smallest, xSpacing);
      }

      if (100.0d * tinyStep <= ySpacing) {
         smallest = Math.min(smallest, ySpacing);
      }

      for (Iterator i = constraintManager.getConstraints().iterator(); i
            .hasNext();) {
         TSConstraint constraint = (TSConstraint) i.next();

         if (!constraint.isFulfilled()) {
            continue;
         }

         // Constraint types other than separation and sequence keep MAX_VALUE, which passes the
         // threshold but never wins the Math.min.
         double spacing = Double.MAX_VALUE;

         if (constraint instanceof TSSeparationConstraint) {
            spacing = ((TSSeparationConstraint) constraint).getSpacing();
         }
         else if (constraint instanceof TSSequenceConstraint) {
            spacing = ((TSSequenceConstraint) constraint).getSpacing();
         }

         if (100.0d * tinyStep <= spacing) {
            smallest = Math.min(smallest, spacing);
         }
      }

      // Example: with base 15 and xSpacing 5 as the smallest qualifying spacing, the result is
      // 0.05. With no qualifying spacing it would be 0.15.
      if (smallest < Double.MAX_VALUE) {
         return smallest / 100.0d;
      }
      else {
         return base / 100.0d;
      }
   }

   /**
    * Returns the smallest rectangle around the node extents and every path-edge end point. The y
    * axis grows from bottom to top, since minY comes from getLocalBottom. When run has detached
    * the edges, only nodes count.
    */
   private TSConstRect computeBounds() {
      double minX = Double.MAX_VALUE;
      double maxX = -Double.MAX_VALUE;
      double minY = Double.MAX_VALUE;
      double maxY = -Double.MAX_VALUE;

      for (Iterator i = graph.nodes().iterator(); i.hasNext();) {
         TSDNode node = (TSDNode) i.next();
         minX = Math.min(minX, node.getLocalLeft());
         maxX = Math.max(maxX, node.getLocalRight());
         minY = Math.min(minY, node.getLocalBottom());
         maxY = Math.max(maxY, node.getLocalTop());
      }

      for (Iterator i = graph.edges().iterator(); i.hasNext();) {
         TSDEdge edge = (TSDEdge) i.next();

         for (Iterator j = edge.pathIterator(); j.hasNext();) {
            TSPEdge pathEdge = (TSPEdge) j.next();
            TSConstPoint localSourcePoint = pathEdge.getLocalSourcePoint();
            TSConstPoint targetSourcePoint = pathEdge.getLocalTargetPoint();
            double sourceX = localSourcePoint.getX();
            double targetX = targetSourcePoint.getX();
            double sourceY = localSourcePoint.getY();
            double targetY = targetSourcePoint.getY();
            minX = Math.min(minX, Math.min(sourceX, targetX));
            maxX = Math.max(maxX, Math.max(sourceX, targetX));
            minY = Math.min(minY, Math.min(sourceY, targetY));
            maxY = Math.max(maxY, Math.max(sourceY, targetY));
         }
      }

      return new TSConstRect(minX, minY, maxX, maxY);
   }

   /**
    * Runs one solve along the main axis. createSegments must run first, because
    * buildSegmentGroups, buildSortedGraph and minimumGap read the proxy and segment maps it fills.
    * Groups must exist before the non-overlap gaps are computed, since pairs in the same group get
    * gap 0. Initial values, gaps and targets all use the coordinates as they were before this
    * pass; nothing is written back until the solve is done.
    */
   private void applyConstraintLayout() {
      Map edgeSegments = new HashMap();
      List items = createSegments(edgeSegments);
      Map groupOf = new HashMap();
      List segmentGroups = buildSegmentGroups(items, edgeSegments, groupOf);
      TSGraph sortedGraph = buildSortedGraph(items);

      // Counts the fulfilled separation and within-range constraints, each of which may add one
      // proxy variable. The count is taken for both passes, although a proxy is made only when the
      // constraint's direction fits the pass, so it is an upper bound used for sizing.
      int allocatedObjects = 0;

      // Allocate objects and terms required by constraints.

      for (Iterator i = constraintManager.getConstraints().iterator(); i
            .hasNext();) {
         TSConstraint constraint = (TSConstraint) i.next();

         if (!constraint.isFulfilled()) {
            continue;
         }

         if (constraint instanceof TSSeparationConstraint) {
            ++allocatedObjects;
         }
         else if (constraint instanceof TSWithinRangeConstraint) {
            ++allocatedObjects;
         }
      }

      // Determine weighted separation constraints.

      List weighted;

      if (orientation == HORIZONTAL) {
         weighted = this.horizontalSegments;
      }
      else {
         weighted = this.verticalSegments;
      }

      // Ends of weighted constraints that are neither nodes nor path edges become variables of
      // their own; the set keeps each one once.
      Set objects = new HashSet();

      for (Iterator i = weighted.iterator(); i.hasNext();) {
         WeightedConstraint constraint = (WeightedConstraint) i.next();
         Object o0 = constraint.getSource();
         Object o1 = constraint.getTarget();

         if (!(o0 instanceof TSDNode) && !(o0 instanceof TSPEdge)) {
            if (!objects.contains(o0)) {
               objects.add(o0);
            }
         }

         if (!(o1 instanceof TSDNode) && !(o1 instanceof TSPEdge)) {
            if (!objects.contains(o1)) {
               objects.add(o1);
            }
         }
      }

      allocatedObjects += objects.size();

      // Capacity is one variable per item, one for the anchor, and one for each extra object.
      StressLinearSystem system = new StressLinearSystem(
         items.size() + 1 + allocatedObjects);
      system.setStrict(true);

      // Injects a dummy object from which the origin is measured.
      final Object anchor = new Object();

      // The anchor holds the original left or bottom edge, so the target positions below are
      // offsets from it.
      double origin;

      if (orientation == HORIZONTAL) {
         origin = bounds.getLeft();
      }
      else {
         origin = bounds.getBottom();
      }

      system.setValue(anchor, origin);

      // Define variables for all objects.
      for (Iterator i = items.iterator(); i.hasNext();) {
         Object o = i.next();

         // Initial values are the current main-axis coordinates: a node's center, a segment's x1
         // (its main coordinate in the frame set by segmentsForEdge), or the node's start or end
         // for a proxy.
         if (o instanceof TSDNode) {
            TSDNode node = (TSDNode) o;
            system.setValue(node, centerOf(node));
         }
         else if (o instanceof TSConstSegment) {
            TSConstSegment segment = (TSConstSegment) o;
            system.setValue(segment, segment.getX1());
         }
         else {
            TSDNode node = (TSDNode) nodeByProxy.get(o);

            if (((Integer) this.proxyKind.get(o)).intValue() == 1) {
               system.setValue(o, startOf(node));
            }
            else {
               system.setValue(o, endOf(node));
            }
         }
      }

      // Define variables for objects associated with separation constraints.
      for (Iterator i = objects.iterator(); i.hasNext();) {
         Object o = i.next();
         // Extra weighted objects start at their node weight from the settings, which
         // separationBetween also reads as their position.
         system.setValue(o, this.settings.getNodeWeight(o));
      }

      // Define non-overlap constraints.
      for (Iterator i = sortedGraph.edges().iterator(); i.hasNext();) {
         TSEdge edge = (TSEdge) i.next();
         Object o0 = ((ObstacleNode) edge.getSourceNode()).getObstacle();
         Object o1 = ((ObstacleNode) edge.getTargetNode()).getObstacle();

         // Each edge of the sweep graph joins two obstacles found by the sweep. The solver must
         // keep them at least minimumGap apart, with the edge's source passed as the first object.
         system.addMinSeparation(o0, o1, minimumGap(o0, o1, groupOf));
      }

      // Constrain all members of the same group to be fixed relative distances.
      addGroupDistances(segmentGroups, system);

      // Add separation constraints using any available objectives.
      boolean specified = false;

      for (Iterator i = constraintManager.getConstraints().iterator(); i
            .hasNext();) {
         TSConstraint c = (TSConstraint) i.next();

         if (!c.isFulfilled()) {
            continue;
         }

         // An exact location fixes the node at its current center and sets specified. That flag
         // later stops the normalization shift, so fixed coordinates stay as given.
         if (c instanceof TSExactLocationConstraint) {
            // Fix positions of nodes with specified locations.
            specified = true;
            addExactLocation(system, (TSExactLocationConstraint) c);
         }
         else if (c instanceof TSAlignmentConstraint) {
            addAlignment(system, (TSAlignmentConstraint) c);
         }
         else if (c instanceof TSSeparationConstraint) {
            addSeparation(system, (TSSeparationConstraint) c);
         }
         else if (c instanceof TSSequenceConstraint) {
            addSequence(system, (TSSequenceConstraint) c);
         }
         else if (c instanceof TSWithinRangeConstraint) {
            addWithinRange(system, (TSWithinRangeConstraint) c);
         }
      }

      // Honor weighted constraints.
      for (Iterator i = weighted.iterator(); i.hasNext();) {
         WeightedConstraint c = (WeightedConstraint) i.next();
         Object o0 = c.getSource();
         Object o1 = c.getTarget();
         Object key0 = o0;
         Object key1 = o1;

         // Path-edge ends are keyed by their cross-axis segment, because segments, not path edges,
         // are the system's variables.
         if (o0 instanceof TSPEdge) {
            key0 = this.edgeToSegment.get(o0);
         }

         if (o1 instanceof TSPEdge) {
            key1 = this.edgeToSegment.get(o1);
         }

         // The gap is capped by the current offset, so the starting layout already satisfies it.
         double minSep = this.separationBetween(o0, o1, c.getWeight());
         system.addMinSeparation(key0, key1, minSep);
      }

      // Restrict positions along the main axis to track the scaled initial
      // positions.
      Map positions = computeGroupPositions(segmentGroups);

      // Targets come from computeGroupPositions as offsets from the original origin, so they are
      // measured against the anchor.
      for (Iterator i = items.iterator(); i.hasNext();) {
         Object o = i.next();
         // Attract each object to its target position.
         system.addDifferenceTerm(anchor, o, 1.0);
         // With a weight-1 difference term, the linear coefficient −2·target is the cross term of
         // expanding (offset − target)², which pulls each offset toward its target.
         system.addDifferenceLinear(anchor, o,
            -2.0d * ((Double) positions.get(o)).doubleValue());
      }

      // Solve the system.
      system.setTolerance(Math.max(system.maxViolation(true), minSeparation));

      // The tolerance is at least minSeparation, and never tighter than the violation the system
      // reports for its start values.
      LayoutAlgorithm solver = new NormalizedSolver();
      solver.setContext(system);
      solver.execute();

      ValueLookup solution = (ValueLookup) solver.getResult();

      // If the list of constraints did not fix the position of an object, 
      // normalize the layout to have a minimum coordinate of 0.

      double shift = 0d;

      // Without fixed nodes, the solution is shifted so that the smallest value among the items
      // becomes 0. The anchor and the extra weighted or constraint proxies are left out of that
      // minimum.
      if (!specified) {
         shift = Double.MAX_VALUE;

         for (Iterator i = items.iterator(); i.hasNext();) {
            shift = Math.min(shift, solution.getValue(i.next()));
         }
      }

      // Initialize node positions.
      Map segmentPositions = new HashMap();

      // Only node centers and segment positions are read back. Proxy values are dropped, since
      // each proxy's node center already carries the move.
      for (Iterator i = items.iterator(); i.hasNext();) {
         Object o = i.next();

         if (o instanceof TSDNode) {
            TSDNode node = (TSDNode) o;

            // Only the main-axis coordinate changes; the cross coordinate keeps its value.
            if (orientation == HORIZONTAL) {
               node.setLocalCenter(solution.getValue(node) - shift,
                  node.getLocalCenterY());
            }
            else {
               node.setLocalCenter(node.getLocalCenterX(),
                  solution.getValue(node) - shift);
            }
         }
         else if (o instanceof TSConstSegment) {
            TSConstSegment segment = (TSConstSegment) o;

            segmentPositions.put(segment,
               new Double(solution.getValue(segment) - shift));
         }
      }

      // Segment positions become bend moves last, after every node center has been set.
      applyPositions(edgeSegments, segmentPositions);
   }

   /**
    * Builds the solver item list in this order: all nodes, then each edge's cross-axis segments,
    * then two proxies per node. It also fills edgeSegments with each edge's segment list, which
    * may be empty. The segment and proxy maps are recreated on every call, so they describe the
    * current pass only.
    */
   private List createSegments(Map edgeSegments) {
      segmentToEdge = new HashMap();
      edgeToSegment = new HashMap();
      firstSegments = new HashMap();
      lastSegments = new HashMap();

      List items = new LinkedList(graph.nodes());

      for (Iterator i = graph.edges().iterator(); i.hasNext();) {
         TSDEdge edge = (TSDEdge) i.next();
         List segments = segmentsForEdge(edge);
         edgeSegments.put(edge, segments);
         items.addAll(segments);
      }

      nodeByProxy = new HashMap();
      proxyKind = new HashMap();

      for (Iterator i = graph.nodes().iterator(); i.hasNext();) {
         TSDNode node = (TSDNode) i.next();

         // Two fresh objects per node stand for its start and end sides. As HashMap keys they
         // compare by identity, since Object's equals is identity.
         Object o0 = new Object();
         Object o1 = new Object();

         nodeByProxy.put(o0, node);
         proxyKind.put(o0, new Integer(1));

         nodeByProxy.put(o1, node);
         proxyKind.put(o1, new Integer(2));

         items.add(o0);
         items.add(o1);
      }

      return items;
   }

   /**
    * Walks the edge's path edges together with the RoutingShape segments from
    * EdgeRouterBase.pathOf, pairing them one to one in order. It keeps only the segments that lie
    * across the main axis. An edge with no routing shape yields an empty list.
    */
   private List segmentsForEdge(TSDEdge edge) {
      List segments = new LinkedList();
      RoutingShape shape = EdgeRouterBase.pathOf(edge);

      if (shape != null) {
         Iterator i = shape.getSegments().iterator();
         // size is the path-edge count plus one, so index runs from 1 to size − 1 and index ==
         // size − 1 marks the last path edge.
         int size = edge.numberOfPathEdges() + 1;
         int index = 0;

         for (Iterator j = edge.pathIterator(); j.hasNext();) {
            ++index;

            TSPEdge pathEdge = (TSPEdge) j.next();
            OrientedSegment oriented = (OrientedSegment) i.next();

            // Read as (HORIZONTAL and a vertical segment) or (VERTICAL and a horizontal segment),
            // so the segment lies across the main axis. Only these path edges become variables;
            // the others follow through the bends moved in applyPositions.
            if (orientation == HORIZONTAL
                  && oriented.getDirection().isVertical() || orientation == VERTICAL
                  && oriented.getDirection().isHorizontal()) {

               TSConstPoint localSourcePoint = pathEdge.getLocalSourcePoint();
               TSConstPoint localTargetPoint = pathEdge.getLocalTargetPoint();
               // A segment across the main axis has the same main coordinate at both ends; the
               // source point supplies it.
               double mainCoord = mainCoordOf(localSourcePoint);
               double crossSource = crossCoordOf(localSourcePoint);
               double crossTarget = crossCoordOf(localTargetPoint);

               double low;
               double high;

               // Ends that meet a bend, rather than the route's first source or last target, are
               // padded by crossSpacing. Example: three path edges and crossSpacing 5. The middle
               // one (index 2) from cross 10 to 40 becomes 5 to 45. The first one from 40 to 10
               // becomes low 5 (its target meets a bend) and high 40.
               if (crossSource < crossTarget) {
                  low = crossSource;

                  if (index > 1) {
                     low -= crossSpacing();
                  }

                  high = crossTarget;

                  if (index < size - 1) {
                     high += crossSpacing();
                  }
               }
               else {
                  low = crossTarget;

                  if (index < size - 1) {
                     low -= crossSpacing();
                  }

                  high = crossSource;

                  if (index > 1) {
                     high += crossSpacing();
                  }
               }

               // The segment is stored in a normalized frame whatever the orientation: x1 and x2
               // hold the main coordinate, and y1 ≤ y2 hold the padded cross range. Every later
               // reader relies on this frame.
               TSConstSegment segment = new TSConstSegment(mainCoord, low,
                  mainCoord, high);
               segments.add(segment);
               segmentToEdge.put(segment, pathEdge);
               edgeToSegment.put(pathEdge, segment);

               // The first and last flags follow the path-edge index, not the position in the
               // list. A route whose first path edge runs along the main axis therefore has no
               // first segment.
               if (index == 1) {
                  firstSegments.put(segment, segment);
               }

               if (index == size - 1) {
                  lastSegments.put(segment, segment);
               }
            }
         }
      }

      return segments;
   }

   /**
    * Groups the items that must move together. A helper graph gets one node per item and links for
    * node to proxy, end segments to their end nodes, self-loop segments to their node, and, when
    * routes may change, via-node overlaps. Each connected component becomes one group. groupOf
    * receives the group list object itself for every item, and callers compare groups by identity.
    */
   private List buildSegmentGroups(List items, Map edgeSegments, Map groupOf) {
      TSGraph tree = new TSGraph();
      Map nodeOf = new HashMap();
      Map objectOf = new HashMap();

      // Add nodes to the graph.

      for (Iterator i = items.iterator(); i.hasNext();) {
         Object o = i.next();
         TSNode n = tree.addNode();
         nodeOf.put(o, n);
         objectOf.put(n, o);
      }

      // Create a graph linking proxy nodes to their parent nodes.

      for (Iterator i = items.iterator(); i.hasNext();) {
         Object nodeOrProxy = i.next();
         // Only proxies have a nodeByProxy entry; nodes and segments yield null and are skipped.
         TSDNode node = (TSDNode) nodeByProxy.get(nodeOrProxy);

         if (node != null) {
            tree.addEdge((TSNode) nodeOf.get(nodeOrProxy),
               (TSNode) nodeOf.get(node));
         }
      }

      // Add edges that indicate adjacency.

      for (Iterator i = graph.edges().iterator(); i.hasNext();) {
         TSEdge tsEdge = (TSEdge) i.next();
         TSDEdge edge = (TSDEdge) tsEdge;
         TSDNode sourceNode = (TSDNode) edge.getSourceNode();
         TSDNode targetNode = (TSDNode) edge.getTargetNode();
         LinkedList segments = (LinkedList) edgeSegments.get(edge);

         // An edge with no cross-axis segments adds no links, and applyPositions never moves its
         // bends.
         if (segments.isEmpty()) {
            continue;
         }

         // For a self-loop, every segment is tied to the node, so the whole loop moves rigidly
         // with it.
         if (sourceNode == targetNode) {
            // For a self-loop, link every segment to the node.

            for (Iterator j = segments.iterator(); j.hasNext();) {
               TSConstSegment segment = (TSConstSegment) j.next();
               tree.addEdge((TSNode) nodeOf.get(sourceNode),
                  (TSNode) nodeOf.get(segment));
            }
         }
         else {
            // Link the first segment to the source node.

            if (firstSegments.get(segments.getFirst()) != null) {
               // Only a true first segment is tied to the source node, so that segment and the
               // node shift together.
               tree.addEdge((TSNode) nodeOf.get(sourceNode),
                  (TSNode) nodeOf.get(segments.getFirst()));
            }

            // Link the last segment to the target node.

            if (lastSegments.get(segments.getLast()) != null) {
               tree.addEdge((TSNode) nodeOf.get(targetNode),
                  (TSNode) nodeOf.get(segments.getLast()));
            }
         }
      }

      // If edge routes can be modified, link segments intersecting nodes
      // that have instructions to connect to those nodes.

      if (routeEdges) {

         // First find all constraints indicating that edges must travel via
         // particular nodes.

         for (Iterator i = this.constraintManager.getConstraints().iterator(); i
               .hasNext();) {
            TSConstraint constraint = (TSConstraint) i.next();
            if (!constraint.isFulfilled()) {
               continue;
            }

            // Only TSNodeViaConstraint entries are handled in this loop.
            if (constraint instanceof TSNodeViaConstraint) {
               TSNodeViaConstraint via = (TSNodeViaConstraint) constraint;
               List routeSegments = (List) edgeSegments.get(via.getEdge());

               // Determine if any of the indicated nodes are intersected by
               // the edge.

               for (Iterator l = ((TSSingleNodeListLayoutConstraint) via)
                     .getNodeList().iterator(); l.hasNext();) {
                  TSDNode xn = TSNestingManager.getExpandedParentOf(
                     this.graph, (TSDNode) l.next());

                  // If a segment intersects xn, link those segments
                  // to xn.

                  double xns = startOf(xn);
                  double xne = endOf(xn);
                  double xnt = crossStartOf(xn);
                  double xnb = crossEndOf(xn);

                  for (Iterator m = routeSegments.iterator(); m.hasNext();) {
                     TSConstSegment z = (TSConstSegment) m.next();
                     double zm = z.getX1();
                     double zt = z.getY1();
                     double zb = z.getY2();

                     // A segment is tied to the node when its main coordinate lies within the
                     // node's main extent, widened by minSeparation on both sides, and its cross
                     // range overlaps the node's cross range, ends included. Example: for a node
                     // spanning 100 to 140 with minSeparation 0.05, a segment at 140.03 qualifies.
                     if ((xns - this.minSeparation <= zm && zm <= xne + this.minSeparation)
                           && (xnt <= zb && zt <= xnb)) {
                        tree.addEdge((TSNode) nodeOf.get(xn),
                           (TSNode) nodeOf.get(z));
                     }
                  }
               }
            }
         }
      }

      // Each connected component is one group.

      ExtendedTreeAlgorithm algorithm = new ExtendedTreeAlgorithm();
      SimpleGraphData input = new SimpleGraphData(tree);
      ComponentAnalysisData output = new ComponentAnalysisData();
      algorithm.setInputData(input);
      algorithm.setOutputData(output);
      // Reverse edges are added so that components follow undirected connectivity.
      algorithm.setAddReverseEdges(true);
      algorithm.run();
      List components = output.getComponents();
      List groups = new LinkedList();

      for (Iterator i = components.iterator(); i.hasNext();) {
         List component = (List) i.next();

         // Create a group from the objects of the component.

         List group = new LinkedList();

         for (Iterator j = component.iterator(); j.hasNext();) {
            TSNode node = (TSNode) j.next();
            group.add(objectOf.get(node));
         }

         groups.add(group);
      }

      // Map each object to its group.

      for (Iterator i = groups.iterator(); i.hasNext();) {
         // groupOf stores the list itself. minimumGap compares groups with ==, so two distinct
         // groups never match even when their contents are equal.
         List group = (List) i.next();
         for (Iterator j = group.iterator(); j.hasNext();) {
            Object o = j.next();
            groupOf.put(o, group);
         }
      }

      return groups;
   }

   /**
    * Returns the least allowed main-axis distance from o0 to o1. It is the sum of one extent per
    * side, capped by their current distance so the starting layout never violates it. Extents are
    * 0 for a node center and mainSpacing for a segment. An end proxy on the o0 side and a start
    * proxy on the o1 side reserve the scaled size; other proxies reserve half the node size.
    */
   private double minimumGap(Object o0, Object o1, Map groupOf) {
      // Members of one group move rigidly, so no gap is enforced between them.
      if (groupOf.get(o0) == groupOf.get(o1)) {
         // Objects in the same group are allowed to overlap.
         return 0d;
      }

      double u0;
      double e0;
      double u1;
      double e1;

      if (o0 instanceof TSDNode) {
         TSDNode node = (TSDNode) o0;
         u0 = centerOf(node);
         e0 = 0d;
      }
      else if (o0 instanceof TSConstSegment) {
         TSConstSegment segment = (TSConstSegment) o0;
         u0 = segment.getX1();
         e0 = mainSpacing();

         // In the vertical pass, a segment on the o0 side may reserve more: up to its path edge's
         // weight from the settings.
         if (orientation == VERTICAL) {
            e0 = Math.max(e0,
               this.settings.getEdgeWeight((TSPEdge) segmentToEdge.get(segment)));
         }
      }
      else {
         TSDNode node = (TSDNode) nodeByProxy.get(o0);

         if (((Integer) this.proxyKind.get(o0)).intValue() == 1) {
            u0 = startOf(node);
            e0 = sizeOf(node) / 2.0d;
         }
         else {
            u0 = endOf(node);
            e0 = scaledSizeOf(node);
         }
      }

      if (o1 instanceof TSDNode) {
         TSDNode node = (TSDNode) o1;
         u1 = centerOf(node);
         e1 = 0d;
      }
      else if (o1 instanceof TSConstSegment) {
         TSConstSegment segment = (TSConstSegment) o1;
         u1 = segment.getX1();
         e1 = mainSpacing();
      }
      else {
         TSDNode node = (TSDNode) nodeByProxy.get(o1);

         if (((Integer) this.proxyKind.get(o1)).intValue() == 1) {
            u1 = startOf(node);
            e1 = scaledSizeOf(node);
         }
         else {
            u1 = endOf(node);
            e1 = sizeOf(node) / 2.0d;
         }
      }

      // Example: segments at 10 and 14 with mainSpacing 6 ask for 12 but get 4, their current gap.
      // Segments at 10 and 30 get the full 12.
      return Math.min(e0 + e1, Math.abs(u1 - u0));
   }

   /**
    * Computes the minimum offset of o1 past o0 for a weighted constraint. It is the half sizes of
    * any node ends plus the weight, capped by the current difference a1 − a0. Path edges are
    * measured by their segment's main coordinate, and other keys use their node weight as a
    * position. Example: centers 0 and 100, widths 40 and 60 and weight 10 give min(20 + 30 + 10,
    * 100) = 60. If o1 lies before o0, the result is negative.
    */
   private double separationBetween(Object o0, Object o1, double distance) {
      double a0, a1;
      double b0, b1;

      if (o0 instanceof TSDNode) {
         TSDNode node = (TSDNode) o0;
         a0 = centerOf(node);
         b0 = sizeOf(node) / 2.0d;
      }
      else if (o0 instanceof TSPEdge) {
         TSPEdge edge = (TSPEdge) o0;
         TSConstSegment segment = (TSConstSegment) this.edgeToSegment.get(edge);
         a0 = segment.getX1();
         b0 = 0.0d;
      }
      else {
         a0 = settings.getNodeWeight(o0);
         b0 = 0.0d;
      }

      if (o1 instanceof TSDNode) {
         TSDNode node = (TSDNode) o1;
         a1 = centerOf(node);
         b1 = sizeOf(node) / 2.0d;
      }
      else if (o1 instanceof TSPEdge) {
         TSPEdge edge = (TSPEdge) o1;
         TSConstSegment segment = (TSConstSegment) this.edgeToSegment.get(edge);
         a1 = segment.getX1();
         b1 = 0.0d;
      }
      else {
         a1 = settings.getNodeWeight(o1);
         b1 = 0.0d;
      }

      return Math.min(b0 + b1 + distance, a1 - a0);
   }

   /**
    * Pins each group member at its current offset from the group's first member. Reading
    * addMinSeparation(a, b, d) as b − a ≥ d, the two opposite separations force oi − o0 to equal
    * delta exactly, so each group slides as one rigid block.
    */
   private void addGroupDistances(List groups, StressLinearSystem system) {
      for (Iterator i = groups.iterator(); i.hasNext();) {
         List group = (List) i.next();
         Object o0 = group.get(0);
         double u0 = 0;

         if (o0 instanceof TSDNode) {
            TSDNode node = (TSDNode) o0;
            u0 = centerOf(node);
         }
         else if (o0 instanceof TSConstSegment) {
            TSConstSegment segment = (TSConstSegment) o0;
            u0 = segment.getX1();
         }
         else {
            TSDNode node = (TSDNode) nodeByProxy.get(o0);

            if (((Integer) this.proxyKind.get(o0)).intValue() == 1) {
               u0 = startOf(node);
            }
            else {
               u0 = endOf(node);
            }
         }

         for (Iterator j = group.listIterator(1); j.hasNext();) {
            Object oi = j.next();
            double ui = 0d;

            if (oi instanceof TSDNode) {
               TSDNode node = (TSDNode) oi;
               ui = centerOf(node);
            }
            else if (oi instanceof TSConstSegment) {
               TSConstSegment segment = (TSConstSegment) oi;
               ui = segment.getX1();
            }
            else {
               TSDNode node = (TSDNode) nodeByProxy.get(oi);

               if (((Integer) this.proxyKind.get(oi)).intValue() == 1) {
                  ui = startOf(node);
               }
               else {
                  ui = endOf(node);
               }
            }

            // Example: first member at 50, member at 80, so delta is 30. The constraints are oi −
            // o0 ≥ 30 and o0 − oi ≥ −30.
            double delta = ui - u0;
            system.addMinSeparation(o0, oi, delta);
            system.addMinSeparation(oi, o0, -delta);
         }
      }
   }

   /**
    * Computes a target for every item. Each group keeps its internal offsets, while one reference
    * point of the group is moved away from the origin by scaleFactor. Gaps between groups
    * therefore grow and the groups keep their size. Targets are offsets from the original left or
    * bottom edge.
    */
   private Map computeGroupPositions(List groups) {
      double u0;
      double s;

      if (orientation == HORIZONTAL) {
         u0 = bounds.getLeft();
         s = bounds.getWidth();
      }
      else {
         u0 = bounds.getBottom();
         s = bounds.getHeight();
      }

      Map groupShifts = new HashMap();
      Map groupCenters = new HashMap();

      for (Iterator i = groups.iterator(); i.hasNext();) {
         List group = (List) i.next();
         double a = Double.MAX_VALUE;
         double b = -Double.MAX_VALUE;

         for (Iterator j = group.iterator(); j.hasNext();) {
            Object o = j.next();
            if (o instanceof TSDNode) {
               TSDNode node = (TSDNode) o;
               a = Math.min(a, startOf(node));
               b = Math.max(b, endOf(node));
            }
            else if (o instanceof TSConstSegment) {
               TSConstSegment segment = (TSConstSegment) o;
               a = Math.min(a, segment.getX1());
               b = Math.max(b, segment.getX1());
            }
            else {
               double v;
               TSDNode node = (TSDNode) nodeByProxy.get(o);

               if (((Integer) this.proxyKind.get(o)).intValue() == 1) {
                  v = startOf(node);
               }
               else {
                  v = endOf(node);
               }

               a = Math.min(a, v);
               b = Math.max(b, v);
            }
         }

         double d, c;
         // d is the group's extent along the main axis and c its center; segments and proxies
         // count as points.
         d = b - a;
         c = (a + b) / 2;

         double correction = 0;
         // The correction slides the reference point from the group's left edge, when the group
         // sits at the left end of the free range s − d, to its right edge when it sits at the
         // right end. Example: s 100, d 20. A group starting at the origin gets correction −10 and
         // stays at 0. A group ending at 100 gets +10, and its right edge maps to 100·scaleFactor.
         // A group spanning nearly all of s skips the correction.
         if (s - d > minSeparation) {
            correction = ((a - u0) / (s - d) - 0.5d) * d;
         }

         // shift is the target of the group center: the scaled reference point minus the
         // correction. Example: s 100, d 20, a 40, scaleFactor 2. The correction is 0 and the
         // center target is 100, so the group spans 90 to 110 within 0 to 200.
         groupShifts.put(
            group,
            new Double(scaleFactor * (c + correction - u0) - correction));
         groupCenters.put(group, new Double(c));
      }

      Map positions = new HashMap();

      for (Iterator i = groups.iterator(); i.hasNext();) {
         List group = (List) i.next();
         double shift = ((Double) groupShifts.get(group)).doubleValue();
         double groupCenter = ((Double) groupCenters.get(group)).doubleValue();

         for (Iterator j = group.iterator(); j.hasNext();) {
            Object o = j.next();

            if (o instanceof TSDNode) {
               TSDNode node = (TSDNode) o;
               // Each member keeps its current offset from the group center.
               positions.put(
                  o,
                  new Double(shift + centerOf(node) - groupCenter));
            }
            else if (o instanceof TSConstSegment) {
               TSConstSegment segment = (TSConstSegment) o;
               positions.put(
                  o,
                  new Double(shift + segment.getX1() - groupCenter));
            }
            else {
               double v;
               TSDNode node = (TSDNode) nodeByProxy.get(o);

               if (((Integer) this.proxyKind.get(o)).intValue() == 1) {
                  v = startOf(node);
               }
               else {
                  v = endOf(node);
               }

               positions.put(o, new Double(shift + v - groupCenter));
            }
         }
      }

      return positions;
   }

   /**
    * Moves the endpoints of each segment's path edge that are bends (TSPNode) to the segment's
    * solved main coordinate. Endpoints on nodes are left alone, because the nodes received their
    * centers directly.
    */
   private void applyPositions(Map edgeSegments, Map segmentPositions) {
      for (Iterator i = graph.edges().iterator(); i.hasNext();) {
         TSEdge tsEdge = (TSEdge) i.next();
         TSDEdge edge = (TSDEdge) tsEdge;
         List segments = (List) edgeSegments.get(edge);

         // Adjust the positions of each segment.

         for (Iterator j = segments.iterator(); j.hasNext();) {
            TSConstSegment segment = (TSConstSegment) j.next();
            TSEdge pathEdge = (TSPEdge) segmentToEdge.get(segment);
            TSGNode sourceNode = (TSGNode) pathEdge.getSourceNode();
            TSGNode targetNode = (TSGNode) pathEdge.getTargetNode();
            // Every segment in edgeSegments was also a solver item, so a solved position exists
            // for it.
            double position = ((Double) segmentPositions.get(segment)).doubleValue();

            // Update points adjacent to the segment.

            if (sourceNode instanceof TSPNode) {
               if (orientation == HORIZONTAL) {
                  sourceNode.setLocalCenter(position,
                     sourceNode.getLocalCenterY());
               }
               else {
                  sourceNode.setLocalCenter(sourceNode.getLocalCenterX(),
                     position);
               }
            }

            if (targetNode instanceof TSPNode) {
               if (orientation == HORIZONTAL) {
                  targetNode.setLocalCenter(position,
                     targetNode.getLocalCenterY());
               }
               else {
                  targetNode.setLocalCenter(targetNode.getLocalCenterX(),
                     position);
               }
            }
         }
      }
   }

   /**
    * Runs ObstacleSortedSweep over all items, ordered by main coordinate and described by their
    * cross-axis extents. It returns the sweep's graph of obstacle nodes, and applyConstraintLayout
    * turns each edge of that graph into a non-overlap separation.
    */
   private TSGraph buildSortedGraph(List items) {
      LayoutAlgorithm sweep = new ObstacleSortedSweep();
      ObstacleSortedInput input = new ObstacleSortedInput();
      input.setObstacles(items);
      // Touching extents are excluded, and each extent is also shrunk by minSeparation. Items that
      // merely meet, or overlap by less than that on the cross axis, are therefore not paired.
      input.setIncludeTouching(false);

      final AspectRatioAdjuster o = this;

      input.setExtentProvider(new ObstacleExtentProvider() {
         public double getStart(Object object) {
            if (object instanceof TSDNode) {
               TSDNode node = (TSDNode) object;
               // Nodes and proxies reach scaledCrossSizeOf beyond the node on each cross side,
               // forming a margin that pairs them with nearby segments and nodes. minSeparation is
               // then taken off.
               return o.crossStartOf(node) - o.scaledCrossSizeOf(node)
                     + o.minSeparation;
            }
            else if (object instanceof TSConstSegment) {
               TSConstSegment segment = (TSConstSegment) object;
               // Segments use the padded cross range y1 to y2 built by segmentsForEdge.
               return segment.getY1() + o.minSeparation;
            }
            else {
               TSDNode node = (TSDNode) nodeByProxy.get(object);
               return o.crossStartOf(node) - o.scaledCrossSizeOf(node)
                     + o.minSeparation;
            }
         }

         public double getEnd(Object object) {
            if (object instanceof TSDNode) {
               TSDNode node = (TSDNode) object;
               return o.crossEndOf(node) + o.scaledCrossSizeOf(node)
                     - o.minSeparation;
            }
            else if (object instanceof TSConstSegment) {
               TSConstSegment segment = (TSConstSegment) object;
               return segment.getY2() - o.minSeparation;
            }
            else {
               TSDNode node = (TSDNode) nodeByProxy.get(object);
               return o.crossEndOf(node) + o.scaledCrossSizeOf(node)
                     - o.minSeparation;
            }
         }
      });

      // Orders items by the same main coordinates used as initial values; equal coordinates
      // compare as 0.
      input.setComparator(new Comparator() {

         public int compare(Object o0, Object o1) {
            double u0 = 0, u1 = 0;

            if (o0 instanceof TSDNode) {
               TSDNode node = (TSDNode) o0;
               u0 = o.centerOf(node);
            }
            else if (o0 instanceof TSConstSegment) {
               TSConstSegment segment = (TSConstSegment) o0;
               u0 = segment.getX1();
            }
            else {
               TSDNode node = (TSDNode) nodeByProxy.get(o0);

               if (((Integer) proxyKind.get(o0)).intValue() == 1) {
                  u0 = o.startOf(node);
               }
               else {
                  u0 = o.endOf(node);
               }
            }

            if (o1 instanceof TSDNode) {
               TSDNode node = (TSDNode) o1;
               u1 = o.centerOf(node);
            }
            else if (o1 instanceof TSConstSegment) {
               TSConstSegment segment = (TSConstSegment) o1;
               u1 = segment.getX1();
            }
            else {
               TSDNode node = (TSDNode) nodeByProxy.get(o1);

               if (((Integer) proxyKind.get(o1)).intValue() == 1) {
                  u1 = o.startOf(node);
               }
               else {
                  u1 = o.endOf(node);
               }
            }

            int result = 0;

            if (u0 < u1) {
               result = -1;
            }
            else if (u0 > u1) {
               result = 1;
            }

            return result;
         }
      });

      sweep.setContext(input);
      sweep.execute();

      ObstacleGraphOutput output = (ObstacleGraphOutput) sweep.getResult();
      // This local graph shadows the field: it is the sweep's obstacle graph, not the drawing.
      TSGraph graph = output.getGraph();

      return graph;
   }

   /**
    * Fixes the node at its current center on this pass's axis only.
    */
   private void addExactLocation(
      StressLinearSystem system,
      TSExactLocationConstraint constraint) {

      TSDNode node = ((TSSingleNodeLayoutConstraint) constraint).getNode();
      system.addFixedPosition(node, centerOf(node));
   }

   /**
    * Acts only when the constraint's orientation code equals this pass's constant (0 for
    * HORIZONTAL, 1 for VERTICAL). Each listed node then keeps its current center offset from the
    * first listed node, using the same opposite pair as addGroupDistances. The list must hold at
    * least one node.
    */
   private void addAlignment(
      StressLinearSystem system,
      TSAlignmentConstraint constraint) {

      int o = constraint.getOrientation();

      if ((orientation == HORIZONTAL && o == 0)
            || (orientation == VERTICAL && o == 1)) {

         List list = ((TSSingleNodeListLayoutConstraint) constraint).getNodeList();
         TSDNode n0 = (TSDNode) list.get(0);
         double u = centerOf(n0);

         for (Iterator i = list.listIterator(1); i.hasNext();) {
            TSDNode ni = (TSDNode) i.next();
            double delta = centerOf(ni) - u;
            system.addMinSeparation(n0, ni, delta);
            system.addMinSeparation(ni, n0, -delta);
         }
      }
   }

   /**
    * Handles direction codes 0 and 2 in the horizontal pass and 1 and 3 in the vertical pass. A
    * proxy is placed at or beyond the end of every node in list0. Every node in list1 must start
    * at least the spacing past the proxy, capped by its current distance from the furthest end of
    * list0.
    */
   private void addSeparation(
      StressLinearSystem system,
      TSSeparationConstraint constraint) {

      int direction = constraint.getDirection();

      if ((orientation == HORIZONTAL
            && (direction == 0 || direction == 2))
            || (orientation == VERTICAL
                  && (direction == 1 || direction == 3))) {

         final Object proxy = new Object();
         List list0, list1;

         // Codes 0 and 1 put the first list in front on the axis; codes 2 and 3 swap the lists, so
         // the second list comes first.
         if (direction == 0 || direction == 1) {
            list0 = ((TSTwoNodeListsLayoutConstraint) constraint).getFirstNodeList();
            list1 = ((TSTwoNodeListsLayoutConstraint) constraint).getSecondNodeList();
         }
         else {
            list0 = ((TSTwoNodeListsLayoutConstraint) constraint).getSecondNodeList();
            list1 = ((TSTwoNodeListsLayoutConstraint) constraint).getFirstNodeList();
         }

         double u0 = -Double.MAX_VALUE;

         for (Iterator i = list0.iterator(); i.hasNext();) {
            TSDNode ni = (TSDNode) i.next();
            u0 = Math.max(u0, endOf(ni));
            // Requires proxy − center ≥ half the size, which puts the proxy at or beyond this
            // node's end.
            system.addMinSeparation(ni, proxy, sizeOf(ni) / 2.0d);
         }

         for (Iterator i = list1.iterator(); i.hasNext();) {
            TSDNode ni = (TSDNode) i.next();
            // Example: list0 ends at 100, and a list1 node has center 150, width 40, and spacing
            // 20. The bound is min(150 − 100, 20 + 20) = 40, so its start must stay 20 past the
            // proxy.
            system.addMinSeparation(
               proxy,
               ni,
               Math.min(
                  centerOf(ni) - u0,
                  constraint.getSpacing() + sizeOf(ni) / 2.0d));
         }

         // The proxy starts at the furthest end of list0, which already meets the list0 bounds.
         system.setValue(proxy, u0);
      }
   }

   /**
    * Uses the same direction codes as addSeparation. Each pair of consecutive listed nodes must
    * keep their centers apart by their half sizes plus the spacing, capped by the current center
    * distance. Codes 0 and 1 put each node after its predecessor; codes 2 and 3 put it before.
    */
   private void addSequence(
      StressLinearSystem system,
      TSSequenceConstraint constraint) {

      int direction = constraint.getDirection();

      if ((orientation == HORIZONTAL
            && (direction == 0 || direction == 2))
            || (orientation == VERTICAL
                  && (direction == 1 || direction == 3))) {

         List list = ((TSSingleNodeListLayoutConstraint) constraint).getNodeList();
         TSDNode n0 = (TSDNode) list.get(0);

         for (Iterator i = list.listIterator(1); i.hasNext();) {
            TSDNode ni = (TSDNode) i.next();
            // Example: widths 40 and 60 with spacing 10 give delta 60. With current centers 0 and
            // 45, the bound becomes 45.
            double delta = (sizeOf(n0) + sizeOf(ni)) / 2.0d;
            delta += constraint.getSpacing();

            if (direction == 0 || direction == 1) {
               system.addMinSeparation(n0, ni, Math.min(delta, centerOf(ni)
                     - centerOf(n0)));
            }
            else {
               system.addMinSeparation(ni, n0, Math.min(delta, centerOf(n0)
                     - centerOf(ni)));
            }

            // Each node becomes the reference for the next, which chains the whole list.
            n0 = ni;
         }
      }
   }

   /**
    * Applies when the constraint's orientation differs from the pass orientation, compared with
    * the HORIZONTAL and VERTICAL constants. All listed nodes are kept within a window of length s
    * that starts at a proxy: each start is at least the proxy and each end at most proxy + s.
    */
   private void addWithinRange(
      StressLinearSystem system,
      TSWithinRangeConstraint constraint) {

      int direction = constraint.getOrientation();

      if ((orientation == HORIZONTAL && direction == VERTICAL)
            || (orientation == VERTICAL && direction == HORIZONTAL)) {

         final Object proxy = new Object();
         double a = Double.MAX_VALUE;
         double b = -Double.MAX_VALUE;

         for (Iterator i = ((TSSingleNodeListLayoutConstraint) constraint).getNodeList().iterator(); i.hasNext();) {
            TSDNode ni = (TSDNode) i.next();
            a = Math.min(a, startOf(ni));
            b = Math.max(b, endOf(ni));
         }

         // s never shrinks below the current span. Example: nodes covering 10 to 50 with distance
         // 30 give s 40; with distance 60, s is 60.
         double s = Math.max(b - a, constraint.getDistance());

         for (Iterator i = ((TSSingleNodeListLayoutConstraint) constraint).getNodeList().iterator(); i.hasNext();) {
            TSDNode ni = (TSDNode) i.next();
            system.addMinSeparation(proxy, ni, sizeOf(ni) / 2.0d);
            system.addMinSeparation(ni, proxy, -s + sizeOf(ni) / 2.0d);
         }

         // The proxy starts at the smallest start among the listed nodes, a feasible value.
         system.setValue(proxy, a);
      }
   }

   /**
    * This and the following accessors switch on orientation. The main axis is x for HORIZONTAL and
    * y for VERTICAL; start means left or bottom, and end means right or top.
    */
   private double centerOf(TSDNode node) {
      if (orientation == HORIZONTAL) {
         return node.getLocalCenterX();
      }
      else {
         return node.getLocalCenterY();
      }
   }

   private double sizeOf(TSDNode node) {
      if (orientation == HORIZONTAL) {
         return node.getLocalWidth();
      }
      else {
         return node.getLocalHeight();
      }
   }

   private double startOf(TSDNode node) {
      if (orientation == HORIZONTAL) {
         return node.getLocalLeft();
      }
      else {
         return node.getLocalBottom();
      }
   }

   private double endOf(TSDNode node) {
      if (orientation == HORIZONTAL) {
         return node.getLocalRight();
      }
      else {
         return node.getLocalTop();
      }
   }

   private double crossStartOf(TSDNode node) {
      if (orientation == HORIZONTAL) {
         return node.getLocalBottom();
      }
      else {
         return node.getLocalLeft();
      }
   }

   private double crossEndOf(TSDNode node) {
      if (orientation == HORIZONTAL) {
         return node.getLocalTop();
      }
      else {
         return node.getLocalRight();
      }
   }

   private double mainCoordOf(TSConstPoint point) {
      if (orientation == HORIZONTAL) {
         return point.getX();
      }
      else {
         return point.getY();
      }
   }

   private double crossCoordOf(TSConstPoint point) {
      if (orientation == HORIZONTAL) {
         return point.getY();
      }
      else {
         return point.getX();
      }
   }

   /**
    * Gives the main-axis size times xScale or yScale plus marginLeft or marginBottom;
    * scaledCrossSizeOf does the same across the axis. Example: width 40, xScale 0.5 and marginLeft
    * 10 give 30.
    */
   private double scaledSizeOf(TSDNode node) {
      if (orientation == HORIZONTAL) {
         return node.getLocalWidth() * xScale + marginLeft;
      }
      else {
         return node.getLocalHeight() * yScale + marginBottom;
      }
   }

   private double scaledCrossSizeOf(TSDNode node) {
      if (orientation == HORIZONTAL) {
         return node.getLocalHeight() * yScale + marginBottom;
      }
      else {
         return node.getLocalWidth() * xScale + marginLeft;
      }
   }

   /**
    * mainSpacing is the gap minimumGap reserves for a segment along the main axis; crossSpacing
    * pads the ends of segments where they meet bends.
    */
   private double mainSpacing() {
      if (orientation == HORIZONTAL) {
         return xSpacing;
      }
      else {
         return ySpacing;
      }
   }

   private double crossSpacing() {
      if (orientation == HORIZONTAL) {
         return ySpacing;
      }
      else {
         return xSpacing;
      }
   }
}
