package com.ralrotro.algorithm.layout.jlayout.routing.constraints;

import com.ralrotro.drawing.TSDNode;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;
import com.ralrotro.service.TSConstraint;
import com.ralrotro.service.ConstraintSet;
import com.ralrotro.service.layout.TSSingleNodeListLayoutConstraint;
import com.ralrotro.service.layout.TSTwoNodeListsLayoutConstraint;
import com.ralrotro.service.layout.jlayout.TSAlignmentConstraint;
import com.ralrotro.service.layout.jlayout.TSSeparationConstraint;
import com.ralrotro.service.layout.jlayout.TSSequenceConstraint;
import com.ralrotro.service.layout.jlayout.TSWithinRangeConstraint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Represents positioning constraints as a graph. All the positioning
 * constraints are expressed as relative offsets (weighted edges) between
 * nodes. Additional nodes can be added in the constraint graph to simplify the
 * constraints specification (these are called auxiliary nodes).
 * 
 * 
 * @see com.ralrotro.service.ConstraintSet
 */
public class ConstraintGraph extends TSGraph
{
	/**
	 * Each map keeps at most one constraint node per TSDNode and kind, filled lazily by the
	 * getters below, so asking twice returns the same node. The alternate maps are separate so the
	 * forward and reversed passes never share nodes.
	 */
	private Map minNodes = new HashMap();
	private Map maxNodes = new HashMap();
	private Map minAltNodes = new HashMap();
	private Map maxAltNodes = new HashMap();

	public ConstraintGraph()
	{
		super();
	}
	
	/**
	 * Returns the graph node to be used for the specified TSDNode. Creates a
	 * new node if it doesn't exists yet.
	 * 
	 * 
	 * @param node the node for which to return the corresponding graph node.
	 * @return the graph node to be used for the specified TSDNode.
	 */
	public ConstraintNode getMinNode(TSDNode node)
	{
		// Type 1 marks the MIN node; countAuxNodes relies on only auxiliary nodes having type 0.
		ConstraintNode result = (ConstraintNode)minNodes.get(node);

		if(result == null)
		{
			result = (ConstraintNode)addNode();
			result.setNode(node);
			result.setType(1);
			minNodes.put(node, result);
		}

		return result;
	}

	/**
	 * Returns the graph node to be used for the specified TSDNode. Creates a
	 * new node if it doesn't exists yet.
	 * 
	 * 
	 * @param node the node for which to return the corresponding graph node.
	 * @return the graph node to be used for the specified TSDNode.
	 */
	public ConstraintNode getMaxNode(TSDNode node)
	{
		// Same lazy creation as getMinNode, tagged with type 2.
		ConstraintNode result = (ConstraintNode)maxNodes.get(node);

		if(result == null)
		{
			result = (ConstraintNode)addNode();
			result.setNode(node);
			result.setType(2);
			maxNodes.put(node, result);
		}

		return result;
	}

	/**
	 * Returns the alternate min graph node to be used for the specified
	 * TSDNode. Creates a new node if it doesn't exists yet.
	 * 
	 * 
	 * @param node the node for which to return the corresponding graph node.
	 * @return the graph node to be used for the specified TSDNode.
	 */
	public ConstraintNode getMinAltNode(TSDNode node)
	{
		// Tagged with type 4, while the alternate MAX node uses 3.
		ConstraintNode result = (ConstraintNode)minAltNodes.get(node);

		if(result == null)
		{
			result = (ConstraintNode)addNode();
			result.setNode(node);
			result.setType(4);
			minAltNodes.put(node, result);
		}

		return result;
	}

	/**
	 * Returns the alternate max graph node to be used for the specified
	 * TSDNode. Creates a new node if it doesn't exists yet.
	 * 
	 * 
	 * @param node the node for which to return the corresponding graph node.
	 * @return the graph node to be used for the specified TSDNode.
	 */
	public ConstraintNode getMaxAltNode(TSDNode node)
	{
		ConstraintNode result = (ConstraintNode)maxAltNodes.get(node);

		if(result == null)
		{
			result = (ConstraintNode)addNode();
			result.setNode(node);
			result.setType(3);
			maxAltNodes.put(node, result);
		}

		return result;
	}

