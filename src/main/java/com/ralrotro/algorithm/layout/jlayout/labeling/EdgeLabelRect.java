package com.ralrotro.algorithm.layout.jlayout.labeling;

import com.ralrotro.drawing.TSLabel;
import com.ralrotro.drawing.geometry.TSConstPoint;

/**
 * This class extends the LabelRect class to store the location
 * an edge label prefers.
 */
class EdgeLabelRect extends LabelRect {
    /**
     * The position of this candidate along its edge, in the same units
     * as the edge length.
     */
    private double target;

    /**
     * target is the candidate's position along its edge. applyLabelForces compares it with the
     * preferred point, e.g. half the edge length.
     */
    public EdgeLabelRect(final TSConstPoint location, final TSLabel label, final double target) {
        super(location, label);
        this.target = target;
    }

    public double getTarget() {
        return target;
    }
}
