package com.ralrotro.algorithm.layout.jlayout.hierarchical.layeredgraph;

import com.ralrotro.drawing.geometry.TSPoint;

/**
 * One end of a <code>LayerEdge</code>, seen as a point along the level. Its x is the position of
 * its node plus the offset of the edge end on that node; it follows the node whenever the node's
 * position changes.
 */
public class LayerEdgeEnd extends TSPoint {

    /**
     * The node at this end, null until set.
     */
    private LayeredNode node = null;

    /**
     * Offset of the end from the node position.
     */
    private double offset = 0.0;

    /**
     * Sets the offset of the end from the position of its node.
     */
    public void setOffset(double offset) {
        this.offset = offset;
        update();
    }

    /**
     * Sets the node at this end. The end then follows that node's position.
     */
    public void setNode(LayeredNode node) {
        if (this.node != node) {
            if (this.node != null) {
                this.node.removeEnd(this);
            }
            this.node = node;
            node.addEnd(this);
        }
        update();
    }

    /**
     * Moves x to the node position plus the offset.
     */
    void update() {
        if (node != null) {
            setX(node.getPosition() + offset);
        }
    }
}
