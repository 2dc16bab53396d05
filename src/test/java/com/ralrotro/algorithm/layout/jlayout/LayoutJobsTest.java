/*
 * Runs the layout, routing and labeling jobs on a real drawing model and checks the geometry they
 * leave behind. Each test builds nodes and edges in the shared graph, sets options on the shared
 * input data and makes an input tailor current to pick the job. It then calls run, which hands the
 * manager to a GraphManagerLayout through a ServiceLayoutContext. The helpers check node boxes,
 * edge routes (source point, bend centres, target point), label boxes and the returned
 * NodeIndexMap, all within the tolerance EPS. JUnit 4 makes a new instance for each test method,
 * so each test starts with an empty manager and empty input, while options set earlier in one test
 * still apply to that test's later runs.
 */
package com.ralrotro.algorithm.layout.jlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSEdgeLabel;
import com.ralrotro.drawing.TSGNode;
import com.ralrotro.drawing.TSLabel;
import com.ralrotro.drawing.TSNodeLabel;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.service.layout.TSLayoutConstraintManager;
import com.ralrotro.service.layout.jlayout.TSAlignmentConstraint;
import com.ralrotro.service.layout.jlayout.TSLabelingInputTailor;
import com.ralrotro.service.layout.jlayout.TSLayoutInputTailor;
import com.ralrotro.service.layout.jlayout.TSRoutingInputTailor;
import com.ralrotro.service.layout.jlayout.TSSeparationConstraint;
import com.ralrotro.service.layout.jlayout.TSSequenceConstraint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * The layout, routing and labeling jobs, run as the layout service runs them behind its licence
 * check: a ServiceLayoutContext on the input data and a GraphManagerLayout.
 */
public class LayoutJobsTest {

    /**
     * Tolerance for every geometric comparison here. overlap shrinks both boxes by it, so boxes
     * that only touch pass. inside shrinks node boxes by it, so a route running along a node's
     * side does not count as entering the node.
     */
    private static final double EPS = 1e-2;

    private final TSDGraphManager manager = new TSDGraphManager();

    private final TSDGraph graph = manager.getMainDisplayGraph();

    /**
     * Collects every option of a test. Options are never removed, so run, layout and the option
     * calls in a test add to what earlier steps set.
     */
    private final TSServiceInputData input = new TSServiceInputData();

    /**
     * Uses the default node size of 40 by 30, centred on (x, y).
     */
    private static TSDNode addNode(TSDGraph graph, double x, double y) {
        return addNode(graph, x, y, 40, 30);
    }

    /**
     * The box spans x - width/2 to x + width/2 and y - height/2 to y + height/2. For example,
     * (200, -20) at the default size gives 180..220 by -35..-5. The original size is set to the
     * same width and height.
     */
    private static TSDNode addNode(TSDGraph graph, double x, double y, double width, double height) {
        TSDNode node = (TSDNode) graph.addNode();
        node.setOriginalSize(width, height);
        node.setLocalBounds(x - width / 2, y - height / 2, x + width / 2, y + height / 2);
        return node;
    }

    /**
     * Every node made this way starts on the origin, so only the layout can pull such nodes apart.
     */
    private TSDNode addNode() {
        return addNode(graph, 0, 0);
    }

    /**
     * The last step of every job: it registers the manager under the graphManager key, wraps the
     * input in a context and executes a new layout. The job is chosen beforehand by making an
     * input tailor current. The result is cast to NodeIndexMap for the level checks; for routing
     * and labeling runs the callers ignore it.
     */
    private NodeIndexMap run() {
        input.setOption(null, "all:all:none:graphManager", manager);
        GraphManagerLayout layout = new GraphManagerLayout();
        layout.setContext(new ServiceLayoutContext(input));
        layout.execute();
        return (NodeIndexMap) layout.getResult();
    }

    /**
     * Sets the style only on the main graph. A nested graph needs its own layoutStyle option, as
     * the nested-graph test sets.
     */
    private NodeIndexMap layout(int style) {
        input.setOption(graph, "layout:all:graph:layoutStyle", style);
        new TSLayoutInputTailor(input).setAsCurrentOperation();
        return run();
    }

