package com.ralrotro.algorithm.layout.jlayout.hierarchical.coordinateassignment;

import com.ralrotro.algorithm.layout.jlayout.algorithms.DrawingLayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.ConstraintSolverAdapter;
import com.ralrotro.algorithm.layout.jlayout.routing.constraints.ConstraintGraph;
import com.ralrotro.algorithm.layout.jlayout.routing.constraints.ConstraintNode;
import com.ralrotro.algorithm.layout.jlayout.routing.constraints.IndexedList;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.service.TSConstraint;
import com.ralrotro.service.layout.TSSingleNodeListLayoutConstraint;
import com.ralrotro.service.layout.TSTwoNodeListsLayoutConstraint;
import com.ralrotro.service.layout.jlayout.TSAlignmentConstraint;
import com.ralrotro.service.layout.jlayout.TSHasDirectionConstraint;
import com.ralrotro.service.layout.jlayout.TSHasOrientationConstraint;
import com.ralrotro.service.layout.jlayout.TSSeparationConstraint;
import com.ralrotro.service.layout.jlayout.TSSequenceConstraint;
import com.ralrotro.service.layout.jlayout.TSWithinRangeConstraint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Computes node coordinate values under layout constraints. This is for
 * internal use only.
 */
public class ConstraintCoordinateAssigner extends DrawingLayoutAlgorithm {
    
    /** Container for layer coordinate data. */
    private LayerCoordinateData layerData;

    /** Manages the constraint system for coordinate assignment. */
    private ConstraintSolverAdapter solver;

    /** List of layer marker objects. */
    private List layerMarkers;

    /** Mapping of {@link TSDNode} objects to their layer indices. */
    private Map nodeLayers;

    /** Constraint system for coordinate assignment. */
    private ConstraintGraph constraintSystem;

    /** Nodes grouped by constraints. */
    private List constraintGroups;

    /** Mapping of nodes to start variables in the constraint system. */
    private Map startVariables;

    /** Mapping of nodes to end variables in the constraint system. */
    private Map endVariables;

    /** Indicates if all constraints are fulfilled. */
    private boolean fulfilled;

    /**
     * Runs the algorithm with the provided context and sets the result.
     */
    protected void run() {
        // Set the context with the layer coordinate data.
        this.layerData = (LayerCoordinateData)getContext();

        // Initialize the solver and related fields.
        initialize();

        // Compute the layer spacing.
        computeLayerSpacing();

        // Process the constraints to set up the constraint system.
        processConstraints();

        // Align the nodes of each layer.
        applyLayerOffsets();

        // User constraints were added before the layer alignment, so alignNodesWithOffsets
        // measures its offsets against them. Running applyLayerOffsets first, which never undoes,
        // could make the user constraints infeasible.
        ConstraintSolverState state = new ConstraintSolverState();

        // Set the solver state fields.
        state.setSolver( this.solver );
        state.setLayerMarkers( layerMarkers );
        state.setConstraintSystem( constraintSystem );
        state.setConstraintGroups( constraintGroups );
        // Covers only the constraints from processConstraints. The result of applyLayerOffsets is
        // discarded and never clears this flag.
        state.setFulfilled( fulfilled );
        setResult( state );
    }

    /**
     * Initializes the solver, the constraint system and the node maps.
     */
    private void initialize() {

        // Set the solver.
        this.solver = new ConstraintSolverAdapter();

        // Set the layer markers.
        this.layerMarkers = new ArrayList();

        // Layer indices follow getLayers() order from 0. This holds even for directions 2 and 3,
        // where computeLayerSpacing walks the layers in reverse.
        this.nodeLayers = new HashMap();
        Integer index = new Integer( 0 );

        // Iterate over the layers to set the node layers.
        for ( Iterator i = this.layerData.getLayers().iterator(); i.hasNext(); ) {
            for ( Iterator j = ( (List)i.next() ).iterator(); j.hasNext(); ) {
                // A node listed in more than one layer keeps the index of the last one.
                this.nodeLayers.put( j.next(), index );
            }
            index = new Integer( index.intValue() + 1 );
        }

        this.constraintSystem = new ConstraintGraph();
        this.startVariables = new HashMap();
        this.endVariables = new HashMap();

        // Set the start and end variables for each node.
        for ( Iterator i = ( (TSGraph)getGraph() ).nodes().iterator(); i.hasNext(); ) {
            TSDNode node = (TSDNode)i.next();

            // Directions 1 and 3 use the y variables and all others use x. Every later
            // getStartVariable or getEndVariable lookup uses this axis. Nodes outside the graph
            // get no entry, so lookups return null for them.
            if ( isHorizontal() ) {
                startVariables.put( node, this.constraintSystem.getMinAltNode( node ) );
                endVariables.put( node, this.constraintSystem.getMaxAltNode( node ) );
            } else {
                startVariables.put( node, this.constraintSystem.getMinNode( node ) );
                endVariables.put( node, this.constraintSystem.getMaxNode( node ) );
            }
        }

        // Set the constraint group list.
        this.constraintGroups = new ArrayList();
    }

