package com.ralrotro.algorithm.layout.jlayout.util;

/**
 * Two objects in a fixed order.
 */
public class OrderedPair {

    private Object first;

    private Object second;

    /**
     * Creates the pair (first, second); either may be null.
     */
    public OrderedPair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Returns the first object.
     */
    public Object getFirst() {
        return first;
    }

    /**
     * Returns the second object.
     */
    public Object getSecond() {
        return second;
    }
}
