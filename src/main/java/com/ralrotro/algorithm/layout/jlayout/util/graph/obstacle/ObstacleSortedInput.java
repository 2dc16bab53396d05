package com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle;

import java.util.Comparator;

/**
 * This is an extension of obstacle data that adds the comparator used
 * for ordering the obstacles.
 */
public class ObstacleSortedInput extends ObstacleInput
{

    /**
     * The comparator used for sorting the obstacles.
     */
    private Comparator comparator = null;

    /**
     * Get the comparator.
     *
     * @return  The <code>Comparator</code> used for sorting the obstacles.
     */
    public Comparator getComparator()
    {
        return comparator;
    }

    /**
     * Set the comparator.
     *
     * @param comparator    The <code>Comparator</code> used for sorting the
     *                      obstacles.
     */
    public void setComparator(Comparator comparator)
    {
        this.comparator = comparator;
    }

}
