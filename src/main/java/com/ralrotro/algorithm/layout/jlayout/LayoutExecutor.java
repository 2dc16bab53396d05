/*
 * Turns a service request into one layout or routing run on the context graph. run reads the
 * operation and style from the ServiceLayoutParameters context and registers a fresh LayoutOutput
 * as the result. It also gathers movable connectors into a field that only the grid and routing
 * runs pass on. Each layout style resolves a constraint manager, builds its own LayoutParameters
 * and executes a newly created algorithm object with them as context. Only the orthogonal and
 * hierarchical runs copy parts of the algorithm result into the output. Before dispatching, run
 * checks through LayoutUtil.checkCondition that the graph manager is not firing events and the
 * graph is not notifying geometry changes.
 */
package com.ralrotro.algorithm.layout.jlayout;

import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.grid.GridLayout;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.HierarchicalLayoutFactory;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.HierarchicalLayoutRunner;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.NodeIntMap;
import com.ralrotro.algorithm.layout.jlayout.orthogonal.OrthogonalLayout;
import com.ralrotro.algorithm.layout.jlayout.orthogonal.OrthogonalLayoutSetup;
import com.ralrotro.algorithm.layout.jlayout.orthogonal.OrthogonalEdgeHolder;
import com.ralrotro.algorithm.layout.jlayout.routing.OrthogonalEdgeRouter;
import com.ralrotro.algorithm.layout.jlayout.routing.DefaultRoutingSettings;
import com.ralrotro.algorithm.layout.jlayout.symmetric.SymmetricLayoutRunner;
import com.ralrotro.algorithm.layout.jlayout.symmetric.SymmetricLayoutSetup;
import com.ralrotro.algorithm.layout.jlayout.util.LayoutUtil;
import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.event.TSBaseEventManager;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.service.ConstraintManager;
import com.ralrotro.service.layout.TSLayoutConstraintManager;
import com.ralrotro.service.layout.jlayout.TSGeneralLayoutInputTailor;
import com.ralrotro.service.layout.jlayout.TSRoutingInputTailor;
import com.ralrotro.service.layout.jlayout.TSSeparationConstraint;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Layout executor used to execute the layout algorithms in the service layer. LayoutExecutor
 * makes a layout by calling different layout algorithms according to the service data
 * controls.
 */
public class LayoutExecutor extends AbstractLayoutContext {
    /**
     * Assigned at the start of run, and every run* method and collectMovableConnectors read the
     * service input through it, so none of them can work before run has set it.
     */
    private ServiceLayoutParameters input = null;
    /**
     * Created anew in each run and handed to setResult before any algorithm executes, so the
     * caller's result is this same object, later filled by the orthogonal or hierarchical run.
     */
    private LayoutOutput output = null;
    /**
     * Starts as the shared empty set and is replaced by a new HashSet in each run; only
     * runGridLayout and runRoutingLayout pass it into their algorithm input.
     */
    private Set movableConnectors = Collections.EMPTY_SET;

    /**
     * Order matters here: this.input must be set before collectMovableConnectors, which reads the
     * service input, and the output must be registered before the chosen run writes into it.
     */
    protected void run() {
        this.input = (ServiceLayoutParameters)getContext();
        output = new LayoutOutput();
        setResult(output);

        collectMovableConnectors();

        // An operation other than 1000 or 1001, or a style other than 3, 1, 6 or 2, runs nothing
        // and leaves the output with its empty list and null map.
        int operation = input.readOperation();
        int layoutStyle = input.readLayoutStyle();

        LayoutUtil.checkCondition(!((TSBaseEventManager)getGraph().getOwnerGraphManager().
                                 getEventManager()).isFiringEvents());
        LayoutUtil.checkCondition(!getGraph().isGeometryChangeNotified());
        // Operation 1000 runs a layout style, operation 1001 runs routing only.
        if (operation == 1000) {
            //Check which layout style to run in the service layer.

            if (layoutStyle == 3) {
                runSymmetricLayout();

            } else if (layoutStyle == 1) {
                runHierarchicalLayout();

            } else if (layoutStyle == 6) {
                runGridLayout();

            } else if (layoutStyle == 2) {
                runOrthogonalLayout();
            }

        } else if (operation == 1001) {
            runRoutingLayout();
        }
    }

