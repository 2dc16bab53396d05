/*
 * Routes edges with the orthogonal router between two 40 by 40 nodes, with a taller node set on
 * the straight line between them. It then checks the route points. With two edges from left to
 * right, any parallel segments that overlap must lie at least the edge spacing apart. A route
 * leaving from a movable connector must consist only of axis-aligned segments and must start and
 * end within its nodes' bounds. The route helper builds the settings from one shared spacing value
 * and the movable set, so a test fills that set before calling it.
 */
package com.ralrotro.algorithm.layout.jlayout.routing;

import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSPNode;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * Orthogonal edge routing: parallel segments are kept apart, and a route from a
 * movable connector stays orthogonal and on its nodes.
 */
public class OrthogonalEdgeRouterTest
{
    /**
     * Tolerance for every coordinate comparison in these checks.
     */
    private static final double EPS = 1e-6;

    /**
     * One value is used for the node, edge, horizontal and vertical spacing, and also as the
     * smallest gap allowed between parallel segments.
     */
    private static final double EDGE_SPACING = 10.0;

    private TSDGraph graph;

    private TSDNode left;

    private TSDNode right;

    /**
     * Two nodes with a third one placed on the straight line between them.
     */
    @Before
    public void setUp()
    {
        graph = new TSDGraphManager().getMainDisplayGraph();
        left = node(0, 0, 40, 40);
        right = node(300, 0, 40, 40);
        // The box spans x 120 to 180 and y -60 to 60, while left and right span y -20 to 20. A
        // straight horizontal route between them would therefore pass through this node.
        node(150, 0, 60, 120);
    }

    private TSDNode node(double x, double y, double width, double height)
    {
        TSDNode node = (TSDNode) graph.addNode();
        node.setLocalBounds(x - width / 2, y - height / 2, x + width / 2, y + height / 2);
        node.setOriginalSize(width, height);
        return node;
    }

    /**
     * Connectors passed to the router as movable. JUnit 4 makes a new instance for each test, so
     * the set starts empty in every test.
     */
    private HashSet movable = new HashSet();

    private void route(List edges)
    {
        DefaultRoutingSettings settings = new DefaultRoutingSettings();
        settings.setGraph(graph);
        settings.setMovableConnectors(movable);
        settings.setNodeSpacing(EDGE_SPACING);
        settings.setEdgeSpacing(EDGE_SPACING);
        settings.setHorizontalSpacing(EDGE_SPACING);
        settings.setVerticalSpacing(EDGE_SPACING);
        settings.setMinimumDistance(5);
        settings.addEdges(edges);
        // routing alone: the nodes keep their positions and sizes
        for (Iterator i = graph.nodes().iterator(); i.hasNext();)
        {
            TSDNode node = (TSDNode) i.next();
            // Applied to every node in the graph, not only to the ends of the routed edges.
            settings.setNodeAllSides(node, true);
            settings.setNodeAllDirections(node, true);
        }

        OrthogonalEdgeRouter router = new OrthogonalEdgeRouter();
        router.setContext(settings);
        router.execute();
    }

    /**
     * The points of the edge route: source point, bends, target point.
     */
    private static List points(TSDEdge edge)
    {
        List result = new ArrayList();
        result.add(edge.getLocalSourcePoint());
        for (Iterator i = edge.pathNodes().iterator(); i.hasNext();)
        {
            result.add(((TSPNode) i.next()).getLocalCenter());
        }
        result.add(edge.getLocalTargetPoint());
        return result;
    }

    private static boolean isHorizontal(TSConstPoint a, TSConstPoint b)
    {
        return Math.abs(a.getY() - b.getY()) < EPS;
    }

    private static boolean isVertical(TSConstPoint a, TSConstPoint b)
    {
        return Math.abs(a.getX() - b.getX()) < EPS;
    }

    private static boolean onOrInside(TSConstPoint p, TSConstRect r)
    {
        // The check treats the bottom as the smaller y and the top as the larger one.
        return p.getX() >= r.getLeft() - EPS && p.getX() <= r.getRight() + EPS
            && p.getY() >= r.getBottom() - EPS && p.getY() <= r.getTop() + EPS;
    }

