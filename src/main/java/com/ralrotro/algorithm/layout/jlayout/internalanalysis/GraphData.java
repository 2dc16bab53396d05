package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;

import java.util.List;

/**
 * <code>GraphData</code> is the superclass of input graph structures for algorithms.
 * Typically, a subclass will be created and tightly associated with a
 * particular algorithm.
 * The input data contains a graph to process. <p>
 *
 */
public abstract class GraphData extends AbstractAnalysisData {
    /**
     * Main constructor constructs the specific graph comprising the basic
     * data structure the algorithm wants to work on.
     *
     * @param graph The graph on which operation will be performed by algorithm.
     */
    /* package */ GraphData(TSGraph graph) {
        setGraph(graph);
    }

    /**
     * Merges all non-graph fields from the given graphData into this one.
     *
     * @param graphData The graphData this graphData is to be merged with.
     */
    public void mergeFrom(GraphData graphData) {
        TSGraph graph = getGraph();

        // Merging happens only between data objects holding the same graph instance; any other
        // graph is ignored without error.
        if (graph != graphData.getGraph()) {
            return;
        }

        // Each field is copied only when both objects declare it; a field either side lacks keeps
        // its current value, and the reporting defaults below are never reached from here.
        if (hasDirectedField() && graphData.hasDirectedField()) {
            setDirected(graphData.isDirected());
        }

        if (hasUndirectedField() && graphData.hasUndirectedField()) {
            setUndirected(graphData.isUndirected());
        }

        if (hasStartNode() && graphData.hasStartNode()) {
            setStartNode(graphData.getStartNode());
        }

        if (hasFinishNode() && graphData.hasFinishNode()) {
            setFinishNode(graphData.getFinishNode());
        }

        if (hasTargetNode() && graphData.hasTargetNode()) {
            setTargetNode(graphData.getTargetNode());
        }

        if (hasSourceNode() && graphData.hasSourceNode()) {
            setSourceNode(graphData.getSourceNode());
        }

        if (hasSinkNode() && graphData.hasSinkNode()) {
            setSinkNode(graphData.getSinkNode());
        }

        if (hasLevelField() && graphData.hasLevelField()) {
            setLevel(graphData.getLevel());
        }

        if (hasNodeDisjointPathsField() && 
            graphData.hasNodeDisjointPathsField()) {
            setNodeDisjointPaths(graphData.isNodeDisjointPaths());
        }

        if (hasDesiredFlowField() && graphData.hasDesiredFlowField()) {
            setDesiredFlow(graphData.getDesiredFlow());
        }

        // Copy edge merged non-graph fields.
        if (hasCostField() && graphData.hasCostField()) {
            
            // Per-edge values are read from graphData with this graph's edge objects, which holds
            // because both share the graph.
            for (TSEdge edge : (List<TSEdge>) (List) graph.edges()) {
                setCost(edge, graphData.getCost(edge));
            }
        }

        if (hasCapacityField() && graphData.hasCapacityField()) {

            for(TSEdge edge : (List<TSEdge>) (List) graph.edges()) {
                setCapacity(edge, graphData.getCapacity(edge));
            }
        }

        // This guard is required: the default edge-marked accessors throw, so a subclass returning
        // true here must override both.
        if (hasEdgeMarkedField() && graphData.hasEdgeMarkedField()) {
            
            for(TSEdge edge : (List<TSEdge>) (List) graph.edges()) {
                setEdgeMarked(edge, graphData.isEdgeMarked(edge));
            }
        }
    }

    /**
     * Releases everything at the input graph level.
     *
     */
    public void release() {
        super.release();
    }

    /**
     * Does this object have a start node?
     *
     * @return False, in general.  Override to change.
     */
    boolean hasStartNode() {
        // A subclass overriding a has-method must also override the matching getter and setter,
        // since mergeFrom() calls them whenever both sides report the field.
        return (false);
    }

    /**
     * Return the start node, if any.
     *
     * @return  The start node.
     */
    TSNode getStartNode() {
        // The defaults only report the missing field when tracing is on; they call
        // getDebugOptions(), so debug options must be set before any default accessor runs.
        if (getDebugOptions().isTraceEnabled()) {
            System.out.println("object does not have a start node.");
        }
        return (null);
    }

    /**
     * Set the start node to a node in the TSGraph
     *
     * @param   node  A node belonging to the subject TSGraph.
     */
    void setStartNode(TSNode node) {
        if (getDebugOptions().isTraceEnabled()) {
            System.out.println("object does not have a start node.");
        }
    }

