package com.ralrotro.algorithm.layout.jlayout;

import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.service.ConstraintManager;

import java.util.List;
import java.util.Set;

/**
 * Provides access to layout input and output for all algorithms.
 */
public abstract class AbstractLayoutContext extends LayoutAlgorithm {

    /**
     * Get graph from input.
     */
    public TSDGraph getGraph() {
        // Every getter here casts the context to LayoutParameters. Any other context type fails
        // with ClassCastException.
        return ((LayoutParameters)getContext()).getGraph();
    }

    /**
     * Get constraint manager from input.
     */
    public ConstraintManager getConstraintManager() {
        return ((LayoutParameters)getContext()).getConstraintManager();
    }

    /**
     * Get incremental from input.
     */
    public boolean getIncremental() {
        return ((LayoutParameters)getContext()).getIncremental();
    }

    /**
     * Get nodes from input.
     */
    public List getNodes() {
        return ((LayoutParameters)getContext()).getNodes();
    }

    public Set getMovableConnectors() {
        // This reads the parameters' set. LayoutExecutor keeps its own movableConnectors field and
        // does not use this getter.
        return ((LayoutParameters)getContext()).getMovableConnectors();
    }
}
