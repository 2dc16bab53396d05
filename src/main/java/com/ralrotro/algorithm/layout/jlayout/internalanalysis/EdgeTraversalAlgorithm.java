package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graph.TSNode;
import com.ralrotro.util.GraphObjectList;

import java.util.ArrayList;
import java.util.Iterator;

/*
 * EdgeTraversalAlgorithm is a subclass of GraphLayoutAlgorithm that traverses
 * the edges of a graph on behalf of search algorithms.
 */
abstract class EdgeTraversalAlgorithm extends GraphLayoutAlgorithm
{
    /**
     * Constructs an EdgeTraversalAlgorithm instance.
     *
     */
    protected EdgeTraversalAlgorithm() {
    }

    /**
     * Performs data structure initialization of the algorithm.
     *
     */
    protected void initialize() {

        // super.initialize() builds a new state through createState(), so every cast to
        // SearchStateData here depends on createState() being overridden below; getState() must
        // not be used before this call.
        super.initialize();

        SearchStateData state = (SearchStateData)getState();

        state.getTraversedEdges().clear();
        state.getUntraversedEdges().clear();
        state.getEdgeQueue().clear();
        state.getVisitedNodes().clear();
        state.getUnvisitedNodes().clear();
        // Order numbers start at 1 because visitNode() and nextNode() read 0 as "not yet visited";
        // starting at 0 would leave the first visited node looking unvisited.
        state.setTraversalOrder(1);
    }

    /**
     * Reads the input data object.
     *
     */
    protected void parseInputData() {
    }

    /**
     * Traverses the edges of the graph in the order defined by nextEdge().
     *
     * @return The return code stored in the algorithm state.
     */
    protected int algorithmBody() {

        // Initiate the search algorithm by obtaining the first edge to
        // traverse.
        //
        for (TSEdge nextEdge = nextEdge(); nextEdge != null; nextEdge = nextEdge()) {
            if (isTraceEnabled()) {
                System.out.println("Now we traverse edge "
                        + ( (TSGraphObject) nextEdge.getSourceNode()).getTagString()
                        + ", " + ( (TSGraphObject) nextEdge.getTargetNode()).getTagString());
            }

            // The source is entered before the edge is marked and the target visited, so an
            // onNodeEntered() override still sees the edge as untraversed.
            onNodeEntered(nextEdge.getSourceNode(), nextEdge);
            markEdgeTraversed(nextEdge);
            // visitNode() ignores a target that already has an order number, so a node reached
            // twice keeps its first number and parent.
            visitNode(nextEdge.getTargetNode(), nextEdge);
        }

        SearchStateData state = (SearchStateData)getState();

        // Isolated nodes were taken out of the graph by prepareGraph(), so no edge reaches them;
        // without a start node they are numbered here, after every connected node, with no parent.
        if (state.getStartNode() == null) {
            // Without a start node, the disconnected nodes that were removed
            // from the graph are entered and visited as well.
            Iterator unvn_itr=state.getDisconnectedNodes().iterator();
            while(unvn_itr.hasNext()){
                TSNode nxstNode=(TSNode)unvn_itr.next();
                onNodeEntered(nxstNode,null);
                visitNode(nxstNode,null);
            }
        }

        return (state.getReturnCode());
    }

    /**
     * Sets the output data object (if any).
     *
     */
    protected void generateOutputData() {
    }

    /**
     * Determines the next edge to traverse.
     *
     * If the edge queue is non-empty, the edge at the top of the queue is
     * returned.
     *
     * Otherwise, the nextNode() method is called to figure out which node to
     * visit next. The method visitNode() is called to visit that node, and as
     * a side effect, edges may be added to the edge queue. If the edge queue
     * is now non-empty, we return the edge at the top of the queue.
     *
     * If the queue is still empty, the source node of firstQueuedEdge() is
     * visited, and the edge at the top of the queue, if any, is returned.
     *
     * @return The next edge defined by the order in which edges are traversed
     *      by the search algorithm.
     */
    TSEdge nextEdge() {
        TSEdge result = null;
        SearchStateData state = (SearchStateData)getState();
        GraphObjectList queue = state.getEdgeQueue();

        // The head of the queue is returned without being removed from it.
        if (queue.size() > 0) {
            result = (TSEdge)queue.get(0);
        } else {

            TSNode nextNode = nextNode();

            if (nextNode != null) {
                visitNode(nextNode, null);
                queue = state.getEdgeQueue();
            }

            // When no unvisited node is offered, the search restarts from the source of the first
            // untraversed edge. With a start node firstQueuedEdge() is null, so the search ends
            // once the start node's reachable part is exhausted.
            if (queue.size() == 0) {
                TSEdge edge = firstQueuedEdge();

                if (edge != null) {
                    visitNode( (TSNode) edge.getSourceNode(), null);
                    queue = state.getEdgeQueue();
                }
            }

            if (queue.size() > 0) {
                result = (TSEdge)queue.get(0);
            }
        }

        // A null result ends the traversal loop in algorithmBody().
        return (result);
    }

