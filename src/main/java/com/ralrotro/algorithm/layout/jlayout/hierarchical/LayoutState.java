package com.ralrotro.algorithm.layout.jlayout.hierarchical;

import com.ralrotro.algorithm.layout.jlayout.SpacingFunction;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.layeredgraph.LayeredGraph;

import java.util.List;

/**
 * Shared data for stages built on LayoutStageBase. The node list, layered graph and spacing stay
 * null until set.
 */
public class LayoutState extends HierarchicalLayoutConfig {

    private List nodeList = null;

    private LayeredGraph layeredGraph = null;

    private SpacingFunction auxiliaryData;

    public List getNodeList() {
        return nodeList;
    }

    public LayeredGraph getLayeredGraph() {
        return layeredGraph;
    }

    public SpacingFunction getSpacing() {
        return auxiliaryData;
    }

    public void setNodeList(List nodeList) {
        this.nodeList = nodeList;
    }

    public void setLayeredGraph(LayeredGraph layeredGraph) {
        this.layeredGraph = layeredGraph;
    }

    public void setSpacing(SpacingFunction spacing) {
        this.auxiliaryData = spacing;
    }
}
