package com.ralrotro.algorithm.layout.jlayout.hierarchical.ordering;

import com.ralrotro.algorithm.layout.jlayout.algorithms.DrawingLayoutContext;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.layeredgraph.LayeredGraph;

/**
 * Context options class for the LayerOrderer algorithm.
 */
public class LayerOrdererOptions extends DrawingLayoutContext {
	/**
	 * LayeredGraph to perform the algorithm.
	 */
	private LayeredGraph layeredGraph;

	/**
	 * The digraphs orientation.
	 */
	private int orientation;

	/**
	 * Constructor that creates an instance with the default orientation and a
	 * LayeredGraph set to null.
	 */
	public LayerOrdererOptions() {
		// By the tests in LayerOrderer, the default 3 is horizontal and not flipped.
		orientation = 3;
		// The graph stays null until setLayeredGraph is called, and LayerOrderer reads it without
		// a check.
		this.layeredGraph = null;
	}

	/**
	 * Method that obtains the instances LayeredGraph.
	 */
	public LayeredGraph getLayeredGraph() {
		return layeredGraph;
	}

	/**
	 * Method that sets the LayeredGraph to the passed in <code>LayeredGraph</code>.
	 * @param layeredGraph the <code>LayeredGraph</code>.
	 */
	public void setLayeredGraph(LayeredGraph layeredGraph) {
		this.layeredGraph = layeredGraph;
	}

	/**
	 * Method that returns the digraph orientation.
	 */
	public int getOrientation() {
		return orientation;
	}

	/**
	 * Method that sets the orientation of this <code>LayerOrdererOptions</code>.
	 * @param orientation orientation of the diagraph in this <code>LayerOrdererOptions</code>.
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
}
