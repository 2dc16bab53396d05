package com.ralrotro.algorithm.layout.jlayout.symmetric;

import com.ralrotro.algorithm.layout.jlayout.AbstractLayoutContext;
import com.ralrotro.algorithm.layout.jlayout.LayoutEdgeUtils;
import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;

/**
 * Invokes <code>SymmetricSpringLayout</code> between phases of constrained layout.
 */
public class SymmetricPostLayout extends AbstractLayoutContext
{
    /**
     * Nodes move in the spring engine, so connectors and routes are rebuilt afterwards, and bounds
     * are updated last to cover the result.
     */
    protected void run()
    {
        SymmetricLayoutInput layoutInput = (SymmetricLayoutInput)(getContext());

        // Run FDL engine.
        LayoutAlgorithm layoutAlgorithm = new SymmetricSpringLayout();
        layoutAlgorithm.setContext(layoutInput);
        layoutAlgorithm.execute();

        // Reset graph connectors.
        LayoutEdgeUtils.resetGraphConnectors(getGraph(), getMovableConnectors());

        // Build routes for all the edges of the layout graph.
        LayoutEdgeUtils.routeGraphEdges(getGraph(), 5.0, getMovableConnectors());

        getGraph().updateBounds();
    }
}
