package com.ralrotro.algorithm.layout.jlayout.hierarchical.layering;

import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.NodeIntMap;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.LayoutStageBase;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.ConstraintSolverAdapter;
import com.ralrotro.algorithm.layout.jlayout.util.WeightedConstraint;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.TreeTraversalAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.SearchGraphData;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.NodeListData;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.DfsEdgeClassifier;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.LayoutInputData;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.TraversalOutputData;
import com.ralrotro.algorithm.layout.jlayout.util.graph.algorithm.GreedyOrdering;
import com.ralrotro.algorithm.layout.jlayout.util.graph.algorithm.NodeListInput;
import com.ralrotro.algorithm.layout.jlayout.util.graph.algorithm.ListResult;
import com.ralrotro.algorithm.layout.jlayout.util.StressLinearSystem;
import com.ralrotro.algorithm.layout.jlayout.util.NormalizedSolver;
import com.ralrotro.algorithm.layout.jlayout.util.ValueLookup;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;
import com.ralrotro.service.TSConstraint;
import com.ralrotro.service.layout.jlayout.TSAlignmentConstraint;
import com.ralrotro.service.layout.jlayout.TSGroupConstraint;
import com.ralrotro.service.layout.jlayout.TSHasDirectionConstraint;
import com.ralrotro.service.layout.jlayout.TSHasOrientationConstraint;
import com.ralrotro.service.layout.jlayout.TSSeparationConstraint;
import com.ralrotro.service.layout.jlayout.TSSequenceConstraint;
import com.ralrotro.service.layout.jlayout.TSWithinRangeConstraint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Layering that takes layout constraints such as TSAlignmentConstraint into account.
 * The layers are kept consistent with a difference solver and the final layer values
 * come from an optimization step.
 */
public class ConstrainedLayering extends LayoutStageBase {

    /**
     * A LayeringSettings object taken from the context.
     */
    private LayeringSettings settings;

    /**
     * The layer of each node.
     */
    private NodeIntMap layerAssignment;

    /**
     * Keeps the separation constraints between nodes consistent.
     */
    private ConstraintSolverAdapter differenceSolver;

    /**
     * An anchor that precedes every node and the first layer.
     */
    private Object sourceAnchor;

    /**
     * An anchor that follows every node.
     */
    private Object sinkAnchor;

    /**
     * The largest node extent across the layers.
     */
    private double maxNodeSize;

    /**
     * The spacing between two copies of the largest node.
     */
    private double unitSpacing;

    /**
     * The nodes handled by this layering.
     */
    private Set sourceNodes;

    /**
     * Main Execution Method
     */
    protected void run() {

        // The context must be a LayeringSettings, or this cast fails. Every later step reads
        // orientation, spacing and the node list from it.
        settings = (LayeringSettings)getContext();

        // initial layer assignment
        computeLayers();

        // constraints on the layer assignment
        applyConstraints();

        // layer positions
        assignLayerPositions();

        // Runs after the layer values are solved. The edges it returns are tried before all other
        // edges in enforceEdgeDirections.
        List tightList = collectTightEdges();

        enforceEdgeDirections(tightList);

        // updating result
        setResult(layerAssignment);
    }


    /**
     * Assigns values to the difference solver to fulfill the constraints, then assigns
     * node values to the layer assignment function.
     */
    private void applyConstraints() {

        // initializing properties
        computeNodeSizes();

        // Only these nodes are chained across layers in breakCycles.
        sourceNodes = new HashSet( settings.getNodeList() );

        // A fresh solver per run, so separations from an earlier run do not carry over.
        differenceSolver = new ConstraintSolverAdapter();

        // 1. Initialize the difference solver with the constraints
        // that must be fulfilled.

        initAnchors();

        // First pass over every constraint type, alignments included. Constraints already marked
        // not fulfilled are skipped, and applying one may clear its flag.
        for( Iterator optionalIterator = ( ( List )getConstraints() ).iterator(); optionalIterator.hasNext(); ) {
            TSConstraint constraint = ( TSConstraint )optionalIterator.next();
            if( constraint.isFulfilled() )
                applyConstraint( constraint );
        }

        // 2. Apply the alignment constraints

        for( Iterator optionalIterator = ( ( List )getConstraints() ).iterator(); optionalIterator.hasNext(); ) {
            // Second pass, run once every separation is in the solver. Alignments matching the
            // layout orientation are placed on layers here; the first pass left them fulfilled and
            // added nothing for them.
            Object object = optionalIterator.next();
            if( !( object instanceof TSAlignmentConstraint ) )
                continue;
            TSAlignmentConstraint constraint = ( TSAlignmentConstraint )object;
            if( constraint.isFulfilled() && hasMatchingOrientation( constraint ) )
                assignAlignedLayers( constraint );
        }
    }


