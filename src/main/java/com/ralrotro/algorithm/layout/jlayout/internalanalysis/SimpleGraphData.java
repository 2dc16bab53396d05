package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.graph.TSGraph;

/**
 * <code>SimpleGraphData</code> is the class used to contain, as input, nodes and edges
 * that have no attributes or semantics.
 *
 */
public class SimpleGraphData extends GraphData  {
    /**
     * Constructs a <code>SimpleGraphData</code> object to hold the given graph.
     *
     * @param graph The graph to store.
     */
    public SimpleGraphData(TSGraph graph) {
        super(graph);
        // No fields are added, so every has-check inherited from GraphData stays false and
        // mergeFrom() copies nothing for this type.
        initFields();
    }

    /**
     * Initializes all the data fields.
     *
     */
    private void initFields() {
    }

    /**
     * Provides subclasses a chance to append attributes to the <code>toString()</code>
     * description.
     *
     * @return  The string to append to the <code>toString()</code> method.
     */
    protected String getAttributeString() {
        return "";
    }

}
