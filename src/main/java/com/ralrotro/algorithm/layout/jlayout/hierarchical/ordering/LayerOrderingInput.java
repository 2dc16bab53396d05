package com.ralrotro.algorithm.layout.jlayout.hierarchical.ordering;

import com.ralrotro.algorithm.layout.jlayout.hierarchical.layeredgraph.LayeredGraph;

/**
 * Node lists together with the LayeredGraph they belong to.
 */
public class LayerOrderingInput extends NodeListHolder {
	/**
	 * The layeredGraph we wish to use as input.
	 */
	private LayeredGraph layeredGraph;

	/**
	 * Method that sets the layeredGraph used as input.
	 * @param layeredGraph the <code>LayeredGraph</code>.
	 */
	public void setLayeredGraph(LayeredGraph layeredGraph) {
		this.layeredGraph = layeredGraph;
	}

	/**
	 * Method that returns the layeredGraph used as input.
	 * @return the <code>LayeredGraph</code>.
	 */
	LayeredGraph getLayeredGraph() {
		// Package-private so that LayerGraphCopier in this package can read it; it stays null
		// until setLayeredGraph is called.
		return layeredGraph;
	}
}
