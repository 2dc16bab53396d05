/*
 * Static helpers that turn graph nodes, edges and user layout constraints into constraints on a
 * ConstraintSolver, and copy solved offsets back as local center X values. Each node is mapped to
 * a solver reference through variableFor, so every helper works on the per-node variables of the
 * solver it is given. Pairwise spacing goes through checkPairSpacing, which the sequence,
 * separation, edge and sweep helpers share. Boolean helpers return true when any solver call they
 * made returned true, and applyConstraints turns that into an unfulfilled mark on the user
 * constraint.
 */
package com.ralrotro.algorithm.layout.jlayout.solver;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSGEdge;
import com.ralrotro.drawing.TSGNode;
import com.ralrotro.drawing.TSGeometricObject;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSNode;
import com.ralrotro.service.ConstraintCollection;
import com.ralrotro.service.TSConstraint;
import com.ralrotro.service.layout.TSSingleNodeLayoutConstraint;
import com.ralrotro.service.layout.TSSingleNodeListLayoutConstraint;
import com.ralrotro.service.layout.TSTwoNodeListsLayoutConstraint;
import com.ralrotro.service.layout.jlayout.TSAlignmentConstraint;
import com.ralrotro.service.layout.jlayout.TSExactLocationConstraint;
import com.ralrotro.service.layout.jlayout.TSSeparationConstraint;
import com.ralrotro.service.layout.jlayout.TSSequenceConstraint;
import com.ralrotro.service.layout.jlayout.TSWithinRangeConstraint;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ConstraintSolverUtils
{
	/**
	 * The separation is the gap plus half of each width, so widths 40 and 20 with spacing 10 give
	 * 10 + 30 = 40. The solver's boolean result is passed straight back, and callers count true as
	 * a failure.
	 */
	public static boolean checkPairSpacing(ConstraintSolver cs, TSGeometricObject node1, TSGeometricObject node2, double spacing)
	{
		double sep = spacing + (node1.getLocalWidth() + node2.getLocalWidth()) * 0.5;
		
		return cs.addSeparation(cs.variableFor(node1), cs.variableFor(node2), sep);
	}
	
	/**
	 * Writes each node's solved offset into its local center X. Every list element must be a
	 * TSGNode or the cast throws.
	 */
	public static void setCenters(ConstraintSolver cs, List nodes)
	{
		Iterator i = nodes.iterator();
		
		while (i.hasNext())
		{
			TSGNode node = (TSGNode) i.next();
			
			node.setLocalCenterX(cs.getOffset(cs.variableFor(node)));
		}
	}
	
	/**
	 * Asks the solver for an upper limit starting from the node's current center. Only when that
	 * limit is below zero is findLowerLimit called, and its result is not kept.
	 */
	public static void fixNegativeCenters(ConstraintSolver cs, List nodes)
	{
		Iterator i = nodes.iterator();
		
		while (i.hasNext())
		{
			TSGNode node = (TSGNode) i.next();
			
			double ul = cs.findUpperLimit(cs.variableFor(node), node.getLocalCenterX());
			if (ul < 0.0)
			{
				cs.findLowerLimit(cs.variableFor(node), node.getLocalCenterX());
			}
		}
	}
	
	/**
	 * Puts a lower bound of 0.0 on the variable of every node in the list.
	 */
	public static void clearPositions(ConstraintSolver cs, List nodes)
	{
		Iterator i = nodes.iterator();
		
		while (i.hasNext())
		{
			TSGNode node = (TSGNode) i.next();
			
			cs.addLowerBound(cs.variableFor(node), 0.0);
		}
	}
	
	/**
	 * Runs an OverlapSweep over the nodes, which adds pair spacing constraints through
	 * checkPairSpacing as its events take nodes out of the sweep.
	 */
	public static void sweepNodes(ConstraintSolver cs, List nodes, double spacing, double margin)
	{
		OverlapSweep sweep = new OverlapSweep(cs, nodes, spacing, margin);
		sweep.sweep();
	}
	
	/**
	 * Links each consecutive pair in the list. Alignment 0 ties the two variables equal, and any
	 * other value ties them with an offset of half the width difference. Because of the
	 * short-circuit or, no solver call is made after the first one returns true, and true is then
	 * returned.
	 */
	public static boolean checkAdjacentPairs(ConstraintSolver cs, List nodes, int alignment, int locationConstraintDirection)
	{
		boolean error = false;
		TSGNode node1 = null, node2 = null;
		
		Iterator i = nodes.iterator();
		
		while (i.hasNext())
		{
			node1 = node2;
			node2 = (TSGNode) i.next();
			
			if (node1 != null)
			{
				if (alignment == 0)
				{
					error = error || cs.addEqualPosition(cs.variableFor(node1), cs.variableFor(node2));
				}
				else
				{
					// Widths 30 then 50 give 10. The sign is flipped below for the two listed
					// direction and alignment combinations, giving -10.
					double offset = (node2.getLocalWidth() - node1.getLocalWidth()) * 0.5;
					
					if (
					    (locationConstraintDirection == 1 && alignment == 1) ||
					    (locationConstraintDirection == 0 && alignment == 2)
					)
					{
						offset = -offset;
					}
					
					error = error || cs.addEquality(cs.variableFor(node1), cs.variableFor(node2), offset);
				}
			}
		}
		
		return error;
	}
	
	/**
	 * Sorts the caller's list in place by degree. For each node it splits the neighbors into those
	 * level with or below it and those above it, skipping self loops. It then passes the leftmost
	 * and rightmost of each group to maxSeparationVia together with the node.
	 */
	public static void addNeighborConstraints(ConstraintSolver cs, List nodes)
	{
		Collections.sort(nodes, new Comparator()
			  {
				  public int compare(Object obj1, Object obj2)
				  {
					  TSNode node1 = (TSGNode) obj1;
					  TSNode node2 = (TSGNode) obj2;
					  
					  return node1.degree() - node2.degree();
				  }
			  }
		);
		// Reversing the ascending sort puts the highest-degree nodes first, so their neighbor
		// constraints reach the solver earliest. Nodes of equal degree also come out in reverse of
		// their sorted order.
		Collections.reverse(nodes);
		
		Comparator positionSorter = new Comparator()
		  {
			  public int compare(Object obj1, Object obj2)
			  {
				  TSGNode node1 = (TSGNode) obj1;
				  TSGNode node2 = (TSGNode) obj2;
				  
				  // Centers are compared as doubles, so fractional differences keep their order.
				  return Double.compare(node1.getLocalCenterX(), node2.getLocalCenterX());
			  }
		  };
		
		Iterator i = nodes.iterator();
		
		while (i.hasNext())
		{
			TSGNode node = (TSGNode) i.next();
			List upperList = new LinkedList();
			List lowerList = new LinkedList();
			
			Iterator j = node.inEdges().iterator();
			
			while (j.hasNext())
			{
				TSEdge edge = (TSEdge) j.next();
				TSGNode node2 = (TSGNode) edge.getSourceNode();
				
				// A neighbor whose center Y equals this node's counts as lower. A neighbor joined
				// by several edges is added several times, which leaves the leftmost and rightmost
				// picks unchanged.
				if (node2 == node)
				{
					// Don't handle self loops.
				}
				else if (node2.getCenterY() <= node.getCenterY())
				{
					lowerList.add(node2);
				}
				else
				{
					upperList.add(node2);
				}
			}
			
			j = node.outEdges().iterator();
			
			while (j.hasNext())
			{
				TSEdge edge = (TSEdge) j.next();
				TSGNode node2 = (TSGNode) edge.getTargetNode();
				
				if (node2 == node)
				{
					// Don't handle self loops.
				}
				else if (node2.getCenterY() <= node.getCenterY())
				{
					lowerList.add(node2);
				}
				else
				{
					upperList.add(node2);
				}
			}
			
			// With a single neighbor in the group, leftMost and rightMost are the same node.
			if (lowerList.size() > 0)
			{
				Collections.sort(lowerList, positionSorter);
				
				TSGNode leftMost = (TSGNode) lowerList.get(0);
				TSGNode rightMost = (TSGNode) lowerList.get(lowerList.size() - 1);
				cs.maxSeparationVia(cs.variableFor(leftMost), cs.variableFor(node), cs.variableFor(rightMost));
			}
			
			if (upperList.size() > 0)
			{
				Collections.sort(upperList, positionSorter);
				
				TSGNode leftMost = (TSGNode) upperList.get(0);
				TSGNode rightMost = (TSGNode) upperList.get(upperList.size() - 1);
				cs.maxSeparationVia(cs.variableFor(leftMost), cs.variableFor(node), cs.variableFor(rightMost));
			}
		}
	}
	
	/**
	 * When sort is set, the caller's list is reordered in place by the smaller endpoint degree,
	 * lowest first. Each element must be a TSGEdge. getMinimumSeparation is then called for source
	 * and target, and its result is not kept.
	 */
	public static void addEdgeConstraints(ConstraintSolver cs, List edges, boolean sort)
	{
		if (sort)
		{
			Collections.sort(edges, new Comparator()
			{
				public int compare(Object obj1, Object obj2)
				{
					TSEdge edge1 = (TSEdge) obj1;
					TSEdge edge2 = (TSEdge) obj2;
					
					int degree1 = Math.min(edge1.getSourceNode().degree(), edge1.getTargetNode().degree());
					int degree2 = Math.min(edge2.getSourceNode().degree(), edge2.getTargetNode().degree());
					
					return degree1 - degree2;
				}
			});
		}
		
		Iterator i = edges.iterator();
		
		while (i.hasNext())
		{
			TSEdge edge = (TSGEdge) i.next();

			TSGNode sourceNode = (TSGNode) edge.getSourceNode();
			TSGNode targetNode = (TSGNode) edge.getTargetNode();
			
			cs.getMinimumSeparation(cs.variableFor(sourceNode), cs.variableFor(targetNode));
		}
	}
	
	/**
	 * Walks each edge's path nodes as a chain from source to target and calls getMinimumSeparation
	 * for every link, with the later node first. With path nodes p then q the calls are (q, p),
	 * (p, source) and (target, q). An edge with no path nodes adds nothing, not even a source to
	 * target link.
	 */
	public static void addPathConstraints(ConstraintSolver cs, List edges)
	{
		Iterator i = edges.iterator();
		
		while (i.hasNext())
		{
			TSDEdge edge = (TSDEdge) i.next();
			List pathNodes = edge.pathNodes();

			TSGNode node1 = null, node2 = null;
			
			Iterator j = pathNodes.iterator();
			
			while (j.hasNext())
			{
				node1 = node2;
				node2 = (TSGNode) j.next();
				
				if (node1 != null)
				{
					NodeRef r1 = cs.variableFor(node1);
					cs.getMinimumSeparation(cs.variableFor(node2), r1);
				}
			}
			
			if (pathNodes.size() > 0)
			{
				TSGNode sourceNode = (TSGNode) edge.getSourceNode();
				TSGNode pathNode = (TSGNode) pathNodes.get(0);
				
				NodeRef r1 = cs.variableFor(sourceNode);
				cs.getMinimumSeparation(cs.variableFor(pathNode), r1);
			}
			
			if (pathNodes.size() > 0)
			{
				TSGNode pathNode = (TSGNode) pathNodes.get(pathNodes.size() - 1);
				TSGNode targetNode = (TSGNode) edge.getTargetNode();
				
				NodeRef r1 = cs.variableFor(pathNode);
				cs.getMinimumSeparation(cs.variableFor(targetNode), r1);
			}
		}
	}
	
	/**
	 * Spaces the source and target of each edge, passing the target first when swap is set. The
	 * results of checkPairSpacing are ignored.
	 */
	public static void addEdgeSeparations(ConstraintSolver cs, List edges, double spacing, boolean swap)
	{
		Iterator i = edges.iterator();
		
		while (i.hasNext())
		{
			TSDEdge edge = (TSDEdge) i.next();
			TSGNode node1 = (TSGNode) edge.getSourceNode();
			TSGNode node2 = (TSGNode) edge.getTargetNode();
			
			if (swap)
			{
				checkPairSpacing(cs, node2, node1, spacing);
			}
			else
			{
				checkPairSpacing(cs, node1, node2, spacing);
			}
		}
	}
	
	/**
	 * Dispatches each user constraint by its type. Exact location constraints always apply, while
	 * the other known types apply only when their orientation or direction fits this pass, and
	 * skipped ones are left untouched. This method only ever calls setFulfilled(false), and any
	 * type not listed is always marked unfulfilled.
	 */
	public static void applyConstraints(ConstraintSolver cs, ConstraintCollection constraints, int locationConstraintDirection)
	{
		if (constraints == null)
		{
			return;
		}
		
		List list = constraints.getConstraints();
		Iterator i = list.iterator();
		
		while (i.hasNext())
		{
			TSConstraint c = (TSConstraint) i.next();
			boolean error = false;
			
			if (c instanceof TSExactLocationConstraint)
			{
				TSExactLocationConstraint constraint = (TSExactLocationConstraint) c;
				TSDNode node = ((TSSingleNodeLayoutConstraint) constraint).getNode();
				
				// Direction 1 bounds the node to the constraint's X; any other value bounds it to
				// the constraint's Y.
				if (locationConstraintDirection == 1)
				{
					error = cs.addBound(cs.variableFor(node), constraint.getX());
				}
				else
				{
					error = cs.addBound(cs.variableFor(node), constraint.getY());
				}
			}
			else if (c instanceof TSAlignmentConstraint)
			{
				TSAlignmentConstraint constraint = (TSAlignmentConstraint) c;
				
				// An alignment applies only when its orientation differs from this pass's
				// direction. Its own orientation, not the pass direction, goes to
				// checkAdjacentPairs to choose the offset sign.
				if (constraint.getOrientation() != locationConstraintDirection)
				{
					error = checkAdjacentPairs(cs, ((TSSingleNodeListLayoutConstraint) constraint).getNodeList(), constraint.getAlignment(), constraint.getOrientation());
				}
			}
			else if (c instanceof TSWithinRangeConstraint)
			{
				TSWithinRangeConstraint constraint = (TSWithinRangeConstraint) c;
				
				if (constraint.getOrientation() == locationConstraintDirection)
				{
					error = checkWithinRange(cs, ((TSSingleNodeListLayoutConstraint) constraint).getNodeList(), constraint.getDistance());
				}
			}
			else if (c instanceof TSSeparationConstraint)
			{
				TSSeparationConstraint constraint = (TSSeparationConstraint) c;
				
				int direction = constraint.getDirection();
				
				if (isValidDirection(locationConstraintDirection, direction))
				{
					// Given isValidDirection, swap is true only for direction 2 in pass 1 and for
					// direction 3 in pass 0.
					boolean swap = direction != 0 && direction != 1;

					error = checkSeparation(cs, ((TSTwoNodeListsLayoutConstraint) constraint).getFirstNodeList(),
					                            ((TSTwoNodeListsLayoutConstraint) constraint).getSecondNodeList(),
					                            constraint.getSpacing(), swap);
				}
			}
			else if (c instanceof TSSequenceConstraint)
			{
				TSSequenceConstraint constraint = (TSSequenceConstraint) c;
				
				int direction = constraint.getDirection();
				
				if (isValidDirection(locationConstraintDirection, direction))
				{
					boolean swap = direction != 0 && direction != 1;
					
					error = checkSequence(cs, ((TSSingleNodeListLayoutConstraint) constraint).getNodeList(), constraint.getSpacing(), swap);
				}
			}
			else
			{
				error = true;
			}
			
			if (error)
			{
				c.setFulfilled(false);
			}
		}
	}
	
	/**
	 * Spaces every node of the first list against every node of the second, so lists of 3 and 4
	 * nodes give 12 pairs. Mirror puts the second list's node first. Calls stop after the first
	 * true result.
	 */
	public static boolean checkSeparation(ConstraintSolver cs, List nodeList1, List nodeList2, double spacing, boolean mirror)
	{
		boolean error = false;
		
		Iterator i = nodeList1.iterator();
		
		while (i.hasNext())
		{
			TSGNode node1 = (TSGNode) i.next();
			Iterator j = nodeList2.iterator();
			
			while (j.hasNext())
			{
				TSGNode node2 = (TSGNode) j.next();
				
				if (!mirror)
				{
					error = error || checkPairSpacing(cs, node1, node2, spacing);
				}
				else
				{
					error = error || checkPairSpacing(cs, node2, node1, spacing);
				}
			}
		}
		
		return error;
	}
	
	/**
	 * Spaces each consecutive pair, so k nodes give k - 1 calls, and an empty or single-node list
	 * returns false.
	 */
	public static boolean checkSequence(ConstraintSolver cs, List nodeList, double spacing, boolean mirror)
	{
		boolean error = false;
		TSGNode node1 = null, node2 = null;
		
		Iterator i = nodeList.iterator();
		
		while (i.hasNext())
		{
			node1 = node2;
			node2 = (TSGNode) i.next();
			
			if (node1 != null)
			{
				if (!mirror)
				{
					error = error || checkPairSpacing(cs, node1, node2, spacing);
				}
				else
				{
					error = error || checkPairSpacing(cs, node2, node1, spacing);
				}
			}
		}
		
		return error;
	}
	
	/**
	 * Uses one extra solver variable, keyed by a new Object that no other code holds, as a shared
	 * reference for the whole list.
	 */
	public static boolean checkWithinRange(ConstraintSolver cs, List nodes, double width)
	{
		boolean error = false;
		
		NodeRef r1 = cs.variableFor(new Object());
		
		Iterator i = nodes.iterator();
		
		while (i.hasNext())
		{
			TSGNode node = (TSGNode) i.next();
			
			// For width 100 and a node 20 wide, the two separations are 10 and then -90. The
			// second is added only when the first returns false, and a true from either counts as
			// an error.
			boolean e = cs.addSeparation(r1, cs.variableFor(node), node.getLocalWidth() * 0.5);
			
			if (!e)
			{
				e = cs.addSeparation(cs.variableFor(node), r1, -width + node.getLocalWidth() * 0.5);
			}
			
			error = error || e;
		}
		
		return error;
	}
	
	/**
	 * Pass 1 accepts directions 0 and 2, pass 0 accepts 1 and 3, and any other pass value accepts
	 * none.
	 */
	private static boolean isValidDirection(int locationConstraintDirection, int constraintDirection)
	{
		return
		    (locationConstraintDirection == 1 && (constraintDirection == 0 || constraintDirection == 2)) ||
		    (locationConstraintDirection == 0 && (constraintDirection == 1 || constraintDirection == 3));
	}
}
