package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.graph.TSNode;

/**
 * Data container for calculating the connected components of a graph.
 * <p>
 * This class extends from the class {@link 
 * com.ralrotro.algorithm.layout.jlayout.internalanalysis.SearchStateData
 * SearchStateData}.
 *
 *  
 */
class ComponentData extends SearchStateData
{
    // Instance Variables.
    
    /**
     * Keeps track of the current component number that is to be assigned
     * to all nodes currently being processed.
     * 
     */
    private int nextCompNumber;
    
    
    // Instance Initializers.
    
    /**
     * Constructor.
     * 
     */
    ComponentData()
    {
        super();
        // The private initialize3 sets only this class's counter, after the superclass's own setup
        // has run.
        initialize3();
    }
    

    private void initialize3()
    {
        // Component numbers start at 1, while a node's firedNumber starts at 0, so a node never
        // given a number cannot match the first number handed out.
        nextCompNumber = 1;
    }
    
    
    /**
     * Instantiates a data object holding component data for the given node.
     * 
     * @param   node the TSNode for which to create a NodeOwnerData.
     * 
     * @return  a NodeOwnerData object.
     * 
     */
    NodeOwnerData createNodeData(TSNode node)
    {
        // The getters and setters below cast node records to ComponentNodeData, so this type must
        // match.
        return new ComponentNodeData(node, this);
    }
    
    
    /**
     * Gets the completion number for the specific node.
     * 
     * @param   node the node to check for.
     * 
     * @return  the completion number for the given node.
     */
    int getCompletionNumber(TSNode node)
    {
        // A node with no record yet reads 0.
        ComponentNodeData data = (ComponentNodeData)
            getOrCreateData(node);
        return data.completionNumber;
    }
    
    
    /**
     * Sets the completion number for a particular node.
     * 
     * @param   node        the node to set.
     * 
     * @param   completionNumber    the completion number to set to the node.
     */
    void setCompletionNumber(TSNode node, int completionNumber)
    {
        ComponentNodeData data = (ComponentNodeData)
            getOrCreateData(node);
        data.completionNumber = completionNumber;
    }
    
    
    /**
     * Gets the fired component number for the given node.
     * 
     * @param   node the node to gets the fired component number for.
     * 
     * @return  the fired component number for any given node in graph.
     */
    int getFiredNumber(TSNode node)
    {
        ComponentNodeData data = (ComponentNodeData)
            getOrCreateData(node);
        return data.firedNumber;
    }
    
    
    /**
     * Sets the fired component number for a given node.
     * 
     * @param   node        the node to set the fired component number at.
     * 
     * @param   firedNumber the fired number to set the node.
     */
    void setFiredNumber(TSNode node, int firedNumber)
    {
        ComponentNodeData data = (ComponentNodeData)
            getOrCreateData(node);
        data.firedNumber = firedNumber;
    }
    
    
    /**
     * Returns the next fired number to set.
     * 
     * @return  the fired number for the 'next' component.
     */
    int getNextCompNumber()
    {
        // Only returns the next number. It neither resets nor advances the counter, which changes
        // only through setNextCompNumber.
        return nextCompNumber;
    }
    
    
    /**
     * Sets the fired number for the next component.
     * 
     * @param   nextCompNumber      the number for the next fired component.
     */
    void setNextCompNumber(int nextCompNumber)
    {
        // Any value is accepted; nothing here keeps the counter increasing.
        this.nextCompNumber = nextCompNumber;
    }
    
    
    /**
     * Provides a string representation for this instance of
     * ComponentData.
     * 
     * @return  a string describing the state of this ComponentData
     *          instance.
     */
    protected String getAttributeString()
    {
        return new StringBuffer()
            .append("\tnext comp number = ").append(nextCompNumber)
            .toString();
    }
}
