/*
 * Supplies drawing-graph subclasses with their graph, read from a DrawingLayoutContext context.
 */
package com.ralrotro.algorithm.layout.jlayout.algorithms;

import com.ralrotro.drawing.TSDGraph;

public abstract class DrawingLayoutAlgorithm extends LayoutAlgorithm {
    protected TSDGraph getGraph() {
        return ((DrawingLayoutContext)getContext()).getGraph();
    }
}