    /**
     * Create the source and sink anchor objects and place every node between them.
     */
    private void initAnchors() {

        // Fresh objects serve as solver keys by identity and belong to no graph.
        sourceAnchor = new Object();
        sinkAnchor   = new Object();

        for (Object node : ((TSGraph)getGraph()).nodes()) {
            // Reading isSeparationFeasible(a, b, d) as "b at least d after a" throughout: this
            // keeps every graph node between the two anchors. The results are ignored.
            differenceSolver.isSeparationFeasible( sourceAnchor, node, 0.0 );
            differenceSolver.isSeparationFeasible( node, sinkAnchor, 0.0 );
        }
    }


    /**
     * Apply the constraint to the difference solver.
     */
    private void applyConstraint( Object constraint ) {

        // Constraint types not listed here are ignored.
        if( constraint instanceof TSAlignmentConstraint )
            applyAlignment( ( TSAlignmentConstraint )constraint );
        else if( constraint instanceof TSGroupConstraint )
            applyGroup( ( TSGroupConstraint )constraint );
        else if( constraint instanceof TSSeparationConstraint )
            applySeparation( ( TSSeparationConstraint )constraint );
        else if( constraint instanceof TSSequenceConstraint )
            applySequence( ( TSSequenceConstraint )constraint );
        else if( constraint instanceof TSWithinRangeConstraint )
            applyWithinRange( ( TSWithinRangeConstraint )constraint );
    }


    /**
     * Look for the largest node extent and the spacing that belongs to that node.
     */
    private void computeNodeSizes() {

        // Only a strictly larger extent replaces the maximum, so among equal sizes the first node
        // is kept.
        maxNodeSize = 0.0;

        TSDNode maxNode = null;

        for (TSDNode dNode : (List<TSDNode>) (List) ((TSGraph)getGraph()).nodes()) {

            // Width counts for horizontal layouts and height for vertical ones.
            double dSize = dNode.getLocalWidth();

            if( isVerticalOrientation() )
                dSize = dNode.getLocalHeight();

            if( maxNode == null || dSize > maxNodeSize ) {

                maxNodeSize = dSize;

                maxNode = dNode;
            }
        }

        // The gap between two copies of maxNode, so one layer step covers maxNodeSize plus
        // unitSpacing.
        if( isVerticalOrientation() )
            unitSpacing = settings.getSpacing().verticalSeparation( maxNode, maxNode );
        else
            unitSpacing = settings.getSpacing().horizontalSeparation( maxNode, maxNode );
    }


    /**
     * Alignments of the matching orientation are handled later. Any other alignment
     * must keep its nodes on one layer, otherwise it is marked as not fulfilled.
     */
    private void applyAlignment( TSAlignmentConstraint constraint ) {

        // Matching-orientation alignments are left to assignAlignedLayers and add nothing to the
        // solver here. checkGroup runs only for the other alignments.
        if( hasMatchingOrientation( constraint ) || checkGroup( constraint.getNodeList() ) )
            return;

        constraint.setFulfilled( false );
    }


    /**
     * Keeps the grouped nodes on one layer.
     */
    private void applyGroup( TSGroupConstraint constraint ) {

        if( !checkGroup( constraint.getNodeList() ) )
            constraint.setFulfilled( false );
    }


