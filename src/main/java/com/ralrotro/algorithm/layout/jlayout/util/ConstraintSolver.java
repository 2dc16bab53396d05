/*
 * Solves a one-dimensional placement problem described by a LinearSystemBuilder: per-variable
 * diagonal and linear terms, pairwise terms, minimum separations and exact separations. Equalities
 * are removed first: the exact ones and those formed by opposing minimum separations. Variables
 * they tie are merged into one representative with a fixed offset, and every term and separation
 * is rewritten onto the representatives. The reduced problem goes to IsotonicSolver. Merged
 * variables are then restored from their representative, and the values are returned as a
 * ValueLookup keyed by the builder's object index.
 */
package com.ralrotro.algorithm.layout.jlayout.util;

import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ConstraintSolver extends LayoutAlgorithm {

    private int[] parent;

    private double[] offset;

    protected int nodeCount;

    protected double[] positions;

    protected void run() {
        LinearSystemBuilder sys = (LinearSystemBuilder) getContext();
        int m, n = nodeCount = sys.getSize();
        double[] x = this.positions = sys.getValues();
        double[] d = sys.getDiagonal();
        double[] b = sys.getLinear();

        List cogs = sys.getPairTerms();
        int p = cogs.size();
        int[] u = new int[p];
        int[] v = new int[p];
        double[] D = new double[p];
        int k = 0;
        for (Iterator it = cogs.iterator(); it.hasNext();) {
            Constraint o = (Constraint) it.next();
            u[k] = o.from;
            v[k] = o.to;
            D[k] = o.value;
            k++;
        }
        List g1 = sys.getMinSeparations();
        List g2 = sys.getExactSeparations();
        // g holds the equalities that drive merging, while g1 still supplies every inequality
        // below.
        List g = mergeConstraints(g2, g1);
        m = g1.size();
        int[] U = new int[m];
        int[] V = new int[m];
        double[] G = new double[m];
        k = 0;
        for (Iterator it = g1.iterator(); it.hasNext();) {
            Constraint o = (Constraint) it.next();
            U[k] = o.from;
            V[k] = o.to;
            G[k] = o.value;
            k++;
        }
        int h = g.size();
        if (h > 0) {
            parent = new int[n];
            offset = new double[n];

            unionConstraints(g);

            // Fold the terms of merged variables into their representatives.
            for (int i = 0; i < n; i++) {
                int j;
                if ((j = parent[i]) >= 0) {
                    // Replacing x_i by x_j + offset[i] moves i's diagonal weight to j. Expanding
                    // d·(x_j + offset)² adds 2·d·offset to j's linear coefficient, and i's own
                    // terms are then zeroed.
                    d[j] += d[i];
                    b[j] += b[i] + 2.0 * d[i] * offset[i];
                    d[i] = 0.0;
                    b[i] = 0.0;
                }
            }
            // Pair terms move onto representatives, and the shifted part of a product D·x_u·x_v
            // lands in the other end's linear coefficient: b[u1] gains D times v's offset.
            for (int i = 0; i < p; i++) {
                int u1 = u[i];
                int v1 = v[i];
                double dist1 = 0.0;
                double dist2 = 0.0;
                if (parent[u1] >= 0) {
                    dist1 = offset[u1];
                    u1 = parent[u1];
                }
                if (parent[v1] >= 0) {
                    dist2 = offset[v1];
                    v1 = parent[v1];
                }
                u[i] = u1;
                v[i] = v1;
                b[u1] += D[i] * dist2;
                b[v1] += D[i] * dist1;
            }
            int q = 0;

            // Separations inside one representative are dropped, and the rest are rewritten and
            // compacted in place, which works because q ≤ i. Example: G 5 with offset[U] 2 and
            // offset[V] 3 becomes 4.
            for (int i = 0; i < m; i++) {
                int j;

                int u1 = (j = parent[U[i]]) >= 0 ? j : U[i];
                int v1 = (j = parent[V[i]]) >= 0 ? j : V[i];
                if (u1 != v1) {
                    G[q] = G[i] + offset[U[i]] - offset[V[i]];
                    U[q] = u1;
                    V[q] = v1;
                    q++;
                }
            }
            m = q;
        }
        double tol = sys.getTolerance();
        boolean fastAndApproximate = !sys.isStrict();

        // The one tolerance fills both tolerance arguments; a non-strict system selects the fast
        // approximate mode.
        new IsotonicSolver().solve(n, x, p, u, v, D, d, b, m, U, V, G, tol, tol, fastAndApproximate, null);

        if (h > 0) {
            // unionConstraints flattened parent, so one lookup reaches the root.
            for (int i = 0; i < n; i++) {
                int j;
                if ((j = parent[i]) >= 0) {
                    x[i] = x[j] + offset[i];
                }
            }
        }
        ValueLookup vl = new ValueLookup();
        vl.setValues(x);
        vl.setIndexMap(sys.getObjectIndex());
        setResult(vl);
    }

    // Merges variables tied by equality constraints, recording each one's offset from its representative.
    private void unionConstraints(List cons) {
        int n = cons.size();
        int m = 0;
        for (int i = 0; i < nodeCount; i++) {
            parent[i] = -1;
        }
        for (Iterator it = cons.iterator(); it.hasNext();) {
            Constraint o = (Constraint) it.next();
            // A constraint means x[to] − x[from] = value, and each offset is measured from its
            // variable's root.
            double d2 = findOffset(o.to);
            int north = findRoot(o.to);
            int v = findRoot(o.from);
            // With a shared root the equality must already hold within 0.0001; for example value
            // 3, d1 1 and d2 4 pass.
            if (v == north) {
                double d1 = findOffset(o.from);
                if (Math.abs(o.value + d1 - d2) > 0.0001) {
                    throw new RuntimeException("Funcmin: equalities cannot be satisfied");
                }
            } else {
                // Hanging to's root under from with offset value − d2 gives x[to] = x[from] +
                // value once to's own d2 is added back.
                parent[north] = o.from;
                offset[north] = o.value - d2;
                m++;
            }
        }
        // Flattens every chain so parent[i] is -1 or the root and offset[i] is the full distance
        // from it, which run relies on.
        for (int i = 0; i < nodeCount; i++) {
            findOffset(i);
        }
    }

    private int findRoot(int i) {
        int root = i;

        while (parent[root] >= 0) {
            root = parent[root];
        }

        return root;
    }

    /**
     * Sums offsets up to the root and points i straight at it; intermediate nodes keep their
     * links.
     */
    private double findOffset(int i) {
        int root = i;
        double doff = 0.0;

        while (parent[root] >= 0) {
            doff += offset[root];
            root = parent[root];
        }
        if (i != root) {
            parent[i] = root;
            offset[i] = doff;
        }
        return doff;
    }

    // Adds an equality for every separation whose reversed, negated counterpart is also present.
    private List mergeConstraints(List a, List b) {
        HashSet s = new HashSet();
        List g = new ArrayList(a);
        for (Iterator it = b.iterator(); it.hasNext();) {
            Constraint o = (Constraint) it.next();
            // A seen bound (to, from, −value) together with this one pins the difference in both
            // directions, so an equality is added.
            if (s.contains(new EdgeKey(o.to, o.from, -o.value))) {
                g.add(new Constraint(o.from, o.to, o.value));
            }
            s.add(new EdgeKey(o));
        }
        return g;
    }
}
