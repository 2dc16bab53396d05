package com.ralrotro.algorithm.layout.jlayout.util;

import com.ralrotro.algorithm.layout.jlayout.algorithms.DrawingLayoutAlgorithm;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSGNode;

import java.util.List;

/**
 * Scales the node centres of a graph about their mean by the smallest factor
 * that leaves at least the scale of its {@link ScaleSettings} context between
 * any two nodes, horizontally or vertically. The factor may shrink the
 * drawing as well as grow it; node sizes stay as they are.
 */
public class ScaleLayoutAlgorithm extends DrawingLayoutAlgorithm {

    protected void run() {
        double spacing = ((ScaleSettings) getContext()).getScale();
        TSDGraph graph = getGraph();
        List nodes = graph.nodes();
        int n = nodes.size();
        if (n < 2) {
            return;
        }

        double centerX = 0.0;
        double centerY = 0.0;
        for (int i = 0; i < n; i++) {
            TSGNode node = (TSGNode) nodes.get(i);
            centerX += node.getLocalCenterX() / n;
            centerY += node.getLocalCenterY() / n;
        }

        // Two nodes are apart when their gap along x or along y reaches the
        // spacing; each pair asks for the smaller of the two factors.
        double factor = 0.0;
        for (int i = 0; i < n; i++) {
            TSGNode a = (TSGNode) nodes.get(i);
            for (int j = i + 1; j < n; j++) {
                TSGNode b = (TSGNode) nodes.get(j);
                double dx = Math.abs(a.getLocalCenterX() - b.getLocalCenterX());
                double dy = Math.abs(a.getLocalCenterY() - b.getLocalCenterY());
                double needX = spacing + (a.getLocalWidth() + b.getLocalWidth()) / 2.0;
                double needY = spacing + (a.getLocalHeight() + b.getLocalHeight()) / 2.0;
                double pairFactor = Double.POSITIVE_INFINITY;
                if (dx > 0.0) {
                    pairFactor = needX / dx;
                }
                if (dy > 0.0) {
                    pairFactor = Math.min(pairFactor, needY / dy);
                }
                // Nodes on the same centre cannot be separated by scaling.
                if (pairFactor != Double.POSITIVE_INFINITY) {
                    factor = Math.max(factor, pairFactor);
                }
            }
        }
        if (factor <= 0.0) {
            return;
        }

        for (int i = 0; i < n; i++) {
            TSGNode node = (TSGNode) nodes.get(i);
            node.setLocalCenter(centerX + (node.getLocalCenterX() - centerX) * factor,
                centerY + (node.getLocalCenterY() - centerY) * factor);
        }
        graph.updateBounds();
    }
}
