package com.ralrotro.algorithm.layout.util;

/**
 * Implements the exception used to notify engine that the current
 * layout process has been cancelled.
 *
 */
public class TSLayoutCancelledException
    extends RuntimeException {
    /**
     * Constructor.
     *
     * @param message The exception message.
     */
    public TSLayoutCancelledException(String message) {
        // Unchecked, so it can pass through layout code without throws clauses.
        super(message);
    }
}
