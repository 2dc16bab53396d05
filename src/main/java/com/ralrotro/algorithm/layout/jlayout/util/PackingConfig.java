package com.ralrotro.algorithm.layout.jlayout.util;

import com.ralrotro.algorithm.layout.jlayout.algorithms.AlgorithmResult;

import java.util.List;

/**
 * Per-graph configuration for {@link ConstraintLayout}.
 *
 */
public class PackingConfig extends AlgorithmResult {

    private double padding;
    private List   rects; // List of TSRect

    public PackingConfig() {
        super();
        padding = 1.0;
    }

    /**
     * Sets the padding around each node
     */
    public void setPadding(double val) {
        padding = val;
    }

    /**
     * Sets the rectangles to be placed
     */
    public void setRects(List val) {
        // The list is kept by reference. OverlapRemover calls size() on it, so it must be set
        // before running, and it writes new centers into these same TSRect objects.
        rects = val;
    }

    /**
     * Returns the rectangles to be placed
     */
    public List getRects() {
        return rects;
    }

    /**
     * Returns the padding around each node
     */
    public double getPadding() {
        return padding;
    }
}
