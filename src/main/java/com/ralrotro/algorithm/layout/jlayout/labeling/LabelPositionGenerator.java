package com.ralrotro.algorithm.layout.jlayout.labeling;

import com.ralrotro.algorithm.layout.jlayout.algorithms.DrawingLayoutAlgorithm;
import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSConnectorLabel;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSEdgeLabel;
import com.ralrotro.drawing.TSGEdge;
import com.ralrotro.drawing.TSLabel;
import com.ralrotro.drawing.TSNodeLabel;
import com.ralrotro.drawing.TSPEdge;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSConstSegment;
import com.ralrotro.drawing.geometry.TSRect;
import com.ralrotro.graph.TSGraphObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Generates candidate positions for connector, node and edge labels.
 */
class LabelPositionGenerator extends DrawingLayoutAlgorithm {

    // =============================================================================
    //  MEMBERS:                           Grouped by member type and alphabetically 
    // =============================================================================

    //
    // STATIC VARIABLES:
    //

    /**
     * Used to denote the 'DIRECTION_HORIZONTAL' direction.
     */
    private static final int DIRECTION_HORIZONTAL = 0;

    /**
     * Denotes the 'DIRECTION_VERTICAL' direction.
     */
    private static final int DIRECTION_VERTICAL = 1;

    /**
     * Denotes the 'DIRECTION_DIAGONAL' direction.
     */
    private static final int DIRECTION_DIAGONAL = 2;

    /**
     * Denotes the 'DIRECTION_ANTI_DIAGONAL' direction.
     */
    private static final int DIRECTION_ANTI_DIAGONAL = 3;

    /**
     * The number of random samples per side in node labeling.
     */
    private static final int SAMPLES_PER_SIDE = 2;

    /**
     * The number of random samples per node label.
     */
    private static final int SAMPLES_PER_LABEL = 8;

    /**
     * The maximum number of samples per edge, as a factor of the number
     * of labels on that edge.
     */
    private static final int MAX_SAMPLES_FACTOR = 10;

    /**
     * The sample budget (total number on all edges) in edge labeling.
     */
    private static final int SAMPLE_BUDGET = 2000;

    /**
     * The factor that is multiplied with the average label dimensions
     * to determine the appropriate label margin.
     */
    private static final double MARGIN_FACTOR = 2.0 / 19.0;

    //
    // INSTANCE VARIABLES:
    //

    /**
     * The random number generator.
     */
    private Random random;

    /**
     * The number of edge labels in the drawing.
     */
    private int edgeLabelCount;

    /**
     * The edges that have labels, in order of their first label.
     */
    private List edgesWithLabels;

    /**
     * A hash map containing all edge labels
     * (mapped by edge).
     */
    private Map labelsByEdge;

    /**
     * The labeling context.
     */
    private LabelingContext labelingModel;

    /**
     * The generated candidate positions.
     */
    private LabelLayoutResult placements;

    /**
     * The margin around labels.
     */
    private double labelMargin;


    // =============================================================================
    //  METHODS:                                                     Grouped by type
    // =============================================================================

    protected void run() {
        
        // Initialize.
        labelingModel = (LabelingContext)getContext();
        placements = new LabelLayoutResult();

        // Initialize the random generator with a fixed seed.
        random = new Random(0);
        
        // The margin must be set before any candidates are made, because every padded size reads
        // labelMargin.
        computeLabelMargin();
        
        // Place the edge labels.
        placeEdgeLabels();

        // Node labels draw from the seeded generator in label-list order, so the same input always
        // yields the same candidates. Edge labels fall through both branches here because
        // placeEdgeLabels already handled them.
        Iterator labels = labelingModel.getLabels().iterator();
        Object currentLabel;

        for ( ; labels.hasNext(); ) {

            currentLabel = labels.next();

            if ( currentLabel instanceof TSConnectorLabel ) {

                // Place the connector label.
                placements.putLabelList((TSConnectorLabel)currentLabel, connectorLabelCandidates((TSConnectorLabel)currentLabel));

            } else if ( currentLabel instanceof TSNodeLabel ) {

                // Place the node label.
                placements.putLabelList((TSNodeLabel)currentLabel, nodeLabelCandidates((TSNodeLabel)currentLabel));
                
            }
        }
        
        setResult(placements);
    }


    /**
     * Returns a list of candidates for the given connector label.
     *
     * @param label The label to place.
     * @return A list of candidates for the given connector.
     */
    private List connectorLabelCandidates(TSConnectorLabel label) {
        // Corner candidates put the label center diagonally outside the connector by half its
        // padded size, with bottom below top. Region 0 yields the top corners and above, 1 the
        // bottom corners and below, 2 the left corners and left, 3 the right corners and right.
        // Region 4 yields the center only and region 5 all nine positions. Any other value yields
        // the four corners only.
        List result = new LinkedList();
        TSConnector owner = (TSConnector)((TSGraphObject)label).getOwner();

        // Determine the region for connection.
        int region = labelingModel.getConnectorRegion(label);

        // Place it on the bottom left corner.
        if ( region != 0 && region != 3 && region != 4 ) {
            result.add(new LabelRect(owner.getLeft() - paddedWidth(label) / 2, owner.getBottom() - paddedHeight(label) / 2, label));
        }

        // Place it on the top left corner.
        if ( region != 1 && region != 3 && region != 4 ) {
            result.add(new LabelRect(owner.getLeft() - paddedWidth(label) / 2, owner.getTop() + paddedHeight(label) / 2, label));
        }

        // Place it on the top right corner.
        if ( region != 1 && region != 2 && region != 4 ) {
            result.add(new LabelRect(owner.getRight() + paddedWidth(label) / 2, owner.getTop() + paddedHeight(label) / 2, label));
        }

        // Place it on the bottom right corner.
        if ( region != 0 && region != 2 && region != 4 ) {
            result.add(new LabelRect(owner.getRight() + paddedWidth(label) / 2, owner.getBottom() - paddedHeight(label) / 2, label));
        }

        // Place it below the center.
        if ( region == 1 || region == 5 ) {
            result.add(new LabelRect(owner.getCenterX(), owner.getBottom() - paddedHeight(label) / 2, label));
        }

        // Place it left of the center.
        if ( region == 2 || region == 5 ) {
            result.add(new LabelRect(owner.getLeft() - paddedWidth(label) / 2, owner.getCenterY(), label));
        }

        // Place it above the center.
        if ( region == 0 || region == 5 ) {
            result.add(new LabelRect(owner.getCenterX(), owner.getTop() + paddedHeight(label) / 2, label));
        }

        // Place it right of the center.
        if ( region == 3 || region == 5 ) {
            result.add(new LabelRect(owner.getRight() + paddedWidth(label) / 2, owner.getCenterY(), label));
        }

        // Place it on the center.
        if ( region == 4 || region == 5 ) {
            result.add(new LabelRect(owner.getCenterX(), owner.getCenterY(), label));
        }

        return result;
    }


