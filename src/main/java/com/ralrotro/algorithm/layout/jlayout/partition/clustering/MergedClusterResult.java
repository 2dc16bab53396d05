package com.ralrotro.algorithm.layout.jlayout.partition.clustering;

/**
 * Contains the results from a clustering algorithm.
 */
public class MergedClusterResult extends ClusterListResult {
}
