/*
 * Lays out a graph around one enlarged centre node, the node of highest degree, with every other
 * node in a row on one of its four sides. Unless the layout is incremental, a symmetric layout
 * first gives the nodes positions. Each node's angle from the centre picks its side, and the rows
 * are spaced along the centre's edges. The centre is then grown to fit the longest row, and the
 * rows are moved out past it. Separation constraints that tie each row to the centre are added to
 * a constraint manager, and an orthogonal coordinate optimizer places everything under them.
 */
package com.ralrotro.algorithm.layout.jlayout.orthogonal.bignode;

import com.ralrotro.algorithm.layout.jlayout.AbstractLayoutContext;
import com.ralrotro.algorithm.layout.jlayout.LayoutParameters;
import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.orthogonal.OrthogonalCoordinateOptimizer;
import com.ralrotro.algorithm.layout.jlayout.orthogonal.OrthogonalPositionData;
import com.ralrotro.algorithm.layout.jlayout.symmetric.SymmetricLayoutInput;
import com.ralrotro.algorithm.layout.jlayout.symmetric.SymmetricLayoutRunner;
import com.ralrotro.algorithm.layout.jlayout.util.NodeAxisSwapper;
import com.ralrotro.algorithm.layout.jlayout.util.RotationSolver;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;
import com.ralrotro.service.ConstraintManager;
import com.ralrotro.service.TSConstraint;
import com.ralrotro.service.layout.TSLayoutConstraintManager;
import com.ralrotro.service.layout.TSTwoNodeListsLayoutConstraint;
import com.ralrotro.service.layout.jlayout.TSExactLocationConstraint;
import com.ralrotro.service.layout.jlayout.TSSeparationConstraint;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BigNodeLayout extends AbstractLayoutContext
{
    /**
     * Set again on every run, and read only within that run.
     */
    private TSDNode centerNode = null;

    public BigNodeLayout()
    {
    }

    protected void run()
    {
        BigNodeSettings bignodesettings = (BigNodeSettings) getContext();
        TSDGraph graph = bignodesettings.getGraph();
        int maxDegree = 0;
        centerNode = null;
        // An empty graph is left unchanged.
        if (((TSGraph) graph).numberOfNodes() == 0)
            return;
        // With a single node there is nothing to arrange, so only exact-location constraints are
        // applied: every such constraint in the manager moves its node's centre to its point and
        // is marked fulfilled.
        if (((TSGraph) graph).numberOfNodes() == 1)
        {
            ConstraintManager constraintManager = bignodesettings.getConstraintManager();
            if (constraintManager != null)
            {
                List list = constraintManager.getConstraints();
                Iterator iterator = list.iterator();
                do
                {
                    if (!iterator.hasNext())
                        break;
                    TSConstraint constraint = (TSConstraint) iterator.next();
                    if (constraint instanceof TSExactLocationConstraint)
                    {
                        TSExactLocationConstraint exactConstraint = (TSExactLocationConstraint) constraint;
                        exactConstraint.getNode().setCenter(exactConstraint.getX(), exactConstraint.getY());
                        constraint.setFulfilled(true);
                    }
                } while (true);
            }
            return;
        }
        // A copy of the node list, so removing the centre below leaves the graph untouched.
        List otherNodes = new LinkedList(((TSGraph) graph).nodes());
        Iterator iterator1 = otherNodes.iterator();

        // the node with the highest degree becomes the big center node
        while (iterator1.hasNext())
        {
            TSDNode node = (TSDNode) iterator1.next();
            // The null test makes the first node the centre even when its degree is 0, and the
            // strict comparison lets ties keep the node that came first.
            if (centerNode == null || ((TSNode) node).degree() > maxDegree)
            {
                centerNode = node;
                maxDegree = ((TSNode) node).degree();
            }
        }

        otherNodes.remove(centerNode);
        // In incremental mode the nodes keep their current positions, and these drive the side
        // assignment below.
        if (!bignodesettings.getIncremental())
        {
            LayoutAlgorithm symmetricLayout = new SymmetricLayoutRunner();
            LayoutParameters symmetricInput = new SymmetricLayoutInput();
            symmetricInput.setIncremental(false);
            symmetricInput.setGraph(graph);
            symmetricInput.setMovableConnectors(getMovableConnectors());
            symmetricLayout.setContext(symmetricInput);
            symmetricLayout.execute();
        }
        // The centre's position is captured before it is resized, so every angle is measured from
        // the same point.
        TSConstPoint centerPoint = new TSConstPoint(centerNode.getLocalCenter());
        List rightNodes = new LinkedList();
        List topNodes = new LinkedList();
        List leftNodes = new LinkedList();
        List bottomNodes = new LinkedList();
        Iterator iterator2 = otherNodes.iterator();
        // assign each remaining node to a side of the center node by its angle
        do
        {
            if (!iterator2.hasNext())
                break;
            TSDNode node = (TSDNode) iterator2.next();
            double angle = RotationSolver.angle(node.getLocalCenter(), centerPoint);
            // A node goes right when its angle is at or above the largest bound or at or below the
            // smallest. Otherwise the three rising bounds assign it to top, left or bottom in
            // turn.
            if (angle >= 5.4977871437821382D || angle <= 0.78539816339744828D)
            {
                rightNodes.add(node);
            } else
                if (angle <= 2.3561944901923448D)
                {
                    topNodes.add(node);
                } else
                    if (angle <= 3.9269908169872414D)
                    {
                        leftNodes.add(node);
                    } else
                    {
                        bottomNodes.add(node);
                    }
        } while (true);
        double horizontalGap = bignodesettings.getHorizontalSpacing();
        double verticalGap = bignodesettings.getVerticalSpacing();
        // The doubled gaps space the rows. The original settings values still go to the optimizer
        // below, and a quarter of the doubled gap is used as the row margin and in the constraint
        // spacings.
        horizontalGap *= 2D;
        verticalGap *= 2D;
        double topWidth = spaceNodesHorizontally(topNodes, horizontalGap);
        double bottomWidth = spaceNodesHorizontally(bottomNodes, horizontalGap);
        // Every swapper toggle is matched by a second one, so each node list ends in the state it
        // started in. The right and left rows go through the same X-based helper as the top and
        // bottom rows, and its result is taken as their height.
        NodeAxisSwapper centerSwap = new NodeAxisSwapper(Collections.singletonList(((Object) (centerNode))));
        centerSwap.toggle();
        NodeAxisSwapper rightSwap = new NodeAxisSwapper(rightNodes);
        rightSwap.toggle();
        double rightHeight = spaceNodesHorizontally(rightNodes, verticalGap);
        rightSwap.toggle();
        NodeAxisSwapper leftSwap = new NodeAxisSwapper(leftNodes);
        leftSwap.toggle();
        double leftHeight = spaceNodesHorizontally(leftNodes, verticalGap);
        leftSwap.toggle();
        centerSwap.toggle();
        // The centre takes the larger of its own size and its longest rows. For example, a 60-wide
        // centre with rows of width 140 (top) and 90 (bottom) becomes 140 wide.
        double width = Math.max(centerNode.getLocalWidth(), Math.max(bottomWidth, topWidth));
        double height = Math.max(centerNode.getLocalHeight(), Math.max(leftHeight, rightHeight));
        // The centre is set on bounds centred on the origin, which matches the helper's centering
        // of each row around 0.
        centerNode.setLocalBounds(-width / 2D, -height / 2D, width / 2D, height / 2D);
        centerNode.setOriginalSize(width, height);
        // Top rows sit above the centre, clear of it by the gap. For example, height 100, tallest
        // top node 30 and gap 40 put the row centres at y = 50 + 15 + 40 = 105; the bottom row
        // uses the negated value.
        setCentersY(topNodes, height / 2D + getMaxHeight(topNodes) / 2D + verticalGap);
        setCentersY(bottomNodes, -(height / 2D + getMaxHeight(bottomNodes) / 2D + verticalGap));
        rightSwap.toggle();
        // The right and left rows are placed with the same Y-setting helper while their swapper is
        // toggled, using the centre's width and the horizontal gap.
        setCentersY(rightNodes, width / 2D + getMaxHeight(rightNodes) / 2D + horizontalGap);
        rightSwap.toggle();
        leftSwap.toggle();
        setCentersY(leftNodes, -(width / 2D + getMaxHeight(leftNodes) / 2D + horizontalGap));
        leftSwap.toggle();
        ConstraintManager constraintManager1 = bignodesettings.getConstraintManager();
        // Without a caller-supplied manager a new one is made. Otherwise the constraints below are
        // added to the caller's manager and remain in it after the run.
        if (constraintManager1 == null)
            constraintManager1 = new TSLayoutConstraintManager();
        OrthogonalPositionData orthogonalData = new OrthogonalPositionData(graph, constraintManager1);
        orthogonalData.setHorizontalNodeSpacing(bignodesettings.getHorizontalSpacing());
        orthogonalData.setVerticalNodeSpacing(bignodesettings.getVerticalSpacing());
        orthogonalData.setIncremental(bignodesettings.getIncremental());
        TSSeparationConstraint separationconstraint = new TSSeparationConstraint();
        // This reads the centre's height after the resize above, so the spacing reflects the
        // enlarged centre. Each side gets two constraints with the centre in the first list and
        // that side's row in the second, differing only in direction code.
        separationconstraint.setSpacing(-centerNode.getLocalHeight() + verticalGap / 4D);
        separationconstraint.setDirection(3);
        ((TSTwoNodeListsLayoutConstraint) separationconstraint).addNodeToFirstList(centerNode);
        addToSecondList(separationconstraint, rightNodes);
        constraintManager1.addConstraint(separationconstraint);
        TSSeparationConstraint separationconstraint1 = new TSSeparationConstraint();
        separationconstraint1.setSpacing(-centerNode.getLocalHeight() + verticalGap / 4D);
        separationconstraint1.setDirection(1);
        ((TSTwoNodeListsLayoutConstraint) separationconstraint1).addNodeToFirstList(centerNode);
        addToSecondList(separationconstraint1, rightNodes);
        constraintManager1.addConstraint(separationconstraint1);
        TSSeparationConstraint separationconstraint2 = new TSSeparationConstraint();
        separationconstraint2.setSpacing(-centerNode.getLocalHeight() + verticalGap / 4D);
        separationconstraint2.setDirection(3);
        ((TSTwoNodeListsLayoutConstraint) separationconstraint2).addNodeToFirstList(centerNode);
        addToSecondList(separationconstraint2, leftNodes);
        constraintManager1.addConstraint(separationconstraint2);
        TSSeparationConstraint separationconstraint3 = new TSSeparationConstraint();
        separationconstraint3.setSpacing(-centerNode.getLocalHeight() + verticalGap / 4D);
        separationconstraint3.setDirection(1);
        ((TSTwoNodeListsLayoutConstraint) separationconstraint3).addNodeToFirstList(centerNode);
        addToSecondList(separationconstraint3, leftNodes);
        constraintManager1.addConstraint(separationconstraint3);
        TSSeparationConstraint separationconstraint4 = new TSSeparationConstraint();
        separationconstraint4.setSpacing(-centerNode.getLocalWidth() + verticalGap / 4D);
        separationconstraint4.setDirection(0);
        ((TSTwoNodeListsLayoutConstraint) separationconstraint4).addNodeToFirstList(centerNode);
        addToSecondList(separationconstraint4, topNodes);
        constraintManager1.addConstraint(separationconstraint4);
        TSSeparationConstraint separationconstraint5 = new TSSeparationConstraint();
        separationconstraint5.setSpacing(-centerNode.getLocalWidth() + verticalGap / 4D);
        separationconstraint5.setDirection(2);
        ((TSTwoNodeListsLayoutConstraint) separationconstraint5).addNodeToFirstList(centerNode);
        addToSecondList(separationconstraint5, topNodes);
        constraintManager1.addConstraint(separationconstraint5);
        TSSeparationConstraint separationconstraint6 = new TSSeparationConstraint();
        separationconstraint6.setSpacing(-centerNode.getLocalWidth() + verticalGap / 4D);
        separationconstraint6.setDirection(0);
        ((TSTwoNodeListsLayoutConstraint) separationconstraint6).addNodeToFirstList(centerNode);
        addToSecondList(separationconstraint6, bottomNodes);
        constraintManager1.addConstraint(separationconstraint6);
        TSSeparationConstraint separationconstraint7 = new TSSeparationConstraint();
        separationconstraint7.setSpacing(-centerNode.getLocalWidth() + verticalGap / 4D);
        separationconstraint7.setDirection(2);
        ((TSTwoNodeListsLayoutConstraint) separationconstraint7).addNodeToFirstList(centerNode);
        addToSecondList(separationconstraint7, bottomNodes);
        constraintManager1.addConstraint(separationconstraint7);
        // The optimizer runs last, once the centre size, the row positions and all eight
        // constraints are in place.
        LayoutAlgorithm optimizer = new OrthogonalCoordinateOptimizer();
        optimizer.setContext(orthogonalData);
        optimizer.execute();
    }

    /**
     * Adds every node of the list to the constraint's second list, in list order.
     */
    private void addToSecondList(TSSeparationConstraint separationconstraint, List list)
    {
        TSDNode node;
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ((TSTwoNodeListsLayoutConstraint) separationconstraint).addNodeToSecondList(node))
            node = (TSDNode) iterator.next();

    }

    /**
     * Returns the tallest local height in the list, or 0 for an empty list.
     */
    private double getMaxHeight(List list)
    {
        double d = 0.0D;
        TSDNode node;
        for (Iterator iterator = list.iterator(); iterator.hasNext(); d = Math.max(d, node.getLocalHeight()))
            node = (TSDNode) iterator.next();

        return d;
    }

    /**
     * Gives every node in the list the same local centre Y.
     */
    private void setCentersY(List list, double y)
    {
        TSDNode node;
        for (Iterator iterator = list.iterator(); iterator.hasNext(); node.setLocalCenterY(y))
            node = (TSDNode) iterator.next();
    }

    /**
     * Sorts the row, lays the nodes out left to right with the gap between neighbours and a
     * quarter-gap margin at each end, and centres the row on x = 0. It returns the total width,
     * margins included. With gap 40 and widths 30 and 50, the centres come out at -45 and 35 and
     * the return value is 10 + 30 + 40 + 50 + 10 = 140.
     */
    private double spaceNodesHorizontally(List list, double gap)
    {
        // order the nodes by the x coordinate of the node at the other end of their first edge
        Collections.sort(list, new Comparator()
        {

            public int compare(Object obj, Object obj1)
            {
                TSDNode node1 = (TSDNode) obj;
                TSDNode node2 = (TSDNode) obj1;
                // Only the first incident edge is read, so every node in the row is expected to
                // have at least one edge.
                TSDEdge edge1 = (TSDEdge) node1.inOutEdgeIterator().next();
                TSDEdge edge2 = (TSDEdge) node2.inOutEdgeIterator().next();
                // Takes the X of the node at the other end of that edge, so each row keeps roughly
                // the left-to-right order of its neighbours.
                double x1 = edge1.getSourceNode() != node1 ? edge1.getLocalSourceCenter().getX() : edge1.getLocalTargetCenter().getX();
                double x2 = edge2.getSourceNode() != node2 ? edge2.getLocalSourceCenter().getX() : edge2.getLocalTargetCenter().getX();
                int i = 0;
                if (x1 < x2)
                    i = -1;
                else
                    if (x1 > x2)
                        i = 1;
                return i;
            }

        }
        );
        // The loop adds half of each width before placing a node and the other half plus the gap
        // after it, so x ends one gap past the last node.
        double margin = gap / 4D;
        double x = margin;
        TSDNode node;
        for (Iterator iterator = list.iterator(); iterator.hasNext(); x = x + node.getLocalWidth() / 2D + gap)
        {
            node = (TSDNode) iterator.next();
            x = x + node.getLocalWidth() / 2D;
            node.setLocalCenterX(x);
        }

        // This swaps the extra trailing gap for the closing margin. An empty row ends at margin +
        // margin - gap, which is -gap/2, and the later max with the centre's size absorbs that
        // negative value.
        x = x + (margin - gap);
        // center the row around x = 0
        TSDNode node1;
        // Shifts every centre left by half the total width, so the row spans from -x/2 to x/2.
        for (Iterator iterator1 = list.iterator(); iterator1.hasNext(); node1.setLocalCenterX(node1.getLocalCenterX() - x / 2D))
            node1 = (TSDNode) iterator1.next();

        return x;
    }

}
