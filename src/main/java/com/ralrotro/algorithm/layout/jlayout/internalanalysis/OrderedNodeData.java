package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.graph.TSNode;
import com.ralrotro.util.TSSystem;

/**
 * Holds the order number of a node.
 * <p>
 * This class extends from the class {@link 
 * com.ralrotro.algorithm.layout.jlayout.internalanalysis.ReflexiveNodeData
 * ReflexiveNodeData}.
 *  
 */
class OrderedNodeData extends ReflexiveNodeData
{
    // Instance Variables.
    
    /**
     * The order number of this node.
     * 
     */
    int orderNumber;
    
    
    // Instance Initializers.
    
    /**
     * Constructor that passes the specified node to the superclass constructor.
     * 
     * @param node          the TSNode to attach this data to.
     * 
     * @param data   the analysis data that owns this node data object.
     * 
     */
    OrderedNodeData(TSNode node, AbstractAnalysisData data)
    {
        // The superclass constructor runs first; this class's private initialize then sets
        // orderNumber to 0.
        super(node, data);
        initialize();
    }
    

    private void initialize()
    {
        orderNumber = 0;
    }
    
    
    /**
     * Gives a string representation for this instance of OrderedNodeData.
     * 
     * @return  a string describing the state of this OrderedNodeData instance.
     */
    String describeOwner()
    {
        // Adds the order number on its own line after the superclass text.
        return new StringBuffer()
            .append(super.describeOwner()).append(TSSystem.eol)
            .append("\torderNumber = ").append(orderNumber)
            .toString();
    }
    
}
