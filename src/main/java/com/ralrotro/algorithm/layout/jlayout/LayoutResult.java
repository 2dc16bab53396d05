package com.ralrotro.algorithm.layout.jlayout;

import com.ralrotro.algorithm.layout.jlayout.algorithms.AlgorithmResult;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A layout result.
 */
public class LayoutResult extends AlgorithmResult {
    /**
     * The map and the list stay null until the package-private setters run.
     */
    private Map map;
    private List list;
    /**
     * Starts as the shared immutable empty set, so adding to it fails until a mutable set is
     * stored.
     */
    private Set movableConnectors = Collections.EMPTY_SET;

    /**
     * Returns the result list.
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
     * Sets the object map.
     */
    void setMap(Map map) {
        this.map = map;
    }

    /**
     * Sets the result list.
     */
    void setList(List list) {
        this.list = list;
    }

    public void setMovableConnectors(Set movableConnectors) {
        this.movableConnectors = movableConnectors;
    }

    public Set getMovableConnectors() {
        return movableConnectors;
    }
}
