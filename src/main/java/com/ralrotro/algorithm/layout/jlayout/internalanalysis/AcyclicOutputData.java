package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.graph.TSNode;
import com.ralrotro.util.GraphObjectList;
import com.ralrotro.util.TSSystem;

import java.util.List;

/**
 * This class represents the output data of topological sorting. Instances of
 *  this class represent a graph as an ordered list of nodes. The nodes are
 *  ordered according to their  link direction. This class also indicates
 *  whether the graph is acyclic.
 *
 */
public class AcyclicOutputData extends BaseAnalysisData
{
    /**
     * Filled only when the sort finds no cycle; otherwise it stays empty.
     */
    private GraphObjectList nodeList;
    /**
     * A fresh object reads acyclic until a sort reports otherwise.
     */
    private boolean acyclic;

    /**
     *  Creates acyclic graph response data.
     */
    public AcyclicOutputData()
    {
        initialize();
    }

    private void initialize()
    {
        nodeList = new GraphObjectList();
        acyclic = true;
    }

    /**
     *  Creates node data for an acyclic graph response.
     */
    NodeOwnerData createNodeData(TSNode n)
    {
        // getOrderNumber and setOrderNumber cast to OrderedNodeData, so node data has to be
        // created here.
        return new OrderedNodeData(n, this);
    }

    // Queries for analysis data.

    /**
     *  Returns true if the graph is acyclic.
     *
     */
    public boolean isAcyclic()
    {
        return acyclic;
    }

    /**
     *  Returns the topologicaly sorted position of the specified node.
     */
    public int getOrderNumber(TSNode n)
    {
        // 0 for nodes never numbered, which after a cyclic result means every node.
        return ((OrderedNodeData)getOrCreateData(n)).orderNumber;
    }

    /**
     *  Sets the sort number of a node.
     */
    void setOrderNumber(TSNode n, int value)
    {
        ((OrderedNodeData)getOrCreateData(n)).orderNumber = value;
    }

    /**
     *  Sets whether the graph is acyclic.
     */
    void setAcyclic(boolean val)
    {
        acyclic = val;
    }

    /**
     *  Returns the list of nodes sorted by traversal order.
     */
    public List getNodeList()
    {
        // The stored list itself, so changes made by callers affect this object.
        return nodeList;
    }

    /**
     *  Formats and returns a string including information about this acyclic
     *  graph.
     */
    protected String getAttributeString()
    {
        int nodeListSize = 0;

        if(nodeList != null)
        {
            nodeListSize = nodeList.size();
        }

        return new
         StringBuffer("\tnode list has ").append(nodeListSize).append(" nodes").append(TSSystem.eol).append("\tacyclic = ").append(acyclic).toString();
    }
}
