package com.ralrotro.algorithm.layout.jlayout.util.graph.algorithm;

import com.ralrotro.algorithm.layout.jlayout.algorithms.GraphLayoutAlgorithm;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Finds edges whose reversal leaves the graph of its GraphLayoutContext
 * without directed cycles: the back edges of a depth first search. The
 * result is a {@link ReversedEdgeResult}; self loops count as back edges.
 */
public class ReversedEdgeFinder extends GraphLayoutAlgorithm {

    private static final Integer ON_PATH = new Integer(1);

    private static final Integer DONE = new Integer(2);

    protected void run() {
        Map state = new HashMap();
        List reversed = new LinkedList();

        for (Iterator nodes = getGraph().nodes().iterator(); nodes.hasNext();) {
            TSNode root = (TSNode) nodes.next();
            if (state.get(root) != null) {
                continue;
            }
            // Each stack entry holds a node and the iterator over its out-edges.
            LinkedList nodeStack = new LinkedList();
            LinkedList edgeStack = new LinkedList();
            state.put(root, ON_PATH);
            nodeStack.addLast(root);
            edgeStack.addLast(root.outEdges().iterator());
            while (!nodeStack.isEmpty()) {
                Iterator out = (Iterator) edgeStack.getLast();
                if (out.hasNext()) {
                    TSEdge edge = (TSEdge) out.next();
                    TSNode next = edge.getTargetNode();
                    Object mark = state.get(next);
                    if (mark == null) {
                        state.put(next, ON_PATH);
                        nodeStack.addLast(next);
                        edgeStack.addLast(next.outEdges().iterator());
                    } else if (mark == ON_PATH) {
                        reversed.add(edge);
                    }
                } else {
                    state.put(nodeStack.removeLast(), DONE);
                    edgeStack.removeLast();
                }
            }
        }

        ReversedEdgeResult result = new ReversedEdgeResult();
        result.setList(reversed);
        setResult(result);
    }
}