    /**
     * Returns a list of candidates for the given node label.
     *
     * @param label The label to place.
     * @return A list of candidates for the given node label.
     */
    private List nodeLabelCandidates(TSNodeLabel label) {
        List result = null;

        // Orientation 0 samples inside NodeLabelBounds; any other value samples along the offset
        // node boundary.
        if ( labelingModel.getNodeOrientation(label) == 0 ) {
            result = rectBoundaryCandidates(label);
        } else {
            result = segmentBoundaryCandidates(label);
        }

        return result;
    }


    /**
     * Returns a list of candidates for the given node label
     * sampled within its bounds.
     *
     * @param label The label to place.
     * @return A list of candidates for the given node label.
     */
    private List rectBoundaryCandidates(TSNodeLabel label) {
        List result = new LinkedList();

        // The bounds for the label.
        TSConstRect bounds = NodeLabelBounds.nodeLabelBounds(label);

        // The bounds collapsed according to the label's region and location.
        TSConstRect portBounds = collapsedPortRect(label, bounds);

        // Add some random locations inside the bounds.
        for ( int i = 0; i < SAMPLES_PER_LABEL; i++ ) {

            // nextDouble lies in [0, 1), so random samples can reach the left and bottom sides but
            // never exactly the right or top ones. All draws come from the seeded generator in
            // call order, so reordering these steps changes the candidates.
            double x = bounds.getLeft() + (bounds.getWidth() * random.nextDouble());
            double y = bounds.getBottom() + (bounds.getHeight() * random.nextDouble());

            result.add(new LabelRect(x, y, label));
        }

        // Determine the label region and location.
        int region = labelingModel.getNodeRegion(label);
        int location = labelingModel.getNodeLocation(label);

        // Sample along the vertical borders.
        if ( region != 4 ) {
            // Region 4 skips these samples. Region 2 pins x to the left side and 3 to the right
            // side; any other region uses the vertical center line.
            for ( int i = 0; i < SAMPLES_PER_SIDE; i++ ) {

                double x = bounds.getCenterX();
                double y = bounds.getBottom() + (bounds.getHeight() * random.nextDouble());

                switch ( region ) {
                    case 2:
                        x = bounds.getLeft();

                        break;
                    case 3:
                        x = bounds.getRight();

                        break;
                    default:
                        break;
                }

                result.add(new LabelRect(x, y, label));
            }
        }

        // Sample along the horizontal borders.
        if ( location != 3 ) {
            // Location 3 skips these samples. Location 0 pins y to the top and 2 to the bottom;
            // any other location uses the horizontal center line.
            for ( int i = 0; i < SAMPLES_PER_SIDE; i++ ) {

                double x = bounds.getLeft() + (bounds.getWidth() * random.nextDouble());
                double y = bounds.getCenterY();

                switch ( location ) {
                    case 0:
                        y = bounds.getTop();

                        break;
                    case 2:
                        y = bounds.getBottom();

                        break;
                    default:
                        break;
                }

                result.add(new LabelRect(x, y, label));
            }
        }

        // Add the bottom left corner of the collapsed bounds.
        if ( region != 4 && location != 3 ) {
            // When both region and location collapse the bounds, this corner is their single
            // remaining point.
            double x = portBounds.getLeft();
            double y = portBounds.getBottom();

            result.add(new LabelRect(x, y, label));
        }

        // Add a candidate position closest to the current label position.
        if ( isClosestPointEnabled() ) {

            // Find closest point.
            TSConstPoint closestPoint = clampPointToRect(portBounds, ((TSLabel)label).getCenter());

            result.add(new LabelRect(closestPoint, label));
        }

        return result;
    }


    /**
     * Returns a list of candidates for the given node label
     * sampled along the boundary segments of its node.
     *
     * @param label The label to place.
     * @return A list of candidates for the given node label.
     */
    private List segmentBoundaryCandidates(TSNodeLabel label) {
        List result = new LinkedList();

        // Get location of the label with respect to the node.
        int location = labelingModel.getNodeLocation(label);

        // Get the boundary segments of the node.
        List boundary = boundarySegments(label);

        Iterator segments = boundary.iterator();

        for ( ; segments.hasNext(); ) {

            TSConstSegment segment = (TSConstSegment)segments.next();

            // Add some random locations on the boundary segment.
            for ( int i = 0; i < SAMPLES_PER_SIDE; i++ ) {

                double x = segment.getX1() + ((segment.getX2() - segment.getX1()) * random.nextDouble());
                double y = segment.getY1() + ((segment.getY2() - segment.getY1()) * random.nextDouble());

                result.add(new LabelRect(x, y, label));
            }

            // Find closest point.
            if ( isClosestPointEnabled() ) {
                TSConstPoint closestPoint = clampPointToSegment(segment, ((TSLabel)label).getCenter());

                result.add(new LabelRect(closestPoint, label));
            }

            // Add the appropriate snap-to position.
            TSConstPoint snapTo = null;

            // Location 0 and 5 snap to the upper or right end (X2, Y2), 2 and 4 to the lower or
            // left end, 1 and 3 to the midpoint.
            switch ( location ) {
                case 0:
                case 5:
                    snapTo = new TSConstPoint(segment.getX2(), segment.getY2());

                    break;
                case 2:
                case 4:
                    snapTo = new TSConstPoint(segment.getX1(), segment.getY1());

                    break;
                case 1:
                case 3:
                    snapTo = new TSConstPoint((segment.getX1() + segment.getX2()) / 2, (segment.getY1() + segment.getY2()) / 2);

                    break;
                default:
                    break;
            }

            // add the candidate
            result.add(new LabelRect(snapTo, label));
        }

        return result;
    }


