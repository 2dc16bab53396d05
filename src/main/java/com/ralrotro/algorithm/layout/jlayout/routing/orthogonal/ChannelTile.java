/*
 * Models one rectangle of a channel decomposition and the boundary segments it shares with
 * neighbouring tiles. Each tile keeps a doubly linked list of ConnectionSegment objects: walking
 * from firstSegment along prev reaches lastSegment, whose prev is null, and sortSegments orders
 * that walk by side and midpoint. The distances and sides arrays hold, for sides 0 to 3, an offset
 * in that side's rotated frame and an obstacle side; updateDistances refreshes them from the
 * segments and from neighbouring tiles. The classify, isBlockedBy and computeCost methods inspect
 * how this tile's side-2 segments meet a neighbour's side-0 segments, and nextConnectionAbove and
 * nextConnectionBelow use the results to pick connectors for a RectangleDecomposition to reroute.
 */
package com.ralrotro.algorithm.layout.jlayout.routing.orthogonal;

import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingSegment;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.util.TSSystem;

/**
 * This class represents a tile (rectangle) in the channels decomposition.
 */
public class ChannelTile {
    public double minX;
    public double minY;
    public double maxX;
    public double maxY;
    public int index;
    /**
     * Head of the segment list; its next is null, and prev links lead toward lastSegment.
     */
    public ConnectionSegment firstSegment;
    public ConnectionSegment lastSegment;
    public ChannelTile prevTile;
    public ChannelTile nextTile;
    /**
     * Offset of each side in that side's rotated frame; 1.0e200 acts as an unbounded value and 0
     * marks a side pinned by an owned segment.
     */
    public double[] distances = new double[4];
    public RoutingSegment[] sides = new RoutingSegment[4];
    public double[] coords = new double[2];
    public int count;
    public double cost;

    public ChannelTile() {
        firstSegment = null;
        lastSegment = null;
        prevTile = null;
        nextTile = null;
        coords[0] = 0;
        coords[1] = 0;
        // Bounds are still zero here, so every offset starts at 0 until initDistances is called
        // again after the bounds are set.
        initDistances();
    }

    /**
     * Afterward any method that reads distances, sides or coords throws NullPointerException.
     */
    public void release() {
        prevTile = null;
        nextTile = null;
        coords = null;
        firstSegment = null;
        lastSegment = null;
        sides = null;
        distances = null;
    }

    /**
     * Returns the start of side q's extent in that side's rotated frame; for q=1 the side runs
     * from -maxY to -minY, so this gives -maxY. Values of q outside 0..3 give 0.
     */
    public double getSideCoordX(final int q) {
        double s;
        switch (q) {
            case 0:
                s = minX;
                break;
            case 1:
                s = -maxY;
                break;
            case 2:
                s = -maxX;
                break;
            case 3:
                s = minY;
                break;
            default:
                s = 0;
                break;
        }
        return s;
    }

    /**
     * Returns the end of the same extent; for q=1 it is -minY, so the pair ascends whenever maxY
     * >= minY.
     */
    public double getSideCoordY(final int q) {
        double s;
        switch (q) {
            case 0:
                s = maxX;
                break;
            case 1:
                s = -minY;
                break;
            case 2:
                s = -minX;
                break;
            case 3:
                s = maxY;
                break;
            default:
                s = 0;
                break;
        }
        return s;
    }

    /**
     * Lower limit along side q's axis, taken from the preceding side's offset with its sign
     * flipped; after initDistances, q=0 gives -distances[3] = minX.
     */
    public double getPrevDistance(final int q) {
        return -distances[(q + 3) % 4];
    }

    /**
     * Upper limit along side q's axis from the following side's offset; after initDistances, q=0
     * gives distances[1] = maxX.
     */
    public double getNextDistance(final int q) {
        return distances[(q + 1) % 4];
    }

    /**
     * Cyclic lookup: q=0 reads sides[3], and getNextSide(3) reads sides[0].
     */
    public RoutingSegment getPrevSide(final int q) {
        return sides[(q + 3) % 4];
    }

