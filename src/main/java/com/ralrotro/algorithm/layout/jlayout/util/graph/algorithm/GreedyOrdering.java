package com.ralrotro.algorithm.layout.jlayout.util.graph.algorithm;

import com.ralrotro.algorithm.layout.jlayout.algorithms.GraphLayoutAlgorithm;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The GreedyOrdering algorithm orders the nodes of the graph greedily. It
 * takes sources first, then sinks, and otherwise the node with the largest
 * out-degree minus in-degree among those with no pending input edges, where
 * the input edges are given by the NodeListInput context.
 * <p>
 * For each ordered node, the out-edges to nodes not yet ordered are collected,
 * or the in-edges from nodes not yet ordered if the node was taken as a sink.
 * The collected edges are returned in a ListResult.
 */
public class GreedyOrdering extends GraphLayoutAlgorithm {
    
    // A set of the input edges
    // 

    private Set inputEdges;
    
    // in-degree of every node
    // 

    private Map inDegree;
     
    // out-degree of every node
    //	

    private Map outDegree;
    
    // # of pending incoming input edges for every node
    // 

    private Map pendingCount;
    
    
    // List sources and sinks
    // 

    private LinkedList sourceQueue;
    private LinkedList sinkQueue;
    
    // Array of lists for other nodes, accessed by
    // maxInDegree + outDegree - inDegree.
    

    private LinkedList[] buckets;
    
    // Maximum in-degree
    // 

    private int maxInDegree;
    
    // Current high bucket
    // 

    private int currentBucket;

    // The nodes already ordered
    //

    private Set orderedNodes;

    // Run algorithm
    // 

    protected void run() {

        // initialize must run first, because it reads the NodeListInput context and fills the
        // degree maps, queues and buckets.
        initialize();
        
        // Create a list for the collected edges
        // 

        List result = new LinkedList();
        
        // Order all nodes
        // 

        while (this.orderedNodes.size() < getGraph().numberOfNodes()) {

            TSNode node = null;
            int reverse = 0;
                        
            // Sources come before sinks, and both come before bucketed nodes. reverse is 1 for
            // sources and bucket nodes and 0 for sinks, and it selects which edges are collected.
            if (!this.sourceQueue.isEmpty()) {

                node = (TSNode)this.sourceQueue.removeFirst();
                reverse = 1;
                
            } else if (!this.sinkQueue.isEmpty()) {

                node = (TSNode)this.sinkQueue.removeFirst();

            } else {

                // currentBucket only moves down here. enqueueNode raises it when a higher bucket
                // receives a node.
                while (this.buckets[this.currentBucket].isEmpty())
                    --this.currentBucket; 

                // A node can sit in several queues and buckets at once, because enqueueNode adds
                // it again after each degree change. Copies in a bucket that no longer matches the
                // node's degrees are skipped here, and copies of ordered nodes by the check below.
                node = (TSNode)this.buckets[this.currentBucket].removeFirst();
                reverse = 1;                

                if (this.maxInDegree + getOutDegree(node) - getInDegree(node) != this.currentBucket)
                    continue;
                
            }

            // Make sure a node is ordered just once
            // 

            if (this.orderedNodes.contains(node))
                continue;
                        
            // Mark the node as ordered and update its neighbors
            // 

            removeNode(node);
            
            // Collect the out-edges to unordered nodes, or the in-edges
            // from unordered nodes if the node was taken as a sink
            // 

            if (reverse == 1) {

                // removeNode has already marked this node, so only edges to neighbors that are
                // still unordered are collected.
                for (Iterator i = node.outEdges().iterator(); i.hasNext(); ) {

                    TSEdge edge = (TSEdge)i.next();

                    if (!this.orderedNodes.contains(edge.getTargetNode()))
                        result.add(edge);
                    
                }

            } else {

                for (Iterator i = node.inEdges().iterator(); i.hasNext(); ) {

                    TSEdge edge = (TSEdge)i.next();

                    if (!this.orderedNodes.contains(edge.getSourceNode()))
                        result.add(edge);
                }

            }

        } // while

        // The result lists the collected edges in the order their nodes were taken.
        ListResult r = new ListResult();
        r.setList(result);
        setResult(r);

    } // run()

    /**
     * Initialize this algorithm before running greedy heuristics.
     */

    private void initialize() {

        // Get input edges
        // 
        
        this.inputEdges = new HashSet(((NodeListInput)getContext()).getList());
        
        // Compute degrees
        //	
        
        computeDegrees();
        
        // Initialize buckets
        // 

        initBuckets();
        
        // Set of nodes already ordered
        // 
        
        this.orderedNodes = new HashSet();
    }
    
    /**
     * Records the in-degree, out-degree and number of pending input edges of every node.
     */
    
    private void computeDegrees() {
                
        // Create data maps
        // 

        this.inDegree = new HashMap();
        this.outDegree = new HashMap();
        this.pendingCount = new HashMap();
        
        // Fill these up
        // 

        for (Iterator i = getGraph().nodes().iterator(); i.hasNext(); ) {

            TSNode node = (TSNode)i.next();
            // Degrees start from the graph and are decremented in these maps as neighbors are
            // ordered. The graph itself is not changed.
            setInDegree(node, node.inDegree());
            setOutDegree(node, node.outDegree()); 
            setPendingCount(node, 0);

        }

        // Compute # pending input edges
        // 

        for (Iterator i = this.inputEdges.iterator(); i.hasNext(); ) {

            TSEdge edge = (TSEdge)i.next();
            // Every element of the context list must be a TSEdge, and each one adds one pending
            // count to its target. Duplicates in the list collapse in the HashSet.
            setPendingCount(edge.getTargetNode(), getPendingCount(edge.getTargetNode()) + 1);

        }

    }

