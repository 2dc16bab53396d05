package com.ralrotro.algorithm.layout.jlayout.partition.clustering;

/**
 * Class for storing data used in clustering graphs by their components.
 */
public class ComponentClusteringContext extends ClusteringContext {
}
