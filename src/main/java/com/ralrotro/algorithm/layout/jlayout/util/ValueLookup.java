/*
 * Maps objects to solved values through an index map into a value array; an object missing from
 * the map makes the unboxing in getValue throw.
 */
package com.ralrotro.algorithm.layout.jlayout.util;

import com.ralrotro.algorithm.layout.jlayout.algorithms.AlgorithmResult;

import java.util.Map;

public class ValueLookup extends AlgorithmResult {

    private Map indexMap;

    private double[] values;

    public final double getValue(Object o) {
        int index = (Integer) indexMap.get(o);
        return values[index];
    }

    void setIndexMap(Map t) {
        indexMap = t;
    }

    void setValues(double[] v) {
        values = v;
    }
}
