package com.ralrotro.algorithm.layout.jlayout.util;

import com.ralrotro.algorithm.layout.jlayout.algorithms.DrawingLayoutContext;

/**
 * Layout context holding a target scale.
 */
public class ScaleSettings extends DrawingLayoutContext {

    /**
     * Starts at 1.0 until setScale is called; setScale accepts any value without a range check.
     */
    private double scale = 1.0;

    /**
     * Sets the target scale
     */
    public void setScale(double val) {
        scale = val;
    }

    /**
     * Returns the target scale
     */
    public double getScale() {
        return scale;
    }
}
