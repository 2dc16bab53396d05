/*
 * LayoutParameters with an extra scale factor, 1.0 unless set directly or as a quotient;
 * setScaleRatio uses double division, so a zero denominator gives infinity or NaN.
 */
package com.ralrotro.algorithm.layout.jlayout.util;

import com.ralrotro.algorithm.layout.jlayout.LayoutParameters;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.service.ConstraintManager;

public class ScaledLayout extends LayoutParameters {

    private double scale = 1.0;

    public ScaledLayout() {
    }

    public ScaledLayout(TSDGraph g, ConstraintManager t) {
        super(g, t);
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public void setScaleRatio(double numerator, double denominator) {
        scale = numerator / denominator;
    }
}
