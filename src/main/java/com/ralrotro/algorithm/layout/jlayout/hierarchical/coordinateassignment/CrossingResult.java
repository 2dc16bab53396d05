package com.ralrotro.algorithm.layout.jlayout.hierarchical.coordinateassignment;

import com.ralrotro.algorithm.layout.jlayout.algorithms.AlgorithmResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Result of the <code>CrossingSolver</code>: the chosen position of each self-loop.
 */
public class CrossingResult extends AlgorithmResult {

    private Map values = new HashMap();

    /**
     * Returns the chosen position (Double) keyed by the double[2] of each loop.
     */
    public Map getValues() {
        return values;
    }
}
