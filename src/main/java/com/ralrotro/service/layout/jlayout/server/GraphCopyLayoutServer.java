package com.ralrotro.service.layout.jlayout.server;

import com.ralrotro.algorithm.layout.jlayout.GraphManagerLayout;
import com.ralrotro.algorithm.layout.jlayout.NodeIndexMap;
import com.ralrotro.algorithm.layout.jlayout.ServiceLayoutContext;
import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSGNode;
import com.ralrotro.drawing.TSLabel;
import com.ralrotro.drawing.TSPNode;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.graph.TSGraphManager;
import com.ralrotro.graph.TSGraphManagerCopy;
import com.ralrotro.service.ConstraintManager;
import com.ralrotro.service.OptionEntry;
import com.ralrotro.service.ServiceErrors;
import com.ralrotro.service.TSConstraint;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.service.TSServiceOutputData;
import com.ralrotro.service.layout.TSLayoutConstraintManager;
import com.ralrotro.service.layout.TSLayoutOutputTailor;
import com.ralrotro.service.layout.TSSingleNodeLayoutConstraint;
import com.ralrotro.service.layout.TSSingleNodeListLayoutConstraint;
import com.ralrotro.service.layout.TSTwoNodeListsLayoutConstraint;
import com.ralrotro.service.layout.jlayout.LayoutServiceSupport;
import com.ralrotro.service.layout.jlayout.TSGeneralLayoutInputTailor;
import com.ralrotro.service.layout.jlayout.TSHierarchicalLayoutOutputTailor;
import com.ralrotro.service.layout.jlayout.TSNodeViaConstraint;
import com.ralrotro.service.layout.server.AbstractLayoutService;
import com.ralrotro.util.LicenseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements the layout service server.
 * This server is in charge of copying the given graph, and perform
 * the layout calculations on this copy.
 */