    public RoutingSegment getNextSide(final int q) {
        return sides[(q + 1) % 4];
    }

    /**
     * Recomputes every offset: clearDistances resets them to 1.0e200, then a segment with an owner
     * pins its side to 0 and any other segment lowers its side to the neighbour tile's offset on
     * that side. Neighbour values are read as they stand, so the result depends on whether toTile
     * was updated first.
     */
    public void updateDistances() {
        ConnectionSegment l = firstSegment;
        clearDistances();
        while (l != null) {
            if (l.owner != null) {
                distances[l.side] = 0;
            } else {
                distances[l.side] = Math.min(distances[l.side], l.toTile.distances[l.side]);
            }

            l = l.prev;
        }
    }

    public void setDistances(final double[] d) {
        for (int i = 0; i < 4; ++i) {
            distances[i] = d[i];
        }
    }

    public void mergeDistances(final double[] d) {
        for (int i = 0; i < 4; ++i) {
            distances[i] = Math.min(distances[i], d[i]);
        }
    }

    public void initDistances() {
        distances[0] = maxY;
        distances[1] = maxX;
        distances[2] = -minY;
        distances[3] = -minX;
        sides[0] = null;
        sides[1] = null;
        sides[2] = null;
        sides[3] = null;
    }

    /**
     * All offsets become unbounded, and the box polygon's sides are stored shifted by one, so
     * sides[0] holds the second side and sides[3] the first.
     */
    public void setFromObstacle(final OrthogonalBox b) {
        distances[0] = 1.0e200;
        distances[1] = 1.0e200;
        distances[2] = 1.0e200;
        distances[3] = 1.0e200;
        sides[0] = b.polygon.getSecondSide();
        sides[1] = b.polygon.getThirdSide();
        sides[2] = b.polygon.getFourthSide();
        sides[3] = b.polygon.getFirstSide();
    }

    public void clearDistances() {
        distances[0] = 1.0e200;
        distances[1] = 1.0e200;
        distances[2] = 1.0e200;
        distances[3] = 1.0e200;
        sides[0] = null;
        sides[1] = null;
        sides[2] = null;
        sides[3] = null;
    }

    /**
     * For each segment, mergeNext is repeated until it returns null, folding following same-side
     * pieces into it as far as mergeNext allows; the outer walk then continues from the merged
     * segment's new prev.
     */
    public void mergeSegments() {

        for (ConnectionSegment l = firstSegment, lastMatch = null; l != null; l = l.prev) {

            for (ConnectionSegment lastMatch2 = l; lastMatch2 != null; lastMatch2 = l.mergeNext()) {
            }
        }
    }

    /**
     * Insertion sort over the prev chain so that no segment compares greater than its prev, giving
     * ascending sides from firstSegment to lastSegment. At least one segment is required, and
     * same-side segments must already be in order, since swapping two of them trips the assertion.
     * After a swap the walk steps back to the segment before p to re-check it, or restarts at p
     * when p became firstSegment.
     */
    public void sortSegments() {
        ConnectionSegment l = firstSegment;
        TSSystem.tsAssert(firstSegment != null);

        while (l.prev != null) {
            if (l.compareOrder(l.prev) == 1) {
                if (l.side == l.prev.side) {
                    TSSystem.tsAssert(false);
                }
                // n and p swap places; whenever either lands at a list end, the matching
                // firstSegment or lastSegment of the tile is updated.
                ConnectionSegment n = l;
                ConnectionSegment p = l.prev;
                n.prev = p.prev;
                p.next = n.next;
                if (p.next != null) {
                    p.next.prev = p;
                } else {
                    p.fromTile.firstSegment = p;
                }
                if (n.prev != null) {
                    n.prev.next = n;
                } else {
                    n.fromTile.lastSegment = n;
                }
                n.next = p;
                p.prev = n;
                if (p.next != null) {
                    l = p.next;
                } else {
                    l = p;
                }
            } else {
                l = l.prev;
            }
        }
    }

