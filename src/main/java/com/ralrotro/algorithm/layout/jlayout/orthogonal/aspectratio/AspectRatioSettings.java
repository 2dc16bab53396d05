/*
 * Holds the options for an aspect-ratio layout: a target ratio and a strict flag, gaps, margins,
 * padding, two node lists, and weight maps for edges and nodes. Each public setter only stores the
 * value or reference it receives, with no checks or copying. The two weight lookups are
 * package-private and supply a default when an object has no entry.
 */
package com.ralrotro.algorithm.layout.jlayout.orthogonal.aspectratio;

import com.ralrotro.algorithm.layout.jlayout.LayoutParameters;
import com.ralrotro.drawing.TSPEdge;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AspectRatioSettings extends LayoutParameters
{
    private double aspectRatio = 1;
    private boolean strictRatio = false;
    private double horizontalGap = 20;
    private double verticalGap = 20;
    private double leftMargin = 0;
    private double topMargin = 0;
    private double horizontalPadding = 12;
    private double verticalPadding = 12;
    /**
     * The list and map defaults are the shared immutable empty collections, so callers must supply
     * their own objects rather than adding to these.
     */
    private List horizontalNodes = Collections.EMPTY_LIST;
    private List verticalNodes = Collections.EMPTY_LIST;
    private Map edgeWeights = Collections.EMPTY_MAP;
    private Map nodeWeights = Collections.EMPTY_MAP;

    public void setAspectRatio(double d)
    {
        aspectRatio = d;
    }

    public double getAspectRatio()
    {
        return aspectRatio;
    }

    public void setStrictRatio(boolean b)
    {
        strictRatio = b;
    }

    public boolean getStrictRatio()
    {
        return strictRatio;
    }

    public void setHorizontalGap(double d)
    {
        horizontalGap = d;
    }

    public double getHorizontalGap()
    {
        return horizontalGap;
    }

    public void setVerticalGap(double d)
    {
        verticalGap = d;
    }

    public double getVerticalGap()
    {
        return verticalGap;
    }

    public void setLeftMargin(double d)
    {
        leftMargin = d;
    }

    public double getLeftMargin()
    {
        return leftMargin;
    }

    public void setTopMargin(double d)
    {
        topMargin = d;
    }

    public double getTopMargin()
    {
        return topMargin;
    }

    public void setHorizontalPadding(double d)
    {
        horizontalPadding = d;
    }

    public double getHorizontalPadding()
    {
        return horizontalPadding;
    }

    public void setVerticalPadding(double d)
    {
        verticalPadding = d;
    }

    public double getVerticalPadding()
    {
        return verticalPadding;
    }

    public void setHorizontalNodes(List list)
    {
        horizontalNodes = list;
    }

    public List getHorizontalNodes()
    {
        return horizontalNodes;
    }

    public void setVerticalNodes(List list)
    {
        verticalNodes = list;
    }

    public List getVerticalNodes()
    {
        return verticalNodes;
    }

    public void setEdgeWeights(Map map)
    {
        edgeWeights = map;
    }

    /**
     * Looks up the edge in the map set by setEdgeWeights and returns 0 when it has no entry; a
     * value that is not a Double fails the cast, and a null map throws NullPointerException.
     */
    double getEdgeWeight(TSPEdge edge)
    {
        double d = 0.0D;
        Double weight = (Double) edgeWeights.get(edge);
        if (weight != null)
            d = weight.doubleValue();
        return d;
    }

    public void setNodeWeights(Map map)
    {
        nodeWeights = map;
    }

    /**
     * Unlike edges, a node without an entry gets negative infinity rather than 0, so it ranks
     * below every weighted node in any comparison.
     */
    double getNodeWeight(Object obj)
    {
        double d = Double.NEGATIVE_INFINITY;
        Object weight = (Double) nodeWeights.get(obj);
        if (weight != null)
            d = ((Double) (weight)).doubleValue();
        return d;
    }
}
