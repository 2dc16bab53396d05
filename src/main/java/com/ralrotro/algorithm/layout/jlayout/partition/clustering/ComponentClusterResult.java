package com.ralrotro.algorithm.layout.jlayout.partition.clustering;

/**
 * Class for storing the results from the component clustering algorithm.
 */
public class ComponentClusterResult extends ClusterListResult {
}