    /**
     * Converts the spacing into a number of layers and separates the two node lists by it.
     */
    private void applySeparation( TSSeparationConstraint constraint ) {

        // The first layer step already gives unitSpacing, and each further step adds
        // maxNodeSize+unitSpacing. With maxNodeSize 40 and unitSpacing 20, spacing 100 gives
        // ceil(80/60)+1 = 3 layers, and spacing 20 gives 1.
        int offset = ( int )Math.ceil( (constraint.getSpacing() - unitSpacing)/(maxNodeSize+unitSpacing) ) + 1;

        boolean success = true;

        // A direction that is neither matching nor reversed leaves the solver untouched and the
        // constraint fulfilled.
        if( matchesDirection( constraint ) )
            success = checkSeparation( constraint.getFirstNodeList(), constraint.getSecondNodeList(), offset );
        else if( isReversedDirection( constraint ) )
            success = checkSeparation( constraint.getSecondNodeList(), constraint.getFirstNodeList(), offset );

        if( !success )
            constraint.setFulfilled( false );
    }


    /**
     * Converts the spacing into a number of layers and separates consecutive nodes
     * of the sequence by it.
     */
    private void applySequence( TSSequenceConstraint constraint ) {

        int offset = ( int )Math.ceil( (constraint.getSpacing() - unitSpacing)/(maxNodeSize+unitSpacing) ) + 1;

        // Directions that are neither matching nor reversed add nothing.
        if( matchesDirection( constraint ) || isReversedDirection( constraint ) ) {

            List nodeList = new ArrayList( constraint.getNodeList() );

            // Reversing keeps every added separation running from earlier to later layers.
            if( isReversedDirection( constraint ) )
                Collections.reverse( nodeList );

            // A list of fewer than two nodes adds nothing and stays fulfilled.
            if( nodeList.size() >= 2 ) {

                // The first infeasible pair undoes every pair this call added, stops the loop and
                // marks the constraint not fulfilled.
                differenceSolver.startSolve();

                Iterator iterator = nodeList.iterator();

                TSNode tailNode = ( TSNode )iterator.next();

                boolean unsolvable = false;

                while( iterator.hasNext() && !unsolvable ) {

                    TSNode headNode = ( TSNode )iterator.next();

                    if( !differenceSolver.isSeparationFeasible( tailNode, headNode, offset ) ) {

                        differenceSolver.undoSolve();

                        unsolvable = true;

                        constraint.setFulfilled( false );
                    }

                    tailNode = headNode;
                }

                differenceSolver.endSolve();
            }
        }
    }


    /**
     * Apply range constraints to difference solver.
     */
    private void applyWithinRange( TSWithinRangeConstraint constraint ) {

        if( !hasMatchingOrientation( constraint ) )
            return;

        // With maxNodeSize 40 and unitSpacing 20, distance 100 gives floor(120/60) = 2, so the
        // nodes may span two layers. Distance 30 gives 0, which no nonempty list can meet.
        int offset = ( int )Math.floor( (constraint.getDistance()+unitSpacing)/(maxNodeSize+unitSpacing) );

        if( !checkWithinRange( constraint.getNodeList(), offset ) )
            constraint.setFulfilled( false );
    }

    /**
     * Keeps all nodes of the list within the given number of layers of a common anchor.
     * The changes are undone if that is not feasible.
     *
     * @param nodeList the nodes to keep together
     * @param offset the number of layers the nodes may span
     * @return true if the nodes could be kept within range
     */
    private boolean checkWithinRange( List nodeList, int offset ) {

        differenceSolver.startSolve();

        // A fresh anchor per call. Each node is placed at or after it and at most offset-1 layers
        // after it, so offset 1 forces all nodes onto one layer. An empty list adds nothing and
        // returns true.
        Object commonNode = new Object();

        for( Iterator nodeIterator = nodeList.iterator(); nodeIterator.hasNext(); )
            differenceSolver.isSeparationFeasible( commonNode, nodeIterator.next(), 0.0 );

        boolean feasible = true;

        for( Iterator nodeListIterator = nodeList.iterator(); nodeListIterator.hasNext() && feasible; ) {

            // Negative distance: the anchor may lie up to offset-1 layers before the node.
            if( !differenceSolver.isSeparationFeasible( nodeListIterator.next(), commonNode, -( offset-1 ) ) ) {

                feasible = false;

                // The undo also removes the first loop's separations, since they were added after
                // startSolve.
                differenceSolver.undoSolve();
            }
        }

        differenceSolver.endSolve();

        return feasible;
    }


