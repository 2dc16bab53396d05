package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.algorithm.TSAlgorithmData;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;
import com.ralrotro.util.GraphObjectList;

import java.util.List;
import java.util.TreeSet;

/**
 * Implements Prim's minimum spanning tree algorithm.
 * 
 * <p>
 * 
 * A spanning tree of a connected undirected graph G =(V,E) is a subgraph of G
 * whose node-set is the same as V and which is a tree, for which there exists
 * at least one path from any given node to any other using the set of edges in
 * the subgraph. A minimum spanning tree (mst) is a spanning tree for which the
 * sum of the costs (for example, weights or distances) on the edges is as small
 * as possible.
 * 
 * <p>
 * 
 * This algorithm finds the mst of an edge-weighted undirected connected graph.
 * It is based on Prim's algorithm.
 * 
 * <p>
 * 
 * This algorithm determines the edges on the minimum spanning tree of an input
 * graph. Other edges may be ignored by this algorithm.
 * 
 * @stereotype algorithm
 */
public class MinimumSpanningTreeAlgorithm extends GraphLayoutAlgorithm
{
    /**
     * Constructor of default analysis object.
     * 
     */
    public MinimumSpanningTreeAlgorithm()
    {
        super();
        initialize2();
    }
    
    
    
    
    /**
     * Initializes the algorithm and various parameters.
     * 
     */
    private void initialize2()
    {
	    // Do nothing.
	}
    


    /**
     * Checks the input data of the algorithm in a most fundamental way.
     * 
     * @return  0 if the data is present, 1 if the input data is missing,
     *          3 if the output data is missing.
     */
    protected int checkData()
    {
        // Input is checked before output, so when both are missing the code is 1, not 3. No other
        // value is returned here.
        int returnCode = 0;
        
        TSAlgorithmData inputData = getInputData();
        TSAlgorithmData outputData = getOutputData();
        
        if (inputData == null)
        {
            returnCode = 1;
            
        }
        else if (outputData == null)
        {
            returnCode = 3;
            
        }
        return returnCode;
    }

    
    
    /**
     * Marks all edges as non-tree edges and resets the edge list in the
     * output data.
     * 
     */
    protected void resetOutputData()
    {
        // The cast needs the output data to be a TreeOutputData; any other type fails with a
        // ClassCastException.
        TreeOutputData outputData = (TreeOutputData)getOutputData();
        TSGraph graph = outputData.getGraph();
        
        // The tree edge list is emptied and the cost zeroed even when the output has no graph.
        outputData.reset().clear();
        outputData.setCost(0);
        
        if (graph != null)
        {
            // Mark all edges as non-tree edges.
            List edges = graph.edges();
            // Every edge starts as a non-tree edge, so afterwards only edges marked by
            // generateOutputData read as tree edges.
            for (TSEdge edge : (List<TSEdge>)edges)
            {
                outputData.setTreeEdge(edge, false);
            }
        }
    }
    

    
    /**
     * Parses the input data of this algorithm. Sets cost of edges.
     * 
     */
    protected void parseInputData()
    {
        EdgeCostData inputData = (EdgeCostData)getInputData();
        
        PartialTreeData state = (PartialTreeData)getState();
        
        TSGraph graph = getGraph();
        
        // Set the cost of the edges.
        List edges = graph.edges();
        for (TSEdge edge : (List<TSEdge>)edges)
        {
            // The cost is read from the edge this working edge maps back to, and stored on the
            // working edge, which is the cost the relaxation steps compare.
            TSEdge originalEdge = state.getOriginalEdge(edge);
            int cost = inputData.getCost(originalEdge);
            state.setEdgeCost(edge, cost);
        }
    }

    
    
