package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.graph.TSEdge;
import com.ralrotro.util.TSSystem;

/**
 * Keeps important tree data for edges.
 * <p>
 * This class extends from the class 
 * {@link com.ralrotro.algorithm.layout.jlayout.internalanalysis.MultiEdgeData
 * MultiEdgeData}.
 * 
 */
class TreeEdgeData extends MultiEdgeData
{
    // Instance Variables.
    
    /**
     * Indicates whether this edge is an edge on the current tree.
     * 
     */
    boolean isTreeEdge;
    
    
    // Instance Initializers.

    /**
     * Constructor.
     * 
     * @param edge          the TSEdge to attach this data to.
     * 
     * @param data          the object that owns this TreeEdgeData object.
     * 
     */
    TreeEdgeData(TSEdge edge, AbstractAnalysisData data)
    {
        // MultiEdgeData's constructor has already set the copy and original edges to this edge by
        // the time isTreeEdge is cleared.
        super(edge, data);
        initialize();
    }
    

    private void initialize()
    {
        // Edges start off the tree.
        isTreeEdge = false;
    }
    
    
    /**
     * Gives a string representation for this instance of TreeEdgeData.
     * 
     * @return  a string describing the state of this TreeEdgeData instance.
     */
    String describeOwner()
    {
        return new StringBuffer()
            .append(super.describeOwner()).append(TSSystem.eol)
            .append("\tisTreeEdge = ").append(isTreeEdge).toString();
    }
}