    /**
     * Collapses the given bounds according to the label's region
     * and location.
     *
     * @param label The label.
     * @param bounds The bounds for the label.
     * @return The collapsed bounds.
     */
    private TSRect collapsedPortRect(TSNodeLabel label, TSConstRect bounds) {
        TSRect buffer = new TSRect(bounds);

        // Region 2 and 3 shrink the width onto the left or right side, and region 5 sets it to
        // zero. Location 0 and 2 shrink the height onto the top or bottom, and location 1 sets it
        // to zero. Other values keep that dimension.
        switch ( labelingModel.getNodeRegion(label) ) {
            case 2:
                buffer.setRight(buffer.getLeft());

                break;
            case 3:
                buffer.setLeft(buffer.getRight());

                break;
            case 5:
                buffer.setWidth(0);

                break;
            default:
                break;
        }

        switch ( labelingModel.getNodeLocation(label) ) {
            case 0:
                buffer.setBottom(buffer.getTop());

                break;
            case 1:
                buffer.setHeight(0);

                break;
            case 2:
                buffer.setTop(buffer.getBottom());

                break;
            default:
                break;
        }

        return buffer;
    }


    /**
     * Returns the boundary segments around the owner node of the
     * given label, offset by half the padded label size. The label
     * center may be placed on these segments.
     *
     * @param label The current label.
     * @return A list of segments along which the label may be placed.
     */
    private List boundarySegments(TSNodeLabel label) {
        // Each segment lies half the padded label size outside a node side and extends the same
        // amount past both corners. A label center on it keeps the label touching the node from
        // outside, corners included. Every segment runs from its lower or left end to its upper or
        // right end, which clampPointToSegment and the snap positions depend on. Regions 0 to 3
        // give the top, bottom, left or right side. For region 4, location 0 gives top only, 2
        // bottom only, 4 left only, 5 right only, and other values all four sides.
        List segments = new LinkedList();
        TSDNode owner = (TSDNode)((TSGraphObject)label).getOwner();

        // Determine the location of the label.
        int region = labelingModel.getNodeRegion(label);
        int location = labelingModel.getNodeLocation(label);

        // Add the appropriate boundary elements.
        if ( region == 2 || (region == 4 && location != 2 && location != 0 &&
                location != 5) ) {
            segments.add(new TSConstSegment(owner.getLeft() - paddedWidth(label) / 2, owner.getBottom() - paddedHeight(label) / 2,
                    owner.getLeft() - paddedWidth(label) / 2, owner.getTop() + paddedHeight(label) / 2));
        }

        if ( region == 3 || (region == 4 && location != 2 && location != 0 &&
                location != 4) ) {
            segments.add(new TSConstSegment(owner.getRight() + paddedWidth(label) / 2, owner.getBottom() - paddedHeight(label) / 2,
                    owner.getRight() + paddedWidth(label) / 2, owner.getTop() + paddedHeight(label) / 2));
        }

        if ( region == 1 || (region == 4 && location != 4 &&
                location != 5 && location != 0) ) {
            segments.add(new TSConstSegment(owner.getLeft() - paddedWidth(label) / 2, owner.getBottom() - paddedHeight(label) / 2,
                    owner.getRight() + paddedWidth(label) / 2, owner.getBottom() - paddedHeight(label) / 2));
        }

        if ( region == 0 || (region == 4 && location != 4 &&
                location != 5 && location != 2) ) {
            segments.add(new TSConstSegment(owner.getLeft() - paddedWidth(label) / 2, owner.getTop() + paddedHeight(label) / 2,
                    owner.getRight() + paddedWidth(label) / 2, owner.getTop() + paddedHeight(label) / 2));
        }

        return segments;
    }


    /**
     * Clamps the given point into the given rectangle.
     * @param r The rectangle.
     * @param p The point.
     * @return The closest point.
     */
    private TSConstPoint clampPointToRect(TSConstRect r, TSConstPoint p) {

        // Cache coordinates.
        double x = p.getX();
        double y = p.getY();

        // Update x coordinate.
        if ( x < r.getLeft() ) {
            x = r.getLeft();
        } else {
            if ( x > r.getRight() ) {
                x = r.getRight();
            }
        }

        // Update y coordinate.
        if ( y < r.getBottom() ) {
            y = r.getBottom();
        } else {
            if ( y > r.getTop() ) {
                y = r.getTop();
            }
        }

        return new TSConstPoint(x, y);
    }


    /**
     * Clamps the coordinates of <code>p</code> into the coordinate
     * ranges of the given segment.
     * @param r The segment.
     * @param p The point.
     * @return The closest point.
     */
    private TSConstPoint clampPointToSegment(TSConstSegment r, TSConstPoint p) {

        // Cache coordinates.
        double x = p.getX();
        double y = p.getY();

        // Update x coordinate.
        if ( x < r.getX1() ) {
            x = r.getX1();
        } else {
            if ( x > r.getX2() ) {
                x = r.getX2();
            }
        }

        // Update y coordinate.
        if ( y < r.getY1() ) {
            y = r.getY1();
        } else {
            if ( y > r.getY2() ) {
                y = r.getY2();
            }
        }

        return new TSConstPoint(x, y);
    }