    private void printCoord(final double x) {
        // Clamps so that 1.0e200 sentinels print as plus or minus 1000000.
        System.out.print(Math.min(Math.max(x, -1000000), 1000000));
    }

    public void printState() {
        printCoord(minX);
        System.out.print(" ");
        printCoord(minY);
        System.out.print(" ");
        printCoord(maxX);
        System.out.print(" ");
        printCoord(maxY);
        System.out.print(" ");
        System.out.println(cost);
    }

    /**
     * Bounds are inclusive, so a point on the boundary counts; checkConsistency depends on this to
     * accept segment endpoints lying on a shared edge.
     */
    public boolean contains(final TSPoint p) {
        return minX <= p.getX() && maxX >= p.getX() && minY <= p.getY() && maxY >= p.getY();
    }

    public boolean isValid() {
        return true;
    }

    /**
     * The new segment becomes lastSegment, and in an empty tile also firstSegment; side,
     * coordinates, toTile and pair are left for the caller.
     */
    public ConnectionSegment addSegment() {
        ConnectionSegment s = new ConnectionSegment();
        s.pair = null;
        s.fromTile = this;
        s.prev = null;
        s.next = lastSegment;
        if (s.next != null) {
            s.next.prev = s;
        }
        lastSegment = s;
        if (firstSegment == null) {
            firstSegment = s;
        }
        return s;
    }

    public ConnectionSegment findSegment(final int side) {
        for (ConnectionSegment l = firstSegment; l != null; l = l.prev) {
            if (l.side == side) {
                return l;
            }
        }
        return null;
    }

    /**
     * Finds this tile's side-2 segment into b. Returns -2 if there is none, 1 if the segment after
     * it in next order is also side 2, -1 if b's first side-0 segment, scanning from b.lastSegment
     * along next, leads to a tile other than this, and 0 otherwise.
     */
    public int classifyAbove(final ChannelTile b) {
        ConnectionSegment a = firstSegment;
        int status = 0;
        while (a != null && (a.side != 2 || a.toTile != b)) {
            a = a.prev;
        }
        if (a == null) {
            return -2;
        }
        if (a.next != null && a.next.side == 2) {
            return 1;
        }
        ConnectionSegment l;
        for (l = b.lastSegment; l != null && l.side != 0; l = l.next) {
        }
        if (l.toTile != this) {
            status = -1;
        }
        return status;
    }

    /**
     * Same lookup as classifyAbove, but returns 1 when the segment's prev is side 2 and -1 when
     * b's firstSegment leads to a tile other than this.
     */
    public int classifyBelow(final ChannelTile b) {
        ConnectionSegment a = firstSegment;
        final int status = 0;
        while (a != null && (a.side != 2 || a.toTile != b)) {
            a = a.prev;
        }
        if (a == null) {
            return -2;
        }
        if (a.prev != null && a.prev.side == 2) {
            return 1;
        }
        if (b.firstSegment.toTile != this) {
            return -1;
        }
        return status;
    }

    /**
     * True only when this tile has a side-2 segment into top and every side-0 segment of top leads
     * back to this tile.
     */
    public boolean isBlockedBy(final ChannelTile top) {
        ConnectionSegment l = null;
        for (l = firstSegment; l != null && (l.side != 2 || l.toTile != top); l = l.prev) {
        }
        if (l == null) {
            return false;
        }
        for (l = top.firstSegment; l != null; l = l.prev) {
            if (l.side == 0 && l.toTile != this) {
                return false;
            }
        }
        return true;
    }

