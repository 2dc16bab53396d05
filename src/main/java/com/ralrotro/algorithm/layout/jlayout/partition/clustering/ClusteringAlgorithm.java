package com.ralrotro.algorithm.layout.jlayout.partition.clustering;

import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.graph.TSGraph;

/**
 * Abstract class for implementing clustering algorithms. Algorithms which partition the nodes of a graph.
 * Such algorithms may produce a table of clusters.
 */
public abstract class ClusteringAlgorithm
          extends LayoutAlgorithm {

  /**
   * Sets the graph to be clustered.
   *
   * @param g Graph to cluster.
   */
  public void setGraph(TSGraph g) {
    ((ClusteringContext) getContext()).setGraph(g);
  }
}