    /**
     * Computes the label positions for all edges.
     */
    private void placeEdgeLabels() {
        countEdgeLabels();
        groupEdgeLabels();

        // Place the edge labels.
        Iterator edges = edgesWithLabels.iterator();

        for ( ; edges.hasNext(); ) {

            TSDEdge edge = (TSDEdge)edges.next();

            placeEdgeLabelsOnEdge(edge, (List)labelsByEdge.get(edge));
        }
    }


    /**
     * Sort the edge labels by edges and their association
     * and store them.
     *
     * SIDE EFFECTS: Modifies the member variables edgesWithLabels and labelsByEdge.
     */
    private void groupEdgeLabels() {
        edgesWithLabels = new ArrayList();
        labelsByEdge = new HashMap();

        // Two passes build each edge's list. The first appends labels with association 1 or 3 in
        // input order; the second puts association 0 at the front and 2 at the back. Because
        // addFirst is used, several association-0 labels on one edge end up in reverse input
        // order. The order matters because sampleEdgePositions hands out samples in list order.
        // Labels with any other association get no list and no candidates, though countEdgeLabels
        // still counts them.
        Iterator labels = labelingModel.getLabels().iterator();

        /*
         * Group the labels with association 1 or 3 in linked lists,
         * maintaining their order as given by labels.
         */

        TSLabel currentLabel;

        for ( ; labels.hasNext(); ) {

            currentLabel = (TSLabel)labels.next();

            if ( currentLabel instanceof TSEdgeLabel ) {
                TSEdgeLabel edgeLabel = (TSEdgeLabel)currentLabel;
                TSDEdge edge = (TSDEdge)((TSGraphObject)edgeLabel).getOwner();
                int edgeAssociation = labelingModel.getEdgeAssociation(edgeLabel);

                if ( edgeAssociation != 3 && edgeAssociation != 1 ) {
                    continue;
                }

                // Store it in the list.
                List currentList = (List)labelsByEdge.get(edge);

                if ( currentList == null ) {
                    edgesWithLabels.add(edge);
                    currentList = new LinkedList();
                    labelsByEdge.put(edge, currentList);
                }

                currentList.add(edgeLabel);
            }
        }

        /*
         * Add the labels with association 0 at the front and those
         * with association 2 at the back of the linked lists.
         */

        labels = labelingModel.getLabels().iterator();

        for ( ; labels.hasNext(); ) {

            currentLabel = (TSLabel)labels.next();

            if ( currentLabel instanceof TSEdgeLabel ) {
                TSEdgeLabel edgeLabel = (TSEdgeLabel)currentLabel;
                TSDEdge edge = (TSDEdge)((TSGraphObject)edgeLabel).getOwner();
                int edgeAssociation = labelingModel.getEdgeAssociation(edgeLabel);

                if ( edgeAssociation != 0 && edgeAssociation != 2 ) {
                    continue;
                }

                // Store it in the list.
                LinkedList currentList = (LinkedList)labelsByEdge.get(edge);

                if ( currentList == null ) {
                    // An edge is recorded once, on its first stored label, so edges whose labels
                    // all have association 0 or 2 come after those found in the first pass.
                    edgesWithLabels.add(edge);
                    currentList = new LinkedList();
                    labelsByEdge.put(edge, currentList);
                }

                if ( edgeAssociation == 0 ) {
                    currentList.addFirst(edgeLabel);
                } else {
                    currentList.addLast(edgeLabel);
                }
            }
        }
    }


    /**
     * Places a list of edge labels on the given edge.
     * @param edge The edge.
     * @param labelList The list of labels.
     */
    private void placeEdgeLabelsOnEdge(TSDEdge edge, List labelList) {
        Iterator it = labelList.iterator();

        for ( ; it.hasNext(); ) {
            // Every label gets an empty list up front, because the sampling and closest-point
            // steps add to placements.getLabelList(label) and need it to exist.
            placements.putLabelList((TSEdgeLabel)it.next(), new LinkedList());
        }

        // A zero-length edge yields exactly one candidate per label, at the source point with
        // position 0.
        if ( edge.length() > 0 ) {

            // Sample the edge to find candidate positions.
            sampleEdgePositions(edge, labelList);

            // Get the closest positions to the current edge label(s) positions.
            if ( isClosestPointEnabled() ) {
                Iterator labels = labelList.iterator();

                for ( ; labels.hasNext(); ) {

                    TSEdgeLabel label = (TSEdgeLabel)labels.next();

                    // The closest-point candidate goes only to labels with association 3.
                    if ( labelingModel.getEdgeAssociation(label) == 3 ) {
                        // Compute the closest point to the label's current position.
                        placements.getLabelList(label).add(bestEdgeLabelCandidate(label));
                    }
                }
            }
        } else {

            // Just add source position.
            Iterator labels = labelList.iterator();

            for ( ; labels.hasNext(); ) {

                TSEdgeLabel label = (TSEdgeLabel)labels.next();

                placements.getLabelList(label).add(new EdgeLabelRect(((TSGEdge)edge).getSourcePoint(), label, 0));
            }
        }
    }


