package com.ralrotro.drawing;

import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.drawing.geometry.TSRect;
import com.ralrotro.drawing.geometry.TSShape;
import com.ralrotro.graph.TSNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * An edge of a drawing graph. Its route starts at the source end object (the
 * source connector if there is one, or else the source node), runs through
 * its bends (path nodes) and ends at the target end object. The pieces of the
 * route between these points are path edges. Where the route meets an end
 * object is given by the clipping of that end; an unspecified clipping is
 * where the line from the center of the end object to the next point of the
 * route leaves the end object's shape. The route uses the coordinates of the
 * edge's frame graph: the graph holding both end nodes, for intergraph edges
 * the innermost graph that holds both ends through nesting.
 */
public class TSDEdge extends TSGEdge {

    // The bends, from source to target.
    private List pathNodes = new ArrayList();

    // The pieces of the route, from source to target; one more than the bends.
    private List pathEdges = new ArrayList();

    private TSConnector sourceConnector;

    private TSConnector targetConnector;

    private EdgeClipping sourceClipping = new EdgeClipping();

    private EdgeClipping targetClipping = new EdgeClipping();

    // The labels of this edge.
    private List labels = new ArrayList();

    /**
     * Creates an edge. Drawing edges are created by <code>TSDGraph.addEdge(...)</code>.
     */
    public TSDEdge() {
        this.pathEdges.add(new TSPEdge(this, null, null));
    }

    /**
     * Returns the transform graph of this edge.
     */
    TSDGraph getFrameGraph() {
        return (getTransformGraph() instanceof TSDGraph) ? (TSDGraph) getTransformGraph() : null;
    }

    /**
     * Makes the given node the source node of this edge.
     *
     * @param node the new source node.
     */
    public void setSourceNode(TSDNode node) {
        setSourceNode((TSNode) node);
    }

    /**
     * Makes the given node the target node of this edge.
     *
     * @param node the new target node.
     */
    public void setTargetNode(TSDNode node) {
        setTargetNode((TSNode) node);
    }

    /**
     * Tells whether both end nodes can be reached from a top graph.
     *
     * @return true if both end nodes are reachable.
     */
    public boolean isReachable() {
        return ((TSDNode) getSourceNode()).isReachable()
            && ((TSDNode) getTargetNode()).isReachable();
    }

    /**
     * Tells whether this edge is shown: it is in a graph and both its end
     * nodes are reachable.
     *
     * @return true if the edge is viewable.
     */
    public boolean isViewable() {
        return isOwned() && isReachable();
    }

    // ------------------------------------------------------------------
    // Path

    /**
     * Returns the first piece of the route.
     *
     * @return the path edge that starts at the source end.
     */
    public TSPEdge getSourceEdge() {
        return (TSPEdge) this.pathEdges.get(0);
    }

    /**
     * Returns the last piece of the route.
     *
     * @return the path edge that ends at the target end.
     */
    public TSPEdge getTargetEdge() {
        return (TSPEdge) this.pathEdges.get(this.pathEdges.size() - 1);
    }

    /**
     * Adds a bend that splits the given piece of the route.
     *
     * @param pathEdge the piece to split.
     * @param point the position of the bend in main display graph coordinates.
     * @return the new bend.
     */
    public TSPNode addPathNode(TSPEdge pathEdge, TSPoint point) {
        return insertPathNode(pathEdge,
            point.getX() - getFrameOffsetX(), point.getY() - getFrameOffsetY());
    }

    /**
     * Adds a bend that splits the given piece of the route.
     *
     * @param pathEdge the piece to split.
     * @param point the position of the bend in local coordinates.
     */
    public void addLocalPathNode(TSPEdge pathEdge, TSConstPoint point) {
        insertPathNode(pathEdge, point.getX(), point.getY());
    }

    /**
     * Splits the given piece at a new bend. The piece keeps its start and ends
     * at the bend; a new piece runs from the bend to the old end.
     */
    private TSPNode insertPathNode(TSPEdge pathEdge, double x, double y) {
        int index = this.pathEdges.indexOf(pathEdge);
        TSPNode bend = new TSPNode(this);
        TSPEdge next = new TSPEdge(this, bend, pathEdge.getTargetBend());

        bend.setOutEdge(next);
        pathEdge.setTargetBend(bend);
        this.pathNodes.add(index, bend);
        this.pathEdges.add(index + 1, next);
        bend.setLocalCenter(x, y);

        return bend;
    }

    /**
     * Removes the given bend. The two pieces of the route at the bend become
     * one.
     *
     * @param pathNode the bend to remove.
     */
    public void discard(TSPNode pathNode) {
        int index = this.pathNodes.indexOf(pathNode);
        TSPEdge before = (TSPEdge) this.pathEdges.get(index);
        TSPEdge after = (TSPEdge) this.pathEdges.get(index + 1);

        before.setTargetBend(after.getTargetBend());
        this.pathNodes.remove(index);
        this.pathEdges.remove(index + 1);
        geometryChanged();
    }