    /** The rectangle around a node, or around the nodes of a list. */
    private static TSConstRect bounds(Object nodes) {
        // A single node gives its own box. Anything else must be a List of TSDNode, folded into
        // one box from the smallest left and bottom and the largest right and top.
        if (nodes instanceof TSDNode) {
            return ((TSDNode) nodes).getBounds();
        }
        // Starting from an inverted box lets the first node set all four sides. An empty list
        // returns this inverted box unchanged.
        double[] r = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (Object o : (List) nodes) {
            TSConstRect box = ((TSDNode) o).getBounds();
            r[0] = Math.min(r[0], box.getLeft());
            r[1] = Math.min(r[1], box.getBottom());
            r[2] = Math.max(r[2], box.getRight());
            r[3] = Math.max(r[3], box.getTop());
        }
        return new TSConstRect(r[0], r[1], r[2], r[3]);
    }

    private static boolean overlap(TSConstRect a, TSConstRect b) {
        // Each box must reach past the other's far side by more than EPS on both axes. Boxes
        // spanning 0..40 and 40..80 share only a side: 40 < 40 - 0.01 fails, so they do not count
        // as overlapping.
        return a.getLeft() < b.getRight() - EPS && b.getLeft() < a.getRight() - EPS
            && a.getBottom() < b.getTop() - EPS && b.getBottom() < a.getTop() - EPS;
    }

    /** Checks that no two of the nodes (or lists of nodes, taken as one box) overlap. */
    private static void assertApart(List items) {
        // Compares each unordered pair once. An item may be a node or a list of nodes, so whole
        // components can be checked against each other as single boxes.
        for (int i = 0; i < items.size(); i++) {
            for (int j = i + 1; j < items.size(); j++) {
                assertFalse(i + " and " + j + " overlap",
                    overlap(bounds(items.get(i)), bounds(items.get(j))));
            }
        }
    }

    /** Distance between two rectangles, 0 where they touch or overlap. */
    private static double gap(TSConstRect a, TSConstRect b) {
        // dx is the horizontal space between the boxes, or 0 where their x ranges meet; dy is the
        // same vertically. Boxes 10 apart in x and 5 apart in y give hypot(10, 5), about 11.18.
        double dx = Math.max(0, Math.max(a.getLeft() - b.getRight(), b.getLeft() - a.getRight()));
        double dy = Math.max(0, Math.max(a.getBottom() - b.getTop(), b.getBottom() - a.getTop()));
        return Math.hypot(dx, dy);
    }

    private static TSConstRect at(TSConstPoint p) {
        // Turns a point into a zero-size box, so gap can measure the distance from a point to a
        // box.
        return new TSConstRect(p.getX(), p.getY(), p.getX(), p.getY());
    }

    /** Source point, bends and target point of the edge. */
    private static List points(TSDEdge edge) {
        List points = new ArrayList();
        points.add(edge.getSourcePoint());
        // Bends are the edge's path nodes. Their centres become the corner points, in the order
        // pathNodes returns them.
        for (Iterator it = edge.pathNodes().iterator(); it.hasNext();) {
            points.add(((TSGNode) it.next()).getCenter());
        }
        points.add(edge.getTargetPoint());
        return points;
    }

    private static void assertOrthogonal(TSDEdge edge) {
        List points = points(edge);
        // Each consecutive pair of points must share x or y within EPS. An edge with no bends is
        // one segment from the source point to the target point.
        for (int i = 0; i + 1 < points.size(); i++) {
            TSConstPoint a = (TSConstPoint) points.get(i);
            TSConstPoint b = (TSConstPoint) points.get(i + 1);
            assertTrue("segment " + a + " - " + b + " is slanted",
                Math.abs(a.getX() - b.getX()) < EPS || Math.abs(a.getY() - b.getY()) < EPS);
        }
    }

