package com.ralrotro.algorithm.layout.jlayout.hierarchical.coordinateassignment;

import com.ralrotro.algorithm.layout.jlayout.algorithms.AlgorithmResult;

import java.util.Collections;
import java.util.List;

/**
 * Input of the <code>CrossingSolver</code>: the self-loops of a node, the edges passing beside
 * it and the range the loops must stay in.
 */
public class CrossingInput extends AlgorithmResult {

    private List left = Collections.EMPTY_LIST;

    private List right = Collections.EMPTY_LIST;

    private double low;

    private double high;

    /**
     * Sets the self-loops, each a double[2] holding the positions of its two ends on the node.
     */
    public void setLeft(List loops) {
        this.left = loops;
    }

    List getLeft() {
        return left;
    }

    /**
     * Sets the edges passing beside the node, each a double[2] holding the position of its end on
     * the node's level and the position of its bend beside the node.
     */
    public void setRight(List edges) {
        this.right = edges;
    }

    List getRight() {
        return right;
    }

    /**
     * Sets the lowest position a loop may take.
     */
    public void setLow(double low) {
        this.low = low;
    }

    double getLow() {
        return low;
    }

    /**
     * Sets the highest position a loop may take.
     */
    public void setHigh(double high) {
        this.high = high;
    }

    double getHigh() {
        return high;
    }
}
