package com.ralrotro.algorithm.layout.jlayout.constraints;

import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.service.TSConstraint;
import com.ralrotro.service.layout.TSLayoutConstraint;
import com.ralrotro.service.layout.TSSingleNodeLayoutConstraint;
import com.ralrotro.service.layout.TSSingleNodeListLayoutConstraint;
import com.ralrotro.service.layout.TSTwoNodeListsLayoutConstraint;
import com.ralrotro.service.layout.jlayout.TSNodeViaConstraint;
import com.ralrotro.service.layout.jlayout.LayoutConstraintSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents the nested constraint processor. 
 * This algorithm creates separate cloned constraint per nested graph and 
 * evaluates them trying to fulfil them inside the separate graphs.
 *
 * */
public class NestedConstraintProcessor extends LayoutAlgorithm {
	/**
	 * The context for this algorithm.
	 */
	private ConstraintContext context = null;

	/**
	 * The list of all nested graphs.
	 */
	private Set nestedGraphs;

	/**
	 * A map from each graph to its constraint copy and from each copy back to its graph.
	 */
	private Map graphToConstraint = new HashMap();

	/**
	 * A list of all constraints created inside this method.
	 */
	private List createdConstraints = new ArrayList();

	/**
	 * Runs the algorithm.
	 */
	protected void run() {
		// The context must be a ConstraintContext that holds a graph manager and a constraint
		// manager.
		this.context = (ConstraintContext) getContext();

		// get the main display graph and all graphs nested in it.
		List graphList = new ArrayList();

		TSNestingManager
				.buildAllNestedGraphList(this.context.getGraphManager()
						.getMainDisplayGraph(), graphList, false);

		// A set is used for the membership tests that decide which owner graphs get copies.
		this.nestedGraphs = new HashSet(graphList);

		// The main graph is added so that constraints on its own nodes are copied too. If the list
		// already holds it, the set keeps one entry.
		this.nestedGraphs.add(this.context.getGraphManager()
				.getMainDisplayGraph());

		// for each constraint
		for (TSConstraint constraintItr : (List<TSConstraint>) this.context
				.getConstraintManager().getConstraints()) {
			// test correct data
			if (!constraintItr.checkValidity()) {
				// An invalid constraint gets no copies and is marked unfulfilled.
				constraintItr.setFulfilled(false);

				continue;
			}

			// try to effectively satisfy the constraint by distributing sub-node list constraints
			applyConstraint(constraintItr);
		}
	}

