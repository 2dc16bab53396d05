package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.graph.TSNode;
import com.ralrotro.util.TSSystem;

/**
 * Consists of the node data object for storing extra data on nodes.
 * 
 * <p>
 * 
 * This class extends from the class {@link 
 * com.ralrotro.algorithm.layout.jlayout.internalanalysis.ReflexiveNodeData
 * ReflexiveNodeData}.
 * 
 */
class NodeValueData extends ReflexiveNodeData
{
    // Instance Variables.
    
    /** 
     * Stores the node data.
     * 
     */
    int value;
    
    
    // Instance Initializers.
    
    /**
     * Constructor that passes the specified TSNode object and
     * AlgorithmState object to the superclass constructor.
     * 
     * @param node          the TSNode object for which to create a
     *                      NodeValueData object.
     * 
     * @param state        the algorithm state that owns this data.
     * 
     */
    NodeValueData(TSNode node, AlgorithmState state)
    {
        // The superclass constructor runs first; this class's private initialize then sets value
        // to 0 for every new record.
        super(node, state);
        initialize();
    }


    private void initialize()
    {
        value = 0;
    }
    
    
    /**
     * Gives a string representation for this instance of NodeValueData.
     * 
     * @return  a string describing the state of this NodeValueData instance.
     */
    String describeOwner()
    {
        // The field is printed under the label data, not value.
        return new StringBuffer()
            .append(super.describeOwner()).append(TSSystem.eol)
            .append("\tdata = ").append(value).toString();
    }
}
