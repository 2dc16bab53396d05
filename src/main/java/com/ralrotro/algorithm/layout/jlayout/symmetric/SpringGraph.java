package com.ralrotro.algorithm.layout.jlayout.symmetric;

import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;

/*
 * This class extends TSGraph to use ForceNode and ForceEdge
 */
final class SpringGraph
        extends TSGraph
{
    /**
     * Every node and edge this graph creates is a ForceNode or ForceEdge, as the spring layout's
     * casts require.
     */
    protected TSEdge newEdge()
    {
        return new ForceEdge();
    }

    protected TSNode newNode()
    {
        return new ForceNode();
    }
}
