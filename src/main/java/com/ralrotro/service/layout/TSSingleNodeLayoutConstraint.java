package com.ralrotro.service.layout;

import com.ralrotro.drawing.TSDNode;
import com.ralrotro.service.TSConstraint;

/**
 * A layout constraint on one node.
 */
public abstract class TSSingleNodeLayoutConstraint extends TSLayoutConstraint {
    /**
     * The constrained node.
     */
    private TSDNode node;

    /**
     * Returns the constrained node.
     *
     * @return the node, or null if none is set.
     */
    public TSDNode getNode() {
        return node;
    }

    /**
     * Sets the constrained node.
     *
     * @param node the node.
     */
    public void setNode(TSDNode node) {
        this.node = node;
    }

    /**
     * Returns whether a node is set.
     *
     * @return true if the constraint has a node.
     */
    public boolean checkValidity() {
        return node != null;
    }

    /**
     * Returns a copy with the same attributes and no node.
     *
     * @return the copy.
     */
    public TSConstraint cloneWithAttributes() {
        TSSingleNodeLayoutConstraint copy = (TSSingleNodeLayoutConstraint) super.cloneWithAttributes();
        copy.node = null;
        return copy;
    }
}
