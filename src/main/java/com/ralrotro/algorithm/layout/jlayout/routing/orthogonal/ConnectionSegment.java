/*
 * Represents one piece of boundary shared by two channel tiles as an oriented interval kept in two
 * copies, one per tile, with pair linking the copies, whose coordinates are mirrored. A segment
 * sits in fromTile's segment list and leads to toTile; unlink, attachTo and the split and merge
 * methods keep that list, the pair links and the partner links in step. Each segment also carries
 * a chain of points between firstPoint and lastPoint, which absorbNext moves and clearPoints
 * empties. getPrev, getNext and the peer lookups treat a tile's list as a cycle.
 */
package com.ralrotro.algorithm.layout.jlayout.routing.orthogonal;

import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingGeometry;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.util.TSSystem;

public class ConnectionSegment extends OrientedPoint {
    /**
     * Newest point; addPoint links new points here, and prev links run toward lastPoint, the
     * oldest.
     */
    public RoutingSegment firstPoint;
    public RoutingSegment lastPoint;
    public ConnectionSegment prev;
    public ConnectionSegment next;
    /**
     * Copy of this boundary piece as seen from the other tile; attachTo points pair.toTile at this
     * segment's new tile.
     */
    public ConnectionSegment pair;
    public ChannelTile fromTile;
    public ChannelTile toTile;
    /**
     * A non-null owner makes updateDistances pin this side's offset to 0.
     */
    public PortBounds owner;
    public com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingSegment ray;
    public int kind;
    /**
     * Link to another segment on the same ray; it is chained by splitCopy, set by linkPartner and
     * restored by absorbNext, and getValidPartner ignores it when the rays differ.
     */
    public ConnectionSegment partner;
    public OrthogonalRoutingEdge info;
    /**
     * Scratch points reused by checkConsistency.
     */
    private TSPoint tmpStart;
    private TSPoint tmpEnd;

    public ConnectionSegment() {
        tmpStart = new TSPoint();
        tmpEnd = new TSPoint();
        fromTile = null;
        toTile = null;
        endX = 0;
        startX = 0;
        y = 0;
        prev = null;
        next = null;
        pair = null;
        owner = null;
        info = null;
        firstPoint = null;
        lastPoint = null;
        partner = null;
        kind = 1;
    }

    public void dispose() {
        clearPoints();
        unlink();
        info = null;
        lastPoint = null;
        partner = null;
        owner = null;
        if (pair != null) {
            pair.pair = null;
            pair = null;
        }
        ray = null;
    }

    /**
     * rotatePoint changes loc in place, so loc is unrotated again after startX and y are read;
     * side must be set first.
     */
    public void setStart(final TSPoint loc) {
        RoutingGeometry.rotatePoint(side, loc);
        startX = loc.getX();
        y = loc.getY();
        RoutingGeometry.unrotatePoint(side, loc);
    }

    public void setEnd(final TSPoint loc) {
        RoutingGeometry.rotatePoint(side, loc);
        endX = loc.getX();
        y = loc.getY();
        RoutingGeometry.unrotatePoint(side, loc);
    }

    public TSPoint getStart() {
        return startPointOriented();
    }

    public TSPoint getEnd() {
        return endPointOriented();
    }

    public void copyStartTo(final TSPoint np) {
        fillStartOriented(np);
    }

    public void copyEndTo(final TSPoint np) {
        fillEndOriented(np);
    }

    /**
     * Lower limit shared by both tiles along this side's axis; with initial offsets on side 0,
     * tiles spanning x 0..10 and 4..20 give max(0, 4) = 4.
     */
    public double getMaxCoord() {
        return Math.max(fromTile.getPrevDistance(side), toTile.getPrevDistance(side));
    }

    /**
     * Matching upper limit; for the same tiles it is min(10, 20) = 10.
     */
    public double getMinCoord() {
        return Math.min(fromTile.getNextDistance(side), toTile.getNextDistance(side));
    }

    ConnectionSegment getValidPartner() {
        ConnectionSegment l = partner;
        if (l != null && l.ray != ray) {
            l = null;
        }
        return l;
    }

