/*
 * Applies the fulfilled layout constraints from the ordering parameters one at a time to a proxy
 * graph builder that takes its ranks from the parameters' node rank map, and keeps each one the
 * builder accepts on commit. Alignment, group, sequence and separation constraints each become a
 * holder object that is recorded in the satisfied list, and rejected ones are marked unfulfilled.
 * Alignments also run inside a solver transaction and merge per-node groups, so nodes aligned
 * together are treated as one group by later alignments. The satisfied list and a feasibility flag
 * form the result.
 */
package com.ralrotro.algorithm.layout.jlayout.hierarchical.ordering;

import com.ralrotro.algorithm.layout.jlayout.algorithms.GraphLayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.ConstraintSolverAdapter;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.NodeBucket;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.NodeGroup;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.TwoSidedNodeList;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.WeightedNodeList;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.graph.TSNode;
import com.ralrotro.service.TSConstraint;
import com.ralrotro.service.layout.TSSingleNodeListLayoutConstraint;
import com.ralrotro.service.layout.TSTwoNodeListsLayoutConstraint;
import com.ralrotro.service.layout.jlayout.TSAlignmentConstraint;
import com.ralrotro.service.layout.jlayout.TSGroupConstraint;
import com.ralrotro.service.layout.jlayout.TSHasDirectionConstraint;
import com.ralrotro.service.layout.jlayout.TSHasOrientationConstraint;
import com.ralrotro.service.layout.jlayout.TSSeparationConstraint;
import com.ralrotro.service.layout.jlayout.TSSequenceConstraint;
import com.ralrotro.service.layout.jlayout.TSWithinRangeConstraint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class selects and satisfies order constraints defined between graph
 * nodes. The class returns a list of feasible node constraints that have
 * been accepted.
 */
