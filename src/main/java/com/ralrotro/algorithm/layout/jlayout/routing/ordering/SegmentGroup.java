package com.ralrotro.algorithm.layout.jlayout.routing.ordering;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Clasp of order nodes. Groups child order nodes together with the segments
 * tied to its left and right ends.
 */
public class SegmentGroup extends OrderNode
{

	/**
	 * Internal list that contains the grouped order nodes.
	 */
	private List children = new ArrayList(2);

	private List leftSegments = null;

	private List rightSegments = null;

	/**
	 * Returns the list of segments that are tied to the left end of the star.
	 * May return <code>null</code>.
	 */
	List getLeftSegments()
	{
		return leftSegments;
	}

	/**
	 * Adds a segment to the left side array.
	 */
	void addLeftSegment(SegmentOrderNode segment)
	{

		// If this is the first element added to the list then make a new list
		if(null == leftSegments)
		{
			leftSegments = new ArrayList(1);
		}
		leftSegments.add(segment);
		// The segment's parent becomes this group, but it is not added to children.
		segment.setParent(this);
	}

	/**
	 * Returns the list of segments that are tied to the right end of the star.
	 * May return <code>null</code>.
	 */
	List getRightSegments()
	{
		return rightSegments;
	}

	/**
	 * Adds a segment to the right side array.
	 */
	void addRightSegment(SegmentOrderNode segment)
	{

		// If this is the first element added to the list then make a new list
		if(null == rightSegments)
		{
			rightSegments = new ArrayList(1);
		}
		rightSegments.add(segment);
		segment.setParent(this);
	}

	SegmentOrderNode asOrderNode()
	{
		// The representative is the first left segment if any, else the first right one; one of
		// the two lists must exist, as isValid requires.
		SegmentOrderNode result = null;

		if(leftSegments != null)
		{
			result = (SegmentOrderNode)leftSegments.get(0);
		}
		else
		{
			result = (SegmentOrderNode)rightSegments.get(0);
		}
		return result;
	}

	/**
	 * Overrides the method defined in OrderNode.
	 */
	List getChildren()
	{
		return children;
	}

	double getStart()
	{
		// Seeded from the representative because left and right segments are not among children,
		// so the span covers both.
		double min = asOrderNode().getStart();
		if(children.size() > 0)
		{
			for(Iterator it = getChildren().iterator(); it.hasNext();)
			{
				min = Math.min(min, ((OrderNode)it.next()).getStart());
			}
		}
		return min;
	}

	double getEnd()
	{
		double max = asOrderNode().getEnd();
		if(children.size() > 0)
		{
			for(Iterator it = getChildren().iterator(); it.hasNext();)
			{
				max = Math.max(max, ((OrderNode)it.next()).getEnd());
			}
		}
		return max;
	}

	boolean isLeftmost()
	{
		boolean leftmost = false;
		if(getChildren() != null && getChildren().size() > 0)
		{
			Iterator kids = getChildren().iterator();
			SegmentOrderNode leftmostKid = ((OrderNode)kids.next()).asOrderNode();
			SegmentOrderNode kid = null;
			while(kids.hasNext())
			{
				kid = ((OrderNode)kids.next()).asOrderNode();
				if(kid != null)
				{
					if(kid.getStart() < leftmostKid.getStart())
					{
						leftmostKid = kid;
					}
				}
			}
			if(leftmostKid != null)
			{
				leftmost = leftmostKid.isLeftmost();
			}
		}

        return leftmost;
	}

	boolean isRightmost()
	{
		boolean rightmost = false;
		if(getChildren() != null && getChildren().size() > 0)
		{
			Iterator kids = getChildren().iterator();
			SegmentOrderNode rightmostKid = ((OrderNode)kids.next()).asOrderNode();
			SegmentOrderNode kid = null;
			while(kids.hasNext())
			{
				kid = ((OrderNode)kids.next()).asOrderNode();
				if(kid != null)
				{
					// Strictly greater, so on equal ends the earlier child is kept.
					if(kid.getEnd() > rightmostKid.getEnd())
					{
						rightmostKid = kid;
					}
				}
			}
			if(rightmostKid != null)
			{
				rightmost = rightmostKid.isRightmost();
			}
		}

        return rightmost;
	}

	void addChild(OrderNode node)
	{
		children.add(node);
		// Reparents unconditionally; a node added to a second group keeps only the last parent but
		// stays in the first group's list.
		node.setParent(this);
	}

	/**
	 * Adds a list of order nodes to this group. All the objects in the list
	 * must be OrderNode-derived objects.
	 * 
	 * @param newChildren a list of objects to merge in the subtree.
	 */
	void addChildren(List newChildren)
	{
		for(Iterator it = newChildren.iterator(); it.hasNext();)
		{
			addChild((OrderNode)it.next());
		}
	}

	boolean isClasp()
	{
		return true;
	}

	//=========================================================================
	
	void dump(boolean printNewLine)
	{
		OrderNode argument;

		System.out.print(" clasp::");
		if(getLeftSegments() != null)
		{
			System.out.print("\t" + "min polygon segment::");
			for(Iterator it = getLeftSegments().iterator(); it.hasNext();)
			{
				argument = (OrderNode)it.next();
				argument.dump(true);
			}
		}

		if(getRightSegments() != null)
		{
			System.out.print("\t" + "max polygon segment::");
			for(Iterator it = getRightSegments().iterator(); it.hasNext();)
			{
				argument = (OrderNode)it.next();
				argument.dump(true);
			}
		}

		for(Iterator it = children.iterator(); it.hasNext();)
		{
			System.out.print("\t");
			argument = (OrderNode)it.next();
			argument.dump(true);
		}
		if(printNewLine)
		{
			System.out.println("");
		}
	}

	/**
	 * Implements the OrderNode.isValid() method
	 */
	public boolean isValid()
	{
		boolean valid = true;

		valid = (null != getLeftSegments()) || (null != getRightSegments());

		if(valid && getChildren().size() > 0)
		{
			Iterator i = children.iterator();
			// Each child is checked against the representative, not its predecessor: a segment
			// child must tie with it under compareSegments, any other child must report isGroup,
			// and every child must itself be valid.
			SegmentOrderNode previousNode = asOrderNode();

			while(valid && i.hasNext())
			{
				OrderNode kid = (OrderNode)i.next();
				valid = ((previousNode.compareSegments(kid.asOrderNode()) == 0 && kid.isSegment()) || kid.isGroup()) && kid.isValid();
			}
		}

		return valid;
	}
}
