package com.ralrotro.algorithm.layout.jlayout.util;

/**
 * Solves the convex quadratic programs built by a {@link LinearSystemBuilder}:
 * minimise sum d[i]*x[i]^2 + sum b[i]*x[i] + sum D[k]*x[u[k]]*x[v[k]]
 * subject to x[V[j]] - x[U[j]] >= G[j], and the one-dimensional isotonic
 * case with gaps between consecutive values.
 */
public class IsotonicSolver {

    /**
     * What a conjugate gradient solve of the block system ends with.
     */
    private static final int CONVERGED = 0;

    private static final int PARTIAL = 1;

    private static final int UNBOUNDED = 2;

    /**
     * Solves the system in place, starting from the values in x, by a primal
     * active-set method. The start values are first raised along the
     * constraints until every one holds; a constraint that would close a cycle
     * of positive total separation contradicts those before it and is left
     * out. The active constraints join the variables into blocks that move as
     * one. Each step goes towards the minimum over the block positions, found by
     * conjugate gradients, until an inactive constraint between two blocks
     * becomes tight and joins them. At the minimum of the blocks, the active
     * constraint with the most negative multiplier is released, which splits
     * its block; when none is negative, x is the solution.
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

        double violationLimit = Math.max(tol1 * 1e-6, 1e-9);
        double moveLimit = Math.max(tol2 * (fast ? 1e-2 : 1e-4), 1e-9);
        boolean[] kept = feasibleStart(n, x, m, U, V, G, violationLimit);

        boolean[] active = new boolean[m];
        int[] block = new int[n];
        int[] order = new int[n];
        int[] up = new int[n];
        int[] head = new int[n];
        int[] next = new int[2 * m];
        double[] g = new double[n];
        double[] sum = new double[n];
        double[] dx = new double[n];
        double[][] work = new double[6][n];
        boolean atMinimum = false;

        for (int step = 10 * (n + m) + 100; step > 0; step--) {
            int blocks = buildBlocks(n, m, U, V, active, block, order, up, head, next);
            gradient(n, x, p, u, v, D, d, b, g);
            double scale = 0.0;
            for (int i = 0; i < n; i++) {
                scale = Math.max(scale, Math.abs(g[i]));
            }

            if (atMinimum) {
                // The multiplier of the constraint joining a subtree to the rest of
                // its block balances the gradient summed over the subtree.
                int release = -1;
                double least = -1e-8 * scale;
                for (int q = 0; q < n; q++) {
                    sum[order[q]] = g[order[q]];
                }
                for (int q = n - 1; q >= 0; q--) {
                    int i = order[q];
                    int j = up[i];
                    if (j >= 0) {
                        double lambda = V[j] == i ? sum[i] : -sum[i];
                        if (lambda < least) {
                            least = lambda;
                            release = j;
                        }
                        sum[V[j] == i ? U[j] : V[j]] += sum[i];
                    }
                }
                if (release < 0) {
                    break;
                }
                active[release] = false;
                atMinimum = false;
                continue;
            }

            int state = descend(n, p, u, v, D, d, g, blocks, block, 1e-10 * scale, work);
            double move = 0.0;
            for (int i = 0; i < n; i++) {
                dx[i] = work[0][block[i]];
                move = Math.max(move, Math.abs(dx[i]));
            }
            if (move < moveLimit) {
                atMinimum = true;
                continue;
            }

            // The longest step that keeps every constraint between two blocks.
            double alpha = state == UNBOUNDED ? Double.POSITIVE_INFINITY : 1.0;
            int blocking = -1;
            for (int j = 0; j < m; j++) {
                double rate = dx[V[j]] - dx[U[j]];
                if (kept[j] && !active[j] && block[U[j]] != block[V[j]] && rate < 0.0) {
                    double limit = Math.max(0.0, x[V[j]] - x[U[j]] - G[j]) / -rate;
                    if (limit < alpha) {
                        alpha = limit;
                        blocking = j;
                    }
                }
            }
            if (blocking < 0 && state == UNBOUNDED) {
                // The objective falls without bound along a free direction.
                break;
            }
            for (int i = 0; i < n; i++) {
                x[i] += alpha * dx[i];
            }
            if (blocking >= 0) {
                active[blocking] = true;
            }
            atMinimum = blocking < 0 && state == CONVERGED;
        }
    }

    /**
     * Raises values along the constraints until every kept constraint holds.
     * Constraints are taken in order; one whose pushes come back to raise its
     * own left variable closes a cycle of positive total separation, so its
     * pushes are undone and it is not kept.
     *
     * @return whether each constraint is kept
     */
    private static boolean[] feasibleStart(int n, double[] x, int m, int[] U,
        int[] V, double[] G, double limit) {
        boolean[] kept = new boolean[m];
        int[] head = new int[n];
        int[] next = new int[m];
        int[] queue = new int[n];
        int[] touched = new int[n];
        int[] mark = new int[n];
        double[] saved = new double[n];
        boolean[] queued = new boolean[n];
        java.util.Arrays.fill(head, -1);

        for (int j = 0; j < m; j++) {
            next[j] = head[U[j]];
            head[U[j]] = j;
            kept[j] = true;
            if (x[V[j]] - x[U[j]] >= G[j] - limit) {
                continue;
            }
            boolean contradicts = U[j] == V[j];
            int count = 0;
            int first = 0;
            int size = 0;
            int i = V[j];
            double value = x[U[j]] + G[j];
            while (!contradicts) {
                if (mark[i] != j + 1) {
                    mark[i] = j + 1;
                    saved[i] = x[i];
                    touched[count++] = i;
                }
                x[i] = value;
                if (!queued[i]) {
                    queued[i] = true;
                    queue[(first + size++) % n] = i;
                }
                i = -1;
                while (i < 0 && size > 0) {
                    int from = queue[first];
                    for (int k = head[from]; k >= 0; k = next[k]) {
                        if (x[V[k]] - x[from] < G[k] - limit) {
                            i = V[k];
                            value = x[from] + G[k];
                            contradicts = i == U[j];
                            break;
                        }
                    }
                    if (i < 0) {
                        queued[from] = false;
                        first = (first + 1) % n;
                        size--;
                    }
                }
                if (i < 0) {
                    break;
                }
            }
            if (contradicts) {
                for (int k = 0; k < count; k++) {
                    x[touched[k]] = saved[touched[k]];
                }
                head[U[j]] = next[j];
                kept[j] = false;
            }
            for (int k = 0; k < size; k++) {
                queued[queue[(first + k) % n]] = false;
            }
        }
        return kept;
    }

