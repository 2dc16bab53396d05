/*
 * Lays out a drawing graph in stages. A clusterer groups its nodes, and a partition step copies
 * each group into a subgraph and builds a reduced graph with one node per subgraph. Original
 * constraints are cloned onto the subgraphs and the reduced graph. Each subgraph is laid out with
 * the sub layout, then the reduced graph is laid out, and each subgraph is moved to the center of
 * its reduced node. The ShapeCopier in partitionLayout and the derivedConstraints map are filled
 * by run and read by the later steps, so layoutComponents depends on run having set
 * partitionLayout first.
 */
package com.ralrotro.algorithm.layout.jlayout.cluster;

import com.ralrotro.algorithm.layout.TSLayoutThread;
import com.ralrotro.algorithm.layout.jlayout.AbstractLayoutContext;
import com.ralrotro.algorithm.layout.jlayout.LayoutEdgeUtils;
import com.ralrotro.algorithm.layout.jlayout.LayoutParameters;
import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.partition.PartitionContext;
import com.ralrotro.algorithm.layout.jlayout.partition.PartitionLayout;
import com.ralrotro.algorithm.layout.jlayout.partition.PartitionMapping;
import com.ralrotro.algorithm.layout.jlayout.partition.PartitionResult;
import com.ralrotro.algorithm.layout.jlayout.partition.ShapeCopier;
import com.ralrotro.algorithm.layout.jlayout.partition.clustering.ClusterListResult;
import com.ralrotro.algorithm.layout.jlayout.partition.clustering.ClusteringAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.util.EdgeDirectionNormalizer;
import com.ralrotro.algorithm.layout.jlayout.util.LayoutContext;
import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSGNode;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstSize;
import com.ralrotro.graph.TSGraphManager;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graph.TSNode;
import com.ralrotro.service.ConstraintManager;
import com.ralrotro.service.TSConstraint;
import com.ralrotro.service.layout.TSLayoutConstraintManager;
import com.ralrotro.service.layout.jlayout.ConstraintMappingUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lays out a graph by partitioning it into clusters, laying out each cluster and defining
 * a layout for the collapsed graph. One can supply a partition algorithm along with a sub and
 * reduced graph layout algorithms to customize the layout. 
 */
@SuppressWarnings({"unchecked"})
public class ClusterLayoutAlgorithm extends AbstractLayoutContext {
    /**
     * Copies and restores the subgraphs of the partition.
     */
    private ShapeCopier partitionLayout = null;
    /**
     * Map between original constraint instances and derived (mapped) constraint instances.
     */
    private Map derivedConstraints = new HashMap();

    /**
     * Initializes the algorithm.
     */
    public ClusterLayoutAlgorithm() {
        super();
    }

