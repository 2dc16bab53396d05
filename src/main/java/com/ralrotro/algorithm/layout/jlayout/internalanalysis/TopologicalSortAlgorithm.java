package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.algorithm.TSAlgorithmData;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;
import com.ralrotro.util.GraphObjectList;

import java.util.Iterator;

/**
 * Performs a topological sort on a directed acyclic graph by ordering the
 *  nodes based on the direction of
 *  the links. The output is the original (client) nodes ordered by
 *  parent/child relationships.
 *
 */

public class TopologicalSortAlgorithm extends GraphLayoutAlgorithm
{
    /**
     * Whether the sorted node list is filled; without it only the order numbers are set.
     */
    private boolean computeOrder = true;

    /**
     * Whether the input graph is declared acyclic, so the sort takes its order as complete.
     */
    private boolean acyclic;

    /**
     *  Sets whether the sorted node list is computed. It is by default;
     *  otherwise only the order numbers are set.
     */
    public void setComputeOrder(boolean computeOrder)
    {
        this.computeOrder = computeOrder;
    }

    /**
     *  Declares the input graph acyclic. The sort then reports its order as
     *  complete instead of testing it for a cycle.
     */
    public void setAcyclic(boolean acyclic)
    {
        this.acyclic = acyclic;
    }

    /**
     *  Checks the algorithm has been properly set up.
     */
    protected int checkData()
    {
        // 0 when both data objects are present, 1 without input, 3 without output. Input is
        // checked first.
        int value = 0;
        TSAlgorithmData input = getInputData();
        TSAlgorithmData output = getOutputData();

        if(input == null)
            value = 1;
        else if(output == null)
            value = 3;

        return value;
    }

    /**
     *  Resets the output data for all managed objects associated with this
     *  algorithm
     */
    protected void resetOutputData()
    {
        // Clears the previous result and reads acyclic until generateOutputData sets the real
        // value.
        AcyclicOutputData output = (AcyclicOutputData)getOutputData();
        TSGraph g = output.getGraph();
        output.getNodeList().clear();
        output.setAcyclic(true);
        TSNode node;
        Iterator j;
        if(g != null)
        {
            for(j = g.nodes().iterator(); j.hasNext();)
            {
                node = (TSNode)j.next();
                output.setOrderNumber(node, 0);
            }
        }
    }

    /**
     *  Parses through the input data to determine which objects are selected.
     */
    protected void parseInputData()
    {
    }

    /**
     *  Sorts the graph based on the direction of the links and returns the
     *  status of the sort state.
     */
    protected int algorithmBody()
    {
        TSGraph g = getGraph();

        // Add nodes with no incoming links to the nodeList
        GraphObjectList nodeList = new GraphObjectList();
        Iterator nodeIterator;
        SortedNodeData data = (SortedNodeData)getState();
        AcyclicOutputData output = (AcyclicOutputData)getOutputData();

        for(nodeIterator = g.nodes().iterator(); nodeIterator.hasNext();)
        {
            TSNode node1 = (TSNode)nodeIterator.next();
            // Each node's remaining in-degree is kept as its value in the state. A node is queued
            // once that value reaches 0.
            data.setValue(node1, node1.inDegree());

            if(node1.inDegree() == 0)
                nodeList.add(node1);
        }

        TSNode node = null;
        TSNode childNode = null;
        GraphObjectList sortedNodes = data.initFields();
        int count = 1;

        while(nodeList.size() > 0)
        {
            // Taking from the front makes the queue first in, first out, so ready nodes leave in
            // the order they became ready.
            node = (TSNode)nodeList.get(0);
            nodeList.remove(node);
            sortedNodes.add(node);
            // Order numbers start at 1. Nodes on a cycle, or reachable from one, never reach
            // in-degree 0 and keep 0. For example, with a->b, b->c, c->b only a is numbered.
            output.setOrderNumber(data.getOriginalNode(node), count++);

            for(Iterator e = node.outEdges().iterator(); e.hasNext();)
            {
                TSEdge edge = (TSEdge)e.next();
                childNode = edge.getTargetNode();
                // Parallel edges from the same source each decrement once, matching how inDegree
                // counted them.
                data.setValue(childNode, data.getValue(childNode) - 1);
                if(data.getValue(childNode) == 0)
                    nodeList.add(childNode);
            }
        }
        return data.getReturnCode();
    }

    /**
     *  Generates the topologically sorted node list.
     */
    protected void generateOutputData()
    {
        AcyclicOutputData output = (AcyclicOutputData)getOutputData();
        SortedNodeData data = (SortedNodeData)getState();   // used for temporary information
        TSGraph g = getGraph();

        output.setResult(data.getReturnCode());

        // Copy the temporary stored node order information into the output data. The isolated
        // nodes are back in the graph by now, but they were not sorted.
        int numberNodes = g.nodes().size() - data.getDisconnectedNodes().size();
        GraphObjectList nodeOrder = computeOrder ? (GraphObjectList)output.getNodeList() : new GraphObjectList();
        // All nodes are emitted only when there is no cycle. For example, 5 nodes with 4 emitted
        // means at least one stayed blocked.
        if(acyclic || data.initFields().size() == numberNodes)  // Acyclic condition
        {
            output.setAcyclic(true);
            for(Iterator i = data.initFields().iterator(); i.hasNext();)
            {
                TSNode node = (TSNode)i.next();
                nodeOrder.add(data.getOriginalNode(node));
            }
        }
        else                                         // Cyclic condition
        {
            output.setAcyclic(false);
            for(Iterator i = data.initFields().iterator(); i.hasNext();)
            {
                TSNode node = (TSNode)i.next();
                // In the cyclic case the numbers already assigned are cleared too, and the node
                // list stays empty.
                output.setOrderNumber(data.getOriginalNode(node), 0);
            }
        }

        if(output.isAcyclic())
        {
            // remaining nodes are numbered after all graph nodes
            int count = numberNodes;
            for(Iterator i = data.getDisconnectedNodes().iterator(); i.hasNext();)
            {
                TSNode node = (TSNode)i.next();
                nodeOrder.add(data.getOriginalNode(node));
                count++;
                output.setOrderNumber(data.getOriginalNode(node), count);
            }
        }
    }

    void collectSelfLoops()
    {
    }

    /**
     *  Creates state data for traversal sort analysis.
     */
    AlgorithmState createState()
    {
        // algorithmBody and generateOutputData both cast the state to SortedNodeData.
        return new SortedNodeData();
    }
}
