package com.ralrotro.algorithm.layout.jlayout.routing.separation;

import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.routing.constraints.ConstraintEdge;
import com.ralrotro.algorithm.layout.jlayout.routing.constraints.IndexedList;
import com.ralrotro.algorithm.layout.jlayout.routing.ordering.OrderingConfig;
import com.ralrotro.algorithm.layout.jlayout.routing.ordering.SegmentOrder;
import com.ralrotro.algorithm.layout.jlayout.routing.ordering.SegmentOrdering;
import com.ralrotro.algorithm.layout.jlayout.routing.util.OrientedSegment;
import com.ralrotro.algorithm.layout.jlayout.routing.util.OrthogonalPath;
import com.ralrotro.algorithm.layout.jlayout.routing.util.Orientation;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingConstraint;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingPath;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingShape;
import com.ralrotro.algorithm.layout.jlayout.routing.util.SegmentCycle;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingSegment;
import com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle.ObstacleSortedSweep;
import com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle.ObstacleSortedInput;
import com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle.ObstacleGraphOutput;
import com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle.ObstacleNodeGraph;
import com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle.ObstacleNode;
import com.ralrotro.algorithm.layout.jlayout.util.ValueLookup;
import com.ralrotro.algorithm.layout.jlayout.util.StartPositionSolver;
import com.ralrotro.algorithm.layout.jlayout.util.ConstraintGraph;
import com.ralrotro.drawing.geometry.TSConstSpacing;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;
import com.ralrotro.util.TSSystem;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * The separation algorithm places segments of the input piecewise-linear
 * paths so that the positions of path segments satisfy given constraints.
 * Constraints are separation constraints between the segments (e.g., minimum
 * distance between segments) and the internal order of segments (e.g.,
 * center alignment of the level segments in orthogonal paths).
 * <p>
 * The segments are ordered, an obstacle graph is built for them and a
 * constraint problem is solved for their positions. This is done in three
 * phases, the orientation being flipped between the phases.
 */
public class SegmentSeparation extends LayoutAlgorithm {

    /**
     * A list of input routing segments to separate.
     */
    private List segments;

    /**
     * The ordering algorithm.
     */
    private SegmentOrdering segmentOrdering;

    /**
     * The orientation of the current phase.
     */
    private Orientation orientation;

    /**
     * The list of connection segments
     */
    List connectionSegments;

    /**
     * The list of all connected segments for each connection segment
     */
    private Map segmentsByConnection;

    /**
     * A segment obstacle graph used to ensuring proper separation of the
     * segments and determining their relative order.
     */
    private ObstacleNodeGraph obstacleGraph;

    /**
     * This member stores all locked and group segments.
     */
    private Set lockedSegments;

    /**
     * The first locked segment.
     */
    private RoutingSegment firstLockedSegment = null;

    /**
     * The epsilon value.
     */
    private double epsilon;

    /**
     * The current phase
     */
    private int phase = 0;

    /**
     * The start phase
     */
    public static final int START_PHASE = 0;

    /**
     * The first phase
     */
    public static final int FIRST_PHASE = 1;

    /**
     * The second phase
     */
    public static final int SECOND_PHASE = 2;

    /**
     * The last phase
     */
    public static final int LAST_PHASE = 3;

    /**
     * debug enables the dumps, and traceDetails adds per-term lines only when debug is also on.
     * verbose, on by default, prints details when a validation fails.
     */
    private boolean debug = false;

    private boolean verbose = true;
    private boolean traceDetails = false;

    /**
     * Constructs a new instance of this separation algorithm.
     */
    public SegmentSeparation() {
        orientation = new Orientation();
        segmentOrdering = null;
    }

    protected void run() {
        orientation.setValue(getDominantOrientation());
        runSeparation();
    }

    /**
     * Runs the main separation algorithm.
     */
    private final boolean runSeparation() {
        boolean result;

        // epsilon is read from the context only in initSeparation, so this first check uses the
        // field's current value (0.0 on a new instance).
        TSSystem.tsAssert(validateData(), "incorrect input data.");
        if (debug)
            printSeparation(true);

        // Initialize the separation with the user parameters.
        initSeparation();

        TSSystem.tsAssert(validateGroups(), "incorrect locked or group seting.");

        if (debug) {
            System.out.println("\nbegining of the separation :");
            printSeparation(true);
        }

        // Solve for the first phase.
        phase = FIRST_PHASE;
        result = solvePhase();

        TSSystem.tsAssert(validateData(), "incorrect input data.");

        // Solve for the second phase.
        if (debug) {
            System.out.println("\nbefore second phase :");
            printSeparation(true);
        }

        phase = SECOND_PHASE;
        // Each later phase flips the orientation and then widens the segments of the new
        // orientation by their spacings before solving.
        orientation.flip();
        adjustSegments();
        result = solvePhase();

        TSSystem.tsAssert(validateData(), "incorrect output data.");

        if (debug) {
            System.out.println("\nbefore last phase :");
            printSeparation(true);
        }

        phase = LAST_PHASE;
        orientation.flip();
        adjustSegments();
        result = solvePhase();

        TSSystem.tsAssert(validateData(), "incorrect output data.");

        if (debug) {
            System.out.println("\nend of the separation :");
            printSeparation(true);
        }

        // Only the last phase's result is returned.
        return (result);
    }

    /**
     * Initializes intermediate data structures of the separation algorithm.
     */
    private final void initSeparation() {
        epsilon = ((SeparationContext) getContext()).getSeparation();
        // A NaN separation falls back to 0.01. epsilon then serves as the solver tolerance, as the
        // touching threshold in shrinkSpacing, and as slack in adjustSegment, updateEndSegments
        // and validatePath.
        if (Double.isNaN(epsilon)) {
            epsilon = 0.01;
        }
        obstacleGraph = null;
        // Initialize all locked positions
        initLockedSegments();
    }

    /**
     * Finds and marks all segments that are locked either by themselves,
     * or because they are part of a locked segment group.
     */
    private final void initLockedSegments() {
        SeparationContext context = (SeparationContext) getContext();

        // Every pending segment is locked. A pending segment that has a group also locks the whole
        // group and executes it, and this happens once per such pending segment, so a group shared
        // by several pending segments is executed several times.
        this.lockedSegments = new HashSet(context.getPendingSegments());

        Iterator iter = context.getPendingSegments().iterator();
        while (iter.hasNext()) {
            OrientedSegment segment = (RoutingSegment) iter.next();
            if ((this.lockedSegments.contains(segment)) && (segment.getGroup() != null)) {
                this.lockedSegments.addAll(segment.getGroup().getSegments());
                segment.getGroup().clearSegments();
            }
        }
    }

    /**
     * Creates all input data for this phase and then solves for this phase
     * if possible.
     */
    private final boolean solvePhase() {
        boolean result = false;

        // Create an obstacle graph for the problem.
        buildOrderedSegments();

        // Without an obstacle graph nothing is solved, and all positions stay as they were.
        result = (obstacleGraph != null);
        // Calculate start positions.
        if (result) {
            // applyStartPositions always returns true in this branch, so the positions are
            // finalized after every solve.
            result = applyStartPositions();

            // Apply the solved positions to the shapes.
            finalizePositions();
        }

        return result;
    }

    /**
     * Creates a segment obstacle graph and does some other setup before
     * actually phase is computed.
     */
    private final void buildOrderedSegments() {
        // A new ordering runs in every phase over the whole shape list. Its numbers are written
        // into every segment before the phase segments are collected and sorted.
        segmentOrdering = new SegmentOrdering();

        SegmentOrder order;
        OrderingConfig config = new OrderingConfig();
        config.setPrimaryList(((SeparationContext) getContext()).getSegmentList());
        segmentOrdering.setContext(config);
        segmentOrdering.execute();
        // apply the segments ordering numbers.
        order = (SegmentOrder) segmentOrdering.getResult();
        applySegmentOrder(order);

        if (debug) {
        }

        // Create a list of segments.
        segments = collectSegments();
        // Sorts by ascending order. Collections.sort is stable, so segments with equal orders keep
        // their shape-list order.
        Collections.sort(segments, new Comparator() {
            public int compare(Object obj1, Object obj2) {
                int result = 0;
                double order1 = ((RoutingSegment) obj1).getOrder();
                double order2 = ((RoutingSegment) obj2).getOrder();

                if (order1 != order2) {
                    if (order1 > order2) {
                        result = 1;
                    } else {
                        result = -1;
                    }
                }
                return result;
            }
        });

        if (debug) {
            System.out.println("\nafter ordering::");
            printSeparation(true);
        }

        // Create an obstacle graph to arrange all pre-ordered segments.
        ObstacleSortedInput input = new ObstacleSortedInput();
        input.setObstacles(segments);
        input.setIncludeTouching(false);
        // Only a segment compared with itself gives 0, so distinct segments never compare equal.
        input.setComparator(new Comparator() {
            public int compare(Object obj1, Object obj2) {
                int result = 0;

                if (obj1 != obj2) {
                    if (((RoutingSegment) obj1).getOrder() < ((RoutingSegment) obj2).getOrder()) {
                        result = -1;
                    } else {
                        result = 1;
                    }
                }

                return result;
            }
        });

        if (debug) {
            System.out.println("\nbefore creation of the obstacle graph::");
            printSegments(true);
        }

        input.setExtentProvider(new SegmentCoordinateProvider());
        LayoutAlgorithm solver = new ObstacleSortedSweep();
        solver.setContext(input);
        solver.execute();
        obstacleGraph = ((ObstacleGraphOutput)solver.getResult()).getGraph();

        if (debug) {
            System.out.println("\nafter creation of the obstacle graph::");
            printObstacleGraph(obstacleGraph, true);
            printSegments(true);
        }

        segmentOrdering = null;

        // The connection lists depend on the order numbers just applied and cover only the
        // segments of this phase.
        this.connectionSegments = collectConnections(getSegmentsList());
        segmentsByConnection = buildConnectionMap(getSegmentsList(), connectionSegments);

        discardFixedPairEdges();

        if (debug) {
        }
    }

    /**
     * Copies into each obstacle the order of the corresponding segment.
     */
    private final void applySegmentOrder(SegmentOrder order) {
        RoutingSegment segment = null;

        // Every segment of every shape gets a number, including segments not separated in this
        // phase.
        Iterator iter = getShapes().iterator();
        while (iter.hasNext()) {
            Iterator iterSeg = ((RoutingPath) iter.next()).getSegments().iterator();
            while (iterSeg.hasNext()) {
                segment = (RoutingSegment) iterSeg.next();
                segment.setOrder(order.getSegmentOrder(segment));
            }
        }
    }

    /**
     * Whether the two segments belong to the same group
     * or not
     * @param first OrientedSegment to compare.
     * @param second OrientedSegment to compare.
     * @return True if segments belong to the same group.
     */
    private final boolean sameGroup(final OrientedSegment first, final OrientedSegment second) {
        // Segments without a group never share one.
        return first.getGroup() != null && first.getGroup() == second.getGroup();
    }

    /**
     * Whether the segment is locked
     * or not
     * @param segment OrientedSegment to test.
     * @return True if the segment is locked.
     */
    private final boolean isLocked(final OrientedSegment segment) {
        return this.lockedSegments.contains(segment);
    }

    /**
     * Whether the pair of segments belongs together, i.e.
     * a segment fixed position is depend on the another segment
     * fixed position
     * @param segment1 OrientedSegment to compare.
     * @param segment2 OrientedSegment to compare.
     * @return boolean
     */
    private final boolean isFixedPair(final OrientedSegment segment1, final OrientedSegment segment2) {
        // && binds before ||, so this holds for two locked segments or for two segments of the
        // same group.
        return isLocked(segment1) && isLocked(segment2) || sameGroup(segment1, segment2);
    }

    /**
     * Whether the two segments have the same container.
     * @param segment1 OrientedSegment to compare.
     * @param segment2 OrientedSegment to compare.
     * @return boolean True if segments belong to the same container.
     */
    private final boolean sameConnection(final OrientedSegment segment1, final OrientedSegment segment2) {
        // A null container never counts as shared.
        return (segment1.getContainer() != null && segment1.getContainer() == segment2.getContainer());
    }

