/*
 * Stores a directed graph over integer nodes as singly linked arc lists in parallel arrays.
 * head[u] is u's newest arc, target and next give each arc's end node and following arc, and -1
 * ends a list. Arcs are prepended, so each list runs newest first, and addEdge stores both
 * directions.
 */
package com.ralrotro.algorithm.layout.jlayout.util;

public class AdjacencyList {

    public int nodeCount;

    public int arcCount;

    int capacity;

    public int[] head;

    public int[] target;

    public int[] next;

    int growth;

    public AdjacencyList(int nodes, int maxArcs) {
        nodeCount = nodes;
        capacity = maxArcs;
        growth = capacity + 1;

        head = new int[nodeCount];
        target = new int[capacity];
        next = new int[capacity];

        clear();
    }

    /**
     * When full, both arc arrays grow by growth, which then doubles: with maxArcs 4, capacity goes
     * 4, 9, 19, 39. head is never resized, so u and v must be below nodeCount.
     */
    public void addArc(int u, int v) {
        if (arcCount >= capacity) {
            int[] n = new int[capacity + growth];
            int[] t = new int[capacity + growth];

            System.arraycopy(next, 0, n, 0, capacity);
            System.arraycopy(target, 0, t, 0, capacity);
            next = n;
            target = t;
            capacity += growth;
            growth *= 2;
        }
        target[arcCount] = v;
        next[arcCount] = head[u];
        head[u] = arcCount++;
    }

    public void addEdge(int u, int v) {
        addArc(u, v);
        addArc(v, u);
    }

    public void clear() {
        arcCount = 0;
        for (int i = 0; i < nodeCount; i++) {
            head[i] = -1;
        }
    }

    /**
     * Unlinks only the first matching arc, newest first; arcCount and the freed slot are left
     * unchanged.
     */
    public void removeArc(int u, int v) {
        int p = head[u];
        int q = -1;

        while (p >= 0) {
            if (target[p] == v) {
                if (q >= 0) {
                    next[q] = next[p];
                } else {
                    head[u] = next[p];
                }
                return;
            }
            q = p;
            p = next[p];
        }
    }
}