    /**
     * Run orthogonal layout.
     */
    private void runOrthogonalLayout() {
        // A missing constraint manager is replaced by a new TSLayoutConstraintManager for this run
        // only; it is not stored back into the context, and the other layout styles do the same.
        ConstraintManager constraintManager = getConstraintManager();
        if (constraintManager == null) {
            constraintManager = new TSLayoutConstraintManager();
        }


        LayoutEdgeUtils.restoreExpandedLayout(getGraph(), getNodes());

        //Run the orthogonal layout.
        LayoutAlgorithm alg = new OrthogonalLayout();
        LayoutParameters orthData;
        // The orthogonal parameters come from the service input, but the incremental flag and node
        // list are then overwritten from this executor's own context; a null node list becomes an
        // empty list in setNodes.
        orthData = OrthogonalLayoutSetup.buildLayoutData(input.getServiceInput(),
                                       getGraph(), constraintManager);
        orthData.setIncremental(getIncremental());
        orthData.setNodes(getNodes());

        alg.setContext(orthData);
        alg.execute();

        // Only the orthogonal run fills the output list; the hierarchical run fills the output map.
        // The symmetric and grid runs leave both unset.
        output.setList( ((OrthogonalEdgeHolder)alg.getResult()).getEntries());
    }

    /**
     * Run symmetric layout.
     */
    private void runSymmetricLayout() {
        // Every layout style calls this before building its input, so expanded nodes fit their
        // nested graphs. The routing run does not.
        LayoutEdgeUtils.restoreExpandedLayout(getGraph(), getNodes());

        ConstraintManager constraintManager = getConstraintManager();
        if (constraintManager == null) {
            constraintManager = new TSLayoutConstraintManager();
        }
        //Run the layout.
        LayoutAlgorithm alg = new SymmetricLayoutRunner();
        // Built from the service input like the orthogonal parameters; the symmetric algorithm's
        // result is never read, so only its changes to the graph count.
        LayoutParameters symData = SymmetricLayoutSetup.createInput(input.getServiceInput(),
                                        getGraph(), constraintManager);
        symData.setIncremental( getIncremental());
        symData.setNodes(getNodes());
        alg.setContext(symData);
        alg.execute();
    }

    /**
     * Run hierarchical layout.
     */
    private void runHierarchicalLayout() {
        LayoutEdgeUtils.restoreExpandedLayout(getGraph(), getNodes());

        ConstraintManager constraintManager = getConstraintManager();
        if (constraintManager == null) {
            constraintManager = new TSLayoutConstraintManager();
        }

        //Run the layout.
        LayoutParameters input;

        // The local variable named input hides the field, so the service input must be reached as
        // this.input on this line.
        input = HierarchicalLayoutFactory.createLayout(this.input.getServiceInput(), getGraph(), constraintManager);
        input.setIncremental(getIncremental());
        input.setNodes(getNodes());

        LayoutAlgorithm alg = new HierarchicalLayoutRunner();
        alg.setContext(input);
        alg.execute();

        // The hierarchical result must be a NodeIntMap. Its values become the output map.
        NodeIntMap levelMap = ((NodeIntMap)alg.getResult());

        // The output map is taken from the NodeIntMap's values; the NodeIntMap itself is not kept.
        output.setMap(levelMap.getValues());
    }

    /**
     * Run grid layout.
     */
    private void runGridLayout() {
        LayoutEdgeUtils.restoreExpandedLayout(getGraph(), getNodes());

        ConstraintManager constraintManager = getConstraintManager();
        if (constraintManager == null) {
            constraintManager = new TSLayoutConstraintManager();
        }
        //Run the layout.
        LayoutAlgorithm alg = new GridLayout();
        // Unlike the other styles, the grid parameters are not read from the service input:
        // incremental is forced true whatever the context says, compaction of components in
        // incremental mode is off, component detection is on, and the movable connectors collected
        // in run are passed in.
        LayoutParameters gridData = new LayoutParameters(getGraph(), constraintManager);
        gridData.setIncremental(true);
        gridData.setMovableConnectors(movableConnectors);
        gridData.setNodes(getNodes());
        gridData.setCompactComponentsInIncremental(false);
        gridData.setDetectComponents(true);
        alg.setContext(gridData);
        alg.execute();
    }

