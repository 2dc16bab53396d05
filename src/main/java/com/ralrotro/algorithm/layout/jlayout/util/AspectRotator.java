package com.ralrotro.algorithm.layout.jlayout.util;

import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.AbstractLayoutContext;
import com.ralrotro.drawing.TSDGraph;

/**
 * Finds the rotation of a drawing whose aspect ratio is closest to the
 * desired one by sampling.
 *
 */
public class AspectRotator extends AbstractLayoutContext {

    protected void run() {
        ScaledLayout settings = (ScaledLayout) getContext();

        TSDGraph graph = settings.getGraph();
        LayoutAlgorithm rotationSolver = new RotationSolver();
        GraphRotator rotator = new GraphRotator(graph);
        rotationSolver.setContext(rotator);

        // Find the drawing whose aspect ratio is closest to the desired
        // aspect ratio by sampling rotation angles varying from 0 to
        // 180 degrees in steps of 22.5 degrees
        graph.updateBounds();

        // The center is fixed once so that rotating by -angle brings each sample back to the
        // original drawing.
        rotator.setCenter(graph.getLocalCenter());
        double scale = settings.getScale();
        double bestAngle = 0;
        // The unrotated drawing sets the baseline; a sample replaces it only with a strictly
        // smaller error, so ties keep the earlier angle.
        double bestError = Math.abs(graph.getLocalWidth()
        / graph.getLocalHeight() - scale);
        // Samples 8 angles, 0 through 7π/8; a half turn is skipped because it leaves width and
        // height unchanged.
        for (double angle = 0; angle < Math.PI; angle += Math.PI / 8) {
            rotator.setAngle(angle);
            rotationSolver.execute();
            graph.updateBounds();
            double error = Math.abs(graph.getLocalWidth()
            / graph.getLocalHeight() 
            - scale);
            if (error < bestError) {
                bestAngle = angle;
                bestError = error;
            }
            // Rotate back to the original drawing
            rotator.setAngle(-angle);
            // Undoes the sample so the next angle is measured from the original drawing.
            rotationSolver.execute();
        }

        // Rotate the graph by the angle that produces the drawing
        // whose aspect ratio is closest to the desired aspect ratio
        rotator.setAngle(bestAngle); 
        rotationSolver.execute();
        graph.updateBounds();
    }
}
