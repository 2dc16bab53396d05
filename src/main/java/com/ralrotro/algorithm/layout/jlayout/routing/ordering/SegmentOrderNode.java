package com.ralrotro.algorithm.layout.jlayout.routing.ordering;

import com.ralrotro.algorithm.layout.jlayout.routing.util.Direction;
import com.ralrotro.algorithm.layout.jlayout.routing.util.OrientedSegment;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingPath;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingSegment;
import com.ralrotro.algorithm.layout.jlayout.routing.util.SegmentCycle;

/**
 * A data structure used to store horizontal or vertical segment relative
 * ordering constraints found in the diagram.
 * <p>
 * 
 * This class represents the leaves of the order tree, derived from the
 * OrderNode class.
 */

public class SegmentOrderNode extends OrderNode
{

	private OrientedSegment segment;
	private SegmentOrderNode prevNode;
	private SegmentOrderNode nextNode;

	/**
	 * s may be null; the orientation predicates then answer false and isValid fails, but most
	 * other methods dereference it.
	 */
	SegmentOrderNode(OrientedSegment s)
	{
		segment = s;
		prevNode = null;
		nextNode = null;
	}

	/**
	 * Predicate that returns whether the associated segment is a horizontal
	 * segment.
	 */
	boolean isHorizontal()
	{
		boolean horizontal = false;

		if(null != segment)
		{
			horizontal = segment.getContainer().isConnector();
		}

		return horizontal;
	}

	/**
	 * Predicate that returns whether the associated segment is a vertical
	 * segment.
	 */
	boolean isVertical()
	{
		boolean vertical = false;

		if(null != segment)
		{
			vertical = segment.getContainer().isPolygon();
		}

		return vertical;
	}

	/**
	 * Predicate that returns whether the associated segment needs to be swapped
	 * relative to another segment in the same polygon/polyline.
	 */
	boolean needsSwap()
	{
		// Horizontal paths swap only for connection segments meeting a neighbouring cycle on the
		// same level; vertical paths swap when their cycle is symmetric for the opposite of
		// isFlipped. The vertical case assumes the container is a SegmentCycle.
		return (null != segment && null != getLine() && ((isHorizontal() && segment.isConnectionSegment() && (hasLeftNeighbor() || hasRightNeighbor())) || (isVertical() && (((SegmentCycle)getLine()).isSymmetric(!isFlipped())))));
	}

	boolean isFlipped()
	{
		// Uses the segment's own orientation, unlike isHorizontal, which asks the container path.
		return segment.isHorizontal();
	}

	final RoutingPath getLine()
	{
		return segment.getContainer();
	}

	final OrientedSegment getSegment()
	{
		return segment;
	}

	final SegmentOrderNode getPrevNode()
	{
		return prevNode;
	}

	final void setPrevNode(SegmentOrderNode node)
	{
		prevNode = node;
	}

	final SegmentOrderNode getNextNode()
	{
		return nextNode;
	}

	final void setNextNode(SegmentOrderNode node)
	{
		nextNode = node;
	}

	/**
	 * Implements the OrderNode.asOrderNode() method
	 */
	SegmentOrderNode asOrderNode()
	{
		return this;
	}

	/**
	 * Implements the OrderNode.getStart() method
	 */
	double getStart()
	{
		return segment.getMinPos();
	}

	/**
	 * Implements the OrderNode.getEnd() method
	 */
	double getEnd()
	{
		return segment.getMaxPos();
	}

	double getPosition()
	{
		return segment.getFixedPos();
	}

	/**
	 * Implements the OrderNode.isSegment() method
	 */
	boolean isSegment()
	{
		return true;
	}

	/**
	 * Returns an ordinal number indicating the left side of the associated
	 * segment in relation to its left neighbor.
	 */
	final int getLeftOrder()
	{
		int leftOrder = -1; // -1 unless the neighbor continues the same kind of path

		OrientedSegment os = segment;

		if(os != null)
		{
			// -1 when there is no low-side neighbour, when it lies on a path of the other
			// orientation, or when the segment neither increases nor decreases. Decreasing
			// segments report the reversed neighbour code.
			OrientedSegment leftSegment = os.getMinConnection();
			boolean newPathFlag = (leftSegment == null || os.getContainer().isConnector() != leftSegment.getContainer().isConnector());
			if(newPathFlag == false && os.isIncreasing())
			{
				leftOrder = leftSegment.getDirection().getCode();
			}
			else if(newPathFlag == false && os.isDecreasing())
			{
				leftOrder = Direction.reverseCode(leftSegment.getDirection().getCode());
			}
		}

        return leftOrder;
	}

