package com.ralrotro.algorithm.layout.jlayout.hierarchical.ordering;

import com.ralrotro.algorithm.layout.jlayout.hierarchical.NodeBucket;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.NodeGroup;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.TwoSidedNodeList;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.WeightedNodeList;
import com.ralrotro.graph.TSNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Restores the order constraints in the node lists of levels while keeping the present order
 * wherever the constraints allow it. Left nodes of a two-sided list come before its right nodes,
 * the nodes of a weighted list keep their sequence, the nodes of a bucket stay together, and
 * groups of aligned nodes keep one order among each other on every level they share.
 */
public abstract class BarycenterOrderer {

    private List constraints = new LinkedList();

    /**
     * Returns the level of a node; nodes of one level are ordered among each other.
     */
    abstract int levelOf(TSNode node);

    /**
     * Adds a TwoSidedNodeList, WeightedNodeList, NodeBucket or NodeGroup. Other objects are
     * ignored.
     */
    public void addConstraint(Object constraint) {
        constraints.add(constraint);
    }

    /**
     * Reorders each list of nodes in place. The lists are given and kept in the same order.
     */
    public void applyTo(List levels) {
        // Node to the level list holding it, and its present index there.
        final Map listOf = new HashMap();
        final Map indexOf = new HashMap();
        for (Iterator it = levels.iterator(); it.hasNext();) {
            List level = (List) it.next();
            int index = 0;
            for (Iterator n = level.iterator(); n.hasNext();) {
                Object node = n.next();
                listOf.put(node, level);
                indexOf.put(node, new Integer(index++));
            }
        }

        // Pairs (before, after) of nodes on one level.
        List pairs = new ArrayList();
        List buckets = new ArrayList();
        List groups = new ArrayList();
        for (Iterator it = constraints.iterator(); it.hasNext();) {
            Object constraint = it.next();
            if (constraint instanceof TwoSidedNodeList) {
                TwoSidedNodeList sides = (TwoSidedNodeList) constraint;
                addPairs(pairs, sides.getLeftNodes(), sides.getRightNodes());
            } else if (constraint instanceof WeightedNodeList) {
                List nodes = ((WeightedNodeList) constraint).getNodes();
                for (int i = 0; i < nodes.size(); i++) {
                    addPairs(pairs, nodes.subList(i, i + 1), nodes.subList(i + 1, nodes.size()));
                }
            } else if (constraint instanceof NodeBucket) {
                buckets.add(((NodeBucket) constraint).getNodes());
            } else if (constraint instanceof NodeGroup) {
                groups.add(((NodeGroup) constraint).getNodes());
            }
        }
        addGroupPairs(pairs, groups, listOf, indexOf);

        for (Iterator it = levels.iterator(); it.hasNext();) {
            List level = (List) it.next();
            List ordered = orderLevel(level, pairs, buckets, listOf, indexOf);
            level.clear();
            level.addAll(ordered);
        }
    }

    /**
     * Adds a pair for every node of first and every node of second on the same level.
     */
    private void addPairs(List pairs, List first, List second) {
        for (Iterator a = first.iterator(); a.hasNext();) {
            TSNode before = (TSNode) a.next();
            for (Iterator b = second.iterator(); b.hasNext();) {
                TSNode after = (TSNode) b.next();
                if (before != after && levelOf(before) == levelOf(after)) {
                    pairs.add(new Object[] {before, after});
                }
            }
        }
    }

