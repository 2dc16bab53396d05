package com.ralrotro.algorithm.layout.jlayout.solver;

import com.ralrotro.algorithm.layout.jlayout.util.LayoutUtil;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A constraint graph manages position values of nodes. Each node has a position attribute.
 * Each edge has a length, and the positions are relaxed so that the target of an edge lies
 * at least the edge length beyond its source. The constraint graph may hold a dummy
 * node, called the source node, which is used for the minimum and maximum bounds. The <code>beginTransaction()</code>
 * method enables subsequent graph modification to be encapsulated in the transaction frame. <code>rollback</code>
 * undoes all modifications since the beginning of the frame. <code>commit</code> ends the frame;
 * its changes are merged into the containing frame so they still can be rolled back later.
 * 
 * @see #beginTransaction()
 * @see #rollback()
 * @see #commit()
 * 
 */
public class ConstraintGraph extends TSGraph {
    //stack of undo frames, the most recent frame first
    private List<UndoFrame> undoStack = new LinkedList<UndoFrame>(); 
    {
        //base frame, so changes made outside any transaction are recorded too
        undoStack.add(new UndoFrame());
    }
    
    /** the Epsilon value is used to check the precision */
    private double epsilon = 0.001;
    
    /** the minimum and maximum for the solving node position range */
    private double minBound   = Double.NEGATIVE_INFINITY;
    /**
     * Infinite values mean no bound is set; addNode compares against exactly these values.
     */
    private double maxBound   = Double.POSITIVE_INFINITY;
    
    /** a value that is calculated by the solving algorithm */
    private double longestPath;

    /** the dummy source node */
    private SolverNode source;
      
    /**
     * The UndoFrame holds a collection of constraint edges and nodes that have
     * been added to the graph since the frame started. It also maintains a map of
     * nodes position values that have been changed since the beginning of the 
     * frame. 
     */
    private class UndoFrame {
        //the newly added nodes of this frame
        private List nodes = new LinkedList(); 
        //the newly added edges of this frame
        private List edges = new LinkedList();
        //the map to store the position values that have been changed since the beginning of the frame
        private Map savedPositions = new HashMap();
        
        /**
         * Adds other subframe to this frame.
         * 
         * @param other the subframe
         */
        void merge(UndoFrame other) {
            // After merging, a later rollback of this frame also removes what the subframe added.
            nodes.addAll(other.nodes); 
            edges.addAll(other.edges);
            // Logic below only saves old value if the outer frame
            // doesn't have it already.
            for (Iterator it = other.savedPositions.entrySet().iterator();
                it.hasNext(); ) {
                Map.Entry entry = (Map.Entry)it.next();
                // The outer frame's value is older and wins. For example, outer saved 0 and inner
                // saved 5 after a raise: rollback of the outer frame restores 0.
                if (!savedPositions.containsKey(entry.getKey())) {
                    savedPositions.put(entry.getKey(), entry.getValue());
                }
            }
        }

        /**
         * Saves the latest add node to the frame's node storage collection
         * @param node the latest add node
         */
        void recordNode(TSNode node) {
            nodes.add(node);
        }

        /**
         * Saves the latest add edge to the frame's edge storage collection.
         * @param edge the latest add edge
         */
        void recordEdge(TSEdge edge) {
            edges.add(edge);
        }

        /**
         * Saves the old position value of a node unless one is saved already.
         * @param node  a node whose position is about to change
         * @param pos   the position value of the node before the change
         */
        void recordPosition(TSNode node, double pos) {
            // The first saved value is the oldest, so later raises in the same frame do not
            // overwrite it.
            if (savedPositions.get(node) == null) {
                savedPositions.put(node, new Double(pos));
            }
        }

