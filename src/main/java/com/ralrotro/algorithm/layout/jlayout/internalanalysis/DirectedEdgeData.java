package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.graph.TSEdge;
import com.ralrotro.util.TSSystem;

/**
 * Defines the interface for specifying edges as undirected or directed
 * edges.
 * <p>
 * 
 * This class extends from the class {@link 
 * com.ralrotro.algorithm.layout.jlayout.internalanalysis.EdgeData EdgeData}
 * 
 */
class DirectedEdgeData extends EdgeData
{
    // Instance Variables.
    
    /**
     * The orientation of the edge.
     * 
     * True means the edge is directed.
     * 
     */
    boolean directed;
    
    
    // Instance Initializers.
    
    /**
     * Constructor that passes through all arguments to the superclass
     * constructor.
     * 
     * @param edge          the TSEdge to associate this data with.
     * 
     * @param data          the instance of the analysis data that
     *                      owns this edge data record.
     * 
     */
    DirectedEdgeData(TSEdge edge, AbstractAnalysisData data)
    {
        // A private initialize is not overridden by subclasses, so this call sets only this
        // class's field, after the superclass constructor has run.
        super(edge, data);
        initialize();
    }
    

    private void initialize()
    {
        // Edges count as directed until set otherwise.
        directed = true;
    }
    
    
    /**
     * Gives a string representation for this instance of DirectedEdgeData.
     * 
     * @return  a string describing the state of this DirectedEdgeData
     *          instance.
     */
    String describeOwner()
    {
        // Appends the flag on its own line after the superclass text.
        return new StringBuffer()
            .append(super.describeOwner()).append(TSSystem.eol)
            .append("\tdirected = ").append(directed).toString();
    }
}
