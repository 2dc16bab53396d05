package com.ralrotro.algorithm.layout.jlayout.hierarchical;

import com.ralrotro.algorithm.layout.jlayout.algorithms.AlgorithmResult;
import com.ralrotro.graph.TSNode;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is a map between nodes and their associated temporary integer
 * values.
 */

public class NodeIntMap extends AlgorithmResult {

    /**
     * A map between nodes and their associated values.
     */
    private Map nodeValues;

    
    /**
     * Creates a new empty map.
     */
    public NodeIntMap() {
        nodeValues = new HashMap();
    }

    /**
     * Sets the associated value for a node.
     *
     * @param node  the node whose value is being set.
     * @param value the value associated with the node.
     */
    public void setValue(TSNode node, int value) {
        // Any earlier value for the same node is replaced.
        nodeValues.put(node, new Integer(value));
    }


    /**
     * Returns the associated value for a node.
     *
     * @param node  the node whose value is requested.
     * @return the value associated with the node or <code>-1</code>
     *         if no valid value was defined for this node.
     */
    public int getValue(TSNode node) {
        // A stored value of -1 cannot be told apart from a missing entry.
        Object result = nodeValues.get(node);
        if (result != null) {
            // Every value must be an Integer; a map given to setValues with other value types
            // throws here.
            return ((Integer) result).intValue();
        } else {
            return -1;
        }
    }


    /**
     * Specifies values associated with nodes.
     *
     * @param values the node-to-value mapping.
     */
    public void setValues(Map values) {
        // The map is kept by reference, so later setValue calls write into the caller's map.
        nodeValues = values;
    }


    /**
     * Returns values associated with nodes.
     *
     * @return the node-to-value mapping.
     */
    public Map getValues() {
        // This is the live map, not a copy.
        return nodeValues;
    }

}