    /**
     * Checks whether two segments share a source or target neighbor segment.
     * @param segment1 OrientedSegment
     * @param segment2 OrientedSegment
     * @return boolean
     */
    private final boolean areNeighbors(final OrientedSegment segment1, final OrientedSegment segment2) {
        boolean result = false;

        // Both segments must be polygon sides or connection segments. They are neighbors when a
        // non-null source or target neighbor of segment1 is also a neighbor of segment2, so two
        // missing neighbors never match.
        if (segment1 != null && segment2 != null && 
            (segment1.getContainer().isPolygon() || segment1.isConnectionSegment()) &&
            (segment2.getContainer().isPolygon() || segment2.isConnectionSegment())) {
            OrientedSegment segment = segment1.getSourceNeighbor();
            if (segment != null) {
                result |= (segment == segment2.getSourceNeighbor() | segment == segment2.getTargetNeighbor());
            }
            if (!result) {
                segment = segment1.getTargetNeighbor();
                if (segment != null) {
                    result |= (segment == segment2.getSourceNeighbor() | segment == segment2.getTargetNeighbor());
                }
            }
        }

        return result;
    }

    /**
     * Creates an appropriate constraint graph, then invokes an algorithm to find
     * a positions that satisfies the separation constraints.
     */
    private final boolean applyStartPositions() {
        boolean result = false;


        if (obstacleGraph != null) {
            LayoutAlgorithm algorithm = new StartPositionSolver();
            algorithm.setContext(buildConstraints());
            algorithm.execute();

            ValueLookup values;
            values = (ValueLookup)algorithm.getResult();
            // Only this phase's segments receive solved values; the ends of the other segments are
            // updated in finalizePositions.
            Iterator iter = segments.iterator();
            while (iter.hasNext()) {
                RoutingSegment segment = (RoutingSegment)iter.next();
                if (debug && traceDetails) {
                    System.out.println("before change :: ");
                    ((OrientedSegment)segment).printSegment(true);
                }
                (segment).setFixedPos(values.getValue(segment));

                if (debug) {
                    System.out.println("after change :: ");
                    ((OrientedSegment)segment).printSegment(true);
                }
            }

            result = true;
        }

        return result;
    }

    /**
     * Generates a constraint graph, using the segment obstacle graph produced
     * previously. Separation and/or equality constraints between the segments
     * are added to the constraint graph.
     *
     * @return ConstraintGraph The constraint graph generated from the obstacle
     * graph.
     */
    private final ConstraintGraph buildConstraints() {
        SeparationContext context = (SeparationContext) getContext();

        // The capacity covers one variable per segment of this phase plus the extra variables from
        // countConstraints: center objects, free constraint nodes and the non-segment endpoints of
        // fixed offsets.
        ConstraintGraph graph = new ConstraintGraph(segments.size() + countConstraints());
        graph.setTolerance(epsilon);
        graph.setStrict(true);

        // insert all initial positions
        addInitialPositions(graph);

        // constraints between segments in the same groups
        addGroupEqualities(graph);

        // constraints between segments in the same or different containers
        addSpacingInequalities(graph);

        // smoothing of the segments attached to connection segments
        if (context.isFixedRight()) {
            // Smoothing is added only when the context reports isFixedRight().
            addSmoothing(graph);
        }

        // align the polygons along the paths or keep the polygon positions
        if (orientation.isHorizontal() && context.isFixedLeft() ||
            orientation.isVertical() && context.isFinished())
        {
            addEndpointConstraints(graph);
        } else {
            addKeepPositions(graph);
        }

        // min/max length for polygon segments
        addSizeConstraints(graph);

        // constraints of the context constraint graph
        addConstraintEdges(graph);

        // crossbar level center alignment
        addCenterAlignments(graph);
        // constraints for the fixed path offsets
        addFixedOffsets(graph);

        // U-turn terms of the path segments
        addUTurnConstraints(graph);

        return graph;
    }

    /**
     * Sets the initial value of each segment to its current position.
     * @param graph ConstraintGraph
     */
    private final void addInitialPositions(final ConstraintGraph graph) {

        Iterator iter = getSegmentsList().iterator();

        while (iter.hasNext()) {
            OrientedSegment segment = (RoutingSegment) iter.next();
            if (debug && traceDetails)
                System.out
                        .println("setInitialPosition :: " + segment.getId() + " = "
                                + segment.getFixedPos()+ ".");

            graph.setValue(segment, segment.getFixedPos());
        }
    }

    /**
     * Adds quadratic difference terms between consecutive segments attached
     * to each connection segment, from the low side to the high side of its
     * polygon, so that the segments fan out between the sides.
     */
    private final void addSmoothing(final ConstraintGraph graph) {

        OrientedSegment segment = null;
        OrientedSegment previous = null;
        OrientedSegment next = null;
        List list = null;

        // Term weights across the graph: size 100, smoothing 10, keep position 1, polygon
        // alignment 0.1 and U-turn 0.001. Shrinking polygons is therefore the strongest pull and
        // the U-turn terms are the weakest.
        double coef = 10;
        boolean vertical = orientation.isVertical();

        for (Iterator conIter = connectionSegments.iterator(); conIter.hasNext();) {
            segment = (OrientedSegment) conIter.next();
            SegmentCycle container = (SegmentCycle) segment.getContainer();

            OrientedSegment lowSide = container.getLowSide(vertical);
            OrientedSegment highSide = container.getHighSide(vertical);
            // Every connection segment has an entry, possibly empty, because buildConnectionMap
            // creates one list for each entry of connectionSegments.
            list = (List) segmentsByConnection.get(segment);

            double size;
            int count = list.size() + 1;
            double pos = 0;
            double nextEnd = 0;

            ((SegmentCycle) highSide.getContainer()).initialize();

            if (!vertical) {
                nextEnd = ((SegmentCycle) highSide.getContainer()).initialize().getHeight();
            } else {
                nextEnd = ((SegmentCycle) highSide.getContainer()).initialize().getWidth();
            }

            size = nextEnd / count;

            Iterator iter = list.iterator();

            previous = lowSide;
            // next holds the earlier element of each pair and previous the later one. Example:
            // attached segments [a, b] give the terms (low, a), (a, b) and (b, high), and an empty
            // list gives only (low, high). Fixed pairs get no term.
            while (iter.hasNext()) {
                next = previous;

                previous = (OrientedSegment) iter.next();
                if (!isFixedPair(next, previous)) {
                    if (debug && traceDetails)
                        System.out.println("smoothing addQuadraticDiff :: "
                                                + next.getId() + " .. " + previous.getId() + "; coef "
                                                + coef + ".");
                    graph.addDifferenceTerm(next, previous, coef);
                }
            }

            if (!isFixedPair(highSide, previous)) {
                if (debug && traceDetails)
                    System.out.println("smoothing addQuadraticDiff :: "
                                        + previous.getId() + " .. " + highSide.getId()
                                        + "; coef " + coef + ".");

                graph.addDifferenceTerm(previous, highSide, coef);
            }
        }
    }

    /**
     * Adds inequality separation constraints between segments that are
     * `competing` with each other via their obstacle to obstacle relationship.
     * Inequality constraints are added to the constraint graph for each pair of
     * segments whose obstacles are separated by a distance resulting
     * from trying to maintain all minimum distances between them (e.g.,
     * the obstacles must be this far apart in this order).
     *
     * @param graph The constraint graph being built up.
     */
    private final void addSpacingInequalities(final ConstraintGraph graph) {
        OrientedSegment first = null;
        OrientedSegment second = null;
        double length = 0;
        boolean vertical = orientation.isVertical();

        // for each segment b advancing underneath segment a
        for (Iterator iter = ((TSGraph) obstacleGraph).edges()
            .iterator(); iter.hasNext();) {
            TSEdge edge = (TSEdge) iter.next();
            first = getSegmentOfNode(edge, true);
            second = getSegmentOfNode(edge, false);

            // Edges between fixed pairs get no spacing constraint unless both segments are sides
            // of the same polygon.
            if (isFixedPair(first,second) &&
                    (!first.getContainer().isPolygon() || !sameConnection(first, second))) {
                continue;
            }

            length = 0;
            // A path segment lying outside the side range of a polygon it touches keeps its exact
            // current offset to that polygon's segment; every other pair gets a minimum
            // separation.
            if ((needsEquality(first, second))) {
                if (debug && traceDetails)
                    System.out
                            .println("addLocked addEquality:: " + first.getId()
                                     + " .. " + second.getId() + " :: "
                                     + (second.getFixedPos() - first.getFixedPos()));
                graph.addExactSeparation(first, second, second.getFixedPos()
                        - first.getFixedPos());
            } else {
                // find minimum separation distance to keep layout non-overlapping
                length = computeSpacing(first, second, vertical);

                if (debug && traceDetails)
                    System.out.println("spacing addInequality :: " + first.getId()
                                       + " .. " + second.getId() + "; length " + length);

                // add an inequality constraint for the minimum spacing
                graph.addConstraint(first, second, length, 0.0);
            }
        }
    }

    /**
     * Whether the two segments need to be equal
     * @param first An oriented segment
     * @param second An oriented segment
     * @return boolean true if it needs to be equal
     */
    private final boolean needsEquality(final OrientedSegment first,
                                        final OrientedSegment second)
    {
        boolean result = false;
        boolean vertical = orientation.isVertical();

        // Applies only to a mixed pair, where one segment is on a path and the other is not. The
        // path segment's previous or next segment must lie on the other segment's polygon, and the
        // path segment must lie below that polygon's low side or above its high side.
        if (first.getContainer().isConnector() != second.getContainer().isConnector()) {
            // a path segment next to the polygon that lies outside the
            // polygon's sides keeps its distance to the polygon segment
            if (first.getContainer().isConnector()) {
                SegmentCycle container = (SegmentCycle)second.getContainer();
                if (((OrientedSegment)first.getPrevOrSource()).getContainer() == container ||
                    ((OrientedSegment)first.getNextOrTarget()).getContainer() == container){
                   result = (container.getLowSide(vertical).getFixedPos() > first.getFixedPos() ||
                             container.getHighSide(vertical).getFixedPos() < first.getFixedPos());
                }
            } else {
                SegmentCycle container = (SegmentCycle)first.getContainer();
                if (((OrientedSegment)second.getPrevOrSource()).getContainer() == container ||
                    ((OrientedSegment)second.getNextOrTarget()).getContainer() == container) {

                    result = (container.getLowSide(vertical).getFixedPos() > second.getFixedPos() ||
                              container.getHighSide(vertical).getFixedPos() < second.getFixedPos());
                }
            }
        }

        return result;
    }

    /**
     * Computes the segment upper spacing
     * @param segment oriented segment
     * @return double distance
     */
    private final double getSpacingA(final OrientedSegment segment) {
        double result = 0;
        // A cross ratio set on the segment replaces the line spacing of its container; getSpacingB
        // follows the same rule with the B ratio.
        if (segment.hasCrossRatioA()) {
            result = segment.getCrossRatioA();
        } else {
            result = getLineSpacing(segment);
        }
        return result;
    }

    /**
     * Computes the segment lower spacing
     * @param segment oriented segment
     * @return double distance
     */
    private final double getSpacingB(final OrientedSegment segment) {
        double result = 0;

        if (segment.hasCrossRatioB()) {
            result = segment.getCrossRatioB();
        } else {
            result = getLineSpacing(segment);
        }

        return result;
    }

