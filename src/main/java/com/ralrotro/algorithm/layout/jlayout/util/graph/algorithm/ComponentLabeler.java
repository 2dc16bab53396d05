package com.ralrotro.algorithm.layout.jlayout.util.graph.algorithm;

/**
 * Labels the strongly connected components of a directed graph given as edge arrays. Nodes that
 * lie on a common cycle get the same label.
 */
public class ComponentLabeler {

    /**
     * Edge k runs from from[k] to to[k]. Writes the component of each node to labels, numbered
     * from 0, and returns the number of components.
     *
     * @param nodeCount the number of nodes.
     * @param edgeCount the number of edges.
     * @param from the source of each edge.
     * @param to the target of each edge.
     * @param labels receives the component of each node.
     * @return the number of components.
     */
    public int labelComponents(int nodeCount, int edgeCount, int[] from, int[] to, int[] labels) {
        // Adjacency lists in compressed form.
        int[] start = new int[nodeCount + 1];
        for (int k = 0; k < edgeCount; k++) {
            start[from[k] + 1]++;
        }
        for (int i = 0; i < nodeCount; i++) {
            start[i + 1] += start[i];
        }
        int[] fill = new int[nodeCount];
        int[] targets = new int[edgeCount];
        for (int k = 0; k < edgeCount; k++) {
            targets[start[from[k]] + fill[from[k]]++] = to[k];
        }

        // Tarjan's algorithm without recursion.
        int[] index = new int[nodeCount];
        int[] low = new int[nodeCount];
        boolean[] onStack = new boolean[nodeCount];
        int[] stack = new int[nodeCount];
        int[] callStack = new int[nodeCount];
        int[] next = new int[nodeCount];
        int stackSize = 0;
        int counter = 0;
        int components = 0;

        for (int i = 0; i < nodeCount; i++) {
            index[i] = -1;
        }

        for (int root = 0; root < nodeCount; root++) {
            if (index[root] != -1) {
                continue;
            }

            int depth = 0;
            callStack[depth++] = root;
            index[root] = low[root] = counter++;
            next[root] = start[root];
            stack[stackSize++] = root;
            onStack[root] = true;

            while (depth > 0) {
                int node = callStack[depth - 1];

                if (next[node] < start[node + 1]) {
                    int target = targets[next[node]++];
                    if (index[target] == -1) {
                        index[target] = low[target] = counter++;
                        next[target] = start[target];
                        stack[stackSize++] = target;
                        onStack[target] = true;
                        callStack[depth++] = target;
                    } else if (onStack[target]) {
                        low[node] = Math.min(low[node], index[target]);
                    }
                } else {
                    depth--;
                    if (depth > 0) {
                        int parent = callStack[depth - 1];
                        low[parent] = Math.min(low[parent], low[node]);
                    }
                    if (low[node] == index[node]) {
                        int member;
                        do {
                            member = stack[--stackSize];
                            onStack[member] = false;
                            labels[member] = components;
                        } while (member != node);
                        components++;
                    }
                }
            }
        }

        return components;
    }
}
