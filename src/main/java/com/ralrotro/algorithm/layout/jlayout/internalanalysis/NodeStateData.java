package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graph.TSNode;
import com.ralrotro.util.TSSystem;

/**
 * Maintains state information during algorithms that computes traversal sort
 *  graph data associated with a node  object. This object keeps track of the
 *  node counter, the order number of an object and the parent node.
 *
 */
class NodeStateData extends ReflexiveNodeData
{
    /**
     * DfsEdgeClassifier.visitNode increments this on every visit and queues out-edges only while
     * it is still 0.
     */
    int counter;
    int orderNumber;
    TSNode parentNode;

    /**
     *  Creates a new node traversal sort attribute object.
     */
    NodeStateData(TSNode node, AbstractAnalysisData data)
    {
        // The base constructor sets copyNode and originalNode to node, and leaves these fields to
        // be zeroed below.
        super(node, data);

        initialize();
    }

    /**
     *  Perform initialization.
     */
    private void initialize()
    {
        counter = 0;
        orderNumber = 0;
        parentNode = null;
    }

    /**
     *  Gets supplementary information about the graph object.
     */
    String describeOwner()
    {
        String parentNodeStr = "";

        if(parentNode != null)
        {
            parentNodeStr = ((TSGraphObject)parentNode).getTagString();
        }

        // Adds counter, order number and parent tag to the base description. A root with no parent
        // prints an empty tag.
        return new
            StringBuffer().append(super.describeOwner()).append(TSSystem.eol).append("\tcounter = ").append(counter).append(TSSystem.eol).
             append("\torderNumber = ").append(orderNumber).append(TSSystem.eol).append("\tparentNode = ").append(parentNodeStr).toString();
    }

}
