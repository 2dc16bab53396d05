/*
 * Holds one node list with a weight that defaults to 0.0; addNode appends to the current list,
 * which after setNodes is the caller's list itself.
 */
package com.ralrotro.algorithm.layout.jlayout.hierarchical;

import com.ralrotro.graph.TSNode;

import java.util.LinkedList;
import java.util.List;

public class WeightedNodeList {

    private List nodes = new LinkedList();

    private double weight;

    public void addNode(TSNode node_p) {
        nodes.add(node_p);
    }

    public List getNodes() {
        return nodes;
    }

    public void setNodes(List nodes) {
        this.nodes = nodes;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getWeight() {
        return weight;
    }

}
