package com.ralrotro.algorithm.layout.jlayout.hierarchical.ordering;

import com.ralrotro.algorithm.layout.jlayout.hierarchical.NodeBucket;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.NodeGroup;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.TwoSidedNodeList;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.WeightedNodeList;
import com.ralrotro.graph.TSNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Collects order constraints between nodes in a proxy graph and tells whether they can all hold
 * together. Aligned nodes, and the nodes of a bucket on one rank, share one proxy; an ordering
 * edge from one proxy to another says the first lies left of the second. The constraints of one
 * call are staged; <code>commit</code> keeps them only if the proxy graph stays acyclic.
 */
public abstract class ProxyGraphBuilder {

    /**
     * Committed proxy of each node that has been merged with others.
     */
    private Map proxyOf = new HashMap();

    /**
     * Committed ordering edges, each a TSNode[2] (left, right).
     */
    private List edges = new ArrayList();

    /**
     * Staged node sets to merge, each a List of nodes.
     */
    private List stagedMerges = new ArrayList();

    /**
     * Staged ordering edges.
     */
    private List stagedEdges = new ArrayList();

    /**
     * Returns the rank (level) of a node.
     */
    public abstract int rankOf(TSNode node);

    /**
     * Stages an alignment: all nodes of the group get one proxy.
     */
    public void addClusterNodes(NodeGroup group) {
        stagedMerges.add(new ArrayList(group.getNodes()));
    }

    /**
     * Stages a bucket: its nodes on the rank of its first node get one proxy, so no other node
     * may be ordered between them.
     */
    public void addGroup(NodeBucket bucket) {
        List nodes = bucket.getNodes();
        if (nodes.isEmpty()) {
            return;
        }

        int rank = rankOf((TSNode) nodes.get(0));
        List members = new ArrayList();
        for (Iterator it = nodes.iterator(); it.hasNext();) {
            TSNode node = (TSNode) it.next();
            if (rankOf(node) == rank) {
                members.add(node);
            }
        }
        stagedMerges.add(members);
    }

    /**
     * Stages a sequence: each node lies left of the next one.
     */
    public void addChainEdges(WeightedNodeList list) {
        List nodes = list.getNodes();
        for (int i = 0; i + 1 < nodes.size(); i++) {
            stagedEdges.add(new TSNode[] {(TSNode) nodes.get(i), (TSNode) nodes.get(i + 1)});
        }
    }

    /**
     * Stages a separation: every left node lies left of every right node.
     */
    public void addPairEdges(TwoSidedNodeList sides) {
        for (Iterator l = sides.getLeftNodes().iterator(); l.hasNext();) {
            TSNode left = (TSNode) l.next();
            for (Iterator r = sides.getRightNodes().iterator(); r.hasNext();) {
                stagedEdges.add(new TSNode[] {left, (TSNode) r.next()});
            }
        }
    }

    /**
     * Keeps the staged constraints if the proxy graph stays acyclic and returns true; otherwise
     * drops them and returns false.
     */
    public boolean commit() {
        Map proxies = new HashMap(proxyOf);
        for (Iterator it = stagedMerges.iterator(); it.hasNext();) {
            merge(proxies, (List) it.next());
        }

        List allEdges = new ArrayList(edges);
        allEdges.addAll(stagedEdges);

        boolean feasible = isAcyclic(proxies, allEdges);
        if (feasible) {
            proxyOf = proxies;
            edges = allEdges;
        }

        stagedMerges.clear();
        stagedEdges.clear();
        return feasible;
    }

    private static Object proxy(Map proxies, Object node) {
        Object proxy = node;
        while (proxies.containsKey(proxy)) {
            proxy = proxies.get(proxy);
        }
        return proxy;
    }

    private static void merge(Map proxies, List nodes) {
        if (nodes.isEmpty()) {
            return;
        }

        Object root = proxy(proxies, nodes.get(0));
        for (Iterator it = nodes.iterator(); it.hasNext();) {
            Object other = proxy(proxies, it.next());
            if (other != root) {
                proxies.put(other, root);
            }
        }
    }

    /**
     * Depth-first search for a cycle among the proxies. An edge inside one proxy between nodes of
     * one rank orders the nodes of a bucket and is checked among those nodes; between different
     * ranks it would separate aligned nodes and counts as a cycle.
     */
    private boolean isAcyclic(Map proxies, List allEdges) {
        Map successors = new HashMap();
        for (Iterator it = allEdges.iterator(); it.hasNext();) {
            TSNode[] edge = (TSNode[]) it.next();
            Object from = proxy(proxies, edge[0]);
            Object to = proxy(proxies, edge[1]);
            if (from == to) {
                if (rankOf(edge[0]) != rankOf(edge[1])) {
                    return false;
                }
                // Orders within a bucket form their own graph, kept apart from the proxies.
                from = Collections.singletonList(edge[0]);
                to = Collections.singletonList(edge[1]);
            }
            List list = (List) successors.get(from);
            if (list == null) {
                list = new ArrayList();
                successors.put(from, list);
            }
            list.add(to);
        }

        // 1 = on the search path, 2 = done.
        Map state = new HashMap();
        for (Iterator it = successors.keySet().iterator(); it.hasNext();) {
            Object start = it.next();
            if (state.containsKey(start)) {
                continue;
            }

            List stack = new ArrayList();
            List iterators = new ArrayList();
            stack.add(start);
            iterators.add(((List) successors.get(start)).iterator());
            state.put(start, new Integer(1));

            while (!stack.isEmpty()) {
                Iterator next = (Iterator) iterators.get(iterators.size() - 1);
                if (next.hasNext()) {
                    Object node = next.next();
                    Object mark = state.get(node);
                    if (mark == null) {
                        state.put(node, new Integer(1));
                        stack.add(node);
                        List out = (List) successors.get(node);
                        iterators.add(out == null ? new ArrayList().iterator() : out.iterator());
                    } else if (((Integer) mark).intValue() == 1) {
                        return false;
                    }
                } else {
                    state.put(stack.remove(stack.size() - 1), new Integer(2));
                    iterators.remove(iterators.size() - 1);
                }
            }
        }

        return true;
    }
}