    /**
     * Places the second node list at least the offset after the first one, undoing the
     * changes if that is not feasible.
     */
    private boolean checkSeparation( List firstNodeList, List secondNodeList, int offset ) {
        differenceSolver.startSolve();

        // Every first-list node ends at or before this anchor, and every second-list node at least
        // offset after it. So each second node is at least offset layers after each first node.
        Object anchor = new Object();

        for( Iterator firstNodeIterator = firstNodeList.iterator(); firstNodeIterator.hasNext(); )
            differenceSolver.isSeparationFeasible( firstNodeIterator.next(), anchor, 0.0 );

        boolean feasible = true;

        for( Iterator secondNodeListIterator = secondNodeList.iterator(); secondNodeListIterator.hasNext() && feasible; ) {

            if( !differenceSolver.isSeparationFeasible( anchor, secondNodeListIterator.next(), offset ) ) {
                feasible = false;
                // The undo also drops the first loop's separations, and the loop stops at this
                // first failure.
                differenceSolver.undoSolve();
            }
        }

        differenceSolver.endSolve();

        return feasible;
    }


    /**
     * Using the method check within range with constraint offset of 1.
     */
    private boolean checkGroup( List nodeList ) {
        // Offset 1 allows no extra layer, so the nodes must share one layer.
        return checkWithinRange( nodeList, 1 );
    }


    /**
     * Places the aligned nodes on consecutive layers in the order computed by breakCycles().
     */
    private void assignAlignedLayers( TSAlignmentConstraint constraint ) {
        // Nodes come back in search order of the cycle-free helper graph.
        List breakPointList = breakCycles( constraint.getNodeList() );

        // Holds the chain built so far in layer order; slots 0 to count-1 are filled.
        TSDNode[] objectArray = new TSDNode[constraint.getNodeList().size()];

        // 1. Compute the backtracking search.

        differenceSolver.startSolve();

        boolean searching = false;

        int count = 0;

        // The loop ends after the first node that found no slot.
        for( Iterator breakPointIterator = breakPointList.iterator(); breakPointIterator.hasNext() && !searching; ) {

            TSDNode node = ( TSDNode )breakPointIterator.next();

            searching = true;

            differenceSolver.startSolve();

            // Tries slots from the end of the chain toward the start. The node must be at least
            // one layer after the node before the slot and one layer before the node after it.
            for( int index = count; index >= 0 && searching; --index ) {

                TSDNode nextNode    = null;
                TSDNode nextSibling = null;

                if( index > 0 )
                    nextNode = objectArray[index-1];

                if( index < count )
                    nextSibling = objectArray[index+1];

                if( ( nextNode != null && !differenceSolver.isSeparationFeasible( nextNode, node, 1.0 ) ) || ( nextSibling != null && !differenceSolver.isSeparationFeasible( node, nextSibling, 1.0 ) ) ) {
                    // On failure the earlier node moves one slot right and only this attempt is
                    // undone. Separations from earlier placements stay.
                    objectArray[index] = nextNode;
                    differenceSolver.undoSolve();
                }
                else {
                    searching = false;
                    objectArray[index] = node;
                }
            }

            differenceSolver.endSolve();

            ++count;
        }

        // A node fit nowhere, so the outer undo drops the whole chain and the alignment counts as
        // not fulfilled.
        if( searching ) {
            differenceSolver.undoSolve();
            constraint.setFulfilled( false );
        }

        differenceSolver.endSolve();
    }


    /**
     * Return true if the constraint has the orientation paired with the layout orientation.
     */
    private boolean hasMatchingOrientation( TSHasOrientationConstraint constraint ) {

        // Constraint orientation 0 pairs with vertical layouts and 1 with horizontal ones. Any
        // other value never matches.
        boolean foundMatch = false;

        if( isVerticalOrientation() )
            foundMatch = constraint.getOrientation() == 0;
        else
            foundMatch = constraint.getOrientation() == 1;

        return foundMatch;
    }