	/**
	 * Adds a new auxiliary node in this graph. For convenience, the link to the
	 * TSDNode is set to null.
	 * 
	 * 
	 * @return the newly added node.
	 */
	public ConstraintNode addAuxNode()
	{
		// Every call adds a fresh node that is never looked up again; type 0 is the tag
		// countAuxNodes counts.
		ConstraintNode result = (ConstraintNode)addNode();
		result.setNode((TSDNode)null);
		result.setType(0);
		return result;
	}

	/**
	 * Adds a new weighted edge in this graph.
	 * 
	 * 
	 * @param source the source node of the edge.
	 * @param target the target of the edge.
	 * @param weight the weight, i.e. the offset constraint of the edge.
	 * @return the newly added edge.
	 */
	public ConstraintEdge addWeightedEdge(ConstraintNode source, ConstraintNode target, double weight)
	{
		ConstraintEdge result = (ConstraintEdge)addEdge(source, target);
		result.setWeight(weight);
		return result;
	}

	/**
	 * Returns the number of auxiliary nodes in this graph.
	 * 
	 * 
	 * @return the number of auxiliary nodes in this graph.
	 */
	public int countAuxNodes()
	{
		// Linear in graph size. An alignment, separation or within-range constraint with an empty
		// node list still leaves its auxiliary node, which is counted here.
		int count = 0;
		Iterator i = nodes().iterator();

		while(i.hasNext())
		{
			ConstraintNode aNode = (ConstraintNode)i.next();

			if(aNode.getType() == 0)
			{
				count++;
			}
		}

		return count;
	}

	/**
	 * Adds the constraints of the specified set.
	 * 
	 * 
	 * @param constraints the set of constraints to be successively added to the
	 * 		  graph.
	 */
	public void addConstraints(ConstraintSet constraints)
	{
		applyConstraints(constraints, true);
	}

	/**
	 * Adds the constraints of the specified set that belong to the other
	 * orientation, using the alternate MIN and MAX nodes.
	 * 
	 * 
	 * @param constraints the set of constraints to be successively added to the
	 * 		  graph.
	 */
	public void addReversedConstraints(ConstraintSet constraints)
	{
		applyConstraints(constraints, false);
	}

	//-----------------------------------
	// Overriden inherited methods.

	/**
	 * Creates a new constraint node.
	 */
	protected TSNode newNode()
	{
		// The casts to ConstraintNode in this class rely on this factory.
		return new ConstraintNode();
	}

	/**
	 * Creates a new constraint edge.
	 */
	protected TSEdge newEdge()
	{
		// The cast in addWeightedEdge relies on this factory.
		return new ConstraintEdge();
	}

	//-----------------------------------
	// Private method to add constraints.

	/**
	 * Adds the fulfilled constraints of the specified set to the graph.
	 *
	 * @param constraints Set of constraints to be applied to the current graph.
	 * @param isForwardConstraints If <code>true</code>, add constraints
	 * 		  using the MIN and MAX nodes. If <code>false</code>, add the
	 * 		  constraints of the other orientation using the alternate nodes.
	 */
	private void applyConstraints(ConstraintSet constraints, boolean isForwardConstraints)
	{
		TSConstraint constraint = null;

		// Both passes visit every constraint; each apply method decides whether it belongs to the
		// current pass. Types other than the four below add nothing.
		for(Iterator i = constraints.getConstraints().iterator(); i.hasNext();)
		{
			constraint = (TSConstraint)i.next();

			if(!constraint.isFulfilled())
			{
				continue;
			}

			if(constraint instanceof TSAlignmentConstraint)
			{
				applyAlignment((TSAlignmentConstraint)constraint, isForwardConstraints);
			}
			else if(constraint instanceof TSSeparationConstraint)
			{
				applySeparation((TSSeparationConstraint)constraint, isForwardConstraints);
			}
			else if(constraint instanceof TSSequenceConstraint)
			{
				applySequence((TSSequenceConstraint)constraint, isForwardConstraints);
			}
			else if(constraint instanceof TSWithinRangeConstraint)
			{
				applyWithinRange((TSWithinRangeConstraint)constraint, isForwardConstraints);
			}
		}
	}

