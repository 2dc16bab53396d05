/*
 * Models the rectangle the orthogonal router keeps for a node, connector or graph, nesting boxes
 * through an owner chain with a depth count. The double bounds are mirrored into a four-sided
 * SegmentCycle polygon, which is built lazily by setOwner or getLayoutInfo. setBounds2 pushes the
 * bounds into the polygon sides, and refreshBounds reads them back. createBoundaries turns the
 * polygon into a lower and an upper SweepEvent ordered by a SegmentOrder, and updateOwnerAndDepth
 * and checkOrdering compare those orders with the owner's, so boundaries must exist first.
 * applyConstraints and collectSegments gather segments, and applyToGraph writes the final bounds
 * back onto the node or connector.
 */
package com.ralrotro.algorithm.layout.jlayout.routing.orthogonal;

import com.ralrotro.algorithm.layout.jlayout.routing.OrthogonalRouter;
import com.ralrotro.algorithm.layout.jlayout.routing.ordering.SegmentOrder;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingPath;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingShape;
import com.ralrotro.algorithm.layout.jlayout.routing.util.OrientedSegment;
import com.ralrotro.algorithm.layout.jlayout.routing.util.Direction;
import com.ralrotro.algorithm.layout.jlayout.routing.util.SegmentCycle;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingSegment;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingGeometry;
import com.ralrotro.algorithm.layout.jlayout.routing.util.EndpointPair;
import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSConstSize;
import com.ralrotro.drawing.geometry.TSConstSpacing;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.drawing.geometry.TSRect;
import com.ralrotro.drawing.geometry.TSSize;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.util.TSSystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Bounding box of a node, connector or graph used by the orthogonal router.
 * Boxes are nested: each box has an owner box that encloses it.
 * The box keeps a four-sided polygon and a lower and an upper sweep event.
 */
public class OrthogonalBox extends PortBounds {

    /**
     * Box coordinates with y growing upward, so top is at least bottom and right at least left for
     * a proper box; getSize2 and the extent methods subtract in that sense.
     */
    public double left;
    public double right;
    public double top;
    public double bottom;
    /**
     * Set only by createBoundaries and null before it runs; getBoundaryFor, checkOrdering and
     * updateOwnerAndDepth read these.
     */
    public SweepEvent lowerBoundary;
    public SweepEvent upperBoundary;

    /**
     * Set by setBounds2, clampBounds, setMoveConstraint and markModified; applyToGraph reads it to
     * decide whether a connector box is written back.
     */
    private boolean modified = false;

    /**
     * Cast to TSDNode, TSConnector or TSDGraph according to mode; reset2 clears it, after which
     * getSize2, applyToGraph and reset cannot be used.
     */
    public TSGraphObject graphObject; // the node, connector or graph of this box
    /**
     * Sides in the order left, top, right, bottom as buildShape adds them, matching how setBounds2
     * treats the first to fourth sides.
     */
    public SegmentCycle polygon; // also the Layout info

    // Segments added by applyConstraints when set
    public RoutingSegment leftSegment = null;
    /**
     * setMoveConstraint sets exactly one of leftSegment and rightSegment: leftSegment holds a
     * horizontal side of the owner's polygon, rightSegment a vertical one.
     */
    public RoutingSegment rightSegment = null;

    /**
     * TYPE_ORDERED boxes collect their own sides plus the move-constraint segments in
     * applyConstraints; TYPE_FULL boxes hand their sides to owner2 instead and are skipped by
     * applyToGraph; TYPE_UNORDERED boxes do neither.
     */
    public int type = TYPE_UNORDERED;
    public static final int TYPE_UNORDERED = 0;
    public static final int TYPE_ORDERED = 1;
    public static final int TYPE_FULL = 2;

    // 0: node, 1: connector, 2: graph
    public int mode;

    /**
     * Zero for a box without owner, otherwise the owner's depth plus one; findCommonAncestor
     * relies on this matching the owner chain.
     */
    public int depth;

    // Segments collected for this box; null until initialized.
    public List segments;

    /**
     * The value is -1 for graph boxes and 1 for node and connector boxes; createBoundaries copies
     * it into the sweep-event weights and sumEnvironment adds it along the owner chain.
     */
    public double environment;

    // The owner passed to setOwner().
    public OrthogonalBox owner2;

    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------

    /**
     * Constructs a <code>OrthogonalBox</code> based on an entire graph and its owner.
     *
     * @param graph <code>TSDGraph</code> to base the <code>OrthogonalBox</code> on.
     * @param owner2 <code>OrthogonalBox</code> that will be the owner of the
     *        graph's <code>OrthogonalBox</code>.
     */
    public OrthogonalBox(TSDGraph graph, OrthogonalBox owner2) {
        // Uses the frame bounds of the graph, whereas the bounded/unbounded constructor uses
        // getBounds.
        TSConstRect rect = graph.getFrameBounds();
        this.mode = 2;
        this.left = rect.getLeft();
        this.bottom = rect.getBottom();
        this.right = rect.getRight();
        this.top = rect.getTop();
        this.environment = -1.0;
        this.graphObject = graph;
        // A nonzero side makes getSize2 return the box extent directly and lets collectSegments
        // return a list even when no segments were added.
        super.side = 1;
        this.type = TYPE_ORDERED;
        this.setOwner(owner2);
    }


    /**
     * Constructs a <code>OrthogonalBox</code> based on the bounds of a graph.
     *
     * @param graph <code>TSDGraph</code> to base the <code>OrthogonalBox</code> on.
     * @param bounded If <code>false</code>, the bounds are extended by 1e200
     *        on every side.
     */
    public OrthogonalBox(final TSDGraph graph, final boolean bounded) {
        TSConstRect rect = graph.getBounds();
        this.mode = 2;
        this.left = rect.getLeft();
        this.bottom = rect.getBottom();
        this.right = rect.getRight();
        this.top = rect.getTop();
        // An unbounded box is pushed 1e200 outward on every side, e.g. a left of 0 becomes -1e200,
        // so it encloses any drawing coordinate.
        if (!bounded) {
            this.left -= 1e200;
            this.right += 1e200;
            this.bottom -= 1e200;
            this.top += 1e200;
        }
        this.environment = -1.0;
        this.graphObject = graph;
        super.side = 0;
        this.type = TYPE_UNORDERED;

        // Only a bounded graph box takes part in ordered constraint collection.
        if (bounded) {
            this.type = TYPE_ORDERED;
        }

        // With a null owner, setOwner only builds the polygon and leaves depth at 0, making this a
        // root box.
        this.setOwner(null);
    }