    /**
     * Prices passing from this upper tile into bottom at height yLine. A blocked pair costs this
     * tile's width; a -1 from either classification adds a detour on that side, and 0 is returned
     * when neither gives -1. Example: with this tile at x 0..10 and y 0..6, bottom at x 3..7 and
     * yLine 4, both -1 give 4 + (6-4)*2 + min(8, 3+3) = 14.
     */
    public double computeCost(final ChannelTile bottom, final double yLine) {
        if (bottom.isBlockedBy(this)) {
            return maxX - minX;
        }
        if (bottom.classifyBelow(this) == -1) {
            if (bottom.classifyAbove(this) == -1) {
                return bottom.maxX - bottom.minX + (maxY - yLine) * 2 + Math.min((yLine - minY) * 2, bottom.minX - minX + maxX - bottom.maxX);
            }
            // For the same tiles with only classifyBelow at -1: 10-3 + 2 + min(4, 3) = 12.
            return maxX - bottom.minX + (maxY - yLine) + Math.min(yLine - minY, bottom.minX - minX);
        }
        if (bottom.classifyAbove(this) == -1) {
            return bottom.maxX - minX + (maxY - yLine) + Math.min(yLine - minY, maxX - bottom.maxX);
        }
        return 0.0;
    }

    /**
     * Acts only when l is a side-1 segment entering this tile; otherwise it returns null. It
     * follows l's pair to its cyclic next segment, and if that is side 3 it reroutes it and
     * returns the result. When above is not blocked but classifyAbove gives -1, this tile's
     * firstSegment is rerouted as well, and the order is chosen by comparing maxX - above.maxX
     * with the height of l's end above minY.
     */
    public ConnectionSegment nextConnectionAbove(final ChannelTile above, ConnectionSegment l, final RectangleDecomposition decomposition) {
        TSSystem.tsAssert(above != null);
        if (l != null && l.side == 1 && l.toTile == this) {
            ConnectionSegment result = null;
            ConnectionSegment tmpl = l.pair.getNext();
            if (tmpl != null && tmpl.side == 3) {
                if (above.isBlockedBy(this)) {
                    result = decomposition.rerouteConnector(tmpl, null, null);
                } else if (above.classifyAbove(this) == -1) {
                    final ConnectionSegment xl = firstSegment;
                    TSSystem.tsAssert(xl.prev == null || xl.prev.toTile != above);
                    TSSystem.tsAssert(xl != null && xl.toTile == above);
                    // reroute the cheaper side first
                    if (maxX - above.maxX > ((TSConstPoint) l.getEnd()).getY() - minY) {
                        decomposition.rerouteConnector(xl, null, null);
                        result = decomposition.rerouteConnector(tmpl, null, null);
                    } else {
                        result = decomposition.rerouteConnector(tmpl, null, null);
                        decomposition.rerouteConnector(xl, null, null);
                    }
                } else {
                    TSSystem.tsAssert(false);
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Mirror for a side-3 segment entering this tile: it works on l's pair directly when that is
     * side 1 and returns the pair of the rerouted segment. In the -1 case the extra segment
     * rerouted is the one before, in next order, this tile's first segment leading to below.
     */
    public ConnectionSegment nextConnectionBelow(final ChannelTile below, ConnectionSegment l, final RectangleDecomposition decomposition) {
        TSSystem.tsAssert(below != null);
        if (l != null && l.side == 3 && l.toTile == this) {
            ConnectionSegment result = null;
            ConnectionSegment tmpl = l.pair;
            if (tmpl != null && tmpl.side == 1) {
                if (below.isBlockedBy(this)) {
                    result = decomposition.rerouteConnector(tmpl, null, null).pair;
                } else if (below.classifyBelow(this) == -1) {
                    ConnectionSegment xl;
                    for (xl = firstSegment; xl != null && xl.toTile != below; xl = xl.prev) {
                    }
                    TSSystem.tsAssert(xl != null && xl.toTile == below);
                    xl = xl.next;
                    // reroute the cheaper side first
                    if (below.minX - minX > ((TSConstPoint) l.getEnd()).getY() - minY) {
                        decomposition.rerouteConnector(xl, null, null);
                        result = decomposition.rerouteConnector(tmpl, null, null).pair;
                    } else {
                        result = decomposition.rerouteConnector(tmpl, null, null);
                        decomposition.rerouteConnector(xl, null, null);
                        result = result.pair;
                    }
                } else {
                    TSSystem.tsAssert(false);
                }
            }
            return result;
        }
        return null;
    }
}
