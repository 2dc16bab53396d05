package com.ralrotro.algorithm.layout.jlayout.util;

/**
 * A term between two variables of a linear system, given by their indices: a separation
 * x[to] - x[from] >= value (or == value), or a pair term value * x[from] * x[to].
 * Constraints compare by identity, so each one can key its own weight.
 */
class Constraint {

    /**
     * Index of the first (left) variable.
     */
    int from;

    /**
     * Index of the second (right) variable.
     */
    int to;

    /**
     * The separation or coefficient.
     */
    double value;

    /**
     * Creates a constraint between variables 0 and 0 with value 0; the fields are set afterwards.
     */
    Constraint() {
    }

    /**
     * Creates a constraint from variable from to variable to with the given value.
     */
    Constraint(int from, int to, double value) {
        this.from = from;
        this.to = to;
        this.value = value;
    }
}
