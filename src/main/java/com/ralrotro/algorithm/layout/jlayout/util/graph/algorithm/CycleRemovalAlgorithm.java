package com.ralrotro.algorithm.layout.jlayout.util.graph.algorithm;

import com.ralrotro.algorithm.layout.jlayout.algorithms.GraphLayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;

/**
 * This algorithm runs the ReversedEdgeFinder algorithm on its own context
 * and reports the boolean flag of that algorithm's result as a FlagResult.
 */
public class CycleRemovalAlgorithm extends GraphLayoutAlgorithm {
    
    protected void run() {
        
        // The finder runs on this algorithm's own context, and its result must be a
        // ReversedEdgeResult.
        LayoutAlgorithm algo = new ReversedEdgeFinder();
        algo.setContext(getContext());
        algo.execute();
        
        // Only the flag is passed on, and the rest of the finder's result is dropped.
        FlagResult result = new FlagResult();
        result.setFlag(((ReversedEdgeResult) algo.getResult()).getFlag());
        setResult(result);
        
    } // end of run()
    
} // end of class