    /**
     * Return true if the settings value is set for vertical orientation.
     *
     * @return True if the settings value is set for vertical orientation, otherwise
     * false.
     */
    private boolean isVerticalOrientation() {
        // Codes 1 and 3 count as vertical. Every other value counts as horizontal, including
        // unexpected ones.
        return settings.getOrientation() == 1 ||
               settings.getOrientation() == 3;
    }


    /**
     * Return true if the constraint direction matches the layout orientation.
     */
    private boolean matchesDirection( TSHasDirectionConstraint constraint ) {
        // A direction matches when it equals the orientation code. Values outside 0 to 3 match
        // nothing.
        return settings.getOrientation() == 0 && constraint.getDirection() == 0 ||
               settings.getOrientation() == 2 && constraint.getDirection() == 2 ||
               settings.getOrientation() == 3 && constraint.getDirection() == 3 ||
               settings.getOrientation() == 1 && constraint.getDirection() == 1;
    }


    /**
     * Return true if the constraint direction is opposite to the layout orientation.
     */
    private boolean isReversedDirection( TSHasDirectionConstraint constraint ) {
        // Codes 0 and 2 are opposite, as are 1 and 3.
        return settings.getOrientation() == 0 && constraint.getDirection() == 2 ||
               settings.getOrientation() == 2 && constraint.getDirection() == 0 ||
               settings.getOrientation() == 3 && constraint.getDirection() == 1 ||
               settings.getOrientation() == 1 && constraint.getDirection() == 3;
    }


    /**
     * Orders the given nodes along their edges after removing cycles. Handled nodes of
     * consecutive layers are chained through helper nodes.
     */
    private ArrayList breakCycles( List nodeList ) {
        // One skeleton node per given node. breakPointMap maps both ways, node to skeleton and
        // skeleton to node.
        TSGraph tempGraph = new TSGraph();

        Map breakPointMap = new HashMap();

        List sourceNodeList = new ArrayList();

        Iterator nodeIterator;

        for( nodeIterator = nodeList.iterator(); nodeIterator.hasNext(); ) {

            TSNode skeleton = tempGraph.addNode();

            Object node = nodeIterator.next();

            breakPointMap.put( node, skeleton );
            breakPointMap.put( skeleton, node );

            // Only nodes from the settings list take part in the layer chaining below.
            if( sourceNodes.contains( node ) )
                sourceNodeList.add( node );
        }

        Iterator breakPointMapIterator;

        for( nodeIterator = nodeList.iterator(); nodeIterator.hasNext(); ) {

            Object node = nodeIterator.next();

            TSNode skeleton = ( TSNode )breakPointMap.get( node );

            for( breakPointMapIterator = ( ( TSNode )node ).outEdges().iterator(); breakPointMapIterator.hasNext(); ) {

                TSEdge edge = ( TSEdge )breakPointMapIterator.next();

                Object targetNode = edge.getTargetNode();

                // Only edges between two given nodes are copied.
                if( breakPointMap.containsKey( targetNode ) )
                    tempGraph.addEdge( skeleton, ( TSNode )breakPointMap.get( targetNode ) );
            }
        }

        // Relies on the layer values from computeLayers.
        List sourceNodeLayers = groupByLayer( sourceNodeList );

        List newEdgeList = new ArrayList();

        // For each pair of neighbouring groups, a helper node gets edges from every lower node and
        // to every upper node. This gives each lower node a path to each upper node. With one
        // group or none, nothing is added.
        if( sourceNodeLayers.size() > 1 ) {

            Iterator layerListIterator = sourceNodeLayers.iterator();

            List headLayer = ( List )layerListIterator.next();

            while( layerListIterator.hasNext() ) {

                List tailLayer = ( List )layerListIterator.next();

                TSNode newNode = tempGraph.addNode();

                for( Iterator headLayerIterator = headLayer.iterator(); headLayerIterator.hasNext(); ) {

                    Object node = headLayerIterator.next();

                    TSNode source = ( TSNode )breakPointMap.get( node );

                    TSEdge newEdge = tempGraph.addEdge( source, newNode );

                    newEdgeList.add( newEdge );
                }

                for( Iterator tailLayerIterator = tailLayer.iterator(); tailLayerIterator.hasNext(); ) {

                    Object node = tailLayerIterator.next();

                    TSNode target = ( TSNode )breakPointMap.get( node );

                    TSEdge newEdge = tempGraph.addEdge( newNode, target );

                    newEdgeList.add( newEdge );
                }

                headLayer = tailLayer;
            }
        }

        LayoutAlgorithm cycleBreaker = new GreedyOrdering();

        NodeListInput cycleBreakerData = new NodeListInput();

        cycleBreakerData.setGraph( tempGraph );
        cycleBreakerData.setList( newEdgeList );

        cycleBreaker.setContext( cycleBreakerData );
        cycleBreaker.execute();

        ListResult acyclicData = ( ListResult )cycleBreaker.getResult();

        // Edges outside the returned list are removed from the helper graph before the search.
        Set edgeSet = new HashSet( acyclicData.getList() );

        List breakPointList = new LinkedList();

        // Edges are collected first and removed afterwards, so the edge collection is not changed
        // while it is iterated.
        for( breakPointMapIterator = tempGraph.edges().iterator(); breakPointMapIterator.hasNext(); ) {

            TSEdge edge = ( TSEdge )breakPointMapIterator.next();

            if( !edgeSet.contains( edge ) )
                breakPointList.add( edge );
        }

        for( breakPointMapIterator = breakPointList.iterator(); breakPointMapIterator.hasNext(); ) {

            TSEdge edge = ( TSEdge )breakPointMapIterator.next();

            tempGraph.remove( edge );
        }

        TreeTraversalAlgorithm dfsSearchManager = new  TreeTraversalAlgorithm();

        SearchGraphData structInitializer = new  SearchGraphData( tempGraph );

        NodeListData searchManagerOutputData = new  NodeListData();

        dfsSearchManager.setInputData( structInitializer );

        dfsSearchManager.setOutputData( searchManagerOutputData );

        dfsSearchManager.setDataCopied( true );

        dfsSearchManager.run();

        ArrayList tempList = new ArrayList();

        for( nodeIterator = searchManagerOutputData.getNodeList().iterator(); nodeIterator.hasNext(); ) {

            Object node = nodeIterator.next();
            // Helper nodes have no map entry and are dropped. Skeletons map back to their original
            // nodes.
            if( breakPointMap.containsKey( node ) )
                tempList.add( breakPointMap.get( node ) );
        }

        return tempList;
    }


