/*
 * Adapts routing segments to the obstacle extent interface: each obstacle is cast to
 * RoutingSegment, and its start and end are the segment's minimum and maximum positions.
 */
package com.ralrotro.algorithm.layout.jlayout.routing.separation;

import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingSegment;
import com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle.ObstacleExtentProvider;

class SegmentCoordinateProvider implements ObstacleExtentProvider {

    public final double getStart(Object obstacle) {
        return ((RoutingSegment) obstacle).getMinPos();
    }

    public final double getEnd(Object obstacle) {
        return ((RoutingSegment) obstacle).getMaxPos();
    }

}