    /**
     * Run routing layout.
     */
    private void runRoutingLayout() {
        // Routing reads its settings through a TSRoutingInputTailor and fills a
        // DefaultRoutingSettings directly instead of a LayoutParameters.
        TSRoutingInputTailor inputTailor =
            new TSRoutingInputTailor(input.getServiceInput());

        //Run the router.
        LayoutAlgorithm alg = new OrthogonalEdgeRouter();
        DefaultRoutingSettings algInput = new DefaultRoutingSettings();
        algInput.setGraph( getGraph());
        algInput.setMovableConnectors(movableConnectors);

        //Set edge limits data.
        for (TSDEdge edge : (List<TSDEdge>)(List)((TSGraph)getGraph()).edges()) {
            algInput.setEdgeLeftLimit(edge,
                    LayoutEdgeUtils.getSourceAttachmentSide(input.getServiceInput(), edge));
            algInput.setEdgeRightLimit(edge,
                    LayoutEdgeUtils.getTargetAttachmentSide(input.getServiceInput(), edge));
        }

        //Set fixed positions and sizes of nodes.
        boolean fixedPositions = inputTailor.getFixedPositions();
        boolean fixedSizes = inputTailor.getFixedSizes();
        for (TSDNode node : (List<TSDNode>)(List)((TSGraph)getGraph()).nodes()) {
            // A node is fixed when either the graph-wide flag or its own per-node flag is set;
            // fixed positions feed setNodeAllSides and fixed sizes feed setNodeAllDirections.
            algInput.setNodeAllSides(node, fixedPositions ||
                                       inputTailor.getFixedPosition(node));
            algInput.setNodeAllDirections(node, fixedSizes ||
                                       inputTailor.getFixedSize(node));
        }

        // Each spacing is halved before it is passed on, for example a horizontal spacing between
        // edges of 20 gives a node spacing of 10; the edge spacings feed the node and edge
        // spacing, and the node spacings feed the horizontal and vertical spacing.
        algInput.setNodeSpacing(inputTailor.getHorizontalSpacingBetweenEdges() / 2);
        algInput.setEdgeSpacing(inputTailor.getVerticalSpacingBetweenEdges() / 2);
        algInput.setHorizontalSpacing(inputTailor.getHorizontalSpacingBetweenNodes() / 2);
        algInput.setVerticalSpacing(inputTailor.getVerticalSpacingBetweenNodes() / 2);
        algInput.setMinimumDistance(5);

        // Keeps the tailor's edge list in its own order but drops any edge not in this graph; the
        // HashSet is only a lookup set for retainAll.
        List edges = new LinkedList(inputTailor.getEdgeList());
        edges.retainAll(new HashSet(((TSGraph)getGraph()).edges()));
        algInput.addEdges(edges);

        List extraEdges = new LinkedList(inputTailor.getEdgeList());
        // The same tailor list is filtered again, this time keeping only the intergraph edges
        // reachable from this graph, and these go in as extra edges.
        extraEdges.retainAll(new HashSet(LayoutEdgeUtils.getReachableIntergraphEdges(getGraph())));
        algInput.addExtraEdges(extraEdges);

        alg.setContext(algInput);
        alg.execute();
    }