    /**
     * Samples positions along the given edge in certain distances.
     * @param edge The edge.
     * @param labelList The list of labels.
     */
    private void sampleEdgePositions(TSDEdge edge, List labelList) {
        int sampleNumber = 0;

        // The budget is shared by every edge label in the drawing and split per label with integer
        // division, then clamped to between 3 and MAX_SAMPLES_FACTOR samples per label. For
        // example, 100 edge labels give 2000 / 100 = 20, so an edge with 3 labels gets 60, cut to
        // 30. With 1000 labels the quotient is 2, so an edge with 3 labels is raised to 9.
        // edgeLabelCount is never zero here, because this edge's own labels are among those
        // counted.
        sampleNumber = (SAMPLE_BUDGET / edgeLabelCount) * labelList.size();

        // Limit the number of samples per label.
        if ( sampleNumber > MAX_SAMPLES_FACTOR * labelList.size() ) {
            sampleNumber = MAX_SAMPLES_FACTOR * labelList.size();
        }

        // Sample at least three times per label.
        if ( sampleNumber < 3 * labelList.size() ) {
            sampleNumber = 3 * labelList.size();
        }

        double edgeLength = edge.length();
        double subEdgeLength;

        Iterator pathIter = edge.pathIterator();
        TSPEdge subEdge = (TSPEdge)pathIter.next();

        subEdgeLength = subEdge.length();

        // Dividing by sampleNumber + 1 keeps every sample strictly inside the edge. With length
        // 100 and 9 samples, delta is 10 and samples fall at 10, 20, ..., 90, never at either end
        // point.
        double delta = edgeLength / (sampleNumber + 1);
        double iteratorPos = 0;
        Iterator labels = labelList.iterator();

        for ( int i = 0; i <= sampleNumber - 1; i++ ) {

            iteratorPos += delta;

            // Get the path edge containing the current position.
            while ( subEdgeLength < iteratorPos ) {
                subEdge = (TSPEdge)pathIter.next();
                subEdgeLength += subEdge.length();
            }

            // The source and target point of the subedge
            TSConstPoint sourcePos = ((TSGEdge)subEdge).getSourcePoint();
            TSConstPoint targetPos = ((TSGEdge)subEdge).getTargetPoint();

            TSConstPoint currentPos;

            // The point on the edge at the current position.
            if ( subEdge.length() > 0 ) {
                // The parameter is the fraction of subEdge covered from its source. For example, a
                // path edge 20 long that ends at cumulative length 50, with the position at 35,
                // gives 1 - (50 - 35) / 20 = 0.25. The length check keeps a zero-length path edge
                // from dividing by zero.
                currentPos = ((TSGEdge)subEdge).getPointOnEdge(1.0 - (subEdgeLength - iteratorPos) / subEdge.length());
            } else {
                currentPos = sourcePos;
            }

            int sourceDirection = segmentDirection(sourcePos, targetPos);

            // The current label.
            if ( !labels.hasNext() ) {
                // Labels take samples in turn, so sample i goes to label i modulo the list size.
                // Each label's samples therefore spread along the whole edge, and with at least 3
                // samples per label each label gets at least three. Reordering labelList changes
                // which positions each label receives.
                labels = labelList.iterator();
            }

            TSEdgeLabel label = (TSEdgeLabel)labels.next();
            List currentList = placements.getLabelList(label);

            int edgeRegion = labelingModel.getEdgeRegion(label);

            // Add the upperRight position (if allowed).
            if ( allowsUpperRight(sourceDirection, edgeRegion) ) {
                TSConstPoint newPos = new TSConstPoint(currentPos.getX() + paddedWidth(label) / 2, currentPos.getY() + paddedHeight(label) / 2);
                // The offset point is projected with target and source swapped, so the result is
                // its distance back from this path edge's target. Subtracting that from the
                // cumulative end length gives its distance from the edge's source. For example, a
                // path edge ending at cumulative length 50, with the projection 5 back from its
                // target, gives 45.
                double actualPos = subEdgeLength - projectionParameter(targetPos, sourcePos, newPos);

                currentList.add(new EdgeLabelRect(newPos, label, actualPos));
            }

            // Add the lowerRight position (if allowed).
            if ( allowsLowerRight(sourceDirection, edgeRegion) ) {
                TSConstPoint newPos = new TSConstPoint(currentPos.getX() + paddedWidth(label) / 2, currentPos.getY() - paddedHeight(label) / 2);
                double actualPos = subEdgeLength - projectionParameter(targetPos, sourcePos, newPos);

                currentList.add(new EdgeLabelRect(newPos, label, actualPos));
            }

            // Add the lowerLeft position (if allowed).
            if ( allowsLowerLeft(sourceDirection, edgeRegion) ) {
                TSConstPoint newPos = new TSConstPoint(currentPos.getX() - paddedWidth(label) / 2, currentPos.getY() - paddedHeight(label) / 2);
                double actualPos = subEdgeLength - projectionParameter(targetPos, sourcePos, newPos);

                currentList.add(new EdgeLabelRect(newPos, label, actualPos));
            }

            // Add the upperLeft position (if allowed).
            if ( allowsUpperLeft(sourceDirection, edgeRegion) ) {
                TSConstPoint newPos = new TSConstPoint(currentPos.getX() - paddedWidth(label) / 2, currentPos.getY() + paddedHeight(label) / 2);
                double actualPos = subEdgeLength - projectionParameter(targetPos, sourcePos, newPos);

                currentList.add(new EdgeLabelRect(newPos, label, actualPos));
            }

            // Add the right position (if allowed).
            if ( allowsRight(sourceDirection, edgeRegion) ) {
                TSConstPoint newPos = new TSConstPoint(currentPos.getX() + paddedWidth(label) / 2, currentPos.getY());
                double actualPos = subEdgeLength - projectionParameter(targetPos, sourcePos, newPos);

                currentList.add(new EdgeLabelRect(newPos, label, actualPos));
            }

            // Add the left position (if allowed).
            if ( allowsLeft(sourceDirection, edgeRegion) ) {
                TSConstPoint newPos = new TSConstPoint(currentPos.getX() - paddedWidth(label) / 2, currentPos.getY());
                double actualPos = subEdgeLength - projectionParameter(targetPos, sourcePos, newPos);

                currentList.add(new EdgeLabelRect(newPos, label, actualPos));
            }

            // Add the above position (if allowed).
            if ( allowsAbove(sourceDirection, edgeRegion) ) {
                TSConstPoint newPos = new TSConstPoint(currentPos.getX(), currentPos.getY() + paddedHeight(label) / 2);
                double actualPos = subEdgeLength - projectionParameter(targetPos, sourcePos, newPos);

                currentList.add(new EdgeLabelRect(newPos, label, actualPos));
            }

            // Add the below position (if allowed).
            if ( allowsBelow(sourceDirection, edgeRegion) ) {
                TSConstPoint newPos = new TSConstPoint(currentPos.getX(), currentPos.getY() - paddedHeight(label) / 2);
                double actualPos = subEdgeLength - projectionParameter(targetPos, sourcePos, newPos);

                currentList.add(new EdgeLabelRect(newPos, label, actualPos));
            }

            // Add the centering position (if allowed).
            if ( edgeRegion == 4 ) {
                // The centered position lies on the edge itself, so the sampling position serves
                // directly as its distance along the edge.
                EdgeLabelRect newRect = new EdgeLabelRect(currentPos, label, iteratorPos);

                currentList.add(newRect);
            }
        }
    }


