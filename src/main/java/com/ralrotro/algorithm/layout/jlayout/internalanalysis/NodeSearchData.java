package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graph.TSNode;
import com.ralrotro.util.TSSystem;

/**
 * Defines special data for nodes in searches.
 * <p>
 * The TSNode to which this data is associated is stored in a
 * superclass.
 * <p>
 * This class extends from the class 
 * {@link com.ralrotro.algorithm.layout.jlayout.internalanalysis.ReflexiveNodeData
 * ReflexiveNodeData}.
 *  
 * 
 */
class NodeSearchData extends ReflexiveNodeData
{
    // Instance Variables.
    
    /**
     * Holds the current weight for this node.
     * 
     */
    int cost;
    
    /**
     * Flag for denoting whether this node has been touched during the search.
     * 
     */
    boolean touched;
    
    /**
     * The parent edge, if this node has been traversed to via pi table.
     * 
     */
    TSEdge parentEdge;
    
    
    // Instance Initializers.
    
    /**
     * Constructor passes specified node to superclass constructor.
     * 
     * @param node          the node to attach this data record to.
     * 
     * @param searchState        the state of the algorithm.
     * 
     */
    NodeSearchData(TSNode node, AlgorithmState searchState)
    {
        super(node, searchState);
        initialize();
    }
    

    private void initialize()
    {
        // Integer.MAX_VALUE marks a node not yet reached. MinimumSpanningTreeAlgorithm relies on
        // it to tell that the node is not in the queue and need not be removed before its cost
        // changes.
        cost = Integer.MAX_VALUE;
        touched = false;
        // Stays null for the start node and for any node never reached.
        parentEdge = null;
    }
    
    
    /**
     * Gives a string representation for this instance of NodeSearchData.
     * 
     * @return  a string describing the state of this NodeSearchData instance.
     */
    String describeOwner()
    {
        String tag = "";
        if (parentEdge != null)
        {
            // An empty tag is printed when there is no parent edge.
            tag = ((TSGraphObject)parentEdge).getTagString();
        }
        
        return new StringBuffer()
            .append(super.describeOwner()).append(TSSystem.eol)
            .append("\tcurrent cost = ").append(cost).append(TSSystem.eol)
            .append("\ttouched = ").append(touched).append(TSSystem.eol)
            .append("\tparent edge is ").append(tag).toString();
    }

}
