package com.ralrotro.algorithm.layout.jlayout.orthogonal.comblabeling;

import com.ralrotro.algorithm.layout.jlayout.routing.util.OrientedSegment;
import com.ralrotro.drawing.TSPEdge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a group of parallel wrappers. These wrappers have the same endpoints.
 */
class
  LabelComb
{
  /**
   * List of wrappers in this comb.
   */
  private List wrappers;
  
  /**
   * The point index of the track, or -1. 
   */
  private int track;
  /**
   * The intersection of the track segments' ranges; infinite on both sides while no track is set.
   */
  private double lowerBound;
  private double upperBound;

  /**
   * Creates a comb.
   */
  public LabelComb()
  {
    wrappers = new ArrayList();
    track = -1;  
    lowerBound = Double.NEGATIVE_INFINITY;
    upperBound = Double.POSITIVE_INFINITY;
  }
  
  /**
   * Sorts the wrappers in the comb by the fixed position of their first segment.
   */
  public void sortWrappers()
  {
    // Equal positions compare as 0, and Collections.sort is stable, so ties keep insertion order.
    Collections.sort(wrappers, new Comparator()
    {
      public int compare(Object o1, Object o2)
      {
        CombEdge wrapper1 = (CombEdge)o1;
        CombEdge wrapper2 = (CombEdge)o2;
        
        double position1 = wrapper1.pointAt(0).getFixedPos();
        double position2 = wrapper2.pointAt(0).getFixedPos(); 
        
        int result = 0;
        if(position1 < position2)
          result = -1;
        else if(position1 > position2)
          result = 1;

        return result;
      }
    });
  }
  
  /**
   * Returns the number of points on the wrappers of this comb.
   */
  public int labelCount()
  {
    // By CombEdge.equals all wrappers of a comb have the same segment count, so the first stands
    // for all.
    return getFirst().pointCount();
  }
  
  /**
   * Returns a boolean indicating whether there is a point at the parameter index.
   */
  public boolean hasPointAt(int index)
  {
    // Reads only the first wrapper; equal wrappers share the direction at each index.
    return getFirst().isPointSet(index);
  }
  
  /**
   * Adds a wrapper to the comb.
   */
  public void addWrapper(CombEdge wrapper)
  {
    wrappers.add(wrapper);
  }
  
  /**
   * Returns the wrappers belonging to the comb.
   */
  public List getWrappers()
  {
    return wrappers;
  }

  /**
   * Returns the first wrapper in the comb.
   */
  public CombEdge getFirst()
  {
    // Throws on an empty comb; groupIntoCombs keeps only combs with two or more wrappers.
    return (CombEdge)wrappers.get(0);
  }
  
  /**
   * Returns the labels associated with this comb.
   */
  public List getAllLabels()
  {
    // A new list on each call, in wrapper order.
    List allLabels = new ArrayList();
    
    Iterator wrappersIt = wrappers.iterator();
    while(wrappersIt.hasNext())
    {
      CombEdge wrapper = (CombEdge)wrappersIt.next();
      allLabels.addAll(wrapper.getLabels());
    }
    
    return allLabels;
  }
  
  /**
   * Returns the oriented segments on the wrappers at the parameter index.
   */
  public List pointsAt(int index)
  {
    List pointsAt = new ArrayList();
    Iterator wrappersIt = wrappers.iterator();
    while(wrappersIt.hasNext())
    {
      CombEdge wrapper = (CombEdge)wrappersIt.next();
      // Each segment is read in that wrapper's own orientation.
      pointsAt.add(wrapper.pointAt(index));
    }

    return pointsAt;
  }
  
  /**
   * Sets the point index of the track.
   */
  public void setTrack(int track)
  {
    this.track = track;
  }

  /**
   * Returns the track for this comb.
   */
  public int getTrack()
  {
    return track;
  }
  
  /**
   * Compute the upper and lower bounds for the track, if there is one. The
   * upper and lower bounds are derived from the positions of the track
   * segments.
   */
  public void updateBounds()
  {
    lowerBound = Double.NEGATIVE_INFINITY;
    upperBound = Double.POSITIVE_INFINITY;
    
    // chooseTrack only picks a track whose ranges overlap, so lowerBound <= upperBound whenever a
    // track is set.
    if(track != -1)
    {
      List pointsList = pointsAt(track);
      Iterator pointsIt = pointsList.iterator();
      while(pointsIt.hasNext())
      {
        OrientedSegment point = (OrientedSegment)pointsIt.next();
        lowerBound = Math.max(lowerBound, point.getMinPos());
        upperBound = Math.min(upperBound, point.getMaxPos());
      }
    }
  }
  
  /**
   * Returns the lower bound for the track of this comb. 
   */
  public double getLowerBound()
  {
    return lowerBound;
  }
  
  /**
   * Returns the upper bound for the track of this comb. 
   */
  public double getUpperBound()
  {
    return upperBound;
  }
  
  /**
   * Returns the maximum left boundary of all the wrappers for the track.
   * Returns negative infinity if there is no track.
   */
  public double maxPosition()
  {
    double maxPosition = Double.NEGATIVE_INFINITY;
    
    if(track != -1)
    {
      Iterator wrappersIt = wrappers.iterator();
      while(wrappersIt.hasNext())
      {
        CombEdge wrapper = (CombEdge)wrappersIt.next();
        // Needs the cached path edges, so this is valid only after onRoutingFinished.
        TSPEdge pathEdge = wrapper.pathEdgeAt(track, true);
        maxPosition = Math.max(maxPosition, wrapper.leftBound(pathEdge));
      }    
    }
    
    return maxPosition;
  }
}