    /**
     * Returns 2 when the ray has a connection in the direction after this side; otherwise it
     * asserts a connection in the direction before and returns 1.
     */
    int getSideIndex() {
        TSSystem.tsAssert(ray != null);
        if (ray.hasConnection((side + 1) % 4)) {
            return 2;
        }
        TSSystem.tsAssert(ray.hasConnection((side + 3) % 4));
        return 1;
    }

    /**
     * Requires both endpoints to lie inside both tiles. Against prev, prev.side may not be lower;
     * on the same side prev must start where this ends and, when both lead to the same tile, must
     * share ray and owner. Coordinate and ordering failures print a message and return false, and
     * structural ones print and assert.
     */
    public boolean checkConsistency() {
        if (fromTile == null || toTile == null) {
            System.out.println("Error: Connection Source or Dest not set");
            return false;
        }
        copyStartTo(tmpStart);
        copyEndTo(tmpEnd);
        if (!fromTile.contains(tmpStart) || !fromTile.contains(tmpEnd) || !toTile.contains(tmpStart) || !toTile.contains(tmpEnd)) {
            System.out.println("Error: Connection coordinates incorrect");
            return false;
        }
        if (partner != null && side == partner.side && ray != partner.ray) {
            System.out.println("Error: Obstacle structure faiulture");
            TSSystem.tsAssert(false);
        }
        if (prev != null) {
            TSSystem.tsAssert(fromTile == prev.fromTile);
            if (prev.side < side) {
                System.out.println("Error: Segment ordering failture - level 1");
                return false;
            }
            if (prev.side == side) {
                if (prev.startX != endX) {
                    System.out.println("Error: Segment ordering failture - level 2");
                    TSSystem.tsAssert(false);
                }
                if (toTile == prev.toTile && (ray != prev.ray || owner != prev.owner)) {
                    System.out.println("Error: Obstacle structure faiulture");
                    TSSystem.tsAssert(false);
                }
            }
        }
        return this.isAcceptable();
    }

    public boolean isAcceptable() {
        return true;
    }

    /**
     * The lastSegment end has prev null and the firstSegment end has next null, so removing an end
     * segment moves the matching tile field; fromTile must be set.
     */
    public void unlink() {
        if (prev != null) prev.next = next;
        else fromTile.lastSegment = next;
        if (next != null) next.prev = prev;
        else fromTile.firstSegment = prev;
        next = null;
        prev = null;
    }

    /**
     * The new point spans this segment's interval, and the first one added also becomes lastPoint.
     * The assertion requires the previous point to have a parent route and the new point to have
     * either none or one with a larger mask.
     */
    public RoutingSegment addPoint(final ObstacleRoute route) {
        RoutingSegment l = new RoutingSegment();
        l.prev = firstPoint;
        if (firstPoint != null) {
            firstPoint.next = l;
        } else {
            lastPoint = l;
        }
        firstPoint = l;
        l.channel = this;
        l.low = startX;
        l.high = endX;
        l.cost.parent = route;
        l.cost.group = info;
        TSSystem.tsAssert(l.prev == null || (l.cost.parent == null && l.prev.cost.parent != null) || (l.cost.parent != null && l.prev.cost.parent != null && l.cost.parent.mask > l.prev.cost.parent.mask));
        return l;
    }

    public void clearPoints() {
        while (firstPoint != null) {
            firstPoint.unlink();
        }
        firstPoint = null;
        lastPoint = null;
    }

    /**
     * Splits this segment and its pair at the same place, the pair at -loc because its frame is
     * mirrored, then cross-links the halves. Example: this spans 0..10 and pair -10..0; at loc 4
     * this keeps 0..4, l1 takes 4..10, p keeps -10..-4 and ll takes -4..0, so l1 pairs with p
     * (both cover 4..10) and this pairs with ll.
     */
    public ConnectionSegment splitForward(final double loc) {
        final ConnectionSegment p = pair;
        ConnectionSegment l1 = null;
        ConnectionSegment ll = null;
        l1 = this.splitCopy(loc);
        ll = p.splitCopy(-loc);
        if (l1 == null || ll == null) {
            return null;
        }
        l1.pair = p;
        p.pair = l1;
        ll.pair = this;
        pair = ll;
        this.isAcceptable();
        l1.isAcceptable();
        return l1;
    }