    /**
     * Determines the next node to visit.
     *
     * If a start node is set, it is returned as long as it has not been
     * visited yet. Otherwise an unvisited node of low in-degree is chosen.
     *
     * @return The next node defined by the order in which nodes are traversed
     *      by the search algorithm.
     */
    TSNode nextNode() {
        TSNode bestNode = null;

        SearchStateData state = (SearchStateData)getState();

        TSNode startNode = state.getStartNode();

        if (startNode != null) {
            // The start node is offered only until it has an order number; after that this returns
            // null.
            if (state.getOrderNumber(startNode) == 0) {
                bestNode = startNode;
            }
        }

        else {
            // isMadeDirected() is true after prepareGraph() added a reverse for every edge of an
            // undirected graph; each node then has in-degree equal to its undirected degree, which
            // is at least 1 once isolated nodes are removed.
            boolean isDirected = !state.isMadeDirected();
            boolean lowDegree = false;
            int minDegree = Integer.MAX_VALUE;
            Iterator it = state.getUnvisitedNodes().iterator();

            // Takes the first node of smallest in-degree in unvisited-list order and stops early
            // at the lowest possible value (0 directed, 1 made-directed). Example: in-degrees 3,
            // 1, 0, 2 give the third node without reading the fourth. An empty unvisited list
            // gives null.
            while ( (it.hasNext()) && (!lowDegree)) {
                TSNode node = (TSNode) it.next();

                if (isDirected) {
                    if (node.inDegree() < minDegree) {
                        minDegree = (int) node.inDegree();
                        bestNode = node;

                        if (node.inDegree() == 0) {
                            lowDegree = true;
                        }
                    }
                } else {
                    if (node.inDegree() < minDegree) {
                        minDegree = (int) node.inDegree();
                        bestNode = node;

                        if (node.inDegree() == 1) {
                            lowDegree = true;
                        }
                    }
                }
            }
        }

        return (bestNode);
    }

    /**
     * Returns the first queued edge.
     *
     * This is the first edge that has not been traversed yet, or null if a
     * start node is set.
     *
     * @return The first queued edge.
     */
    TSEdge firstQueuedEdge() {
        SearchStateData state = (SearchStateData)getState();
        TSEdge result = null;

        // With a start node there is no first queued edge.
        //
        if (state.getStartNode() != null) {
            return (null);
        }

        // Null once every edge has been moved to the traversed list.
        if (state.getUntraversedEdges().size() > 0) {
            result = (TSEdge)(state.getUntraversedEdges().get(0));
        }

        return (result);
    }

    /**
     * Marks an edge as being traversed.
     *
     * Having traversed this edge, we will mark it as traversed, and move it
     * from the untraversed edge queue to the traversed edge queue.
     *
     * @param edge The edge that has been traversed.
     */
    void markEdgeTraversed(TSEdge edge) {
        SearchStateData state = (SearchStateData)getState();

        state.setTraversed(edge, true);

        GraphObjectList traversedEdges = state.getTraversedEdges();

        // Removing it here keeps firstQueuedEdge() from restarting at an edge already traversed.
        state.getUntraversedEdges().remove(edge);

        traversedEdges.add(edge);
    }

    /**
     * Performs any activity needed when a node is entered during an edge
     * traversal.
     *
     * @param node The node being entered.
     * @param edge The edge being traversed.
     */
    void onNodeEntered(TSNode node, TSEdge edge) {
    }