	/**
	 * Applies an alignment constraint on the current graph if it has an
	 * alignment and its orientation matches the current pass.
	 *
	 * @param aConstraint Alignment constraint to apply.
	 * @param isForwardConstraints If <code>true</code>, add constraints
	 * 		  using the MIN and MAX nodes. If <code>false</code>, add the
	 * 		  constraints of the other orientation using the alternate nodes.
	 */
	private void applyAlignment(TSAlignmentConstraint aConstraint, boolean isForwardConstraints)
	{
		// Zero alignment is skipped. The XOR picks the pass: forward takes orientations other than
		// 1, reversed takes only orientation 1.
		if(aConstraint.getAlignment() == 0 || !(aConstraint.getOrientation() == 1 ^ isForwardConstraints))
		{
			return;
		}

		ConstraintNode auxNode = addAuxNode();

		for(Iterator j = ((TSSingleNodeListLayoutConstraint)aConstraint).getNodeList().iterator(); j.hasNext();)
		{
			// Select nodes to use for aligning.
			ConstraintNode minNode = null;
			ConstraintNode maxNode = null;

			// The branch depends only on the constraint, so all nodes of one constraint are tied
			// by the same side. Each branch calls next() exactly once per iteration.
			if((aConstraint.getOrientation() == 0 && aConstraint.getAlignment() == 1) || (aConstraint.getOrientation() == 1 && aConstraint.getAlignment() == 2))
			{
				minNode = pickMinNode((TSDNode)j.next(), isForwardConstraints);
			}
			else
			{
				maxNode = pickMaxNode((TSDNode)j.next(), isForwardConstraints);
			}

			if(minNode != null)
			{
				// Zero-weight edges both ways hold the node at the auxiliary node's offset, so
				// every listed node is aligned on that side.
				addWeightedEdge(auxNode, minNode, 0);
				addWeightedEdge(minNode, auxNode, 0);
			}
			else
			{
				addWeightedEdge(auxNode, maxNode, 0);
				addWeightedEdge(maxNode, auxNode, 0);
			}
		}
	}

	/**
	 * Applies a separation constraint on the current graph if its direction
	 * matches the current pass.
	 *
	 * @param sConstraint Separation constraint to apply.
	 * @param isForwardConstraints If <code>true</code>, add constraints
	 * 		  using the MIN and MAX nodes. If <code>false</code>, add the
	 * 		  constraints of the other orientation using the alternate nodes.
	 */
	private void applySeparation(TSSeparationConstraint sConstraint, boolean isForwardConstraints)
	{
		// Forward takes directions other than 1 and 3; reversed takes only 1 and 3.
		if(!((sConstraint.getDirection() == 1 || sConstraint.getDirection() == 3) ^ isForwardConstraints))
		{
			return;
		}

		ConstraintNode auxNode = addAuxNode();

		List l1 = ((TSTwoNodeListsLayoutConstraint)sConstraint).getFirstNodeList();
		List l2 = ((TSTwoNodeListsLayoutConstraint)sConstraint).getSecondNodeList();

		// Directions 2 and 3 swap the lists, so edges always run from MAX sides of l1 to MIN sides
		// of l2.
		if(sConstraint.getDirection() == 2 || sConstraint.getDirection() == 3)
		{
			List temp = l1;
			l1 = l2;
			l2 = temp;
		}

		// Routing through one auxiliary node needs n+m edges rather than n·m: 3 and 4 nodes give 7
		// edges instead of 12.
		for(Iterator i = l1.iterator(); i.hasNext();)
		{
			addWeightedEdge(pickMaxNode((TSDNode)i.next(), isForwardConstraints), auxNode, 0);
		}

		for(Iterator i = l2.iterator(); i.hasNext();)
		{
			addWeightedEdge(auxNode, pickMinNode((TSDNode)i.next(), isForwardConstraints), sConstraint.getSpacing());
		}
	}

