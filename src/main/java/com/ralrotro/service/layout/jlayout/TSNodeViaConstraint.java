package com.ralrotro.service.layout.jlayout;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.service.TSConstraint;
import com.ralrotro.service.layout.TSSingleNodeListLayoutConstraint;

/**
 * Routes an edge through the nodes of its list, in list order.
 */
public class TSNodeViaConstraint extends TSSingleNodeListLayoutConstraint {
    /**
     * The edge to route.
     */
    private TSDEdge edge;

    /**
     * Returns the edge to route.
     *
     * @return the edge, or null if none is set.
     */
    public TSDEdge getEdge() {
        return edge;
    }

    /**
     * Sets the edge to route.
     *
     * @param edge the edge.
     */
    public void setEdge(TSDEdge edge) {
        this.edge = edge;
    }

    /**
     * Returns whether an edge and a node to route it through are set.
     *
     * @return true if the constraint can be applied.
     */
    public boolean checkValidity() {
        return edge != null && super.checkValidity();
    }

    /**
     * Returns a copy with the same attributes, no edge and an empty node list.
     *
     * @return the copy.
     */
    public TSConstraint cloneWithAttributes() {
        TSNodeViaConstraint copy = (TSNodeViaConstraint) super.cloneWithAttributes();
        copy.edge = null;
        return copy;
    }
}
