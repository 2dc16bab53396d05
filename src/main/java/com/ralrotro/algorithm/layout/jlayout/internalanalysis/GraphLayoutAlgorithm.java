package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.algorithm.TSAlgorithm;
import com.ralrotro.algorithm.TSAlgorithmData;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graph.TSNode;
import com.ralrotro.util.GraphObjectList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
*
* GraphLayoutAlgorithm defines functionalities and methods
* for layout specific algorithms. It extends TSAlgorithm
* adding helper methods for running layout algorithms on graphs.
* Basically it provides a scratchpad type workspace for these algorithms
* to be used while performing their specific operations.
*
*
*/

public abstract class GraphLayoutAlgorithm extends TSAlgorithm
{
    /**
     * Member variable storing the state for this instance
     */
    private AlgorithmState state;

    boolean traceEnabled = false;
    /**
     * False unless a caller sets it, in which case initialize() skips copyInputGraph() and the
     * algorithm edits the input graph itself.
     */
    boolean dataCopied;

    GraphLayoutAlgorithm() {
        setDataCopied(false);
    }

    /**
     * Sets the input data object.
     *
     * @param inputData The input data object.
     */
    public void setInputData(TSAlgorithmData inputData) {
        super.setInputData(inputData);

        // Other data types are accepted but receive no debug options.
        if (inputData instanceof AbstractAnalysisData) {
            ((AbstractAnalysisData)inputData).setDebugOptions(this);
        }
    }

    /**
     * Sets the output data object.
     *
     * @param outputData The output data object.
     */
    public void setOutputData(TSAlgorithmData outputData) {
        super.setOutputData(outputData);

        if (outputData instanceof AbstractAnalysisData) {
            ((AbstractAnalysisData)outputData).setDebugOptions(this);
        }
    }

    /**
     * Determines whether tracing has been enabled.
     *
     * @return True if tracing has been enabled.
     */
    boolean isTraceEnabled() {
       return (traceEnabled);
    }

    /**
     * Enables or disables tracing.
     *
     * @param traceEnabled A boolean indicating whether tracing is enabled.
     */
    void setTraceEnabled(boolean traceEnabled) {
       this.traceEnabled = traceEnabled;
    }

    boolean isDataCopied() {
        return(dataCopied);
    }

    public void setDataCopied(boolean dataCopied) {
        this.dataCopied = dataCopied;
    }

    /**
     * Marks the input graph as undirected or directed. The mode is kept by
     * the input data, where the algorithm reads it; input data without an
     * undirected field ignores it. The input data must be set first.
     *
     * @param undirected True if undirected, else directed.
     */
    public void setUndirected(boolean undirected) {
        ((GraphData)getInputData()).setUndirected(undirected);
    }

    /**
     * Marks the input graph as directed or undirected, the reverse of
     * {@link #setUndirected(boolean)}.
     *
     * @param directed True if directed, else undirected.
     */
    public void setDirected(boolean directed) {
        setUndirected(!directed);
    }

    /**
    * Makes additional init of the algorithm after all  initialization done.
    */
    protected void initialize() {
		super.initialize();

	    // A new state on every run; whatever the previous state held is dropped here.
	    state = createState();
	    getState().setDebugOptions(this);
	    // The input data must be an AbstractAnalysisData, and copyInputGraph() further needs a
	    // GraphData; otherwise the cast throws ClassCastException.
	    getState().setGraph(((AbstractAnalysisData)getInputData()).getGraph());

	    // graph2 keeps the input graph so cleanup() can hand it back to the state before
	    // release().
	    getState().detachFromGraph(getState().getGraph());

	    // Without a copy, prepareGraph() removes and adds nodes and edges in the input graph until
	    // restoreGraph() runs.
	    if (!isCopyDone()) {
	        copyInputGraph();
	    }
	}

