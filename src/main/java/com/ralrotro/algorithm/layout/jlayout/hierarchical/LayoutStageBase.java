package com.ralrotro.algorithm.layout.jlayout.hierarchical;

import com.ralrotro.algorithm.layout.jlayout.AbstractLayoutContext;
import com.ralrotro.algorithm.layout.jlayout.SpacingFunction;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.layeredgraph.LayeredGraph;

import java.util.List;

// Serves as a base class for all stages in the
// pipeline that accesses the same set of data
public abstract class LayoutStageBase extends AbstractLayoutContext {

    /**
     * Each accessor casts the context to LayoutState, so any other context type throws
     * ClassCastException.
     */
    protected List getNodeList() {
        return ((LayoutState) getContext()).getNodeList();
    }

    protected List getConstraints() {
        return ((LayoutState) getContext()).getConstraints();
    }

    protected LayeredGraph getLayeredGraph() {
        return ((LayoutState) getContext()).getLayeredGraph();
    }

    /**
     * Returns the spacing function held by the LayoutState.
     */
    protected SpacingFunction getAuxiliaryData() {
        return ((LayoutState) getContext()).getSpacing();
    }
}
