package com.ralrotro.algorithm.layout.jlayout.hierarchical.coordinateassignment;

import com.ralrotro.algorithm.layout.jlayout.hierarchical.LayoutStageBase;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.NodeGroup;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.WeightedNodeList;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.TwoSidedNodeList;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.layeredgraph.LayeredGraph;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.layeredgraph.LayeredNode;
import com.ralrotro.algorithm.layout.jlayout.routing.constraints.ConstraintGraph;
import com.ralrotro.algorithm.layout.jlayout.routing.constraints.ConstraintNode;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.graph.TSGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds a constraint graph from the layers and the structural layout
 * constraints. This is for internal use only.
 */
public class ConstraintGraphBuilder extends LayoutStageBase {
    
    /**
     * 0 for directions 1 and 3, selecting x variables and widths; otherwise 1, selecting y and
     * heights. This is the opposite axis from ConstraintCoordinateAssigner, which uses y for
     * directions 1 and 3.
     */
    private int orientation;
    private ConstraintGraph constraintSystem;
    
    /** Mapping of nodes to their start variables in the constraint system. */
    private Map startVariables;

    /** Mapping of nodes to their end variables in the constraint system. */
    private Map endVariables;

    /**
     * Builds the constraint graph and stores it as the result.
     */
    protected void run() {
        DirectionSettings directionSettings = (DirectionSettings)getContext();

        // Must be set before createVariables, which picks the axis from it.
        this.orientation = 1;

        // Directions 1 and 3 switch the orientation to 0.
        if ( directionSettings.getDirection() == 1
            || ( directionSettings.getDirection() == 3 ) ) {
            this.orientation = 0;

        }

        // Variables must exist before the structural constraints look them up. Nodes without
        // variables yield null.
        createVariables();

        applyStructuralConstraints();

        // Initialize the constraint container.
        ConstraintContainer container = new ConstraintContainer();
        container.setConstraints( this.constraintSystem );
        setResult( container );
    }

    /**
     * Creates the constraint system with start and end variables for each
     * node, and separation constraints between adjacent nodes of each layer.
     */
    private void createVariables() {

        // Initialize the constraint system.
        this.constraintSystem = new ConstraintGraph();
        this.startVariables = new HashMap();
        this.endVariables = new HashMap();

        // Iterate over the nodes to construct the start and end variables.
        for ( Iterator iterator = ( (TSGraph)getGraph() ).nodes().iterator(); iterator
            .hasNext(); ) {
            TSDNode node = (TSDNode)iterator.next();

            if ( this.orientation == 1 ) {
                this.startVariables.put( node,
                    this.constraintSystem.getMinAltNode( node ) );
                this.endVariables.put( node, this.constraintSystem
                    .getMaxAltNode( node ) );
            } else {
                this.startVariables.put( node,
                    this.constraintSystem.getMinNode( node ) );
                this.endVariables.put( node, this.constraintSystem
                    .getMaxNode( node ) );
            }
        }

        // Retrieve the layered graph from the context.
        LayeredGraph layeredGraph = this.getLayeredGraph();

        // Iterate over the layers of the graph.
        for ( int i = 0; i < layeredGraph.getLayerCount(); i++ ) {
            // Ignored nodes are dropped but layer order is kept, so separation links the nearest
            // non-ignored neighbours. For A, B (ignored), C, it joins A and C.
            List layer = new ArrayList( layeredGraph.getLayerNodes( i )
                .size() );

            // Iterate over the nodes in the layer.
            for ( Iterator iterator = layeredGraph.getLayerNodes( i )
                .iterator(); iterator.hasNext(); ) {
                LayeredNode object = (LayeredNode)iterator
                    .next();

                // Check if the node is not to be ignored:
                if ( !object.isIgnored() ) {
                    layer.add( object );

                }
            }

            // Add separation constraints between adjacent nodes of the layer.
            for ( int j = 0; j < layer.size() - 1; j++ ) {
                // Layers with fewer than two remaining nodes add no constraints.
                double separation;

                // Retrieve the adjacent nodes.
                TSDNode source = ((LayeredNode)layer.get( j )).getDrawNode();
                TSDNode target =
                    ((LayeredNode)layer.get( j + 1 )).getDrawNode();

                if ( this.orientation == 0 ) {

                    // Retrieve the horizontal separation.
                    separation =
                        this.getAuxiliaryData().horizontalSeparation( source,
                            target );
                } else {

                    // Retrieve the vertical separation.
                    separation =
                        this.getAuxiliaryData().verticalSeparation( source,
                            target );
                }

                // Add a separation constraint between the source and target
                // nodes.
                this.constraintSystem.addWeightedEdge(
                    this.getEndVariable( source ),
                    this.getStartVariable( target ), separation );
            }
        }
    }

    /**
     * Add constraints for the layout groups.
     */
    private void applyStructuralConstraints() {
        // Only NodeGroup, WeightedNodeList and TwoSidedNodeList entries add constraints. Other
        // objects are skipped.
        for ( Iterator it = getNodeList().iterator(); it.hasNext(); ) {
            Object obj = it.next();

            // Check if the object is a NodeGroup.
            if ( obj instanceof NodeGroup ) {
                this.applyLayerConstraint( (NodeGroup)obj );

            } else
            // Check if the object is a WeightedNodeList.
            if ( obj instanceof WeightedNodeList ) {
                this.applyChainConstraint( (WeightedNodeList)obj );

            } else
            // Check if the object is a TwoSidedNodeList.
            if ( obj instanceof TwoSidedNodeList ) {
                this.applyBlockConstraint( (TwoSidedNodeList)obj );

            }
        }
    }

