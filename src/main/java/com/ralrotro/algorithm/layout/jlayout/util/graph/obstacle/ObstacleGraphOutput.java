package com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle;

import com.ralrotro.algorithm.layout.jlayout.algorithms.AlgorithmResult;

/**
 * An <code>AlgorithmResult</code> that stores the obstacle graph.
 */
public class ObstacleGraphOutput extends AlgorithmResult
{

    /**
     * The obstacle graph.
     */
    private ObstacleNodeGraph graph = null;


    /**
     * Get the obstacle graph.
     *
     * @return  The <code>ObstacleNodeGraph</code>.
     */
    public ObstacleNodeGraph getGraph()
    {
        return graph;
    }

    /**
     * Set the obstacle graph.
     *
     * @param graph     The <code>ObstacleNodeGraph</code>.
     */
    public void setGraph(ObstacleNodeGraph graph)
    {
        this.graph = graph;
    }

}
