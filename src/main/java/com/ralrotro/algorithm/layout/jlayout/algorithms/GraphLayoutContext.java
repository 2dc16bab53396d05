/*
 * Context object that carries the TSGraph which GraphLayoutAlgorithm subclasses read by casting
 * their context to this type; the no-argument constructor leaves the graph null.
 */
package com.ralrotro.algorithm.layout.jlayout.algorithms;

import com.ralrotro.graph.TSGraph;

public class GraphLayoutContext extends AlgorithmResult {
    private TSGraph graph;

    public GraphLayoutContext() {
        this.graph = null;
    }


    public GraphLayoutContext(TSGraph graph) {
        this.graph = graph;
    }
    
    
    
	public TSGraph getGraph() {
		return graph;
	}



	public void setGraph(TSGraph graph) {
		this.graph = graph;
	}
}
