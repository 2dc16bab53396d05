/*
 * Groups nodes under an integer kind that defaults to 0; HierarchicalLayout.applyFixedSides flags
 * the nodes only of groups whose kind is 0.
 */
package com.ralrotro.algorithm.layout.jlayout.hierarchical;

import java.util.LinkedList;
import java.util.List;

public class NodeGroup {

    private List nodes = new LinkedList();

    private List pendingNodes = new LinkedList();

    private int kind;

    public List getNodes() {
        return nodes;
    }

    public void setNodes(List nodes) {
        this.nodes = nodes;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

}