    /**
     * Groups the nodes by their layer, in layer order.
     */
    private List groupByLayer( List nodeList ) {

        // The TreeMap keeps keys sorted, so groups come out in ascending layer order. Empty layers
        // give no group, so neighbouring groups may be several layers apart.
        Map mapping = new TreeMap();

        for (Object node : nodeList) {

            Integer key = new Integer( layerAssignment.getValue( ( TSNode )node ) );

            List nodes = ( List )mapping.get( key );

            if( nodes == null ) {
                nodes = new ArrayList();
                mapping.put( key, nodes );
            }

            nodes.add( node );
        }

        return new ArrayList( mapping.values() );
    }


    /**
     * Compute an initial layering on the graph.
     */
    private void computeLayers() {

        LayoutAlgorithm layerAssigner = new IntervalLayerer();

        LayeringParams layerInitializer = new LayeringParams();

        layerInitializer.setNodes( settings.getNodeList() );
        layerInitializer.setOrientation( settings.getOrientation() );
        // The level alignment is handed to the initial layering as its direction.
        layerInitializer.setDirection( settings.getLevelAlignment() );

        layerAssigner.setContext( layerInitializer );

        layerAssigner.execute();

        layerAssignment = ( NodeIntMap )layerAssigner.getResult();
    }


    /**
     * Ties every node to an anchor of its layer, computes the layer values, and
     * adds the constraints that keep the layers in order.
     */
    private void assignLayerPositions() {

        // Must run after applyConstraints, because the anchors join the same solver and the
        // solution below includes every constraint separation.
        ArrayList anchorList = createLayerAnchors();

        // Sized by the solver's object count, which now includes the layer anchors.
        StressLinearSystem objectiveFunction = new StressLinearSystem( differenceSolver.getNodeObjects().size() );

        for (Object node : settings.getNodeList()) {
            // Ties each node to the anchor of its initial layer with weight 1.0. maxLayerIndex
            // keeps every non-negative layer index inside anchorList.
            objectiveFunction.addDifferenceTerm(node, anchorList.get(layerAssignment.getValue((TSNode) node)), 1.0);
        }

        ValueLookup solution = solvePositions( objectiveFunction );

        for (Object o : settings.getNodeList()) {
            // Solver values are rounded to the nearest whole layer.
            layerAssignment.setValue((TSNode) o, (int) Math.round(solution.getValue(o)));
        }

        // Must follow the rounding, since chaining reads the new layer values.
        chainLayerNodes();
    }


