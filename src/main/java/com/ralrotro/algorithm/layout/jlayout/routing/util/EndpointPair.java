package com.ralrotro.algorithm.layout.jlayout.routing.util;

import com.ralrotro.util.TSSystem;

/**
 * Is used primarily to indicate that two oriented segments have 
 * been given an explicit order.
 * 
 */
public class EndpointPair {
    
    // The start segment
    private OrientedSegment start;
    
    // The end segment.
    private OrientedSegment end;

    /**
     * Creates a new pair of the oriented segments.
     * 
     * @param start The first segment.
     * @param end The second segment.
     */
    public EndpointPair(OrientedSegment start, OrientedSegment end) {
        // This constructor checks neither null segments nor ordering.
        this.start = start;
        this.end = end;
    }

    /**
     * Creates a new pair of the oriented segments.
     * 
     * @param start The first segment.
     * @param end The second segment.
     * @param checkOrdering To check if the ordering of the segments is proper.
     */
    public EndpointPair(OrientedSegment start, OrientedSegment end, 
            boolean checkOrdering) {
        TSSystem.tsAssert(start != null);
        TSSystem.tsAssert(end != null);
        this.start = start;
        this.end = end;

        //check that the ordering numbers properly follow the coordinates
        if (checkOrdering) {
            // The end's fixed position must not be below the start's; equal positions give diff 0
            // and pass. The difference is printed before the assertion fires.
            double diff = this.end.getFixedPos() - this.start.getFixedPos();
            if (diff<0) {
                System.out.print(diff);
                TSSystem.tsAssert(false, "Ordering contradicts coordinates.");
            }
        }
    }

    /**
     * The start segment.
     * @return The start segment.
     */
    public OrientedSegment getStart() {
        return this.start;
    }

    /**
     * The end segment.
     * @return The end segment.
     */
    public OrientedSegment getEnd() {
        return this.end;
    }
}