    /**
     * Computes the minimum distance between two segments.
     *
     * @return double The distance between the two segments.
     * @param segment1 The first segment.
     * @param segment2 The second segment.
     * @param vertical The orientation of the current phase.
     */
    private final double computeSpacing(final OrientedSegment segment1, final OrientedSegment segment2, final boolean vertical)
    {
        double result = 0;

        // Degenerate pairs (the same segment, null, closed, or not matching the phase flag) get 0;
        // the assertion only reports the orientation mismatch.
        if ((segment1 == segment2) || segment1 == null || segment2 == null || segment1.isClosed() || segment2.isClosed() ||
            segment1.isHorizontal() != vertical || segment2.isHorizontal() != vertical) {
            TSSystem.tsAssert(segment1.isHorizontal() == vertical && segment2.isHorizontal() == vertical,
                "never get spacing of the different oriented segments.");
        } else {
            // neighbors
            if (areNeighbors(segment1, segment2)) {
                if (segment1.getContainer().isPolygon()) {
                    if (segment2.getContainer().isPolygon()) {

                        if (segment1.getContainer() != segment2.getContainer()) {
                            segment1.printSegment(true);
                            segment2.printSegment(true);
                            segment1.getContainer().dump(true);
                            segment2.getContainer().dump(true);
                            TSSystem.tsAssert(segment1.getContainer() == segment2.getContainer(),
                                "incorrect connection segments.");
                        }

                        // For two sides of the same polygon the spacing is twice its weight
                        // (weight 5 gives 10), or else the sum of both line spacings.
                        if (((SegmentCycle)segment1.getContainer()).hasWeight()) {
                            result = ((SegmentCycle)segment1.getContainer()).getWeight() * 2.0;
                        } else {
                            result = getLineSpacing(segment1) + getLineSpacing(segment2);
                        }

                    } else {
                        SegmentCycle container1 = (SegmentCycle)segment1.getContainer();
                        OrthogonalPath container2 = (OrthogonalPath)segment2.getContainer();

                        // When the polygon comes before the path, segment1 must be the low side of
                        // its polygon.
                        if (!container1.isLowSide(segment1)) {
                            segment1.printSegment(true);
                            container1.dump(true);
                            container2.dump(true);
                            TSSystem.tsAssert(container1.isLowSide(segment1),"incorrect connection segments.");
                        }

                        // The polygon weight takes precedence over the path lengths. Otherwise a
                        // path starting at segment2 uses its min length and any other path uses
                        // its max length; each falls back to the B spacing of segment2. The += on
                        // a zero result acts as an assignment.
                        if (container1.hasWeight()) {
                            result = container1.getWeight();
                        } else if (container2.startsAt(segment2)) {
                            if (container2.hasMinLength()) {
                                result += container2.getMinLength();
                            } else {
                                result += getSpacingB(segment2);
                            }
                        } else if (container2.hasMaxLength()) {
                            result += container2.getMaxLength();
                        } else {
                            result += getSpacingB(segment2);
                        }
                    }
                } else if (segment2.getContainer().isPolygon()) {
                    SegmentCycle container1 = (SegmentCycle)segment2.getContainer();
                    OrthogonalPath container2 = (OrthogonalPath)segment1.getContainer();

                    // When the path comes before the polygon, segment2 must be the high side of
                    // its polygon, and the path side falls back to the A spacing of segment1.
                    if (!container1.isHighSide(segment2)) {
                        segment2.printSegment(true);
                        container2.dump(true);
                        container1.dump(true);
                        TSSystem.tsAssert(container1.isHighSide(segment2), "incorrect connection segments.");
                    }

                    if (container1.hasWeight()) {
                        result = container1.getWeight();
                    } else if (container2.startsAt(segment1)) {
                        if (container2.hasMinLength()) {
                            result += container2.getMinLength();
                        } else {
                            result += getSpacingA(segment1);
                        }
                    } else if (container2.hasMaxLength()) {
                        result += container2.getMaxLength();
                    } else {
                        result += getSpacingA(segment1);
                    }
                } else {
                    // For two path segments each side contributes its own length: the min length
                    // if its path starts at that segment, the max length otherwise. The fallbacks
                    // are the A spacing for segment1 and the B spacing for segment2, and the
                    // initial 1 is always overwritten.
                    double dist1 = 1;
                    OrthogonalPath container1 = (OrthogonalPath)segment1.getContainer();
                    OrthogonalPath container2 = (OrthogonalPath)segment2.getContainer();

                    if (container1.startsAt(segment1)) {
                        if (container1.hasMinLength()) {
                            dist1 = container1.getMinLength();
                        } else {
                            dist1 = getSpacingA(segment1);
                        }
                    } else if (container1.hasMaxLength()) {
                        dist1 = container1.getMaxLength();
                    } else {
                        dist1 = getSpacingA(segment1);
                    }

                    if (container2.startsAt(segment2)) {
                        if (container2.hasMinLength()) {
                            result += dist1 + container2.getMinLength();
                        } else {
                            result += dist1 + getSpacingB(segment2);
                        }
                    } else if (container2.hasMaxLength()) {
                        result += dist1 + container2.getMaxLength();
                    } else {
                        result += dist1 + getSpacingB(segment2);
                    }
                }
            } else {
                // generic case upper + lower
                result = getSpacingA(segment1) + getSpacingB(segment2);
            }
         }
        return result;
    }

    /**
     * Adding the equality constraints to keep the segments group
     * equal fixed values
     * @param graph ConstraintGraph
     */
    private final void addGroupEqualities(final ConstraintGraph graph) {
        OrientedSegment first = null;
        OrientedSegment second = null;
        boolean vertical = orientation.isVertical();

        for (Iterator iter = segments.iterator(); iter.hasNext();) {
            first =  (RoutingSegment) iter.next();
            // Grouped segments are checked first, so a segment that is both grouped and locked
            // only follows its group and is never pinned.
            if (first.getGroup() != null) {
                second = first.getGroup().findSegment(vertical);
                if (debug) {
                    if (second == null) {
                        System.out.println("segment locked:: " + isLocked(first));
                        first.printSegment(true);
                        first.getGroup().dump(true);
                    }
                }
                TSSystem.tsAssert(second != null,"wrong group.");
                // Each grouped segment is tied to its group's segment for this orientation at
                // their current offset, so the whole group moves as a block. The group's segment
                // gets no term for itself.
                if (second != null && first != second) {
                    if (debug && traceDetails) {
                        System.out
                            .println("addLocked addEquality:: "
                                    + second.getId() + " .. " + first.getId()
                                    + " :: "
                                    + (first.getFixedPos() - second.getFixedPos()));
                    }
                    graph.addExactSeparation(second, first, first.getFixedPos() - second.getFixedPos());
                }
            } else if (isLocked(first)) {
                if (debug && traceDetails)
                    System.out.println("addLocked locked addEquality:: "
                            + first.getId() + " :: " + first.getFixedPos());
                // A locked segment without a group is pinned at its current position.
                graph.addFixedPosition(first, first.getFixedPos());
            }
        }
    }

    /**
     * Inserts constraints between the segments of the input paths that define
     * the overall distances between the connections and other segments.
     *
     * @param graph ConstraintGraph
     */
    private final void addConstraintEdges(final ConstraintGraph graph) {
        boolean vertical = orientation.isVertical();
        SeparationContext context = (SeparationContext) getContext();

        TSGraph constraintGraph = null;

        // The non-vertical phase reads the right constraint graph and the vertical phase reads the
        // left one; countConstraints reserves their free nodes the same way.
        if (!vertical) {
            constraintGraph = context.getRightConstraints();
        } else {
            constraintGraph = context.getLeftConstraints();
        }

        if (constraintGraph != null) {
            if (debug && traceDetails) {
            }

            OrientedSegment source = null;
            OrientedSegment target = null;

            // init nodes value
            for (Iterator iter = constraintGraph.nodes().iterator(); iter.hasNext();) {
                TSNode node = (TSNode) iter.next();

                source = context.getSegmentForNode(node);
                // A node without a segment becomes a free variable. It starts at the mean of the
                // fixed positions of those neighbors that have segments: neighbors at 10 and 30
                // start it at 20, and with no such neighbor it starts at 0.
                if (source == null) {
                    Iterator constIter = null;
                    source = null;
                    target = null;
                    double value = 0;
                    int count = 0;
                    for (constIter = node.inOutEdgeIterator(); constIter.hasNext();) {
                        TSEdge nextEdge = (ConstraintEdge) constIter.next();
                        if (nextEdge.getSourceNode() == node) {
                            target = context.getSegmentForNode(nextEdge.getTargetNode());
                        } else {
                            target = context.getSegmentForNode(nextEdge.getSourceNode());
                        }

                        if (target != null) {
                            value += target.getFixedPos();
                            count++;
                        }
                    }

                    if (count > 1) {
                        value /= count;
                    }
                    graph.setValue(node, value);
                }
            }

            target = null;
            for (Iterator iter = constraintGraph.edges().iterator(); iter.hasNext();) {
                ConstraintEdge edge = (ConstraintEdge) iter.next();
                source = context.getSegmentForNode(edge.getSourceNode());
                target = context.getSegmentForNode(edge.getTargetNode());

                if (debug && traceDetails)
                    System.out.println("addConstarints :: "
                            + (source == null? -1: source.getId()) + " .. "
                            + (target == null? -1: target.getId()) + ".");
                // Edges are dropped if they touch a segment that is not a polygon side or has the
                // other orientation. Edges between two segments of one group are also dropped,
                // because the group equalities already tie them.
                if ((source != null && (!source.getContainer().isPolygon() ||
                     source.getOrientation().isVertical() != vertical)) ||
                    (target != null && (!target.getContainer().isPolygon() ||
                     target.getOrientation().isVertical() != vertical)) ||

                    (source != null && target != null && sameGroup(source, target))) {
                    continue;
                }


                Object sourceObj = source;
                Object targetObj = target;

                // A missing segment is replaced by the graph node itself, which is the free
                // variable seeded above.
                if (source == null) {
                    sourceObj = edge.getSourceNode();
                }

                if (target == null) {
                    targetObj = edge.getTargetNode();
                }

                if (debug && traceDetails)
                    System.out.println("addConstarints + addInequality:: "
                                        + (sourceObj instanceof RoutingSegment? ((RoutingSegment)sourceObj).getId(): -((TSNode)sourceObj).getID()) + " .. "
                                        + (targetObj instanceof RoutingSegment? ((RoutingSegment)targetObj).getId(): -((TSNode)targetObj).getID()) + "; length "
                                        + edge.getWeight() + ".");

                // Both the length and the minimum take the edge weight.
                graph.addConstraint(sourceObj, targetObj, edge.getWeight(), edge.getWeight());
            }
        }
    }

    /**
     * Inserts the fixed offset constraints of the context that belong to the
     * current orientation.
     *
     * @param graph The constraint graph to which constraints will be added.
     */
    private final void addFixedOffsets(final ConstraintGraph graph) {
        boolean vertical = orientation.isVertical();
        SeparationContext context = (SeparationContext) getContext();

        if (context.getPaths() != null) {
            for (Iterator iter = context.getPaths().iterator(); iter.hasNext();) {
                RoutingConstraint constraint = (RoutingConstraint) iter.next();
                // Only constraints whose isForward flag equals the phase flag belong to this
                // phase; countConstraints selects them the same way.
                if (constraint.isForward() == vertical) {
                    graph.addConstraint(constraint.getSource(), constraint.getTarget(),
                            constraint.getSpacing(), constraint.getWeight());
                }
            }
        }
    }

