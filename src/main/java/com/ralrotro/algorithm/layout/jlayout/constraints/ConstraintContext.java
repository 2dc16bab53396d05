package com.ralrotro.algorithm.layout.jlayout.constraints;

import com.ralrotro.algorithm.layout.jlayout.algorithms.AlgorithmResult;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.service.ConstraintManager;

import java.util.HashMap;
import java.util.Map;

/**
 *  Represents the context for the nested constraint processor. 
 *
 * */
public class ConstraintContext extends AlgorithmResult {
	/**
	 * The graph manager.
	 */
	private TSDGraphManager graphManager = null;

	/**
	 * A map from the graph to an index of a partition.
	 */
	private Map graphIndices = new HashMap();

	/**
	 * The constraint manager.
	 */
	private ConstraintManager constraintManager = null;

	/**
	 * Sets the partition index of a graph.
	 * 
	 * @param graph the graph.
	 * @param level the partition index. 
	 */
	public void setGraphIndex(TSDGraph graph, int level) {
		// Setting an index again for the same graph replaces the earlier one.
		this.graphIndices.put(graph, new Integer(level));
	}

	/**
	 * Sets the graph manager.
	 * 
	 * @param manager the graph manager.
	 */
	public void setGraphManager(TSDGraphManager manager) {
		this.graphManager = manager;
	}

	/**
	 * Sets the constraint manager.
	 * 
	 * @param manager the constraint manager.
	 */
	public void setConstraintManager(ConstraintManager manager) {
		this.constraintManager = manager;
	}

	/**
	 * Gets the graph manager.
	 * 
	 * @return the graph manager.
	 */
	TSDGraphManager getGraphManager() {
		return this.graphManager;
	}

	/**
	 * Gets the constraint manager.
	 * 
	 * @return the constraint manager.
	 */
	ConstraintManager getConstraintManager() {
		return this.constraintManager;
	}

	/**
	 * Gets the partition index of a graph.
	 * 
	 * @param graph the graph.
	 * @return the partition index of the graph.
	 */
	int getGraphIndex(TSDGraph graph) {
		Integer integer = (Integer) this.graphIndices.get(graph);
		// Unboxing throws a NullPointerException for a graph that was never registered through
		// setGraphIndex.
		return integer.intValue();
	}
}
