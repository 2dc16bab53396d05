package com.ralrotro.algorithm.layout.jlayout.solver;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps objects to variables of a constraint graph and offers queries and
 * modifications of the constraints between them. The setMinimum(), setMaximum()
 * and setEpsilon() methods configure the underlying graph.
 */
public class ConstraintSolver {
    /** The map records the relationship between an Object and its corresponding NodeRef, in both directions. */
    private Map nodeMap = new HashMap();
    
    private ConstraintGraph constraintGraph = new ConstraintGraph();
    
    /**
     * Creates a solver and opens the base transaction frame of its graph.
     */
    public ConstraintSolver() {
        // This base frame is never committed. Every commit merges into the frame below it, and
        // committing with only one frame left would make currentFrame() hit an empty list.
        constraintGraph.beginTransaction();
    }

    /**
     * Associates a variable with the object. First it looks up the map for
     * the object. If there is no mapping, the method creates a new variable
     * and stores both directions (object to variable and variable to object)
     * in the map for future fetching.
     * @param obj
     * @return NodeRef
     */
    public NodeRef variableFor(Object obj) {
        // One map holds both directions, so the same object always yields the same NodeRef.
        NodeRef v = (NodeRef) nodeMap.get(obj);
        
        if (v == null) {
            // The new node's minimum and maximum bound edges are added inside the caller's current
            // frame.
            SolverNode node = (SolverNode) constraintGraph.addNode();
            v = new NodeRef(node);
            nodeMap.put(obj, v);
            nodeMap.put(v, obj);
        }
        return v;
    }
    
    /**
     * Returns the variable created for the object, or null if there is none.
     * @param obj
     * @return NodeRef
     */
    public NodeRef findVariable(Object obj) {
        return (NodeRef) nodeMap.get(obj);
    }
    
    /**
     * Returns the object of the variable, or null if there is none.
     * @param variable
     * @return the object
     */
    public Object objectFor(NodeRef variable) {
        return nodeMap.get(variable);
    }
    
    /**
     * Tries to add the constraint "obj1 - obj2 >= sep". If the graph rejects
     * it, the changes are rolled back and true is returned; otherwise the
     * constraint is kept and false is returned.
     * @param obj1
     * @param obj2
     * @param sep
     * @return boolean
     */
    public boolean addSeparation(NodeRef obj1, NodeRef obj2, double sep) {
        // In the pattern used throughout, true means the graph rejected the edge. A rejected edge
        // is already removed by addConstraint, but positions raised before the cycle was found
        // stay in the frame, and the rollback restores them. The commit then merges what is left
        // into the outer frame.
        constraintGraph.beginTransaction();
        boolean ok = constraintGraph.addConstraint(obj1.getNode(), obj2.getNode(), sep) == null;
        if (ok) {
            constraintGraph.rollback();
        }
        constraintGraph.commit();
        return ok;
    }
    
    /**
     * Tries to give obj1 and obj2 the same position value.
     * @param obj1
     * @param obj2
     * @return the result of addEquality with a difference of zero
     */
    
    public boolean addEqualPosition(NodeRef obj1, NodeRef obj2) {
        return addEquality(obj1, obj2, 0);
    }
    
    /**
     * Tries to add a constraint from the source node to obj. Returns true if
     * the graph rejected it (changes rolled back), otherwise false.
     * 
     * @param obj
     * @param separation
     * @return
     */
    
    public boolean addLowerBound(NodeRef obj, double separation) {
        // A source node created by this call is recorded in this frame, so the rollback also
        // removes it.
        constraintGraph.beginTransaction();
        boolean ok = isLowerFeasible(obj, separation);
        if (ok) {
            constraintGraph.rollback();
        }
        constraintGraph.commit();
        return ok;
    }
    
    /**
     * Tries to add a constraint from obj to the source node. Returns true if
     * the graph rejected it (changes rolled back), otherwise false.
     * 
     * @param obj
     * @param separation
     * @return
     */
    
    public boolean addUpperBound(NodeRef obj, double separation) {
        constraintGraph.beginTransaction();
        boolean ok = isUpperFeasible(obj, separation);
        if (ok) {
            constraintGraph.rollback();
        }
        constraintGraph.commit();
        return ok;
    }
    
    /**
     * Tries the lower bound first and, if it is accepted, also the upper bound.
     * Returns true if the last tried bound was rejected (changes rolled back).
     * @param obj
     * @param separation
     * @return true if the last tried bound was rejected, otherwise false
     */
    public boolean addBound(NodeRef obj, double separation) {
        constraintGraph.beginTransaction();
        boolean ok = isLowerFeasible(obj, separation);
        
        if (!ok) {
            // The upper bound is tried only if the lower bound was accepted. If it is rejected,
            // the rollback drops the accepted lower bound too, since both are in this frame.
            ok = isUpperFeasible(obj, separation);
        }
        if (ok) {
            constraintGraph.rollback();
        }
        constraintGraph.commit();
        return ok;
    }
    