    /**
     * Constructs a box from the bounds of the node.
     * The owner must not be null.
     */
    public OrthogonalBox(final TSDNode node, final OrthogonalBox owner2) {
        // Node and connector boxes are always nested inside an owner box, since setOwner derives
        // their depth from it.
        TSSystem.tsAssert(owner2 != null);
        this.graphObject = node;
        super.index = 0;
        this.environment = 1.0;
        this.left = node.getLeft();
        this.right = node.getRight();
        this.bottom = node.getBottom();
        this.top = node.getTop();
        this.mode = 0;
        super.side = 0;
        this.type = TYPE_UNORDERED;
        this.setOwner(owner2);
    }


    /**
     * Constructs a point box at the center of the connector.
     * The owner must not be null.
     */
    public OrthogonalBox(final TSConnector connector, final OrthogonalBox owner2) {
        TSSystem.tsAssert(owner2 != null);
        this.graphObject = connector;
        super.index = 0;
        this.environment = 1.0;
        // A connector starts as a degenerate box at its center, so isPoint is true until its
        // bounds change.
        this.left = connector.getCenterX();
        this.right = left;
        this.bottom = connector.getCenterY();
        this.top = bottom;
        this.mode = 1;
        super.side = 1;
        // TYPE_FULL makes applyToGraph leave the connector alone unless setMoveConstraint later
        // switches it to TYPE_ORDERED.
        this.type = TYPE_FULL;
        this.setOwner(owner2);
    }

    /**
     * Each polygon side gets its perpendicular coordinate as fixed position and its extent as
     * range; for bounds (0, 0, 10, 5) the top side is fixed at 5 over 0..10 and the left side is
     * fixed at 0 over 0..5. Before the polygon exists only the fields change.
     */
    public void setBounds2(double left, double bottom, double right, double top) {
        this.left = left;
        this.right = right;
        this.bottom = bottom;
        this.top = top;
        this.modified = true;

        if (this.polygon != null) {
            this.polygon.getSecondSide().setFixedPos(this.top);
            this.polygon.getSecondSide().setMinPos(this.left);
            this.polygon.getSecondSide().setMaxPos(this.right);

            this.polygon.getFourthSide().setFixedPos(this.bottom);
            this.polygon.getFourthSide().setMinPos(this.left);
            this.polygon.getFourthSide().setMaxPos(this.right);

            this.polygon.getFirstSide().setFixedPos(this.left);
            this.polygon.getFirstSide().setMinPos(this.bottom);
            this.polygon.getFirstSide().setMaxPos(this.top);

            this.polygon.getThirdSide().setFixedPos(this.right);
            this.polygon.getThirdSide().setMinPos(this.bottom);
            this.polygon.getThirdSide().setMaxPos(this.top);
        }
    }

    /**
     * Reads the bounds back from the sides of the polygon.
     */
    public void refreshBounds() {
        // Inverse of setBounds2, but only the fixed positions are read; the polygon must already
        // exist.
        this.left = this.polygon.getFirstSide().getFixedPos();
        this.right = this.polygon.getThirdSide().getFixedPos();
        this.bottom = this.polygon.getFourthSide().getFixedPos();
        this.top = this.polygon.getSecondSide().getFixedPos();
    }

    /**
     * Tests if this object is a connector.
     *
     * @return <code>true</code> if this is a connector;
     *         <code>false</code> otherwise.
     */
    public boolean isConnector() {
        return this.mode == 1;
    }


    /**
     * Tests if this object is a node.
     *
     * @return <code>true</code> if this is a node;
     *         <code>false</code> otherwise.
     */
    public boolean isNode() {
        return this.mode == 0;
    }


    /**
     * Tests if this object is a graph.
     *
     * @return <code>true</code> if this is a graph;
     *         <code>false</code> otherwise.
     */
    public boolean isGraph() {
        return this.mode == 2;
    }


    /**
     * With a nonzero side the box extent is returned; otherwise node boxes report the node's size
     * and graph or connector boxes the box extent. An unknown mode yields null.
     */
    public TSConstSize getSize2() {
        if (super.side != 0) {
            return new TSConstSize(this.right - this.left, this.top - this.bottom);
        }
        TSDNode node;
        switch (this.mode) {
            case 0: { // node
                node = (TSDNode) this.graphObject;
                if (node.isExpanded()) {
                    TSDGraph nest = TSNestingManager.getNestedGraph(node);
                    TSGraphTailor tailor = nest.getTailor();
                    TSNestingManager nm = TSNestingManager.getManager((TSDGraphManager) nest.getOwnerGraphManager());
                    // The margins may have changed, so restore the original
                    // ones, compute the size, then reset them.
                    double t = tailor.getTopConstantMargin();
                    // The current margins are saved first so they can be put back after the
                    // measurement.
                    double b = tailor.getBottomConstantMargin();
                    double l = tailor.getLeftConstantMargin();
                    double r = tailor.getRightConstantMargin();

                    tailor.setTopConstantMarginInternal(tailor.getOriginalTopConstantMargin());
                    tailor.setBottomConstantMarginInternal(tailor.getOriginalBottomConstantMargin());
                    tailor.setLeftConstantMarginInternal(tailor.getOriginalLeftConstantMargin());
                    tailor.setRightConstantMarginInternal(tailor.getOriginalRightConstantMargin());

                    nm.updateOnNestedGraphBoundsChange(node);
                    TSConstSize ret = node.getBounds(4).getSize();

                    tailor.setTopConstantMarginInternal(t);
                    tailor.setBottomConstantMarginInternal(b);
                    tailor.setLeftConstantMarginInternal(l);
                    tailor.setRightConstantMarginInternal(r);

                    // Recomputing after restoring the margins leaves the node as it was found, so
                    // measuring has no lasting effect.
                    nm.updateOnNestedGraphBoundsChange(node);

                    return ret;
                }
                // A collapsed or plain node reports its local original size rather than its
                // current box extent.
                return node.getLocalOriginalSize();
            } // node
            case 1:
            case 2: {
                return new TSSize(this.right - this.left, this.top - this.bottom);
            }
        }
        return null;
    }