    private void initBuckets() {
                
        // Initialize source and sink queues
        // 

        this.sourceQueue = new LinkedList();
        this.sinkQueue = new LinkedList();
        
        
        int maxOutDegree = 0;
        int maxInDegree = 0;

        // Find maximum in and out degree
        // 

        for (Iterator i = getGraph().nodes().iterator(); i.hasNext(); ) {

            TSNode node = (TSNode)i.next();

            if (node.outDegree() > maxOutDegree)
                maxOutDegree = node.outDegree();

            if (node.inDegree() > maxInDegree)
                maxInDegree = node.inDegree();

        }

        // Allocate memory and initialize structure
        // 

        this.buckets = new LinkedList[maxOutDegree + maxInDegree];
        
        // The bucket index is maxInDegree + out - in. Bucketed nodes have in and out of at least
        // 1, so indexes run from 1 to maxOutDegree + maxInDegree - 1. For example, maxIn 3 and
        // maxOut 2 give 5 buckets and use indexes 1 to 4.
        for (int i = 0; i < maxOutDegree + maxInDegree; ++i)
            this.buckets[i] = new LinkedList();
                
        // The maximum in-degree offsets the bucket index
        // (see enqueueNode())
        // 

        this.maxInDegree = maxInDegree;
        // This starts at the top bucket, and run() walks it down past empty buckets.
        this.currentBucket = maxOutDegree + maxInDegree - 1;
        
        // Put in nodes
        // 

        for (Iterator i = getGraph().nodes().iterator(); i.hasNext(); ) {

            TSNode node = (TSNode)i.next();
            // Sources and sinks go to their queues. Nodes with pending input edges go nowhere
            // until removeNode brings their pending count to 0 and enqueues them again.
            enqueueNode(node);

        }
                      
    }

    /**
     * 
     * @param node node to set the in-degree of
     * @param inDegree new in-degree
     */

    private void setInDegree(TSNode node, int inDegree) {

        this.inDegree.put(node, new Integer(inDegree));

    }

    /**
     * 
     * @param node Node to determine the degree of  
     * @return the integer in-degree of the given node.
     */
    
    private int getInDegree(TSNode node) {

        return ((Integer)this.inDegree.get(node)).intValue();

    }

    /**
     * 
     * @param node node to set the out-degree of
     * @param outDegree new out-degree
     */
    
    private void setOutDegree(TSNode node, int outDegree) {

        this.outDegree.put(node, new Integer(outDegree));

    }

    /**
     * 
     * @param node
     * @return the integer out-degree of the given node
     */
    
    private int getOutDegree(TSNode node) {

        return ((Integer)this.outDegree.get(node)).intValue();

    }

    /**
     * 
     * @param node  node to set the count of 
     * @param pendingCount number of pending input edges
     */

    private void setPendingCount(TSNode node, int pendingCount) {

        this.pendingCount.put(node, new Integer(pendingCount));

    }

    /**
     * 
     * @param node Node to determine the count of
     * @return the number of pending input edges of the given node
     */
    private int getPendingCount(TSNode node) {

        return ((Integer)this.pendingCount.get(node)).intValue();

    }

    /**
     * Puts the node into the source queue if it has no in-edges left, into the
     * sink queue if it has no out-edges left, or else into its bucket if it has
     * no pending input edges. Raises currentBucket when needed.
     * 
     * @param node  the node to enqueue 
     */
    
    private void enqueueNode(TSNode node) {

        int indegree = getInDegree(node);
        int outdegree = getOutDegree(node);

        // The checks run in order, so a node with neither in-edges nor out-edges counts as a
        // source.
        if (indegree == 0) {

            this.sourceQueue.add(node);

        } else if (outdegree == 0) {

            this.sinkQueue.add(node);

        } else if (getPendingCount(node) == 0) {

            int bucket = this.maxInDegree + outdegree - indegree;

            this.buckets[bucket].add(node);

            // Raising currentBucket lets the next bucket pick reach this node.
            if (bucket > this.currentBucket)
                this.currentBucket = bucket;

        }

    }

    /**
     * Marks a node as ordered and updates its unordered neighbors.
     * 
     * @param node
     */

    private void removeNode(TSNode node) {
                
        // The node is marked first, so its self-loops are skipped below, since their other end is
        // this node.
        this.orderedNodes.add(node);
        
        // Go through all the out-edges
        // 

        for (Iterator i = node.outEdges().iterator(); i.hasNext(); ) {

            TSEdge edge = (TSEdge)i.next();
            TSNode target = edge.getTargetNode();

            // If the target node is not yet ordered,
            // then update the node 
            // 

            if (!this.orderedNodes.contains(target)) {

                setInDegree(target, getInDegree(target) - 1);

                // Only input edges lower the pending count, matching how computeDegrees raised it.
                if (this.inputEdges.contains(edge))
                    setPendingCount(target, getPendingCount(target) - 1);

                // Update the queue. 
                // 

                enqueueNode(target);

            }

        }

        // Go through all the in-edges
        // 

        for (Iterator i = node.inEdges().iterator(); i.hasNext(); ) {

            TSEdge edge = (TSEdge)i.next();
            TSNode source = edge.getSourceNode();

            if (!this.orderedNodes.contains(source)) {

                // A source neighbor loses an out-edge and is requeued. Its pending count is
                // unchanged, because that count tracks in-edges only.
                setOutDegree(source, getOutDegree(source) - 1);
                enqueueNode(source);

            }
            
        } // for each in-edge

    } // removeNode()

} // end of class
