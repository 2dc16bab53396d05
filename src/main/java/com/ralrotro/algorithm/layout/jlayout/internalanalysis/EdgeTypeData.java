package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.graph.TSEdge;
import com.ralrotro.util.TSSystem;

/**
 * Holds the type of an edge.
 * 
 * <p>
 * 
 * This class extends from the class {@link 
 * com.ralrotro.algorithm.layout.jlayout.internalanalysis.DummyEdgeData
 * DummyEdgeData}.
 * 
 */
class EdgeTypeData extends DummyEdgeData
{
    // Instance Variables.
    
    /**
     * The type of this edge.
     * 
     */
    int edgeType;
    
    
    // Instance Initializers.
    
    /**
     * Constructor that calls the super class constructor.
     * 
     * @param edge          the TSEdge to attach this data record to.
     * 
     * @param data          the analysis data that owns this data.
     * 
     */
    EdgeTypeData(TSEdge edge, AbstractAnalysisData data)
    {
        // Three superclass constructors run before this one, and each sets only its own fields
        // through its private initialize.
        super(edge, data);
        initialize();
    }


    private void initialize()
    {
        // Type 0 is the value of an edge whose type was never set.
        edgeType = 0;
    }
    
    
    /**
     * Gives a string representation for this instance of EdgeTypeData.
     * 
     * @return  a string describing the state of this EdgeTypeData instance.
     */
    String describeOwner()
    {
        return new StringBuffer()
            .append(super.describeOwner()).append(TSSystem.eol)
            .append("\tedge type = ").append(edgeType).toString();
    }
}
