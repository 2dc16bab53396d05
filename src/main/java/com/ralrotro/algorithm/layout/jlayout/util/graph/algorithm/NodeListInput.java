package com.ralrotro.algorithm.layout.jlayout.util.graph.algorithm;

import com.ralrotro.algorithm.layout.jlayout.algorithms.GraphLayoutContext;

import java.util.List;

/**
 * This class is a wrapper for a list 
 * provided to an algorithm as input.
 * 
 */
public class NodeListInput extends GraphLayoutContext {
    
    private List list;
    
    public void setList(List list){
        this.list = list;
    }
    
    /**
     * This getter is package-private. GreedyOrdering reads the list and treats every element as a
     * TSEdge.
     */
    List getList(){
        return list;
    }
    
}
