/*
 * Holds the node list, orientation and direction that the interval layerer reads once in
 * loadParameters before it builds the layers.
 */
package com.ralrotro.algorithm.layout.jlayout.hierarchical.layering;

import com.ralrotro.algorithm.layout.jlayout.algorithms.AlgorithmResult;

import java.util.List;

/**
 * This class provides a data holder for the input data required by the
 * layering algorithm.
 */
class LayeringParams
    extends AlgorithmResult
{

    private List nodes = null;

    /**
     * The default of 3 makes the layerer use node heights and negated local y centers.
     */
    private int orientation = 3;

    /**
     * Direction 0 gives no left or right preference.
     */
    private int direction = 0;

    void setNodes(List nodes)
    {
        this.nodes = nodes;
    }

    List getNodes()
    {
        return nodes;
    }

    void setOrientation(int orientation)
    {
        this.orientation = orientation;
    }

    int getOrientation()
    {
        return orientation;
    }

    void setDirection(int direction)
    {
        this.direction = direction;
    }

    int getDirection()
    {
        return direction;
    }

}
