/*
 * Context object that carries the drawing graph that DrawingLayoutAlgorithm subclasses read; it
 * starts as null.
 */
package com.ralrotro.algorithm.layout.jlayout.algorithms;

import com.ralrotro.drawing.TSDGraph;

public class DrawingLayoutContext extends AlgorithmResult {
    private TSDGraph graph = null;
    
    
	public TSDGraph getGraph() {
		return graph;
	}
	public void setGraph(TSDGraph graph) {
		this.graph = graph;
	}
}
