package com.ralrotro.algorithm.layout.jlayout.component;

import com.ralrotro.algorithm.layout.jlayout.AbstractLayoutContext;
import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.cluster.ClusterLayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.cluster.ClusterLayoutContext;
import com.ralrotro.algorithm.layout.jlayout.cluster.ClusterPartitionContext;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.ComponentAnalysisData;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.ExtendedTreeAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.SimpleGraphData;
import com.ralrotro.algorithm.layout.jlayout.partition.clustering.ClusterMergingAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.partition.clustering.ClusterMergingContext;
import com.ralrotro.algorithm.layout.jlayout.partition.clustering.ComponentClusterResult;
import com.ralrotro.algorithm.layout.jlayout.partition.clustering.ComponentClusteringAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.partition.clustering.ComponentClusteringContext;
import com.ralrotro.algorithm.layout.jlayout.partition.clustering.MergedClusterResult;
import com.ralrotro.algorithm.layout.jlayout.partition.clustering.PartitionClusterer;
import com.ralrotro.algorithm.layout.jlayout.partition.clustering.PostClusteringStrategy;
import com.ralrotro.algorithm.layout.jlayout.partition.PartitionMapping;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;
import com.ralrotro.service.TSConstraint;
import com.ralrotro.service.ConstraintManager;
import com.ralrotro.service.layout.TSSingleNodeLayoutConstraint;
import com.ralrotro.service.layout.TSSingleNodeListLayoutConstraint;
import com.ralrotro.service.layout.TSTwoNodeListsLayoutConstraint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a constrained layout component.
 * A constrained layout component creates an artificial graph data structure (a network) in which
 * nodes sharing constraints are connected, determines the connected components of that network
 * and then runs a cluster algorithm that groups the nodes by these components.
 *
 * */
public class ConstrainedLayoutComponent extends AbstractLayoutContext {
    /**
     * The layout graph.
     */
    protected TSGraph layoutGraph;

    /**
     * A map from the node in the display graph to nodes in the layout graph.
     */
    protected Map nodeMap;

    /**
     * Runs the algorithm.
     */
    protected void run() {
        // The context must be a LayoutComponentOptions, since all settings below are read from it.
        LayoutComponentOptions options = (LayoutComponentOptions) getContext();

        ConstraintManager origConstraintManager = options.getConstraintManager();

        // The base clusters are the connected components of the graph.
        ComponentClusteringAlgorithm strategy = new ComponentClusteringAlgorithm();
        strategy.setContext(new ComponentClusteringContext());
        strategy.setResult(new ComponentClusterResult());

        PartitionClusterer clusterer = new PartitionClusterer();

        // groups nodes by the component ids assigned below
        ClusterMergingAlgorithm clustStrategy = new ClusterMergingAlgorithm();
        ClusterMergingContext clustContext = new ClusterMergingContext();
        clustContext.setClusteringAlgorithm(strategy);
        clustStrategy.setContext(clustContext);
        clustStrategy.setResult(new MergedClusterResult());

        clusterer.setClusteringStrategy(clustStrategy);
        clusterer.setPostClusteringStrategy(new PostClusteringStrategy());

        // This must run before the component analysis and the loop below, which read layoutGraph
        // and nodeMap.
        buildLayoutGraph(getGraph());

        // test which nodes belong to which layout component
        ExtendedTreeAlgorithm algorithm = new ExtendedTreeAlgorithm();

        SimpleGraphData inputData = new SimpleGraphData(layoutGraph);
        ComponentAnalysisData resultData = new ComponentAnalysisData();

        algorithm.setInputData(inputData);
        algorithm.setOutputData(resultData);
        // Edges only run from hub or artificial nodes to node representatives, so reverse edges
        // are needed for two nodes joined through such a node to reach each other.
        algorithm.setAddReverseEdges(true);
        algorithm.run();

        // map actual nodes from the layoutGraph to the respective component IDs
        // and pass them to the clusterer

        for (TSDNode nodeItr : (List<TSDNode>) getGraph().nodes()) {
            // Every node of getGraph() got a representative in buildLayoutGraph, so this lookup
            // finds one as long as the graph is unchanged in between.
            TSNode repNode = (TSNode) this.nodeMap.get(nodeItr);
            // Example with display nodes A..E, a list constraint on A and B, and single-node
            // constraints on C and D: with component detection on, A and B share one id, C and D
            // share another through the hub, and E gets a third. Without it, the super hub puts
            // all five in one component.
            int compId = resultData.getComponent(repNode);
            // Only display nodes get an id; the hub and artificial nodes exist solely to link
            // them.
            clustContext.setNodeKey(nodeItr, new Integer(compId));
        }

        // start clustering layout
        LayoutAlgorithm algo = new ClusterLayoutAlgorithm() {
            /**
             * Passes each component graph to the outer component before it is laid out.
             *
             * @param g graph
             */
            protected void beforeComponentLayout(TSDGraph g, PartitionMapping mapping) {
                // Hook for subclasses; it runs once per component graph before that graph is laid
                // out.
                prepareLayoutGraph(g, mapping);
            }
        };

        // The original constraint manager is passed on, so constraints stay in force inside each
        // component layout.
        ClusterLayoutContext context = new ClusterLayoutContext(getGraph(), origConstraintManager);
        ClusterPartitionContext cpc = new ClusterPartitionContext();

        context.setPreservePartitions(false);
        context.setMovableConnectors(getMovableConnectors());
        context.setClusterer(clusterer);

        context.setSubLayout(options.getLayoutAlgorithm());
        context.setReducedLayout(options.getSecondaryAlgorithm());

        context.setUseHeightForSize(false);
        context.setIncremental(options.getIncremental());

        algo.setContext(context);
        algo.setResult(cpc);
        algo.execute();

        // Node positions changed during clustering, so the graph bounds are recomputed to enclose
        // them.
        getGraph().updateBounds();
    }