	/**
	 * Returns an ordinal number indicating the right side of the associated
	 * segment in relation to its right neighbor.
	 */
	final int getRightOrder()
	{
		int rightOrder = -1; // -1 unless the neighbor continues the same kind of path

		OrientedSegment os = segment;
		if(os != null)
		{
			// Mirrors getLeftOrder for the high-side connection.
			OrientedSegment rightSegment = os.getMaxConnection();
			boolean newPathFlag = (rightSegment == null || os.getContainer().isConnector() != rightSegment.getContainer().isConnector());

			if(newPathFlag == false && os.isDecreasing())
			{
				rightOrder = Direction.reverseCode(rightSegment.getDirection().getCode());
			}
			else if(newPathFlag == false && os.isIncreasing())
			{
				rightOrder = rightSegment.getDirection().getCode();
			}
		}

        return rightOrder;
	}

	/**
	 * Predicate that returns whether or not the segment is the leftmost segment
	 * in its path. Implements the OrderNode::isLeftmost method.
	 */
	boolean isLeftmost()
	{
		boolean leftmost = false;
		OrientedSegment os = segment;

		if(segment != null)
		{
			// True only when the low-side neighbour is on a path of the same orientation and runs
			// the same way as this segment.
			OrientedSegment leftSegment = os.getMinConnection();
			boolean sameLines = (leftSegment != null && os.getContainer().isConnector() == leftSegment.getContainer().isConnector());

			if(sameLines && os.isIncreasing())
			{
				leftmost = leftSegment.isIncreasing();
			}
			else if(sameLines && os.isDecreasing())
			{
				leftmost = leftSegment.isDecreasing();
			}
		}
		return leftmost;
	}

	/**
	 * Predicate that returns whether or not the segment is the rightmost
	 * segment in its path.
	 */
	boolean isRightmost()
	{
		boolean rightmost = false;
		OrientedSegment os = segment;

		if(segment != null)
		{
			OrientedSegment rightSegment = os.getMaxConnection();
			boolean sameLines = (rightSegment != null && os.getContainer().isConnector() == rightSegment.getContainer().isConnector());

			if(sameLines && os.isIncreasing())
			{
				rightmost = rightSegment.isIncreasing();
			}
			else if(sameLines && os.isDecreasing())
			{
				rightmost = rightSegment.isDecreasing();
			}
		}
		return rightmost;
	}

	/**
	 * Predicate that returns whether or not an order value has been assigned to
	 * the segment
	 */
	private final boolean isOrdered()
	{
		// Integer.MIN_VALUE is the unassigned value set by the OrderNode constructor; a real order
		// of that value would read as unordered.
		return (getOrder() != Integer.MIN_VALUE);
	}

	/**
	 * Predicate that returns whether or not the segment has a left side. Only
	 * increasing or decreasing segments with a neighbor on that side may have
	 * a left side.
	 */
	boolean hasLeftSide()
	{
		// The left side is the source end for increasing and the target end for decreasing
		// segments; segments on vertical paths never have sides.
		return (isHorizontal() && ((segment.isIncreasing() && segment.getSourceNeighbor() != null) || (segment.isDecreasing() && segment.getTargetNeighbor() != null)));
	}

	/**
	 * Predicate that returns whether or not the segment has a right side. Only
	 * increasing or decreasing segments with a neighbor on that side may have
	 * a right side.
	 */
	boolean hasRightSide()
	{
		return (isHorizontal() && ((segment.isDecreasing() && segment.getSourceNeighbor() != null) || (segment.isIncreasing() && segment.getTargetNeighbor() != null)));
	}

	/**
	 * Predicate that returns whether or not the left neighbor's cycle has a
	 * side on the same level as this segment.
	 */
	boolean hasLeftNeighbor()
	{
		boolean neighbor = false;

		if(hasLeftSide())
		{
			RoutingPath newContainer = null;

			boolean horizontal = segment.isHorizontal();
			if(segment.isDecreasing())
			{
				newContainer = segment.getTargetNeighbor().getContainer();
			}
			else if(segment.isIncreasing())
			{
				newContainer = segment.getSourceNeighbor().getContainer();
			}

			// Levels match only by exact double equality with the low or high side of the
			// neighbour's cycle.
			neighbor = ((null != newContainer) && ((segment.getFixedPos() == ((SegmentCycle)newContainer).getLowSide(horizontal).getFixedPos()) || (segment.getFixedPos() == ((SegmentCycle)newContainer).getHighSide(horizontal).getFixedPos())));
		}
		return neighbor;
	}

