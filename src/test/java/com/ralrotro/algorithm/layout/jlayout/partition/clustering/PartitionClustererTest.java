/*
 * Tests the partition clusterer with a merging strategy built on top of a component clustering.
 * The expected result is that nodes joined by edges share a cluster, and so do nodes given the
 * same key. The cluster helper wires the pieces together and returns the cluster lists. The
 * clusterOf helper finds the list that holds a node.
 */
package com.ralrotro.algorithm.layout.jlayout.partition.clustering;

import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;

import org.junit.Test;

import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Tests of the clusterer that the constrained layout component uses.
 */
public class PartitionClustererTest {

    /**
     * The component clustering is handed to the given merging context. The clusterer then uses the
     * merging algorithm as its clustering strategy, followed by a post-clustering strategy. The
     * result is a list of clusters, each a list of nodes.
     */
    private static List cluster(TSGraph graph, ClusterMergingContext keys) {
        ComponentClusteringAlgorithm components = new ComponentClusteringAlgorithm();
        components.setContext(new ComponentClusteringContext());
        components.setResult(new ComponentClusterResult());
        ClusterMergingAlgorithm merging = new ClusterMergingAlgorithm();
        keys.setClusteringAlgorithm(components);
        merging.setContext(keys);
        merging.setResult(new MergedClusterResult());

        PartitionClusterer clusterer = new PartitionClusterer();
        clusterer.setClusteringStrategy(merging);
        clusterer.setPostClusteringStrategy(new PostClusteringStrategy());
        clusterer.setGraph(graph);
        clusterer.execute();
        return ((ClusterListResult) clusterer.getResult()).getClusters();
    }

    /**
     * Returns the first cluster that holds the node, or null when none does.
     */
    private static List clusterOf(List clusters, TSNode node) {
        for (Iterator i = clusters.iterator(); i.hasNext(); ) {
            List cluster = (List) i.next();
            if (cluster.contains(node)) {
                return cluster;
            }
        }
        return null;
    }

    @Test
    public void connectedNodesAndNodesWithOneKeyShareOneCluster() {
        TSGraph graph = new TSGraph();
        TSNode a = graph.addNode();
        TSNode b = graph.addNode();
        TSNode c = graph.addNode();
        TSNode d = graph.addNode();
        TSNode e = graph.addNode();
        graph.addEdge(a, b);
        graph.addEdge(c, b);
        ClusterMergingContext keys = new ClusterMergingContext();
        keys.setNodeKey(c, Integer.valueOf(1));
        keys.setNodeKey(d, Integer.valueOf(1));
        keys.setNodeKey(e, Integer.valueOf(2));

        // Edges join a, b and c, and key 1 joins c to d, so a to d form one cluster. Only e has
        // key 2, so it stays alone, which makes two clusters.
        List clusters = cluster(graph, keys);

        assertEquals(2, clusters.size());
        List abcd = clusterOf(clusters, a);
        assertTrue(abcd.contains(b) && abcd.contains(c) && abcd.contains(d));
        assertEquals(1, clusterOf(clusters, e).size());
    }
}
