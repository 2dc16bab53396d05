package com.ralrotro.algorithm.layout.jlayout.util.graph.algorithm;

/**
 * Finds connected components in a graph, treating
 * its edges as undirected.
 * The algorithm used here is Breadth-First-Search, which runs
 * in linear time.
 * 
 */
public class ConnectedComponents {
    
    public ConnectedComponents () {
    }
    
    /**
     * Computes the connected components of the graph.
     * 
     * @param size number of nodes in the graph
     * @param edgeCount
     *                            Amount of edges in the graph
     * @param edgeStart   IDs of the nodes on the start of each respective edge
     * @param edgeEnd     IDs of the nodes on the end of each respective edge
     * @param componentOf   returns: component number of each node
     * @return number of components
     */
    public static int countComponents (int size, int edgeCount, int[] edgeStart, int[] edgeEnd, int[] componentOf) {
        
        // Neighbor node ids of each node
        //

        int[][] adjacency = new int[size][];
        
        new AdjacencyBuilder();
        // adjacency must have size rows. Each row is filled with the neighbors of that node, and
        // every edge adds both directions.
        AdjacencyBuilder.buildAdjacencyLists (size, edgeCount, edgeStart, edgeEnd, adjacency);
        
        // This is the queue we'll use to hold the integer ids of the nodes to visit
        //

        int[] queue = new int[size];
        
        // We use -1 to mark a node not yet visited
        //

        for (int i = 0; i < size; i++) {

            // -1 marks a node not yet visited. Every node ends with a component number of 0 or
            // more.
            componentOf[i] = -1;

        }
        
        // Run a breadth-first-search from each node not yet visited. Every node
        // reached from it gets the current component number.
        //

        int componentCount = 0;
        
        for (int i = 0; i < size; i++) {
            
            if (componentOf[i] == -1) {

                // Start the queue with the node itself
                // 

                int head = 0;
                int tail = 0;
                queue[0] = i;
                // Nodes are marked when queued, not when dequeued, so each node enters the queue
                // once and size slots are enough.
                componentOf[i] = componentCount;
                
                // tail is the last filled slot, so the queue is empty once head passes it.
                while (head <= tail) {
                    
                    // Get the next node in the queue
                    // 

                    int current = queue[head];
                    ++head;
                    
                    // Add all neighbor nodes not yet visited to the queue
                    // and give them the current component number.
                    // 
                    
                    for (int j = 0; j < adjacency[current].length; j++) {

                        int neighbor = adjacency[current][j];

                        if (componentOf[neighbor] == -1) {

                            componentOf[neighbor] = componentCount;
                            ++tail;
                            queue[tail] = neighbor;

                        }

                    }
                    
                }

                // An isolated node forms a component of its own.
                ++componentCount;
                
            }
            
        }
              
        return componentCount;
        
    }
    
}
