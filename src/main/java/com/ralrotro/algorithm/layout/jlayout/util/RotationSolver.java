package com.ralrotro.algorithm.layout.jlayout.util;

import com.ralrotro.algorithm.layout.jlayout.algorithms.DrawingLayoutAlgorithm;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSGNode;
import com.ralrotro.drawing.geometry.TSConstPoint;

import java.util.Iterator;

/**
 * Rotates the node centres and the bends of a graph about a centre. Its
 * context is a {@link GraphRotator}; node sizes stay as they are.
 */
public class RotationSolver extends DrawingLayoutAlgorithm {

    protected void run() {
        GraphRotator rotator = (GraphRotator) getContext();
        double cos = Math.cos(rotator.getAngle());
        double sin = Math.sin(rotator.getAngle());
        TSConstPoint center = rotator.getCenter();

        for (Iterator it = getGraph().nodes().iterator(); it.hasNext();) {
            rotate((TSGNode) it.next(), center, cos, sin);
        }
        for (Iterator it = getGraph().edges().iterator(); it.hasNext();) {
            for (Iterator bends = ((TSDEdge) it.next()).bendIterator(); bends.hasNext();) {
                rotate((TSGNode) bends.next(), center, cos, sin);
            }
        }
    }

    /**
     * Moves the centre of the node by the rotation given by cos and sin.
     */
    private void rotate(TSGNode node, TSConstPoint center, double cos, double sin) {
        double dx = node.getLocalCenterX() - center.getX();
        double dy = node.getLocalCenterY() - center.getY();
        node.setLocalCenter(center.getX() + dx * cos - dy * sin,
            center.getY() + dx * sin + dy * cos);
    }

    /**
     * Returns the angle of the direction from c to p, in [0, 2 pi).
     */
    public static double angle(TSConstPoint p, TSConstPoint c) {
        double angle = Math.atan2(p.getY() - c.getY(), p.getX() - c.getX());
        if (angle < 0.0) {
            angle += 2.0 * Math.PI;
        }
        return angle;
    }
}
