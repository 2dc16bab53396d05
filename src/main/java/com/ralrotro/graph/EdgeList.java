package com.ralrotro.graph;

import java.util.ArrayList;

/**
 * A list of edges.
 */
public class EdgeList extends ArrayList
{
    /**
     * Creates an empty list.
     */
    public EdgeList()
    {
    }
}