    /**
     * Computes the spacing between consecutive layers from the largest node
     * size of each layer and adds the corresponding separation constraints
     * to the solver and the constraint system.
     */
    private void computeLayerSpacing() {

        // Retrieve the list of node lists.
        List layers = this.getLayerNodeLists();

        // The previous values describe the boundary after the last processed layer. They stay null
        // for the first layer, so no gap is added before it.
        Object previousMarker = null;
        Object nextMarker = null;
        // Zero for the first layer, so its separation is computed against an empty predecessor.
        double previousSize = 0;
        ConstraintNode previousVariable = null;
        ConstraintNode nextVariable = null;

        // Iterate over the layers
        for ( Iterator i = layers.iterator(); i.hasNext(); ) {
            List nodes = (List)i.next();

            // Largest node extent along the layering axis: heights when horizontal, widths
            // otherwise. It stays 0 for an empty layer.
            double layerSize = 0;
            double size = 0;

            // Iterate over the nodes in the layer.
            for ( Iterator j = nodes.iterator(); j.hasNext(); ) {
                TSDNode node = (TSDNode)j.next();

                // Set the size based on the orientation
                if ( this.isHorizontal() ) {
                    size = node.getLocalHeight();
                } else {
                    size = node.getLocalWidth();

                }

                // Update the layer size if the current size is larger.
                if ( size > layerSize ) {
                    layerSize = size;

                }
            }

            // The gap depends on both neighbouring layer sizes. For example, a previous size of 40
            // and a current size of 60 pass (40, 60) to the spacing calculator. That calculator
            // must be set whenever at least one layer exists.
            double separation = this.layerData.getSpacingCalculator()
                .verticalSeparation( previousSize, layerSize );

            // Adjust the separation if the orientation is vertical.
            if ( !this.isHorizontal() ) {
                separation = this.layerData.getSpacingCalculator()
                    .horizontalSeparation( previousSize, layerSize );
            }

            // Each layer gets a solver marker and a graph variable on a line through all its
            // nodes. A second pair marks the boundary toward the next layer and is connected only
            // when such a layer follows.
            Object currentMarker = new Object();

            // Update the layer markers.
            this.layerMarkers.add( currentMarker );

            // Auxiliary node for the current layer.
            ConstraintNode currentVariable = constraintSystem.addAuxNode();

            // Marker toward the next layer.
            nextMarker = new Object();

            // Auxiliary node toward the next layer.
            nextVariable = constraintSystem.addAuxNode();

            // Node positions are taken as centres, reading (a, b, d) as b at least d past a. The
            // two marker calls keep currentMarker within half the node size of each centre, so the
            // marker crosses every node. Feasibility results are ignored here, so layer spacing is
            // always added.
            for ( Iterator j = nodes.iterator(); j.hasNext(); ) {
                TSDNode node = (TSDNode)j.next();

                double nodeSize = node.getLocalHeight();

                // Adjust the node size if the orientation is vertical.
                if ( !this.isHorizontal() ) {
                    nodeSize = node.getLocalWidth();

                }

                // Set the separation between the node and the current marker.
                this.solver.isSeparationFeasible( node, currentMarker, ( -nodeSize / 2 ) );
                this.solver.isSeparationFeasible( currentMarker, node, ( -nodeSize / 2 ) );

                // In the graph, the layer variable must lie between the start and the end of each
                // node.
                this.constraintSystem.addWeightedEdge(
                    this.getStartVariable( node ), currentVariable, 0 );
                this.constraintSystem.addWeightedEdge(
                    currentVariable, this.getEndVariable( node ), 0 );

                // Separate the node from the previous layer.
                if ( previousMarker != null ) {
                    // The near edge must be at least separation past the previous boundary. For
                    // example, size 30 and separation 20 keep the centre 35 beyond it.
                    this.solver.isSeparationFeasible( previousMarker, node,
                        ( nodeSize / 2 ) + separation );
                    this.constraintSystem.addWeightedEdge(
                        previousVariable, this.getStartVariable( node ),
                        separation );

                }

                // Check if a next layer exists.
                if ( i.hasNext() ) {
                    // The boundary toward the next layer lies at or past this node's far edge.
                    this.solver.isSeparationFeasible( node, nextMarker,
                        ( nodeSize / 2 ) );
                    this.constraintSystem.addWeightedEdge(
                        this.getEndVariable( node ), nextVariable, 0 );
                }
            }

            // Check if the current layer is empty.
            if ( nodes.isEmpty() ) {

                // Separate the marker from the previous layer.
                if ( previousMarker != null ) {
                    // An empty layer still keeps the gap, because its marker and variable are
                    // chained directly from the previous boundary to the next one.
                    this.solver.isSeparationFeasible( previousMarker,
                        currentMarker, separation );
                    this.constraintSystem.addWeightedEdge(
                        previousVariable, currentVariable, separation );
                }

                // Check if the next layer exists
                if ( i.hasNext() ) {
                    this.solver.isSeparationFeasible( currentMarker,
                        nextMarker, 0 );
                    this.constraintSystem.addWeightedEdge( currentVariable, nextVariable, 0 );
                }
            }

            // The next layer is measured from this layer's outer boundary, not from its centre
            // line.
            previousSize = layerSize;
            previousMarker = nextMarker;
            previousVariable = nextVariable;
        }

        // For directions 3 and 2 the layers were processed in reverse, so
        // restore the original order of the layer markers.
        if ( this.layerData.getDirection() == 3
            || this.layerData.getDirection() == 2 ) {
            Collections.reverse( this.layerMarkers );

        }
    }

