package com.ralrotro.algorithm.layout.jlayout.routing.util;

import com.ralrotro.algorithm.layout.jlayout.util.WeightedConstraint;
import com.ralrotro.util.TSSystem;

/**
 * This is a weighted constraint that also carries a spacing and a forward/backward flag.
 */
public class RoutingConstraint extends WeightedConstraint {

    double spacing; // seperation value for the constraint
    boolean forward; // forward or backward target
    
    /**
     * Constructs a <code>RoutingConstraint</code> with a start node
     * <code>from</code>, a target node <code>to</code>, a separation value
     * <code>spacing</code> and a priority value <code>weight</code>. The
     * parameter <code>forward</code> is true if the target node is forward
     * reachable from the <code>from</code> node. The separation value and the
     * priority value must not be negative.
     * 
     * @param from The start node for the weighted constraint.
     * @param to   The target node for the weighted constraint.
     * @param spacing The distance between the <code>from</code> and 
     *              <code>to</code> node.
     * @param weight The priority value.
     * @param forward If true the target node is forward reachable from the 
     *              <code>from</code> node, otherwise not.
     */
    public RoutingConstraint(Object from, Object to, double spacing,
            double weight, boolean forward) {
        // The superclass receives from, to and weight before any of the checks below run.
        super(from, to, weight);
        
        // Check input data for debug reason
        TSSystem.tsAssert(from != null);
        TSSystem.tsAssert(to != null);
        TSSystem.tsAssert(spacing >= 0.0);
        TSSystem.tsAssert(weight >= 0.0);
        // This repeats the four checks above in one assertion so that a failure carries a message.
        TSSystem.tsAssert((from != null) && (to != null) 
                && (spacing >= 0.0) && (weight >= 0.0), "wrong input data.");
        
        this.spacing = spacing;
        this.forward = forward;
    }
    
    /**
     * Constructs a <code>RoutingConstraint</code> between two oriented
     * segments with a separation value <code>spacing</code> and a priority
     * value <code>weight</code>. Whether the constraint is forward is taken
     * from the orientation of the segments, which must agree.
     * 
     * @param from The start segment for the weighted constraint.
     * @param to The target segment for the weighted constraint.
     * @param spacing The distance between the <code>from</code> and 
     *                <code>to</code> segment.
     * @param weight  The priority value.
     */
    public RoutingConstraint(OrientedSegment from, OrientedSegment to, 
            double spacing, double weight) {
        super(from, to, weight);
        
        // Check input data for debug reason
        TSSystem.tsAssert(from != null);
        TSSystem.tsAssert(to != null);
        // This constructor asserts the same non-negativity checks as the other constructor.
        TSSystem.tsAssert(spacing >= 0.0);
        TSSystem.tsAssert(weight >= 0.0);
        TSSystem.tsAssert((from != null) && (to != null), "wrong input data.");
        
        this.spacing = spacing;
        // Forward is the from segment's orientation, which SegmentSeparation matches against the
        // phase; the to segment must have the same one, or the assertion below fails.
        this.forward = from.isHorizontal();
        TSSystem.tsAssert(this.forward == to.isHorizontal(), 
                "wrong in put data.");
    }
    
    /**
     * Returns the separation value for the constraint.
     * 
     * @return The separation value for the constraint.
     */
    public final double getSpacing() {
        return this.spacing;
    }

    /**
     * Returns true if the target node is forward reachable from the 
     * <code>from</code> node.
     * 
     * @return True if the target node is forward.
     */
    public final boolean isForward() {
        return this.forward;
    }
    
    /**
     * Returns true if the target node is not forward reachable from the 
     * <code>from</code> node. 
     * @return True if the target node is not forward.
     */
    public final boolean isBackward() {
        return !this.forward;
    }
    
    /**
     * Prints the label, followed by a new line if requested.
     * 
     * @param newline If true a new line is printed.
     */
    public void printConstraint(boolean newline) {
        // Only the fixed label is printed, not the spacing or the direction.
        System.out.print("TSRoutingConstraint::");
        if (newline) {
            System.out.println("");
        }
    }
}
