package com.ralrotro.algorithm.layout.jlayout.util.graph.algorithm;

/**
 * Splits the edges of a graph, taken as undirected, into biconnected
 * components with an iterative depth first search, and marks the
 * articulation points.
 *  
 */
public class TarjanSCC {

    // The size of the graph passed to the calling function
    // 

    private int nodeCount;
    private int edgeCount;

    // Source ids of the edges in the graph
    //

    private int[] edgeSource;
    
    // Target ids of the edges in the graph
    //

    private int[] edgeTarget;
    
    // Set for each node that is an articulation point
    // 

    private boolean[] inCycle;
    
    // Component of each edge
    //

    private int[] componentOf;
    
    // The neighbor node IDs of each node
    //

    private int[][] adjTargets;
    
    // The edge IDs that are adjacent to each node
    //
    
    private int[][] adjEdges;
    
    // Number of components found so far
    // 

    private int componentCount;
    
    // The depth first index of each node
    //

    private int[] dfsIndex;
    
    // The minimum DFS index any node can lead to
    //

    private int[] lowLink;
    
    // The index of the next edge to test
    //

    private int[] nextEdgeIndex;
    
    // The node IDs of the father node and edge in the DFS forest.
    //

    private int[] parentNode;
    private int[] parentEdge;
    
    // Flags for each edge that marks if it's already been on the stack
    //

    private boolean[] edgeVisited;
        
    // The edge stack
    //

    private int[] stack;
    private int stackSize;
    
    //////////////////////////////////////////////////////
    //		Constructor
    //////////////////////////////////////////////////////
    
    /**
     * Constructor
     */
    public TarjanSCC() {
    }
    
    //////////////////////////////////////////////////////
    //		Public API
    //////////////////////////////////////////////////////
    
    /**
     * Computes the biconnected components of the graph.
     * 
     * @param nodeCount
     *         The number of nodes in the graph
     * @param edgeCount
     *         The number of edges in the graph
     * @param edgeStart
     *         source node id's for each edge
     * @param edgeEnd
     *         target node id's for each edge
     * @param inCycle
     *         returns:  whether node is an articulation point
     * @param componentOf
     *         returns:  component of each edge (-1 for loops)
     * @return number of components
     */

    public int computeComponents(int nodeCount, 
                        int edgeCount, 
                        int[] edgeStart, 
                        int[] edgeEnd, 
                        boolean[] inCycle, 
                        int[] componentOf) {
    
        // Store the input
        // 

        this.nodeCount = nodeCount;
        this.edgeCount = edgeCount;
        // The input and output arrays are kept as given, not copied. inCycle needs nodeCount
        // entries and componentOf needs edgeCount entries.
        this.edgeSource = edgeStart;
        this.edgeTarget = edgeEnd;
        this.inCycle = inCycle;
        this.componentOf = componentOf;
        
        // Allocate the inner data objects of this class
        // 

        allocate();
        
        // Start the algorithm itself
        // 

        visitAll();
        
        // Components are numbered from 0 to the returned count minus 1, and loops are not counted.
        return this.componentCount;
    }
    
    //////////////////////////////////////////////////////
    //		Private methods
    //////////////////////////////////////////////////////
    
    /**
     * Prepares the search:
     * - build the adjacency lists
     * - allocate and initialize internal structures
     */

