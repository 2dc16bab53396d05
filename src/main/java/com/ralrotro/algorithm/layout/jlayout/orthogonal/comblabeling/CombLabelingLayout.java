package com.ralrotro.algorithm.layout.jlayout.orthogonal.comblabeling;

import com.ralrotro.algorithm.layout.jlayout.routing.RoutingListener;
import com.ralrotro.algorithm.layout.jlayout.routing.orthogonal.OrthogonalRoutingEdge;
import com.ralrotro.algorithm.layout.jlayout.routing.separation.SeparationContext;
import com.ralrotro.algorithm.layout.jlayout.routing.util.OrientedSegment;
import com.ralrotro.algorithm.layout.jlayout.routing.util.Direction;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingConstraint;
import com.ralrotro.algorithm.layout.jlayout.util.WeightedConstraint;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSEdgeLabel;
import com.ralrotro.drawing.TSGEdge;
import com.ralrotro.drawing.TSLabel;
import com.ralrotro.drawing.TSPEdge;
import com.ralrotro.graph.TSEdge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Places edge labels on groups of parallel orthogonal paths (combs) and produces
 * the constraints that keep enough room for those labels.
 */
public class
  CombLabelingLayout
  extends RoutingListener
{
  /**
   * The segment wrappers.
   */
  private List wrappers;

  /**
   * Maps segment wrappers by their oriented segments.
   */
  private Map wrapperByPoint;

  /**
   * From oriented segments back to their underlying nodes, for the path ends.
   */
  private Map nodeByPoint;

  /**
   * The label combs.
   */
  private List combs;

  /**
   * The default spacing between labels on the same segment.
   */
  private double labelSpacing = 10;

  /**
   * When the tallest label on a segment exceeds this height, the height is
   * recorded on the segment and later used as the preferred length of the
   * corresponding path edge.
   */
  private double gapLimit = 12;

  /**
   * The constraints added by this layout, passed to the separation context.
   */
  private List constraints;
  
  /**
   * Labels placed by this class.
   */
  private List placedLabels = new ArrayList();
  
  /**
   * The converted constraints whose forward flag is set. This is a list of
   * {@link WeightedConstraint}s.
   */
  private List tightConstraints = new ArrayList();

  /**
   * The other converted constraints. This is a list of {@link WeightedConstraint}s.
   */
  private List looseConstraints = new ArrayList();

  /**
   * Preferred edge lengths. The values are doubles, and the keys are path edges.
   */
  private Map preferredLengths = new HashMap();

  /**
   * Positions computed for the constraint ends that are not oriented segments.
   * The values are doubles.
   */
  private Map positions = new HashMap();

  /**
   * Creates the layout with the given gap limit.
   */
  public CombLabelingLayout(double gapLimit)
  {
    this.gapLimit = gapLimit;
  }
  
  /**
   * Groups the routed paths into combs, assigns their labels to segments and
   * passes the resulting constraints to the separation context.
   */
  public void onEdgesRouted(List paths, SeparationContext context)
  {
    // Rebuilt on every routing pass. onRoutingFinished reads this same list, so it must run after
    // this method; before the first call the list is null.
    constraints = new ArrayList();
    initWrappers(paths);
    // Orientation must be settled before grouping. hashCode and equals depend on which end counts
    // as the start and on the corrected direction codes, so a wrapper reversed after it became a
    // map key would no longer be found.
    reverseWrappers();
    groupIntoCombs();

    Iterator combsIt = combs.iterator();
    while(combsIt.hasNext())
    {
      LabelComb comb = (LabelComb)combsIt.next();
      placeComb(comb);
    }
    
    // The list handed over here is the same one later converted in buildConstraints and walked in
    // propagatePositions.
    context.addAllPaths(constraints);
  }
  
  /**
   * Implements the onRoutingFinished method of {@link RoutingListener}.
   */
  public void onRoutingFinished()
  {
    // Path edges must be cached first, because resolve, recordPreferredLengths and the label
    // placement all index into them.
    cacheWrapperEdges();
    buildConstraints();
    recordPreferredLengths();
    // Works on the raw routing constraints, where segments and comb connectors can still be told
    // apart by type.
    propagatePositions();
  }
  
  /**
   * Sets the centers of the labels of all combs.
   */
  public void placeCombLabels()
  {
    if(combs != null)
    {
      Iterator combsIt = combs.iterator();
      while(combsIt.hasNext())
      {
        LabelComb comb = (LabelComb)combsIt.next();
        // Same test as in placeComb, so each comb is placed the way its constraints were built.
        // Needs the path edges cached by onRoutingFinished.
        if((comb.labelCount() == 1) && (!comb.hasPointAt(0)))
          placeVerticalLabels(comb);
        else
          placeHorizontalLabels(comb);
      }
    }
  }
  
  /**
   * Returns a list containing the {@link TSEdgeLabel label}s that were placed.
   */
  public List getPlacedLabels()
  {
    return placedLabels;
  }

  /**
   * Returns the list of stronger constraints.
   */
  public List getTightConstraints()
  {
    return tightConstraints;
  }

  /**
   * Returns the list of other constraints.
   */
  public List getLooseConstraints()
  {
    return looseConstraints;
  }  

  /**
   * Returns a map containing preferred edge lengths. The values are doubles, and the
   * keys are path edges.
   */
  public Map getPreferredLengths()
  {
    return preferredLengths;
  }

  /**
   * Positions of the comb connector objects created in addCombConstraints, keyed by those objects.
   */
  public Map getPositions()
  {
    return positions;
  }  
  
  //-------------------------- Place the labels -----------------------------------
   
  /**
   * Fill the wrapper list and the wrapperByPoint map. The wrapperByPoint map indexes
   * the wrapper objects by their segments.
   */
  private void initWrappers(List paths)
  {
    wrappers = new ArrayList();
    wrapperByPoint = new HashMap();
    nodeByPoint = new HashMap();
    
    Iterator pathsIt = paths.iterator();
    while(pathsIt.hasNext())
    {
      OrthogonalRoutingEdge path = (OrthogonalRoutingEdge)pathsIt.next();
      CombEdge wrapper = new CombEdge(path);
      wrappers.add(wrapper);
      for(int i = 0; i < wrapper.pointCount(); i++)
      {
        // Every segment of the path maps to its wrapper; a segment shared by several paths maps to
        // the last wrapper put.
        wrapperByPoint.put(wrapper.pointAt(i), wrapper);
      }
      
      // Keys are the first and last segments in the path's own order, which reversal does not
      // change. For a one-segment path both keys are the same segment, and the target node
      // replaces the source node.
      nodeByPoint.put(path.path.getFirstSegment(), 
              ((TSEdge)path.getDrawingEdge()).getSourceNode());
      nodeByPoint.put(path.path.getLastSegment(), 
              ((TSEdge)path.getDrawingEdge()).getTargetNode());
    }
  }
  
  /**
   * Returns the wrapper of the path that contains the parameter oriented segment.
   */
  private CombEdge wrapperFor(OrientedSegment pathSegment)
  {
    return (CombEdge)wrapperByPoint.get(pathSegment);
  }
  
  /**
   * Returns the node underlying the oriented segment. This only 
   * works for segments that end in source / target nodes.
   */
  private TSDNode nodeFor(OrientedSegment pathSegment)
  {
    return (TSDNode)nodeByPoint.get(pathSegment);
  }  
  
  /**
   * Reverses wrappers so that equal paths get the same orientation: by endpoint id
   * when the endpoints differ, otherwise by the end directions and then by the
   * turn balance.
   */
  private void reverseWrappers()
  {
    Iterator wrappersIt = wrappers.iterator();
    while(wrappersIt.hasNext())
    {
      CombEdge wrapper = (CombEdge)wrappersIt.next();
      OrientedSegment first = wrapper.getStart();
      OrientedSegment last = wrapper.getEnd();

      // Different endpoints: order by id.
      if(first != last)
      {
        // Putting the lower id first makes all paths between the same two end segments start at
        // the same one.
        if(first.getId() > last.getId())
          wrapper.reverse();
      }
      
      // Same endpoint: the orientation depends on the end directions.
      else
      {
        // Only reached while the wrapper is still unreversed, so pointAt reads the path in its own
        // order.
        int first2 = wrapper.pointAt(0).getDirection().getCode();
        int last2 = Direction.reverseCode(wrapper.pointAt(wrapper.pointCount()-1)
          .getDirection().getCode());

        if(last2 < first2)
          wrapper.reverse();          
        
        // Where the direction codes are the same, use the balance of turns.
        else if(last2 == first2)
        {
          // Used only when the end directions tie. turnBalance throws if two consecutive segments
          // do not form a turn.
          if(wrapper.turnBalance() < 0)
            wrapper.reverse();   
        }
      }
    }
  }
  
  /**
   * Groups equal wrappers into combs and drops combs with a single wrapper.
   */
  private void groupIntoCombs()
  {
    Map map = new HashMap();
    
    Iterator wrappersIt = wrappers.iterator();
    while(wrappersIt.hasNext())
    {
      CombEdge wrapper = (CombEdge)wrappersIt.next();
      // The lookup goes through CombEdge.equals and hashCode: same end segments, same segment
      // count and same corrected directions.
      LabelComb comb = (LabelComb)map.get(wrapper);
      if(comb == null)
      {
        comb = new LabelComb();
        map.put(wrapper, comb);
      }
      comb.addWrapper(wrapper);
    }
    
    combs = new ArrayList(map.values());
    
    // Remove elements with size 1.
    Iterator it = combs.iterator();
    while(it.hasNext())
    {
      LabelComb comb = (LabelComb)it.next();
      // Only combs of two or more parallel paths remain, which keeps getFirst valid for every comb
      // used later.
      if(comb.getWrappers().size() == 1)
        it.remove();
    }
  }
  
  /**
   * Top level method for taking care of labels.
   */
  private void placeComb(LabelComb comb)
  {
    // Combs with a single unset point are treated separately.
    if((comb.labelCount() == 1) && (!comb.hasPointAt(0)))
    {
      // The paths are one non-vertical segment with no set point to carry labels, so the labels
      // are stacked along that segment instead.
      placeSingleComb(comb);
      return;
    }

    chooseTrack(comb);

    Iterator wrappersIt = comb.getWrappers().iterator();
    while(wrappersIt.hasNext())
    {
      CombEdge wrapper = (CombEdge)wrappersIt.next();
      placeLabels(wrapper, comb);
    }

    addCombConstraints(comb);
  }
  
  /**
   * Handles combs whose wrappers consist of a single unset point: adds one
   * constraint that keeps the segment long enough for all labels stacked on it.
   */
  private void placeSingleComb(LabelComb comb)
  {
    // The single segment of the first wrapper.
    OrientedSegment segment = comb.getFirst().pointAt(0);

    // The labels stacked along the segment.
    List labels = comb.getAllLabels();
    if(labels.isEmpty())
      return;
    
    double totalHeight = totalHeight(labels);

    // The room needed is the summed label heights plus one spacing per gap, counting both ends.
    // Labels 12 and 8 high with spacing 10 need 20 + 10 * 3 = 50. Unlike the comb constraints, the
    // last argument is false.
    constraints.add(new RoutingConstraint(segment.getMinConnection(),
      segment.getMaxConnection(), segment.getMaxPos() - segment.getMinPos(),
      totalHeight + labelSpacing * (labels.size() + 1), false));
  }
  
  /**
   * Chooses the point of the comb that gets the labels: the inner set point with the
   * largest common free span, or else one of the set end points.
   */
  private void chooseTrack(LabelComb comb)
  {
    // Try the inner points first.
    double bestSpan = -1;
    // Only inner points set on the first wrapper are tried; equal wrappers share the direction at
    // each index. A later point wins only with a strictly larger span.
    for(int i = 1; i < comb.labelCount() - 1; i++)
    {
      if(comb.hasPointAt(i))
      {
        List freeSpans = comb.pointsAt(i);
        double span = freeSpan(freeSpans);
        // freeSpan returns -1 for disjoint ranges, which never beats the starting -1, so such
        // points are never chosen; a zero-length overlap still is.
        if(span > bestSpan)
        {
          comb.setTrack(i);
          bestSpan = span;
        }
      }
    }

    // Then try the ends if nothing was found.
    if(bestSpan == -1)
    {
      // The ends are tried only when no inner point qualified. The last end replaces the first
      // only with a strictly larger span, and if neither qualifies the track stays -1.
      if(comb.hasPointAt(0))
      {
        double span = freeSpan(comb.pointsAt(0));
        if(span > bestSpan)
        {
          comb.setTrack(0);
          bestSpan = span;
        }
      }

      if(comb.hasPointAt(comb.labelCount() - 1))
      {
        double span = freeSpan(comb.pointsAt(comb.labelCount() - 1));
        if(span > bestSpan)
        {
          comb.setTrack(comb.labelCount() - 1);
          bestSpan = span;
        }
      }
    }

    // Record the bounds of the track.
    comb.updateBounds();
  }
  
  /**
   * Returns the length of the intersection of the ranges of the given oriented
   * segments, or -1 if there is no free space.
   */
  private double freeSpan(List sameFixedsList)
  {
    // An empty list would give an infinite span; callers pass one segment per wrapper, so there
    // are at least two.
    double lower = Double.NEGATIVE_INFINITY;
    double upper = Double.POSITIVE_INFINITY;
    
    Iterator pointsIt = sameFixedsList.iterator();
    while(pointsIt.hasNext())
    {
      OrientedSegment point = (OrientedSegment)pointsIt.next();
      lower = Math.max(lower, point.getMinPos());
      upper = Math.min(upper, point.getMaxPos());
    }
    
    // Check if there is no free space. Otherwise return the difference.
    double freeSpan = -1.;
    // Ranges [0, 50] and [20, 80] give 30; [0, 10] and [20, 30] give -1.
    if(lower <= upper)
      freeSpan = upper - lower;

    return freeSpan;
  }
  
  /**
   * Assigns each label of the wrapper to one of its points.
   */
  private void placeLabels(CombEdge wrapper, LabelComb comb)
  {
    // First determine the positions.
    shiftPositions(wrapper, comb);

    // The first label of every wrapper goes to the track, so maxWidthOf, which reads the same
    // first labels, sizes the track.
    boolean first = true;
    Iterator labelIt = wrapper.getLabels().iterator();
    while(labelIt.hasNext())
    {
      TSEdgeLabel label = (TSEdgeLabel)labelIt.next();
      int labelIndex = -1;
      if(first && (comb.getTrack() != -1))
        labelIndex = comb.getTrack();
      else
      {
        double longest = Double.NEGATIVE_INFINITY;
        // Other labels go to the inner set point with the most free length left, which spreads
        // repeated labels over the segments.
        for(int i = 1; i < wrapper.pointCount() - 1; i++)
        {
          if(wrapper.isPointSet(i) && (wrapper.getPosition(i) > longest))
          {
            longest = wrapper.getPosition(i);
            labelIndex = i;
          }
        }
        
        // Also it's OK to look at the ends in this case.
        if(labelIndex == -1)
        {
          // The ends count only when no inner point is set; the last end wins only with more free
          // length than the first.
          if(wrapper.isPointSet(0))
          {
            longest = wrapper.getPosition(0);
            labelIndex = 0;
          }
          if((wrapper.pointCount() > 1) && 
            wrapper.isPointSet(wrapper.pointCount() - 1) &&
            (wrapper.getPosition(wrapper.pointCount() - 1) > longest))
          {
            labelIndex = wrapper.pointCount() - 1;
          }        
        }
      }

      wrapper.addLabel(labelIndex, label);
      // Consumes the label's width plus one spacing: 100 free, a label 30 wide and spacing 10
      // leave 60.
      wrapper.setPosition(labelIndex, wrapper.getPosition(labelIndex) - 
        label.getWidth() - labelSpacing);
      
      // Only the first label goes to the track; the rest go to the longest point.
      first = false;
    }
  }
  
  /**
   * Initializes the free length at each set point of the wrapper.
   */
  private void shiftPositions(CombEdge wrapper, LabelComb comb)
  {
    for(int i = 0; i < wrapper.pointCount(); i++)
    {
      if(wrapper.isPointSet(i))
      {
        // For the track, the usable range starts at the comb's common lower bound, so all track
        // labels begin at the same place.
        OrientedSegment point = wrapper.pointAt(i);
        
        // In the case of the track, begin at the upper bound and shift down.
        if(comb.getTrack() == i)
          wrapper.setPosition(i, point.getMaxPos() - comb.getLowerBound());

        // Otherwise use the full range of the segment.
        else
          wrapper.setPosition(i, point.getMaxPos() - point.getMinPos());
      }
    }
  }
  
  /**
   * Adds the constraints for the comb: one keeping the track wide enough for the
   * widest first label, and one per labeled segment keeping it long enough for its
   * labels.
   */
  private void addCombConstraints(LabelComb comb)
  {
    // These are the connectors for the whole comb.
    Object superHighConnection = new Object();
    // Plain objects, one pair per comb and never oriented segments: resolve passes them through
    // and propagatePositions treats them as free.
    Object superLowConnection = new Object();
    
    if(comb.getTrack() != -1)
    {
      List pointsList = comb.pointsAt(comb.getTrack());
      double width = maxWidthOf(comb);
      
      // Negative infinity means no wrapper has a label, and then no track constraint is added.
      // Otherwise the track must fit the widest first label with spacing on both sides: width 40
      // and spacing 10 give 60.
      if(width != Double.NEGATIVE_INFINITY)
      {
        // The constraint for the whole comb.
        constraints.add(new RoutingConstraint(superHighConnection, 
          superLowConnection, comb.getUpperBound() - comb.getLowerBound(), 
          width + 2 * labelSpacing, true));
  
        // Tie all track segments to the comb connectors.
        Iterator pointsIt = pointsList.iterator();
        while(pointsIt.hasNext())
        {
          OrientedSegment point = (OrientedSegment)pointsIt.next();
          // Zero-length ties put every track segment between the two comb connectors, so the
          // single comb constraint spaces all of them.
          constraints.add(new RoutingConstraint(point.getMinConnection(), 
            superHighConnection, 0, 0, true));
          constraints.add(new RoutingConstraint(superLowConnection, 
            point.getMaxConnection(), 0, 0, true));
        }
      }
    }

    // Then the constraints for those segments that will have labels.
    Iterator wrappersIt = comb.getWrappers().iterator();
    while(wrappersIt.hasNext())
    {
      CombEdge wrapper = (CombEdge)wrappersIt.next();
      for(int i = 0; i < wrapper.pointCount(); i++)
      {
        if(wrapper.isPointSet(i))
        {
          OrientedSegment segment = wrapper.pointAt(i);
          
          List labelsOnSegment = wrapper.labelsAt(i);
          // The room needed is the widths plus one spacing per gap, counting both ends: widths 30
          // and 20 with spacing 10 need 50 + 30 = 80.
          if(!labelsOnSegment.isEmpty())
          {
            // The segment must be long enough for the labels on it.
            double labelLength = totalWidth(labelsOnSegment) 
              + labelSpacing * (labelsOnSegment.size() + 1);
              
            // On the track, measure from the comb connector.
            if(i == comb.getTrack())
            {
              // Measured from the comb connector because track labels start at the common lower
              // bound.
              constraints.add(new RoutingConstraint(superHighConnection, 
                segment.getMaxConnection(), segment.getMaxPos() - 
                comb.getLowerBound(), labelLength, true));
            }
            
            // Otherwise measure along the segment itself.
            else
            {
              constraints.add(new RoutingConstraint(segment.getMinConnection(), 
                segment.getMaxConnection(), segment.getMaxPos() - 
                segment.getMinPos(), labelLength, true));
            }
            
            // Record labels taller than the gap limit on the segment.
            double height = maxHeight(labelsOnSegment);
            // Only heights above gapLimit are recorded; recordPreferredLengths reads -1 as no
            // recorded height.
            if(height > gapLimit)
              segment.setCrossRatioA(height);
          }
        }
      }
    }
  }

  /**
   * Returns the maximum width of the first labels of the comb's wrappers, or
   * negative infinity if none has a label.
   */
  private double maxWidthOf(LabelComb comb)
  {
    double width = Double.NEGATIVE_INFINITY;
    Iterator wrappersIt = comb.getWrappers().iterator();
    while(wrappersIt.hasNext())
    {
      CombEdge wrapper = (CombEdge)wrappersIt.next();
      TSLabel label = wrapper.firstLabel();
      
      if(label != null)
        width = Math.max(width, label.getWidth());
    }    
    
    return width;
  }
  
  /**
   * Return the sum of the widths of the labels in the list.
   */
  private double totalWidth(List labels)
  {
    double totalWidth = 0.;
    Iterator labelIt = labels.iterator();
    while(labelIt.hasNext())
    {
      TSEdgeLabel label = (TSEdgeLabel)labelIt.next();
      totalWidth += label.getWidth();
    }
    return totalWidth;
  }

  /**
   * Return the sum of the heights of the labels in the list.
   */
  private double totalHeight(List labels)
  {
    double totalHeight = 0.;
    Iterator labelIt = labels.iterator();
    while(labelIt.hasNext())
    {
      TSEdgeLabel label = (TSEdgeLabel)labelIt.next();
      totalHeight += label.getHeight();
    }
    return totalHeight;
  }
  
  /**
   * Return the maximum height of labels in the list.
   */
  private double maxHeight(List labels)
  {
    // Negative infinity for an empty list; callers only pass non-empty lists.
    double maxHeight = Double.NEGATIVE_INFINITY;
    Iterator labelIt = labels.iterator();
    while(labelIt.hasNext())
    {
      TSEdgeLabel label = (TSEdgeLabel)labelIt.next();
      maxHeight = Math.max(maxHeight, label.getHeight());
    }
    return maxHeight;
  }

  /**
   * Places the labels of a comb whose wrappers have a single unset point, stacking
   * them from the top of the first path edge downwards.
   */
  private void placeVerticalLabels(LabelComb comb)
  {
    // Get all the labels.
    List labels = comb.getAllLabels();    
    if(labels.isEmpty())
      return;
    
    // The sort decides which wrapper's first path edge bounds the stack and the order in which
    // labels are stacked.
    comb.sortWrappers();
    double totalHeight = totalHeight(labels);
    CombEdge wrapper = comb.getFirst();    
      
    // The space runs from the top bound down to the bottom bound of that first path edge; at a
    // path end it stops at the connector or node.
    double position = wrapper.topBound(wrapper.pathEdgeAt(0, true));
    double availableSpace = position - wrapper.bottomBound(wrapper.pathEdgeAt(0, true));
    
    // The gap is labelSpacing unless that does not fit: 100 space, 40 total height and 3 labels
    // give min(10, 60 / 4) = 10, while 50 space gives 2.5.
    double spacing = Math.min(labelSpacing, (availableSpace - 
      totalHeight) / (labels.size() + 1));
    // Used when the labels do not fit: 30 space and 3 labels put centers 7.5 apart, starting 7.5
    // below the top.
    double distributeSpacing = availableSpace / (labels.size() + 1);
    
    double distributedPosition = position - distributeSpacing;
    
    // Stack the labels if they fit, otherwise distribute their centers evenly.
    Iterator wrappersIt = comb.getWrappers().iterator();
    while(wrappersIt.hasNext())
    {
      wrapper = (CombEdge)wrappersIt.next();
      Iterator labelIt = wrapper.getLabels().iterator();
      while(labelIt.hasNext())
      {
        TSLabel label = (TSEdgeLabel)labelIt.next();
        // Each label's left edge sits on the right side of its own wrapper's path edge, while the
        // stack position is shared by all wrappers.
        double x = ((TSGEdge)wrapper.pathEdgeAt(0, true)).getRight() + label.getWidth() / 2.;
        double y;

        if(availableSpace >= totalHeight)
        {
          y = position - spacing - label.getHeight() / 2.;
          position -= spacing + label.getHeight();
        }
        else
        {
          y = distributedPosition;
          distributedPosition -= distributeSpacing;
        }
        
        label.setCenter(x, y);
        placedLabels.add(label);
      }
    }
  }

  /**
   * Places the labels assigned to the set points of each wrapper, side by side
   * along the corresponding path edges.
   */
  private void placeHorizontalLabels(LabelComb comb)
  {
    // Common left bound of the track.
    double minimum = comb.maxPosition();
    
    // With no track the common left bound is negative infinity, and it is never used because no
    // index equals -1.
    Iterator wrappersIt = comb.getWrappers().iterator();
    while(wrappersIt.hasNext())
    {
      CombEdge wrapper = (CombEdge)wrappersIt.next();
      
      for(int i = 0; i < wrapper.pointCount(); i++)
      {
        // Only set points carry labels.
        if(!wrapper.isPointSet(i))
          continue;
        
        // Get the pathEdge needed.
        TSPEdge pathEdge = wrapper.pathEdgeAt(i, true);
        
        // Get the list of labels on this segment.
        List labelsList = wrapper.labelsAt(i);
        if(labelsList.isEmpty())
          continue;
        
        // Total width of the labels on this segment.
        double labelLength = totalWidth(labelsList);
        
        // Begin with the left end of the free interval.
        double position = wrapper.leftBound(pathEdge);
        
        // On the track, start at the common left bound unless the labels do not
        // fit from there.
        if(i == comb.getTrack())
        {
          position = minimum;
          // Falls back to the path edge's own left bound when the labels do not fit from the
          // common start.
          if(wrapper.rightBound(pathEdge) - position < labelLength)
            position = wrapper.leftBound(pathEdge);
        }        
        
        double availableSpace = wrapper.rightBound(pathEdge) - position;
        double otherPosition = position;
        
        // With 100 space and widths 30 and 20, spacing is min(10, 50 / 3) = 10, which puts the
        // centers 25 and 60 past the start.
        double spacing = Math.min(labelSpacing, (availableSpace - 
          labelLength) / (labelsList.size() + 1));
        double distributeSpacing = availableSpace / (labelsList.size() + 1);
        otherPosition += distributeSpacing;
        
        // Place the labels side by side if they fit, otherwise distribute their
        // centers evenly.
        Iterator labelIt = labelsList.iterator();
        while(labelIt.hasNext())
        {
          TSLabel label = (TSEdgeLabel)labelIt.next();
          // The label's bottom rests on the top of the path edge.
          double y = ((TSGEdge)pathEdge).getTop() + label.getHeight() / 2.;
          double x;
          
          if(availableSpace >= labelLength)
          {
            x = position + spacing + label.getWidth() / 2.;
            position += spacing + label.getWidth();
          }
          else
          {
            x = otherPosition;
            otherPosition += distributeSpacing;
          }
          
          label.setCenter(x, y);
          placedLabels.add(label);
        }
      }
    }
  }
  
  //-------------------------- Record the positions -----------------------------------
  
  /**
   * Copies the path edges of the drawing edges into the wrappers.
   */
  private void cacheWrapperEdges()
  {
    Iterator wrappersIt = wrappers.iterator();
    while(wrappersIt.hasNext())
    {
      CombEdge wrapper = (CombEdge)wrappersIt.next();
      wrapper.cachePathEdges();
    }    
  }
  
  /**
   * Converts an oriented segment to either the corresponding path edge or its
   * underlying node. Other objects are returned unchanged.
   */
  private Object resolve(Object point)
  {
    Object object = null;
    if(point instanceof OrientedSegment)
    {
      OrientedSegment pathSegment = (OrientedSegment)point;
      if(pathSegment.getContainer().isConnector())
      {
        CombEdge wrapper = wrapperFor(pathSegment);
        // getIndex counts in the path's own order, so forward is false to read the cached array
        // without mirroring.
        object = wrapper.pathEdgeAt(pathSegment.getIndex(), false);
      }
      else
      {
        // Anything not recorded in nodeByPoint resolves to null.
        object = nodeFor(pathSegment);
      }
    }
    else
    {
      object = point;
    }
    
    return object;
  }
  
  /**
   * Converts the constraints and sorts them into the stronger and weaker lists.
   */
  private void buildConstraints()
  {
    Iterator constraintsIt = constraints.iterator();
    while(constraintsIt.hasNext())
    {
      RoutingConstraint constraint = (RoutingConstraint)constraintsIt.next();
      WeightedConstraint converted = new WeightedConstraint
        (resolve(constraint.getSource()), resolve(constraint.getTarget()), constraint.getSpacing());
     
      // Put it in one of the lists.
      if(constraint.isForward())
        tightConstraints.add(converted);
      else
        looseConstraints.add(converted);
    }
  }
  
  /**
   * Stores preferred edge lengths for the path edges of segments that recorded one.
   */
  private void recordPreferredLengths()
  {
    Iterator wrappersIt = wrappers.iterator();
    while(wrappersIt.hasNext())
    {
      CombEdge wrapper = (CombEdge)wrappersIt.next();
      for(int i = 0; i < wrapper.pointCount(); i++)
      {
        if(wrapper.isPointSet(i))
        {
          OrientedSegment segment = wrapper.pointAt(i);
          if(segment.getCrossRatioA() != -1)
          {
            // The forward path edge at i matches pointAt(i) under either orientation. The value is
            // the recorded label height.
            preferredLengths.put(wrapper.pathEdgeAt(i, true), 
              new Double(segment.getCrossRatioA()));
          }
        }
      }
    }
  }
    
  /**
   * Propagates positions along the constraints: first from fixed segments to free
   * objects, then between free objects.
   */
  private void propagatePositions()
  {
    // This is the constraint list itself, not a copy.
    List iterateConstraints = constraints;
    
    // Fixed-to-free constraints.
    Iterator constraintsIt = iterateConstraints.iterator();
    // Two passes are needed because each comb constraint precedes its tie constraints in the list.
    // Connector positions must be seeded from the segments before any free-to-free step reads
    // them.
    while(constraintsIt.hasNext())
    {
      RoutingConstraint constraint = (RoutingConstraint)constraintsIt.next();
      
      // Skip constraints starting at a free object.
      if(isFreeVariable(constraint.getSource()))
        continue;
      
      // Push the free end to at least the fixed position of the segment.
      else if(isFreeVariable(constraint.getTarget()))
      {
        // An end that is not free is always an oriented segment, so the cast holds.
        OrientedSegment fixedPoint = (OrientedSegment)constraint.getSource();
        
        Object pathEdge = constraint.getTarget();
        // positionOf gives negative infinity when unset, so the first tie takes the segment's
        // fixed position and later ties keep the maximum.
        setPosition(pathEdge, Math.max(fixedPoint.getFixedPos(), positionOf(pathEdge)));
      }
    }
    
    // Free-to-free constraints.
    constraintsIt = iterateConstraints.iterator();
    while(constraintsIt.hasNext())
    {
      RoutingConstraint constraint = (RoutingConstraint)constraintsIt.next();
      if(!isFreeVariable(constraint.getSource()) || !isFreeVariable(constraint.getTarget()))
        continue;

      // If the start has no position, negative infinity plus the length stays negative infinity.
      double length = constraint.getSpacing(); 
      
      // Update the position of the second end.
      setPosition(constraint.getTarget(), positionOf(constraint.getSource()) + length);
    }    
  }
  
  /**
   * Returns true if the object is not an oriented segment.
   */
  private boolean isFreeVariable(Object object)
  {
    return !(object instanceof OrientedSegment);
  }

  /**
   * Changes the position associated with the object in the positions map. 
   */
  private void setPosition(Object object, double position)
  {
    positions.put(object, new Double(position));
  }
  
  /**
   * Negative infinity for objects without a position.
   */
  private double positionOf(Object object)
  {
    double result = Double.NEGATIVE_INFINITY; 
    Double optionalD = (Double)positions.get(object);
    if(optionalD != null)
      result = optionalD.doubleValue();
    
    return result;
  }
}
