/*
 * Layout context carrying a constraint manager, null until setConstraints is called, which
 * ConstraintGroupLayout reads in run; mode starts at 3 and is changed only through setMode.
 */
package com.ralrotro.algorithm.layout.jlayout.hierarchical;

import com.ralrotro.algorithm.layout.jlayout.LayoutContext;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.service.ConstraintManager;

class HierarchicalLayoutContext extends LayoutContext {

    private int mode = 3;

    private ConstraintManager constraints;

    public HierarchicalLayoutContext(TSDGraph graph) {
        super(graph);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public ConstraintManager getConstraints() {
        return constraints;
    }

    public void setConstraints(ConstraintManager constraints) {
        this.constraints = constraints;
    }
}
