package com.ralrotro.algorithm.layout.jlayout.labeling;

import com.ralrotro.drawing.TSLabel;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Contains option settings for the Labeling.
 */
public class LabelingOptions extends LabelAttributeStore
   {

   // Indicates whether we should also run labeling on nested graphs.
   private boolean includeNested = false;
   // Indicates whether we should position node labels.
   private boolean includeNodeLabels = true;
   // Indicates whether we should position edge labels.
   private boolean includeEdgeLabels = true;
   // Indicates whether we should position connector labels.
   private boolean includeConnectorLabels = true;
   // Indicates labels we should not touch.
   private List ignoredLabels = Collections.EMPTY_LIST;
   // Additional labels we should not touch, marked one label at a time.
   private Set ignoredLabelSet = new HashSet();


   /**
    * Constructor that takes no arguments.
    */
   public LabelingOptions()
      {
      super();
      }
   
   
   public void setIncludeNested(boolean includeNested)
      {
      this.includeNested = includeNested;
      }
   
   
   public void setIncludeNodeLabels(boolean includeNodeLabels)
      {
      this.includeNodeLabels = includeNodeLabels;
      }
   
   
   public void setIncludeEdgeLabels(boolean includeEdgeLabels)
      {
      this.includeEdgeLabels = includeEdgeLabels;
      }
   
   
   public void setIncludeConnectorLabels(boolean includeConnectorLabels)
      {
      this.includeConnectorLabels = includeConnectorLabels;
      }

   /**
    * The list is stored as given, not copied. It must not be null, because LabelCollectingStep
    * builds a HashSet from it.
    */
   public void setIgnoredLabels(List labels)
      {
      ignoredLabels = labels;
      }

   /**
    * The last call for a label wins. Adding a label twice has no further effect, and removing an
    * absent label does nothing.
    */
   public void setIgnored(TSLabel label, boolean fixed)
      {
      if (fixed)
         {
         ignoredLabelSet.add(label);
         }
      else
         {
         ignoredLabelSet.remove(label);
         }
      }

   
   
   /**
    * Get the setting for "include nested labels".
    * 
    * @return true if nested labels should also be positioned.
    */
   boolean isIncludeNested()
      {
      return includeNested;
      }
   
   
   /**
    * Get the setting for "include node labels".
    * 
    * @return true if node labels should be positioned.
    */
   boolean isIncludeNodeLabels()
      {
      return includeNodeLabels;
      }
   
   
   /**
    * Get the setting for "include edge labels".
    * 
    * @return true if edge labels should be positioned.
    */
   boolean isIncludeEdgeLabels()
      {
      return includeEdgeLabels;
      }
   
   
   /**
    * Get the setting for "include connector labels".
    * 
    * @return true if connector labels should be positioned.
    */
   boolean isIncludeConnectorLabels()
      {
      return includeConnectorLabels;
      }
   
   
   /**
    * Gets the list of ignored labels.
    *
    * @return   a list of labels we should not touch.
    */
   List getIgnoredLabels()
      {
      return ignoredLabels;
      }

   /**
    * This checks only the per-label set, not the ignoredLabels list, so callers must check both.
    */
   boolean isIgnored(TSLabel label)
      {
      return ignoredLabelSet.contains(label);
      }
   }
