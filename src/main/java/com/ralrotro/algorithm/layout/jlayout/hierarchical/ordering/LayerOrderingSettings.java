package com.ralrotro.algorithm.layout.jlayout.hierarchical.ordering;

import com.ralrotro.algorithm.layout.jlayout.hierarchical.LayoutState;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.layeredgraph.LayeredGraph;

/**
 * Holds the layered graph, the orientation and the level direction used for layer ordering.
 */
public class LayerOrderingSettings extends LayoutState {
	/**
	 * The layeredGraph to order.
	 */
	private LayeredGraph layeredGraph = null;

	/**
	 * The orientation to which the digraph is to be laid out in.
	 */
	private int orientation = 1;

	/**
	 * The level direction.
	 */
	private int iterations = 3;

	/**
	 * Method that obtains the LayeredGraph stored in this class.
	 */
	public LayeredGraph getLayeredGraph() {
		return layeredGraph;
	}

	/**
	 * Method that obtains the digraph orientation.
	 */
	public int getOrientation() {
		// Defaults to 1, while LayerOrdererOptions defaults to 3, so the two disagree unless the
		// value is set explicitly.
		return orientation;
	}

	/**
	 * Method that sets the level direction.
	 * @param iterations the level direction.
	 */
	public void setLevelDirection(int iterations) {
		// The field named iterations holds the level direction; it defaults to 3 and is stored
		// without validation.
		this.iterations = iterations;
	}

	/**
	 * Method that returns the direction of the level.
	 */
	int getLevelDirection() {
		// Package-private, so only this package can read the level direction.
		return iterations;
	}

	//
	// Setters
	//
	/**
	 * Method that sets the layeredGraph.
	 * @param layeredGraph the LayeredGraph to sort.
	 */
	public void setLayeredGraph(LayeredGraph layeredGraph) {
		this.layeredGraph = layeredGraph;
	}

	/**
	 * Method that sets the graph orientation to the specified <code>orientation</code> value.
	 * @param orientation orientation of the graph.
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

}
