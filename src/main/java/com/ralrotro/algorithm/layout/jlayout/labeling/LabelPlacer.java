package com.ralrotro.algorithm.layout.jlayout.labeling;

import com.ralrotro.algorithm.geometric.intersections.TSTwoSetsRectangleIntersectionReporting;
import com.ralrotro.algorithm.layout.jlayout.algorithms.DrawingLayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.util.RectGridIndex;
import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSConnectorLabel;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSEdgeLabel;
import com.ralrotro.drawing.TSGEdge;
import com.ralrotro.drawing.TSLabel;
import com.ralrotro.drawing.TSNodeLabel;
import com.ralrotro.drawing.TSPEdge;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSRect;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Places labels by scoring candidate positions and choosing, for each
 * label, the candidate with the lowest displacement.
 */
class LabelPlacer extends DrawingLayoutAlgorithm {
	/**
	 * The {@link LabelListContext}
	 * associated with the graph for which we place labels.
	 */
	private LabelListContext labelListContext;

    /**
     * Rectangle objects covering all the label candidates we adjust.
     */
    private List labelRects;

    /**
     * A list of all the nodes we need to avoid.
     */
    private List nodes;

    /**
     * A list of all the edges we need to avoid.
     * These are taken at the level of path edges, so as to
     * ensure avoidance of bendpoints.
     */
    private List pathEdges;

    /**
     * A list of all the other labels we need to avoid.
     */
    private List extraLabels;

    /**
     * A list of all the connectors we need to avoid.
     */
    private List connectors;

    /**
     * All weights add into one running displacement per candidate, so only their ratios matter. A
     * full overlap (fraction 1) costs 100, while the alignment and preference terms are scaled by
     * 1/3 or less.
     */
    private static final double overlapWeight = 100;
	private static final double anchorWeight = 100;
	private static final double labelNodeWeight = 100;
	private static final double edgeDistanceWeight = 20;
	private static final double edgeNearWeight = 10;
	private static final double zeroDistance = 0;
	private static final double edgeLabelWeight = 10;
	private static final double oneThird = 1.0 / 3.0;
	private static final double oneThirtieth = 1.0 / 30.0; 
	private static final double sideFactor = 1.0 / 30.0;
	private static final double fineFactor = 1.0 / 300.0;
	private static final double pullFactor = 1.0 / 30.0;

    /**
     * Adjusts the positions of labels.
     */
    protected void run() {
    	// Collecting must come first, because adjustLabels scores the candidate list built here.
    	// placeLabels then relies on the scores adjustLabels leaves.
    	labelListContext = (LabelListContext)getContext();
        collectLabels();
        adjustLabels();
        placeLabels();
    }

    /**
     * Collects the candidate rectangles of the labels listed in the
     * LabelListContext.
     */
    private void collectLabels() {
    	// Candidates of every label go into one flat list, so the scoring passes and the final
    	// queue compare candidates of different labels directly.
    	labelRects = new LinkedList();
    	Iterator it = labelListContext.getLabels().iterator();
    	while (it.hasNext()) {
    		TSLabel label = (TSLabel) it.next();
    		labelRects.addAll(labelListContext.getLabelList(label));
    	}
    }