    /**
     * Implements the procedure to find the minimum spanning tree of the input
     * graph.
     * 
     * @return the return code stored in the algorithm state.
     */
    protected int algorithmBody()
    {
        TSGraph graph = getGraph();
        PartialTreeData state = (PartialTreeData)getState();
        
        // An empty graph skips the search: no edge is counted and the state's return code comes
        // back unchanged.
        int numOfNodes = graph.numberOfNodes();
        
        // If graph is not empty.
        if (numOfNodes > 0)
        {
            // Get the TreeSet of nodes on the partial tree.
            TreeSet<TSNode> partialTreeNodes = state.initFields();
            
            // Add v'\in V arbitrarily to the container Q and set
            // cost(v')=0.
            TSNode vPrime = (TSNode)graph.nodes().get(0);
            // The start node is the first one in the node list. Its cost is set to 0 after
            // insertion, which keeps the set ordered only while it holds no other node.
            partialTreeNodes.add(vPrime);
            state.setTouched(vPrime, true);
            state.setCost(vPrime, 0);
            
            while (partialTreeNodes.size() > 0)
            {
                // Remove a node v with minimum cost (that is,
                // the first node) from Q.
                TSNode v = partialTreeNodes.first();
                // v leaves the set while its cost is still the one the set was ordered by, because
                // the comparator reads costs live.
                partialTreeNodes.remove(v);
                
                // Get the parent edge of v specified by the
                // minimum spanning tree.
                TSEdge edge = state.getParentEdge(v);
                
                // Mark v as touched and and add the edge
                // specified by pi(v) into edges on
                // minimum spanning tree.
                state.setTouched(v, true);
                // Only the start node has no parent edge here, since nodes enter the set only
                // through relaxation, which always sets one. Each other removal adds one tree
                // edge, so a full tree over n nodes counts n - 1.
                if (edge != null)
                {
                    state.setTreeEdge(edge, true);
                    state.setEdgeCounter(state.getEdgeCounter() + 1);
                }
                
                // Update each untouched node w in Q by
                // relaxation: if the current cost of the
                // node w is greater than the edge length
                // of the edge e(v,w), then decrease
                // cost(w) to e(v,w), update pi(w)=v and
                // reinsert w into the queue.
                
                // Traverse the in-edges of v.
                List edges = v.inEdges();
                // Both in-edges and out-edges are walked, so edge direction is ignored. A
                // self-loop leads back to v, which is already touched, and is skipped.
                for (TSEdge inEdge : (List<TSEdge>)edges)
                {
                    // Get the source node of the edge.
                    TSNode u = inEdge.getSourceNode();
                    
                    // If the node is untouched, check if the
                    // cost has to be updated.
                    if (!state.isTouched(u))
                    {
                        // Strict comparison: of several equal-cost edges to u, the first one seen
                        // stays as u's parent.
                        if (state.getCost(u) > state.getEdgeCost(inEdge))
                        {
                            // If the cost is not infinity, remove the
                            // node from the queue first.
                            if (state.getCost(u) < Integer.MAX_VALUE)
                            {
                                // A cost of Integer.MAX_VALUE means u was never queued. A queued
                                // node must leave the set before its cost changes, or the set,
                                // ordered by cost, can no longer find it.
                                partialTreeNodes.remove(u);
                            }
                            
                            // Cost has to be updated, now reinsert
                            // the node in the queue.
                            state.setCost(u, state.getEdgeCost(inEdge));
                            state.setParentEdge(u, inEdge);

                            // Insert or (re-insert) the node into
                            // the partial tree.
                            partialTreeNodes.add(u);
                        }
                    }
                }
                
                // Traverse the out-edges of v.
                edges = v.outEdges();
                for (TSEdge outEdge : (List<TSEdge>)edges)
                {
                    // Get the target node of the edge.
                    TSNode u = outEdge.getTargetNode();
                    
                    // If the node is untouched, check if the
                    // cost has to be updated.
                    if (!state.isTouched(u))
                    {
                        if (state.getCost(u) > state.getEdgeCost(outEdge))
                        {
                            // If the cost is not infinity, remove the
                            // node from the queue first.
                            if (state.getCost(u) < Integer.MAX_VALUE)
                            {
                                // Same rule as for in-edges: remove before changing the cost, and
                                // add back after.
                                partialTreeNodes.remove(u);
                            }
                            
                            // Cost has to be updated, now reinsert
                            // the node in the queue.
                            state.setCost(u, state.getEdgeCost(outEdge));
                            state.setParentEdge(u, outEdge);
                            
                            // Insert or (re-insert) the node into
                            // the partial tree.
                            partialTreeNodes.add(u);
                        }
                    }
                }
            }
        }
        
        return state.getReturnCode();
    }



