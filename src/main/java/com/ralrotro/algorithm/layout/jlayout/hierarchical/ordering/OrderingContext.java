package com.ralrotro.algorithm.layout.jlayout.hierarchical.ordering;

import com.ralrotro.algorithm.layout.jlayout.hierarchical.LayoutState;

/**
 * Context of the ordering stage.
 */
public class OrderingContext
     extends LayoutState {
    
} // class OrderingContext
