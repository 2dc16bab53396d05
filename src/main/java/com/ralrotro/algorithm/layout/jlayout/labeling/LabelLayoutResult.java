package com.ralrotro.algorithm.layout.jlayout.labeling;

import com.ralrotro.algorithm.layout.jlayout.algorithms.AlgorithmResult;
import com.ralrotro.drawing.TSLabel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Used to store the different label locations.
 */
class LabelLayoutResult extends AlgorithmResult
   {
    // The map to store the list of positions of each label.
    private Map labelLists;

    /**
     * Creates a new labeling result.
     */
    public LabelLayoutResult()
       {
       super();
       // The map starts empty, and getLabelList returns null for a label that was never put.
       labelLists = new HashMap();
       }
    
    
    /**
     * Sets the list of positions for the given label.
     * 
     * @param label the label to store the positions for.
     * @param positions a list of positions.
     */
    public void putLabelList(TSLabel label, List positions)
       {
       // A second put for the same label replaces the earlier list, which is stored as given.
       labelLists.put(label, positions);
       }
    
    
    /**
     * Gets the list of positions for the given label.
     * 
     * @param label the label to retrieve the positions for.
     * @return   the list of positions.
     */
    public List getLabelList(TSLabel label)
       {
       return (List)labelLists.get(label);
       }
   }
