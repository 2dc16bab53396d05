package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.graph.TSNode;
import com.ralrotro.util.GraphObjectList;

/**
 * Provides centralized access to some data on nodes and provides
 * fundamental management of an output list for travel order.
 * 
 * <p>
 * 
 * This class extends from the class {@link 
 * com.ralrotro.algorithm.layout.jlayout.internalanalysis.AlgorithmState AlgorithmState}
 * 
 * @stereotype state
 */
class SortedNodeData extends AlgorithmState
{    
    // Instance Variables.
    
    /**
     * Output list representing travel order.
     * 
     */
    private GraphObjectList sortedNodes;
    
    
    // Instance Initializers.
    
    /**
     * Constructor.
     * 
     */
    SortedNodeData()
    {
        super();
        initialize();
    }
    
    
    private void initialize()
    {
        // One list per state, which holds the travel order.
        sortedNodes = new GraphObjectList();
    }
    
    
    /**
     * Instantiates a data object holding a value for the given node.
     * 
     * @param   node the TSNode for which to create a NodeOwnerData.
     * 
     * @return  a NodeOwnerData object.
     * 
     */
    NodeOwnerData createNodeData(TSNode node)
    {
        // getValue and setValue cast node records to NodeValueData, so this type must match.
        return new NodeValueData(node, this);
    }
    
    
    /**
     * Gets the node data.
     * @param   node    the node to get the data for.
     * 
     * @return  the node data.
     */
    int getValue(TSNode node)
    {
        // A node with no record yet reads 0, the NodeValueData default.
        NodeValueData data = (NodeValueData) getOrCreateData(node);
        
        return data.value;
    }
    
    
    /**
     * Sets the node data.
     * @param   node    the node to set the data for.
     * @param   value   the new node data.
     */
    void setValue(TSNode node, int value)
    {
        NodeValueData data = (NodeValueData) getOrCreateData(node);
        
        data.value = value;
    }
    
    
    /**
     * Returns the internal travel order list. This list represents the
     * order of nodes in a given traversal over a graph.
     * 
     * @return  the list of sorted nodes.
     */
    GraphObjectList initFields()
    {
        // Returns the live list, not a copy; adding to it changes the travel order held here.
        return sortedNodes;
    }
    
    
    /**
     * Provides a string representation for this instance of SortedNodeData.
     * 
     * @return  a string describing the state of this SortedNodeData instance.
     */
    protected String getAttributeString()
    {
        // Store the size of the sorted nodes list.
        int sortedNodesSize = 0;
        // sortedNodes is only assigned in initialize, but a null list would still print as 0
        // nodes.
        if (sortedNodes != null)
        {
            sortedNodesSize = sortedNodes.size();
        }
        
        // Construct the string.
        return new StringBuffer()
            .append("\tsorted node list has ").append(sortedNodesSize)
            .append(" nodes").toString();
    }

}
