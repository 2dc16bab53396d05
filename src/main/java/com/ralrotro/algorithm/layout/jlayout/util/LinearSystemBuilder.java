package com.ralrotro.algorithm.layout.jlayout.util;

import com.ralrotro.algorithm.layout.jlayout.algorithms.AlgorithmResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The {@link ConstraintSolver} accepts as input one of these objects. It
 * builds the energy function and the separation constraints, with nodes
 * identified by arbitrary objects that are mapped to indices in the matrix.
 *
 */
public class LinearSystemBuilder extends AlgorithmResult {

    /**
     * The diagonal coefficients
     */
    private double[]        diagonal;

    /**
     * Linear terms
     */
    private double[]        linear;

    /**
     * Initial values of the parameters
     */
    private double[]        values;

    /**
     * Off-diagonal terms
     */
    private Vector          pairTerms;

    /**
     * Minimum separation constraints, final solution must satisfy these
     */
    private Vector          minSeparations;

    /**
     * Exact separation constraints, final solution must satisfy these
     */
    private Vector          exactSeparations;

    /**
     * A Map of name to index in the matrix
     */
    private Map             objectIndex;

    /**
     * If an object has no index, this is used to give it one
     */
    private int             nextIndex;

    /**
     * The number of nodes in the system
     */
    private int             size; 

    /**
     * The tolerance used
     */
    private double          tolerance;

    /**
     * The strict flag
     */
    private boolean         strict;

    /**
     * Creates a system for n nodes
     */
    public LinearSystemBuilder(int n) {
        // n caps the number of distinct nodes. The arrays are never resized, so an (n+1)th new
        // object gets an index past their end, and the next write throws
        // ArrayIndexOutOfBoundsException.
        size = n;
        objectIndex = new HashMap(n);
        diagonal = new double[n];
        linear = new double[n];
        values = new double[n];
        pairTerms = new Vector();
        minSeparations = new Vector(n);
        exactSeparations = new Vector();
        // Tolerance is 0.1 and strict is off until set.
        tolerance = 0.1;
        strict = false;
    }

    /**
     * Sets the initial value of the node to target
     */
    public final void setValue(Object node, double target) {
        int n = indexOf(node);
        values[n] = target;
    }

    /**
     * Adds a term of the form coefficient * pow(nodeA - nodeB, 2) to the energy function
     *
     * @param nodeA     A node or name identifying a node
     * @param nodeB     A node or name identifying a node
     * @param coefficient   The coefficient of the term
     */
    public final void addDifferenceTerm(Object nodeA, Object nodeB, double coefficient) {
        int i = indexOf(nodeA);
        int j = indexOf(nodeB);
        this.diagonal[i] += coefficient;
        this.diagonal[j] += coefficient;
        // Pair terms reuse Constraint as (i, j, coefficient) for coefficient * x_i * x_j; here c *
        // (a - b)^2 = c * a^2 + c * b^2 - 2c * a * b.
        this.pairTerms.add(new Constraint(i, j, -2 * coefficient));
    }

    /**
     * Adds a term of the form weight * pow(node - target, 2), up to a constant
     *
     * @param node      A node or name identifying a node
     * @param target        The point the node should be pulled towards
     * @param weight    The weight of the harmonic
     */
    public void addLinearTerm(Object node, double target, double weight) {
        // Not final, so StressLinearSystem can measure the target from its origin instead.
        int n = indexOf(node);
        this.diagonal[n] += weight;
        // w * (x - t)^2 = w * x^2 - 2wt * x + w * t^2, and the constant is dropped; weight 2 and
        // target 5 add 2 to the diagonal and -20 to the linear term.
        linear[n] += -2 * weight * target;
    }

    /**
     * Adds a linear term of the form coefficient * (counter - clockwise)
     *
     * @param clockwise     A node or name identifying a node
     * @param counterClockwise      A node or name identifying a node
     * @param coefficient   The coefficient of the term
     */
    public final void addDifferenceLinear(Object clockwise, Object counterClockwise,
    double coefficient) {
        // Net effect is coefficient * (counterClockwise - clockwise).
        addLinear(clockwise, -coefficient);
        addLinear(counterClockwise, coefficient);
    }

