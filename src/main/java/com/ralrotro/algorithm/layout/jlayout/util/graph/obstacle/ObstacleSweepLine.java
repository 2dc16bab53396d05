package com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle;

import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * An algorithm that constructs an <code>ObstacleNodeGraph</code> from the
 * collection of obstacles, with an edge from each obstacle to every later
 * obstacle that is visible from it during the sweep.
 * The algorithm uses the <code>ObstacleInput</code> as its context.
 *
 * @see ObstacleInput
 */
public class ObstacleSweepLine extends LayoutAlgorithm
{

    /**
     * The method that contains the implementation of the algorithm.
     */
    protected void run()
    {
        ObstacleInput input = (ObstacleInput) getContext();
        ObstacleNodeGraph g = new ObstacleNodeGraph(input.getObstacles());

        TreeSet visibilityIntervals = new TreeSet();
        Iterator it = input.getObstacles().iterator();
        while (it.hasNext())
        {
            Object obstacle = it.next();
            ObstacleNode node = (ObstacleNode) g.getNode(obstacle);
            double start = input.getExtentProvider().getStart(obstacle);
            double end = input.getExtentProvider().getEnd(obstacle);

            // Get all intervals that are even possibly visible
            SortedSet possiblyVisible = visibilityIntervals.tailSet(new ObstacleInterval(Double.NEGATIVE_INFINITY, start));

            ObstacleInterval firstVisible = null;
            ObstacleInterval lastVisible = null;
            boolean done = false;
            while (!possiblyVisible.isEmpty() && !done)
            {
                // Check if obstacle is visible from this interval
                // Add an edge to the obstacle graph
                ObstacleInterval i = (ObstacleInterval) possiblyVisible.first();
                if (i.getStart() > end)
                {
                    done = true;
                }
                else
                {
                    // We hit a certain interval - lets continue
                    if (firstVisible == null)
                    {
                        firstVisible = i;
                    }
                    lastVisible = i;

                    if (isVisible(i, start, end))
                    {
                        // Optional: Don't add visibility if the hit interval is touching
                        // the new obstacle.
                        if (input.isIncludeTouching() || !isBlocked(i, start, end))
                        {
                            g.addEdge(g.getNode(i.getObstacle()), node);
                        }
                    }

                    visibilityIntervals.remove(i);
                }
            }

            if (firstVisible != null && firstVisible.getStart() < start)
            {
                ObstacleInterval first = new ObstacleInterval(firstVisible.getStart(), start, firstVisible.isStartOpen(), true, firstVisible.getObstacle());
                visibilityIntervals.add(first);
            }
            if (lastVisible != null && lastVisible.getEnd() > end)
            {
                ObstacleInterval last = new ObstacleInterval(end, lastVisible.getEnd(), true, lastVisible.isEndOpen(), lastVisible.getObstacle());
                visibilityIntervals.add(last);
            }
            visibilityIntervals.add(new ObstacleInterval(start, end, false, false, obstacle));
        }

        // Pass the graph to our result
        ObstacleGraphOutput output = new ObstacleGraphOutput();
        output.setGraph(g);
        setResult(output);
    }


    /**
     * Check if the obstacle represented by the <code>ObstacleInterval</code>
     * <code>i</code> is visible from the new interval ranging between
     * <code>start</code> and <code>end</code>.
     *
     * @param i             The obstacle.
     * @param start         The obstacle start position.
     * @param end           The obstacle end position.
     *
     * @return  <code>true</code> if there is room between the two (could be
     *          ranges like 0-10 and 10-20 which touch as well); <code>false</code>
     *          otherwise.
     */
    private boolean isVisible(ObstacleInterval i, double start, double end)
    {
        return (i.getStart() < end || !i.isStartOpen()) && (i.getEnd() > start || !i.isEndOpen());
    }

    /**
     * Check if the obstacle represented by the <code>ObstacleInterval</code>
     * <code>i</code> is only touching the new interval at one of its open
     * extents.
     *
     * @param i             The obstacle.
     * @param start         The obstacle start position.
     * @param end           The obstacle end position.
     *
     * @return  <code>true</code> if <code>i</code> is open at a start lying at
     *          or after <code>start</code>, or open at an end lying at or
     *          before <code>end</code>; <code>false</code> otherwise.
     */
    private boolean isBlocked(ObstacleInterval i, double start, double end)
    {
        return (i.getStart() >= start && i.isStartOpen()) || (i.getEnd() <= end && i.isEndOpen());
    }

}
