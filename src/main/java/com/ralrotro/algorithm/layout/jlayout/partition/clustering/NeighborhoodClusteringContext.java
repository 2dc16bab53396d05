package com.ralrotro.algorithm.layout.jlayout.partition.clustering;

import com.ralrotro.graph.TSNode;

import java.util.HashSet;
import java.util.Set;

/**
 * Class for storing data used in clustering graphs based on neighborhood characteristics.
 */
public class NeighborhoodClusteringContext extends ClusteringContext {

  /**
   * True if a single resulting cluster is kept as is; false if it is split into single-node clusters.
   */
  private boolean mergeLoneCluster = true;

  /**
   * Clusters with no more nodes than this value are split into single-node clusters.
   */
  private int sizeThreshold = 0;

  /**
   * Set of nodes excluded from the analysis.
   */
  Set excludedNodes = new HashSet();

  /**
   * Number of levels a partition clusterer runs this clustering for; each level clusters the
   * clusters of the level before.
   */
  private int levelCount = 1;

  /**
   * Gets the number of clustering levels.
   * @return the levelCount
   */
  public int getLevelCount() {
    return levelCount;
  }

  /**
   * Sets the number of clustering levels.
   * @param count The levelCount to set.
   */
  public void setLevelCount(int count) {
    levelCount = count;
  }

  /**
   * Gets the size up to which clusters are split into single-node clusters.
   * @return the sizeThreshold
   */
  public int getSizeThreshold() {
    return sizeThreshold;
  }

  /**
   * Sets the size a cluster must exceed to be kept by the algorithm.
   * @param integer The sizeThreshold to set.
   */
  public void setSizeThreshold(int integer) {
    sizeThreshold = integer;
  }

  /**
   * Gets the flag indicating if a single resulting cluster is kept as is.
   * @return true if such a cluster is kept; otherwise, false (it is split into single-node clusters).
   */

  public boolean isMergeLoneCluster() {
    return mergeLoneCluster;
  }

  /**
   * Sets a flag indicating if a single resulting cluster is kept as is.
   * @param b true if such a cluster is to be kept; otherwise, false (it is split into single-node clusters).
   */
  public void setMergeLoneCluster(boolean b) {
    mergeLoneCluster = b;
  }

  /**
   * Indicates if a node should be excluded from consideration.
   * @param v the vertex to check for being excluded
   * @return True if the vertex has been specified to be excluded from the analysis.
   *
   * @see #setExcluded(TSNode, boolean)
   */
  public boolean isExcluded(TSNode v) {
    // Membership uses the nodes' equals and hashCode through the HashSet.
    return excludedNodes.contains(v);
  }

  /**
   * Sets the exclusive state of the specified node.
   * @param v the vertex to include or exclude
   * @param b True to exclude the vertex; otherwise, false (to include the vertex)
   *
   * @see #isExcluded(TSNode)
   */
  public void setExcluded(TSNode v, boolean b) {
    // Excluding a node twice, or including one that was never excluded, changes nothing.
    if (b) {
      excludedNodes.add(v);
    } else {
      excludedNodes.remove(v);
    }
  }
}
