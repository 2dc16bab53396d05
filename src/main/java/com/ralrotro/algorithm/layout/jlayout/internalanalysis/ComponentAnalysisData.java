package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.graph.TSNode;
import com.ralrotro.util.ObjectList;

import java.util.List;

/**
 * This class stores output data for the component analysis algorithm.
 */
public class ComponentAnalysisData 
    extends BaseAnalysisData {

    /**
     * This list stores connected components.
     * Each component contains a list of nodes in that component.
     * The list of connected components is empty, if an algorithm did not run.
     */
    private ObjectList componentList = new ObjectList();
        
    /**
     * Gets the component position for the node.
     *
     * @param node Node for which the component position is to be returned.
     * @return Component position in which the node belongs.
     */
    public int getComponent(TSNode node)
    {
        NodeStateData nodeData = (NodeStateData)getOrCreateData(node);
        // The component number is kept in the orderNumber field of the node's state data.
        return nodeData.orderNumber;
    } // getComponent()
        
    /**
     * Sets the component position for the node.
     *
     * @param node Node for which the component position is to be set.
     * @param component Component number.
     */
    void setComponent(TSNode node, int component)
    {
        NodeStateData nodeData = (NodeStateData)getOrCreateData(node);
        nodeData.orderNumber = component;
    } // setComponent()

    /**
     * Returns the list of components.
     *
     * @return List of graph components.
     */
    public List getComponents()
    {
        // The live list is returned without clearing it. Callers clear or fill it themselves.
        return componentList;
    } // getComponents()

    /**
     * Constructs a data object for the input graph object.
     * The data object contains coordinates of the input node.
     *
     * @param node Node to construct data for.
     *
     * @return Node coordinate data.
     */
    NodeOwnerData createNodeData(TSNode node)
    {
        // Supplying NodeStateData makes the casts in getComponent and setComponent hold.
        return new NodeStateData(node, this);
    } // createNodeData()
        
    protected String getAttributeString(
    )
    {
        int numberOfComponents = 0;
        if( componentList != null )
            numberOfComponents = componentList.size();
            
        // If the list is null, the count is reported as 0.
        return "\tcomponent list has " + numberOfComponents + " components";
    } // getAttributeString()

} // ComponentAnalysisData