    /**
     * Lays out the subgraphs and the collapsed graph.
     */
    protected void run() {
    	// The context must be a ClusterLayoutContext or the cast fails. The result may be null;
    	// the mapping and copier are published only when a ClusterPartitionContext was set as the
    	// result.
    	ClusterLayoutContext ucontext = (ClusterLayoutContext)getContext();
    	ClusterPartitionContext pcontext =    (ClusterPartitionContext)getResult();
        // Nothing to do if there is no nodes
    	if (getGraph().numberOfNodes() <= 0) return;
    	
        // The step weights 0.1, 0.1, 0.1, 0.4 and 0.3 add up to 1.0 for the whole task.
        TSLayoutThread.startTask("cluster layout");
        TSLayoutThread.startStep("clustering", 0.1);
        // Compute clusters
        ClusteringAlgorithm clusterer = ucontext.getClusterer();
        clusterer.setGraph(getGraph());
        clusterer.execute();
        ClusterListResult clusterOutput = 
            (ClusterListResult) clusterer.getResult();    
        // Each cluster in this list becomes one group, and so one subgraph, of the partition.
        List clusters = clusterOutput.getClusters();

        TSLayoutThread.startStep("build partition", 0.1);
        // Partition into subgraphs
        TSDGraph reducedGraph = 
        	LayoutEdgeUtils.createQuietGraph(
        			(TSDGraphManager)LayoutEdgeUtils.createQuietGraphManager());
        // The reduced graph and the manager gmr are both created quietly and handed to the
        // partition step as its result graph and result manager.
        TSDGraphManager gmr = LayoutEdgeUtils.createQuietGraphManager();
        PartitionContext pc =
            new PartitionContext();
        pc.setGroups(clusters);
        pc.setGraph(ucontext.getGraph());
        pc.setResultGraph(reducedGraph);
        pc.setResultManager(gmr);
        // Parallel edges between clusters are merged only when partitions are to be preserved.
        pc.setMergeParallelEdges(ucontext.isPreservePartitions());

        PartitionResult presult = new PartitionResult();
        LayoutAlgorithm partition = new PartitionLayout();
        partition.setContext(pc);
        partition.setResult(presult);
        partition.execute();
        // The mapping links original nodes to their copies in subgraphs, subgraphs to their
        // reduced nodes, and reduced edges to original edges; the copier uses it to copy shapes
        // back and forth.
        PartitionMapping mapping = presult.getMappings();
        partitionLayout = new ShapeCopier(mapping);
        partitionLayout.disableEvents();

        // Connectors that are movable in the original graph are handed to the copier, which later
        // reports their copies as movable for the sub layout.
        partitionLayout.setSelectedConnectors(getMovableConnectors());

        TSLayoutThread.startStep("constraint manager", 0.1);
        // Map constraints over the new graph structure
        ConstraintManager cf = ucontext.getConstraintManager();
        // cfg gathers the constraints for the reduced graph, and map gathers one constraint
        // manager per subgraph, keyed by subgraph.
        ConstraintManager cfg = new TSLayoutConstraintManager(); //cfg stands for constraint for graph
        Map map = new HashMap();
        if (cf != null) {
            // Derived constraints from an earlier run are dropped so that fulfillment is judged
            // only on this run's clones.
            derivedConstraints.clear();
            mapConstraints(mapping, cf, cfg, map);
        }

        TSLayoutThread.startStep("lay out components", 0.4);
        
        // Find subgraph sizes and lay them out

        // Give the sub layout the same incremental mode as the cluster layout.
        
        AbstractLayoutContext subLayout = ucontext.getSubLayout();
  
        ((LayoutParameters)subLayout.getContext()).setIncremental(ucontext.getIncremental());
        // Each subgraph is copied, its bounds are refreshed, and its reduced node is centered on
        // it. layoutReducedGraph later offsets connectors relative to this same center.
        for (Iterator clusterIt = reducedGraph.nodes().iterator(); clusterIt.hasNext();) {
            TSDNode cln = (TSDNode) clusterIt.next();
            TSDGraph ng = (TSDGraph) mapping.getNodeSubgraph(cln);

            partitionLayout.copyGraph(ng);
            ng.updateBounds();
            cln.setLocalCenter(ng.getLocalCenter());
        }

        // The sub layout is reused for every subgraph; layoutComponents swaps its graph,
        // constraints and movable connectors each time and then restores them.
        layoutComponents(mapping, subLayout, map);

        // This hook runs once, after every subgraph has been laid out.
        afterComponentLayout(reducedGraph,mapping);
        TSLayoutThread.startStep("lay out reduced graph", 0.3);
        
        // Layout reduced graph
        ((LayoutParameters)ucontext.getReducedLayout().getContext()).setIncremental(ucontext.getIncremental());        
        // With equal node counts, for example 5 clusters of one node each for 5 original nodes,
        // and reuse enabled, the sub layout also lays out the reduced graph instead of the reduced
        // layout.
        if(reducedGraph.numberOfNodes()==getGraph().numberOfNodes() && ucontext.isReuseLayout()){
            layoutReducedGraph(mapping, subLayout, cfg, map);
        } else{
            layoutReducedGraph(mapping, ucontext.getReducedLayout(), cfg, map);
        }

        // Update constraint fulfillment
        if (cf != null) {
            // The original constraints' fulfillment is set from their clones only after both
            // layouts have run.
            updateFulfillment(cf);
        }

        if(pcontext!=null){
        	pcontext.setPartitionMapping(mapping);
        	pcontext.setPartitionLayout(partitionLayout);
        }
        
        // The original graph's bounds are refreshed after layoutReducedGraph has moved and
        // restored the subgraphs.
        getGraph().updateBounds();
        TSLayoutThread.endTask();
    }

