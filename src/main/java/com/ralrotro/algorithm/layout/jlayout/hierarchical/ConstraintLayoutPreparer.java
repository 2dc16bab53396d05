/*
 * Splits a graph into copied components, clones each layout constraint onto the copied nodes and
 * groups the clones by the component that owns them. Call execute first: it runs the inherited
 * split, then builds the per-component constraint managers and a copy-to-original node map. After
 * the components are laid out, copyNodeValues writes each copy's value into a result keyed by
 * original node, and layoutComponents copies each clone's fulfilled flag back to its original
 * constraint. The inherited nodeMapping is shared state, keyed by both original nodes and original
 * constraints.
 */
package com.ralrotro.algorithm.layout.jlayout.hierarchical;

import com.ralrotro.algorithm.layout.jlayout.ConnectedComponentCopier;
import com.ralrotro.algorithm.layout.jlayout.GraphLayoutDriver;
import com.ralrotro.algorithm.layout.jlayout.LayoutContext;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.service.TSConstraint;
import com.ralrotro.service.ConstraintManager;
import com.ralrotro.service.layout.TSLayoutConstraintManager;
import com.ralrotro.service.layout.TSSingleNodeLayoutConstraint;
import com.ralrotro.service.layout.TSSingleNodeListLayoutConstraint;
import com.ralrotro.service.layout.TSTwoNodeListsLayoutConstraint;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class splits a graph into components and maps the layout constraints
 * of the graph onto the copied components.
 */

