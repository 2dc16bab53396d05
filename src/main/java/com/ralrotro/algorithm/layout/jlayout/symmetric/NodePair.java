package com.ralrotro.algorithm.layout.jlayout.symmetric;

import com.ralrotro.graph.TSNode;

/**
 *  This class is used to group two nodes and some info
 *  about an edge---the edges's length.  This is used to merge
 *  the edges between the same pair of nodes.
 *
 */

final class NodePair
{

    /** The first node in the edge.
     */
    private TSNode first;

    /** The second node in the edge.
     */
    private TSNode second;

    /** The number of edges between the two nodes
     */
    private int count = 0;

    /** The sum of the edges' lengths.
     */

    private double lengthSum = 0;

    /** The sum of the edge's offsets in the x direction
     */

    private double dxSum;

    /** The sum of the edge's offsets in the y direction.
     */

    private double dySum;

    /** The constructor takes two nodes, which must be non-null.
     */
    NodePair(final TSNode n1, final TSNode n2)
    {
        first = n1;
        second = n2;
    }

    /** Two pairs are equal if they hold the same nodes in either order.
     */
    public boolean equals(final Object o)
    {
        // Nodes are compared by identity in either order, so edges A to B and B to A merge into
        // one key.
        NodePair other = (NodePair) o;
        return (first == other.first && second == other.second)
               || (first == other.second && second == other.first);
    }

    /** The hash should be the same for both permutations
     *  of (node1,node2)
     */
    public int hashCode()
    {
        // XOR gives both orders the same hash.
        return first.hashCode() ^ second.hashCode();
    }

    /** Returns the average length of the edges
     */
    double getAverageLength()
    {
        // With no lengths added the average is 0, which the spring layout turns into its top
        // weight of 100.
        if (count == 0)
        {
            return 0.0;
        }
        return lengthSum / count;
    }
    /** Returns the average difference in x values between first and second
     */
    double getAverageDx()
    {
        // count rises only in addLength, so each edge must add its length as well as its offsets
        // for this average to hold.
        if (count == 0)
        {
            return 0.0;
        }
        return dxSum / count;
    }
    /** Returns the average difference in y values between first and second
     */
    double getAverageDy()
    {
        if (count == 0)
        {
            return 0.0;
        }
        return dySum / count;
    }

    /** Increments the count and adds in len.
     */
    void addLength(final double len)
    {
        // Lengths 1 and 3 give an average of 2.
        lengthSum += len;
        count++;
    }
    /** Adds in d.
     */
    void addDx(final double d)
    {
        dxSum += d;
    }
    /** Adds in d.
     */
    void addDy(final double d)
    {
        dySum += d;
    }

    /** Returns the first node
     */
    TSNode getFirst()
    {
        return first;
    }

    /** Returns the second node
     */
    TSNode getSecond()
    {
        return second;
    }

}
