package com.ralrotro.algorithm.layout.jlayout.routing.ordering;

import java.util.List;

/**
 * Base class that represents an ordering node.
 * <p>
 * 
 * The order nodes are organized in a tree data structure. Segment order nodes
 * are the leaves; segment groups gather one or more order nodes.
 * 
 * @see SegmentOrderNode
 * @see SegmentGroup
 */
public class OrderNode
{

	/**
	 * Only used by the constructor to set the id of this new object.
	 */
	private static int nextId = 1;

	/**
	 * A unique identifier given to each order node.
	 */
	private int id;

	/**
	 * Reference to the parent node.
	 */
	private OrderNode parent;

	/**
	 * Field that represents the index number in the order sequence for this
	 * segment/object.
	 */
	private int order;

	private boolean marked = false;

	/**
	 * Main constructor.
	 */
	public OrderNode()
	{
		// Ids come from one static, unsynchronized counter starting at 1, so they follow creation
		// order across all trees; the id tie-breaks in SegmentOrderNode inherit that order.
		id = nextId++;
		parent = null;
		// Integer.MIN_VALUE means no order yet; SegmentOrderNode.isOrdered tests for it.
		order = Integer.MIN_VALUE;
	}

	// -------------------------------------------------------------------------------------------------
	// accessors

	/**
	 * Returns the object's parent.
	 * 
	 * @return The parent node or <code>null</code> if the object has no
	 * 		   parent.
	 */
	final OrderNode getParent()
	{
		return parent;
	}

	/**
	 * Returns the argument for chaining; the parent's child list is not updated.
	 */
	final OrderNode setParent(OrderNode parentArg)
	{
		parent = parentArg;

		return parentArg;
	}

	/**
	 * Returns the object's order number.
	 */
	final int getOrder()
	{
		return order;
	}

	/**
	 * Sets the order value of the object.
	 */
	final void setOrder(int value)
	{
		order = value;
	}

	/**
	 * Returns a reference to the object as a segment order node. Returns
	 * <code>null</code> for underived instances.
	 */
	SegmentOrderNode asOrderNode()
	{
		return null;
	}

	List getChildren()
	{
		return null;
	}

	double getStart()
	{
		return 0;
	}

	double getEnd()
	{
		return 0;
	}

	boolean isLeftmost()
	{
		return true;
	}

	boolean isRightmost()
	{
		return true;
	}

	boolean isSegment()
	{
		return false;
	}

	boolean isGroup()
	{
		return false;
	}

	boolean isClasp()
	{
		return false;
	}

	void addChild(OrderNode node)
	{
		// do nothing for underived instances 
	}

	boolean isVertical()
	{
		// The cast is reached only for segment nodes.
		return isSegment() && ((SegmentOrderNode)this).isVertical();
	}

	boolean isHorizontal()
	{
		return isSegment() && ((SegmentOrderNode)this).isHorizontal();
	}

	/**
	 * Compares the order of this node with another node by the order of their
	 * ancestors right below the common ancestor.
	 * 
	 * @param theOther the object whose order needs to be compared to.
	 * @return -1 means "this is before in sequence the other", 1 means "this
	 * 		   is after in sequence the other", 0 means the nodes are the same
	 * 		   or one is an ancestor of the other.
	 */
	final int compareWith(OrderNode theOther)
	{
		int result = 0;

		// If the objects are not the same then it's worth computing the
		// order.
		if(this != theOther)
		{

			// Find the common father of the two orderNodes
			OrderNode warrior1;
			OrderNode warrior2;
			OrderNode commonAncestor;
			// With no shared ancestor this is null, and the climbs below stop at each root, so
			// separate trees are compared by their roots' orders.
			commonAncestor = this.findCommonAncestor(theOther);

			// Check if one of the objects is itself and ancestor of the other.
			if((this == commonAncestor) || (theOther == commonAncestor))
			{
				// results already tabulated
			}
			else
			{
				warrior1 = this;
				warrior2 = theOther;

				while(warrior1.getParent() != commonAncestor)
				{
					warrior1 = warrior1.getParent();
				}

				while(warrior2.getParent() != commonAncestor)
				{
					warrior2 = warrior2.getParent();
				}
				// Equal order values give 1 whichever node is compared first.
				if(warrior1.getOrder() < warrior2.getOrder())
				{
					result = -1;
				}
				else
				{
					// default case of greater order value
					result = 1;
				}
			}
		}

		// end if
		return result;
	}

	private final OrderNode findCommonAncestor(OrderNode other)
	{
		OrderNode result = this;

		// Marks go on the other node's whole ancestor chain and are cleared afterwards; stale
		// marks would corrupt the next search.
		other.markPath(true);

		while((result != null) && !result.marked)
		{
			result = result.getParent();
		}

		other.markPath(false);

		return result;
	}

	private final void markPath(boolean value)
	{
		OrderNode theOne = this;

		while(theOne != null)
		{
			theOne.marked = value;
			theOne = theOne.getParent();
		}
	}

	public int getId()
	{
		return id;
	}

	//==========================================================================
	
	void dump(boolean printNewLine)
	{
		dumpHeader();
		if(printNewLine)
		{
			System.out.println("");
		}
	}

	void dumpTree(boolean printNewLine)
	{
		OrderNode theOne = this;

		while(theOne != null)
		{
			System.out.print("[");

			if(theOne.isClasp())
			{
				System.out.print("C ");
			}
			else if(theOne.isGroup())
			{
				System.out.print("G ");
			}
			else
			{
				System.out.print("S ");
			}

			System.out.print(theOne.getId() + ": " + "(ordering: " + theOne.getOrder());
			theOne = theOne.getParent();
		}

		if(printNewLine)
		{
			System.out.println("");
		}
	}

	void dumpHeader()
	{
		System.out.print("    Order object::");
		System.out.print(" id " + getId());
		System.out.print(" oId " + ((getParent() == null) ? 0 : getParent().getId()));
		System.out.print(", order " + order + " ");
	}

	/**
	 * No post invariants for generic order nodes.
	 */
	public boolean isValid()
	{
		return true;
	}
}