    /**
     * Same cross-linking as splitForward, but only side 0 splits itself at loc; any other side
     * splits itself at -loc and the pair at loc.
     */
    public ConnectionSegment splitBackward(final double loc) {
        final ConnectionSegment p = pair;
        ConnectionSegment l1 = null;
        ConnectionSegment ll = null;
        if (side == 0) {
            l1 = this.splitCopy(loc);
            ll = p.splitCopy(-loc);
        } else {
            l1 = this.splitCopy(-loc);
            ll = p.splitCopy(loc);
        }
        if (l1 == null || ll == null) {
            return null;
        }
        l1.pair = p;
        p.pair = l1;
        ll.pair = this;
        pair = ll;
        return l1;
    }

    /**
     * Like splitBackward, with side 3 as the side that takes loc unchanged.
     */
    public ConnectionSegment splitOpposite(final double loc) {
        final ConnectionSegment p = pair;
        ConnectionSegment l1 = null;
        ConnectionSegment ll = null;
        if (side == 3) {
            l1 = this.splitCopy(loc);
            ll = p.splitCopy(-loc);
        } else {
            l1 = this.splitCopy(-loc);
            ll = p.splitCopy(loc);
        }
        if (l1 == null || ll == null) {
            return null;
        }
        l1.pair = p;
        p.pair = l1;
        ll.pair = this;
        pair = ll;
        return l1;
    }

    // Splits this segment at loc; the new segment takes the part from loc to the old end.
    private ConnectionSegment splitCopy(final double loc) {
        if (this == null) {
            return null;
        }
        // The new piece is inserted between this and its old prev, toward lastSegment, and becomes
        // lastSegment when this was at that end.
        final ConnectionSegment l = new ConnectionSegment();
        l.next = this;
        l.fromTile = fromTile;
        l.toTile = toTile;
        l.side = side;
        l.y = y;
        l.owner = owner;
        l.ray = ray;
        l.kind = kind;
        l.partner = partner;
        // On a ray, partners are chained: the new piece inherits the old partner, and this points
        // to the new piece.
        if (ray != null) {
            partner = l;
        }
        l.prev = this.prev;
        if (l.prev == null) {
            fromTile.lastSegment = l;
        } else {
            l.prev.next = l;
        }
        this.prev = l;
        l.next = this;
        l.endX = endX;
        endX = loc;
        l.startX = loc;
        return l;
    }

    /**
     * Links this segment to l and links l's pair back to this segment's pair, so both tiles'
     * copies see the connection. Returns -1 without changes if either slot is taken, and 0 on
     * success.
     */
    public int linkPartner(final ConnectionSegment l) {
        if (ray == null || owner == null) {
            TSSystem.tsAssert(false);
        }
        if (l.pair.partner != null || partner != null) {
            return -1;
        }
        l.pair.partner = pair;
        partner = l;
        return 0;
    }

    /**
     * Clears this link and the reverse link stored on partner.pair, and returns the former partner
     * or null.
     */
    public ConnectionSegment unlinkPartner() {
        final ConnectionSegment l = partner;
        if (partner != null) {
            if (partner.pair == null) {
                TSSystem.tsAssert(false);
            }
            partner.pair.partner = null;
            partner = null;
        }
        return l;
    }

    /**
     * Folds prev into this segment and prev's pair into its own prev, so both tiles stay mirrored,
     * then re-pairs the survivors. Returns null without merging when there is no prev, when
     * partner is set to something other than prev, or when absorbNext refuses.
     */
    public ConnectionSegment mergeNext() {
        if (prev == null) {
            return null;
        }
        final ConnectionSegment p = prev.pair;
        if (partner != null && partner != prev) {
            return null;
        }
        final ConnectionSegment l = this.absorbNext();
        if (l == null) {
            return null;
        }
        p.absorbNext();
        p.pair = this;
        this.pair = p;
        this.isAcceptable();
        return l;
    }

