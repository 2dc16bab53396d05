/*
 * Keeps the shared state of a segment separation run: the segment list, pending segments, groups
 * of segments that must move together, left and right constraint graphs, a node-to-shape map,
 * paths and spacings. groupSegments splits a collection by orientation and merges each orientation
 * holding more than one segment into a single SegmentGroup, joining the groups those segments
 * already had so that the largest one survives. Spacing lookups choose between path and polygon
 * settings by shape kind and fall back to RoutingShape.defaultSpacing. The constraint accessors
 * assert their argument, and on null input they return -1 or do nothing.
 */
package com.ralrotro.algorithm.layout.jlayout.routing.separation;

import com.ralrotro.algorithm.layout.jlayout.algorithms.AlgorithmResult;
import com.ralrotro.algorithm.layout.jlayout.routing.constraints.ConstraintGraph;
import com.ralrotro.algorithm.layout.jlayout.routing.util.OrientedSegment;
import com.ralrotro.algorithm.layout.jlayout.routing.util.OrthogonalPath;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingConstraint;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingPath;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingSegment;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingShape;
import com.ralrotro.algorithm.layout.jlayout.routing.util.SegmentCycle;
import com.ralrotro.drawing.geometry.TSConstSpacing;
import com.ralrotro.graph.TSNode;
import com.ralrotro.util.TSSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores intermediate data for segment separation.
 */
public class SeparationContext extends AlgorithmResult {

    private boolean fixedLeft;

    private boolean fixedRight;

    private boolean finished;

    /**
     * Starts as NaN; getSeparation returns NaN until setSeparation is called.
     */
    private double separation = Double.NaN;

    /**
     * Each of the four spacings is null until its setter is called; getSpacing then falls back to
     * the default spacing.
     */
    private TSConstSpacing polygonSpacingOut;

    private TSConstSpacing polygonSpacingIn;

    private TSConstSpacing pathSpacingOut;

    private TSConstSpacing pathSpacingIn;

    /**
     * Stays null until setSegmentList is called; getSegmentList returns the caller's list itself.
     */
    private List segmentList = null;

    /**
     * The live groups built by mergeIntoGroup; a group emptied by absorb is removed from this set.
     */
    private Set groups = new HashSet();

    /**
     * A hash set, so adding the same segment twice keeps one entry, and iteration order is not
     * insertion order.
     */
    private Set pendingSegments = new HashSet();

    private ConstraintGraph leftConstraints;

    private ConstraintGraph rightConstraints;

    private List sortedConstraints;

    /**
     * Null until setNodeMap is called. getSegmentForNode and getPolygonForNode read this same map
     * and differ only in the cast they apply to the value.
     */
    private Map nodeMap;

    private List paths;

    /**
     * Null until setAuxiliaryPaths is called; unlike paths, the constructor gives it no list.
     */
    private List auxiliaryPaths;

    /**
     * Initializes the state.
     */
    public SeparationContext() {
        finished = false;
        fixedRight = false;
        fixedLeft = false;
        polygonSpacingOut = null;
        polygonSpacingIn = null;

        pathSpacingOut = null;
        pathSpacingIn = null;
        // paths starts as an empty list so that addPath and addAllPaths work before setPaths;
        // setPaths replaces it with the caller's list.
        paths = new ArrayList();
        auxiliaryPaths = null;
    }

    final List getSegmentList() {
        return segmentList;
    }

    public final void setSegmentList(List segments) {
        segmentList = segments;
    }

    public final void addPendingSegment(RoutingSegment segment) {

        pendingSegments.add(segment);
    }

    public final void addPendingSegments(Collection segments) {

        pendingSegments.addAll(segments);
    }

