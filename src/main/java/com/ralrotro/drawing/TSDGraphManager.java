package com.ralrotro.drawing;

import com.ralrotro.event.TSBaseEventManager;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The graph manager of a drawing: its main display graph, the graphs nested
 * in nodes, and the intergraph edges between nodes of different graphs.
 */
public class TSDGraphManager extends TSGraphManager {

    // The event manager of the drawing.
    private TSBaseEventManager eventManager = new TSBaseEventManager();

    // Whether geometry changes are notified; new graphs take this value.
    private boolean geometryChangeNotified = true;

    // The top graph of the drawing.
    private TSDGraph mainDisplayGraph;

    /**
     * Creates a graph manager with an empty main display graph.
     */
    public TSDGraphManager() {
        this.mainDisplayGraph = (TSDGraph) addGraph();
    }

    /**
     * Creates a drawing graph.
     *
     * @return a new <code>TSDGraph</code>.
     */
    protected TSGraph newGraph() {
        TSDGraph graph = new TSDGraph();
        graph.setGeometryChangeNotified(this.geometryChangeNotified);
        return graph;
    }

    /**
     * Returns the top graph of the drawing.
     *
     * @return the main display graph.
     */
    public TSDGraph getMainDisplayGraph() {
        return this.mainDisplayGraph;
    }

    /**
     * Returns the event manager of the drawing.
     *
     * @return the event manager.
     */
    public TSBaseEventManager getEventManager() {
        return this.eventManager;
    }

    /**
     * Switches the notification of geometry changes on or off for every graph
     * of this manager, the intergraph included, and for graphs added later.
     *
     * @param notified true to notify geometry changes.
     */
    public void setGeometryChangeNotified(boolean notified) {
        this.geometryChangeNotified = notified;

        for (Iterator it = graphs(true).iterator(); it.hasNext(); ) {
            ((TSDGraph) it.next()).setGeometryChangeNotified(notified);
        }
    }

    /**
     * Returns the graphs of this manager.
     *
     * @param includeIntergraph whether to add the graph that owns the
     * intergraph edges, if there is one.
     * @return a new list of <code>TSDGraph</code> objects.
     */
    public List graphs(boolean includeIntergraph) {
        List graphs = new ArrayList(graphs());

        if (includeIntergraph && queryIntergraph() != null) {
            graphs.add(queryIntergraph());
        }

        return graphs;
    }

    /**
     * Returns the number of graphs of this manager, without the intergraph.
     *
     * @return the number of graphs.
     */
    public int numberOfGraphs() {
        return graphs().size();
    }

    /**
     * Returns the intergraph edges that are shown.
     *
     * @return a new list of <code>TSDEdge</code> objects.
     */
    public List buildViewableIntergraphEdges() {
        List edges = new ArrayList();

        for (Iterator it = intergraphEdges().iterator(); it.hasNext(); ) {
            TSDEdge edge = (TSDEdge) it.next();
            if (edge.isViewable()) {
                edges.add(edge);
            }
        }

        return edges;
    }
}
