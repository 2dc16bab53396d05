package com.ralrotro.drawing;

import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSConstSize;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.drawing.geometry.TSRect;
import com.ralrotro.graph.TSNode;

/**
 * A node with a center and a size. The local values are in the coordinates
 * of the node's frame graph (the graph holding the node, or for a path node
 * the frame graph of its edge); the others are in the coordinates of the main
 * display graph.
 */
public class TSGNode extends TSNode {

    // Center in local coordinates.
    private double localCenterX;

    private double localCenterY;

    // Size in local coordinates.
    private double localWidth;

    private double localHeight;

    // The size the node has when the layout starts from scratch; until it is set, the node's
    // own size.
    private double originalWidth = Double.NaN;

    private double originalHeight = Double.NaN;

    /**
     * Creates a node at the origin with no extent.
     */
    public TSGNode() {
    }

    /**
     * Returns the graph whose coordinates the local values use.
     *
     * @return the frame graph, or null if the node is in no drawing graph.
     */
    TSDGraph getFrameGraph() {
        return (getOwnerGraph() instanceof TSDGraph) ? (TSDGraph) getOwnerGraph() : null;
    }

    /**
     * Returns the horizontal distance from local to main display graph
     * coordinates.
     */
    double getFrameOffsetX() {
        TSDGraph graph = getFrameGraph();
        return (graph != null) ? graph.getExpandedOffsetX() : 0;
    }

    /**
     * Returns the vertical distance from local to main display graph
     * coordinates.
     */
    double getFrameOffsetY() {
        TSDGraph graph = getFrameGraph();
        return (graph != null) ? graph.getExpandedOffsetY() : 0;
    }

    /**
     * Sets the local center and size. Every geometry change of the node goes
     * through this method.
     *
     * @param centerX the new local center x.
     * @param centerY the new local center y.
     * @param width the new width.
     * @param height the new height.
     */
    void setLocalGeometry(double centerX, double centerY, double width, double height) {
        this.localCenterX = centerX;
        this.localCenterY = centerY;
        this.localWidth = width;
        this.localHeight = height;

        TSDGraph graph = getFrameGraph();
        if (graph != null) {
            graph.geometryChanged();
        }
    }

    /**
     * Tells whether this node is a bend of an edge.
     *
     * @return true for path nodes.
     */
    public boolean isPathNode() {
        return false;
    }

    /**
     * Returns the local center x.
     *
     * @return the x coordinate of the local center.
     */
    public double getLocalCenterX() {
        return this.localCenterX;
    }

    /**
     * Returns the local center y.
     *
     * @return the y coordinate of the local center.
     */
    public double getLocalCenterY() {
        return this.localCenterY;
    }

    /**
     * Returns the local center.
     *
     * @return a new point at the local center.
     */
    public TSConstPoint getLocalCenter() {
        return new TSConstPoint(this.localCenterX, this.localCenterY);
    }

    /**
     * Copies the local center into the given point.
     *
     * @param point the point that receives the local center.
     */
    public void getLocalCenter(TSPoint point) {
        point.setLocation(this.localCenterX, this.localCenterY);
    }

    /**
     * Returns the center in main display graph coordinates.
     *
     * @return a new point at the center.
     */
    public TSPoint getCenter() {
        return new TSPoint(getCenterX(), getCenterY());
    }

    /**
     * Returns the center x in main display graph coordinates.
     *
     * @return the x coordinate of the center.
     */
    public double getCenterX() {
        return this.localCenterX + getFrameOffsetX();
    }

    /**
     * Returns the center y in main display graph coordinates.
     *
     * @return the y coordinate of the center.
     */
    public double getCenterY() {
        return this.localCenterY + getFrameOffsetY();
    }

    /**
     * Moves the node so that its center is at the given point in main display
     * graph coordinates.
     *
     * @param x the new center x.
     * @param y the new center y.
     */
    public void setCenter(double x, double y) {
        setLocalCenter(x - getFrameOffsetX(), y - getFrameOffsetY());
    }

    /**
     * Moves the node so that its local center is at the given point.
     *
     * @param x the new local center x.
     * @param y the new local center y.
     */
    public void setLocalCenter(double x, double y) {
        setLocalGeometry(x, y, this.localWidth, this.localHeight);
    }

    /**
     * Sets the local center x, keeping y.
     *
     * @param x the new local center x.
     */
    public void setLocalCenterX(double x) {
        setLocalCenter(x, this.localCenterY);
    }