    /**
     * Create one anchor per layer and enforce the ordering of the layers.
     */
    private ArrayList createLayerAnchors() {

        // One anchor for each index from 0 to the largest layer; an empty node list gives no
        // anchors.
        int offset = maxLayerIndex();

        ArrayList anchorList = new ArrayList();

        for( int index = 0; index < offset; ++index ) {
            anchorList.add( new Object() );

            // The first anchor sits at or after the source anchor, and each later one at least one
            // layer after the previous, so layer order is kept.
            if( index == 0 )
                differenceSolver.isSeparationFeasible( sourceAnchor, anchorList.get( index ), 0.0 );
            else
                differenceSolver.isSeparationFeasible( anchorList.get( index-1 ), anchorList.get( index ), 1.0 );
        }

        return anchorList;
    }


    /**
     * Ensure that nodes on the same level are on the same layer and that consecutive
     * layers stay apart.
     */
    private void chainLayerNodes() {

        // The first node seen on each layer is its representative. Later nodes on that layer are
        // tied to it by zero separation both ways, forcing equal values.
        Map mapping = new TreeMap();

        for (Object node : settings.getNodeList()) {
            Integer key = new Integer(layerAssignment.getValue((TSNode) node));
            TSNode preceding = (TSNode) mapping.get(key);
            if (preceding == null) {
                mapping.put(key, node);
            } else {
                differenceSolver.isSeparationFeasible(preceding, node, 0.0);
                differenceSolver.isSeparationFeasible(node, preceding, 0.0);
            }
        }


        // Guards iterator.next() against an empty map. Representatives come in ascending layer
        // order, each at least one layer after the previous.
        if( !settings.getNodeList().isEmpty() ) {

            Iterator iterator = mapping.values().iterator();

            TSNode tailNode = (TSNode)iterator.next();

            while( iterator.hasNext() ) {

                TSNode headNode = (TSNode) iterator.next();

                differenceSolver.isSeparationFeasible( tailNode, headNode, 1.0 );

                tailNode = headNode;
            }
        }
    }


    /**
     * Classifies the edges of the graph and returns the out-edges of edge type 1 or 2.
     */
    private List collectTightEdges() {

        DfsEdgeClassifier edgeCategorizer = new DfsEdgeClassifier();

        LayoutInputData edgeCategorizerInput = new LayoutInputData( getGraph() );

        TraversalOutputData categorizerOutputData = new TraversalOutputData();

        edgeCategorizer.setInputData( edgeCategorizerInput );

        edgeCategorizer.setOutputData( categorizerOutputData );

        edgeCategorizer.setDataCopied( true );

        edgeCategorizer.run();

        // Only out-edges of nodes listed by the classifier are collected.
        Collection list = categorizerOutputData.getNodeList();

        // Capacity for every edge, since enforceEdgeDirections appends the remaining edges to this
        // list.
        List tightList = new ArrayList( ( ( TSGraph )getGraph() ).numberOfEdges() );

        for( Iterator nodeIterator = list.iterator(); nodeIterator.hasNext(); ) {
            for( Iterator edgeIterator = ( ( TSNode )nodeIterator.next() ).outEdges().iterator(); edgeIterator.hasNext(); ) {

                TSEdge edge = ( TSEdge )edgeIterator.next();

                int option = categorizerOutputData.getEdgeType(edge);

                // Only edge types 1 and 2 are kept.
                if( option == 1 || option == 2 )
                    tightList.add( edge );
            }
        }

        return tightList;
    }


