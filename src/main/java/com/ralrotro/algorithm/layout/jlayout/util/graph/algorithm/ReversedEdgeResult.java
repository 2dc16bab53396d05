package com.ralrotro.algorithm.layout.jlayout.util.graph.algorithm;

/**
 * The edges that the {@link ReversedEdgeFinder} reverses, with a flag that
 * tells whether there are any, that is whether the graph had a cycle.
 */
public class ReversedEdgeResult extends ListResult {

    /**
     * Returns true if at least one edge is to be reversed.
     */
    public boolean getFlag() {
        return !getList().isEmpty();
    }
}