    /**
     * Sets the local center y, keeping x.
     *
     * @param y the new local center y.
     */
    public void setLocalCenterY(double y) {
        setLocalCenter(this.localCenterX, y);
    }

    /**
     * Moves the node by the given distances.
     *
     * @param dx the horizontal distance.
     * @param dy the vertical distance.
     */
    public void moveByLocal(double dx, double dy) {
        setLocalCenter(this.localCenterX + dx, this.localCenterY + dy);
    }

    /**
     * Returns the local width.
     *
     * @return the width.
     */
    public double getLocalWidth() {
        return this.localWidth;
    }

    /**
     * Returns the local height.
     *
     * @return the height.
     */
    public double getLocalHeight() {
        return this.localHeight;
    }

    /**
     * Returns the width.
     *
     * @return the width.
     */
    public double getWidth() {
        return this.localWidth;
    }

    /**
     * Returns the height.
     *
     * @return the height.
     */
    public double getHeight() {
        return this.localHeight;
    }

    /**
     * Returns the local size.
     *
     * @return a new size.
     */
    public TSConstSize getLocalSize() {
        return new TSConstSize(this.localWidth, this.localHeight);
    }

    /**
     * Returns the size.
     *
     * @return a new size.
     */
    public TSConstSize getSize() {
        return getLocalSize();
    }

    /**
     * Sets the size, keeping the center.
     *
     * @param size the new size.
     */
    public void setSize(TSConstSize size) {
        setLocalGeometry(this.localCenterX, this.localCenterY,
            size.getWidth(), size.getHeight());
    }

    /**
     * Sets the local bounds.
     *
     * @param left the left side.
     * @param bottom the bottom side.
     * @param right the right side.
     * @param top the top side.
     */
    public void setLocalBounds(double left, double bottom, double right, double top) {
        setLocalGeometry((left + right) / 2, (bottom + top) / 2, right - left, top - bottom);
    }

    /**
     * Returns the local bounds.
     *
     * @return a new rectangle.
     */
    public TSConstRect getLocalBounds() {
        return new TSRect(getLocalLeft(), getLocalBottom(), getLocalRight(), getLocalTop());
    }

    /**
     * Returns the bounds in main display graph coordinates.
     *
     * @return a new rectangle.
     */
    public TSConstRect getBounds() {
        return new TSRect(getLeft(), getBottom(), getRight(), getTop());
    }

    /**
     * Returns the left side of the local bounds.
     *
     * @return the local left side.
     */
    public double getLocalLeft() {
        return this.localCenterX - this.localWidth / 2;
    }

    /**
     * Returns the right side of the local bounds.
     *
     * @return the local right side.
     */
    public double getLocalRight() {
        return this.localCenterX + this.localWidth / 2;
    }

    /**
     * Returns the top side of the local bounds.
     *
     * @return the local top side.
     */
    public double getLocalTop() {
        return this.localCenterY + this.localHeight / 2;
    }

    /**
     * Returns the bottom side of the local bounds.
     *
     * @return the local bottom side.
     */
    public double getLocalBottom() {
        return this.localCenterY - this.localHeight / 2;
    }

    /**
     * Returns the left side of the bounds.
     *
     * @return the left side.
     */
    public double getLeft() {
        return getLocalLeft() + getFrameOffsetX();
    }

    /**
     * Returns the right side of the bounds.
     *
     * @return the right side.
     */
    public double getRight() {
        return getLocalRight() + getFrameOffsetX();
    }

    /**
     * Returns the top side of the bounds.
     *
     * @return the top side.
     */
    public double getTop() {
        return getLocalTop() + getFrameOffsetY();
    }

    /**
     * Returns the bottom side of the bounds.
     *
     * @return the bottom side.
     */
    public double getBottom() {
        return getLocalBottom() + getFrameOffsetY();
    }

    /**
     * Returns the original width.
     *
     * @return the width the node has before any layout.
     */
    public double getOriginalWidth() {
        return Double.isNaN(this.originalWidth) ? getLocalWidth() : this.originalWidth;
    }

    /**
     * Returns the original height.
     *
     * @return the height the node has before any layout.
     */
    public double getOriginalHeight() {
        return Double.isNaN(this.originalHeight) ? getLocalHeight() : this.originalHeight;
    }

    /**
     * Sets the original size.
     *
     * @param width the original width.
     * @param height the original height.
     */
    public void setOriginalSize(double width, double height) {
        this.originalWidth = width;
        this.originalHeight = height;
    }
}