    /**
     * Find the best position of the label, given the current label
     * position.
     * @param label The label.
     * @return The best position.
     */
    private LabelRect bestEdgeLabelCandidate(TSEdgeLabel label) {
        TSDEdge edge = (TSDEdge)((TSGraphObject)label).getOwner();
        int edgeRegion = labelingModel.getEdgeRegion(label);

        // For each path edge, each allowed corner offset shifts the whole path edge by half the
        // padded label size, and the label's current center is projected onto the shifted copy.
        // The nearest projection over all path edges wins. Only the four corner offsets are tried,
        // not the side or centered ones. Squared distances are compared, which preserves the order
        // without square roots.
        double bestDistance = Double.MAX_VALUE;
        TSConstPoint bestCandidate = null;
        double actualIteratorPos = 0;
        TSConstPoint labelPoint = ((TSLabel)label).getCenter();

        // The current position.
        double iteratorPos = 0;

        // Examine the segments (the PathEdges).
        Iterator pathIter = edge.pathIterator();

        for ( ; pathIter.hasNext(); ) {

            TSPEdge subEdge = (TSPEdge)pathIter.next();

            // The source and target points.
            TSConstPoint sourcePos = ((TSGEdge)subEdge).getSourcePoint();
            TSConstPoint targetPos = ((TSGEdge)subEdge).getTargetPoint();

            int sourceDirection = segmentDirection(sourcePos, targetPos);
            TSConstPoint candidatePos;

            // The upperRight position (if allowed).
            if ( allowsUpperRight(sourceDirection, edgeRegion) ) {
                TSConstPoint sourceLabelPos = new TSConstPoint(sourcePos.getX() + paddedWidth(label) / 2, sourcePos.getY() + paddedHeight(label) / 2);
                TSConstPoint targetLabelPos = new TSConstPoint(targetPos.getX() + paddedWidth(label) / 2, targetPos.getY() + paddedHeight(label) / 2);

                candidatePos = projectOntoSegment(sourceLabelPos, targetLabelPos, labelPoint);

                if ( candidatePos.distanceSquared(labelPoint) < bestDistance ) {
                    bestCandidate = candidatePos;
                    bestDistance = candidatePos.distanceSquared(labelPoint);
                    // The shifted copy is parallel to the path edge and just as long, so the
                    // lengths of earlier path edges plus the distance from the shifted source give
                    // the position along the whole edge.
                    actualIteratorPos = iteratorPos + candidatePos.distance(sourceLabelPos);
                }
            }

            // The lowerRight position (if allowed).
            if ( allowsLowerRight(sourceDirection, edgeRegion) ) {
                TSConstPoint sourceLabelPos = new TSConstPoint(sourcePos.getX() + paddedWidth(label) / 2, sourcePos.getY() - paddedHeight(label) / 2);
                TSConstPoint targetLabelPos = new TSConstPoint(targetPos.getX() + paddedWidth(label) / 2, targetPos.getY() - paddedHeight(label) / 2);

                candidatePos = projectOntoSegment(sourceLabelPos, targetLabelPos, labelPoint);

                if ( candidatePos.distanceSquared(labelPoint) < bestDistance ) {
                    bestCandidate = candidatePos;
                    bestDistance = candidatePos.distanceSquared(labelPoint);
                    actualIteratorPos = iteratorPos + candidatePos.distance(sourceLabelPos);
                }
            }

            // The lowerLeft position (if allowed).
            if ( allowsLowerLeft(sourceDirection, edgeRegion) ) {
                TSConstPoint sourceLabelPos = new TSConstPoint(sourcePos.getX() - paddedWidth(label) / 2, sourcePos.getY() - paddedHeight(label) / 2);
                TSConstPoint targetLabelPos = new TSConstPoint(targetPos.getX() - paddedWidth(label) / 2, targetPos.getY() - paddedHeight(label) / 2);

                candidatePos = projectOntoSegment(sourceLabelPos, targetLabelPos, labelPoint);

                if ( candidatePos.distanceSquared(labelPoint) < bestDistance ) {
                    bestCandidate = candidatePos;
                    bestDistance = candidatePos.distanceSquared(labelPoint);
                    actualIteratorPos = iteratorPos + candidatePos.distance(sourceLabelPos);
                }
            }

            // The upperLeft position (if allowed).
            if ( allowsUpperLeft(sourceDirection, edgeRegion) ) {
                TSConstPoint sourceLabelPos = new TSConstPoint(sourcePos.getX() - paddedWidth(label) / 2, sourcePos.getY() + paddedHeight(label) / 2);
                TSConstPoint targetLabelPos = new TSConstPoint(targetPos.getX() - paddedWidth(label) / 2, targetPos.getY() + paddedHeight(label) / 2);

                candidatePos = projectOntoSegment(sourceLabelPos, targetLabelPos, labelPoint);

                if ( candidatePos.distanceSquared(labelPoint) < bestDistance ) {
                    bestCandidate = candidatePos;
                    bestDistance = candidatePos.distanceSquared(labelPoint);
                    actualIteratorPos = iteratorPos + candidatePos.distance(sourceLabelPos);
                }
            }

            // Lengths are accumulated only after all corners are tried, so each corner measures
            // from this path edge's start.
            iteratorPos += subEdge.length();
        }

        // Return the best candidate.
        return new EdgeLabelRect(bestCandidate, label, actualIteratorPos);
    }


