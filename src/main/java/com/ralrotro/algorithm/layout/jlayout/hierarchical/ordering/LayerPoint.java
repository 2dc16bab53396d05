package com.ralrotro.algorithm.layout.jlayout.hierarchical.ordering;

import com.ralrotro.algorithm.layout.jlayout.hierarchical.layeredgraph.LayeredNode;
import com.ralrotro.drawing.geometry.TSPoint;

/**
 * A <code>TSPoint</code> that also stores a <code>LayeredNode</code>, a barycenter and a
 * weight.
 */
public class LayerPoint extends TSPoint {
	/**
	 * Layer node, which is the node to be ordered.
	 */
	private LayeredNode layerNode;
	
	/**
	 * Barycenter value.
	 */
	private double barycenter;
	
	/**
	 * Weight value.
	 */
	private double weight;

	/**
	 * Method that sets the <code>layerNode</code>.
	 * @param layerNode the <code>LayeredNode</code> being dealt with.
	 */
	public void setLayerNode(LayeredNode layerNode) {
		// The node stays null until set; the point's own coordinates come from TSPoint and do not
		// depend on it.
		this.layerNode = layerNode;
	}

	/**
	 * Method that returns the stored <code>layerNode</code>.
	 * @return the <code>LayeredNode</code> being examined.
	 */
	public LayeredNode getLayerNode() {
		return layerNode;
	}

	/**
	 * Method that sets the barycenter.
	 * @param barycenter the barycenter value.
	 */
	public void setBarycenter(double barycenter) {
		// Barycenter and weight start at 0.0 and are stored as given, with no range check.
		this.barycenter = barycenter;
	}

	/**
	 * Method that returns the barycenter.
	 * @return barycenter value.
	 */
	public double getBarycenter() {
		return barycenter;
	}

	/**
	 * Method that sets the weight.
	 * @param weight the weight value.
	 */
	public void setWeight(double weight) {
		this.weight = weight;
	}

	/**
	 * Method that returns the weight.
	 * @return weight value.
	 */
	public double getWeight() {
		return weight;
	}

}
