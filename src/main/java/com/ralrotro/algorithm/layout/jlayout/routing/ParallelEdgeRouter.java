/*
 * Routes a group of edges with the base router and then fans out the edges that are still
 * straight, so edges sharing an end node sit a fixed spacing apart. The run step can mark every
 * graph edge as selected, and it turns off order preservation before the base routing. The
 * parallel pass afterwards reads the edge group and the spacing from the SpacedRoutingSettings
 * context. Edges that have path nodes are dropped from the group and have their connector offsets
 * reset. The remaining edges are sorted by their lower end-node ID and handled in runs that share
 * that end node.
 */
package com.ralrotro.algorithm.layout.jlayout.routing;

import com.ralrotro.algorithm.layout.jlayout.LayoutEdgeUtils;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Routes parallel edges with equal spacing.
 */
public class ParallelEdgeRouter extends EdgeRouterBase {




	/**
	 * Runs the parallel edge algorithm.
	 */
	protected void run ()
	{
		// Select all the edges.
		if (getSettings().hasObstacles())	{
			// When obstacles are on, every edge in the graph's edge set is marked selected before
			// the base routing runs.
			List allEdges = (List)((TSGraph)getSettings().getGraph()).edgeSet;
			Iterator edgeItr = allEdges.iterator();
			while (edgeItr.hasNext())	{
				getSettings().setEdgeSelected((TSDEdge)edgeItr.next(), true);
			}
		}
		// Order preservation is switched off here, although the RoutingSettings constructor sets
		// it to true.
		getSettings().preserveOrder = false;

		super.run ();

		// This must follow super.run(), because it checks how many path nodes each edge has after
		// routing.
		routeParallelEdges ();
	}


	/**
	 * Routes the parallel edges in a group with a constant spread.
	 */
	private void routeParallelEdges ()
	{
		// The context must be a SpacedRoutingSettings, or this cast throws a ClassCastException.
		SpacedRoutingSettings settings = (SpacedRoutingSettings)getContext ();

		List edgeList = settings.getEdgeGroup ();


		if (edgeList != null)
		{
			double spread = settings.getParallelSpacing ();

			Iterator edgeItr = edgeList.iterator();
			while (edgeItr.hasNext())	{
				TSDEdge edge = (TSDEdge)edgeItr.next();
				if (edge.numberOfPathNodes() > 0 ) {
					// This removes the edge from the settings' own group list, so the caller's
					// list shrinks; an edge with path nodes is not spread, only given reset
					// connector offsets.
					edgeItr.remove();
					LayoutEdgeUtils.resetConnectorOffsets(edge, true, settings.getMovableConnectors());
				}
			}

			// sort by the lower id of the two end nodes ...
			Collections.sort(edgeList, new Comparator () {
				// The key is the smaller of the two end-node IDs, so an edge between IDs 7 and 3
				// gets key 3; edges with equal keys compare as 0.
				public int compare(Object o1, Object o2) {
					long l1 = (Math.min(((TSGraphObject)((TSDEdge)o1).getSourceNode()).getID(),
							((TSGraphObject)((TSDEdge)o1).getTargetNode()).getID()));


					long l2 = (Math.min(((TSGraphObject)((TSDEdge)o2).getSourceNode()).getID(),
							((TSGraphObject)((TSDEdge)o2).getTargetNode()).getID()));

					if (l1 < l2) return -1;
					if (l1 > l2) return 1;
					return 0;
				}
			});

			// The array is sized to the whole group, so one run can hold every edge.
			TSDEdge[] list = new TSDEdge[edgeList.size()];

			// now within this node ... spread out the edges ... list by list...

			int listCount = 0;
			Object node = null;
			edgeItr = edgeList.iterator();
			while (edgeItr.hasNext())	{
				TSDEdge edge = (TSDEdge)edgeItr.next();


				TSDNode source = (TSDNode)edge.getSourceNode();

				// The grouping node is the end with the lower ID, matching the sort key.
				if (((TSGraphObject)edge.getTargetNode()).getID() < ((TSGraphObject)edge.getSourceNode()).getID()) source = (TSDNode)edge.getTargetNode();

				// A new node closes the previous run; node starts null, so the first edge only
				// opens a run, since listCount is 0.
				if (node != source)	{

					// With keys 3, 3, 3, 5, the three edges are spread around the node with ID 3,
					// and the last edge alone only gets its offsets reset.
					if (listCount > 1)	{
						LayoutEdgeUtils.spreadEdgesAroundNode((TSDNode)node, list, listCount, spread, settings.getMovableConnectors());
					}
					else if (listCount == 1) {
						LayoutEdgeUtils.resetConnectorOffsets(list[0], true, settings.getMovableConnectors());
					}

					node = source;
					listCount = 0;
				}

				list[listCount] = edge;
				listCount++;
			}

			// This flushes the final run, which the loop never closes.
			if (listCount > 1)	{
				LayoutEdgeUtils.spreadEdgesAroundNode((TSDNode)node, list, listCount, spread, settings.getMovableConnectors());
			}
			else if (listCount == 1) {
				LayoutEdgeUtils.resetConnectorOffsets(list[0], true, settings.getMovableConnectors());
			}


		}
	}



}