    /**
     * Collects the other graph objects and labels we need to evade
     * into the appropriate lists.
     * A HashSet is used where membership has to be tested.
     */
    private void collectGraphObjects() {
        // Find if we have any nested graphs.
        List graphs = new LinkedList();
        
        // Nested graphs are gathered and the top graph is appended, so objects inside nested
        // graphs are avoided as well as those of the top graph.
        TSNestingManager.buildAllNestedGraphList(this.getGraph(), graphs, false);
        graphs.add(getGraph());

        // Collect not only graph objects but also those labels lying outside
        // the list of labels we place.
        nodes = new LinkedList();
        List edges = new LinkedList();
        extraLabels = new LinkedList();
        // Labels being placed stay out of extraLabels, since their current bounds would otherwise
        // penalize their own candidates. Overlaps between candidates are handled in placeLabels
        // instead.
        Set labelSet = new HashSet(labelListContext.getLabels());
        for (Iterator it = graphs.iterator(); it.hasNext(); ) {
            TSDGraph graph = (TSDGraph) it.next();

            nodes.addAll(graph.buildNodes(16));
            edges.addAll(graph.buildEdges(16));

            List labels = graph.buildNodeLabels(16);
            labels.addAll(graph.buildEdgeLabels(16));
            labels.addAll(graph.buildConnectorLabels(16));
            for (Iterator labelIterator = labels.iterator(); labelIterator.hasNext(); ) {
            	TSLabel label = (TSLabel) labelIterator.next();
            	if (!labelSet.contains(label)) {
            		extraLabels.add(label);
            	}
            }
        }

        // Collect the connectors.
        connectors = new LinkedList();
        for (Iterator i = nodes.iterator(); i.hasNext();) {
            TSDNode node = (TSDNode) i.next();
            for (Iterator i2 = node.connectors().iterator(); i2.hasNext();) {
                TSConnector connector = (TSConnector) i2.next();
                connectors.add(connector);
            }
        }

        // Start collecting all the intergraph edges and their labels.
        // We want only those edges whose ends are both among the collected nodes.
        Set nodesHashSet = new HashSet(nodes);
        for (Iterator it = ((TSDGraphManager) getGraph().getOwnerGraphManager()).buildViewableIntergraphEdges().iterator(); it.hasNext(); ) {
            TSDEdge edge = (TSDEdge) it.next();
            if (nodesHashSet.contains(edge.getSourceNode()) && nodesHashSet.contains(edge.getTargetNode())) {
                edges.add(edge);
                for (Iterator j = edge.labels().iterator(); j.hasNext();) {
                	TSEdgeLabel edgeLabel = (TSEdgeLabel) j.next();
                	if (!labelSet.contains(edgeLabel)) {
                		extraLabels.add(edgeLabel);
                	}
                }
            }
        }

        // Collect the path edges.
        pathEdges = new LinkedList();
        // Each edge is split into its path edges, so each segment between bends is scored on its
        // own rather than through one box around the whole edge.
        for (Iterator it = edges.iterator(); it.hasNext(); ) {
        	pathEdges.addAll(((TSDEdge) it.next()).pathEdges());
        }
    }

    /**
     * Computes each candidate's displacement, where lower is better. Every pass below only adds to
     * it, so the reset to zero must come first, or scores from an earlier run would carry over.
     */
    private void adjustLabels() {
    	// Initialise the displacement to zero on every label.
    	for (Iterator it = labelRects.iterator(); it.hasNext(); ) {
    		((LabelRect) it.next()).setDisplacement(zeroDistance);
    	}

        collectGraphObjects();

        // Avoid nodes.
        repelFromNodes();

        // Avoid other labels.
        repelFromLabels();

        // Avoid edges.
        repelFromEdges();

        // Avoid connectors.
        repelFromConnectors();

        // Node labels are affected by their region and location, edge labels by
        // relation to the edge, and connector labels by
        // relation to their connectors.
        applyLabelForces();

        // When the context is fixed, also weigh how far each candidate
        // lies from its label's current position.
        if (labelListContext.isFixed()) {
            normalizeDisplacements();
        }
    }

    /**
     * Raises the displacement of labels overlapping nodes in proportion to
     * the overlap, and lowers it for node labels overlapping their own node
     * and connector labels overlapping the node of their connector.
     */
    private void repelFromNodes() {
        List nodeRects = new LinkedList();
        for (Iterator it = nodes.iterator(); it.hasNext(); ) {
            TSDNode node = (TSDNode) it.next();
            nodeRects.add(node.getBounds());
        }

        new TSTwoSetsRectangleIntersectionReporting() {
            protected void processIntersection(TSConstRect one, TSConstRect two) {
                // The first rectangle is a candidate from labelRects and the second a node bound.
                // The fraction is taken over the candidate's area, so a candidate half covered by
                // a node gains 50.
                LabelRect thisLabel = (LabelRect) one;

                // Place more displacement for labels covered more
                // by the node.
                thisLabel.setDisplacement(thisLabel.getDisplacement() + overlapWeight * thisLabel.overlapFraction(two));
            }
        }.findIntersections(this.labelRects, nodeRects);

        for (Iterator it = this.labelRects.iterator(); it.hasNext(); ) {
            LabelRect labelRect = (LabelRect) it.next();
            if (labelRect.getLabel() instanceof TSConnectorLabel) {
                // We need to set the displacement lower if the connector
                // label overlaps the node.
                TSDNode node = (TSDNode) ((TSConnectorLabel) labelRect.getLabel()).getOwner().getOwner();
                // anchorWeight equals overlapWeight, so when that node was among the collected
                // nodes its overlap cancels out. A candidate 40% over the node gains 40 above and
                // loses 40 here.
                labelRect.setDisplacement(labelRect.getDisplacement() + (anchorWeight * -1) * labelRect.overlapFraction(node.getBounds()));
            } else if (labelRect.getLabel() instanceof com.ralrotro.drawing.TSNodeLabel) {
                // We need to set a lower displacement if the node label overlaps its node.
                TSDNode node = (TSDNode) ((TSNodeLabel) labelRect.getLabel()).getOwner();
                // Same cancellation for a node label over its own node, so a label inside its node
                // is not pushed out by that node.
                labelRect.setDisplacement(labelRect.getDisplacement() - (labelNodeWeight * labelRect.overlapFraction(node.getBounds())));
            }
        }
    }