    /**
     * Retrieves a copy of the layer node lists from the context, in reversed
     * order for directions 3 and 2.
     * 
     * @return A list of node lists from a context object.
     */
    private List getLayerNodeLists() {
        // Copied, so reversing never alters the context's layer list.
        List retval = new ArrayList( this.layerData.getLayers() );

        if ( this.layerData.getDirection() == 3
            || this.layerData.getDirection() == 2 ) {
            // Process the layers in reverse order.
            Collections.reverse( retval );

        }

        return retval;
    }

    /**
     * Aligns the nodes of each layer according to the configured alignment.
     */
    private void applyLayerOffsets() {        
        // Orientation 1 makes alignNodesWithOffsets use heights, matching the layer sizes used for
        // horizontal directions.
        int orientation = 0;

        // Check if the orientation is horizontal.
        if ( isHorizontal() ) {
            orientation = 1;
        }

        // Iterate over the layer nodes
        for ( Iterator i = layerData.getLayers().iterator(); i.hasNext(); ) {
            // The boolean result is ignored, so a layer that cannot be aligned leaves fulfilled
            // unchanged.
            this.alignNodesWithOffsets( (List)i.next(), orientation,
                layerData.getAlignment() );

        }
    }

    /**
     * Processes the constraints and sets up the constraint system.
     */
    private void processConstraints() {
        
        // Set the fulfilled flag to true.
        fulfilled = true;

        // Iterate over the constraints.
        for ( Iterator it = layerData.getConstraints().iterator(); it
            .hasNext(); ) {
            // Only constraints still marked fulfilled are processed. A failing constraint is
            // marked unfulfilled on the constraint object itself, so a later run skips it. Earlier
            // entries claim the solver first and can make later ones infeasible. Other constraint
            // types are ignored.
            TSConstraint con = (TSConstraint)it.next();

            // Check if the constraint is fulfilled.
            if ( con.isFulfilled() ) {
                // Check if the constraint is an alignment constraint.
                if ( con instanceof TSAlignmentConstraint ) {
                    // Alignment is applied only when its orientation does not match the layering
                    // axis, which is the opposite test from within-range constraints.
                    TSAlignmentConstraint alignCon =
                        (TSAlignmentConstraint)con;

                    // Check if the orientation is correct.
                    if ( !this.matchesOrientation( (TSHasOrientationConstraint)alignCon ) ) {
                        this.applyAlignment( alignCon );

                    }
                } else if ( con instanceof TSSeparationConstraint ) {
                    TSSeparationConstraint sepCon =
                        (TSSeparationConstraint)con;

                    // Check if the direction is correct.
                    if ( this.matchesDirection( (TSHasDirectionConstraint)sepCon ) ) {
                        this.applySeparation( sepCon );

                    }
                } else if ( con instanceof TSSequenceConstraint ) {
                    TSSequenceConstraint seqCon =
                        (TSSequenceConstraint)con;

                    // Check if the direction is correct.
                    if ( this.matchesDirection( (TSHasDirectionConstraint)seqCon ) ) {
                        this.applySequence( seqCon );

                    }
                } else if ( con instanceof TSWithinRangeConstraint ) {
                    // Within-range constraints are applied only when the orientation matches.
                    TSWithinRangeConstraint widthCon =
                        (TSWithinRangeConstraint)con;

                    // Check if the orientation is correct.
                    if ( this.matchesOrientation( (TSHasOrientationConstraint)widthCon ) ) {
                        this.applyWithinRange( widthCon );

                    }
                }
            }
        }
    }