    /**
     * Adds constraints to center the polygons of each alignment list
     * when they can be aligned.
     * Inequality constraints are added between the sides of each polygon and
     * a shared center object, with a length that is at most half of the
     * polygon size.
     *
     * @param graph The constraintGraph being built up.
     */
    private final void addCenterAlignments(final ConstraintGraph graph) {
        SeparationContext context = (SeparationContext) getContext();

        if (context.getSortedConstraints() != null) {
            boolean vertical = orientation.isVertical();

            for (Iterator iter = context.getSortedConstraints().iterator(); iter.hasNext();) {
                IndexedList list = (IndexedList) iter.next();

                if (debug && traceDetails) {
                   System.out.println("addCenterAlignmentConstarints :: ");
                }

                // Lists with index 0 belong to the vertical phase and all other lists to the
                // non-vertical one. isAlignable uses the same index to choose between the
                // first/third and the fourth/second sides.
                if ((vertical == (list.getIndex() == 0)) && isAlignable(list)) {

                    double center = getAlignmentCenter(list);
                    // One fresh object per list serves as the shared center variable that all
                    // polygons of the list are tied to.
                    Object levelCenter = new Object();
                    for (Iterator nodeIter = list.getItems().iterator(); nodeIter.hasNext();) {
                        TSNode node = (TSNode) nodeIter.next();
                        SegmentCycle container = context.getPolygonForNode(node);
                        OrientedSegment lowSide = container.getLowSide(vertical);
                        OrientedSegment highSide = container.getHighSide(vertical);
                        double minLength = 0;
                        double maxLength = 0;

                        if (vertical) {
                            // Each distance is the gap between the side and the center, capped at
                            // half the polygon size. Example: first side at 0, third side at 40,
                            // width 40 and center 25 give minLength min(25, 20) = 20 and maxLength
                            // min(15, 20) = 15.
                            minLength = Math.min(center - container.getFirstSide().getFixedPos(), container.initialize().getWidth() / 2);
                            maxLength = Math.min(container.getThirdSide().getFixedPos() - center, container.initialize().getWidth() / 2);
                        } else {
                            minLength = Math.min(center - container.getFourthSide().getFixedPos(), container.initialize().getHeight() / 2);
                            maxLength = Math.min(container.getSecondSide().getFixedPos() - center, container.initialize().getHeight() / 2);
                        }

                        if (debug && traceDetails)
                            System.out.println("addInequality + :: "
                                            + (lowSide == null? -1: lowSide.getId()) + " .. levelCenter"
                                            + "; length " + minLength + ".");
                        graph.addConstraint(lowSide, levelCenter, minLength, minLength);

                        if (debug && traceDetails)
                            System.out.println("addInequality + :: levelCenter .. "
                                            + (highSide == null? -1: highSide.getId())
                                            + "; length " + maxLength + ".");
                        graph.addConstraint(levelCenter, highSide, maxLength, maxLength);
                    }
                }
            }
        }
    }

    /**
     * Return whether it is possible to align a group of crossbars colinear to
     * their XY coordinates
     *
     * @param  list The indexed segment list.
     * @return      Returns if the list crossbars could be aligned.
     */
    private final boolean isAlignable(final IndexedList list) {
        boolean wasAlignable = true;

        SeparationContext context = (SeparationContext) getContext();
        Iterator iter = list.getItems().iterator();

        boolean useX = (list.getIndex() == 0);
        double lowBound = Double.NEGATIVE_INFINITY;
        double topBound = Double.POSITIVE_INFINITY;
        // get the boundries of the alignment
        while (wasAlignable && iter.hasNext()) {
            SegmentCycle container = context.getPolygonForNode((TSNode) iter.next());

            if (useX) {
                lowBound = Math.max(lowBound, container.getFirstSide().getFixedPos());
                topBound = Math.min(topBound, container.getThirdSide().getFixedPos());
            } else {
                lowBound = Math.max(lowBound, container.getFourthSide().getFixedPos());
                topBound = Math.min(topBound, container.getSecondSide().getFixedPos());
            }

            // mark the alignment a possible
            wasAlignable = (lowBound <= topBound);
        }

        return wasAlignable;
    }

    /**
     * Compute the position of the center which the polygons of the list
     * are aligned to.
     *
     * @param list The indexed list of polygon nodes.
     * @return The center position, or 0 if the list cannot be aligned.
     */
    private final double getAlignmentCenter(final IndexedList list) {
        double offset = 0;

        SeparationContext context = (SeparationContext) getContext();
        boolean wasAlignable = true;
        Iterator iter = list.getItems().iterator();

        boolean useX = (list.getIndex() == 0);
        double lowBound = Double.NEGATIVE_INFINITY;
        double topBound = Double.POSITIVE_INFINITY;
        // get the boundries of the alignment
        while (wasAlignable && iter.hasNext()) {
            SegmentCycle container = context.getPolygonForNode((TSNode) iter.next());

            if (useX) {
                lowBound = Math.max(lowBound, container.getFirstSide().getFixedPos());
                topBound = Math.min(topBound, container.getThirdSide().getFixedPos());
            } else {
                lowBound = Math.max(lowBound, container.getFourthSide().getFixedPos());
                topBound = Math.min(topBound, container.getSecondSide().getFixedPos());
            }

            // mark the alignment a possible
            wasAlignable = (lowBound <= topBound);
        }

        // get the value of the dummy row
        if (wasAlignable) {
            // Reached only when the overlap is not empty; otherwise 0 is returned.
            offset = (lowBound + topBound) / 2;
        }

        return offset;
    }

    /**
     * Counts the variables of the constraint graph that are not segments.
     * @return The number of additional variables.
     */
    private final int countConstraints() {
        int count = 0;
        boolean vertical = orientation.isVertical();
        SeparationContext context = (SeparationContext) getContext();

        if (context.getSortedConstraints() != null) {
            // Counts one variable per sorted list, including lists that addCenterAlignments skips,
            // so the total may exceed the variables actually added.
            count += context.getSortedConstraints().size();
        }

        // Free nodes are counted from the same constraint graph that addConstraintEdges reads in
        // this phase.
        if (vertical && context.getLeftConstraints() != null) {
            count += context.getLeftConstraints().countAuxNodes();
        } else if (!vertical && context.getRightConstraints() != null) {
            count += context.getRightConstraints().countAuxNodes();
        }

        if (context.getPaths() != null) {
            Iterator iter = context.getPaths().iterator();
            // Each endpoint that is not a segment is counted once, however many constraints share
            // it.
            HashSet set = new HashSet(context.getPaths().size());
            while (iter.hasNext()) {
                RoutingConstraint constraint = (RoutingConstraint) iter.next();
                if (constraint.isForward() == vertical) {
                    if (!(constraint.getSource() instanceof RoutingSegment) && !set.contains(constraint.getSource())) {
                        set.add(constraint.getSource());
                        count++;
                    }
                    if (!(constraint.getTarget() instanceof RoutingSegment) && !set.contains(constraint.getTarget())) {
                        set.add(constraint.getTarget());
                        count++;
                    }
                }
            }
        }

        return count;
    }

    /**
     * Reduces the spacings of the segments that are closer than their
     * spacings, for the obstacle graph pairs and the group segments.
     */
    private final void applyResults() {
        // Cross spacings are refreshed before shrinking, so the caps below apply to the refreshed
        // values.
        updateCrossSpacings();
        boolean vertical = orientation.isVertical();

        for (Iterator iter = ((TSGraph) obstacleGraph).edges().iterator(); iter.hasNext();) {
            TSEdge edge = (TSEdge) iter.next();
            shrinkSpacing(getSegmentOfNode(edge, true), getSegmentOfNode(edge, false));
        }

        // discardFixedPairEdges removed the obstacle edges between segments of one group, so here
        // each grouped segment is shrunk against its group's segment instead.
        for (Iterator iter = this.segments.iterator(); iter.hasNext();) {
            RoutingSegment segment = (RoutingSegment) iter.next();
            if (segment.getGroup() != null) {
                RoutingSegment grouped = segment.getGroup().findSegment(vertical);
                if (segment != grouped) {
                    shrinkSpacing(segment, grouped);
                }
            }
        }
    }

    /**
     * Sets the low and high spacings of the segments of the other orientation
     * from their low and high side segments in shapes of the same kind.
     */
    private final void updateCrossSpacings() {
        Iterator iter = getShapes().iterator();
        boolean vertical = orientation.isVertical();

        while (iter.hasNext()) {
            Iterator segIter = ((RoutingShape) iter.next()).getSegments().iterator();
            while (segIter.hasNext()) {
                OrientedSegment segment = (RoutingSegment) segIter.next();
                // Only segments whose isHorizontal differs from the phase flag are updated. A
                // spacing is copied from a side segment only when both belong to the same kind of
                // shape, both paths or both not.
                if (vertical != segment.isHorizontal()) {
                    if (segment.getMinNeighbor() != null &&
                        segment.getContainer().isConnector() == segment.getMinNeighbor().getContainer().isConnector()) {
                        segment.setLowSpacing(getSpacingB(segment.getMinNeighbor()));
                    }
                    if (segment.getMaxNeighbor() != null &&
                        segment.getContainer().isConnector() == segment.getMaxNeighbor().getContainer().isConnector()) {
                        segment.setHighSpacing(getSpacingA(segment.getMaxNeighbor()));
                    }
                }
            }
        }
    }

    /**
     * Shares the distance of two segments that are closer than their line
     * spacings between them and limits the spacings of their adjacent
     * segments accordingly.
     *
     * @param first The first segment.
     * @param second The second segment.
     */
    private final void shrinkSpacing(final RoutingSegment first, final RoutingSegment second) {
        double sourceSpacing = getLineSpacing(first);
        double targetSpacing = getLineSpacing(second);
        double distance = Math.abs(first.getFixedPos() - second.getFixedPos());

        // Only pairs closer than the sum of their line spacings are changed. The caps below only
        // ever lower a spacing and never raise it.
        if (distance < sourceSpacing + targetSpacing) {
            // True when first comes before second in the segment order; together with isIncreasing
            // this picks which spacing of each adjacent segment is capped.
            boolean ordered = first.getOrder() < second.getOrder();

            if (debug) {
                System.out.println("spacing changed before :: " + first.getId()
                        + " .. " + second.getId() + "; length = " + distance + " sourceSpacing = "
                        + sourceSpacing + " targetSpacing = " + targetSpacing);
                first.printSegment(true);
                second.printSegment(true);
            }

            // Segments closer than epsilon count as touching, so both shares drop to 0 and the
            // adjacent segments below are capped at 0.
            if (distance < epsilon) {
                sourceSpacing = 0.0;
                targetSpacing = 0.0;
            } else if (sourceSpacing > 0.0 && targetSpacing > 0.0) {
                // Splits the available distance in proportion to the two line spacings, and the
                // two shares always add up to the distance. Example: spacings 4 and 6 with the
                // segments 5 apart give 5 * 4 / 10 = 2 to the first segment and 3 to the second.
                sourceSpacing = distance * sourceSpacing / (targetSpacing + sourceSpacing);
                targetSpacing = distance - sourceSpacing;
            } else if (sourceSpacing == 0.0) {
                targetSpacing = distance;
            } else {
                sourceSpacing = distance;
            }

            if (debug) {
                System.out.println("new ::  sourceSpacing = " + sourceSpacing
                        + " targetSpacing = " + targetSpacing);
            }

            // The four blocks below cap the segments before and after each of the two segments,
            // and only those in the same shape. The neighbors of first are capped by sourceSpacing
            // and those of second by targetSpacing. For first, the preceding segment needs
            // isIncreasing == ordered and the following one the opposite; second uses the mirrored
            // tests. When ordered, the neighbors of first lose high spacing and those of second
            // lose low spacing; otherwise it is the other way round.
            OrientedSegment firstPrevious = (RoutingSegment) first.getPrevious();
            if (firstPrevious != null && firstPrevious.getContainer() == first.getContainer()
                    && ordered == firstPrevious.isIncreasing()) {
                if (debug) {
                    System.out.println("spacing changed :: ");
                    firstPrevious.printSegment(true);
                }
                if (ordered) {
                    if (firstPrevious.getHighSpacing() > sourceSpacing) {
                        firstPrevious.setHighSpacing(sourceSpacing);
                    }
                } else if (firstPrevious.getLowSpacing() > sourceSpacing) {
                    firstPrevious.setLowSpacing(sourceSpacing);
                }
                if (debug) {
                    firstPrevious.printSegment(true);
                }
            }

            OrientedSegment firstNext = (RoutingSegment) first.getNext();
            if (firstNext != null && firstNext.getContainer() == first.getContainer()
                    && ordered != firstNext.isIncreasing()) {
                if (debug) {
                    System.out.println("spacing changed :: ");
                    firstNext.printSegment(true);
                }
                if (ordered) {
                    if (firstNext.getHighSpacing() > sourceSpacing) {
                        firstNext.setHighSpacing(sourceSpacing);
                    }
                } else if (firstNext.getLowSpacing() > sourceSpacing) {
                    firstNext.setLowSpacing(sourceSpacing);
                }
                if (debug) {
                    firstNext.printSegment(true);
                }
            }

            OrientedSegment secondPrevious = (RoutingSegment) second.getPrevious();
            if (secondPrevious != null && secondPrevious.getContainer() == second.getContainer()
                    && ordered != secondPrevious.isIncreasing()) {
                if (debug) {
                    System.out.println("spacing changed :: ");
                    secondPrevious.printSegment(true);
                }
                if (ordered) {
                    if (secondPrevious.getLowSpacing() > targetSpacing) {
                        secondPrevious.setLowSpacing(targetSpacing);
                    }
                } else if (secondPrevious.getHighSpacing() > targetSpacing) {
                    secondPrevious.setHighSpacing(targetSpacing);
                }
                if (debug) {
                    secondPrevious.printSegment(true);
                }
            }

            OrientedSegment secondNext = (RoutingSegment) second.getNext();
            if (secondNext != null && secondNext.getContainer() == second.getContainer()
                    && ordered == secondNext.isIncreasing()) {
                if (debug) {
                    System.out.println("spacing changed :: ");
                    secondNext.printSegment(true);
                }
                if (ordered) {
                    if (secondNext.getLowSpacing() > targetSpacing) {
                        secondNext.setLowSpacing(targetSpacing);
                    }
                } else if (secondNext.getHighSpacing() > targetSpacing) {
                    secondNext.setHighSpacing(targetSpacing);
                }
                if (debug) {
                    secondNext.printSegment(true);
                }
            }
        }
    }

