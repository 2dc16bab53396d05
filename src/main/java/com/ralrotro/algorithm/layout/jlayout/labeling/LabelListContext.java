package com.ralrotro.algorithm.layout.jlayout.labeling;

import com.ralrotro.drawing.TSLabel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Internal labeling context that also stores a list of positions for each label.
 */
class LabelListContext extends LabelingContext
   {
   
   // The map to store the list of positions of each label.
   private Map labelLists;

   
   /**
    * Creates a new labeling context.
    */
   public LabelListContext()
      {
      super();
      // The map starts empty, so getLabelList returns null until putLabelList is called for a
      // label.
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
      // A second put for the same label replaces the earlier list.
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
