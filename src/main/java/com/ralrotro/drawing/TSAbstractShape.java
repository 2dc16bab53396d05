package com.ralrotro.drawing;

import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSShape;

/**
 * The shape of a node or connector, drawn within its owner's bounds. The
 * outline is the owner's local bounds; subclasses describe other outlines.
 */
public abstract class TSAbstractShape implements TSShape, Cloneable {

    // The object this shape outlines.
    private TSSolidGeometricObject owner;

    /**
     * Sets the object this shape outlines.
     *
     * @param owner the node or connector.
     */
    public void setOwner(TSSolidGeometricObject owner) {
        this.owner = owner;
    }

    /**
     * Returns where the segment from (x1, y1) to (x2, y2) first meets the
     * outline, seen from (x1, y1). The coordinates are local coordinates of
     * the owner.
     *
     * @param x1 the x coordinate of the start of the segment.
     * @param y1 the y coordinate of the start of the segment.
     * @param x2 the x coordinate of the end of the segment.
     * @param y2 the y coordinate of the end of the segment.
     * @return the point on the outline, or null if the segment does not meet it.
     */
    public TSConstPoint intersection(double x1, double y1, double x2, double y2) {
        return this.owner.getLocalBounds().intersection(x1, y1, x2, y2);
    }

    /**
     * Returns a copy of this shape, with the same owner until it is given
     * another.
     *
     * @return the copy.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
