package com.ralrotro.algorithm.layout.jlayout.orthogonal.comblabeling;

import com.ralrotro.algorithm.layout.jlayout.routing.orthogonal.OrthogonalRoutingEdge;
import com.ralrotro.algorithm.layout.jlayout.routing.util.OrientedSegment;
import com.ralrotro.algorithm.layout.jlayout.routing.util.Direction;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSEdgeLabel;
import com.ralrotro.drawing.TSGEdge;
import com.ralrotro.drawing.TSPEdge;
import com.ralrotro.graph.TSEdge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Wrapper to the segment, label, and the path edge, internal to the comb labeler.
 */
class
  CombEdge
{
  /**
   * The underlying path.
   */
  private OrthogonalRoutingEdge path;
  
  /**
   * Whether the end points of this path-label edge are in the reverse direction of
   * the oriented path.
   */
  private boolean reversed;
  
  /**
   * The remaining free length at each point index.
   */
  private double[] positions;

  /**
   * The labels assigned to each point index.
   */
  private List[] labelsPerPoint;
  
  /**
   * The path edges of the drawing edge, in their forward order.
   */
  private TSPEdge[] pathEdges;

  /**
   * The random number generator.
   */
  private static Random randval = new Random(0);

  /**
   * The numbers to xor with direction codes.
   */
  private static int[] hashSalts = {CombEdge.randval.nextInt(), CombEdge.randval
          .nextInt(), CombEdge.randval.nextInt(), CombEdge.randval.nextInt()};

  /**
   * The numbers to xor per segment index.
   */
  private static ArrayList hashSaltList = new ArrayList();

  /**
   * This number is xored with the sum of the endpoint hash codes.
   */
  private static int hashSeed = CombEdge.randval.nextInt();

  /**
   * Creates a wrapper with the specified path. 
   */
  public CombEdge(OrthogonalRoutingEdge path)
  {
    this.path = path;
    
    reversed = false;
    
    positions = new double[pointCount()];

    labelsPerPoint = new List[pointCount()];
    for(int i = 0; i < pointCount(); i++)
    {
      labelsPerPoint[i] = new ArrayList();
    }
  }

  /**
   * Get the drawing edge for this wrapper.
   */
  public TSDEdge getDrawEdge()
  {
    return path.getDrawingEdge();
  }

  /**
   * Return the first segment on the oriented path.
   */
  public OrientedSegment getStart()
  {
    OrientedSegment start = null;
    
    if(!reversed)
      start = path.path.getFirstSegment();
    else
      start = path.path.getLastSegment();
    
    return start;
  }
  
  public OrientedSegment getEnd()
  {
    OrientedSegment end = null;
    
    if(!reversed)
      end = path.path.getLastSegment();
    else
      end = path.path.getFirstSegment();
    
    return end;
  }
  
  /**
   * Marks this wrapper as reversed.
   */
  public void reverse()
  {
    // Only ever sets true, so a second call does not restore the original orientation. hashCode
    // and equals change after this, so call it before the wrapper is used as a map key.
    reversed = true;
  }

  /**
   * Returns the number of points in the wrapped edge oriented path.
   */
  public int pointCount()
  {
    return path.path.getSegmentCount();
  }
  
  /**
   * Returns the oriented segment at the parameter index.
   */
  public OrientedSegment pointAt(int index)
  {
    OrientedSegment pathPoint = null;
    
    // A reversed wrapper reads the segments from the far end, so index 0 is then the path's last
    // segment.
    if(!reversed)
      pathPoint = path.path.getSegment(index);
    else
      pathPoint = path.path.getSegment(pointCount() - index - 1);
    
    return pathPoint;
  }
  
  /**
   * Returns a boolean indicating whether the oriented segment at the parameter
   * index is vertical.
   */
  public boolean isPointSet(int index)
  {
    // A point counts as set exactly when its segment is vertical.
    return pointAt(index).isVertical();
  }
  
  /**
   * Return the position at the parameter index.
   */
  public double getPosition(int index)
  {
    // Meaningful only for set points once shiftPositions has run.
    return positions[index];
  }
  
  /**
   * Sets the position at the parameter index.
   */
  public void setPosition(int index, double position)
  {
    positions[index] = position;
  }

  /**
   * Adds a label to the specified index.
   */
  public void addLabel(int index, TSEdgeLabel label)
  {
    labelsPerPoint[index].add(label);
  }
  
  /**
   * Returns all the labels associated with the specified point index.
   */
  public List labelsAt(int index)
  {
    // Returns the stored list itself, so additions through addLabel show up here.
    return labelsPerPoint[index];
  }

  /**
   * Return the first label on the drawing edge.
   */
  public TSEdgeLabel firstLabel()
  {
    TSEdgeLabel label = null;
    // Null when the edge has no labels; maxWidthOf skips such wrappers.
    if(getDrawEdge().numberOfLabels() > 0)
      label = (TSEdgeLabel)getDrawEdge().labels().get(0);
    
    return label;
  }
  
  /**
   * Returns all the labels associated with this edge.
   */
  public List getLabels()
  {
    return getDrawEdge().labels();
  }
  
  /**
   * Create an array of the path edges on this wrapper.
   */
  public void cachePathEdges()
  {
    // Must run before any pathEdgeAt call; until then the array is null.
    pathEdges = new TSPEdge[getDrawEdge().numberOfPathEdges()];
    
    int i = 0;
    Iterator pathEdgesIt = getDrawEdge().pathEdges().iterator();
    while(pathEdgesIt.hasNext())
    {
      pathEdges[i] = (TSPEdge)pathEdgesIt.next();
      i++;
    }
  }
      
  /**
   * Return a path edge corresponding to the index and direction. Note
   * that the pathEdges array is ordered in the forward direction.
   */
  public TSPEdge pathEdgeAt(int index, boolean forward)
  {
    // Indexes range over 0 to pointCount() - 1, so one path edge per segment is expected. With
    // forward true, a reversed wrapper mirrors the index to match pointAt; with forward false the
    // index is used as is.
    TSPEdge edge = pathEdges[index];
    if(forward && reversed)
      edge = pathEdges[pointCount() - index - 1];
    return edge;
  }
  
  /**
   * Returns the left bound for a path edge.
   */
  public double leftBound(TSPEdge pathEdge)
  {
    double position = pathEdge.getLeft();
    
    // Only end path edges are clipped. A path edge running left to right begins at the source, so
    // its left bound is the right side of the source connector or node. Vertical path edges keep
    // their own left.
    if(pathEdge.getSourceX() < pathEdge.getTargetX())
    {
      // Source must be left.
      if(getDrawEdge().getSourceEdge() == pathEdge)
      {
        // Source connector, if there.
        if(getDrawEdge().getSourceConnector() != null)
          position = getDrawEdge().getSourceConnector().getRight();
        
        // Otherwise source node.
        else
          position = ((TSDNode)((TSEdge)getDrawEdge()).getSourceNode()).getRight();
      }    
    }
    
    // Source must be right.
    else if(pathEdge.getSourceX() > pathEdge.getTargetX())
    {
      // Target must be left.
      if(getDrawEdge().getTargetEdge() == pathEdge)
      {
        // Target connector, if there.
        if(getDrawEdge().getTargetConnector() != null)
          position = getDrawEdge().getTargetConnector().getRight();

        // Otherwise target node.
        else
          position = ((TSDNode)((TSEdge)getDrawEdge()).getTargetNode()).getRight();
      }
    }
    
    return position;
  }

  /**
   * Returns the right bound for a path edge.
   */
  public double rightBound(TSPEdge pathEdge)
  {
    double position = pathEdge.getRight();
    
    // Mirrors leftBound: the right end of a horizontal end path edge stops at the left side of the
    // connector or node it touches.
    if(pathEdge.getSourceX() > pathEdge.getTargetX())
    {
      // Source can be right.
      if(getDrawEdge().getSourceEdge() == pathEdge)
      {
        // Source connector, if there.
        if(getDrawEdge().getSourceConnector() != null)
          position = getDrawEdge().getSourceConnector().getLeft();
  
        // Otherwise source node.
        else
          position = ((TSDNode)((TSEdge)getDrawEdge()).getSourceNode()).getLeft();
      }    
    }
    else if(pathEdge.getSourceX() < pathEdge.getTargetX())
    {
      // Target can be right.
      if(getDrawEdge().getTargetEdge() == pathEdge)
      {
        // Target connector, if there.
        if(getDrawEdge().getTargetConnector() != null)
          position = getDrawEdge().getTargetConnector().getLeft();

        // Otherwise target node.
        else
          position = ((TSDNode)((TSEdge)getDrawEdge()).getTargetNode()).getLeft();        
      }
    }
    
    return position;
  }

  /**
   * Returns the bottom bound for a path edge.
   */
  public double bottomBound(TSPEdge pathEdge)
  {
    double position = pathEdge.getBottom();
    
    // Same rule vertically: the lower end of an end path edge stops at the top of the connector or
    // node below it.
    if(pathEdge.getSourceY() < pathEdge.getTargetY())
    {
      // Source must be bottom.
      if(getDrawEdge().getSourceEdge() == pathEdge)
      {
        // Source connector, if there.
        if(getDrawEdge().getSourceConnector() != null)
          position = getDrawEdge().getSourceConnector().getTop();
        
        // Otherwise source node.
        else
          position = ((TSDNode)((TSEdge)getDrawEdge()).getSourceNode()).getTop();
      }    
    }
    
    // Source must be top.
    else if(pathEdge.getSourceY() > pathEdge.getTargetY())
    {
      // Target must be bottom.
      if(getDrawEdge().getTargetEdge() == pathEdge)
      {
        // Target connector, if there.
        if(getDrawEdge().getTargetConnector() != null)
          position = getDrawEdge().getTargetConnector().getTop();

        // Otherwise target node.
        else
          position = ((TSDNode)((TSEdge)getDrawEdge()).getTargetNode()).getTop();
      }
    }
    
    return position;
  }

  /**
   * Returns the top bound for a path edge.
   */
  public double topBound(TSPEdge pathEdge)
  {
    double position = pathEdge.getTop();
    
    // The upper end of an end path edge stops at the bottom of the connector or node above it.
    if(pathEdge.getSourceY() > pathEdge.getTargetY())
    {
      // Source can be top.
      if(getDrawEdge().getSourceEdge() == pathEdge)
      {
        // Source connector, if there.
        if(getDrawEdge().getSourceConnector() != null)
          position = getDrawEdge().getSourceConnector().getBottom();
        
        // Otherwise source node.
        else
          position = ((TSDNode)((TSEdge)getDrawEdge()).getSourceNode()).getBottom();
      }    
    }
    
    // Source must be bottom.
    else if(pathEdge.getSourceY() < pathEdge.getTargetY())
    {
      // Target can be top.
      if(getDrawEdge().getTargetEdge() == pathEdge)
      {
        // Target connector, if there.
        if(getDrawEdge().getTargetConnector() != null)
          position = getDrawEdge().getTargetConnector().getBottom();

        // Otherwise target node.
        else
          position = ((TSDNode)((TSEdge)getDrawEdge()).getTargetNode()).getBottom();
      }
    }
    
    return position;
  }
  
  /**
   * Hashes the endpoints and the oriented direction of each segment.
   */
  public int hashCode()
  {
  	// Obtain the hash code of the endpoints, xored with the seed.
  	int hash = getStart().hashCode() + getEnd().hashCode() ^ CombEdge.hashSeed;
  	
  	// Add a salted value for the direction of each segment, so that the order
  	// of the directions matters.
  	for(int i = 0; i < pointCount(); i++)
		{
			// Codes index hashSalts, which has four entries, so direction codes must lie in 0 to
			// 3. In the line above, + binds before ^, so the seed is xored with the sum of both
			// end hashes, and the sum does not depend on which end comes first.
			int index = directionOf(i);
			// Per-index salts are created lazily and shared by all instances, so every wrapper
			// gets the same salt at the same index. The generator has a fixed seed, so the salt
			// sequence is the same on every run.
			if(i == hashSaltList.size())
				hashSaltList.add(new Integer(randval.nextInt()));
			// Equal wrappers have the same count and codes, so they hash equally as equals
			// requires. The per-index salt makes the order of the directions matter.
			hash += hashSalts[index] ^ ((Integer)hashSaltList.get(i)).intValue();
    }
    
    return hash;
  }
  
  /**
   * Two wrappers are equal when they have the same endpoints, the same number of
   * segments and the same oriented direction for each segment.
   */
  public final boolean equals(Object object)
  {
    boolean eq = false;
    
   	if(object instanceof CombEdge)
   	{
   		// End segments are compared by identity, so paths are equal only when they share the very
   		// same end segment objects.
   		CombEdge that = (CombEdge)object;

   		// If the end segments are different, the paths are different.
   		if((getStart() == that.getStart()) && (getEnd() == that.getEnd()) && 
   			(pointCount() == that.pointCount()))
   		{
   			// The paths are equivalent when all corresponding segments have the
   			// same directions.
   			eq = true;
   			// Directions are compared after orientation correction, so a reversed wrapper can
   			// equal an unreversed one.
   			for(int i = 0; (i < pointCount()) && eq; i++)
   			{
   				if(directionOf(i) != that.directionOf(i))
   					eq = false;
        }
      }
    }
    
    return eq;
  }

  /**
   * Returns the balance of turns along the path: one type of turn counts +1, the
   * other -1.
   */
  public int turnBalance()
  {
    int turnBalance = 0;
    int lastCode;
    
    // Reads the path in its own order, ignoring reversed. An empty path makes next() throw.
    Iterator segmentsIt = path.path.getSegments().iterator();
    lastCode = ((OrientedSegment)segmentsIt.next()).getDirection().getCode();
    
    while(segmentsIt.hasNext())
    {
      OrientedSegment path = (OrientedSegment)segmentsIt.next();
      int currCode = path.getDirection().getCode();
      
      // Every consecutive pair must be one of these eight turns; any other pair, including a
      // repeated code, throws.
      if(((lastCode == 1) && (currCode == 0)) ||
        ((lastCode == 0) && (currCode == 3)) ||
        ((lastCode == 3) && (currCode == 2)) ||
        ((lastCode == 2) && (currCode == 1)))
      {
        turnBalance--;
      }
      else if(((lastCode == 1) && (currCode == 2)) ||
        ((lastCode == 0) && (currCode == 1)) ||
        ((lastCode == 3) && (currCode == 0)) ||
        ((lastCode == 2) && (currCode == 3)))
      {
        turnBalance++;
      }
      else
      {
        throw new RuntimeException("Unexpected combination of directions");
      }
      
      lastCode = currCode;
    }
    
    return turnBalance;
  }

  /**
   * Returns the direction code at the parameter index, correcting for the
   * orientation.
   */
  private int directionOf(int index)
  {
    int code = pointAt(index).getDirection().getCode();
    // Reading a path backwards flips each segment's direction, so the code is reversed before
    // wrappers of opposite orientation are compared.
    if(reversed)
      code = Direction.reverseCode(code);
    return code;
  }
}
