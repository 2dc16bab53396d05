/*
 * Checks that the grid layout, run incrementally with component compacting turned off, packs
 * components that start on top of each other so that no two components' boxes overlap. The
 * components are built by hand and returned as node arrays. Their boxes are computed from local
 * centres and sizes after execute, so the check sees the positions the layout wrote back.
 */
package com.ralrotro.algorithm.layout.jlayout.grid;

import com.ralrotro.algorithm.layout.jlayout.LayoutParameters;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;

/**
 * The packing of components by the grid layout in an incremental layout.
 */
public class GridLayoutTest {

    private static TSDNode node(TSDGraph graph, double width, double height, double x, double y) {
        TSDNode node = (TSDNode) graph.addNode();
        // Sets the size before the local centre, so the node is placed by its centre at its final
        // size.
        node.setSize(width, height);
        node.setLocalCenter(x, y);
        return node;
    }

    /**
     * Builds components that all start on top of each other: a path of three nodes, an edge,
     * a node with a self loop and five nodes without edges. Returns the components.
     */
    private static List components(TSDGraph graph) {
        // The path a-b-c starts with 100 between centres, yet d sits on a, and f, 120 by 80 at
        // (10, 10), covers most of the others. Every component therefore starts overlapping
        // another one.
        List components = new ArrayList();
        TSDNode a = node(graph, 30, 30, 0, 0);
        TSDNode b = node(graph, 30, 30, 100, 0);
        TSDNode c = node(graph, 30, 30, 200, 0);
        graph.addEdge(a, b);
        graph.addEdge(b, c);
        components.add(new TSDNode[] {a, b, c});
        TSDNode d = node(graph, 60, 20, 0, 0);
        TSDNode e = node(graph, 60, 20, 0, 50);
        graph.addEdge(d, e);
        components.add(new TSDNode[] {d, e});
        TSDNode f = node(graph, 120, 80, 10, 10);
        graph.addEdge(f, f);
        components.add(new TSDNode[] {f});
        for (int i = 0; i < 5; i++) {
            // The five single nodes are 10, 20, 30, 40 and 50 wide, all centred on the origin.
            components.add(new TSDNode[] {node(graph, 10 + 10 * i, 20, 0, 0)});
        }
        return components;
    }

    private static double[] bounds(TSDNode[] nodes) {
        // Starts from an inverted box, so the first node sets all four sides.
        double[] r = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int i = 0; i < nodes.length; i++) {
            r[0] = Math.min(r[0], nodes[i].getLocalCenterX() - nodes[i].getLocalWidth() / 2);
            r[1] = Math.min(r[1], nodes[i].getLocalCenterY() - nodes[i].getLocalHeight() / 2);
            r[2] = Math.max(r[2], nodes[i].getLocalCenterX() + nodes[i].getLocalWidth() / 2);
            r[3] = Math.max(r[3], nodes[i].getLocalCenterY() + nodes[i].getLocalHeight() / 2);
        }
        return r;
    }

    private static void assertApart(List components) {
        for (int i = 0; i < components.size(); i++) {
            for (int j = i + 1; j < components.size(); j++) {
                double[] p = bounds((TSDNode[]) components.get(i));
                double[] q = bounds((TSDNode[]) components.get(j));
                // A strict test with no tolerance, so components that only touch do not count as
                // overlapping.
                boolean overlap = p[0] < q[2] && q[0] < p[2] && p[1] < q[3] && q[1] < p[3];
                assertFalse("components " + i + " and " + j + " overlap", overlap);
            }
        }
    }

    @Test
    public void componentsNeverOverlapAfterIncrementalPacking() {
        TSDGraph graph = (TSDGraph) new TSDGraphManager().addGraph();
        List components = components(graph);
        // Switches on the incremental mode with compacting off; the layout reads these parameters
        // as its context.
        LayoutParameters parameters = new LayoutParameters(graph, null);
        parameters.setIncremental(true);
        parameters.setCompactComponentsInIncremental(false);
        GridLayout layout = new GridLayout();
        layout.setContext(parameters);
        layout.execute();
        assertApart(components);
    }
}
