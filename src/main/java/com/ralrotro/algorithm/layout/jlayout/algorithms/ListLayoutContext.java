/*
 * Context object that holds a raw list of items for a layout step; the list starts as null.
 */
package com.ralrotro.algorithm.layout.jlayout.algorithms;

import java.util.List;

@SuppressWarnings({"rawtypes"})
public class ListLayoutContext extends AlgorithmResult {

    private List items = null;

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }
}