    /**
     * Returns 0 when done or skipped and -1 for an unknown mode; TYPE_FULL boxes write nothing.
     */
    public int applyToGraph() {
        TSDNode node;
        if ((this.type == TYPE_FULL)) {
            return 0; // Nothing to do.
        }
        switch (this.mode) {
            case 0: { // node
                node = (TSDNode) this.graphObject;
                TSConstRect newBounds = new TSRect(this.left, this.bottom, this.right, this.top);
                if (node.isExpanded()) {
                    TSDGraph nest = TSNestingManager.getNestedGraph(node);
                    TSNestingManager nm = TSNestingManager.getManager((TSDGraphManager) ((TSDGraph) node.getOwner()).getOwnerGraphManager());
                    TSGraphTailor tailor = nest.getTailor();
                    nest.getBounds();
                    double w = nest.getWidth(), h = nest.getHeight();
                    TSConstRect r = new TSRect(((TSConstSpacing) tailor.getLeftNestedViewSpacing()).getCombinedSpacing(w) + tailor.getLeftProportionalMargin() * w,
                            ((TSConstSpacing) tailor.getBottomNestedViewSpacing()).getCombinedSpacing(h) + tailor.getBottomProportionalMargin() * h,
                            ((TSConstSpacing) tailor.getRightNestedViewSpacing()).getCombinedSpacing(w) + tailor.getRightProportionalMargin() * w,
                            ((TSConstSpacing) tailor.getTopNestedViewSpacing()).getCombinedSpacing(h) + tailor.getTopProportionalMargin() * h);
                    new TSRect(tailor.getLeftConstantMargin(),
                            tailor.getBottomConstantMargin(),
                            tailor.getRightConstantMargin(),
                            tailor.getTopConstantMargin());
                    // Free space is the new extent minus the spacing on both sides and the nested
                    // graph size; e.g. left 0, right 100, spacing 5 on each side and width 60 give
                    // 100 - 5 - 5 - 60 = 30.
                    double a1 = newBounds.getRight() - r.getRight() - (newBounds.getLeft() + r.getLeft()) - w;
                    double b2 = newBounds.getTop() - r.getTop() - (newBounds.getBottom() + r.getBottom()) - h;
                    double al = tailor.getOriginalLeftConstantMargin(),
                            ar = tailor.getOriginalRightConstantMargin(),
                            ab = tailor.getOriginalBottomConstantMargin(),
                            at = tailor.getOriginalTopConstantMargin();
                    // The original constant margins are taken out of the free space; with 5 on
                    // each side the 30 above becomes 20, which is then split to give margins of 5
                    // + 10 = 15 on each side.
                    a1 = a1 - al - ar;
                    b2 = b2 - ab - at;
                    // Clamping keeps a node that is too small from producing negative free space
                    // or margins, so each margin stays at least its non-negative original value.
                    a1 = Math.max(0, a1);
                    b2 = Math.max(0, b2);
                    al = Math.max(0, al);
                    ar = Math.max(0, ar);
                    at = Math.max(0, at);
                    ab = Math.max(0, ab);
                    // Divide out unused space
                    tailor.setLeftConstantMarginInternal(al + a1 / 2);
                    tailor.setRightConstantMarginInternal(ar + a1 / 2);
                    tailor.setBottomConstantMarginInternal(ab + b2 / 2);
                    tailor.setTopConstantMarginInternal(at + b2 / 2);

                    // The node is placed first, then fitted to its nested graph's frame, so the
                    // frame stays inside it when the new bounds fall short by rounding.
                    node.setBounds(newBounds);
                    nm.updateOnNestedGraphBoundsChange(node);
                } else {
                    node.setBounds(newBounds);
                }
                break;
            } // node
            case 1: { // connector
                // The owner's bounds are applied first, then the connector is moved to this box's
                // center.
                if (this.modified || this.type == TYPE_ORDERED || this.type == TYPE_UNORDERED) {
                    this.owner.applyToGraph();
                    ((TSConnector) this.graphObject).setCenter(this.getCenter());
                }
                break;
            }//connector
            case 2: {
                break;
            } // graph
            default: {
                return -1;
            }
        }
        return 0;
    }


    /**
     * Gets the position of the given side (0 to 3); the top and right
     * sides are negated.
     */
    public double getSideEdge(final int side) {
        // Indices 0 to 3 are left, top, right, bottom, and each value grows as that side moves
        // inward. For a box 0..10 by 0..4 this gives 0, -4, -10, 0, and getOppositeSideEdge minus
        // getSideEdge yields the width or height.
        switch (side) {
            case 0:
                return this.left;
            case 1:
                return -this.top;
            case 2:
                return -this.right;
            case 3:
                return this.bottom;
            default:
                TSSystem.tsAssert(false);
        }
        return 0.0;
    }


    /**
     * Gets the position of the side opposite to the given one (0 to 3);
     * the bottom and left sides are negated.
     */
    public double getOppositeSideEdge(final int side) {
        // Same index meaning as getSideEdge; for side 1 the box above gives -bottom = 0 against
        // -top = -4, a difference of 4, the height.
        switch (side) {
            case 0:
                return this.right;
            case 1:
                return -this.bottom;
            case 2:
                return -this.left;
            case 3:
                return this.top;
            default:
                TSSystem.tsAssert(false);
        }
        return 0.0;
    }