    private void allocate() {
                        
        // Build adjacency lists
        // 
        
        buildAdjacency();
        
        // Allocate internal data structures
        // 

        dfsIndex = new int[this.nodeCount];
        lowLink = new int[this.nodeCount];
        parentNode = new int[this.nodeCount];
        parentEdge = new int[this.nodeCount];
        nextEdgeIndex = new int[this.nodeCount];
        
        // Initialize the node data
        // 

        for (int i = 0; i < this.nodeCount; ++i) {

            // -1 marks a node not yet reached. visitAll starts a search from each such node.
            this.dfsIndex[i] = -1;
            // The root of each DFS tree keeps parent -1. Climbing out of the root therefore sets
            // current to -1, which ends the walk in strongConnect.
            this.parentNode[i] = -1;
            this.nextEdgeIndex[i] = 0;
            // inCycle is an output array and is cleared here, so earlier contents never show in
            // the result.
            this.inCycle[i] = false;

        }

        // Initialize the edge bookkeeping
        // 

        this.edgeVisited = new boolean[edgeCount];
        
        // Allocate the stack 
        // 

        this.stack = new int[edgeCount];

        // The stack holds edge ids. Each edge is pushed at most once because of edgeVisited, so
        // edgeCount slots are enough.
        for (int i = 0; i < this.edgeCount; ++i)
            this.edgeVisited[i] = false;
        
    }
    
    /**
     * This method builds the adjacency lists used by this algorithm.
     * This method ignores "loops" (edges where source and target are
     * the same node) and sets their component to -1.
     * The adjacency lists are generated as two parallel arrays,
     * the neighbor node id and edge id.
     */

    private void buildAdjacency() {
                                
        // Count how many incident edges each node has
        // 

        int[] degree = new int[this.nodeCount];
        
        // Initialize the array
        // 

        for (int i = 0; i < this.nodeCount; ++i)
            degree[i] = 0;
        
        // Count degrees
        // 

        for (int i = 0; i < this.edgeCount; ++i) {

            /* loops are ignored */
            
            if (this.edgeSource[i] != this.edgeTarget[i]) {

                // Each non-loop edge counts toward both of its ends, because the graph is taken as
                // undirected.
                ++degree[this.edgeSource[i]];
                ++degree[this.edgeTarget[i]];

            } else {

                // Loops get component -1 and never enter the adjacency lists, so the search never
                // walks them.
                this.componentOf[i] = -1;

            }
        
        }
        
        // Allocate the arrays and make them the correct size
        // 

        this.adjTargets = new int[this.nodeCount][];
        this.adjEdges = new int[this.nodeCount][];
        
        for (int i = 0; i < this.nodeCount; ++i) {

            this.adjTargets[i] = new int[degree[i]];
            this.adjEdges[i] = new int[degree[i]];
            // degree is reset and reused as the fill position of each list in the next pass.
            degree[i] = 0;
            
        }
        
        // Fill in the adjacency lists
        // 

        for (int i = 0; i < this.edgeCount; ++i) {

            /* skip loops */
            
            if (this.edgeSource[i] != this.edgeTarget[i]) {

                int u = this.edgeSource[i];
                int v = this.edgeTarget[i];
                
                // The two arrays run in parallel: at the same position, adjTargets holds the
                // neighbor and adjEdges the edge id.
                this.adjTargets[u][degree[u]] = v;
                this.adjEdges[u][degree[u]] = i;
                
                ++degree[u];
                this.adjTargets[v][degree[v]] = u;
                this.adjEdges[v][degree[v]] = i;
                ++degree[v];
                
            }
            
        }
        
    }
    
    /** 
     * Starts a depth first search from every node not yet visited.
     */

    private void visitAll() {
                
        // Components are numbered across all DFS trees, starting at 0.
        this.componentCount = 0;
        
        for (int i = 0; i < this.nodeCount; ++i) {

            if (this.dfsIndex[i] == -1)
                strongConnect(i);

        }
        
    }
    
    /**
     * Performs the DFS from the node with the given id.
     */