    // Hook called in layoutComponents once per subgraph, before its layout, with that subgraph as
    // the first argument; it does nothing here.
    protected void beforeComponentLayout(TSDGraph reducedGraph,PartitionMapping mapping){}
    // Hook called once from run with the reduced graph after all subgraphs are laid out; it does
    // nothing here.
    protected void afterComponentLayout(TSDGraph reducedGraph,PartitionMapping mapping){}
        

    // Each original constraint c gets one clone nc for the reduced graph and one clone per
    // subgraph that holds one of its nodes. For example, a constraint on A and B in cluster 1 and
    // C in cluster 2 gives two subgraph clones, one on the copies of A and B and one on the copy
    // of C, while nc gets the two reduced nodes. Only clones that pass checkValidity are kept.
    private void mapConstraints(PartitionMapping mapping, ConstraintManager cf, ConstraintManager cfg, Map map) {
        List cl = cf.getConstraints();
        for (Iterator constraintIt = cl.iterator(); constraintIt.hasNext();) {
            TSConstraint c = (TSConstraint) constraintIt.next();
            // nc is created before any nodes are seen, so it exists even when none of c's nodes
            // has a copy; in that case it receives no nodes.
            TSConstraint nc = cloneConstraint(c);
            Map subgraphToconstraint = new HashMap();
            Map constraintToSubgraph = new HashMap();

            List copies = new LinkedList();
            List l = ConstraintMappingUtils.getNodes(c);
            for (Iterator nodeIt = l.iterator(); nodeIt.hasNext();) {
                TSDNode n = (TSDNode) nodeIt.next();
                // n is a node from the original graph
                // cn is the copy of n in a subgraph of the partition
                TSDNode cn = (TSDNode) mapping.getCopyNode(n);
                // Nodes with no copy in any subgraph are skipped.
                if (cn == null) continue;
                TSDGraph subgraph = (TSDGraph) cn.getOwnerGraph();
                // cgn is the node standing for the subgraph in the reduced graph
                TSDNode cgn = (TSDNode) mapping.getSubgraphNode(subgraph);

                // A subgraph gets a clone on the first node of c found in it; later nodes of c in
                // that subgraph join the same clone.
                TSConstraint ngc = (TSConstraint) subgraphToconstraint.get(subgraph);
                if (ngc == null) {
                    ngc = cloneConstraint(c);

                    subgraphToconstraint.put(subgraph, ngc);
                    constraintToSubgraph.put(ngc, subgraph);

                    copies.add(ngc);
                }
                // The subgraph clone receives the copied node, and nc receives the reduced node
                // standing for that subgraph, so nc can receive the same reduced node more than
                // once.
                ConstraintMappingUtils.addMappedNode(cn, ngc, n, c);
                ConstraintMappingUtils.addMappedNode(cgn, nc, n, c);
            }

            for (Iterator ongcIt = copies.iterator(); ongcIt.hasNext();) {
                TSConstraint ngc = (TSConstraint) ongcIt.next();
                if (ngc.checkValidity()) {
                    TSDGraph subgraph = (TSDGraph) constraintToSubgraph.get(ngc);
                    // A subgraph's constraint manager is created only when its first valid clone
                    // arrives; subgraphs with no valid clones stay absent from map.
                    ConstraintManager nfa = (ConstraintManager) map.get(subgraph);
                    if (nfa == null) {
                        nfa = new TSLayoutConstraintManager(); //nfa stands for newConstraintForSubgraph
                        map.put(subgraph, nfa);
                    }
                    nfa.addConstraint(ngc);
                    // Store the constraint mapping (for fulfillment)
                    linkDerivedConstraint(c,ngc);
                }
            }

            // The reduced-graph clone is kept only if it passes checkValidity.
            if (nc.checkValidity()) {
                cfg.addConstraint(nc);
                // Store the constraint mapping (for fulfillment)
                linkDerivedConstraint(c,nc);
            }
        }
    }

