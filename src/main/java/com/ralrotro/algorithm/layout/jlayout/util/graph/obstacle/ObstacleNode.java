package com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle;

import com.ralrotro.graph.TSNode;

/**
 * A <code>TSNode</code> that contains a reference to the
 * obstacle it represents.
 */
public class ObstacleNode extends TSNode
{

    /**
     * The obstacle that the <code>ObstacleNode</code> represents.
     */
    private Object obstacle = null;


    /**
     * Get the obstacle represented by this node.
     *
     * @return  The obstacle represented by the <code>ObstacleNode</code>.
     */
    public Object getObstacle()
    {
        return obstacle;
    }

    /**
     * Set the obstacle for this <code>ObstacleNode</code> to represent.
     *
     * @param obstacle  The new obstacle.
     */
    public void setObstacle(Object obstacle)
    {
        this.obstacle = obstacle;
    }

}
