package com.ralrotro.drawing;

import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSConstSize;
import com.ralrotro.drawing.geometry.TSRect;
import com.ralrotro.drawing.geometry.TSShape;
import com.ralrotro.graph.TSAbstractGraphObject;
import com.ralrotro.graph.TSGraphManager;
import com.ralrotro.graph.TSGraphObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A place on a node where edges attach. Its center is the node's center
 * moved by a proportional offset (a fraction of the node's width and height)
 * and a constant offset, so a connector moves and scales with its node.
 */
public class TSConnector extends TSAbstractGraphObject
    implements TSSolidGeometricObject {

    // The node this connector belongs to.
    private TSDNode owner;

    private double proportionalXOffset;

    private double proportionalYOffset;

    private double constantXOffset;

    private double constantYOffset;

    private double localWidth;

    private double localHeight;

    // The shape; connectors are rectangles unless given another shape.
    private TSAbstractShape shape;

    // The edge ends attached to this connector, one entry per end.
    private List edges = new ArrayList();

    // The labels of this connector.
    private List labels = new ArrayList();

    /**
     * Creates a connector at the center of the given node.
     *
     * @param owner the node.
     */
    TSConnector(TSDNode owner) {
        this.owner = owner;
        setShape(new RectangularShape());
    }

    /**
     * The default connector shape: the connector's bounds.
     */
    private static class RectangularShape extends TSAbstractShape {
    }

    /**
     * Returns the node this connector belongs to.
     *
     * @return the owner node.
     */
    public TSGraphObject getOwner() {
        return this.owner;
    }

    /**
     * Returns the graph manager of the owner node.
     *
     * @return the graph manager, or null.
     */
    public TSGraphManager getOwnerGraphManager() {
        return this.owner.getOwnerGraphManager();
    }

    /**
     * Returns the graph of the owner node.
     *
     * @return the owner graph, or null.
     */
    public TSDGraph getOwnerGraph() {
        return this.owner.getFrameGraph();
    }

    /**
     * Marks the bounds of the owner graph as out of date.
     */
    private void geometryChanged() {
        TSDGraph graph = getOwnerGraph();
        if (graph != null) {
            graph.geometryChanged();
        }
    }

    // ------------------------------------------------------------------
    // Attached edges

    /**
     * Records an edge end attached to this connector.
     */
    void addEdge(TSDEdge edge) {
        this.edges.add(edge);
    }

    /**
     * Forgets an edge end attached to this connector.
     */
    void removeEdge(TSDEdge edge) {
        this.edges.remove(edge);
    }

    /**
     * Attaches the edge ends of this connector to its node.
     */
    void detachEdges() {
        for (Iterator it = new ArrayList(this.edges).iterator(); it.hasNext(); ) {
            TSDEdge edge = (TSDEdge) it.next();

            if (edge.getSourceConnector() == this) {
                edge.setSourceConnector(null);
            }
            if (edge.getTargetConnector() == this) {
                edge.setTargetConnector(null);
            }
        }
    }

    /**
     * Returns the number of ends of edges in a graph that are attached to
     * this connector.
     *
     * @return the degree.
     */
    public int degree() {
        int degree = 0;

        for (Iterator it = this.edges.iterator(); it.hasNext(); ) {
            if (((TSDEdge) it.next()).isOwned()) {
                degree++;
            }
        }

        return degree;
    }

    /**
     * Returns the edges in a graph that are attached to this connector.
     *
     * @param type the kind of edges; all edges of a connector are incident.
     * @return a new list of <code>TSDEdge</code> objects, each once.
     */
    public List buildIncidentEdges(int type) {
        List result = new ArrayList();

        for (Iterator it = this.edges.iterator(); it.hasNext(); ) {
            TSDEdge edge = (TSDEdge) it.next();
            if (edge.isOwned() && !result.contains(edge)) {
                result.add(edge);
            }
        }

        return result;
    }

    // ------------------------------------------------------------------
    // Offsets

    /**
     * Returns the horizontal offset from the node's center as a fraction of
     * the node's width.
     *
     * @return the proportional x offset.
     */
    public double getProportionalXOffset() {
        return this.proportionalXOffset;
    }

    /**
     * Returns the vertical offset from the node's center as a fraction of
     * the node's height.
     *
     * @return the proportional y offset.
     */
    public double getProportionalYOffset() {
        return this.proportionalYOffset;
    }

    /**
     * Sets the horizontal offset from the node's center as a fraction of the
     * node's width.
     *
     * @param offset the proportional x offset.
     */
    public void setProportionalXOffset(double offset) {
        this.proportionalXOffset = offset;
        geometryChanged();
    }

    /**
     * Sets the vertical offset from the node's center as a fraction of the
     * node's height.
     *
     * @param offset the proportional y offset.
     */
    public void setProportionalYOffset(double offset) {
        this.proportionalYOffset = offset;
        geometryChanged();
    }

    /**
     * Returns the constant horizontal offset.
     *
     * @return the constant x offset.
     */
    public double getConstantXOffset() {
        return this.constantXOffset;
    }

    /**
     * Returns the constant vertical offset.
     *
     * @return the constant y offset.
     */
    public double getConstantYOffset() {
        return this.constantYOffset;
    }

    /**
     * Sets the constant horizontal offset.
     *
     * @param offset the constant x offset.
     */
    public void setConstantXOffset(double offset) {
        this.constantXOffset = offset;
        geometryChanged();
    }

    /**
     * Sets the constant vertical offset.
     *
     * @param offset the constant y offset.
     */
    public void setConstantYOffset(double offset) {
        this.constantYOffset = offset;
        geometryChanged();
    }

    /**
     * Returns the constant horizontal offset in local coordinates.
     *
     * @return the constant x offset.
     */
    public double getLocalConstantXOffset() {
        return getConstantXOffset();
    }

    /**
     * Returns the constant vertical offset in local coordinates.
     *
     * @return the constant y offset.
     */
    public double getLocalConstantYOffset() {
        return getConstantYOffset();
    }

    /**
     * Sets the constant horizontal offset in local coordinates.
     *
     * @param offset the constant x offset.
     */
    public void setLocalConstantXOffset(double offset) {
        setConstantXOffset(offset);
    }

    /**
     * Sets the constant vertical offset in local coordinates.
     *
     * @param offset the constant y offset.
     */
    public void setLocalConstantYOffset(double offset) {
        setConstantYOffset(offset);
    }

    // ------------------------------------------------------------------
    // Geometry

    /**
     * Returns the local center x.
     *
     * @return the x coordinate of the local center.
     */
    public double getLocalCenterX() {
        return this.owner.getLocalCenterX()
            + this.proportionalXOffset * this.owner.getLocalWidth() + this.constantXOffset;
    }

    /**
     * Returns the local center y.
     *
     * @return the y coordinate of the local center.
     */
    public double getLocalCenterY() {
        return this.owner.getLocalCenterY()
            + this.proportionalYOffset * this.owner.getLocalHeight() + this.constantYOffset;
    }

    /**
     * Returns the local center.
     *
     * @return a new point.
     */
    public TSConstPoint getLocalCenter() {
        return new TSConstPoint(getLocalCenterX(), getLocalCenterY());
    }

    /**
     * Returns the center x in main display graph coordinates.
     *
     * @return the x coordinate of the center.
     */
    public double getCenterX() {
        return getLocalCenterX() + this.owner.getFrameOffsetX();
    }

    /**
     * Returns the center y in main display graph coordinates.
     *
     * @return the y coordinate of the center.
     */
    public double getCenterY() {
        return getLocalCenterY() + this.owner.getFrameOffsetY();
    }

    /**
     * Returns the center in main display graph coordinates.
     *
     * @return a new point.
     */
    public TSConstPoint getCenter() {
        return new TSConstPoint(getCenterX(), getCenterY());
    }

    /**
     * Moves the connector to the given point by changing its constant
     * offsets; the proportional offsets stay.
     *
     * @param center the new center in main display graph coordinates.
     */
    public void setCenter(TSConstPoint center) {
        this.constantXOffset += center.getX() - getCenterX();
        this.constantYOffset += center.getY() - getCenterY();
        geometryChanged();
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
     * Returns the local size.
     *
     * @return a new size.
     */
    public TSConstSize getLocalSize() {
        return new TSConstSize(this.localWidth, this.localHeight);
    }

    /**
     * Sets the local size, keeping the center.
     *
     * @param size the new size.
     */
    public void setLocalSize(TSConstSize size) {
        this.localWidth = size.getWidth();
        this.localHeight = size.getHeight();
        geometryChanged();
    }

    /**
     * Returns the local bounds.
     *
     * @return a new rectangle.
     */
    public TSConstRect getLocalBounds() {
        return new TSRect(getLocalCenterX() - this.localWidth / 2,
            getLocalCenterY() - this.localHeight / 2,
            getLocalCenterX() + this.localWidth / 2,
            getLocalCenterY() + this.localHeight / 2);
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
     * Returns the top side of the local bounds.
     *
     * @return the local top side.
     */
    public double getLocalTop() {
        return getLocalCenterY() + this.localHeight / 2;
    }

    /**
     * Returns the bottom side of the local bounds.
     *
     * @return the local bottom side.
     */
    public double getLocalBottom() {
        return getLocalCenterY() - this.localHeight / 2;
    }

    /**
     * Returns the left side of the bounds.
     *
     * @return the left side.
     */
    public double getLeft() {
        return getCenterX() - this.localWidth / 2;
    }

    /**
     * Returns the right side of the bounds.
     *
     * @return the right side.
     */
    public double getRight() {
        return getCenterX() + this.localWidth / 2;
    }

    /**
     * Returns the top side of the bounds.
     *
     * @return the top side.
     */
    public double getTop() {
        return getCenterY() + this.localHeight / 2;
    }

    /**
     * Returns the bottom side of the bounds.
     *
     * @return the bottom side.
     */
    public double getBottom() {
        return getCenterY() - this.localHeight / 2;
    }

    /**
     * Returns the shape of this connector.
     *
     * @return the shape, in the local coordinates of the owner node's graph.
     */
    public TSShape getShape() {
        return this.shape;
    }

    /**
     * Sets the shape of this connector.
     *
     * @param shape the new shape.
     */
    public void setShape(TSAbstractShape shape) {
        this.shape = shape;
        if (shape != null) {
            shape.setOwner(this);
        }
    }

    // ------------------------------------------------------------------
    // Labels

    /**
     * Adds a label centered on this connector.
     *
     * @return the new label.
     */
    public TSConnectorLabel addLabel() {
        TSConnectorLabel label = new TSConnectorLabel(this);
        this.labels.add(label);
        return label;
    }

    /**
     * Returns the labels of this connector.
     *
     * @return the list of labels.
     */
    public List labels() {
        return this.labels;
    }
}
