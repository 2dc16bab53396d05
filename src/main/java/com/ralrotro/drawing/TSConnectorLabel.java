package com.ralrotro.drawing;

import com.ralrotro.drawing.geometry.TSConstPoint;

/**
 * A label of a connector, attached to the connector's center.
 */
public class TSConnectorLabel extends TSLabel {

    /**
     * Creates a label of the given connector.
     *
     * @param connector the labelled connector.
     */
    TSConnectorLabel(TSConnector connector) {
        super(connector);
    }

    TSConstPoint getLocalAnchor() {
        return ((TSConnector) getOwner()).getLocalCenter();
    }

    TSDGraph getFrameGraph() {
        return ((TSConnector) getOwner()).getOwnerGraph();
    }
}
