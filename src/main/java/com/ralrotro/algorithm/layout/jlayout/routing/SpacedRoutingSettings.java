/*
 * Holds the edge group and the parallel spacing read by the parallel edge pass, and defaults to
 * spacing 5, all node sides, obstacles on, turns preferred, no local order and bend weight 10.
 */
package com.ralrotro.algorithm.layout.jlayout.routing;

import java.util.List;

/**
 * Routing settings for spreading a group of parallel edges with a fixed spacing.
 */
public class SpacedRoutingSettings extends RoutingSettings {
	private double parallelSpacing = 5;
	private List edgeGroup;

	public SpacedRoutingSettings() {
		setDefaultAllSides (true);
		setHasObstacles( true );
		preferTurns = true;
		setUseLocalOrder (false);
		getParams().bendWeight = 10;
	}

	public void setParallelSpacing (double spacing) {
		parallelSpacing = spacing;
	}

	public void setEdgeGroup ( List list ) {
		edgeGroup = list;
	}

	double	getParallelSpacing () {
		return parallelSpacing;
	}

	List	getEdgeGroup () {
		return edgeGroup;
	}
}