    /**
     * Indices here are 0 top, 1 right, 2 bottom, 3 left, the numbering snapToNearestSide returns,
     * and each value grows as the side moves outward. For the box 0..10 by 0..4 the results are 4,
     * 10, 0, 0; an unknown index asserts and yields 0.
     */
    public double getSideValue(final int side) {
        double ret = 0.0;
        switch (side) {
            case 0:
                ret = this.top;
                break;
            case 1:
                ret = this.right;
                break;
            case 2:
                ret = -this.bottom;
                break;
            case 3:
                ret = -this.left;
                break;
            default:
                TSSystem.tsAssert(false);
        }
        return ret;
    }


    /**
     * Gets the width of the connector or graph; for nodes, the vertical
     * extent of the box.
     */
    public double getWidth2() {
        if (this.isConnector()) {
            return ((TSConnector) this.graphObject).getWidth();
        }
        if (this.isGraph()) {
            return ((TSDGraph) this.graphObject).getWidth();
        }
        // For a node box 0..10 wide and 0..4 tall this returns 4, while getHeight2 returns 10.
        return this.top - this.bottom;
    }


    /**
     * Gets the height of the connector or graph; for nodes, the horizontal
     * extent of the box.
     */
    public double getHeight2() {
        if (this.isConnector()) {
            return ((TSConnector) this.graphObject).getHeight();
        }
        if (this.isGraph()) {
            return ((TSDGraph) this.graphObject).getHeight();
        }
        return this.right - this.left;
    }


    public void clampPoint(final TSPoint point) {
        // Each coordinate is clamped separately against the horizontal and vertical range of the
        // box.
        point.setX(RoutingGeometry.clamp(point.getX(), this.left, this.right));
        point.setY(RoutingGeometry.clamp(point.getY(), this.bottom, this.top));
    }


    /**
     * Moves the point onto the nearest side allowed by the flags
     * (8: top, 2: right, 4: bottom, 1: left) and returns that side,
     * or -1 if none was allowed.
     */
    public int snapToNearestSide(TSPoint np, final int flags) {
        // Bit 8 maps to side 0 (top), 2 to 1 (right), 4 to 2 (bottom), 1 to 3 (left). Comparisons
        // are strict, so ties keep the side checked first. In a box 0..10 by 0..10, the point (2,
        // 7) with flags 15 has distance 3 to the top and 2 to the left, so x becomes 0 and 3 is
        // returned. Distances are signed, so a point outside past a side gives a negative distance
        // that wins.
        int side = -1;
        double dist = 1e200;
        if ((flags & 8) != 0 && this.top - np.getY() < dist) {
            dist = this.top - np.getY();
            side = 0;
        }
        if ((flags & 2) != 0 && this.right - np.getX() < dist) {
            side = 1;
            dist = this.right - np.getX();
        }
        if ((flags & 4) != 0 && np.getY() - this.bottom < dist) {
            side = 2;
            dist = np.getY() - this.bottom;
        }
        if ((flags & 1) != 0 && np.getX() - this.left < dist) {
            side = 3;
            dist = np.getX() - this.left;
        }
        switch (side) {
            case 0:
                np.setY(this.top);
                break;
            case 1:
                np.setX(this.right);
                break;
            case 2:
                np.setY(this.bottom);
                break;
            case 3:
                np.setX(this.left);
                break;
            default:
                break;
        }
        return side;
    }


    public void clampBounds(double minX, double minY, double maxX, double maxY) {
        // Each coordinate is clamped into its allowed range, e.g. a left of -5 with minX 0 becomes
        // 0; setBounds2 then syncs the polygon and marks the box modified.
        this.left = Math.max(Math.min(this.left, maxX), minX);
        this.right = Math.max(Math.min(this.right, maxX), minX);
        this.bottom = Math.max(Math.min(this.bottom, maxY), minY);
        this.top = Math.max(Math.min(this.top, maxY), minY);
        this.setBounds2(this.left, this.bottom, this.right, this.top);
    }


    /**
     * Builds the four-sided polygon of this box.
     */
    public SegmentCycle buildShape() {
        // Sides are added left, top, right, bottom and the cycle is closed by validate; the size
        // is attached only when a graph object exists, since getSize2 may read it.
        SegmentCycle result = new SegmentCycle();
        result.addSegment(new TSPoint(this.left, this.bottom), new TSPoint(this.left, this.top), new Direction(0));
        result.addSegment(new TSPoint(this.left, this.top), new TSPoint(this.right, this.top), new Direction(1));
        result.addSegment(new TSPoint(this.right, this.top), new TSPoint(this.right, this.bottom), new Direction(2));
        result.addSegment(new TSPoint(this.right, this.bottom), new TSPoint(this.left, this.bottom), new Direction(3));
        result.validate();
        if (this.graphObject != null) {
            result.setSize(this.getSize2());
        }
        return result;
    }

    /**
     * The top side maps to the upper boundary and the other three sides to the lower one; a
     * segment not from this polygon gives null.
     */
    public SweepEvent getBoundaryFor(final OrientedSegment os) {
        if (this.polygon.getSecondSide() == os) {
            return this.upperBoundary;
        }
        if (this.polygon.getThirdSide() == os) {
            return this.lowerBoundary;
        }
        if (this.polygon.getFourthSide() == os) {
            return this.lowerBoundary;
        }
        if (this.polygon.getFirstSide() == os) {
            return this.lowerBoundary;
        }
        return null;
    }


    public void applyConstraints() {
        switch (this.type) {
            case TYPE_ORDERED:
                // initSegments seeds the list with this box's own sides, so the constraint
                // segments come after them.
                this.initSegments();
                if (this.leftSegment != null) {
                    this.addSegment(this.leftSegment);
                }
                if (this.rightSegment != null) {
                    this.addSegment(this.rightSegment);
                }
                break;
            case TYPE_FULL:
                // owner2 is the owner given to setOwner, which updateOwnerAndDepth never changes,
                // so the sides go to that box even after the owner chain is lifted.
                this.owner2.addSegmentsFrom(this);
                break;
            default:
                break;
        } // switch
    }

