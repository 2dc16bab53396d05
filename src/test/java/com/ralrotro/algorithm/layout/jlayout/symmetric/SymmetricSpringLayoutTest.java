package com.ralrotro.algorithm.layout.jlayout.symmetric;

import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * Tests of the spring layout of the symmetric layout.
 */
public class SymmetricSpringLayoutTest {

    /**
     * Normalised stress of a cycle: how far the ratios of each pair's distance to its distance
     * along the cycle spread around their mean. Zero when every pair sits at a length in
     * proportion to its distance in the graph; the value does not change with the scale.
     */
    private static double energy(TSDNode[] nodes) {
        int n = nodes.length;
        int pairs = n * (n - 1) / 2;
        double[] ratios = new double[pairs];
        double mean = 0;
        int k = 0;
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                double dx = nodes[i].getLocalCenterX() - nodes[j].getLocalCenterX();
                double dy = nodes[i].getLocalCenterY() - nodes[j].getLocalCenterY();
                int hops = Math.min(j - i, n - (j - i));
                ratios[k] = Math.sqrt(dx * dx + dy * dy) / hops;
                mean += ratios[k++] / pairs;
            }
        }
        double energy = 0;
        for (int i = 0; i < pairs; i++) {
            energy += (ratios[i] / mean - 1) * (ratios[i] / mean - 1);
        }
        return energy;
    }

    @Test
    public void springLayoutLowersEnergyOfScrambledCycle() {
        TSDGraph graph = (TSDGraph) new TSDGraphManager().addGraph();
        int n = 8;
        // The cycle's nodes start on a circle in the order 0, 3, 6, 1, 4, 7, 2, 5, so that
        // neighbours sit far apart and the edges cross.
        TSDNode[] nodes = new TSDNode[n];
        for (int i = 0; i < n; i++) {
            nodes[i] = (TSDNode) graph.addNode();
            nodes[i].setSize(20, 20);
            double angle = 2 * Math.PI * ((3 * i) % n) / n;
            nodes[i].setLocalCenter(100 * Math.cos(angle), 100 * Math.sin(angle));
        }
        for (int i = 0; i < n; i++) {
            graph.addEdge(nodes[i], nodes[(i + 1) % n]);
        }
        double before = energy(nodes);

        SymmetricSpringLayout layout = new SymmetricSpringLayout();
        layout.setContext(new SymmetricLayoutInput(graph, null));
        layout.execute();

        double after = energy(nodes);
        assertTrue("energy " + before + " -> " + after, after < before / 2);
    }
}
