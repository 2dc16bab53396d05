package com.ralrotro.drawing;

import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSConstSize;
import com.ralrotro.drawing.geometry.TSExpTransform;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.drawing.geometry.TSRect;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A graph of drawing nodes and edges. Its bounds enclose its nodes with
 * their connectors and labels, and the bends and labels of its edges. A
 * graph nested in a node uses coordinates whose origin is the node's center,
 * so the graph moves with the node; the expanded transform turns such
 * coordinates into those of the main display graph.
 */
public class TSDGraph extends TSGraph {

    // The margins of this graph.
    private TSGraphTailor tailor = new TSGraphTailor();

    // The bounds in local coordinates, as last computed.
    private TSRect localBounds = new TSRect(0, 0, 0, 0);

    // Whether the geometry changed since the bounds were computed.
    private boolean boundsOutOfDate;

    // Whether the bounds follow the geometry changes.
    private boolean boundsUpdatingEnabled = true;

    private boolean geometryChangeNotified = true;

    private boolean marked;

    /**
     * Creates an empty graph. Drawing graphs are created by
     * <code>TSDGraphManager.addGraph()</code>.
     */
    public TSDGraph() {
    }

    /**
     * Creates a drawing node.
     *
     * @return a new <code>TSDNode</code>.
     */
    protected TSNode newNode() {
        return new TSDNode();
    }

    /**
     * Creates a drawing edge.
     *
     * @return a new <code>TSDEdge</code>.
     */
    protected TSEdge newEdge() {
        return new TSDEdge();
    }

    /**
     * Returns the graph manager of this graph.
     *
     * @return the drawing graph manager, or null.
     */
    public TSDGraphManager getOwnerGraphManager() {
        return (TSDGraphManager) super.getOwnerGraphManager();
    }

    /**
     * Returns the margins of this graph.
     *
     * @return the tailor.
     */
    public TSGraphTailor getTailor() {
        return this.tailor;
    }

    /**
     * Tells whether this graph is shown: it is a top graph, or it is nested
     * in a reachable expanded node.
     *
     * @return true if the graph is viewable.
     */
    public boolean isViewable() {
        TSDNode parent = (TSDNode) getParent();
        return parent == null || (parent.isReachable() && parent.isExpanded());
    }

    /**
     * Tells whether the graph is marked.
     *
     * @return the mark.
     */
    public boolean isMarked() {
        return this.marked;
    }

    /**
     * Marks or unmarks the graph.
     *
     * @param marked the new mark.
     */
    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    /**
     * Tells whether geometry changes of this graph are notified.
     *
     * @return true if they are notified.
     */
    public boolean isGeometryChangeNotified() {
        return this.geometryChangeNotified;
    }

    /**
     * Switches the notification of geometry changes on or off.
     *
     * @param notified true to notify geometry changes.
     */
    public void setGeometryChangeNotified(boolean notified) {
        this.geometryChangeNotified = notified;
    }

    /**
     * Tells whether the bounds follow the geometry changes of this graph.
     * Otherwise they change only in {@link #updateBounds()}.
     *
     * @return true if the bounds follow the changes.
     */
    public boolean isBoundsUpdatingEnabled() {
        return this.boundsUpdatingEnabled;
    }

    /**
     * Lets the bounds follow the geometry changes or not.
     *
     * @param enabled true to let the bounds follow the changes.
     */
    public void setBoundsUpdatingEnabled(boolean enabled) {
        this.boundsUpdatingEnabled = enabled;
    }

    // ------------------------------------------------------------------
    // Object lists

    /**
     * Returns the nodes of this graph.
     *
     * @param type the kind of nodes; every node of a drawing graph is shown.
     * @return a new list of <code>TSDNode</code> objects.
     */
    public Collection buildNodes(int type) {
        return new ArrayList(nodes());
    }

    /**
     * Returns the edges of this graph.
     *
     * @param type the kind of edges; every edge of a drawing graph is shown.
     * @return a new list of <code>TSDEdge</code> objects.
     */
    public Collection buildEdges(int type) {
        return new ArrayList(edges());
    }

    /**
     * Returns the labels of the nodes of this graph.
     *
     * @param type the kind of labels; every label is shown.
     * @return a new list of <code>TSNodeLabel</code> objects.
     */
    public List buildNodeLabels(int type) {
        List labels = new ArrayList();

        for (Iterator it = nodes().iterator(); it.hasNext(); ) {
            labels.addAll(((TSDNode) it.next()).labels());
        }

        return labels;
    }

    /**
     * Returns the labels of the edges of this graph.
     *
     * @param type the kind of labels; every label is shown.
     * @return a new list of <code>TSEdgeLabel</code> objects.
     */
    public List buildEdgeLabels(int type) {
        List labels = new ArrayList();

        for (Iterator it = edges().iterator(); it.hasNext(); ) {
            labels.addAll(((TSDEdge) it.next()).labels());
        }

        return labels;
    }