    /**
     * Raises the displacement of labels overlapping connectors in proportion
     * to the overlap, and lowers it for connector labels overlapping their
     * own connector.
     */
    private void repelFromConnectors() {
        List connectorRects = new LinkedList();
        for (Iterator it = connectors.iterator(); it.hasNext(); ) {
            TSConnector connector = (TSConnector) it.next();
            connectorRects.add(connector.getBounds());
        }

        new TSTwoSetsRectangleIntersectionReporting() {
            protected void processIntersection(TSConstRect one, TSConstRect two) {
                LabelRect thisLabel = (LabelRect) one;

                // Place more displacement for labels covered more
                // by the connector.
                thisLabel.setDisplacement(thisLabel.getDisplacement() + overlapWeight * thisLabel.overlapFraction(two));
            }
        }.findIntersections(this.labelRects, connectorRects);

        for (Iterator it = this.labelRects.iterator(); it.hasNext(); ) {
            LabelRect labelRect = (LabelRect) it.next();
            if (labelRect.getLabel() instanceof com.ralrotro.drawing.TSConnectorLabel) {
                // We need to set a lower displacement if the connector
                // label overlaps its connector.
                TSConnector connector = (TSConnector) ((TSConnectorLabel) labelRect.getLabel()).getOwner();
                // The factor 0.9 keeps a tenth of the penalty. A candidate lying fully over its
                // own connector gains 100 above and loses 90 here, netting 10.
                labelRect.setDisplacement(labelRect.getDisplacement() + (anchorWeight * -0.9) * labelRect.overlapFraction(connector.getBounds()));
            }
        }
    }

    /**
     * Raises the displacement of labels overlapping other labels in
     * proportion to the overlap.
     */
    private void repelFromLabels() {
        // Only labels outside the placed set are obstacles here, and their bounds do not change
        // during scoring.
        List labelBounds = new LinkedList();
        for (Iterator it = this.extraLabels.iterator(); it.hasNext(); ) {
            TSLabel label = (TSLabel) it.next();
            labelBounds.add(label.getBounds());
        }

        new TSTwoSetsRectangleIntersectionReporting() {
            protected void processIntersection(TSConstRect one, TSConstRect two) {
                LabelRect thisLabel = (LabelRect) one;
                thisLabel.setDisplacement(thisLabel.getDisplacement() + overlapWeight * thisLabel.overlapFraction(two));
            }
        }.findIntersections(this.labelRects, labelBounds);
    }

    /*
     * Sets the <i>displacement</i> of each label according to how much
     * of each path edge it covers.
     */
    private void repelFromEdges() {
        // The map lets the callback recover the path edge behind each reported bounds rectangle,
        // so scoring uses the real segment and not just its bounding box.
        final Map targets = new HashMap();
        List targetBounds = new LinkedList();
        for (Iterator it = this.pathEdges.iterator(); it.hasNext(); ) {
            TSPEdge pathEdge = (TSPEdge) it.next();
            TSConstRect bounds = pathEdge.getBounds();
            targetBounds.add(bounds);
            targets.put(bounds, pathEdge);
        }

        new TSTwoSetsRectangleIntersectionReporting() {
            protected void processIntersection(TSConstRect one, TSConstRect two) {
                LabelRect labelRect = (LabelRect) one;
                TSPEdge pathEdge = (TSPEdge) targets.get(two);
                repelFromEdge(labelRect, pathEdge);
            }
        }.findIntersections(this.labelRects, targetBounds);
    }