    // Joins the following collinear segment between the same tiles into this one.
    public ConnectionSegment absorbNext() {
        if (this == null) {
            return null;
        }
        final ConnectionSegment z = prev;
        // Only a prev on the same side between the same two tiles is joined; anything else returns
        // null and changes nothing.
        if (z == null || side != z.side || fromTile != z.fromTile || toTile != z.toTile) {
            return null;
        }
        if (ray != z.ray || owner != z.owner || endX != z.startX) {
            TSSystem.tsAssert(false);
        }
        // z's points are appended after lastPoint in their own prev order, and each is re-pointed
        // at this segment; if this segment had none, z's newest point becomes firstPoint.
        endX = z.endX;
        RoutingSegment l = z.firstPoint;
        RoutingSegment m = lastPoint;
        while (l != null) {
            RoutingSegment n = l;
            if (m != null) {
                m.prev = n;
            } else {
                firstPoint = n;
            }
            n.next = m;
            n.channel = this;
            m = n;
            l = l.prev;
        }
        if (m != null) {
            m.prev = null;
            lastPoint = m;
        }
        if (z.prev != null) {
            prev = z.prev;
            z.prev.next = this;
        } else {
            prev = null;
            fromTile.lastSegment = this;
        }
        // A set partner is replaced by z's, which undoes the chaining splitCopy did when it
        // created z.
        if (partner != null) {
            partner = z.partner;
        }
        z.firstPoint = null;
        z.lastPoint = null;
        z.fromTile = null;
        z.toTile = null;
        z.prev = null;
        z.next = null;
        z.ray = null;
        z.partner = null;
        return this;
    }

    /**
     * Orders by side, then by startX + endX, which compares midpoints without halving: intervals
     * 0..4 and 1..2 sum to 4 and 3, so the first compares as 1.
     */
    public int compareOrder(final ConnectionSegment l) {
        if (side > l.side) {
            return 1;
        }
        if (side < l.side) {
            return -1;
        }
        if (startX + endX > l.startX + l.endX) {
            return 1;
        }
        if (startX + endX < l.startX + l.endX) {
            return -1;
        }
        return 0;
    }

    /**
     * Moves this segment from its current tile's list to the lastSegment end of t and makes the
     * pair lead to t; pair must not be null.
     */
    public void attachTo(final ChannelTile t) {
        if (this == null || t == null) {
            return;
        }
        unlink();
        prev = null;
        next = t.lastSegment;
        fromTile = t;
        if (next != null) {
            next.prev = this;
        } else {
            fromTile.firstSegment = this;
        }
        t.lastSegment = this;
        pair.toTile = t;
    }

    /**
     * Cyclic step: past lastSegment, whose prev is null, it wraps to firstSegment.
     */
    public ConnectionSegment getPrev() {
        ConnectionSegment result;
        if (prev != null) {
            result = prev;
        } else {
            result = fromTile.firstSegment;
        }
        return result;
    }

    /**
     * Cyclic step the other way: past firstSegment it wraps to lastSegment.
     */
    public ConnectionSegment getNext() {
        ConnectionSegment result;
        if (next != null) {
            result = next;
        } else {
            result = fromTile.lastSegment;
        }
        return result;
    }

    /**
     * Finds the same-side segment preceding this one. If the preceding segment is on the next side
     * (side + 1 modulo 4, e.g. 1 for side 0), the search crosses to that segment's pair and takes
     * the pair's predecessor; any other side, or a wrong side after crossing, gives null.
     */
    public ConnectionSegment getAbovePeer() {
        ConnectionSegment l = this.getPrev();
        if (l.side != side) {
            if ((l.side + 4 - side) % 4 == 1) {
                l = l.pair.getPrev();
                if (l.side != side) {
                    l = null;
                }
            } else {
                l = null;
            }
        }
        return l;
    }

    /**
     * Mirror of getAbovePeer: it steps forward and crosses only at a segment on side - 1 modulo 4.
     */
    public ConnectionSegment getBelowPeer() {
        ConnectionSegment l = this.getNext();
        if (l.side != side) {
            if ((side - l.side + 4) % 4 == 1) {
                l = l.pair.getNext();
                if (l.side != side) {
                    l = null;
                }
            } else {
                l = null;
            }
        }
        return l;
    }
}
