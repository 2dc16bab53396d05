/*
 * Result object that ClusterLayoutAlgorithm.run fills with the partition mapping and the shape
 * copier when it is set as that algorithm's result. After the layout, callers can use them to
 * relate original nodes to subgraphs and reduced nodes.
 */
package com.ralrotro.algorithm.layout.jlayout.cluster;

import com.ralrotro.algorithm.layout.jlayout.algorithms.AlgorithmResult;
import com.ralrotro.algorithm.layout.jlayout.partition.PartitionMapping;
import com.ralrotro.algorithm.layout.jlayout.partition.ShapeCopier;

public class ClusterPartitionContext extends AlgorithmResult {
	/**
     * Result of the partition
     */
    private PartitionMapping partitionMapping;
    
    private ShapeCopier partitionLayout = null;

	public PartitionMapping getPartitionMapping() {
		return partitionMapping;
	}

	public void setPartitionMapping(PartitionMapping partitionMapping) {
		this.partitionMapping = partitionMapping;
	}


	public ShapeCopier getPartitionLayout() {
		return partitionLayout;
	}

	public void setPartitionLayout(ShapeCopier partitionLayout) {
		this.partitionLayout = partitionLayout;
	}

}
