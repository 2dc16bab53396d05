package com.ralrotro.algorithm.layout.jlayout;

import com.ralrotro.algorithm.layout.TSLayoutThread;
import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.constraints.NestedConstraintProcessor;
import com.ralrotro.algorithm.layout.jlayout.constraints.ConstraintContext;
import com.ralrotro.algorithm.layout.jlayout.constraints.NestedConstraintRegistry;
import com.ralrotro.algorithm.layout.jlayout.labeling.LabelCollectingStep;
import com.ralrotro.algorithm.layout.jlayout.labeling.LabelingInputReader;
import com.ralrotro.algorithm.layout.jlayout.labeling.LabelingOptions;
import com.ralrotro.algorithm.layout.jlayout.routing.ParallelEdgeRouter;
import com.ralrotro.algorithm.layout.jlayout.routing.SpacedRoutingSettings;
import com.ralrotro.algorithm.layout.jlayout.util.OrderedPair;
import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSEdgeLabel;
import com.ralrotro.drawing.TSGNode;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.TSLabel;
import com.ralrotro.drawing.TSPNode;
import com.ralrotro.drawing.TSRectangularObjectLabel;
import com.ralrotro.drawing.geometry.TSExpTransform;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphManager;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graph.TSNode;
import com.ralrotro.service.TSConstraint;
import com.ralrotro.service.ConstraintManager;
import com.ralrotro.service.OptionReader;
import com.ralrotro.service.layout.TSLayoutConstraintManager;
import com.ralrotro.service.layout.TSSingleNodeListLayoutConstraint;
import com.ralrotro.service.layout.jlayout.TSGeneralLayoutInputTailor;
import com.ralrotro.service.layout.jlayout.TSLayoutInputTailor;
import com.ralrotro.service.layout.jlayout.TSNodeViaConstraint;
import com.ralrotro.service.layout.jlayout.TSRoutingInputTailor;
import com.ralrotro.service.layout.jlayout.TSSymmetricLayoutInputTailor;
import com.ralrotro.service.layout.jlayout.LayoutOptionReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * This layout algorithm is responsible for running the layout of a multi-level
 * graph structure.
 * <p>
 * The input for the algorithm is passed in via a context object.  The results
 * are stored in a node-index map that is set as the result of the algorithm.
 * <p>
 * The layout algorithm performs its operation recursively based on the nesting
 * depth of the nested graphs.  The nested graphs of a graph are laid out first,
 * then the graph itself is laid out using the single graph layout performed by
 * the <code>layoutSingleGraph</code> method, its intergraph edges are routed
 * and its labels are placed.
 */
