package com.ralrotro.algorithm.layout.jlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSEdgeLabel;
import com.ralrotro.drawing.TSLabel;
import com.ralrotro.drawing.TSNodeLabel;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.service.layout.jlayout.TSLabelingInputTailor;
import com.ralrotro.service.layout.jlayout.TSLayoutInputTailor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * Symmetric layout, grid layout and labeling run as the layout service runs them.
 */
public class SymmetricGridLabelingJobsTest {

    private static final double EPS = 1e-6;

    private final TSDGraphManager manager = new TSDGraphManager();

    private final TSDGraph graph = manager.getMainDisplayGraph();

    private final TSServiceInputData input = new TSServiceInputData();

    private TSDNode addNode() {
        TSDNode node = (TSDNode) graph.addNode();
        node.setOriginalSize(40, 30);
        node.setSize(40, 30);
        return node;
    }

    private void layout(int style) {
        input.setOption(graph, "layout:all:graph:layoutStyle", style);
        new TSLayoutInputTailor(input).setAsCurrentOperation();
        run();
    }

    private void run() {
        input.setOption(null, "all:all:none:graphManager", manager);
        GraphManagerLayout layout = new GraphManagerLayout();
        layout.setContext(new ServiceLayoutContext(input));
        layout.execute();
    }

    /** Left, bottom, right, top around the nodes. */
    private static double[] bounds(List nodes) {
        double[] r = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (Object o : nodes) {
            TSDNode node = (TSDNode) o;
            r[0] = Math.min(r[0], node.getLeft());
            r[1] = Math.min(r[1], node.getBottom());
            r[2] = Math.max(r[2], node.getRight());
            r[3] = Math.max(r[3], node.getTop());
        }
        return r;
    }

    private static boolean overlap(double[] a, double[] b) {
        return a[0] < b[2] - EPS && b[0] < a[2] - EPS && a[1] < b[3] - EPS && b[1] < a[3] - EPS;
    }

    @Test
    public void symmetricLayoutLeavesNoOverlapsAndKeepsComponentsApart() {
        // An empty graph is laid out without complaint.
        layout(3);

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

        List nodes = graph.nodes();
        for (int i = 0; i < nodes.size(); i++) {
            for (int j = i + 1; j < nodes.size(); j++) {
                assertFalse("nodes " + i + " and " + j + " overlap",
                    overlap(bounds(nodes.subList(i, i + 1)), bounds(nodes.subList(j, j + 1))));
            }
        }
        for (int i = 0; i < components.size(); i++) {
            for (int j = i + 1; j < components.size(); j++) {
                assertFalse("components " + i + " and " + j + " overlap",
                    overlap(bounds((List) components.get(i)), bounds((List) components.get(j))));
            }
        }
    }

    @Test
    public void gridLayoutPutsTheNodesOnDistinctCells() {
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
            columns.add(Math.round(node.getCenterX()));
            rows.add(Math.round(node.getCenterY()));
            cells.add(Math.round(node.getCenterX()) + "," + Math.round(node.getCenterY()));
        }
        assertEquals(2, columns.size());
        assertEquals(2, rows.size());
        assertEquals(4, cells.size());
        List nodes = graph.nodes();
        for (int i = 0; i < nodes.size(); i++) {
            for (int j = i + 1; j < nodes.size(); j++) {
                assertFalse("nodes " + i + " and " + j + " overlap",
                    overlap(bounds(nodes.subList(i, i + 1)), bounds(nodes.subList(j, j + 1))));
            }
        }
    }

    private static double[] bounds(TSLabel label) {
        return new double[] {label.getLeft(), label.getBottom(), label.getRight(), label.getTop()};
    }

    /** Distance between two rectangles, 0 where they touch or overlap. */
    private static double gap(double[] a, double[] b) {
        double dx = Math.max(0, Math.max(a[0] - b[2], b[0] - a[2]));
        double dy = Math.max(0, Math.max(a[1] - b[3], b[1] - a[3]));
        return Math.hypot(dx, dy);
    }

    /** Checks that every label sits next to its owner and overlaps no node. */
    private void assertLabelsPlaced(List labels) {
        List nodes = graph.nodes();
        for (Object o : labels) {
            TSLabel label = (TSLabel) o;
            double distance;
            if (label instanceof TSNodeLabel) {
                distance = gap(bounds(label), bounds(Arrays.asList(label.getOwner())));
            } else {
                distance = Double.MAX_VALUE;
                for (int i = 0; i <= 20; i++) {
                    TSConstPoint p = ((TSDEdge) label.getOwner()).getPointOnEdge(i / 20.0);
                    distance = Math.min(distance,
                        gap(bounds(label), new double[] {p.getX(), p.getY(), p.getX(), p.getY()}));
                }
            }
            assertTrue("label " + label.getBounds() + " far from its owner", distance < 10);
            for (int i = 0; i < nodes.size(); i++) {
                assertFalse("label " + label.getBounds() + " overlaps node " + i,
                    overlap(bounds(label), bounds(nodes.subList(i, i + 1))));
            }
        }
    }

    private List addLabels() {
        List labels = new ArrayList();
        for (Object o : new ArrayList(graph.nodes())) {
            TSNodeLabel label = ((TSDNode) o).addLabel();
            label.assignBounds(0, 0, 30, 12);
            labels.add(label);
        }
        for (Object o : new ArrayList(graph.edges())) {
            TSEdgeLabel label = ((TSDEdge) o).addLabel();
            label.assignBounds(0, 0, 24, 10);
            labels.add(label);
        }
        return labels;
    }

    @Test
    public void labelingPlacesLabelsNextToTheirOwnersAndKeepsFixedOnes() {
        TSDNode[] nodes = new TSDNode[4];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = addNode();
            nodes[i].setCenter(150 * (i % 2), 120 * (i / 2));
        }
        graph.addEdge(nodes[0], nodes[1]);
        graph.addEdge(nodes[0], nodes[2]);
        graph.addEdge(nodes[1], nodes[3]);
        TSLabelingInputTailor tailor = new TSLabelingInputTailor(input);
        tailor.setAsCurrentOperation();
        // Labeling a graph without labels changes nothing.
        run();
        assertEquals(150, nodes[1].getCenterX(), EPS);

        List labels = addLabels();
        TSLabel fixed = (TSLabel) labels.get(labels.size() - 1);
        fixed.setCenter(300, 300);
        tailor.setFixed(fixed, true);
        for (int i = 0; i < nodes.length; i++) {
            // Orientation 0 would place the label inside its node; others go around it.
            tailor.setOrientation((TSNodeLabel) labels.get(i), 1);
        }
        run();

        assertEquals(120, nodes[3].getCenterY(), EPS);
        assertEquals(300, fixed.getCenter().getX(), EPS);
        assertEquals(300, fixed.getCenter().getY(), EPS);
        labels.remove(fixed);
        assertLabelsPlaced(labels);

        // With performLabeling a layout places the labels of the nodes it moved.
        input.setOption(manager, "all:all:graphManager:performLabeling", Boolean.TRUE);
        layout(3);
        assertLabelsPlaced(labels);
    }
}