        /**
         * Restores the state at the start of this frame: removes all nodes and
         * edges added in this frame and restores the saved position values.
         * 
         * @see ConstraintGraph#rollback()
         */
        void rollback() {
            // remove nodes from the constraint graph
            for (Iterator it = nodes.iterator(); it.hasNext(); ) {
                TSNode node = (TSNode) it.next();
                remove(node);
                // Clearing the field lets getOrCreateSource build a fresh source after a rollback.
                if (node == source) {
                    source = null;
                }
            }
            nodes.clear();
            
            // remove edges from the constraint graph
            for (Iterator it = edges.iterator(); it.hasNext(); ) {
                TSEdge edge = (TSEdge) it.next();
                remove(edge);
            }
            edges.clear();
            
            // Restore old positions.
            for (Iterator it = savedPositions.entrySet().iterator(); 
                it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                SolverNode node = (SolverNode) entry.getKey();
                double pos = ((Double) entry.getValue()).doubleValue();
                // Positions are restored after the removals, and only for nodes saved in this
                // frame.
                node.setPosition(pos);
            }
            savedPositions.clear();
        }
    }
    
    /**
     * Creates a new constraint node with position 0, bound by the minimum and
     * maximum if they are set.
     * @return the newly created node
     */
    public TSNode addNode() {
        // Nodes can be added only while this graph belongs to no graph manager.
        LayoutUtil.checkCondition(this.getOwnerGraphManager() == null);
        //creates the node via the TSGraph <code>addNode</code> method
        SolverNode node = (SolverNode) super.addNode();
        //streams the node, for future rollback operation if required
        currentFrame().recordNode(node);
        //sets the node position value
        node.setPosition(0);
        //if a minimum is set, bind the node to the source with minBound
        if (minBound != Double.NEGATIVE_INFINITY) {
            // The edge source -> node with length minBound raises the node to at least minBound
            // past the source.
            addConstraint(getOrCreateSource(), node, minBound);
        }
        //if a maximum is set, bind the source to the node with -maxBound
        if (maxBound != Double.POSITIVE_INFINITY) {
            addConstraint(node, getOrCreateSource(), -maxBound);
        }   
        return node;
    }
    
    /**
     * Adds a constraint edge to the graph and relaxes the positions. If this
     * forms a positive cycle the edge is removed again.
     * 
     * @param from  the source node of the new constraint
     * @param to    the target node of the new constraint
     * @param length    the length of the new constraint edge
     * @return the added edge, or null if it formed a positive cycle
     */
    public SolverEdge addConstraint(SolverNode from, SolverNode to, double length) {
        // The edge is added before the check. Any new positive cycle must use this edge, so it
        // passes through from, which is why the search starts there.
        SolverEdge result = (SolverEdge) super.addEdge(from, to);
        result.setLength(length);
        // OK unless cycle forms.
        if (hasPositiveCycle(from)) {
            // Positions raised before the cycle was found are not undone here; they stay recorded
            // in the current frame until a rollback.
            remove(result);
            result = null;
        } 
        else {
            // Only accepted edges are recorded for rollback.
            currentFrame().recordEdge(result);
        }  
        return result;
    }

    /**
     * Sets the minimum bound applied to new nodes.
     * 
     * @param min the minimum value
     */
    public void setMinBound(double min) { 
        minBound = min; 
    }
    
    /**
     * Sets the maximum bound applied to new nodes.
     * 
     * @param max the maximum value
     */
    public void setMaxBound(double max) { 
        maxBound = max; 
    }
    
    /**
     * Sets the tolerance used when comparing two nearby position values.
     * 
     * @param eps the tolerance
     */
    public void setEpsilon(double eps) { 
        epsilon = eps; 
    }
    
    /**
     * Returns the Epsilon value.
     * @return epsilon
     */
    public double getEpsilon() {
        return epsilon; 
    }
    
    /**
     * Returns the longest path value that is calculated by the solve algorithm
     * @return the longest path value
     */
    public double getLongestPath() { 
        return longestPath; 
    }

    /**
     * Returns the dummy source. If the source does not exist, it will firstly be created
     * @return the source node of the graph
     */
    public SolverNode getOrCreateSource() {
        if (source == null) {
            source = (SolverNode) super.addNode();
            // Recording the source in the current frame means rolling that frame back removes it.
            source.setPosition(0);
            currentFrame().recordNode(source);
        }
        
        return source;
    }
    
    //Returns the source node of the graph
    public SolverNode getSource() { 
        return source; 
    }

