/*
 * Keeps the obstacles the sweep is currently crossing in a doubly linked skip list ordered by the
 * given comparator, so that after an insert the neighbouring obstacles are read through level-0
 * links. A map from value to node lets remove, successor and predecessor reach a node without
 * searching. The head sentinel holds a null value, so a missing neighbour comes back as null.
 */
package com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * A skip list index. Used in ObstacleOrderAlgorithm to determine what obstacles
 * an obstacle should be processed before and after.
 */
class SkipListIndex
{

    /**
     * Sentinel with all MAX_LEVEL levels; its forward links start each level's list.
     */
    private SkipListNode head;
    private Map nodes;
    private Comparator comparator;
    private Random random;
    private static final int MAX_LEVEL = 32;


    public SkipListIndex(Comparator comp)
    {
        comparator = comp;
        head = new SkipListNode(MAX_LEVEL);
        nodes = new HashMap();
        // The fixed seed gives the same levels, and so the same list shape, on every run.
        random = new Random(0);
    }


    public void insert(Object o)
    {
        // A value already stored (by equals) is ignored, so there is one node per value.
        if (!nodes.containsKey(o))
        {
            // Add node at a random level
            SkipListNode newNode = new SkipListNode(o, randomLevel());
            nodes.put(o, newNode);

            SkipListNode curNode = head;
            // Descends from the top level, keeping curNode, so each lower level resumes its scan
            // where the level above stopped.
            for (int i=MAX_LEVEL-1; i>=0; i--)
            {
                if (!curNode.hasForward(i))
                {
                    if (newNode.getLevelCount() > i)
                    {
                        curNode.setForward(i, newNode);
                        newNode.setBackward(i, curNode);
                    }
                }
                else
                {
                    SkipListNode next = curNode.getForward(i);
                    // On a tie the new node goes ahead of the existing equal value.
                    if (comparator.compare(o, next.getValue()) <= 0)
                    {
                        if (newNode.getLevelCount() > i)
                        {
                            newNode.setForward(i, next);
                            next.setBackward(i, newNode);
                            curNode.setForward(i, newNode);
                            newNode.setBackward(i, curNode);
                        }
                    }
                    else
                    {
                        curNode = next;
                        // Cancels the loop's decrement so the same level is scanned again from
                        // next.
                        i++; // Try again without changing levels
                    }
                }
            }
        }
    }

    public void remove(Object o)
    {
        SkipListNode node = (SkipListNode) nodes.remove(o);
        if (node != null)
        {
            int levels = node.getLevelCount();
            for (int i=0; i<levels; i++)
            {
                // Never null, since insert links every level below the node's level count, at
                // worst to the head.
                SkipListNode previous = node.getBackward(i);
                SkipListNode next = null;
                if (node.hasForward(i))
                {
                    next = node.getForward(i);
                }
                previous.setForward(i, next);
                if (next != null)
                {
                    next.setBackward(i, previous);
                }
            }
        }
    }

    public Object successor(Object o)
    {
        SkipListNode node = (SkipListNode) nodes.get(o);
        Object result = null;
        if (node != null && node.hasForward(0))
        {
            result = node.getForward(0).getValue();
        }
        return result;
    }

    public Object predecessor(Object o)
    {
        SkipListNode node = (SkipListNode) nodes.get(o);
        Object result = null;
        if (node != null)
        {
            // For the first node this is the head, whose null value is returned.
            result = node.getBackward(0).getValue();
        }
        return result;
    }


    /**
     * Get a random level, where each further level is reached with a
     * probability of one half, up until the limit of <code>MAX_LEVEL</code>.
     *
     * @return  The level for the node, starting at 1 for the lowest level
     *          and up to <code>MAX_LEVEL</code>.
     */
    private int randomLevel()
    {
        int r = 1;
        // Example: draws 0, 0, 1 give level 3; each extra level has one half the chance of the one
        // below.
        while ((r < MAX_LEVEL) && (random.nextInt(2) == 0))
        {
            r++;
        }
        return r;
    }

}
