package com.ralrotro.algorithm.layout.jlayout.util.graph.algorithm;

import com.ralrotro.algorithm.layout.jlayout.algorithms.AlgorithmResult;

/**
 * This class is a wrapper for boolean flag 
 * reported as a result of an algorithm.
 * 
 */
public class FlagResult extends AlgorithmResult {

    /**
     * The flag stays false until setFlag is called. setFlag is package-private, so only this
     * package sets it.
     */
    private boolean flag = false;
    
    public boolean getFlag(){
        return flag;
    }
    
    void setFlag(boolean b){
        this.flag = b;
        
    }
}
