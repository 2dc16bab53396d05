package com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle;

/**
 * An interface for an object that provides the start and end values for the
 * obstacles when creating obstacle intervals used in a sweep.
 */
public interface ObstacleExtentProvider
{

    /**
     * Get the start value of the obstacle.
     *
     * @param obstacle  The obstacle.
     *
     * @return  The smallest value of the obstacle.
     */
    public double getStart(Object obstacle);

    /**
     * Get the end value of the obstacle.
     *
     * @param obstacle  The obstacle.
     *
     * @return  The largest value of the obstacle.
     */
    public double getEnd(Object obstacle);

}
