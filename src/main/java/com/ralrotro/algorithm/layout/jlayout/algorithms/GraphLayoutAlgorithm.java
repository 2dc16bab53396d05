/*
 * Supplies graph-layout subclasses with their graph, read from a GraphLayoutContext context.
 */
package com.ralrotro.algorithm.layout.jlayout.algorithms;

import com.ralrotro.graph.TSGraph;

public abstract class GraphLayoutAlgorithm extends LayoutAlgorithm {
    protected TSGraph getGraph() {
        return ((GraphLayoutContext)getContext()).getGraph();
    }
}
