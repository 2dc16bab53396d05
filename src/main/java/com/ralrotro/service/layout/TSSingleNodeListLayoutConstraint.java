package com.ralrotro.service.layout;

import com.ralrotro.drawing.TSDNode;
import com.ralrotro.service.TSConstraint;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout constraint on one ordered list of nodes.
 */
public abstract class TSSingleNodeListLayoutConstraint extends TSLayoutConstraint {
    /**
     * The constrained nodes, in order.
     */
    private List nodeList = new ArrayList();

    /**
     * Returns the constrained nodes, in order.
     *
     * @return a list of <code>TSDNode</code>.
     */
    public List getNodeList() {
        return nodeList;
    }

    /**
     * Appends the given node to the list.
     *
     * @param node the node to add.
     */
    @SuppressWarnings("unchecked")
    public void addNode(TSDNode node) {
        nodeList.add(node);
    }

    /**
     * Returns whether the list holds a node.
     *
     * @return true if the list is not empty.
     */
    public boolean checkValidity() {
        return !nodeList.isEmpty();
    }

    /**
     * Returns a copy with the same attributes and an empty node list.
     *
     * @return the copy.
     */
    public TSConstraint cloneWithAttributes() {
        TSSingleNodeListLayoutConstraint copy = (TSSingleNodeListLayoutConstraint) super.cloneWithAttributes();
        copy.nodeList = new ArrayList();
        return copy;
    }
}
