/*
 * Base for routing shapes built from a list of segments: each instance takes an id from a static
 * counter when constructed and starts with an empty segment Vector and valid set to false.
 * Subclasses report whether they are a connector or a polygon. dump and checkGeometry branch on
 * these flags and cast this to OrthogonalPath or SegmentCycle to reach their extra data.
 * checkGeometry first checks the side order of a polygon and then asks each segment whether its
 * geometry holds.
 */
package com.ralrotro.algorithm.layout.jlayout.routing.util;

import com.ralrotro.drawing.geometry.TSConstSize;
import com.ralrotro.drawing.geometry.TSConstSpacing;
import com.ralrotro.util.TSSystem;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class RoutingShape {

    /**
     * Shared by all shapes; ids start at 1 and grow by one for each shape constructed.
     */
    private static int nextId = 1;

    private int id;

    public static final TSConstSpacing reverseSpacing = new TSConstSpacing(-1.0, 0.0);

    /**
     * Fallback that SeparationContext.getSpacing returns when no path or polygon spacing is set.
     */
    public static final TSConstSpacing defaultSpacing = new TSConstSpacing(10.0, 0.0);

    /**
     * Package-private, so RoutingPath and its subclasses change it directly; getSegments hands out
     * this same list.
     */
    List segments;

    /**
     * False until a subclass's validate sets it.
     */
    boolean valid;

    public RoutingShape() {
        initialize();
    }

    private final void initialize() {
        id = nextId++;
        segments = new Vector(1);
        valid = false;
    }

    /**
     * @return Returns true if associated with a graph connector.
     */
    public boolean isConnector() {
        return false;
    }

    /**
     * @return Returns true if the shape is a polygon.
     */
    public boolean isPolygon() {
        return false;
    }

    /**
     * @return Returns the id.
     */
    public int getId() {
        return id;
    }

    /**
     * @return Returns true if internal geometry representation consistent.
     */
    public final boolean isValid() {
        return valid;
    }

    /**
     * @return Returns a reference for internal representation of geometric reference.
     */
    public final List getSegments() {
        return segments;
    }

    /**
     * @return Returns the first segment of the shape.
     */
    public final RoutingSegment getFirstSegment() {
        // An empty shape makes Vector.get throw ArrayIndexOutOfBoundsException, so callers must
        // ensure there is at least one segment.
        return (RoutingSegment) segments.get(0);
    }

    /**
     * @return Returns the last segment of the shape.
     */
    public final RoutingSegment getLastSegment() {
        // Same precondition: on an empty shape the index is -1 and the access throws.
        return (RoutingSegment) segments.get(segments.size() - 1);
    }

    /**
     * Works only for OrthogonalPath connectors and SegmentCycle polygons, because each branch
     * casts this to one of them.
     */
    public void dump(boolean newLine) {
        System.out.print(" ::");

        if (isConnector()) {
            System.out.print(new StringBuffer().append(" orthogonal path shape:: iD "
                    ).append(getId()).toString());
            System.out.print(" source connection ");

            OrientedSegment source = ((OrthogonalPath) this).getSource();
            // A missing source or target prints 0 in place of its id.
            if (source == null) {
                System.out.print(0);
            } else {
                System.out.print(source.getId());
            }
            System.out.print(" target connection ");

            OrientedSegment target = ((OrthogonalPath) this).getTarget();
            if (target == null) {
                System.out.print(0);
            } else {
                System.out.print(target.getId());
            }
        } else {

            System.out.print(new StringBuffer().append(" orthogonal polygon shape::"
                            + " iD").append(getId())
                    .toString());

            // The polygon's extent and size are each printed only when non-null.
            TSConstSize size = ((SegmentCycle) this).extent;
            if (size != null) {
                System.out.print(new StringBuffer().append(", size[").append(
                        size.getWidth()).append(", ").
                        append(size.getHeight()).append("]").toString());
            }

            size = ((SegmentCycle) this).size;
            if (size != null) {
                System.out.print(new StringBuffer().append(", size[").append(
                        size.getWidth()).append(", ").
                        append(size.getHeight()).append("]").toString());
            }
        }
        System.out.println("");

        Iterator it = segments.iterator();
        RoutingSegment seg = null;

        while (it.hasNext()) {
            seg = (RoutingSegment) it.next();
            System.out.print("\t");
            seg.printSegment(true);
        }

        if (newLine) {
            System.out.println("");
        }
    }

    /**
     * Checks the side order of a polygon and the geometry of every segment.
     *
     * @return true if the geometry is consistent
     */
    public boolean checkGeometry() {
        boolean isValid = true;

        // Only polygons get the side-order check: the fourth side's fixed position must not exceed
        // the second's, and the first's must not exceed the third's; e.g. a second side at 40 with
        // a fourth side at 50 fails.
        if (!isConnector() && isPolygon()) {
            isValid =
                    ((SegmentCycle) this).getFourthSide().getFixedPos() <= ((SegmentCycle) this).
                    getSecondSide().getFixedPos() &&
                    ((SegmentCycle) this).getFirstSide().getFixedPos() <= ((SegmentCycle) this).
                    getThirdSide().getFixedPos();

            // The shape is dumped before the assertion, so its coordinates are in the output when
            // the check fails.
            if (!isValid) {
                dump(true);
            }

            TSSystem.tsAssert(isValid, "checkGeometry :: wrong level coordinats of the polygon.");
        }

        Iterator it = getSegments().iterator();

        // Stops at the first segment with invalid geometry. A failed polygon check skips this loop
        // entirely, and a shape with no segments that is not a polygon gives true.
        while (isValid && it.hasNext()) {
            isValid = ((OrientedSegment) it.next()).isGeometryValid();
        }

        return isValid;
    }

}
