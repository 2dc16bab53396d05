package com.ralrotro.algorithm.layout.jlayout.partition.clustering;

/**
 * Class for storing the results from a clustering algorithm.
 */
public class NeighborhoodClusterResult extends ClusterListResult {
}
