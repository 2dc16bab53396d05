/*
 * Holds a set of layout settings as plain getter and setter pairs on top of DrawingLayoutContext,
 * with no validation and no derived values. Each setter stores its argument as given, so
 * out-of-range or null values are kept unchanged and returned by the matching getter.
 */
package com.ralrotro.algorithm.layout.jlayout.util;

import com.ralrotro.algorithm.layout.jlayout.algorithms.DrawingLayoutContext;
import com.ralrotro.drawing.geometry.TSRect;

import java.util.List;

/**
 * Options for a drawing layout.
 */
public class LayoutOptions extends DrawingLayoutContext {
    /**
     * Null until setNodes is called, so callers of getNodes must handle a null result.
     */
    private List nodes = null;

    private boolean enabled = false;

    /**
     * Null by default; once set, the caller's array itself is kept, so later edits to it stay
     * visible through getBounds.
     */
    private TSRect[] bounds = null;

    /**
     * Defaults to 1.0; setScale accepts any value, including zero or negative ones.
     */
    private double scale = 1.0;

    private double padding = 20.0;

    private double ratio = 0.3;

    private double spacing = 20;

    private double tolerance = 0.1;

    /**
     * Both directed and weighted default to true, unlike enabled, which starts false.
     */
    private boolean directed = true;


    private boolean weighted = true;

    public void setNodes(List nodes) {
        // Keeps the caller's list reference rather than a copy.
        this.nodes = nodes;
    }

    public List getNodes() {
        return nodes;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDirected(boolean directed) {
        this.directed = directed;
    }

    public boolean isDirected() {
        return directed;
    }

    public boolean isWeighted() {
        return weighted;
    }

    public void setWeighted(boolean weighted) {
        this.weighted = weighted;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public double getScale() {
        return scale;
    }


    public void setSpacing(double spacing) {
        this.spacing = spacing;
    }

    public double getSpacing() {
        return spacing;
    }

    public void setTolerance(double tolerance) {
        this.tolerance = tolerance;
    }

    public double getTolerance() {
        return tolerance;
    }

    public void setPadding(double padding) {
        this.padding = padding;
    }

    public double getPadding() {
        return padding;
    }


    public void setRatio(double ratio) {
        this.ratio = ratio;
    }


    public double getRatio() {
        return ratio;
    }


    public void setBounds(TSRect[] bounds) {
        this.bounds = bounds;
    }


    public TSRect[] getBounds() {
        return bounds;
    }
}