    /**
     * Computes the spacing of a shape for the given direction.
     *
     * @param shape The routing shape.
     * @param direction The direction of the spacing.
     * @return The spacing.
     */
    private double getShapeSpacing(final RoutingShape shape, final boolean direction) {
        double result = 0;
        TSConstSpacing spacing = ((SeparationContext) getContext()).getSpacing(shape, direction);

        // When the context has no spacing for the shape, the shape default is used.
        if (spacing == null) {
            spacing = RoutingShape.defaultSpacing;
        }

        // Paths use only the constant part of the spacing. A polygon without fixed size adds the
        // proportional part times its size in that direction, so 2 + 0.1 * 50 = 7. Fixed-size
        // polygons and all other shapes get 0.
        if (shape.isConnector()) {
            result = spacing.getConstantSpacing();
        } else if (shape.isPolygon() && !((SegmentCycle) shape).hasFixedSize()) {
            result = spacing.getConstantSpacing()
                    + spacing.getProportionalSpacing() * ((SegmentCycle) shape).getDimension(direction);
        }

        return result;
    }

    /**
     * Computes the line spacing of a segment from its container.
     * @param segment oriented segment
     * @return double distance
     */
    private final double getLineSpacing(final OrientedSegment segment) {
        return getShapeSpacing(segment.getContainer(), segment.isHorizontal());
    }

    /**
     * Adds terms that keep the unlocked sides of each polygon at their
     * current positions.
     *
     * @param graph The constraint graph being built up.
     */
    private final void addKeepPositions(final ConstraintGraph graph) {
        Iterator iter = getShapes().iterator();
        boolean vertical = orientation.isVertical();
        double coef = 1.0;

        while (iter.hasNext()) {
            RoutingShape shape = (RoutingShape) iter.next();

            if (shape.isPolygon()) {
                SegmentCycle container = (SegmentCycle) shape;
                OrientedSegment lowSide = container.getLowSide(vertical);
                OrientedSegment highSide = container.getHighSide(vertical);

                // Each unlocked side is pulled toward its current position with weight 1; locked
                // sides get no term here.
                if (!isLocked(lowSide)) {
                    if (debug && traceDetails)
                        System.out.println("addKeepInitialPosit addQuadraticDifference :: "
                                + lowSide.getId() + "; value " + lowSide.getFixedPos() + "; " + coef + ".");

                    graph.addLinearTerm(lowSide, lowSide.getFixedPos(), coef);
                }

                if (!isLocked(highSide)) {
                    if (debug && traceDetails)
                        System.out.println(" addKeepInitialPosit addQuadraticDifference :: "
                                + highSide.getId() + "; value " + highSide.getFixedPos() + "; " + coef + ".");

                    graph.addLinearTerm(highSide, highSide.getFixedPos(), coef);
                }
            }
        }
    }

    /**
     * Adds alignment terms between the consecutive polygons of each path and
     * between the polygon pairs of the context.
     *
     * @param graph The constraint graph being built up.
     */
    private final void addEndpointConstraints(final ConstraintGraph graph) {
        SeparationContext context = (SeparationContext) getContext();
        Iterator iter = getShapes().iterator();
        boolean vertical = orientation.isVertical();

        // Adds nothing unless the phase is not vertical with isFixedLeft(), or vertical with
        // isFinished().
        if (!vertical && context.isFixedLeft() || vertical && context.isFinished()) {
            while (iter.hasNext()) {
                RoutingShape shape = (RoutingShape) iter.next();

                if (shape.isConnector()) {
                    OrthogonalPath path = (OrthogonalPath) shape;

                    // A path with no intermediate polygons aligns its source polygon directly with
                    // its target polygon. Otherwise the polygons are aligned pairwise in path
                    // order: source, each listed polygon, then target.
                    if (path.getWaypoints().size() == 0) {
                        addPolygonAlignment(graph, (SegmentCycle) path.getSource().getContainer(),
                                (SegmentCycle) path.getTarget().getContainer(), vertical);
                        continue;
                    }

                    SegmentCycle target = (SegmentCycle) path.getTarget().getContainer();
                    SegmentCycle current = (SegmentCycle) path.getSource().getContainer();

                    Iterator polyIter = path.getWaypoints().iterator();
                    while (polyIter.hasNext()) {
                        SegmentCycle previous = current;
                        current = (SegmentCycle) polyIter.next();
                        addPolygonAlignment(graph, previous, current, vertical);
                    }

                    addPolygonAlignment(graph, current, target, vertical);
                }
            }

            // the list holds the polygons in pairs
            List pairs = context.getAuxiliaryPaths();
            if (pairs != null) {
                Iterator pairIter = pairs.iterator();
                while (pairIter.hasNext()) {
                    // The pair list must hold an even number of polygons; a trailing odd one makes
                    // the second next() throw NoSuchElementException.
                    addPolygonAlignment(graph, (SegmentCycle) pairIter.next(), (SegmentCycle) pairIter.next(), vertical);
                }
            }
        }
    }

    /**
     * Adds an alignment term between the sides of two polygons unless their
     * sides are grouped together.
     *
     * @param graph The constraint graph being built up.
     * @param first The first polygon.
     * @param second The second polygon.
     * @param vertical The orientation of the current phase.
     */
    private final void addPolygonAlignment(final ConstraintGraph graph, final SegmentCycle first,
                                           final SegmentCycle second, final boolean vertical) {
        // A polygon paired with itself gets no alignment term.
        if (first != second) {
            double coef = 0.1;
            OrientedSegment firstLow = first.getLowSide(vertical);
            OrientedSegment firstHigh = first.getHighSide(vertical);
            RoutingSegment secondLow = second.getLowSide(vertical);
            RoutingSegment secondHigh = second.getHighSide(vertical);

            // && binds tighter than ||, so the term is left out only when all of these hold:
            // firstLow and firstHigh both have groups, firstHigh shares its group with both sides
            // of second, and firstLow shares its group with one of them.
            if (firstLow.getGroup() == null || !sameGroup(firstLow, secondLow) && !sameGroup(firstLow, secondHigh)
                    || firstHigh.getGroup() == null || !sameGroup(firstHigh, secondLow)
                    || !sameGroup(firstHigh, secondHigh)) {
                graph.addQuadrilateralTerm(firstLow, firstHigh, secondLow, secondHigh, coef);
            }
        }
    }

    /**
     * Maps each connection segment to the sorted list of the connection
     * segments of the paths that are attached to it.
     * @param list A list of segments.
     * @param connectionList The connection segments list.
     * @return The map of the attached segments for each connection segment.
     */
    private static Map buildConnectionMap(final List list, final List connectionList) {
        Map result = new HashMap(connectionList.size());

        // Every connection segment gets a list, even when no path segment attaches to it.
        for (Iterator iter = connectionList.iterator(); iter.hasNext();) {
            result.put(iter.next(), new Vector());
        }

        for (Iterator iter = list.iterator(); iter.hasNext();) {
            OrientedSegment segment = (OrientedSegment) iter.next();
            // A path's connection segment is added to the list of each of its neighbors. A
            // neighbor missing from connectionList would trip the assertion, but
            // collectConnections builds that list from the same segments, so none is missing.
            if (segment.getContainer().isConnector() && segment.isConnectionSegment()) {
                // insert  segment into the list of the corresponding coonection segment
                OrientedSegment source = segment.getSourceNeighbor();
                OrientedSegment target = segment.getTargetNeighbor();
                List segmentList = null;
                if (source != null) {
                    segmentList = (List) result.get(source);
                    TSSystem.tsAssert(segmentList != null, "connection segmet has not connected segment list.");
                    segmentList.add(segment);
                }
                if (target != null) {
                    segmentList = (List) result.get(target);
                    TSSystem.tsAssert(segmentList != null, "connection segmet has not connected segment list.");
                    segmentList.add(segment);
                }
            }
        }

        // Now, sort each sublist by the segment order.
        for (Iterator iter = connectionList.iterator(); iter.hasNext();) {
            Object key = iter.next();
            List value = (List) result.get(key);
            TSSystem.tsAssert(value != null, "connection segmet has not connected segment list.");

            // Sorting by order lets addSmoothing chain the segments in segment order between the
            // low side and the high side.
            Collections.sort(value, new Comparator() {
                public int compare(Object obj1, Object obj2) {
                    int result = 0;
                    double order1 = ((RoutingSegment) obj1).getOrder();
                    double order2 = ((RoutingSegment) obj2).getOrder();

                    if (order1 != order2) {
                        if (order1 > order2) {
                            result = 1;
                        } else {
                            result = -1;
                        }
                    }
                    return result;
                }
            });
        }

        return result;
    }

    /**
     * Collect all neighbor segments of the connection segments of the paths.
     *
     * @param list A list of segments.
     * @return The neighbor segments of the connection segments.
     */
    private static List collectConnections(final List list) {
        OrientedSegment source = null;
        OrientedSegment target = null;

        List result = new Vector();
        Set set = new HashSet();

        for (Iterator iter = list.iterator(); iter.hasNext();) {
            OrientedSegment segment = (OrientedSegment) iter.next();

            if (segment.getContainer().isConnector() && segment.isConnectionSegment()) {
                source = segment.getSourceNeighbor();
                target = segment.getTargetNeighbor();
                // The set removes duplicates, and the result keeps the order in which segments
                // were first seen.
                if (source != null && !set.contains(source)) {
                    set.add(source);
                    result.add(source);
                }
                if (target != null && !set.contains(target)) {
                    set.add(target);
                    result.add(target);
                }
            }
        }

        return result;
    }

    /**
     * Adds constraints that keep the size of each polygon and terms that
     * keep the size as small as possible.
     *
     * @param graph The constraint graph being built up.
     */
    private final void addSizeConstraints(final ConstraintGraph graph) {
        boolean vertical = false;
        double lowSize = 0;
        double coef = 100;

        for (Iterator iter = getShapes().iterator(); iter.hasNext();) {
            RoutingShape shape = (RoutingShape) iter.next();

            if (shape.isPolygon()) {
                SegmentCycle container = (SegmentCycle) shape;
                vertical = orientation.isVertical();
                OrientedSegment lowSide = container.getLowSide(vertical);
                OrientedSegment highSide = container.getHighSide(vertical);
                // Sides that move together already keep their size, so they get neither a size
                // constraint nor a shrink term.
                if (isFixedPair(lowSide, highSide)) {
                    // nothing to do
                } else {
                    // The required separation is the smaller of the polygon's size and its current
                    // extent. Example: width 30 with sides 20 apart gives length 20 and min length
                    // 30.
                    double startSize = highSide.getFixedPos() - lowSide.getFixedPos();

                    if (vertical) {
                        lowSize = container.initialize().getWidth();
                    } else {
                        lowSize = container.initialize().getHeight();
                    }
                    if (debug && traceDetails)
                        System.out
                                .println("keep size addInequality :: " + lowSide.getId()
                                        + " .. " + highSide.getId()
                                        + "; length "
                                        + Math.min(lowSize, startSize)
                                        + "; minLength " + lowSize);

                    graph.addConstraint(lowSide, highSide, Math.min(lowSize, startSize),
                            lowSize);

                }

                if (debug && traceDetails)
                    System.out
                            .println("minimize size addQuadraticDifference :: "
                                    + lowSide.getId() + " .. " + highSide.getId()
                                    + "; " + coef + ".");

                // Pulls the two sides together with weight 100, the strongest term in the graph.
                if (!isFixedPair(lowSide, highSide)) {
                    // keep the size as small as possible
                    graph.addDifferenceTerm(lowSide, highSide, coef);
                }
            }
        }
    }

