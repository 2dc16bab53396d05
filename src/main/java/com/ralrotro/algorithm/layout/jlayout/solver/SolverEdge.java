/*
 * Graph edge that carries a length value, which is 0.0 until setLength is called.
 */
package com.ralrotro.algorithm.layout.jlayout.solver;

import com.ralrotro.graph.TSEdge;

public class SolverEdge extends TSEdge
{
	double length;
	
	public double getLength()
	{
		return length;
	}

	public void setLength(double d)
	{
		length = d;
	}
}
