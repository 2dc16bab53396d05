package com.ralrotro.drawing;

import com.ralrotro.drawing.geometry.TSConstPoint;

/**
 * A label of a node, attached to the node's center.
 */
public class TSNodeLabel extends TSLabel {

    /**
     * Creates a label of the given node.
     *
     * @param node the labelled node.
     */
    TSNodeLabel(TSDNode node) {
        super(node);
    }

    TSConstPoint getLocalAnchor() {
        return ((TSDNode) getOwner()).getLocalCenter();
    }

    TSDGraph getFrameGraph() {
        return ((TSDNode) getOwner()).getFrameGraph();
    }
}
