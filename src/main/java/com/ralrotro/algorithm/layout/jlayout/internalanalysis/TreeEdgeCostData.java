package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.graph.TSEdge;
import com.ralrotro.util.TSSystem;

/**
 * Keeps important tree data and the cost for edges.
 * <p>
 * This class extends from the class 
 * {@link com.ralrotro.algorithm.layout.jlayout.internalanalysis.MultiEdgeData
 * MultiEdgeData}.
 * 
 */
class TreeEdgeCostData extends MultiEdgeData
{
    // Instance Variables.
    
    /**
     * Indicates whether this edge is an edge on the current tree.
     * 
     */
    boolean isTreeEdge;
    
    /**
     * The distance or cost associated to the corresponding edge.
     * 
     */
    int cost;
    
    
    // Instance Initializers.

    /**
     * Constructor.
     * 
     * @param edge          the TSEdge to attach this data to.
     * 
     * @param data          the object that owns this TreeEdgeCostData object.
     * 
     */
    TreeEdgeCostData(TSEdge edge, AlgorithmState data)
    {
        // Takes an AlgorithmState as owner, unlike TreeEdgeData, which takes an
        // AbstractAnalysisData.
        super(edge, data);
        initialize();
    }
    
    
    /**
     * Initializes the fields of this class.
     * 
     */
    private void initialize()
    {
        // Both start cleared: off the tree and at cost 0. This cost is separate from the one held
        // by CostEdgeData.
        isTreeEdge = false;
        cost = 0;
    }
    
    
    /**
     * Gives a string representation for this instance of 
     * TreeEdgeCostData.
     * 
     * @return  a string describing the state of this TreeEdgeCostData
     *          instance.
     */
    String describeOwner()
    {
        return new StringBuffer()
            .append(super.describeOwner()).append(TSSystem.eol)
            .append("\tisTreeEdge = ").append(isTreeEdge)
            .append(TSSystem.eol)
            .append("\tcost = ").append(cost).toString();
    }
}