    /**
     * Makes a copy of the input graph.
     */
    void copyInputGraph() {
        AlgorithmState state = getState();

        TSGraph mainGraph = ((GraphData)getInputData()).getGraph();
        TSGraph copyGraph = new TSGraph();
        state.getSubgraphs().add(mainGraph);

        // copy every node into the copy graph
        for (TSNode nextNode: (List<TSNode>) (List) mainGraph.nodes() ) {
            TSNode copyNode = copyGraph.addNode();

            if (isTraceEnabled()) {
                // Tags are copied only when tracing, since only the trace output prints them.
                copyNode.setTag(((TSGraphObject)nextNode).getTag());
            }

            // Both directions are stored so results can be mapped from copy to input and from
            // input to copy.
            state.setOriginalNode(copyNode, nextNode);
            state.setCopyNode(nextNode, copyNode);
        }

        // copy every edge into the copy graph
        for (TSEdge nextEdge : (List<TSEdge>) (List) mainGraph.edges() ) {
            TSNode source = nextEdge.getSourceNode();
            TSNode target = nextEdge.getTargetNode();
            // Relies on every input node having been mapped above; the copy edge joins copy nodes,
            // never input nodes.
            TSEdge copyEdge = copyGraph.addEdge( state.getCopyNode(source), state.getCopyNode(target) );
            state.setOriginalEdge(copyEdge, nextEdge);
            state.setCopyEdge(nextEdge, copyEdge);
        }

        // remove the main graph
        state.detachFromGraph(mainGraph);

        // make copy graph the current graph
        state.setGraph(copyGraph);
    }

    /**
     * Performs pre-processing specific to the algorithm, if any.
     *
     */
    protected void preprocess() {
        doPreprocess();
    }

    /**
     * Performs pre-processing specific to the algorithm, if any.
     *
     */
    protected void doPreprocess() {
	    prepareGraph();
    }

    /**
     * Outputs any data if desired. By default this is a no-op.
     *
     */
    protected void generateOutputData() {}

    /**
     * Implements the methods that clean up and restore the graph, or any other
     * post-processing activity specific to that algorithm.
     *
     */
    protected void doPostprocess() {
        restoreGraph();
    }

    /**
     * Decides whether reverse edges should be added during preprocessing.
     * By default this always returns <code>true</code>.
     *
     * @return True if reverse edges should be added.
     */
    boolean shouldAddReverseEdges() {
        return (true);
    }

    /**
     * Returns the graph that is being processed.
     *
     * @return TSGraph The graph being processed.
     */
    TSGraph getGraph() {
        return ((AlgorithmState)getState()).getGraph();
    }

    /**
     * Returns the state of the algorithm.
     *
     * @return The data for the algorithm state.
     */
    AlgorithmState getState() {
        return (state);
    }

    /**
     * Decides whether a copy of the graph is to be made before processing.
     *
     * @return True if an input graph copy already exists.
     */
    boolean isCopyDone() {
        return (isDataCopied());
    }

    /**
     * Executes any activity needed when preparing the graph for algorithm
     * processing.
     *
     */
    void prepareGraph() {
        // Reverse edges come first, so an added reverse that duplicates an existing edge (A→B
        // beside B→A) is collected as a parallel edge below.
        if (shouldAddReverseEdges()) {
            addReverseEdges();
        }

        // collect self and parallel edges from graph
        //
        collectSelfLoops();
        // Isolated nodes are collected last, so a node whose only edge was a self-loop or a
        // removed duplicate counts as isolated.
        collectParallelEdges();

        // remove all isolated nodes from graph
        //
        collectIsolatedNodes();
    }

    /**
     * Adds reverse edges to the graph.
     *
     */
    protected void addReverseEdges() {
        AlgorithmState state = getState();

        ArrayList<TSEdge> edgeCopy = new ArrayList (getGraph().edges());

        for (TSEdge nextEdge : edgeCopy) {
            // Self-loops get no reverse edge, and edges already flagged as reverse-added are
            // skipped.
            if (nextEdge.getSourceNode() != nextEdge.getTargetNode() &&
            !state.isReverseAdded(nextEdge) ) {
                TSEdge reverseEdge = getGraph().addEdge(nextEdge.getTargetNode(), nextEdge.getSourceNode());
                linkReverseEdge(reverseEdge, nextEdge);
            }
        }
    }

    /**
     * Does the work of setting up internal links between the reverse edge and the
     * corresponding edge of the original graph.
     *
     * @param reverseEdge The reverse edge.
     * @param nextEdge The edge's counterpart.
     */
    protected void linkReverseEdge(TSEdge reverseEdge, TSEdge nextEdge) {
        AlgorithmState state = getState();

        // The deleted flag makes restoreGraph() remove this reverse edge at the end.
        state.setEdgeDeleted(reverseEdge, true);
        // The reverse maps to the same original edge as its counterpart, so results on either lead
        // back to one input edge.
        state.setOriginalEdge(reverseEdge, state.getOriginalEdge(nextEdge) );
        state.setReverseAdded(reverseEdge, false);
    }

