/*
 * Holds a set of routing segments that move together, with a two-way link: each member segment
 * points back to its group through setGroup. Groups take increasing ids from a static counter
 * shared by every instance. addSegment requires the segment to have no group, so absorb and
 * clearSegments first reset each segment's group to null before moving or dropping it. addSegments
 * skips segments already in this group. The find, contains and dump methods only scan the list in
 * insertion order.
 */
package com.ralrotro.algorithm.layout.jlayout.routing.separation;

import com.ralrotro.algorithm.layout.jlayout.routing.util.OrientedSegment;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingSegment;
import com.ralrotro.util.TSSystem;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class SegmentGroup {

    /**
     * Counter shared by all groups; the first group created gets id 1, the next one 2, and so on.
     */
    private static int nextId = 1;

    private int id;

    private List segments;

    public SegmentGroup() {
        id = nextId++;
        // Initial capacity 4. getSegments returns this same list, so a caller that changes it
        // changes the group.
        segments = new Vector(4);
    }

    /**
     * Returns the first segment, in insertion order, whose orientation matches, or null when no
     * segment matches or the group is empty.
     */
    public final RoutingSegment findSegment(boolean isHorizontal) {
        RoutingSegment segment = null;

        if (segments.size() > 0) {
            Iterator it = segments.iterator();

            while (segment == null && it.hasNext()) {
                RoutingSegment seg = (RoutingSegment) it.next();

                if (seg.isHorizontal() == isHorizontal) {
                    segment = seg;
                    break;
                }
            }
        }

        return segment;
    }

    public int getSegmentCount() {
        return segments.size();
    }

    public final List getSegments() {
        return segments;
    }

    /**
     * Moves every segment of the other group into this one, keeping their order, and leaves the
     * other group empty. The emptied group object is not removed from any set here.
     */
    public final void absorb(SegmentGroup group) {
        RoutingSegment seg;

        Iterator it = group.getSegments().iterator();
        while (it.hasNext()) {
            seg = (RoutingSegment) it.next();
            // The back-link must be cleared first because addSegment asserts that the segment has
            // no group.
            seg.setGroup(null);
            addSegment(seg);

        }

        // The list is cleared after the loop rather than during it, because removing elements
        // while iterating would break the iterator.
        group.getSegments().clear();
    }

    public final void addSegments(Collection segments) {
        Iterator it = segments.iterator();
        RoutingSegment seg;

        while (it.hasNext()) {
            seg = (RoutingSegment) it.next();
            // Segments already linked to this group are skipped so they are not listed twice; a
            // segment linked to another group still reaches addSegment and fails its assertion.
            if (seg.getGroup() != this) {
                addSegment(seg);
            }
        }

    }

    /**
     * Precondition: the segment belongs to no group. The segment is appended before the assertion
     * is evaluated.
     */
    public final void addSegment(RoutingSegment segment) {
        segments.add(segment);
        TSSystem.tsAssert(segment.getGroup() == null);
        segment.setGroup(this);

    }

    /**
     * Unlinks each segment from this group and then empties the list, so the segments are free to
     * join another group.
     */
    public final void clearSegments() {
        Iterator it = segments.iterator();
        RoutingSegment seg;

        while (it.hasNext()) {
            seg = (RoutingSegment) it.next();
            seg.setGroup(null);
        }

        segments.clear();

    }

    /**
     * Prints the id, then one tab-indented line per segment through printSegment; an empty group
     * prints only its id.
     */
    public void dump(boolean newLine) {

        System.out.print(" group::");
        System.out.print(new StringBuffer().append(" id ").append(getId()).toString());

        if ((segments != null) && segments.size() > 0) {
            System.out.print(" " + "..." + "\n");
            Iterator it = segments.iterator();

            while (it.hasNext()) {
                System.out.print("\t");
                ((RoutingSegment) it.next()).printSegment(true);
            }

        }

        if (newLine) {
            System.out.println("");
        }

    }

    /**
     * Only dump segments with the same direction.
     * 
     * @param isHorizontal the orientation of the segments to print
     * @param newLine whether to end with an empty line
     */
    public void dumpFiltered(boolean isHorizontal, boolean newLine) {
        System.out.print(" group::");
        System.out.print(new StringBuffer().append(" id ").append(getId()).toString());

        if ((segments != null) && segments.size() > 0) {
            System.out.print(" " + "..." + "\n");
            Iterator it = segments.iterator();

            while (it.hasNext()) {
                OrientedSegment seg = (RoutingSegment) it.next();

                if (seg.isHorizontal() == isHorizontal) {
                    System.out.print("\t");
                    seg.printSegment(true);
                }
            }

        }

        if (newLine) {
            System.out.println("");
        }

    }

    /**
     * True as soon as any listed segment links back to this group; the scan stops at the first
     * match, and an empty group gives false.
     */
    public boolean hasOwnedSegment() {
        boolean ownsSegment = false;

        Iterator it = getSegments().iterator();
        while (it.hasNext() && !ownsSegment) {
            OrientedSegment segment = (OrientedSegment) it.next();

            ownsSegment = segment.getGroup() == this;
        }

        return ownsSegment;
    }

    /**
     * Compares by identity, not by equals, and stops at the first match.
     */
    public boolean containsSegment(OrientedSegment segment) {
        boolean containsSegment = false;

        Iterator it = getSegments().iterator();
        while (it.hasNext() && !containsSegment) {
            OrientedSegment currentSegment = (OrientedSegment) it.next();

            containsSegment = currentSegment == segment;
        }

        return containsSegment;
    }

    /**
     * Getter method of the state.
     * 
     * @return the id of the SegmentGroup.
     */
    public int getId() {
        return id;
    }

}
