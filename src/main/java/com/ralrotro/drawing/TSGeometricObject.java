package com.ralrotro.drawing;

import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.graph.TSGraphObject;

/**
 * A graph object with a position and an extent. The local values are in the
 * coordinates of the graph that holds the object; the others are in the
 * coordinates of the main display graph, after the transforms of all the
 * nested graphs on the way up.
 */
public interface TSGeometricObject extends TSGraphObject {

    /**
     * Returns the left side of the bounds.
     *
     * @return the left side in main display graph coordinates.
     */
    double getLeft();

    /**
     * Returns the right side of the bounds.
     *
     * @return the right side in main display graph coordinates.
     */
    double getRight();

    /**
     * Returns the top side of the bounds (the larger y value).
     *
     * @return the top side in main display graph coordinates.
     */
    double getTop();

    /**
     * Returns the bottom side of the bounds (the smaller y value).
     *
     * @return the bottom side in main display graph coordinates.
     */
    double getBottom();

    /**
     * Returns the bounds in the coordinates of the owner graph.
     *
     * @return the local bounds.
     */
    TSConstRect getLocalBounds();

    /**
     * Returns the top side of the local bounds.
     *
     * @return the local top side.
     */
    double getLocalTop();

    /**
     * Returns the bottom side of the local bounds.
     *
     * @return the local bottom side.
     */
    double getLocalBottom();

    /**
     * Returns the width of the local bounds.
     *
     * @return the local width.
     */
    double getLocalWidth();
}
