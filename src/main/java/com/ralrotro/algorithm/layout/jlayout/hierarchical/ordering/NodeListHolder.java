package com.ralrotro.algorithm.layout.jlayout.hierarchical.ordering;

import com.ralrotro.algorithm.layout.jlayout.algorithms.AlgorithmResult;

import java.util.List;

/**
 * This is the base class for the node ordering output classes.
 */
public class NodeListHolder
    extends AlgorithmResult
{

    /**
     * Null until set. NodeOrderer stores its accepted constraint objects here, not bare nodes.
     */
    private List nodes = null;

    /**
     * Obtains the nodes.
     *
     * @return The list of nodes bound to the ordering output.
     */
    public List getNodes()
    {
        return nodes;
    }

    /**
     * Sets the nodes.
     *
     * @param nodes  The list of nodes bound to the ordering output.
     */
    public void setNodes(List nodes)
    {
        this.nodes = nodes;
    }

}
