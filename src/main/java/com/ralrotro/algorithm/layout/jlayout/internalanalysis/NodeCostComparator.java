package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graph.TSNode;

import java.util.Comparator;

/**
 * A comparator class used to compare the cost between two nodes.
 * 
 * <p>
 * 
 * Nodes of equal cost are ordered by their IDs.
 * 
 */
class NodeCostComparator implements Comparator
{
    /**
     * 
     * The reference to the actual partial tree data.
     */
    private PartialTreeData owner;
    
    /**
     * 
     * Constructor.
     * @param ownerPartialTree the reference to the actual partial tree data.
     * 
     */
    NodeCostComparator(PartialTreeData ownerPartialTree)
    {
        super();
        // Holds the state itself, not a snapshot of costs, so ordering follows cost changes made
        // after insertion.
        this.owner = ownerPartialTree;
    }
    
    
    /**
     * This method overrides the compare method.
     * 
     * @param   o1 the first element.
     * 
     * @param   o2 the second element.
     * 
     * @return  the result of comparison.
     */
    public int compare(Object o1, Object o2)
    {
        // The partial tree data holding the costs.
        PartialTreeData result = owner;

        // The node of o1.
        TSNode node1 = (TSNode)o1;

        // The node of o2.
        TSNode node2 = (TSNode)o2;

        // The weight of node1.
        int thisCost = result.getCost(node1);

        // The weight of node2.
        int otherCost = result.getCost(node2);

        {
            // Lower cost sorts first, so TreeSet.first() gives the cheapest node.
            if (thisCost < otherCost)
            {
                return -1;
            }
            if (thisCost == otherCost)
            {
                // Ties are broken by ID so that two nodes of equal cost are both kept by the set.
                // Example: costs 5 and 5 with IDs 3 and 7 put ID 3 first.
                long thisID = ((TSGraphObject)node1).getID();
                long otherID = ((TSGraphObject)node2).getID();
                if (thisID < otherID)
                {
                    return -1;
                }
                // Only equal cost together with equal ID gives 0, which the set treats as the same
                // element.
                return (thisID == otherID) ? 0 : 1;
            }
        }
        // Reached when thisCost is greater than otherCost.
        return 1;
    }
}
