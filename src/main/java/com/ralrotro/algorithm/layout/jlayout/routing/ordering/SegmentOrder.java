package com.ralrotro.algorithm.layout.jlayout.routing.ordering;

import com.ralrotro.algorithm.layout.jlayout.algorithms.AlgorithmResult;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingSegment;

import java.util.Map;

/**
 * Data structure that holds the order assigned to each routing segment.
 */
public class SegmentOrder extends AlgorithmResult
{

	/**
	 * Map that associates RoutingSegments with ordering nodes.
	 */
	private Map segmentOrders = null;

	/**
	 * Gets the order for a given segment.
	 */
	public int getSegmentOrder(RoutingSegment segment)
	{
		// The map must be set first and the segment must be in it, or this throws
		// NullPointerException. An unordered node yields Integer.MIN_VALUE.
		SegmentOrderNode segOrder = (SegmentOrderNode)segmentOrders.get(segment);
		return segOrder.getOrder();
	}

	void setSegmentOrders(Map segmentOrders)
	{
		this.segmentOrders = segmentOrders;
	}

}