    /**
     * Labels the blocks, the trees of variables joined by active constraints.
     * Each block is listed in order from its root, and up holds the constraint
     * joining a variable to the one before it in its tree (-1 at the root).
     *
     * @return the number of blocks
     */
    private static int buildBlocks(int n, int m, int[] U, int[] V, boolean[] active,
        int[] block, int[] order, int[] up, int[] head, int[] next) {
        java.util.Arrays.fill(head, -1);
        for (int j = 0; j < m; j++) {
            if (active[j]) {
                next[2 * j] = head[U[j]];
                head[U[j]] = 2 * j;
                next[2 * j + 1] = head[V[j]];
                head[V[j]] = 2 * j + 1;
            }
        }
        java.util.Arrays.fill(block, -1);
        int blocks = 0;
        int count = 0;
        for (int root = 0; root < n; root++) {
            if (block[root] >= 0) {
                continue;
            }
            block[root] = blocks;
            up[root] = -1;
            order[count++] = root;
            for (int q = count - 1; q < count; q++) {
                for (int e = head[order[q]]; e >= 0; e = next[e]) {
                    int j = e >> 1;
                    int other = (e & 1) == 0 ? V[j] : U[j];
                    if (block[other] < 0) {
                        block[other] = blocks;
                        up[other] = j;
                        order[count++] = other;
                    }
                }
            }
            blocks++;
        }
        return blocks;
    }

    /**
     * Finds the move of each block towards the minimum over the block positions
     * by preconditioned conjugate gradients, into work[0]. A first direction
     * without curvature is returned as a descent direction of unbounded length.
     *
     * @return CONVERGED, PARTIAL or UNBOUNDED
     */
    private static int descend(int n, int p, int[] u, int[] v, double[] D, double[] d,
        double[] g, int blocks, int[] block, double limit, double[][] work) {
        double[] s = work[0];
        double[] r = work[1];
        double[] z = work[2];
        double[] dir = work[3];
        double[] q = work[4];
        double[] t = work[5];
        double[] pre = new double[blocks];
        for (int c = 0; c < blocks; c++) {
            s[c] = 0.0;
            r[c] = 0.0;
        }
        for (int i = 0; i < n; i++) {
            r[block[i]] -= g[i];
            pre[block[i]] += 2.0 * d[i];
        }
        for (int k = 0; k < p; k++) {
            if (block[u[k]] == block[v[k]]) {
                pre[block[u[k]]] += 2.0 * D[k];
            }
        }
        double rz = 0.0;
        double worst = 0.0;
        for (int c = 0; c < blocks; c++) {
            pre[c] = pre[c] > 0.0 ? pre[c] : 1.0;
            dir[c] = z[c] = r[c] / pre[c];
            rz += r[c] * z[c];
            worst = Math.max(worst, Math.abs(r[c]));
        }
        if (worst <= limit) {
            return CONVERGED;
        }
        double[] zero = new double[n];
        for (int iteration = 0; iteration < 2 * blocks + 20; iteration++) {
            for (int i = 0; i < n; i++) {
                t[i] = dir[block[i]];
            }
            gradient(n, t, p, u, v, D, d, zero, z);
            double curvature = 0.0;
            double size = 0.0;
            for (int c = 0; c < blocks; c++) {
                q[c] = 0.0;
            }
            for (int i = 0; i < n; i++) {
                q[block[i]] += z[i];
            }
            for (int c = 0; c < blocks; c++) {
                curvature += dir[c] * q[c];
                size += pre[c] * dir[c] * dir[c];
            }
            if (curvature <= 1e-12 * size) {
                if (iteration == 0) {
                    System.arraycopy(dir, 0, s, 0, blocks);
                    return UNBOUNDED;
                }
                return PARTIAL;
            }
            double alpha = rz / curvature;
            double rzNext = 0.0;
            worst = 0.0;
            for (int c = 0; c < blocks; c++) {
                s[c] += alpha * dir[c];
                r[c] -= alpha * q[c];
                z[c] = r[c] / pre[c];
                rzNext += r[c] * z[c];
                worst = Math.max(worst, Math.abs(r[c]));
            }
            if (worst <= limit) {
                return CONVERGED;
            }
            for (int c = 0; c < blocks; c++) {
                dir[c] = z[c] + rzNext / rz * dir[c];
            }
            rz = rzNext;
        }
        return PARTIAL;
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
}
