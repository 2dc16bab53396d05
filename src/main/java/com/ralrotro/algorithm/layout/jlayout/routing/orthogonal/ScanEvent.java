/*
 * Sweep event built from a level-1 RouteSegment and ordered by that segment's startCoord, then by
 * its order; the constructor stores the event in the segment's pathInfo so each can reach the
 * other.
 */
package com.ralrotro.algorithm.layout.jlayout.routing.orthogonal;

import com.ralrotro.util.TSSystem;

public class ScanEvent implements Comparable {
    public ChannelTile leftTile;
    public ChannelTile rightTile;
    public double key;
    public int order;
    public RouteSegment source;

    ScanEvent(final RouteSegment r) {
        TSSystem.tsAssert(r.level == 1);
        key = r.startCoord;
        leftTile = null;
        rightTile = null;
        order = r.order;
        source = r;
        r.pathInfo = this;
    }

    /**
     * Keys 2 and 2 with orders 1 and 3 compare as -1; two distinct events with equal key and order
     * are asserted never to occur.
     */
    @Override
    public int compareTo(final Object o) {
        final ScanEvent e = (ScanEvent) o;
        if (this == e) {
            return 0;
        }
        if (key > e.key) {
            return 1;
        }
        if (key < e.key) {
            return -1;
        }
        if (order > e.order) {
            return 1;
        }
        if (order < e.order) {
            return -1;
        }
        TSSystem.tsAssert(false);
        return 0;
    }
}
