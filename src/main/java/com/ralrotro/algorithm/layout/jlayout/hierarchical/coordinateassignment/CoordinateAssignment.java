package com.ralrotro.algorithm.layout.jlayout.hierarchical.coordinateassignment;

import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.SpacingFunction;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.layeredgraph.LayeredGraph;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.layeredgraph.LayeredNode;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.layeredgraph.LayerEdge;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.NodeGroup;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.LayoutStageBase;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.ConstraintSolverAdapter;
import com.ralrotro.algorithm.layout.jlayout.util.WeightedConstraint;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.WeightedNodeList;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.TwoSidedNodeList;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.TopologicalSortAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.SimpleGraphData2;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.AcyclicOutputData;
import com.ralrotro.algorithm.layout.jlayout.routing.ordering.ChannelOrdering;
import com.ralrotro.algorithm.layout.jlayout.routing.ordering.ChannelEdgeList;
import com.ralrotro.algorithm.layout.jlayout.routing.ordering.ChannelEdge;
import com.ralrotro.algorithm.layout.jlayout.util.graph.algorithm.ConnectedComponents;
import com.ralrotro.algorithm.layout.jlayout.util.graph.algorithm.ComponentLabeler;
import com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle.ObstacleSortedSweep;
import com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle.ObstacleSortedInput;
import com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle.ObstacleExtentProvider;
import com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle.ObstacleGraphOutput;
import com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle.ObstacleNode;
import com.ralrotro.algorithm.layout.jlayout.util.IndexSorter;
import com.ralrotro.algorithm.layout.jlayout.util.LinearSystemBuilder;
import com.ralrotro.algorithm.layout.jlayout.util.ConstraintSolver;
import com.ralrotro.algorithm.layout.jlayout.util.ValueLookup;
import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSGNode;
import com.ralrotro.drawing.TSPEdge;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstSize;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graph.TSNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implements the coordinate assignment stage of layered drawing.
 * <p>
 * The coordinate assignment algorithm is a sequence of simple steps,
 * each of which depend upon the data structures instantiated through
 * previous steps.  Each step is implemented by a separate method.  The
 * main method, run(), executes the various steps.
 */
public class CoordinateAssignment extends LayoutStageBase {
    /**
     * Sorts index arrays using key arrays such as xPos.
     */
    private IndexSorter indexSorter;

    /**
     * The graph being laid out.
     */
    private TSDGraph drawGraph;

    /**
     * The layered graph.
     */
    private LayeredGraph layeredGraph;

    /**
     * Provides the level objects and separation constraints along the
     * level direction.
     */
    private ConstraintSolverAdapter solver;

    /**
     * The solver objects representing the levels.
     */
    private ArrayList nodeObjects;

    /**
     * Used to calculate separation.
     */
    private SpacingFunction spacing;

    /**
     * True if the spacing between the levels should be
     * variable.
     */
    private boolean variableLevelSpacing;

    /**
     * The level direction.
     */
    private int levelDirection;

    /**
     * The routing mode.
     */
    private int routingMode;

    /**
     * Enables removal of nearly collinear bend points.  Always 1.
     */
    private int compactFlag;

    /**
     * Chooses the side of the node on which self-loops are routed.  Always 1.
     */
    private int directionFlag;

    /**
     * The number of nodes in the result drawing.
     */
    private int realNodeCount;

    /**
     * The x, y, width and height of the real nodes.
     */
    private double[][] nodeCoords;

    /**
     * The number of edges in the result drawing.
     */
    private int realEdgeCount;

    /**
     * The endpoints of the edges in the result graph, lower level first.
     */
    private int[][] edgeEndpoints;

    /**
     * The edges in the result.
     */
    private TSDEdge[] edgeArray;

    /**
     * The computed paths of the edges.
     */
    private TSPoint[][] edgePaths;

    /**
     * The number of groups.
     */
    private int groupCount;

    /**
     * The node groups.
     */
    private NodeGroup[] groups;

    /**
     * The number of two-sided node lists.
     */
    private int pairCount;

    /**
     * The two-sided node lists.
     */
    private TwoSidedNodeList[] pairs;

    /**
     * True if the levels are stacked vertically.
     */
    private boolean vertical;

    /**
     * Whether to reverse the constraints.
     */
    private boolean reversed;

    /**
     * Positions along the level direction of the drawn nodes.
     */
    private Map solutionValues;

    /**
     * Maps each node of the layered graph to its index in the node arrays.
     */
    private Map indexMap;

    /**
     * The layered graph node for every position in the node arrays.
     */
    private LayeredNode[] layeredNodes;

    /**
     * The number of nodes in the layered graph, including dummy nodes.
     */
    private int totalNodes;

    /**
     * The number of layered graph edges between adjacent levels or self-loops.
     */
    private int edgeCount;

    /**
     * X-coordinates for nodes.
     */
    private double[] xPos;

    /**
     * The extents of the nodes along the level.
     */
    private double[] widths;

    /**
     * The extents of the nodes across the level.
     */
    private double[] heights;

    /**
     * The edges' endpoints.
     */
    private int[] edgeSource;

    private int[] edgeTarget;

    /**
     * The offsets of connection points from node centre.
     */
    private TSPoint[] sourceOffsets;

    private TSPoint[] targetOffsets;

    /**
     * True if an end connector of the edge is not in the connector list.
     */
    private boolean[] edgeCrossFlag;

    /**
     * Level to which each node belongs.
     */
    private int[] layerOf;

    /**
     * True for edges that go forwards.
     */
    private boolean[] edgeForward;

    /**
     * Base spacing derived from the node sizes.
     */
    private double minSpacing;

    /**
     * The number of alignment chains.
     */
    private int chainCount;

    /**
     * The chains of aligned nodes. Each chain is an ordered sequence of
     * numbers corresponding to nodes.  chains[i][0] is the first node in
     * the chain and is considered the representative of the chain.
     */
    private int[][] chains;

    /**
     * Offsets with respect to chain representative.
     */
    private double[] chainOffset;

    /**
     * Indices of the two-sided node lists in which each real node is on
     * the left (A) or right (B) side.
     */
    private int[][] incidentPairsA;
    private int[][] incidentPairsB;

    /**
     * Flags edges chosen to be drawn straight.
     */
    private boolean[] edgeSkipped;

    /**
     * Edge entering each dummy node.
     */
    private int[] lastEdgeIn;

    /**
     * Edge leaving each dummy node.
     */
    private int[] firstEdgeOut;

    /**
     * Array of all the nodes directly upstream of each node
     */
    private int[][] predecessors;

    /**
     * Array of all the nodes directly downstream of each node
     */
    private int[][] successors;

    /**
     * The closest predecessor and successor of each node.
     */
    private int[] upperNeighbour;
    private int[] lowerNeighbour;

    /**
     * Edges between real nodes of the same level, grouped by node,
     * and their channel positions.
     */
    private int[][] nodeEdges;
    private double[][] edgeOffsets;

    /**
     * The number of levels in the graph.
     */
    private int layerCount;

    /**
     * The nodes of each level.
     */
    private int[][] layerNodes;

    /**
     * The position of each real node among the real nodes of its level.
     */
    private int[] positionInLayer;

    /**
     * The rightmost real node of each level.
     */
    private int[] layerRep;

    /**
     * The nearest real node to the left and right of each node on its level.
     */
    private int[] leftEdgeAt;
    private int[] rightEdgeAt;

    /**
     * The y-coordinate for each level, indexed by level.
     */
    private double[] layerY;

    /**
     * The height of the content of the level, indexed by level.
     */
    private double[] layerHeight;

    /**
     * The number of variables.
     */
    private int varCount;

    /**
     * Positions of the variables.
     */
    private double[] varValues;

    /**
     * The real nodes bounding the chain of each variable.
     */
    private int[] leftBound;
    private int[] rightBound;

    /**
     * Level of each variable.
     */
    private int[] varLayer;

    /**
     * Variables indexed by level.
     */
    private int[][] varLevels;

    /**
     * The main method that executes each step of the coordinate
     * assignment stage.
     */
    protected void run() {
        indexSorter = new IndexSorter();

        initialize();

        // Step 1: Initialize directions variables
        initDirections();

        // Step 2: Compute the base spacing between nodes
        computeSpacing();

        // Step 3: Build chains
        buildChains();

        // Step 4: Build node-to-pair list mapping
        buildPairIncidence();

        // Step 5: Build layers
        buildLayers();

        // Step 6: Build edge indices
        buildEdgeIndices();

        // Step 7: Build predecessors
        buildPredecessors();

        // Step 8: Build successors
        buildSuccessors();

        // Step 9: Compress into a layout
        solveX();

        // Step 10: Solve for the layer coordinates.
        solveLayers();

        // Step 11: Find the closest neighbours on the adjacent levels.
        buildNodeLayerInfo();

        // Step 12: Expand the layer coordinates.
        expandLayers();

        // Step 13: Refine the positions of nodes and bend points.
        refineCoordinates();

        // Step 14: Build node positions and edge paths.
        writeResults();

        // Step 15: Apply the orientation and write back to the graph.
        applyOrientation();
    }

	//====================================================================================
	// Initialization Methods
	//====================================================================================

    /**
     * Initializes the data elements of the class that are used to
     * produce the final layout from the input.
     */
    private void initialize() {
        CoordinateAssignmentOptions contextObj =
                (CoordinateAssignmentOptions) getContext();
        this.solver = contextObj.getSolver();
        nodeObjects = new ArrayList(contextObj.getLayerList());
        spacing = contextObj.getSpacing();
		variableLevelSpacing = contextObj.isVariableLevelSpacing();
        levelDirection = contextObj.getLevelDirection();
        routingMode = contextObj.getRoutingMode();
        compactFlag = 1;
        directionFlag = 1;

        // Extract the node groups and two-sided node lists from the list of items.
        List groupList = new LinkedList();
        List pairList = new LinkedList();
        for (Iterator iter = contextObj.getNodeList().iterator(); iter.hasNext(); ) {
            Object obj = iter.next();
            if (obj instanceof NodeGroup) {
                NodeGroup group = (NodeGroup) obj;
                // Groups with one node and two-sided lists with an empty side are dropped. The
                // lists that remain always have nodes on both sides.
                if (group.getNodes().size() > 1) {
                    groupList.add(group);
                }
            } else if (obj instanceof TwoSidedNodeList) {
                TwoSidedNodeList pair = (TwoSidedNodeList) obj;
				if (pair.getLeftNodes().size() > 0 &&
					pair.getRightNodes().size() > 0) {
                    pairList.add(pair);
				}
            } else if (obj instanceof WeightedNodeList) {
                WeightedNodeList twin = (WeightedNodeList) obj;
                List nodes = twin.getNodes();
                if (nodes.size() > 1) {
					// Convert this into a number of two-sided node lists
					// and insert them into the pair list
                    double weight = twin.getWeight();
					LayeredNode last = (LayeredNode) nodes.get(0);
					for (Iterator iter2 = nodes.listIterator(1); iter2.hasNext(); ) {
						LayeredNode next = (LayeredNode) iter2.next();
						TwoSidedNodeList pair = new TwoSidedNodeList();
						pair.setWeight(weight);
						pair.addLeftNode(last);
						pair.addRightNode(next);
						pairList.add(pair);
						last = next;
					}
				}
            }
        }
        groupCount = groupList.size();
        groups = new NodeGroup[groupCount];
        groupList.toArray(groups);
        pairCount = pairList.size();
        pairs = new TwoSidedNodeList[pairCount];
        pairList.toArray(pairs);

        // Initialize the layered graph.
        layeredGraph = contextObj.getLayeredGraph();

        // initialize the node lists, real nodes first
        List layerNodeList = new LinkedList();
        for (Iterator iter = layeredGraph.nodes().iterator(); iter.hasNext(); ) {
            LayeredNode node = (LayeredNode) iter.next();
            if (!node.isDummy()) {
                layerNodeList.add(node);
            }
        }

        for (Iterator iter = layeredGraph.nodes().iterator(); iter.hasNext(); ) {
            LayeredNode node = (LayeredNode) iter.next();
            if (node.isDummy()) {
                // see if this is the start of a dummy node chain
                if (!((LayeredNode) node.inEdge().getSourceNode()).isDummy()) {
                    // if so, then go through and add the dummy nodes
                    LayeredNode dummy = node;
                    while (dummy.isDummy()) {
                        layerNodeList.add(dummy);
                        dummy = (LayeredNode) dummy.outEdge().getTargetNode();
                    }
                }
            }
        }

        // Pack the nodes down onto the node data structure.
        totalNodes = layeredGraph.numberOfNodes();
        widths = new double[totalNodes];
        heights = new double[totalNodes];
        xPos = new double[totalNodes];
        layerOf = new int[totalNodes];
        indexMap = new HashMap();
        layeredNodes = new LayeredNode[totalNodes];
        layerNodeList.toArray(layeredNodes);

        int index = 0;
        for (Iterator iter = layerNodeList.iterator(); iter.hasNext(); ) {
            LayeredNode node = (LayeredNode) iter.next();
            // Real nodes are indexed first, so index < realNodeCount means real throughout the
            // class. nodeCoords, incidentPairsA and incidentPairsB are sized by that count.
            indexMap.put(node, new Integer(index));
            // widths are measured along the level, heights across it.
            if (node.isDummy()) {
                widths[index] = 0;
                heights[index] = 0;
            } else {
                // For level directions other than 1 and 3, width and height are swapped, so widths
                // always run along the level. applyOrientation swaps them back for directions 0
                // and 2.
                if (levelDirection != 3 && levelDirection != 1) {
                    widths[index] = node.getDrawNode().getLocalHeight();
                    heights[index] = node.getDrawNode().getLocalWidth();
                } else {
                    widths[index] = node.getDrawNode().getLocalWidth();
                    heights[index] = node.getDrawNode().getLocalHeight();
                }
            }
            layerOf[index] = node.getLayerIndex();
            index++;
        }

        // We assign the initial X coordinates for node to their position
        // in the layer.
        for (int layerIndex = 0; layerIndex < layeredGraph.getLayerCount(); layerIndex++) {
            double xCoord = 0;
            for (Iterator nodes = layeredGraph.getLayerNodes(layerIndex).iterator();
                 nodes.hasNext(); ) {
                LayeredNode node = (LayeredNode) nodes.next();
                // The initial x is only the rank within the level, 0, 1, 2 and so on. solveX uses
                // it solely as a sort key.
                xPos[((Integer) indexMap.get(node)).intValue()] = xCoord++;
            }
        }

        edgeCount = layeredGraph.numberOfEdges();
        edgeSource = new int[edgeCount];
        edgeTarget = new int[edgeCount];
        sourceOffsets = new TSPoint[edgeCount];
        targetOffsets = new TSPoint[edgeCount];
        edgeCrossFlag = new boolean[edgeCount];
        int tally = 0;
        for (Iterator iter = layeredGraph.edges().iterator(); iter.hasNext(); ) {
            LayerEdge edge = (LayerEdge) iter.next();
            int e1 = ((Integer) indexMap.get(edge.getSourceNode())).intValue();
            int e2 = ((Integer) indexMap.get(edge.getTargetNode())).intValue();
            // Only edges between adjacent levels and self-loops become layered-edge indices.
            // Same-level and longer edges are dropped here, so the per-edge arrays may be longer
            // than the final edgeCount.
            if ((layerOf[e2] - layerOf[e1] == 1) || e1 == e2) {
                edgeSource[tally] = e1;
                edgeTarget[tally] = e2;
                computeEdgeOffsets(edge, tally);
                tally++;
            }
        }
        edgeCount = tally;

        // Pull global information from the user structures.
        drawGraph = contextObj.getGraph();
        this.realNodeCount = drawGraph.numberOfNodes();
        realEdgeCount = drawGraph.numberOfEdges();
        nodeCoords = new double[realNodeCount][];
        edgeEndpoints = new int[realEdgeCount][];
        edgeArray = new TSDEdge[realEdgeCount];
        edgeForward = new boolean[realEdgeCount];
        edgePaths = new TSPoint[realEdgeCount][];
        for (int ind = 0; ind < realNodeCount; ind++) {
            nodeCoords[ind] = new double[4];
            nodeCoords[ind][2] = widths[ind];
            nodeCoords[ind][3] = heights[ind];
        }
        for (int ind = 0; ind < realEdgeCount; ind++) {
            edgeEndpoints[ind] = new int[2];
        }
        index = 0;
        for (Iterator iter = drawGraph.edges().iterator(); iter.hasNext(); ) {
            TSDEdge edge = (TSDEdge) iter.next();
            LayeredNode sourceNode = layeredGraph.getLayeredNode((TSDNode) edge.getSourceNode());
            LayeredNode targetNode = layeredGraph.getLayeredNode((TSDNode) edge.getTargetNode());
            int e1 = ((Integer) indexMap.get(sourceNode)).intValue();
            int e2 = ((Integer) indexMap.get(targetNode)).intValue();

            // Reverse the edges pointing backwards.
            if (layerOf[e1] <= layerOf[e2]) {
                edgeEndpoints[index][0] = e1;
                edgeEndpoints[index][1] = e2;
                edgeForward[index] = true;
            } else {
                edgeEndpoints[index][0] = e2;
                edgeEndpoints[index][1] = e1;
                edgeForward[index] = false;
            }

            edgeArray[index] = edge;
            index++;
        }
    }

    /**
     * Computes the edge source and target offsets.
     */
    private void computeEdgeOffsets(LayerEdge edge, int index) {
        TSDEdge drawEdge = edge.getDrawEdge();
        TSConnector sourceConnector = null, targetConnector = null;
        if (edge.isReversed()) {
            sourceConnector = drawEdge.getTargetConnector();
            targetConnector = drawEdge.getSourceConnector();
        } else {
            sourceConnector = drawEdge.getSourceConnector();
            targetConnector = drawEdge.getTargetConnector();
        }
        edgeCrossFlag[index] = false;
        if (!((LayeredNode) edge.getSourceNode()).isDummy() &&
                sourceConnector != null) {
            TSConstPoint offset = connectorOffset(sourceConnector);
            double constrainedOffset = offset.getX();
            // The connection x is clamped to the node's half width. Example: width 40 with an
            // offset of 35 gives 20.
            double bound = widths[edgeSource[index]] / 2;
            if (constrainedOffset < -bound) {
                constrainedOffset = -bound;
            } else if (bound < constrainedOffset) {
                constrainedOffset = bound;
            }
            sourceOffsets[index] = new TSPoint(constrainedOffset, offset.getY());
            edgeCrossFlag[index] = !getMovableConnectors().contains(sourceConnector);
        } else {
            sourceOffsets[index] = new TSPoint(0, 0);
        }
        if (!((LayeredNode) edge.getTargetNode()).isDummy() &&
                targetConnector != null) {
            TSConstPoint offset = connectorOffset(targetConnector);
            double constrainedOffset = offset.getX();
            double bound = widths[edgeTarget[index]] / 2;
            if (constrainedOffset < -bound) {
                constrainedOffset = -bound;
            } else if (bound < constrainedOffset) {
                constrainedOffset = bound;
            }
            targetOffsets[index] = new TSPoint(constrainedOffset, offset.getY());
            edgeCrossFlag[index] = edgeCrossFlag[index] || !getMovableConnectors().contains(targetConnector);
        } else {
            targetOffsets[index] = new TSPoint(0, 0);
        }
        // Make sure the edge source/target are the correct way around if the
        // edge is self-connecting.
        if (edge.getSourceNode() == edge.getTargetNode() &&
                targetOffsets[index].getX() < sourceOffsets[index].getX()) {
            TSPoint temp = targetOffsets[index];
            targetOffsets[index] = sourceOffsets[index];
            sourceOffsets[index] = temp;
        }
    }