    /**
     * Sets the cross ratios of the polygon sides from the routing margins
     * and, for nodes, from the connectors inside the node.
     */
    public void computeMargins(OrthogonalRouter os) {
        // Graph boxes keep all four margins at 0. For connectors each side gets half the connector
        // size plus the horizontal spacing, e.g. width 6 and spacing 4 give 7 left and right. For
        // nodes the margins are stored as cross ratios of the polygon sides.
        double l = 0, r = 0, b = 0, t = 0;
        double nlm = os.getOptions().getNodeSpacing(), eem = os.getOptions().getEdgeSpacing(),
                slm = os.getOptions().getHorizontalSpacing(), wwm = os.getOptions().getVerticalSpacing();

        if (this.isConnector()) {
            l = this.getWidth2() / 2 + slm;
            r = this.getWidth2() / 2 + slm;
            b = this.getHeight2() / 2 + slm;
            t = this.getHeight2() / 2 + slm;
        } else if (this.isNode()) {
            TSDNode node = (TSDNode) this.graphObject;
            // Node boxes start from node spacing left and right and edge spacing top and bottom,
            // then widen for the connectors below.
            l = nlm;
            r = nlm;
            b = eem;
            t = eem;
            for (TSConnector conn : (List<TSConnector>) (List) node.connectors()) {
                // Only non-routable connectors centered inside the box push the margins out, so
                // the margin covers their extent plus spacing.
                if (os.routingContext.isRoutable(conn) || !this.containsPoint(conn.getCenter())) {
                    continue;
                }
                TSConstRect rect = conn.getBounds();
                // e.g. a box left of 10 and a connector left of 6 with spacing 2 need 10 - (6 - 2)
                // = 6 if that exceeds the current margin.
                l = Math.max(this.left - (rect.getLeft() - slm), l);
                r = Math.max(rect.getRight() + slm - this.right, r);
                b = Math.max(this.bottom - (rect.getBottom() - wwm), b);
                t = Math.max(rect.getTop() + wwm - this.top, t);
            } // for
        }
        SegmentCycle rs = (SegmentCycle) this.getLayoutInfo();
        rs.getFirstSide().setCrossRatioB(l);
        rs.getThirdSide().setCrossRatioA(r);
        rs.getSecondSide().setCrossRatioA(t);
        rs.getFourthSide().setCrossRatioB(b);

    }


    /**
     * Collects the segments of the polygon and of the added boxes.
     * For nodes all segments of the added boxes are included; for graphs only
     * the first and last vertical and horizontal segments in the given order.
     * Returns null if no segments were added and the side is 0.
     */
    public List collectSegments(final SegmentOrder so) {
        // The polygon sides always come first. Node boxes then add every segment of each collected
        // item. Graph boxes add only the extreme segments, and connector boxes add nothing more.
        RoutingSegment left = null,
                bot = null,
                right = null,
                top = null;
        int l = 0,
                b = 0,
                r = 0,
                t = 0;
        // A box with no collected segments and side 0 contributes nothing, signalled by null
        // rather than an empty list.
        if (this.segments == null && super.side == 0) {
            return null;
        }

        List result = new LinkedList();
        result.addAll(this.polygon.getSegments());

        if (this.segments != null) {
            Iterator oit = this.segments.iterator();
            while (oit.hasNext()) {
                PortBounds obj = (PortBounds) oit.next();
                RoutingShape rs = obj.getLayoutInfo();
                switch (this.mode) {
                    case 0:
                        result.addAll(rs.getSegments());
                        break;
                    case 2: { // _Must_ insert on torder, not directly.
                        Iterator segIt = rs.getSegments().iterator();
                        while (segIt.hasNext()) {
                            RoutingSegment rseg = (RoutingSegment) segIt.next();
                            int order = so.getSegmentOrder(rseg);
                            if (rseg.isVertical()) {
                                // Strict comparisons keep the first segment seen on equal orders.
                                // With vertical orders 3, 7 and 5, left gets 3 and right gets 7; a
                                // single vertical segment becomes both left and right and is added
                                // twice.
                                if (left == null || l > order) {
                                    left = rseg;
                                    l = order;
                                }
                                if (right == null || r < order) {
                                    right = rseg;
                                    r = order;
                                }
                            } else if (rseg.isHorizontal()) {
                                if (bot == null || b > order) {
                                    bot = rseg;
                                    b = order;
                                }
                                if (top == null || t < order) {
                                    top = rseg;
                                    t = order;
                                }
                            } else {
                                TSSystem.tsAssert(false);
                            }
                        } // while
                        break;
                    }
                    default:
                        break;
                }
            } // while
            if (left != null) {
                result.add(left);
            }
            if (right != null) {
                result.add(right);
            }
            if (bot != null) {
                result.add(bot);
            }
            if (top != null) {
                result.add(top);
            }
        }
        return result;
    }

