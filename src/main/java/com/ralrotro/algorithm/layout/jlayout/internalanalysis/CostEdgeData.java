package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.graph.TSEdge;
import com.ralrotro.util.TSSystem;

/**
 * Used mostly by internal algorithm classes to access usable weight data
 * for edges.
 * <p>
 * This class extends from the class 
 * {@link com.ralrotro.algorithm.layout.jlayout.internalanalysis.EdgeData
 * EdgeData}.
 *  
 */
class CostEdgeData extends EdgeData
{
    // Instance Variables.
    
    /**
     * The distance or cost associated to the corresponding edge.
     * 
     */
    int cost;
    
    
    // Instance Initializers.
    
    /**
     * Constructor.
     * 
     * @param edge          the TSEdge to attach this data record to.
     * 
     * @param data          the object that owns this EdgeData object.
     * 
     */
    CostEdgeData(TSEdge edge, AbstractAnalysisData data)
    {
        // The cost starts at 0, so an edge whose cost is never set adds nothing to a tree's total.
        super(edge, data);
        initialize();
    }
    

    private void initialize()
    {
        cost = 0;
    }
    
    
    /**
     * Gives a string representation for this instance of CostEdgeData.
     * 
     * @return  a string describing the state of this CostEdgeData instance.
     */
    String describeOwner()
    {
        return new StringBuffer()
            .append(super.describeOwner()).append(TSSystem.eol)
            .append("\tcost = ").append(cost).toString();
    }

}
