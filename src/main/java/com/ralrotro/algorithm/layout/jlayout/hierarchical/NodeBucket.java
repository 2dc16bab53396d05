/*
 * Mutable holder for a node list, starting as an empty LinkedList that setNodes replaces.
 */
package com.ralrotro.algorithm.layout.jlayout.hierarchical;

import java.util.LinkedList;
import java.util.List;

public class NodeBucket {

    private List nodes = new LinkedList();

    public List getNodes() {
        return nodes;
    }

    public void setNodes(List nodes) {
        this.nodes = nodes;
    }
}