    /**
     * Sets the displacement of a label according
     * to the length of the path edge segment it covers.  Labels with the
     * same owner as the path edge are weighted less.
     * @param labelRect The rectangle for the label we are adjusting.
     * @param pathEdge The edge from which we are adjusting our label.
     */
    private void repelFromEdge(LabelRect labelRect, TSPEdge pathEdge) {
        // First we find the length of the edge segment covered by the label.
        TSConstPoint source = ((TSGEdge) pathEdge).getSourcePoint();
        TSConstPoint target = ((TSGEdge) pathEdge).getTargetPoint();

        TSRect labelBounds = new TSRect(labelRect);

        // Shrink the box of a label that shares its owner with the path edge.
        if (labelRect.getLabel().getOwner() == pathEdge.getOwner()) {
            // The measuring box is scaled to 14/15 of its width and height, e.g. 30 by 15 becomes
            // 28 by 14.
            labelBounds.setWidth(labelBounds.getWidth() * 0.9333333333333333);
            labelBounds.setHeight(labelBounds.getHeight() * 0.9333333333333333);
        }
        double distance = zeroDistance;
        // If both ends are inside, the whole segment counts. If one end is inside, the length from
        // that end to where the segment leaves the box counts. If neither is inside, the part
        // between the two boundary crossings counts, or zero if the segment misses the box.
        if (labelBounds.contains(source)) {
            if (labelBounds.contains(target)) {
                distance = source.distance(target);
            } else {
                distance = source.distance(labelBounds.intersection(source.getX(), source.getY(), target.getX(), target.getY()));
            }
        } else {
            if (labelBounds.contains(target)) {
                distance = target.distance(labelBounds.intersection(target.getX(), target.getY(), source.getX(), source.getY()));
            } else {
                TSConstPoint sourcePoint = labelBounds.intersection(source.getX(), source.getY(), target.getX(), target.getY());
                if (sourcePoint != null) {
                    TSConstPoint targetPoint = labelBounds.intersection(target.getX(), target.getY(), source.getX(), source.getY());
                    if (targetPoint != null) {
                        distance = targetPoint.distance(sourcePoint);
                    }
                }
            }
        }

        // Now we weigh the distance according to label size.
        double labelSize = Math.sqrt(labelRect.getWidth() * labelRect.getWidth() + labelRect.getHeight() * labelRect.getHeight());
        // The covered length is divided by the unshrunk label's diagonal. A 30 by 40 label
        // (diagonal 50) covering 25 units gains 25 / 50 * 20 = 10, or 5 on its own edge.
        double factor = edgeDistanceWeight;
        if (labelRect.getLabel().getOwner() == pathEdge.getOwner()) {
            factor = edgeNearWeight;
        }
        labelRect.setDisplacement(labelRect.getDisplacement() + distance / labelSize * factor);
    }