    /**
     * Adds alignment constraints for a node group to the constraint system.
     * 
     * @param group
     *            The group to apply the constraint to.
     */
    private void applyLayerConstraint( NodeGroup group ) {
        // Kind 0 centres the group. The paired constraints pin var exactly nodeSize/2 after each
        // start, so width 40 puts var 20 past the start.
        if ( group.getKind() == 0 ) {

            // Add new auxiliary node and center-align nodes of the group.
            ConstraintNode var = this.constraintSystem.addAuxNode();
            // An empty group still adds an unconnected auxiliary node.
            for ( Iterator it = group.getNodes().iterator(); it.hasNext(); ) {
                TSDNode node = (TSDNode)it.next();
                double nodeSize = node.getLocalWidth();

                if ( this.orientation == 1 ) {
                    nodeSize = node.getLocalHeight();
                }
                this.constraintSystem.addWeightedEdge(
                    this.getStartVariable( node ), var, ( nodeSize / 2 ) );
                this.constraintSystem.addWeightedEdge( var,
                    this.getStartVariable( node ), ( -nodeSize / 2 ) );

            }
        } else

        // Align the start variables.
        if ( ( this.orientation == 0 && group
            .getKind() == 1 )
            || ( this.orientation == 1 && group
                .getKind() == 2 )

        ) {

            // Add new auxiliary node and align the starts of the group's nodes.
            ConstraintNode var = constraintSystem.addAuxNode();
            // Two zero-weight constraints in opposite directions make each start equal to var.
            for ( Iterator it = group.getNodes().iterator(); it.hasNext(); ) {
                TSDNode node = (TSDNode)it.next();
                this.constraintSystem.addWeightedEdge( var,
                    this.getStartVariable( node ), 0 );
                this.constraintSystem.addWeightedEdge(
                    this.getStartVariable( node ), var, 0 );
            }
        } else {

            // Add new auxiliary node and align the ends of the group's nodes.
            ConstraintNode var = this.constraintSystem.addAuxNode();
            // Reached for every other kind, including values other than 1 and 2. It makes each end
            // equal to var.
            for ( Iterator it = group.getNodes().iterator(); it.hasNext(); ) {
                TSDNode node = (TSDNode)it.next();
                this.constraintSystem.addWeightedEdge( var, this.getEndVariable( node ),
                    0 );
                this.constraintSystem.addWeightedEdge(
                    this.getEndVariable( node ), var, 0 );
            }
        }
    }

    /**
     * Adds separation constraints between the left and right nodes of a
     * block to the constraint system.
     * 
     * @param leftRight The block to apply the constraint to.
     */
    private void applyBlockConstraint( TwoSidedNodeList leftRight ) {
        // All left nodes end at or before this variable, and all right nodes start at least the
        // weight after it. So every left-right pair is at least the weight apart, while nodes
        // within one side are not ordered.
        ConstraintNode separationVariable =
            this.constraintSystem.addAuxNode();

        // Set up the left half of the separation constraints for the block:
        for ( Iterator it = leftRight.getLeftNodes().iterator(); it
            .hasNext(); ) {
            TSDNode node = (TSDNode)it.next();
            this.constraintSystem.addWeightedEdge(
                this.getEndVariable( node ), separationVariable, 0 );
        }

        // Set up the right half of the separation constraints for the block:
        for ( Iterator it = leftRight.getRightNodes().iterator(); it
            .hasNext(); ) {
            TSDNode node = (TSDNode)it.next();
            this.constraintSystem.addWeightedEdge( separationVariable,
                this.getStartVariable( node ), leftRight.getWeight() );
        }
    }

    /**
     * Adds sequence constraints for consecutive nodes to the constraint
     * system.
     * 
     * @param nodeList The node list to apply the constraint to.
     */
    private void applyChainConstraint( WeightedNodeList nodeList ) {

        // If the node list is not empty:
        if ( !nodeList.getNodes().isEmpty() ) {
            // Only consecutive nodes are linked. For A, B, C with weight 10, B starts at least 10
            // after A ends, and C at least 10 after B ends. A single node adds nothing.
            Iterator it = nodeList.getNodes().iterator();
            TSDNode current = (TSDNode)it.next();

            // Add a sequence constraint for each adjacent pair.
            while ( it.hasNext() ) {
                TSDNode next = (TSDNode)it.next();

                // Add a sequence constraint between the nodes.
                this.constraintSystem.addWeightedEdge(
                    this.getEndVariable( current ),
                    this.getStartVariable( next ), nodeList.getWeight() );
                current = next;

            }
        }
    }

    /**
     * Retrieves the start variable of a node.
     * 
     * @param node The node.
     * @return The start variable of the node.
     */
    private ConstraintNode getStartVariable( TSDNode node ) {
        // Null for nodes not returned by getGraph().nodes().
        return (ConstraintNode)this.startVariables.get( node );
    }

    /**
     * Retrieves the end variable of a node.
     * 
     * @param node The node.
     * @return The end variable of the node.
     */
    private ConstraintNode getEndVariable( TSDNode node ) {
        return (ConstraintNode)this.endVariables.get( node );
    }

}
