/*
 * Callback hooks with empty bodies: one receives the routed edges and a separation context, the
 * other marks the end of routing.
 */
package com.ralrotro.algorithm.layout.jlayout.routing;

import com.ralrotro.algorithm.layout.jlayout.routing.separation.SeparationContext;

import java.util.List;

public class RoutingListener {
	public void onEdgesRouted(List edges, SeparationContext context) {
	}
	
	public void onRoutingFinished() {
	}
}
