package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.algorithm.TSAlgorithmData;
import com.ralrotro.graph.TSEdge;

/**
 * Defines how the algorithm data is structured for edges.
 * <p>
 * The TSEdge to which this data object is attached is contained by the
 * superclass GraphObjectData, and accessed via the <code>getEdge()</code>
 * method.
 * <p>
 * This class extends from the class 
 * {@link com.ralrotro.algorithm.layout.jlayout.internalanalysis.GraphObjectData
 * GraphObjectData}.
 *  
 */
abstract class EdgeData extends GraphObjectData
{
    // Instance Initializers.
    
    /**
     * Constructor that sets the TSEdge to associate with this EdgeData.
     * 
     * @param edge          the TSEdge to associate this data with.
     * 
     * @param data          the TSAlgorithmData object which created
     *                      this EdgeData.
     * 
     */
    EdgeData(TSEdge edge, TSAlgorithmData data)
    {
        // The owner edge is stored only after the superclass constructor returns, so code in that
        // constructor cannot see it.
        super(data);
        setEdge(edge);
    }
    
    
    /**
     * Sets the owner of this edge data.
     * 
     * @param edge        the edge to set as owner of this edge data.
     * 
     */
    private void setEdge(TSEdge edge)
    {
        owner = edge;
    }
    
    
    /**
     * Gets the edge.
     * @return  the edge.
     */
    TSEdge getEdge()
    {
        // The cast expects owner to hold a TSEdge; within this class it is set only by setEdge.
        return (TSEdge)owner;
    }
    
    
    /**
     * Gives a string representation for this instance of EdgeData.
     * 
     * @return  a string describing the state of this EdgeData instance.
     */
    String describeOwner()
    {
        return super.describeOwner();
    }
}