public class ConstraintLayoutPreparer extends
    GraphLayoutDriver {


    ///////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////


    private ConstraintManager constraintManager;

    /**
     * Passed as the mode of every component context created by createContext; stays 0 unless
     * setQuality is called.
     */
    private int quality;

    /**
     * Maps each copied component graph to a manager that holds only the cloned constraints whose
     * nodes lie in that component; rebuilt on every execute.
     */
    private Map graphConstraints;

    /**
     * Inverse of the node entries in the inherited nodeMapping: copied node to original node.
     */
    private Map nodeMapping2;


    ///////////////////////////////////////////////////////////////////////////
    // Overridden methods.
    ///////////////////////////////////////////////////////////////////////////


    protected ConnectedComponentCopier createComponentSplitter() {
        return new ConstraintGroupLayout();
    }


    protected LayoutContext createContext(TSDGraph graph) {
        HierarchicalLayoutContext context = new HierarchicalLayoutContext(graph);
        // The context receives the full manager given to setConstraints, not the per-component
        // manager from getConstraints.
        context.setMode(quality);
        context.setConstraints(constraintManager);
        return context;
    }


    ///////////////////////////////////////////////////////////////////////////
    // Public interface
    ///////////////////////////////////////////////////////////////////////////


    /**
     * Specifies the constraints for the graph and its components.
     */
    public void setConstraints(ConstraintManager constraintManager) {
        this.constraintManager = constraintManager;
    }


    /**
     * Specifies the mode passed to the context of each component.
     */
    public void setQuality(int quality) {
        this.quality = quality;
    }


    /**
     * Splits the graph into components and builds the constraints of each
     * component as well as the mapping from copied to original nodes.
     */
    public void execute() {
        // The split must run first, because both build steps read the inherited nodeMapping and
        // mapToCopies.
        super.execute();

        buildConstraintMap();
        buildNodeMapping();
    }


    /**
     * Returns constraints for a component.
     */
    public ConstraintManager getConstraints(TSDGraph component) {
        ConstraintManager manager = (ConstraintManager) graphConstraints.get(component);

        // A component with no cloned constraints gets a new empty manager; it is not stored, so
        // each call returns a different instance.
        if (manager == null) {
            manager = new TSLayoutConstraintManager();
        }

        return manager;
    }


    /**
     * Lay out components and copy the fulfillment state of the component
     * constraints back to the original constraints.
     */
    public void layoutComponents() {
        super.layoutComponents();

        // Without a manager there are no clones, so there is nothing to copy back.
        if (constraintManager != null) {
            Iterator iter = constraintManager.getConstraints().iterator();
            while (iter.hasNext()) {
                TSConstraint newConstraint = (TSConstraint) iter.next();
                // The loop variable holds an original constraint, and this lookup returns the
                // clone that buildConstraintMap stored under it, so the flag flows from clone to
                // original. Constraints dropped during cloning have no entry and keep their flag.
                TSConstraint oldConstraint =
                    (TSConstraint) super.nodeMapping.get(newConstraint);
                if (oldConstraint != null) {
                    newConstraint.setFulfilled(oldConstraint.isFulfilled());
                }
            }
        }
    }


    /**
     * Updates results object with node-to-value mapping based on a specific
     * component.
     */
    public void copyNodeValues(TSDGraph component,
                               NodeIntMap orignalResult,
                               NodeIntMap result) {
        Iterator iter = component.nodes().iterator();
        while (iter.hasNext()) {
            TSDNode node = (TSDNode) iter.next();
            // The value is keyed by the original node; a copy with no value in the component
            // result is stored as -1.
            result.setValue((TSDNode) nodeMapping2.get(node),
                            orignalResult.getValue(node));
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // Private methods.
    ///////////////////////////////////////////////////////////////////////////


    private void buildConstraintMap() {
        graphConstraints = new HashMap();

        if (constraintManager != null) {
            Iterator iter = constraintManager.getConstraints().iterator();
            while (iter.hasNext()) {
                TSConstraint oldConstraint = (TSConstraint) iter.next();
                // cloneConstraint may return null, and getConstraintGraph then returns null as
                // well, so the check below drops such constraints.
                TSConstraint newConstraint = cloneConstraint(oldConstraint);
                TSDGraph graph = getConstraintGraph(newConstraint);
                // A constraint whose node lists are empty, or whose type is not one of the three
                // node constraint types, has no graph and is left out of every component and out
                // of the mapping.
                if (newConstraint != null && graph != null) {
                    ConstraintManager manager = (ConstraintManager) graphConstraints.get(graph);
                    if (manager == null) {
                        manager = new TSLayoutConstraintManager();
                        graphConstraints.put(graph, manager);
                    }
                    manager.addConstraint(newConstraint);

                    // Constraint entries share the node map, so layoutComponents can look up each
                    // clone by its original.
                    super.nodeMapping.put(oldConstraint, newConstraint);
                }
            }
        }
    }


    private TSDGraph getConstraintGraph(TSConstraint constraint) {
        TSDGraph result = null;
        List nodes = null;
        if (constraint instanceof TSSingleNodeListLayoutConstraint) {
            nodes = ((TSSingleNodeListLayoutConstraint) constraint).getNodeList();
        } else if (constraint instanceof TSTwoNodeListsLayoutConstraint) {
            // The first non-empty list decides the component: with an empty first list and a
            // second list [c1, c2], the owner of c1 is used.
            if (!((TSTwoNodeListsLayoutConstraint) constraint).getFirstNodeList().isEmpty()) {
                nodes = ((TSTwoNodeListsLayoutConstraint) constraint).getFirstNodeList();
            } else {
                nodes = ((TSTwoNodeListsLayoutConstraint) constraint).getSecondNodeList();
            }
        } else if (constraint instanceof TSSingleNodeLayoutConstraint) {
            nodes = Collections.singletonList(((TSSingleNodeLayoutConstraint) constraint).getNode());
        }

        if (nodes != null && !nodes.isEmpty()) {
            // Only the first node is checked, so every node of one constraint is taken to lie in
            // the same component.
            result = (TSDGraph) (((TSDNode) nodes.get(0)).getOwner());
        }

        return result;
    }


    private TSConstraint cloneConstraint(TSConstraint original) {
        TSConstraint clone = null;

        // Copy constraint attributes.
        //
        clone = original.cloneWithAttributes();

        // Map constraint list to new components.
        //
        if (original instanceof TSSingleNodeListLayoutConstraint) {
            TSSingleNodeListLayoutConstraint m =
                (TSSingleNodeListLayoutConstraint) original;

            // The clone comes from cloneWithAttributes and is filled only with copied nodes, so it
            // refers to the component graph and not to the original.
            List nodes = mapToCopies(m.getNodeList());

            Iterator iter = nodes.iterator();
            while (iter.hasNext()) {
                TSDNode node = (TSDNode) iter.next();
                ((TSSingleNodeListLayoutConstraint) clone).addNode(node);
            }
        } else if (original instanceof TSTwoNodeListsLayoutConstraint) {
            TSTwoNodeListsLayoutConstraint m =
                (TSTwoNodeListsLayoutConstraint) original;

            List leftNodes = mapToCopies(m.getFirstNodeList());
            List rightNodes = mapToCopies(m.getSecondNodeList());
            Iterator iter = leftNodes.iterator();
            while (iter.hasNext()) {
                TSDNode node = (TSDNode) iter.next();
                ((TSTwoNodeListsLayoutConstraint) clone).addNodeToFirstList(node);
            }
            iter = rightNodes.iterator();
            while (iter.hasNext()) {
                TSDNode node = (TSDNode) iter.next();
                ((TSTwoNodeListsLayoutConstraint) clone).addNodeToSecondList(node);
            }
        } else if (original instanceof TSSingleNodeLayoutConstraint) {
            TSSingleNodeLayoutConstraint m =
                (TSSingleNodeLayoutConstraint) original;

            // The single node is wrapped in a one-element list so it goes through the same mapping
            // as the list-based constraints; element 0 is its copy.
            List nodes = mapToCopies(Collections.singletonList(m.getNode()));
            ((TSSingleNodeLayoutConstraint) clone).setNode((TSDNode) nodes.get(0));
        }

        return clone;
    }


    // Maps each copied node back to its original node.
    //
    private void buildNodeMapping() {
        nodeMapping2 = new HashMap();

        // Only the graph's nodes are iterated, so the constraint entries in nodeMapping are never
        // inverted here.
        Iterator iter = ((TSGraph) (super.graph)).nodes().iterator();
        while (iter.hasNext()) {
            Object node = iter.next();
            // If two originals mapped to the same copy, the later one would overwrite the earlier
            // entry.
            nodeMapping2.put(super.nodeMapping.get(node), node);
        }
    }
}