    /**
     * Applies an alignment constraint.
     * 
     * @param alignCon
     *            A <code>TSAlignmentConstraint</code> object.
     */
    private void applyAlignment( TSAlignmentConstraint alignCon ) {

        // Check if the nodes are aligned.
        if ( !this.alignNodes( ( (TSSingleNodeListLayoutConstraint)alignCon ).getNodeList(),
            alignCon.getOrientation(), alignCon.getAlignment() ) ) {
            ( (TSConstraint)alignCon ).setFulfilled( false );
            this.fulfilled = false;

        }
    }

    /**
     * Applies an alignment constraint and tests if it is satisfiable. If the
     * alignment constraint cannot be satisfied without contradicting the
     * existing constraints, the solver changes are undone and
     * <code>false</code> is returned.
     * 
     * @param list
     *            The list of nodes to be aligned.
     * @param axis
     *            The axis by of which the node should be aligned.
     * @param alignment
     *            The relative location by which the nodes are to be aligned.
     * @return <code>true</code> if a constraint between the given nodes specifying
     *         given relative axis alignment can be added without contradicting
     *         the existing constraint system, else <code>false</code>.
     */
    private boolean alignNodes( List list, int axis, int alignment ) {
        // Works in two passes inside one solve. The first pass pushes the marker onto each node's
        // aligned point from one side, and the second checks the opposite side. Only second-pass
        // results count, and the first failure undoes everything since startSolve.
        Object marker = new Object();
        ConstraintNode var = null;

        // Start the solve operation.
        solver.startSolve();

        // Check if the alignment is not default.
        if ( alignment != 0 ) {

            // Add an auxiliary node to the constraint system.
            var = this.constraintSystem.addAuxNode();

        }

        // Iterate over the nodes.
        for ( Iterator it = list.iterator(); it.hasNext(); ) {
            TSDNode node = (TSDNode)it.next();
            double size = node.getLocalWidth();

            // Check if the axis is 1.
            if ( axis == 1 ) {
                size = node.getLocalHeight();
            }

            // Check which alignment is used.
            if ( alignment == 0 ) {
                // Alignment 0 aligns centres. It adds nothing to the graph and is recorded as a
                // constraint group instead.
                this.solver.isSeparationFeasible( marker, node, 0 );

            } else if ( ( axis == 0
                && alignment == 1 )
                || ( axis == 1 && alignment == 2 ) ) {
                // Start edges: the centre lies at least size/2 past the marker. For example, width
                // 40 centred at 100 leaves the marker at 80 once the second pass closes the other
                // side.
                this.solver.isSeparationFeasible( marker, node, ( size / 2 ) );
                this.constraintSystem.addWeightedEdge( var,
                    this.getStartVariable( node ), 0 );

            } else {
                // Every other combination, including unlisted alignment values, aligns end edges,
                // with the marker at the centre plus size/2.
                this.solver.isSeparationFeasible( marker, node, ( -size / 2 ) );
                this.constraintSystem.addWeightedEdge( var, this.getEndVariable( node ),
                    0 );
            }
        }

        // The next loop stops at the first infeasible node.
        boolean retval = true;

        // Iterate over the nodes.
        for ( Iterator it = list.iterator(); it.hasNext() && retval; ) {
            TSDNode node = (TSDNode)it.next();
            double size = node.getLocalWidth();

            // Check if the axis is 1.
            if ( axis == 1 ) {
                size = node.getLocalHeight();
            }

            // Check which alignment is used.
            if ( alignment == 0 ) {

                // Check if the node is not feasible.
                if ( !this.solver.isSeparationFeasible( node, marker, 0 ) ) {
                    retval = false;
                    // Reverts the solver changes of both passes. For alignment 0, no graph
                    // constraints were added.
                    this.solver.undoSolve();

                }

            } else if ( ( axis == 0
                && alignment == 1 )
                || ( axis == 1 && alignment == 2 ) ) {

                // Check if the separation is not feasible.
                if ( !this.solver.isSeparationFeasible( node, marker,
                    -size / 2 ) ) {
                    retval = false;
                    this.solver.undoSolve();
                    // Discard the auxiliary node.
                    ( (TSGraph)this.constraintSystem ).discard( var );

                } else {
                    this.constraintSystem.addWeightedEdge(
                        this.getStartVariable( node ), var, 0 );

                }
            } else {

                // Check if the separation is not feasible.
                if ( !this.solver
                    .isSeparationFeasible( node, marker, ( size / 2 ) ) ) {
                    retval = false;
                    this.solver.undoSolve();
                    // Discard the auxiliary node.
                    ( (TSGraph)this.constraintSystem ).discard( var );

                } else {
                    this.constraintSystem.addWeightedEdge(
                        this.getEndVariable( node ), var, 0 );

                }
            }
        }

        // Runs on both success and failure, after any undo.
        this.solver.endSolve();

        // Check if the nodes are aligned and the alignment is default.
        if ( retval && alignment == 0 ) {
            // Only a successful centre alignment is recorded as a group, with the axis as its
            // index.
            IndexedList cgroup = new IndexedList();
            cgroup.setItems( list );
            cgroup.setIndex( axis );

            constraintGroups.add( cgroup );
        }

        return retval;
    }

