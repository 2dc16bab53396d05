package com.ralrotro.algorithm.layout.jlayout.util;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;

/**
 * Tests of the isotonic solver and the index sorter.
 */
public class SolverAndSorterTest {

    /**
     * Minimise (x0 - x2)^2 + (x1 - 4)^2 subject to x1 - x0 >= 2 and x2 - x1 >= 3.
     * Both separations hold tight at the optimum: x = (x0, x0 + 2, x0 + 5) leaves
     * 25 + (x0 - 2)^2, so the optimum is (2, 4, 7).
     */
    @Test
    public void solverFindsOptimumOfChainWithPairTerm() {
        double[] x = {0.0, 0.0, 0.0};
        new IsotonicSolver().solve(3, x, 1, new int[] {0}, new int[] {2}, new double[] {-2.0},
            new double[] {1.0, 1.0, 1.0}, new double[] {0.0, -8.0, 0.0},
            2, new int[] {0, 1}, new int[] {1, 2}, new double[] {2.0, 3.0}, 0.01, 0.01, false, null);
        assertArrayEquals(new double[] {2.0, 4.0, 7.0}, x, 1e-6);
    }

    /**
     * Minimise sum (x[i] - t[i])^2 for t = (5, 1, 0) with gaps of at least 1 in
     * order: the optimum is (1, 2, 3), both for the general solver and for the
     * isotonic regression with gaps.
     */
    @Test
    public void solverPoolsViolatorsIntoOptimum() {
        double[] x = {5.0, 1.0, 0.0};
        new IsotonicSolver().solve(3, x, 0, new int[0], new int[0], new double[0],
            new double[] {1.0, 1.0, 1.0}, new double[] {-10.0, -2.0, 0.0},
            2, new int[] {0, 1}, new int[] {1, 2}, new double[] {1.0, 1.0}, 0.01, 0.01, false, null);
        assertArrayEquals(new double[] {1.0, 2.0, 3.0}, x, 1e-3);

        double[] out = new double[3];
        IsotonicSolver.solve(3, new double[] {1.0, 1.0, 0.0}, new double[] {5.0, 1.0, 0.0}, out);
        assertArrayEquals(new double[] {1.0, 2.0, 3.0}, out, 1e-9);

        // Values already far enough apart are kept.
        IsotonicSolver.solve(3, new double[] {2.0, 2.0, 2.0}, new double[] {0.0, 5.0, 7.0}, out);
        assertArrayEquals(new double[] {0.0, 5.0, 7.0}, out, 1e-9);
    }

    @Test
    public void sortsKeepTheOrderOfEqualKeys() {
        int[] order = new int[5];
        new IndexSorter().sort(5, new double[] {3.0, 1.0, 3.0, 1.0, 2.0}, order);
        assertArrayEquals(new int[] {1, 3, 4, 0, 2}, order);

        int[] items = {4, 0, 2, 1, 3};
        double[] key = {2.0, 0.5, 2.0, 9.0, 0.5};
        new IndexSorter().sortByKey(5, items, key);
        assertArrayEquals(new int[] {4, 1, 0, 2, 3}, items);
    }
}
