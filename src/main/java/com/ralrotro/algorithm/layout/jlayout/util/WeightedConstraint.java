package com.ralrotro.algorithm.layout.jlayout.util;

// weighted "edge" to store
// source, target, and weight of a weighted edge
public class WeightedConstraint {

    private Object source;

    private Object target;

    private double weight;

    /**
     * ConstraintSolverAdapter.getConstraints builds these, using the solver edge length as the
     * weight.
     */
    public WeightedConstraint(Object srcNode, Object tgtNode, double len) {
        source = srcNode;
        target = tgtNode;
        weight = len;
    }

    public Object getSource() {
        return source;
    }

    public Object getTarget() {
        return target;
    }

    public double getWeight() {
        return weight;
    }

}
