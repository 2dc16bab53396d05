package com.ralrotro.algorithm.layout.jlayout.util;

/**
 * Solves the convex quadratic programs built by a {@link LinearSystemBuilder}:
 * minimise sum d[i]*x[i]^2 + sum b[i]*x[i] + sum D[k]*x[u[k]]*x[v[k]]
 * subject to x[V[j]] - x[U[j]] >= G[j], and the one-dimensional isotonic
 * case with gaps between consecutive values.
 */
public class IsotonicSolver {

    /**
     * Over-relaxation factor of the projection sweeps; it must lie in (0, 2).
     */
    private static final double RELAXATION = 1.8;

    /**
     * Solves the system in place, starting from the values in x. The method is a
     * scaled gradient projection: a steepest descent step with exact line search,
     * a projection onto the constraints in the norm of the Hessian diagonal, and
     * a second exact line search towards the projected point.
     *
     * @param n     the number of variables
     * @param x     the start values, replaced by the solution
     * @param p     the number of pair terms
     * @param u     first variable of each pair term
     * @param v     second variable of each pair term
     * @param D     coefficient of each pair term
     * @param d     the diagonal coefficients
     * @param b     the linear coefficients
     * @param m     the number of separation constraints
     * @param U     left variable of each constraint
     * @param V     right variable of each constraint
     * @param G     minimum separation of each constraint
     * @param tol1  tolerance of constraint violations
     * @param tol2  tolerance of the movement that ends the iteration
     * @param fast  whether a coarser solution is enough
     * @param dbg   unused
     */
    public void solve(int n, double[] x, int p, int[] u, int[] v, double[] D,
        double[] d, double[] b, int m, int[] U, int[] V, double[] G,
        double tol1, double tol2, boolean fast, Object dbg) {

        double violationLimit = Math.max(tol1 * (fast ? 1e-2 : 1e-4), 1e-9);
        double moveLimit = Math.max(tol2 * (fast ? 1e-2 : 1e-3), 1e-9);
        int maxIterations = fast ? 500 : 2000;

        // The Hessian diagonal is the metric of the scaled steps. It is kept within
        // a factor of 100 of its largest entry, since the projection converges
        // slowly between weights far apart; a variable without a quadratic term
        // gets the largest entry, or the projections stall on it.
        double[] w = new double[n];
        double maxWeight = 0.0;
        for (int i = 0; i < n; i++) {
            w[i] = 2.0 * d[i];
        }
        for (int k = 0; k < p; k++) {
            if (u[k] == v[k]) {
                w[u[k]] += 2.0 * D[k];
            }
        }
        for (int i = 0; i < n; i++) {
            maxWeight = Math.max(maxWeight, w[i]);
        }
        for (int i = 0; i < n; i++) {
            w[i] = maxWeight > 0.0 ? (w[i] > 0.0 ? Math.max(w[i], maxWeight * 1e-2) : maxWeight) : 1.0;
        }

        double[] lambda = new double[m];
        double[] g = new double[n];
        double[] s = new double[n];
        double[] y = new double[n];
        double[] h = new double[n];

        project(n, x, w, m, U, V, G, lambda, violationLimit, maxIterations * 10);

        for (int iteration = 0; iteration < maxIterations; iteration++) {
            gradient(n, x, p, u, v, D, d, b, g);

            // Steepest descent in the scaled metric with exact line search.
            double gs = 0.0;
            for (int i = 0; i < n; i++) {
                s[i] = -g[i] / w[i];
                gs += g[i] * s[i];
            }
            double sHs = curvature(n, s, p, u, v, D, d, h);
            double alpha = sHs > 0.0 ? -gs / sHs : 1.0;
            for (int i = 0; i < n; i++) {
                y[i] = x[i] + alpha * s[i];
            }

            project(n, y, w, m, U, V, G, lambda, violationLimit, maxIterations * 10);

            // The projected point is feasible, so every point between x and y is.
            double gd = 0.0;
            for (int i = 0; i < n; i++) {
                s[i] = y[i] - x[i];
                gd += g[i] * s[i];
            }
            if (gd >= 0.0) {
                break;
            }
            double dHd = curvature(n, s, p, u, v, D, d, h);
            double beta = dHd > 0.0 ? Math.min(1.0, -gd / dHd) : 1.0;
            double move = 0.0;
            for (int i = 0; i < n; i++) {
                x[i] += beta * s[i];
                move = Math.max(move, Math.abs(beta * s[i]));
            }
            if (move < moveLimit) {
                break;
            }
        }
    }

