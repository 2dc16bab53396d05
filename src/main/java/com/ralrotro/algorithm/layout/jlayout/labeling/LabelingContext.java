package com.ralrotro.algorithm.layout.jlayout.labeling;

import java.util.List;

/**
 * Defines the algorithm context.
 */
public class LabelingContext extends LabelAttributeStore
   {
   
   // The labels list.
   private List labels;

   
   /**
    * Creates a new labeling context.
    */
   public LabelingContext()
      {
      super();
      }
   
   
   /**
    * Sets the list of labels.
    * 
    * @param labels the list of labels.
    */
   public void setLabels(List labels)
      {
      // The list is kept by reference, so later changes by the caller show up here.
      this.labels = labels;
      }
   
   
   /**
    * Gets the list of labels to be laid out.
    * 
    * @return   the labels list.
    */
   List getLabels()
      {
      return labels;
      }
   }
