package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.algorithm.TSAlgorithmData;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;
import com.ralrotro.util.ObjectList;

import java.util.Iterator;
import java.util.List;

/**
 *  This algorithm traverses the graph and stores its components.
 */
public class ExtendedTreeAlgorithm
    extends TreeTraversalAlgorithm {

    /**
     * Whether a reverse edge is added for every edge before the traversal, so
     * that components follow the edges in both directions. Otherwise the
     * traversal follows the edges forward only.
     */
    private boolean addReverseEdges;

    /**
     * Constructs the tree traversal algorithm.
     * The data objects must be set before the algorithm can run.
     */
    public ExtendedTreeAlgorithm()
    {
        super();

        createReverseEdges();
    } // ExtendedTreeAlgorithm()

    private void createReverseEdges(
    )
    {
        addReverseEdges = true;
    } // createReverseEdges()


    /**
     * Sets whether reverse edges are added before the traversal, which makes
     * the components those of the undirected graph. This is the default.
     *
     * @param addReverseEdges true to add reverse edges.
     */
    public void setAddReverseEdges(boolean addReverseEdges)
    {
        this.addReverseEdges = addReverseEdges;
    } // setAddReverseEdges()



    
    /**
     * Checks the input and output data of the algorithm.
     *
     * @return 0 if the data is valid;
     *         1 if the input data is not assigned;
     *         3 if the output data is not assigned.
     */
    protected int checkData()
    {
        // Unlike the superclass, no start node is checked here, so code 5 is never returned.
        int errCode = 0;
        TSAlgorithmData data = getInputData();

        if (data == null)
            errCode = 1;
        else
        {
            data = getOutputData();

            if (data == null)
                errCode = 3;
        } // check input data

        return errCode;
    } // checkData()



    /**
     * Initializes the output data object before the algorithm runs.
     */
    protected void resetOutputData()
    {
        ComponentAnalysisData data =
            (ComponentAnalysisData)getOutputData();
        TSGraph graph = data.getGraph();
        List nodeList = (List)data.getComponents();

        // clear the list
        nodeList.clear();

        // initialize node data
        if (graph != null)
        {
            for (Iterator i = (graph).nodes().iterator();
                i.hasNext(); )
            {
                TSNode node = (TSNode)i.next();

                // Every node starts in component 0 until output is generated.
                data.setComponent(node, 0);
            } // iterate nodes
        }
    } // resetOutputData()



    /**
     * Does not parse any input data.
     */
    protected void parseInputData()
    {
    } // parseInputData()
    
    /**
     * Returns a starting node from which the traversal will begin.
     *
     * @return Always <code>null</code>.
     */
    TSNode nextNode()
    {
        // No start node is given, so the traversal is not tied to a single root.
        TSNode node = null;
        return node;
    } // nextNode()



    /**
     * This method is invoked when an edge is being transversed.
     *
     * @param node Node being traversed upon.
     * @param edge Edge being traversed.
     */
    void visitNode(TSNode node, TSEdge edge)
    {
        SearchStateData state = (SearchStateData)getState();
        
        boolean newTree = false;
        
        // An order number of 0 means the node has not been visited yet, so visiting it starts a
        // new tree.
        if (state.getOrderNumber(node) == 0)
            newTree = true;

        super.visitNode(node, edge);
        
        if (newTree == true)
        {
            // Lowers by one the traversal order that firstQueuedEdge raised, once for each new
            // tree.
            state.setTraversalOrder(state.getTraversalOrder() - 1);
        }
    } // visitNode()

    
    
    /**
     * Takes the working data and writes it to the output data.
     * Called when the algorithm runs to completion.
     */
    protected void generateOutputData()
    {
        SearchStateData state = (SearchStateData)getState();
        ComponentAnalysisData data =
            (ComponentAnalysisData)getOutputData();
        
        TSGraph graph = getGraph();
        
        // The output refers to the input graph, so components hold the input nodes.
        data.setGraph(state.getGraph2());
        
        // Order numbers of the first component start at 2. A node with order 2 goes to list 0 and
        // is given component number 1.
        int numberOfComponents = state.getTraversalOrder() - 2;
        int numberOfAddedNodes = state.getDisconnectedNodes().size();

        ObjectList[] componentsList = new ObjectList[numberOfComponents + numberOfAddedNodes];
        
        for (int i=0; i<numberOfComponents + numberOfAddedNodes; i++)
        {
            componentsList[i] = new ObjectList();
        } // init list array
        
        for (Iterator i=graph.nodes().iterator(); i.hasNext(); )
        {
            TSNode node = (TSNode)i.next();
            
            // The isolated nodes are back in the graph by now; they get their
            // own components below.
            if (state.getDisconnectedNodes().contains(node))
                continue;

            componentsList[state.getOrderNumber(node) - 2].add(state.getOriginalNode(node));
            data.setComponent(state.getOriginalNode(node), state.getOrderNumber(node) - 1);
        } // for
            
        int index = numberOfComponents;
        
        for (Iterator i=state.getDisconnectedNodes().iterator(); i.hasNext(); )
        {
            TSNode node = (TSNode)i.next();
            
            // Each added node gets its own list after the regular components. With 3 components,
            // added nodes get lists 3, 4, and so on, and component numbers 4, 5, and so on.
            data.setComponent(state.getOriginalNode(node), index + 1);
            componentsList[index].add(state.getOriginalNode(node));            
            
            index++;
        } // each added node gets its own component
        
        // getComponents returns the live component list, which is filled here in component order.
        ObjectList nodeArrayList = (ObjectList)data.getComponents();

        for (int i=0; i<numberOfComponents + numberOfAddedNodes; i++)
        {
            nodeArrayList.add(componentsList[i]);
        } // for each component
    } // generateOutputData()


    
    TSEdge firstQueuedEdge(
    )
    {
        TSEdge edge = super.firstQueuedEdge();
        
        SearchStateData state = (SearchStateData)getState();
        
        // Raised for each first queued edge; visitNode lowers it again when a new tree begins.
        state.setTraversalOrder(state.getTraversalOrder() + 1);
        
        return edge;
    } // firstQueuedEdge()
        


    boolean shouldAddReverseEdges(
    )
    {
        // The base class adds its reverse edges only for directed searches.
        // Without them, the traversal adds its own back edges and so runs
        // undirected.
        return !addReverseEdges;
    } // shouldAddReverseEdges()
        
} // ExtendedTreeAlgorithm
