package com.ralrotro.algorithm.geometric.intersections;

import com.ralrotro.drawing.geometry.TSConstRect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Reports every pair of intersecting rectangles where the first rectangle
 * comes from one list and the second from another. Rectangles that only
 * touch count as intersecting, so the bounds of horizontal and vertical
 * segments, which have no area, are reported too. Subclasses receive the
 * pairs in {@link #processIntersection(TSConstRect, TSConstRect)}.
 */
public abstract class TSTwoSetsRectangleIntersectionReporting {

    /**
     * Finds the intersecting pairs of the two lists and reports each of them
     * once, in the order of the first list.
     *
     * @param first the first list of <code>TSConstRect</code> objects.
     * @param second the second list of <code>TSConstRect</code> objects.
     */
    public void findIntersections(List first, List second) {
        // The second list is sorted by left side, so the scan for a rectangle
        // of the first list stops at the first rectangle that starts right of it.
        List sorted = new ArrayList(second);
        Collections.sort(sorted, new Comparator() {
            public int compare(Object one, Object two) {
                return Double.compare(((TSConstRect) one).getLeft(),
                    ((TSConstRect) two).getLeft());
            }
        });

        for (Iterator it = first.iterator(); it.hasNext(); ) {
            TSConstRect one = (TSConstRect) it.next();

            for (Iterator it2 = sorted.iterator(); it2.hasNext(); ) {
                TSConstRect two = (TSConstRect) it2.next();

                if (two.getLeft() > one.getRight()) {
                    break;
                }

                if (one.intersects(two)) {
                    processIntersection(one, two);
                }
            }
        }
    }

    /**
     * Called for each intersecting pair.
     *
     * @param one the rectangle from the first list.
     * @param two the rectangle from the second list.
     */
    protected abstract void processIntersection(TSConstRect one, TSConstRect two);
}
