/*
 * Compacts the rectangles of a PackingConfig with one-axis passes. Each pass runs an obstacle
 * sweep to find rect pairs that must stay apart along that axis. It turns each pair into a minimum
 * centre separation in a LinearSystemBuilder, solves that with ConstraintSolver and writes the
 * solved centres back. run fixes the order horizontal, vertical, horizontal. The fields nodes,
 * margin, count and the two scales are shared by the passes and must be set by run first.
 */
package com.ralrotro.algorithm.layout.jlayout.util;

import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle.ObstacleExtentProvider;
import com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle.ObstacleGraphOutput;
import com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle.ObstacleNode;
import com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle.ObstacleSortedInput;
import com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle.ObstacleSortedSweep;
import com.ralrotro.drawing.geometry.TSRect;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class Compactor extends LayoutAlgorithm {

    protected List nodes;

    protected double margin;

    protected int count;

    /**
     * Fraction of each rect's padded height used as its vertical extent in horizontal passes;
     * below 1.0 the intervals shrink, so fewer pairs may be linked by the sweep.
     */
    protected double xScale = 0.33333;

    protected double yScale = 0.98;

    protected void run() {
        PackingConfig context = (PackingConfig) getContext();
        margin = context.getPadding();
        nodes = context.getRects();
        count = nodes.size();

        // Reset on every run because the last pass leaves xScale at 1.0.
        xScale = 0.33333;
        yScale = 0.98;

        compactHorizontally();
        compactVertically();

        // The final horizontal pass uses the full padded heights.
        xScale = 1.0;
        compactHorizontally();
    }

    protected void compactHorizontally() {
        ObstacleSortedInput in = new ObstacleSortedInput();
        in.setObstacles(nodes);
        in.setIncludeTouching(false);

        // Orders obstacles by centre x, the axis the separations act on; equal centres compare as
        // 0.
        in.setComparator(new Comparator() {

            public int compare(Object o1, Object o2) {
                TSRect r1 = (TSRect) o1;
                TSRect r2 = (TSRect) o2;
                double y1 = r1.getCenterX();
                double y2 = r2.getCenterX();
                int cmp = 0;
                if (y1 < y2) {
                    cmp = -1;
                } else if (y2 < y1) {
                    cmp = 1;
                }
                return cmp;
            }
        });

        // Example: height 10, margin 2 and xScale 1/3 give the interval centerY ± 2.33.
        in.setExtentProvider(new ObstacleExtentProvider() {

            public double getStart(Object o) {
                TSRect r = (TSRect) o;
                return r.getCenterY() - (r.getHeight() * 0.5 + margin) * xScale;
            }

            public double getEnd(Object o) {
                TSRect r = (TSRect) o;
                return r.getCenterY() + (r.getHeight() * 0.5 + margin) * xScale;
            }
        });

        LayoutAlgorithm ov = new ObstacleSortedSweep();
        ov.setContext(in);
        ov.execute();
        ObstacleGraphOutput out = (ObstacleGraphOutput) ov.getResult();
        TSGraph gr = out.getGraph();

        LinearSystemBuilder b = buildXConstraints();
        for (TSEdge e : (List<TSEdge>) gr.edges()) {
            TSRect r1 = (TSRect) ((ObstacleNode) e.getSourceNode()).getObstacle();
            TSRect r2 = (TSRect) ((ObstacleNode) e.getTargetNode()).getObstacle();
            // Example: widths 10 and 20 with margin 5 require 15 + 10 + 0.02 = 25.02 between
            // centres; the extra 0.02 is larger than the 0.01 tolerance set in the builders.
            b.addMinSeparation(r1, r2, (r1.getWidth() + r2.getWidth()) / 2.0 + margin * 2.0 + 0.02);
        }
        LayoutAlgorithm s = new ConstraintSolver();
        s.setContext(b);
        s.execute();
        ValueLookup vl = (ValueLookup) s.getResult();

        int i = 0;
        // Every rect is looked up in the solver result, so this list must be the same set the
        // builder was filled from.
        for (TSRect r : (List<TSRect>) nodes) {
            double x = vl.getValue(r);
            r.setCenterX(x);
        }
    }

    /**
     * Same as compactHorizontally with the axes swapped: sorted by centre y, extents along x
     * scaled by yScale, separations built from heights.
     */
    protected void compactVertically() {
        ObstacleSortedInput in = new ObstacleSortedInput();
        in.setObstacles(nodes);
        in.setIncludeTouching(false);
        in.setComparator(new Comparator() {

            public int compare(Object o1, Object o2) {
                TSRect r1 = (TSRect) o1;
                TSRect r2 = (TSRect) o2;
                double y1 = r1.getCenterY();
                double y2 = r2.getCenterY();
                int cmp = 0;
                if (y1 < y2) {
                    cmp = -1;
                } else if (y2 < y1) {
                    cmp = 1;
                }
                return cmp;
            }
        });
        in.setExtentProvider(new ObstacleExtentProvider() {

            public double getStart(Object o) {
                TSRect r = (TSRect) o;
                return r.getCenterX() - (r.getWidth() * 0.5 + margin) * yScale;
            }

            public double getEnd(Object o) {
                TSRect r = (TSRect) o;
                return r.getCenterX() + (r.getWidth() * 0.5 + margin) * yScale;
            }
        });
        LayoutAlgorithm ov = new ObstacleSortedSweep();
        ov.setContext(in);
        ov.execute();
        ObstacleGraphOutput out = (ObstacleGraphOutput) ov.getResult();
        TSGraph gr = out.getGraph();

        LinearSystemBuilder b = buildYConstraints();
        for (TSEdge e : (List<TSEdge>) gr.edges()) {
            TSRect r1 = (TSRect) ((ObstacleNode) e.getSourceNode()).getObstacle();
            TSRect r2 = (TSRect) ((ObstacleNode) e.getTargetNode()).getObstacle();
            b.addMinSeparation(r1, r2, (r1.getHeight() + r2.getHeight()) / 2.0 + margin * 2.0 + 0.02);
        }
        LayoutAlgorithm s = new ConstraintSolver();
        s.setContext(b);
        s.execute();
        ValueLookup vl = (ValueLookup) s.getResult();

        int i = 0;
        for (TSRect r : (List<TSRect>) nodes) {
            double y = vl.getValue(r);
            r.setCenterY(y);
        }
    }

    /**
     * Seeds each rect's variable with its current centre and adds a linear term with that centre
     * and weight 1.0. count sizes the system, so it must equal the list length.
     */
    protected LinearSystemBuilder buildXConstraints() {
        LinearSystemBuilder b = new LinearSystemBuilder(count);
        b.setTolerance(0.01);

        for (Iterator it = nodes.iterator(); it.hasNext();) {
            TSRect r = (TSRect) it.next();
            double x = r.getCenterX();
            b.setValue(r, x);
            b.addLinearTerm(r, x, 1.0);
        }
        return b;
    }

    protected LinearSystemBuilder buildYConstraints() {
        LinearSystemBuilder b = new LinearSystemBuilder(count);
        b.setTolerance(0.01);

        for (Iterator it = nodes.iterator(); it.hasNext();) {
            TSRect r = (TSRect) it.next();
            double y = r.getCenterY();
            b.setValue(r, y);
            b.addLinearTerm(r, y, 1.0);
        }
        return b;
    }
}
