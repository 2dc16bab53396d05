package com.ralrotro.algorithm.layout.jlayout.routing.orthogonal;

import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingSegment;
import com.ralrotro.util.TSSystem;

/**
 * <code>RouteSegment</code> is an object used to hold the information for one
 * segment used by the routers.
 *
 */
public class RouteSegment implements Comparable
{
   /**
    * Start coordinate of the segment.
    */
   public double startCoord;

   /**
    * End coordinate of the segment.
    */
   public double endCoord;

   /**
    * The parent of this segment if any.
    */
   public RouteSegment parent;

   /**
    * The terminal event used to compute this segment.
    */
   public SweepEvent terminal;

   /**
    * Path data structure.
    */
   public ScanEvent pathInfo;

   /**
    * The left region used to creaate this segment if any.
    */
   public RoutingSegment leftRegion;

   /**
    * The right region used to create this segment if any.
    */
   public RoutingSegment rightRegion;

   /**
    * The structural level for the segment.
    */
   public int level;

   /**
    * The index of the segment.
    */
   public int index;

   /**
    * The order in which segments are created.
    */
   public int order;

   /**
    * The track state bit-mask.
    */
   public int state;

   /**
    * The track offset bounds.
    */
   public PortBounds track;

   /**
    * Compares this segment with its parameter.
    * Returns 0 if they are equal, -1 if this segement was created before the
    * parameter, or 1 if this segment was created after the parameter.
    *
    * @param _obj The segment compared to this one.
    * @return 0 if they are equal, -1 if this segement was created before the
    *         parameter, or 1 if this segment was created after the parameter.
    */
   public int compareTo(Object _obj)
   {
      // Orders segments only by creation order. Any object that is not a RouteSegment throws
      // ClassCastException.
      RouteSegment seg = (RouteSegment) _obj;
      int result = 0;

      // The identity check comes first, so comparing a segment with itself returns 0 without
      // reaching the assertion. Two distinct segments with the same order assert and return 0.
      if (seg == this)
      {
         result = 0;
      }
      else if (order < seg.order)
      {
         result = -1;
      }
      else if (order > seg.order)
      {
         result = 1;
      }
      else
      {
         // Impossible.
         TSSystem.tsAssert(false);
      }

      return result;
   }
}
