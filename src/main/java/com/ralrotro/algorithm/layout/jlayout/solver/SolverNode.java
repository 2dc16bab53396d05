/*
 * Graph node that stores one position value, which is 0.0 until setPosition is called.
 */
package com.ralrotro.algorithm.layout.jlayout.solver;

import com.ralrotro.graph.TSNode;

public class SolverNode extends TSNode
{
	private double position;
	
	public double getPosition()
	{
		return position;
	}
	
	public void setPosition(double position)
	{
		this.position = position;
	}
}