    /**
     * Computes the attachment offset for a given connector.
     * The offset is in the standard orientation.
     */
    private TSPoint connectorOffset(TSConnector conn) {
        // Compute the ratio offset.
        TSPoint result = new TSPoint(0, 0);
        if (conn != null) {
            TSDNode node = (TSDNode) ((TSGraphObject) conn).getOwner();
            double constantXOffset = conn.getConstantXOffset();
            double constantYOffset = conn.getConstantYOffset();
            double proportionalXOffset = conn.getProportionalXOffset();
            double proportionalYOffset = conn.getProportionalYOffset();
            // Example: width 80, proportional 0.25 and constant 5 give an x offset of 25. A null
            // connector gives (0, 0).
            double xOffs = constantXOffset + node.getLocalWidth() * proportionalXOffset;
            double yOffs = constantYOffset + node.getLocalHeight() * proportionalYOffset;
            double xOffs1 = xOffs;
            double yOffs1 = -yOffs;
            // Resulting mapping: direction 3 gives (x, -y), 1 gives (x, y), 0 gives (y, x), and 2
            // gives (y, -x).
            if (levelDirection == 0 || levelDirection == 2) {
                xOffs1 = yOffs;
                yOffs1 = -xOffs;
            }

            if (levelDirection == 1 || levelDirection == 0) {
                yOffs1 = -yOffs1;
            }
            result.setLocation(xOffs1, yOffs1);
        }
        return result;
    }

	//====================================================================================
	// Step 1: Initialize directions variables.
	//====================================================================================

	/**
	 * Computes variables describing the directions.
	 */
	private void initDirections() {
		// vertical holds for directions 1 and 3, and reversed for directions 1 and 0. buildChains
		// and the spacing helpers read both.
		vertical = (levelDirection != 0 && levelDirection != 2);
		reversed = (levelDirection == 1 || levelDirection == 0);
	}

	//====================================================================================
	// Step 2: Compute the base spacing between nodes.
	//====================================================================================

	/**
	 * Computes a base spacing in the same units as nodes.
	 */
	private void computeSpacing() {
		double minWidth = Double.MAX_VALUE;
		double maxWidth = 0;
		double minHeight = Double.MAX_VALUE;
		double maxHeight = 0;
		double sumWidth = 0;
		double sumHeight = 0;
		for (int i = 0; i < realNodeCount; i++) {
			minWidth = Math.min(minWidth, nodeCoords[i][2]);
			maxWidth = Math.max(maxWidth, nodeCoords[i][2]);
			minHeight = Math.min(minHeight, nodeCoords[i][3]);
			maxHeight = Math.max(maxHeight, nodeCoords[i][3]);
			sumWidth += nodeCoords[i][2];
			sumHeight += nodeCoords[i][3];
		}
		double averageWidth = sumWidth / realNodeCount;
		double averageHeight = sumHeight / realNodeCount;
		// Example: widths 40 and 60, heights 20 and 30. Then min(40, 20) + min(50, 25) = 45,
		// halved to 22.5.
		minSpacing = Math.min(minWidth, minHeight) + Math.min(averageWidth, averageHeight);
		minSpacing /= 2;

		double eps = 1;
		// eps ends at the double unit roundoff, 2^-53. A minSpacing below 100 eps, for instance
		// with zero-sized nodes, would make the minSpacing / 100 floors used everywhere vanish, so
		// it is replaced by 1.
		while ((1 - eps / 2) < 1) {
			eps /= 2;
		}
		if (minSpacing < 100 * eps) {
			minSpacing = 1;
		}
	}

	//====================================================================================
	// Coordinate Assignment
	//====================================================================================

    /**
     * Applies the level direction to the computed coordinates and writes
     * them back to the graph.
     */
    private void applyOrientation() {
        // Direction 3 negates y, direction 1 is unchanged, direction 0 swaps the axes, and
        // direction 2 negates and then swaps.
        boolean flipHor = true, flipVer = false;
        if (levelDirection == 1) {
            flipHor = false;
        } else if (levelDirection == 0) {
            flipHor = false;
            flipVer = true;
        } else if (levelDirection == 2) {
            flipVer = true;
        }
        if (flipHor) {
            for (int i = 0; i < realNodeCount; i++) {
                nodeCoords[i][1] = -nodeCoords[i][1];
            }
            for (int i = 0; i < realEdgeCount; i++) {
                for (int j = 0; j < edgePaths[i].length; j++) {
                    edgePaths[i][j].setY(
                            -edgePaths[i][j].getY());
                }
            }
        }
        // Swapping width and height here undoes the swap initialize made for directions 0 and 2.
        if (flipVer) {
            for (int i = 0; i < realNodeCount; i++) {
                double temp = nodeCoords[i][0];
                nodeCoords[i][0] = nodeCoords[i][1];
                nodeCoords[i][1] = temp;
                temp = nodeCoords[i][2];
                nodeCoords[i][2] = nodeCoords[i][3];
                nodeCoords[i][3] = temp;

            }
            for (int i = 0; i < realEdgeCount; i++) {
                for (int j = 0; j < edgePaths[i].length; j++) {
                    double temp = edgePaths[i][j].getX();
                    edgePaths[i][j].setX(
                            edgePaths[i][j].getY());
                    edgePaths[i][j].setY(temp);
                }
            }
        }
        applyNodeBounds();
        applyEdgePaths();
    }

    /**
     * Applies the coordinates and node data.
     */
    private void applyNodeBounds() {
        // Node i here is the i-th node of drawGraph.nodes(). This matches nodeCoords only if real
        // layered-node indices follow that order.
        int rBaseCoordsIndex = 0;
        for (Iterator nodes = drawGraph.nodes().iterator();
             nodes.hasNext(); rBaseCoordsIndex++) {
            TSDNode node = (TSDNode) nodes.next();
            TSConstSize size = ((TSGNode) node).getLocalSize();
            node.setLocalBounds(
                    nodeCoords[rBaseCoordsIndex][0] - size.getWidth() / 2,
                    nodeCoords[rBaseCoordsIndex][1] - size.getHeight() / 2,
                    nodeCoords[rBaseCoordsIndex][0] + size.getWidth() / 2,
                    nodeCoords[rBaseCoordsIndex][1] + size.getHeight() / 2
            );
        }
    }

	/**
	 * Applies the edge paths.
	 */
	private void applyEdgePaths() {
		int edgeIndex = 0;
		for (Iterator iter = drawGraph.edges().iterator(); iter.hasNext(); edgeIndex++) {
			TSDEdge edge = (TSDEdge) iter.next();
			edge.discardAllPathNodes();
			if (edgePaths[edgeIndex] != null) {
				int numPoints = edgePaths[edgeIndex].length;
				if (numPoints >= 2) {
					TSPEdge edge2 = edge.getSourceEdge();
					// Only interior points become path nodes. The first and last points are left
					// to the connectors.
					for (int k = 1; k < numPoints - 1; k++) {
						edge2 = edge
								.addPathNode(edge2, new TSPoint(edgePaths[edgeIndex][k].getX(),
								edgePaths[edgeIndex][k].getY())).getOutEdge();
					}
				}
			}
		}
    }

    //====================================================================================
    // Step 9: Compress into a layout.
    //====================================================================================

    /**
     * Solves for the node placements along the X-axis.
     * This routine spreads the nodes along a layer using X-values
     * from the layer ordering stage. Then an initial feasible layout is found
     * by solving the constraints.
     */
    private void solveX() {
        // Initialize the coordinates for the layer nodes.
        for (int layer = 0; layer < layerCount; layer++) {
            int layerSize = layerNodes[layer].length;
            if (layerSize == 0) {
                continue;
            }
            indexSorter.sortByKey(layerSize, layerNodes[layer], xPos);

            for (int i = 1; i < layerSize; i++) {
                int node = layerNodes[layer][i];
                int previous = layerNodes[layer][i - 1];
                // place the node at the previous position + average of their widths + min. sep.
                xPos[node] = xPos[previous] + (widths[previous] + widths[node]) / 2.0 + minSpacing;
            }

            // Shift the nodes of the layer by the average position.
            double average = 0;
            for (int i = 1; i < layerSize; i++) {
                average += xPos[layerNodes[layer][i]];
            }
            average /= layerSize;
            for (int i = 0; i < layerSize; i++) {
                xPos[layerNodes[layer][i]] -= average;
            }
        }

        // Solve the alignment constraints first.
        int[] vertexChainIndex = new int[totalNodes + pairCount];
        double[] vertexChainOffset = new double[totalNodes + pairCount];
        for (int i = 0; i < totalNodes + pairCount; i++) {
            vertexChainIndex[i] = i;
            vertexChainOffset[i] = 0;
        }
        for (int i = 0; i < chainCount; i++) {
            for (int j = 1; j < chains[i].length; j++) {
                int member = chains[i][j];
                vertexChainIndex[member] = chains[i][0];
                vertexChainOffset[member] = chainOffset[member];
            }
        }

        // Clean up chain representatives.
        int[] vertexChainRep = new int[totalNodes + pairCount];
        int vertexNodeCount = 0;
        // Representatives are renumbered densely. Example: five variables with chain {0, 3} map 0
        // to 0, 1 to 1, 2 to 2, 3 to 0 and 4 to 3.
        for (int i = 0; i < totalNodes + pairCount; i++) {
            if (i == vertexChainIndex[i]) {
                vertexChainRep[i] = vertexNodeCount++;
            } else {
                vertexChainRep[i] = -1;
            }
        }
        for (int i = 0; i < totalNodes + pairCount; i++) {
            if (vertexChainRep[i] == -1) {
                vertexChainRep[i] = vertexChainRep[vertexChainIndex[i]];
            }
        }

        // Fill in the initial guesses for the variable values.
        Object[] variables = new Object[vertexNodeCount];
        double[] vertexValue = new double[vertexNodeCount];
        int[] labelCount = new int[vertexNodeCount];
        for (int i = 0; i < vertexNodeCount; i++) {
            variables[i] = new Object();
            vertexValue[i] = 0;
            labelCount[i] = 0;
        }

        for (int i = 0; i < totalNodes; i++) {
            int rep = vertexChainRep[i];
            vertexValue[rep] += xPos[i];
            labelCount[rep]++;
        }
        for (int i = 0; i < pairCount; i++) {
            int rep = vertexChainRep[totalNodes + i];
            TwoSidedNodeList twinList = pairs[i];
            double position = 0;
            // The pair variable starts at the rightmost left-side node. The right-side branch only
            // covers a list without left nodes.
            if (twinList.getLeftNodes().isEmpty()) {
                position = xPos[((Integer) indexMap.get(twinList.getRightNodes().get(0)))
                        .intValue()];
                for (Iterator iter = twinList.getRightNodes().iterator(); iter.hasNext(); ) {
                    position = Math.min(position,
                            xPos[((Integer) indexMap.get(iter.next())).intValue()]);
                }
            } else {
                position = xPos[((Integer) indexMap.get(twinList.getLeftNodes().get(0)))
                        .intValue()];
                for (Iterator iter = twinList.getLeftNodes().iterator(); iter.hasNext(); ) {
                    position = Math.max(position,
                            xPos[((Integer) indexMap.get(iter.next())).intValue()]);
                }
            }
            vertexValue[rep] = position;
            // A pair variable is never averaged, so its count is set to 1.
            labelCount[rep] = 1;
        }

        // Set up the linear system of inequalities to solve.
        LinearSystemBuilder builder = new LinearSystemBuilder(vertexNodeCount);

        // Start each variable at the average position.
        for (int i = 0; i < vertexNodeCount; i++) {
            vertexValue[i] /= labelCount[i];
            builder.setValue(variables[i], vertexValue[i]);
        }

        // Set up minimum separation constraints from the layer ordering.
        for (int layer = 0; layer < layerCount; layer++) {
            indexSorter.sortByKey(layerNodes[layer].length, layerNodes[layer], xPos);

            for (int i = 0; i < (layerNodes[layer].length - 1); i++) {
                int left = layerNodes[layer][i];
                int right = layerNodes[layer][i + 1];
                double sep = separation(left, right);
                // The constraint is between chain representatives. With x = v + offset, x_right -
                // x_left >= sep becomes v_right - v_left >= sep + offset_left - offset_right.
                sep += vertexChainOffset[left] - vertexChainOffset[right];
                builder.addMinSeparation(variables[vertexChainRep[left]],
                        variables[vertexChainRep[right]],
                        sep);
            }
        }

        // Separations for the two-sided node lists.
        for (int i = 0; i < pairCount; i++) {
            int pairVar = totalNodes + i;
            TwoSidedNodeList twinList = pairs[i];
            for (Iterator iter = twinList.getLeftNodes().iterator(); iter.hasNext(); ) {
                int nodeIndex = ((Integer) indexMap.get(iter.next())).intValue();
                // Left-side nodes end at or before the pair variable. Right-side nodes start at
                // least the list weight after it.
                builder.addMinSeparation(variables[vertexChainRep[nodeIndex]],
                        variables[vertexChainRep[pairVar]],
                        widths[nodeIndex] / 2.0 + vertexChainOffset[nodeIndex]);
            }
            for (Iterator iter = twinList.getRightNodes().iterator(); iter.hasNext(); ) {
                int nodeIndex = ((Integer) indexMap.get(iter.next())).intValue();
                builder.addMinSeparation(variables[vertexChainRep[pairVar]],
                        variables[vertexChainRep[nodeIndex]],
                        widths[nodeIndex] / 2.0 + twinList.getWeight() - vertexChainOffset[nodeIndex]);
            }
        }

        // Objective force for short edges.
        for (int e = 0; e < edgeCount; e++) {
            int source = edgeSource[e];
            int target = edgeTarget[e];
            int sourceRep = vertexChainRep[source];
            int targetRep = vertexChainRep[target];
            if (sourceRep != targetRep) {
                double sourceOffset = sourceOffsets[e].getX();
                double targetOffset = targetOffsets[e].getX();
                // The weight grows with the square of the nodes in both chains. Example: chains of
                // 3 and 1 give 16.
                double scale = (labelCount[sourceRep] + labelCount[targetRep]);
                scale *= scale;
                builder.addDifferenceTerm(variables[sourceRep], variables[targetRep], scale);
                builder.addDifferenceLinear(variables[sourceRep], variables[targetRep],
                        scale * 2 * (vertexChainOffset[target] - vertexChainOffset[source] +
                        targetOffset - sourceOffset));
            }
        }

        // Forces along long edges.
        int ee = -1;
        for (Iterator iter = drawGraph.edges().iterator(); iter.hasNext(); ) {
            TSDEdge layerEdge = (TSDEdge) iter.next();
            ee++;
            int sourceNode = edgeEndpoints[ee][0];
            int targetNode = edgeEndpoints[ee][1];
            // Edges spanning more than one level with no edge items get a direct pull between
            // their end nodes, weighted like the short edges.
            if ((layerOf[targetNode] - layerOf[sourceNode] > 1) &&
                    layeredGraph.getDummyNodes(layerEdge).isEmpty()) {
                int sourceRep = vertexChainRep[sourceNode];
                int targetRep = vertexChainRep[targetNode];
                if (sourceRep != targetRep) {
                    LayeredNode sourceLayered =
                            layeredGraph.getLayeredNode((TSDNode) layerEdge.getSourceNode());
                    LayeredNode targetLayered =
                            layeredGraph.getLayeredNode((TSDNode) layerEdge.getTargetNode());
                    TSConnector sc, tc;
                    if (sourceLayered.getLayerIndex() > targetLayered.getLayerIndex()) {
                        sc = layerEdge.getTargetConnector();
                        tc = layerEdge.getSourceConnector();
                    } else {
                        sc = layerEdge.getSourceConnector();
                        tc = layerEdge.getTargetConnector();
                    }

                    double sourceOffset = connectorOffset(sc).getX();
                    double targetOffset = connectorOffset(tc).getX();
                    // The pull is divided by the squared level span. Example: single nodes
                    // spanning 2 levels give (1 + 1)^2 / 2 / 2 = 1.
                    double multiplier = (double) (labelCount[sourceRep] + labelCount[targetRep])
                            * (labelCount[sourceRep] + labelCount[targetRep])
                            / (layerOf[targetNode] - layerOf[sourceNode])
                            / (layerOf[targetNode] - layerOf[sourceNode]);
                    builder.addDifferenceTerm(variables[sourceRep], variables[targetRep], multiplier);
                    builder.addDifferenceLinear(variables[sourceRep], variables[targetRep],
                            multiplier *
                            2 * (vertexChainOffset[targetNode] - vertexChainOffset[sourceNode]
                            + targetOffset - sourceOffset));
                }
            }
        }

        // Calculate a suitable tolerance for the solution.
        builder.setTolerance(minSpacing / 100.0);

        // Solve the system.
        LayoutAlgorithm layoutSolver = new ConstraintSolver();
        layoutSolver.setContext(builder);
        layoutSolver.execute();
        ValueLookup result = (ValueLookup) layoutSolver.getResult();

        // Copy values back into the variableArray.
        for (int i = 0; i < vertexNodeCount; i++) {
            vertexValue[i] = result.getValue(variables[i]);
        }

        // Translate vertex values to actual positions.
        for (int i = 0; i < totalNodes; i++) {
            int vi = vertexChainRep[i];
            xPos[i] = vertexValue[vi] + vertexChainOffset[i];
        }

        // Translate to keep valid coordinates.
        double valueMin = Double.MAX_VALUE;
        for (int i = 0; i < totalNodes; i++) {
            valueMin = Math.min(valueMin, xPos[i]);
        }
        for (int i = 0; i < totalNodes; i++) {
            // Same shift as in refineCoordinates: the leftmost node ends at minSpacing.
            xPos[i] -= valueMin - minSpacing;
        }
    }

	/**
	 * Returns a necessary separation between this pair of nodes.
	 */
	private double separation(int source, int target) {
		double exSep = 0.0;
		if (routingMode == 1) {
			exSep = getPadding() / 2;
		}
		double val;
		// Index ranges decide the case: below realNodeCount means real, otherwise dummy.
		if (source < realNodeCount && target < realNodeCount) // both real:
		{
			val = pairSeparation(layeredNodes[source].getDrawNode(),
				layeredNodes[target].getDrawNode()) + 2 * exSep;
		} else if (realNodeCount <= source && target < realNodeCount) // only target real:
		{
			val = nodeSeparation(layeredNodes[target].getDrawNode()) + exSep;
		} else if (source < realNodeCount && realNodeCount <= target) // only source real:
		{
			val = nodeSeparation(layeredNodes[source].getDrawNode()) + exSep;
		} else // both dummy:
		{
			val = getPadding();
		}
		// The result is centre to centre: half of both widths plus a gap of at least minSpacing /
		// 100.
		return (widths[source] + widths[target]) / 2 + Math.max(val, minSpacing / 100.0);
	}

    //====================================================================================
    // Step 10: Solve for the layer coordinates.
    //====================================================================================

