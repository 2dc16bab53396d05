package com.ralrotro.algorithm.layout.jlayout.util;

/**
 * Solves the system like {@link ConstraintSolver} and then makes every
 * value after the first relative to the value at index 0.
 *
 */
public class NormalizedSolver extends ConstraintSolver {

    protected void run() {
        LinearSystemBuilder context = (LinearSystemBuilder) getContext();

        // Solve the system as usual 
        super.run();
        // For a StressLinearSystem index 0 is the origin, so other positions become relative to
        // it; positions[0] stays unchanged.
        double bias = positions[0];

        // Shift the remaining values by the value at index 0
        for (int i = 1; i < nodeCount; i++) {
            positions[i] -= bias;
        }
    }
}
