package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.algorithm.TSAlgorithmData;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.util.GraphObjectList;
import com.ralrotro.util.TSSystem;

/**
 * Holds the data that is required for edges in a graph with
 * self-loops and multi-edges.
 * <p>
 * Each instance keeps a copy edge, the original edge, a list of extra
 * multi-edges and flags for the direction and dummy status of the edge.
 * <p>
 * This class extends from the class {@link 
 * com.ralrotro.algorithm.layout.jlayout.internalanalysis.EdgeData EdgeData}.
 * 
 */
class MultiEdgeData extends EdgeData
{
    // Instance Variables.
    
    /**
     * Boolean flag for denoting that this edge has been removed as a
     * multi-edge.
     * 
     */
    boolean removedAsMultiEdge;
    
    /**
     * The list to include the extra multi-edges.
     * 
     */
    GraphObjectList multiEdgeList;
    
    /**
     * Whether this edge is directed.
     * 
     */
    boolean directed;
    
    /**
     * The original edge.
     * 
     */
    TSEdge originalEdge;
    
    /**
     * The copy of the edge.
     * 
     */
    TSEdge copyEdge;
    
    /**
     * Flag for denoting whether this edge is a dummy edge.
     * 
     * It is false by default when constructed.
     * 
     */
    boolean dummy;
    
    
    // Instance Initializers.
    
    /**
     * Constructor.
     * <p>
     * The <code>copyEdge</code> and <code>originalEdge</code>
     * variables are assigned to <code>edge</code>.
     * 
     * @param edge the TSEdge object to associate this data with.
     * 
     * @param data   the TSAlgorithmData object that owns this
     *               edge data object.
     * 
     */
    MultiEdgeData(TSEdge edge, TSAlgorithmData data)
    {
        super(edge, data);
        initialize();
        // initialize clears copyEdge and originalEdge to null, so both must be assigned after it;
        // swapping the order would leave them null.
        copyEdge = edge;
        originalEdge = edge;
    }
    

    /**
     * Private, so a subclass's own initialize does not replace it; each level of the hierarchy
     * resets only its own fields.
     */
    private void initialize()
    {
        removedAsMultiEdge = false;
        // Each record gets its own list, so multi-edges are never shared between edges.
        multiEdgeList = new GraphObjectList();
        copyEdge = null;
        originalEdge = null;
        // Edges start directed and not dummy, and subclasses inherit these defaults.
        directed = true;
        dummy = false;
    }
    
    
    /**
     * Gives a string representation for this instance of MultiEdgeData.
     * 
     * @return  a string describing the state of this MultiEdgeData instance.
     */
    String describeOwner()
    {
        // Initialize two string variables to store the string representation
        // of the copy edge and original edge from their corresponding TSGraph
        // edges.
        String copyEdgeString = "";
        String originalEdgeString = "";
        
        // Null edges print as empty strings instead of failing.
        if (copyEdge != null)
        {
            copyEdgeString = ((TSGraphObject)copyEdge).getTagString();
        }
        if (originalEdge != null)
        {
            originalEdgeString = ((TSGraphObject)originalEdge).getTagString();
        }
        
        // Store the size of multiEdgeList.
        int multiEdgeListSize = 0;
        if (multiEdgeList != null)
        {
            multiEdgeListSize = multiEdgeList.size();
        }
        
        // Construct the string.
        return new StringBuffer()
            .append(super.describeOwner()).append(TSSystem.eol)
            .append("\tremovedAsMultiEdge = ").append(removedAsMultiEdge)
            .append(TSSystem.eol)
            .append("\tmulti edge list has ").append(multiEdgeListSize)
            .append("elements").append(TSSystem.eol)
            .append("\tcopyEdge = ").append(copyEdgeString).append(TSSystem.eol)
            .append("\toriginalEdge = ").append(originalEdgeString)
            .append(TSSystem.eol)
            .append("\tdirected = ").append(directed).append(TSSystem.eol)
            .append("\tdummy = ").append(dummy).toString();
    }
}