    /**
     * Stores the derived constraint.
     * @param oc original constraint.
     * @param nc new generated constraint.
     */
    private void linkDerivedConstraint(TSConstraint oc, TSConstraint nc) {
        // Each original constraint keeps a list of its clones in the order they were accepted.
        List l = (List) derivedConstraints.get(oc);
        if (l == null) {
            l = new LinkedList();
            derivedConstraints.put(oc,l);
        }
        l.add(nc);
    }


    /**
     * Updates the constraint fulfillment by checking the derived constraints.
     * @param cf constraint manager.
     */
    private void updateFulfillment(ConstraintManager cf) {
        // An original constraint counts as fulfilled only if all its clones are. The loop stops at
        // the first unfulfilled clone; for clones [true, false, true] it stops at the second and
        // sets false. Constraints with no clones keep their current fulfillment.
        List cl = cf.getConstraints();
        for (Iterator constraintIt = cl.iterator(); constraintIt.hasNext();) {
            TSConstraint oc = (TSConstraint) constraintIt.next();
            boolean ff = true;
            List dc = (List) derivedConstraints.get(oc);
            if (dc != null) {
                for (Iterator dcIt = dc.iterator();
                    ff && dcIt.hasNext();) {
                    TSConstraint nc = (TSConstraint) dcIt.next();
                    ff = ff && nc.isFulfilled();
                }
                oc.setFulfilled(ff);
            }
        }
    }

    /**
     * Clones the constraint.
     * @param c the constraint.
     * @return the cloned constraint.
     */
    private TSConstraint cloneConstraint(TSConstraint c) {
        // Cloning goes through cloneWithAttributes, which is used for both the reduced-graph clone
        // and the per-subgraph clones.
        return c.cloneWithAttributes();
    }

    /**
     * Lays out the components.
     * @param mapping mapping.
     * @param subLayout the default layout.
     * @param map constraint managers by subgraph.
     */
    public void layoutComponents(PartitionMapping mapping, AbstractLayoutContext subLayout, Map map) {
        // Runs the layout on every graph in the mapping's target manager. It reads
        // partitionLayout, so run must have created the copier first. The sub layout's constraint
        // manager and movable connectors are saved and restored around each graph; map.get gives
        // null for a subgraph without constraints.
        TSGraphManager gm = mapping.getTargetManager();
    	ClusterLayoutContext ucontext = (ClusterLayoutContext)getContext();
    	
        TSLayoutThread.startTask("Layout components");
        for (Iterator git = gm.graphs().iterator(); git.hasNext();) {
            TSDGraph graph = (TSDGraph) git.next();

            beforeComponentLayout(graph, mapping);
            LayoutParameters layoutParameters = (LayoutParameters)subLayout.getContext();
            ConstraintManager ofa = layoutParameters.getConstraintManager();
            Set sc = layoutParameters.getMovableConnectors();

            layoutParameters.setConstraintManager((ConstraintManager) map.get(graph));
            // Only the copies of the movable connectors inside the subgraphs may move during this
            // layout.
            layoutParameters.setMovableConnectors(partitionLayout.getCopiedConnectors());

            // With height-for-size, an EdgeDirectionNormalizer runs with the sub layout as its
            // parent layout, rooted at the node the mapping finds for this subgraph. Otherwise the
            // sub layout runs directly.
            if(ucontext.isUseHeightForSize()){
            	TSDNode pseudoNode = (TSDNode)mapping.findNodeInGraph(graph);
            	LayoutAlgorithm layout = new EdgeDirectionNormalizer();
            	LayoutContext layoutContext = new LayoutContext();
                layoutContext.setParentLayout(subLayout);
                layoutContext.setGraph(graph);
                layoutContext.setMovableConnectors(partitionLayout.getCopiedConnectors());
                layoutContext.setRootNode(pseudoNode);            			
                layout.setContext(layoutContext);
                layout.execute();
            }else{
            	// The sub layout's graph is swapped to the subgraph only for this run and then put
            	// back.
            	TSDGraph oldGraph = layoutParameters.getGraph();
            	layoutParameters.setGraph(graph);
                subLayout.execute();
                layoutParameters.setGraph(oldGraph);
            }
            graph.updateBounds();
            // The laid-out subgraph is handed back to the copier, after its bounds were refreshed
            // on the line above.
            partitionLayout.restoreGraph(graph);

            layoutParameters.setConstraintManager(ofa);
            layoutParameters.setMovableConnectors(sc);
        }
        TSLayoutThread.endTask();
    }

