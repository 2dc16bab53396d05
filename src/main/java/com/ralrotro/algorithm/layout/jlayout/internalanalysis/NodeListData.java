package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.graph.TSNode;
import com.ralrotro.util.GraphObjectList;

import java.util.List;

/**
 * <code>NodeListData</code> contains a list of nodes and a value for each node.
 *
 */
public class NodeListData extends BaseAnalysisData {
    /**
     * Created in the constructor; getNodeList() hands out this same object, so callers change the
     * stored list directly.
     */
    private GraphObjectList nodeList;

    /**
     * Default constructor.
     */
    public NodeListData() {
        initNodeList();
    }

    /**
     * Initializes all the data fields.
     *
     */
    private void initNodeList() {
        this.nodeList = new GraphObjectList();
    }

    /**
     * Constructs an instance of the special NodeData subclass used by
     * NodeListData to hold node focused data that must be "valued"
     * (assigned k,v pairs) during an algorithm execution.  Override to
     * create a data subclass that your algorithm requires.
     *
     * @param   node NodeData must be associated with its corresponding TSNode
     *               to model the way that NodeData fits into the framework of
     *               algorithm execution.
     */
    NodeOwnerData createNodeData(TSNode node) {
        // getNodeValue() and setNodeValue() cast node data to NodeStateData, so an override must
        // return that type.
        return (new NodeStateData(node, this));
    }

    /**
     * Returns the order number of a node (an arbitrary integer).
     *
     * @param node The node to be tested.
     * @return The order number of the node.
     */
    public int getNodeValue(TSNode node) {
        // The node value is kept in the data's orderNumber field.
        return (((NodeStateData) getOrCreateData(node)).orderNumber);
    }

    /**
     * Sets the order number of a node (an arbitrary integer).
     *
     * @param node The node to be marked.
     * @param value The order number to assign.
     */
    void setNodeValue(TSNode node, int value) {
        ((NodeStateData) getOrCreateData(node)).orderNumber = value;
    }

    /**
     * Get the list of nodes computed by this algorithm.
     *
     * @return List of nodes created by executing this algorithm
     * @see TSNode
     */
    public List getNodeList() {
        return nodeList;
    }

    /**
     * Provides subclasses a chance to append attributes to the <code>toString()</code>
     * description.
     *
     * @return The string to append to the <code>toString()</code> method.
     */
    protected String getAttributeString() {
        int numNodes = 0;

        if (nodeList != null) {
            numNodes = nodeList.size();
        }

        return ("\tnode list has " + numNodes + " nodes");
    }

}