    /**
     * Applies an alignment constraint without undoing it when it cannot be
     * satisfied. The constraint system is always updated with the minimum
     * separations computed by the solver.
     *
     * @param nodeList
     *            A list of <code>TSDNode</code> objects.
     * @param orientation
     *            A constant for the orientation.
     * @param alignment
     *            A constant for an alignment type.
     * @return <code>true</code> if every node could be placed at its aligned
     *         position, else <code>false</code>.
     */
    private boolean alignNodesWithOffsets( List nodeList, int orientation,
        int alignment ) {
        // Unlike alignNodes, nothing here is undone. Every node receives a graph constraint, and
        // any shortfall becomes an offset instead of a rejection.
        Object marker = new Object();
        ConstraintNode alignmentVariable = null;

        // Check if the alignment is default.
        if ( alignment == 0 ) {

            // The centre group is recorded before any check, so it is kept even when the layer
            // cannot be aligned.
            IndexedList cgroup = new IndexedList();
            cgroup.setItems( nodeList );
            cgroup.setIndex( orientation );

            constraintGroups.add( cgroup );

        } else {
            // add an auxiliary node to the constraint system.
            alignmentVariable = this.constraintSystem.addAuxNode();
        }
        // Iterate over the nodes.
        for ( Iterator it = nodeList.iterator(); it.hasNext(); ) {
            TSDNode node = (TSDNode)it.next();
            double size = node.getLocalWidth();

            // Check if the orientation is 1.
            if ( orientation == 1 ) {
                size = node.getLocalHeight();
            }

            // Check which alignment is used.
            if ( alignment == 0 ) {
                this.solver.isSeparationFeasible( marker, node, 0 );

            } else if ( ( alignment == 1
                && orientation == 0 )
                || ( alignment == 2 && orientation == 1 ) ) {
                this.solver.isSeparationFeasible( marker, node, ( size / 2 ) );
                this.constraintSystem.addWeightedEdge( alignmentVariable,
                    this.getStartVariable( node ), 0 );

            } else {
                this.solver.isSeparationFeasible( marker, node, ( -size / 2 ) );
                this.constraintSystem.addWeightedEdge( alignmentVariable,
                    this.getEndVariable( node ), 0 );
            }
        }

        boolean retval = true;

        // Iterate over the nodes.
        for ( Iterator it = nodeList.iterator(); it.hasNext(); ) {
            TSDNode node = (TSDNode)it.next();
            double size = node.getLocalWidth();

            // Check if the orientation is 1.
            if ( orientation == 1 ) {
                size = node.getLocalHeight();
            }

            // Check which alignment is used.
            if ( alignment == 0 ) {

                // Check if the node is not at its aligned position.
                if ( this.solver.computeMinimumSeparation( node, marker, 0 ) != 0.0 ) {

                    // Exact double comparison, so any deviation from 0 counts as misaligned. The
                    // loop continues so every node is processed.
                    retval = false;

                }

            } else if ( ( alignment == 1
                && orientation == 0 )
                || ( alignment == 2 && orientation == 1 ) ) {
                // The request is -size/2, and the achieved s becomes the weight. For example, with
                // size 40, s = -20 gives weight 0, putting the start on the line, and s = -5 gives
                // weight 15.
                double s =
                    this.solver.computeMinimumSeparation( node, marker,
                        ( -size / 2 ) );
                this.constraintSystem.addWeightedEdge(
                    this.getStartVariable( node ), alignmentVariable,
                    s + ( size / 2 ) );
                // Any exact difference from the request marks the layer as not aligned.
                if ( s != ( -size / 2 ) ) {
                    retval = false;
                }

            } else {
                // Mirror of the start case: for size 40, s = 20 gives weight 0 and s = 35 gives
                // 15.
                double s =
                    this.solver.computeMinimumSeparation( node, marker,
                        ( size / 2 ) );
                this.constraintSystem.addWeightedEdge( this.getEndVariable( node ),
                    alignmentVariable, s - ( size / 2 ) );
                if ( s != ( size / 2 ) ) {
                    retval = false;
                }

            }
        }

        return retval;
    }

