package com.ralrotro.drawing;

import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSRect;
import com.ralrotro.graph.TSGraphManager;
import com.ralrotro.graph.TSGraphObject;

/**
 * A label of a node, edge or connector. A label is placed relative to the
 * point of its owner it is attached to (its anchor), so it moves with its
 * owner.
 */
public abstract class TSLabel extends TSRectangularObjectLabel
    implements TSSolidGeometricObject {

    // The labelled object.
    private TSGraphObject owner;

    // Offset of the label's center from the anchor, in local coordinates.
    private double offsetX;

    private double offsetY;

    private double width;

    private double height;

    /**
     * Creates a label of the given object, centered on its anchor.
     *
     * @param owner the labelled object.
     */
    TSLabel(TSGraphObject owner) {
        this.owner = owner;
    }

    /**
     * Returns the anchor in local coordinates.
     */
    abstract TSConstPoint getLocalAnchor();

    /**
     * Returns the graph whose coordinates the local values use.
     */
    abstract TSDGraph getFrameGraph();

    /**
     * Returns the labelled object.
     *
     * @return the owner.
     */
    public TSGraphObject getOwner() {
        return this.owner;
    }

    /**
     * Returns the graph manager of the labelled object.
     *
     * @return the graph manager, or null.
     */
    public TSGraphManager getOwnerGraphManager() {
        return this.owner.getOwnerGraphManager();
    }

    private double getFrameOffsetX() {
        TSDGraph graph = getFrameGraph();
        return (graph != null) ? graph.getExpandedOffsetX() : 0;
    }

    private double getFrameOffsetY() {
        TSDGraph graph = getFrameGraph();
        return (graph != null) ? graph.getExpandedOffsetY() : 0;
    }

    /**
     * Sets the offset from the anchor and the size.
     */
    private void setGeometry(double offsetX, double offsetY, double width, double height) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.height = height;

        TSDGraph graph = getFrameGraph();
        if (graph != null) {
            graph.geometryChanged();
        }
    }

    /**
     * Returns the local center.
     *
     * @return a new point.
     */
    public TSConstPoint getLocalCenter() {
        TSConstPoint anchor = getLocalAnchor();
        return new TSConstPoint(anchor.getX() + this.offsetX, anchor.getY() + this.offsetY);
    }

    /**
     * Returns the center in main display graph coordinates.
     *
     * @return a new point.
     */
    public TSConstPoint getCenter() {
        TSConstPoint center = getLocalCenter();
        return new TSConstPoint(center.getX() + getFrameOffsetX(), center.getY() + getFrameOffsetY());
    }

    /**
     * Moves the label so that its center is at the given point.
     *
     * @param x the new center x in main display graph coordinates.
     * @param y the new center y in main display graph coordinates.
     */
    public void setCenter(double x, double y) {
        TSConstPoint anchor = getLocalAnchor();
        setGeometry(x - getFrameOffsetX() - anchor.getX(), y - getFrameOffsetY() - anchor.getY(),
            this.width, this.height);
    }

    /**
     * Moves the label so that its center is at the given point.
     *
     * @param center the new center in main display graph coordinates.
     */
    public void setCenter(TSConstPoint center) {
        setCenter(center.getX(), center.getY());
    }

    /**
     * Sets the local bounds.
     *
     * @param left the left side.
     * @param bottom the bottom side.
     * @param right the right side.
     * @param top the top side.
     */
    public void assignBounds(double left, double bottom, double right, double top) {
        TSConstPoint anchor = getLocalAnchor();
        setGeometry((left + right) / 2 - anchor.getX(), (bottom + top) / 2 - anchor.getY(),
            right - left, top - bottom);
    }

    /**
     * Centers the label on its anchor.
     */
    public void ltShiftBounds() {
        setGeometry(0, 0, this.width, this.height);
    }

    /**
     * Returns the width.
     *
     * @return the width.
     */
    public double getWidth() {
        return this.width;
    }

    /**
     * Returns the height.
     *
     * @return the height.
     */
    public double getHeight() {
        return this.height;
    }

    /**
     * Returns the local width.
     *
     * @return the width.
     */
    public double getLocalWidth() {
        return this.width;
    }

    /**
     * Returns the local height.
     *
     * @return the height.
     */
    public double getLocalHeight() {
        return this.height;
    }

    /**
     * Returns the local bounds.
     *
     * @return a new rectangle.
     */
    public TSConstRect getLocalBounds() {
        TSConstPoint center = getLocalCenter();
        return new TSRect(center.getX() - this.width / 2, center.getY() - this.height / 2,
            center.getX() + this.width / 2, center.getY() + this.height / 2);
    }

    /**
     * Returns the bounds in main display graph coordinates.
     *
     * @return a new rectangle.
     */
    public TSConstRect getBounds() {
        TSRect bounds = new TSRect(getLocalBounds());
        bounds.moveBy(getFrameOffsetX(), getFrameOffsetY());
        return bounds;
    }

    /**
     * Returns the top side of the local bounds.
     *
     * @return the local top side.
     */
    public double getLocalTop() {
        return getLocalCenter().getY() + this.height / 2;
    }

    /**
     * Returns the bottom side of the local bounds.
     *
     * @return the local bottom side.
     */
    public double getLocalBottom() {
        return getLocalCenter().getY() - this.height / 2;
    }

    /**
     * Returns the left side of the bounds.
     *
     * @return the left side.
     */
    public double getLeft() {
        return getBounds().getLeft();
    }

    /**
     * Returns the right side of the bounds.
     *
     * @return the right side.
     */
    public double getRight() {
        return getBounds().getRight();
    }

    /**
     * Returns the top side of the bounds.
     *
     * @return the top side.
     */
    public double getTop() {
        return getBounds().getTop();
    }

    /**
     * Returns the bottom side of the bounds.
     *
     * @return the bottom side.
     */
    public double getBottom() {
        return getBounds().getBottom();
    }
}
