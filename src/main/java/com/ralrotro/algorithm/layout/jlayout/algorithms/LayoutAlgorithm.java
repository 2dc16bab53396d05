/*
 * Base for layout steps: a caller sets a context, and optionally a result object, then calls
 * execute, which runs the subclass's run. Subclasses read both objects through the getters.
 */
package com.ralrotro.algorithm.layout.jlayout.algorithms;

public abstract class LayoutAlgorithm
{
	private AlgorithmResult context = null;
	private AlgorithmResult result = null;
	
    public void setContext(AlgorithmResult context)
    {
    	this.context = context;
    }
    
    public void execute()
    {
    	run();
    }

	public AlgorithmResult getResult() {
		return result;
	}

	protected abstract void run();

    public AlgorithmResult getContext() 
    {
    	return context;
    }

	public void setResult(AlgorithmResult result) {
		this.result = result;
	}
}