	/**
	 * Applies a sequence constraint on the current graph if its direction
	 * matches the current pass.
	 *
	 * @param sConstraint Sequence constraint to apply
	 * @param isForwardConstraints If <code>true</code>, add constraints
	 * 		  using the MIN and MAX nodes. If <code>false</code>, add the
	 * 		  constraints of the other orientation using the alternate nodes.
	 */
	private void applySequence(TSSequenceConstraint sConstraint, boolean isForwardConstraints)
	{
		if(!((sConstraint.getDirection() == 1 || sConstraint.getDirection() == 3) ^ isForwardConstraints))
		{
			return;
		}

		// Copied so reversing for directions 2 and 3 leaves the constraint's own list untouched.
		List nodes = new ArrayList((List)(((TSSingleNodeListLayoutConstraint)sConstraint).getNodeList()));

		if(sConstraint.getDirection() == 2 || sConstraint.getDirection() == 3)
		{
			Collections.reverse(nodes);
		}

		TSDNode previousNode = null;

		// Only consecutive pairs get edges: n nodes yield n-1 edges, and zero or one node adds
		// nothing.
		for(Iterator i = nodes.iterator(); i.hasNext();)
		{
			TSDNode node = (TSDNode)i.next();

			if(previousNode != null)
			{
				addWeightedEdge(pickMaxNode(previousNode, isForwardConstraints), pickMinNode(node, isForwardConstraints), sConstraint.getSpacing());
			}

			previousNode = node;
		}
	}
	
	/**
	 * Applies a within range constraint on the current graph if its orientation
	 * matches the current pass.
	 *
	 * @param wrConstraint Within range constraint to apply.
	 * @param isForwardConstraints If <code>true</code>, add constraints
	 * 		  using the MIN and MAX nodes. If <code>false</code>, add the
	 * 		  constraints of the other orientation using the alternate nodes.
	 */
	private void applyWithinRange(TSWithinRangeConstraint wrConstraint, boolean isForwardConstraints)
	{
		// Forward takes orientations other than 0; reversed takes only 0, the opposite value from
		// applyAlignment.
		if(!(wrConstraint.getOrientation() == 0 ^ isForwardConstraints))
		{
			return;
		}

		ConstraintNode auxNode = addAuxNode();
		TSDNode node;

		for(Iterator j = ((TSSingleNodeListLayoutConstraint)wrConstraint).getNodeList().iterator(); j.hasNext();)
		{
			node = (TSDNode)j.next();
			// Reading each edge as a minimum offset from source to target, MIN ≥ aux ≥ MAX −
			// distance for every node, so no MAX lies more than the distance past any MIN.
			// Example: distance 50 and a MIN at 100 keep every MAX at or below 150.
			addWeightedEdge(auxNode, pickMinNode(node, isForwardConstraints), 0);
			addWeightedEdge(pickMaxNode(node, isForwardConstraints), auxNode, -wrConstraint.getDistance());
		}
	}

	/**
	 * Returns the min graph node for the specified node, either the regular or
	 * the alternate one.
	 *
	 * @param node Node used to build the graph node.
	 * @param isForwardConstraints If <code>true</code>, return the MIN node,
	 * 		  otherwise the alternate MIN node.
	 * @return Graph node used for a constraint.
	 */
	private ConstraintNode pickMinNode(TSDNode node, boolean isForwardConstraints)
	{
		// The getters create the node on first use, so applying a constraint populates the graph.
		ConstraintNode result = isForwardConstraints ? getMinNode(node) : getMinAltNode(node);
		return result;
	}

	/**
	 * Returns the max graph node for the specified node, either the regular or
	 * the alternate one.
	 *
	 * @param node Node used to build the graph node.
	 * @param isForwardConstraints If <code>true</code>, return the MAX node,
	 * 		  otherwise the alternate MAX node.
	 * @return Graph node used for a constraint.
	 */
	private ConstraintNode pickMaxNode(TSDNode node, boolean isForwardConstraints)
	{
		ConstraintNode result = isForwardConstraints ? getMaxNode(node) : getMaxAltNode(node);
		return result;
	}
}
