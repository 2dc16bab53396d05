package com.ralrotro.algorithm.layout.jlayout.labeling;

import com.ralrotro.algorithm.layout.jlayout.algorithms.DrawingLayoutContext;
import com.ralrotro.drawing.TSConnectorLabel;
import com.ralrotro.drawing.TSEdgeLabel;
import com.ralrotro.drawing.TSLabel;
import com.ralrotro.drawing.TSNodeLabel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Store all properties on labels.
 */
public class LabelAttributeStore extends DrawingLayoutContext
    {
    // The desired orientation of a node label.
    private Map nodeOrientations = new HashMap();
    // The desired region of a node label.
    private Map nodeRegions = new HashMap();
    // The desired location of a node label.
    private Map nodeLocations = new HashMap();
    // The desired side of an edge label.
    private Map edgeAssociations = new HashMap();
    // The desired region of a edge label.
    private Map edgeRegions = new HashMap();
    // The desired region of a connector label.
    private Map connectorRegions = new HashMap();
    // Indicates whether the labels are fixed.
    private boolean fixed = false;



   /**
    * Creates a new labeling attribute store with no attributes set and non-fixed
    * labels.
    */
   public LabelAttributeStore()
      {
      super();
      }

   
   /**
    * Sets whether or not the labels are fixed.
    * 
    * @param fixed  whether the labels are fixed.
    */
   public void setFixed(boolean fixed)
      {
      this.fixed = fixed;
      }


   /**
    * Sets the desired region for the given label.
    * 
    * @param label  the label to store the region for.
    * @param region the region.
    */
   public void setNodeRegion(TSNodeLabel label, int region)
      {
      // Values are boxed because the maps are untyped. Storing again for the same label replaces
      // the earlier value.
      nodeRegions.put(label, new Integer(region));
      }
   

   /**
    * Sets the desired modifier position for the label.
    *
    * @param label the label to store the location for.
    * @param location the modifier position.
    */
   public void setNodeLocation(TSNodeLabel label, int location)
      {
      nodeLocations.put(label, new Integer(location));
      }
   
   
   /**
    * Sets the orientation for the label.
    *
    * @param label the label to store the orientation for.
    * @param orientation the orientation.
    */
   public void setNodeOrientation(TSNodeLabel label, int orientation)
      {
      nodeOrientations.put(label, new Integer(orientation));
      }

   
   /**
    * Sets the desired edge association for the label.
    *
    * @param label the label to store the association for.
    * @param association the edge association.
    */
   public void setEdgeAssociation(TSEdgeLabel label, int association)
      {
      edgeAssociations.put(label, new Integer(association));
      }
   

   /**
    * Sets the desired region for the label.
    *
    * @param label  the label to store the region for.
    * @param region the region.
    */
   public void setEdgeRegion(TSEdgeLabel label, int region)
      {
      edgeRegions.put(label, new Integer(region));
      }
   

   /**
    * Sets the desired region for the label.
    *
    * @param label  the label to store the region for.
    * @param region the region.
    */
   public void setConnectorRegion(TSConnectorLabel label, int region)
      {
      connectorRegions.put(label, new Integer(region));
      }

   
   /**
    * Indicates whether or not the labels are fixed.
    * 
    * @return <code>true</code> to indicate labels are fixed.
    */
   boolean isFixed()
      {
      return fixed;
      }
   
   
   /**
    * Gets the desired edge association for the given label.
    * 
    * @param label the label to retrieve the value for.
    * @return the desired edge association.
    */
   int getEdgeAssociation(TSEdgeLabel label)
      {
      // A label with no stored value gives null, and unboxing it throws NullPointerException.
      // Every label read here must have been set first.
      Object data = edgeAssociations.get(label);
      int association = ((Integer)data).intValue();
      return association;
      }
   

   /**
    * Gets the desired region for the given label.
    * 
    * @param label the label to retrieve the value for.
    * @return the desired region.
    */
   int getEdgeRegion(TSEdgeLabel label)
      {
      Object data = edgeRegions.get(label);
      int region = ((Integer)data).intValue();
      return region;
      }
   

   /**
    * Gets the desired orientation for the label.
    * 
    * @param label the label to retrieve the value for.
    * @return the desired orientation.
    */
   int getNodeOrientation(TSNodeLabel label)
      {
      Object data = nodeOrientations.get(label);
      int orientation = ((Integer)data).intValue();
      return orientation;
      }
   

   /**
    * Gets the desired region for the label.
    *
    * @param label the label to retrieve the value for.
    * @return the desired region.
    */
   int getNodeRegion(TSNodeLabel label)
      {
      // Attempt to detect custom orientations.
      int orientation = getNodeOrientation(label);
      // Only the returned value is adjusted; the stored region stays unchanged.
      Object data = nodeRegions.get(label);
      int region = ((Integer)data).intValue();
      // Region 5 with orientation 1 is reported as 4. Region 0 or 1 with orientation 0 is also
      // reported as 4.
      if ((region == 5) && (orientation == 1))
         {
         region = 4;
         }
      else if (((region == 0) || (region == 1))
         && (orientation == 0))
         {
         region = 4;
         }
      return region;
      }


   /**
    * Gets the desired modifier position for the label.
    *
    * @param label  the label to retrieve the value for.
    * @return       the desired location.
    */
   int getNodeLocation(TSNodeLabel label)
      {
      // Attempt to detect custom anchor points.
      int region = getNodeRegion(label);
      // The check uses the adjusted region. For example, stored region 0 with orientation 0 reads
      // as region 4, so location 0 stays 0 instead of becoming 3.
      Object data = nodeLocations.get(label);
      int location = ((Integer)data).intValue();
      // Location 0 or 2 with region 0 or 1 becomes 3. Location 4 or 5 with region 2 or 3 also
      // becomes 3.
      if (((location == 0) ||
         (location == 2)) &&
         ((region == 0) ||
         (region == 1)))
         {
         location = 3;
         }
      else if (((location == 4) ||
              (location == 5)) &&
         ((region == 2) ||
         (region == 3)))
         {
         location = 3;
         }
      return location;
      }


   /**
    * Gets the desired region for the label.
    *
    * @param label the label to retrieve the value for.
    * @return the desired region.
    */
   int getConnectorRegion(TSConnectorLabel label)
      {
      Object data = connectorRegions.get(label);
      int region = ((Integer)data).intValue();
      return region;
      }
   

   /**
    * Copies all attributes from the given algorithm context for the given set of
    * labels.
    * 
    * @param source the source attribute store.
    * @param labels the labels.
    */
   void copyAttributes(LabelAttributeStore source, List labels)
      {
      // Iterate through the elements and set all attributes.
      Iterator iter = labels.iterator();
      // The source getters return adjusted values, so the copy holds them. Adjusted values map to
      // themselves (region 4 and location 3 are never remapped), so copying again yields the same
      // values. The fixed flag is not copied.
      while (iter.hasNext())
         {
         // Labels of any other TSLabel type are skipped.
         TSLabel label = (TSLabel)iter.next();
         if (label instanceof TSNodeLabel)
            {
            TSNodeLabel nodeLabel = (TSNodeLabel)label;
            // The source needs an orientation entry even to read the region, because getNodeRegion
            // reads the orientation.
            setNodeOrientation(nodeLabel, source.getNodeOrientation(nodeLabel));
            setNodeRegion(nodeLabel, source.getNodeRegion(nodeLabel));
            setNodeLocation(nodeLabel, source.getNodeLocation(nodeLabel));
            }
         else if (label instanceof TSEdgeLabel)
            {
            TSEdgeLabel edgeLabel = (TSEdgeLabel)label;
            setEdgeAssociation(edgeLabel, source.getEdgeAssociation(edgeLabel));
            setEdgeRegion(edgeLabel, source.getEdgeRegion(edgeLabel));
            }
         else if (label instanceof TSConnectorLabel)
            {
            TSConnectorLabel connectorLabel = (TSConnectorLabel)label;
            setConnectorRegion(connectorLabel, source.getConnectorRegion(connectorLabel));
            }
         }
      }
   }
