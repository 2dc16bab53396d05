/*
 * Holds a weighted pair of node lists, left and right, each starting as an empty LinkedList. The
 * add methods append to whichever list is current, so after setLeftNodes or setRightNodes they
 * write into the caller's list. Weight defaults to 0.0.
 */
package com.ralrotro.algorithm.layout.jlayout.hierarchical;

import com.ralrotro.graph.TSNode;

import java.util.LinkedList;
import java.util.List;

public class TwoSidedNodeList {

    private List leftNodes = new LinkedList();

    private List rightNodes = new LinkedList();

    private double weight;

    public void addLeftNode(TSNode node_p) {
        leftNodes.add(node_p);
    }

    public void addRightNode(TSNode node_p) {
        rightNodes.add(node_p);
    }

    public void setWeight(double weight_p) {
        weight = weight_p;
    }

    public List getLeftNodes() {
        return leftNodes;
    }

    public void setLeftNodes(List leftNodes) {
        this.leftNodes = leftNodes;
    }

    public List getRightNodes() {
        return rightNodes;
    }

    public void setRightNodes(List rightNodes) {
        this.rightNodes = rightNodes;
    }

    public double getWeight() {
        return weight;
    }
}