    /**
     * Creates the lower and upper sweep events of this box and stores them
     * in <code>lowerBoundary</code> and <code>upperBoundary</code>.
     */
    public List createBoundaries(final SegmentOrder so) {
        // The returned list holds the upper event first, then the lower one. The polygon must
        // exist, which the constructors ensure through setOwner.
        List result = new LinkedList();
        SweepEvent bottom = new SweepEvent();
        SweepEvent top = new SweepEvent();
        this.upperBoundary = top;
        this.lowerBoundary = bottom;
        result.add(top);
        result.add(bottom);

        bottom.leftEdge = new RouteSegment();
        bottom.rightEdge = new RouteSegment();
        top.leftEdge = new RouteSegment();
        top.rightEdge = new RouteSegment();

        // The lower event spans the box horizontally at the bottom coordinate and carries the
        // environment as weight, e.g. 1 for a node; the upper event carries its negation.
        bottom.minimum = this.left;
        bottom.maximum = this.right;
        bottom.position = this.bottom;
        bottom.owner = this;
        bottom.weight = this.environment;
        bottom.order = so.getSegmentOrder(this.polygon.getFourthSide());

        // Each edge's parent is the matching edge of the other event, so the left edges of both
        // events point to each other, as do the right edges.
        bottom.leftEdge.parent = top.leftEdge;
        bottom.leftEdge.terminal = bottom;
        // Level is +1 on the lower event and -1 on the upper; index is +1 for left edges and -1
        // for right edges.
        bottom.leftEdge.level = 1;
        bottom.leftEdge.index = 1;
        bottom.leftEdge.startCoord = bottom.minimum;
        bottom.leftEdge.endCoord = bottom.position;
        bottom.leftEdge.track = this;
        bottom.leftEdge.pathInfo = null;
        // An edge's order is that of its vertical side, and its state is the order of the
        // horizontal side of its event.
        bottom.leftEdge.order = so.getSegmentOrder(this.polygon.getFirstSide());
        bottom.leftEdge.state = so.getSegmentOrder(this.polygon.getFourthSide());

        bottom.rightEdge.parent = top.rightEdge;
        bottom.rightEdge.terminal = bottom;
        bottom.rightEdge.level = 1;
        bottom.rightEdge.index = -1;
        bottom.rightEdge.startCoord = bottom.maximum;
        bottom.rightEdge.endCoord = bottom.position;
        bottom.rightEdge.track = this;
        bottom.rightEdge.pathInfo = null;
        bottom.rightEdge.order = so.getSegmentOrder(this.polygon.getThirdSide());
        bottom.rightEdge.state = so.getSegmentOrder(this.polygon.getFourthSide());

        top.minimum = this.left;
        top.maximum = this.right;
        top.position = this.top;
        top.owner = this;
        top.weight = -this.environment;
        top.order = so.getSegmentOrder(this.polygon.getSecondSide());

        top.leftEdge.parent = bottom.leftEdge;
        top.leftEdge.terminal = top;
        top.leftEdge.level = -1;
        top.leftEdge.index = 1;
        top.leftEdge.startCoord = top.minimum;
        top.leftEdge.endCoord = top.position;
        top.leftEdge.track = this;
        top.leftEdge.pathInfo = null;
        top.leftEdge.order = so.getSegmentOrder(this.polygon.getFirstSide());
        top.leftEdge.state = so.getSegmentOrder(this.polygon.getSecondSide());

        top.rightEdge.parent = bottom.rightEdge;
        top.rightEdge.terminal = top;
        top.rightEdge.level = -1;
        top.rightEdge.index = -1;
        top.rightEdge.startCoord = top.maximum;
        top.rightEdge.endCoord = top.position;
        top.rightEdge.track = this;
        top.rightEdge.pathInfo = null;
        top.rightEdge.order = so.getSegmentOrder(this.polygon.getThirdSide());
        top.rightEdge.state = so.getSegmentOrder(this.polygon.getSecondSide());

        // Each edge's left region is its event's horizontal side and its right region is the
        // vertical side it runs along.
        bottom.leftEdge.leftRegion = this.polygon.getFourthSide();
        bottom.rightEdge.leftRegion = this.polygon.getFourthSide();
        top.leftEdge.leftRegion = this.polygon.getSecondSide();
        top.rightEdge.leftRegion = this.polygon.getSecondSide();
        top.leftEdge.rightRegion = this.polygon.getFirstSide();
        bottom.leftEdge.rightRegion = this.polygon.getFirstSide();
        top.rightEdge.rightRegion = this.polygon.getThirdSide();
        bottom.rightEdge.rightRegion = this.polygon.getThirdSide();
        // The SegmentOrder must rank the top above the bottom and the left side before the right,
        // or these assertions fail.
        TSSystem.tsAssert(top.order > bottom.order, "Error in ordering (PolygonShape)");
        TSSystem.tsAssert(top.leftEdge.order < top.rightEdge.order, "Error in ordering (PolygonShape)");
        TSSystem.tsAssert(bottom.leftEdge.order < bottom.rightEdge.order, "Error in ordering (PolygonShape)");

        return result;
    }


    /**
     * A box with an owner must have its own boundaries whenever the owner's exist, since both are
     * read. The owner's boundaries must strictly enclose this box's in every order: left edge
     * lower, right edge higher, upper event higher, lower event lower.
     */
    public void checkOrdering() {
        if (super.owner == null) {
            return;
        }
        if (((OrthogonalBox) super.owner).upperBoundary != null) {
            TSSystem.tsAssert(((OrthogonalBox) super.owner).upperBoundary.leftEdge.order < this.upperBoundary.leftEdge.order);
            TSSystem.tsAssert(((OrthogonalBox) super.owner).upperBoundary.rightEdge.order > this.upperBoundary.rightEdge.order);
            TSSystem.tsAssert(((OrthogonalBox) super.owner).upperBoundary.order > this.upperBoundary.order);
        }
        if (((OrthogonalBox) super.owner).lowerBoundary != null) {
            TSSystem.tsAssert(((OrthogonalBox) super.owner).lowerBoundary.leftEdge.order < this.lowerBoundary.leftEdge.order);
            TSSystem.tsAssert(((OrthogonalBox) super.owner).lowerBoundary.rightEdge.order > this.lowerBoundary.rightEdge.order);
            TSSystem.tsAssert(((OrthogonalBox) super.owner).lowerBoundary.order < this.lowerBoundary.order);
        }
    }

