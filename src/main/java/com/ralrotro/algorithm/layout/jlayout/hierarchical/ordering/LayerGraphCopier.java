package com.ralrotro.algorithm.layout.jlayout.hierarchical.ordering;

import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.NodeBucket;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.NodeGroup;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.TwoSidedNodeList;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.WeightedNodeList;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.layeredgraph.LayeredGraph;
import com.ralrotro.drawing.TSDNode;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Copies the node lists of a LayerOrderingInput, replacing every drawing node by its
 * node in the LayeredGraph.
 */
public class LayerGraphCopier extends LayoutAlgorithm {
	/**
	 * LayeredGraph whose nodes replace the drawing nodes.
	 */
	private LayeredGraph layeredGraph;

	/**
	 * Copies every supported entry of the input and stores the copies in a
	 * <code>NodeListHolder</code> as the result.
	 */
	protected void run() {
		// The graph must be stored before copying, since remapNodes looks up every node in it.
		LayerOrderingInput context = (LayerOrderingInput) getContext();
		//Prepare the environment
		this.layeredGraph = context.getLayeredGraph();
		//An ordered list of objects is built from the original collections
		List copiedEntries = new LinkedList();
		// Entries keep their input order; entries of an unsupported type are dropped, so the
		// result may hold fewer entries than the input.
		for (Object entry : context.getNodes()) {
			Object copiedEntry = copyEntry(entry);
			if (copiedEntry != null)
				copiedEntries.add(copiedEntry);
		}
		// The result is a plain NodeListHolder and does not carry the LayeredGraph of the input.
		NodeListHolder holder = new NodeListHolder();
		holder.setNodes(copiedEntries);
		setResult(holder);
	}

	/**
	 * Method that copies the given entry into a new object.
	 * @param entry the object to be copied.
	 * @return the copied object, or null if the entry is of no supported type.
	 */
	private Object copyEntry(Object entry) {
		Object copiedEntry = null;
		// The first matching instanceof wins, so if one of these types extends another, the
		// earlier check decides which copy is made.
		if (entry instanceof NodeGroup)
			copiedEntry = copyNodeRef((NodeGroup) entry);
		else if (entry instanceof WeightedNodeList)
			copiedEntry = copyEdgeRef((WeightedNodeList) entry);
		else if (entry instanceof TwoSidedNodeList)
			copiedEntry = copyEdgeSegment((TwoSidedNodeList) entry);
		else if (entry instanceof NodeBucket)
			copiedEntry = copyPortRef((NodeBucket) entry);
		return copiedEntry;
	}

	/**
	 * Method that copies the nodes and the kind of a <code>NodeGroup</code> into a new object.
	 * @param nodeRef the <code>NodeGroup</code> to be copied.
	 * @return the copy.
	 */
	private Object copyNodeRef(NodeGroup nodeRef) {
		NodeGroup originalRef = new NodeGroup();
		originalRef.setNodes(remapNodes(nodeRef.getNodes()));
		originalRef.setKind(nodeRef.getKind());
		return originalRef;
	}

	/**
	 * Method that copies the nodes and the weight of a <code>WeightedNodeList</code>.
	 * @param edge the <code>WeightedNodeList</code> to be copied.
	 * @return the copy.
	 */
	private Object copyEdgeRef(WeightedNodeList edge) {
		WeightedNodeList copy = new WeightedNodeList();
		copy.setNodes(remapNodes(edge.getNodes()));
		copy.setWeight(edge.getWeight());
		return copy;
	}

	/**
	 * Method that copies the nodes of a <code>NodeBucket</code>.
	 * @param nodeRef the <code>NodeBucket</code> to be copied.
	 * @return the copy.
	 */
	private Object copyPortRef(NodeBucket nodeRef) {
		NodeBucket copy = new NodeBucket();
		copy.setNodes(remapNodes(nodeRef.getNodes()));
		return copy;
	}

	/**
	 * Method that copies both node lists and the weight of a <code>TwoSidedNodeList</code>.
	 * @param edgeSegment the <code>TwoSidedNodeList</code> to be copied.
	 * @return the copy.
	 */
	private Object copyEdgeSegment(TwoSidedNodeList edgeSegment) {
		TwoSidedNodeList copy = new TwoSidedNodeList();
		copy.setLeftNodes(remapNodes(edgeSegment.getLeftNodes()));
		copy.setRightNodes(remapNodes(edgeSegment.getRightNodes()));
		copy.setWeight(edgeSegment.getWeight());
		return copy;
	}

	/**
	 * Method that maps each drawing node of the list to its LayeredNode.
	 * @param nodes the drawing nodes.
	 * @return list of the corresponding LayeredNode objects.
	 */
	private List remapNodes(List nodes) {
		// Each call returns a new list with one entry per input node in the same order, so copies
		// never share a node list with the input; every element must be a TSDNode or the cast
		// fails.
		List copy = new LinkedList();
		Iterator iterator = nodes.iterator();
		while (iterator.hasNext()) {
			TSDNode node = (TSDNode) iterator.next();
			copy.add(layeredGraph.getLayeredNode(node));
		}
		return copy;
	}

}
