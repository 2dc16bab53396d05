/*
 * Lays out the graph with symmetric layout. It resets connectors, drops path nodes, and then
 * passes the graph to a constrained-layout component. That component is configured with a spring
 * post-layout and a grid layout as its secondary algorithm. The SymmetricLayoutInput taken from
 * the context is shared by the post-layout and by the component's prepareLayoutGraph hook, so the
 * node and edge settings copied onto component graphs there reach the spring layout. Edges are
 * routed only after execute returns.
 */
package com.ralrotro.algorithm.layout.jlayout.symmetric;

import com.ralrotro.algorithm.layout.jlayout.AbstractLayoutContext;
import com.ralrotro.algorithm.layout.jlayout.LayoutEdgeUtils;
import com.ralrotro.algorithm.layout.jlayout.LayoutParameters;
import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.component.ConstrainedLayoutComponent;
import com.ralrotro.algorithm.layout.jlayout.component.LayoutComponentOptions;
import com.ralrotro.algorithm.layout.jlayout.grid.GridLayout;
import com.ralrotro.algorithm.layout.jlayout.partition.PartitionMapping;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;

import java.util.Iterator;

/**
 * This class is the main driver for the different phases of the symmetric layout algorithm.
 */

public class SymmetricLayoutRunner extends AbstractLayoutContext
{

    public SymmetricLayoutRunner()
    {
        super();
    }

    /**
     * Select the appropriate post-layout and layout methods as the client's <code>LayoutComponentOptions</code>
     * context for the <code>ConstrainedLayout</code> algorithm, and run layout.
     */
    protected void run()
    {
        // The context must be a SymmetricLayoutInput, as built by
        // SymmetricLayoutSetup.createInput; any other type fails this cast with a
        // ClassCastException.
        SymmetricLayoutInput layoutInput = (SymmetricLayoutInput) getContext();

        TSDGraph graph = getGraph();

        // Reset graph connectors.
        LayoutEdgeUtils.resetGraphConnectors(graph, getMovableConnectors());

        // Discard all the path nodes.
        LayoutEdgeUtils.discardAllPathNodes(graph);

        SymmetricPostLayout postLayout = new SymmetricPostLayout();
        // This is the same input object, not a copy, so the lengths and constrained flags that
        // prepareLayoutGraph adds below are seen when this post-layout runs the spring layout.
        postLayout.setContext(layoutInput);

        // Layout the disconnected components of the graph
        GridLayout gridLayout = new GridLayout();
        // A fresh parameter set carries only the incremental, spacing, compaction, detection and
        // aspect-ratio settings to the grid layout. Node spacing, seed, quality, edge lengths and
        // constrained nodes are left out of it.
        LayoutParameters gridLayoutContext = new LayoutParameters();
        gridLayoutContext.setIncremental(layoutInput.getIncremental());
        gridLayoutContext.setComponentConstantSpacing(layoutInput.getComponentConstantSpacing());
        gridLayoutContext.setComponentProportionalSpacing(layoutInput.getComponentProportionalSpacing());
        gridLayoutContext.setDisconnectedNodeConstantSpacing(layoutInput.getDisconnectedNodeConstantSpacing());
        gridLayoutContext.setDisconnectedNodeProportionalSpacing(layoutInput.getDisconnectedNodeProportionalSpacing());
        gridLayoutContext.setCompactComponentsInIncremental(layoutInput.getCompactComponentsInIncremental());
        gridLayoutContext.setDetectDisconnectedNodes(layoutInput.getDetectDisconnectedNodes());
        gridLayoutContext.setComponentAspectRatio(layoutInput.getComponentAspectRatio());
        gridLayout.setContext(gridLayoutContext);

        // Setup constrained layout.
        LayoutAlgorithm preLayout = new ConstrainedLayoutComponent() {
            private final SymmetricLayoutInput input = layoutInput;

            protected void prepareLayoutGraph(final TSDGraph connectedComponent, final PartitionMapping mapping)
            {
                Iterator nodes = connectedComponent.nodes().iterator();
                while (nodes.hasNext())
                {
                    TSDNode n = (TSDNode)(nodes.next());
                    // The input's set and map are keyed by nodes and edges of the original graph,
                    // so each component copy is looked up through its source in the mapping.
                    TSDNode original = (TSDNode) mapping.getSourceNode(n);
                    if (input.isConstrained(original))
                    {
                        // This only ever adds flags. A copy whose source is unconstrained gets no
                        // entry, which isConstrained reads as false.
                        input.setConstrained(n, true);
                    }
                }

                final Iterator edges = connectedComponent.edges().iterator();

                while (edges.hasNext())
                {
                    TSDEdge e = (TSDEdge)(edges.next());
                    TSDEdge original = (TSDEdge) mapping.getSourceEdge(e);
                    // Every copy gets an explicit length. A source edge with no stored value
                    // yields the default, so the copy of an unset edge is stored as 1.0.
                    input.setDesiredLength(e, input.getDesiredLength(original));
                }

            }
        };

        // Setup layout component options.
        LayoutComponentOptions options = new LayoutComponentOptions(getGraph(), layoutInput.getConstraintManager());
        options.setMovableConnectors(getMovableConnectors());
        options.setIncremental(getIncremental());
        options.setLayoutEnabled(false);
        options.setLayoutAlgorithm(postLayout);
        options.setSecondaryAlgorithm(gridLayout);

        // The component is driven by options, not by layoutInput; its captured input field is its
        // only link to the symmetric settings.
        preLayout.setContext(options);

        // Layout the graph
        preLayout.execute();

        // Build routes for all the edges of the layout graph.
        LayoutEdgeUtils.routeGraphEdges(graph, 5.0, getMovableConnectors());
    }
}
