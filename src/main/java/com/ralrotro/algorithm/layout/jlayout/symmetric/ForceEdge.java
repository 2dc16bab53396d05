package com.ralrotro.algorithm.layout.jlayout.symmetric;

import com.ralrotro.graph.TSEdge;

/**
 * An edge for the force-directed layout algorithms
 */
final class ForceEdge extends TSEdge {

    /**
     * These fields are package-private with no accessors, so only this package reads or sets them.
     */
    double weight;
    double minLength; 
    double stiffness;
    double slack;
}