    /**
     * Separates the ends of each edge by one layer. Edges for which that is infeasible
     * are tried in reverse; then the layers are recomputed.
     */
    private void enforceEdgeDirections( List tightList ) {

        // The remaining edges go after the tight ones, so tight edges are tried first. The set
        // keeps the membership check constant time.
        Set tightSet = new HashSet( tightList );

        for (Object object : ((TSGraph) getGraph()).edges()) {
            TSEdge edge = (TSEdge)object;
            if( !tightSet.contains( edge ) )
                tightList.add( edge );
        }

        List inequalityEdges = new LinkedList();

        for( Iterator edgeIterator = tightList.iterator(); edgeIterator.hasNext(); ) {

            TSEdge edge = ( TSEdge )edgeIterator.next();

            // An edge whose target cannot lie a layer after its source leaves tightList for the
            // reverse try.
            if( !differenceSolver.isSeparationFeasible( edge.getSourceNode(), edge.getTargetNode(), 1.0 ) ) {
                edgeIterator.remove();
                inequalityEdges.add( edge );
            }
        }

        for( Iterator inequalityIterator = inequalityEdges.iterator(); inequalityIterator.hasNext(); ) {

            TSEdge edge = ( TSEdge )inequalityIterator.next();

            // If the reverse also fails, the edge is dropped and adds no term to the objective.
            if( !differenceSolver.isSeparationFeasible( edge.getTargetNode(), edge.getSourceNode(), 1.0 ) )
                inequalityIterator.remove();
        }

        // Each kept edge adds a weight-1.0 difference term in the direction it was enforced.
        StressLinearSystem objectiveFunction = new StressLinearSystem( differenceSolver.getNodeObjects().size() );

        for (Object anEdgeList : tightList) {
            TSEdge edge = (TSEdge) anEdgeList;
            objectiveFunction.addDifferenceTerm(edge.getSourceNode(), edge.getTargetNode(), 1.0);
        }

        for (Object anInequalityEdges : inequalityEdges) {
            TSEdge edge = (TSEdge) anInequalityEdges;
            objectiveFunction.addDifferenceTerm(edge.getTargetNode(), edge.getSourceNode(), 1.0);
        }

        ValueLookup solution = solvePositions( objectiveFunction );

        // Every graph node is set here, not only those in the settings list.
        for (Object object : ((TSGraph) getGraph()).nodes()) {
            TSNode node = (TSNode) object;
            layerAssignment.setValue(node, (int) Math.round(solution.getValue(node)));
        }
    }


    /**
     * Find and return the total number of layers.
     */
    private int maxLayerIndex() {

        // Returns the largest layer value plus one, or 0 for an empty node list. Negative values
        // are ignored.
        int offset = 0;

        for( Iterator nodeListIterator = settings.getNodeList().iterator(); nodeListIterator.hasNext(); ) {

            int value = layerAssignment.getValue( ( TSNode )nodeListIterator.next() );

            if( value+1 > offset )
                offset = value+1;
        }

        return offset;
    }


    /**
     * Adds the constraints and current values of the difference solver to the problem,
     * solves it and returns the solution.
     */
    private ValueLookup solvePositions( StressLinearSystem objectiveFunction ) {

        // The solver's separations are copied into the problem as edge terms.
        for (Object o : differenceSolver.getConstraints()) {
            WeightedConstraint constraint = (WeightedConstraint) o;
            objectiveFunction.addMinSeparation(constraint.getSource(), constraint.getTarget(), constraint.getWeight());
        }

        // Links the source anchor to 0.0.
        objectiveFunction.addFixedPosition( sourceAnchor, 0.0 );

        // The current solver values seed the problem.
        for (Object nodeObject : differenceSolver.getNodeObjects()) {
            objectiveFunction.setValue(nodeObject, differenceSolver.getNodeValue(nodeObject));
        }

        // Strict mode with tolerance 1e-3; callers round the values to whole layers afterwards.
        objectiveFunction.setStrict( true );
        objectiveFunction.setTolerance( 1e-3 );

        LayoutAlgorithm solver = new NormalizedSolver();

        solver.setContext( objectiveFunction );
        solver.execute();

        return (ValueLookup)solver.getResult();
    }

}
