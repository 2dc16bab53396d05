/*
 * Holds an interval startX..endX at height y in a frame rotated for one of four sides, and serves
 * as the base of ConnectionSegment. Values come from a box side or a ray; the fill and point
 * methods read them back, and the Oriented variants apply RoutingGeometry.unrotatePoint to return
 * to the unrotated frame.
 */
package com.ralrotro.algorithm.layout.jlayout.routing.orthogonal;

import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingGeometry;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingSegment;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.util.TSSystem;

/**
 * A horizontal interval stored in coordinates rotated according to its side.
 */
public class OrientedPoint {
    public int side;
    public double startX;
    public double endX;
    public double y;

    OrientedPoint() {
    }

    /**
     * side is the direction before the ray's minimum connection; both ray endpoints are rotated
     * into that frame and must share the same y.
     */
    void initFromRay(final RoutingSegment r) {
        side = RoutingGeometry.previousDirection(r.getMinConnection().getDirection().getCode());
        final TSPoint p = new TSPoint();
        r.copyStartPoint(p);
        this.transformPoint(p);
        startX = p.getX();
        y = p.getY();
        r.copyEndPoint(p);
        this.transformPoint(p);
        endX = p.getX();
        TSSystem.tsAssert(y == p.getY());
    }

    OrientedPoint(final OrthogonalBox b, final int s) {
        this.setFromSide(b, s);
    }

    /**
     * Side 0 gives left..right at top; the other sides negate coordinates so that startX <= endX
     * when left <= right and bottom <= top, e.g. side 2 runs -right..-left at -bottom. Any other s
     * sets only side.
     */
    void setFromSide(final OrthogonalBox b, final int s) {
        side = s;
        switch (side) {
            case 0: {
                startX = b.left;
                endX = b.right;
                y = b.top;
                break;
            }
            case 1: {
                startX = -b.top;
                endX = -b.bottom;
                y = b.right;
                break;
            }
            case 2: {
                startX = -b.right;
                endX = -b.left;
                y = -b.bottom;
                break;
            }
            case 3: {
                startX = b.bottom;
                endX = b.top;
                y = -b.left;
                break;
            }
        }
    }

    public void fillStart(final TSPoint p) {
        p.setX(startX);
        p.setY(y);
    }

    public void fillEnd(final TSPoint p) {
        p.setX(endX);
        p.setY(y);
    }

    public void fillStartOriented(final TSPoint p) {
        this.fillStart(p);
        RoutingGeometry.unrotatePoint(side, p);
    }

    public void fillEndOriented(final TSPoint p) {
        this.fillEnd(p);
        RoutingGeometry.unrotatePoint(side, p);
    }

    public TSPoint startPoint() {
        final TSPoint q = new TSPoint();
        this.fillStart(q);
        return q;
    }

    public TSPoint endPoint() {
        final TSPoint q = new TSPoint();
        this.fillEnd(q);
        return q;
    }

    public TSPoint startPointOriented() {
        final TSPoint q = new TSPoint();
        this.fillStartOriented(q);
        return q;
    }

    public TSPoint endPointOriented() {
        final TSPoint q = new TSPoint();
        this.fillEndOriented(q);
        return q;
    }

    public double getLength() {
        return endX - startX;
    }

    public void transformPoint(final TSPoint p) {
        RoutingGeometry.rotatePoint(side, p);
    }

    /**
     * Re-expresses the interval for the opposite side: start 2, end 5 and y 3 on side 0 become
     * start -5, end -2 and y -3 on side 2, keeping length 3.
     */
    public void flip() {
        final double t = startX;
        startX = -endX;
        endX = -t;
        y = -y;
        side = (side + 2) % 4;
    }
}