    /**
     * Adds a term of the form weight * pow((nodeA + nodeB) / 2 - target, 2),
     * up to a constant
     *
     * @param nodeA     A node or name identifying a node
     * @param nodeB     A node or name identifying a node
     * @param target        The point the midpoint should be pulled towards
     * @param weight    The weight of the harmonic
     */
    public void addWeightedPair(Object nodeA, Object nodeB, double target, double weight) {
        int i = indexOf(nodeA);
        int j = indexOf(nodeB);
        this.diagonal[i] += weight * 0.25;
        this.diagonal[j] += weight * 0.25;
        // From w * ((a + b) / 2 - t)^2 = w/4 * a^2 + w/4 * b^2 + w/2 * a * b - wt * a - wt * b +
        // constant.
        this.pairTerms.add(new Constraint(i, j, 0.5 * weight));
        this.linear[i] -= target * weight;
        this.linear[j] -= target * weight;
    }

    /**
     * Adds the term (k / 4) * pow(x1 + x2 - x3 - x4, 2)
     */
    public void addQuadrilateralTerm(Object x1, Object x2, Object x3,
    Object x4, double k) {
        double mainNodes = k * 0.25;
        int i1 = indexOf(x1);
        int i2 = indexOf(x2);
        int i3 = indexOf(x3);
        int i4 = indexOf(x4);
        diagonal[i1] += mainNodes;
        diagonal[i2] += mainNodes;
        diagonal[i3] += mainNodes;
        diagonal[i4] += mainNodes;
        // Squaring x1 + x2 - x3 - x4 gives cross terms of +2 for same-side pairs and -2 for
        // opposite-side pairs, so each carries k/2 with that sign.
        double offDiagonal = mainNodes * 2;
        pairTerms.add(new Constraint(i1, i2, offDiagonal));
        pairTerms.add(new Constraint(i3, i4, offDiagonal));
        pairTerms.add(new Constraint(i1, i3, -offDiagonal));
        pairTerms.add(new Constraint(i1, i4, -offDiagonal));
        pairTerms.add(new Constraint(i2, i3, -offDiagonal));
        pairTerms.add(new Constraint(i2, i4, -offDiagonal));
    }
    
    /**
     * Adds a constraint that the second node has to be to the right of the first by at least minDistance
     *
     * @param nodeA     The left node
     * @param nodeB     The right node
     * @param minDistance   The minimum separation
     */
    public final void addMinSeparation(Object nodeA, Object nodeB, double minDistance) {
        createMinSeparation(nodeA, nodeB, minDistance);
    }

    /**
     * Creates and records a Constraint representing the minimum separation,
     * and returns it.
     */
    protected final Constraint createMinSeparation(Object nodeA, Object nodeB, double minDistance) {
        // Find the objects involved
        int i = indexOf(nodeA);
        int j = indexOf(nodeB);

        // Create the difference function
        Constraint function = new Constraint(i, j, minDistance);

        // Add it to the list of minimum separations
        minSeparations.add(function);
        // Returned so subclasses can keep a handle on the recorded constraint.
        return function;
    }

    /**
     * Adds a constraint that two nodes have an exact difference.
     *
     * @param nodeA The left node
     * @param nodeB The right node
     * @param separation The exact separation
     */
    public final void addExactSeparation(Object nodeA, Object nodeB, double separation) {
        int i = indexOf(nodeA);
        int j = indexOf(nodeB);
        Constraint toAdd = new Constraint(i, j, separation);
        exactSeparations.add(toAdd);
    }

    /**
     * Adds the term coefficient * pow(node, 2). Don't use this unless you know
     * what you are doing.
     *
     * @param node      A node or name identifying a node
     * @param coefficient   The coefficient of the term
     */
    public final void addDiagonal(Object node, double coefficient) {
        int n = indexOf(node);
        this.diagonal[n] += coefficient;
    }