	/**
	 * Predicate that returns whether or not the right neighbor's cycle has a
	 * side on the same level as this segment.
	 */
	boolean hasRightNeighbor()
	{
		boolean neighbor = false;

		if(hasRightSide())
		{
			RoutingPath newContainer = null;

			boolean horizontal = segment.isHorizontal();
			if(segment.isDecreasing())
			{
				newContainer = segment.getSourceNeighbor().getContainer();
			}
			else if(segment.isIncreasing())
			{
				newContainer = segment.getTargetNeighbor().getContainer();
			}

			neighbor = ((null != newContainer) && ((segment.getFixedPos() == ((SegmentCycle)newContainer).getLowSide(horizontal).getFixedPos()) || (segment.getFixedPos() == ((SegmentCycle)newContainer).getHighSide(horizontal).getFixedPos())));
		}
		return neighbor;
	}

	/**
	 * Method that returns the side of the left neighbor's cycle that lies on
	 * the same level as this segment. This method can return
	 * <code>null</code>.
	 */
	RoutingSegment getLeftEnd()
	{
		RoutingSegment s = null;
		if(hasLeftSide())
		{
			SegmentCycle newContainer = null;
			boolean horizontal = segment.isHorizontal();
			if(segment.isDecreasing())
			{
				newContainer = (SegmentCycle)segment.getTargetNeighbor().getContainer();
			}
			else if(segment.isIncreasing())
			{
				newContainer = (SegmentCycle)segment.getSourceNeighbor().getContainer();
			}

			if(newContainer != null)
			{
				// When both sides match, the low side is returned.
				if(segment.getFixedPos() == newContainer.getLowSide(horizontal).getFixedPos())
				{
					s = newContainer.getLowSide(horizontal);
				}
				else if(segment.getFixedPos() == newContainer.getHighSide(horizontal).getFixedPos())
				{
					s = newContainer.getHighSide(horizontal);
				}
			}
		}

		return s;
	}

	RoutingSegment getRightEnd()
	{
		RoutingSegment s = null;
		if(hasRightSide())
		{
			SegmentCycle newContainer = null;
			boolean horizontal = segment.isHorizontal();
			if(segment.isDecreasing())
			{
				newContainer = (SegmentCycle)segment.getSourceNeighbor().getContainer();
			}
			else if(segment.isIncreasing())
			{
				newContainer = (SegmentCycle)segment.getTargetNeighbor().getContainer();
			}

			if(newContainer != null)
			{
				if(segment.getFixedPos() == newContainer.getLowSide(horizontal).getFixedPos())
				{
					s = newContainer.getLowSide(horizontal);
				}
				else if(segment.getFixedPos() == newContainer.getHighSide(horizontal).getFixedPos())
				{
					s = newContainer.getHighSide(horizontal);
				}
			}
		}

		return s;
	}

	/**
	 * Returns the previous node, or its parent if the previous node has no
	 * order yet.
	 */
	OrderNode getPrevInOrder()
	{
		OrderNode previousNode = getPrevNode();
		if(previousNode != null)
		{
			// Falls back only one level; the parent is returned whether or not it is ordered.
			if(!((SegmentOrderNode)previousNode).isOrdered())
			{
				previousNode = previousNode.getParent();
			}
		}
		return previousNode;
	}

	/**
	 * Returns the next node, or its parent if the next node has no order yet.
	 */
	OrderNode getNextInOrder()
	{
		OrderNode nextNode = getNextNode();
		if(nextNode != null)
		{
			if(!((SegmentOrderNode)nextNode).isOrdered())
			{
				nextNode = nextNode.getParent();
			}
		}
		return nextNode;
	}

	/**
	 * Compares the two segments and returns whether this is less, greater or
	 * equal than the other one (-1,1,0).
	 */
	int compareSegments(SegmentOrderNode otherNode)
	{
		// Key order: horizontal before vertical, then fixed position, start, end, left order,
		// right order. Zero only when all six tie. Example: two horizontal segments at position 10
		// starting at 0 and 5 give -1 for the first.
		int retVal = 0;

		// order segments by type
		if(segment.isHorizontal() != otherNode.segment.isHorizontal())
		{
			if(segment.isHorizontal())
			{
				retVal = -1;
			}
			else
			{
				retVal = 1;
			}
		}
		else if(getPosition() != otherNode.getPosition())
		{
			if(getPosition() < otherNode.getPosition())
			{
				retVal = -1;
			}
			else
			{
				retVal = 1;
			}
		}
		else if(getStart() != otherNode.getStart())
		{
			if(getStart() < otherNode.getStart())
			{
				retVal = -1;
			}
			else
			{
				retVal = 1;
			}
		}
		else if(getEnd() != otherNode.getEnd())
		{
			if(getEnd() < otherNode.getEnd())
			{
				retVal = -1;
			}
			else
			{
				retVal = 1;
			}
		}
		else if(getLeftOrder() != otherNode.getLeftOrder())
		{
			if(getLeftOrder() < otherNode.getLeftOrder())
			{
				retVal = -1;
			}
			else
			{
				retVal = 1;
			}
		}
		else if(getRightOrder() != otherNode.getRightOrder())
		{
			if(getRightOrder() < otherNode.getRightOrder())
			{
				retVal = -1;
			}
			else
			{
				retVal = 1;
			}
		}

		return retVal;
	}

