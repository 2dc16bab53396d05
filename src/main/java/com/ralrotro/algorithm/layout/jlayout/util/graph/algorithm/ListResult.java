package com.ralrotro.algorithm.layout.jlayout.util.graph.algorithm;

import com.ralrotro.algorithm.layout.jlayout.algorithms.AlgorithmResult;

import java.util.List;

/**
 * This class is a wrapper for result list 
 * reported as a result of an algorithm.
 * 
 */
public class ListResult extends AlgorithmResult {
    
    /**
     * The list is null until setList is called, and setList is package-private.
     */
    private List list = null;
    
    public List getList(){
            return list;
        }
        
        void setList(List list){
            this.list = list;
            
        }
    
}
