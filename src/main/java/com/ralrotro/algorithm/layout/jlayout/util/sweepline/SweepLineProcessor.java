package com.ralrotro.algorithm.layout.jlayout.util.sweepline;

import com.ralrotro.drawing.TSGeometricObject;
import com.ralrotro.graph.TSAbstractGraphObject;
import com.ralrotro.util.TSSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

/**
 * A sweep line processor implementing the sweep line algorithm.
 */
public abstract class SweepLineProcessor {

    // compares objects by their start coordinate
    private Comparator startComparator =
        new Comparator() {
            // Equal starts compare as 0. The comparator is only used with Collections.sort, which
            // is stable, so objects with the same start keep their input order.
            public int compare(Object o1, Object o2) {
                TSGeometricObject object1 = (TSGeometricObject)o1;
                TSGeometricObject object2 = (TSGeometricObject)o2;

                int result = 0;
                double coordinate1 = getStartCoordinate(object1);
                double coordinate2 = getStartCoordinate(object2);
                if (coordinate1 < coordinate2) {
                    result = -1;
                } else if (coordinate1 > coordinate2) {
                    result = 1;
                }

                return result;
            }
        };

    // compares objects by their end coordinate, then by their ID
    private Comparator endComparator =
        new Comparator() {
            // The active TreeSet treats a result of 0 as a duplicate and ignores the second add.
            // The ID tie-break keeps distinct objects that end at the same coordinate apart. Both
            // objects must be TSAbstractGraphObject instances.
            public int compare(Object o1, Object o2) {
                TSGeometricObject object1 = (TSGeometricObject)o1;
                TSGeometricObject object2 = (TSGeometricObject)o2;

                int result = 0;
                double coordinate1 = getEndCoordinate(object1);
                double coordinate2 = getEndCoordinate(object2);
                if (coordinate1 < coordinate2) {
                    result = -1;
                } else if (coordinate1 > coordinate2) {
                    result = 1;
                } else if (((TSAbstractGraphObject)object1).getID() < ((TSAbstractGraphObject)object2).getID()) {
                    result = -1;
                } else if (((TSAbstractGraphObject)object1).getID() > ((TSAbstractGraphObject)object2).getID()) {
                    result = 1;
                }

                return result;
            }
        };

    // Input objects
    private List inputObjects = null;

    // Set of objects not yet processed by the line sweep.
    private List pendingObjects;

    // Sorted set of active objects.
    private TreeSet activeObjects = new TreeSet(endComparator);

    /**
     * Constructor.
     *
     * @param inputObjects The list of geometric objects to be processed.
     */
    public SweepLineProcessor(List inputObjects) {
        TSSystem.tsAssert(inputObjects != null);
        this.inputObjects = inputObjects;
    }

    /**
     * Implements the sweep line process.
     */
    public void sweep() {
        // The loop stops only when both the pending list and the active set are empty. A finished
        // sweep therefore leaves the active set empty.
        initializePending();

        SweepEvent nextEvent = nextEvent();

        while (nextEvent != null) {
            dispatchEvent(nextEvent);
            nextEvent = nextEvent();
        }
    }

    /**
     * Returns next sweep event, or null if no more event
     *
     * @return the next event to be processed.
     */
    private SweepEvent nextEvent()  {
        SweepEvent event = null;

        TSGeometricObject nextPending = null;
        // With empty input, no events are produced and sweep() returns at once.
        if (pendingObjects.size() > 0) {
            nextPending = (TSGeometricObject)pendingObjects.get(0);
        }
        TSGeometricObject nextActive = null;
        if (activeObjects.size() > 0) {
            nextActive = (TSGeometricObject)activeObjects.first();
        }

        // Inserts win ties (start <= end), so touching intervals count as overlapping. Example:
        // with [0,5] active and [5,8] pending, [5,8] is inserted before [0,5] is removed.
        if (nextPending != null &&
            (nextActive == null || getStartCoordinate(nextPending) <= getEndCoordinate(nextActive))) {
            // start point event
            pendingObjects.remove(0);
            // The object joins the active set before its insert event is dispatched, so the
            // handler sees it in getActiveObjects().
            activeObjects.add(nextPending);
            event = new SweepInsertEvent(nextPending);
        } else if (nextActive != null) {
            event = new SweepRemoveEvent(nextActive);
            // The object leaves the active set before its remove event is dispatched, so the
            // handler no longer sees it there.
            activeObjects.remove(nextActive);
        }

        return event;
    }

    /**
     * Derived classes need to provide the mechanism responsible for
     * dispatching each sweep events.
     *
     * @param event the event to dispatch.
     */
    abstract protected void dispatchEvent(SweepEvent event);

    /**
     * Initializes the line sweep pending set.
     */
    private void initializePending() {
        // Sorting and removing happen on a copy, which leaves the caller's list in its original
        // order.
        pendingObjects = new ArrayList(inputObjects);

        Collections.sort(pendingObjects, startComparator);
    }

    /**
     * Gets the start comparator.
     *
     * @return the comparator.
     */
    private Comparator getStartComparator() {
        return startComparator;
    }

    /**
     * Gets the end comparator.
     *
     * @return the comparator.
     */

    private Comparator getEndComparator() {
        return endComparator;
    }

    /**
     * Returns the list of pending objects.
     *
     * @return The list of objects.
     */
    public List getPendingObjects() {
        return pendingObjects;
    }

    /**
     * Sets the pending objects.
     *
     * @param pendingObjects The pending objects.
     */
    public void setPendingObjects(List pendingObjects) {
        this.pendingObjects = pendingObjects;
    }

    /**
     * Gets these active objects.
     *
     * @return The sorted set of active objects.
     */
    public TreeSet getActiveObjects() {
        return activeObjects;
    }

    /**
     * Derived classes need to provide a method to get geometric objects starting coordinate.
     */
    abstract protected double getStartCoordinate(TSGeometricObject object);

    /**
     * Derived classes need to provide a method to get geometric objects ending coordinate.
     *
     */
    abstract protected double getEndCoordinate(TSGeometricObject object);
}
