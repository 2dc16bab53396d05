package com.ralrotro.algorithm.layout.jlayout.routing;

/**
 * Orthogonal edge routing algorithm.
 */
public class OrthogonalEdgeRouter extends EdgeRouterBase {
}
