package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.graph.TSEdge;
import com.ralrotro.util.TSSystem;

/**
 * Holds traversal flags for dummy edges.
 * <p>
 * This class extends from the class 
 * {@link com.ralrotro.algorithm.layout.jlayout.internalanalysis.MultiEdgeData
 * MultiEdgeData}.
 *
 */
class DummyEdgeData extends MultiEdgeData
{
    // Instance Variables.
    
    /**
     * Indicates whether this edge has been traversed.
     * 
     */
    boolean traversed;
    
    /**
     * Flag for denoting whether this edge is a dummy reversed edge.
     * 
     */
    boolean dummyReversedEdge;
    
    
    // Instance Initializers.
    
    /**
     * Constructor.
     * 
     * @param edge          the TSEdge object to associate this data with.
     * 
     * @param data          the object that owns this data.
     * 
     */
    DummyEdgeData(TSEdge edge, AbstractAnalysisData data)
    {
        // MultiEdgeData has already set the copy and original edges to this edge before the flags
        // here are cleared.
        super(edge, data);
        initialize();
    }
    

    private void initialize()
    {
        // Both flags start false: not traversed and not a reversed dummy.
        traversed = false;
        dummyReversedEdge = false;
    }
    
    
    /**
     * Gives a string representation for this instance of DummyEdgeData.
     * 
     * @return  a string describing the state of this DummyEdgeData instance.
     */
    String describeOwner()
    {
        return new StringBuffer()
            .append(super.describeOwner()).append(TSSystem.eol)
            .append("\ttraversed = ").append(traversed).append(TSSystem.eol)
            .append("\tdummyReversedEdge = ").append(dummyReversedEdge)
            .toString();
    }
}