    private void strongConnect (int id) {

        // Start the search at the given node
        // 

        this.dfsIndex[id] = 0;
        // Each tree starts its DFS indexes at 0. Indexes from different trees never meet, because
        // no edge joins two trees.
        this.lowLink[id] = 0;
        
        int current = id;
        int nextUnused = 1;
        // nFathers counts the root's children that close a component. More than one makes the root
        // an articulation point.
        int nFathers = 0;
        
        // Empty the stack
        // 

        resetStack();
        
        // The search is iterative. current walks down tree edges and climbs back through
        // parentNode, so deep graphs do not recurse.
        while (current != -1) {
            
            // Find the next neighbor node and edge to walk along
            // 

            if (this.nextEdgeIndex[current] < this.adjTargets[current].length) {

                // Get the next edge and the neighbor node
                // 

                int edge = this.adjEdges[current][this.nextEdgeIndex[current]];
                int utmp = this.adjTargets[current][this.nextEdgeIndex[current]];
                ++this.nextEdgeIndex[current];
                    
                // Each edge is taken once, from whichever end reaches it first, so the tree edge
                // to the parent is never seen again as a back edge. A parallel edge to the parent
                // has its own id and does count as a back edge.
                if (!this.edgeVisited[edge]) {

                    // Put the edge onto the stack
                    // 

                    this.edgeVisited[edge] = true;
                    pushStack(edge);
                    
                    // An unreached neighbor becomes a tree child. An already reached neighbor
                    // gives a back edge that can lower lowLink[current].
                    if (this.dfsIndex[utmp] == -1) {

                        // The DFS continues. Initialize the data and
                        // walk down to that node
                        // 

                        this.parentNode[utmp] = current;
                        this.parentEdge[utmp] = edge;
                        this.dfsIndex[utmp] = nextUnused;
                        this.lowLink[utmp] = nextUnused;
                        ++nextUnused;
                        
                        current = utmp;
                        
                    } else {

                        // Update the low link to the smallest DFS index
                        // of any neighbor
                        // 

                        if (this.dfsIndex[utmp] < this.lowLink[current])
                            this.lowLink[current] = this.dfsIndex[utmp];

                    }

                } // if the edge hasn't been visited yet
                
            } else {

                // All neighbor nodes are done. Update the lowlink
                // of the father node.
                // 

                int utmp = this.parentNode[current];

                // The root has no parent edge, so it never closes a component itself.
                if (current != id) {

                    /* lowLink[current] >= dfsIndex[utmp] means that nothing below
                     * current reaches above utmp, so the edges on the stack down to
                     * the tree edge into current form one component, and utmp is an
                     * articulation point unless it is the root.
                     */
                    if (this.lowLink[current] >= this.dfsIndex[utmp]) {

                        int edge;
                        
                        do {

                            // Edges are popped down to and including the tree edge into current.
                            // Every edge pushed since then belongs to this component.
                            edge = popStack();
                            this.componentOf[edge] = this.componentCount;

                        } while (edge != this.parentEdge[current]);
                            
                        ++this.componentCount;
                        
                        // The root is counted rather than marked, because it is an articulation
                        // point only when it has two or more such children.
                        if (utmp == id)
                            ++nFathers;
                        else
                            this.inCycle[utmp] = true;                        

                    }

                    // Update the father node
                    // 
                    
                    if (this.lowLink[current] < this.lowLink[utmp])
                        this.lowLink[utmp] = this.lowLink[current];

                }
                
                // Walk out 
                // 

                current = utmp;
                
            }
            
        } // while there are nodes to visit
        
        // The root is an articulation point if it has more than one DFS child
        
        if (nFathers > 1)
            this.inCycle[id] = true;        

    }
    
    /** 
     * Resets the stack.
     */
    private void resetStack() {
        this.stackSize = 0;
    }
    
    /**
     * Pushes the given element onto the stack.
     * 
     * @param val 
     *         element to be pushed
     */

    private void pushStack(int val) {
        
        // There is no bounds check here. The edgeVisited rule keeps stackSize at most edgeCount.
        this.stack[this.stackSize] = val;
        ++this.stackSize;
        
    }
    
    /**
     * Pops an element off the stack. 
     * 
     * @return int popped element, or -1 if the stack is empty
     */
    private int popStack() {
        
        if (this.stackSize == 0)
            return -1;
        
        --this.stackSize;
        
        return this.stack[this.stackSize];
        
    }
    
} // end of class