    /**
     * Applies a separation constraint.
     *
     * @param sepCon
     *            The <code>TSSeparationConstraint</code> object.
     */
    private void applySeparation( TSSeparationConstraint sepCon ) {

        // Separate the lists.
        if ( !this.separateLists( ( (TSTwoNodeListsLayoutConstraint)sepCon ).getFirstNodeList(),
            ( (TSTwoNodeListsLayoutConstraint)sepCon ).getSecondNodeList(), sepCon.getDirection(),
            sepCon.getSpacing() ) ) {
            ( (TSConstraint)sepCon ).setFulfilled( false );
            this.fulfilled = false;

        }
    }

    /**
     * Applies a separation constraint and tests if it is satisfiable using the
     * existing constraint system.
     * 
     * @param nodeList_1
     *            The list of nodes labeled 1.
     * @param nodeList_2
     *            The list of nodes labeled 2.
     * @param dir
     *            The direction in which the separation is to take place.
     * @param sep
     *            The separation to be applied.
     * @return <code>true</code> if the separation is satisfiable, else
     *         <code>false</code>.
     */
    private boolean separateLists( List nodeList_1, List nodeList_2,
        int dir, double sep ) {
        // Working aliases, so the swap below never touches the caller's lists.
        List list_1 = nodeList_1;
        List list_2 = nodeList_2;

        // Begin the separation constraint solve.
        solver.startSolve();

        // Here 0 selects heights, for directions 1 and 3. Every other direction uses widths.
        int separationDimension = 1;

        // Directions 1 and 3 use the node heights.
        if ( dir == 1
            || dir == 3 ) {
            separationDimension = 0;

        }

        // Directions 2 and 3 swap the lists.
        if ( dir == 2
            || dir == 3 ) {
            // Directions 2 and 3 swap roles, so the second list is placed before the first.
            list_1 = nodeList_2;
            list_2 = nodeList_1;
        }

        Object marker = new Object();
        // Marker and var form the dividing line. Every first-list node ends at or before it, and
        // every second-list node starts at least sep after it.
        ConstraintNode var = constraintSystem.addAuxNode();

        // Iterate over the first list of nodes.
        for ( Iterator it = list_1.iterator(); it.hasNext(); ) {
            TSDNode node = (TSDNode)it.next();
            double size = node.getLocalWidth();

            if ( separationDimension == 0 ) {
                size = node.getLocalHeight();
            }

            // First-list feasibility is not checked. Only the second list decides the result.
            this.solver.isSeparationFeasible( node, marker, size / 2 );
            this.constraintSystem.addWeightedEdge(
                this.getEndVariable( node ), var, 0 );
        }

        // An empty second list returns true, with var linked only to the first list.
        boolean retval = true;

        // Iterate over the second list of nodes.
        for ( Iterator it = list_2.iterator(); it.hasNext() && retval; ) {
            TSDNode node = (TSDNode)it.next();
            double size = node.getLocalWidth();

            if ( separationDimension == 0 ) {
                size = node.getLocalHeight();
            }

            // The near edge must be at least sep past the line. For example, width 30 and sep 10
            // put the centre at least 25 beyond it. The first failure undoes the whole solve and
            // drops var.
            if ( !this.solver.isSeparationFeasible( marker, node, ( size / 2 )
                + sep ) ) {
                retval = false;
                this.solver.undoSolve();
                ( (TSGraph)this.constraintSystem ).discard( var );

            } else {
                this.constraintSystem
                    .addWeightedEdge( var, this.getStartVariable( node ), sep );

            }
        }
        // End the solve operation.
        solver.endSolve();

        return retval;
    }