    /**
     * Merges the segments into the largest group any of them belongs to,
     * or into a new group if none of them is grouped yet.
     *
     * @param segments the segments to merge
     */
    private final void mergeIntoGroup(Collection segments) {

        // Distinct groups already held by the segments; a set, so a group shared by several
        // segments is absorbed only once.
        Set sets = new HashSet();

        SegmentGroup bigSet = null;
        Iterator it = segments.iterator();

        while (it.hasNext()) {
            RoutingSegment seg = (RoutingSegment) it.next();
            if (seg.getGroup() != null) {
                sets.add(seg.getGroup());
                // The strict comparison keeps the first group met on ties; e.g. groups of sizes 3,
                // 5 and 5 seen in that order leave the first group of size 5 as the survivor.
                if (bigSet == null || bigSet.getSegmentCount() < seg.getGroup().getSegmentCount()) {
                    bigSet = seg.getGroup();
                }
            }
        }

        // No segment had a group, so a fresh group takes them all and is registered in groups.
        if (bigSet == null) {
            SegmentGroup group = new SegmentGroup();
            group.addSegments(segments);
            getGroups().add(group);
        } else {
            // Example: segment a in group G1 of size 2, segment b in G2 of size 4, and ungrouped
            // c. G2 is chosen, absorbs G1 to reach 6 and then takes c for 7, and G1 leaves groups.
            Iterator grIt = sets.iterator();

            while (grIt.hasNext()) {
                SegmentGroup gr = (SegmentGroup) grIt.next();

                // The surviving group must not absorb itself, which would unlink and clear its own
                // members.
                if (gr == bigSet) continue;

                bigSet.absorb(gr);
                getGroups().remove(gr);
            }

            // Second pass: segments with no group join the survivor. Any segment that still has a
            // group must already be in the survivor, since every other group was absorbed.
            it = segments.iterator();

            while (it.hasNext()) {
                RoutingSegment seg = (RoutingSegment) it.next();

                if (seg.getGroup() == null) {
                    bigSet.addSegment(seg);
                } else {
                    TSSystem.tsAssert(seg.getGroup() == bigSet);
                }
            }

            sets.clear();
        }

        return;

    }

    /**
     * Splits the segments by orientation and merges the segments of each
     * orientation into one group.
     *
     * @param segments The segments to group
     */
    public final void groupSegments(Collection segments) {
        // With one segment or none there is nothing to group. Each orientation is also merged only
        // when it holds at least two segments, so horizontal and vertical segments never share a
        // group here.
        if (segments.size() > 1) {
            List horizontalSegments = new ArrayList();
            List verticalSegments = new ArrayList();

            // sort segments to vertical and horizontal
            Iterator it = segments.iterator();
            while (it.hasNext()) {
                // Every segment that is not horizontal goes to the vertical list.
                OrientedSegment seg = (RoutingSegment) it.next();

                if (seg.isHorizontal()) {
                    horizontalSegments.add(seg);
                } else {
                    verticalSegments.add(seg);
                }
            }

            if (horizontalSegments.size() > 1) {
                mergeIntoGroup(horizontalSegments);
            }

            if (verticalSegments.size() > 1) {
                mergeIntoGroup(verticalSegments);
            }
        }
    }

    /**
     * Adds the segments of the path to the pending segments.
     *
     * @param path the path
     */
    public final void addPathSegments(RoutingPath path) {
        addPendingSegments(path.getSegments());
    }

    /**
     * Groups the segments of the path.
     *
     * @param path the path
     */
    public final void groupPathSegments(RoutingPath path) {

        groupSegments(path.getSegments());
    }

    /**
     * Only closes the polygon; the context keeps no state about it.
     */
    public final void clearPolygon(SegmentCycle polygon) {
        polygon.close();
    }

    final Set getPendingSegments() {

        return pendingSegments;
    }

    /**
     * Connectors use the path spacings and polygons the polygon spacings, chosen by direction,
     * each falling back to RoutingShape.defaultSpacing when unset. A shape that is neither a
     * connector nor a polygon gets null.
     */
    final TSConstSpacing getSpacing(RoutingShape shape, boolean incoming) {
        TSConstSpacing spacing = null;

        if (shape.isConnector()) {
            if (incoming && pathSpacingIn != null) {
                spacing = pathSpacingIn;
            } else if (!incoming && pathSpacingOut != null) {
                spacing = pathSpacingOut;
            } else {
                spacing = RoutingShape.defaultSpacing;
            }
        } else if (shape.isPolygon()) {
            if (incoming && polygonSpacingIn != null) {
                spacing = polygonSpacingIn;
            } else if (!incoming && polygonSpacingOut != null) {
                spacing = polygonSpacingOut;
            } else {
                spacing = RoutingShape.defaultSpacing;
            }
        }

        return spacing;
    }

    public final void setPathSpacingOut(TSConstSpacing spacing) {
        pathSpacingOut = spacing;
    }

    public final void setPathSpacingIn(TSConstSpacing spacing) {
        pathSpacingIn = spacing;
    }

    public final void setPolygonSpacingOut(TSConstSpacing spacing) {
        polygonSpacingOut = spacing;
    }

    public final void setPolygonSpacingIn(TSConstSpacing spacing) {
        polygonSpacingIn = spacing;
    }

    /**
     * Sets the low spacing of the segment.
     *
     * @param segment the segment to update
     * @param separation the spacing value
     */
    public final void setSegmentLow(OrientedSegment segment, double separation) {

        segment.setLowSpacing(separation);
    }

