package com.ralrotro.algorithm.layout.jlayout.partition.clustering;

import com.ralrotro.algorithm.layout.jlayout.algorithms.AlgorithmResult;

import java.util.List;

/**
 * Class for storing the results from a clustering algorithm.
 */
public class ClusterListResult extends AlgorithmResult {

  /**
   * The clusters.
   */
  private List clusters;

  /**
   * Gets a list of {@link com.ralrotro.graph.TSNode TSNode}s in each of the clusters.
   *
   * @return a list of {@link com.ralrotro.graph.TSNode TSNode}s in each of the clusters.
   */
  public List getClusters() {
    // Null until setClusters is called; each element is one cluster, itself a list of TSNodes.
    return clusters;
  }


  /**
   * Sets the list of {@link com.ralrotro.graph.TSNode TSNode}s for each cluster.
   *
   * @param clusters a list of {@link com.ralrotro.graph.TSNode TSNode}s in each of the clusters.
   */
  public void setClusters(List clusters) {
    // Stores the reference, so later changes to the caller's list show up in this result.
    this.clusters = clusters;
  }

}
