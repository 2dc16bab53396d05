package com.ralrotro.drawing;

import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSRect;
import com.ralrotro.graph.TSEdge;

/**
 * An edge with a route. The local values are in the coordinates of the
 * edge's frame graph; the others are in the coordinates of the main display
 * graph.
 */
public abstract class TSGEdge extends TSEdge {

    /**
     * Returns the graph whose coordinates the local values use.
     *
     * @return the frame graph, or null if the edge is in no drawing graph.
     */
    abstract TSDGraph getFrameGraph();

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
     * Returns the point where the route starts, in local coordinates.
     *
     * @return a new point.
     */
    public abstract TSConstPoint getLocalSourcePoint();

    /**
     * Returns the point where the route ends, in local coordinates.
     *
     * @return a new point.
     */
    public abstract TSConstPoint getLocalTargetPoint();

    /**
     * Returns the point where the route starts.
     *
     * @return a new point in main display graph coordinates.
     */
    public TSConstPoint getSourcePoint() {
        TSConstPoint point = getLocalSourcePoint();
        return new TSConstPoint(point.getX() + getFrameOffsetX(), point.getY() + getFrameOffsetY());
    }

    /**
     * Returns the point where the route ends.
     *
     * @return a new point in main display graph coordinates.
     */
    public TSConstPoint getTargetPoint() {
        TSConstPoint point = getLocalTargetPoint();
        return new TSConstPoint(point.getX() + getFrameOffsetX(), point.getY() + getFrameOffsetY());
    }

    /**
     * Returns the length of the route.
     *
     * @return the length.
     */
    public double length() {
        return getLocalSourcePoint().distance(getLocalTargetPoint());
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
        TSConstPoint source = getSourcePoint();
        TSConstPoint target = getTargetPoint();

        return new TSConstPoint(source.getX() + fraction * (target.getX() - source.getX()),
            source.getY() + fraction * (target.getY() - source.getY()));
    }

    /**
     * Returns the bounds of the route in local coordinates.
     *
     * @return a new rectangle.
     */
    public TSConstRect getLocalBounds() {
        TSConstPoint source = getLocalSourcePoint();
        TSConstPoint target = getLocalTargetPoint();

        return new TSRect(Math.min(source.getX(), target.getX()),
            Math.min(source.getY(), target.getY()),
            Math.max(source.getX(), target.getX()),
            Math.max(source.getY(), target.getY()));
    }

    /**
     * Returns the bounds of the route.
     *
     * @return a new rectangle in main display graph coordinates.
     */
    public TSConstRect getBounds() {
        TSRect bounds = new TSRect(getLocalBounds());
        bounds.moveBy(getFrameOffsetX(), getFrameOffsetY());
        return bounds;
    }

    /**
     * Returns the left side of the route's bounds.
     *
     * @return the left side.
     */
    public double getLeft() {
        return getBounds().getLeft();
    }

    /**
     * Returns the right side of the route's bounds.
     *
     * @return the right side.
     */
    public double getRight() {
        return getBounds().getRight();
    }

    /**
     * Returns the top side of the route's bounds.
     *
     * @return the top side.
     */
    public double getTop() {
        return getBounds().getTop();
    }

    /**
     * Returns the bottom side of the route's bounds.
     *
     * @return the bottom side.
     */
    public double getBottom() {
        return getBounds().getBottom();
    }
}