    /**
     * Adds the term coefficient * node. Don't use this unless you know
     * what you are doing.
     *
     * @param node      A node or name identifying a node
     * @param coefficient   The coefficient of the term
     */
    public final void addLinear(Object node, double coefficient) {
        int n = indexOf(node);
        linear[n] += coefficient;
    }

    /**
     * Adds the term coefficient * nodeA * nodeB. Don't use this unless you know
     * what you are doing.
     *
     * @param nodeA     A node or name identifying a node
     * @param nodeB     A node or name identifying a node
     * @param coefficient   The coefficient of the term
     */
    public final void addPairTerm(Object nodeA, Object nodeB, double coefficient) {
        int i = indexOf(nodeA);
        int j = indexOf(nodeB);
        this.pairTerms.add(new Constraint(i, j, coefficient));
    }

    /**
     * Sets the tolerance for difference function violations
     */
    public final void setTolerance(double val) {
        tolerance = val;
    }

    /**
     * Sets the strict flag
     */
    public final void setStrict(boolean val) {
        strict = val;
    }

    /**
     * Returns the maximum violation that exists in the system.
     *
     * @param includingExactConstraints     Whether the exact separations are checked as well
     */
    public final double maxViolation(boolean includingExactConstraints) {
        // Starts far below zero, so with no constraints the result is -1e8; a negative result
        // means every checked constraint holds with slack.
        double result = -1e8;

        // A minimum separation is violated by the amount that the right
        // value falls short of the left value plus the gap
        for (Iterator iter = minSeparations.iterator(); iter.hasNext();) {
            Constraint func = (Constraint) iter.next();
            // Positive when right minus left falls short of the gap; left 0, right 3 and gap 5
            // give 2.
            result = Math.max(result, -(values[func.to] - values[func.from] - func.value));
        }

        // An exact separation is violated by any deviation from the gap
        if (includingExactConstraints) {
            for (Iterator iter = exactSeparations.iterator(); iter.hasNext();) {
                Constraint func = (Constraint) iter.next();
                result = Math.max(result, Math.abs(values[func.to] - values[func.from]
                        - func.value));
            }
        }
        return result;
    }

    /************************** Methods used for the algorithm ************************************/

    /**
     * The diagonal of matrix A
     */
    final double[] getDiagonal() {
        // These getters hand out the internal arrays and lists themselves, not copies, so writes
        // through them change this builder.
        return diagonal;
    }

    /**
     * The linear terms
     */
    final double[] getLinear() {
        return linear;
    }

    /**
     * The initial values of the system
     */
    final double[] getValues() {
        return values;
    }

    /**
     * The off-diagonal terms
     */
    final List getPairTerms() {
        return pairTerms;
    }

    /**
     * Inequality separation constraints, solution must satisfy
     * these constraints
     */
    final List getMinSeparations() {
        return minSeparations;
    }

    /**
     * Equality separation constraints, solution must satisfy
     * these constraints
     */
    final List getExactSeparations() {
        return exactSeparations;
    }

    /**
     * The dimension of the linear system
     */
    final int getSize() {
        return size;
    }

    /**
     * The mapping from objects to linear system indices
     */
    final Map getObjectIndex() {
        return objectIndex;
    }

    /**
     * The tolerance
     */
    final double getTolerance() {
        return tolerance;
    }

    /**
     * Returns the strict flag
     */
    public final boolean isStrict() {
        return strict;
    }

    /**
     * If available, returns the index of the object that is passed in.
     * Otherwise, returns a new index that has been acquired for the object.
     */
    protected final int indexOf(Object node) {
        // Indices are handed out 0, 1, 2 in order of first use; keys match by equals and hashCode,
        // so equal names share one node.
        int result;
        Object storedResult = objectIndex.get(node);
        if(storedResult == null) {
            result = nextIndex++;
            objectIndex.put(node, new Integer(result));
        } else {
            result = ((Integer) storedResult).intValue();
        }
        return result;
    }
}
