package com.ralrotro.algorithm.layout.jlayout.partition.clustering;

import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Algorithm for clustering nodes based on their neighbors.
 */
public class NeighborhoodClusteringAlgorithm extends ClusteringAlgorithm {

  /**
   * Executes this algorithm.
   */
  protected void run() {
    NeighborhoodClusteringContext c = (NeighborhoodClusteringContext) getContext();
    NeighborhoodClusterResult result = (NeighborhoodClusterResult) getResult();

    // Each run starts a fresh cluster list, so earlier results are not kept.
    result.setClusters(new LinkedList());
    TSGraph g = c.getGraph();
    Set vClustered = new HashSet();
    for (TSNode vParent : (List<TSNode>) (List) g.nodes()) {
      // Nodes with zero or one distinct neighbor never start a cluster; a neighbor may claim them
      // as leaves, and any left over get their own cluster below.
      if (hasSingleNeighbor(vParent)) {
        continue;
      }

      List cluster = new LinkedList();
      cluster.add(vParent);
      vClustered.add(vParent);

      List vNeighbors = new LinkedList();
      vParent.findNeighbors(vNeighbors, null, 1L);

      for (TSNode vChild : (List<TSNode>) vNeighbors) {
        // Only leaf neighbors join the parent; an excluded leaf is skipped here and later becomes
        // a single-node cluster.
        if (!hasSingleNeighbor(vChild) || c.isExcluded(vChild)) {
          continue;
        }

        cluster.add(vChild);
        vClustered.add(vChild);
      }

      // An excluded parent is always split. With the default threshold 0 nothing else is split,
      // because a cluster always holds at least its parent; with threshold 2, a parent with one
      // leaf is split into two single-node clusters.
      if (c.isExcluded(vParent)
              || cluster.size() <= c.getSizeThreshold()) {

        addEachAsCluster(cluster, result);
        continue;
      }

      result.getClusters().add(cluster);
    }


    // Catches every node not claimed above, so each node of the graph ends up in some cluster.
    for (Iterator i = g.nodes().iterator(); i.hasNext(); ) {
      TSNode v = (TSNode) i.next();
      if (!vClustered.contains(v)) {
        List cluster = new LinkedList();
        cluster.add(v);
        vClustered.add(v);
        result.getClusters().add(cluster);
      }
    }

    if (!c.isMergeLoneCluster()) {
      // Only a result of exactly one cluster is split; an empty graph gives no clusters and is
      // left as is.
      if (result.getClusters().size() == 1) {
        List cluster = (List) result.getClusters().get(0);
        result.getClusters().clear();
        addEachAsCluster(cluster, result);
      }
    }

    vClustered.clear();
  }

  /**
   * Determines if the vertex has at most one distinct neighbor, ignoring self-loops.
   *
   * @param vertex the node to check
   * @return true if the vertex has at most one distinct neighbor; otherwise, false
   */
  private boolean hasSingleNeighbor(TSNode vertex) {
    boolean yes = true;
    TSNode found = null;
    // The loop stops as soon as a second distinct neighbor is found. Self-loops are skipped, and
    // parallel edges to the same neighbor count once.
    for (Iterator i = vertex.inEdges().iterator(); i.hasNext() && yes; ) {
      TSEdge edge = (TSEdge) i.next();

      if (edge.getSourceNode() == vertex) {
        continue;
      }
      if (found == null) {
        found = edge.getSourceNode();
      } else if (found != edge.getSourceNode()) {
        yes = false;
      }
    }

    for (Iterator i = vertex.outEdges().iterator(); i.hasNext() && yes; ) {
      TSEdge edge = (TSEdge) i.next();
      if (edge.getTargetNode() == vertex) {
        continue;
      }
      if (found == null) {
        found = edge.getTargetNode();
      } else if (found != edge.getTargetNode()) {
        yes = false;
      }
    }
    // Also true when the node has no neighbor at all.
    return yes;
  }

  /**
   * Adds each node in the cluster as a separate cluster in the result.
   *
   * @param cluster  the cluster to resolve
   * @param r the cluster result
   */
  private void addEachAsCluster(List cluster, NeighborhoodClusterResult r) {
    for (Iterator i = cluster.iterator(); i.hasNext(); ) {
      TSNode v = (TSNode) i.next();
      List lv = new LinkedList();
      lv.add(v);
      r.getClusters().add(lv);
    }
  }

}