    /**
     * Tries to add the constraint "obj1 - obj2 >= diff" and, if it is
     * accepted, the reverse constraint with <code>-diff</code>. Returns true if
     * the last tried constraint was rejected (changes rolled back). diff may be
     * positive, zero or negative.
     * 
     * @param obj1
     * @param obj2
     * @param diff
     * @return
     */
    public boolean addEquality(NodeRef obj1, NodeRef obj2, double diff) {
        constraintGraph.beginTransaction();
        // Each edge asks that its target lie at least its length beyond its source. With diff 5,
        // pos2 >= pos1 + 5 and pos1 >= pos2 - 5 together fix pos2 = pos1 + 5.
        boolean ok = constraintGraph.addConstraint(obj1.getNode(), obj2.getNode(), diff) == null;
        if (!ok) {
            ok = constraintGraph.addConstraint(obj2.getNode(), obj1.getNode(), -diff) == null;
        }
        if (ok) {
            constraintGraph.rollback();
        }
        constraintGraph.commit();
        return ok;
    }
    
    /**
     * Tries the separation in both orders and keeps the order that works, or
     * the one giving the smaller distance between the nodes.
     * Returns true if at least one order was accepted.
     * @param obj1
     * @param obj2
     * @param diff
     * @return true if at least one order was accepted.
     */
    public boolean addEitherOrder(NodeRef obj1, NodeRef obj2, double diff) {
        constraintGraph.beginTransaction();  
        
        //try constraint "obj1 - obj2 >= separation"; true if it was rejected
        boolean constraint1 = constraintGraph.addConstraint(obj1.getNode(), obj2.getNode(), diff) == null;
        //gets the resulting distance of node obj1 and node obj2
        double distance1 = Math.abs(obj1.getNode().getPosition() - obj2.getNode().getPosition()); //distance=abs(vd1-vd2)
        // The rollback undoes the first edge and its raised positions, so distance2 is measured
        // from the same start state. The frame itself stays open.
        constraintGraph.rollback();
        
        //try constraint "obj2 - obj1 >= separation"; true if it was rejected
        boolean constraint2 = constraintGraph.addConstraint(obj2.getNode(), obj1.getNode(), diff) == null;
        //gets the resulting distance of node obj1 and node obj2
        double distance2 = Math.abs(obj1.getNode().getPosition() - obj2.getNode().getPosition());
        
        // obj1 -> obj2 is kept if it was accepted and either the reverse was rejected or its
        // distance is no larger, so ties favour obj1 -> obj2. It must be re-added after the
        // rollback, which reruns the relaxation.
        if ((!constraint1 && constraint2) || (!constraint1 && (distance1 <= distance2))) { 
        //use of obj1-obj2
            constraintGraph.rollback();
            constraintGraph.addConstraint(obj1.getNode(), obj2.getNode(), diff); //rebuild the constraint "obj1-obj2"
        } 
        else if (constraint2) {
            //obj2-obj1 was rejected as well, undo it
            constraintGraph.rollback();
        }
        
        constraintGraph.commit();
        //return true if at least one order was accepted
        return (!constraint1) || (!constraint2); 
    }
    
    /**
     * Measures the maximum separation in both orders and keeps the order with
     * the smaller non-negative value. Returns that value, or -1 if neither
     * order could be measured.
     * @param obj1
     * @param obj2
     * @return double
     */
    public double getMinimumSeparation(NodeRef obj1, NodeRef obj2) {
        double result = -1;
        constraintGraph.beginTransaction();
        // This run is only a measurement, and its changes are rolled back.
        double p1 = getMaxSeparation(obj1, obj2);   // Try obj1--obj2.
        constraintGraph.rollback();
        
        constraintGraph.commit();
        constraintGraph.beginTransaction();
        double p2 = getMaxSeparation(obj2, obj1);    // Try obj2--obj1.

        if ((p1 < 0) && (p2 >= 0)) {    
        // No choice but obj2--obj1.
            constraintGraph.commit();
            result = p2;
        } else if ((p2 < 0) && (p1 >= 0))  {   
            // No choice but obj1--obj2.
            constraintGraph.rollback();
            constraintGraph.commit();
            // This is recomputed so that the chosen order's constraints are actually applied,
            // since the measuring run was rolled back.
            result =  getMaxSeparation(obj1, obj2);
        } else if ((p1 <= p2 ))  {   
        // obj1--obj2 is more dense.
            constraintGraph.rollback();
            constraintGraph.commit();
            result = getMaxSeparation(obj1, obj2);
        } else if (p2 < p1 ) {   
        // obj2--obj1 is more dense.
            constraintGraph.commit();
            result = p2;
        } 
        return result;
    }
    