	/**
	 * This method distributes a single <code>TSConstraint</code> to nested
	 * graphs, that is, the method creates a copy of the constraint for each
	 * known graph that owns nodes of the given constraint. A copy whose style
	 * applies at the level of its graph is added to the result if it can be
	 * applied there; otherwise the original constraint is marked as not
	 * fulfilled.
	 * 
	 * @param constraint
	 *            The original constraint to be satisfied.
	 */
	private void applyConstraint(TSConstraint constraint) {
		// The result must be a NestedConstraintRegistry.
		NestedConstraintRegistry registry = (NestedConstraintRegistry) getResult();

		// to store cloned constraints
		this.graphToConstraint.clear();
		// Both collections hold the copies of one constraint only. If they were not cleared, a
		// copy from the previous constraint would be reused for the same graph.
		this.createdConstraints.clear();

		// copy this constraint on all new constraint sets..
		if (constraint instanceof TSSingleNodeLayoutConstraint) {
			TSDNode item = ((TSSingleNodeLayoutConstraint) constraint).getNode();

			if (item != null) {
				TSDGraph graph = (TSDGraph) item.getOwnerGraph();

				// check if a graph containing this constraint exists
				if (this.nestedGraphs.contains(graph)) {
					// create a constraint containing the real node
					TSConstraint newConstraint = getOrCreateConstraintCopy(
							graph, constraint);

					((TSSingleNodeLayoutConstraint) newConstraint).setNode(item);
				}
			}
		}
		// copy this edge over..
		else if (constraint instanceof TSNodeViaConstraint) {
			// This branch must stay ahead of the single-list branch. The copy is also used as a
			// TSSingleNodeListLayoutConstraint below, and that branch would not copy the edge.
			TSDEdge edge = ((TSNodeViaConstraint) constraint).getEdge();
			TSDGraph graph = (TSDGraph) edge.getOwnerGraph();

			// check if a graph containing this constraint exists
			if (this.nestedGraphs.contains(graph)) {
				// create a constraint containing the real node
				TSNodeViaConstraint newConstraint = (TSNodeViaConstraint) getOrCreateConstraintCopy(
						graph, constraint);

				// There is one copy, owned by the edge's graph. Interim nodes from any known graph
				// are added to that same copy.
				newConstraint.setEdge(edge);

				// copy all interim nodes
				for (TSDNode item : (List<TSDNode>) LayoutConstraintSupport.getFirstNodeList(constraint)) {
					// only nodes of known graphs are copied
					if (this.nestedGraphs.contains(item.getOwnerGraph())) {
						((TSSingleNodeListLayoutConstraint) newConstraint)
								.addNode(item);
					}
				}
			}
		} else if (constraint instanceof TSSingleNodeListLayoutConstraint) {
			// There is one copy per owner graph. For example, A1 and A2 in G1 plus B1 in G2 give a
			// G1 copy with A1 and A2 and a G2 copy with B1.
			for (TSDNode item : (List<TSDNode>) LayoutConstraintSupport.getFirstNodeList(constraint)) {
				TSDGraph graph = (TSDGraph) item.getOwnerGraph();

				// check if a graph containing this constraint exists
				if (this.nestedGraphs.contains(graph)) {
					// create a constraint containing the real node
					TSSingleNodeListLayoutConstraint newConstraint = (TSSingleNodeListLayoutConstraint) getOrCreateConstraintCopy(
							graph, constraint);

					newConstraint.addNode(item);
				}
			}
		}
		// copy this list over..
		else if (constraint instanceof TSTwoNodeListsLayoutConstraint) {
			// transfer list 1 to all node-lists
			for (TSDNode item : (List<TSDNode>) LayoutConstraintSupport.getFirstNodeList(constraint)) {
				TSDGraph graph = (TSDGraph) item.getOwnerGraph();

				// check if a graph containing this constraint exists
				if (this.nestedGraphs.contains(graph)) {
					// create a constraint containing the real node
					TSTwoNodeListsLayoutConstraint newConstraint = (TSTwoNodeListsLayoutConstraint) getOrCreateConstraintCopy(
							graph, constraint);

					// Both lists share one copy per graph, so a graph holding only first-list
					// nodes gets a copy whose second list is filled by nothing here. checkValidity
					// then decides whether that copy is used.
					newConstraint.addNodeToFirstList(item);
				}
			}

			// transfer list 2 to all node-lists
			for (TSDNode item : (List<TSDNode>) LayoutConstraintSupport.getSecondNodeList(constraint)) {
				TSDGraph graph = (TSDGraph) item.getOwnerGraph();

				// check if a graph containing this constraint exists
				if (this.nestedGraphs.contains(graph)) {
					// create a constraint containing the real node
					TSTwoNodeListsLayoutConstraint newConstraint = (TSTwoNodeListsLayoutConstraint) getOrCreateConstraintCopy(
							graph, constraint);

					newConstraint.addNodeToSecondList(item);
				}
			}
		}

		// fill the constraint manager of the result object
		for (TSLayoutConstraint constraintItr : (List<TSLayoutConstraint>) this.createdConstraints) {
			// copies that are not valid are skipped
			if (constraintItr.checkValidity()) {
				// This uses the reverse entry that getOrCreateConstraintCopy stored, from the copy
				// back to its graph.
				TSDGraph graph = (TSDGraph) this.graphToConstraint
						.get(constraintItr);
				// The graph must have been given an index through setGraphIndex.
				int index = this.context.getGraphIndex(graph);

				// check that this constraint can be satisfied at this level
				if ((constraintItr.getStyle() & LayoutConstraintSupport.getStyleMask(index)) != 0) {
					// check if the constraint can be applied at this level
					if (LayoutConstraintSupport.isApplicable(constraintItr, index)) {
						registry.getConstraintManager(graph).addConstraint(
								constraintItr);

						// add constraint item to registry
						registry.addRelatedConstraint(constraint,
								constraintItr);
					}
					// otherwise the overall constraint is not fulfilled.
					else {
						// The original is only ever marked unfulfilled here, never fulfilled.
						constraint.setFulfilled(false);
					}
				}
			}
		}
	}

	/**
	 * This method checks if a copied constraint for this graph
	 * is already created and returns it. If a new one needs to be created it
	 * does it.
	 *
	 * @param graph      the graph
	 * @param constraint the original constraint to be copied
	 * @return the copy of the constraint for the graph
	 */
	private TSConstraint getOrCreateConstraintCopy(TSDGraph graph, TSConstraint constraint) {
		TSConstraint newConstraint = (TSConstraint) this.graphToConstraint.get(graph);

		if (newConstraint == null) {
			newConstraint = constraint.cloneWithAttributes();
			this.createdConstraints.add(newConstraint);
			this.graphToConstraint.put(graph, newConstraint);
			// Graphs and copies are keys in the same map, so one map answers lookups in both
			// directions.
			this.graphToConstraint.put(newConstraint, graph);
		}
		return newConstraint;
	}
}