    /**
     * Layouts the reduced graph.
     * @param mapping partition mapping.
     * @param reducedLayout the reduced graph layout.
     * @param cfg global constraint.
     * @param map constraint mapping.
     */
    private void layoutReducedGraph(PartitionMapping mapping, AbstractLayoutContext reducedLayout, ConstraintManager cfg, Map map){

    	// Sizes each reduced node from its subgraph, gives each reduced edge connectors at the
    	// positions of the original ones, and lays out the reduced graph with cfg. It then centers
    	// each subgraph on its reduced node and restores it through the copier.
    	ClusterLayoutContext ucontext = (ClusterLayoutContext)getContext();

        ((LayoutParameters)reducedLayout.getContext()).setConstraintManager(cfg);

        // Layout and configure reduced graph
        TSDGraph reducedGraph = (TSDGraph) mapping.getTargetGraph();
        // The source graph is the original graph; its bounds are refreshed at the end, after every
        // subgraph has been restored.
        TSDGraph originalGraph = (TSDGraph) mapping.getSourceGraph();

        TSConstSize size;
        for (Iterator ait = reducedGraph.nodes().iterator(); ait.hasNext();) {
            TSDNode an = (TSDNode) ait.next();
            // Get the associated subgraph and its constraints
            TSDGraph subgraph = (TSDGraph) mapping.getNodeSubgraph(an);
            ConstraintManager subgraphConstraints =
                (ConstraintManager) map.get(subgraph);

            // Attach the subgraph and its constraints to the node
            TSGraphObject su = (TSGraphObject)an;
            // Each reduced node carries LayoutParameters holding its subgraph and that subgraph's
            // constraints, which may be null.
            su.setUtilityObject(new LayoutParameters(subgraph, subgraphConstraints));

            size = subgraph.getLocalSize();
            
            // A subgraph with a single node and no edges is sized by that node itself rather than
            // by the subgraph's bounds.
            if(subgraph.numberOfNodes()==1 && subgraph.numberOfEdges() == 0){
            	size  = ((TSDNode) subgraph.nodes().get(0)).getLocalSize();
            }

            // The node becomes a square whose side is the larger of the subgraph width and the
            // pseudo node height. For a width of 80 and a pseudo node height of 120 the side is
            // 120; with a height of 50 it is 80. Without a pseudo node the side is the width.
            if(ucontext.isUseHeightForSize()){
                TSDNode pseudoNode = (TSDNode)mapping.findNodeInGraph(subgraph);
            	double heightMax;
                heightMax = size.getWidth();
                if(pseudoNode!=null) heightMax = Math.max(pseudoNode.getLocalHeight(),heightMax);
            	double width = heightMax;
                ((TSDNode)an).setSize(width,width);
                an.setOriginalSize(width,width);
            } else{
            	((TSDNode)an).setSize(size);
                // The original size is set to the same value as the size, so the reduced layout
                // starts from the subgraph's size.
                an.setOriginalSize(size);
            }
            
        }
        reducedGraph.updateBounds();

        // Each reduced edge is traced back to its original edge, and the copies of that edge's
        // endpoints locate the subgraphs its connectors belong to.
        for (Iterator eit = reducedGraph.edges().iterator(); eit.hasNext();) {
            TSDEdge ne = (TSDEdge) eit.next();
            TSDEdge ce = (TSDEdge) mapping.getSourceEdge(ne);
            TSNode csource = (TSDNode) mapping.getCopyNode(ce.getSourceNode());
            TSNode ctarget = (TSDNode) mapping.getCopyNode(ce.getTargetNode());

            TSConnector cc;
            TSConstPoint offset;
            // A connector is added only if the original connector has a mapped copy. Its constant
            // offset is the copy's center minus the subgraph center; a copy at (130, 40) in a
            // subgraph centered at (100, 50) gives (30, -10). Because each reduced node was
            // centered on its subgraph in run, this keeps the connector at the same relative spot.
            cc = partitionLayout.getMappedConnector(ce.getSourceConnector());

            if (cc != null) {
                TSConnector nc = ((TSDNode)ne.getSourceNode()).addConnector();
                nc.setProportionalXOffset(0);
                nc.setProportionalYOffset(0);
                offset = ((TSDGraph) csource.getOwnerGraph()).getLocalCenter();
                nc.setConstantXOffset(
                    cc.getLocalCenterX() - offset.getX());
                nc.setConstantYOffset(
                    cc.getLocalCenterY() - offset.getY());
                ne.setSourceConnector(nc);
            }

            // The target end uses the same offset rule, measured from the center of the subgraph
            // that holds the target copy.
            cc = partitionLayout.getMappedConnector(ce.getTargetConnector());
            if (cc != null) {
                TSConnector nc = ((TSDNode)ne.getTargetNode()).addConnector();
                nc.setProportionalXOffset(0);
                nc.setProportionalYOffset(0);
                offset = ((TSDGraph) ctarget.getOwnerGraph()).getLocalCenter();
                nc.setConstantXOffset(
                    cc.getLocalCenterX() - offset.getX());
                nc.setConstantYOffset(
                    cc.getLocalCenterY() - offset.getY());
                ne.setTargetConnector(nc);
            }
            // The original edge's clipping is copied onto the reduced edge.
            ne.setSourceClipping(ce.getSourceClipping());
            ne.setTargetClipping(ce.getTargetClipping());
        }
        ((LayoutParameters)reducedLayout.getContext()).setGraph(reducedGraph);
        // Movable connectors are set to an empty set during the reduced layout, so the connectors
        // created above are not in the movable set; the previous set is put back afterwards.
        Set sc = ((LayoutParameters)reducedLayout.getContext()).getMovableConnectors();
        ((LayoutParameters)reducedLayout.getContext()).setMovableConnectors(Collections.EMPTY_SET);
        reducedLayout.execute();
        ((LayoutParameters)reducedLayout.getContext()).setMovableConnectors(sc);

        // Updates subgraph offsets
        TSDGraph subgraph;
        for(Iterator cit = reducedGraph.nodes().iterator(); cit.hasNext();){
            TSDNode n = (TSDNode)cit.next();
            subgraph = (TSDGraph)mapping.getNodeSubgraph(n);
            // A lone node with no edges is moved directly onto its reduced node's center; any
            // other subgraph is recentered as a whole.
            if(subgraph.numberOfNodes()==1 && subgraph.numberOfEdges() == 0){
            	((TSDNode) subgraph.nodes().get(0)).setLocalCenter(n.getLocalCenterX(), n.getLocalCenterY());
            } else{
            	subgraph.setLocalCenter(((TSGNode)n).getLocalCenter());
            }
        }

        // Transform subgraph back to their original locations and size
        for (Iterator ait = reducedGraph.nodes().iterator(); ait.hasNext();) {
            TSDNode an = (TSDNode) ait.next();
            // Get the associated subgraph
            subgraph = (TSDGraph) mapping.getNodeSubgraph(an);
            // After being moved, each subgraph is handed back to the copier.
            partitionLayout.restoreGraph(subgraph);

        }
        originalGraph.updateBounds();
   }
}
