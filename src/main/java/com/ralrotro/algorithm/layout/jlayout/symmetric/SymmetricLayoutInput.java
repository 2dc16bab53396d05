package com.ralrotro.algorithm.layout.jlayout.symmetric;

import com.ralrotro.algorithm.layout.jlayout.LayoutParameters;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.service.ConstraintManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The class defines the input to the SymmetricLayout engine.
 *
 *<P>
 */
public class SymmetricLayoutInput extends LayoutParameters
{
    /**
     * These defaults stay in effect for any value the setters never change.
     */
    private double spacing = 10;
    private int randomSeed = 1;
    private double quality = 1;

    /**
     * Keyed by edge and node object. An edge with no entry reads back as length 1.0.
     */
    private Map edgeLengths = new HashMap();
    private Set constrainedNodes = new HashSet();


    /**
     * Constructor.  Initializes the input to an empty structure.
     */
    public SymmetricLayoutInput()
    {
    }

    /**
     * Constructor.
     *
     * @param graph  the graph to be laid out.
     * @param cm  the current constraint set (may be null).
     */
    public SymmetricLayoutInput(final TSDGraph graph, final ConstraintManager cm)
    {
        super(graph, cm);
    }


    /**
     * Change the node spacing.
     *<P>
     * @param spacing  the new node spacing distance.
     */
    public void setSpacing(final double spacing)
    {
        this.spacing = spacing;
    }

    /**
     * @return the current node spacing.
     */
    public double getSpacing()
    {
        return spacing;
    }

    /**
     * Change the quality parameter.
     *<P>
     * @param q  the new quality value.
     */
    public void setQuality(final double q)
    {
        // The spring layout multiplies every spring weight by this value.
        quality = q;
    }

    /**
     * @return the current quality parameter.
     */
    public double getQuality()
    {
        return quality;
    }

    /**
     * Change the random seed.
     *<P>
     * @param s  the new initial random seed value.
     */
    public void setRandomSeed(final int s)
    {
        // The spring layout seeds its random generator with this, so the same seed and input
        // repeat the same layout.
        randomSeed = s;
    }
    /**
     * @return the current initial random seed.
     */
    public int getRandomSeed()
    {
        return randomSeed;
    }


    /**
     * Change the "length" parameter of an edge.
     *<P>
     * @param e  the edge in question.
     * @param length  the new edge length.
     */
    public void setDesiredLength(final TSDEdge e, final double length)
    {
        // A later call for the same edge replaces the earlier length.
        edgeLengths.put(e, new Double(length));
    }
    /**
     * @param e  an edge in the layout graph.
     *
     * @return the "length" attribute of the given edge.
     */
    public double getDesiredLength(final TSDEdge e)
    {
        Double length = (Double)edgeLengths.get(e);
        // A length of 1.0 becomes a spring weight of 1.0 in the spring layout.
        return length == null ? 1.0 : length.doubleValue();
    }


    /**
     * Change the specified node's constrained status.
     *<P>
     * @param node  one of the nodes in the layout graph.
     * @param flag  true if the node is constrained.
     */
    public void setConstrained(final TSDNode node, final boolean flag)
    {
        // Adding a node that is already constrained, or removing one that is not, changes nothing.
        if (flag)
        {
            constrainedNodes.add(node);
        }
        else
        {
            constrainedNodes.remove(node);
        }
    }
    boolean isConstrained(final TSDNode node)
    {
        return constrainedNodes.contains(node);
    }
}
