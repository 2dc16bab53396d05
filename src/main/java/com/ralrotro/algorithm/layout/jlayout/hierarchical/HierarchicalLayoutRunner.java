package com.ralrotro.algorithm.layout.jlayout.hierarchical;

import com.ralrotro.algorithm.layout.jlayout.AbstractLayoutContext;
import com.ralrotro.algorithm.layout.jlayout.LayoutEdgeUtils;
import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.util.EdgeDirectionNormalizer;
import com.ralrotro.algorithm.layout.jlayout.util.LayoutContext;
import com.ralrotro.drawing.TSDGraph;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * This class runs the hierarchical layout algorithm on each component of
 * a graph.
 */

public class HierarchicalLayoutRunner extends AbstractLayoutContext {


    ///////////////////////////////////////////////////////////////////////////
    // Public interface
    ///////////////////////////////////////////////////////////////////////////


    /**
     * Computes a hierarchical layout.
     */
    protected void run() {
        // The context must be a HierarchicalLayoutConfig, or this cast throws ClassCastException.
        HierarchicalLayoutConfig layoutContext = (HierarchicalLayoutConfig) getContext();

        // Connectors are reset on the original graph before it is split into copies.
        LayoutEdgeUtils.resetGraphConnectors(
            getGraph(), getMovableConnectors());

        // Split graph into independent components. Apply any constraints
        // attached to the graph.
        //
        ConstraintLayoutPreparer preparer =
            new ConstraintLayoutPreparer();

        preparer.setGraph(getGraph());
        preparer.setConstraints(getConstraintManager());
        preparer.setFixedNodes(getMovableConnectors());

        // Subdivide the graph into components based on a set of user options.
        //
        preparer.setPreserveEdges(layoutContext.getDetectComponents());
        preparer.setScaleFactor(layoutContext.getComponentAspectRatio());
        preparer.setNodeSpacing(layoutContext.getComponentConstantSpacing());
        preparer.setSpacingRatio(layoutContext.getComponentProportionalSpacing());
        preparer.setCompactLayout(layoutContext.getDetectDisconnectedNodes());
        preparer.setPadding(layoutContext.getDisconnectedNodeConstantSpacing());
        preparer.setConvergenceThreshold(layoutContext.getDisconnectedNodeProportionalSpacing());
        preparer.setKeepPositions(layoutContext.getIncremental());
        preparer.setAllowReversal(layoutContext.getCompactComponentsInIncremental());
        preparer.setQuality(layoutContext.getLevelDirection());
        // This splits the graph into component copies and builds the constraint and node maps.
        // mapToCopies, getComponents and getConstraints below depend on this having run.
        preparer.execute();

        // These stay empty unless the layout is incremental, so components then get empty embedded
        // lists.
        Set embeddedNodes = Collections.EMPTY_SET;
        Set embeddedEdges = Collections.EMPTY_SET;
        if (layoutContext.getIncremental()) {
            embeddedNodes = new HashSet(preparer.mapToCopies(layoutContext.getEmbeddedNodes()));
            embeddedEdges = new HashSet(preparer.mapToCopies(layoutContext.getEmbeddedEdges()));
        }

        // Hash sets keep the per-component membership tests in filterByMembers fast.
        Set nodes = new HashSet(preparer.mapToCopies(getNodes()));
        Iterator iter = preparer.getComponents().iterator();
        // One result gathers the values of all components, keyed by original node.
        NodeIntMap result = new NodeIntMap();
        while (iter.hasNext()) {
            TSDGraph copiedGraph = (TSDGraph) iter.next();

            // Each component gets a fresh algorithm and configuration, so every setting must be
            // copied from the outer context.
            HierarchicalLayout algorithm = new HierarchicalLayout();

            HierarchicalLayoutConfig config = new HierarchicalLayoutConfig(
                copiedGraph, preparer.getConstraints(copiedGraph));
            config.setIncremental(layoutContext.getIncremental());
            config.setMovableConnectors(preparer.getFixedConnectors());
            config.setNodes(filterByMembers(nodes, copiedGraph.nodes()));
            config.setEmbeddedNodes(filterByMembers(embeddedNodes, copiedGraph.nodes()));
            config.setEmbeddedEdges(filterByMembers(embeddedEdges, copiedGraph.edges()));

            // The spacing function is shared by reference among all component configurations.
            config.setSpacing(layoutContext.getSpacing());
            config.setVariableLevelSpacing(layoutContext.isVariableLevelSpacing());
            config.setLevelAlignment(layoutContext.getLevelAlignment());
            config.setLevelDirection(layoutContext.getLevelDirection());
            config.setRoutingMode(layoutContext.getRoutingMode());
            config.setLayoutStyle(layoutContext.getLayoutStyle());
            config.setKeepNodeSizes(layoutContext.isKeepNodeSizes());
            algorithm.setContext(config);

            if (layoutContext.isDirected()) {
                algorithm.execute();
            } else {
                // For undirected layout, the normalizer runs with the algorithm as its parent
                // layout. The result is read from the algorithm in both branches.
                LayoutAlgorithm fixer = new EdgeDirectionNormalizer();
                LayoutContext fixerContext = new LayoutContext(copiedGraph);
                fixer.setContext(fixerContext);
                fixerContext.setParentLayout(algorithm);
                fixer.execute();
            }

            // Bounds are refreshed after each component's layout and before its values are copied
            // out.
            copiedGraph.updateBounds();

            // The algorithm result must be a NodeIntMap for this cast.
            preparer.copyNodeValues(copiedGraph,
                                    (NodeIntMap) algorithm.getResult(),
                                    result);
        }

        // Copy constraint fulfillment back to the original constraints.
        //
        preparer.layoutComponents();

        // The result is set only after every component and the constraint copy-back have finished.
        setResult(result);
    }


    /**
     * Returns all of the objects of a list that are contained in a
     * specified set.
     *
     * @param set   the set of objects that may intersect with the
     *              collection.
     * @param collection the list of objects that will be filtered based on
     *              whether they are in the set.
     * @return The list of members that are in the set.
     */
    private List filterByMembers(Set set, List collection) {
        // Items keep the order of the collection and duplicates are kept. An empty set yields an
        // empty list.
        List result = new LinkedList();

        Iterator iter = collection.iterator();
        while (iter.hasNext()) {
            Object item = iter.next();

            if (set.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