    /**
     * Applies a sequence constraint.
     *
     * @param seqCon
     *            The <code>TSSequenceConstraint</code> object.
     */
    private void applySequence( TSSequenceConstraint seqCon ) {
        if ( !this.sequenceNodes( ( (TSSingleNodeListLayoutConstraint)seqCon ).getNodeList(),
            seqCon.getDirection(), seqCon.getSpacing() ) ) {
            ( (TSConstraint)seqCon ).setFulfilled( false );
            this.fulfilled = false;
        }
    }

    /**
     * Applies a sequence constraint and tests for satisfiability.
     *
     * @param nodeList
     *            The list of nodes.
     * @param dir
     *            The direction in which the separation is to take place.
     * @param sep
     *            The separation to be applied.
     * @return <code>true</code> if the sequence is satisfiable, else
     *         <code>false</code>.
     */
    private boolean sequenceNodes( List nodeList, int dir, double sep ) {
        List list = nodeList;

        solver.startSolve();

        int separationDimension = 1;

        // Directions 1 and 3 use the node heights.
        if ( dir == 1
            || dir == 3 ) {
            separationDimension = 0;

        }

        // Copied, so the reversal leaves the constraint's own list untouched.
        List copy = new ArrayList( list );

        // Directions 2 and 3 reverse the sequence.
        if ( dir == 2
            || dir == 3 ) {
            Collections.reverse( copy );

        }

        // Lists of zero or one node return true without adding anything.
        boolean retval = true;
        List discarded = new ArrayList();

        // Check if the copy list is not empty.
        if ( !copy.isEmpty() ) {
            Iterator ito = copy.iterator();
            TSDNode a = (TSDNode)ito.next();

            // Iterate over the nodes.
            for ( TSDNode b = null; ito.hasNext() && retval; a = b ) {
                // For each consecutive pair, the centres must be at least s1/2 + s2/2 + sep apart.
                // For example, widths 20 and 30 with sep 10 need 35.
                b = (TSDNode)ito.next();

                double s1 = a.getLocalWidth();
                double s2 = b.getLocalWidth();

                if ( separationDimension == 0 ) {
                    s1 = a.getLocalHeight();
                    s2 = b.getLocalHeight();
                }

                // Check if the separation is not feasible.
                if ( !this.solver.isSeparationFeasible( a, b, ( s1 / 2 )
                    + ( s2 / 2 ) + sep ) ) {
                    // The first infeasible pair undoes the solver changes of all earlier pairs and
                    // ends the loop.
                    retval = false;
                    this.solver.undoSolve();

                    // Iterate over the discarded edges.
                    for ( Iterator it = discarded.iterator(); it.hasNext(); ) {
                        TSEdge edge = (TSEdge)it.next();
                        ( (TSGraph)this.constraintSystem ).discard( edge );

                    }
                } else {
                    discarded.add( this.constraintSystem.addWeightedEdge( this.getEndVariable( a ),
                        this.getStartVariable( b ), sep ) );
                }
            }
        }

        this.solver.endSolve();

        return retval;
    }