    /**
     * Called before each component graph is laid out. Does nothing by default.
     *
     * @param g                the graph.
     * @param partitionMapping partition mapping
     */
    protected void prepareLayoutGraph(TSDGraph g, PartitionMapping partitionMapping) {
    }

    /**
     * Builds the artificial graph and prepares the nodeMap data structure.
     *
     * @param graph graph
     */
    protected void buildLayoutGraph(TSDGraph graph) {
        LayoutComponentOptions options = (LayoutComponentOptions) getContext();
        this.layoutGraph = new TSGraph();
        this.nodeMap = new HashMap();

        // populate layoutGraph with one node per actual node
        for (TSDNode item : (List<TSDNode>) graph.nodes()) {
            // There is one representative per display node, so nodes without constraints still
            // become their own component.
            TSNode repNode = this.layoutGraph.addNode();

            // store the mapping
            this.nodeMap.put(item, repNode);
        }

        // When constraints are ignored, the layout graph holds only unconnected representatives
        // until addHubNode runs.
        if (options.isLayoutEnabled()) {
            // add a hub node to the graph
            // all nodes of single node constraints are connected to it
            TSNode hubNode = this.layoutGraph.addNode();

            // iterate all constraints
            if (options.getConstraintManager() != null) {
                for (TSConstraint constraintItr : (List<TSConstraint>) options.getConstraintManager().getConstraints()) {
                    List list1 = null;
                    List list2 = null;

                    // TYPE: single node
                    if (constraintItr instanceof TSSingleNodeLayoutConstraint) {
                        TSDNode node = ((TSSingleNodeLayoutConstraint) constraintItr).getNode();
                        // A node that is not in this graph has no representative and is skipped.
                        TSNode repNode = (TSNode) this.nodeMap.get(node);

                        // connect to the hub node
                        if (repNode != null) {
                            this.layoutGraph.addEdge(hubNode, repNode);
                        }
                    }

                    // TYPE: single list
                    if (constraintItr instanceof TSSingleNodeListLayoutConstraint) {
                        list1 = ((TSSingleNodeListLayoutConstraint) constraintItr).getNodeList();
                    }
                    // TYPE: double list
                    else if (constraintItr instanceof TSTwoNodeListsLayoutConstraint) {
                        list1 = ((TSTwoNodeListsLayoutConstraint) constraintItr).getFirstNodeList();
                        list2 = ((TSTwoNodeListsLayoutConstraint) constraintItr).getSecondNodeList();

                    }

                    // for list constraints, create an artificial node which will
                    // be connected to all participating nodes
                    if (list1 != null || list2 != null) {
                        // Each list constraint gets its own artificial node, so all nodes from
                        // both lists fall into one component. For example, lists {A, B} and {C}
                        // put A, B and C together.
                        TSNode repNode = this.layoutGraph.addNode();

                        if (list1 != null) {
                            for (TSDNode listNode : (List<TSDNode>) list1) {
                                TSNode repListNode = (TSNode) this.nodeMap.get(listNode);

                                if (repListNode != null) {
                                    this.layoutGraph.addEdge(repNode, repListNode);
                                }
                            }
                        }

                        if (list2 != null) {
                            for (TSDNode listNode : (List<TSDNode>) list2) {
                                TSNode repListNode = (TSNode) this.nodeMap.get(listNode);

                                if (repListNode != null) {
                                    this.layoutGraph.addEdge(repNode, repListNode);
                                }
                            }
                        }
                    }
                }
            }
        }

        // This runs regardless of isLayoutEnabled; only getDetectComponents decides whether
        // everything is merged.
        addHubNode(graph);
    }

    /**
     * Adds a super hub node to the graph unless component detection is enabled.
     * The hub node is connected to all other nodes of the layout graph, so that
     * the layout graph forms a single component.
     *
     * @param graph original graph
     */
    protected void addHubNode(TSDGraph graph) {
        LayoutComponentOptions options = (LayoutComponentOptions) getContext();

        // The super hub is added only when getDetectComponents is false, so every node then shares
        // one component id.
        if (options.getDetectComponents()) {
            return;
        }

        // create the hub node in the layout graph
        TSNode hubNode = this.layoutGraph.addNode();

        // connect all nodes to this node
        for (TSNode node : (List<TSNode>) this.layoutGraph.nodes()) {
            if (node != hubNode) {
                this.layoutGraph.addEdge(hubNode, node);
            }
        }
    }
}