    /**
     * Removes from the obstacle graph the edges between fixed pairs of
     * segments and between segments of the same polygon.
     */
    private final void discardFixedPairEdges() {
        // Edges are collected first and discarded afterwards, so the edge list is not changed
        // while it is being iterated.
        List sameGroup = new Vector(((TSGraph) obstacleGraph).numberOfNodes());
        // collect the edges joining fixed segments
        for (Iterator iter = ((TSGraph) obstacleGraph).edges().iterator(); iter.hasNext();) {
            TSEdge edge = (TSEdge) iter.next();
            OrientedSegment first = (OrientedSegment) ((ObstacleNode) edge.getSourceNode()).getObstacle();
            OrientedSegment second = (OrientedSegment) ((ObstacleNode) edge.getTargetNode()).getObstacle();
            // Fixed pairs and two segments of the same polygon lose their edge, so neither the
            // spacing inequalities nor applyResults see them.
            if (isFixedPair(first,second) ||
                (first.getContainer().isPolygon() && sameConnection(first, second))) {
                sameGroup.add(edge);
            }
        }

        if (sameGroup.size() > 0) {
            for (Iterator iter = sameGroup.iterator(); iter.hasNext();) {
                ((TSGraph) obstacleGraph).discard((TSEdge) iter.next());
            }
        }
    }

    /**
     * Returns the segment of the source or target obstacle node of an edge.
     *
     * @param edge The obstacle graph edge.
     * @param source Whether the source node is used.
     * @return The segment of the node, or null.
     */
    private final RoutingSegment getSegmentOfNode(final TSEdge edge, final boolean source) {
        ObstacleNode node = null;
        RoutingSegment result = null;

        if (source) {
            node = (ObstacleNode)edge.getSourceNode();
        } else {
            node = (ObstacleNode)edge.getTargetNode();
        }

        // A missing node gives null.
        if (node != null) {
            result = (RoutingSegment)node.getObstacle();
        }

        return result;
    }

    /**
     * Get a list of shape objects for this algorithm's context.
     * @return The list of shape objects.
     */
    private final List getShapes() {
        return ((SeparationContext)getContext()).getSegmentList();
    }

    /**
     * Get the list of segments of the current phase.
     * @return The list of segments.
     */
    private final List getSegmentsList() {
        return segments;
    }

