package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.algorithm.TSAlgorithmData;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graph.TSNode;
import com.ralrotro.util.GraphObjectList;

import java.util.Iterator;

/**
 * Performs a depth-first traversal on a graph and classifies edges into the
 *  following basic lexical types:
 *  <UL>
 *  <LI><strong>Tree:</strong> A link where the parent is the source node of the
 *    edge.</li>
 *  <LI><strong>Forward:</strong> A link where the source node has a lower
 *    order number than the target node.</li>
 *  <LI><strong>Cross:</strong> A link where the source node has a higher
 *    order number and a lower completion number than the target node.</li>
 *  <LI><strong>Back:</strong> A link where the source node has neither a lower
 *    order number nor a lower completion number than the target node.</li>
 *  </ul>
 *
 *
 */

public class DfsEdgeClassifier extends EdgeTraversalAlgorithm
{
    public DfsEdgeClassifier()
    {
        createReverseEdges();
    }

    private void createReverseEdges()
    {
    }

    /**
     *  Check the algorithm has been properly set up.
     */
    protected int checkData()
    {
        // 0 when usable, 1 without input, 3 without output, and 5 when the start node is in
        // another graph or is not owned. A null start node is accepted.
        int status = 0;
        TSAlgorithmData input = getInputData();
        TSAlgorithmData output = getOutputData();

        if(input == null)
            status = 1;
        else if(output == null)
            status = 3;
        else        // input and output is valid, ensure the start node
        {           // is valid
            TSNode startNode = ((LayoutInputData)input).getStartNode();

            if(startNode != null)
            {
                if((startNode.getOwnerGraph() != ((LayoutInputData) input).getGraph()) || !((TSGraphObject)startNode).isOwned())
                    status = 5;
            }
        }

        return status;
    }

    /**
     *  Reset the output data for all managed objects associated with this
     *  algorithm.
     */
    protected void resetOutputData()
    {
        // Every node and edge is reset to 0 or null before a run, so anything not reached keeps
        // those values.
        TraversalOutputData output = (TraversalOutputData)getOutputData();
        TSGraph g = output.getGraph();

        output.getNodeList().clear();

        if(g != null)
        {
            for(Iterator j = g.nodes().iterator(); j.hasNext();)
            {
                TSNode n = (TSNode)j.next();
                output.setOrderNumber(n, 0);
                output.setVisitCount(n, 0);
                output.setParentNode(n, null);
            }

            for(Iterator e = g.edges().iterator(); e.hasNext();)
                output.setEdgeType((TSEdge)e.next(), 0);
        }
    }

    /**
     *  Transfers the start node, the direction mode and the per-edge
     *  direction flags from the input data to the traversal state.
     */
    protected void parseInputData()
    {
        LayoutInputData input = (LayoutInputData)getInputData();
        ComponentData state = (ComponentData)getState();      // Traversal sort data
        TSNode startNode;

        if(input.getStartNode() != null)
        {
            // Determine the correct start node
            startNode = state.getCopyNode(input.getStartNode());
            state.setStartNode(startNode);
        }

        // Determine whether the input graph is to be treated as directed
        // or undirected.
        state.setDirected(!input.isUndirected());

        // Set up reverse flags
        for(Iterator edgeIterator = state.getGraph().edges().iterator(); edgeIterator.hasNext();)
        {
            TSEdge edge = (TSEdge) edgeIterator.next();
            // The flag is set only for edges not marked in the input. It later decides whether a
            // type 2 result is kept.
            state.setReverseAdded(edge, !input.isEdgeMarked(state.getOriginalEdge(edge)));
        }
    }