    /**
     * Adds the constraint "obj1 - obj2 >= 0" and, if it is accepted, repeatedly
     * tries the reverse separation, growing it by the graph's longest path,
     * until it is accepted or the iteration limit is reached.
     * Returns the separation found, otherwise -1.
     * 
     * @param obj1
     * @param obj2
     * @return
     */
    public double getMaxSeparation(NodeRef obj1, NodeRef obj2) {
        // p is the separation found; -1 marks failure.
        double p = 0;
        constraintGraph.beginTransaction();
        
        //Add the constraint,  "obj1 - obj2 >= 0"
        boolean ok = constraintGraph.addConstraint(obj1.getNode(), obj2.getNode(), 0) == null;
        if (!ok) {
            // Loop to get max sep for the path from obj1 to obj2.
            int delay = 100;    // maximum number of iterations
            int count = 0;
            // Loop until obj2 - obj1 >= -p is accepted, p grows by the longest path value.
            ok =true;   
            // Each rejected try raises p by the amount the cycle was positive. For example, if
            // length -0 closes a cycle positive by 3, the next try uses -3. The search gives up
            // after 100 tries.
            while (ok && (p >= 0 ) && (count++ < delay)) {
                constraintGraph.beginTransaction();
                // addSeparation opens and closes its own frame nested inside the one just begun.
                ok = addSeparation(obj2, obj1, -p);
                if (ok) {
                    constraintGraph.rollback();
                    p += constraintGraph.getLongestPath();   
                }
                constraintGraph.commit();
            }   
        }
        
        // This returns -1 when obj1 -> obj2 was rejected at the start, when the last try was still
        // rejected, or when p went negative.
        if (ok || p<0) {
            p=-1;
        }

        if (ok) {
            constraintGraph.rollback();
        }
        
        constraintGraph.commit();
        return p;
    }
    
    /**
     * Returns a separation for which obj2 lies between obj1 and obj3, starting
     * from half the maximum separation of obj1 and obj3; otherwise, returns -1.
     * 
     * @param obj1
     * @param obj2
     * @param obj3
     * @return
     */
    public double maxSeparationVia(NodeRef obj1, NodeRef obj2, NodeRef obj3) {
        // Make sure the cycle is not needed.
        if (obj1 == obj3) {
            // Equal endpoints would need a cycle through obj2, so -1 is returned.
            return -1;
        }
        
        // Half the maximum separation.
        double separation = getMaxSeparation(obj1, obj3)/2;
       
        boolean ok =true; 
        int delay = 1000;    
        int count = 0;
        //Insert diff =p to the  connection obj1->obj2 and then adding constraint: obj2-obj3 >= diff
        while (ok && (separation >= 0) && (count++<delay)) { 
            constraintGraph.beginTransaction();
            
            //Insert diff =p to the  connection obj1 -> obj2 
            ok = constraintGraph.addConstraint(obj1.getNode(), obj2.getNode(), separation) == null;
            if (!ok) {
                //adding constraint: obj2-obj3 >= diff
                ok = constraintGraph.addConstraint(obj2.getNode(), obj3.getNode(), separation) == null;
            }
    
            if (ok) {
                // Rejected: shrink the separation by the longest path.
                separation -= constraintGraph.getLongestPath(); 
                constraintGraph.rollback();
            }
            constraintGraph.commit();
        }   
        if (ok || separation<0.0) {
            separation = -1;
        }
        
        return separation;
    }
    
    /**
     * Returns the upper limit of the object, or -1 if there is none.
     * If the lower bound <code>limit</code> is rejected, the upper bound is
     * tried repeatedly, growing by the graph's longest path, until it is
     * accepted or the iteration limit is reached.
     *  
     * @param obj
     * @param limit
     * @return the limit found; returns -1.0 if there is none.
     */
    public double findUpperLimit(NodeRef obj, double limit) {
        double  result = limit;
        constraintGraph.beginTransaction(); 
        // true means the lower bound was rejected, and no upper limit is searched.
        boolean  ok = addLowerBound(obj, limit);   
        if (ok) {
            constraintGraph.rollback(); 
        } else {   
            // Loop to get the upper limit
            int delay = 100;    // maximum number of iterations
            int count = 0;
            
            ok = true;
            // result grows by the cycle excess after each rejected upper bound, for at most 100
            // tries.
            while (ok && (result >= 0) && (count++ < delay)) {
                constraintGraph.beginTransaction();
                ok = addUpperBound(obj, result);
                if (ok) {
                    constraintGraph.rollback();
                    result += constraintGraph.getLongestPath();
                }
                constraintGraph.commit();
            }   
        }
        
        if (ok || result<0) {
            result = -1;
        }
    
        // This closes the frame opened at the start of this method.
        constraintGraph.commit();
        return result;
    }
    
