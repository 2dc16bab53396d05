package com.ralrotro.algorithm.layout.jlayout.hierarchical;

import com.ralrotro.algorithm.layout.jlayout.SpacingFunction;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.layeredgraph.LayeredGraph;

import java.util.Collections;
import java.util.List;

/**
 * Shared data for stages built on LayoutStageBase. The node list, layered graph and spacing stay
 * null until set; the constraint list starts empty.
 */
public class LayoutState extends HierarchicalLayoutConfig {

    private List nodeList = null;

    private List constraints = Collections.EMPTY_LIST;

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

    /**
     * Returns the layout constraints handed to the stage.
     */
    public List getConstraints() {
        return constraints;
    }

    /**
     * Sets the layout constraints handed to the stage.
     */
    public void setConstraints(List constraints) {
        this.constraints = constraints;
    }
}