    /**
     * Removes all bends, so that the route is straight.
     */
    public void discardAllPathNodes() {
        TSPEdge first = getSourceEdge();

        first.setTargetBend(null);
        this.pathNodes.clear();
        this.pathEdges.clear();
        this.pathEdges.add(first);
        geometryChanged();
    }

    /**
     * Replaces the bends by bends at the given points.
     *
     * @param points the <code>TSConstPoint</code> positions of the new bends,
     * from source to target, in main display graph coordinates.
     */
    public void reroute(List points) {
        discardAllPathNodes();

        for (Iterator it = points.iterator(); it.hasNext(); ) {
            addPathNode(getTargetEdge(), new TSPoint((TSConstPoint) it.next()));
        }
    }

    /**
     * Returns the bends.
     *
     * @return a new list of the <code>TSPNode</code> bends, from source to target.
     */
    public List pathNodes() {
        return new ArrayList(this.pathNodes);
    }

    /**
     * Returns an iterator over the bends, from source to target.
     *
     * @return an iterator of <code>TSPNode</code> objects.
     */
    public Iterator bendIterator() {
        return pathNodes().iterator();
    }

    /**
     * Returns the positions of the bends.
     *
     * @return a new list of <code>TSConstPoint</code> objects, from source to
     * target, in main display graph coordinates.
     */
    public List bendPoints() {
        List points = new ArrayList(this.pathNodes.size());

        for (Iterator it = this.pathNodes.iterator(); it.hasNext(); ) {
            points.add(((TSPNode) it.next()).getCenter());
        }

        return points;
    }

    /**
     * Returns the pieces of the route.
     *
     * @return a new list of <code>TSPEdge</code> objects, from source to target.
     */
    public Collection pathEdges() {
        return new ArrayList(this.pathEdges);
    }

    /**
     * Returns an iterator over the pieces of the route, from source to target.
     *
     * @return an iterator of <code>TSPEdge</code> objects.
     */
    public Iterator pathIterator() {
        return pathEdges().iterator();
    }

    /**
     * Returns the number of bends.
     *
     * @return the number of path nodes.
     */
    public int numberOfPathNodes() {
        return this.pathNodes.size();
    }

    /**
     * Returns the number of pieces of the route.
     *
     * @return the number of path edges, one more than the number of bends.
     */
    public int numberOfPathEdges() {
        return this.pathEdges.size();
    }

    /**
     * Returns the node at the given position along the route: 0 is the
     * source node, 1 to n the bends, n + 1 the target node.
     *
     * @param index the position.
     * @return the node at that position.
     */
    public TSGNode getPathNodeAt(int index) {
        if (index == 0) {
            return (TSGNode) getSourceNode();
        }
        if (index > this.pathNodes.size()) {
            return (TSGNode) getTargetNode();
        }
        return (TSGNode) this.pathNodes.get(index - 1);
    }

    /**
     * Marks the bounds of the frame graph as out of date.
     */
    private void geometryChanged() {
        TSDGraph graph = getFrameGraph();
        if (graph != null) {
            graph.geometryChanged();
        }
    }

    // ------------------------------------------------------------------
    // Connectors

    /**
     * Returns the connector the source end is attached to.
     *
     * @return the source connector, or null.
     */
    public TSConnector getSourceConnector() {
        return this.sourceConnector;
    }

    /**
     * Returns the connector the target end is attached to.
     *
     * @return the target connector, or null.
     */
    public TSConnector getTargetConnector() {
        return this.targetConnector;
    }

    /**
     * Attaches the source end to the given connector.
     *
     * @param connector a connector of the source node, or null to attach the
     * end to the node itself.
     */
    public void setSourceConnector(TSConnector connector) {
        if (this.sourceConnector != null) {
            this.sourceConnector.removeEdge(this);
        }
        this.sourceConnector = connector;
        if (connector != null) {
            connector.addEdge(this);
        }
    }

    /**
     * Attaches the target end to the given connector.
     *
     * @param connector a connector of the target node, or null to attach the
     * end to the node itself.
     */
    public void setTargetConnector(TSConnector connector) {
        if (this.targetConnector != null) {
            this.targetConnector.removeEdge(this);
        }
        this.targetConnector = connector;
        if (connector != null) {
            connector.addEdge(this);
        }
    }

    // ------------------------------------------------------------------
    // Clipping

    /**
     * Returns the clipping of the source end.
     *
     * @return the source clipping.
     */
    public EdgeClipping getSourceClipping() {
        return this.sourceClipping;
    }

    /**
     * Returns the clipping of the target end.
     *
     * @return the target clipping.
     */
    public EdgeClipping getTargetClipping() {
        return this.targetClipping;
    }

