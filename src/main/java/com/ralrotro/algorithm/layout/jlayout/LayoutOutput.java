package com.ralrotro.algorithm.layout.jlayout;

import com.ralrotro.algorithm.layout.jlayout.algorithms.AlgorithmResult;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The result of the layout algorithms.
 */
public class LayoutOutput extends AlgorithmResult {
    /**
     * Starts as the shared immutable empty list, so styles that set nothing still return an empty
     * list, never null.
     */
    private List list = Collections.EMPTY_LIST;
    /**
     * Stays null until setMap runs.
     */
    private Map map;

    /**
     * Returns the list of result entries.
     */
    public List getList() {
        return list;
    }

    /**
     * Returns the object map.
     */
    public Map getMap() {
        return map;
    }

    /**
     * Sets the list of result entries.
     */
    void setList(List list) {
        this.list = list;
    }

    /**
     * Sets the object map.
     */
    void setMap(Map map) {
        this.map = map;
    }
}
