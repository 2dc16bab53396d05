package com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle;

import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.AcyclicOutputData;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.SimpleGraphData2;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.TopologicalSortAlgorithm;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * An algorithm that includes all overlapping obstacles in the obstacle graph, where
 * the obstacles have been sorted in the order they are overlapping when performing
 * the sweep.
 */
public class ObstacleOrderAlgorithm extends LayoutAlgorithm
{

    /**
     * The ObstacleSortedInput provided as context.
     */
    private ObstacleSortedInput obstacleData = null;


    /**
     * The method that contains the implementation of the algorithm.
     */
    protected void run()
    {
        obstacleData = (ObstacleSortedInput) getContext();

        LayoutAlgorithm sweep = new ObstacleSweepLine();
        ObstacleInput input = new ObstacleInput();
        input.setObstacles(buildOrder());
        input.setIncludeTouching(obstacleData.isIncludeTouching());
        input.setExtentProvider(obstacleData.getExtentProvider());
        sweep.setContext(input);
        sweep.execute();

        // Pass the result of the sweep to our own result
        setResult(sweep.getResult());
    }


    /**
     * Build up the order that obstacles overlap based on the comparator
     * comparing the obstacles so that the order adheres to the comparator.
     *
     * @return  A <code>List</code> of the obstacles placed in a new order based
     *          on how they are overlapping.
     *
     * @see #getObstacleData
     */
    private List buildOrder()
    {
        LinkedList sortedStart = sortedByStart();
        LinkedList sortedEnd = sortedByEnd();

        TSGraph g = new TSGraph();
        Map nodes = new HashMap();
        Iterator oIt = obstacleData.getObstacles().iterator();
        while (oIt.hasNext())
        {
            Object o = oIt.next();
            TSNode n = g.addNode();
            n.setUserObject(o);
            nodes.put(o, n);
        }

        SkipListIndex index = new SkipListIndex(obstacleData.getComparator());

        // Sweep the obstacles - when obstacle starts, add it to index
        // When obstacle ends, remove it from index
        while (!sortedEnd.isEmpty())
        {
            if (sortedStart.isEmpty() || !(obstacleData.getExtentProvider().getStart(sortedStart.getFirst()) <= obstacleData.getExtentProvider().getEnd(sortedEnd.getFirst())))
            {
                // Remove end from index
                index.remove(sortedEnd.removeFirst());
            }
            else
            {
                // Add obstacle to index
                Object o = sortedStart.removeFirst();
                index.insert(o);
                Object predecessor = index.predecessor(o);
                Object successor = index.successor(o);
                if (predecessor != null)
                {
                    g.addEdge((TSNode) nodes.get(predecessor), (TSNode) nodes.get(o));
                }
                if (successor != null)
                {
                    g.addEdge((TSNode) nodes.get(o), (TSNode) nodes.get(successor));
                }
            }
        }

        // Sort the nodes
        TopologicalSortAlgorithm sort = new TopologicalSortAlgorithm();
        SimpleGraphData2 sortData = new SimpleGraphData2(g);
        AcyclicOutputData sortOutput = new AcyclicOutputData();
        sort.setInputData(sortData);
        sort.setOutputData(sortOutput);
        sort.setAcyclic(true);
        sort.run();

        List result = new LinkedList();
        Iterator nodeIt = sortOutput.getNodeList().iterator();
        while (nodeIt.hasNext())
        {
            TSNode n = (TSNode) nodeIt.next();
            result.add(n.getUserObject());
        }

        return result;
    }


    /**
     * Get a collection of the obstacles sorted by their start position.
     *
     * @return  A <code>LinkedList</code> of the obstacles sorted by their
     *          start position.
     *
     * @see #getObstacleData
     */
    private LinkedList sortedByStart()
    {
        LinkedList obstacles = new LinkedList(obstacleData.getObstacles());
        Collections.sort(obstacles, new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
                int result = 0;
                double a = getObstacleData(ObstacleOrderAlgorithm.this).getExtentProvider().getStart(o1);
                double b = getObstacleData(ObstacleOrderAlgorithm.this).getExtentProvider().getStart(o2);

                if (a < b)
                {
                    result = -1;
                }
                else
                if (a > b)
                {
                    result = 1;
                }

                return result;
            }
        });
        return obstacles;
    }

    /**
     * Get a collection of the obstacles sorted by their end position.
     *
     * @return  A <code>LinkedList</code> of the obstacles sorted by their
     *          end position.
     *
     * @see #getObstacleData
     */
    private LinkedList sortedByEnd()
    {
        LinkedList obstacles = new LinkedList(obstacleData.getObstacles());
        Collections.sort(obstacles, new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
                int result = 0;
                double a = getObstacleData(ObstacleOrderAlgorithm.this).getExtentProvider().getEnd(o1);
                double b = getObstacleData(ObstacleOrderAlgorithm.this).getExtentProvider().getEnd(o2);

                if (a < b)
                {
                    result = -1;
                }
                else
                if (a > b)
                {
                    result = 1;
                }

                return result;
            }
        });
        return obstacles;
    }


    /**
     * Get the <code>ObstacleSortedInput</code>.
     *
     * @return  The <code>ObstacleSortedInput</code>.
     */
    static ObstacleSortedInput getObstacleData(ObstacleOrderAlgorithm algo)
    {
        return algo.obstacleData;
    }

}