    /**
     * Marks, on the output data, each edge that is specified by the
     * minimum spanning tree.
     * 
     */
    protected void generateOutputData()
    {
        TreeOutputData outputData = (TreeOutputData)getOutputData();
        
        PartialTreeData state = (PartialTreeData)getState();
        
        TSGraph graph = getGraph();
        
        // Reset the cost of the minimum spanning tree.
        int cost = 0;
        // The output cost is first set to zero; it is replaced only when a full tree was
        // found.
        outputData.setCost(cost);
        
        // Get the list of tree edges.
        GraphObjectList edgeList = (GraphObjectList)outputData.reset();
        
        // Get the number of nodes in the original graph.
        int numOfNodes = graph.numberOfNodes();

        // Check if the number of edges found match the expected number.
        if (state.getEdgeCounter() == numOfNodes - 1)
        {
            // Traverse the list of input graph edges and mark the edges
            // that are on the minimum spanning tree.
            List edges = graph.edges();
            // Reached only when the edge counter equals n - 1, that is, when every node was
            // reached; for 5 nodes, 4 tree edges. A graph in several components leaves the edge
            // list untouched.
            for (TSEdge edge : (List<TSEdge>)edges)
            {
                // Mark the original edge if this edge is part of
                // the minimum spanning tree.
                if (state.isTreeEdge(edge))
                {
                    // The list is not cleared here; edges are appended after whatever it already
                    // holds. The list and the tree flag both use the edge mapped back by
                    // getOriginalEdge.
                    edgeList.add(state.getOriginalEdge(edge));
    
                    // Add the weight of the edge to the cost.
                    cost += state.getEdgeCost(edge);
                    
                    // Mark the edge as a tree edge.
                    outputData.setTreeEdge(state.getOriginalEdge(edge), true);
                }
            }
    
            // Set the cost of the minimum spanning tree.
            outputData.setCost(cost);
        }
    }


    /**
     * Modifies the graph before further computations by collecting
     * self-loops and parallel edges.
     */
    void prepareGraph()
    {
        collectSelfLoops();
        collectParallelEdges();
    }

    /**
     * Uses the costs of the stored edges to accommodate the parallel edges
     * present in a directed graph. Among all edges connecting the two end
     * nodes of the given edge, in either direction, the one with the lowest
     * cost is returned.
     * @param edge  The edge between two nodes.
     * @return The edge of lowest cost between the two nodes, or the given
     * edge if none has a lower cost.
     */
    TSEdge getReverseEdge(TSEdge edge)
    {
        PartialTreeData state = (PartialTreeData)getState();
        // The given edge is one of the source's out-edges, so it is checked too; starting minCost
        // at Integer.MAX_VALUE lets the first matching edge take the place.
        TSEdge extremeEdge = edge;
        int minCost = Integer.MAX_VALUE;
        TSNode src =  edge.getSourceNode();
        TSNode trg = edge.getTargetNode();
        List edges = src.outEdges();
        for (TSEdge e : (List<TSEdge>)edges) 
        {
            if (e.getTargetNode() == trg)
            {
                // Strict comparison keeps the first of several equal-cost edges. Example:
                // out-edges a->b of cost 4 and 2, and an in-edge b->a of cost 2, give the a->b
                // edge of cost 2, because out-edges are checked first.
                if(state.getEdgeCost(e) < minCost)
                {
                    extremeEdge = e;
                    minCost = state.getEdgeCost(e);
                }                
            }
        }
        edges = src.inEdges();
        for (TSEdge e : (List<TSEdge>)edges) 
        {
            // Edges running from the target back to the source count as the same pair of nodes.
            if (e.getSourceNode() == trg)
            {
                if(state.getEdgeCost(e) < minCost)
                {
                    extremeEdge = e;
                    minCost = state.getEdgeCost(e);
                }                
            }
        }
        return extremeEdge;
    }


    /**
     * Tells whether reverse edges should be added.
     * @return false, as reverse edges are not used by this algorithm.
     */
    boolean shouldAddReverseEdges()
    {
        // algorithmBody walks both in-edges and out-edges, so no reversed copies are needed to
        // treat edges as undirected.
        return false;
    }

   
   /**
    * Create a new PartialTreeData state for the algorithm.
    * @return new instance of <code>PartialTreeData</code>
    */
    AlgorithmState createState()
    {
        // getState results are cast to PartialTreeData throughout this class, and those casts
        // depend on this type.
        return new PartialTreeData();
    }
}
