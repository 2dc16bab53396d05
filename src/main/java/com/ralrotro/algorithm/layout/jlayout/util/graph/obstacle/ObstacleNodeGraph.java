package com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle;

import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A <code>TSGraph</code> that contains <code>ObstacleNode</code>s.
 */
public class ObstacleNodeGraph extends TSGraph
{

    /**
     * The <code>Map</code> containing obstacle to <code>ObstacleNode</code>
     * mappings.
     */
    private Map nodeMap = new HashMap();


    /**
     * Create a graph with <code>ObstacleNode</code>s for each provided obstacle.
     *
     * @param obstacles     The obstacles to include.
     */
    public ObstacleNodeGraph(List obstacles)
    {
        Iterator it = obstacles.iterator();
        while (it.hasNext())
        {
            Object o = it.next();
            ObstacleNode n = (ObstacleNode) addNode();
            n.setObstacle(o);
            nodeMap.put(o, n);
        }
    }


    /**
     * Get the <code>ObstacleNode</code> containing the provided <code>obstacle</code>.
     *
     * @param obstacle      The obstacle to retrieve the <code>ObstacleNode</code>
     *                      for.
     *
     * @return  The <code>ObstacleNode</code>.
     */
    public ObstacleNode getNode(Object obstacle)
    {
        return (ObstacleNode) nodeMap.get(obstacle);
    }


    /**
     * Create the nodes of this graph as <code>ObstacleNode</code>s.
     *
     * @return  A new <code>ObstacleNode</code>.
     */
    protected TSNode newNode()
    {
        return new ObstacleNode();
    }

}
