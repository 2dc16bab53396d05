package com.ralrotro.algorithm.layout.jlayout.util;

/**
 * A constraint from a source object to a target object that carries a weight
 * (a separation or a priority, as its user decides).
 */
public class WeightedConstraint {

    private Object source;

    private Object target;

    private double weight;

    /**
     * Creates the constraint from source to target with the given weight.
     */
    public WeightedConstraint(Object source, Object target, double weight) {
        this.source = source;
        this.target = target;
        this.weight = weight;
    }

    /**
     * Returns the source (first) object.
     */
    public Object getSource() {
        return source;
    }

    /**
     * Returns the target (second) object.
     */
    public Object getTarget() {
        return target;
    }

    /**
     * Returns the weight.
     */
    public double getWeight() {
        return weight;
    }
}