    /**
     * Solves the isotonic regression with gaps: minimise sum (out[i] - b[i])^2
     * subject to out[i + 1] - out[i] >= w[i] for every i below n - 1. The last
     * entry of w is not read. Subtracting the summed gaps turns it into a plain
     * isotonic regression, which the pool adjacent violators method solves.
     *
     * @param n     the number of values
     * @param w     the minimum gap after each value
     * @param b     the wanted values
     * @param out   receives the solution
     */
    public static void solve(int n, double[] w, double[] b, double[] out) {
        if (n == 0) {
            return;
        }
        double[] shift = new double[n];
        for (int i = 1; i < n; i++) {
            shift[i] = shift[i - 1] + w[i - 1];
        }

        // Each pool holds a run of values that share one level, the mean of the run.
        double[] level = new double[n];
        int[] count = new int[n];
        int pools = 0;
        for (int i = 0; i < n; i++) {
            level[pools] = b[i] - shift[i];
            count[pools] = 1;
            pools++;
            while (pools > 1 && level[pools - 2] > level[pools - 1]) {
                int total = count[pools - 2] + count[pools - 1];
                level[pools - 2] = (level[pools - 2] * count[pools - 2]
                    + level[pools - 1] * count[pools - 1]) / total;
                count[pools - 2] = total;
                pools--;
            }
        }

        int i = 0;
        for (int k = 0; k < pools; k++) {
            for (int j = 0; j < count[k]; j++, i++) {
                out[i] = level[k] + shift[i];
            }
        }
    }

    /**
     * Writes the gradient of the objective at x into g.
     */
    private static void gradient(int n, double[] x, int p, int[] u, int[] v,
        double[] D, double[] d, double[] b, double[] g) {
        for (int i = 0; i < n; i++) {
            g[i] = 2.0 * d[i] * x[i] + b[i];
        }
        for (int k = 0; k < p; k++) {
            g[u[k]] += D[k] * x[v[k]];
            g[v[k]] += D[k] * x[u[k]];
        }
    }

    /**
     * Returns s'Hs for the Hessian H of the objective; h is scratch space.
     */
    private static double curvature(int n, double[] s, int p, int[] u, int[] v,
        double[] D, double[] d, double[] h) {
        double result = 0.0;
        for (int i = 0; i < n; i++) {
            result += 2.0 * d[i] * s[i] * s[i];
        }
        for (int k = 0; k < p; k++) {
            result += 2.0 * D[k] * s[u[k]] * s[v[k]];
        }
        return result;
    }

    /**
     * Projects y onto the constraints in the norm weighted by w, by over-relaxed
     * dual coordinate ascent (Hildreth's method). The multipliers are kept in
     * lambda between calls, so each projection starts from the last one.
     */
    private static void project(int n, double[] y, double[] w, int m, int[] U,
        int[] V, double[] G, double[] lambda, double limit, int maxSweeps) {
        if (m == 0) {
            return;
        }
        for (int j = 0; j < m; j++) {
            y[V[j]] += lambda[j] / w[V[j]];
            y[U[j]] -= lambda[j] / w[U[j]];
        }
        for (int sweep = 0; sweep < maxSweeps; sweep++) {
            double change = 0.0;
            // Forward and backward passes spread pushes along chains both ways.
            for (int k = 0; k < 2 * m; k++) {
                int j = k < m ? k : 2 * m - 1 - k;
                int left = U[j];
                int right = V[j];
                if (left == right) {
                    continue;
                }
                double a = 1.0 / w[left];
                double c = 1.0 / w[right];
                double violation = G[j] - (y[right] - y[left]);
                double delta = Math.max(-lambda[j], RELAXATION * violation / (a + c));
                lambda[j] += delta;
                y[right] += delta * c;
                y[left] -= delta * a;
                change = Math.max(change, Math.abs(delta) * (a + c));
            }
            if (change < limit) {
                double worst = 0.0;
                for (int j = 0; j < m; j++) {
                    worst = Math.max(worst, G[j] - (y[V[j]] - y[U[j]]));
                }
                if (worst < limit) {
                    break;
                }
            }
        }
    }
}
