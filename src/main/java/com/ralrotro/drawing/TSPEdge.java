package com.ralrotro.drawing;

import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graph.TSNode;

/**
 * One straight piece of the route of a drawing edge. It runs between two
 * bends, or between an end of the edge and a bend, or, for an edge without
 * bends, between the two ends.
 */
public class TSPEdge extends TSGEdge {

    // The edge this piece belongs to.
    private TSDEdge edge;

    // The bend where this piece starts, or null if it starts at the source end.
    private TSPNode sourceBend;

    // The bend where this piece ends, or null if it ends at the target end.
    private TSPNode targetBend;

    /**
     * Creates a piece of the given edge.
     *
     * @param edge the owner edge.
     * @param sourceBend the bend where the piece starts, or null.
     * @param targetBend the bend where the piece ends, or null.
     */
    TSPEdge(TSDEdge edge, TSPNode sourceBend, TSPNode targetBend) {
        this.edge = edge;
        this.sourceBend = sourceBend;
        this.targetBend = targetBend;
    }

    /**
     * Returns the edge this piece belongs to.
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
     * Returns the node where this piece starts: a bend, or the source node of
     * the edge.
     *
     * @return the source node of the piece.
     */
    public TSNode getSourceNode() {
        return (this.sourceBend != null) ? this.sourceBend : this.edge.getSourceNode();
    }

    /**
     * Returns the node where this piece ends: a bend, or the target node of
     * the edge.
     *
     * @return the target node of the piece.
     */
    public TSNode getTargetNode() {
        return (this.targetBend != null) ? this.targetBend : this.edge.getTargetNode();
    }

    /**
     * Returns the bend where this piece ends.
     */
    TSPNode getTargetBend() {
        return this.targetBend;
    }

    /**
     * Sets the bend where this piece ends.
     */
    void setTargetBend(TSPNode bend) {
        this.targetBend = bend;
    }

    /**
     * Returns the start of this piece in local coordinates: the center of its
     * source bend, or the source point of the edge.
     *
     * @return a new point.
     */
    public TSConstPoint getLocalSourcePoint() {
        if (this.sourceBend != null) {
            return this.sourceBend.getLocalCenter();
        }
        return this.edge.getLocalSourcePoint();
    }

    /**
     * Returns the end of this piece in local coordinates: the center of its
     * target bend, or the target point of the edge.
     *
     * @return a new point.
     */
    public TSConstPoint getLocalTargetPoint() {
        if (this.targetBend != null) {
            return this.targetBend.getLocalCenter();
        }
        return this.edge.getLocalTargetPoint();
    }

    /**
     * Returns the x coordinate of the start of this piece.
     *
     * @return the x coordinate in main display graph coordinates.
     */
    public double getSourceX() {
        return getSourcePoint().getX();
    }

    /**
     * Returns the y coordinate of the start of this piece.
     *
     * @return the y coordinate in main display graph coordinates.
     */
    public double getSourceY() {
        return getSourcePoint().getY();
    }

    /**
     * Returns the x coordinate of the end of this piece.
     *
     * @return the x coordinate in main display graph coordinates.
     */
    public double getTargetX() {
        return getTargetPoint().getX();
    }

    /**
     * Returns the y coordinate of the end of this piece.
     *
     * @return the y coordinate in main display graph coordinates.
     */
    public double getTargetY() {
        return getTargetPoint().getY();
    }

    /**
     * Tells whether this piece has a point in the given rectangle.
     *
     * @param rect a rectangle in main display graph coordinates.
     * @return true if the piece touches or crosses the rectangle.
     */
    public boolean intersects(TSConstRect rect) {
        TSConstPoint source = getSourcePoint();
        TSConstPoint target = getTargetPoint();

        return rect.contains(source)
            || rect.intersection(source.getX(), source.getY(),
                target.getX(), target.getY()) != null;
    }
}
