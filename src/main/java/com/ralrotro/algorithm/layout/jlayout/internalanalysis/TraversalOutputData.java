package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSNode;
import com.ralrotro.util.GraphObjectList;

import java.util.List;

/**
 * This class represents the result of a depth-first traversal: the visited
 *  nodes in traversal order, the order number, visit count and parent of each
 *  node, and the type of each edge.
 *
 */
public class TraversalOutputData extends BaseAnalysisData
{
    /**
     * Original nodes in the order the traversal state visited them.
     */
    private GraphObjectList nodeList;

    /**
     *  Creates traversal response data.
     */
    public TraversalOutputData()
    {
        initialize();
    }

    private void initialize()
    {
        nodeList = new GraphObjectList();
    }

    /**
     *  Creates node data for a traversal response.
     */
    NodeOwnerData createNodeData(TSNode n)
    {
        // The visit count and parent accessors cast this data to ComponentNodeData, and the order
        // number accessors cast the same data to NodeStateData.
        return new ComponentNodeData(n, this);
    }

    /**
     *  Create edge data for component analysis.
     */
    EdgeData createEdgeData(TSEdge e)
    {
        // Edge types are stored in EdgeTypeData.
        return new EdgeTypeData(e, this);
    }

    // Queries for analysis data.

    /**
     *  Gets the depth-first order number of the node.
     */
    public int getOrderNumber(TSNode n)
    {
        return ((NodeStateData)getOrCreateData(n)).orderNumber;
    }

    /**
     *  Sets the order number of a node.
     */
    void setOrderNumber(TSNode n, int value)
    {
        ((NodeStateData)getOrCreateData(n)).orderNumber = value;
    }

    /**
     *  Gets the list of nodes sorted by traversal order.
     */
    public List getNodeList()
    {
        return nodeList;
    }

    /**
     *  Gets the visitCount attribute of the node.
     */
    public int getVisitCount(TSNode n)
    {
        // This is the completion number from the traversal; it is 0 after reset for nodes not
        // reached.
        return ((ComponentNodeData)getOrCreateData(n)).completionNumber;
    }

    /**
     *  Sets the visit count associated with the owner node attribute.
     */
    void setVisitCount(TSNode n, int value)
    {
        ((ComponentNodeData)getOrCreateData(n)).completionNumber = value;
    }

    /**
     *  Gets the parent of a node in a graph traversal. Each element in the tree
     *has
     *  a reference to its parent node. When this value is null, the element is
     *a
     *  root.
     */
    public TSNode getParentNode(TSNode n)
    {
        // Null for roots and for nodes the traversal did not reach.
        return ((ComponentNodeData)getOrCreateData(n)).parentNode;
    }

    /**
     *  Sets the parent of a node traversal. Each element in the tree has a
     *reference to its parent node. When this value is null, the element is a
     *  root.
     */
    void setParentNode(TSNode n, TSNode parent)
    {
        ((ComponentNodeData)getOrCreateData(n)).parentNode = parent;
    }

    /**
     *  Gets the type of the owner edge attribute.
     */
    public int getEdgeType(TSEdge e)
    {
        // 0 after reset for edges not reached. DfsEdgeClassifier otherwise writes 1 to 4, and
        // gives self-loops 3.
        return ((EdgeTypeData)getOrCreateData(e)).edgeType;
    }

    /**
     *  Sets the type of the owner edge attribute.
     */
    void setEdgeType(TSEdge e, int value)
    {
        ((EdgeTypeData)getOrCreateData(e)).edgeType = value;
    }

    /**
     *  Formats and returns a string including information about this
     *  traversal result.
     */
    protected String getAttributeString()
    {
        int nodeListSize = 0;

        if(nodeList != null)
        {
            nodeListSize = nodeList.size();
        }

        return
          new StringBuffer("\tnode list has ").append(nodeListSize).append(" nodes").toString();
    }
}