    /**
     * Visits a node.
     *
     * Visiting the node is the same as assigning it the next topological
     * order number, removing it from the unvisited node list, adding it to
     * the visited node list and setting the parent node of the visited node.
     *
     * @param node The node to be visited.
     * @param parent The edge through which the node is reached, or null.
     */
    void visitNode(TSNode node, TSEdge parent) {
        SearchStateData state = (SearchStateData)getState();

        // Order number 0 means unvisited; a node is numbered only once, so later calls do nothing.
        if (state.getOrderNumber(node) == 0) {
            state.setOrderNumber(node, state.getTraversalOrder());
            state.setTraversalOrder(state.getTraversalOrder() + 1);

            state.getUnvisitedNodes().remove(node);
            state.getVisitedNodes().add(node);

            TSNode parentNode = null;

            if (parent != null) {
                // The parent is the source of the edge that reached the node, and null for a
                // search root or an isolated node.
                parentNode = parent.getSourceNode();
            }

            state.setParentNode(node, parentNode);
        }
    }

    /**
     * Decides whether reverse edges should be added. This returns whether the
     * search state is directed.
     */
    boolean shouldAddReverseEdges() {
        // True for directed states, so the base prepareGraph() adds reverse edges flagged for
        // deletion; undirected states get back edges from createReverseEdges() instead.
        SearchStateData state = (SearchStateData)getState();
        return state.isDirected();
    }

    /**
     * Performs ghost edge creation.
     *
     */
    void prepareGraph() {
        // The base step runs first and removes self-loops, parallel edges and isolated nodes, so
        // the reverse edges and the lists filled below cover only what remains.
        super.prepareGraph();

        SearchStateData state = (SearchStateData)getState();

        // for undirected graphs, a reverse edge is added for every edge
        //
        if (!shouldAddReverseEdges()) {
        	createReverseEdges();
            // Switches nextNode() to the made-directed in-degree rule.
            state.setMadeDirected(true);
        }
        
        TSGraph graph = getGraph();

        // Filled after the reverse edges exist, so those edges are traversed as well.
        state.getUntraversedEdges().addAll(graph.edges());

        state.getUnvisitedNodes().addAll(graph.nodes());
    }

    /**
     * Removes ghost edges from graph.
     *
     */
    void restoreGraph() {
        // The base step reinserts removed objects and removes edges flagged as deleted; back edges
        // from createReverseEdges() carry no such flag and are removed separately below.
        super.restoreGraph();

        SearchStateData state = (SearchStateData)getState();

        // revert back to undirected state
        //
        if (!shouldAddReverseEdges()) {
        	state.setMadeDirected(false);
            removeReverseEdges();
        }
    }
    
    private void createReverseEdges() {
        // A snapshot is iterated because addEdge() grows graph.edges() during the loop.
        ArrayList<TSEdge> edgeCopy = new ArrayList (getGraph().edges());
        for (TSEdge nextEdge : edgeCopy) {
            TSEdge reverseEdge = getGraph().addEdge(nextEdge.getTargetNode(), nextEdge.getSourceNode());
            ((SearchStateData)getState()).setBackEdge(reverseEdge, true);

            markReverseOf(reverseEdge, nextEdge);
        }    	
    }

    void markReverseOf(TSEdge reverseEdge, TSEdge nextEdge) {
        AlgorithmState state = getState();

        // The reverse edge maps to the same original edge as its counterpart.
        state.setOriginalEdge(reverseEdge, state.getOriginalEdge(nextEdge) );
        state.setReverseAdded(reverseEdge, false);    	
    }
    
    /**
     * Removes all reverse edges from the graph.
     */
    private void removeReverseEdges() {
        TSGraph graph = getGraph();
        // A snapshot is iterated because removing edges changes graph.edges().
        ArrayList<TSEdge> edgeCopy = new ArrayList (graph.edges());
        
        SearchStateData state = (SearchStateData)getState();
        
        for (TSEdge edge : edgeCopy) {
            if (state.isBackEdge(edge)) {
                graph.remove(edge);
            }
        }
    }

    /**
     * Creates the algorithm's state.
     *
     * @return SearchStateData The search data for the algorithm.
     */
    AlgorithmState createState() {
        // Called from GraphLayoutAlgorithm.initialize(), so the state type matches every
        // SearchStateData cast in this class.
        return (new SearchStateData());
    }
}