public class NodeOrderer
    extends GraphLayoutAlgorithm
{

    /**
     * Cast from getContext at the start of run, and read by the direction and orientation tests
     * and by the rank callback.
     */
    private OrderingParams options;

    private ProxyGraphBuilder rankProvider;

    /**
     * Holder objects of the accepted constraints, in the order they were applied; this list
     * becomes the result's node list.
     */
    private List satisfiedConstraints;

    private Map layerBuckets;

    /**
     * Maps each graph node to the list of nodes it is aligned with; all nodes of one group share
     * the same list instance, which applyAlignment and mergeGroups depend on.
     */
    private Map nodeGroups;

    /**
     * Cleared only by rejected alignment and group constraints; rejected sequences and separations
     * leave it set.
     */
    private boolean feasible;

    private ConstraintSolverAdapter transaction;

    protected void run()
    {
        // Get option values from context and initialize.
        options = (OrderingParams)getContext();

        feasible = true;
        satisfiedConstraints = new LinkedList();

        // The builder asks this callback for ranks, so every node it queries needs an entry in the
        // parameters' rank map.
        rankProvider = new ProxyGraphBuilder() {
            public int rankOf(TSNode node)
            {
                return options.getNodeRank(node);
            }
        };
        transaction = new ConstraintSolverAdapter();

        // Initialize structures.
        initLayerBuckets();
        initNodeGroups();

        // Apply constraints.
        Iterator it = options.getNodes().iterator();

        while (it.hasNext())
        {
            TSConstraint c = (TSConstraint)it.next();

            // Constraints already marked unfulfilled are skipped; the apply methods may clear the
            // flag on the ones processed here.
            if (c.isFulfilled())
            {
                applyConstraint(c);
            }
        }

        // Set result.
        FeasibleNodeList result = new FeasibleNodeList();

        result.setNodes(satisfiedConstraints);
        result.setFeasible(feasible);

        setResult(result);
    }

    /**
     * Dispatches on the runtime type in a fixed order and ignores any other type; a within-range
     * constraint is never handed to the builder and is only marked unfulfilled when its
     * orientation differs from the layout's.
     */
    private void applyConstraint(Object constraint)
    {
        if (constraint instanceof TSAlignmentConstraint)
        {
            applyAlignment((TSAlignmentConstraint)constraint);
        }

        else if (constraint instanceof TSGroupConstraint)
        {
            applyGroup((TSGroupConstraint)constraint);
        }

        else if (constraint instanceof TSSequenceConstraint)
        {
            applySequence((TSSequenceConstraint)constraint);
        }

        else if (constraint instanceof TSSeparationConstraint)
        {
            applySeparation((TSSeparationConstraint)constraint);
        }

        else if (constraint instanceof TSWithinRangeConstraint)
        {
            TSWithinRangeConstraint c = (TSWithinRangeConstraint)constraint;

            if (!matchesOrientation(c))
            {
                c.setFulfilled(false);
            }
        }
    }

    private void applyAlignment(TSAlignmentConstraint alignment)
    {
        if (!matchesOrientation((TSHasOrientationConstraint)alignment))
        {
            return;
        }

        // Opens the transaction before the feasibility checks so that a rejection can be rolled
        // back with undoSolve; endSolve below closes it on every path.
        transaction.startSolve();

        if (canAlign(alignment))
        {
            NodeGroup mergedGroup = new NodeGroup();
            Set mergingNodeGroups = new HashSet();
            List alignmentNodes = new ArrayList();
            Iterator it = ((TSSingleNodeListLayoutConstraint)alignment)
                .getNodeList().iterator();

            while (it.hasNext())
            {
                TSNode node = (TSNode)it.next();

                // Only the first node of each existing group is kept, so nodes already aligned
                // together enter the new cluster once; for nodes A, B, C where A and B share a
                // group, the cluster is [A, C].
                if (mergingNodeGroups.add(nodeGroups.get(node)))
                {
                    alignmentNodes.add(node);
                }
            }

            mergedGroup.setNodes(alignmentNodes);
            mergedGroup.setKind(alignment.getAlignment());

            rankProvider.addClusterNodes(mergedGroup);

            // On success the touched groups are merged, so later alignments see these nodes as a
            // single group.
            if (rankProvider.commit())
            {
                satisfiedConstraints.add(mergedGroup);
                mergeGroups(mergingNodeGroups);
            }
            else
            {
                alignment.setFulfilled(false);
                feasible = false;

                transaction.undoSolve();
            }
        }
        else
        {
            alignment.setFulfilled(false);
            feasible = false;

            transaction.undoSolve();
        }

        transaction.endSolve();
    }

    private void applyGroup(TSGroupConstraint group)
    {
        // Group constraints skip the orientation test and the solver transaction, and a rejection
        // clears both the constraint and the feasible flag.
        NodeBucket bucket = new NodeBucket();

        bucket.setNodes(((TSSingleNodeListLayoutConstraint)group)
            .getNodeList());

        rankProvider.addGroup(bucket);

        if (rankProvider.commit())
        {
            satisfiedConstraints.add(bucket);
        }
        else
        {
            group.setFulfilled(false);
            feasible = false;
        }
    }

    private void applySequence(TSSequenceConstraint sequence)
    {
        // A sequence is added only when its direction does not run along the layout direction;
        // with a horizontal layout a sequence of direction 0 or 2 is applied, while 1 or 3 is
        // skipped and stays fulfilled.
        if (!matchesDirection((TSHasDirectionConstraint)sequence))
        {
            WeightedNodeList weightedList = new WeightedNodeList();
            LinkedList sequencedList = new LinkedList(
                ((TSSingleNodeListLayoutConstraint)sequence).getNodeList());

            // Directions 2 and 3 run against list order, so the chain is built from a reversed
            // copy and the constraint's own list stays unchanged.
            if (sequence.getDirection() == 2
                || sequence.getDirection() == 3)
            {
                Collections.reverse(sequencedList);
            }

            weightedList.setNodes(sequencedList);
            weightedList.setWeight(sequence.getSpacing());

            rankProvider.addChainEdges(weightedList);

            if (rankProvider.commit())
            {
                satisfiedConstraints.add(weightedList);
            }
            else
            {
                // A rejected sequence does not clear the feasible flag.
                sequence.setFulfilled(false);
            }
        }
    }

    private void applySeparation(TSSeparationConstraint separation)
    {
        if (!matchesDirection((TSHasDirectionConstraint)separation))
        {
            // Directions other than 0 and 1 swap the lists so that the second list becomes the
            // left side; direction 2, for example, passes (second, first).
            if (separation.getDirection() != 0
                && separation.getDirection() != 1)
            {
                if (!addSeparation(
                    ((TSTwoNodeListsLayoutConstraint)separation)
                    .getSecondNodeList(),
                    ((TSTwoNodeListsLayoutConstraint)separation)
                        .getFirstNodeList(),
                    separation.getSpacing()))
                {
                    separation.setFulfilled(false);
                }
            }
            else
            {
                if (!addSeparation(
                    ((TSTwoNodeListsLayoutConstraint)separation)
                    .getFirstNodeList(),
                    ((TSTwoNodeListsLayoutConstraint)separation)
                        .getSecondNodeList(),
                    separation.getSpacing()))
                {
                    separation.setFulfilled(false);
                }
            }
        }
    }

    /**
     * Adds left and right pair edges weighted by the spacing and keeps the holder only if the
     * builder commits; on false the caller marks the constraint unfulfilled.
     */
    private boolean addSeparation(List first, List second, double spacing)
    {
        TwoSidedNodeList sides = new TwoSidedNodeList();

        sides.setLeftNodes(first);
        sides.setRightNodes(second);
        sides.setWeight(spacing);

        rankProvider.addPairEdges(sides);

        boolean result = false;

        if (rankProvider.commit())
        {
            satisfiedConstraints.add(sides);

            result = true;
        }

        return result;
    }

    /*
     * Checks that all nodes of the alignment can be placed at the same
     * offset from a shared reference vertex.
     */
    private boolean canAlign(TSAlignmentConstraint alignment)
    {
        // A fresh object serves as the shared reference vertex, so each call tests its nodes
        // against a point that no other constraint uses.
        Object vertex = new Object();
        boolean infeasible = false;
        Iterator it = ((TSSingleNodeListLayoutConstraint)alignment)
            .getNodeList().iterator();

        // Stops at the first node that fails; an empty node list counts as alignable.
        while (it.hasNext() && !infeasible)
        {
            TSDNode node = (TSDNode)it.next();
            // The extent is the node width, or its height for orientation 1, and only half of it
            // is used as the offset.
            double extent = node.getLocalWidth();

            if (alignment.getOrientation() == 1)
            {
                extent = node.getLocalHeight();
            }

            // Alignment 0 tests zero separation in both directions between the vertex and each
            // node.
            if (alignment.getAlignment() == 0)
            {
                infeasible = !(transaction.isSeparationFeasible(vertex, node,
                        0) && transaction.isSeparationFeasible(node, vertex, 0));
            }
            else if ((alignment.getOrientation() == 1 && alignment
                .getAlignment() == 2)
                    || (alignment.getOrientation() == 0 && alignment
                        .getAlignment() == 1))
            {
                // Each branch tests a pair of opposite-signed half extents; for a node 40 wide
                // with orientation 0 and alignment 1 this checks (vertex, node, 20) and (node,
                // vertex, -20), and the else branch swaps the signs.
                infeasible = !(transaction.isSeparationFeasible(vertex, node,
                        extent / 2) && transaction.isSeparationFeasible(node,
                        vertex, -(extent / 2)));
            }
            else
            {
                infeasible = !(transaction.isSeparationFeasible(vertex, node,
                        -(extent / 2)) && transaction.isSeparationFeasible(node,
                        vertex, extent / 2));
            }
        }

        return !infeasible;
    }

    /**
     * Every graph node starts in a one-element group of its own.
     */
    private void initNodeGroups()
    {
        nodeGroups = new HashMap();

        Iterator it = getGraph().nodes().iterator();

        while (it.hasNext())
        {
            TSNode node = (TSNode)it.next();
            List nodeGroup = new ArrayList();

            nodeGroup.add(node);
            nodeGroups.put(node, nodeGroup);
        }
    }

    private void mergeGroups(Set groups)
    {
        if (groups.isEmpty())
        {
            return;
        }

        Iterator it = groups.iterator();
        // The first group returned by the set's iterator receives the nodes of all the others,
        // which are repointed in the map and then cleared, so every merged node maps to one list
        // instance; a single group leaves everything unchanged.
        List mergedGroup = (List)it.next();

        while (it.hasNext())
        {
            List mergingGroup = (List)it.next();
            Iterator nodeIt = mergingGroup.iterator();

            while (nodeIt.hasNext())
            {
                TSNode node = (TSNode)nodeIt.next();

                mergedGroup.add(node);
                nodeGroups.put(node, mergedGroup);
            }

            mergingGroup.clear();
        }
    }

    /**
     * A horizontal layout accepts only orientation 0 constraints, and any other layout accepts
     * only orientation 1.
     */
    private boolean matchesOrientation(TSHasOrientationConstraint constraint)
    {
        int orientation = 1;
        boolean result = false;

        if (isHorizontal())
        {
            orientation = 0;
            result = constraint.getOrientation() == orientation;
        }
        else
        {
            result = constraint.getOrientation() == orientation;
        }

        return result;
    }

    /**
     * Tells whether the constraint runs along the layout's own direction, meaning 1 or 3 for
     * horizontal layouts and 0 or 2 otherwise; callers apply sequences and separations only when
     * this is false.
     */
    private boolean matchesDirection(TSHasDirectionConstraint constraint)
    {
        boolean result = false;

        if (isHorizontal())
        {
            result = constraint.getDirection() == 3
                || constraint.getDirection() == 1;
        }
        else
        {
            result = constraint.getDirection() == 0
                || constraint.getDirection() == 2;
        }

        return result;
    }

    /**
     * Directions 1 and 3 count as horizontal, so the parameters' default of 3 makes this true.
     */
    private boolean isHorizontal()
    {
        return options.getDirection() == 1
            || options.getDirection() == 3;
    }

    private void initLayerBuckets()
    {
        // Groups the graph nodes by rank; every rank is read from the parameters, so a node
        // without a rank throws here before any constraint is applied.
        layerBuckets = new HashMap();

        Iterator it = getGraph().nodes().iterator();

        while (it.hasNext())
        {
            TSNode node = (TSNode)it.next();
            Integer rank = new Integer(options.getNodeRank(node));
            List bucket = (List)layerBuckets.get(rank);

            if (bucket == null)
            {
                bucket = new LinkedList();
                layerBuckets.put(rank, bucket);
            }

            bucket.add(node);
        }
    }

}