    /**
     * Moves the owner up until it encloses this box in the ordering,
     * then recomputes the depth.
     */
    public void updateOwnerAndDepth() {
        if (super.owner == null) {
            return;
        }

        // While the owner's upper boundary or lower-event order fails to strictly enclose this
        // box, the box moves one level up. Unlike checkOrdering, the lower event's edge orders are
        // not compared. This and every owner visited need boundaries already.
        while (super.owner != null
                && (this.upperBoundary.order >= ((OrthogonalBox) super.owner).upperBoundary.order
                || this.upperBoundary.leftEdge.order <= ((OrthogonalBox) super.owner).upperBoundary.leftEdge.order
                || this.upperBoundary.rightEdge.order >= ((OrthogonalBox) super.owner).upperBoundary.rightEdge.order
                || this.lowerBoundary.order <= ((OrthogonalBox) super.owner).lowerBoundary.order)) {
            super.owner = ((PortBounds) super.owner).owner;
            // A box lifted out of its owner without a move constraint no longer contributes its
            // own ordered segments and becomes TYPE_FULL.
            if (this.rightSegment == null && this.leftSegment == null) {
                this.type = TYPE_FULL;
            }
            if (super.owner == null) {
                TSSystem.tsAssert(false, "Eroor - box out of host graph bounds");
            }
        }
        if (super.owner != null) {
            this.depth = ((OrthogonalBox) super.owner).depth + 1;
        } else {
            this.depth = 0;
        }
    }


    /**
     * Pairs the left side with the right and the bottom with the top, so the polygon must exist.
     */
    public List getLinePairs() {
        List result = new ArrayList();
        SegmentCycle poly = this.getPolygon();
        TSSystem.tsAssert(poly != null);
        result.add(new EndpointPair(poly.getFirstSide(), poly.getThirdSide()));
        result.add(new EndpointPair(poly.getFourthSide(), poly.getSecondSide()));
        return result;
    }


    public OrthogonalBox findCommonAncestor(final OrthogonalBox rb) {
        // The deeper box is lifted to the other's depth, then both step up together until they
        // meet. For depths 3 and 1, this box moves up twice before the joint walk. Null is
        // returned when the chains never meet.
        OrthogonalBox op2 = this, pb2 = rb;
        while (pb2 != null && pb2.depth > op2.depth) {
            pb2 = (OrthogonalBox) pb2.owner;
        }
        while (op2 != null && op2.depth > pb2.depth) {
            op2 = (OrthogonalBox) op2.owner;
        }
        while (pb2 != null && op2 != null && pb2 != op2) {
            pb2 = (OrthogonalBox) pb2.owner;
            op2 = (OrthogonalBox) op2.owner;
        }
        return pb2;
    }


    /**
     * Only an exactly zero extent counts, as for a connector box right after construction.
     */
    public boolean isPoint() {
        return (Math.abs(this.right - this.left) == 0.0 && Math.abs(this.top - this.bottom) == 0.0);
    }

    public void setMoveConstraint(final Direction dir) {
        // The box must sit in an owner box that itself has an owner, as a connector inside a node
        // inside a graph.
        TSSystem.tsAssert(super.owner != null, "Error - movable connector outside owner node");
        TSSystem.tsAssert(((PortBounds) super.owner).owner != null, "Error - node has no owner");
        OrthogonalBox ownerBounds = (OrthogonalBox) super.owner;
        // TYPE_ORDERED makes applyConstraints add the chosen side and lets applyToGraph write the
        // connector center back.
        this.type = TYPE_ORDERED;
        // A vertical direction binds leftSegment to the owner's top or bottom side; a horizontal
        // one binds rightSegment to its right or left side. A direction that is neither keeps both
        // segments unchanged.
        if (dir.isVertical()) {
            if (dir.isIncreasing()) {
                this.leftSegment = ownerBounds.getPolygon().getSecondSide();
            } else {
                this.leftSegment = ownerBounds.getPolygon().getFourthSide();
            }
            this.rightSegment = null;
        } else if (dir.isHorizontal()) {
            if (dir.isIncreasing()) {
                this.rightSegment = ownerBounds.getPolygon().getThirdSide();
            } else {
                this.rightSegment = ownerBounds.getPolygon().getFirstSide();
            }
            this.leftSegment = null;
        }
        this.modified = true;
    }


    /**
     * Marks this box as modified.
     */
    public void markModified() {
        this.modified = true;
    }


    /**
     * Adds all segments in the given box to'this' box.
     */
    public void addSegmentsFrom(final OrthogonalBox ob) {
        // The other box's polygon is built on demand by getLayoutInfo, so this works before that
        // box was ever laid out.
        this.addSegments(ob.getLayoutInfo().getSegments());
    }


    /**
     * Adds the given list of segments to this box.
     *
     * @param seglist <code>List</code> containing the segments to be added to this box.
     */
    public void addSegments(final List seglist) {
        Iterator segit = seglist.iterator();
        while (segit.hasNext()) {
            this.addSegment((OrientedSegment) segit.next());
        }
    }


    // Initializes the segment list on first use to avoid null pointer errors.
    public void addSegment(final OrientedSegment seg) {
        // The first call creates the list and seeds it with this box's own sides. The nested
        // addSegment calls see the list already present, so the seeding runs only once. The given
        // segment always comes after the sides.
        if (this.segments == null) {
            this.segments = new LinkedList();
            this.addSegmentsFrom(this);
        }
        this.segments.add(seg);
    }

    /**
     * Same seeding as addSegment, without appending anything; a list that already exists is kept
     * as is.
     */
    public void initSegments() {
        if (this.segments == null) {
            this.segments = new LinkedList();
            this.addSegmentsFrom(this);
        }
    }

    /**
     * Builds the polygon on first use, sets both owner references, and drops any collected
     * segments. Boxes deeper than one level become TYPE_FULL: a node in the root graph has depth 1
     * and keeps its type, while a connector in that node has depth 2. A null owner leaves depth
     * unchanged.
     */
    public void setOwner(OrthogonalBox b2) {
        if (this.polygon == null) {
            this.polygon = this.buildShape();
        }
        super.owner = b2;
        this.owner2 = b2;
        this.segments = null;

        if (super.owner != null) {
            this.depth = ((OrthogonalBox) super.owner).depth + 1;
            if (this.depth > 1) {
                this.type = TYPE_FULL;
            }
        }
    }

