package com.ralrotro.service.layout;

import com.ralrotro.drawing.TSDNode;
import com.ralrotro.service.TSConstraint;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout constraint between two lists of nodes.
 */
public abstract class TSTwoNodeListsLayoutConstraint extends TSLayoutConstraint {
    /**
     * The nodes of the first list.
     */
    private List firstNodeList = new ArrayList();

    /**
     * The nodes of the second list.
     */
    private List secondNodeList = new ArrayList();

    /**
     * Creates a constraint that applies to every layout style.
     */
    protected TSTwoNodeListsLayoutConstraint() {
    }

    /**
     * Creates a constraint that applies to the given layout styles.
     *
     * @param style the bit mask of the layout styles; -1 for all.
     */
    protected TSTwoNodeListsLayoutConstraint(int style) {
        super(style);
    }

    /**
     * Returns the nodes of the first list.
     *
     * @return a list of <code>TSDNode</code>.
     */
    public List getFirstNodeList() {
        return firstNodeList;
    }

    /**
     * Returns the nodes of the second list.
     *
     * @return a list of <code>TSDNode</code>.
     */
    public List getSecondNodeList() {
        return secondNodeList;
    }

    /**
     * Appends the given node to the first list.
     *
     * @param node the node to add.
     */
    @SuppressWarnings("unchecked")
    public void addNodeToFirstList(TSDNode node) {
        firstNodeList.add(node);
    }

    /**
     * Appends the given node to the second list.
     *
     * @param node the node to add.
     */
    @SuppressWarnings("unchecked")
    public void addNodeToSecondList(TSDNode node) {
        secondNodeList.add(node);
    }

    /**
     * Returns whether both lists hold a node.
     *
     * @return true if neither list is empty.
     */
    public boolean checkValidity() {
        return !firstNodeList.isEmpty() && !secondNodeList.isEmpty();
    }

    /**
     * Returns a copy with the same attributes and two empty node lists.
     *
     * @return the copy.
     */
    public TSConstraint cloneWithAttributes() {
        TSTwoNodeListsLayoutConstraint copy = (TSTwoNodeListsLayoutConstraint) super.cloneWithAttributes();
        copy.firstNodeList = new ArrayList();
        copy.secondNodeList = new ArrayList();
        return copy;
    }
}
