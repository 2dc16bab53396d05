package com.ralrotro.algorithm.layout.jlayout.partition.clustering;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Last step of a partition clusterer, applied to the list of clusters it found.
 */
public class PostClusteringStrategy {

  /**
   * Returns the clusters that hold at least one node, in their order.
   *
   * @param clusters a list of clusters, each a list of {@link com.ralrotro.graph.TSNode TSNode}s
   * @return the non-empty clusters
   */
  public List apply(List clusters) {
    List result = new LinkedList();
    for (Iterator i = clusters.iterator(); i.hasNext(); ) {
      List cluster = (List) i.next();
      if (!cluster.isEmpty()) {
        result.add(cluster);
      }
    }
    return result;
  }

}