    /**
     * Sets the clipping of the source end.
     *
     * @param clipping the new clipping.
     */
    public void setSourceClipping(EdgeClipping clipping) {
        this.sourceClipping = new EdgeClipping(clipping);
        geometryChanged();
    }

    /**
     * Sets the clipping of the target end.
     *
     * @param clipping the new clipping.
     */
    public void setTargetClipping(EdgeClipping clipping) {
        this.targetClipping = new EdgeClipping(clipping);
        geometryChanged();
    }

    /**
     * Sets the clipping of the source end.
     *
     * @param x the offset from the center of the end object as a fraction of
     * its width.
     * @param y the offset from the center of the end object as a fraction of
     * its height.
     * @param specified whether the clipping is set.
     */
    public void setSourceClipping(double x, double y, boolean specified) {
        setSourceClipping(new EdgeClipping(x, y, specified));
    }

    /**
     * Sets the clipping of the target end.
     *
     * @param x the offset from the center of the end object as a fraction of
     * its width.
     * @param y the offset from the center of the end object as a fraction of
     * its height.
     * @param specified whether the clipping is set.
     */
    public void setTargetClipping(double x, double y, boolean specified) {
        setTargetClipping(new EdgeClipping(x, y, specified));
    }

    /**
     * Sets the clipping of the source end to the given point.
     *
     * @param point the clipping point in main display graph coordinates.
     * @param specified whether the clipping is set.
     */
    public void setSourceClipping(TSConstPoint point, boolean specified) {
        setSourceClipping(toClipping(point, true, specified));
    }

    /**
     * Sets the clipping of the target end to the given point.
     *
     * @param point the clipping point in main display graph coordinates.
     * @param specified whether the clipping is set.
     */
    public void setTargetClipping(TSConstPoint point, boolean specified) {
        setTargetClipping(toClipping(point, false, specified));
    }

    /**
     * Makes both clippings unspecified again.
     */
    public void discardCalculatedClippings() {
        discardCalculatedSourceClipping();
        discardCalculatedTargetClipping();
    }

    /**
     * Makes the source clipping unspecified again.
     */
    public void discardCalculatedSourceClipping() {
        setSourceClipping(new EdgeClipping());
    }

    /**
     * Makes the target clipping unspecified again.
     */
    public void discardCalculatedTargetClipping() {
        setTargetClipping(new EdgeClipping());
    }

    /**
     * Returns the point where the route meets the source end object.
     *
     * @return a new point in main display graph coordinates.
     */
    public TSConstPoint getSourceClippingPoint() {
        return getSourcePoint();
    }

    /**
     * Returns the point where the route meets the target end object.
     *
     * @return a new point in main display graph coordinates.
     */
    public TSConstPoint getTargetClippingPoint() {
        return getTargetPoint();
    }

    /**
     * Returns the point where the route meets the source end object.
     *
     * @return a new point in local coordinates.
     */
    public TSConstPoint getLocalSourcePoint() {
        TSConstPoint next = (this.pathNodes.isEmpty())
            ? getLocalTargetCenter()
            : ((TSPNode) this.pathNodes.get(0)).getLocalCenter();

        return endPoint(true, next);
    }

    /**
     * Returns the point where the route meets the target end object.
     *
     * @return a new point in local coordinates.
     */
    public TSConstPoint getLocalTargetPoint() {
        TSConstPoint next = (this.pathNodes.isEmpty())
            ? getLocalSourceCenter()
            : ((TSPNode) this.pathNodes.get(this.pathNodes.size() - 1)).getLocalCenter();

        return endPoint(false, next);
    }

    /**
     * Returns the center of the source end object.
     *
     * @return a new point in local coordinates.
     */
    public TSConstPoint getLocalSourceCenter() {
        return endCenter(true);
    }

    /**
     * Returns the center of the target end object.
     *
     * @return a new point in local coordinates.
     */
    public TSConstPoint getLocalTargetCenter() {
        return endCenter(false);
    }

    /**
     * Returns the center of an end object in local coordinates.
     */
    private TSConstPoint endCenter(boolean source) {
        TSConnector connector = source ? this.sourceConnector : this.targetConnector;
        double x;
        double y;

        if (connector != null) {
            x = connector.getCenterX();
            y = connector.getCenterY();
        } else {
            TSGNode node = (TSGNode) (source ? getSourceNode() : getTargetNode());
            x = node.getCenterX();
            y = node.getCenterY();
        }

        return new TSConstPoint(x - getFrameOffsetX(), y - getFrameOffsetY());
    }

