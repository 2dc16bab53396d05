package com.ralrotro.algorithm.layout.jlayout.util.graph.algorithm;

/**
 * Builds adjacency lists from arrays of edge source and target ids,
 * treating the edges as undirected: each edge adds its target to the
 * list of its source and its source to the list of its target.
 * 
 */
public class AdjacencyBuilder {
    
    
    /**
     * Node ids in edgeSource and edgeTarget must lie in 0 to nodeCount-1, and adjacency must have
     * nodeCount rows. Its rows are replaced.
     */
    public static void buildAdjacencyLists (int nodeCount, int edgeCount, int[] edgeSource, int[] edgeTarget, int[][] adjacency) {
        
        //	Count how many incident edges each node has
        //

        int[] degree = new int[nodeCount];
        
        // Initialize the array
        // 

        for (int i = 0; i < nodeCount; ++i)
            degree[i] = 0;
        
        // Count degrees
        // 

        for (int i = 0; i < edgeCount; ++i) {

            ++degree[edgeSource[i]];
            ++degree[edgeTarget[i]];

        }
        
        // Allocate the arrays and make them the correct size
        // 

        for (int i = 0; i < nodeCount; ++i) {

            adjacency[i] = new int[degree[i]];
            // degree is reset and reused as the next fill position of each row.
            degree[i] = 0;

        }
        
        // Fill in the adjacency lists
        // 

        for (int i = 0; i < edgeCount; ++i) {

            int u = edgeSource[i];
            int v = edgeTarget[i];

            // A loop adds its node twice to its own row, because degree counted it twice.
            adjacency[u][degree[u]] = v;
            ++degree[u];
            adjacency[v][degree[v]] = u;
            ++degree[v];

        }
        
    }
    
} // end of class
