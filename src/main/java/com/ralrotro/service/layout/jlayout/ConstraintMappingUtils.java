package com.ralrotro.service.layout.jlayout;

import com.ralrotro.drawing.TSDNode;
import com.ralrotro.service.TSConstraint;
import com.ralrotro.service.layout.TSSingleNodeLayoutConstraint;
import com.ralrotro.service.layout.TSSingleNodeListLayoutConstraint;
import com.ralrotro.service.layout.TSTwoNodeListsLayoutConstraint;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the nodes of a constraint onto the copy of the constraint made for another graph.
 */
public final class ConstraintMappingUtils {
    private ConstraintMappingUtils() {
    }

    /**
     * Returns the nodes of the given constraint: its node, its node list, or its first list
     * followed by its second.
     *
     * @param constraint the constraint.
     * @return a new list of the nodes; empty for a constraint without nodes.
     */
    public static List<TSDNode> getNodes(TSConstraint constraint) {
        List<TSDNode> nodes = new ArrayList<TSDNode>();

        if (constraint instanceof TSSingleNodeLayoutConstraint) {
            TSDNode node = ((TSSingleNodeLayoutConstraint) constraint).getNode();

            if (node != null) {
                nodes.add(node);
            }
        } else if (constraint instanceof TSSingleNodeListLayoutConstraint) {
            nodes.addAll(((TSSingleNodeListLayoutConstraint) constraint).getNodeList());
        } else if (constraint instanceof TSTwoNodeListsLayoutConstraint) {
            nodes.addAll(((TSTwoNodeListsLayoutConstraint) constraint).getFirstNodeList());
            nodes.addAll(((TSTwoNodeListsLayoutConstraint) constraint).getSecondNodeList());
        }

        return nodes;
    }

    /**
     * Adds a node to a copy of a constraint where the node it stands for is in the original: as
     * the node, at the end of the node list, or at the end of each list that holds the original
     * node.
     *
     * @param copyNode           the node to add.
     * @param copyConstraint     the copy of the constraint, of the class of the original.
     * @param originalNode       the node of the original constraint that copyNode stands for.
     * @param originalConstraint the original constraint.
     */
    public static void addMappedNode(TSDNode copyNode,
        TSConstraint copyConstraint,
        TSDNode originalNode,
        TSConstraint originalConstraint) {
        if (originalConstraint instanceof TSSingleNodeLayoutConstraint) {
            ((TSSingleNodeLayoutConstraint) copyConstraint).setNode(copyNode);
        } else if (originalConstraint instanceof TSSingleNodeListLayoutConstraint) {
            ((TSSingleNodeListLayoutConstraint) copyConstraint).addNode(copyNode);
        } else if (originalConstraint instanceof TSTwoNodeListsLayoutConstraint) {
            TSTwoNodeListsLayoutConstraint original =
                (TSTwoNodeListsLayoutConstraint) originalConstraint;
            TSTwoNodeListsLayoutConstraint copy = (TSTwoNodeListsLayoutConstraint) copyConstraint;

            if (original.getFirstNodeList().contains(originalNode)) {
                copy.addNodeToFirstList(copyNode);
            }

            if (original.getSecondNodeList().contains(originalNode)) {
                copy.addNodeToSecondList(copyNode);
            }
        }
    }
}
