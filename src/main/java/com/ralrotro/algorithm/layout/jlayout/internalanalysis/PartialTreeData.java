package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSNode;
import com.ralrotro.util.TSSystem;

import java.util.TreeSet;

/**
 * Data for constructing a partial tree.
 * <p>
 * This class extends from the class {@link 
 * com.ralrotro.algorithm.layout.jlayout.internalanalysis.AlgorithmState
 * AlgorithmState}
 * 
 * @stereotype state
 */
class PartialTreeData extends AlgorithmState
{
    // Instance Variables.
    
    /**
     * A TreeSet that holds the current set of nodes on the partial tree.
     * 
     */
    private TreeSet partialTreeNodes;
    
    /**
     * The number of edges found.
     * 
     */
    private int edgeCounter;
    
    
    
    
    // Instance Initializers.
    
    /**
     * Constructor.
     * 
     */
    PartialTreeData()
    {
        super();
        initialize();
    }
    
    
    /**
     * Initializer.
     * 
     */
    private void initialize()
    {
        // The comparator reads node costs from this state at every comparison. A node's cost must
        // therefore not change while the node is in the set: remove it, change the cost, then add
        // it back, or later lookups and removals can miss it.
        partialTreeNodes = new TreeSet(new NodeCostComparator(this));
        // Counts tree edges found; a full tree over n nodes reaches n - 1.
        edgeCounter = 0;
    }
    
    
    /**
     * Instantiates an analysis data object for holding spanning tree data.
     * 
     * @param   node the TSNode for which to create a NodeOwnerData.
     * 
     * @return  a NodeOwnerData object.
     * 
     */
    NodeOwnerData createNodeData(TSNode node)
    {
        // The node accessors below cast to NodeSearchData, so this type must match.
        return new NodeSearchData(node, this);
    }
    
    
    /**
     * Instantiates an analysis data object for holding spanning tree data.
     * 
     * @param   edge the TSEdge for which to create an EdgeData.
     * 
     * @return  an EdgeData object.
     * 
     */
    EdgeData createEdgeData(TSEdge edge)
    {
        // The edge accessors below cast to TreeEdgeCostData. The cost kept there is separate from
        // the cost held by EdgeCostData.
        return new TreeEdgeCostData(edge,this);
    }
    
    
    /**
     * Checks if the node has been touched.
     * 
     * @param   node      node to check for.
     * 
     * @return  False if the view node is untouched.
     */
    boolean isTouched(TSNode node)
    {
        NodeSearchData data = (NodeSearchData)getOrCreateData(node);
        // A node with no record yet reads false.
        return data.touched;
    }
    
    
    /**
     * Toggles a node's touched status.
     * 
     * @param   node      the node for which to touch.
     * @param   touched   the boolean value that decides its
     *                               touched status.
     */
    void setTouched(TSNode node, boolean touched)
    {
        NodeSearchData data = (NodeSearchData)getOrCreateData(node);
        data.touched = touched;
    }
    
    
    /**
     * This method retrieves the current cost of the node on the
     * internal data structure.
     * 
     * @param   node      the node to get the cost or score for.
     * 
     * @return  the weight of the node.
     */
    int getCost(TSNode node)
    {
        // A node with no record yet reads Integer.MAX_VALUE, meaning not reached. The comparator
        // calls this too, so comparing a node can create its record.
        NodeSearchData data = (NodeSearchData)getOrCreateData(node);
        return data.cost;
    }
    
    
    /**
     * This method retrieves the edge length of an edge.
     * 
     * @param   edge      the edge to get the distance for.
     * 
     * @return  the weight of the edge.
     * 
     */
    int getEdgeCost(TSEdge edge)
    {
        TreeEdgeCostData data =
            (TreeEdgeCostData)getOrCreateData(edge);
        // An edge with no record yet reads 0.
        return data.cost;
    }
    
    
    /**
     * This method sets the edge length of an edge.
     * 
     * @param edge      the edge to set the distance for.
     * 
     * @param cost      the cost to be set for the given edge.
     */
    void setEdgeCost(TSEdge edge, int cost)
    {    
        TreeEdgeCostData data =
            (TreeEdgeCostData)getOrCreateData(edge);
        data.cost = cost;
    }
    
    
    /**
     * This method sets the current cost of the node on the
     * internal data structure.
     * 
     * @param   node      the node to set the cost or score for.
     * @param   cost      the cost to be set for the given node.
     */
    void setCost(TSNode node, int cost)
    {
        // Must not be called for a node that is in the partial tree set, because the set is
        // ordered by this cost.
        NodeSearchData data =
            (NodeSearchData)getOrCreateData(node);
        data.cost = cost;
    }
    
    
    /**
     * This method retrieves the parent edge of the node on the internal
     * data structure.
     * 
     * @param   node      the node to get the parent edge for.
     * 
     * @return  the parent edge of the node.
     */
    TSEdge getParentEdge(TSNode node)
    {
        NodeSearchData data = (NodeSearchData)getOrCreateData(node);
        return data.parentEdge;
    }
    
    
    /**
     * This method sets the parent edge of the node on the internal
     * data structure.
     * 
     * @param   node      the node to set the parent edge for.
     * 
     * @param   parentEdge  the parent edge to set for the node.
     */
    void setParentEdge(TSNode node, TSEdge parentEdge)
    {
        NodeSearchData data = (NodeSearchData)getOrCreateData(node);
        // Nothing checks that the edge touches the node.
        data.parentEdge = parentEdge;
    }
    
    
    /**
     * This method retrieves the indicator of whether the edge is a tree edge
     * on the internal data structure.
     * 
     * @param   edge the edge to check for.
     * 
     * @return  the indicator whether the edge is a tree edge.
     */
    boolean isTreeEdge(TSEdge edge)
    {
        TreeEdgeCostData data = (TreeEdgeCostData)getOrCreateData(edge);
        // An edge never marked reads false.
        return data.isTreeEdge;
    }
    
    
    /**
     * This method sets the indicator of whether the edge is a tree edge
     * on the internal data structure.
     * 
     * @param   edge the edge to check for.
     * 
     * @param   treeEdge    the flag toggling edge as a tree edge.
     */
    void setTreeEdge(TSEdge edge, boolean treeEdge)
    {
        TreeEdgeCostData data = (TreeEdgeCostData)getOrCreateData(edge);
        data.isTreeEdge = treeEdge;
    }
    
    
    /**
     * Retrieves the internal set of nodes on the current partial tree.
     * 
     * @return  the set of nodes on the partial tree.
     */
    TreeSet initFields()
    {
        // Returns the live set, not a copy; callers add and remove nodes directly.
        return partialTreeNodes;
    }
    
    
    /**
     * Method that fetches the current edge counter within a given tree.
     * 
     * @return  the edge counter.
     */
    int getEdgeCounter()
    {
        return edgeCounter;
    }
    
    
    /**
     * Method that sets the value of the edge counter within a given tree.
     * 
     * @param   edgeCounter the value to set to the edge counter.
     */
    void setEdgeCounter(int edgeCounter)
    {
        // Any value is accepted; MinimumSpanningTreeAlgorithm only raises it by one for each tree
        // edge.
        this.edgeCounter = edgeCounter;
    }
    
    
    
    
    /**
     * Gets the string of attributes for this algorithm state.
     * 
     * @return  the string of attributes for this instance of 
     *          PartialTreeData.
     */
    protected String getAttributeString()
    {
        // Store the size of the partial tree node list.
        int partialTreeNodeListSize = 0;
        // initialize always sets the set, but a null set would still print as 0 nodes.
        if (partialTreeNodes != null)
        {
            partialTreeNodeListSize = partialTreeNodes.size();
        }
        
        // Construct the string.
        return new StringBuffer()
            .append(super.getAttributeString()).append(TSSystem.eol)
            .append("\tedge counter = ").append(edgeCounter)
            .append(TSSystem.eol)
            .append("\tpartial tree node list has ")
            .append(partialTreeNodeListSize).append(" nodes").toString();
    }
}
