package com.ralrotro.algorithm.layout.jlayout.cluster;

import com.ralrotro.algorithm.layout.jlayout.AbstractLayoutContext;
import com.ralrotro.algorithm.layout.jlayout.LayoutParameters;
import com.ralrotro.algorithm.layout.jlayout.partition.clustering.ClusteringAlgorithm;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.service.ConstraintManager;

/**
 * Context used by the cluster layout algorithm.
 */
public class ClusterLayoutContext extends LayoutParameters {

    /**
     * Layout algorithm used to layout subgraphs.
     */
    private AbstractLayoutContext subLayout;

    /**
     * Layout algorithm used to layout the collapsed graph.
     */
    private AbstractLayoutContext reducedLayout;

    /**
     * Cluster algorithm
     */
    private ClusteringAlgorithm clusterer;

    /**
     * Flag specifying whether the representative nodes in the collapsed graph
     * are made square, taking the height of the subgraph's pseudo node into account.
     * By default, it is false.
     */
    private boolean useHeightForSize = false;

    /**
     * Flag specifying whether the sub layout also lays out the collapsed
     * graph when it has as many nodes as the original graph.
     */
    private boolean reuseLayout = false;

    /**
     * Flag specifying whether partitions are preserved.
     * Default is false.
     */
    private boolean preservePartitions = false;

    /**
     * Creates the layout context from a graph and constraints.
     * @param graph the graph.
     * @param cfs the constraints.
     */
    public ClusterLayoutContext(TSDGraph graph, ConstraintManager cfs) {
        // Clusterer, sub layout and reduced layout all stay null until they are set, and the
        // cluster layout uses them without checks.
        super(graph, cfs);
    }
    
    /**
     * Its context must be a LayoutParameters. The cluster layout swaps its graph, constraints and
     * movable connectors for each subgraph, then restores them.
     */
    public AbstractLayoutContext getSubLayout() {
		return subLayout;
	}

	public void setSubLayout(AbstractLayoutContext subLayout) {
		this.subLayout = subLayout;
	}

	/**
	 * Its context must be a LayoutParameters. It receives the reduced graph and the mapped
	 * constraint manager, and both are left in place afterward.
	 */
	public AbstractLayoutContext getReducedLayout() {
		return reducedLayout;
	}

	public void setReducedLayout(AbstractLayoutContext reducedLayout) {
		this.reducedLayout = reducedLayout;
	}

	/**
	 * On each run the cluster layout gives the clusterer the layout graph before executing it.
	 */
	public ClusteringAlgorithm getClusterer() {
		return clusterer;
	}

	public void setClusterer(ClusteringAlgorithm clusterer) {
		this.clusterer = clusterer;
	}


	/**
     * Indicates whether the representative nodes are made square,
     * taking the height of the subgraph's pseudo node into account.
     * @return <code>true</code> if so;
     * <code>false</code>, otherwise. By default, <code>false</code>.
     * @see #setUseHeightForSize setUseHeightForSize
     */
    public boolean isUseHeightForSize() {
        // When true, subgraphs are also laid out through EdgeDirectionNormalizer rather than
        // directly by the sub layout.
        return useHeightForSize;
    }

	/**
     * Sets whether the representative nodes are made square,
     * taking the height of the subgraph's pseudo node into account.
     * @param useHeightForSize <code>true</code> to do so;
     * <code>false</code>, otherwise.
     * @see #isUseHeightForSize isUseHeightForSize
     */
    public void setUseHeightForSize(boolean useHeightForSize) {
        this.useHeightForSize = useHeightForSize;
    }

    /**
     * Indicates whether the sub layout also lays out the collapsed graph
     * when it has as many nodes as the original graph.
     * @return <code>true</code> to reuse the layout;
     * <code>false</code>, otherwise. By default, <code>false</code>.
     * @see #setReuseLayout setReuseLayout
     */
    public boolean isReuseLayout() {
        // When this applies, the sub layout also receives the constraint manager that was mapped
        // for the reduced graph.
        return reuseLayout;
    }

    /**
     * Sets whether the sub layout also lays out the collapsed graph
     * when it has as many nodes as the original graph.
     * @param reuseLayout <code>true</code> to reuse the layout;
     * <code>false</code>, otherwise.
     * @see #isReuseLayout isReuseLayout
     */
    public void setReuseLayout(boolean reuseLayout) {
        this.reuseLayout = reuseLayout;
    }

    /**
     * Indicates whether partitions are preserved or not.
     * @return <code>true</code> if partitions are preserved; <code>false</code>
     * otherwise. By default, <code>false</code>.
     * @see #setPreservePartitions setPreservePartitions
     */
    public boolean isPreservePartitions() {
        // Passed to the partition as its flag for merging parallel edges.
        return preservePartitions;
    }

    /**
     * Sets the flag, specifying whether partitions are preserved or not.
     * @param preservePartitions <code>true</code> if partitions are
     * preserved; <code>false</code> otherwise.
     * @see #isPreservePartitions isPreservePartitions
     */
    public void setPreservePartitions(boolean preservePartitions) {
        this.preservePartitions = preservePartitions;
    }

}
