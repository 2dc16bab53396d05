package com.ralrotro.drawing;

import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraphObject;

/**
 * A bend of a drawing edge. Path nodes split the route of their edge into
 * path edges; they belong to the edge and use the coordinates of the edge's
 * frame graph.
 */
public class TSPNode extends TSGNode {

    // The edge this bend belongs to.
    private TSDEdge edge;

    // The path edge that leaves this bend towards the target.
    private TSPEdge outPathEdge;

    /**
     * Creates a bend of the given edge.
     *
     * @param edge the owner edge.
     */
    TSPNode(TSDEdge edge) {
        this.edge = edge;
    }

    /**
     * Returns the edge this bend belongs to.
     *
     * @return the owner edge.
     */
    public TSGraphObject getOwner() {
        return this.edge;
    }

    /**
     * Returns the frame graph of the owner edge.
     */
    TSDGraph getFrameGraph() {
        return this.edge.getFrameGraph();
    }

    /**
     * Tells whether this node is a bend of an edge.
     *
     * @return always true.
     */
    public boolean isPathNode() {
        return true;
    }

    /**
     * Returns the path edge that leaves this bend towards the target.
     *
     * @return the outgoing path edge.
     */
    public TSPEdge getOutEdge() {
        return this.outPathEdge;
    }

    /**
     * Returns the path edge that leaves this bend towards the target.
     *
     * @return the outgoing path edge.
     */
    public TSEdge outEdge() {
        return this.outPathEdge;
    }

    /**
     * Sets the path edge that leaves this bend.
     */
    void setOutEdge(TSPEdge pathEdge) {
        this.outPathEdge = pathEdge;
    }
}
