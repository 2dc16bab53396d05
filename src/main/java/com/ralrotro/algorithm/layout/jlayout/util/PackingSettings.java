package com.ralrotro.algorithm.layout.jlayout.util;

/**
 * Per-graph configuration for {@link OverlapRemover}.
 *
 */
public class PackingSettings extends PackingConfig {

    private double ratio;
    /**
     * A fraction that OverlapRemover multiplies by each rectangle's width and height.
     */
    private double margin;

    public PackingSettings() {
        super();
        // Ratio defaults to 1.0 while margin stays 0, so by default OverlapRemover expands each
        // rectangle by padding alone.
        ratio = 1.0;
    }

    /**
     * Sets the desired ratio of width to height
     */
    public void setRatio(double val) {
        ratio = val;
    }

    /**
     * Returns the desired ratio of width to height
     */
    public double getRatio() {
        return ratio;
    }

    /**
     * Sets the margin around each node as a fraction of the node's size
     */
    public void setMargin(double val) {
        margin = val;
    }

    /**
     * Returns the margin around each node as a fraction of the node's size
     */
    public double getMargin() {
        return margin;
    }
}
