package com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle;

import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * An algorithm that includes all overlapping obstacles in the obstacle graph, where
 * the obstacles have been sorted (using the provided comparator) when calculating
 * the visibility of each obstacle.
 */
public class ObstacleSortedSweep extends LayoutAlgorithm
{

    /**
     * The method that contains the implementation of the algorithm.
     */
    protected void run()
    {
        ObstacleSortedInput obstacleData = (ObstacleSortedInput) getContext();
        List obstacles = new LinkedList(obstacleData.getObstacles());
        Collections.sort(obstacles, obstacleData.getComparator()); // Sort based on the comparator

        LayoutAlgorithm sweep = new ObstacleSweepLine();
        ObstacleInput input = new ObstacleInput();
        input.setObstacles(obstacles);
        input.setIncludeTouching(obstacleData.isIncludeTouching());
        input.setExtentProvider(obstacleData.getExtentProvider());
        sweep.setContext(input);
        sweep.execute();

        // Pass the result of the sweep to our own result
        setResult(sweep.getResult());
    }

}
