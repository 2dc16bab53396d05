package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.algorithm.TSAlgorithmData;
import com.ralrotro.graph.TSNode;

/**
 * Defines  superclass for node objects that  help manage a node's state during
 *  navigational algorithms.
 *
 */
abstract class NodeOwnerData extends GraphObjectData
{
    /**
     *  Create a new state object.
     */
    NodeOwnerData(TSNode node, TSAlgorithmData data)
    {
        // The base constructor sets owner to null, so the owner has to be assigned after it.
        super(data);

        setOwnerNode (node);
    }

    /**
     *  Sets the node owned by this object.
     */
    private void setOwnerNode (TSNode node)
    {
        owner = node;
    }

    /**
     *  Gets the node owned by this object.
     */
    TSNode getNode ()
    {
        // The constructor stores a TSNode as owner, which this cast relies on.
        return (TSNode)owner;
    }

    /**
     *  Gets supplementary information about the graph object.
     */
    String describeOwner()
    {
        return
          super.describeOwner();
    }
}
