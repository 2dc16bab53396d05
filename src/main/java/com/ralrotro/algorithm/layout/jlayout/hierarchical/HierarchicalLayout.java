/*
 * Runs a layered layout of the graph in stages, each a LayoutAlgorithm that gets a fresh settings
 * object and whose result is read back. run repeats layering and first-pass coordinates until the
 * coordinate result is fulfilled and the node ordering is feasible. runLayoutPhases then rebuilds
 * the layered graph and applies placement and second-pass coordinates one or two times, chosen by
 * layout style and routing mode, and finishes with edge routing or clipping updates. The stages
 * share state through fields: layerAssignment feeds coordinates and ordering, layerOrder and
 * layeredGraph feed placement and routing, and coordinateResult's solver is reused by every
 * refinement pass.
 */
package com.ralrotro.algorithm.layout.jlayout.hierarchical;

import com.ralrotro.algorithm.layout.jlayout.AbstractLayoutContext;
import com.ralrotro.algorithm.layout.jlayout.LayoutEdgeUtils;
import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.coordinateassignment.ConstraintContainer;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.coordinateassignment.ConstraintCoordinateAssigner;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.coordinateassignment.ConstraintGraphBuilder;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.coordinateassignment.ConstraintSolverState;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.coordinateassignment.CoordinateAssignment;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.coordinateassignment.CoordinateAssignmentOptions;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.coordinateassignment.DirectionSettings;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.coordinateassignment.LayerCoordinateData;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.layeredgraph.LayeredGraph;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.layeredgraph.LayeredNode;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.layering.ConstrainedLayering;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.layering.LayeringSettings;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.ordering.CrossingMinimizer;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.ordering.FeasibleNodeList;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.ordering.LayerGraphCopier;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.ordering.LayerOrderer;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.ordering.LayerOrdererOptions;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.ordering.LayerOrderingInput;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.ordering.LayerOrderingSettings;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.ordering.NodeListHolder;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.ordering.NodeOrderer;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.ordering.OrderingParams;
import com.ralrotro.algorithm.layout.jlayout.routing.EdgeRouterBase;
import com.ralrotro.algorithm.layout.jlayout.routing.RoutingSettings;
import com.ralrotro.algorithm.layout.jlayout.routing.constraints.ConstraintGraph;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;
import com.ralrotro.service.TSConstraint;
import com.ralrotro.service.layout.TSSingleNodeListLayoutConstraint;
import com.ralrotro.service.layout.jlayout.TSWithinRangeConstraint;
import com.ralrotro.util.TSSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HierarchicalLayout extends AbstractLayoutContext {

    private HierarchicalLayoutConfig layoutContext;

    /**
     * Rebuilt by each buildLayeredGraph call; placement, refinement, adjacency mapping and layer
     * constraints all read the latest one.
     */
    private LayeredGraph layeredGraph = null;

    /**
     * Node list from the last NodeOrderer run; it may hold NodeGroup entries, which
     * applyFixedSides inspects.
     */
    private List layerOrder;

    /**
     * Per-layer order that LayerGraphCopier derives from layeredGraph and layerOrder, fed to
     * crossing minimization and refinement.
     */
    private List nodeOrder;

    /**
     * Layer index per node from the latest layering; each value indexes a bucket in
     * groupNodesByLayer, so values must be non-negative.
     */
    private NodeIntMap layerAssignment;

    /**
     * First-pass result; each refineLayout call reuses its solver, and routeEdges uses its
     * constraint system and constraint groups.
     */
    private ConstraintSolverState coordinateResult;

    // 0 for vertical, 1 for horizontal orientation
    private int orientation;

    /**
     * Maps each real node to the next real node in its layer; rebuilt by mapAdjacentNodes before
     * routing.
     */
    private Map adjacencyMap;

    /**
     * An empty graph skips every stage and yields an empty layer assignment; bounds are updated in
     * both cases.
     */
    protected void run() {
        // Get the layout context.
        if (!getGraph().nodes().isEmpty()) {
            layoutContext = (HierarchicalLayoutConfig) getContext();

            orientation = 0;

            // Example: level direction 1 keeps orientation 0, while 0 or 2 switch it to 1.
            if (layoutContext.getLevelDirection() == 0 || layoutContext.getLevelDirection() == 2) {
                orientation = 1;
            }
            
            // set the fulfillment attribute on all constraints that are part of this layout when building the layering
            for (final TSConstraint constraint : (List<TSConstraint>) getConstraintManager().getConstraints()) {
                // Every constraint is reset to fulfilled first, so checkConstraintFulfillment only
                // has to clear the flag on violated ones.
                constraint.setFulfilled(true);
            }
            
            // Must come after orientation is set, because only within-range constraints of the
            // current orientation are checked.
            checkConstraintFulfillment();

            // The loop condition short-circuits: runOrdering runs only once the coordinate result
            // is fulfilled, and the loop repeats until that result is fulfilled and the ordering
            // reports feasible. layerOrder therefore comes from a feasible ordering whenever the
            // loop exits.
            do {
                // Rank assignment.
                runLayering();
                // Coordinate assignment pass 1
                computeLayerCoordinates();
            } while (!coordinateResult.isFulfilled() || !runOrdering()); // Node ordering.

            // The different layout modes are implemented using only a different
            // number of layout stages using the
            // existing algorithms.
            runLayoutPhases();

            // The layer assignment from the last loop iteration is the result.
            setResult(layerAssignment);
        } else {
            // Return empty layer assignment.
            setResult(new NodeIntMap());
        }
        // set the bounds again in case nodes were resized
        getGraph().updateBounds();
    }

    //layering stage
    private void runLayering() {
        // Layering gets the whole graph, all constraints and the embedded nodes, and its
        // NodeIntMap result replaces layerAssignment.
        LayoutAlgorithm algorithm = new ConstrainedLayering();
        LayeringSettings context = new LayeringSettings();

        context.setGraph(getGraph());
        context.setConstraints(getConstraintManager().getConstraints());
        context.setNodeList(layoutContext.getEmbeddedNodes());
        context.setOrientation(layoutContext.getLevelDirection());
        context.setLevelAlignment(layoutContext.getLevelAlignment());
        context.setSpacing(layoutContext.getSpacing());

        algorithm.setContext(context);
        algorithm.execute();

        layerAssignment = (NodeIntMap) algorithm.getResult();
    }

    /**
     * allNodes picks every graph node instead of the embedded ones; when allEdges is set an empty
     * edge list is passed, otherwise the embedded edges. The new LayeredGraph is built from the
     * current layer values and then run through LayerOrderer, replacing the previous one.
     */
    private void buildLayeredGraph(boolean hasTwoWayEdges, boolean allNodes, boolean allEdges) {
        List nodes;
        if (allNodes) {
            nodes = getGraph().nodes();
        } else {
            nodes = layoutContext.getEmbeddedNodes();
        }

        List edges;
        if (allEdges) {
            edges = new LinkedList();
        } else {
            edges = layoutContext.getEmbeddedEdges();
        }

        layeredGraph = new LayeredGraph(getGraph(), layerAssignment.getValues(), hasTwoWayEdges, nodes, edges);

        LayoutAlgorithm algorithm = new LayerOrderer();
        LayerOrdererOptions context = new LayerOrdererOptions();

        context.setGraph(getGraph());
        context.setLayeredGraph(layeredGraph);
        context.setOrientation(layoutContext.getLevelDirection());

        algorithm.setContext(context);
        algorithm.execute();
    }

    /**
     * layerOrder is overwritten whether or not the ordering is feasible; the returned flag is what
     * ends the loop in run.
     */
    private boolean runOrdering() {
        LayoutAlgorithm algorithm = new NodeOrderer();
        OrderingParams context = new OrderingParams();

        context.setGraph(getGraph());
        context.setNodes(getConstraintManager().getConstraints());
        context.setDirection(layoutContext.getLevelDirection());
        context.setNodeRanks(layerAssignment.getValues());

        algorithm.setContext(context);
        algorithm.execute();

        FeasibleNodeList result = (FeasibleNodeList) algorithm.getResult();
        layerOrder = result.getNodes();

        return result.isFeasible();
    }

    /**
     * Reads the current layeredGraph and layerOrder, so it must follow buildLayeredGraph.
     */
    private void computeSortedNodes() {
        LayoutAlgorithm algorithm = new LayerGraphCopier();
        LayerOrderingInput context = new LayerOrderingInput();

        context.setLayeredGraph(layeredGraph);
        context.setNodes(layerOrder);

        algorithm.setContext(context);
        algorithm.execute();

        nodeOrder = ((NodeListHolder) algorithm.getResult()).getNodes();
    }

    /**
     * nodeOrder is refreshed first because the crossing minimizer reads it; placementMode goes
     * into the orientation setting, separately from the level direction.
     */
    private void applyPlacement(int placementMode) {
        computeSortedNodes();

        LayoutAlgorithm algorithm = new CrossingMinimizer();
        LayerOrderingSettings context = new LayerOrderingSettings();

        context.setGraph(getGraph());
        context.setLayeredGraph(layeredGraph);
        context.setNodeList(nodeOrder);
        context.setOrientation(placementMode);
        context.setLevelDirection(layoutContext.getLevelDirection());

        algorithm.setContext(context);
        algorithm.execute();
    }

    /**
     * Each round is buildLayeredGraph, then placement, then refineLayout, since placement and
     * refinement read the graph just built. Routing mode 2 and any mode other than 1 or 2 end by
     * updating edge clippings; mode 1 ends with routeEdges.
     */
    private void runLayoutPhases() {
        int placementMode = layoutContext.getLayoutStyle();
        int routingMode = layoutContext.getRoutingMode();

        if (routingMode == 2) {
            if (placementMode == 2) {
                buildLayeredGraph(true, false, false);
                applyPlacement(1);
                refineLayout();
            } else if (placementMode == 1) {
                buildLayeredGraph(false, false, false);
                applyPlacement(1);
                refineLayout();

                // A second round rebuilds from all nodes with two-way edges and places with mode
                // 3.
                buildLayeredGraph(true, true, false);
                applyPlacement(3);
                refineLayout();
            } else {
                buildLayeredGraph(true, false, false);
                applyPlacement(2);
                refineLayout();
            }

            LayoutEdgeUtils.updateEdgeClippings(getGraph(), getMovableConnectors());
        } else if (routingMode == 1) {
            // Example: routing mode 1 with layout style 1 runs two rounds with placement modes 1
            // and then 4, then routes edges.
            if (placementMode == 2) {
                buildLayeredGraph(true, false, true);
                applyPlacement(1);
                refineLayout();

                // This round rebuilds from all nodes and only recomputes nodeOrder, without
                // crossing minimization, before refining again.
                buildLayeredGraph(false, true, true);
                computeSortedNodes();
                refineLayout();
            } else if (placementMode == 1) {
                buildLayeredGraph(false, false, true);
                applyPlacement(1);
                refineLayout();

                buildLayeredGraph(true, true, true);
                applyPlacement(4);
                refineLayout();
            } else {
                buildLayeredGraph(false, false, true);
                applyPlacement(0);
                refineLayout();

                buildLayeredGraph(true, true, true);
                applyPlacement(4);
                refineLayout();
            }

            // Finally, route the edges.
            routeEdges();
        } else {
            if (placementMode == 2) {
                buildLayeredGraph(false, false, true);
                applyPlacement(1);
                refineLayout();

                buildLayeredGraph(true, true, true);
                applyPlacement(4);
                refineLayout();
            } else if (placementMode == 1) {
                buildLayeredGraph(false, false, true);
                applyPlacement(1);
                refineLayout();
            } else {
                buildLayeredGraph(false, false, true);
                applyPlacement(0);
                refineLayout();
            }

            // Updates the edge clippings.
            LayoutEdgeUtils.updateEdgeClippings(getGraph(), getMovableConnectors());
        }
    }

    //coordinate assignment stage (pass 2)
    private void refineLayout() {
        // Each pass works inside a solver transaction opened here, so refinements from one round
        // do not share an open transaction with the next.
        coordinateResult.getSolver().startSolve();

        LayoutAlgorithm algorithm = new CoordinateAssignment();
        CoordinateAssignmentOptions context = new CoordinateAssignmentOptions();

        context.setGraph(getGraph());
        context.setMovableConnectors(getMovableConnectors());
        context.setSolver(coordinateResult.getSolver());
        context.setLayerList(coordinateResult.getLayerMarkers());
        context.setLayeredGraph(layeredGraph);
        context.setSpacing(layoutContext.getSpacing());
        context.setLevelAlignment(layoutContext.getLevelAlignment());
        context.setLevelDirection(layoutContext.getLevelDirection());
        context.setRoutingMode(layoutContext.getRoutingMode());
        context.setVariableLevelSpacing(layoutContext.isVariableLevelSpacing());
        context.setNodeList(nodeOrder);

        algorithm.setContext(context);
        algorithm.execute();

        // Rollback comes before commit, the same order
        // ConstraintSolverAdapter.isSeparationFeasible uses when a constraint is rejected.
        coordinateResult.getSolver().undoSolve();
        coordinateResult.getSolver().endSolve();
    }

    //coordinate assignment stage (pass 1)
    private void computeLayerCoordinates() {
        // Needs layerAssignment from runLayering, since nodes are grouped into layers first; the
        // result replaces coordinateResult, whose fulfilled flag drives the loop in run.
        LayoutAlgorithm algorithm = new ConstraintCoordinateAssigner();
        LayerCoordinateData context = new LayerCoordinateData();
        List layers = groupNodesByLayer();

        context.setGraph(getGraph());
        context.setLayers(layers);
        context.setDirection(layoutContext.getLevelDirection());
        context.setAlignment(layoutContext.getLevelAlignment());
        context.setConstraints(getConstraintManager().getConstraints());
        context.setSpacingCalculator(layoutContext.getSpacing());

        algorithm.setContext(context);
        algorithm.execute();

        coordinateResult = (ConstraintSolverState) algorithm.getResult();
    }

    /**
     * The bucket count is the highest layer value plus one, so empty layers still get a bucket.
     * Example: layer values 0, 2, 2 give three buckets, with bucket 1 empty and bucket 2 holding
     * two nodes in graph order.
     */
    private List groupNodesByLayer() {
        int layerCount = 0;
        for (final TSDNode node : (List<TSDNode>) (List) getGraph().nodes()) {
            if (layerAssignment.getValue(node) >= layerCount) {
                layerCount = layerAssignment.getValue(node) + 1;
            }
        }

        List buckets = new ArrayList();

        for (int i = 0; i < layerCount; i++) {
            buckets.add(new ArrayList());
        }

        for (final TSDNode node : (List<TSDNode>) (List) getGraph().nodes()) {
            ((List) buckets.get(layerAssignment.getValue(node))).add(node);
        }

        return buckets;
    }

    /**
     * Only routing mode 1 reaches this; connectors are reset and bounds updated before the router
     * runs.
     */
    private void routeEdges() {
        // connect the graph connectors to the real nodes instead of their
        // back buffers for the routing process

        LayoutEdgeUtils.resetGraphConnectors(getGraph(), getMovableConnectors());

        // Built from layerOrder and the current layeredGraph; together with the coordinate
        // result's system it fills the router's source and target constraint slots.
        ConstraintGraph constraints = computeLayerConstraints();

        // update the graph bounds, since this is needed by the router
        getGraph().updateBounds();

        LayoutAlgorithm algorithm = new EdgeRouterBase();
        RoutingSettings context = new RoutingSettings();

        context.setGraph(getGraph());
        context.addGraphEdges();
        context.setMovableConnectors(getMovableConnectors());
        context.setMinimumDistance(5.0);
        context.setLevelGap(1.0e-10);
        context.setBendPenalty(1.0e-10);
        context.setMinGap(0.0);

        context.setExcludedEdges(coordinateResult.getConstraintGroups());

        // Orientation 0 puts the layer constraints in the source slot and marks routing vertical;
        // orientation 1 swaps the two slots and marks it horizontal.
        if (orientation == 0) {
            context.setSourceConstraint(constraints);
            context.setTargetConstraint(coordinateResult.getConstraintSystem());
            context.setVertical(true);
        } else {
            context.setSourceConstraint(coordinateResult.getConstraintSystem());
            context.setTargetConstraint(constraints);
            context.setHorizontal(true);
        }

        // Spacing values are taken crosswise: vertical spacing from the horizontal margin and
        // horizontal spacing from the vertical margin.
        context.setVerticalSpacing(layoutContext.getSpacing().getHorizontalMargin());
        context.setHorizontalSpacing(layoutContext.getSpacing().getVerticalMargin());
        context.setNodeSpacing(layoutContext.getSpacing().getHorizontalBase());
        context.setEdgeSpacing(layoutContext.getSpacing().getVerticalBase());

        applyFixedSides(context);
        // Must run before the loop below, because both port side helpers read adjacencyMap through
        // isAdjacentBefore.
        mapAdjacentNodes();

        //set the sides for edges without connectors
        for (TSDEdge edge : (List<TSDEdge>) (List) getGraph().edges()) {
            // Only connector-less ends get a computed side; ends with a connector are left
            // untouched here.
            if (edge.getSourceConnector() == null) {
                // Specify the side of the edge that leaves the source node.
                context.setEdgeLeftLimit(edge, getSourcePortSide(edge));
            }

            if (edge.getTargetConnector() == null) {
                // Specify the side of the edge that enters the target node.
                context.setEdgeRightLimit(edge, getTargetPortSide(edge));
            }
        }

        // if variable level spacing is off then restrict the sides of all
        // nodes depending on the orientation
        if (!layoutContext.isVariableLevelSpacing()) {
            // With fixed level spacing one constraint slot is cleared and every node gets the same
            // side limit: 12 with the target slot cleared under orientation 0, 3 with the source
            // slot cleared otherwise.
            int layerLimit = 0;
            if (orientation == 0) {
                layerLimit = 12;
                context.setTargetConstraint((ConstraintGraph) null);
            } else {
                layerLimit = 3;
                context.setSourceConstraint((ConstraintGraph) null);
            }

            // Clamp node sides.
            for (TSDNode node : (List<TSDNode>) (List) getGraph().nodes()) {
                context.setNodeSides(node, layerLimit, true);
            }
        }

        algorithm.setContext(context);
        algorithm.execute();

        LayoutEdgeUtils.updateEdgeClippings(getGraph(), getMovableConnectors());
    }

    /**
     * keepNodeSizes flags all nodes at once; otherwise only nodes of NodeGroup entries of kind 0
     * in layerOrder are flagged, horizontal under orientation 0 and vertical otherwise, and all
     * other entries are ignored.
     */
    private void applyFixedSides(RoutingSettings context) {
        if (layoutContext.isKeepNodeSizes()) {
            context.setAllNodes(true);
        } else {
            for (Object groupObj : layerOrder) {
                if (groupObj instanceof NodeGroup) {
                    NodeGroup group = (NodeGroup) groupObj;

                    if (group.getKind() == 0) {
                        // Update the node constraints.
                        for (TSDNode node : (List<TSDNode>) group.getNodes()) {

                            if (orientation == 0) {
                                context.setHorizontalNode(node, true);
                            } else {
                                context.setVerticalNode(node, true);
                            }

                        }
                    }
                }
            }
        }
    }

    // build map of objects adjacent in node order
    private void mapAdjacentNodes() {
        // Dummy nodes are skipped, so real nodes separated only by dummies still count as
        // adjacent. Example: layer [A, d, B, C] with dummy d maps A to B and B to C; reversed for
        // level direction 1 or 2 it maps C to B and B to A.
        adjacencyMap = new HashMap();
        for (int i = 0; i < layeredGraph.getLayerCount(); i++) {
            List layerNodes = new ArrayList(layeredGraph.getLayerNodes(i));

            // reverse order of nodes in layer for these level directions
            if (layoutContext.getLevelDirection() == 1 || layoutContext.getLevelDirection() == 2) {
                Collections.reverse(layerNodes);
            }

            TSDNode lastActualNode = null;

            for (LayeredNode node : (List<LayeredNode>) layerNodes) {
                if (!node.isDummy()) {

                    if (lastActualNode != null) {
                        // store in adjacency map that lastNode is before node
                        adjacencyMap.put(lastActualNode, node.getDrawNode());
                    }

                    lastActualNode = node.getDrawNode();
                }
            }
        }
    }

    // return true iff source came directly before target in the order of nodes
    // in layers
    private boolean isAdjacentBefore(TSNode source, TSNode target) {
        // Compares the stored successor by reference; a node with no successor yields null, so any
        // non-null target gives false.
        return (adjacencyMap.get(source) == target);
    }

    // rotate the given direction by the given angle
    private int rotateDirection(int direction, int angle) {

        // Each 90-degree step maps 1 to 8, 8 to 2, 2 to 4 and 4 to 1; 15 matches no case and comes
        // back unchanged. Example: rotating 4 by 270 steps through 1 and 8 and returns 2, while an
        // angle of 0 returns the input.
        TSSystem.tsAssert(direction == 15
                          || direction == 4
                          || direction == 1
                          || direction == 2
                          || direction == 8);
        TSSystem.tsAssert(angle >= 0 && angle % 90 == 0);

        int dir = direction;

        for (int i = 0; i < angle; i += 90) {
            switch (dir) {
                case 1:
                    dir = 8;
                    break;
                case 8:
                    dir = 2;
                    break;
                case 2:
                    dir = 4;
                    break;
                case 4:
                    dir = 1;
                    break;
            }
        }

        return dir;
    }

    // return the side of the source node the edge leaves from
    private int getSourcePortSide(TSDEdge edge) {
        int defaultBottom = 15;

        // this code considers the orientation of the layout
        // and the positions of the nodes involved in the edge
        int sourceSide;

        // Sides before rotation: 4 for an edge between layers or between non-adjacent nodes of one
        // layer, 2 when the source directly precedes the target, 1 when the target directly
        // precedes the source.
        if (layerAssignment.getValue(edge.getSourceNode()) != layerAssignment.getValue(edge.getTargetNode())) {
            // if different layers then attach source to side that
            // points to target node
            sourceSide = 4;
        }

        // else in same layer and source node before target node in node order
        else if (isAdjacentBefore(edge.getSourceNode(), edge.getTargetNode())) {
            // attach source to side pointing towards target
            sourceSide = 2;
        }

        // else in same layer and target node before source node in node order
        else if (isAdjacentBefore(edge.getTargetNode(), edge.getSourceNode())) {
            // attach source to side pointing towards target
            sourceSide = 1;
        }

        // else in same layer and source and target are not adjacent
        else {
            sourceSide = 4;
        }

        // perform appropriate rotation
        switch (layoutContext.getLevelDirection()) {
            // Example: with level direction 1 an edge between layers starts at 4, and the 180
            // rotation steps 4 to 1 to 8, returning 8.
            case 0:
                sourceSide = rotateDirection(sourceSide, 270);
                break;
            case 1:
                sourceSide = rotateDirection(sourceSide, 180);
                break;
            case 2:
                sourceSide = rotateDirection(sourceSide, 90);
                break;
            default:
                break;
        }

        return sourceSide;
    }

    // return the side of the target node the edge enters
    private int getTargetPortSide(TSDEdge edge) {
        int defaultTop = 15;

        // this code considers the orientation of the layout
        // and the positions of the nodes involved in the edge
        int targetSide;
        // Sides before rotation: 8 between layers, 1 when the source directly precedes the target,
        // 2 when the target directly precedes the source, and 4 otherwise.
        if (layerAssignment.getValue(edge.getSourceNode()) != layerAssignment.getValue(edge.getTargetNode())) {
            // if different layers then attach target to side that
            // points to source node
            targetSide = 8;
        } else if (isAdjacentBefore(edge.getSourceNode(), edge.getTargetNode())) {
            targetSide = 1;
        } else if (isAdjacentBefore(edge.getTargetNode(), edge.getSourceNode())) {
            targetSide = 2;
        } else {
            targetSide = 4;
        }

        // perform appropriate rotation
        switch (layoutContext.getLevelDirection()) {
            case 0:
                // Example: with level direction 0 an edge between layers starts at 8, and the 270
                // rotation steps 8 to 2 to 4 to 1, returning 1.
                targetSide = rotateDirection(targetSide, 270);
                break;
            case 1:
                targetSide = rotateDirection(targetSide, 180);
                break;
            case 2:
                targetSide = rotateDirection(targetSide, 90);
                break;
            default:
                break;
        }

        return targetSide;
    }

    /**
     * Runs ConstraintGraphBuilder on layerOrder and the current layeredGraph with spacing and
     * level direction, and unwraps the constraint graph from its container.
     */
    private ConstraintGraph computeLayerConstraints() {
        LayoutAlgorithm algorithm = new ConstraintGraphBuilder();
        DirectionSettings context = new DirectionSettings();

        context.setGraph(getGraph());
        context.setNodeList(layerOrder);
        context.setLayeredGraph(layeredGraph);
        context.setSpacing(layoutContext.getSpacing());
        context.setDirection(layoutContext.getLevelDirection());

        algorithm.setContext(context);
        algorithm.execute();

        ConstraintContainer result = (ConstraintContainer) algorithm.getResult();
        return result.getConstraints();
    }
    
    /**
     * Only within-range constraints of the current orientation are checked, each cast to a single
     * node list. Length is node height under orientation 0 and width under 1; the first node
     * longer than the distance clears the flag and ends that constraint's loop. Example: distance
     * 40 with heights 30 and 50 is marked unfulfilled at the second node.
     */
    private void checkConstraintFulfillment() {
        for (final TSConstraint constraint : (List<TSConstraint>) getConstraintManager().getConstraints()) {
            if (constraint instanceof TSWithinRangeConstraint) {
                final TSWithinRangeConstraint withinRangeConstraint = (TSWithinRangeConstraint) constraint;
                if (withinRangeConstraint.getOrientation() == orientation) {                   
                    final TSSingleNodeListLayoutConstraint nodeListConstraint = (TSSingleNodeListLayoutConstraint) withinRangeConstraint;
                    for (final Iterator iter = nodeListConstraint.getNodeList().iterator(); iter.hasNext() && withinRangeConstraint.isFulfilled();) {
                        final TSDNode node = (TSDNode) iter.next();
                        double length = node.getLocalHeight();
                        if (orientation == 1) {
                            length = node.getLocalWidth();
                        }
                        
                        if (length > withinRangeConstraint.getDistance()) {
                            withinRangeConstraint.setFulfilled(false);
                        }
                    }
                }
            }
        }
    }
}