    /**
     * Tries to add the constraint obj1 -> obj2 with <code>-diff</code> and, if
     * it is accepted, obj2 -> obj1 with <code>-diff</code>. Returns true if the
     * last tried constraint was rejected (changes rolled back).
     * @param obj1 
     * @param obj2
     * @param diff the difference
     * @return true if the last tried constraint was rejected, otherwise false
     */
    public boolean addNegatedEquality(NodeRef obj1, NodeRef obj2, double diff) {
        constraintGraph.beginTransaction(); 
        
        //Add constraint -- obj1->obj2
        boolean ok = constraintGraph.addConstraint(obj1.getNode(), obj2.getNode(), -diff) == null;
        
        if (!ok) {
            ok = constraintGraph.addConstraint(obj2.getNode(), obj1.getNode(), -diff) == null;
        }
        
        if (ok) {
            constraintGraph.rollback();
        }
        
        constraintGraph.commit();
        return ok;
    }
    
    
    /**
     * Returns the lower limit of the object, or -1 if there is none.
     * If the upper bound <code>limit</code> is rejected, the lower bound is
     * tried repeatedly, shrinking by the graph's longest path, until it is
     * accepted or the iteration limit is reached.
     * @param obj
     * @param limit
     * @return the limit found; returns -1.0 if there is none.
     */
    public double findLowerLimit(NodeRef obj, double limit) {
        double result = limit;
        constraintGraph.beginTransaction(); 
        boolean ok = addUpperBound(obj, limit);
        if (ok) {
            constraintGraph.rollback();
        } else {   
            // Loop to get the lower limit
            int delay = 100;    // maximum number of iterations
            int count = 0;
            ok = true;
            // result shrinks by the cycle excess after each rejected lower bound. Once it drops
            // below 0 the loop stops and -1 is returned.
            while (ok && (result >= 0) && (count++ < delay)) {
                constraintGraph.beginTransaction();
                ok = addLowerBound(obj, result);
                if (ok) {
                    constraintGraph.rollback();
                    result -= constraintGraph.getLongestPath();
                }
                constraintGraph.commit();
            }   
        }
        
        if (ok || result<0) {
            result = -1;
        }
        constraintGraph.commit();
        return result;
    }
    
    /**
     * Adds the constraint source -> obj with <code>diff</code>.
     * @param obj
     * @param diff
     * @return true if the graph rejected the constraint, otherwise false
     */
    private boolean isLowerFeasible(NodeRef obj, double diff) {
        SolverNode source = constraintGraph.getOrCreateSource();
        // The edge source -> obj with length diff asks that obj lie at least diff beyond the
        // source.
        boolean result = constraintGraph.addConstraint(source, obj.getNode(), diff) == null;
        return result;
    }
    
    /**
     * Adds the constraint obj -> source with <code>-diff</code>.
     * @param obj
     * @param diff
     * @return true if the graph rejected the constraint, otherwise false
     */
    private boolean isUpperFeasible(NodeRef obj, double diff) {
        SolverNode sourceNode = constraintGraph.getOrCreateSource();
        // The edge obj -> source with length -diff asks that obj lie at most diff beyond the
        // source.
        boolean result = constraintGraph.addConstraint(obj.getNode(), sourceNode, -diff) == null;
        return result;    
    }
    
    /**
     * Returns the position of the object relative to the dummy source node.
     * @return The position of the object minus the position of the source node.
     */
    public double getOffset(NodeRef obj) {
        // If no source exists yet, this creates one at position 0 in the current frame.
        SolverNode source = constraintGraph.getOrCreateSource();
        double sourcePos = source.getPosition();
        double objPos = obj.getNode().getPosition();
        double result = objPos - sourcePos;
        return result;
    }
    
    /**
     * Sets the lowest possible position value for new nodes.
     * @param lowerbound The lowest possible value of a position value 
     */
    public void setMinimum(double lowerbound) {
        // This affects only nodes added afterwards.
        constraintGraph.setMinBound(lowerbound);
    }
    
    /**
     * Sets the highest possible position value for new nodes.
     * @param upperbound The highest possible value of a position value
     */
    public void setMaximum(double upperbound) {
        constraintGraph.setMaxBound(upperbound);
    }
    
    /**
     * Epsilon value is the tolerance used when comparing two nearby position values. The preset value 
     * for Epsilon is 0.001.
     * @param epsilon The Epsilon value
     */
    public void setEpsilon(double epsilon) {
        constraintGraph.setEpsilon(epsilon);
    }
    
    /**
     * Gets access to the graph.
     * @return the graph.
     */
    public ConstraintGraph getGraph() {
        return constraintGraph;
    }
}
