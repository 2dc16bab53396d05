package com.ralrotro.algorithm.layout.jlayout.partition.clustering;

import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Clusters a graph either with a given clustering strategy or with a partition method run over
 * several levels, where each level clusters the clusters of the level before. The clusters are
 * then passed through the post clustering strategy, if one is set.
 */
public class PartitionClusterer extends ClusteringAlgorithm {

  /**
   * The strategy that clusters the graph; when null, the partition method is used.
   */
  private ClusteringAlgorithm clusteringStrategy;

  /**
   * The step applied to the clusters found.
   */
  private PostClusteringStrategy postClusteringStrategy;

  /**
   * The settings of the partition method, including the number of levels.
   */
  private NeighborhoodClusteringContext partitionSettings;

  /**
   * The method that clusters each level.
   */
  private NeighborhoodClusteringAlgorithm partitionMethod;

  /**
   * Creates the clusterer with its own context and result, so that only the graph has to be set
   * before it runs.
   */
  public PartitionClusterer() {
    setContext(new ClusteringContext());
    setResult(new ClusterListResult());
  }

  /**
   * Sets the strategy that clusters the graph instead of the partition method.
   *
   * @param strategy a clustering algorithm whose context and result are set
   */
  public void setClusteringStrategy(ClusteringAlgorithm strategy) {
    clusteringStrategy = strategy;
  }

  /**
   * Sets the step applied to the clusters found.
   *
   * @param strategy the post clustering strategy
   */
  public void setPostClusteringStrategy(PostClusteringStrategy strategy) {
    postClusteringStrategy = strategy;
  }

  /**
   * Sets the settings of the partition method.
   *
   * @param settings the settings, with the number of levels and the excluded nodes
   */
  public void setPartitionSettings(NeighborhoodClusteringContext settings) {
    partitionSettings = settings;
  }

  /**
   * Sets the method that clusters each level.
   *
   * @param method the partition method
   */
  public void setPartitionMethod(NeighborhoodClusteringAlgorithm method) {
    partitionMethod = method;
  }

  /**
   * Executes this algorithm.
   */
  protected void run() {
    TSGraph graph = ((ClusteringContext) getContext()).getGraph();
    List clusters;

    if (clusteringStrategy != null) {
      clusteringStrategy.setGraph(graph);
      clusteringStrategy.execute();
      clusters = ((ClusterListResult) clusteringStrategy.getResult()).getClusters();
    } else {
      clusters = partition(graph);
    }

    if (postClusteringStrategy != null) {
      clusters = postClusteringStrategy.apply(clusters);
    }
    ((ClusterListResult) getResult()).setClusters(clusters);
  }

  /**
   * Runs the partition method once per level. The first level clusters the nodes of the graph;
   * each further level clusters a graph with one node per cluster of the level before, joined
   * where an edge of the graph joins their clusters. It stops early when a level merges nothing.
   *
   * @param graph the graph to cluster
   * @return the clusters, each a list of nodes of the graph
   */
  private List partition(TSGraph graph) {
    List clusters = null;
    TSGraph levelGraph = graph;
    NeighborhoodClusteringContext levelSettings = partitionSettings;
    // Maps a node of the level graph to the nodes of the graph it stands for; null on the first
    // level, where the level graph is the graph itself.
    Map members = null;

    for (int level = 0; level < partitionSettings.getLevelCount(); level++) {
      levelSettings.setGraph(levelGraph);
      partitionMethod.setContext(levelSettings);
      partitionMethod.setResult(new NeighborhoodClusterResult());
      partitionMethod.execute();

      List levelClusters = ((ClusterListResult) partitionMethod.getResult()).getClusters();
      List next = new LinkedList();
      for (Iterator i = levelClusters.iterator(); i.hasNext(); ) {
        List cluster = new LinkedList();
        for (Iterator j = ((List) i.next()).iterator(); j.hasNext(); ) {
          TSNode node = (TSNode) j.next();
          if (members == null) {
            cluster.add(node);
          } else {
            cluster.addAll((List) members.get(node));
          }
        }
        next.add(cluster);
      }

      boolean merged = clusters == null || next.size() < clusters.size();
      clusters = next;
      if (!merged) {
        break;
      }

      // Build the graph of the clusters for the next level. A cluster holding an excluded node
      // stays excluded.
      TSGraph clusterGraph = new TSGraph();
      Map clusterNodeOf = new HashMap();
      NeighborhoodClusteringContext nextSettings = new NeighborhoodClusteringContext();
      nextSettings.setSizeThreshold(partitionSettings.getSizeThreshold());
      nextSettings.setMergeLoneCluster(partitionSettings.isMergeLoneCluster());
      members = new HashMap();
      for (Iterator i = clusters.iterator(); i.hasNext(); ) {
        List cluster = (List) i.next();
        TSNode clusterNode = clusterGraph.addNode();
        members.put(clusterNode, cluster);
        for (Iterator j = cluster.iterator(); j.hasNext(); ) {
          TSNode node = (TSNode) j.next();
          clusterNodeOf.put(node, clusterNode);
          if (partitionSettings.isExcluded(node)) {
            nextSettings.setExcluded(clusterNode, true);
          }
        }
      }
      for (Iterator i = graph.edges().iterator(); i.hasNext(); ) {
        TSEdge edge = (TSEdge) i.next();
        TSNode source = (TSNode) clusterNodeOf.get(edge.getSourceNode());
        TSNode target = (TSNode) clusterNodeOf.get(edge.getTargetNode());
        if (source != target) {
          clusterGraph.addEdge(source, target);
        }
      }
      levelGraph = clusterGraph;
      levelSettings = nextSettings;
    }
    return clusters;
  }

}
