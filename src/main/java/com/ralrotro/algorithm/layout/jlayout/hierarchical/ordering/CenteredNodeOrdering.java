package com.ralrotro.algorithm.layout.jlayout.hierarchical.ordering;

import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.LayoutStageBase;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.AcyclicOutputData;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.SimpleGraphData2;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.TopologicalSortAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle.ObstacleExtentProvider;
import com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle.ObstacleGraphOutput;
import com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle.ObstacleNode;
import com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle.ObstacleSortedInput;
import com.ralrotro.algorithm.layout.jlayout.util.graph.obstacle.ObstacleSortedSweep;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.graph.TSGraph;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Assigns X values in a layered graph by giving each node a position near
 * the positions of its neighbors. Then the nodes are rearranged to remove
 * X coordinate overlaps.
 * <p>
 * First the longest path is found, and its nodes get incrementing
 * positions starting at zero. Every other node then gets the position of
 * the path node from which it was reached in a breadth-first search. For
 * instance, node U connects in to node V, and V is connected to the main
 * path in node X. Then U gets the position of X.
 */
public class CenteredNodeOrdering
     extends LayoutStageBase {
    
    /**
     * Graph containing data on which computation occurs.
     */
    private TSDGraph graph;
    
    /** Constructor */
    public CenteredNodeOrdering() {
        super();
    }
    
    /**
     * Assigns positions to the nodes based on nodes they're connected to.
     */
    protected void run() {
        // Order matters: refineCenters averages the X values that assignPathPositions sets, so the
        // path positions must exist first.
        initGraph();
        assignPathPositions();
        refineCenters();
    }
    
    /**
     * Gets the graph from the ordering context.
     */
    private void initGraph() {
        OrderingContext context = (OrderingContext) getContext();
        graph = context.getGraph();
    } // initGraph()
    
    /**
     * Assigns consecutive X values to the nodes of the longest path, and
     * then gives every other node the X value of the path node it is
     * connected to.
     */
    private void assignPathPositions() {
        // The path is ordered end to end, so its nodes receive X values in chain order.
        List mainPath = findLongestPath();
        // Every path node maps to itself, and every other node reached from the path maps to the
        // path node its search started from.
        Map primaryPaths = findComponentRoots(mainPath);
        
        // assign the longitudinal coordinates
        double currentValue = 0.0;
        
        for (Iterator nodes = mainPath.iterator(); nodes.hasNext(); ) {
            TSDNode curNode = (TSDNode)nodes.next();
            // A path of four nodes gets X values 0, 1, 2 and 3.
            curNode.setLocalCenter((double)currentValue++, curNode.getLocalCenterY());
        } // all nodes
        
        // This loop must come after the path loop, because each node copies its path node's X.
        // Path nodes map to themselves and so keep their own values.
        for (Iterator nodes = ((TSGraph)graph).nodes().iterator(); nodes.hasNext(); ) {
            TSDNode curNode = (TSDNode)nodes.next();
            
            TSDNode pathNode = (TSDNode)primaryPaths.get(curNode);
            if (pathNode == null) {
                continue;
            } // not reached from the path
            
            curNode.setLocalCenter(
                pathNode.getLocalCenterX(),
                curNode.getLocalCenterY());
        } // all nodes
    } // assignPathPositions()
    
    /**
     * Find the longest chain in the graph.
     *
     * @return Longest path through the graph.
     */
    private List findLongestPath() {
        // get all the nodes
        int numNodes = ((TSGraph)graph).numberOfNodes();
        List nodes = ((TSGraph)graph).nodes();
        
        // create a map with the number of connections from each node
        Map nodeDegree = new HashMap();
        
        // The degree counts in edges plus out edges, so parallel edges each add one.
        for (Iterator itcNodes = nodes.iterator(); itcNodes.hasNext(); ) {
            TSDNode curNode = (TSDNode)itcNodes.next();
            
            // count number of neighbors
            nodeDegree.put(
                curNode,
                new Integer(curNode.inEdges().size() + curNode.outEdges().size()));
        } // for each node
            
        // create a queue onto which the leaves of the tree are put
        TSDNode[] leafQueue = new TSDNode[numNodes];
        
        // Degrees only fall, so a node reaches degree 1 at most once. At most numNodes entries are
        // queued, which fits the array.
        int leafStart = 0;
        int leafEnd = 0;
        
        for (Iterator itcNodes = nodes.iterator(); itcNodes.hasNext(); ) {
            TSDNode node = (TSDNode)itcNodes.next();
            
            if (((Integer)nodeDegree.get(node)).intValue() == 1) {
                leafQueue[leafEnd++] = node;
            } // if a leaf
        } // for each node
        
        // Leaves are peeled layer by layer, so the last node queued lies near the middle. For
        // a-b-c-d-e the queue is a, e, b, d, c, and c is last.
        while (leafStart < leafEnd) {
            // absorb the leaf back into the tree
            TSDNode leaf = leafQueue[leafStart++];
            
            for (Iterator neighbors = getNeighbors(leaf).iterator(); neighbors.hasNext(); ) {
                TSDNode neighbor = (TSDNode)neighbors.next();
                
                // leaf removed, so neighbor loses a connection
                int degree = ((Integer)nodeDegree.get(neighbor)).intValue() - 1;
                nodeDegree.put(neighbor, new Integer(degree));
                
                if (degree == 1) {  // also a leaf
                    leafQueue[leafEnd++] = neighbor;
                } // also a leaf
            } // each neighbor
        } // while leaves remain
        
        // the last node in the queue is taken as the top of the tree;
        // search each of its subtrees for the deepest node
        Map parents = new HashMap();
        Map levels = new HashMap();
        TSDNode treeTop;
        
        // With no degree-1 node, the first node of the graph is used as the top.
        if (leafEnd > 0) {
            treeTop = leafQueue[leafEnd - 1];
        } else {
            treeTop = (TSDNode)nodes.get(0);
        } // find the graph trunk
        
        // The top is its own parent, so it counts as seen and no search walks back through it.
        parents.put(treeTop, treeTop);
        levels.put(treeTop, new Integer(0));
        
        TSDNode branch1 = null;
        TSDNode branch2 = null;
        
        // find all sides from the top of the tree
        for (Iterator neighbors = getNeighbors(treeTop).iterator(); neighbors.hasNext(); ) {
            // add the neighbor
            TSDNode neighbor = (TSDNode)neighbors.next();
            
            if (parents.get(neighbor) != null) {
                continue;
            } // already claimed by an earlier subtree
            
            // The leaf queue is reused as a breadth-first queue. The parents map is shared, so a
            // node claimed by one subtree is not added again from a later one.
            leafQueue[0] = neighbor;
            parents.put(neighbor, treeTop);
            levels.put(neighbor, new Integer(1));
            leafStart = 0;
            leafEnd = 1;
            
            while (leafStart < leafEnd) {
                TSDNode node = leafQueue[leafStart++];
                
                Iterator nodeNeighbors = getNeighbors(node).iterator();
                
                while (nodeNeighbors.hasNext()) {
                    TSDNode nodeNeighbor = (TSDNode)nodeNeighbors.next();
                    
                    // if unseen, add it
                    if (parents.get(nodeNeighbor) == null) {
                        // add
                        leafQueue[leafEnd++] = nodeNeighbor;
                        parents.put(nodeNeighbor, node);
                        levels.put(nodeNeighbor, new Integer(((Integer)levels.get(node)).intValue() + 1));
                    } // add it
                } // while neighbors
                
            } // while subtree nodes remain
            
            // find deepest node in this subtree
            TSDNode newEnd = (TSDNode)leafQueue[leafEnd - 1];
            int newLevel = ((Integer)levels.get(newEnd)).intValue();
            
            // files it in the deepest branch slots
            if (branch1 == null) {
                branch1 = newEnd;
            } else if (branch2 == null) {
                branch2 = newEnd;
            } else {
                // check sizes of this and already set branches
                int level1 = ((Integer)levels.get(branch1)).intValue();
                int level2 = ((Integer)levels.get(branch2)).intValue();
                
                if (level1 < level2) {
                    if (level1 < newLevel) branch1 = newEnd;
                } else {
                    if (level2 < newLevel) branch2 = newEnd;
                } // replace the shallowest branch
            } // check the deepest -- at least one is always set
        } // find both branches
        
        // create an array containing the longest path
        TSDNode[] path = new TSDNode[numNodes];
        
        // put the branches into the tree ordering
        int pathDepth1 = 0;
        
        if (branch1 != null) {
            pathDepth1 = ((Integer)levels.get(branch1)).intValue();
        } // trace from the leaf up
        
        // Branch 1 fills the array from index 0 up toward the top, so its leaf comes first.
        TSDNode pathNode1 = branch1;
        
        for (int i = 0; i < pathDepth1; i++) {
            path[i] = pathNode1;
            pathNode1 = (TSDNode)parents.get(pathNode1);
        } // for first branch
        
        // The top sits between the two branches, at index pathDepth1.
        path[pathDepth1] = treeTop;   // top of the tree
        
        int pathDepth2 = 0;
        
        if (branch2 != null) {
            pathDepth2 = ((Integer)levels.get(branch2)).intValue();
        } // second branch up
        
        TSDNode pathNode2 = branch2;
        
        for (int i = 0; i < pathDepth2; i++) {
            // Branch 2 is written backwards, so its leaf lands last. For depths 2 and 3, the top
            // is at index 2 and the branch-2 leaf is at index 5.
            path[pathDepth1 + pathDepth2 - i] = pathNode2;
            pathNode2 = (TSDNode)parents.get(pathNode2);
        } // for second branch
        
        // create the returned list
        List treePath = new LinkedList();
        
        // The path holds pathDepth1 + pathDepth2 + 1 nodes. With no branches, it is just the top.
        for (int i = 0; i <= pathDepth1 + pathDepth2; i++) {
            treePath.add(path[i]);
        } // add them in path order
        
        return treePath;
    } // findLongestPath()
    
    /**
     * Find out for each node the path node from which it is reached.
     *
     * @param longestPath Path from which the search starts.
     * @return Map from each node to its path node.
     */
    private Map findComponentRoots(List longestPath) {
        // keep track of each node's path node
        Map primaryPaths = new HashMap();
        
        // create a queue to fill up
        TSDNode[] scanNodes = new TSDNode[((TSGraph)graph).numberOfNodes()];
        
        // This is a breadth-first search from all path nodes at once. Each node is queued only
        // when first mapped, so the queue never exceeds the node count.
        int scanStart = 0;
        int scanEnd = 0;
        
        // use the already calculated primary path to start the scanning
        for (Iterator nodes = longestPath.iterator(); nodes.hasNext(); ) {
            TSDNode curNode = (TSDNode)nodes.next();
            primaryPaths.put(curNode, curNode);
            scanNodes[scanEnd++] = curNode;
        } // start the scan
        
        while (scanStart < scanEnd) {
            // absorb the node
            TSDNode scanNode = scanNodes[scanStart++];
            
            for (Iterator neighbors = getNeighbors(scanNode).iterator(); neighbors.hasNext(); ) {
                TSDNode neighbor = (TSDNode)neighbors.next();
                
                // repeat the trunk of the neighbor
                // add just once
                if (primaryPaths.get(neighbor) == null) {
                    // The neighbor inherits the scanned node's path node, not the scanned node
                    // itself, so a whole side tree maps to the same path node.
                    primaryPaths.put(neighbor, primaryPaths.get(scanNode));
                    scanNodes[scanEnd++] = neighbor;
                } // just once
            } // each neighbor
        } // scan all nodes
            
        return primaryPaths;
    } // findComponentRoots()
    
    /**
     * Reassign X coordinates so that nodes nearer their neighbors get
     * coordinates nearer their neighbors, so a connected node is more
     * likely to get a nearer X coordinate than a random one.
     */
    private void refineCenters() {
        
        // refine the positions for about 2 * log_2(number of nodes) rounds
        Map currentCenters = new HashMap();
        
        // For 16 nodes this gives 8 rounds. For 10 nodes it gives about 6.64, and the loop below
        // runs 7 times. A single node gives 0 rounds.
        double rounds = 2.0 * Math.log(((TSGraph)graph).numberOfNodes()) /
                        Math.log(2.0);
        
        for (int i = 0; i < rounds; i++) {
            // refine each node to local mean of neighbors' X position
            for (Iterator nodes = ((TSGraph)graph).nodes().iterator(); nodes.hasNext(); ) {
                TSDNode curNode = (TSDNode)nodes.next();
                // The node's own X is part of the mean, so the divisor is the neighbor count plus
                // one. X=0 with neighbors at 2 and 4 gives 2.
                double total = curNode.getLocalCenterX();
                
                for (Iterator neighbors = getNeighbors(curNode).iterator();
                      neighbors.hasNext(); ) {
                    TSDNode curNeighbor = (TSDNode)neighbors.next();
                    total += curNeighbor.getLocalCenterX();
                } // sum of all node center Xs
                
                // New means go into a map first, so every mean in a round uses the previous
                // round's positions.
                currentCenters.put(
                    curNode,
                    new Double(total / (double)(getNeighbors(curNode).size() + 1)));
            } // assign local means
            
            for (Iterator nodes = ((TSGraph)graph).nodes().iterator(); nodes.hasNext(); ) {
                TSDNode curNode = (TSDNode)nodes.next();
                curNode.setLocalCenter(
                    ((Double)currentCenters.get(curNode)).doubleValue(),
                    curNode.getLocalCenterY());
            } // move the nodes to their new X positions
            
            LayoutAlgorithm orderer = new ObstacleSortedSweep();
    
            ObstacleSortedInput input = new ObstacleSortedInput();
            input.setObstacles(((TSGraph)graph).nodes());
            // Each obstacle's extent is its vertical span, widened by 0.1 at both ends so spans
            // that exactly touch become overlapping.
            input.setIncludeTouching(false);
    
            input.setExtentProvider(
                new ObstacleExtentProvider() {
                    public double getStart(Object area) {
                        return ((TSDNode)area).getLocalBottom() - 0.1;  // extend by 0.1
                    } // get start of obstructed area
                    public double getEnd(Object area) {
                        return ((TSDNode)area).getLocalTop() + 0.1;     // extend by 0.1
                    } // get end of obstructed area
                });
                            
            input.setComparator(
                new Comparator() {
                    // Obstacles are ordered by their averaged X, and equal X values compare as 0.
                    public int compare(Object o1, Object o2) {
                        double x1 = ((TSDNode)o1).getLocalCenterX();
                        double x2 = ((TSDNode)o2).getLocalCenterX();
                        
                        if (x1 < x2) {
                            return -1;
                        } else if (x1 > x2) {
                            return 1;
                        } // comparison
                        
                        return 0;
                    } // compare()
                });    
            
            orderer.setContext(input);            
            
            orderer.execute();
    
            ObstacleGraphOutput output = (ObstacleGraphOutput)orderer.getResult();
            
            // sort the obstacles topologically to get their new order
            TopologicalSortAlgorithm topSorter = new TopologicalSortAlgorithm();
            
            // A topological order of the sweep's output graph gives the new left-to-right order of
            // the nodes.
            SimpleGraphData2 graphData = new SimpleGraphData2(output.getGraph());
            AcyclicOutputData topOutput = new AcyclicOutputData();
            
            topSorter.setInputData(graphData);
            topSorter.setOutputData(topOutput);
            topSorter.setDirected(true);
            
            topSorter.run();
    
            double currentPos = 0.0;
            
            // Consecutive integer positions remove overlaps and reset the spread before the next
            // round averages again.
            for (Iterator lines = topOutput.getNodeList().iterator();
                  lines.hasNext(); ) {
                TSDNode thisNode = (TSDNode)((ObstacleNode)lines.next()).getObstacle();
                thisNode.setLocalCenter(currentPos++, thisNode.getLocalCenterY());
            } // assign consecutive positions in sorted order
        } // rounds
    } // refineCenters()

    /**
     * Find all the neighbors for a node.
     */
    public List getNeighbors(TSDNode node) {
        // A node appears once per connecting edge. Parallel edges repeat a neighbor, a self loop
        // adds the node itself twice, and this weights both the degree counts and the averages.
        List neighbors = new LinkedList();
        
        // find all in edges
        for (Iterator edges = node.inEdges().iterator(); edges.hasNext(); ) {
            TSDEdge curEdge = (TSDEdge)edges.next();
            neighbors.add((TSDNode)curEdge.getSourceNode());
        } // check all edges
        
        // find all out edges
        for (Iterator edges = node.outEdges().iterator(); edges.hasNext(); ) {
            TSDEdge curEdge = (TSDEdge)edges.next();
            neighbors.add((TSDNode)curEdge.getTargetNode());
        } // check all edges
        
        return neighbors;
    } // getNeighbors()

} // class CenteredNodeOrdering
