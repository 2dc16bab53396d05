/*
 * Sweep-line pass that keeps the objects currently in the sweep in two TreeSets ordered by local
 * center X, one ascending and one descending. Insert events add an object to both sets. Remove
 * events take the object out and then walk outward to its right and to its left, adding a pair
 * spacing constraint through checkPairSpacing to each neighbor in turn until a call returns false.
 * The start and end coordinates given to the sweep base class are the local bottom and top,
 * widened by the margin.
 */
package com.ralrotro.algorithm.layout.jlayout.solver;

import com.ralrotro.algorithm.layout.jlayout.util.sweepline.SweepEvent;
import com.ralrotro.algorithm.layout.jlayout.util.sweepline.SweepInsertEvent;
import com.ralrotro.algorithm.layout.jlayout.util.sweepline.SweepLineProcessor;
import com.ralrotro.algorithm.layout.jlayout.util.sweepline.SweepRemoveEvent;
import com.ralrotro.drawing.TSGeometricObject;
import com.ralrotro.graph.TSAbstractGraphObject;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class OverlapSweep extends SweepLineProcessor
{
	private ConstraintSolver context;
	private double spacing = 12.0;
	private double margin = 12.0;
	private TreeSet ascendingSet;
	private TreeSet descendingSet;
	/**
	 * Orders objects by local bounds center X and breaks ties by ID. Bounds are read at each
	 * comparison, so an object must not move while it is in the sets, or remove may not find it.
	 */
	private Comparator ascendingOrder = new Comparator()
		  {
			  public int compare(Object obj1, Object obj2)
			  {
				  TSGeometricObject geoObj1 = (TSGeometricObject) obj1;
				  TSGeometricObject geoObj2 = (TSGeometricObject) obj2;
				  int order = 0;
				  
				  double min1 = geoObj1.getLocalBounds().getCenterX();
				  double min2 = geoObj2.getLocalBounds().getCenterX();
					
				  if (min1 < min2)
				  {
					  order = -1;
				  }
				  else if (min1 > min2)
				  {
					  order = 1;
				  }
				  else if (((TSAbstractGraphObject) geoObj1).getID() < ((TSAbstractGraphObject) geoObj2).getID())
				  {
					  order = -1;
				  }
				  else if (((TSAbstractGraphObject) geoObj1).getID() > ((TSAbstractGraphObject) geoObj2).getID())
				  {
					  order = 1;
				  }
				  else
				  {
					  // Safety.
				  }
				
				  return order;
			  }
		  };
	private Comparator descendingOrder = new Comparator()
		  {
			  public int compare(Object obj1, Object obj2)
			  {
				  return - ascendingOrder.compare(obj1, obj2);
			  }
		  };
		
	public OverlapSweep(ConstraintSolver context, List objects, double spacing, double margin)
	{
		super(objects);
		
		ascendingSet = new TreeSet(ascendingOrder);
		descendingSet = new TreeSet(descendingOrder);
		
		this.context = context;
		this.spacing = spacing;
		this.margin = margin;
	}
		
	/**
	 * Bottom 100 and top 150 with margin 12 give an interval from 88 to 162.
	 */
	protected double getStartCoordinate(TSGeometricObject obj)
	{
		return obj.getLocalBottom() - margin;
	}
		
	protected double getEndCoordinate(TSGeometricObject obj)
	{
		return obj.getLocalTop() + margin;
	}
		
	public void dispatchEvent(SweepEvent event)
	{
		if (event instanceof SweepInsertEvent)
		{
			insert(event.getGeometricObject());
		}
		else if (event instanceof SweepRemoveEvent)
		{
			remove(event.getGeometricObject());
		}
	}
	
	public void insert(TSGeometricObject obj)
	{
		ascendingSet.add(obj);
		descendingSet.add(obj);
	}
	
	/**
	 * The tail sets begin just past the removed object. The ascending set yields right-hand
	 * neighbors nearest first, and the descending set yields left-hand neighbors nearest first.
	 */
	public void remove(TSGeometricObject obj)
	{
		ascendingSet.remove(obj);
		descendingSet.remove(obj);
		
		SortedSet tail1 = ascendingSet.tailSet(obj);
		SortedSet tail2 = descendingSet.tailSet(obj);
		
		boolean error = false;
		
		for (Iterator it=tail1.iterator(); it.hasNext() && !error;)
		{
			TSGeometricObject tmpNode = (TSGeometricObject) it.next();
			error = isSeparated(obj, tmpNode);
		}
		
		boolean error2 = false;
		
		for (Iterator it=tail2.iterator(); it.hasNext() && !error2;)
		{
			TSGeometricObject tmpNode = (TSGeometricObject) it.next();
			error2 = isSeparated(tmpNode, obj);
		}
	}
	
	/**
	 * Spacing 12 asks for 24 plus half of each width.
	 */
	private boolean isSeparated(TSGeometricObject node1, TSGeometricObject node2)
	{
		return !ConstraintSolverUtils.checkPairSpacing(nextEvent(), node1, node2, 2.0 * spacing);
	}
	
	/**
	 * Returns the solver given to the constructor, which isSeparated passes to checkPairSpacing.
	 */
	public ConstraintSolver nextEvent()
	{
		return context;
	}
}
