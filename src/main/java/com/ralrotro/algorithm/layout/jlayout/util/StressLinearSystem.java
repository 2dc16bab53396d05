package com.ralrotro.algorithm.layout.jlayout.util;

/**
 * A {@link LinearSystemBuilder} with an extra origin node, so that absolute
 * positions and bounds can be expressed.
 *
 */
public class StressLinearSystem extends LinearSystemBuilder {

    /**
     * A dummy node that absolute positions are measured from.
     */
    Object origin;


    /**
     * The system holds n nodes plus the origin, so callers pass only their own node count.
     */
    public StressLinearSystem(int n) {
        
        // Add one to n in order to consider the origin node
        super(n + 1);
        // The first indexOf call on the empty map hands out index 0, so the origin is always index
        // 0.
        origin = new Object();

        // Make sure this special origin node gets index 0
        indexOf(origin);
    }

    /**
     * Adds an absolute position goal (also known as an anchor)
     *
     * @param node      A node or name identifying a node
     * @param position  The desired position of the node
     * @param k         The spring strength towards the absolute position
     */
    @Override
    public final void addLinearTerm(Object node, double position, double k) {
        // Together these give k * pow((node - origin) - position, 2) up to a constant, so the goal
        // is measured from the origin rather than from zero.
        addDifferenceTerm(origin, node, k);
        addDifferenceLinear(node, origin, 2 * k * position);
    }

    /**
     * Pulls the midpoint of two nodes towards an absolute position
     *
     * @param nodeA     A node or name identifying a node
     * @param nodeB     A node or name identifying a node
     * @param d         The desired position of the midpoint
     * @param k         The importance the algorithm should give to this goal
     */
    @Override
    public final void addWeightedPair(Object nodeA, Object nodeB, double d, double k) {
        // Expands k * pow((nodeA + nodeB) / 2 - origin - d, 2) up to a constant; the origin gets
        // linear 2kd and diagonal k.
        double v = k * d;
        addLinear(origin, 2 * v);
        addLinear(nodeA, -v);
        addLinear(nodeB, -v);
        addDiagonal(origin, k);
        addDiagonal(nodeA, 0.25 * k);
        addDiagonal(nodeB, 0.25 * k);
        addPairTerm(origin, nodeA, -k);
        addPairTerm(origin, nodeB, -k);
        addPairTerm(nodeA, nodeB, 0.5 * k);
    }

    /**
     * Adds an absolute lower position bound
     *
     * @param node      A node or name identifying a node
     * @param bound     The minimum coordinate allowed for the node
     */
    public final void addLowerBound(Object node, double bound) {
        // Requires node - origin >= bound.
        addMinSeparation(origin, node, bound);
    }

    /**
     * Adds an absolute upper position bound
     *
     * @param node      A node or name identifying a node
     * @param bound     The maximum coordinate allowed for the node
     */
    public final void addUpperBound(Object node, double bound) {
        // Reversed order with -bound gives origin - node >= -bound, that is node - origin <=
        // bound.
        addMinSeparation(node, origin, -bound);
    }

    /**
     * Adds a constraint that a node lies at an exact position.
     *
     * @param node The node
     * @param sep The exact position
     */
    public final void addFixedPosition(Object node, double sep) {
        // Requires node - origin to equal sep exactly.
        addExactSeparation(origin, node, sep);
    }
}