    private void assertOrthogonalAndConnected(TSDEdge edge)
    {
        List points = points(edge);
        // Each consecutive pair of route points must share either y or x.
        for (int i = 0; i + 1 < points.size(); i++)
        {
            TSConstPoint a = (TSConstPoint) points.get(i);
            TSConstPoint b = (TSConstPoint) points.get(i + 1);
            assertTrue("segment " + i + " " + a + " - " + b + " is not orthogonal",
                isHorizontal(a, b) || isVertical(a, b));
        }
        TSDNode source = (TSDNode) edge.getSourceNode();
        TSDNode target = (TSDNode) edge.getTargetNode();
        assertTrue("route does not start at its source node",
            onOrInside((TSConstPoint) points.get(0), source.getLocalBounds()));
        assertTrue("route does not end at its target node",
            onOrInside((TSConstPoint) points.get(points.size() - 1), target.getLocalBounds()));
    }

    @Test
    public void separationKeepsParallelSegmentsApart()
    {
        TSDEdge first = (TSDEdge) graph.addEdge(left, right);
        TSDEdge second = (TSDEdge) graph.addEdge(left, right);
        route(Arrays.asList(new Object[] {first, second}));

        List a = points(first);
        List b = points(second);
        int overlapping = 0;
        for (int i = 0; i + 1 < a.size(); i++)
        {
            for (int j = 0; j + 1 < b.size(); j++)
            {
                TSConstPoint a1 = (TSConstPoint) a.get(i);
                TSConstPoint a2 = (TSConstPoint) a.get(i + 1);
                TSConstPoint b1 = (TSConstPoint) b.get(j);
                TSConstPoint b2 = (TSConstPoint) b.get(j + 1);
                double gap;
                double overlap;
                // The negated checks leave out zero-length segments, which count as both
                // horizontal and vertical and would otherwise be compared as parallel.
                if (isHorizontal(a1, a2) && isHorizontal(b1, b2) && !isVertical(a1, a2) && !isVertical(b1, b2))
                {
                    // Overlap is the smaller right end minus the larger left end. For example,
                    // 0..100 and 50..200 give 100 - 50 = 50, and disjoint ranges give a negative
                    // value.
                    overlap = Math.min(Math.max(a1.getX(), a2.getX()), Math.max(b1.getX(), b2.getX()))
                        - Math.max(Math.min(a1.getX(), a2.getX()), Math.min(b1.getX(), b2.getX()));
                    // Each segment is horizontal, so comparing one end of each is enough to find
                    // the gap.
                    gap = Math.abs(a1.getY() - b1.getY());
                }
                else if (isVertical(a1, a2) && isVertical(b1, b2) && !isHorizontal(a1, a2) && !isHorizontal(b1, b2))
                {
                    overlap = Math.min(Math.max(a1.getY(), a2.getY()), Math.max(b1.getY(), b2.getY()))
                        - Math.max(Math.min(a1.getY(), a2.getY()), Math.min(b1.getY(), b2.getY()));
                    gap = Math.abs(a1.getX() - b1.getX());
                }
                else
                {
                    continue;
                }
                // Segments that only touch at a point, or do not overlap, are not held to the
                // spacing.
                if (overlap > EPS)
                {
                    overlapping++;
                    assertTrue("parallel segments " + i + " and " + j + " are only " + gap + " apart",
                        gap >= EDGE_SPACING - EPS);
                }
            }
        }
        // Without this, the test would pass without checking anything if the routes never ran side
        // by side.
        assertTrue("the two routes share no parallel stretch", overlapping > 0);
    }

    /**
     * A movable connector on the right side of a node keeps the route on that node: its box is
     * held between the node's top and bottom sides in the phase that places horizontal segments.
     */
    @Test
    public void movableConnectorOnASideStaysOnItsNode()
    {
        TSConnector connector = right.addConnector();
        connector.setProportionalXOffset(0.5);
        connector.setProportionalYOffset(0.25);
        // The connector must be in the set before route, which hands the set to the settings.
        movable.add(connector);
        // The target spans y 80 to 120, while right spans y -20 to 20. Their vertical ranges never
        // meet, so the route cannot be a single horizontal segment.
        TSDEdge edge = (TSDEdge) graph.addEdge(right, node(600, 100, 40, 40));
        edge.setSourceConnector(connector);
        route(Arrays.asList(new Object[] {edge}));

        assertOrthogonalAndConnected(edge);
    }
}
