package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.graph.TSNode;
import com.ralrotro.util.TSSystem;

/**
 * Holds special component-related data on nodes in the component data.
 * <p>
 * This class extends from the class {@link 
 * com.ralrotro.algorithm.layout.jlayout.internalanalysis.NodeStateData
 * NodeStateData}.
 *
 *  
 */
class ComponentNodeData extends NodeStateData
{
    // Instance Variables.
    
    /**
     * The completion number of this node.
     * 
     */
    int completionNumber;
    
    /**
     * The fired component number of this node.
     * 
     */
    int firedNumber;
    
    
    // Instance Initializers.
    
    /**
     * Constructor.
     * 
     * @param node          the node to associate this data with.
     * 
     * @param data          the owner of this ComponentNodeData instance.
     * 
     */
    ComponentNodeData(TSNode node, AbstractAnalysisData data)
    {
        // NodeStateData's constructor runs first, then both numbers are set to 0 by this class's
        // private initialize.
        super(node, data);
        initialize();
    }


    private void initialize()
    {
        completionNumber = 0;
        firedNumber = 0;
    }
    
    
    /**
     * Gives a string representation for this instance of ComponentNodeData.
     * 
     * @return  a string describing the state of this ComponentNodeData instance.
     */
    String describeOwner()
    {
        // Each number is printed on its own line after the superclass text.
        return new StringBuffer()
            .append(super.describeOwner()).append(TSSystem.eol)
            .append("\tcompletion number = ").append(completionNumber)
            .append(TSSystem.eol)
            .append("\tfiredNumber = ").append(firedNumber)
            .toString();
    }
}
