package com.ralrotro.algorithm.layout.jlayout.routing.orthogonal;

import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingPath;

/**
 * Represents the bounding coordinates of a port on a node.
 * Each PortBounds object defines the valid range along the node's side where
 * a connection can attach. These bounds can be either fixed coordinates or
 * coordinates loaded from the routing parameters.
 */
public class PortBounds {

    /** The high bound in terms of the connection. */
    public double high = 0;

    /** The low bound in terms of the connection. */
    public double low = 0;

    /** The side edge being on. */
    public int side;

    /** The index of this coordinate. */
    public int index;

    /** The boundary of the tile. */
    public OrthogonalBox owner;

    /** The total number of port bounds created so far. */
    public static int count = 0;

    /** Unique identifier of this port. */
    public int id = count;

    /** The channel. */
    public ConnectionSegment channel;

    /**
     * Creates a new PortBounds object with the unique identifier already filled out.
     */
    PortBounds() {
        // The field initializer runs before this body, so ids start at 0 and are consecutive per
        // object created.
        count++;
    }

    /**
     * Sets the value of this coordinate.
     *
     * @param value      the new value. If it is -1, then the values are loaded
     *                   from the layout information.
     * @param layoutInfo the associated layout information to load the costs from.
     */
    public void setCoordinate(double value, RouteParams layoutInfo) {
        // -1.0 is a marker for loading from portCosts, so it can never be used as a fixed
        // coordinate.
        if (value == -1.0) {
            loadFromArray(layoutInfo);
        } else {
            low = value;
            high = value;
        }
    }

    /**
     * Loads the low and high cost values from the port
     * arrays of the layout information.
     *
     * @param layoutInfo the layout information used for the loading.
     */
    public void loadFromArray(RouteParams layoutInfo) {
        // index must name a row of portCosts with at least two entries: low first, high second.
        low = layoutInfo.portCosts[index][0];
        high = layoutInfo.portCosts[index][1];
    }

    /**
     * Gets the coordinate value.
     *
     * @param dir 1 for the high value, anything else for the low value.
     * @return the value of the low or high.
     */
    public double getCoord(int dir) {
        // Only exactly 1 selects high. Every other value, including -1, gives low.
        if (dir == 1) {
            return high;
        } else {
            return low;
        }
    }

    /**
     * Resets this object.
     */
    public void reset() {}

    /**
     * Gets the routing path.
     *
     * @return always <code>null</code>.
     */
    public RoutingPath getLayoutInfo() {
        return null;
    }
}