    /**
     * Collect the self-loops in the input graph.
     */
    void collectSelfLoops() {
        TSGraph graph = getGraph();
        AlgorithmState state = getState();
        Iterator it = graph.edges().iterator();
        GraphObjectList allSelfLoops = new GraphObjectList();

        while(it.hasNext() ) {
            TSEdge current = (TSEdge)it.next();

            if(current.getSourceNode() == current.getTargetNode() )
            {
                // Loops are kept per node for restoreGraph(); removal waits until after the loop
                // so the edge iteration is not changed while running.
                state.getSelfLoops(current.getSourceNode()).add(current);
                allSelfLoops.add(current);
            }
        }

        removeEdges((List)allSelfLoops);
    }

    /**
     * Collect parallel edges in the graph.
     */
    void collectParallelEdges() {
        List allParallelEdges = new ArrayList();
        TSEdge current;
        ArrayList<TSEdge> edgeCopy = new ArrayList (getGraph().edges());

        Iterator it = edgeCopy.iterator();

        while (it.hasNext()) {
            current = (TSEdge) it.next();

            // Null for edges already grouped, so each group is collected only once.
            TSEdge first = markParallelEdges(current, shouldAddReverseEdges());

            if (first != null) {
                GraphObjectList allEdges = getState().getParallelEdges(first);
                addEdgesToList(first, allEdges);
                allParallelEdges.addAll(allEdges);
            }
        }

        // Only the duplicates are removed; the first edge of each group stays in the graph and
        // keeps the group's list.
        removeEdges(allParallelEdges);
    }

    /**
     * Hook called with the first edge of a group and its parallel edges
     * before they are removed. By default this does nothing.
    */
    void addEdgesToList(TSEdge reverseEdge, List allParallelEdges){

    }

    /**
     * Hook called for each parallel edge before it is reinserted into the
     * graph. By default this does nothing.
     */
     void prepareInsertedEdge(TSEdge insertedEdge){

    }

    /**
     * Collect isolated nodes which are extracted from the input graph.
     */
    void collectIsolatedNodes() {
        TSGraph graph = getGraph();
        AlgorithmState state = getState();

        Iterator it = graph.nodes().iterator();
        GraphObjectList disNodes = state.getDisconnectedNodes();

        while( it.hasNext() ) {
           TSNode current = (TSNode)it.next();
           // Degree is measured after self-loops and parallel edges were removed.
           if( current.degree() == 0 )
               disNodes.add(current);
        }

        removeNodes(disNodes);
    }


    /**
     * Restores graph to its original state and the following actions are taken:
     * 1- the isolated nodes removed from the graph are now reinserted.
     * 2- the self-loops removed from the graph are now reinstated.
     * 3- the parallel edges removed from the graph are reinserted.
     * 4- remove all the reverse edges that were previously added to the graph.
     *
     */
    void restoreGraph() {
        TSGraph graph = getGraph();
        AlgorithmState state = getState();

        Iterator it = state.getDisconnectedNodes().iterator();

        //re-insert disconnected nodes
        while( it.hasNext() ) {
            TSNode current = (TSNode)it.next();
            // Nodes go back first, because the self-loops and parallel edges reinserted below need
            // their endpoints in the graph.
            graph.insert(current);
        }

        //re-insert self loops
        it = graph.nodes().iterator();
        while( it.hasNext() ) {
           TSNode current = (TSNode)it.next();
           Iterator edgeIt = state.getSelfLoops(current).iterator();

           while( edgeIt.hasNext() ) {
               TSEdge edge = (TSEdge)edgeIt.next();
               graph.insert(edge);
           }
        }

        // re-insert parallel edges
       List parallelEdges = new ArrayList();
       // Collected before inserting, since inserting while iterating graph.edges() would change
       // it. Only groups whose first edge is in the graph are found.
       for(TSEdge edge : (List<TSEdge>) (List) graph.edges()) {
            parallelEdges.addAll(state.getParallelEdges(edge));
       }

       for(TSEdge parallelEdge : (List<TSEdge>)parallelEdges) {
           prepareInsertedEdge(parallelEdge);
           graph.insert(parallelEdge);
       }

        // remove all the reverse edges that were previously added to the graph.
        ArrayList<TSEdge> edgeCopy = new ArrayList (graph.edges());
        for ( TSEdge edge : edgeCopy) {
            // Runs after parallel edges are back, so reverse edges that had been removed as
            // duplicates are removed again here.
            if (state.isEdgeDeleted(edge)) {
                graph.remove(edge);
            }
        }
    }