    /**
     * Returns where the route meets an end object, in local coordinates.
     *
     * @param source true for the source end.
     * @param next the next point of the route, in local coordinates.
     */
    private TSConstPoint endPoint(boolean source, TSConstPoint next) {
        TSConnector connector = source ? this.sourceConnector : this.targetConnector;
        TSDNode node = (TSDNode) (source ? getSourceNode() : getTargetNode());
        EdgeClipping clipping = source ? this.sourceClipping : this.targetClipping;
        TSConstPoint center = endCenter(source);

        double width = (connector != null) ? connector.getWidth() : node.getWidth();
        double height = (connector != null) ? connector.getHeight() : node.getHeight();

        if (clipping.isSpecified()) {
            return new TSConstPoint(center.getX() + clipping.getX() * width,
                center.getY() + clipping.getY() * height);
        }

        // The shape uses the coordinates of the node's graph.
        TSShape shape = (connector != null) ? connector.getShape() : node.getShape();
        double dx = getFrameOffsetX() - node.getFrameOffsetX();
        double dy = getFrameOffsetY() - node.getFrameOffsetY();
        TSConstPoint point = (shape == null) ? null
            : shape.intersection(center.getX() + dx, center.getY() + dy,
                next.getX() + dx, next.getY() + dy);

        if (point == null) {
            return center;
        }

        return new TSConstPoint(point.getX() - dx, point.getY() - dy);
    }

    /**
     * Converts a point in main display graph coordinates into a clipping of
     * the given end.
     */
    private EdgeClipping toClipping(TSConstPoint point, boolean source, boolean specified) {
        TSConnector connector = source ? this.sourceConnector : this.targetConnector;
        TSGNode node = (TSGNode) (source ? getSourceNode() : getTargetNode());
        TSConstPoint center = endCenter(source);

        double width = (connector != null) ? connector.getWidth() : node.getWidth();
        double height = (connector != null) ? connector.getHeight() : node.getHeight();
        double x = point.getX() - getFrameOffsetX() - center.getX();
        double y = point.getY() - getFrameOffsetY() - center.getY();

        return new EdgeClipping((width != 0) ? x / width : 0,
            (height != 0) ? y / height : 0,
            specified);
    }

    // ------------------------------------------------------------------
    // Geometry of the whole route

    /**
     * Returns the length of the route.
     *
     * @return the sum of the lengths of the path edges.
     */
    public double length() {
        double length = 0;

        for (Iterator it = this.pathEdges.iterator(); it.hasNext(); ) {
            length += ((TSPEdge) it.next()).length();
        }

        return length;
    }

    /**
     * Returns the point at the given fraction of the route's length, counted
     * from the source.
     *
     * @param fraction a value from 0 (the source point) to 1 (the target
     * point).
     * @return a new point in main display graph coordinates.
     */
    public TSConstPoint getPointOnEdge(double fraction) {
        double remaining = fraction * length();
        TSPEdge last = getTargetEdge();

        for (Iterator it = this.pathEdges.iterator(); it.hasNext(); ) {
            TSPEdge pathEdge = (TSPEdge) it.next();
            double length = pathEdge.length();

            if (remaining <= length || pathEdge == last) {
                return pathEdge.getPointOnEdge((length > 0) ? remaining / length : 0);
            }

            remaining -= length;
        }

        return getTargetPoint();
    }

    /**
     * Returns the bounds of the route in local coordinates.
     *
     * @return a new rectangle around the end points and the bends.
     */
    public TSConstRect getLocalBounds() {
        TSRect bounds = new TSRect(super.getLocalBounds());

        for (Iterator it = this.pathNodes.iterator(); it.hasNext(); ) {
            bounds = TSDGraph.union(bounds, ((TSPNode) it.next()).getLocalBounds());
        }

        return bounds;
    }

    // ------------------------------------------------------------------
    // Labels

    /**
     * Adds a label at the middle of the route.
     *
     * @return the new label.
     */
    public TSEdgeLabel addLabel() {
        TSEdgeLabel label = new TSEdgeLabel(this);
        this.labels.add(label);
        return label;
    }

    /**
     * Returns the labels of this edge.
     *
     * @return the list of labels.
     */
    public List labels() {
        return this.labels;
    }

    /**
     * Returns the number of labels of this edge.
     *
     * @return the number of labels.
     */
    public int numberOfLabels() {
        return this.labels.size();
    }

    /**
     * Adds the bounds of the route and the labels to the given rectangle, in
     * local coordinates.
     *
     * @param bounds the rectangle to grow, or null.
     * @return the grown rectangle.
     */
    TSRect addLocalBoundsTo(TSRect bounds) {
        for (Iterator it = this.pathNodes.iterator(); it.hasNext(); ) {
            bounds = TSDGraph.union(bounds, ((TSPNode) it.next()).getLocalBounds());
        }

        for (Iterator it = this.labels.iterator(); it.hasNext(); ) {
            bounds = TSDGraph.union(bounds, ((TSLabel) it.next()).getLocalBounds());
        }

        return bounds;
    }
}
