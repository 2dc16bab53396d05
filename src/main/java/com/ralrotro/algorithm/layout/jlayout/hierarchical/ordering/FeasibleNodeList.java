package com.ralrotro.algorithm.layout.jlayout.hierarchical.ordering;

/**
 * This class represents the output of the <code>NodeOrderer</code>
 * class.
 * <p>
 * This class returns an indicator whether the order constraints were
 * satisfied after performing application of feasible order constraints.
 * <p>
 * This class inherits the method <code>getNodes()</code> from the
 * <code>NodeListHolder</code> class.
 */
public class FeasibleNodeList
    extends NodeListHolder
{

    /**
     * False by default. NodeOrderer sets it false once an alignment or group constraint has been
     * rejected.
     */
    private boolean feasible;

    public boolean isFeasible()
    {
        return feasible;
    }

    public void setFeasible(boolean feasible)
    {
        this.feasible = feasible;
    }
}