    /**
     * Starts a transaction. The transaction must end with a commit
     * or a rollback. If the transaction ends with the commit method,
     * all the changes within the transaction will be included to the 
     * outer transaction. When it ends with the rollback method, all the changes 
     * within the transaction will be removed from the graph. Transactions can be nested.
     * 
     * Changes to the graph are undone based on a stack of frames. Each frame
     * holds the added nodes and edges and the changed position values.
     *   
     * @see ConstraintGraph#rollback()
     * @see ConstraintGraph#commit()
     */
    public void beginTransaction() {
        // The newest frame sits at index 0.
        undoStack.add(0, new UndoFrame());   
    }
    
    /**
     *  Undoes all changes made since the beginning of the most recent
     *  transaction frame.
     */
    public void rollback(){
        // Rollback empties the current frame but does not pop it; the frame must still be
        // committed.
        currentFrame().rollback();
    }
     
    /**
     * Ends the current transaction frame and merges its changes into the
     * containing frame.
     */
    public void commit() {
        // There must be a frame below this one. With only one frame left, currentFrame() throws
        // IndexOutOfBoundsException.
        UndoFrame frame = (UndoFrame) undoStack.remove(0);
        currentFrame().merge(frame);
    }
    
    UndoFrame currentFrame() {
        return (UndoFrame) undoStack.get(0);
    }
    
    protected TSNode newNode() {
        // The casts to SolverNode in addNode and elsewhere depend on this factory.
        return new SolverNode();
    }

    protected TSEdge newEdge() {
        // The casts to SolverEdge in addConstraint and relaxEdge depend on this factory.
        return new SolverEdge();
    }
    
    /**
     * Relaxes the positions along the out edges, starting from
     * <code>startNode</code> and continuing breadth-first with every node whose
     * position was raised. A positive cycle is found when an edge raises
     * <code>startNode</code> itself; the amount is stored as the longest path.
     * 
     * @param startNode the node the search begins from
     * @return true if a positive cycle through <code>startNode</code> was found, false otherwise
     */
    private boolean hasPositiveCycle(SolverNode startNode) {
        boolean result = false;
        
        //initialize the searching code
        List candidate = new LinkedList();
        SolverNode start = startNode;
        // This is reset on every check, so getLongestPath reflects only the latest addConstraint
        // call, including bound edges added by addNode.
        longestPath = 0;
        
        //process the queue of nodes whose position changed
        TSNode nextInEdge = startNode;
        while(!result && (nextInEdge != null)) {
            Iterator it = nextInEdge.outEdges().iterator();
            while ((it.hasNext()) && (!result)) {
                SolverEdge edge = (SolverEdge) it.next();
                if (relaxEdge(edge, start, candidate)) {
                    result = true;
                }
            }
            
            if (candidate.size() > 0) {
                // A node raised more than once may appear in the queue more than once.
                nextInEdge = (SolverNode) candidate.remove(0);
            } 
            else {
                nextInEdge = null;
            }
        }
        
        return result;
    }

    /**
     * Relaxes one edge.
     * @param edge the edge to relax
     * @param start the node the search began from
     * @param candidate the queue of nodes whose position was raised
     * @return true if a cycle is found, false otherwise
     * @see #hasPositiveCycle(SolverNode) for an overall description. 
     */
    private boolean relaxEdge(SolverEdge edge, SolverNode start, List candidate) {
        SolverNode from = (SolverNode) edge.getSourceNode();
        SolverNode to = (SolverNode) edge.getTargetNode();
        boolean result = false;
        double posFrom = from.getPosition();
        double posTo = to.getPosition();
        double dist = posFrom + edge.getLength(); 
        // Raises no larger than epsilon are ignored, which lets relaxation settle. With epsilon
        // 0.001, a target at 5 is not raised to 5.0005.
        if (dist > posTo + epsilon) { // the edge would raise the target node
            if (to == start) {    // raising the start node itself means a positive cycle
                // For example, start at 0 and a cycle reaching it at 3 gives a longest path of 3.
                // The queue is cleared so the search stops.
                longestPath = dist - posTo; //records the amount by which the cycle is positive
                result = true;
                candidate.clear();
            } 
            else {
                // The old position is saved before it is overwritten, so rollback can restore it.
                currentFrame().recordPosition(to, to.getPosition()); //save the old position for rollback
                to.setPosition(dist);   //raise the target node
                candidate.add(to);  //add the candidate node to the collection
            }
        }
            
        return result;
    }
}