    /**
     * Removes specified edges with the respective counterparts from the graph.
     *
     * @param edgeList The list of edges being removed.
     */
    private void removeEdges(List edgeList) {
           TSGraph graph = getGraph();

           Iterator it = edgeList.iterator();

           while( it.hasNext() ) {
               TSEdge edge = (TSEdge)it.next();
               graph.remove(edge);
           }
    }

    /**
     * Removes specified nodes with all thier edges from the graph.
     *
     * @param nodeList The list of nodes being removed.
     */
    private void removeNodes(GraphObjectList nodeList) {
        TSGraph graph = getGraph();

        Iterator it = nodeList.iterator();

        while( it.hasNext() ) {
            TSNode node = (TSNode)it.next();
            graph.remove(node);
        }
    }

    /**
     * Markes any parallel edges. This makes it possible to remove the parallel
     * edges that are not needed for processing and reinsert them into the
     * graph before any post-processing.
     *
     * @param edge                 An edge.
     * @param addReverseEdges      True if reverse edges should be added during preprocessing.
     * @return                     The first edge amongst the parallel edges.
     */
    TSEdge markParallelEdges(TSEdge edge, boolean addReverseEdges) {
        AlgorithmState state = getState();
        TSEdge firstEdge = null;

        //if the edge is already marked as multi-edge
        // then it must have been already covered
        if( ! state.isParallelEdge(edge) && state.getParallelEdges(edge).isEmpty() ) {
            firstEdge = getReverseEdge(edge);
            GraphObjectList edges = state.getParallelEdges(firstEdge);

            TSNode source = edge.getSourceNode();
            TSNode target = edge.getTargetNode();

            for (TSEdge next : (List<TSEdge>) (List) source.outEdges()) {

                // The first edge is excluded, so a group never lists its own key.
                if (next != firstEdge && next.getTargetNode() == target) {
                    state.setParallelEdge(next, true);
                    edges.add(next);
                }
            }

            // Without reverse edges, an edge in the opposite direction also counts as parallel.
            // Example: with A→B, A→B and B→A, the group of the first A→B holds the other two.
            if (!addReverseEdges) {

                for (TSEdge next : (List<TSEdge>) (List) source.inEdges()) {

                    if (next != firstEdge && next.getSourceNode() == target) {
                        state.setParallelEdge(next, true);
                        edges.add(next);
                    }
                }
            }
        }

        return(firstEdge);
    }

    /**
     * Returns the edge that represents a group of parallel edges. By default
     * this is the given edge itself.
     *
     * @param edge An edge.
     */
    TSEdge getReverseEdge(TSEdge edge) {
        return(edge);
    }

    /**
     * Creates the algorithm's state. Subclasses must override this method to
     * instantiate the appropriate state object.
     *
     * @return AlgorithmState The data for the algorithm's state.
     */
    AlgorithmState createState() {
        // With this default, initialize() fails at its first getState() call, so every concrete
        // subclass must override it.
        return (null);
    }

    /**
     * Overrides the method in TSAlgorithm to add post-processing activity.
     */
    protected void postprocess() {
        doPostprocess();
    }

    protected void cleanup() {
        try {
            // The stored input graph is made the state's graph again before the state is released
            // and dropped.
            getState().setGraph( getState().getGraph2() );
            getState().release();

            //dereferencing the entire state
            // that might have graph and various data stored
            state = null;
        } catch(Throwable t) {
        }
    }

    /**
     * Finds the edge between two nodes.
     *
     * @param source The source node.
     * @param target The target node.
     * @return The first out-edge of the source that ends at the target, or null.
     */
    static TSEdge findEdgeBetween(TSNode source, TSNode target) {
        TSEdge result = null;

        // Search the out-edges of the source for one ending at the target.
        //
        Iterator edgeItr = source.outEdges().iterator();
        TSEdge nextEdge = null;

        // Stops at the first match. Only out-edges of source are searched, so an edge from target
        // to source is not found.
        while ( (result == null) && edgeItr.hasNext()) {
            nextEdge = (TSEdge) edgeItr.next();

            if (nextEdge.getTargetNode() == target) {
                result = nextEdge;
            }
        }

        return (result);
    }


}