    /**
     * Solves for the levels along the Y-axis.
     */
    private void solveLayers() {
        // Resolve extra space requirements between levels.
        double[] gaps = new double[layerCount];
        computeLayerGaps(gaps);

        // Collect the edges between real nodes of the same level.
        buildSameLayerEdges();

        double[] channelCounts = new double[layerCount];
        double[] mins = new double[layerCount];
        double[] maxs = new double[layerCount];
        computeEdgeSpacing(channelCounts);

        layerY = new double[layerCount];
        solveSeparations(gaps, channelCounts, mins, maxs);

		// Compute the size and position of the layers.
		computeLayerBounds();

        refineLayerBounds(channelCounts, mins, maxs);
    }

    /**
     * Solves an instance of the Minimum Separation Problem to get levels that
     * are reasonably compact but observe some constraints.
     */
    private void solveSeparations(double[] gaps, double[] channelCounts, double[] mins, double[] maxs) {
        solutionValues = new HashMap();
        int layerCount2 = layeredGraph.getLayerCount();

        // Initialize gap between levels.
        double padding = 0;
		if (vertical) {
			padding = spacing.verticalSeparation(0, 0);
		} else {
			padding = spacing.horizontalSeparation(0, 0);
		}
		padding = Math.max(padding, minSpacing / 100.0);

        // Add constraints to implement variable width levels.
		if (variableLevelSpacing && routingMode != 1) {
			for (int layer = 0; layer < layerCount2 - 1; layer++) {
				Object levelGap = new Object();

				// Add separation constraints.
				if (isLayerFree(layer)) {
					// levelGap is a free object between two adjacent levels. The upper level's
					// real nodes must precede it by their half extent, and the lower level's nodes
					// must follow it by the gap plus their half extent.
					addSeparation(getNodeObject(layer), levelGap, padding / 2);
				} else {
					for (Iterator iter = layeredGraph.getLayerNodes(layer).iterator(); iter.hasNext(); ) {
						LayeredNode node = (LayeredNode) iter.next();
						if (!node.isDummy()) {
							TSDNode dnode = node.getDrawNode();
							addSeparation(dnode, levelGap, getHalfExtent(dnode));
						}
					}
				}
				if (isLayerFree(layer + 1)) {
					addSeparation(levelGap, getNodeObject(layer + 1), gaps[layer] + padding / 2);
				} else {
					for (Iterator iter = layeredGraph.getLayerNodes(layer + 1).iterator(); iter.hasNext(); ) {
						LayeredNode node = (LayeredNode) iter.next();
						if (!node.isDummy()) {
							TSDNode dnode = node.getDrawNode();
							addSeparation(levelGap, dnode, gaps[layer] + getHalfExtent(dnode));
						}
					}
				}
			}
		}

		// Get minimum allowed gap between channels.
        double channelPadding;
		if (vertical) {
			channelPadding = spacing.verticalPadding();
		} else {
			channelPadding = spacing.horizontalPadding();
		}
		channelPadding = Math.max(channelPadding, minSpacing / 100.0);

		// Add constraints to reserve the channels below the levels.
        Object[] channelStart = new Object[layerCount2];
        Object[] channelEnd = new Object[layerCount2];
        for (int layer = 0; layer < layerCount2; layer++) {
            // Set up and remember variables only if needed.
            if (!(channelCounts[layer] > -1) || !variableLevelSpacing || routingMode == 1) {
                continue;
            }
            channelStart[layer] = new Object();
            channelEnd[layer] = new Object();

            for (Iterator iter = layeredGraph.getLayerNodes(layer).iterator(); iter.hasNext(); ) {
                LayeredNode node = (LayeredNode) iter.next();
                if (!node.isDummy()) {
                    TSDNode dnode = node.getDrawNode();
                    double extent = nodeThickness(dnode) / 2 + minSpacing / 2 + channelPadding / 2;
                    addSeparation(dnode, channelStart[layer], Math.max(extent, extentOf(dnode)));
                }
            }
            // The channel is as deep as the highest channel index times channelPadding.
            addSeparation(channelStart[layer], channelEnd[layer], channelCounts[layer] * channelPadding);

            // Separate the channel from the next level.
            if (layer < (layerCount2 - 1)) {
                if (isLayerFree(layer + 1)) {
                    addSeparation(channelEnd[layer], getNodeObject(layer + 1),
                            padding / 2 + channelPadding / 2);
                } else {
                    for (Iterator iter = layeredGraph.getLayerNodes(layer + 1).iterator(); iter.hasNext(); ) {
                        LayeredNode node = (LayeredNode) iter.next();
                        if (!node.isDummy()) {
                            TSDNode dnode = node.getDrawNode();
                            addSeparation(channelEnd[layer], dnode, extentOf(dnode));
                        }
                    }
                }
            }
        }


        // Create a linear system to solve and add minimum separation
        // constraints to make sure the layers are properly spaced.
        LinearSystemBuilder builder = new LinearSystemBuilder(getNodeObjects().size());
        builder.setStrict(true);

        // Set up initial guess.
        for (Iterator iter = getNodeObjects().iterator(); iter.hasNext(); ) {
            Object node = iter.next();
            builder.setValue(node, negatedValue(node));
        }

        for (Iterator iter = getEdgeRecords().iterator(); iter.hasNext(); ) {
            WeightedConstraint constraint = (WeightedConstraint) iter.next();
            builder.addMinSeparation(firstOf(constraint), secondOf(constraint),
                    constraint.getWeight());
        }

        // Keep the ends of the edges close together.
        for (Iterator iter = drawGraph.edges().iterator(); iter.hasNext(); ) {
            TSEdge edge = (TSDEdge) iter.next();
            builder.addDifferenceTerm((TSDNode) edge.getSourceNode(),
                    (TSDNode) edge.getTargetNode(), 1.0);
        }

        // Keep the reserved channels small.
        for (int layer = 0; layer < layerCount2; layer++) {
            if (!(channelCounts[layer] > -1) || !variableLevelSpacing || routingMode == 1) {
                continue;
            }
            builder.addDifferenceTerm(getNodeObject(layer), channelStart[layer], 1.0);
        }

        // Find the smallest step that still changes minSpacing, then
        // raise it to the largest initial constraint violation.
        double tolerance;
        // This halves tolerance until minSpacing - tolerance / 2 equals minSpacing, leaving
        // roughly the smallest step that still changes minSpacing.
        for (tolerance = minSpacing; minSpacing - tolerance / 2.0 < minSpacing; tolerance /= 2.0) {
        }
        for (Iterator iter = getEdgeRecords().iterator(); iter.hasNext(); ) {
            WeightedConstraint constraint = (WeightedConstraint) iter.next();
            tolerance = Math.max(tolerance, negatedValue(firstOf(constraint)) -
                    negatedValue(secondOf(constraint)) + constraint.getWeight());
        }
        double smallestWeight = Double.MAX_VALUE;
        for (Iterator iter = getEdgeRecords().iterator(); iter.hasNext(); ) {
            WeightedConstraint constraint = (WeightedConstraint) iter.next();
            double absWeight = Math.abs(constraint.getWeight());
            if (100 * tolerance <= absWeight) {
                smallestWeight = Math.min(smallestWeight, absWeight);
            }
        }
        if (smallestWeight < Double.MAX_VALUE) {
            // Only weights at least 100 times the tolerance count. Example: tolerance 0.2 with
            // weights 5, 40 and 300 leaves 40, so the tolerance is at least 0.4.
            builder.setTolerance(Math.max(builder.maxViolation(true), smallestWeight / 100));
        } else {
            builder.setTolerance(Math.max(builder.maxViolation(true),
                    Math.max(tolerance, minSpacing / 100.0)));
        }

        // Pass the thing on to a solver.
        LayoutAlgorithm layoutSolver = new ConstraintSolver();
        layoutSolver.setContext(builder);
        layoutSolver.execute();
        ValueLookup result = (ValueLookup) layoutSolver.getResult();

        // Copy the values of the drawn nodes.
        for (Iterator iter = getNodeObjects().iterator(); iter.hasNext(); ) {
            Object node = iter.next();
            if (node instanceof TSDNode) {
                // Only drawn nodes are copied. Level, gap and channel objects are read directly
                // from the result further down.
                solutionValues.put(node, new Double(result.getValue(node)));
            }
        }

        // Shift so that the smallest value is zero.
        double minValue = Double.MAX_VALUE;
        for (Iterator iter = drawGraph.nodes().iterator(); iter.hasNext(); ) {
            TSDNode dnode = (TSDNode) iter.next();
            double value = ((Double) solutionValues.get(dnode)).doubleValue();
            minValue = Math.min(minValue, value);
        }
        for (Iterator iter = drawGraph.nodes().iterator(); iter.hasNext(); ) {
            // Shifting every node and channel bound by the same minValue puts the closest real
            // node at 0.
            TSDNode dnode = (TSDNode) iter.next();
            double value = ((Double) solutionValues.get(dnode)).doubleValue();
            solutionValues.put(dnode, new Double(value - minValue));
        }

        // Copy the coordinate values into nodeCoords.
        for (Iterator iter = layeredGraph.nodes().iterator(); iter.hasNext(); ) {
            LayeredNode node = (LayeredNode) iter.next();
            if (!node.isDummy()) {
                double value = ((Double) solutionValues.get(node.getDrawNode())).doubleValue();
                nodeCoords[((Integer) indexMap.get(node)).intValue()][1] = value;
            }
        }
        for (int layer = 0; layer < layerCount2; layer++) {
            if (!(channelCounts[layer] > -1) || !variableLevelSpacing || routingMode == 1) {
                mins[layer] = 0;
                // Levels without reserved channels get the widest possible range, so
                // refineLayerBounds replaces it with its own band.
                maxs[layer] = Double.MAX_VALUE;
            } else {
                mins[layer] = result.getValue(channelStart[layer]) - minValue;
                maxs[layer] = result.getValue(channelEnd[layer]) - minValue;
            }
            if (isLayerFree(layer)) {
                layerY[layer] = result.getValue(getNodeObject(layer)) - minValue;
            }
        }
    }

    /**
     * Returns the list of node objects from the solver.
     */
    private List getNodeObjects() {
        return solver.getNodeObjects();
    }

    /**
     * Finds a negated value, depending upon the flip state.
     */
    private double negatedValue(Object object) {
        double value = -this.solver.getNodeValue(object);
        if (reversed) {
            value = -value;
        }
        return value;
    }

    /**
     * Adds a minimum separation between two objects in the flip state's order.
     */
    private void addSeparation(Object from, Object to, double distance) {
        if (reversed) {
            this.solver.computeMinimumSeparation(from, to, distance);
        } else {
            this.solver.computeMinimumSeparation(to, from, distance);
        }
    }

    /**
     * Returns the list of edge records from the solver that represent the
     * minimum separation constraints.
     */
    private List getEdgeRecords() {
        return solver.getConstraints();
    }

    /**
     * The object from which the constraint starts, depending upon the flip state.
     */
    private Object firstOf(WeightedConstraint constraint) {
        if (reversed) {
            return constraint.getSource();
        }
        return constraint.getTarget();
    }

    /**
     * The object at which the constraint ends, depending upon the flip state.
     */
    private Object secondOf(WeightedConstraint constraint) {
        if (reversed) {
            return constraint.getTarget();
        }
        return constraint.getSource();
    }

