/*
 * Adds a Z coordinate, read by the quadtree's near-field force, and further per-node fields to
 * MassNode.
 */
package com.ralrotro.algorithm.layout.jlayout.symmetric;

final class ForceNode extends MassNode {

    double posZ;
    double stiffness;
    double damping;
    double maxForce;
    double minDistance;
    boolean pinned;
    boolean selected;
    double temperature;
    double energy;
}