    /**
     *  Copies the DFS order numbers, completion numbers and parent nodes into
     *  the output data and classifies the edges of the underlying work graph
     *  in the output data's edge types.
     */
    protected void generateOutputData()
    {
        ComponentData state = (ComponentData)getState();      // Traversal sort data
        TSNode originalNode, parentNode, origParent = null;
        TSEdge originalEdge, parallelEdge;
        LayoutInputData input = (LayoutInputData)getInputData();
        TraversalOutputData output = (TraversalOutputData)getOutputData();

        // Set the output data.

        output.setResult(state.getReturnCode());

        // Visited nodes are copied in the order the state recorded them, and their self-loops are
        // typed 3 at once.
        for(Iterator dfsIterator = state.getVisitedNodes().iterator(); dfsIterator.hasNext();)
        {
            TSNode visitedNode = (TSNode)dfsIterator.next();
            originalNode = state.getOriginalNode(visitedNode);
            parentNode = state.getParentNode(visitedNode);
            origParent = null;

            if(parentNode != null)
                origParent = state.getOriginalNode(parentNode);

            //  Copy the dfs order and completion numbers and parentNodes into the
            //  output data.

            output.getNodeList().add(originalNode);
            // The output's visit count holds the completion number.
            output.setOrderNumber(originalNode, state.getOrderNumber(visitedNode));
            output.setVisitCount(originalNode, state.getCompletionNumber(visitedNode));
            output.setParentNode(originalNode, origParent);

            for(Iterator loopIt = state.getSelfLoops(visitedNode).iterator(); loopIt.hasNext();)
            {
                TSEdge loopEdge = (TSEdge)loopIt.next();
                output.setEdgeType(state.getOriginalEdge(loopEdge), 3);
            }
        }

        // Whether the traversal followed the graph direction.
        boolean originalDirection = state.isDirected();
        int type;
        boolean loop;

        for(Iterator traversalIterator = state.getTraversedEdges().iterator(); traversalIterator.hasNext();)
        {
            TSEdge traversedEdge = (TSEdge)traversalIterator.next();
            originalEdge = state.getOriginalEdge(traversedEdge);

            // Type 1 when the target's parent is the edge's source.
            if(state.getParentNode(traversedEdge.getTargetNode()) == traversedEdge.getSourceNode())
            {
                type = 1;
            }
            else
            {
                int order1 = state.getOrderNumber(traversedEdge.getSourceNode());
                int order2 = state.getOrderNumber(traversedEdge.getTargetNode());
                loop = state.getCompletionNumber(traversedEdge.getSourceNode()) < state.getCompletionNumber(traversedEdge.getTargetNode());
                // Otherwise the type is 2 if the source was ordered first, 3 if it completed
                // first, and 4 if neither. For example, orders 4 and 2 with completions 1 and 3
                // give 3.
                type = ((order1 < order2) ? 2 : (loop ? 3 : 4));
            }

            // Type 2 survives only in directed mode for edges with the reverse-added flag. In
            // undirected mode, or for marked edges, it becomes 3.
            if(!(originalDirection && state.isReverseAdded(traversedEdge)) && (type == 2))
            {
                type = 3;
            }

            // tree edges are not overwritten.
            if(output.getEdgeType(originalEdge) != 1)
            {
                // All types start at 0 after reset, so this only protects a type 1 already written
                // to the same original edge.
                output.setEdgeType(originalEdge, type);
            }

            // mark all parallels
            TSEdge parallelProxy;
            int parallelType;
            for(Iterator parallelIterator = state.getParallelEdges(traversedEdge).iterator(); parallelIterator.hasNext();)
            {

                parallelProxy = (TSEdge) parallelIterator.next();
                parallelEdge = state.getOriginalEdge(parallelProxy);

                // Parallels of a type 4 edge are also 4. Otherwise they get 2 or 3 by order
                // number, or 3 when not followed in direction. They never get 1.
                if(type == 4)
                {
                    parallelType = 4;
                }
                else if(originalDirection && state.isReverseAdded(parallelProxy))
                {
                    int order1 = state.getOrderNumber(parallelProxy.getSourceNode());
                    int order2 = state.getOrderNumber(parallelProxy.getTargetNode());
                    parallelType = (order1 < order2) ? 2 : 3;
                }
                else
                {
                    parallelType = 3;
                }

                // tree edges are not overwritten.
                if(output.getEdgeType(parallelEdge) != 1)
                {
                    output.setEdgeType(parallelEdge, parallelType);
                }
            }
        }

        // With a start node, self-loops are typed only for that node. Without one, they are typed
        // for every disconnected node.
        TSNode startNode = input.getStartNode();

        for(Iterator disconnectDfsIterator = state.getDisconnectedNodes().iterator(); disconnectDfsIterator.hasNext();)
        {
            TSNode disconnectedDfsNode = (TSNode)disconnectDfsIterator.next();

            //If a start node was designated then only traverse self-loops for it
            if(startNode == null || startNode == state.getOriginalNode(disconnectedDfsNode))
            {
                //Traverse self-loops

                for(Iterator disconnectedDfsIterator = state.getSelfLoops(((TSNode)disconnectedDfsNode)).iterator(); disconnectedDfsIterator.hasNext();)
                {
                    // The loop edge belongs to the state and is mapped to its original before
                    // typing.
                    originalEdge = (TSEdge)disconnectedDfsIterator.next();
                    output.setEdgeType(state.getOriginalEdge(originalEdge), 3);
                }
            }
        }
    }