    /**
     * Returns true if the layer only has dummy nodes.
     */
    private boolean isLayerFree(int layer) {
        for (Iterator iter = layeredGraph.getLayerNodes(layer).iterator(); iter.hasNext(); ) {
            LayeredNode node = (LayeredNode) iter.next();
            if (!node.isDummy()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the solver object corresponding to a given layer.
     */
    private Object getNodeObject(int layer) {
        return nodeObjects.get(layer);
    }

    /**
     * Returns the half extent for the node along the layering direction,
     * taking padding into account.
     */
    private double getHalfExtent(TSDNode node) {
        double halfExtent = 0;
        if (vertical) {
            halfExtent = spacing.verticalSeparation(node.getLocalHeight(), 0) -
                    spacing.verticalSeparation(0, 0) / 2;
        } else {
            halfExtent = spacing.horizontalSeparation(node.getLocalWidth(), 0) -
                    spacing.horizontalSeparation(0, 0) / 2;
        }
        // The padding part is floored at minSpacing / 100 so that zero padding still separates
        // levels.
        return nodeThickness(node) / 2 + Math.max(halfExtent, minSpacing / 100.0);
    }

    /**
     * Returns the full extent for the node along the layering direction,
     * taking padding into account.
     */
    private double extentOf(TSDNode node) {
        double extent = 0;
        if (vertical) {
            extent = spacing.verticalExtent(node);
        } else {
            extent = spacing.horizontalExtent(node);
        }
        return nodeThickness(node) / 2 + Math.max(extent, minSpacing / 100.0);
    }

    /**
     * The dimension of the node along the layering direction.
     */
    private double nodeThickness(TSDNode node) {
        double thickness = node.getLocalHeight();
        if (!vertical) {
            thickness = node.getLocalWidth();
        }
        return thickness;
    }

    /**
     * Calculates the gaps between layers.  The extra space grows with
     * the number of edge crossings between the levels and with the
     * horizontal span of the edges.
     */
    private void computeLayerGaps(double[] gaps) {
        if (!this.variableLevelSpacing) {
            return;
        }

        // Measure average node size.
        double average = 0;
        for (int i = 0; i < realNodeCount; i++) {
            average += widths[i];
        }
        // The unit for edge span is the average node width plus minSpacing.
        average /= realNodeCount;
        average += minSpacing;

        int[] counts = new int[edgeCount];
        // Crossings are counted per edge between adjacent levels. This runs before the levels are
        // tripled, so no bend ends occur.
        assignSolverOrder(edgeCount, edgeSource, edgeTarget,
                null, null, counts);
        // Place edges into level sets.
        int[][] layers = new int[layerCount][];
        groupEdgesByLayer(edgeCount, edgeSource, edgeTarget, null, layers);

        for (int layer = 0; layer < layerCount - 1; layer++) {
            double countSum = 0;
            double largest = 0;
            for (int k = 0; k < layers[layer].length; k++) {
                int edgeIndex = layers[layer][k];
                countSum += counts[edgeIndex];
                int source = edgeSource[edgeIndex];
                int target = edgeTarget[edgeIndex];
                largest = Math.max(largest, Math.abs(xPos[target] - xPos[source]) / average);
            }
            double eCountChange;
            // Example: four edges whose crossing counts sum to 6 give 2, since 6 <= 8. A largest
            // span of 12 average node widths adds round(2.4) = 2, so the gap is 4 * minSpacing.
            if (countSum == 0) {
                eCountChange = 0;
            } else if (countSum <= layers[layer].length) {
                eCountChange = 1;
            } else if (countSum <= 2 * layers[layer].length) {
                eCountChange = 2;
            } else {
                eCountChange = 3;
            }
            gaps[layer] = minSpacing * (eCountChange + Math.round(largest / 5));
        }
    }

    /**
     * Calculates the y coordinates for the layers given the size and position of the nodes.
     */
    private void computeLayerBounds() {
        layerHeight = new double[layerCount];
        double[] mins = new double[layerCount];
        double[] maxs = new double[layerCount];
        for (int layer = 0; layer < layerCount; layer++) {
            mins[layer] = Double.MAX_VALUE;
            maxs[layer] = -Double.MAX_VALUE;
        }
        for (int ind = 0; ind < realNodeCount; ind++) {
            int layer = layerOf[ind];
            mins[layer] = Math.min(mins[layer], nodeCoords[ind][1] - nodeCoords[ind][3] / 2);
            maxs[layer] = Math.max(maxs[layer], nodeCoords[ind][1] + nodeCoords[ind][3] / 2);

        }
        for (int layer = 0; layer < layerCount; layer++) {
            // Free levels keep the layerY set from the solver in solveSeparations. Other levels
            // are centred on their nodes' extent.
            if (isLayerFree(layer)) {
                layerHeight[layer] = 0;
            } else {
                layerY[layer] = (mins[layer] + maxs[layer]) / 2;
                layerHeight[layer] = maxs[layer] - mins[layer];
            }
        }
    }

    /**
     * Computes, for each level with edges between its real nodes, the
     * number of channels needed to route those edges without overlap.
     * Levels without such edges get -1.
     */
    private void computeEdgeSpacing(double[] channelCounts) {
        for (int i = 0; i < layerCount; i++) {
            channelCounts[i] = -1;
        }

        for (int ind = 0; ind < realNodeCount; ind++) {
            int layer = layerOf[ind];
            int numEdges = nodeEdges[ind].length;
            // The rightmost real node cannot be the left neighbour of another real node. Its list
            // therefore holds only the non-adjacent edges, which are the ones routed through
            // channels.
            if (ind == layerRep[layer] && numEdges > 0) {
                Object[] startValues = new Object[numEdges];
                Object[] endValues = new Object[numEdges];
                ArrayList sortedValues = new ArrayList(2 * numEdges);
                for (int i = 0; i < numEdges; i++) {
                    int edgeIndex = nodeEdges[ind][i];
                    int source = edgeEndpoints[edgeIndex][0];
                    int target = edgeEndpoints[edgeIndex][1];
                    TSDEdge drawEdge = edgeArray[edgeIndex];
                    TSConnector sourceConnector = drawEdge.getSourceConnector();
                    TSConnector targetConnector = drawEdge.getTargetConnector();

                    double start = xPos[source] + connectorOffset(sourceConnector).getX();
                    double end = xPos[target] + connectorOffset(targetConnector).getX();
                    Double startValue = new Double(start);
                    Double endValue = new Double(end);
                    startValues[i] = startValue;
                    endValues[i] = endValue;

                    sortedValues.add(startValue);
                    sortedValues.add(endValue);
                }
                Collections.sort(sortedValues, new Comparator() {
                    public int compare(Object one, Object two) {
                        double oned = ((Double) one).doubleValue();
                        double twod = ((Double) two).doubleValue();
                        if (oned < twod) {
                            return -1;
                        } else if (oned > twod) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });

                // Rank the distinct positions.
                Map ranks = new HashMap();
                int rank = 0;
                double lastValue = ((Double) sortedValues.get(0)).doubleValue();
                // Equal positions share a rank. Example: values 3, 5, 7, 7 get ranks 0, 1, 2, 2.
                // Equal Double keys collapse in the map, so they resolve to that same rank.
                for (int ji = 0; ji < 2 * numEdges; ji++) {
                    Object entry = sortedValues.get(ji);
                    double value = ((Double) entry).doubleValue();
                    if (lastValue < value) {
                        lastValue = value;
                        rank++;
                    }
                    ranks.put(entry, new Integer(rank));
                }
                // Set up rank intervals for each edge.
                int[] targets = new int[numEdges];
                int[] sources = new int[numEdges];
                for (int i = 0; i < numEdges; i++) {
                    int startRank = ((Integer) ranks.get(startValues[i])).intValue();
                    int endRank = ((Integer) ranks.get(endValues[i])).intValue();
                    if (startRank <= endRank) {
                        sources[i] = startRank;
                        targets[i] = endRank;
                    } else {
                        sources[i] = endRank;
                        targets[i] = startRank;
                    }
                }
                channelCounts[layer] = collectConstraintEdges(sources, targets, edgeOffsets[ind]);
            }
        }
    }

    /**
     * Uses edge channel data to place the channels between the levels.
     */
    private void refineLayerBounds(double[] channelCounts, double[] mins, double[] maxs) {
        // Update the positions of the channels.
        for (int layer = 0; layer < layerCount - 1; layer++) {
            if (!(channelCounts[layer] > -1)) {
                continue;
            }
            double top = layerY[layer] + layerHeight[layer] / 2;
            double above = layerY[layer + 1] - layerHeight[layer + 1] / 2;
            double padding = Math.min((above - top) / 4, minSpacing / 2);
            top += padding;
            above -= padding;
            // The free band between two levels is split into channelCount + 2 parts, and the outer
            // parts are left empty. Example: top 100, above 160 and channel index 1 give a height
            // of 20 and a band from 120 to 140.
            double channelHeight = (above - top) / (channelCounts[layer] + 2);
            double newTop = top + channelHeight;
            double newAbove = above - channelHeight;
            // The solved channel range is replaced only when it reaches outside the inset band.
            // The [0, MAX_VALUE] range from solveSeparations always triggers the replacement.
            if (mins[layer] < newTop || newAbove < maxs[layer]) {
                mins[layer] = newTop;
                maxs[layer] = newAbove;
            }
        }

        // Place the channels below the last layer.
        if (!variableLevelSpacing || routingMode == 1) {
            if (channelCounts[layerCount - 1] > -1) {
                double gap = 0;
                if (vertical) {
                    gap = spacing.verticalPadding();
                } else {
                    gap = spacing.horizontalPadding();
                }
                double top = layerY[layerCount - 1] + layerHeight[layerCount - 1] / 2 + minSpacing / 2 + gap / 2;
                // The channel height is at least minSpacing / 10, even when the padding is 0.
                double channelHeight = Math.max(minSpacing / 10, gap * channelCounts[layerCount - 1]);
                mins[layerCount - 1] = top;
                maxs[layerCount - 1] = top + channelHeight;
            }
        }


        // Distribute the edges along the channels.
        for (int ind = 0; ind < realNodeCount; ind++) {
            int layer = layerOf[ind];
            int numEdges = nodeEdges[ind].length;
            if (ind == layerRep[layer] && numEdges > 0) {
                double channelCount = channelCounts[layer];
                double step = 0;
                if (channelCount > 0) {
                    step = (maxs[layer] - mins[layer]) / channelCount;
                }

                for (int i = 0; i < numEdges; i++) {
                    // Channel indices 0..channelCount are mapped linearly onto [mins, maxs]. With
                    // index 0 everywhere, step stays 0 and all edges share mins.
                    edgeOffsets[ind][i] = mins[layer] + step * edgeOffsets[ind][i];
                }
            }
        }
    }

    /**
     * Runs the channel ordering on the edge intervals and assigns each
     * edge the channel in which it was placed.  Returns the largest
     * channel index.
     */
    private double collectConstraintEdges(int[] starts, int[] ends, double[] offsets) {
        int intervalCount = offsets.length;
        Object[] objects = new Object[intervalCount];
        List objectList = new LinkedList();
        for (int i = 0; i < intervalCount; i++) {
            objects[i] = new Integer(i);
            objectList.add(objects[i]);
        }

        // Set up a channel ordering.
        List intervals = new ArrayList(intervalCount);
        for (int i = 0; i < intervalCount; i++) {
            ChannelEdge interval = new ChannelEdge();
            interval.setLeft(starts[i]);
            interval.setRight(ends[i]);
            interval.setSideA(0);
            interval.setSideB(0);
            intervals.add(interval);
        }
        LayoutAlgorithm channelOrdering = new ChannelOrdering();
        ChannelEdgeList channelEdges = new ChannelEdgeList();
        channelEdges.setEdges(intervals);
        channelOrdering.setContext(channelEdges);
        channelOrdering.execute();

        int rankIndex = 0;
        for (Iterator iter = intervals.iterator(); iter.hasNext(); ) {
            // The channel ordering's levels only seed the comparator of the sweep. The sweep's
            // longest-path levels replace them below.
            offsets[rankIndex++] = ((ChannelEdge) iter.next()).getLevel();
        }

        // Run 1D algorithm to find distinct levels for the channels.
        LayoutAlgorithm sweep = new ObstacleSortedSweep();
        ObstacleSortedInput sweepInput = new ObstacleSortedInput();
        sweepInput.setObstacles(objectList);
        sweepInput.setIncludeTouching(false);
        sweepInput.setExtentProvider(new ObstacleExtentProvider() {
            public double getStart(Object o) {
                // Channel ranks are integers. The 0.1 shift, together with excluding touching
                // intervals, lets intervals that only share an end rank share a channel, for
                // example [0, 2] and [2, 4].
                return starts[((Integer) o).intValue()] + 0.1;
            }

            public double getEnd(Object o) {
                return ends[((Integer) o).intValue()];
            }
        });
        sweepInput.setComparator(new Comparator() {
            public int compare(Object o1, Object o2) {
                int i1 = ((Integer) o1).intValue();
                int i2 = ((Integer) o2).intValue();
                int result;
                if (offsets[i1] < offsets[i2]) {
                    result = -1;
                } else if (offsets[i1] > offsets[i2]) {
                    result = 1;
                } else {
                    result = 0;
                }
                return result;
            }
        });
        sweep.setContext(sweepInput);
        sweep.execute();

        // Get result graph.
        TSGraph sweepGraph = ((ObstacleGraphOutput) sweep.getResult()).getGraph();

        // Assign each interval the depth value for corresponding node.
        Map levels = longestPathLevels(sweepGraph);
        for (Iterator iter = sweepGraph.nodes().iterator(); iter.hasNext(); ) {
            ObstacleNode node = (ObstacleNode) iter.next();
            offsets[((Integer) node.getObstacle()).intValue()] =
                    ((Integer) levels.get(node)).intValue();
        }

        // Return the number of positions needed to avoid overlap.
        double above = 0;
        for (int i = 0; i < offsets.length; i++) {
            above = Math.max(above, offsets[i]);
        }
        // This returns the highest channel index, not the number of channels. Three edges on
        // channels 0, 1 and 1 give 1.
        return above;
    }

    /**
     * Returns the longest-path level of each node, visiting the nodes
     * in topological order.
     */
    private Map longestPathLevels(TSGraph graph) {
        TopologicalSortAlgorithm topo = new TopologicalSortAlgorithm();
        SimpleGraphData2 inputData = new SimpleGraphData2(graph);
        AcyclicOutputData outputData = new AcyclicOutputData();
        topo.setInputData(inputData);
        topo.setOutputData(outputData);
        topo.setComputeOrder(true);
        topo.run();

        // Assign levels according to position in order.
        Map levels = new HashMap();
        List order = outputData.getNodeList();
        for (Iterator iter = order.iterator(); iter.hasNext(); ) {
            TSNode node = (TSNode) iter.next();
            int level = 0;
            for (Iterator edges = node.inEdges().iterator(); edges.hasNext(); ) {
                TSEdge edge = (TSEdge) edges.next();
                // The topological order guarantees every source already has a level. A node
                // without in-edges gets level 0.
                int sourceHeight = ((Integer) levels.get(edge.getSourceNode())).intValue();
                if (sourceHeight + 1 > level) {
                    level = sourceHeight + 1;
                }
            }
            levels.put(node, new Integer(level));
        }
        return levels;
    }

    //====================================================================================
    // Step 12: Expand the layer coordinates.
    //====================================================================================

    /**
     * Expands layer levels to include Y values for variables.
     * By increasing the resolution to 3 levels per actual level,
     * the algorithm also creates two sublevels for the bend points
     * of the edges.
     */
    private void expandLayers() {
        for (int node = 0; node < totalNodes; node++) {
            // Node level L becomes 3L + 1. Levels 3L + 2 and 3L + 3 hold the first and second bend
            // points of edges leaving level L, and level 0 lies above the top level. From here on
            // layerOf and layerCount are in these units, so one original level is a difference of
            // 3.
            layerOf[node] = 3 * layerOf[node] + 1;
        }

        // Initialize intermediate y-coordinates.
        double[] newLayerY = new double[3 * layerCount];
        newLayerY[0] = 0;
        newLayerY[1] = layerY[0];
        for (int layer = 1; layer < layerCount; layer++) {
            double top = layerY[layer - 1] + layerHeight[layer - 1] / 2;
            double above = layerY[layer] - layerHeight[layer] / 2;
            double padding = Math.min((above - top) / 4, minSpacing / 2);
            newLayerY[3 * layer - 1] = top + padding;
            newLayerY[3 * layer] = above - padding;
            newLayerY[3 * layer + 1] = layerY[layer];
        }
        newLayerY[3 * layerCount - 1] =
                layerY[layerCount - 1] + layerHeight[layerCount - 1] / 2 + minSpacing / 2;
        layerY = newLayerY;
        layerCount *= 3;

        // Initialize levels and values of all the variables.
        varCount = totalNodes + 2 * edgeCount + pairCount;
        varLayer = new int[varCount];
        varValues = new double[varCount];
        for (int i = 0; i < totalNodes; i++) {
            varLayer[i] = layerOf[i];
            varValues[i] = xPos[i];
        }
        // From here varCount counts only the variables filled so far. It reaches its full size
        // once the pair variables are appended.
        varCount = totalNodes;

        // Set up two variables for each edge.
        for (int edge = 0; edge < edgeCount; edge++) {
            int source = edgeSource[edge];
            int target = edgeTarget[edge];
            double start = xPos[source];
            int sourceLayer = layerOf[source];
            if (source != target) {
                // Place the points on the line between the edge ends.
                start += sourceOffsets[edge].getX();
                double height = newLayerY[sourceLayer];
                // The bends start on the straight line between the two connection points. Example:
                // start 10, end 40, level y 0 and 100, sublevels at 15 and 75. The slope is 0.3,
                // so the bends start at 14.5 and 32.5.
                double slope = xPos[target] +
                        targetOffsets[edge].getX() - start;
                slope /= (newLayerY[sourceLayer + 3] - height);

                varLayer[varCount] = sourceLayer + 1;
                varValues[varCount++] = start + slope * (newLayerY[sourceLayer + 1] - height);
                varLayer[varCount] = sourceLayer + 2;
                varValues[varCount++] = start + slope * (newLayerY[sourceLayer + 2] - height);
            } else {
                // Self-loops get two points next to the node.
                double aboveOrBelow =
                        start + (sourceOffsets[edge].getX() +
                        targetOffsets[edge].getX()) / 2;
                if (directionFlag == 0) {
                    varLayer[varCount] = sourceLayer - 1;
                    varValues[varCount++] = aboveOrBelow;
                    varLayer[varCount] = sourceLayer - 1;
                    varValues[varCount++] = aboveOrBelow;
                } else {
                    varLayer[varCount] = sourceLayer + 1;
                    varValues[varCount++] = aboveOrBelow;
                    varLayer[varCount] = sourceLayer + 1;
                    varValues[varCount++] = aboveOrBelow;
                }
            }
        }

        buildBoundArrays();

        // The two-sided node list variables go beyond the last level.
        for (int i = 0; i < pairCount; i++) {
            // The pair variables sit on level layerCount, one past the last level. varLevels has
            // no entry for that level, which is why buildVarLevels leaves them out.
            varLayer[varCount] = layerCount;
            varValues[varCount++] = 0;
        }
        buildVarLevels();

        // Order the individual levels.
        for (int layer = 0; layer < layerCount; layer++) {
            this.indexSorter.sortByKey(varLevels[layer].length, varLevels[layer], varValues);
        }

        for (int layer = 0; layer < layerCount / 3; layer++) {
            this.indexSorter.sortByKey(layerNodes[layer].length, layerNodes[layer], xPos);
        }
        // assignSideOffsets moves the self-loop variables, so each level is sorted again
        // afterwards.
        assignSideOffsets();

        // Re-order the individual levels.
        for (int layer = 0; layer < layerCount; layer++) {
            this.indexSorter.sortByKey(varLevels[layer].length, varLevels[layer], varValues);
        }
    }

    /**
     * Constructs the arrays indicating the real nodes at the two ends of
     * the chain of each variable.
     */
    private void buildBoundArrays() {
        leftBound = new int[varCount];
        rightBound = new int[varCount];

        // Walk the dummy node chains, which are stored in order.
        if (realNodeCount < totalNodes) {
            // Dummy nodes are stored chain by chain, top to bottom, from initialize(). The first
            // dummy's only predecessor is the real node above its chain. A dummy whose successor
            // is real ends its chain, so the next index starts a new chain. The backward walk
            // mirrors this for the real node below.
            int left = predecessors[realNodeCount][0];
            for (int vleft = realNodeCount; vleft < totalNodes; vleft++) {
                leftBound[vleft] = left;
                if ((successors[vleft][0] < realNodeCount) &&
                        (vleft + 1 < totalNodes)) {
                    left = predecessors[vleft + 1][0];
                }
            }
            int right = successors[totalNodes - 1][0];
            for (int vright = totalNodes - 1; realNodeCount <= vright; vright--) {
                rightBound[vright] = right;
                if ((predecessors[vright][0] < realNodeCount) &&
                        realNodeCount <= vright - 1) {
                    right = successors[vright - 1][0];
                }
            }
        }

        // Fill in the bounds of the edge variables.
        for (int variable = totalNodes; variable < varCount; variable++) {
            // Bend points inherit bounds from their edge ends: a real end bounds itself, and a
            // dummy end passes on its chain's bound. A self-loop therefore has equal left and
            // right bounds.
            int edge = (variable - totalNodes) / 2;
            int source = edgeSource[edge];
            int target = edgeTarget[edge];
            if (source < realNodeCount) {
                leftBound[variable] = source;
            } else {
                leftBound[variable] = leftBound[source];
            }
            if (target < realNodeCount) {
                rightBound[variable] = target;
            } else {
                rightBound[variable] = rightBound[target];
            }
        }
    }

    /**
     * Assigns positions to the self-loop variables of each node so that
     * they avoid the edges passing beside the node.
     */
    private void assignSideOffsets() {
        // Constraint distances.
        double padding = 0;
		if (vertical) {
			padding = spacing.verticalSeparation(0, 0);
		} else {
			padding = spacing.horizontalSeparation(0, 0);
		}
		padding = Math.max(padding, minSpacing / 100.0);

        // Select the variables next to each node.
        ArrayList[] nodeVars = new ArrayList[totalNodes];
        for (int ind = 0; ind < totalNodes; ind++) {
            nodeVars[ind] = new ArrayList(successors[ind].length);
        }
        for (int layer = 0; layer < (layerCount / 3); layer++) {
            if (layerNodes[layer].length == 0) {
                continue;
            }

            int level = 3 * layer + 2;
            int nodePos = 0;
            for (int k = 0; k < varLevels[level].length; k++) {
                int variable = varLevels[level][k];
                // Self-loop variables have equal bounds and are skipped. Only edges passing beside
                // a node are collected.
                if (leftBound[variable] == rightBound[variable]) {
                    continue;
                }

                // Find the first node that does not end left of the variable.
                double value = varValues[variable];
                // The level and the nodes are both sorted by x, so nodePos only moves forward. The
                // node found is the first whose padded span does not end left of the variable.
                while ((nodePos < layerNodes[layer].length) &&
                        (xPos[layerNodes[layer][nodePos]] +
                        (widths[layerNodes[layer][nodePos]] + padding) / 2 <= value)) {
                    nodePos++;
                }

                if (nodePos == layerNodes[layer].length) {
                    continue;
                }

                int node = layerNodes[layer][nodePos];
                if (xPos[node] - (widths[node] + padding) / 2 <= value) {
                    nodeVars[node].add(new Integer(variable));
                }
            }
        }

        // Collect the self-loops of each node.
        List[] hangings = new List[totalNodes];
        for (int ind = 0; ind < totalNodes; ind++) {
            hangings[ind] = new LinkedList();
        }
        for (int edge = 0; edge < edgeCount; edge++) {
            int source = edgeSource[edge];
            if (source != edgeTarget[edge]) {
                continue;
            }
            hangings[source].add(new Integer(edge));
        }

        LayoutAlgorithm sideSolver = new CrossingSolver();
        for (int ind = 0; ind < totalNodes; ind++) {
            if (hangings[ind].isEmpty()) {
                continue;
            }

            // Set up the end coordinates of the self-loops.
            ArrayList loops = new ArrayList(hangings[ind].size());
            Map loopCoords = new HashMap();
            for (Iterator iter = hangings[ind].iterator(); iter.hasNext(); ) {
                Object key = iter.next();
                int edge = ((Integer) key).intValue();
                double[] couple = new double[2];
                loopCoords.put(key, couple);
                couple[0] = xPos[ind] + sourceOffsets[edge].getX();
                couple[1] = xPos[ind] + targetOffsets[edge].getX();
                loops.add(couple);
            }

            // Set up the coordinates of the edges passing beside the node.
            ArrayList vars = new ArrayList(nodeVars[ind].size());
            for (Iterator iter = nodeVars[ind].iterator(); iter.hasNext(); ) {
                int variable = ((Integer) iter.next()).intValue();
                double[] couple = new double[2];
                int node = leftBound[variable];
                int edge = (variable - totalNodes) / 2;
                couple[0] = xPos[node] + sourceOffsets[edge].getX();
                couple[1] = varValues[variable];
                vars.add(couple);
            }

            CrossingInput input = new CrossingInput();
            input.setLeft(loops);
            input.setRight(vars);
            // The self-loops must stay within the node's width plus padding.
            input.setLow(xPos[ind] - (widths[ind] + padding) / 2);
            input.setHigh(xPos[ind] + (widths[ind] + padding) / 2);

            sideSolver.setContext(input);
            sideSolver.execute();

            CrossingResult result = (CrossingResult) sideSolver.getResult();
            Map assignment = result.getValues();
            for (Iterator iter = hangings[ind].iterator(); iter.hasNext(); ) {
                Object key = iter.next();
                int edge = ((Integer) key).intValue();
                double value = ((Double) assignment.get(loopCoords.get(key))).doubleValue();
                // Both points of a self-loop get the same x. refineCoordinates may later move them
                // apart.
                varValues[totalNodes + 2 * edge] = value;
                varValues[totalNodes + 2 * edge + 1] = value;
            }
        }
    }

    //====================================================================================
    // Step 14: Node positions and edge paths
    //====================================================================================

    /**
     * Builds the node positions and the edge paths.
     */
    private void writeResults() {
        int ind;

        for (ind = 0; ind < realNodeCount; ind++) {
            nodeCoords[ind][0] = varValues[ind];
        }

        // varCount walks the edge variables, totalNodes the dummy nodes.
        TSPoint[] points = new TSPoint[layerCount];
        // From here on varCount walks the edge variables and totalNodes walks the dummy nodes, in
        // the order expandLayers created them. A self-loop takes two edge variables. A multi-level
        // edge takes two variables, plus one dummy node and two more variables for each
        // intermediate level. The straight branch and same-level edges take none. After this loop
        // totalNodes no longer holds the node count.
        varCount = totalNodes;
        totalNodes = realNodeCount;
        int edgeIndex = -1;
        for (Iterator iter = drawGraph.edges().iterator(); iter.hasNext(); ) {
            TSDEdge layerEdge = (TSDEdge) iter.next();
            edgeIndex++;
            int sourceNode = edgeEndpoints[edgeIndex][0];
            int targetNode = edgeEndpoints[edgeIndex][1];
            TSConnector sourceConnector = layerEdge.getSourceConnector();
            TSConnector targetConnector = layerEdge.getTargetConnector();

            // Figure out once whether we have to reverse the edge.
            TSConstPoint sourceOffset;
            TSConstPoint targetOffset;
            if (edgeForward[edgeIndex]) {
                sourceOffset = connectorOffset(sourceConnector);
                targetOffset = connectorOffset(targetConnector);
            } else {
                sourceOffset = connectorOffset(targetConnector);
                targetOffset = connectorOffset(sourceConnector);
            }

            // Adjust coordinates by connection points.
            double sourceX = varValues[sourceNode] + sourceOffset.getX();
            double sourceY = nodeCoords[sourceNode][1] + sourceOffset.getY();
            double targetX = varValues[targetNode] + targetOffset.getX();
            double targetY = nodeCoords[targetNode][1] + targetOffset.getY();
            TSPoint sourcePoint = new TSPoint(sourceX, sourceY);
            TSPoint targetPoint = new TSPoint(targetX, targetY);

            if (sourceNode == targetNode) {
                double loopX1 = varValues[varCount];
                double loopY1 = layerY[varLayer[varCount++]];
                double loopX2 = varValues[varCount];
                double loopY2 = layerY[varLayer[varCount++]];

                TSPoint firstBend;
                TSPoint secondBend;
                if (sourceX <= targetX) {
                    firstBend = new TSPoint(loopX1, loopY1);
                    secondBend = new TSPoint(loopX2, loopY2);
                } else {
                    firstBend = new TSPoint(loopX2, loopY2);
                    secondBend = new TSPoint(loopX1, loopY1);
                }
                edgePaths[edgeIndex] = new TSPoint[4];
                edgePaths[edgeIndex][0] = sourcePoint;
                edgePaths[edgeIndex][1] = firstBend;
                edgePaths[edgeIndex][2] = secondBend;
                edgePaths[edgeIndex][3] = targetPoint;
            } else if ((layerOf[targetNode] - layerOf[sourceNode] > 3) &&
                    layeredGraph.getDummyNodes(layerEdge).isEmpty()) {
                edgePaths[edgeIndex] = new TSPoint[2];
                if (edgeForward[edgeIndex]) {
                    edgePaths[edgeIndex][0] = sourcePoint;
                    edgePaths[edgeIndex][1] = targetPoint;
                } else {
                    edgeEndpoints[edgeIndex][0] = targetNode;
                    edgeEndpoints[edgeIndex][1] = sourceNode;
                    edgePaths[edgeIndex][0] = targetPoint;
                    edgePaths[edgeIndex][1] = sourcePoint;
                }
            } else if (layerOf[sourceNode] != layerOf[targetNode]) {
                int countpoint = 0;
                points[countpoint++] = sourcePoint;

                points[countpoint++] = new TSPoint(
                        varValues[varCount], layerY[varLayer[varCount++]]);
                points[countpoint++] = new TSPoint(
                        varValues[varCount], layerY[varLayer[varCount++]]);
                for (int j = layerOf[sourceNode] + 3; j < layerOf[targetNode]; j += 3) {
                    points[countpoint++] =
                            new TSPoint(varValues[totalNodes], layerY[varLayer[totalNodes]]);
                    points[countpoint++] =
                            new TSPoint(varValues[varCount], layerY[varLayer[varCount++]]);
                    points[countpoint++] =
                            new TSPoint(varValues[varCount], layerY[varLayer[varCount++]]);
                    totalNodes++;
                }

                points[countpoint++] = targetPoint;

                // Reverse paths that were reversed.
                if (!edgeForward[edgeIndex]) {
                    edgeEndpoints[edgeIndex][0] = targetNode;
                    edgeEndpoints[edgeIndex][1] = sourceNode;
                    for (int jj = 0; jj < countpoint / 2; jj++) {
                        TSPoint temp = points[jj];
                        points[jj] = points[countpoint - 1 - jj];
                        points[countpoint - 1 - jj] = temp;
                    }
                }

                // Simplify path if it has too many bendpoints.
                countpoint = simplifyPath(countpoint, points);

                edgePaths[edgeIndex] = new TSPoint[countpoint];
                for (int i = 0; i < countpoint; i++) {
                    edgePaths[edgeIndex][i] = points[i];
                }
            }
        }

        // Route the edges between real nodes of the same level.
        for (ind = 0; ind < realNodeCount; ind++) {
            // layerOf is tripled by now, so dividing by 3 gives the original level.
            int layer = layerOf[ind] / 3;
            if (ind == layerRep[layer]) {
                // Route through the channels below the level.
                for (int j = 0; j < nodeEdges[ind].length; j++) {
                    int edge = nodeEdges[ind][j];
                    int source = edgeEndpoints[edge][0];
                    int target = edgeEndpoints[edge][1];
                    double channelY = edgeOffsets[ind][j];
                    edgePaths[edge] = new TSPoint[4];

                    double sourceX = varValues[source];
                    double targetX = varValues[target];
                    double sourceSide, targetSide;
                    // The path leaves and enters through the facing sides of the two nodes at the
                    // channel's height.
                    if (sourceX < targetX) {
                        sourceSide = sourceX + nodeCoords[source][2] / 2;
                        targetSide = targetX - nodeCoords[target][2] / 2;
                    } else {
                        sourceSide = sourceX - nodeCoords[source][2] / 2;
                        targetSide = targetX + nodeCoords[target][2] / 2;
                    }
                    edgePaths[edge][0] = new TSPoint(sourceX, nodeCoords[source][1]);
                    edgePaths[edge][1] = new TSPoint(sourceSide, channelY);
                    edgePaths[edge][2] = new TSPoint(targetSide, channelY);
                    edgePaths[edge][3] = new TSPoint(targetX, nodeCoords[target][1]);
                }
            } else {
                // Route between neighbouring nodes with one bend each.
                for (int j = 0; j < nodeEdges[ind].length; j++) {
                    int edge = nodeEdges[ind][j];
                    int source = edgeEndpoints[edge][0];
                    int target = edgeEndpoints[edge][1];
                    double sourceX = varValues[source];
                    double targetX = varValues[target];
                    double sourceHalf = nodeCoords[source][2] / 2;
                    double targetHalf = nodeCoords[target][2] / 2;
                    double midX;
                    if (sourceX < targetX) {
                        midX = (sourceX + sourceHalf + targetX - targetHalf) / 2;
                    } else {
                        midX = (sourceX - sourceHalf + targetX + targetHalf) / 2;
                    }
                    double sourceTop = nodeCoords[source][1] - nodeCoords[source][3] / 2;
                    double sourceBottom = nodeCoords[source][1] + nodeCoords[source][3] / 2;
                    double targetTop = nodeCoords[target][1] - nodeCoords[target][3] / 2;
                    double targetBottom = nodeCoords[target][1] + nodeCoords[target][3] / 2;
                    double top = Math.min(sourceTop, targetTop);
                    double bottom = Math.max(sourceBottom, targetBottom);
                    double midY = (nodeCoords[source][1] + nodeCoords[target][1]) / 2;
                    // The bends of n parallel edges are spread symmetrically around midY. Example:
                    // n = 2 with half-range d gives -d / 2 and +d / 2. With n = 1 the bend sits at
                    // midY.
                    double bendY = midY + Math.min(midY - top, bottom - midY) / nodeEdges[ind].length
                            * (2 * j - nodeEdges[ind].length + 1);
                    points[0] = new TSPoint(varValues[source], nodeCoords[source][1]);
                    points[1] = new TSPoint(midX, bendY);
                    points[2] = new TSPoint(varValues[target], nodeCoords[target][1]);

                    int countpoint = simplifyPath(3, points);
                    edgePaths[edge] = new TSPoint[countpoint];
                    for (int i = 0; i < countpoint; i++) {
                        edgePaths[edge][i] = points[i];
                    }
                }
            }
        }
    }

    /**
     * Simplifies a path and returns the new number of points.
     * Two consecutive very short segments (shorter than minSpacing / 100
     * along x) are merged, and points almost on the line between their
     * neighbours are removed.
     */
    private int simplifyPath(int size, TSPoint[] points) {
        double padding;
        if (vertical) {
            padding = spacing.horizontalPadding();
        } else {
            padding = spacing.verticalPadding();
        }
        padding = Math.max(padding, minSpacing / 100.0);
        int pt = 0;
        for (int pti = 1; pti < size - 1; pti++) {
            double dx1 = points[pti].getX() - points[pt].getX();
            double dx2 = points[pti + 1].getX() - points[pti].getX();
            // Merge two short segments.
            if (Math.abs(dx1) < minSpacing / 100.0
                    && Math.abs(dx2) < minSpacing / 100.0) {
                // Both neighbouring segments are nearly vertical. The middle point is dropped, and
                // the next point is snapped to the anchor's x so the merged segment stays
                // vertical.
                points[pti + 1].setX(points[pt].getX());
                continue;
            }

            // Keep the point if one of the segments is short.
            if (Math.abs(dx1) < minSpacing / 100.0 ||
                    Math.abs(dx2) < minSpacing / 100.0) {
                // A corner next to a short segment is kept so that an orthogonal step is not cut
                // diagonally.
                pt++;
                points[pt] = points[pti];
                continue;
            }

            // Drop the point if it lies almost on the line between its neighbours.
            double dxSpan = points[pti + 1].getX() - points[pt].getX();
            double dy1 = points[pti].getY() - points[pt].getY();
            double dySpan = points[pti + 1].getY() - points[pt].getY();
            double dy2 = points[pti + 1].getY() - points[pti].getY();
            // The cross product equals |d1| |d2| sin of the turning angle. The second test
            // therefore drops a point that turns by less than about 4.3 degrees (sin 0.075). The
            // first test keeps its sideways deviation, area / |dySpan|, within padding / 8.
            double area = Math.abs(dx1 * dySpan - dxSpan * dy1);
            if (compactFlag != 0 &&
                    area <= Math.abs(dySpan) * padding / 8 &&
                    area <= Math.sqrt(dx1 * dx1 + dy1 * dy1) *
                    Math.sqrt(dx2 * dx2 + dy2 * dy2) * 0.075) {
                continue;
            }
            pt++;
            points[pt] = points[pti];
        }
        pt++;
        // The first and last points are always kept, so a path of two or more points never shrinks
        // below two.
        points[pt] = points[size - 1];
        return pt + 1;
    }

    //====================================================================================
    // Step 13: Refine the positions of nodes and bend points.
    //====================================================================================

	/**
	 * Refines the x-coordinates of all variables by solving the separation
	 * constraints of the expanded levels.
	 */
	private void refineCoordinates() {
		int[] components = new int[varCount];
		double[] offsets = new double[varCount];
		for (int i = 0; i < varCount; i++) {
			components[i] = i;
			offsets[i] = 0;
		}
		// Find the variables that move together.
		assignEdgeComponents(components);
		for (int i = 0; i < totalNodes; i++) {
			offsets[i] = chainOffset[i];
		}

		// Number the component representatives.
		int[] vertexChainRep = new int[varCount];
		int vertexNodeCount = 0;
		for (int i = 0; i < varCount; i++) {
			// A representative maps to itself in components. This holds for the smallest node of a
			// component and for independent bend variables, so each component is numbered once.
			if (components[i] == i) {
				vertexChainRep[i] = vertexNodeCount++;
			}
		}
		for (int i = 0; i < varCount; i++) {
			vertexChainRep[i] = vertexChainRep[components[i]];
		}

		// Fill in the initial guesses for the variable values.
		Object[] variables = new Object[vertexNodeCount];
		double[] vertexValue = new double[vertexNodeCount];
		int[] labelCount = new int[vertexNodeCount];
		for (int i = 0; i < vertexNodeCount; i++) {
			variables[i] = new Object();
			vertexValue[i] = 0;
			labelCount[i] = 0;
		}

		for (int i = 0; i < varCount; i++) {
			int rep = vertexChainRep[i];
			vertexValue[rep] += varValues[i];
			labelCount[rep]++;
		}
		LinearSystemBuilder builder = new LinearSystemBuilder(vertexNodeCount);
		for (int i = 0; i < vertexNodeCount; i++) {
			vertexValue[i] /= labelCount[i];
			builder.setValue(variables[i], vertexValue[i]);
		}

		for (int layer = 0; layer < layerCount; layer++) {
			indexSorter.sortByKey(varLevels[layer].length, varLevels[layer], varValues);
		}

		// Order the bend point levels by the positions of the far edge ends.
		double[] endKeys = new double[varCount];
		// Level 3L + 3 holds second bends, keyed by their edge's target x. Level 3L + 2 holds
		// first bends, keyed by their source x. Each bend is ordered by the node at its own end of
		// the edge.
		for (int layer = 0; layer < layerCount; layer += 3) {
			for (int i = 0; i < varLevels[layer].length; i++) {
				int variable = varLevels[layer][i];
				endKeys[variable] = xPos[edgeTarget[(variable - totalNodes) / 2]];
			}
			indexSorter.sortByKey(varLevels[layer].length, varLevels[layer], endKeys);
		}
		for (int layer = 2; layer < layerCount; layer += 3) {
			for (int i = 0; i < varLevels[layer].length; i++) {
				int variable = varLevels[layer][i];
				endKeys[variable] = xPos[edgeSource[(variable - totalNodes) / 2]];
			}
			indexSorter.sortByKey(varLevels[layer].length, varLevels[layer], endKeys);
		}

		// Set up minimum separation constraints from the level ordering.
		CrossingPairFinder pairFinder = new CrossingPairFinder();
		for (int layer = 0; layer < layerCount; layer++) {
			if (layer != 0 && layer != layerCount - 1) {
				if (layer % 3 == 1) {
					for (int i = 0; i < varLevels[layer].length - 1; i++) {
						int left = varLevels[layer][i];
						int right = varLevels[layer][i + 1];
						builder.addMinSeparation(variables[vertexChainRep[left]],
								variables[vertexChainRep[right]],
								variableSeparation(left, right) + offsets[left] - offsets[right]);
					}
				} else if (layer % 3 == 2) {
					int upper = layer;
					int lower = layer + 1;
					int ordered;
					if (directionFlag == 0) {
						ordered = upper;
					} else {
						ordered = lower;
					}

					// Separate the bend points of crossing edges.
					int edgeNumber = 0;
					int[] positions = new int[varLevels[ordered].length];
					double[] starts = new double[varLevels[ordered].length];
					double[] ends = new double[varLevels[ordered].length];
					for (int i = 0; i < varLevels[ordered].length; i++) {
						int edge = (varLevels[ordered][i] - totalNodes) / 2;
						if (edgeSource[edge] != edgeTarget[edge]) {
							positions[edgeNumber] = i;
							starts[edgeNumber] = xPos[edgeSource[edge]] + sourceOffsets[edge].getX();
							ends[edgeNumber++] = xPos[edgeTarget[edge]] + targetOffsets[edge].getX();
						}
					}
					// Room for ten crossing pairs per edge. A result of -1 falls back to
					// separating neighbours on both bend levels in their sorted order.
					int[] firsts = new int[10 * edgeNumber];
					int[] seconds = new int[10 * edgeNumber];
					int pairNumber = pairFinder.findCrossingPairs(edgeNumber, starts, ends, firsts, seconds);
					if (pairNumber > -1) {
						for (int i = 0; i < pairNumber; i++) {
							int first = varLevels[ordered][positions[firsts[i]]];
							int second = varLevels[ordered][positions[seconds[i]]];
							// The pair crosses, so its first bends keep the order of its sources and
							// its second bends the reverse order, that of its targets, as the bends
							// beside the end nodes' neighbours require. On the second-bend level,
							// swapping and decrementing turns the pair into its first bends.
							if (ordered == lower) {
								int swap = first;
								first = second - 1;
								second = swap - 1;
							}
							builder.addMinSeparation(variables[vertexChainRep[first]],
									variables[vertexChainRep[second]], variableSeparation(first, second));
							builder.addMinSeparation(variables[vertexChainRep[second + 1]],
									variables[vertexChainRep[first + 1]], variableSeparation(second + 1, first + 1));
						}
					} else {
						for (int i = 0; i < varLevels[upper].length - 1; i++) {
							int left = varLevels[upper][i];
							int right = varLevels[upper][i + 1];
							builder.addMinSeparation(variables[vertexChainRep[left]],
									variables[vertexChainRep[right]], variableSeparation(left, right));
						}
						for (int i = 0; i < varLevels[lower].length - 1; i++) {
							int left = varLevels[lower][i];
							int right = varLevels[lower][i + 1];
							builder.addMinSeparation(variables[vertexChainRep[left]],
									variables[vertexChainRep[right]], variableSeparation(left, right));
						}
					}

					// Keep the other variables out of the self-loops.
					int other;
					if (directionFlag == 0) {
						other = lower;
					} else {
						other = upper;
					}
					// Two consecutive entries from one edge can only be the two points of a
					// self-loop. The constraints below keep the other variables of the level out
					// of the span between those two points.
					int loopCount = 0;
					int[] loopPositions = new int[varLevels[other].length];
					for (int i = 0; i < varLevels[other].length - 1; i++) {
						int current = varLevels[other][i];
						int next = varLevels[other][i + 1];
						if ((current - totalNodes) / 2 == (next - totalNodes) / 2) {
							loopPositions[loopCount++] = i;
						}
					}
					int previous = -1;
					for (int k = 0; k < loopCount; k++) {
						int position = loopPositions[k];
						int loopStart = varLevels[other][position];
						int loopEnd = varLevels[other][position + 1];
						builder.addMinSeparation(variables[vertexChainRep[loopStart]],
								variables[vertexChainRep[loopEnd]], variableSeparation(loopStart, loopEnd));
						if (previous > -1) {
							int previousEnd = varLevels[other][previous + 1];
							for (int n = previous + 2; n < position; n++) {
								int current = varLevels[other][n];
								builder.addMinSeparation(variables[vertexChainRep[previousEnd]],
										variables[vertexChainRep[current]], variableSeparation(previousEnd, current));
							}
						}
						for (int n = previous + 1; n < position; n++) {
							int current = varLevels[other][n];
							builder.addMinSeparation(variables[vertexChainRep[current]],
									variables[vertexChainRep[loopStart]], variableSeparation(current, loopStart));
						}
						previous = position;
					}
					if (previous > -1) {
						int previousEnd = varLevels[other][previous + 1];
						for (int n = previous + 2; n < varLevels[other].length; n++) {
							int current = varLevels[other][n];
							builder.addMinSeparation(variables[vertexChainRep[previousEnd]],
									variables[vertexChainRep[current]], variableSeparation(previousEnd, current));
						}
					}
				}
			} else {
				for (int i = 0; i < varLevels[layer].length - 1; i++) {
					int left = varLevels[layer][i];
					int right = varLevels[layer][i + 1];
					builder.addMinSeparation(variables[vertexChainRep[left]],
							variables[vertexChainRep[right]], variableSeparation(left, right));
				}
			}
		}

		// Find the nearest real nodes on the node levels.
		this.leftEdgeAt = new int[totalNodes];
		rightEdgeAt = new int[totalNodes];
		for (int i = 0; i < totalNodes; i++) {
			rightEdgeAt[i] = -1;
			leftEdgeAt[i] = -1;
		}
		// Only node levels are scanned. Every node gets the nearest real node on each side in
		// sorted order, or -1 at the ends.
		for (int layer = 1; layer < layerCount; layer += 3) {
			int lastReal = -1;
			for (int i = 0; i < varLevels[layer].length; i++) {
				int node = varLevels[layer][i];
				this.leftEdgeAt[node] = lastReal;
				if (node < realNodeCount) {
					lastReal = node;
				}
			}
			lastReal = -1;
			for (int i = varLevels[layer].length - 1; i > -1; i--) {
				int node = varLevels[layer][i];
				rightEdgeAt[node] = lastReal;
				if (node < realNodeCount) {
					lastReal = node;
				}
			}
		}

		// Keep the bend points beside the neighbours of their end nodes.
		for (int e = 0; e < edgeCount; e++) {
			for (int side = 0; side < 2; side++) {
				int node = edgeSource[e];
				int variable = totalNodes + 2 * e;
				switch (side) {
					case 1:
						variable = totalNodes + 2 * e + 1;
						node = edgeTarget[e];
						break;
					default:
						break;
				}
				int left = this.leftEdgeAt[node];
				if (left > -1) {
					// A bend must stay right of the centre plus half width of the real node left
					// of its end node, and likewise on the right side.
					builder.addMinSeparation(variables[vertexChainRep[left]],
							variables[vertexChainRep[variable]], widths[left] / 2.0 + offsets[left]);
				}
				int right = rightEdgeAt[node];
				if (right > -1) {
					builder.addMinSeparation(variables[vertexChainRep[variable]],
							variables[vertexChainRep[right]], widths[right] / 2.0 - offsets[right]);
				}
			}
		}

		// Separations for the two-sided node lists.
		for (int i = 0; i < pairCount; i++) {
			// Pair variables are the last pairCount entries of varValues.
			int pairVar = varCount - pairCount + i;
			TwoSidedNodeList twinList = pairs[i];
			for (Iterator iter = twinList.getLeftNodes().iterator(); iter.hasNext(); ) {
				int nodeIndex = ((Integer) indexMap.get(iter.next())).intValue();
				builder.addMinSeparation(variables[vertexChainRep[nodeIndex]],
						variables[vertexChainRep[pairVar]], widths[nodeIndex] / 2.0 + offsets[nodeIndex]);
			}
			for (Iterator iter = twinList.getRightNodes().iterator(); iter.hasNext(); ) {
				int nodeIndex = ((Integer) indexMap.get(iter.next())).intValue();
				builder.addMinSeparation(variables[vertexChainRep[pairVar]],
						variables[vertexChainRep[nodeIndex]],
						widths[nodeIndex] / 2.0 + twinList.getWeight() - offsets[nodeIndex]);
			}
		}

		// Objective forces along the three segments of each edge.
		for (int e = 0; e < edgeCount; e++) {
			int source = edgeSource[e];
			int target = edgeTarget[e];
			for (int part = 0; part < 3; part++) {
				int from = source;
				int to = target;
				double fromOffset = 0.0;
				double toOffset = 0.0;
				switch (part) {
					case 0:
						to = totalNodes + 2 * e;
						fromOffset = sourceOffsets[e].getX();
						break;
					case 1:
						from = totalNodes + 2 * e + 1;
						toOffset = targetOffsets[e].getX();
						break;
					case 2:
						from = totalNodes + 2 * e;
						to = totalNodes + 2 * e + 1;
						break;
					default:
						break;
				}
				double fromY;
				if (from < realNodeCount) {
					fromY = nodeCoords[from][1] + sourceOffsets[e].getY();
				} else {
					fromY = layerY[varLayer[from]];
				}
				double toY;
				if (to < realNodeCount) {
					toY = nodeCoords[to][1] + targetOffsets[e].getY();
				} else {
					toY = layerY[varLayer[to]];
				}
				if (vertexChainRep[from] != vertexChainRep[to]) {
					double weight;
					if (source == target) {
						// Self-loops get the tripled level count as a fixed weight because they
						// have no vertical extent.
						weight = layerCount;
					} else {
						// Vertical segments that are short compared with the drawing height pull
						// harder. Example: height 600 and segment 15 give a weight of 40.
						weight = layerY[layerCount - 1] / Math.max(toY - fromY, minSpacing / 100.0);
					}
					builder.addDifferenceTerm(variables[vertexChainRep[from]], variables[vertexChainRep[to]], weight);
					builder.addDifferenceLinear(variables[vertexChainRep[from]], variables[vertexChainRep[to]],
							weight * 2.0 * (offsets[to] - offsets[from] + toOffset - fromOffset));
				}
			}
		}

		// Forces along long straight edges.
		int ee = -1;
		for (Iterator iter = drawGraph.edges().iterator(); iter.hasNext(); ) {
			TSDEdge layerEdge = (TSDEdge) iter.next();
			ee++;
			int sourceNode = edgeEndpoints[ee][0];
			int targetNode = edgeEndpoints[ee][1];
			if (layerOf[targetNode] - layerOf[sourceNode] > 3 && layeredGraph.getDummyNodes(layerEdge).isEmpty()
					&& vertexChainRep[sourceNode] != vertexChainRep[targetNode]) {
				LayeredNode sourceLayered =
						layeredGraph.getLayeredNode((TSDNode) layerEdge.getSourceNode());
				LayeredNode targetLayered =
						layeredGraph.getLayeredNode((TSDNode) layerEdge.getTargetNode());
				TSConnector sc, tc;
				if (sourceLayered.getLayerIndex() > targetLayered.getLayerIndex()) {
					sc = layerEdge.getTargetConnector();
					tc = layerEdge.getSourceConnector();
				} else {
					sc = layerEdge.getSourceConnector();
					tc = layerEdge.getTargetConnector();
				}
				double sourceOffset = connectorOffset(sc).getX();
				double targetOffset = connectorOffset(tc).getX();
				double multiplier = (double) layerCount / (layerOf[targetNode] - layerOf[sourceNode])
						/ (layerOf[targetNode] - layerOf[sourceNode]);
				builder.addDifferenceTerm(variables[vertexChainRep[sourceNode]],
						variables[vertexChainRep[targetNode]], multiplier);
				builder.addDifferenceLinear(variables[vertexChainRep[sourceNode]],
						variables[vertexChainRep[targetNode]],
						multiplier * 2.0 * (offsets[targetNode] - offsets[sourceNode] + targetOffset - sourceOffset));
			}
		}

		// Use the smallest gap between the levels for the tolerance.
		double[] levelMin = new double[layerCount];
		double[] levelMax = new double[layerCount];
		for (int layer = 0; layer < layerCount; layer++) {
			levelMin[layer] = Double.MAX_VALUE;
			levelMax[layer] = -Double.MAX_VALUE;
			for (int i = 0; i < varLevels[layer].length; i++) {
				int variable = varLevels[layer][i];
				double low;
				double high;
				if (variable < realNodeCount) {
					low = nodeCoords[variable][1] - heights[variable] / 2.0;
					high = nodeCoords[variable][1] + heights[variable] / 2.0;
				} else {
					low = layerY[varLayer[variable]];
					high = low;
				}
				levelMin[layer] = Math.min(low, levelMin[layer]);
				levelMax[layer] = Math.max(high, levelMax[layer]);
			}
		}
		double smallestGap = Double.MAX_VALUE;
		for (int layer = 0; layer < layerCount - 1; layer++) {
			smallestGap = Math.min(levelMin[layer + 1] - levelMax[layer], smallestGap);
		}
		// The tolerance is one hundredth of the smaller of two values: the smallest gap between
		// levels, and the mean of padding and separation. Both are floored at minSpacing / 100.
		builder.setTolerance(Math.min(Math.max(smallestGap, minSpacing / 100.0),
				Math.max(Math.min((spacing.horizontalPadding() + spacing.verticalPadding()) / 2.0,
						(spacing.horizontalSeparation(0.0, 0.0) + spacing.verticalSeparation(0.0, 0.0)) / 2.0),
						minSpacing / 100.0)) / 100.0);

		// Pass the thing on to a solver.
		LayoutAlgorithm layoutSolver = new ConstraintSolver();
		layoutSolver.setContext(builder);
		layoutSolver.execute();
		ValueLookup result = (ValueLookup) layoutSolver.getResult();

		for (int i = 0; i < vertexNodeCount; i++) {
			vertexValue[i] = result.getValue(variables[i]);
		}
		for (int i = 0; i < varCount; i++) {
			varValues[i] = vertexValue[vertexChainRep[i]] + offsets[i];
		}

		// Separate the bend points of the edge levels and solve again.
		for (int layer = 2; layer < layerCount - 1; layer += 3) {
			indexSorter.sortByKey(varLevels[layer].length, varLevels[layer], varValues);
			for (int i = 0; i < varLevels[layer].length - 1; i++) {
				int left = varLevels[layer][i];
				int right = varLevels[layer][i + 1];
				builder.addMinSeparation(variables[vertexChainRep[left]],
						variables[vertexChainRep[right]], getPadding() / 4.0);
			}
			indexSorter.sortByKey(varLevels[layer + 1].length, varLevels[layer + 1], varValues);
			for (int i = 0; i < varLevels[layer + 1].length - 1; i++) {
				int left = varLevels[layer + 1][i];
				int right = varLevels[layer + 1][i + 1];
				builder.addMinSeparation(variables[vertexChainRep[left]],
						variables[vertexChainRep[right]], getPadding() / 4.0);
			}
		}
		layoutSolver.setContext(builder);
		layoutSolver.execute();
		ValueLookup result2 = (ValueLookup) layoutSolver.getResult();
		for (int i = 0; i < vertexNodeCount; i++) {
			vertexValue[i] = result2.getValue(variables[i]);
		}
		for (int i = 0; i < varCount; i++) {
			varValues[i] = vertexValue[vertexChainRep[i]] + offsets[i];
		}

		compactComponents();

		// Clip negative values.
		double valueMin = Double.MAX_VALUE;
		for (int i = 0; i < varCount; i++) {
			valueMin = Math.min(valueMin, varValues[i]);
		}
		for (int i = 0; i < varCount; i++) {
			// This shifts the smallest value to minSpacing. Example: a minimum of -30 with
			// minSpacing 10 adds 40.
			varValues[i] -= valueMin - minSpacing;
		}
	}

	/**
	 * Assigns the components of the nodes and of the edge variables.
	 * The bend points of a straightened edge join the component of its ends.
	 */
	private void assignEdgeComponents(int[] components) {
		mergeAlignedComponents(components);
		for (int e = 0; e < edgeCount; e++) {
			int source = edgeSource[e];
			int target = edgeTarget[e];
			int component = components[source];
			int first = totalNodes + 2 * e;
			int second = first + 1;
			// Bends join the node component only when both ends are already aligned with zero
			// offset. A straight edge puts both bends in that component. Otherwise the two bends
			// are tied together, which keeps the middle segment vertical.
			if (source != target && components[target] == component && chainOffset[source] == 0.0
					&& chainOffset[target] == 0.0 && !edgeCrossFlag[e]) {
				if (edgeSkipped[e]) {
					components[second] = component;
					components[first] = component;
				} else {
					components[second] = first;
					components[first] = first;
				}
			} else {
				components[first] = first;
				components[second] = second;
			}
		}
	}

	/**
	 * Merges the nodes of the alignment chains and of the edges chosen to
	 * be drawn straight into components and stores the representative of
	 * each node's component.
	 */
	private void mergeAlignedComponents(int[] components) {
		int linkTotal = this.edgeCount;
		int bendCount = 0;
		for (int c = 0; c < chainCount; c++) {
			int[] chain = chains[c];
			int firstLayer = layerOf[chain[0]];
			int steps = (layerOf[chain[chain.length - 1]] - firstLayer) / 3;
			linkTotal += steps;
			// Each chain spans steps original levels and has one bend point per level it skips.
			// Example: members at original levels 0 and 3 give steps = 3 and 3 + 1 - 2 = 2 bends,
			// and 3 links are added to linkTotal.
			bendCount += steps + 1 - chain.length;
		}
		int[] from = new int[linkTotal];
		int[] to = new int[linkTotal];
		int[] edgeOf = new int[linkTotal];
		int linkCount = 0;
		double[] bendX = new double[bendCount];
		int[] bendLayer = new int[bendCount];
		int bendIndex = 0;

		// Link the nodes of each chain, adding bend points for skipped levels.
		for (int c = 0; c < chainCount; c++) {
			double chainX = xPos[chains[c][0]];
			for (int k = 0; k < chains[c].length - 1; k++) {
				int current = chains[c][k];
				int next = chains[c][k + 1];
				int currentLayer = layerOf[current];
				int nextLayer = layerOf[next];
				from[linkCount] = current;
				// Levels are tripled here, so each step of 3 is one skipped original level. A bend
				// at the chain's x is linked in for it.
				for (int layer = currentLayer + 3; layer < nextLayer; layer += 3) {
					bendX[bendIndex] = chainX;
					bendLayer[bendIndex] = layer;
					to[linkCount] = totalNodes + bendIndex;
					edgeOf[linkCount] = -1;
					linkCount++;
					from[linkCount] = totalNodes + bendIndex;
					bendIndex++;
				}
				to[linkCount] = next;
				edgeOf[linkCount] = -1;
				linkCount++;
			}
		}
		int chainLinks = linkCount;

		// Add candidate edges that are nearly vertical and not part of a chain.
		if (compactFlag == 1) {
			for (int e = 0; e < edgeCount; e++) {
				if (!edgeSkipped[e]) {
					int source = edgeSource[e];
					int target = edgeTarget[e];
					if (source != target) {
						int found = 0;
						for (int c = 0; found == 0 && c < chainCount; c++) {
							int[] chain = chains[c];
							int first = chain[0];
							int last = chain[chain.length - 1];
							int firstLayer = layerOf[first];
							int lastLayer = layerOf[last];
							if (source == first && layerOf[target] <= lastLayer
									|| target == last && firstLayer <= layerOf[target]) {
								found = 1;
							} else {
								for (int k = 1; found == 0 && k < chain.length - 1; k++) {
									if (source == chain[k] || target == chain[k]) {
										found = 1;
									}
								}
							}
						}
						if (found == 0 && isNearlyVertical(source, target) && chainOffset[source] == 0.0
								&& chainOffset[target] == 0.0) {
							from[linkCount] = source;
							to[linkCount] = target;
							edgeOf[linkCount] = e;
							linkCount++;
						}
					}
				}
			}
		}

		// Keep the candidates without crossings whose ends are mutual neighbours.
		int[] crossings = new int[linkCount];
		assignSolverOrder(linkCount, from, to, bendX, bendLayer, crossings);
		int kept = chainLinks;
		for (int k = kept; k < linkCount; k++) {
			int source = edgeSource[edgeOf[k]];
			int target = edgeTarget[edgeOf[k]];
			// A candidate is kept only if it crosses no other link and each end is the other's
			// closest single-edge neighbour.
			if (crossings[k] == 0 && source == upperNeighbour[target] && target == lowerNeighbour[source]
					&& chainOffset[source] == 0.0 && chainOffset[target] == 0.0) {
				from[kept] = from[k];
				to[kept] = to[k];
				edgeOf[kept] = edgeOf[k];
				edgeSkipped[edgeOf[k]] = true;
				kept++;
			}
		}

		// Drop candidates between dummy nodes whose neighbouring edges are not straight.
		int candidateEnd = kept;
		int retained = chainLinks;
		for (int k = retained; k < candidateEnd; k++) {
			int source = edgeSource[edgeOf[k]];
			int target = edgeTarget[edgeOf[k]];
			// A candidate between two dummy nodes is dropped unless the edge into its source or
			// the edge out of its target is straight as well.
			if (realNodeCount <= source && realNodeCount <= target && !edgeSkipped[lastEdgeIn[source]]
					&& !edgeSkipped[firstEdgeOut[target]]) {
				edgeSkipped[edgeOf[k]] = false;
			} else {
				from[retained] = from[k];
				to[retained] = to[k];
				edgeOf[retained] = edgeOf[k];
				retained++;
			}
		}
		int linkEnd = retained;
		int[] labels = new int[totalNodes + bendIndex];
		new ConnectedComponents();
		int componentCount = ConnectedComponents.countComponents(totalNodes + bendIndex, linkEnd, from, to, labels);

		// Give each two-sided node list its own component.
		int[] nodeComponent = new int[totalNodes + pairCount];
		for (int k = 0; k < totalNodes; k++) {
			nodeComponent[k] = labels[k];
		}
		int nextComponent = componentCount;
		for (int k = totalNodes; k < totalNodes + pairCount; k++) {
			nodeComponent[k] = nextComponent++;
		}

		// Link the components that are ordered against each other.
		for (int layer = 0; layer < this.layerCount / 3; layer++) {
			this.indexSorter.sortByKey(this.layerNodes[layer].length, this.layerNodes[layer], xPos);
		}
		int orderCount = 0;
		for (int layer = 0; layer < this.layerCount / 3; layer++) {
			orderCount += Math.max(this.layerNodes[layer].length - 1, 0);
		}
		for (int i = 0; i < pairCount; i++) {
			TwoSidedNodeList twinList = pairs[i];
			orderCount += twinList.getLeftNodes().size() + twinList.getRightNodes().size();
		}
		int[] orderFrom = new int[orderCount];
		int[] orderTo = new int[orderCount];
		int orderIndex = 0;
		for (int layer = 0; layer < this.layerCount / 3; layer++) {
			for (int i = 0; i < this.layerNodes[layer].length - 1; i++) {
				orderFrom[orderIndex] = nodeComponent[this.layerNodes[layer][i]];
				orderTo[orderIndex++] = nodeComponent[this.layerNodes[layer][i + 1]];
			}
		}
		for (int i = 0; i < pairCount; i++) {
			TwoSidedNodeList twinList = pairs[i];
			for (Iterator iter = twinList.getLeftNodes().iterator(); iter.hasNext(); ) {
				orderFrom[orderIndex] = nodeComponent[((Integer) indexMap.get(iter.next())).intValue()];
				orderTo[orderIndex++] = nodeComponent[totalNodes + i];
			}
			for (Iterator iter = twinList.getRightNodes().iterator(); iter.hasNext(); ) {
				int nodeIndex = ((Integer) indexMap.get(iter.next())).intValue();
				orderFrom[orderIndex] = nodeComponent[totalNodes + i];
				orderTo[orderIndex++] = nodeComponent[nodeIndex];
			}
		}
		int[] orderLabels = new int[nextComponent];
		int orderComponentCount = new ComponentLabeler().labelComponents(nextComponent, orderCount,
				orderFrom, orderTo, orderLabels);
		int[] componentSizes = new int[orderComponentCount];
		for (int k = 0; k < orderComponentCount; k++) {
			componentSizes[k] = 0;
		}
		for (int k = 0; k < nextComponent; k++) {
			componentSizes[orderLabels[k]]++;
		}

		// Keep the straight edges that do not join components ordered against each other.
		int accepted = chainLinks;
		for (int k = accepted; k < linkEnd; k++) {
			int e = edgeOf[k];
			int source = edgeSource[e];
			int target = edgeTarget[e];
			int sourceComponent = nodeComponent[source];
			int targetComponent = nodeComponent[target];
			if (!edgeCrossFlag[e] && (sourceComponent != targetComponent
					|| componentSizes[orderLabels[sourceComponent]] <= 1)) {
				from[accepted] = from[k];
				to[accepted] = to[k];
				edgeOf[accepted] = e;
				accepted++;
			} else {
				edgeSkipped[e] = false;
			}
		}
		int finalCount = ConnectedComponents.countComponents(totalNodes + bendIndex, accepted, from, to, labels);

		// Use the smallest node of each component as its representative.
		int[] memberCounts = new int[finalCount];
		int[][] members = new int[finalCount][];
		for (int k = 0; k < finalCount; k++) {
			memberCounts[k] = 0;
		}
		for (int k = 0; k < totalNodes; k++) {
			memberCounts[labels[k]]++;
		}
		for (int k = 0; k < finalCount; k++) {
			members[k] = new int[memberCounts[k]];
		}
		for (int k = 0; k < finalCount; k++) {
			memberCounts[k] = 0;
		}
		for (int k = 0; k < totalNodes; k++) {
			members[labels[k]][memberCounts[labels[k]]++] = k;
		}
		for (int k = 0; k < totalNodes; k++) {
			// Members are filled in increasing index order, so each component is represented by
			// its smallest node index, which maps to itself. refineCoordinates relies on this when
			// it numbers representatives.
			components[k] = members[labels[k]][0];
		}
	}

	/**
	 * Returns true if the edge between the two nodes is steep and the nodes
	 * are the closest neighbours of each other.
	 */
	private boolean isNearlyVertical(int source, int target) {
		// The ratio dx / dy uses the tripled level positions. Example: dx 30 over dy 40 gives
		// 0.75, which counts as steep.
		return Math.abs((xPos[source] - xPos[target]) / (layerY[layerOf[source]] - layerY[layerOf[target]])) < 1.5
				&& (source == upperNeighbour[target] || target == lowerNeighbour[source]);
	}

	/**
	 * Counts for each edge the crossings with the other edges between the
	 * same levels.  Ends at or beyond totalNodes are bend points whose
	 * positions and levels are given by bendX and bendLayer.
	 */
	private void assignSolverOrder(int count, int[] from, int[] to, double[] bendX, int[] bendLayer,
			int[] crossings) {
		int[][] layers = new int[layerCount][];
		groupEdgesByLayer(count, from, to, bendLayer, layers);
		EdgeCrossingCounter counter = new EdgeCrossingCounter();
		double[] starts = new double[count];
		double[] ends = new double[count];
		int[] layerCrossings = new int[count];
		for (int layer = 0; layer < layerCount; layer++) {
			for (int i = 0; i < layers[layer].length; i++) {
				int source = from[layers[layer][i]];
				int target = to[layers[layer][i]];
				// Ends at or above totalNodes are chain bends, looked up in bendX.
				if (source < totalNodes) {
					starts[i] = xPos[source];
				} else {
					starts[i] = bendX[source - totalNodes];
				}
				if (target < totalNodes) {
					ends[i] = xPos[target];
				} else {
					ends[i] = bendX[target - totalNodes];
				}
			}
			counter.countCrossings(layers[layer].length, starts, ends, layerCrossings);
			for (int i = 0; i < layers[layer].length; i++) {
				crossings[layers[layer][i]] = layerCrossings[i];
			}
		}
	}

	/**
	 * Compacts the components of the variables along the levels.
	 */
	private void compactComponents() {
		int[] components = new int[varCount];
		solveLongestPaths(buildComponents(components), components);
	}

	/**
	 * Finds the connected components of the variables joined by edges,
	 * node groups and two-sided node lists.  Returns the number of components.
	 */
	private int buildComponents(int[] components) {
		int numEdges = 3 * edgeCount;
		for (int i = 0; i < groupCount; i++)
			numEdges += (groups[i].getNodes().size() - 1);
		for (int edge = 0; edge < realEdgeCount; edge++) {
			int source = edgeEndpoints[edge][0];
			int target = edgeEndpoints[edge][1];
			if (layerOf[source] != layerOf[target]) {
				int sideA = 0, sideB = 0;
				// This is a sorted intersection: each shared two-sided list, with the source on
				// its left side and the target on its right side, adds two links.
				while (sideA < incidentPairsA[source].length &&
						sideB < incidentPairsB[target].length) {
					int twinA = incidentPairsA[source][sideA];
					int twinB = incidentPairsB[target][sideB];
					if (twinA < twinB) {
						sideA++;
					} else if (twinB < twinA) {
						sideB++;
					} else {
						numEdges += 2;
						sideA++;
						sideB++;
					}
				}
			}
		}
		// Link each edge through its two bend point variables.
		int[] from = new int[numEdges];
		int[] to = new int[numEdges];
		int count = 0;
		for (int edge = 0; edge < edgeCount; edge++) {
			int source = edgeSource[edge];
			int firstBend = totalNodes + 2 * edge;
			int secondBend = firstBend + 1;
			int target = edgeTarget[edge];

			from[count] = source;
			to[count++] = firstBend;

			from[count] = firstBend;
			to[count++] = secondBend;

			from[count] = secondBend;
			to[count++] = target;
		}

		for (int i = 0; i < groupCount; i++) {
			NodeGroup group = groups[i];
			TSNode[] nodes = new TSNode[group.getNodes().size()];
			group.getNodes().toArray(nodes);
			for (int j = 0; j < nodes.length - 1; j++) {
				from[count] = ((Integer) indexMap.get(nodes[j])).intValue();
				to[count++] = ((Integer) indexMap.get(nodes[j + 1])).intValue();
			}
		}

		// Link edge ends to the two-sided node lists they share.
		for (int edge = 0; edge < realEdgeCount; edge++) {
			int source = edgeEndpoints[edge][0];
			int targetNode = edgeEndpoints[edge][1];
			if (layerOf[source] != layerOf[targetNode]) {
				int a = 0, b = 0;
				while (a < incidentPairsA[source].length &&
						b < incidentPairsB[targetNode].length) {
					int twinA = incidentPairsA[source][a];
					int twinB = incidentPairsB[targetNode][b];
					if (twinA < twinB) {
						a++;
					} else if (twinB < twinA) {
						b++;
					} else {
						int xalt = varCount - pairCount + twinA;
						from[count] = source;
						to[count++] = xalt;
						from[count] = targetNode;
						to[count++] = xalt;
						a++;
						b++;
					}
				}
			}
		}
		// Pair variables join the components of the edges that pass through them on both sides.
		return ConnectedComponents.countComponents(varCount, count, from, to, components);
	}

	/**
	 * Extracts separation constraints between components and places each
	 * component by longest path problems started from left and right.
	 */
	private void solveLongestPaths(int componentCount, int[] components) {
		int numEdges = varCount + 4 * edgeCount;
		for (int i = 0; i < pairCount; i++)
			numEdges += (pairs[i].getLeftNodes().size() + pairs[i].getRightNodes().size());
		int[] from = new int[numEdges];
		int[] to = new int[numEdges];
		double[] weight = new double[numEdges];
		int constraintCount = collectSeparationConstraints(components, from, to, weight);
		// Set up component indices.
		int num = relabelComponents(componentCount, components, constraintCount, from, to);
		// Strip down to inter-cluster edges.
		int numEdges2 = 0;
		for (int i = 0; i < constraintCount; i++) {
			int f = from[i];
			int t = to[i];
			if (components[f] != components[t]) {
				from[numEdges2] = f;
				to[numEdges2] = t;
				weight[numEdges2++] = weight[i];
			}
		}
		numEdges = numEdges2;
		// Set up the representative variables, preferring real nodes.
		int[] vertexChainRep = new int[num];
		for (int i = 0; i < varCount; i++) {
			// The second loop overwrites the first, so a component containing a real node is
			// represented by its highest-indexed real node. Only components without real nodes use
			// a bend or dummy.
			vertexChainRep[components[i]] = i;
		}
		for (int i = 0; i < realNodeCount; i++) {
			vertexChainRep[components[i]] = i;
		}

		// Make the values relative to the representatives.
		for (int i = 0; i < varCount; i++) {
			int vi = vertexChainRep[components[i]];
			if (i != vi) {
				varValues[i] -= varValues[vi];
			}
		}
		for (int i = 0; i < num; i++) {
			varValues[vertexChainRep[i]] = 0;
		}
		// Use representatives.
		for (int i = 0; i < numEdges; i++) {
			int f = from[i];
			int t = to[i];
			from[i] = components[f];
			to[i] = components[t];
			// This rewrites a constraint x_t - x_f >= w in terms of representative values. Because
			// x = v_rep + rel, the weight becomes w + rel_f - rel_t.
			weight[i] += (varValues[f] - varValues[t]);
		}

		// Build incidence lists.
		int[][] incidentTo = new int[num][];
		int[][] incidentFrom = new int[num][];
		int[] incidentCounting = new int[num];
		for (int i = 0; i < num; i++) {
			incidentCounting[i] = 0;
		}
		for (int i = 0; i < numEdges; i++) {
			incidentCounting[to[i]]++;
		}
		for (int i = 0; i < num; i++) {
			incidentFrom[i] = new int[incidentCounting[i]];
			incidentCounting[i] = 0;
		}
		for (int i = 0; i < numEdges; i++) {
			incidentFrom[to[i]][incidentCounting[to[i]]++] = i;
		}
		for (int i = 0; i < num; i++) {
			incidentCounting[i] = 0;
		}
		for (int i = 0; i < numEdges; i++) {
			incidentCounting[from[i]]++;
		}
		for (int i = 0; i < num; i++) {
			incidentTo[i] = new int[incidentCounting[i]];
			incidentCounting[i] = 0;
		}
		for (int i = 0; i < numEdges; i++) {
			incidentTo[from[i]][incidentCounting[from[i]]++] = i;
		}
		int[] queue = new int[num];
		int qhead = 0, qtail = 0;
		for (int i = 0; i < num; i++) {
			incidentCounting[i] = incidentFrom[i].length;
			if (incidentCounting[i] == 0) {
				queue[qtail++] = i;
			} else {
				// Forward longest-path pass: components without incoming constraints stay at 0,
				// and every other component takes the largest value its predecessors force.
				varValues[vertexChainRep[i]] = -Double.MAX_VALUE;
			}
		}
		// Longest paths in topological order.
		while (qhead < qtail) {
			int starti = queue[qhead++];

			for (int i = 0; i < incidentTo[starti].length; i++) {
				int index = incidentTo[starti][i];
				int endi = to[index];
				if (--incidentCounting[endi] == 0) {
					queue[qtail++] = endi;
				}
				varValues[vertexChainRep[endi]] =
						Math.max(varValues[vertexChainRep[endi]],
								varValues[vertexChainRep[starti]] + weight[index]);
			}
		}
		// Reverse topological order.
		qhead = 0;
		qtail = 0;
		for (int i = 0; i < num; i++) {
			incidentCounting[i] = incidentTo[i].length;
			if (incidentCounting[i] == 0) {
				queue[qtail++] = i;
			} else {
				// Backward pass: components without outgoing constraints keep their forward value.
				// Every other component moves up to the smallest value its successors allow, which
				// removes slack on the left of each component.
				varValues[vertexChainRep[i]] = Double.MAX_VALUE;
			}
		}
		while (qhead < qtail) {
			int starti = queue[qhead++];

			for (int i = 0; i < incidentFrom[starti].length; i++) {
				int index = incidentFrom[starti][i];
				int endi = from[index];
				if (--incidentCounting[endi] == 0) {
					queue[qtail++] = endi;
				}
				varValues[vertexChainRep[endi]] =
						Math.min(varValues[vertexChainRep[endi]],
								varValues[vertexChainRep[starti]] - weight[index]);
			}
		}

		// Restore the absolute values.
		for (int i = 0; i < varCount; i++) {
			int vi = vertexChainRep[components[i]];
			if (i != vi) {
				varValues[i] += varValues[vi];
			}
		}
	}

	/**
	 * Gets separation constraints between different components and
	 * returns their number.
	 */
	private int collectSeparationConstraints(int[] components, int[] from, int[] to, double[] weight) {
		int index = 0;

		// Add in constraints from the level order.
		for (int layer = 0; layer < layerCount; layer++) {
			int[] vertices = varLevels[layer];
			for (int i = 0; i < (vertices.length - 1); i++) {
				int left = vertices[i];
				int right = vertices[i + 1];
				if (components[left] != components[right]) {
					from[index] = left;
					to[index] = right;
					weight[index++] = variableSeparation(left, right);
				}
			}
		}

		// Keep the bend point levels beside the neighbours of the edge ends.
		for (int layer = 0; layer < layerCount; layer++) {
			// Node levels are skipped. On bend levels, each run of variables from one component is
			// kept beside the real neighbours of its edge's end node.
			if ((layer % 3) == 1) {
				continue;
			}
			int[] vertices = varLevels[layer];
			int lastComponent = -1;
			for (int i = 0; i < vertices.length; i++) {
				int variable = vertices[i];
				int component = components[variable];
				if (component != lastComponent) {
					lastComponent = component;
					int neighbour;
					if ((layer % 3) == 0) {
						// Level 3L holds second bends, so their neighbour comes from the edge's
						// target. Level 3L + 2 holds first bends, so theirs comes from the source.
						neighbour = leftEdgeAt[edgeTarget[(variable - totalNodes) / 2]];
					} else {
						neighbour = leftEdgeAt[edgeSource[(variable - totalNodes) / 2]];
					}
					if ((neighbour != -1) &&
							(components[neighbour] != component)) {
						from[index] = neighbour;
						to[index] = variable;
						weight[index++] = (widths[neighbour] / 2);
					}
				}
			}
			int previousComponent = -1;
			for (int i = vertices.length - 1; i > -1; i--) {
				int variable = vertices[i];
				int component = components[variable];
				if (component != previousComponent) {
					previousComponent = component;
					int neighbour;
					if ((layer % 3) == 0) {
						neighbour = rightEdgeAt[edgeTarget[(variable - totalNodes) / 2]];
					} else {
						neighbour = rightEdgeAt[edgeSource[(variable - totalNodes) / 2]];
					}
					if ((neighbour != -1) &&
							(component != components[neighbour])) {
						from[index] = variable;
						to[index] = neighbour;
						weight[index++] = (widths[neighbour] / 2);
					}
				}
			}
		}

		// Constraints for the two-sided node lists.
		for (int pairIndex = 0; pairIndex < pairCount; pairIndex++) {
			int pairVar = varCount - pairCount + pairIndex;
			int component = components[pairVar];
			TwoSidedNodeList twinList = pairs[pairIndex];
			for (Iterator iter = twinList.getLeftNodes().iterator(); iter.hasNext(); ) {
				int nodeIndex = ((Integer) indexMap.get(iter.next())).intValue();
				if (components[nodeIndex] != component) {
					from[index] = nodeIndex;
					to[index] = pairVar;
					weight[index++] = (widths[nodeIndex] / 2);
				}
			}
			for (Iterator iter = twinList.getRightNodes().iterator(); iter.hasNext(); ) {
				int nodeIndex = ((Integer) indexMap.get(iter.next())).intValue();
				if (components[nodeIndex] != component) {
					from[index] = pairVar;
					to[index] = nodeIndex;
					// The list weight adds to half the width as an extra gap before the right-side
					// nodes.
					weight[index++] = (widths[nodeIndex] / 2 + twinList.getWeight());
				}
			}
		}
		return index;
	}

	/**
	 * Relabels the components using the connectivity of the constraints
	 * and returns the new number of components.
	 */
	private int relabelComponents(int num, int[] index, int size, int[] from, int[] to) {
		int[] from2 = new int[size];
		int[] to2 = new int[size];
		for (int i = 0; i < size; i++) {
			from2[i] = index[from[i]];
			to2[i] = index[to[i]];
		}

		int[] labels = new int[num];
		ComponentLabeler labeler = new ComponentLabeler();
		int indexCount =
				labeler.labelComponents(num, size, from2, to2, labels);
		for (int i = 0; i < varCount; i++) {
			index[i] = labels[index[i]];
		}
		return indexCount;
	}

	/**
	 * Returns a necessary separation between this pair of variables.
	 */
	private double variableSeparation(int source, int target) {
		double exSep = 0.0;
		if (routingMode == 1) {
			exSep = getPadding() / 2;
		}
		double val;
		if (source < realNodeCount && target < realNodeCount) {
			// both real
			val = pairSeparation(layeredNodes[source].getDrawNode(),
					layeredNodes[target].getDrawNode()) + 2 * exSep;
		} else if (realNodeCount <= source && target < realNodeCount) {
			val = nodeSeparation(layeredNodes[target].getDrawNode()) + exSep;
		} else if (source < realNodeCount && realNodeCount <= target) {
			val = nodeSeparation(layeredNodes[source].getDrawNode()) + exSep;
		} else if (source < totalNodes && target < totalNodes) {
			// both dummy: closer if they belong to the same chain ends
			if (leftBound[source] == leftBound[target] &&
					rightBound[source] == rightBound[target]) {
				// Dummy nodes whose chains run between the same two real nodes are spaced with the
				// spacing value rather than the padding.
				val = getSpacingValue();
			} else {
				val = getPadding();
			}
		} else // at least one of the variables is an edge bend point:
		{
            double separationValue;
            if (vertical) {
                separationValue = spacing.horizontalSeparation(0, 0);
            } else {
                separationValue = spacing.verticalSeparation(0, 0);
            }
            val = Math.min(getPadding(), separationValue);

			// Two variables of the same edge, such as the two points of a self-loop, keep the full
			// min(padding, separation).
			if ((source - totalNodes) / 2 != (target - totalNodes) / 2) {
				int leftSource = leftBound[source];
				int rightSource = rightBound[source];
				int leftTarget = leftBound[target];
				int rightTarget = rightBound[target];
				if (leftSource != leftTarget && rightSource != rightTarget) {
					val /= 2;
				} else if (leftSource == leftTarget && rightSource == rightTarget) {
					val = Math.min(getSpacingValue(), separationValue) / 2;
				} else // Only one of the bounds is shared.
				{
					// Distances are in tripled levels measured from the shared end node. Example:
					// padding 20, separation 30, and a bend one sublevel beside its shared source.
					// Then val = 20, distance = 1, and the result is 5.
					int leftDistance = 3;
					int rightDistance = 3;
					if (leftSource == leftTarget) {
						leftDistance = varLayer[source] - varLayer[leftSource];
					}
					if (rightSource == rightTarget) {
						rightDistance = varLayer[rightSource] - varLayer[source];
					}
					int distance = Math.min(leftDistance, rightDistance);
					if (distance == 3) {
						val /= 2;
					} else if (distance == 2) {
						val /= 2;
					} else {
						val /= 4;
					}
				}
			}
		}
		double sep = Math.max(val, minSpacing / 100.0);
		// Widths are added only when both variables are nodes. Bend points have no extent, and
		// widths has no entries past totalNodes.
		if (source < totalNodes && target < totalNodes) {
			sep += (widths[source] + widths[target]) / 2;
		}
		return sep;
	}

	/**
	 * Returns the separation between two nodes along the level using the
	 * spacing tool.
	 */
	private double pairSeparation(TSDNode s, TSDNode t) {
		double separation = 0;
		if (vertical) {
			separation = spacing.horizontalSeparation(s, t);
		} else {
			separation = spacing.verticalSeparation(s, t);
		}
		return separation;
	}

	/**
	 * Returns the extent of the node along the level using the spacing tool.
	 */
	private double nodeSeparation(TSDNode node) {
		double extent = 0;
		if (vertical) {
			extent = spacing.horizontalExtent(node);
		} else {
			extent = spacing.verticalExtent(node);
		}
		return extent;
	}

	/**
	 * Returns the padding along the level.
	 */
	private double getPadding() {
		double padding = 0;
		if (vertical) {
			padding = spacing.horizontalPadding();
		} else {
			padding = spacing.verticalPadding();
		}
		return padding;
	}

	/**
	 * Returns the spacing along the level.
	 */
	private double getSpacingValue() {
		double spacingValue = 0;
		if (vertical) {
			spacingValue = spacing.horizontalSpacing();
		} else {
			spacingValue = spacing.verticalSpacing();
		}
		return spacingValue;
	}

	//====================================================================================
	// Setup
	//====================================================================================

    /**
     * Computes the structure of alignment chains in the layered graph,
     * the chain representatives (first node in list), and the x-offset
     * of each node from its chain representative.
     */
    private void buildChains() {
        // Map each node to the groups it belongs to.
        Map nodeGroups = new HashMap();
        for (Iterator iter = layeredGraph.nodes().iterator(); iter.hasNext(); ) {
            LayeredNode node = (LayeredNode) iter.next();
            nodeGroups.put(node, new LinkedList());
        }
        for (int i = 0; i < groupCount; i++) {
            for (Iterator iter = groups[i].getNodes().iterator(); iter.hasNext(); ) {
                LayeredNode node = (LayeredNode) iter.next();
                ((List) nodeGroups.get(node)).add(groups[i]);
            }
        }

        Map chainRepr = new HashMap();
        Map xOffsets = new HashMap();
        Map groupSource = new HashMap();
        LinkedList pendingGroups = new LinkedList();
        int chainCount2 = 0;
        for (int chainBeg = 0; chainBeg < layeredGraph.getLayerCount(); chainBeg++) {
            for (Iterator iter = layeredGraph.getLayerNodes(chainBeg).iterator(); iter.hasNext(); ) {
                LayeredNode node = (LayeredNode) iter.next();
                if (chainRepr.get(node) == null) {
                    chainRepr.put(node, new Integer(chainCount2));
                    xOffsets.put(node, new Double(0));

                    // Propagate the chain through all groups reachable from this node.
                    for (Iterator iter2 = ((List) nodeGroups.get(node)).iterator();
                         iter2.hasNext(); ) {
                        NodeGroup group = (NodeGroup) iter2.next();
                        groupSource.put(group, node);
                        pendingGroups.add(group);
                    }
                    while (!pendingGroups.isEmpty()) {
                        NodeGroup group = (NodeGroup) pendingGroups.removeFirst();
                        LayeredNode relative = (LayeredNode) groupSource.get(group);
                        double xRel = ((Double) xOffsets.get(relative)).doubleValue();
                        double relativeExtent = getFixedExtent(relative);

                        // Find the x-offset for all the members.
                        for (Iterator iter3 = group.getNodes().iterator(); iter3.hasNext(); ) {
                            LayeredNode mate = (LayeredNode) iter3.next();
                            if (chainRepr.get(mate) == null) {
                                double mateExtent = getFixedExtent(mate);
                                double relOffset = 0.0;
                                if (vertical) {
                                    if (group.getKind() == 1) {
                                        // Half the difference of the two extents. Example:
                                        // relative extent 40 and mate extent 60 give +10 in the
                                        // vertical case for kind 1.
                                        relOffset = (mateExtent - relativeExtent) / 2;
                                    } else if (group.getKind() == 2) {
                                        relOffset = -(mateExtent - relativeExtent) / 2;
                                    }
                                } else {
                                    if (group.getKind() == 2) {
                                        relOffset = (mateExtent - relativeExtent) / 2;
                                    } else if (group.getKind() == 1) {
                                        relOffset = -(mateExtent - relativeExtent) / 2;
                                    }
                                }
                                chainRepr.put(mate, new Integer(chainCount2));
                                xOffsets.put(mate, new Double(xRel + relOffset));

                                // Enter all the groups that are associated with the mate.
                                for (Iterator iter4 = ((List) nodeGroups.get(mate)).iterator();
                                     iter4.hasNext(); ) {
                                    NodeGroup mateGroup = (NodeGroup) iter4.next();
                                    groupSource.put(mateGroup, mate);
                                    pendingGroups.add(mateGroup);
                                }
                            }
                        }
                    }
                }
                // Every visited node advances the id, including nodes already in a chain, so ids
                // are sparse. Only chains with more than one node are kept below.
                chainCount2++;
            }
        }

        // Extract each chain in level order.
        List[] chainExt = new List[chainCount2];
        for (int i = 0; i < chainCount2; i++) {
            chainExt[i] = new LinkedList();
        }
        for (int i = 0; i < layeredGraph.getLayerCount(); i++) {
            for (Iterator iter = layeredGraph.getLayerNodes(i).iterator(); iter.hasNext(); ) {
                LayeredNode node = (LayeredNode) iter.next();
                // Filling in level order puts the first node found at chains[c][0]. That node
                // started the chain, so its offset is 0.
                chainExt[((Integer) chainRepr.get(node)).intValue()].add(node);
            }
        }

        // Allocate space for the chains with more than one node.
        int multiChainCount = 0;
        for (int i = 0; i < chainCount2; i++) {
            if (chainExt[i].size() > 1) {
                multiChainCount++;
            }
        }
        chains = new int[multiChainCount][];
        chainOffset = new double[totalNodes];

        // Place nodes into the chains.
        int chainIndex = 0;
        for (int i = 0; i < chainCount2; i++) {
            if (chainExt[i].size() > 1) {
                chains[chainIndex] = new int[chainExt[i].size()];
                int position = 0;
                for (Iterator iter = chainExt[i].iterator(); iter.hasNext(); ) {
                    LayeredNode node = (LayeredNode) iter.next();
                    int nodeIndex = ((Integer) indexMap.get(node)).intValue();
                    chains[chainIndex][position++] = nodeIndex;
                    // Fill in offset from representative.
                    chainOffset[nodeIndex] = ((Double) xOffsets.get(node)).doubleValue();
                }
                chainIndex++;
            }
        }
        chainCount = chainIndex;
        // edgeSkipped is allocated here and marked later in mergeAlignedComponents.
        edgeSkipped = new boolean[edgeCount];
        for (int ei = 0; ei < edgeCount; ei++) {
            edgeSkipped[ei] = false;
        }
    }

    /**
     * Returns the size of the node along the level.
     */
    private double getFixedExtent(LayeredNode node) {
        double gap = node.getDrawNode().getLocalWidth();
        if (!vertical) {
            gap = node.getDrawNode().getLocalHeight();
        }
        return gap;
    }

    /**
     * Builds, for each real node, the indices of the two-sided node lists
     * in which it appears on the left and on the right side.
     */
    private void buildPairIncidence() {
        incidentPairsA = new int[realNodeCount][];
        incidentPairsB = new int[realNodeCount][];
        int[] leftCounts = new int[realNodeCount];
        int[] rightCounts = new int[realNodeCount];

        for (int i = 0; i < realNodeCount; i++) {
            rightCounts[i] = 0;
            leftCounts[i] = 0;
        }
        for (int i = 0; i < pairCount; i++) {
            TwoSidedNodeList twinList = pairs[i];
            for (Iterator iter = twinList.getLeftNodes().iterator(); iter.hasNext(); ) {
                int nodeIndex = ((Integer) indexMap.get(iter.next())).intValue();
                leftCounts[nodeIndex]++;
            }
            for (Iterator iter = twinList.getRightNodes().iterator(); iter.hasNext(); ) {
                int nodeIndex = ((Integer) indexMap.get(iter.next())).intValue();
                rightCounts[nodeIndex]++;
            }
        }
        for (int i = 0; i < realNodeCount; i++) {
            incidentPairsA[i] = new int[leftCounts[i]];
            incidentPairsB[i] = new int[rightCounts[i]];
            rightCounts[i] = 0;
            leftCounts[i] = 0;
        }
        for (int i = 0; i < pairCount; i++) {
            TwoSidedNodeList twinList = pairs[i];
            for (Iterator iter = twinList.getLeftNodes().iterator(); iter.hasNext(); ) {
                int nodeIndex = ((Integer) indexMap.get(iter.next())).intValue();
                // Lists are appended in increasing i, so each node's list is ascending.
                // buildComponents relies on this for its merge-style intersection.
                incidentPairsA[nodeIndex][leftCounts[nodeIndex]++] = i;
            }
            for (Iterator iter = twinList.getRightNodes().iterator(); iter.hasNext(); ) {
                int nodeIndex = ((Integer) indexMap.get(iter.next())).intValue();
                incidentPairsB[nodeIndex][rightCounts[nodeIndex]++] = i;
            }
        }
    }

    /**
     * Records the edge entering and the edge leaving each dummy node.
     */
    private void buildEdgeIndices() {
        lastEdgeIn = new int[totalNodes];
        firstEdgeOut = new int[totalNodes];
        for (int ei = 0; ei < edgeCount; ei++) {
            int source = edgeSource[ei];
            int target = edgeTarget[ei];
            // Each dummy node has exactly one outgoing and one incoming kept edge, and these
            // arrays record them.
            if (realNodeCount <= source) {
                firstEdgeOut[source] = ei;
            }
            if (realNodeCount <= target) {
                lastEdgeIn[target] = ei;
            }
        }
    }

    /**
     * Builds the successors of each node, ignoring self-loops.
     */
    private void buildSuccessors() {
        successors = new int[totalNodes][];
        int[] counts = new int[totalNodes];
        for (int i = 0; i < totalNodes; i++) {
            counts[i] = 0;
        }

        // Find number of outgoing edges.
        for (int ei = 0; ei < edgeCount; ei++) {
            if (edgeSource[ei] == edgeTarget[ei]) {
                continue;
            }
            counts[edgeSource[ei]]++;
        }
        for (int i = 0; i < totalNodes; i++) {
            successors[i] = new int[counts[i]];
        }
        for (int i = 0; i < totalNodes; i++) {
            counts[i] = 0;
        }

        for (int ei = 0; ei < edgeCount; ei++) {
            if (edgeSource[ei] == edgeTarget[ei]) {
                continue;
            }
            successors[edgeSource[ei]][counts[edgeSource[ei]]++] =
                    edgeTarget[ei];
        }
    }

    /**
     * Builds the predecessors of each node, ignoring self-loops.
     */
    private void buildPredecessors() {
        predecessors = new int[totalNodes][];
        int[] indeg = new int[totalNodes];
        for (int i = 0; i < totalNodes; i++) {
            indeg[i] = 0;
        }

        // Find number of incoming edges.
        for (int ei = 0; ei < edgeCount; ei++) {
            if (edgeSource[ei] == edgeTarget[ei]) {
                continue;
            }
            indeg[edgeTarget[ei]]++;
        }
        for (int i = 0; i < totalNodes; i++) {
            predecessors[i] = new int[indeg[i]];
        }
        for (int i = 0; i < totalNodes; i++) {
            indeg[i] = 0;
        }

        for (int ei = 0; ei < edgeCount; ei++) {
            if (edgeSource[ei] == edgeTarget[ei]) {
                continue;
            }
            predecessors[edgeTarget[ei]][indeg[edgeTarget[ei]]++] =
                    edgeSource[ei];
        }
    }

    /**
     * Builds up lists of the nodes in each layer.
     */
    private void buildLayers() {
        // Get number of levels.
        int ind = 0;
        layerCount = 0;
        for (; ind < totalNodes; ind++) {
            // layerOf is still in original levels here, so layerCount is the highest level plus
            // one.
            layerCount = Math.max(layerCount, layerOf[ind]);
        }
        layerCount++;

        layerNodes = new int[layerCount][];
        int[] pindeg = new int[layerCount];
        for (int i = 0; i < layerCount; i++) {
            pindeg[i] = 0;
        }

        for (int i = 0; i < totalNodes; i++) {
            pindeg[layerOf[i]]++;
        }
        for (int i = 0; i < layerCount; i++) {
            layerNodes[i] = new int[pindeg[i]];
        }
        for (int i = 0; i < layerCount; i++) {
            pindeg[i] = 0;
        }

        for (int i = 0; i < totalNodes; i++) {
            layerNodes[layerOf[i]][pindeg[layerOf[i]]++] = i;
        }
    }

    /**
     * Stores index of closest node on immediate upstream and downstream
     * levels. Uses x-ordering to determine the closest node.
     */
    private void buildNodeLayerInfo() {
        upperNeighbour = new int[totalNodes];
        for (int node = 0; node < totalNodes; node++) {
            upperNeighbour[node] = computeNeighbour(node, predecessors[node]);
        }
        lowerNeighbour = new int[totalNodes];
        for (int node = 0; node < totalNodes; node++) {
            lowerNeighbour[node] = computeNeighbour(node, successors[node]);
        }
    }

    /**
     * Computes and returns the closest node in adjacentNodes according to xPos,
     * or -1 if there is no clear choice.
     */
    private int computeNeighbour(int node, int[] adjacentNodes) {
        // Order array according to position.
        indexSorter.sortByKey(adjacentNodes.length, adjacentNodes, xPos);

        int leftNode = -1, rightNode = -1;
        double xval = xPos[node];

        // Consider only nodes connected by a single edge.
        for (int ind = 0; ind < adjacentNodes.length; ind++) {
            int current = adjacentNodes[ind];
            // Duplicates are adjacent after sorting, so this keeps only nodes joined by exactly
            // one edge, and never the node itself.
            if ((ind == 0 || (ind > 0 && (current != adjacentNodes[ind - 1]))) &&
                    (ind == adjacentNodes.length - 1 ||
                    (ind < adjacentNodes.length - 1 && (current != adjacentNodes[ind + 1]))) &&
                    current != node) {
                if (xPos[current] <= xval) {
                    leftNode = current;
                }
                if (rightNode == -1 && xval <= xPos[current]) {
                    rightNode = current;
                }
            }
        }
        int closest = -1;
        if (leftNode == -1) {
            closest = rightNode;
        } else if (rightNode == -1) {
            closest = leftNode;
        } else {
            double leftPreference = xval - xPos[leftNode];
            double rightPreference = xPos[rightNode] - xval;
            // Prefer a clearly closer node, otherwise a real node over a dummy one.
            if (2 * leftPreference <= rightPreference) {
                closest = leftNode;
            } else if (2 * rightPreference <= leftPreference) {
                closest = rightNode;
            } else if (leftNode < realNodeCount && realNodeCount <= rightNode) {
                closest = leftNode;
            } else if (rightNode < realNodeCount && realNodeCount <= leftNode) {
                closest = rightNode;
            }
        }
        return closest;
    }

    /**
     * Finds the position of each real node among the real nodes of its
     * level and groups the edges between real nodes of the same level.
     * An edge between neighbouring nodes belongs to its left node, any
     * other such edge to the rightmost real node of the level.
     */
    private void buildSameLayerEdges() {
        positionInLayer = new int[realNodeCount];
        layerRep = new int[layerCount];
        for (int layer = 0; layer < layerCount; layer++) {
            indexSorter.sortByKey(layerNodes[layer].length, layerNodes[layer], xPos);
            int position = 0;
            for (int i = 0; i < layerNodes[layer].length; i++) {
                int node = layerNodes[layer][i];
                if (node < realNodeCount) {
                    layerRep[layer] = node;
                    positionInLayer[node] = position++;
                }
            }
        }
        nodeEdges = new int[realNodeCount][];
        edgeOffsets = new double[realNodeCount][];
        int[] counts = new int[realNodeCount];
        for (int i = 0; i < realNodeCount; i++) {
            counts[i] = 0;
        }
        for (int e = 0; e < realEdgeCount; e++) {
            int source = edgeEndpoints[e][0];
            int target = edgeEndpoints[e][1];
            if (source != target && layerOf[source] == layerOf[target]) {
                // Positions count only real nodes, so two real nodes separated only by dummies
                // still count as neighbours.
                if (positionInLayer[source] == positionInLayer[target] - 1) {
                    counts[source]++;
                } else if (positionInLayer[target] == positionInLayer[source] - 1) {
                    counts[target]++;
                } else {
                    counts[layerRep[layerOf[source]]]++;
                }
            }
        }
        for (int i = 0; i < realNodeCount; i++) {
            nodeEdges[i] = new int[counts[i]];
            edgeOffsets[i] = new double[counts[i]];
        }
        for (int i = 0; i < realNodeCount; i++) {
            counts[i] = 0;
        }
        for (int e = 0; e < realEdgeCount; e++) {
            int source = edgeEndpoints[e][0];
            int target = edgeEndpoints[e][1];
            if (source != target && layerOf[source] == layerOf[target]) {
                if (positionInLayer[source] == positionInLayer[target] - 1) {
                    nodeEdges[source][counts[source]++] = e;
                } else if (positionInLayer[target] == positionInLayer[source] - 1) {
                    nodeEdges[target][counts[target]++] = e;
                } else {
                    int rep = layerRep[layerOf[source]];
                    nodeEdges[rep][counts[rep]++] = e;
                }
            }
        }
    }

    /**
     * Builds up lists of the variables in each level, leaving out the
     * variables of the two-sided node lists.
     */
    private void buildVarLevels() {
        varLevels = new int[layerCount][];
        int[] pindeg = new int[layerCount];
        for (int layer = 0; layer < layerCount; layer++) {
            pindeg[layer] = 0;
        }

        // The pair variables are left out because they sit on level layerCount, beyond varLevels.
        for (int ni = 0; ni < varCount - pairCount; ni++) {
            pindeg[varLayer[ni]]++;
        }
        for (int layer = 0; layer < layerCount; layer++) {
            varLevels[layer] = new int[pindeg[layer]];
        }
        for (int layer = 0; layer < layerCount; layer++) {
            pindeg[layer] = 0;
        }

        for (int ni = 0; ni < varCount - pairCount; ni++) {
            varLevels[varLayer[ni]][pindeg[varLayer[ni]]++] = ni;
        }
    }

    /**
     * Groups the edges by the level of their source.  Sources at or beyond
     * totalNodes are bend points whose levels are given by bendLayer.
     * Self-loops are left out.
     */
    private void groupEdgesByLayer(int count, int[] from, int[] to, int[] bendLayer, int[][] layers) {
        int[] sizes = new int[layerCount];
        for (int layer = 0; layer < layerCount; layer++) {
            sizes[layer] = 0;
        }
        for (int i = 0; i < count; i++) {
            int source = from[i];
            // Self-loops are left out, so their crossing counts stay 0.
            if (source != to[i]) {
                if (source < totalNodes) {
                    sizes[layerOf[source]]++;
                } else {
                    sizes[bendLayer[source - totalNodes]]++;
                }
            }
        }
        for (int layer = 0; layer < layerCount; layer++) {
            layers[layer] = new int[sizes[layer]];
        }
        for (int layer = 0; layer < layerCount; layer++) {
            sizes[layer] = 0;
        }
        for (int i = 0; i < count; i++) {
            int source = from[i];
            if (source != to[i]) {
                if (source < totalNodes) {
                    layers[layerOf[source]][sizes[layerOf[source]]++] = i;
                } else {
                    layers[bendLayer[source - totalNodes]][sizes[bendLayer[source - totalNodes]]++] = i;
                }
            }
        }
    }
}
