package com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle;

import com.ralrotro.algorithm.layout.jlayout.algorithms.AlgorithmResult;

import java.util.List;

/**
 * Data wrapper for the input of an obstacle algorithm.
 * It is possible (through optional methods) to include touching nodes in the obstacle
 * graph as well.
 */
public class ObstacleInput extends AlgorithmResult
{

    /**
     * The <code>List</code> of obstacles to construct the obstacle graph with.
     */
    private List obstacles = null;

    /**
     * Set to <code>true</code> if we should include touching obstacles in the
     * graph. For example, if one obstacle goes from 0 to 10, it is said to be
     * touching a second obstacle from 10 to 20.
     */
    private boolean includeTouching = false;

    /**
     * The provider for the start and end values of each obstacle.
     */
    private ObstacleExtentProvider extentProvider = null;


    /**
     * Get the <code>List</code> of obstacles.
     *
     * @return  The <code>List</code> of obstacles.
     */
    public List getObstacles()
    {
        return obstacles;
    }

    /**
     * Check if touching obstacles should be included in the resulting graph.
     *
     * @return  <code>true</code> if touching obstacles should be included;
     *          <code>false</code> otherwise.
     */
    public boolean isIncludeTouching()
    {
        return includeTouching;
    }

    /**
     * Get the extent provider.
     *
     * @return  The <code>ObstacleExtentProvider</code> providing the start
     *          and end values for the obstacles.
     */
    public ObstacleExtentProvider getExtentProvider()
    {
        return extentProvider;
    }

    /**
     * Set the <code>List</code> of obstacles.
     *
     * @param obstacles     The <code>List</code> of obstacles.
     */
    public void setObstacles(List obstacles)
    {
        this.obstacles = obstacles;
    }

    /**
     * Set if touching the obstacles should be included in the resulting graph.
     *
     * @param includeTouching   Set to <code>true</code> if touching obstacles
     *                          should be included in the resulting graph;
     *                          <code>false</code> otherwise.
     */
    public void setIncludeTouching(boolean includeTouching)
    {
        this.includeTouching = includeTouching;
    }

    /**
     * Set the extent provider for all the obstacles.
     *
     * @param extentProvider    The extent provider to provide the start and
     *                          end values for the obstacles.
     */
    public void setExtentProvider(ObstacleExtentProvider extentProvider)
    {
        this.extentProvider = extentProvider;
    }

}
