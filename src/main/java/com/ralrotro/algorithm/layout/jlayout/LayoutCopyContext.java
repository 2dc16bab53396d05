package com.ralrotro.algorithm.layout.jlayout;

import com.ralrotro.algorithm.layout.jlayout.algorithms.DrawingLayoutContext;

import java.util.Map;

/**
 * Input for applying copy to graph.
 */
public class LayoutCopyContext extends DrawingLayoutContext {
    /**
     * Maps original graph objects to their copies. LayoutResultApplier looks up every node,
     * connector and edge of the graph in this map.
     */
    private Map map;

    /**
     * Returns the map from graph objects to their copies.
     */
    public Map getMap() {
        return map;
    }

    /**
     * Sets the map from graph objects to their copies.
     */
    void setMap(Map map) {
        this.map = map;
    }
}
