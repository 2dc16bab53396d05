/*
 * Chooses and runs the top-level algorithm for orthogonal layout. With keepNodeSizes, the
 * OrthogonalNodeCompactor runs directly on the layout data. Otherwise the compactor becomes the
 * reduced layout of a ClusterLayoutAlgorithm. That algorithm clusters by neighbourhood over four
 * levels and lays out each cluster with BigNodeLayout at the configured node spacings. Nodes named
 * by any constraint are excluded from clustering.
 */
package com.ralrotro.algorithm.layout.jlayout.orthogonal;

import com.ralrotro.algorithm.layout.jlayout.AbstractLayoutContext;
import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.cluster.ClusterLayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.cluster.ClusterLayoutContext;
import com.ralrotro.algorithm.layout.jlayout.cluster.ClusterPartitionContext;
import com.ralrotro.algorithm.layout.jlayout.orthogonal.bignode.BigNodeLayout;
import com.ralrotro.algorithm.layout.jlayout.orthogonal.bignode.BigNodeSettings;
import com.ralrotro.algorithm.layout.jlayout.partition.clustering.PartitionClusterer;
import com.ralrotro.algorithm.layout.jlayout.partition.clustering.NeighborhoodClusteringAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.partition.clustering.NeighborhoodClusteringContext;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.service.ConstraintManager;
import com.ralrotro.service.TSConstraint;
import com.ralrotro.service.layout.jlayout.ConstraintUtils;

import java.util.Iterator;
import java.util.List;

/**
 * Runs a sequence of algorithms to produce a good orthogonal layout.
 */
public class OrthogonalLayoutPipeline extends AbstractLayoutContext {
  /**
   * Runs a sequence of algorithms to produce a good orthogonal layout.
   */
  protected void run() {
    OrthogonalLayoutData data = (OrthogonalLayoutData) getContext();
    TSDGraph graph = data.getGraph();
    // The compactor takes the original layout data as context in both branches, so its settings
    // come from there, not from the cluster context.
    OrthogonalNodeCompactor compactor = new OrthogonalNodeCompactor();
    compactor.setContext(data);
    LayoutAlgorithm setter;
    if (data.getKeepNodeSizes()) {
      setter = compactor;
    } else {
      ConstraintManager constraintManager = data.getConstraintManager();
      BigNodeLayout subAlg = new BigNodeLayout();
      BigNodeSettings settings = new BigNodeSettings();
      settings.setHorizontalSpacing(
        data.getHorizontalNodeSpacing());
      settings.setVerticalSpacing(
        data.getVerticalNodeSpacing());
      subAlg.setContext(settings);
      PartitionClusterer clusterer =
      new PartitionClusterer();
      NeighborhoodClusteringContext ps = new NeighborhoodClusteringContext();
      ps.setLevelCount(4);
      clusterer.setPartitionSettings(ps);
      clusterer.setPartitionMethod(new NeighborhoodClusteringAlgorithm());

      setter =
      new ClusterLayoutAlgorithm();
      // The cluster context gets the graph, the constraint manager and this context's movable
      // connectors, and copies the incremental flag.
      ClusterLayoutContext context = new ClusterLayoutContext(
        graph, constraintManager);
      ClusterPartitionContext partSet =
      new ClusterPartitionContext();
      context.setMovableConnectors(
        getMovableConnectors());
      context.setClusterer(clusterer);
      context.setSubLayout(subAlg);
      context.setReducedLayout(compactor);
      context.setIncremental(data.getIncremental());
      // Partitions are kept and earlier layouts are not reused.
      context.setReuseLayout(false);
      context.setPreservePartitions(true);
      setter.setContext(context);
      // An empty partition context is installed as the result before execution.
      setter.setResult(partSet);
      
      // Exclusions are marked on ps, the same settings object the clusterer holds, so they take
      // effect when execute runs below. A null manager marks nothing, and a node named by several
      // constraints is just set excluded again.
      if (constraintManager != null){
        for (Iterator constraints = constraintManager.getConstraints().iterator(); constraints.hasNext();) {
          List<TSDNode> nodes = ConstraintUtils.getConstrainedNodes((TSConstraint) constraints.next());
          for(TSDNode node: nodes){
            ps.setExcluded(node, true);
          }
        }
      }
    }
    setter.execute();
  }

}
