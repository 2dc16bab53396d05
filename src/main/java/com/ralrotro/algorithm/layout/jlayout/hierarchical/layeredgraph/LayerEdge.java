package com.ralrotro.algorithm.layout.jlayout.hierarchical.layeredgraph;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.graph.TSEdge;

/**
 * An edge of a <code>LayeredGraph</code>. It runs from a lower level index to a higher one, so an
 * original edge that points the other way is reversed. A long original edge is represented by a
 * chain of these edges through dummy nodes.
 */
public class LayerEdge extends TSEdge {

    private TSDEdge drawEdge;

    private boolean reversed;

    private LayerEdgeEnd sourceEnd = new LayerEdgeEnd();

    private LayerEdgeEnd targetEnd = new LayerEdgeEnd();

    /**
     * Returns the original edge this edge stands for.
     */
    public TSDEdge getDrawEdge() {
        return drawEdge;
    }

    /**
     * Returns true if this edge runs opposite to its original edge.
     */
    public boolean isReversed() {
        return reversed;
    }

    /**
     * Returns the end point at the source node.
     */
    public LayerEdgeEnd getSourceEnd() {
        return sourceEnd;
    }

    /**
     * Returns the end point at the target node.
     */
    public LayerEdgeEnd getTargetEnd() {
        return targetEnd;
    }

    void setDrawEdge(TSDEdge drawEdge, boolean reversed) {
        this.drawEdge = drawEdge;
        this.reversed = reversed;
    }
}