    /**
     * Collect all graph segments that are oriented in the current phase
     * direction.
     */
    private final List collectSegments() {
        List result = new Vector();
        Iterator iter = getShapes().iterator();
        RoutingSegment segment = null;
        boolean vertical = orientation.isVertical();

        while (iter.hasNext()) {
            Iterator iterSeg = ((RoutingPath) iter.next()).getSegments().iterator();
            while (iterSeg.hasNext()) {
                segment = (RoutingSegment) iterSeg.next();
                // Segments are selected by getOrientation().isVertical(). firstLockedSegment is
                // set only for the first locked segment found, and it is kept across phases.
                if (vertical == segment.getOrientation().isVertical()) {
                    result.add(segment);
                    if (this.firstLockedSegment == null && isLocked((OrientedSegment) segment)) {
                        firstLockedSegment = segment;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Creates constraints that link U-turn segments
     *
     * @param graph The constraint graph being used.
     */
    private final void addUTurnConstraints(final ConstraintGraph graph) {
        Iterator iter = getShapes().iterator();
        OrientedSegment next = null;
        OrientedSegment firstSegment = null;
        OrientedSegment secondSegment = null;
        OrientedSegment thirdSegment = null;
        OrientedSegment fourthSegment = null;
        OrientedSegment first = null;
        double coef = 0.001;
        boolean vertical = orientation.isVertical();

        while (iter.hasNext()) {
            RoutingShape shape = (RoutingShape) iter.next();
            // Only paths with more than two segments qualify, because the three next() calls below
            // have no hasNext() check.
            if (shape.isConnector() && shape.getSegments().size() > 2) {
                OrthogonalPath path = (OrthogonalPath)shape;
                Iterator segIter = path.getSegments().iterator();

                firstSegment = path.getSource();

                secondSegment = (OrientedSegment) segIter.next();
                thirdSegment = (OrientedSegment) segIter.next();
                fourthSegment = (OrientedSegment) segIter.next();

                // The window slides one segment per pass. When its second entry lies in the
                // current phase, it is pulled weakly toward the segments two steps before and two
                // steps after it. Example with segments s0..s3: the loop pass adds (source, s1)
                // and (s1, s3) if s1 qualifies, and the end step adds (s0, s2) and (s2, target) if
                // s2 qualifies.
                while (segIter.hasNext()) {
                    first = firstSegment;
                    firstSegment = secondSegment;
                    secondSegment = thirdSegment;
                    thirdSegment = fourthSegment;
                    fourthSegment = (OrientedSegment) segIter.next();

                    if ((secondSegment.isHorizontal() == vertical)) {
                        if (debug && traceDetails)
                            System.out.println("UTurns addQuadraticDiff :: " + first.getId() + " .. " + secondSegment.getId() + "; coef " + coef + ".");

                        graph.addDifferenceTerm(first, secondSegment, coef);
                        if (debug && traceDetails)
                            System.out.println("UTurns addQuadraticDiff :: " + secondSegment.getId() + " .. " + fourthSegment.getId() + "; coef " + coef + ".");

                        graph.addDifferenceTerm(secondSegment, fourthSegment, coef);
                    }
                }

                //Handle the end path constraints
                if (thirdSegment.isHorizontal() == vertical) {
                    first = firstSegment;
                    firstSegment = secondSegment;
                    secondSegment = thirdSegment;
                    thirdSegment = fourthSegment;
                    fourthSegment = path.getTarget();
                    if (debug && traceDetails)
                        System.out.println("UTurns addQuadraticDiff :: " + first.getId() + " .. " + secondSegment.getId() + "; coef " + coef + ".");

                    graph.addDifferenceTerm(first, secondSegment, coef);
                    if (debug && traceDetails)
                        System.out.println("UTurns addQuadraticDiff :: " + secondSegment.getId() + " .. " + fourthSegment.getId() + "; coef " + coef + ".");

                    graph.addDifferenceTerm(secondSegment, fourthSegment, coef);
                }
            }
        }
    }

    /**
     * Gets the dominant orientation of the paths by the orientation of
     * their source segments.
     * @return int orientation
     */
    private int getDominantOrientation() {
        int result = 1;
        int horizontal = 0;
        int vertical = 0;

        for (Iterator iter = getShapes().iterator(); iter.hasNext();) {
            RoutingShape shape = (RoutingShape) iter.next();

            if (shape.isConnector()) {
                // A path whose source segment reports vertical is counted in horizontal and every
                // other path in vertical; only paths are counted.
                if (((OrthogonalPath) shape).getSource().getOrientation().isVertical()) {
                    horizontal++;
                    continue;
                }
                vertical++;
            }
        }

        // Ties, including the case with no paths at all, give 1.
        if (vertical < horizontal) {
            result = 0;
        }

        return result;
    }

    /**
     * Copy the positions from the solved segment obstacles into the
     * `edge segment`, which is the actual segment in the paths, and
     * adjust the spacings of the segments.
     */
    private final void finalizePositions() {
        // first adjust all polygon segments
        Iterator segIter = getShapes().iterator();

        // Polygon side ranges are set before any path is clamped, because updateEndSegments reads
        // the neighbors' min and max positions. applyResults runs last, so it sees the final
        // positions.
        while (segIter.hasNext()) {
            RoutingShape shape = (RoutingPath) segIter.next();

            if (shape.isPolygon()) {
                alignCycleSides((SegmentCycle) shape);
            }
        }

        segIter = getShapes().iterator();
        while (segIter.hasNext()) {
            RoutingShape shape = (RoutingPath) segIter.next();

            if (shape.isConnector()) {
                clampEndpoints((OrthogonalPath)shape);
            }
        }

        applyResults();
    }

    /**
     * Clamp the end points of a path so that its end segments end at precisely the
     * fixed nodes (i.e., container segments) they are connected to.
     *
     * @param path The path whose endpoints are to be clamped.
     */
    private final void clampEndpoints(final OrthogonalPath path) {
        // The path needs at least one segment, since this first next() has no hasNext() guard.
        Iterator iter = path.getSegments().iterator();
        OrientedSegment fixedSegment = null;

        RoutingSegment previous = null;
        RoutingSegment next =  (RoutingSegment) iter.next();

        boolean endSegment = true;
        // Each pass makes previous span from the segment before it (the source on the first pass)
        // to the segment after it. Example: source at 0 and segments s0 at 5, s1 at 8, s2 at 12
        // give s0 from 0 to 8 and s1 from 5 to 12; after the loop s2 runs from 8 to the target.
        while (iter.hasNext()) {
            fixedSegment = previous;
            previous = next;

            next = (RoutingSegment) iter.next();
            // first segment get position of the source fixed segment
            if (endSegment) {
                endSegment = false;
                fixedSegment = path.getSource();

                TSSystem.tsAssert(fixedSegment != null, "egde has not source connected segment.");
            }

            // set positions
            previous.setStartPos(fixedSegment.getFixedPos());
            previous.setEndPos(next.getFixedPos());
            // Start and end were just set from positions, so the stored direction may no longer
            // match; ensureOrientation reverses it when the two disagree.
            ensureOrientation(previous);
        }

        // the target segment positions
        fixedSegment = path.getTarget();
        // If there is just one segment, then it has to keep
        // its `coincidentness` with source, so we connect it
        // to the source.
        if (path.getSegmentCount() == 1) {
            // With one segment the loop never runs and previous is still null, so the source takes
            // its place.
            previous = (RoutingSegment)path.getSource();
        }

        TSSystem.tsAssert((fixedSegment != null), "egde has not source connected segment.");
        // set positions
        next.setStartPos(previous.getFixedPos());
        next.setEndPos(fixedSegment.getFixedPos());
        ensureOrientation(next);

        // Update end segments, if needed
        updateEndSegments(path);
    }

    /**
     * Moves the first and last segments of a path onto the range of their
     * neighbor segments when they lie slightly outside of it.
     *
     * @param path The path to update.
     */
    private void updateEndSegments(final OrthogonalPath path) {
        RoutingSegment next;
        RoutingSegment previous;
        RoutingSegment endSegment = path.getFirstSegment();
        OrientedSegment fixedSegment = endSegment.getSourceNeighbor();
        double difference = 0;
        double deltaEps = epsilon * 2.0;

        // Check if the first level is connected to its nearest neighbors.
        if ((endSegment != null) && (fixedSegment != null)) {

            double levelPosition = endSegment.getFixedPos();

            // Snaps only when the end segment lies outside the neighbor's [min, max] by at most 2
            // * epsilon; segments farther out are left as they are. Example: with epsilon 0.01 and
            // range [10, 20], position 20.015 snaps to 20 while 20.03 stays.
            if (((levelPosition < fixedSegment.getMinPos()) || (fixedSegment.getMaxPos() < levelPosition))
                    && (fixedSegment.getMinPos() <= (levelPosition + deltaEps))
                    && ((levelPosition - deltaEps) <= fixedSegment.getMaxPos())) {

                next = (RoutingSegment) endSegment.getNextOrTarget();
                difference = fixedSegment.getMinPos();

                if (levelPosition > difference) {
                    difference = fixedSegment.getMaxPos();
                }

                // A position below the range snaps to the minimum and one above it to the maximum.
                // The start of the following segment moves with it, so the path stays connected.
                endSegment.setFixedPos(difference);

                if (next != null) {
                    next.setStartPos(difference);
                }
            }
        }

        // Check if the last level is connected to its nearest neighbors.
        endSegment = path.getLastSegment();
        fixedSegment = endSegment.getTargetNeighbor();
        if ((endSegment != null) && (fixedSegment != null)) {

            double levelPosition = endSegment.getFixedPos();

            if (((levelPosition < fixedSegment.getMinPos()) || (fixedSegment.getMaxPos() < levelPosition))
                 && (fixedSegment.getMinPos() <= (levelPosition + deltaEps))
                    && ((levelPosition - deltaEps) <= fixedSegment.getMaxPos())) {

                // Mirrors the source end: here the segment before the last one has its end moved.
                previous = (RoutingSegment) endSegment.getPrevOrSource();
                difference = fixedSegment.getMinPos();

                if (levelPosition > difference) {
                    difference = fixedSegment.getMaxPos();
                }

                endSegment.setFixedPos(difference);

                if (previous != null) {
                    previous.setEndPos(difference);
                }
            }
        }
    }

    /**
     * Ensures the min and max positions of all cycle segments are correct.
     * @param  poly
     */
    private final void alignCycleSides(final SegmentCycle poly) {

        // The first and third sides run between the fourth and second sides, and the fourth and
        // second sides run between the first and third. Each side's range is therefore bounded by
        // the two sides across from it.
        poly.getFirstSide().setMinPos(poly.getFourthSide().getFixedPos());
        poly.getFirstSide().setMaxPos(poly.getSecondSide().getFixedPos());

        poly.getThirdSide().setMinPos(poly.getFourthSide().getFixedPos());
        poly.getThirdSide().setMaxPos(poly.getSecondSide().getFixedPos());

        poly.getFourthSide().setMinPos(poly.getFirstSide().getFixedPos());
        poly.getFourthSide().setMaxPos(poly.getThirdSide().getFixedPos());

        poly.getSecondSide().setMinPos(poly.getFirstSide().getFixedPos());
        poly.getSecondSide().setMaxPos(poly.getThirdSide().getFixedPos());
    }

    /**
     * Ensures the start and end points of a segment are in correct order.
     * @param  segment
     */
    private final void ensureOrientation(final RoutingSegment segment) {
        // reverse the direction if the positions are out of order.
        if ((segment.isIncreasing() &&
             (segment.getStartPos() > segment.getEndPos()))

            ||

            (segment.isDecreasing() &&
             (segment.getStartPos() < segment.getEndPos()))) {

            // A segment with equal start and end is never reversed.
            segment.getDirection().reverse();
        }
    }

    /**
     * Ensures each cycle segments maintains min spacing. However if the
     * segments are fixed in the planned positions, we still have to adjust
     * the positions to maintain spacing required between lines.
     */
    private final void adjustSegments() {
        // first adjust all polygon segments
        Iterator segIter = getShapes().iterator();

        while (segIter.hasNext()) {
            RoutingShape shape = (RoutingPath) segIter.next();

            // Polygon sides are widened before path segments. Connection segments on paths take
            // their bounds from their neighbors' positions instead of being widened.
            if (shape.isPolygon()) {
                SegmentCycle poly = (SegmentCycle) shape;
                adjustSegment(poly.getFourthSide());
                adjustSegment(poly.getFirstSide());
                adjustSegment(poly.getSecondSide());
                adjustSegment(poly.getThirdSide());
            }
        }

        // then adjust the path segments
        boolean vertical = orientation.isVertical();

        segIter = getShapes().iterator();
        while (segIter.hasNext()) {
            RoutingShape shape = (RoutingPath) segIter.next();

            if (shape.isConnector()) {
                for (Iterator iter = shape.getSegments().iterator(); iter.hasNext();) {
                    RoutingSegment segment = (RoutingSegment)iter.next();
                    if ((vertical == segment.isHorizontal())) {
                        if (segment.isConnectionSegment()) {
                            setSegmentBounds(segment);
                        } else {
                            adjustSegment(segment);
                        }
                    }
                }
            }
        }
        TSSystem.tsAssert(validateData(), "incorrect output data.");
    }

    /**
     * Ensures the segment maintains min spacing. However if the
     * segment is fixed in the planned positions, we still have to adjust
     * its position to maintain spacing required between lines.
     *
     * @param segment The cycle segment to be adjusted.
     */
    private final void adjustSegment(final RoutingSegment segment) {
        // Acts only on segments matching the current phase flag whose range is longer than
        // epsilon; shorter segments keep their ends.
        if (segment.isHorizontal() == orientation.isVertical() && (epsilon < segment.getMaxPos() - segment.getMinPos())) {

            // Each end grows by its spacing less epsilon, and never by a negative amount. Example:
            // low spacing 3, high spacing 5 and epsilon 0.01 turn an increasing segment from 10 to
            // 20 into one from 7.01 to 24.99.
            double inceasing = Math.max(0, segment.getLowSpacing() - epsilon);
            double decreasing = Math.max(0, segment.getHighSpacing() - epsilon);

            if (epsilon > (segment.getMaxPos() + decreasing) - (segment.getMinPos() - inceasing)) {
                double centerPos = (segment.getMaxPos() + segment.getMinPos()) / 2;
                segment.setStartPos(centerPos);
                segment.setEndPos(centerPos);
            } else {
                // After ensureOrientation an increasing segment starts at its low end, so the low
                // spacing moves the start; a decreasing segment swaps the two ends.
                if (segment.isIncreasing()) {
                    segment.setStartPos(segment.getStartPos() - inceasing);
                    segment.setEndPos(segment.getEndPos() + decreasing);
                } else {
                    segment.setStartPos(segment.getStartPos() + decreasing);
                    segment.setEndPos(segment.getEndPos() - inceasing);
                }
            }
        }
    }

    /**
     * Sets the min and max positions of a connection segment from its
     * neighbor segments.
     *
     * @param segment The connection segment.
     */
    private void setSegmentBounds(final RoutingSegment segment) {
        OrientedSegment highBound = null;
        OrientedSegment lowBound = null;

        double lowPos = 0;
        double highPos = 0;

        boolean increasing = segment.isIncreasing();

        // By default the current range is widened by each spacing less epsilon; a neighbor that is
        // present replaces the matching end with its fixed position.
        lowPos = segment.getMinPos() - Math.max(0, segment.getLowSpacing() - epsilon);
        highPos = segment.getMaxPos() + Math.max(0, segment.getHighSpacing() - epsilon);

        // For an increasing segment the source neighbor bounds the low end and the target neighbor
        // bounds the high end; a decreasing segment swaps them.
        if (increasing) {
            lowBound = segment.getSourceNeighbor();
            highBound = segment.getTargetNeighbor();
        } else {
            highBound = segment.getSourceNeighbor();
            lowBound = segment.getTargetNeighbor();
        }

        if (lowBound != null) {
            lowPos = lowBound.getFixedPos();
        }

        if (highBound != null) {
            highPos = highBound.getFixedPos();
        }

        // An inverted range is accepted only when at least one neighbor is missing, and it is then
        // collapsed to a single position.
        if (lowPos > highPos) {
            TSSystem.tsAssert((lowBound == null || highBound == null), "wrong setting of the end polygon segments");

            if ((lowBound != null) == increasing) {
                highPos = lowPos;
            } else {
                lowPos = highPos;
            }
        }

        segment.setMinPos(lowPos);
        segment.setMaxPos(highPos);

    }

    /**
     * Print the shapes of this separation.
     *
     * @param newLine If <em>true</em> a line break is printed at the end.
     *
     * Precondition: None.
     *
     * Postcondition: No modifications to this algorithm.
     */
    public void printSeparation(final boolean newLine) {
        if (this != null) {
            System.out.print("Output segment separation::");
            Iterator iter = ((SeparationContext)getContext()).getSegmentList().iterator();

            if (iter.hasNext()) {
                System.out.print("\n shape list::\n");

                while (iter.hasNext()) {
                    ((RoutingPath)iter.next()).dump(true);
                }
            }
        }

        System.out.print("\n Output segment separation.");

        if (newLine) {
            System.out.println("");
        }
    }

    /**
     * Print a list of groups segment.
     *
     * @param newLine If <em>true</em> a line break is printed at the end.
     *
     * Precondition: None.
     *
     * Postcondition: No modifications to this algorithm.
     */
    public void printGroups(final boolean newLine) {
        SegmentGroup group = null;
        OrientedSegment segment = null;

        Iterator iter = getShapes().iterator();
        System.out.println("\noutput groups::");
        while (iter.hasNext()) {
            Iterator segIter = ((RoutingShape) iter.next()).getSegments().iterator();
            while (segIter.hasNext()) {
                segment = (RoutingSegment) segIter.next();
                group = segment.getGroup();
                // Each group is printed once, at the segment that findSegment returns for that
                // orientation.
                if (group != null && segment == group.findSegment(segment.isHorizontal())) {
                    System.out.println("new group::");
                    printSegmentList(group.getSegments(), true);

                    group.dumpFiltered(segment.isHorizontal(), true);
                }
            }
        }

        if (newLine) {
            System.out.println("");
        }
    }

    /**
     * Print the locked segments.
     *
     * @param newLine If <em>true</em> a line break is printed at the end.
     *
     * Precondition: None.
     *
     * Postcondition: No modifications to this algorithm.
     */
    public void printLockedSegments(final boolean newLine) {
        OrientedSegment segment = null;

        Iterator iter = getShapes().iterator();
        System.out.println("\nlocked segments::");
        while (iter.hasNext()) {
            Iterator segIter = ((RoutingShape) iter.next()).getSegments().iterator();
            while (segIter.hasNext()) {
                segment = (RoutingSegment) segIter.next();

                if (isLocked( segment)) {
                    segment.printSegment(true);
                }
            }
        }

        if (newLine) {
            System.out.println("");
        }
    }

    /**
     * Print a list of all groups in the context.
     *
     * @param newLine If <em>true</em> a line break is printed at the end.
     *
     * Precondition: None.
     *
     * Postcondition: No modifications to this algorithm.
     */
    public void printGroupList(final boolean newLine) {
        Iterator iter = ((SeparationContext) getContext()).getGroups().iterator();
        System.out.println("\noutput group list::");
        while (iter.hasNext()) {
            printSegmentList((List) iter.next(), newLine);
        }
        System.out.println("\n\n");

        if (newLine) {
            System.out.println("");
        }
    }

    /**
     * Print the segments of the current phase.
     *
     * @param newLine If <em>true</em> a line break is printed at the end.
     *
     * Precondition: None.
     *
     * Postcondition: No modifications to this algorithm.
     */
    public void printSegments(final boolean newLine) {
        printSegmentList(segments, newLine);
    }


    /**
     * Print a list of segments.
     *
     * @param list The segments.
     * @param newLine If <em>true</em> a line break is printed at the end.
     *
     * Precondition: None.
     *
     * Postcondition: No modifications to this algorithm.
     */
    public void printSegmentList(final List list, final boolean newLine) {
        OrientedSegment segment = null;

        if (list != null) {
            System.out.print("Output segment list::");

            for (Iterator iter = list.iterator(); iter.hasNext();) {
                segment = (OrientedSegment) iter.next();
                segment.printSegment(true);
            }
        }

        System.out.print("\n Output segment list end.");

        if (newLine) {
            System.out.println("");
        }
    }


    /**
     * Print an obstacle graph.
     *
     * @param graph The obstacles graph.
     * @param newLine If <em>true</em> a line break is printed at the end.
     *
     * Precondition: None.
     *
     * Postcondition: No modifications to this algorithm.
     */
    private void printObstacleGraph(final ObstacleNodeGraph graph, final boolean newLine) {
        if (graph != null) {
            System.out.print("obstacle graph::");
            List orderedList = new Vector(((TSGraph) graph).numberOfNodes());

            for (Iterator iter = ((TSGraph) graph).nodes().iterator(); iter.hasNext();) {
                orderedList.add(iter.next());
            }

            Collections.sort(orderedList, new Comparator() {
                public int compare(Object obj1, Object obj2) {
                    int id1 = ((RoutingSegment) ((ObstacleNode) obj1).getObstacle()).getId();
                    int id2 = ((RoutingSegment) ((ObstacleNode) obj2).getObstacle()).getId();

                    if (id1 == id2) {
                        return 0;
                    } else if (id1 < id2) {
                        return -1;
                    }

                    return 1;
                }
            });

            ObstacleNode source = null;

            OrientedSegment segment = null;

            SegmentCoordinateProvider extentProvider = new SegmentCoordinateProvider();
            for (Iterator iter = orderedList.iterator(); iter.hasNext();) {
                source = (ObstacleNode) iter.next();
                segment = (RoutingSegment) source.getObstacle();

                System.out.print("\n\t");
                System.out.print(segment.getId() + "["
                                 + extentProvider.getStart(segment) + ", "
                                 + extentProvider.getEnd(segment) + "; "
                                 + segment.getFixedPos () + "]" + ":: ");

                for (Iterator iterEdge = ((TSGraph) graph).edges().iterator(); iterEdge.hasNext();) {
                    TSEdge edge = (TSEdge) iterEdge.next();

                    if (((ObstacleNode) edge.getSourceNode()) == source) {
                        segment = (RoutingSegment) (((ObstacleNode) edge.getTargetNode()).getObstacle());
                        System.out.print(segment.getId() + "["
                                         + extentProvider.getStart(segment) + ", "
                                         + extentProvider.getEnd(segment) + "; "
                                         + segment.getFixedPos () + "]" + ":: ");


                    }
                }

                System.out.print(".");
            }

            System.out.print("\nedge list:: ");

            for (Iterator iter = ((TSGraph) graph).edges().iterator(); iter.hasNext();) {
                TSEdge edge = (TSEdge)iter.next();
                ObstacleNode orderedSource = (ObstacleNode) edge.getSourceNode();
                ObstacleNode orderedTarget = (ObstacleNode) edge.getTargetNode();

                System.out.print("   " + (((RoutingSegment)orderedSource.getObstacle()).getId() + ".." + ((RoutingSegment)orderedTarget.getObstacle()).getId()));
            }

            System.out.print("\n obstacle graph end.");

            if (newLine) {
                System.out.println("");
            }
        }
    }

    /**
     * Tests data of this separation algorithm.
     * @return The validation result.
     */
    public boolean validateData() {
        boolean result = true;

        Iterator iter = ((SeparationContext) getContext()).getSegmentList().iterator();

        if (iter.hasNext()) {
            // Stops at the first failing shape, and an empty list passes.
            while (result && iter.hasNext()) {
                RoutingShape shape = (RoutingShape) iter.next();
                if (shape.isConnector()) {
                    result = validatePath((OrthogonalPath) shape);
                } else {
                    result = shape.checkGeometry();
                }
            }
        }

        return result;
    }


    public boolean validatePath(final OrthogonalPath path) {
        boolean result = true;

        OrientedSegment first = path.getSource();
        OrientedSegment last = path.getTarget();
        if (first != null && last != null) {
            OrientedSegment firstSeg = path.getSegment(0);
            // The first segment must start exactly at the source's position, with no tolerance,
            // and lie within the source's range widened by epsilon. The last segment must meet the
            // same rule at the target.
            if (firstSeg.getStartPos() != first.getFixedPos() ||
                !(first.getMinPos() - epsilon <= firstSeg.getFixedPos()) ||
                !(first.getMaxPos() + epsilon >= firstSeg.getFixedPos())) {
                result = false;

                if (verbose) {
                    System.out.println("\n has not correct source connection:");
                    System.out.print("\tsource path       : ");
                    firstSeg.printSegment(true);
                    firstSeg.getContainer().dump(true);
                    System.out.print("\tconnection segment: ");
                    first.printSegment(true);
                    first.getContainer().dump(true);
                    last.getContainer().dump(true);
                }

                TSSystem.tsAssert(false, "has not correct source connection");
            }

            OrientedSegment lastSeg = path.getSegment(path.getSegments().size() - 1);
            if (lastSeg.getEndPos() != last.getFixedPos() ||
                !(last.getMinPos() - epsilon <= lastSeg.getFixedPos()) ||
                !(last.getMaxPos() + epsilon >= lastSeg.getFixedPos())) {

                result = false;
                if (verbose) {
                    System.out.println("\n has not correct target connection:");
                    System.out.print("\ttarget path : ");
                    lastSeg.printSegment(true);
                    lastSeg.getContainer().dump(true);
                    System.out.print("\tconnection segment: ");
                    last.printSegment(true);
                    last.getContainer().dump(true);
                    first.getContainer().dump(true);
                }

                TSSystem.tsAssert(false, "has not correct target connection");
            }

            Iterator iter = path.getSegments().iterator();
            // Any coordinate of magnitude 1e10 or more counts as invalid.
            double maxValue = 1e10;

            while (result && iter.hasNext()) {
                OrientedSegment segment = (OrientedSegment) iter.next();
                if (segment.getFixedPos() >= maxValue ||
                    segment.getFixedPos() <= -maxValue) {
                    if (debug) {
                        path.dump(true);
                    }
                    result = false;
                    TSSystem.tsAssert(false, "wrong coordinate of the path shape");
                }

            }
        } else {
            result = false;
            // A path without a source or target fails; this assertion fires only while debug is
            // on.
            TSSystem.tsAssert(!debug, "path shape has not connection segments");
        }

        return result;
    }

    /**
     * Tests the output of this separation algorithm.
     * @return The validation result.
     */
    public boolean validateOutput() {
        boolean result = true;

        for (Iterator iter = getShapes().iterator(); result && iter.hasNext();) {
            result = ((RoutingShape) iter.next()).checkGeometry();
        }

        if (result && getSegmentsList() != null) {
            for (Iterator iter = getSegmentsList().iterator(); result && iter.hasNext();) {
                result = ((OrientedSegment) iter.next()).isGeometryValid();
            }
        }

        return result;
    }

    /**
     * Tests the constraint graphs of the context.
     * @return The validation result.
     */
    public boolean validateConstraintGraphs() {
        boolean result = true;

        SeparationContext context = (SeparationContext) getContext();

        // &= evaluates both graphs even when the first one fails.
        result &= validateConstraints(context.getLeftConstraints(), true);
        result &= validateConstraints(context.getRightConstraints(), false);

        return result;
    }


    /**
     * Tests the segment groups of this separation algorithm.
     * @return The validation result.
     */
    public boolean validateGroups() {
        boolean result = true;

        HashSet shapes = new HashSet();

        for (Iterator iter = getShapes().iterator(); result && iter.hasNext();) {
            RoutingShape next = (RoutingShape) iter.next();
            Iterator segmentIter = next.getSegments().iterator();
            shapes.add(next);

            while (result && segmentIter.hasNext()) {
                OrientedSegment nextSegment = (OrientedSegment) segmentIter.next();

                result = validateSegment(nextSegment);
            }
        }

        for (Iterator groupIter = ((SeparationContext) getContext()).getGroups().iterator(); result && groupIter.hasNext();) {
            SegmentGroup group = (SegmentGroup)groupIter.next();
            for (Iterator segIter = group.getSegments().iterator(); result && segIter.hasNext();) {
                OrientedSegment segment = (OrientedSegment)segIter.next();
                // The shape of each group segment must be in the context's shape list.
                result = shapes.contains(segment.getContainer());
                if (verbose && !result) {
                    segment.printSegment(true);
                    System.out.println("segment grouped:: " + isLocked(segment));
                    segment.getContainer().dump(true);
                }
            }

            TSSystem.tsAssert(result, "wrong group setting:: input shape list did not contain segment owner shape.");
        }

        return result;
    }

    /**
     * Tests the group and lock setting of a segment.
     * @return The validation result.
     */
    public boolean validateSegment(final OrientedSegment segment) {
        boolean result = true;

        if (segment.getGroup() != null) {
            result = segment.getGroup().containsSegment(segment);

            if (verbose && !segment.getGroup().hasOwnedSegment()) {
                segment.printSegment(true);
                System.out.println("segment locked:: " + isLocked(segment));
                segment.getGroup().dump(true);
                segment.getContainer().dump(true);
            }
            TSSystem.tsAssert(segment.getGroup().containsSegment(segment), "owner group did not contain segment.");

            result &= segment.getGroup().hasOwnedSegment();



            if (verbose && !segment.getGroup().hasOwnedSegment()) {
                segment.printSegment(true);
                System.out.println("segment locked:: " + isLocked(segment));
                segment.getGroup().dump(true);
                segment.getContainer().dump(true);
            }
            TSSystem.tsAssert(segment.getGroup().hasOwnedSegment(), "wrong group.");

        }

        if (verbose) {
            if (segment.getGroup() != null && isLocked(segment)) {

                segment.printSegment(true);
                System.out.println("segment locked:: " + isLocked(segment));
                segment.getGroup().dump(true);
                segment.getContainer().dump(true);

            }
        }

        // A segment may not be both grouped and locked.
        result &= (segment.getGroup() == null || !isLocked(segment));

        TSSystem.tsAssert((segment.getGroup() == null || !isLocked(segment)), "segment is locked and some group contain them.");

        return result;
    }


    /**
     * Tests a constraint graph of the context.
     * @return The validation result.
     */
    public final boolean validateConstraints(final com.ralrotro.algorithm.layout.jlayout.routing.constraints.ConstraintGraph constraintGraph, final boolean vertical) {
        boolean result = true;

        SeparationContext context = (SeparationContext) getContext();

        for (Iterator iter = ((TSGraph) constraintGraph).nodes().iterator(); result && iter.hasNext();) {
            TSNode node = (TSNode) iter.next();

            result &= (node.getUserObject() == null ||
                       node.getUserObject() instanceof RoutingSegment);

            TSSystem.tsAssert((node.getUserObject() == null ||
                    node.getUserObject() instanceof RoutingSegment),
                "wrong setting of the segment.");

            result &= (node.getUserObject() == null ||
            ((RoutingSegment) node.getUserObject()).isVertical() == vertical);

            TSSystem.tsAssert((node.getUserObject() == null ||
                    ((RoutingSegment) node.getUserObject()).isVertical() == vertical),
                    "segment of the constraint graph is wrong orientation.");

        }

        ConstraintEdge edge = null;
        OrientedSegment source = null;
        OrientedSegment target = null;

        for (Iterator iter = ((TSGraph) constraintGraph).edges().iterator(); iter.hasNext();) {
            edge = (ConstraintEdge) iter.next();

            result &= (edge.getUserObject() == null ||
                       edge.getUserObject() instanceof Double);

            TSSystem.tsAssert((edge.getUserObject() == null ||
                    edge.getUserObject() instanceof Double),
                "wrong setting of the edge value.");

            source = context.getSegmentForNode(edge.getSourceNode());
            target = context.getSegmentForNode(edge.getTargetNode());

            // Every edge must already be satisfied, meaning target minus source is at least the
            // edge weight.
            result &= (target.getFixedPos() - source.getFixedPos() >= edge.getWeight());

            TSSystem.tsAssert(target.getFixedPos() - source.getFixedPos() >= edge.getWeight(),
                "incorrect edge constraint.");
        }

        return result;
    }

    /**
     * Tests that no obstacle graph edge joins overlapping segments in the
     * wrong order.
     * @return The validation result.
     */
    private boolean checkObstacleEdges() {

        boolean result = true;

        if (obstacleGraph != null) {
            OrientedSegment source = null;
            OrientedSegment target = null;
            TSEdge edge = null;

            for (Iterator iter = ((TSGraph) obstacleGraph).edges().iterator(); result && iter.hasNext();) {
                edge = (TSEdge) iter.next();
                source = (RoutingSegment)((ObstacleNode) edge.getSourceNode()).getObstacle();
                target = (RoutingSegment)((ObstacleNode) edge.getTargetNode()).getObstacle();

                // Fails only when source lies above target and their [min, max] ranges overlap
                // strictly. Example: source at 12 over [0, 5] and target at 10 over [3, 8] fail,
                // while ranges that only touch at one end pass.
                result = !(source.getFixedPos() > target.getFixedPos()) ||
                          !(source.getMinPos() < target.getMaxPos()) ||
                          !(target.getMinPos() < source.getMaxPos());

                if (!result) {
                    System.out.println("source segment:: ");
                    source.printSegment(true);
                    System.out.println("target segment:: ");
                    target.printSegment(true);
                    source.getContainer().dump(true);
                    target.getContainer().dump(true);
                }
            }
        }
        return result;
    }
}