public class GraphCopyLayoutServer
    extends AbstractLayoutService {

    // The graph manager copy.
    private TSGraphManagerCopy graphManagerCopy;

    // Map of source constraints to the constraints they are copied to.
    private Map constraintCopies;

    // The layout result
    private NodeIndexMap layoutResult;

    /**
     * Constructor.
     */
    public GraphCopyLayoutServer() {
        super(LayoutServiceSupport.DEFAULT);
    }

    /**
     * The main service method.
     *
     * @param inputData The input data for the service.
     * @param outputData The output data for the service.
     */
    @Override
    public void run(TSServiceInputData inputData,
                    TSServiceOutputData outputData) {
        // 0 means no error, 4 means a license error
        int code = 0;

        // Without a graph manager, nothing is written to the output, not even an error code.
        TSGraphManager graphManager =
            (TSGraphManager)inputData.getValue(null, "all:all:none:graphManager");

        TSLayoutConstraintManager constraintManager = null;

        if (graphManager != null) {
            int operation =
                inputData.getValueAsInteger(null, "all:all:none:operation");

            // Operation values other than the three cases below skip every license check and go
            // straight to the run.
            switch (operation) { // validate operation
                case 1000:
                    if (inputData.getValueAsBoolean(
                        graphManager,
                        "layout:all:graphManager:incrementalLayout")) {

                        if (LicenseManager.checkFeature(LicenseManager.INCREMENTAL_LAYOUT_FEATURE)
                            != 0) {
                            code = 4;
                        }
                    } else {
                        if (LicenseManager.checkFeature(LicenseManager.LAYOUT_FEATURE)
                            != 0) {
                            code = 4;
                        }
                    }

                    Iterator it =
                        graphManager.graphs().iterator();

                    // The per-graph loop stops at the first failed check because its condition
                    // tests code.
                    while (code == 0 && it.hasNext()) {
                        TSDGraph graph = (TSDGraph)it.next();

                        // graphs above the node limit need their own license
                        if (graph.nodes().size()
                            > LicenseManager.NODE_LIMIT) {
                            if (LicenseManager.checkFeature(LicenseManager.LARGE_GRAPH_FEATURE)
                                != 0) {
                                code = 4;
                                // The continue returns to the loop test, which now ends the loop
                                // since code is 4.
                                continue;
                            }
                        }

                        TSGeneralLayoutInputTailor tailor =
                            new TSGeneralLayoutInputTailor(inputData, graph);

                        // Only styles 1, 2 and 3 need a feature check. Any other style passes.
                        int layoutStyle = tailor.getLayoutStyle();
                        switch (layoutStyle) {
                            case 1:
                                if (LicenseManager.checkFeature(
                                    LicenseManager.HIERARCHICAL_LAYOUT_FEATURE)
                                    != 0) {
                                    if (LicenseManager.checkFeature(
                                        LicenseManager.HIERARCHICAL_LAYOUT_FEATURE)
                                        != 0) {
                                        code = 4;
                                    }
                                }
                                break;
                            case 2:
                                if (LicenseManager.checkFeature(
                                    LicenseManager.LAYOUT_STYLE_2_FEATURE)
                                    != 0) {
                                    code = 4;
                                }
                                break;
                            case 3:
                                if (LicenseManager.checkFeature(
                                    LicenseManager.LAYOUT_STYLE_3_FEATURE)
                                    != 0) {
                                    code = 4;
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    // without a constraints license, lay out without the constraints
                    if (LicenseManager.checkFeature(LicenseManager.CONSTRAINTS_FEATURE)
                        != 0) {

                        Object tmp = inputData.getValue(
                            graphManager,
                            "all:all:graphManager:constraintManager");

                        // The instanceof test is false for null as well.
                        if (tmp != null && tmp instanceof TSLayoutConstraintManager) {
                            // temporarily remove constraints; they are put back after the run
                            constraintManager = (TSLayoutConstraintManager)tmp;
                            // The constraint manager is removed here and restored further down, so
                            // the run sees no constraints.
                            inputData.remove(
                                graphManager,
                                "all:all:graphManager:constraintManager");
                        }
                    }

                    break;
                case 1002:
                    if (LicenseManager.checkFeature(LicenseManager.LABELING_FEATURE)
                        != 0) {
                        code = 4;
                    }

                    break;
                case 1001:
                    if (LicenseManager.checkFeature(LicenseManager.OPERATION_1001_FEATURE)
                        != 0) {
                        code = 4;
                    }

                    break;
            }

            // On a failed check only the error code is written, and the layout does not run.
            if (code != 0) {
                outputData.setValue(null, "errorCode", code);
            } else {
                super.run(inputData, outputData);
            }

            // Now put back constraints
            if (constraintManager != null) {
                // The constraint manager is restored whether or not the layout ran, so the
                // caller's input data ends up as it was.
                inputData.setOption(
                    graphManager,
                    "all:all:graphManager:constraintManager",
                    constraintManager);

                int errorCode =
                    outputData.getValueAsInteger(null, "errorCode");
                if (errorCode == 0) {
                    outputData.setValue(null, "errorCode", errorCode);
                }
            }

        }
    }

    /**
     * Runs the layout on a copy of the graph manager and writes the results back.
     */
    protected void internalRun() {
        // The layout works on a copy. The original graph is not moved here, and results reach it
        // only as output options.
        TSDGraphManager graphManager = getGraphManager();

        TSDGraphManager copiedGraphManager = new TSDGraphManager();

        // Make a copy of this graph manager
        graphManagerCopy = new TSGraphManagerCopy(graphManager, copiedGraphManager);
        // The copy must be built first, because buildCopiedInputData maps option owners and values
        // through getCopyObject.
        graphManagerCopy.run();

        // This copy of the input data has the references to the graph
        // manager replaced by references to the copied graph manager
        TSServiceInputData copiedInputData =
            buildCopiedInputData(copiedGraphManager);

        ServiceLayoutContext context =
            new ServiceLayoutContext(copiedInputData);

        LayoutAlgorithm layoutEngine = new GraphManagerLayout();
        layoutEngine.setContext(context);
        layoutEngine.execute();

        // Must be set before writeResults, since writeGraphOutput reads level numbers from it.
        layoutResult = (NodeIndexMap)layoutEngine.getResult();

        writeResults(graphManager);
    }

    /**
     * Builds the copied input data.
     */
    protected TSServiceInputData buildCopiedInputData(TSDGraphManager copiedGraphManager) {
        List keys;
        TSServiceInputData copiedData = new TSServiceInputData();

	    // constraintCopies map will be used later to set up the fulfilled property of the constraints.
        constraintCopies = new HashMap();

        // Every option is re-keyed onto the copy. Owner and value are each replaced by their copy
        // where one exists and kept as they are otherwise, for example null owners or plain
        // numbers.
        for (Iterator it = getInputData().getAllValueList().iterator(); it.hasNext(); ) {
            OptionEntry element = (OptionEntry)it.next();

            // Constraints are cloned so the layout records fulfilment on the copies.
            // constraintCopies links each original to its copy for writeResults.
            if (element.getName().equals("all:all:graphManager:constraintManager")) {
                // copy constraints
                if (!(element.getValue() instanceof ConstraintManager)) {
                    ServiceErrors.reportInvalidOptionValue("all:all:graphManager:constraintManager");
                }

                ConstraintManager constraintManagerCopy =
                    copyConstraintManager((ConstraintManager)element.getValue());

                copiedData.setOption(
                    copiedGraphManager,
                    "all:all:graphManager:constraintManager",
                    constraintManagerCopy);
            } else if (element.getName().equals("routing:all:graphManager:edgeList")) {
                if (!(element.getValue() instanceof List)) {
                    ServiceErrors.reportInvalidOptionValue("routing:all:graphManager:edgeList");
                }

                // The edge list is mapped element by element, because the list object itself has
                // no copy.
                keys = (List)element.getValue();
                // Unlike the general branch below, the owner here has no fallback to the original.
                copiedData.setOption(
                    graphManagerCopy.getCopyObject(element.getOwner()),
                    "routing:all:graphManager:edgeList",
                    copyObjects(keys));
            } else {
                Object originalKey =
                    graphManagerCopy.getCopyObject(element.getOwner());

                Object originalValue =
                    graphManagerCopy.getCopyObject(element.getValue());

                if (originalKey == null) {
                    originalKey = element.getOwner();
                }

                if (originalValue == null) {
                    originalValue = element.getValue();
                }

                copiedData.setOption(
                    originalKey,
                    element.getName(),
                    originalValue);
            }
        }

        return copiedData;
    }

    /**
     * Copies the constraint manager of the given graph manager.
     */
    private ConstraintManager copyConstraintManager(ConstraintManager constraintManager) {
        ConstraintManager constraintManagerCopy = null;

        if (constraintManager != null) {
            constraintManagerCopy = new TSLayoutConstraintManager();

            // Copy every constraint
            for (Iterator it = constraintManager.getConstraints().iterator();
                it.hasNext(); ) {
                TSConstraint constraint = (TSConstraint)it.next();
                // The clone still points at original graph objects. The calls below swap those for
                // their copies.
                TSConstraint copy = constraint.cloneWithAttributes();

                if (constraint instanceof TSSingleNodeLayoutConstraint) {
                   copySingleNodeConstraint((TSSingleNodeLayoutConstraint)constraint,
                          (TSSingleNodeLayoutConstraint)copy);
                }
                else if (constraint instanceof TSSingleNodeListLayoutConstraint) {
                   copySingleNodeListConstraint((TSSingleNodeListLayoutConstraint)constraint,
                         (TSSingleNodeListLayoutConstraint)copy);
                }
                else if (constraint instanceof TSTwoNodeListsLayoutConstraint) {
                   copyTwoNodeListsConstraint((TSTwoNodeListsLayoutConstraint)constraint,
                          (TSTwoNodeListsLayoutConstraint)copy);
                }

                // A separate if rather than else-if, because a via constraint may also be one of
                // the node constraint types above.
                if (constraint instanceof TSNodeViaConstraint) {
                    TSNodeViaConstraint viaConstraint = (TSNodeViaConstraint)constraint;
                    TSNodeViaConstraint copyOfViaConstraint  = (TSNodeViaConstraint)copy;
                    copyOfViaConstraint.setEdge((TSDEdge)graphManagerCopy.getCopyObject(viaConstraint.getEdge()));
                }

                constraintManagerCopy.addConstraint(copy);
                // Keyed by the original constraint, which writeResults uses for the lookup.
                constraintCopies.put(constraint, copy);
            }
        }

        return constraintManagerCopy;
    }

    /**
     * Writes the modified graph to the output data.
     *
     * @param graphManager The graph manager whose objects must be updated. The
     * information is in the graph manager copy instance variable.
     */
    protected void writeResults(TSDGraphManager graphManager) {
        // Write output objects related to inter-graph edges:
        for (Iterator it = ((TSGraphManager)graphManager).intergraphEdges().iterator();
                it.hasNext(); ) {
            // Inter-graph edges are written in their own pass, apart from the per-graph walk
            // below.
            writeEdgeOutput((TSDEdge)it.next());
        }

        // Now, write the output objects outside of the main display graph for layout options that affect layout
        // e.g. information on constraints etc.

        ConstraintManager constraintManager = getConstraintManager(graphManager);

        if (constraintManager != null) {
            for (Iterator it = constraintManager.getConstraints().iterator(); it.hasNext(); ) {
                TSConstraint constraint = (TSConstraint)it.next();
                // Lookup by the original constraint. This relies on the same constraint manager
                // having been copied in buildCopiedInputData.
                TSConstraint copy = (TSConstraint)constraintCopies.get(constraint);

                // Write "layout:all:constraint:fulfilled" option
                getOutputData().setValue(
                    constraint,
                    "layout:all:constraint:fulfilled",
                    copy.isFulfilled());
            }
        }

        // Now, write the output objects starting from the main display graph.
        // Child graphs will be handled recursively in writeGraphOutput()
        writeGraphOutput(graphManager.getMainDisplayGraph());
    }

    /**
     * Writes the data of the given graph back to the output data object.
     *
     * @param inputGraphOriginal The graph whose output data must be written.
     * This graph belongs to the input graph manager.
     */
    private void writeGraphOutput(TSDGraph inputGraphOriginal) {        
        // write output for child graphs (recursively):
        List childGraphs = new ArrayList();

        // Child graphs are written before this graph's own objects, recursing to any depth.
        TSNestingManager.buildNestedGraphList(
            inputGraphOriginal, childGraphs, false);

        for (Iterator it = childGraphs.iterator(); it.hasNext(); ) {
            writeGraphOutput((TSDGraph)it.next());
        }

        // corresponding complexity copy graph
        TSDGraph graphCopy =
            (TSDGraph)graphManagerCopy.getCopyObject(inputGraphOriginal);

        // Graph output objects that have their own tailors:

        TSLayoutOutputTailor tailor =
            new TSLayoutOutputTailor(getOutputData());

        // Margins are read from the copy's tailor after layout, then written against the original
        // graph.
        tailor.setBottomGraphMargin(
            inputGraphOriginal,
            graphCopy.getTailor().getBottomConstantMargin());

        tailor.setTopGraphMargin(
            inputGraphOriginal,
            graphCopy.getTailor().getTopConstantMargin());

        tailor.setLeftGraphMargin(
            inputGraphOriginal,
            graphCopy.getTailor().getLeftConstantMargin());

        tailor.setRightGraphMargin(
            inputGraphOriginal,
            graphCopy.getTailor().getRightConstantMargin());

        // The style is read from the original input data, not from the copied options.
        int layoutStyle = getAccessor().getIntValue(
            getInputData(),
            inputGraphOriginal,
            "layout:all:graph:layoutStyle");

        // write hierarchical layout output (layout style 1):
        if (layoutStyle == 1) {
            TSHierarchicalLayoutOutputTailor hierarchicalTailor =
                new TSHierarchicalLayoutOutputTailor(getOutputData());

            if (!inputGraphOriginal.nodes().isEmpty()) {
                for (Iterator it = inputGraphOriginal.nodes().iterator();
                    it.hasNext(); ) {
                    TSDNode node = (TSDNode)it.next();
                    TSDNode nodeCopy = (TSDNode)graphManagerCopy.getCopyObject(node);

                    // The level number is the index that the layout result assigned to the node's
                    // copy.
                    hierarchicalTailor.setLevelNumber(node, layoutResult.getIndex(nodeCopy));
                }
            }
        }

        // more layout output:
        if (!inputGraphOriginal.nodes().isEmpty()) {
            for (Iterator it = inputGraphOriginal.nodes().iterator();
                it.hasNext(); ) {
                writeNodeOutput((TSDNode)it.next(), tailor);
            }
        }

        if (!inputGraphOriginal.edges().isEmpty()) {
            for (Iterator it = inputGraphOriginal.edges().iterator();
                it.hasNext(); ) {
                writeEdgeOutput((TSDEdge)it.next());
            }
        }
    }

    /**
     * Writes a node's output data.
     */
    private void writeNodeOutput(TSDNode originalNode, TSLayoutOutputTailor tailor) {
        // Position and size come from the copy. The original node is only the output key.
        TSGNode nodeCopy = (TSDNode)graphManagerCopy.getCopyObject(originalNode);

        // copied node has local frame
        tailor.setCenter(originalNode, nodeCopy.getLocalCenter());
        tailor.setSize(originalNode, nodeCopy.getLocalSize());

        if (!originalNode.connectors().isEmpty()) {
            for (Iterator it = originalNode.connectors().iterator(); it.hasNext(); ) {
                writeConnectorOutput((TSConnector)it.next(), tailor);
            }
        }

        if (!originalNode.labels().isEmpty()) {
            for (Iterator it = originalNode.labels().iterator(); it.hasNext(); ) {
                writeLabelOutput((TSLabel)it.next(), tailor);
            }
        }
    }

    /**
     * Writes an edge's output data.
     */
    private void writeEdgeOutput(TSDEdge originalEdge) {
        TSLayoutOutputTailor tailor =
            new TSLayoutOutputTailor(getOutputData());

        TSDEdge edgeCopy = (TSDEdge)graphManagerCopy.getCopyObject(originalEdge);

        // Clipping points are written only when the copy specifies them; otherwise no value is
        // set.
        if (edgeCopy.getSourceClipping().isSpecified()){
        	// copied edge has local frame
            tailor.setSourceClippingPoint(originalEdge, new TSConstPoint(edgeCopy.getLocalSourcePoint()));
        }
        if (edgeCopy.getTargetClipping().isSpecified()){
        	tailor.setTargetClippingPoint(originalEdge, new TSConstPoint(edgeCopy.getLocalTargetPoint()));
        }

        List bendPoints = new ArrayList();

        // An edge copy with no path edges yields an empty list, which is still written as its bend
        // points.
        if (edgeCopy.numberOfPathEdges() > 0) {
            for (Iterator it = edgeCopy.bendIterator(); it.hasNext(); ) {
                bendPoints.add(((TSPNode)it.next()).getLocalCenter());
            }
        }

        tailor.setBendPoints(originalEdge, bendPoints);

        if (!originalEdge.labels().isEmpty()) {
            for (Iterator it = originalEdge.labels().iterator(); it.hasNext(); ) {
                writeLabelOutput((TSLabel)it.next(), tailor);
            }
        }
    }

    /**
     * Writes a connector's output data.
     */
    private void writeConnectorOutput(TSConnector originalConnector,
        TSLayoutOutputTailor tailor) {
        TSConnector connectorCopy =
            (TSConnector)graphManagerCopy.getCopyObject(originalConnector);

        // copied connector has local frame
        tailor.setCenter(originalConnector, connectorCopy.getLocalCenter());

        if (!originalConnector.labels().isEmpty()) {
            for (Iterator it = originalConnector.labels().iterator();
                it.hasNext(); ) {
                writeLabelOutput((TSLabel)it.next(), tailor);
            }
        }
    }

    /**
     * Writes a label's output data.
     */
    private void writeLabelOutput(TSLabel originalLabel,
        TSLayoutOutputTailor tailor) {
        TSLabel labelCopy =
            (TSLabel)graphManagerCopy.getCopyObject(originalLabel);

        // copied label has local frame
        tailor.setCenter(originalLabel, labelCopy.getLocalCenter());
    }

    /**
     * Returns the layout result.
     *
     * @return the layout result.
     */
    public NodeIndexMap getLayoutResult() {
        return layoutResult;
    }

    /**
     * Copies the node of a SingleNodeLayoutConstraint to avoid cloning graph and nodes.
     */
    private void copySingleNodeConstraint(TSSingleNodeLayoutConstraint constraint,
        TSSingleNodeLayoutConstraint copy) {

        // Only the node reference is swapped to the copy; the graph is not cloned.
        TSDNode originalNode = constraint.getNode();
        TSDNode nodeCopy =
            (TSDNode)graphManagerCopy.getCopyObject(originalNode);

        copy.setNode(nodeCopy);
    }

    /**
     * Copies the nodes of a SingleNodeListLayoutConstraint to avoid cloning graph and nodes.
     */
    private void copySingleNodeListConstraint(TSSingleNodeListLayoutConstraint constraint,
        TSSingleNodeListLayoutConstraint copy) {

        // Now copy all nodes in the list:
        List nodes = constraint.getNodeList();

        // Nodes are added in the original list order.
        for (Iterator iter = copyObjects(nodes).iterator();
            iter.hasNext(); ) {
            copy.addNode((TSDNode)iter.next());
        }
    }

    /**
     * Copies the nodes of a TwoNodeListsLayoutConstraint to avoid cloning graph and nodes.
     */
    private void copyTwoNodeListsConstraint(TSTwoNodeListsLayoutConstraint constraint,
        TSTwoNodeListsLayoutConstraint copy) {

        // Now copy all nodes in the first and second lists:
        List first = constraint.getFirstNodeList();

        // The first list's order is preserved in the copy.
        for (Iterator iter = copyObjects(first).iterator(); iter.hasNext(); ) {
            copy.addNodeToFirstList((TSDNode)iter.next());
        }

        List second = constraint.getSecondNodeList();

        // The second list's order is preserved in the copy.
        for (Iterator iter = copyObjects(second).iterator(); iter.hasNext(); ) {
            copy.addNodeToSecondList((TSDNode)iter.next());
        }

    }

    /**
     * The result matches the input in size and order. Each entry is whatever getCopyObject
     * returns, with no fallback to the original object.
     */
    private List copyObjects(List objects) {
        List copies = new ArrayList();

        for (Iterator iter = objects.iterator(); iter.hasNext(); ) {
            Object copy = graphManagerCopy.getCopyObject(iter.next());
            copies.add(copy);
        }

        return copies;
    }
}
