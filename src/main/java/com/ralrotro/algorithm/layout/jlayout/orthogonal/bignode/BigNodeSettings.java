/*
 * Spacing values read by the big-node layout: it doubles them to space the side rows and passes
 * the original values to its coordinate optimizer as node spacing.
 */
package com.ralrotro.algorithm.layout.jlayout.orthogonal.bignode;

import com.ralrotro.algorithm.layout.jlayout.LayoutParameters;
import com.ralrotro.drawing.TSDGraph;

/**
 * Defines parameters for {@link BigNodeLayout}.
 */
public class BigNodeSettings extends LayoutParameters
{
    /**
     * Both spacings default to 20, so the side rows get a gap of 40 unless these are changed.
     */
    private double horizontalSpacing = 20.0D;
    private double verticalSpacing = 20.0D;

    public BigNodeSettings()
    {
    }

    public BigNodeSettings(TSDGraph graph)
    {
        setGraph(graph);
    }

    public double getHorizontalSpacing()
    {
        return horizontalSpacing;
    }

    public void setHorizontalSpacing(double d)
    {
        horizontalSpacing = d;
    }

    public double getVerticalSpacing()
    {
        return verticalSpacing;
    }

    public void setVerticalSpacing(double d)
    {
        verticalSpacing = d;
    }
}