public class GraphManagerLayout
extends LayoutAlgorithm {

    //////////////////////////////////////////////////////////////////////////////
    // Variables
    //////////////////////////////////////////////////////////////////////////////
    
    /**
     * The context with the input for the layout.
     */
    private ServiceLayoutContext layoutContext;
    
    /**
     * The node-index map used to store the layout results.
     */
    private NodeIndexMap layoutData;
    
    /**
     * The constraint managers of the single graphs, indexed by graph. This is
     * used while assembling the single graph input to the simple layout
     * algorithm.
     */
    private Map constraintsByGraph;

    /**
     * This set of connectors can be moved within the layout.
     */
    private Set movableConnectors;

    /**
     * Connectors added for the temporary constraint edges of the graph now being laid out, removed
     * again after its layout.
     */
    private ArrayList connectorList;

    /**
     * Map of node via constraints stored according to their edges.
     */
    private Map edgeConstraintMap;

    /**
     * Intergraph edges of the graph being routed that are not orthogonally routed, passed to the
     * router as unrouted.
     */
    private List unroutedEdges;

    /**
     * Map of inter edges of multi-level graph stored based on their owner
     * graph.
     */
    private Map intergraphEdgeMap;
    
    /**
     * Maps each temporary constraint edge to the intergraph edge it stands for in the current
     * graph.
     */
    private Map pathEdgeOwners;
    
    private OptionReader edgeOptions = new LayoutOptionReader();
    
    private TSLayoutInputTailor layoutTailor;
    private TSSymmetricLayoutInputTailor symmetricTailor;
    
    //////////////////////////////////////////////////////////////////////////////
    // Methods
    //////////////////////////////////////////////////////////////////////////////

    /**
     * Performs the actual multi-level layout.
     */
    @SuppressWarnings("unchecked")
    protected void run() {
        TSLayoutThread.reset();
        TSLayoutThread.startTask("Graph Manager layout");
        
        layoutContext = (ServiceLayoutContext)getContext();
        
        layoutData = new NodeIndexMap();
        setResult(layoutData);
        
        layoutTailor = new TSLayoutInputTailor(layoutContext.getInputData());
        symmetricTailor = new TSSymmetricLayoutInputTailor(layoutContext.getInputData());
        
        TSDGraphManager manager = layoutContext.getGraphManager();
        
        // If a null constraint is given use an empty manager.
        ConstraintManager constraintManager = layoutContext.getConstraintManager();
        if (constraintManager == null) {
            constraintManager = new TSLayoutConstraintManager();
        }

        
      //Mark all the constraints as fulfilled
        TSLayoutThread.startStep("Constraint manager filtering", .1);
        // Every constraint starts out fulfilled. Node via constraints on valid intergraph edges
        // are set back to unfulfilled just before the recursive layout. They become fulfilled
        // again only when routeEdges hands their via nodes to the router.
        for (TSConstraint constraint : (List<TSConstraint>)constraintManager.getConstraints()) {
            constraint.setFulfilled(true);
        }
        
        // Filter constraints
        LayoutAlgorithm algo = new NestedConstraintProcessor();
        ConstraintContext conContext = new ConstraintContext();
        NestedConstraintRegistry result = new NestedConstraintRegistry();
        
        conContext.setGraphManager(manager);
        conContext.setConstraintManager(constraintManager);
        List graphList = new ArrayList();
        TSNestingManager.buildAllNestedGraphList(manager.getMainDisplayGraph(),
                graphList, false);
        // The main display graph is added after its nested graphs, so the constraint processor
        // gets a layout style for every graph, the root included.
        graphList.add(manager.getMainDisplayGraph());
        Iterator iter = graphList.iterator();
        while (iter.hasNext()) {
            TSDGraph g = (TSDGraph)iter.next();
            conContext.setGraphIndex(g, layoutContext.getLayoutStyle(g));
        }
        algo.setContext(conContext);
        algo.setResult(result);
        algo.execute();
        
        //Collect Movable Connectors so that they can be cleared
        collectMovableConnectors(manager);
        
        TSLayoutThread.startStep("Layout nested graphs", .8);
        constraintsByGraph = result.getGraphConstraintManagers();
        
        TSDGraph rootGraph = manager.getMainDisplayGraph();
        //Turn off Change Notification during the layout.
        manager.setGeometryChangeNotified(false);
        TSDGraph intergraph = (TSDGraph)((TSGraphManager)manager).queryIntergraph();
        if (intergraph != null) {
            intergraph.setGeometryChangeNotified(false);
        }
        
        //Clear out all graphs:
        if (layoutContext.getOperationCode() == 1000) {
        if (!layoutContext.isIncrementalLayout()) {
                resetAllGraphs(manager);
        }
        }
        
        //Collect Intergraph Edges
        collectIntergraphEdges(manager);
        
        edgeConstraintMap = getConstraintMap();
        
        List constraints = getNodeViaConstraints();
        for (Iterator it = constraints.iterator(); it.hasNext();) {
            TSConstraint con = (TSConstraint)it.next();
            con.setFulfilled(false);
        }
        layoutRecursively(rootGraph);
        
        TSLayoutThread.startStep("Postprocess constraints", .1);
        // turn on change notification again
        manager.setGeometryChangeNotified(true);
        if (intergraph != null) {
            intergraph.setGeometryChangeNotified(true);
        }

        // A valid constraint ends unfulfilled if any constraint the processor related to it was
        // left unfulfilled during layout. Invalid constraints are always reported as fulfilled.
        for (TSConstraint con : (List<TSConstraint>)constraintManager.getConstraints()) {
            if (con.isValid()) {
                //A valid constraint is unfulfilled if any related constraint is:
                List relatedConstraints = (List)result.getRelatedConstraints(con);
                for (TSConstraint constraint : (List<TSConstraint>)relatedConstraints) {
                    if (!constraint.isFulfilled()) {
                        con.setFulfilled(false);
                    }
                }
            } else {
                con.setFulfilled(true);
            }
        }
TSLayoutThread.endTask();
    }
    
    /**
     * Collects intergraph edges and stores them according to their
     * common owner graph.
     */
    
    private void collectIntergraphEdges(TSDGraphManager manager) {
        
        intergraphEdgeMap = new HashMap();
        
        for (TSDEdge edge : (List<TSDEdge>)(List)((TSGraphManager)manager).intergraphEdges()) {
            if (edge.isViewable()) {
                TSDGraph commonGraph =
                    (TSDGraph)((TSGraphManager)manager).getCommonOwnerGraph(edge);
                
                //Get the linked parent nodes based on their offset graphs
                TSGraphObject sourceParent =
                    TSNestingManager.getExpandedParentOf(commonGraph,
                            (TSDNode)edge.getSourceNode());
                TSGraphObject targetParent =
                    TSNestingManager.getExpandedParentOf(commonGraph,
                            (TSDNode)edge.getTargetNode());
                
                // The parent is null if it is not expanded at the graph level that the
                // call to getExpandedParentOf is made at
                if ((sourceParent == null) || (targetParent == null)) {
                    continue;
                }
                
                // if linked parent nodes are owned, add this edge to the list
                if (sourceParent.isOwned() && targetParent.isOwned()) {
                    
                    // An edge whose two ends sit under the same expanded parent in the common
                    // graph is left out, since it would map to a loop on that one node.
                    if (sourceParent != targetParent) {
                        // we place all edges connecting only expanded nodes
                        // within a common graph together into a single list
                        
                        List values = (List)intergraphEdgeMap.get(commonGraph);
                        if (values == null) {
                            values = new ArrayList();
                            intergraphEdgeMap.put(commonGraph, values);
                        }
                        values.add(edge);
                    }
                }
            }
        }
    }
    
    /**
     * Lays out the nested graphs of the graph depth first, then the graph itself.
     */
    private void layoutRecursively(TSDGraph graph) {
        TSLayoutThread.startTask("Recursive layout");
        List edges = LayoutEdgeUtils.getReachableIntergraphEdges(graph);
        
        // Determine if we route.
        boolean routeOnly = isRoutingEnabled(graph);
        if (layoutContext.getOperationCode() == 1001) {
            // Don't route inner ones yet.
            routeOnly = false;
        }
        
        Iterator itr = edges.iterator();
        while (itr.hasNext()) {
            TSDEdge edge = (TSDEdge)itr.next();

            // Route only if we can
            if (routeOnly) {
                // Clear the graph for routing
                edge.discardAllPathNodes();
                LayoutEdgeUtils.resetConnectorOffsets(edge, false, movableConnectors);
            }
        }
        
        // layout/route nested graphs recursively
        List nestedGraphs = new Vector();
        // Nested graphs are laid out first, so their sizes are final before the enclosing graph is
        // laid out around them.
        TSNestingManager.buildNestedGraphList(graph, nestedGraphs, false);
        Iterator iter = nestedGraphs.iterator();
        TSLayoutThread.startStep("Layout nested graphs", (double)nestedGraphs.size() /
                (1.0 + nestedGraphs.size()));
        while (iter.hasNext()) {
            TSDGraph g = (TSDGraph)iter.next();
            layoutRecursively(g);
        }
        
        // layout/route single graph
        TSLayoutThread.startStep("Layout single graph", 1.0 / (1.0 + nestedGraphs.size()));
        layoutSingleGraph(graph);
TSLayoutThread.endTask();
    }

    /**
     * 
     * Performs layout on a single level graph. To do this it creates the necessary
     * objects to pass to the inner (non-multigraph) layout algorithm, call the
     * algorithm, add the resulting simple input back to the multi-level input
     * and then cleans up any temporary objects created to perform the single
     * level layout.
     * 
     */

    private void layoutSingleGraph(TSDGraph graph) {
        boolean old = graph.isBoundsUpdatingEnabled();
        graph.setBoundsUpdatingEnabled(false);
        
        boolean geoNotify = graph.isGeometryChangeNotified();
        graph.setGeometryChangeNotified(false);
        
        // Create the constraint edges from the intergraph edges.
        List constraintEdges = Collections.EMPTY_LIST;
        // Constraint edges and a stored layout style exist only for operation code 1000. Otherwise
        // ls stays -1, so no node indices are stored below. constraintEdges also stays empty,
        // which keeps pathEdgeOwners from being read.
        if (layoutContext.getOperationCode() == 1000) {
            constraintEdges = createConstraintEdges(graph);
        }
        
        // Determine if we layout.
        int ls = -1;
        if (layoutContext.getOperationCode() == 1000) {
            ls = layoutContext.getLayoutStyle(graph);
        }
        
        // Determine if we route.
        boolean routeOnly = isRoutingEnabled(graph);
        
        LayoutParameters subContext =
            new ServiceLayoutParameters(layoutContext.getInputData());
        subContext.setGraph(graph);
        subContext.setIncremental(layoutContext.isIncrementalLayout());
        subContext.setNodes(constraintEdges);
        
        // There may be no constraint manager for this graph. Then nothing is refreshed and null is
        // passed on.
        ConstraintManager mgr = (ConstraintManager)constraintsByGraph.get(graph);
        if (mgr != null) {
            mgr.refresh();
        }
        
        subContext.setConstraintManager(mgr);
        
        LayoutAlgorithm algo;
        algo = new LayoutExecutor();
        algo.setContext(subContext);
        algo.execute();
        
        // Remove the edges and connectors.
        if (!constraintEdges.isEmpty()) {
            discardConnectors();
        }

        // Each temporary edge is removed once the inner layout has placed it. If routing is
        // enabled and the owning intergraph edge is not orthogonally routed, its bends are copied
        // onto the owner as path nodes before its target edge. Such owners always get exactly one
        // temporary edge, because via-node chains are built only for orthogonally routed edges, so
        // the copied bends form one unbroken path.
        for (TSDEdge edge : (List<TSDEdge>)constraintEdges) {
            TSDEdge ownerEdge = (TSDEdge)pathEdgeOwners.get(edge);
            graph.remove(edge);
            if (routeOnly
                    && !isOrthogonallyRouted(ownerEdge, graph)) {
                Iterator pathIter = edge.pathNodes().iterator();
                while (pathIter.hasNext()) {
                    TSGNode node = (TSPNode)pathIter.next();
                    ownerEdge.addPathNode(ownerEdge.getTargetEdge(), node.getCenter());
                }
            }
        }
        // Bounds updating is switched off for this method, so the bounds are brought up to date by
        // hand after the temporary edges are gone.
        graph.updateBounds();

        // Do the routing
        if (routeOnly) {
            // Routing comes after the temporary edges are removed and their bends are copied, and
            // labels are placed after routing so they see the final edge paths.
            routeEdges(graph);
        }

        // Do the ToP shifting
        LayoutOutput output = (LayoutOutput)algo.getResult();
        placeLabels(graph, output.getList());

        // Store the results.
        if (ls == 1) {
            layoutData.getNodeIndices().putAll(output.getMap());
        }
        // Both flags are restored to the values they had on entry, so a nested call leaves its
        // graph as it found it.
        graph.setBoundsUpdatingEnabled(old);
        graph.setGeometryChangeNotified(geoNotify);
    }
    
    /**
     * Creates constraint edges for a graph.
     * @param graph The graph to create the edges in.
     * @return The list of created constraint edges.
     */
    private List createConstraintEdges(TSDGraph graph) {
        // A graph with no collected intergraph edges yields an empty list. connectorList and
        // pathEdgeOwners are still replaced, so they only ever describe the current graph.
        List internalEdges = (List)intergraphEdgeMap.get(graph);
        if (internalEdges == null) {
            internalEdges = Collections.EMPTY_LIST;
        }
        List toReturn = new ArrayList(internalEdges.size());

        connectorList = new ArrayList(2 * internalEdges.size());
        pathEdgeOwners = new HashMap();
        
        for (TSDEdge edge : (List<TSDEdge>)internalEdges) {
            TSDNode source = (TSDNode)edge.getSourceNode();
            TSDNode target = (TSDNode)edge.getTargetNode();
            
            TSNodeViaConstraint constraint = (TSNodeViaConstraint)edgeConstraintMap.get(edge);
            
            TSDNode currentNode = source;
            if (constraint != null
                    && constraint.checkValidity()
                    && isOrthogonallyRouted(edge, graph)) {
                List list = ((TSSingleNodeListLayoutConstraint)constraint).getNodeList();
                for (TSDNode virtual : (List<TSDNode>)list) {
                    TSDEdge e = addConstraintEdge(graph, currentNode, virtual);
                    toReturn.add(e);
                    pathEdgeOwners.put(e, edge);
                    currentNode = virtual;
                }
            }
            TSDEdge e = addConstraintEdge(graph, currentNode, target);
            toReturn.add(e);
            pathEdgeOwners.put(e, edge);
        }
        return toReturn;
    }
    
    /**
     * Adds a constraint edge to a graph.
     * @param graph The graph to add the edge to.
     * @param source The source node of the edge.
     * @param target The target node of the edge.
     * @return The created edge.
     */
    private TSDEdge addConstraintEdge(TSDGraph graph, TSDNode source, TSDNode target) {
        // The temporary edge joins the expanded parents visible in this graph. The real endpoints
        // are kept as an OrderedPair user object, and connectors pin the edge ends to where those
        // endpoints sit inside the parents.
        TSDNode internalSource = TSNestingManager.getExpandedParentOf(graph, source);
        TSDNode internalTarget = TSNestingManager.getExpandedParentOf(graph, target);
                         
        TSDEdge edge = (TSDEdge)graph.addEdge(internalSource, internalTarget);
        edge.setUserObject(new OrderedPair(source, target));
                                    
        TSConnector intsConnector = internalSource.addConnector();
                                        
        double xoff = 0;
        double yoff = 0;
        // The connector offset is the endpoint's centre relative to its expanded parent, as a
        // fraction of the parent's size. For example, a parent centred at x=100 with width 200 and
        // a source centred at x=150 gives 0.25. A zero width or height leaves the offset at 0
        // instead of dividing by zero.
        if (internalSource.getWidth() != 0) {
            xoff = (source.getCenterX() - internalSource.getCenterX())
                                                / internalSource.getWidth();
        }
        if (internalSource.getHeight() != 0) {
            yoff = (source.getCenterY() - internalSource.getCenterY())
                                                / internalSource.getHeight();

        }
        intsConnector.setProportionalXOffset(xoff);
        intsConnector.setProportionalYOffset(yoff);
        edge.setSourceConnector(intsConnector);
        connectorList.add(intsConnector);
        
        TSConnector intsConnector2 = internalTarget.addConnector();
        
        xoff = 0;
        yoff = 0;
        if (internalTarget.getWidth() != 0) {
            xoff = (target.getCenterX() - internalTarget.getCenterX())
                                                / internalTarget.getWidth();
        }
        if (internalTarget.getHeight() != 0) {
            yoff = (target.getCenterY() - internalTarget.getCenterY())
                                                / internalTarget.getHeight();

        }
        intsConnector2.setProportionalXOffset(xoff);
        intsConnector2.setProportionalYOffset(yoff);
        
        edge.setTargetConnector(intsConnector2);

        connectorList.add(intsConnector2);
        return edge;
    }
    
    /**
     * Discards all the connectors from their nodes.
     */
    private void discardConnectors() {
        // connectorList holds the two connectors of every temporary edge made by the last
        // createConstraintEdges call. This is called only when that call produced edges.
        for (Iterator iter = connectorList.iterator(); iter.hasNext(); ) {
            TSConnector connector = (TSConnector)iter.next();
            ((TSDNode)connector.getOwner()).discard(connector);
        }
    }
    
    private void routeEdges(TSDGraph graph) {
        
        LayoutAlgorithm algo;
        SpacedRoutingSettings settings;
        
        algo = new ParallelEdgeRouter();
        settings = new SpacedRoutingSettings();
        
        settings.setGraph(graph);
        settings.setMinimumDistance(5.0);
        
        Iterator itr;
        
        itr = LayoutEdgeUtils.getReachableIntergraphEdges(graph).iterator();
        while (itr.hasNext()) {
            TSDEdge edge = (TSDEdge)itr.next();
            settings.setEdgeLeftLimit(edge, LayoutEdgeUtils.getSourceAttachmentSide(
layoutContext.getInputData(), edge));
            settings.setEdgeRightLimit(edge, LayoutEdgeUtils.getTargetAttachmentSide(
layoutContext.getInputData(), edge));
        }
        
        settings.setMovableConnectors(movableConnectors);

        // Add the constraint paths.
        List constraints = getNodeViaConstraints();
        
        // Get the inter graph edges of the given graph
        List edges = splitEdgesForRouting(graph);

        if (layoutContext.getOperationCode() == 1001) {
            TSRoutingInputTailor reader =
                new TSRoutingInputTailor(layoutContext.getInputData());

            // Remove edges from the list that aren't going to be routed.
            Set allEdges = new HashSet(edges);
            Set reroutable = new HashSet(reader.getEdgeList());
            allEdges.retainAll(reroutable);

            edges = new ArrayList(allEdges);

            Set allUnrouted = new HashSet(unroutedEdges);
            allUnrouted.retainAll(reroutable);
            unroutedEdges = new ArrayList(allUnrouted);
            
            // Each spacing passed to the router is half the configured value, so a spacing of 20
            // becomes 10.
            settings.setNodeSpacing(reader.getHorizontalSpacingBetweenEdges() / 2.0);
            settings.setEdgeSpacing(reader.getVerticalSpacingBetweenEdges() / 2.0);
            settings.setHorizontalSpacing(reader.getHorizontalSpacingBetweenNodes() / 2.0);
            settings.setVerticalSpacing(reader.getVerticalSpacingBetweenNodes() / 2.0);
        } else {
            TSLayoutInputTailor reader = new TSLayoutInputTailor(layoutContext.getInputData());
            settings.setNodeSpacing(reader.getHorizontalSpacingBetweenIntergraphEdges() / 2.0);
            settings.setEdgeSpacing(reader.getVerticalSpacingBetweenIntergraphEdges() / 2.0);
        }
        
        Set snappableEdges = new HashSet(edges);
        for (Iterator it = constraints.iterator(); it.hasNext();) {
            TSNodeViaConstraint constr = (TSNodeViaConstraint)it.next();
            TSDEdge edge = constr.getEdge();
                
            // Only the first constraint that sets via nodes for an edge is applied. A constraint
            // is marked fulfilled only if its edge is among those routed here.
            if (settings.getEdgePath(edge) != null) {
                    continue;
            }
            if (snappableEdges.contains(edge)) {
                constr.setFulfilled(true);
                settings.setEdgePath(edge,
                        ((TSSingleNodeListLayoutConstraint)constr).getNodeList());
                }
        }

        settings.setEdges(edges);
        
        settings.addExtraEdges(unroutedEdges);
        
        algo.setContext(settings);
        algo.execute();
    }
    
    /**
     * Returns a List of TSNodeViaConstraints that
     * are associated with valid inter graph edges.
     */
    private List getNodeViaConstraints() {
        // First get all the node via constraints.
        List constraints = new ArrayList();
        ConstraintManager mgr = layoutContext.getConstraintManager();
        // The context may have no constraint manager.
        if (mgr != null) {
        List list = mgr.getConstraints();
        for (Iterator it = list.iterator(); it.hasNext();) {
            Object obj = it.next();
            if (obj instanceof TSNodeViaConstraint) {
                TSNodeViaConstraint con = (TSNodeViaConstraint)obj;
                    if (con.checkValidity()
                            && ((TSEdge)con.getEdge()).isIntergraphEdge()) {
                    constraints.add(con);
                    }
                }
            }
        }
        return constraints;
    }
    
    
    /**
     * @return A map of constraints indexed by their edges.
     */
    private Map getConstraintMap() {
        Map toReturn = new HashMap();
        ConstraintManager mgr = layoutContext.getConstraintManager();
        
        // The context may have no constraint manager.
        if (mgr != null) {
            // The manager is refreshed before it is read, so the map reflects its current
            // constraints.
            mgr.refresh();
            List list = mgr.getConstraints();
            for (Iterator it = list.iterator(); it.hasNext();) {
                Object obj = it.next();
                if (obj instanceof TSNodeViaConstraint) {
                    TSNodeViaConstraint con = (TSNodeViaConstraint)obj;
                
                    // Only the first via constraint found for an edge is kept, and the others are
                    // ignored.
                    if (toReturn.get(con.getEdge()) == null) {
                        toReturn.put(con.getEdge(), con);
                    }
                }
            }
        }
        return toReturn;
    }

    private void placeLabels(TSDGraph graph, List ignored) { 
        int oc = layoutContext.getOperationCode();
        int ls = layoutContext.getLayoutStyle(graph);
        List labels = new ArrayList();
        labels.addAll(graph.buildConnectorLabels(16));
        labels.addAll(graph.buildEdgeLabels(16));
        labels.addAll(graph.buildNodeLabels(16));
        
    // Labels of viewable intergraph edges owned by this graph are collected as well, since the
    // edge-label build above covers only the graph's own edges.
    for (TSDEdge edge : (List<TSDEdge>)LayoutEdgeUtils.getReachableIntergraphEdges(graph)) {
        if (edge.isViewable()) {
            labels.addAll(edge.labels());
        }
    }

    // Nothing is done for operation code 1000 with layout style 0. Full labeling runs for
    // operation code 1002 or when labeling is requested, and otherwise the existing labels are
    // only shifted.
    if (
                ((oc != 1000)
                || (ls != 0)) 
                ) {
            if ((oc == 1002)
                || layoutContext.isPerformLabeling()) {

        LayoutAlgorithm algo;
        algo = new LabelCollectingStep();
        
        LabelingOptions settings;
        settings = LabelingInputReader.createSettings(
            layoutContext.getInputData(), graph);

        // Under operation code 1001 every label whose owner is not in the reroutable edge list is
        // ignored. This includes all node and connector labels.
        if (oc == 1001) {
            TSRoutingInputTailor reader =
                new TSRoutingInputTailor(layoutContext.getInputData());

                for (TSLabel label : (List<TSLabel>)labels) {
                    if (!new HashSet(reader.getEdgeList()).contains(
                        label.getOwner())) {
                        settings.setIgnored(label, true);
                    }
                }
        } 
        
        settings.setIncludeNested(false);
        settings.setFixed(layoutContext.isIncrementalLayout());

        settings.setIgnoredLabels(ignored);
        settings.setIncludeNodeLabels(true);
        settings.setIncludeEdgeLabels(true);
        settings.setIncludeConnectorLabels(true);
        algo.setContext(settings);
        algo.execute();
            } else {
                for (TSLabel label : (List<TSLabel>)labels) {
                    if (label instanceof TSEdgeLabel) {
                        ((TSEdgeLabel)label).ltShiftBounds();
                    } else {
                        ((TSRectangularObjectLabel)(Object)label).ltShiftBounds();
                    }
                }
            }
        }
    }

    private void collectMovableConnectors(TSDGraphManager manager) {
        movableConnectors = new HashSet();
        
        TSGeneralLayoutInputTailor tailor =
            new TSGeneralLayoutInputTailor(layoutContext.getInputData(), null);
        
        for (TSDGraph graph : (List<TSDGraph>)(List)((TSGraphManager)manager).graphs()) {
            for (TSDNode node : (List<TSDNode>)(List)((TSGraph)graph).nodes()) {
                for (TSConnector connector : (List<TSConnector>)(List)node.connectors()) {
                    if (tailor.getMovable(connector)) {
                        movableConnectors.add(connector);
                    }
                }
            }
        }
    }

    /**
     * Climbs through the nodes that own each nested graph up to the root. It returns true if the
     * given node is one of them.
     */
    private boolean isAncestorNode(TSGraph graph, TSNode node) {
        TSGraph tempgraph = graph;
        while (tempgraph != null) {
            TSNode linkedNode = (TSNode)tempgraph.getParent();
            // If the nested graph has no parent then we have reached the root graph.
            if (linkedNode == null) {
                break;
            }
            if (linkedNode == node) {
                // The node is an ancestor
                return true;
            }
            tempgraph = linkedNode.getTransformGraph();
        }
        // The node is not an ancestor.
        return false;
    }
    
    private boolean isOrthogonallyRouted(TSDEdge edge, TSDGraph graph) {
        TSGraph srcGraph = edge.getSourceNode().getOwnerGraph();
        TSGraph tgtGraph = edge.getTargetNode().getOwnerGraph();
        boolean routed = false;
        
        // Walk up from the owner graphs of the end nodes to the given graph
        // and check whether any graph on the way uses orthogonal routing.
        
        TSDGraph tempgraph = (TSDGraph)srcGraph;
        // The walk climbs from an end node's owner graph towards the given graph and stops at the
        // first graph that uses orthogonal routing. It ends only on reaching the given graph, so
        // that graph must lie on the parent chain of both owner graphs.
        while (!routed) {
            routed = routed | usesOrthogonalRouting(tempgraph);
            if (tempgraph == graph) {
                break;
            }
            tempgraph = (TSDGraph)tempgraph.getParent().getTransformGraph();
        }

        tempgraph = (TSDGraph)tgtGraph;
        while (!routed) {
            routed = routed | usesOrthogonalRouting(tempgraph);
            if (tempgraph == graph) {
                break;
            }
            tempgraph = (TSDGraph)tempgraph.getParent().getTransformGraph();
        }
        
        // An edge between a node and something nested inside that same node counts as routed,
        // whatever the routing styles on the way.
        if (isAncestorNode(srcGraph, edge.getTargetNode())) {
            routed = routed | true;
        }
        if (isAncestorNode(tgtGraph, edge.getSourceNode())) {
            routed = routed | true;
        }
        return routed;
    }
    
    private List splitEdgesForRouting(TSDGraph graph) {
        List edges = LayoutEdgeUtils.getReachableIntergraphEdges(graph);
        List toRoute = new ArrayList();
        unroutedEdges = new ArrayList();
        for (Iterator it = edges.iterator(); it.hasNext();) {
            TSDEdge edge = (TSDEdge)it.next();
            if (isOrthogonallyRouted(edge, graph)) {
                toRoute.add(edge);
            } else {
                unroutedEdges.add(edge);
            }
        }
        return toRoute;                        
    }

    private boolean usesOrthogonalRouting(TSDGraph graph) {
        int oc = layoutContext.getOperationCode();
        int ls = layoutContext.getLayoutStyle(graph);
        boolean orthogonal = false;
        // Operation code 1001 always counts as orthogonal, and operation codes other than 1000 and
        // 1001 never do. Under 1000 the answer depends on the graph's layout style.
        if (oc == 1001) {
            orthogonal = true;
        } else if (oc == 1000) {
        if (ls == 2) {
            orthogonal = true;
            } else if (ls == 1) {
                // The orthogonal routing value.
                orthogonal = edgeOptions.getBoolean(
                        layoutContext.getInputData(),
                        graph, "layout:hierarchical:graph:orthogonalRouting");                
            }
        }
        return orthogonal;
    }
    
    private boolean isRoutingEnabled(final TSDGraph gg) {
        int operationCode = layoutContext.getOperationCode();
        int layoutStyle   = -1;
        if (operationCode == 1000) {
            layoutStyle = layoutContext.getLayoutStyle(gg);
        }
        boolean toReturn = true;
        // Routing is off for operation code 1002, and for 1000 when the graph's layout style is 0.
        // It is on in every other case.
        if ((operationCode == 1002)
            || ((operationCode == 1000) && (layoutStyle == 0))) {
            toReturn = false;
        }
        return toReturn;
    }

    private void resetAllGraphs(TSDGraphManager manager) {
        resetGraphRecursively(manager.getMainDisplayGraph());
    }
    
    private void resetGraphRecursively(TSDGraph g) {
        // reset all nested graphs first
        List nestedGraphs = new Vector();
        // Nested graphs are reset before this graph, so updateBounds at the end sees their reset
        // sizes.
        TSNestingManager.buildNestedGraphList(g, nestedGraphs, false);
        for (Iterator iter = nestedGraphs.iterator(); iter.hasNext();) {
            TSDGraph graph = (TSDGraph)iter.next();
            resetGraphRecursively(graph);
        }
        
        for (TSDEdge edge : (List<TSDEdge>)LayoutEdgeUtils.getReachableIntergraphEdges(g)) {
            resetEdge(edge);
        }
        
        if (!((TSGraph)g).nodes().isEmpty()) {
            for (TSDNode node : (List<TSDNode>)(List)((TSGraph)g).nodes()) {
                resetNode(node);
            }
        }
        if (!((TSGraph)g).edges().isEmpty()) {
            for (TSDEdge edge : (List<TSDEdge>)(List)((TSGraph)g).edges()) {
                resetEdge(edge);
            }
        }
        
      //Reset the graph margins to their original values.
        TSGraphTailor tailor = g.getTailor();
        // Margins go back to their original values, so a reset graph does not keep margins set by
        // an earlier layout.
        tailor.setTopConstantMargin(tailor.getOriginalTopConstantMargin());
        tailor.setBottomConstantMargin(tailor.getOriginalBottomConstantMargin());
        tailor.setLeftConstantMargin(tailor.getOriginalLeftConstantMargin());
        tailor.setRightConstantMargin(tailor.getOriginalRightConstantMargin());
        g.updateBounds();
    }
    
    private void resetEdge(TSDEdge edge) {
        edge.discardAllPathNodes();
        
        // Clear any labels
        if (!edge.labels().isEmpty()) {
            for (TSLabel label : (List<TSLabel>)(List)edge.labels()) {
                resetLabel(label);
            }
        }

        edge.discardCalculatedClippings();
    }
    
    private void resetNode(TSDNode node) {
        // Under layout style 3, a constrained node keeps its position and only gets its original
        // size back. Every other node is moved to the origin at its original size.
        if ((layoutTailor.getLayoutStyle((TSDGraph)((TSNode)node).getOwnerGraph()) == 3)
                && symmetricTailor.getConstrained(node)) {
            // If constrained then reset the size to default.
            node.assignSize(node.getOriginalWidth(),
                    node.getOriginalHeight());
        } else {
            // Reset the bounds to the original size at the origin.
            node.assignBounds(0, 0, node.getOriginalWidth(),
                    node.getOriginalHeight());
        }

        // An expanded node's nested graph gets a fresh transform, and the nesting manager is told
        // its bounds changed so the node stays consistent with it.
        if (node.isExpanded()) {
            // If the node is expanded, reset the nested graph.
            TSNestingManager.getNestedGraph(node).updateTransform(
                    new TSExpTransform());
            TSNestingManager.getManager(
                    (TSDGraphManager)node.getOwner().getOwnerGraphManager())
                .updateOnNestedGraphBoundsChange(node);
        }
        
        // Clear any connectors.
        if (!node.connectors().isEmpty()) {
            for (TSConnector connector : (List<TSConnector>)(List)node.connectors()) {
                resetConnector(connector);
            }
        }
        
        // Clear any labels.
        if (!node.labels().isEmpty()) {
            for (TSLabel label : (List<TSLabel>)(List)node.labels()) {
                resetLabel(label);
            }
        }
    }
    
    private void resetConnector(TSConnector connector) {
        // Only movable connectors have their offsets zeroed, but labels are reset on every
        // connector.
        if (movableConnectors.contains(connector)) {
            connector.setConstantXOffset(0);
            connector.setConstantYOffset(0);
            connector.setProportionalXOffset(0);
            connector.setProportionalYOffset(0);
        }
        
        // Clear any labels on the connector.
        if (!connector.labels().isEmpty()) {
            for (TSLabel label : (List<TSLabel>)(List)connector.labels()) {
                resetLabel(label);
            }
        }
    }
    
    private void resetLabel(TSLabel label) {
        // Reset the shape of the label.
        label.assignBounds(0, 0,
                label.getLocalWidth(), label.getLocalHeight());
    }
}
