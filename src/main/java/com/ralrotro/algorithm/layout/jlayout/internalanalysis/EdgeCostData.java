package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;

/**
 * Defines the interface for getting and setting edge-cost data.
 * 
 * <p>
 * 
 * This class extends from the class {@link 
 * com.ralrotro.algorithm.layout.jlayout.internalanalysis.GraphData GraphData}
 * 
 * @stereotype container
 */
public class EdgeCostData extends GraphData
{
    // Instance Initializers.
    
     /**
     * Constructor passes the specified input graph to the superclass.
     * 
     * @param graph         the input graph of this analysis data.
     * 
     */
    public EdgeCostData(TSGraph graph)
    {
        super(graph);
        
        initialize();
    }
    
    
    
    
     /**
     * Initializes internal parameters used by this data object.
     * 
     */
    private void initialize()
    {
        // Do nothing.
    }
    
    

    /**
     * Instantiates an EdgeData object for the given edge.
     * 
     * @param   edge the edge for which to create an EdgeData.
     * 
     * @return  a CostEdgeData object.
     * 
     */
    EdgeData createEdgeData(TSEdge edge)
    {
        // getCost and setCost cast edge records to CostEdgeData, so this must return that type.
        return new CostEdgeData(edge, this);
    }
    
    
    /**
     * Overrides the corresponding method on the superclass to return true,
     * since this analysis data has edge cost.
     * 
     * @return  True
     * 
     */
    boolean hasCostField()
    {
        return true;
    }
    

    /**
     * Gets the cost value associated for this edge.
     * @param   edge    the edge for which to get its cost.
     * 
     * @return  the cost of the edge.
     */
    public int getCost(TSEdge edge)
    {
        // An edge with no record yet gets one here, and a new CostEdgeData reads cost 0.
        CostEdgeData data = (CostEdgeData)getOrCreateData(edge);
        return data.cost;
    }
    
    
    /**
     * Sets the cost value of this edge.
     * @param   edge    the edge for which to set its cost.
     * @param   cost    the cost that need to be set to the given edge.
     */
    public void setCost(TSEdge edge, int cost)
    {         
        // Works whether or not the edge already has a record.
        CostEdgeData data = (CostEdgeData)getOrCreateData(edge);
        data.cost = cost;
    }




    /**
     * Overrides its super class's method to provide the local attribute
     * information.
     * 
     * @return  a string describing this instance of EdgeCostData.
     */
    protected String getAttributeString()
    {
        // Adds no field of its own; each edge's cost is shown by CostEdgeData.
        return super.getAttributeString();
    }
}
