package com.ralrotro.algorithm.layout.jlayout.routing.orthogonal;

import com.ralrotro.util.TSSystem;

import java.util.TreeSet;

/**
 * Represents an event in the sweep algorithm.
 * <p/>
 * <p/>
 * Each <code>SweepEvent</code> object represents a single point in the sweep with the
 * data associated with it.
 */
public class SweepEvent implements Comparable {

    /** The position. */
    public double position;

    /** The weight of the event. */
    public double weight;

    /** The maximum. */
    public double maximum;

    /** The minimum. */
    public double minimum;

    /** The entries TreeSet. */
    public TreeSet entries = new TreeSet();

    /** The left edge. */
    public RouteSegment leftEdge;

    /** The right edge. */
    public RouteSegment rightEdge;

    /** The owner. */
    public PortBounds owner;

    /** The order of the SweepEvent. */
    public int order;

    /**
     * Compares this SweepEvent with the specified object for ordering in a sorted collection.
     * <p/>
     * The ordering is primarily based on the position value, followed by the order value.
     *
     * @param other the object to compare with this SweepEvent.
     * @return a negative integer, zero, or a positive integer as this SweepEvent
     * is less than, equal to, or greater than the specified object.
     */
    public int compareTo(Object other) {
        // Events sort by position, then by order.
        SweepEvent o = (SweepEvent) other;

        if (o == this) {
            return 0;
        }

        // Distinct events compared with each other must have distinct order values, or the sort
        // could not tell them apart.
        if (order == o.order) {
            TSSystem.tsAssert(order != o.order);
        }

        if (position > o.position) {
            return 1;
        }

        if (position < o.position) {
            return -1;
        }

        if (order > o.order) {
            return 1;
        }

        if (order < o.order) {
            return -1;
        }

        TSSystem.tsAssert(false);
        return 0;
    }
}
