package com.ralrotro.algorithm.layout.jlayout.routing.constraints;

import com.ralrotro.graph.TSEdge;

/**
 * An edge of the constraint graph.
 * <p>
 * The edge is pretty straightforward; there is a weight (constraint) that must
 * apply to the position of the two nodes.
 */
public class ConstraintEdge extends TSEdge
{

	/**------------------------------------------------------------------------
	 * A weight for the edge. The weight (-> constraint) must apply to the
	 * position of the two nodes.
	 * ------------------------------------------------------------------------*/
	private double weight;

	/**------------------------------------------------------------------------
	 * Returns the weight for the edge. The weight (-> constraint) must apply to
	 * the position of the two nodes.
	 * ------------------------------------------------------------------------*/
	public double getWeight()
	{
		// Stays 0.0 until set; ConstraintGraph.addWeightedEdge always sets it right after creating
		// the edge.
		return weight;
	}

	/**------------------------------------------------------------------------
	 * Sets the weight for the edge. The weight (-> constraint) must apply to
	 * the position of the two nodes.
	 * ------------------------------------------------------------------------*/
	public void setWeight(double weight)
	{
		// Not validated; negative values occur, since within-range constraints store the negated
		// distance.
		this.weight = weight;
	}

}