    /** Whether a segment of the edge's route, straight or slanted, enters the node. */
    private static boolean crosses(TSDEdge edge, TSDNode node) {
        // Clips each segment against the node box, shrunk by EPS, separately in x and in y. It
        // reports a crossing when the two t ranges share more than one point, so a segment that
        // only touches the box or runs along its border does not count.
        List route = points(edge);
        TSConstRect r = node.getBounds();
        for (int i = 0; i + 1 < route.size(); i++) {
            TSConstPoint a = (TSConstPoint) route.get(i);
            TSConstPoint b = (TSConstPoint) route.get(i + 1);
            double[] x = inside(a.getX(), b.getX(), r.getLeft(), r.getRight());
            double[] y = inside(a.getY(), b.getY(), r.getBottom(), r.getTop());
            // Example: the segment (0,0)-(100,0) against a box spanning 40..60 by -15..15. x gives
            // t in 0.4001..0.5999, and y is inside for every t, giving 0..1. Since 0.4001 <
            // 0.5999, the segment crosses the box.
            if (Math.max(x[0], y[0]) < Math.min(x[1], y[1])) {
                return true;
            }
        }
        return false;
    }

    /** Checks that the edge's route enters no node of the graph but its ends. */
    private void assertClear(TSDEdge edge) {
        // The edge's own end nodes are skipped, because its route attaches to them.
        for (Object node : graph.nodes()) {
            assertFalse(node != edge.getSourceNode() && node != edge.getTargetNode()
                && crosses(edge, (TSDNode) node));
        }
    }

    /** The range of t in [0, 1] where p + t (q - p) lies inside (low, high) by more than EPS. */
    private static double[] inside(double p, double q, double low, double high) {
        // When the segment does not move in this coordinate, it is inside for every t or for none.
        // None is returned as {1, 0}, whose start exceeds its end, so the caller's comparison
        // fails. The 1e-12 test also avoids dividing by a near-zero length.
        if (Math.abs(q - p) < 1e-12) {
            return p > low + EPS && p < high - EPS ? new double[] {0, 1} : new double[] {1, 0};
        }
        // Solves p + t (q - p) = low + EPS and = high - EPS. The smaller root opens the range and
        // the larger closes it, whichever way the segment runs, and the range is then clamped to
        // [0, 1]. For p 0, q 100, low 40 and high 60, the roots are 0.4001 and 0.5999.
        double t1 = (low + EPS - p) / (q - p);
        double t2 = (high - EPS - p) / (q - p);
        return new double[] {Math.max(0, Math.min(t1, t2)), Math.min(1, Math.max(t1, t2))};
    }

    @Test
    public void hierarchicalEdgesPointDownTheLevelsAndLevelNumbersFollowThem() {
        // A diamond 0→1, 0→2, 1→3, 2→3, plus 3→4 and a shortcut 0→4. The longest path 0, 1, 3, 4
        // has three edges, so node 4 is expected on level 3 even though 0→4 joins it directly to
        // the root.
        TSDNode[] nodes = new TSDNode[5];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = addNode();
        }
        graph.addEdge(nodes[0], nodes[1]);
        graph.addEdge(nodes[0], nodes[2]);
        graph.addEdge(nodes[1], nodes[3]);
        graph.addEdge(nodes[2], nodes[3]);
        graph.addEdge(nodes[3], nodes[4]);
        graph.addEdge(nodes[0], nodes[4]);

        // Asks for orthogonal routes, so the segment checks below apply.
        input.setOption(graph, "layout:hierarchical:graph:orthogonalRouting", Boolean.TRUE);
        NodeIndexMap levels = layout(1);

