/*
 * Copies the graph through the connected-component copier, then gives each single-list or two-list
 * layout constraint one extra node in the copy, with an edge to the copy of each node it lists, so
 * the nodes of one constraint are joined through that node. run fetches the constraint manager
 * from the hierarchical context before calling super.run, and copyGraph skips the constraint step
 * when that manager is null.
 */
package com.ralrotro.algorithm.layout.jlayout.hierarchical;

import com.ralrotro.algorithm.layout.jlayout.ConnectedComponentCopier;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.graph.TSNode;
import com.ralrotro.service.ConstraintManager;
import com.ralrotro.service.TSConstraint;
import com.ralrotro.service.layout.TSSingleNodeListLayoutConstraint;
import com.ralrotro.service.layout.TSTwoNodeListsLayoutConstraint;

import java.util.List;

class ConstraintGroupLayout extends ConnectedComponentCopier {

    private ConstraintManager constraints;

    protected void run() {
        constraints = ((HierarchicalLayoutContext) getContext()).getConstraints();
        super.run();
    }

    @Override
    protected void connectRootNode(final TSDGraph graph) {
        // isEnabled returns true, so this leaves needsRootNode as it was.
        needsRootNode &= isEnabled();
        super.connectRootNode(graph);
    }

    private boolean isEnabled() {
        return true;
    }

    // adds a node per constraint connected to all nodes of the constraint
    protected void copyGraph(TSDGraph graph) {
        // The base copy runs first because originalToCopy must already map each original node to
        // its copy.
        super.copyGraph(graph);

        if (constraints != null) {
            for (Object element : constraints.getConstraints()) {
                TSConstraint constraint = (TSConstraint) element;
                List leftList = null;
                List rightList = null;

                if (constraint instanceof TSSingleNodeListLayoutConstraint) {
                    TSSingleNodeListLayoutConstraint singleConstraint = (TSSingleNodeListLayoutConstraint) constraint;
                    leftList = singleConstraint.getNodeList();
                } else if (constraint instanceof TSTwoNodeListsLayoutConstraint) {
                    TSTwoNodeListsLayoutConstraint twoConstraint = (TSTwoNodeListsLayoutConstraint) constraint;
                    leftList = twoConstraint.getFirstNodeList();
                    rightList = twoConstraint.getSecondNodeList();
                }

                // Constraints of any other type leave both lists null and add nothing.
                if (leftList != null || rightList != null) {
                    TSNode constraintGroupNode = super.copiedGraph.addNode();

                    if (leftList != null) {
                        for (TSDNode node : (List<TSDNode>) leftList) {
                            // Listed nodes with no copy are skipped; a node listed twice, or in
                            // both lists, gets one edge per listing.
                            TSNode copy = (TSNode) originalToCopy.get(node);
                            if (copy != null) {
                                super.copiedGraph.addEdge(constraintGroupNode, copy);
                            }
                        }
                    }

                    if (rightList != null) {
                        for (TSDNode node : (List<TSDNode>) rightList) {
                            TSNode copy = (TSNode) originalToCopy.get(node);
                            if (copy != null) {
                                super.copiedGraph.addEdge(constraintGroupNode, copy);
                            }
                        }
                    }
                }
            }
        }
    }
}