    /**
     * Returns the labels of the connectors of the nodes of this graph.
     *
     * @param type the kind of labels; every label is shown.
     * @return a new list of <code>TSConnectorLabel</code> objects.
     */
    public List buildConnectorLabels(int type) {
        List labels = new ArrayList();

        for (Iterator it = nodes().iterator(); it.hasNext(); ) {
            for (Iterator it2 = ((TSDNode) it.next()).connectors().iterator(); it2.hasNext(); ) {
                labels.addAll(((TSConnector) it2.next()).labels());
            }
        }

        return labels;
    }

    // ------------------------------------------------------------------
    // Transform

    /**
     * Returns the horizontal distance from this graph's coordinates to those
     * of the main display graph: the sum of the centers of the nodes this
     * graph is nested in.
     */
    double getExpandedOffsetX() {
        TSGNode parent = (TSGNode) getParent();
        return (parent != null) ? parent.getCenterX() : 0;
    }

    /**
     * Returns the vertical distance from this graph's coordinates to those of
     * the main display graph.
     */
    double getExpandedOffsetY() {
        TSGNode parent = (TSGNode) getParent();
        return (parent != null) ? parent.getCenterY() : 0;
    }

    /**
     * Turns a point in this graph's coordinates into main display graph
     * coordinates.
     *
     * @param point the point to transform in place.
     */
    public void expandedTransformPoint(TSPoint point) {
        point.setLocation(point.getX() + getExpandedOffsetX(), point.getY() + getExpandedOffsetY());
    }

    /**
     * Turns a point in main display graph coordinates into this graph's
     * coordinates.
     *
     * @param point the point to transform in place.
     */
    public void inverseExpandedTransformPoint(TSPoint point) {
        point.setLocation(point.getX() - getExpandedOffsetX(), point.getY() - getExpandedOffsetY());
    }

    /**
     * Gives this graph a new expanded transform. A new transform places the
     * graph centered in its node: the content moves so that the center of the
     * frame bounds is at the origin.
     *
     * @param transform the new transform.
     */
    public void updateTransform(TSExpTransform transform) {
        updateBounds();
        TSConstRect frame = getLocalFrameBounds();
        moveContent(-frame.getCenterX(), -frame.getCenterY());
    }

    // ------------------------------------------------------------------
    // Bounds

    /**
     * Marks the bounds as out of date.
     */
    void geometryChanged() {
        this.boundsOutOfDate = true;
    }

    /**
     * Computes the bounds from the geometry of the graph's objects. An empty
     * graph has the empty bounds at the origin.
     */
    public void updateBounds() {
        TSRect bounds = null;

        for (Iterator it = nodes().iterator(); it.hasNext(); ) {
            bounds = ((TSDNode) it.next()).addLocalBoundsTo(bounds);
        }

        for (Iterator it = edges().iterator(); it.hasNext(); ) {
            bounds = ((TSDEdge) it.next()).addLocalBoundsTo(bounds);
        }

        TSDGraphManager manager = getOwnerGraphManager();
        if (manager != null) {
            for (Iterator it = manager.intergraphEdges().iterator(); it.hasNext(); ) {
                TSDEdge edge = (TSDEdge) it.next();
                if (edge.getTransformGraph() == this) {
                    bounds = edge.addLocalBoundsTo(bounds);
                }
            }
        }

        this.localBounds = (bounds != null) ? bounds : new TSRect(0, 0, 0, 0);
        this.boundsOutOfDate = false;
    }

    /**
     * Returns the bounds in local coordinates.
     *
     * @return a new rectangle.
     */
    public TSConstRect getLocalBounds() {
        if (this.boundsOutOfDate && this.boundsUpdatingEnabled) {
            updateBounds();
        }
        return new TSRect(this.localBounds);
    }

    /**
     * Returns the bounds in main display graph coordinates.
     *
     * @return a new rectangle.
     */
    public TSConstRect getBounds() {
        TSRect bounds = new TSRect(getLocalBounds());
        bounds.moveBy(getExpandedOffsetX(), getExpandedOffsetY());
        return bounds;
    }

