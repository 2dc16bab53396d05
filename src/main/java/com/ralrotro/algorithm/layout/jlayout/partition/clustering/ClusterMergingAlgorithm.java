/*
 * Runs the context's clustering algorithm on the context's graph, then merges clusters that share
 * a node key. Keyed nodes are first grouped by key. Then, for each key, every cluster holding one
 * of its nodes is folded into a single cluster. The inner result's cluster list is changed in
 * place and stored as this result. Nodes without a key never cause a merge.
 */
package com.ralrotro.algorithm.layout.jlayout.partition.clustering;

import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Runs another clustering algorithm and merges the clusters whose nodes share a key.
 */
public class ClusterMergingAlgorithm extends ClusteringAlgorithm {

  /**
   * Executes this algorithm.
   */
  @SuppressWarnings("unchecked")
  protected void run() {
    ClusterMergingContext context = (ClusterMergingContext) getContext();
    TSGraph g = context.getGraph();
    ClusteringAlgorithm a = context.getClusteringAlgorithm();

    a.setGraph(g);
    a.execute();
    List clusters = ((ClusterListResult) a.getResult()).getClusters();

    List lists = new LinkedList();
    Map vk2list = new HashMap();
    Map node2list = new HashMap();
    for (Iterator i = clusters.iterator(); i.hasNext(); ) {
      List list = (List) i.next();
      for (Iterator j = list.iterator(); j.hasNext(); ) {
        TSNode node = (TSNode) j.next();

        Object key = context.getNodeKey(node);
        if (key != null) {
          List vertexListForKey = (List) vk2list.get(key);
          if (vertexListForKey == null) {
            vertexListForKey = new LinkedList();
            vk2list.put(key, vertexListForKey);
            lists.add(vertexListForKey);
          }

          // Records each keyed node's current cluster; merging later repoints entries so chained
          // merges see the combined cluster.
          node2list.put(node, list);

          vertexListForKey.add(node);
        }
      }
    }
    for (Iterator i = lists.iterator(); i.hasNext(); ) {
      List list = (List) i.next();
      TSNode vPrev = null;
      for (Iterator j = list.iterator(); j.hasNext(); ) {
        // Pairs each node with the one before it: for key nodes a, b, c, b's cluster joins a's,
        // then c's joins that. On the first node vThis is null, so nothing merges.
        TSNode vThis = vPrev;
        vPrev = (TSNode) j.next();
        List clusterLhs = (List) node2list.get(vThis);
        List clusterRhs = (List) node2list.get(vPrev);
        // Skips pairs already in the same cluster, which also avoids merging a cluster into
        // itself.
        if (clusterLhs != null && clusterLhs != clusterRhs) {
          for (Iterator k = clusterRhs.iterator(); k.hasNext(); ) {
            TSNode vMerging = (TSNode) k.next();
            node2list.put(vMerging, clusterLhs);
          }
          clusterLhs.addAll(clusterRhs);
          clusterRhs.clear();
          // Drops the absorbed cluster so the result holds only the merged clusters.
          clusters.remove(clusterRhs);
        }
      }
    }
    ((MergedClusterResult) getResult()).setClusters(clusters);
  }

}