    /**
     * Returns the direction between the two points.
     * @param sourcePos The source position.
     * @param targetPos The target position.
     * @return The direction.
     */
    private int segmentDirection(TSConstPoint sourcePos, TSConstPoint targetPos) {
        int result;

        // Coordinates are compared exactly. Vertical is tested first, so a zero-length segment
        // counts as vertical. Diagonal means both coordinates grow or shrink together;
        // anti-diagonal means they move oppositely.
        if ( sourcePos.getX() == targetPos.getX() ) {
            result = DIRECTION_VERTICAL;
        } else if ( sourcePos.getY() == targetPos.getY() ) {
            result = DIRECTION_HORIZONTAL;
        } else {
            if ( sourcePos.getX() < targetPos.getX() && sourcePos.getY() < targetPos.getY() || targetPos.getX() < sourcePos.getX() &&
                    targetPos.getY() < sourcePos.getY() ) {
                result = DIRECTION_DIAGONAL;
            } else {
                result = DIRECTION_ANTI_DIAGONAL;
            }
        }

        return result;
    }


    /**
     * Projects a point <code>candidatePos</code> onto a segment
     * defined by <code>sourcePos</code> and <code>targetPos</code>.
     *
     * @param sourcePos The source position.
     * @param targetPos the target position.
     * @param candidatePos The point to project.
     * @return The projection.
     */
    private TSConstPoint projectOntoSegment(TSConstPoint sourcePos, TSConstPoint targetPos, TSConstPoint candidatePos) {
        double m1Sq = sourcePos.distanceSquared(targetPos);
        double m2Sq = sourcePos.distanceSquared(candidatePos);
        double m3Sq = targetPos.distanceSquared(candidatePos);

        double m1 = Math.sqrt(m1Sq);
        // By the law of cosines, x is the signed distance from sourcePos to the foot of the
        // perpendicular from candidatePos, measured along the segment. For example, source (0,0),
        // target (10,0) and point (3,4) give (25 - 65 + 100) / 20 = 3, so the projection is (3,0).
        // Values below 0 or above the segment length are clamped to the end points.
        double x = (m2Sq - m3Sq + m1Sq) / (2 * m1);

        TSConstPoint result = null;

        if ( x < 0 ) {
            result = sourcePos;
        } else {
            if ( x > m1 ) {
                result = targetPos;
            } else {
                result = new TSConstPoint(sourcePos.getX() + x * (targetPos.getX() - sourcePos.getX()) / m1, sourcePos.getY() +
                        x * (targetPos.getY() - sourcePos.getY()) / m1);
            }
        }

        return result;
    }


    /**
     * Projects a point <code>candidatePos</code> onto a segment
     * defined by <code>sourcePos</code> and <code>targetPos</code>
     * and return the scalar of the orthogonal projection.
     *
     * @param sourcePos The source position.
     * @param targetPos the target position.
     * @param candidatePos The point to project.
     * @return The scalar of the projection.
     */
    private double projectionParameter(TSConstPoint sourcePos, TSConstPoint targetPos, TSConstPoint candidatePos) {
        double m1Sq = sourcePos.distanceSquared(targetPos);
        double m2Sq = sourcePos.distanceSquared(candidatePos);
        double m3Sq = targetPos.distanceSquared(candidatePos);

        double m1 = Math.sqrt(m1Sq);

        // Same formula as projectOntoSegment but unclamped, so the result is negative or exceeds
        // the segment length when the point projects beyond an end.
        return (m2Sq - m3Sq + m1Sq) / (2 * m1);
    }


    /**
     * Returns whether an upper right position is allowed,
     * given the edge direction and edge label region
     *
     * @param edgeDirection - The segment direction.
     * @param edgeRegion - The edge label region.
     * @return Whether an upper right position is allowed.
     */
    private boolean allowsUpperRight(int edgeDirection, int edgeRegion) {
        // On horizontal segments, region 1 removes every position above the edge and region 0
        // every position below. On vertical segments, region 2 removes every position to the right
        // and region 3 every position to the left. On diagonal and anti-diagonal segments, each
        // corner excludes two region values. For any direction and any region value at least one
        // corner stays allowed, so bestEdgeLabelCandidate always has a corner to compare on each
        // path edge.
        return edgeDirection == DIRECTION_HORIZONTAL && edgeRegion != 1 || edgeDirection == DIRECTION_VERTICAL &&
                edgeRegion != 2 || edgeDirection == DIRECTION_ANTI_DIAGONAL && edgeRegion != 1 &&
                edgeRegion != 2;
    }


    /**
     * Returns whether a lower right position is allowed,
     * given the edge direction and edge label region
     *
     * @param edgeDirection - The segment direction.
     * @param edgeRegion - The edge label region.
     * @return Whether a lower right position is allowed.
     */
    private boolean allowsLowerRight(int edgeDirection, int edgeRegion) {
        return edgeDirection == DIRECTION_HORIZONTAL && edgeRegion != 0 || edgeDirection == DIRECTION_VERTICAL &&
                edgeRegion != 2 || edgeDirection == DIRECTION_DIAGONAL && edgeRegion != 0 &&
                edgeRegion != 2;
    }