    /**
     * Sets the high spacing of the segment.
     *
     * @param segment the segment to update
     * @param separation the spacing value
     */
    public final void setSegmentHigh(OrientedSegment segment, double separation) {

        segment.setHighSpacing(separation);
    }

    final Set getGroups() {
        return groups;
    }

    public final ConstraintGraph getLeftConstraints() {
        return leftConstraints;
    }

    public final ConstraintGraph getRightConstraints() {
        return rightConstraints;
    }

    public final List getSortedConstraints() {
        return sortedConstraints;
    }

    public final void setLeftConstraints(ConstraintGraph constraints) {
        leftConstraints = constraints;
    }

    public final void setRightConstraints(ConstraintGraph constraints) {
        rightConstraints = constraints;
    }

    public final void setSortedConstraints(List sorted) {
        sortedConstraints = sorted;
    }

    public final void setNodeMap(Map map) {
        nodeMap = map;
    }

    public final void setFixedRight(boolean fixedRight) {
        this.finished = fixedRight;
    }

    public final void setFixedLeft(boolean fixedLeft) {
        this.fixedRight = fixedLeft;
    }

    public final void setFinished(boolean finished) {
        this.fixedLeft = finished;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final boolean isFixedLeft() {
        return fixedRight;
    }

    public final boolean isFixedRight() {
        return fixedLeft;
    }

    /**
     * Requires setNodeMap to have been called; a node with no entry gives null.
     */
    public final RoutingSegment getSegmentForNode(TSNode node) {
        return (RoutingSegment) nodeMap.get(node);
    }

    public final SegmentCycle getPolygonForNode(TSNode node) {
        return (SegmentCycle) nodeMap.get(node);
    }

    public final void setPaths(List paths) {
        this.paths = paths;
    }

    /**
     * Appends to the current list, which may be the caller's own list passed to setPaths.
     */
    public final void addAllPaths(List paths) {
        this.paths.addAll(paths);
    }

    public final void addPath(RoutingConstraint path) {
        this.paths.add(path);
    }

    public final List getPaths() {
        return paths;
    }

    public final void setAuxiliaryPaths(List paths) {
        auxiliaryPaths = paths;
    }

    public final List getAuxiliaryPaths() {
        return auxiliaryPaths;
    }

    // constraints

    public final void setPolygonPosition(SegmentCycle polygon, double pos) {
        // The parameter type already makes the instanceof test fail only for null; for null input
        // the guard returns without changing anything.
        TSSystem.tsAssert(polygon != null && polygon instanceof SegmentCycle,
                "wrong input shape");

        if (polygon == null || !(polygon instanceof SegmentCycle)) {
            return;
        }
        polygon.setWeight(pos);
    }

    /**
     * The position is the polygon's weight; null input gives -1.
     */
    public final double getPolygonPosition(SegmentCycle polygon) {
        TSSystem.tsAssert(polygon != null && polygon instanceof SegmentCycle,
                "wrong input shape");
        double pos = -1;

        if (polygon == null || !(polygon instanceof SegmentCycle)) {
            return pos;
        }

        return polygon.getWeight();
    }

    /**
     * Stores the minimum length on the path; for null input nothing changes.
     */
    public final void setPathMinLength(OrthogonalPath path, double length) {
        TSSystem.tsAssert(path != null && path instanceof OrthogonalPath,
                "wrong input shape");

        if (path == null || !(path instanceof OrthogonalPath)) {
            return;
        }

        path.setMinLength(length);
    }

    /**
     * Null input gives -1, which is also the value an OrthogonalPath uses to mean that no minimum
     * is set.
     */
    public final double getPathMinLength(OrthogonalPath path) {
        TSSystem.tsAssert(path != null && path instanceof OrthogonalPath,
                "wrong input shape");
        double length = -1;

        if (path == null || !(path instanceof OrthogonalPath)) {
            return length;
        }

        return path.getMinLength();
    }

    public final void setSeparation(double sep) {
        separation = sep;
    }

    public final double getSeparation() {
        return separation;
    }

    public final void setPathMaxLength(OrthogonalPath path, double length) {
        TSSystem.tsAssert(path != null && path instanceof OrthogonalPath,
                "wrong input shape");

        if (path == null || !(path instanceof OrthogonalPath)) {
            return;
        }
        path.setMaxLength(length);
    }

    /**
     * Null input gives -1, the same value that means no maximum is set.
     */
    public final double getPathMaxLength(OrthogonalPath path) {
        TSSystem.tsAssert(path != null && path instanceof OrthogonalPath,
                "wrong input shape");
        double length = -1;

        if (path == null || !(path instanceof OrthogonalPath)) {
            return length;
        }

        return path.getMaxLength();
    }

}
