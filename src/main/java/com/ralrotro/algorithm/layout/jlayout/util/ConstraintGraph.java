package com.ralrotro.algorithm.layout.jlayout.util;

import java.util.HashMap;
import java.util.Map;

/**
 * ConstraintGraph is a linear system that can also hold a weight
 * for each of its constraints.
 */
public class ConstraintGraph extends StressLinearSystem implements Cloneable {

    // weight of each constraint, where one was given
    //

    private Map constraints = new HashMap();


    /**
     * Construct a ConstraintGraph with given number of nodes.
     * 
     * @param size the number of nodes in graph.
     */
    public ConstraintGraph(int size)	{

        super(size);

    }


    /**
     * Clone a ConstraintGraph object.
     * This method calls Object's clone(), so the copy shares the arrays and lists of this graph.
     * 
     * @return Object cloned copy of this graph
     */
    public Object clone()	{

        try {
            return(super.clone());
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }

    }



    /**
     * Creates a constraint and attaches the weight value associated with that constraint.
     * 
     * @param leftNode      left node
     * @param rightNode     right node
     * @param minSeparation minimum separation value
     * @param weight    weight of the constraint
     */
    public final void addConstraint(Object leftNode, Object rightNode, double minSeparation, double weight) {

        // The weight is keyed by the constraint created here. Constraints created without a weight
        // have no entry and fall back in getConstraintValue.
        Constraint constraint = createMinSeparation(leftNode, rightNode, minSeparation);

        constraints.put(constraint, new Double(weight));

    }

    /**
     * Returns the weight attached to the given constraint, or the
     * constraint's own value if no weight was attached.
     * 
     * @param c constraint object to find the weight of
     * 
     * @return double weight of given constraint in this graph
     */
    final double  getConstraintValue(Constraint c)	{

        // No entry means no weight was given. The constraint's own value is then returned, so its
        // weight equals its separation.
        Double val = (Double)constraints.get(c);

        double w = c.value;

        if (val != null)
            w = ((Double)val).doubleValue();

        return(w);

    }


}