    /**
     * Adds at most one horizontal and one vertical separation constraint per edge, each with the
     * source node in the first list, the target node in the second, spacing 40 and strength
     * Integer.MAX_VALUE.
     */
    private void addSeparationConstraints(ConstraintManager constraintManager) {
        for (TSDEdge edge : (List<TSDEdge>)(List)((TSGraph)getGraph()).edges()) {
            double sourceXOffset = 0d;
            double targetXOffset = 0d;
            double sourceYOffset = 0d;
            double targetYOffset = 0d;
            // Assumes a minimum edge length of 40.
            double im = 40d;
            int strength = Integer.MAX_VALUE;
            if (edge.getSourceConnector() != null) {
                TSConnector connector = edge.getSourceConnector();
                // An end offset is the connector's constant offset plus its proportional offset
                // times 40, for example 10 + 0.5 * 40 = 30; an end without a connector keeps 0.
                sourceXOffset = connector.getLocalConstantXOffset() +
                    connector.getProportionalXOffset() * im;
                sourceYOffset = connector.getLocalConstantYOffset() +
                    connector.getProportionalYOffset() * im;
            }

            if (edge.getTargetConnector() != null) {
                TSConnector connector = edge.getTargetConnector();
                targetXOffset = connector.getLocalConstantXOffset() +
                    connector.getProportionalXOffset() * im;
                targetYOffset = connector.getLocalConstantYOffset() +
                    connector.getProportionalYOffset() * im;
            }

            // Only the larger axis of each end's offset is kept and the other is zeroed; on a tie
            // the y offset is kept, so (30, 5) becomes (30, 0) and (5, 5) becomes (0, 5).
            if (Math.abs(sourceXOffset) <= Math.abs(sourceYOffset)) {
                sourceXOffset = 0d;
            } else {
                sourceYOffset = 0d;
            }

            if (Math.abs(targetXOffset) <= Math.abs(targetYOffset)) {
                targetXOffset = 0d;
            } else {
                targetYOffset = 0d;
            }

            TSDNode sourceNode = (TSDNode)edge.getSourceNode();
            TSDNode targetNode = (TSDNode)edge.getTargetNode();

            if (sourceXOffset != 0d || targetXOffset != 0d) {
                // The two tests exclude each other unless both offsets are 0, which the outer test
                // rules out: source -30 with target 0 passes only the first, source 30 with target
                // -30 passes only the second, and two nonzero offsets of the same sign add no
                // constraint.
                if (sourceXOffset <= 0d && targetXOffset >= 0d) {
                    TSSeparationConstraint constraint =
                        new TSSeparationConstraint(-1, strength,
                                                   2);
                    constraint.addNodeToFirstList(sourceNode);
                    constraint.addNodeToSecondList(targetNode);
                    constraint.setSpacing(im);
                    constraintManager.addConstraint(constraint);
                }

                if (sourceXOffset >= 0d && targetXOffset <= 0d) {
                    TSSeparationConstraint constraint =
                        new TSSeparationConstraint(-1, strength,
                                                   0);
                    constraint.addNodeToFirstList(sourceNode);
                    constraint.addNodeToSecondList(targetNode);
                    constraint.setSpacing(im);
                    constraintManager.addConstraint(constraint);
                }
            }

            if (sourceYOffset != 0d || targetYOffset != 0d) {
                // The y offsets follow the same rules as the x offsets above, with their own last
                // constructor arguments, 3 and 1.
                if (sourceYOffset <= 0d && targetYOffset >= 0d) {
                    TSSeparationConstraint constraint =
                        new TSSeparationConstraint(-1, strength,
                                                   3);
                    constraint.addNodeToFirstList(sourceNode);
                    constraint.addNodeToSecondList(targetNode);
                    constraint.setSpacing(im);
                    constraintManager.addConstraint(constraint);
                }

                if (sourceYOffset >= 0d && targetYOffset <= 0d) {
                    TSSeparationConstraint constraint =
                        new TSSeparationConstraint(-1, strength,
                                                   1);
                    constraint.addNodeToFirstList(sourceNode);
                    constraint.addNodeToSecondList(targetNode);
                    constraint.setSpacing(im);
                    constraintManager.addConstraint(constraint);
                }
            }
        }
    }

    /**
     * Builds a new set on each call, so connectors from an earlier run never carry over; every
     * connector on every node of the graph that the tailor reports as movable is added.
     */
    private void collectMovableConnectors() {
        movableConnectors = new HashSet();

        TSGeneralLayoutInputTailor connectorTailor =
            new TSGeneralLayoutInputTailor(input.getServiceInput(), getGraph());

        for (TSDNode node : (List<TSDNode>)(List)((TSGraph)getGraph()).nodes()) {
            for (TSConnector connector : (List<TSConnector>)(List)node.connectors()) {
                if (connectorTailor.getMovable(connector)) {
                    movableConnectors.add(connector);
                }
            }
        }
    }
}