    /**
     * Applies the given within-range constraint and tests if it is satisfiable.
     *
     * @param widthCon The within-range constraint to be applied.
     */
    private void applyWithinRange( TSWithinRangeConstraint widthCon ) {

        solver.startSolve(); // begin the solve by the solver.


        // The marker is the start of the range and var is its graph counterpart. Every node starts
        // at or after it and must end within getDistance of it.
        Object marker = new Object();
        ConstraintNode var = this.constraintSystem.addAuxNode();

        // iterate over the nodes:
        for ( Iterator it = ( (TSSingleNodeListLayoutConstraint)widthCon ).getNodeList().iterator(); it.hasNext(); ) {
            TSDNode node = (TSDNode)it.next();
            double size = node.getLocalWidth();

            // orientation 0 uses the node height:
            if ( widthCon.getOrientation() == 0 ) {
                size = node.getLocalHeight();
            }


            // Feasibility of this pass is not checked. Only the second pass decides.
            this.solver.isSeparationFeasible( marker, node, size / 2 );
            this.constraintSystem.addWeightedEdge( var,
                this.getStartVariable( node ), 0 );
        }


        // iterate over the nodes again while the constraint holds:
        for ( Iterator it = ( (TSSingleNodeListLayoutConstraint)widthCon ).getNodeList().iterator(); it.hasNext() && ( (TSConstraint)widthCon ).isFulfilled(); ) {
            TSDNode node = (TSDNode)it.next();
            double size = node.getLocalWidth();

            // orientation 0 uses the node height:
            if ( widthCon.getOrientation() == 0 ) {
                size = node.getLocalHeight();
            }


            // The far edge must stay within the distance. For example, distance 100 and width 30
            // keep the centre at most 85 past the marker, so the list spans at most 100. The loop
            // also stops once the constraint's own flag is cleared.
            if ( !this.solver.isSeparationFeasible( node, marker, -widthCon.getDistance()+ ( size / 2 ) ) ) {
                ( (TSConstraint)widthCon ).setFulfilled( false );
                this.fulfilled = false;
                this.solver.undoSolve();

                ( (TSGraph)this.constraintSystem ).discard( var );
            } else {
                // In graph form, the end may lie at most the distance past var.
                this.constraintSystem.addWeightedEdge( this.getEndVariable( node ), var, -widthCon.getDistance());
            }
        }

        this.solver.endSolve();
    }

    /**
     * Retrieves the constraint node for the start of the given node.
     * 
     * @param node
     *            The node.
     * @return The start constraint node.
     */
    private ConstraintNode getStartVariable( TSDNode node ) {
        // Null for nodes that were not in the graph during initialize.
        return (ConstraintNode)this.startVariables.get( node );
    }

    /**
     * Retrieves the constraint node for the end of the given node.
     * 
     * @param node
     *            The node.
     * @return The end constraint node.
     */
    private ConstraintNode getEndVariable( TSDNode node ) {
        return (ConstraintNode)this.endVariables.get( node );
    }

    /**
     * Checks if the direction is 1 or 3.
     * 
     * @return <code>true</code> if the direction is 1 or 3, else
     *         <code>false</code>.
     */
    private boolean isHorizontal() {
        // Directions 1 and 3 count as horizontal; every other value does not.
        return this.layerData.getDirection() == 1
            || this.layerData.getDirection() == 3;
    }

    /**
     * Checks if the orientation of the constraint matches the direction of
     * the layers.
     * 
     * @param orientationCon
     *            The constraint to be matched against.
     * @return <code>true</code> if the orientation matches, else
     *         <code>false</code>.
     */
    private boolean matchesOrientation( TSHasOrientationConstraint orientationCon ) {
        // Orientation 0 pairs with horizontal layering and 1 with non-horizontal. Any other value
        // never matches.
        return ( orientationCon.getOrientation() == 0 && this
            .isHorizontal() )
            || ( orientationCon.getOrientation() == 1 && !this
                .isHorizontal() );
    }

    /**
     * Checks if the direction is correct.
     * 
     * @param directionCon
     *            The direction constraint to be tested.
     * @return <code>true</code> if the direction is correct, else
     *         <code>false</code>.
     */
    private boolean matchesDirection( TSHasDirectionConstraint directionCon ) {
        // True when the constraint's direction is 1 or 3 exactly when the layering is horizontal,
        // or when neither holds.
        return this.isReversedDirection( directionCon ) == this.isHorizontal();
    }

    /**
     * Checks if the direction of the constraint is 1 or 3.
     * 
     * @param con
     *            The constraint to be tested.
     * @return <code>true</code> if the direction is 1 or 3, else
     *         <code>false</code>.
     */
    private boolean isReversedDirection( TSHasDirectionConstraint con ) {
        // Same grouping of directions as isHorizontal, applied to the constraint.
        return con.getDirection() == 1
            || con.getDirection() == 3;
    }

}
