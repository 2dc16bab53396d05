package com.ralrotro.algorithm.layout.jlayout.algorithms;

/**
 * Root of every context and result that a LayoutAlgorithm takes or gives. It holds nothing;
 * callers cast it to the type they expect.
 */
public abstract class AlgorithmResult {
}
