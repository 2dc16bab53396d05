/*
 * Checks how drawing geometry is derived from node bounds: connector and label centers, edge end
 * points from set or computed clippings, and the bounds of a nested graph and of the node it sits
 * in. Each test builds a graph through a TSDGraphManager, sets local bounds given as left, bottom,
 * right, top, then moves or resizes nodes and checks that the dependent points and rectangles
 * follow. The nested-graph test calls the nesting manager's update after changing margins or
 * contents, and checks the parent node's bounds only after that call.
 */
package com.ralrotro.drawing;

import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Geometry of drawing nodes, their connectors and labels, edge ends and
 * nested graphs.
 */
public class DrawingGeometryTest {

    /**
     * Tolerance for every double comparison in the assert helpers.
     */
    private static final double EPS = 1e-9;

    private static void assertPoint(double x, double y, TSConstPoint point) {
        assertEquals(x, point.getX(), EPS);
        assertEquals(y, point.getY(), EPS);
    }

    private static void assertRect(double left, double bottom, double right, double top, TSConstRect rect) {
        assertEquals(left, rect.getLeft(), EPS);
        assertEquals(bottom, rect.getBottom(), EPS);
        assertEquals(right, rect.getRight(), EPS);
        assertEquals(top, rect.getTop(), EPS);
    }

    @Test
    public void connectorsLabelsAndClippingsFollowTheirNode() {
        TSDGraph graph = new TSDGraphManager().getMainDisplayGraph();
        TSDNode node = (TSDNode) graph.addNode();
        TSDNode other = (TSDNode) graph.addNode();
        // Bounds are left, bottom, right, top, so node spans 0..40 by 0..20 with center (20, 10),
        // and other has center (210, 10).
        node.setLocalBounds(0, 0, 40, 20);
        other.setLocalBounds(200, 0, 220, 20);

        TSConnector connector = node.addConnector();
        connector.setProportionalXOffset(0.5);
        connector.setConstantYOffset(3);
        TSNodeLabel label = node.addLabel();
        label.assignBounds(50, 0, 60, 10);
        TSDEdge edge = (TSDEdge) graph.addEdge(node, other);
        edge.setSourceClipping(0.5, -0.5, true);

        // Connector x is center 20 plus 0.5 of width 40, giving 40, and y is center 10 plus the
        // constant 3, giving 13. The label box 50..60 by 0..10 has center (55, 5). The
        // proportional clipping (0.5, -0.5) gives 20 + 0.5 * 40 = 40 and 10 - 0.5 * 20 = 0.
        assertPoint(40, 13, connector.getLocalCenter());
        assertPoint(55, 5, label.getLocalCenter());
        assertPoint(40, 0, edge.getLocalSourcePoint());

        // The proportional offsets scale with the node, the constant ones do not.
        node.setLocalCenter(120, 110);
        node.setLocalSize(80, 40);

        // With center (120, 110) and size 80 by 40, the connector is at 120 + 0.5 * 80 = 160 and
        // 110 + 3 = 113. The label keeps its offset (35, -5) from the node center, giving (155,
        // 105). The clipping gives 120 + 40 = 160 and 110 - 20 = 90.
        assertPoint(160, 113, connector.getLocalCenter());
        assertPoint(155, 105, label.getLocalCenter());
        assertPoint(160, 90, edge.getLocalSourcePoint());

        // An unspecified clipping is where the line to the other end leaves the node.
        edge.discardCalculatedClippings();
        other.setLocalCenter(300, 110);
        // The line from (120, 110) to (300, 110) leaves the 80-wide node at 120 + 40 = 160 and
        // enters the 20-wide other node at 300 - 10 = 290.
        assertPoint(160, 110, edge.getLocalSourcePoint());
        assertPoint(290, 110, edge.getLocalTargetPoint());
    }

    @Test
    public void nestedGraphBoundsFollowTheirNodesAndTheExpandedNode() {
        TSDGraphManager manager = new TSDGraphManager();
        TSDNode parent = (TSDNode) manager.getMainDisplayGraph().addNode();
        parent.setLocalBounds(95, 95, 105, 105);
        TSDGraph nested = (TSDGraph) manager.addGraph();
        nested.setParent(parent);

        TSDNode a = (TSDNode) nested.addNode();
        TSDNode b = (TSDNode) nested.addNode();
        a.setLocalBounds(-30, -10, -10, 10);
        b.setLocalBounds(10, -5, 50, 5);

        // The local bounds are the union of a (-30..-10 by -10..10) and b (10..50 by -5..5).
        assertRect(-30, -10, 50, 10, nested.getLocalBounds());
        // The global bounds are the local ones shifted by the parent's center (100, 100): -30 +
        // 100 = 70 and 50 + 100 = 150.
        assertRect(70, 90, 150, 110, nested.getBounds());

        TSGraphTailor tailor = nested.getTailor();
        tailor.setLeftConstantMargin(5);
        tailor.setRightConstantMargin(5);
        tailor.setTopConstantMargin(5);
        tailor.setBottomConstantMargin(5);
        TSNestingManager.getManager(manager).updateOnNestedGraphBoundsChange(parent);

        // The node keeps its center and frames the graph with its margins.
        assertPoint(100, 100, parent.getLocalCenter());
        // Margins of 5 on each side make the frame 80 + 10 wide and 20 + 10 high. Centered on the
        // unchanged node center (100, 100), that gives 55..145 by 85..115, even though the graph's
        // local bounds center on x 10.
        assertRect(55, 85, 145, 115, parent.getBounds());
        assertRect(55, 85, 145, 115, nested.getFrameBounds());

        // The bounds follow a moved node of the graph.
        b.moveByLocal(20, 0);
        // The asserted width grows from 80 to 100 while the center x stays at 10.
        assertRect(-40, -10, 60, 10, nested.getLocalBounds());
        TSNestingManager.getManager(manager).updateOnNestedGraphBoundsChange(parent);
        // The frame is 100 + 10 wide around the unchanged center 100, giving 45..155.
        assertRect(45, 85, 155, 115, parent.getBounds());

        // The nested graph moves with its node.
        double x = a.getCenterX();
        parent.setLocalCenter(300, 100);
        // Moving the node center from x 100 to 300 shifts a's global center by the same 200, and
        // the frame from 45..155 to 245..355.
        assertEquals(x + 200, a.getCenterX(), EPS);
        assertRect(245, 85, 355, 115, nested.getFrameBounds());
    }
}
