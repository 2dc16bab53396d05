package com.ralrotro.algorithm.layout.jlayout.util;

import com.ralrotro.drawing.TSGNode;

import java.util.Iterator;
import java.util.List;

/**
 * Swaps the x and y axes of a list of nodes: each node's centre coordinates
 * and its width and height change places. Code that works along x only can
 * so work along y; a second toggle restores the nodes.
 */
public class NodeAxisSwapper {

    /**
     * The nodes to swap, kept by reference.
     */
    private List nodes;

    /**
     * Creates a swapper for the given list of nodes (TSGNode objects).
     */
    public NodeAxisSwapper(List nodes) {
        this.nodes = nodes;
    }

    /**
     * Swaps x and y of every node in the list.
     */
    public void toggle() {
        for (Iterator it = nodes.iterator(); it.hasNext();) {
            TSGNode node = (TSGNode) it.next();
            double x = node.getLocalCenterX();
            double y = node.getLocalCenterY();
            double halfWidth = node.getLocalWidth() / 2.0;
            double halfHeight = node.getLocalHeight() / 2.0;
            node.setLocalBounds(y - halfHeight, x - halfWidth, y + halfHeight, x + halfWidth);
        }
    }
}
