package com.ralrotro.algorithm.layout.jlayout.util;

/**
 * Two objects in a fixed order. Two pairs are equal when their first objects
 * are equal and their second objects are equal, so (a, b) differs from (b, a).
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

    public boolean equals(Object o) {
        if (!(o instanceof OrderedPair)) {
            return false;
        }
        OrderedPair other = (OrderedPair) o;
        return (first == null ? other.first == null : first.equals(other.first))
            && (second == null ? other.second == null : second.equals(other.second));
    }

    public int hashCode() {
        return (first == null ? 0 : first.hashCode()) * 31
            + (second == null ? 0 : second.hashCode());
    }
}