    /**
     * Adds environments along the owner chain including this box; a connector in a node in a graph
     * gives 1 + 1 - 1 = 1.
     */
    public double sumEnvironment() {
        double ret = 0;
        OrthogonalBox b2 = this;
        while (b2 != null) {
            ret += b2.environment;
            b2 = (OrthogonalBox) b2.owner;
        }
        return ret;
    }


    /**
     * Tests if the box contains another box.
     *
     * @param box <code>OrthogonalBox</code> to be tested for containment.
     * @return <code>true</code> If the box contains the other box;
     *         <code>false</code> otherwise.
     */
    public boolean containsBox(OrthogonalBox box) {
        // Bounds are compared inclusively, so two equal boxes contain each other.
        return (box.left >= this.left && box.right <= this.right && box.bottom >= this.bottom && box.top <= this.top);
    }

    public boolean containsPoint(final TSConstPoint tp) {
        return (tp.getX() >= this.left && tp.getX() <= this.right
                && tp.getY() >= this.bottom && tp.getY() <= this.top);
    }

    /**
     * Strict on every side: a point on the left edge is contained by containsPoint but not here,
     * and a point box has no interior.
     */
    public boolean containsPointInterior(final TSConstPoint tp) {
        return (tp.getX() > this.left && tp.getX() < this.right
                && tp.getY() > this.bottom && tp.getY() < this.top);
    }


    /**
     * Tests if the box crosses the given orientedSegment.
     * Does not include segments that lie along the edge of the box.
     */
    public boolean crossesSegment(final OrientedSegment os) {
        // The strict overlap test ignores segments along an edge. In a box 0..10 by 0..10, a
        // vertical segment at x = 0 does not cross it. A horizontal one at y = 5 from x = -5 to 5
        // does.
        TSPoint p0 = new TSPoint(), p1 = new TSPoint();
        os.copyStartPoint(p0);
        os.copyEndPoint(p1);
        return this.overlapsSegment(p0, p1);
    }

    private boolean overlapsSegment(final TSPoint p0, final TSPoint p1) {
        double minX = Math.min(p0.getX(), p1.getX());
        double maxX = Math.max(p0.getX(), p1.getX());
        double minY = Math.min(p0.getY(), p1.getY());
        double maxY = Math.max(p0.getY(), p1.getY());

        return (minX < this.right) && (maxX > this.left)
                && (minY < this.top) && (maxY > this.bottom);
    }

    /**
     * Builds the polygon lazily, so the layout info is available even before setOwner.
     */
    public RoutingPath getLayoutInfo() {
        if (this.polygon == null) {
            this.polygon = this.buildShape();
        }
        return this.polygon;
    }

    public SegmentCycle getPolygon() {
        return (SegmentCycle) this.getLayoutInfo();
    }


    /**
     * Midpoint of the box; applyToGraph moves a connector here.
     */
    public TSConstPoint getCenter() {
        return new TSConstPoint((this.left + this.right) / 2.0, (this.bottom + this.top) / 2.0);
    }

    public TSRect toRect() {
        return new TSRect(this.left, this.bottom, this.right, this.top);
    }


    public TSRect getAbsoluteBounds() {
        TSDGraph graph;
        TSRect r = null;
        // Only graph boxes with an owner produce a rectangle; all others return null.
        if (this.isGraph() && this.owner2 != null) {
            graph = (TSDGraph) this.graphObject;
            r = new TSRect(graph.getBounds());
            TSConstRect b2 = graph.getFrameBounds();
            // The graph bounds are shifted by the box offset from the frame, e.g. frame left 10
            // and box left 25 move them right by 15.
            r.moveBy(this.left - b2.getLeft(), this.bottom - b2.getBottom());
        }
        return r;
    }


    public double distanceTo(OrthogonalBox b) {
        // A null box counts as 1e200 away.
        if (b == null) {
            return 1e200;
        }

        double la = this.left, ra = this.right, ba = this.bottom, ta = this.top, lb = b.left, rb = b.right, bb = b.bottom, tb = b.top;

        double dist = 1e200;
        double distx = 1e200, disty = 1e200;


        // distx is the smallest gap between any pair of vertical sides and disty between any pair
        // of horizontal sides; overlapping ranges on one axis reduce the result to the other axis.
        // For A 0..10 by 0..10 and B 15..20 by 3..6, distx is 5 and disty 3, and the y ranges
        // overlap, so the result is min(8, 5) = 5.
        distx = Math.min(Math.min(Math.abs(la - lb), Math.abs(la - rb)),
                Math.min(Math.abs(ra - lb), Math.abs(ra - rb)));
        disty = Math.min(Math.min(Math.abs(ba - bb), Math.abs(ba - tb)),
                Math.min(Math.abs(ta - bb), Math.abs(ta - tb)));
        dist = distx + disty;
        if (ra > lb && la < rb) {
            dist = Math.min(dist, disty);
        }
        if (ta > bb && ba < tb) {
            dist = Math.min(dist, distx);
        }


        return dist;
    }

    /**
     * Prints one line with the box id, corners, mode, depth, environment and owner id to standard
     * output; graphObject must still be set.
     */
    public void reset() {
        System.out.print("TBox");
        System.out.print(" Id:" + this.graphObject.getID());
        System.out.print(" X0,Y0: " + this.left + "," + this.bottom);
        System.out.print(" X1,Y1: " + this.right + "," + this.top);
        System.out.print(" Mode: " + this.mode);
        System.out.print(" Depth: " + this.depth);
        System.out.print(" Environment: " + this.environment);
        System.out.print(" Owner:");
        if (super.owner == null) {
            System.out.print("null");
        } else {
            System.out.print(((OrthogonalBox) super.owner).graphObject.getID());
        }
        System.out.println();
    }


    /**
     * To allow garbage collection, null references that refer to other
     * graph objects.
     */
    public void reset2() {
        // Only the graph object and collected segments are dropped; the polygon, owners and
        // boundaries stay referenced.
        this.graphObject = null;
        if (this.segments != null) {
            this.segments.clear();
        }
        this.segments = null;
    }
}
