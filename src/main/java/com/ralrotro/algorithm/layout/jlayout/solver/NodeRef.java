/*
 * Thin handle around a SolverNode whose position getter reads that node's current position.
 */
package com.ralrotro.algorithm.layout.jlayout.solver;

public class NodeRef
{
	private SolverNode node;
	
	NodeRef(SolverNode node)
	{
		this.node = node;
	}
	
	public double getPosition()
	{
		return node.getPosition();
	}
	
	public SolverNode getNode()
	{
		return node;
	}
}
