package com.ralrotro.algorithm.layout.jlayout.partition.clustering;

import com.ralrotro.algorithm.layout.jlayout.algorithms.GraphLayoutContext;

/**
 * Class for storing data used in clustering graphs.
 */
public class ClusteringContext extends GraphLayoutContext {

}
