package com.ralrotro.util;

/**
 * A list of graph objects, used as node and edge lists and as queues by the
 * analysis algorithms.
 */
public class GraphObjectList extends ObjectList
{
    /**
     * Creates an empty list.
     */
    public GraphObjectList()
    {
    }
}
