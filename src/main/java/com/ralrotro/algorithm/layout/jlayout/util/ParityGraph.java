/*
 * Two-colours nodes from their weights over a graph of twin arcs. addPair adds the arcs two at a
 * time. extractColors first prunes leaves in reduceDegrees, pushing weight inward and switching
 * arc signs on. propagateParity then colours 0 every node reachable from a positive weight along
 * signed arcs, and 1 the rest. Both passes use queue as a stack and reuse mark, first as a degree
 * and then as a colour, so setWeights and all arcs must be in place before extractColors.
 */
package com.ralrotro.algorithm.layout.jlayout.util;

public class ParityGraph {

    ParityNode[] nodes;

    ParityArc[] arcs;

    int nodeCount;

    int arcCount = 0;

    ParityNode[] queue;

    ParityGraph(int n, int maxArcs) {
        nodeCount = n;
        nodes = new ParityNode[nodeCount];

        for (int i = 0; i < nodeCount; i++) {
            nodes[i] = new ParityNode();
        }
        // Room for maxArcs addPair calls, two arcs each; reset reuses these objects.
        arcs = new ParityArc[maxArcs * 2];
        for (int i = 0; i < maxArcs * 2; i++) {
            arcs[i] = new ParityArc();
        }
        queue = new ParityNode[nodeCount];
    }

    /**
     * Empties all adjacency lists so the preallocated arcs can be refilled; weights stay as they
     * were.
     */
    void reset() {
        arcCount = 0;
        for (int i = 0; i < nodeCount; i++) {
            nodes[i].firstArc = null;
        }
    }

    void setWeights(double[] weights) {
        for (int i = 0; i < nodeCount; i++) {
            nodes[i].weight = weights[i];
        }
    }

    void extractColors(byte[] colors) {
        reduceDegrees();
        propagateParity();

        for (int i = 0; i < nodeCount; i++) {
            colors[i] = (byte) nodes[i].mark;
        }
    }

    /**
     * The u→v arc is signed and its v→u twin is not, so at first propagation runs only from u to
     * v.
     */
    void addPair(int u, int v) {
        arcs[arcCount].sign = 1;
        arcs[arcCount + 1].sign = 0;

        arcs[arcCount].head = nodes[v];
        arcs[arcCount + 1].head = nodes[u];

        arcs[arcCount].twin = arcs[arcCount + 1];
        arcs[arcCount + 1].twin = arcs[arcCount];

        arcs[arcCount].next = nodes[u].firstArc;
        nodes[u].firstArc = arcs[arcCount];
        arcs[arcCount + 1].next = nodes[v].firstArc;
        nodes[v].firstArc = arcs[arcCount + 1];
        arcs[arcCount].visited = false;
        arcs[arcCount + 1].visited = false;

        arcCount += 2;
    }

    // Marks nodes reachable from a positive-weight node along signed arcs with 0, all others with 1.
    void propagateParity() {
        int top = 0;

        for (int i = 0; i < nodeCount; i++) {
            ParityNode s = nodes[i];

            if (s.weight > 0) {
                queue[top++] = s;
                s.mark = 0;
            } else {
                s.mark = 1;
            }
        }
        // A node is pushed only when its mark turns 0, so each node is pushed at most once and
        // queue's nodeCount slots suffice.
        while (top > 0) {
            ParityNode s = queue[--top];

            for (ParityArc a = s.firstArc; a != null; a = a.next) {
                if (a.sign != 0) {
                    ParityNode u = a.head;

                    if (u.mark != 0) {
                        u.mark = 0;
                        queue[top++] = u;
                    }
                }
            }
        }
    }

    // Repeatedly removes leaf nodes, moving their weight onto the neighbour when the arc sign allows it.
    void reduceDegrees() {
        int top = 0;

        for (int i = 0; i < nodeCount; i++) {
            ParityNode s = nodes[i];

            int d = 0;
            for (ParityArc a = s.firstArc; a != null; a = a.next) {
                d++;
            }
            s.mark = d;

            // Besides these starting leaves, a node is pushed only when its remaining degree drops
            // to exactly 1, which can happen once, so queue stays within nodeCount.
            if (d == 1) {
                queue[top++] = s;
            }
        }
        while (top > 0) {
            ParityNode s = queue[--top];
            ParityArc a = s.firstArc;
            // Skips arcs whose twins were used up by removed neighbours; a node with none left has
            // no neighbour remaining.
            while ((a != null) && a.visited) {
                a = a.next;
            }
            if (a == null) {
                continue;
            }
            ParityNode u = a.head;

            double w = s.weight;
            // Weight moves when a positive weight leaves along a signed arc or a non-positive one
            // along an unsigned arc, and either way the return arc becomes signed. Example: a leaf
            // of weight 3 on a signed arc gives its neighbour +3, and propagation can later reach
            // the leaf.
            if ((w > 0) == (a.sign == 1)) {
                a.twin.sign |= 1;

                s.weight = 0;
                u.weight += w;
            }
            // Marking the twin keeps the neighbour from choosing the arc back to the removed leaf.
            a.twin.visited = true;
            u.mark--;

            if (u.mark == 1) {
                queue[top++] = u;
            }
        }
    }

    class ParityNode {

        ParityArc firstArc;

        int mark;

        double weight;
    }

    class ParityArc {

        ParityNode head;

        ParityArc next;

        ParityArc twin;

        boolean visited;

        byte sign;
    }
}