    /**
     * Returns whether a lower left position is allowed,
     * given the edge direction and edge label region.
     *
     * @param edgeDirection - The segment direction.
     * @param edgeRegion - The edge label region.
     * @return Whether a lower left position is allowed.
     */
    private boolean allowsLowerLeft(int edgeDirection, int edgeRegion) {
        return edgeDirection == DIRECTION_HORIZONTAL && edgeRegion != 0 || edgeDirection == DIRECTION_VERTICAL &&
                edgeRegion != 3 || edgeDirection == DIRECTION_ANTI_DIAGONAL && edgeRegion != 0 &&
                edgeRegion != 3;
    }


    /**
     * Returns whether a upper left position is allowed,
     * given the edge direction and edge label region.
     *
     * @param edgeDirection - The segment direction.
     * @param edgeRegion - The edge label region.
     * @return Whether an upper left position is allowed.
     */
    private boolean allowsUpperLeft(int edgeDirection, int edgeRegion) {
        return edgeDirection == DIRECTION_HORIZONTAL && edgeRegion != 1 || edgeDirection == DIRECTION_VERTICAL &&
                edgeRegion != 3 || edgeDirection == DIRECTION_DIAGONAL && edgeRegion != 1 &&
                edgeRegion != 3;
    }


    /**
     * Returns whether a right position is allowed,
     * given the edge direction and edge label region.
     *
     * @param edgeDirection - The segment direction.
     * @param edgeRegion - The edge label region.
     * @return Whether a right position is allowed.
     */
    private boolean allowsRight(int edgeDirection, int edgeRegion) {
        // Region 4 admits this offset on every direction. Otherwise only vertical and horizontal
        // segments do, and horizontal ones lose it for regions 0 and 1.
        return edgeRegion == 4 || edgeDirection == DIRECTION_VERTICAL && edgeRegion != 2 ||
                edgeDirection == DIRECTION_HORIZONTAL && edgeRegion != 1 && edgeRegion != 0;
    }


    /**
     * Returns whether a left position is allowed,
     * given the edge direction and edge label region.
     *
     * @param edgeDirection - The segment direction.
     * @param edgeRegion - The edge label region.
     * @return Whether a left position is allowed.
     */
    private boolean allowsLeft(int edgeDirection, int edgeRegion) {
        return edgeRegion == 4 || edgeDirection == DIRECTION_VERTICAL && edgeRegion != 3 ||
                edgeDirection == DIRECTION_HORIZONTAL && edgeRegion != 1 && edgeRegion != 0;
    }


    /**
     * Returns whether a above position is allowed,
     * given the edge direction and edge label region.
     *
     * @param edgeDirection - The segment direction.
     * @param edgeRegion - The edge label region.
     * @return Whether an above position is allowed.
     */
    private boolean allowsAbove(int edgeDirection, int edgeRegion) {
        // Region 4 admits this offset on every direction. Vertical segments lose it for regions 2
        // and 3.
        return edgeRegion == 4 || edgeDirection == DIRECTION_HORIZONTAL && edgeRegion != 1 ||
                edgeDirection == DIRECTION_VERTICAL && edgeRegion != 2 && edgeRegion != 3;
    }


    /**
     * Returns whether a below position is allowed,
     * given the edge direction and edge label region.
     *
     * @param edgeDirection - The segment direction.
     * @param edgeRegion - The edge label region.
     * @return Whether a below position is allowed.
     */
    private boolean allowsBelow(int edgeDirection, int edgeRegion) {
        return edgeRegion == 4 || edgeDirection == DIRECTION_HORIZONTAL && edgeRegion != 0 ||
                edgeDirection == DIRECTION_VERTICAL && edgeRegion != 2 && edgeRegion != 3;
    }


    /**
     * Counts the number of edge labels to be placed.
     */
    private void countEdgeLabels() {
        // Every edge label is counted, including those groupEdgeLabels drops, and the per-label
        // sample budget is divided by this total.
        edgeLabelCount = 0;

        Iterator it = labelingModel.getLabels().iterator();

        for ( ; it.hasNext(); ) {
            if ( it.next() instanceof TSEdgeLabel ) {
                edgeLabelCount++;
            }
        }
    }


    /**
     * Returns whether the closest point technique can be used during label placement.
     *
     * @return Whether the closest point technique can be used during label placement.
     */
    private boolean isClosestPointEnabled() {
        // Candidates near a label's present center are added only when the context reports
        // isFixed.
        return labelingModel.isFixed();
    }


    /**
     * Returns the height of <code>label</code> plus twice the
     * label margin.
     *
     * @param label The label.
     * @return The padded height.
     */
    private double paddedHeight(TSLabel label) {
        // Half of the padded size is used as a center offset from an edge or node side. A 20-high
        // label with margin 4 then sits 14 from the line, leaving a gap of 4.
        return label.getHeight() + 2 * labelMargin;
    }


    /**
     * Returns the width of <code>label</code> plus twice the
     * label margin.
     *
     * @param label The label.
     * @return The padded width.
     */
    private double paddedWidth(TSLabel label) {
        return label.getWidth() + 2 * labelMargin;
    }


    /**
     * Compute the margin to be used between elements.
     *
     * SIDE EFFECTS: Modifies instance variable labelMargin.
     */
    private void computeLabelMargin() {
        double area = 0;
        List labels = labelingModel.getLabels();
        Iterator iter = labels.iterator();

        for ( ; iter.hasNext(); ) {
            TSLabel label = (TSLabel)iter.next();

            area += label.getWidth() + label.getHeight();
        }

        // area holds the sum of widths and heights, so dividing by twice the label count gives the
        // mean label dimension. For example, a single 60 x 20 label gives 80 / 2 = 40; times 2/19
        // that is about 4.2, which the next line caps to 4. A 30 x 8 label gives 19 * 2/19 = 2.
        labelMargin = area / (2 * labels.size()) * MARGIN_FACTOR;
        labelMargin = Math.min(labelMargin, 4);
    }
}

// End of LabelPositionGenerator.java
