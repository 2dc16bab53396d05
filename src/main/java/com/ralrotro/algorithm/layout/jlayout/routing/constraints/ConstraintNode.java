package com.ralrotro.algorithm.layout.jlayout.routing.constraints;

import com.ralrotro.drawing.TSDNode;
import com.ralrotro.graph.TSNode;

/**
 * A node of the constraint graph.
 * <p>
 * It stands for one side of a layout node, or for an auxiliary position
 * when no layout node is linked to it.
 */
public class ConstraintNode extends TSNode
{

	/**
	 * The layout node this node stands for, or null for an auxiliary node.
	 */
	private TSDNode node;

	/**
	 * The kind of this node: 0 auxiliary, 1 min, 2 max, 3 alternate max,
	 * 4 alternate min.
	 */
	private int type;

	/**
	 * Sets the layout node this node stands for.
	 *
	 * @param node the layout node, or null for an auxiliary node.
	 */
	public void setNode(TSDNode node)
	{
		this.node = node;
	}

	/**
	 * Returns the layout node this node stands for.
	 *
	 * @return the layout node, or null for an auxiliary node.
	 */
	public TSDNode getGraphObject()
	{
		return node;
	}

	/**
	 * Sets the kind of this node.
	 *
	 * @param type 0 auxiliary, 1 min, 2 max, 3 alternate max, 4 alternate min.
	 */
	public void setType(int type)
	{
		this.type = type;
	}

	/**
	 * Returns the kind of this node.
	 *
	 * @return 0 auxiliary, 1 min, 2 max, 3 alternate max, 4 alternate min.
	 */
	public int getType()
	{
		return type;
	}
}