        for (Iterator it = graph.edges().iterator(); it.hasNext();) {
            TSDEdge edge = (TSDEdge) it.next();
            TSDNode source = (TSDNode) edge.getSourceNode();
            TSDNode target = (TSDNode) edge.getTargetNode();
            assertTrue(levels.getIndex(source) < levels.getIndex(target));
            // bounds treats bottom as the smaller y, so y grows upward. A source above its target
            // therefore has its bottom above the target's top.
            assertTrue(source.getBottom() > target.getTop());
            // The route runs down from the source and enters the target from above.
            assertOrthogonal(edge);
            List route = points(edge);
            // The last bend shares the target point's x, so the final segment is vertical.
            assertEquals(((TSConstPoint) route.get(route.size() - 2)).getX(), edge.getTargetPoint().getX(), EPS);
            assertTrue(edge.getSourcePoint().getY() > edge.getTargetPoint().getY());
        }
        assertEquals(0, levels.getIndex(nodes[0]));
        assertEquals(3, levels.getIndex(nodes[4]));

        // An unknown layout style lays nothing out and gives no level numbers.
        assertEquals(-1, layout(9).getIndex(nodes[0]));
    }

    @Test
    public void orthogonalLayoutGivesOrthogonalEdgesAndNoOverlaps() {
        // An empty graph is laid out without harm.
        layout(2);

        // A star from node 0 to the other four, plus the extra edges 1-2 and 3-4.
        TSDNode[] nodes = new TSDNode[5];
        for (int i = 0; i < nodes.length; i++) {
            // All nodes start on one spot.
            nodes[i] = addNode();
        }
        for (int i = 1; i < nodes.length; i++) {
            graph.addEdge(nodes[0], nodes[i]);
        }
        graph.addEdge(nodes[1], nodes[2]);
        graph.addEdge(nodes[3], nodes[4]);

        layout(2);

        // All five nodes started on one spot, so the layout must have moved them apart.
        assertApart(Arrays.asList(nodes));
        for (Iterator it = graph.edges().iterator(); it.hasNext();) {
            assertOrthogonal((TSDEdge) it.next());
        }
    }

    @Test
    public void symmetricLayoutLeavesNoOverlapsAndKeepsComponentsApart() {
        // An empty graph is laid out without complaint.
        layout(3);

        // Builds three rings of 5, 4 and 2 nodes. For the ring of 2, the closing edge runs 1→0
        // next to 0→1, so that pair is joined by two edges.
        List components = new ArrayList();
        for (int size : new int[] {5, 4, 2}) {
            List ring = new ArrayList();
            for (int i = 0; i < size; i++) {
                ring.add(addNode());
                if (i > 0) {
                    graph.addEdge((TSDNode) ring.get(i - 1), (TSDNode) ring.get(i));
                }
            }
            graph.addEdge((TSDNode) ring.get(size - 1), (TSDNode) ring.get(0));
            components.add(ring);
        }

        layout(3);

        // Checks every pair of nodes first, then each ring as one box, so rings may not overlap or
        // nest.
        assertApart(graph.nodes());
        assertApart(components);
    }

    @Test
    public void gridLayoutPutsTheNodesOnDistinctCells() {
        // Builds four components: a 4-cycle, a single edge, a node with a self loop and a node
        // without edges.
        TSDNode[] square = new TSDNode[4];
        for (int i = 0; i < square.length; i++) {
            square[i] = addNode();
        }
        graph.addEdge(square[0], square[1]);
        graph.addEdge(square[1], square[2]);
        graph.addEdge(square[2], square[3]);
        graph.addEdge(square[0], square[3]);
        graph.addEdge(addNode(), addNode());
        TSDNode lone = addNode();
        // A self loop doesn't join its node to a component.
        graph.addEdge(lone, lone);
        addNode();

        layout(6);

        // The nodes of a component share rows and columns, one node to a cell.
        Set columns = new HashSet();
        Set rows = new HashSet();
        Set cells = new HashSet();
        for (TSDNode node : square) {
            // Centres are rounded to whole units, so nodes in one column compare equal despite
            // float noise. The 4-cycle must fill 2 columns and 2 rows in 4 distinct cells, which
            // is a 2 by 2 block.
            columns.add(Math.round(node.getCenterX()));
            rows.add(Math.round(node.getCenterY()));
            cells.add(Math.round(node.getCenterX()) + "," + Math.round(node.getCenterY()));
        }
        assertEquals(2, columns.size());
        assertEquals(2, rows.size());
        assertEquals(4, cells.size());
        assertApart(graph.nodes());
    }

    @Test
    public void incrementalLayoutKeepsTheOrderOfTheEmbeddedNodes() {
        // An incremental layout of an empty graph does nothing.
        input.setOption(manager, "layout:all:graphManager:incrementalLayout", Boolean.TRUE);
        // The graph is still empty here, so the incremental run has no nodes to work on.
        layout(1);

        // Builds a root with three children and one grandchild under children[2].
        TSDNode root = addNode();
        TSDNode[] children = new TSDNode[3];
        for (int i = 0; i < children.length; i++) {
            children[i] = addNode();
            graph.addEdge(root, children[i]);
        }
        graph.addEdge(children[2], addNode());
        input.setOption(manager, "layout:all:graphManager:incrementalLayout", Boolean.FALSE);
        // A full layout first, so the incremental run later has positions to keep.
        layout(1);
        // The user swaps two children, keeps all nodes and adds one below two children.
        double x0 = children[0].getCenterX();
        children[0].setCenter(children[2].getCenterX(), children[0].getCenterY());
        children[2].setCenter(x0, children[2].getCenterY());
        // order records the left-to-right order after the swap. The incremental run must keep this
        // order, whatever order the first layout chose.
        TSDNode[] order = (TSDNode[]) children.clone();
        Arrays.sort(order, (a, b) -> Double.compare(a.getCenterX(), b.getCenterX()));
        // Marks every existing node as embedded. added is created after this loop, so it stays
        // unmarked.
        for (Iterator it = graph.nodes().iterator(); it.hasNext();) {
            input.setOption(it.next(), "layout:all:node:embedded", Boolean.TRUE);
        }
        TSDNode added = addNode();
        graph.addEdge(children[0], added);
        graph.addEdge(children[1], added);

        input.setOption(manager, "layout:all:graphManager:incrementalLayout", Boolean.TRUE);
        // Returns the levels for the checks below.
        NodeIndexMap levels = layout(1);

        // Each child must still be on level 1 and lie entirely left of the next child in order.
        for (int i = 0; i + 1 < order.length; i++) {
            assertEquals(1, levels.getIndex(order[i]));
            assertTrue(order[i].getRight() < order[i + 1].getLeft());
        }
        // added hangs below children[0] and children[1]. The root's bottom must lie more than 50
        // above added's top.
        assertTrue(root.getBottom() > added.getTop() + 50);
    }

    @Test
    public void routingReroutesOnlyTheListedEdgesAndMovesNoNode() {
        // The straight line from a (0,0) to b (200,-20) is at y -10 when x is 100. block covers
        // 80..120 by -15..15, so that line would cross block.
        TSDNode a = addNode(graph, 0, 0);
        TSDNode b = addNode(graph, 200, -20);
        TSDNode c = addNode(graph, 0, 200);
        // in the way of a straight route from a to b
        TSDNode block = addNode(graph, 100, 0);
        TSDEdge ab = (TSDEdge) graph.addEdge(a, b);
        TSDEdge bc = (TSDEdge) graph.addEdge(b, c);
        TSDEdge ca = (TSDEdge) graph.addEdge(c, a);
        // a slanted route that nobody asked to change
        TSDEdge kept = (TSDEdge) graph.addEdge(a, c);
        // One bend at (-60, 100) makes kept slanted. kept is not in the edge list, so its points
        // must come back unchanged.
        kept.addPathNode(kept.getSourceEdge(), new TSPoint(-60, 100));
        List before = points(kept);
        // an edge of another graph manager in the list is left out
        TSDGraph other = new TSDGraphManager().getMainDisplayGraph();
        // This edge belongs to another manager. It is listed below but must get no bends.
        TSDEdge foreign = (TSDEdge) other.addEdge(addNode(other, 0, 0), addNode(other, 50, 50));
        // a second set of nodes, 1000 to the right, where the route from c2 to d2 first runs along block2
        TSDEdge ab2 = (TSDEdge) graph.addEdge(addNode(graph, 1000, 0), addNode(graph, 1320, 20, 50, 30));
        TSDNode block2 = addNode(graph, 1160, 10, 60, 60);
        TSDNode d2 = addNode(graph, 1175, 210, 30, 30);
        TSDEdge cd2 = (TSDEdge) graph.addEdge(addNode(graph, 1150, -200, 40, 40), d2);
        TSDEdge kept2 = (TSDEdge) graph.addEdge(addNode(graph, 850, 150, 30, 30), d2);
        // kept2 gets two fixed bends and is not listed, so it must keep them.
        kept2.reroute(Arrays.asList(new TSPoint(850, 260), new TSPoint(1040, 300)));
        List before2 = points(kept2);
        // 1000 below: the route from e3 to f3 runs up along block3's left side, where the route
        // from g3 enters block3
        TSDNode block3 = addNode(graph, 625, -970, 60, 20);
        TSDEdge ef3 = (TSDEdge) graph.addEdge(addNode(graph, 720, -1150), addNode(graph, 570, -800, 60, 40));
        TSDEdge gb3 = (TSDEdge) graph.addEdge(addNode(graph, 550, -1120), block3);
        new TSRoutingInputTailor(input).setAsCurrentOperation();
        // Only the edges in this list may be rerouted. kept and kept2 are left out on purpose.
        input.setOption(manager, "routing:all:graphManager:edgeList",
            Arrays.asList(new Object[] {ab, bc, ca, foreign, ab2, cd2, ef3, gb3}));
        // without these options the router may shift and grow nodes to make room
        input.setOption(manager, "routing:all:graphManager:fixedPositions", true);
        input.setOption(manager, "routing:all:graphManager:fixedSizes", true);

        run();

        assertOrthogonal(ab);
        assertOrthogonal(bc);
        assertOrthogonal(ca);
        assertTrue("a slanted edge needs bends", ab.numberOfPathNodes() > 0);
        // Compares the route point by point with the one taken before the run.
        assertEquals(before, points(kept));
        assertEquals(0, foreign.numberOfPathNodes());
        assertFalse(crosses(ab, block));
        // With fixed positions set, the nodes stay where they were placed: a at x 0, b at y -20, c
        // at y 200.
        assertEquals(0, a.getCenterX(), EPS);
        assertEquals(-20, b.getCenterY(), EPS);
        assertEquals(200, c.getCenterY(), EPS);
        assertEquals(before2, points(kept2));
        // Each edge near the second and third sets must be orthogonal and pass through no node
        // other than its two ends.
        for (TSDEdge edge : new TSDEdge[] {ab2, cd2, ef3, gb3}) {
            assertOrthogonal(edge);
            assertClear(edge);
        }
        // block2 and d2 keep their centres even though routes run close to them.
        assertEquals(1160, block2.getCenterX(), EPS);
        assertEquals(210, d2.getCenterY(), EPS);
    }

    /** Checks that every label sits next to its owner and overlaps no node. */
    private void assertLabelsPlaced(List labels) {
        for (Object o : labels) {
            TSLabel label = (TSLabel) o;
            double distance = Double.MAX_VALUE;
            // A node label's distance is measured to its owner's box. An edge label's distance is
            // the smallest gap to 21 points along the edge, at t = 0, 0.05, ..., 1.
            if (label instanceof TSNodeLabel) {
                distance = gap(label.getBounds(), bounds(label.getOwner()));
            } else {
                for (int i = 0; i <= 20; i++) {
                    TSConstPoint p = ((TSDEdge) label.getOwner()).getPointOnEdge(i / 20.0);
                    distance = Math.min(distance, gap(label.getBounds(), at(p)));
                }
            }
            // The label must lie less than 10 units from its owner.
            assertTrue("label " + label.getBounds() + " far from its owner", distance < 10);
            // No node is skipped, so a node label may not overlap its own node either.
            for (Object node : graph.nodes()) {
                assertFalse("label " + label.getBounds() + " overlaps a node",
                    overlap(label.getBounds(), bounds(node)));
            }
        }
    }

    @Test
    public void labelingPlacesLabelsNextToTheirOwnersAndKeepsFixedOnes() {
        TSDNode[] nodes = new TSDNode[4];
        for (int i = 0; i < nodes.length; i++) {
            // Places the nodes on a 2 by 2 grid: i % 2 picks x 0 or 150, and i / 2 picks y 0 or
            // 120. nodes[1] is at (150, 0) and nodes[3] at (150, 120).
            nodes[i] = addNode(graph, 150 * (i % 2), 120 * (i / 2));
        }
        graph.addEdge(nodes[0], nodes[1]);
        graph.addEdge(nodes[0], nodes[2]);
        graph.addEdge(nodes[1], nodes[3]);
        TSLabelingInputTailor tailor = new TSLabelingInputTailor(input);
        tailor.setAsCurrentOperation();
        // Labeling a graph without labels changes nothing.
        run();
        // The labeling run left node 1 in place.
        assertEquals(150, nodes[1].getCenterX(), EPS);

        List labels = new ArrayList();
        for (int i = 0; i < nodes.length; i++) {
            TSNodeLabel label = nodes[i].addLabel();
            // Gives the label its size only. Its position is left for the labeling job to choose.
            label.assignBounds(0, 0, 30, 12);
            // Orientation 0 would place the label inside its node; others go around it.
            tailor.setOrientation(label, 1);
            labels.add(label);
        }
        for (Object o : graph.edges()) {
            TSEdgeLabel label = ((TSDEdge) o).addLabel();
            label.assignBounds(0, 0, 24, 10);
            labels.add(label);
        }
        // Takes the label of the last edge in graph.edges() out of the checked list, pins it at
        // (300, 300) and marks it fixed. It must stay exactly there.
        TSLabel fixed = (TSLabel) labels.remove(labels.size() - 1);
        fixed.setCenter(300, 300);
        tailor.setFixed(fixed, true);
        run();

        // Labeling moves no node.
        assertEquals(120, nodes[3].getCenterY(), EPS);
        assertEquals(300, fixed.getCenter().getX(), EPS);
        assertEquals(300, fixed.getCenter().getY(), EPS);
        assertLabelsPlaced(labels);

        // With performLabeling a layout places the labels of the nodes it moved.
        input.setOption(manager, "all:all:graphManager:performLabeling", Boolean.TRUE);
        // layout makes the layout tailor current, replacing the labeling one. The labels are
        // checked again against the moved nodes.
        layout(3);
        assertLabelsPlaced(labels);
    }

    @Test
    public void constraintsAreMetAndAnImpossibleOneReadsUnfulfilled() {
        // Builds a root with four children, a leaf under children[2], other under children[0] and
        // children[2], and one more child of root.
        TSDNode root = addNode();
        TSDNode[] children = new TSDNode[4];
        for (int i = 0; i < children.length; i++) {
            children[i] = addNode();
            graph.addEdge(root, children[i]);
        }
        TSDNode leaf = addNode();
        graph.addEdge(children[2], leaf);
        TSDNode other = addNode();
        graph.addEdge(children[0], other);
        // This edge passes children[1] and crosses another on its way down.
        graph.addEdge(children[2], other);
        graph.addEdge(root, addNode());

        TSLayoutConstraintManager constraints = new TSLayoutConstraintManager();
        // Asks for root and leaf to share a centre x, which the first assertion checks.
        TSAlignmentConstraint alignment = new TSAlignmentConstraint(0, 0);
        alignment.addNode(root);
        alignment.addNode(leaf);
        constraints.addConstraint(alignment);
        // Asks for root to stand above children[3], with root's bottom at least 100 above the
        // child's top.
        TSSeparationConstraint separation = new TSSeparationConstraint(-1, 1, 3);
        separation.setSpacing(100);
        separation.addNodeToFirstList(root);
        separation.addNodeToSecondList(children[3]);
        constraints.addConstraint(separation);
        // Asks for children[2], children[1] and children[0] to run left to right, with gaps of at
        // least 30 as the assertions check.
        TSSequenceConstraint sequence = new TSSequenceConstraint(0, 30);
        sequence.addNode(children[2]);
        sequence.addNode(children[1]);
        sequence.addNode(children[0]);
        constraints.addConstraint(sequence);
        // The opposite separation can't be met together with the first one.
        TSSeparationConstraint impossible = new TSSeparationConstraint(-1, 1, 3);
        impossible.setSpacing(100);
        impossible.addNodeToFirstList(children[3]);
        impossible.addNodeToSecondList(root);
        constraints.addConstraint(impossible);
        // The constraints reach the layout through a manager-level option.
        input.setOption(manager, "all:all:graphManager:constraintManager", constraints);

        layout(1);

        assertEquals(root.getCenterX(), leaf.getCenterX(), EPS);
        assertTrue(root.getBottom() - children[3].getTop() >= 100 - EPS);
        assertTrue(children[2].getRight() + 30 <= children[1].getLeft() + EPS);
        assertTrue(children[1].getRight() + 30 <= children[0].getLeft() + EPS);
        assertApart(graph.nodes());
        for (Object edge : graph.edges()) {
            assertClear((TSDEdge) edge);
        }
        // The three constraints that can be met report fulfilled; the conflicting one does not.
        assertTrue(alignment.isFulfilled());
        assertTrue(separation.isFulfilled());
        assertTrue(sequence.isFulfilled());
        assertFalse(impossible.isFulfilled());
    }

    @Test
    public void nestedGraphIsLaidOutInsideItsNodeAndTheIntergraphEdgeIsRouted() {
        // Builds an edge from outside to parent and a child graph nested in parent, with a 10-unit
        // margin on each side.
        TSDNode outside = addNode();
        TSDNode parent = addNode();
        graph.addEdge(outside, parent);
        TSDGraph child = (TSDGraph) manager.addGraph();
        child.setParent(parent);
        child.getTailor().setLeftConstantMargin(10);
        child.getTailor().setRightConstantMargin(10);
        child.getTailor().setTopConstantMargin(10);
        child.getTailor().setBottomConstantMargin(10);
        TSDNode[] inner = new TSDNode[3];
        for (int i = 0; i < inner.length; i++) {
            inner[i] = addNode(child, 0, 0);
        }
        child.addEdge(inner[0], inner[1]);
        child.addEdge(inner[0], inner[2]);
        // This edge is added through the manager because its ends lie in different graphs.
        TSDEdge intergraph = (TSDEdge) manager.addEdge(outside, inner[2]);
        // an edge from the node into its own child graph is harmless
        manager.addEdge(parent, inner[1]);
        // The child graph needs its own style; layout sets only the main graph's.
        input.setOption(child, "layout:all:graph:layoutStyle", 2);

        layout(2);

        // The merged box of the inner nodes must lie within parent's box, within EPS.
        TSConstRect box = bounds(Arrays.asList(inner));
        TSConstRect frame = parent.getBounds();
        assertTrue("inner nodes " + box + " are outside " + frame,
            box.getLeft() >= frame.getLeft() - EPS && box.getRight() <= frame.getRight() + EPS
            && box.getBottom() >= frame.getBottom() - EPS && box.getTop() <= frame.getTop() + EPS);
        assertApart(Arrays.asList(inner));
        assertApart(Arrays.asList(outside, parent));
        assertOrthogonal(intergraph);
        // A gap of 0 means each end point lies on or inside its end node's box.
        assertEquals(0, gap(at(intergraph.getSourcePoint()), outside.getBounds()), EPS);
        assertEquals(0, gap(at(intergraph.getTargetPoint()), inner[2].getBounds()), EPS);
        // the route goes around the other nodes of the child graph
        assertFalse(crosses(intergraph, inner[0]) || crosses(intergraph, inner[1]));
    }
}
