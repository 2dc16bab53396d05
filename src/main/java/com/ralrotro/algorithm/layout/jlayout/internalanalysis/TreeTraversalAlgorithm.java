package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.algorithm.TSAlgorithmData;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graph.TSNode;
import com.ralrotro.util.ObjectList;

import java.util.Iterator;
import java.util.List;

/**
 *  This algorithm traverses the graph along its edges.
 */
public class TreeTraversalAlgorithm
    extends EdgeTraversalAlgorithm  {

    /**
     * Constructs the tree traversal algorithm.
     * The data objects must be set before the algorithm can run.
     */
    public TreeTraversalAlgorithm()
    {
        super();
        createReverseEdges();
    }

    private void createReverseEdges(
    )
    {
    }


    
    /**
     * Checks the input and output data of the algorithm.
     *
     * @return 0 if the data is valid;
     *         1 if the input data is not assigned;
     *         3 if the output data is not assigned;
     *         5 if the start node is not an owned node of the input graph.
     */
    protected int checkData()
    {
        int errCode = 0;
        TSAlgorithmData data = getInputData();

        if (data == null)
        {
            errCode = 1;
        }
        else
        {
            data = getOutputData();

            if (data == null)
            {
                errCode = 3;
            }
            else
            {
                TSNode node =
                    ((SearchGraphData)getInputData()).getStartNode();

                // A null start node is allowed and skips this check.
                if ( node != null)
                {
                    // The start node must belong to the input graph and be owned; otherwise code 5
                    // is returned.
                    if (node.getOwnerGraph() != ((SearchGraphData)getInputData()).getGraph() ||
                        ((TSGraphObject)node).isOwned() == false)
                    {
                        errCode = 5;
                    }
                } // check start node
            } // check input data
        } // check output data

        return errCode;
    }


    /**
     * Initializes the output data object before the algorithm runs.
     */
    protected void resetOutputData()
    {
        NodeListData data =
            (NodeListData)getOutputData();
        TSGraph graph = data.getGraph();
        List nodeList = (List)data.getNodeList();

        // clear the list
        nodeList.clear();

        // initialize node data
        if (graph != null)
        {
            for (Iterator i = ((TSGraph)graph).nodes().iterator();
                i.hasNext(); )
            {
                TSNode node = (TSNode)i.next();

                data.setNodeValue(node, 0);
            } // iterate nodes
        }
    }


    /**
     * Takes the working data and writes it to the output data.
     * Called when the algorithm runs to completion.
     */
    protected void generateOutputData()
    {
        TSNode node;

        SearchStateData state = (SearchStateData)getState();
        NodeListData data =
            (NodeListData)getOutputData();

        // Output values are keyed by the input nodes, so the output graph is the input graph.
        data.setGraph(state.getGraph2());

        ObjectList nodeList = (ObjectList)data.getNodeList();

        // go through the visited nodes of the traverser
        for (Iterator j = state.getVisitedNodes().iterator();
            j.hasNext(); )
        {
            node = (TSNode)j.next();

            TSNode original = state.getOriginalNode(node);

            nodeList.add(original);

            // The stored value is the order number of the working node.
            data.setNodeValue(original,
                state.getOrderNumber(node));
        } // for all visited nodes
    }


    /**
     * Copies the input data to the working data.
     */
    protected void parseInputData()
    {
        SearchGraphData input =
            (SearchGraphData)getInputData();
        SearchStateData state = (SearchStateData)getState();

        if (input.getStartNode() != null)
        {
            state.setStartNode(state.getCopyNode(input.getStartNode()));
        }

        // The state is directed unless the input is marked undirected.
        state.setDirected(input.isUndirected() == false);

        for (Iterator j = getGraph().edges().iterator();
            j.hasNext(); )
        {
            TSEdge edge = (TSEdge)j.next();

            // Marking is inverted: an edge marked in the input is unmarked in the state. The input
            // is queried through the original of the copy edge.
            state.setReverseAdded(edge, input.isEdgeMarked(state.getOriginalEdge(edge)) == false);
        }
    }
    
    /**
     * This method is invoked when an edge is being transversed.
     *
     * @param node Node being traversed upon.
     * @param edge Edge being traversed.
     */
    void visitNode(TSNode node, TSEdge edge)
    {
        super.visitNode(node, edge);
        
        SearchStateData state = (SearchStateData)getState();
        
        int counter = state.getCounter(node);
    
        // Out edges are queued only on a node's first visit. Edges already traversed are left out.
        if (counter == 0)
        {
            for (Iterator i = node.outEdges().iterator(); i.hasNext(); )
            {
                TSEdge dupEdge = (TSEdge)i.next();
            
                if (state.isTraversed(dupEdge) == false)
                {
                    state.getEdgeQueue().add(dupEdge);
                } // queue the out edge
            } // for
        
        }

        state.setCounter(node, counter + 1);    
    }


    /**
     * Gets the next edge from the superclass and, if there is one,
     * removes the first edge from the list of candidate edges.
     *
     * @return Next edge selected for processing.
     *    <code>null</code>, if no candidate edge remains.
     */
    TSEdge nextEdge() 
    {
        SearchStateData state = (SearchStateData)getState();
        
        ObjectList candidateEdges = state.getEdgeQueue();
        
        TSEdge candidateEdge = super.nextEdge();
        
        if (candidateEdge != null)
        {
            // One candidate is removed per edge handed out. When no edge is returned, the list is
            // left unchanged.
            candidateEdges.remove(0);
        }

        return candidateEdge;
    } // nextEdge()


} // TreeTraversalAlgorithm
