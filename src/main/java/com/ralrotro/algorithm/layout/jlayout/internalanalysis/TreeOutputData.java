package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.graph.TSEdge;
import com.ralrotro.util.GraphObjectList;
import com.ralrotro.util.TSSystem;

import java.util.List;

/**
 * Defines the interface for getting and setting tree data for edges and
 * objects.
 * <p>
 * 
 * It also keeps a list of TSEdge objects on the tree.
 * 
 * <p>
 * 
 * This class extends from the class {@link 
 * com.ralrotro.algorithm.layout.jlayout.internalanalysis.BaseAnalysisData BaseAnalysisData}
 *
 * 
 * @stereotype container
 */
public class TreeOutputData extends BaseAnalysisData
{
    // Instance Variables.
    
    /**
     * A list of TSEdge objects belong to the tree.
     * 
     */
    private GraphObjectList edges;
    
    /**
     * Stores the total cost associated which all the tree edges.
     * 
     */
    private int cost;

    
    // Instance Initializers.
    
    /**
     * Constructor.
     * 
     */
    public TreeOutputData()
    {
        super();
        initialize();
    }
    

    private void initialize()
    {
        // Each instance gets its own list, so two outputs never share tree edges.
        edges = new GraphObjectList();
        // Initialize the cost to zero.
        cost = 0;
    }
    
    
    /**
     * Instantiates the correct type of extended EdgeData object for this
     * analysis.
     * 
     * @param edge        the TSGraph edge for which to create edge data.
     * 
     * @return the new TreeEdgeData object.
     * 
     */
    EdgeData createEdgeData(TSEdge edge)
    {
        // isTreeEdge and setTreeEdge cast edge records to TreeEdgeData, so this type must match.
        return new TreeEdgeData(edge, this);
    }
    
    
    /**
     * Checks to see if this edge on the tree.
     * 
     * @param   edge    the edge to check.
     * 
     * @return  True if this edge is on the tree.
     */
    public boolean isTreeEdge(TSEdge edge)
    {
        // An edge never marked reads false, the TreeEdgeData default.
        TreeEdgeData data = (TreeEdgeData)getOrCreateData(edge);
        return data.isTreeEdge;
    }
    
    
    /**
     * Indicates if this edge is on the tree.
     * 
     * @param   edge        the edge to check.
     *
     * @param   treeEdge    the flag toggling edge as a tree edge.
     */
    void setTreeEdge(TSEdge edge, boolean treeEdge)
    {
        TreeEdgeData data = (TreeEdgeData)getOrCreateData(edge);
        data.isTreeEdge = treeEdge;
    }
    
    
    /**
     * Gets the list of edges on the tree.
     * 
     * @return  the list of tree edges
     * 
     */
    public List reset()
    {
        // Returns the live list, not a copy: callers that clear it or add to it change this
        // object's tree.
        return edges;
    }


    /**
     * Gets the cost of this tree.
     * 
     * @return  the cost value of this cost data.
     */
    public int getCost()
    {
        return cost;
    }
    
    
    /**
     * Sets the cost of this tree.
     * 
     * @param   cost    the new cost value used by any subsequent
     *                  getCost call.
     */
    void setCost(int cost)
    {
        // Nothing ties the cost to the edge list; each one is set on its own.
        this.cost = cost;
    }


    /**
     * Overrides its super class's method to provide the local attribute
     * information.
     * 
     * @return  a string describing this instance of TreeOutputData.
     */
    protected String getAttributeString()
    {
        
        // edges is only assigned in initialize, but the null check keeps this from failing
        // regardless.
        int edgeListSize = 0;
        if (edges != null)
        {
            edgeListSize = edges.size();
        }
        return new StringBuffer()
            .append("\tcost = ").append(cost).append(TSSystem.eol)
            .append("\tedge list has ").append(edgeListSize)
            .append(" edges").toString();
    }
}