    /**
     * Returns the bounds grown by the margins: the bounds that the node
     * holding this graph gets.
     *
     * @return a new rectangle in local coordinates.
     */
    public TSConstRect getLocalFrameBounds() {
        TSConstRect bounds = getLocalBounds();
        double width = bounds.getWidth();
        double height = bounds.getHeight();

        return new TSRect(bounds.getLeft() - this.tailor.getLeftNestedViewSpacing().getCombinedSpacing(width)
                - this.tailor.getLeftProportionalMargin() * width - this.tailor.getLeftConstantMargin(),
            bounds.getBottom() - this.tailor.getBottomNestedViewSpacing().getCombinedSpacing(height)
                - this.tailor.getBottomProportionalMargin() * height - this.tailor.getBottomConstantMargin(),
            bounds.getRight() + this.tailor.getRightNestedViewSpacing().getCombinedSpacing(width)
                + this.tailor.getRightProportionalMargin() * width + this.tailor.getRightConstantMargin(),
            bounds.getTop() + this.tailor.getTopNestedViewSpacing().getCombinedSpacing(height)
                + this.tailor.getTopProportionalMargin() * height + this.tailor.getTopConstantMargin());
    }

    /**
     * Returns the bounds grown by the margins.
     *
     * @return a new rectangle in main display graph coordinates.
     */
    public TSConstRect getFrameBounds() {
        TSRect bounds = new TSRect(getLocalFrameBounds());
        bounds.moveBy(getExpandedOffsetX(), getExpandedOffsetY());
        return bounds;
    }

    /**
     * Returns the width of the bounds.
     *
     * @return the width.
     */
    public double getWidth() {
        return getLocalBounds().getWidth();
    }

    /**
     * Returns the height of the bounds.
     *
     * @return the height.
     */
    public double getHeight() {
        return getLocalBounds().getHeight();
    }

    /**
     * Returns the width of the local bounds.
     *
     * @return the width.
     */
    public double getLocalWidth() {
        return getLocalBounds().getWidth();
    }

    /**
     * Returns the height of the local bounds.
     *
     * @return the height.
     */
    public double getLocalHeight() {
        return getLocalBounds().getHeight();
    }

    /**
     * Returns the size of the local bounds.
     *
     * @return a new size.
     */
    public TSConstSize getLocalSize() {
        return getLocalBounds().getSize();
    }

    /**
     * Returns the left side of the local bounds.
     *
     * @return the left side.
     */
    public double getLocalLeft() {
        return getLocalBounds().getLeft();
    }

    /**
     * Returns the right side of the local bounds.
     *
     * @return the right side.
     */
    public double getLocalRight() {
        return getLocalBounds().getRight();
    }

    /**
     * Returns the top side of the local bounds.
     *
     * @return the top side.
     */
    public double getLocalTop() {
        return getLocalBounds().getTop();
    }

    /**
     * Returns the bottom side of the local bounds.
     *
     * @return the bottom side.
     */
    public double getLocalBottom() {
        return getLocalBounds().getBottom();
    }

    /**
     * Returns the center of the local bounds.
     *
     * @return a new point.
     */
    public TSConstPoint getLocalCenter() {
        return getLocalBounds().getCenter();
    }

    /**
     * Moves the content of this graph so that the center of its local bounds
     * is at the given point.
     *
     * @param center the new local center.
     */
    public void setLocalCenter(TSConstPoint center) {
        TSConstPoint old = getLocalCenter();
        moveContent(center.getX() - old.getX(), center.getY() - old.getY());
    }

    /**
     * Moves the nodes and bends of this graph, and the bends of the
     * intergraph edges drawn in it, by the given distances.
     */
    private void moveContent(double dx, double dy) {
        if (dx == 0 && dy == 0) {
            return;
        }

        for (Iterator it = nodes().iterator(); it.hasNext(); ) {
            ((TSDNode) it.next()).moveByLocal(dx, dy);
        }

        List edges = new ArrayList(edges());
        TSDGraphManager manager = getOwnerGraphManager();
        if (manager != null) {
            for (Iterator it = manager.intergraphEdges().iterator(); it.hasNext(); ) {
                TSDEdge edge = (TSDEdge) it.next();
                if (edge.getTransformGraph() == this) {
                    edges.add(edge);
                }
            }
        }

        for (Iterator it = edges.iterator(); it.hasNext(); ) {
            for (Iterator it2 = ((TSDEdge) it.next()).bendIterator(); it2.hasNext(); ) {
                ((TSPNode) it2.next()).moveByLocal(dx, dy);
            }
        }

        this.localBounds.moveBy(dx, dy);
    }

    /**
     * Returns the union of a rectangle, which may be null, and another one.
     *
     * @param bounds the rectangle to grow, or null.
     * @param rect the rectangle to add.
     * @return the grown rectangle, or a copy of rect if bounds is null.
     */
    static TSRect union(TSRect bounds, TSConstRect rect) {
        if (bounds == null) {
            return new TSRect(rect);
        }

        bounds.setBounds(Math.min(bounds.getLeft(), rect.getLeft()),
            Math.min(bounds.getBottom(), rect.getBottom()),
            Math.max(bounds.getRight(), rect.getRight()),
            Math.max(bounds.getTop(), rect.getTop()));

        return bounds;
    }
}
