package com.ralrotro.algorithm.layout.jlayout.partition.clustering;

import com.ralrotro.algorithm.layout.jlayout.algorithms.GraphLayoutContext;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.ComponentAnalysisData;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.ExtendedTreeAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.SimpleGraphData;

import java.util.List;

/**
 * Algorithm for clustering nodes based on their connectivity. The algorithm uses
 * {@link com.ralrotro.algorithm.layout.jlayout.internalanalysis.ExtendedTreeAlgorithm ExtendedTreeAlgorithm}
 * internally to find the components of the specified graph.
 */
public class ComponentClusteringAlgorithm extends ClusteringAlgorithm {

  /**
   * Executes this algorithm.
   */
  protected void run() {
    // The cast checks at run time that the context is a ComponentClusteringContext; any other
    // context type throws ClassCastException.
    GraphLayoutContext c = (ComponentClusteringContext) getContext();
    ExtendedTreeAlgorithm internalEngine = new ExtendedTreeAlgorithm();
    SimpleGraphData in = new SimpleGraphData(c.getGraph());
    ComponentAnalysisData out = new ComponentAnalysisData();
    internalEngine.setInputData(in);
    internalEngine.setOutputData(out);
    // Asks the engine to add reverse edges before it builds the component list.
    internalEngine.setAddReverseEdges(true);
    internalEngine.run();
    // Each element of this list becomes one cluster of the result.
    List clusters = out.getComponents();

    ((ComponentClusterResult) getResult()).setClusters(clusters);
  }

}
