package com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle;

/**
 * Define the start and end extents of an obstacle, can also be opened at either extent.
 * An interval that is open on both sides does not include it's start or end values.
 */
public class ObstacleInterval implements Comparable
{

    /**
     * The starting extent of the obstacle.
     */
    private double start;

    /**
     * The ending extent of the obstacle.
     */
    private double end;

    /**
     * If set to <code>true</code>, the obstacle is "open" at its starting extent.
     */
    private boolean startOpen;

    /**
     * If set to <code>true</code>, the obstacle is "open" at its ending extent.
     */
    private boolean endOpen;

    /**
     * The obstacle represented by the <code>ObstacleInterval</code>.
     */
    private Object obstacle;


    /**
     * Create an opened or closed <code>ObstacleInterval</code>.
     *
     * @param start         The starting extent of the interval.
     * @param end           The ending extent of the interval.
     * @param startOpen     If set to <code>true</code>, the interval is open at
     *                      the starting extent.
     * @param endOpen       If set to <code>true</code>, the interval is open at
     *                      the ending extent.
     * @param obstacle      The obstacle represented by the interval. Can be set
     *                      to <code>null</code>.
     */
    public ObstacleInterval(double start, double end, boolean startOpen, boolean endOpen, Object obstacle)
    {
        this.start = start;
        this.end = end;
        this.startOpen = startOpen;
        this.endOpen = endOpen;
        this.obstacle = obstacle;
    }

    /**
     * Create an <code>ObstacleInterval</code> without an obstacle. The interval
     * will be closed on both ends.
     *
     * @param start         The starting extent of the interval.
     * @param end           The ending extent of the interval.
     */
    public ObstacleInterval(double start, double end)
    {
        this(start, end, false, false, null);
    }


    /**
     * The comparison is done based on the ending extent of the interval.
     *
     * @param o             The other <code>Object</code> to compare to.
     *
     * @return  Returns less than <code>0</code> if the current object is less
     *          than the provided obstacle. The comparison is based on the end
     *          extent. <code>0</code> is returned if the two intervals have
     *          the same end extent and start extent. If the two intervals have
     *          the same end extent, but different start extents, the interval
     *          with the smaller start extent is returned as less.
     */
    public int compareTo(Object o)
    {
        ObstacleInterval oi = (ObstacleInterval) o;
        int result = 0;

        if (end < oi.end)
        {
            result = -1;
        }
        else if (end > oi.end)
        {
            result = 1;
        }
        else
        {
            if (start < oi.start)
            {
                result = -1;
            }
            else if (start > oi.start)
            {
                result = 1;
            }
        }

        return result;
    }


    /**
     * Two intervals are equal if their start and end positions are equal.
     *
     * @param o             The <code>Object</code> to compare with.
     *
     * @return  <code>true</code> if the intervals have equivalent start and
     *          end values; <code>false</code> otherwise.
     */
    public final boolean equals(Object o)
    {
        boolean result = true;

        if (!(o instanceof ObstacleInterval))
        {
            result = false;
        }
        else
        {
            ObstacleInterval oi = (ObstacleInterval) o;
            result = start == oi.start && end == oi.end;
        }

        return result;
    }


    /**
     * We XOR the two hash codes of the start and end positions of the obstacle
     * to arrive at the hash code. These hash codes are calculated by first
     * turning the positions into <code>Double</code>s.
     *
     * @return  The hash code.
     */
    public int hashCode()
    {
        // Turn start and end into Double values
        // Get the hash code of them
        // XOR them
        Double doubleStart = new Double(start);
        Double doubleEnd = new Double(end);
        return (doubleStart.hashCode() ^ doubleEnd.hashCode());
    }


    /**
     * Get the starting extent of the obstacle.
     *
     * @return  The <code>double</code> value for the starting extent of the
     *          obstacle.
     */
    public double getStart()
    {
        return start;
    }

    /**
     * Get the ending extent of the obstacle.
     *
     * @return  The <code>double</code> value for the ending extent of the
     *          obstacle.
     */
    public double getEnd()
    {
        return end;
    }

    /**
     * Check if the interval is open at its starting extent.
     *
     * @return  <code>true</code> if the interval is considered open at its
     *          starting extent; <code>false</code> otherwise.
     */
    public boolean isStartOpen()
    {
        return startOpen;
    }

    /**
     * Check if the interval is open at its ending extent.
     *
     * @return  <code>true</code> if the interval is considered open at its
     *          ending extent; <code>false</code> otherwise.
     */
    public boolean isEndOpen()
    {
        return endOpen;
    }

    /**
     * Get the obstacle represented by the interval.
     *
     * @return  The obstacle represented by the interval.
     */
    public Object getObstacle()
    {
        return obstacle;
    }

}