    /**
     * Corrects the displacements of the labels that we are trying to place
     * according to label-specific preferences.
     */
    private void applyLabelForces() {
        // These preference terms stay small next to overlap penalties of up to 100, so they mostly
        // decide between candidates that avoid obstacles equally well.
        for (Iterator it = this.labelRects.iterator(); it.hasNext(); ) {
            LabelRect labelRect = (LabelRect) it.next();
            if (labelRect.getLabel() instanceof com.ralrotro.drawing.TSNodeLabel) {
                TSNodeLabel label = (TSNodeLabel) labelRect.getLabel();

                // All labels need to line up vertically and horizontally
                // with their nodes.

                alignHorizontally(labelRect);
                alignVertically(labelRect);

                if (labelListContext.getNodeOrientation(label) == 1) {
                    int nodeLabelRegion = labelListContext.getNodeRegion(label);
                    int nodeLabelLocation = labelListContext.getNodeLocation(label);

                    // Penalize distance from the center of the node.
                    if (nodeLabelRegion == 4 && nodeLabelLocation == 1) {
                        // Region 4 with location 1 gets both this center push and the smallest
                        // fixed penalty below.
                        pushFromNode(labelRect, oneThird);
                    }

                    // Fixed penalties depending on region and location.
                    if (nodeLabelRegion == 4 && nodeLabelLocation == 1) {
                        // The fixed penalties rank the combinations. Region 4 with location 1 adds
                        // 1/3, and region 4 with location 3 adds 1. Any other case with region 4
                        // or location 3 adds 2/3, and the rest add nothing.
                        labelRect.setDisplacement(labelRect.getDisplacement() + 1.0 * oneThird);
                    } else if (nodeLabelRegion == 4 && nodeLabelLocation == 3) {
                        labelRect.setDisplacement(labelRect.getDisplacement() + 3.0 * oneThird);
                    } else if (nodeLabelRegion == 4 || nodeLabelLocation == 3) {
                        labelRect.setDisplacement(labelRect.getDisplacement() + 2.0 * oneThird);
                    }
                }

                // Fine adjustments when the context is not fixed.
                if (!labelListContext.isFixed()) {
                    nudgeNodeLabel(labelRect);
                }
            } else if (labelRect.getLabel() instanceof com.ralrotro.drawing.TSEdgeLabel) {
                TSEdgeLabel label = (TSEdgeLabel) labelRect.getLabel();
                EdgeLabelRect edgeLabelRect = (EdgeLabelRect) labelRect;
                double edgeLength = ((TSDEdge) label.getOwner()).length();
                double target = 0;

                // Associations 0, 1 and 2 prefer the start, middle and end of the edge. Any other
                // value prefers the middle, except in a fixed context, where the target is the
                // candidate's own position and the term is zero.
                switch (labelListContext.getEdgeAssociation(label)) {
                case 0:
                    target = 0;
                    break;
                case 1:
                    target = edgeLength / 2;
                    break;
                case 2:
                    target = edgeLength;
                    break;
                default:
                    if (labelListContext.isFixed()) {
                    	target = edgeLabelRect.getTarget();
                    } else {
                    	target = edgeLength / 2;
                    }
                }

                // The gap is taken as a fraction of edge length. On an edge 120 long, a candidate
                // at 30 when 60 is preferred gains 30 / 120 / 3 ≈ 0.083.
                labelRect.setDisplacement(labelRect.getDisplacement() + Math.abs(target - edgeLabelRect.getTarget()) / edgeLength * oneThird);
            } else if (labelRect.getLabel() instanceof TSConnectorLabel) {
                // All labels need to line up vertically and horizontally
                // with their connectors.
                TSConnectorLabel label = (TSConnectorLabel) labelRect.getLabel();
                TSConnector connector = (TSConnector) label.getOwner();

                // This is the Manhattan distance between centers, divided by half the label's
                // width plus height. A 20 by 10 label 15 units off gains 2 * 15 / 30 / 3 = 1/3.
                double displacement = Math.abs(connector.getCenterX() - labelRect.getCenterX()) + Math.abs(connector.getCenterY() - labelRect.getCenterY());

                labelRect.setDisplacement(labelRect.getDisplacement() + 2.0 * displacement / (label.getWidth() + label.getHeight()) * oneThird);
            }
        }
    }

    /**
     * Scores a node label's horizontal offset. With orientation 0, regions 2 and 3 use a signed
     * offset, so a candidate past the ruler edge lowers its displacement, and other regions add
     * nothing. Otherwise only regions 0 and 1 are scored.
     */
    private void alignHorizontally(LabelRect labelRect) {
        TSNodeLabel label = (TSNodeLabel) labelRect.getLabel();
        int nodeLabelRegion = labelListContext.getNodeRegion(label);

        if (labelListContext.getNodeOrientation(label) == 0) {
            // Measure against a ruler given by the node's bounds
            // inset by half the label's size.
            TSConstRect ruler = NodeLabelBounds.nodeLabelBounds(label);
            double displacement = 0;
            switch (nodeLabelRegion) {
            case 2:
                displacement = labelRect.getCenterX() - ruler.getLeft();
                break;
            case 3:
                displacement = ruler.getRight() - labelRect.getCenterX();
                break;
            case 5:
                displacement = Math.abs(labelRect.getCenterX() - ruler.getCenterX());
                break;
            }
            // A node 100 wide and a label 40 wide give a ruler 60 wide. A region 2 candidate
            // centered 15 right of the ruler's left edge gains 15 / 60 / 3 ≈ 0.083.
            labelRect.setDisplacement(labelRect.getDisplacement() + displacement / ruler.getWidth() * oneThird);
        } else {
        	if (nodeLabelRegion == 1 || nodeLabelRegion == 0) {
        		// Measure against a ruler that covers the node and
        		// half the label's width on either side.
        		double displacement = 0;
        		TSDNode node = (TSDNode) label.getOwner();
        		switch (labelListContext.getNodeLocation(label)) {
        		case 5:
        			displacement = node.getRight() + label.getWidth() / 2 - labelRect.getCenterX();
        			break;
        		case 4:
        			displacement = labelRect.getCenterX() - (node.getLeft() - label.getWidth() / 2);
        			break;
        		case 1:
        			displacement = Math.abs(node.getCenterX() - labelRect.getCenterX());
        			break;
        		}
        		// The scale here is node width plus label width, e.g. 100 + 40 = 140.
        		labelRect.setDisplacement(labelRect.getDisplacement() + displacement / (node.getWidth() + label.getWidth()) * oneThird);
        	}
        }
    }