    /**
     *  Increments the fired count of the entered node.
     */
    void onNodeEntered(TSNode entryNode, TSEdge searchEdge)
    {
        super.onNodeEntered(entryNode, searchEdge);

        ComponentData state = (ComponentData)getState();   // Traversal sort data

        // Counts entries into the node; nextEdge compares this with the out-degree to decide
        // completion.
        state.setFiredNumber(entryNode, state.getFiredNumber(entryNode) + 1);
    }

    /**
     *  Visits a node. On the first visit, its untraversed out-edges are added
     *  to the candidate list; if there are none, the node gets its completion
     *  number.
     */
    void visitNode(TSNode n, TSEdge searchEdge)
    {
        super.visitNode(n, searchEdge);

        TSEdge e;
        SearchStateData state = (ComponentData)getState();

        TSNode parent = null;
        if(searchEdge != null)
            parent = searchEdge.getSourceNode();

        // A counter of 0 marks the first visit, and only then are out-edges queued.
        int count = state.getCounter(n);
        boolean unVisited = false;

        if(count == 0)
        {
            // Add edges to be traversed to the candidate list

            for(Iterator nodeIterator = n.outEdges().iterator(); nodeIterator.hasNext();)
            {
                e = (TSEdge)nodeIterator.next();

                // Check if an edge has been visisted before it is added to the candidate list

                if(!state.isTraversed(e))
                {
                    // Inserting at index 0 puts this node's edges ahead of older candidates, which
                    // gives the depth-first order.
                    state.getEdgeQueue().add(0, e);
                   unVisited = true;
                }
            }

            if(!unVisited)
            {
                // A node with no untraversed out-edges completes at once.
                assignNodeOrder(n, parent);
            }
        }

        // Incremented on every visit, so later visits skip the edge scan.
        state.setCounter(n, count + 1);
    }

    /**
     *  Creates dfs traversal state.
     */
    AlgorithmState createState()
    {
        return new ComponentData();
    }

    /**
     * Skips candidates already traversed, completing their source when it qualifies. Returns the
     * first untraversed edge, or null when none is left.
     */
    TSEdge nextEdge()
    {
        ComponentData state = (ComponentData)getState();
        GraphObjectList edgeList = state.getEdgeQueue();
        boolean tested = true;
        TSEdge testEdge = null;

        do
        {
            testEdge = super.nextEdge();

            if(testEdge == null)
            {
                tested = false;
            }
            else if(state.isTraversed(testEdge))
            {
                 TSNode testNode = testEdge.getSourceNode();

                TSNode testParent = state.getParentNode(testNode);

                // The source completes once its fired count reaches its out-degree.
                if(state.getFiredNumber(testNode) == testNode.outDegree())
                {
                    assignNodeOrder(testNode, testParent);
                }

                // Removing index 0 relies on super.nextEdge having returned the front entry.
                edgeList.remove(0);
            }
            else
            {
                tested = false;
            }
        }
        while(tested);

        return testEdge;
    }

    /**
     *  A template method that orders a node when fired edges equals the node's
     *  out-degree.
     */
    void assignNodeOrder(TSNode node, TSNode parent)
    {
        ComponentData state = (ComponentData)getState();

        // Completion numbers come from one shared counter, so they rise in the order nodes finish.
        // The parent argument is not used.
        state.setCompletionNumber(node, state.getNextCompNumber());
        state.setNextCompNumber(state.getNextCompNumber() + 1);
    }
}