    /**
     * Does this object have a finish node?
     *
     * @return False, in general. Override to change.
     */
    boolean hasFinishNode() {
        return (false);
    }

    /**
     * Return the finish node, if any.
     *
     * @return The finish node.
     */
    TSNode getFinishNode() {
        if (getDebugOptions().isTraceEnabled()) {
            System.out.println("object does not have a finish node.");
        }
        return (null);
    }

    /**
     * Set the finish node to a node in the TSGraph.
     *
     * @param   node  A node belonging to the subject TSGraph.
     */
    void setFinishNode(TSNode node) {
        if (getDebugOptions().isTraceEnabled()) {
            System.out.println("object does not have a finish node.");
        }
    }

    /**
     * Does this object have a target node?
     *
     * @return False, in general. Override to change.
     */
    boolean hasTargetNode() {
        return (false);
    }

    /**
     * Return the target node, if any.
     *
     * @return The target node.
     */
    TSNode getTargetNode() {
        if (getDebugOptions().isTraceEnabled()) {
            System.out.println("object does not have a target node.");
        }
        return (null);
    }

    /**
     * Set the target node to a node in the TSGraph.
     *
     * @param   node A node belonging to the subject TSGraph.
     */
    void setTargetNode(TSNode node) {
        if (getDebugOptions().isTraceEnabled()) {
            System.out.println("object does not have a target node.");
        }
    }

    /**
     * Does this object have a source node?
     *
     * @return False, in general.  Override to change.
     */
    boolean hasSourceNode() {
        return (false);
    }

    /**
     * Return the source node, if any.
     *
     * @return The source node.
     */
    TSNode getSourceNode() {
        if (getDebugOptions().isTraceEnabled()) {
            System.out.println("object does not have a source node.");
        }
        return (null);
    }

    /**
     * Set the source node to a node in the TSGraph.
     *
     * @param   node  A node belonging to the subject TSGraph.
     */
    void setSourceNode(TSNode node) {
        if (getDebugOptions().isTraceEnabled()) {
            System.out.println("object does not have a source node.");
        }
    }

    /**
     * Does this object have a sink node?
     *
     * @return False, in general. Override to change.
     */
    boolean hasSinkNode() {
        return (false);
    }

    /**
     * Return the sink node, if any.
     *
     * @return The sink node.
     */
    TSNode getSinkNode() {
        if (getDebugOptions().isTraceEnabled()) {
            System.out.println("object does not have a sink node.");
        }
        return (null);
    }

    /**
     * Set the sink node to a node in the TSGraph.
     *
     * @param   node A node belonging to the subject TSGraph.
     */
    void setSinkNode(TSNode node) {
        if (getDebugOptions().isTraceEnabled()) {
            System.out.println("object does not have a sink node.");
        }
    }

    /**
     * Does this object have a directed field?
     *
     * @return False, in general.  Override to change.
     */
    boolean hasDirectedField() {
        // Directed and undirected are separate fields, and a subclass may supply either;
        // mergeFrom() copies each independently.
        return (false);
    }

    /**
     * Determine if this object is directed or not.
     *
     * @return False, by default.
     */
    boolean isDirected() {
        if (getDebugOptions().isTraceEnabled()) {
            System.out.println("object does not have a directed field.");
        }
        return (false);
    }

    /**
     * Mark this object as directed or undirected.
     *
     * @param directed True if directed, else undirected.
     */
    void setDirected(boolean directed) {
        if (getDebugOptions().isTraceEnabled()) {
            System.out.println("object does not have a directed field.");
        }
    }

    /**
     * Does this object have an undirected field?
     *
     * @return False, in general.  Override to change.
     */
    boolean hasUndirectedField() {
        return (false);
    }

    /**
     * Determine if this object is undirected or not.
     *
     * @return False, by default.
     */
    boolean isUndirected() {
        if (getDebugOptions().isTraceEnabled()) {
            System.out.println("object does not have an undirected field.");
        }
        return (false);
    }

    /**
     * Mark this object as undirected or directed.
     *
     * @param undirected True if undirected, else directed.
     */
    void setUndirected(boolean undirected) {
        if (getDebugOptions().isTraceEnabled()) {
            System.out.println("object does not have an undirected field.");
        }
    }

    /**
     * Does this object have a node-disjoint paths field?
     *
     * @return False, in general.  Override to change.
     */
    boolean hasNodeDisjointPathsField() {
        return (false);
    }