    /**
     * Vertical counterpart of alignHorizontally, where only regions 2 and 3 are scored when the
     * orientation is not 0. Top lies above bottom, so location 0 gives a positive offset for
     * candidates below the ruler's top.
     */
    private void alignVertically(LabelRect labelRect) {
        TSNodeLabel label = (TSNodeLabel) labelRect.getLabel();
        int nodeLabelRegion = labelListContext.getNodeRegion(label);

        if (labelListContext.getNodeOrientation(label) == 0) {
            // Measure against a ruler given by the node's bounds
            // inset by half the label's size.
            TSConstRect ruler = NodeLabelBounds.nodeLabelBounds(label);
            double displacement = 0;
            switch (labelListContext.getNodeLocation(label)) {
            case 0:
                displacement = ruler.getTop() - labelRect.getCenterY();
                break;
            case 2:
                displacement = labelRect.getCenterY() - ruler.getBottom();
                break;
            case 1:
                displacement = Math.abs(labelRect.getCenterY() - ruler.getCenterY());
                break;
            }
            labelRect.setDisplacement(labelRect.getDisplacement() + displacement / ruler.getHeight() * oneThird);
        } else {
        	if (nodeLabelRegion == 3 || nodeLabelRegion == 2) {
        		// Measure against a ruler that covers the node and
        		// half the label's height on either side.
        		double displacement = 0;
        		TSDNode node = (TSDNode) label.getOwner();
        		switch (labelListContext.getNodeLocation(label)) {
        		case 0:
        			displacement = node.getTop() + label.getHeight() / 2 - labelRect.getCenterY();
        			break;
        		case 2:
        			displacement = labelRect.getCenterY() - (node.getBottom() - label.getHeight() / 2);
        			break;
        		case 1:
        			displacement = Math.abs(node.getCenterY() - labelRect.getCenterY());
        			break;
        		}
        		labelRect.setDisplacement(labelRect.getDisplacement() + displacement / (node.getHeight() + label.getHeight()) * oneThird);
        	}
        }
    }

    /**
     * Adds small displacement terms to a node label depending on its
     * region and location.
     * @param labelRect The rectangle for the label we are adjusting.
     */
    private void nudgeNodeLabel(LabelRect labelRect) {
        // Runs only when the context is not fixed. Its weights of 1/30 and 1/300 make it a tie
        // breaker beside the 1/3 terms.
        TSNodeLabel label = (TSNodeLabel) labelRect.getLabel();
        TSDNode node = (TSDNode) label.getOwner();

        if (labelListContext.getNodeOrientation(label) == 1) {
        	// Penalize distance from the center of the node.
        	int nodeLabelRegion = labelListContext.getNodeRegion(label);
        	int nodeLabelLocation = labelListContext.getNodeLocation(label);
        	if (nodeLabelLocation == 3 || (nodeLabelRegion == 4 && nodeLabelLocation != 1)) {
        		pushFromNode(labelRect, sideFactor);
        	}

        	// Penalize distance from the node's right side, just a bit.
        	if (nodeLabelRegion == 4 && (nodeLabelLocation == 3 || nodeLabelLocation == 1)) {
        		// The signed offset is measured from a point half a label width right of the
        		// node's right side, so candidates further left gain more.
        		double displacement = node.getRight() + labelRect.getWidth() / 2 - labelRect.getCenterX();
        		labelRect.setDisplacement(labelRect.getDisplacement() + displacement / (node.getWidth() + labelRect.getWidth()) * fineFactor);
        	}
        }
    }