    /**
     * Ranks the groups by the mean relative index of their members and orders the members of
     * different groups on each level by that rank.
     */
    private void addGroupPairs(List pairs, List groups, Map listOf, Map indexOf) {
        final Map rank = new HashMap();
        for (Iterator it = groups.iterator(); it.hasNext();) {
            List group = (List) it.next();
            double sum = 0.0;
            int count = 0;
            for (Iterator n = group.iterator(); n.hasNext();) {
                Object node = n.next();
                if (listOf.containsKey(node)) {
                    sum += ((Integer) indexOf.get(node)).doubleValue() / ((List) listOf.get(node)).size();
                    count++;
                }
            }
            rank.put(group, new Double(count == 0 ? 0.0 : sum / count));
        }

        List sorted = new ArrayList(groups);
        Collections.sort(sorted, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((Double) rank.get(o1)).compareTo((Double) rank.get(o2));
            }
        });
        for (int i = 0; i < sorted.size(); i++) {
            for (int j = i + 1; j < sorted.size(); j++) {
                addPairs(pairs, (List) sorted.get(i), (List) sorted.get(j));
            }
        }
    }

    /**
     * Orders one level: buckets become blocks, then blocks and single nodes are sorted
     * topologically by the pairs, taking the one with the lowest present index first.
     */
    private List orderLevel(List level, List pairs, List buckets, Map listOf, final Map indexOf) {
        // Each node's unit: its own singleton list, or the block of its buckets.
        Map unitOf = new HashMap();
        for (Iterator it = level.iterator(); it.hasNext();) {
            Object node = it.next();
            List unit = new ArrayList();
            unit.add(node);
            unitOf.put(node, unit);
        }
        for (Iterator it = buckets.iterator(); it.hasNext();) {
            List block = null;
            for (Iterator n = ((List) it.next()).iterator(); n.hasNext();) {
                Object node = n.next();
                if (listOf.get(node) != level) {
                    continue;
                }
                List unit = (List) unitOf.get(node);
                if (block == null) {
                    block = unit;
                } else if (unit != block) {
                    for (Iterator m = unit.iterator(); m.hasNext();) {
                        Object member = m.next();
                        block.add(member);
                        unitOf.put(member, block);
                    }
                }
            }
        }

        List levelPairs = new ArrayList();
        for (Iterator it = pairs.iterator(); it.hasNext();) {
            Object[] pair = (Object[]) it.next();
            if (listOf.get(pair[0]) == level && listOf.get(pair[1]) == level) {
                levelPairs.add(pair);
            }
        }

        // Units in the order of their first member.
        List units = new ArrayList();
        Map seen = new IdentityHashMap();
        for (Iterator it = level.iterator(); it.hasNext();) {
            Object unit = unitOf.get(it.next());
            if (seen.put(unit, unit) == null) {
                units.add(unit);
            }
        }
        for (Iterator it = units.iterator(); it.hasNext();) {
            Collections.sort((List) it.next(), new IndexComparator(indexOf));
        }

        List unitPairs = new ArrayList();
        for (Iterator it = levelPairs.iterator(); it.hasNext();) {
            Object[] pair = (Object[]) it.next();
            Object before = unitOf.get(pair[0]);
            Object after = unitOf.get(pair[1]);
            if (before != after) {
                unitPairs.add(new Object[] {before, after});
            }
        }

        List result = new ArrayList();
        for (Iterator it = stableSort(units, unitPairs).iterator(); it.hasNext();) {
            List unit = (List) it.next();
            if (unit.size() > 1) {
                result.addAll(stableSort(unit, levelPairs));
            } else {
                result.addAll(unit);
            }
        }
        return result;
    }

    /**
     * Sorts the items topologically by the pairs, always taking the earliest item in the given
     * order whose predecessors are placed. Items left on a cycle follow in the given order.
     */
    private List stableSort(List items, List pairs) {
        // Identity keys, since the items may be lists.
        Map predecessors = new IdentityHashMap();
        for (Iterator it = items.iterator(); it.hasNext();) {
            predecessors.put(it.next(), new LinkedList());
        }
        for (Iterator it = pairs.iterator(); it.hasNext();) {
            Object[] pair = (Object[]) it.next();
            if (predecessors.containsKey(pair[0]) && predecessors.containsKey(pair[1])) {
                ((List) predecessors.get(pair[1])).add(pair[0]);
            }
        }

        List result = new ArrayList();
        Map placed = new IdentityHashMap();
        List remaining = new LinkedList(items);
        boolean progress = true;
        while (!remaining.isEmpty() && progress) {
            progress = false;
            for (Iterator it = remaining.iterator(); it.hasNext();) {
                Object item = it.next();
                boolean free = true;
                for (Iterator b = ((List) predecessors.get(item)).iterator(); b.hasNext() && free;) {
                    free = placed.containsKey(b.next());
                }
                if (free) {
                    result.add(item);
                    placed.put(item, item);
                    it.remove();
                    progress = true;
                    break;
                }
            }
        }
        result.addAll(remaining);
        return result;
    }

    /**
     * Compares nodes by their present index in their level.
     */
    private static class IndexComparator implements Comparator {
        private final Map indexOf;

        IndexComparator(Map indexOf) {
            this.indexOf = indexOf;
        }

        public int compare(Object o1, Object o2) {
            return ((Integer) indexOf.get(o1)).compareTo((Integer) indexOf.get(o2));
        }
    }
}