    /**
     * Is this object node-disjoint?
     *
     * @return False, by default.
     */
    boolean isNodeDisjointPaths() {
        if (getDebugOptions().isTraceEnabled()) {
            System.out.
                println("object does not have a node disjoint paths field.");
        }
        return (false);
    }

    /**
     * Mark this object as node disjoint or not.
     *
     * @param nodeDisjointPaths True is node disjoint.
     */
    void setNodeDisjointPaths(boolean nodeDisjointPaths) {
        if (getDebugOptions().isTraceEnabled()) {
            System.out.
                println("object does not have a node disjoint paths field.");
        }
    }

    /**
     * Does this object have a level field?
     *
     * @return False, in general.  Override to change.
     */
    boolean hasLevelField() {
        return (false);
    }

    /**
     * Return level information.
     *
     * @return 0, by default.
     */
    int getLevel() {
        if (getDebugOptions().isTraceEnabled()) {
            System.out.println("object does not have a level field.");
        }
        // A missing level reads as 0, the same as a real level of 0; check hasLevelField() to tell
        // them apart.
        return (0);
    }

    /**
     * Set a new level information.
     *
     * @param level The new level value.
     */
    void setLevel(int level) {
        if (getDebugOptions().isTraceEnabled()) {
            System.out.println("object does not have a level field.");
        }
    }

    /**
     * Does this object have a desired flow field?
     *
     * @return False, in general.  Override to change.
     */
    boolean hasDesiredFlowField() {
        return (false);
    }

    /**
     * Return desired flow information.
     *
     * @return 0, by default.
     */
    int getDesiredFlow() {
        if (getDebugOptions().isTraceEnabled()) {
            System.out.println("object does not have a desired flow field.");
        }
        return (0);
    }

    /**
     * Set a new desired flow information.
     *
     * @param desiredFlow The new desired flow value.
     */
    void setDesiredFlow(int desiredFlow) {
        if (getDebugOptions().isTraceEnabled()) {
            System.out.println("object does not have a desired flow field.");
        }
    }

    /**
     * Does this object have a cost field?
     *
     * @return False, in general.  Override to change.
     */
    boolean hasCostField() {
        return (false);
    }

    /**
     * Return cost information.
     *
     * @return 0, by default.
     */
    int getCost(TSEdge edge) {
        if (getDebugOptions().isTraceEnabled()) {
            System.out.println("object does not have a cost field.");
        }
        // A missing cost or capacity reads as 0, indistinguishable from a stored 0 without the
        // has-check.
        return (0);
    }

    /**
     * Set a new cost information.
     *
     * @param cost The new cost.
     */
    void setCost(TSEdge edge, int cost) {
        if (getDebugOptions().isTraceEnabled()) {
            System.out.println("object does not have a cost field.");
        }
    }

    /**
     * Does this object have a capacity field?
     *
     * @return False, in general.  Override to change.
     */
    boolean hasCapacityField() {
        return (false);
    }

    /**
     * Return capacity information.
     *
     * @return 0, by default.
     */
    int getCapacity(TSEdge edge) {
        if (getDebugOptions().isTraceEnabled()) {
            System.out.println("object does not have a capacity field.");
        }
        return (0);
    }

    /**
     * Set a new capacity information.
     *
     * @param capacity The new capacity.
     */
    void setCapacity(TSEdge edge, int capacity) {
        if (getDebugOptions().isTraceEnabled()) {
            System.out.println("object does not have a capacity field.");
        }
    }

    /**
     * Does this object have an edge marked field?
     *
     * @return False, in general.  Override to change.
     */
    boolean hasEdgeMarkedField() {
        return (false);
    }

    /**
     * Return marked edge information. Always throws unless overridden.
     */
    boolean isEdgeMarked(TSEdge edge) {
        // Unlike the other defaults, these throw instead of returning a value, so callers must
        // check hasEdgeMarkedField() first.
        throw new RuntimeException("This method should never be called");
    }

    /**
     * Set a new marked edge information. Always throws unless overridden.
     *
     * @param marked The new "marked" value.
     */
    void setEdgeMarked(TSEdge edge, boolean marked) {
        throw new RuntimeException("This method should never be called");
    }

    /**
     * Provides subclasses a chance to append attributes to the <code>toString()</code>
     * description.
     *
     * @return The string to append to the <code>toString()</code> method.
     */
    protected String getAttributeString() {
        return "";
    }
}