    /**
     * Takes the smaller of the two center offsets, so a candidate aligned with the node center on
     * either axis gains nothing. For a node 100 by 60 and a label 40 by 20, size is min(70, 40) =
     * 40, and offsets 50 and 25 give 25 / 40 * factor.
     */
    private void pushFromNode(LabelRect labelRect, double factor) {
        TSDNode node = (TSDNode) labelRect.getLabel().getOwner();
        double displacement = Math.min(Math.abs(node.getCenterX() - labelRect.getCenterX()), Math.abs(node.getCenterY() - labelRect.getCenterY()));
        double size = Math.min(Math.abs((node.getWidth() + labelRect.getWidth()) / 2), Math.abs((node.getHeight() + labelRect.getHeight()) / 2));

        labelRect.setDisplacement(labelRect.getDisplacement() + displacement / size * factor);
    }

    /**
     * Adds a small displacement to each candidate in proportion to how far
     * it lies from its label's current center, relative to the farthest one.
     */
    private void normalizeDisplacements() {
        // Adds at most 1/30, and only the candidate farthest from its label's current center
        // reaches it. With the farthest at 90, a candidate at 30 gains 30 / 90 / 30 ≈ 0.011.
        double longestDistance = 0;
        for (Iterator it = this.labelRects.iterator(); it.hasNext(); ) {
            LabelRect labelRect = (LabelRect) it.next();
            double distance = labelRect.getCenter().distance(labelRect.getLabel().getCenter());
            if (distance > longestDistance) {
                longestDistance = distance;
            }
        }

        // This division is invalid if longestDistance turns out to be zero.
        if (longestDistance > zeroDistance) {
            for (Iterator it = this.labelRects.iterator(); it.hasNext(); ) {
                LabelRect labelRect = (LabelRect) it.next();
                double distance = labelRect.getCenter().distance(labelRect.getLabel().getCenter());
                labelRect.setDisplacement(labelRect.getDisplacement() + distance / longestDistance * oneThirtieth);
            }
        }
    }

    /**
     * Places each label at its candidate with the lowest displacement,
     * raising the displacement of remaining candidates it overlaps.
     */
    private void placeLabels() {
        // Greedy placement: the cheapest remaining candidate fixes its label, and its overlap
        // raises the cost of the remaining candidates.
        final SortedSet queue = new TreeSet(new Comparator() {
            /**
             * Smallest displacement first.  If the items have the same displacement,
             * order by their serial number.
             */
            public int compare(Object one, Object two) {
                LabelRect rectOne = (LabelRect) one;
                LabelRect rectTwo = (LabelRect) two;
                int result = 0;
                if (rectOne.getDisplacement() < rectTwo.getDisplacement()) {
                    result = -1;
                } else if (rectOne.getDisplacement() > rectTwo.getDisplacement()) {
                    result = 1;
                } else {
                    // The serial tie-break is required because a TreeSet treats a compare of 0 as
                    // a duplicate. Without it, distinct candidates with equal displacement would
                    // be dropped or removed together.
                    if (rectOne.getSerial() < rectTwo.getSerial()) {
                        result = -1;
                    } else if (rectOne.getSerial() > rectTwo.getSerial()) {
                        result = 1;
                    }
                }

                return result;
            }
        });

        RectGridIndex index = new RectGridIndex(labelRects);

        queue.addAll(labelRects);
        index.insertAll(labelRects);

        while (!queue.isEmpty()) {
            LabelRect lowest = (LabelRect) queue.first();
            TSLabel lowestLabel = lowest.getLabel();
            List placement = labelListContext.getLabelList(lowestLabel);

            lowestLabel.setCenter(lowest.getCenter());
            // All candidates of the placed label leave both queue and index, so the label is
            // placed once and its other candidates draw no penalty below.
            queue.removeAll(placement);
            index.removeAll(placement);

            for (Iterator hit = index.query(lowest).iterator(); hit.hasNext(); ) {
                LabelRect otherRect = (LabelRect) hit.next();
                // A candidate must leave the sorted set before its displacement changes and rejoin
                // afterwards, or it stays filed under its old position.
                queue.remove(otherRect);
                otherRect.setDisplacement(otherRect.getDisplacement() + overlapWeight * otherRect.overlapFraction(lowest));
                queue.add(otherRect);
            }
        }
    }

	/**
	 * @param labelPlacer The LabelPlacer for which we repel from edges.
	 * @param labelRect The label we are nudging.
	 * @param pathEdge The path edge by which we are repelled.
	 */
	static void repelFromEdgeOf(LabelPlacer labelPlacer, LabelRect labelRect, TSPEdge pathEdge) {
		// Gives classes in this package access to the private repelFromEdge.
		labelPlacer.repelFromEdge(labelRect, pathEdge);
	}
}
