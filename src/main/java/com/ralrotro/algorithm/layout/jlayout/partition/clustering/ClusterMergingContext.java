package com.ralrotro.algorithm.layout.jlayout.partition.clustering;

import com.ralrotro.graph.TSNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the inner clustering algorithm and the node keys used by ClusterMergingAlgorithm.
 */
public class ClusterMergingContext extends ClusteringContext {

  /**
   * The clustering algorithm used.
   */
  private ClusteringAlgorithm clusteringAlgorithm;

  /**
   * Map of the keys of a set of {@link com.ralrotro.graph.TSNode TSNode}s.
   */
  private Map nodeKeys = new HashMap();

  /**
   * Null until setClusteringAlgorithm is called; ClusterMergingAlgorithm calls it without a null
   * check.
   */
  ClusteringAlgorithm getClusteringAlgorithm() {
    return clusteringAlgorithm;
  }

  /**
   * Sets the clustering algorithm.
   *
   * @param value clustering algorithm to use
   */
  public void setClusteringAlgorithm(ClusteringAlgorithm value) {
    clusteringAlgorithm = value;
  }

  /**
   * Sets the key for a {@link com.ralrotro.graph.TSNode TSNode}.
   * Clusters containing nodes with the same key get merged.
   *
   * @param vertex the {@link com.ralrotro.graph.TSNode TSNode} to add
   * @param keyValue the key of the vertex
   */
  public void setNodeKey(TSNode vertex, Object keyValue) {
    // Keys go in a HashMap, so two keys match by equals and hashCode. A second call for the same
    // node replaces its key, and a null key leaves the node out of merging.
    nodeKeys.put(vertex, keyValue);
  }

  /**
   * Gets the key for a {@link com.ralrotro.graph.TSNode TSNode}, if it is set.
   * Otherwise, the result is null.
   *
   * @param vertex the {@link com.ralrotro.graph.TSNode TSNode}
   * @return the key of a vertex
   */
  Object getNodeKey(TSNode vertex) {
    return nodeKeys.get(vertex);
  }

}
