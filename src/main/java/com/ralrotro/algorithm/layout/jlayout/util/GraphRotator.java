package com.ralrotro.algorithm.layout.jlayout.util;

import com.ralrotro.algorithm.layout.jlayout.algorithms.DrawingLayoutContext;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.geometry.TSConstPoint;

/**
 * Context of the {@link RotationSolver}: the graph, the centre of the
 * rotation and the angle in radians, counter-clockwise. The centre is the
 * origin and the angle 0 until they are set.
 */
public class GraphRotator extends DrawingLayoutContext {

    private TSConstPoint center = new TSConstPoint(0.0, 0.0);

    private double angle = 0.0;

    /**
     * Creates a rotator for the given graph.
     */
    public GraphRotator(TSDGraph graph) {
        setGraph(graph);
    }

    /**
     * Sets the centre of the rotation.
     */
    public void setCenter(TSConstPoint center) {
        this.center = center;
    }

    /**
     * Returns the centre of the rotation.
     */
    public TSConstPoint getCenter() {
        return center;
    }

    /**
     * Sets the angle of the rotation in radians.
     */
    public void setAngle(double angle) {
        this.angle = angle;
    }

    /**
     * Returns the angle of the rotation in radians.
     */
    public double getAngle() {
        return angle;
    }
}
