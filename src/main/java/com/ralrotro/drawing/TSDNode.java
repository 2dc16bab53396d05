package com.ralrotro.drawing;

import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSConstSize;
import com.ralrotro.drawing.geometry.TSRect;
import com.ralrotro.drawing.geometry.TSShape;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A node of a drawing graph. Besides its geometry it has connectors, labels
 * and a shape, and it may hold a nested graph, which is then drawn inside it.
 * Connectors and labels are placed relative to the node, so they move and
 * scale with it; so does the content of its nested graph, whose coordinates
 * are relative to the node's center.
 */
public class TSDNode extends TSGNode {

    // The connectors of this node.
    private List connectors = new ArrayList();

    // The labels of this node.
    private List labels = new ArrayList();

    // The shape, or null for a rectangle.
    private TSAbstractShape shape;

    /**
     * Creates a node. Drawing nodes are created by <code>TSDGraph.addNode()</code>.
     */
    public TSDNode() {
    }

    /**
     * Tells whether this node shows a nested graph.
     *
     * @return true if the node has a nested graph.
     */
    public boolean isExpanded() {
        return TSNestingManager.getNestedGraph(this) != null;
    }

    /**
     * Tells whether this node can be reached from a top graph through
     * expanded nodes.
     *
     * @return true if the node's graph is viewable.
     */
    public boolean isReachable() {
        TSDGraph graph = getFrameGraph();
        return graph != null && graph.isViewable();
    }

    /**
     * Adds a connector at the center of this node.
     *
     * @return the new connector.
     */
    public TSConnector addConnector() {
        TSConnector connector = new TSConnector(this);
        this.connectors.add(connector);
        return connector;
    }

    /**
     * Removes the given connector from this node. Edges attached to it are
     * attached to the node instead.
     *
     * @param connector the connector to remove.
     */
    public void discard(TSConnector connector) {
        connector.detachEdges();
        this.connectors.remove(connector);
    }

    /**
     * Returns the connectors of this node.
     *
     * @return the list of connectors.
     */
    public List connectors() {
        return this.connectors;
    }

    /**
     * Returns the number of connectors of this node.
     *
     * @return the number of connectors.
     */
    public int numberOfConnectors() {
        return this.connectors.size();
    }

    /**
     * Adds a label centered on this node.
     *
     * @return the new label.
     */
    public TSNodeLabel addLabel() {
        TSNodeLabel label = new TSNodeLabel(this);
        this.labels.add(label);
        return label;
    }

    /**
     * Returns the labels of this node.
     *
     * @return the list of labels.
     */
    public List labels() {
        return this.labels;
    }

    /**
     * Returns the shape of this node. A node without a shape of its own is a
     * rectangle: its local bounds.
     *
     * @return the shape, in local coordinates.
     */
    public TSShape getShape() {
        if (this.shape != null) {
            return this.shape;
        }
        return new TSRect(getLocalBounds());
    }

    /**
     * Sets the shape of this node.
     *
     * @param shape the new shape.
     */
    public void setShape(TSAbstractShape shape) {
        this.shape = shape;
        if (shape != null) {
            shape.setOwner(this);
        }
    }

    /**
     * Returns the bounds of this node in main display graph coordinates.
     *
     * @param type the kind of bounds; a node has only its own bounds.
     * @return a new rectangle.
     */
    public TSConstRect getBounds(int type) {
        return getBounds();
    }

    /**
     * Sets the bounds in main display graph coordinates.
     *
     * @param bounds the new bounds.
     */
    public void setBounds(TSConstRect bounds) {
        setLocalBounds(bounds.getLeft() - getFrameOffsetX(),
            bounds.getBottom() - getFrameOffsetY(),
            bounds.getRight() - getFrameOffsetX(),
            bounds.getTop() - getFrameOffsetY());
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
        setLocalBounds(left, bottom, right, top);
    }

    /**
     * Sets the size, keeping the center.
     *
     * @param width the new width.
     * @param height the new height.
     */
    public void assignSize(double width, double height) {
        setLocalSize(width, height);
    }

    /**
     * Sets the size, keeping the center.
     *
     * @param width the new width.
     * @param height the new height.
     */
    public void setSize(double width, double height) {
        setLocalSize(width, height);
    }

    /**
     * Sets the local size, keeping the center.
     *
     * @param width the new width.
     * @param height the new height.
     */
    public void setLocalSize(double width, double height) {
        setLocalGeometry(getLocalCenterX(), getLocalCenterY(), width, height);
    }

    /**
     * Sets the local width, keeping the center.
     *
     * @param width the new width.
     */
    public void setLocalWidth(double width) {
        setLocalSize(width, getLocalHeight());
    }

    /**
     * Sets the local height, keeping the center.
     *
     * @param height the new height.
     */
    public void setLocalHeight(double height) {
        setLocalSize(getLocalWidth(), height);
    }

    /**
     * Moves the node so that its local center is at the given point.
     *
     * @param center the new local center.
     */
    public void setLocalCenter(TSConstPoint center) {
        setLocalCenter(center.getX(), center.getY());
    }

    /**
     * Returns the original size.
     *
     * @return a new size.
     */
    public TSConstSize getOriginalSize() {
        return new TSConstSize(getOriginalWidth(), getOriginalHeight());
    }

    /**
     * Returns the original size in local coordinates.
     *
     * @return a new size.
     */
    public TSConstSize getLocalOriginalSize() {
        return getOriginalSize();
    }

    /**
     * Sets the original size.
     *
     * @param size the new original size.
     */
    public void setOriginalSize(TSConstSize size) {
        setOriginalSize(size.getWidth(), size.getHeight());
    }

    /**
     * Sets the original size in local coordinates.
     *
     * @param size the new original size.
     */
    public void setLocalOriginalSize(TSConstSize size) {
        setOriginalSize(size);
    }

    /**
     * Sets the original width.
     *
     * @param width the new original width.
     */
    public void setOriginalWidth(double width) {
        setOriginalSize(width, getOriginalHeight());
    }

    /**
     * Sets the original height.
     *
     * @param height the new original height.
     */
    public void setOriginalHeight(double height) {
        setOriginalSize(getOriginalWidth(), height);
    }

    /**
     * Adds the bounds of this node, its connectors and labels to the given
     * rectangle, in local coordinates.
     *
     * @param bounds the rectangle to grow, or null.
     * @return the grown rectangle.
     */
    TSRect addLocalBoundsTo(TSRect bounds) {
        bounds = TSDGraph.union(bounds, getLocalBounds());

        for (Iterator it = this.connectors.iterator(); it.hasNext(); ) {
            bounds = TSDGraph.union(bounds, ((TSConnector) it.next()).getLocalBounds());
        }

        for (Iterator it = this.labels.iterator(); it.hasNext(); ) {
            bounds = TSDGraph.union(bounds, ((TSLabel) it.next()).getLocalBounds());
        }

        return bounds;
    }
}
