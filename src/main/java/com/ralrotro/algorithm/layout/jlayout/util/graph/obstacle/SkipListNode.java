/*
 * Holds one value and, for each of its levels, the next and previous nodes at that level; the
 * array length fixed at construction is the node's level count. The constructor without a value
 * builds the head sentinel of a SkipListIndex.
 */
package com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle;

/**
 * A node for a SkipListIndex.
 *
 * @see SkipListIndex
 */
class SkipListNode
{

    private SkipListNode[] forward;
    private SkipListNode[] backward;
    private Object value;


    public SkipListNode(Object v, int level)
    {
        value = v;
        forward = new SkipListNode[level];
        backward = new SkipListNode[level];
        for (int i=0; i<level; i++)
        {
            forward[i] = null;
            backward[i] = null;
        }
    }

    public SkipListNode(int level)
    {
        this(null, level);
    }


    public Object getValue()
    {
        return value;
    }


    public int getLevelCount()
    {
        return forward.length;
    }


    /**
     * Bounds-checks the level, so a caller may probe any level up to MAX_LEVEL on a shorter node
     * without indexing past the arrays.
     */
    public boolean hasForward(int level)
    {
        return (getLevelCount() > level && forward[level] != null);
    }

    public void setForward(int level, SkipListNode next)
    {
        forward[level] = next;
    }

    public SkipListNode getForward(int level)
    {
        return forward[level];
    }


    public void setBackward(int level, SkipListNode prev)
    {
        backward[level] = prev;
    }

    public SkipListNode getBackward(int level)
    {
        return backward[level];
    }

}
