package com.ralrotro.drawing;

import com.ralrotro.drawing.geometry.TSConstPoint;

/**
 * A label of an edge, attached to the middle of the edge's route.
 */
public class TSEdgeLabel extends TSLabel {

    /**
     * Creates a label of the given edge.
     *
     * @param edge the labelled edge.
     */
    TSEdgeLabel(TSDEdge edge) {
        super(edge);
    }

    TSConstPoint getLocalAnchor() {
        TSDEdge edge = (TSDEdge) getOwner();
        TSConstPoint middle = edge.getPointOnEdge(0.5);

        return new TSConstPoint(middle.getX() - edge.getFrameOffsetX(),
            middle.getY() - edge.getFrameOffsetY());
    }

    TSDGraph getFrameGraph() {
        return ((TSDEdge) getOwner()).getFrameGraph();
    }
}
