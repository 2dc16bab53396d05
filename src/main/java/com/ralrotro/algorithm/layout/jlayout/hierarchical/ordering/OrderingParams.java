/*
 * Holds the direction, the constraint list and the node-to-rank map that the node orderer reads;
 * the setters are public and the getters package-private.
 */
package com.ralrotro.algorithm.layout.jlayout.hierarchical.ordering;

import com.ralrotro.algorithm.layout.jlayout.algorithms.GraphLayoutContext;
import com.ralrotro.graph.TSNode;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * This class provides a data holder for the input data required by the node
 * ordering algorithm.
 */
public class OrderingParams
    extends GraphLayoutContext
{

    /**
     * The default of 3 makes the orderer treat the layout as horizontal.
     */
    private int direction = 3;

    private List nodes = Collections.EMPTY_LIST;

    private Map nodeRanks = Collections.EMPTY_MAP;

    public void setDirection(int direction)
    {
        this.direction = direction;
    }

    int getDirection()
    {
        return direction;
    }

    public void setNodes(List nodes)
    {
        this.nodes = nodes;
    }

    List getNodes()
    {
        return nodes;
    }

    public void setNodeRanks(Map nodeRanks)
    {
        this.nodeRanks = nodeRanks;
    }

    /**
     * Unboxes the mapped Integer, so any node without an entry, including every node under the
     * default empty map, throws NullPointerException.
     */
    int getNodeRank(TSNode node)
    {
        return ((Integer)nodeRanks.get(node)).intValue();
    }
}