	/**
	 * Compares the order of this segment with another one by their left and
	 * right sides.
	 */
	int compareOrder(SegmentOrderNode other)
	{
		int order = 0;

		if(this != other)
		{
			order = compareLeft(other);

			if(order == 0)
			{ // compare right sides
				order = compareRight(other);
			}
		}

		return order;
	} // method compare

	//==========================================================================

	// LEFT SIDE

	/**
	 * Compares the left ends of the segments. When the ends differ the method
	 * compares the segment start coordinates and their node IDs.
	 */
	private final int compareLeft(SegmentOrderNode otherNode)
	{
		// Ends are compared by identity. Different ends put the larger start first (-1), the
		// reverse of compareSegments; equal starts put the lower id first. The same non-null end
		// gives 0.
		int order = 0;
		if(getLeftEnd() != otherNode.getLeftEnd())
		{
			if(getStart() != otherNode.getStart())
			{ // the order of the segments is determined by their start
				if(getStart() < otherNode.getStart())
				{
					order = 1;
				}
				else
				{
					order = -1;
				}
			}
			else
			{ // the start coordinates are equal, order by id
				if(getId() < otherNode.getId())
				{
					order = -1;
				}
				else
				{
					order = 1;
				}
			}
		} // left ends differ
		else if((getLeftEnd() == null))
		{ // neither has a left end
			// A leftmost segment comes first. If both are leftmost the larger start comes first,
			// otherwise the smaller; equal starts give 0.
			boolean ends1 = isLeftmost();
			boolean ends2 = otherNode.isLeftmost();

			if(ends1 != ends2)
			{ // order the two ends first
				if(ends1)
				{
					order = -1;
				} // this is leftmost
				else
				{
					order = 1;
				} // otherNode is leftmost
			} // order changed
			else if(getStart() != otherNode.getStart())
			{ // order equal, order by start
				if(ends1 == (getStart() < otherNode.getStart()))
				{
					order = 1;
				}
				else
				{
					order = -1;
				}
			} // ordered by start
		}
		return order;
	}

	// RIGHT SIDE

	/**
	 * Compares the right ends of the segments. When the ends differ the method
	 * compares the segment end coordinates and their node IDs.
	 */
	private final int compareRight(SegmentOrderNode otherNode)
	{
		int order = 0;
		// Different right ends put the smaller end first; equal ends put the higher id first, the
		// reverse of compareLeft's tie-break.
		if(getRightEnd() != otherNode.getRightEnd())
		{
			if(getEnd() != otherNode.getEnd())
			{
				// the order of the segments is determined by their end
				if(getEnd() < otherNode.getEnd())
				{
					order = -1;
				}
				else
				{
					order = 1;
				}
			}
			else
			{
				if(getId() < otherNode.getId())
				{
					order = 1;
				}
				else
				{
					order = -1;
				}
			}
		} // right ends differ
		else if((getRightEnd() == null))
		{ // neither has a right end
			// A rightmost segment comes last. If both are rightmost the smaller end comes first,
			// otherwise the larger.
			boolean ends1 = isRightmost();
			boolean ends2 = otherNode.isRightmost();
			if(ends1 != ends2)
			{ // order the two ends first
				if(ends1)
				{
					order = 1;
				} // this is rightmost
				else
				{
					order = -1;
				} // otherNode is rightmost
			} // order changed
			else if(getEnd() != otherNode.getEnd())
			{ // order equal, order by end
				if(ends1 != (getEnd() < otherNode.getEnd()))
				{
					order = 1;
				}
				else
				{
					order = -1;
				}
			} // ordered by end
		}
		return order;
	}

	//==========================================================================

	void dump(boolean printNewLine)
	{
		dumpHeader();
		// Prints to standard output.
		segment.printSegment(false);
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
		return (getSegment() != null);
	}
}
