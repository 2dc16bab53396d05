package com.ralrotro.graph;

import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.TSAbstractShape;
import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSGraphTailor;
import com.ralrotro.drawing.TSLabel;
import com.ralrotro.drawing.TSPNode;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSShape;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Copies a drawing graph manager into another, empty one: its graphs, the
 * graphs nested in nodes, their nodes with connectors and labels, their edges
 * with bends, clippings and labels, and the intergraph edges. Every copied
 * object keeps the local geometry of its original. After {@link #run()},
 * {@link #getCopyObject(Object)} gives the copy of each original.
 */
public class TSGraphManagerCopy
{
    // The graph manager to copy.
    private TSDGraphManager source;

    // The graph manager that receives the copy.
    private TSDGraphManager target;

    // Maps each original object to its copy.
    private Map copies = new IdentityHashMap();

    /**
     * Creates a copy operation.
     *
     * @param source the graph manager to copy.
     * @param target the empty graph manager that receives the copy; its main
     * display graph becomes the copy of the source's main display graph.
     */
    public TSGraphManagerCopy(TSDGraphManager source, TSDGraphManager target)
    {
        this.source = source;
        this.target = target;
    }

    /**
     * Copies the graph manager.
     */
    public void run()
    {
        this.copies.put(this.source, this.target);

        copyGraph(this.source.getMainDisplayGraph(), this.target.getMainDisplayGraph());

        // Other top graphs; nested graphs are copied with their nodes.
        for (Iterator it = this.source.graphs().iterator(); it.hasNext(); )
        {
            TSDGraph graph = (TSDGraph) it.next();

            if (graph.getParent() == null && !this.copies.containsKey(graph))
            {
                copyGraph(graph, (TSDGraph) this.target.addGraph());
            }
        }

        for (Iterator it = this.source.intergraphEdges().iterator(); it.hasNext(); )
        {
            TSDEdge edge = (TSDEdge) it.next();
            TSDEdge copy = (TSDEdge) this.target.addEdge(
                (TSNode) this.copies.get(edge.getSourceNode()),
                (TSNode) this.copies.get(edge.getTargetNode()));

            copyEdge(edge, copy);
        }
    }

    /**
     * Returns the copy of the given object.
     *
     * @param original a graph manager, graph, node, edge, connector or label
     * of the copied graph manager.
     * @return the copy, or null if the object was not copied.
     */
    public Object getCopyObject(Object original)
    {
        return this.copies.get(original);
    }

    /**
     * Copies the margins, nodes and edges of a graph into another graph.
     */
    private void copyGraph(TSDGraph graph, TSDGraph copy)
    {
        this.copies.put(graph, copy);

        copyTailor(graph.getTailor(), copy.getTailor());

        for (Iterator it = graph.nodes().iterator(); it.hasNext(); )
        {
            TSDNode node = (TSDNode) it.next();
            TSDNode nodeCopy = (TSDNode) copy.addNode();

            copyNode(node, nodeCopy);

            TSDGraph nested = TSNestingManager.getNestedGraph(node);
            if (nested != null)
            {
                TSDGraph nestedCopy = (TSDGraph) this.target.addGraph();

                nestedCopy.setParent(nodeCopy);
                copyGraph(nested, nestedCopy);
            }
        }

        for (Iterator it = graph.edges().iterator(); it.hasNext(); )
        {
            TSDEdge edge = (TSDEdge) it.next();
            TSDEdge edgeCopy = (TSDEdge) copy.addEdge(
                (TSNode) this.copies.get(edge.getSourceNode()),
                (TSNode) this.copies.get(edge.getTargetNode()));

            copyEdge(edge, edgeCopy);
        }

        copy.updateBounds();
    }

    /**
     * Copies the margins of a graph.
     */
    private void copyTailor(TSGraphTailor tailor, TSGraphTailor copy)
    {
        copy.setLeftConstantMargin(tailor.getOriginalLeftConstantMargin());
        copy.setRightConstantMargin(tailor.getOriginalRightConstantMargin());
        copy.setTopConstantMargin(tailor.getOriginalTopConstantMargin());
        copy.setBottomConstantMargin(tailor.getOriginalBottomConstantMargin());
        copy.setLeftConstantMarginInternal(tailor.getLeftConstantMargin());
        copy.setRightConstantMarginInternal(tailor.getRightConstantMargin());
        copy.setTopConstantMarginInternal(tailor.getTopConstantMargin());
        copy.setBottomConstantMarginInternal(tailor.getBottomConstantMargin());
    }

    /**
     * Copies the geometry, shape, connectors and labels of a node.
     */
    private void copyNode(TSDNode node, TSDNode copy)
    {
        this.copies.put(node, copy);

        TSConstRect bounds = node.getLocalBounds();
        copy.setLocalBounds(bounds.getLeft(), bounds.getBottom(), bounds.getRight(), bounds.getTop());
        copy.setOriginalSize(node.getOriginalSize());

        TSShape shape = node.getShape();
        if (shape instanceof TSAbstractShape)
        {
            copy.setShape((TSAbstractShape) ((TSAbstractShape) shape).clone());
        }

        for (Iterator it = node.connectors().iterator(); it.hasNext(); )
        {
            TSConnector connector = (TSConnector) it.next();
            TSConnector connectorCopy = copy.addConnector();

            this.copies.put(connector, connectorCopy);
            connectorCopy.setShape((connector.getShape() != null)
                ? (TSAbstractShape) ((TSAbstractShape) connector.getShape()).clone() : null);
            connectorCopy.setLocalSize(connector.getLocalSize());
            connectorCopy.setProportionalXOffset(connector.getProportionalXOffset());
            connectorCopy.setProportionalYOffset(connector.getProportionalYOffset());
            connectorCopy.setLocalConstantXOffset(connector.getLocalConstantXOffset());
            connectorCopy.setLocalConstantYOffset(connector.getLocalConstantYOffset());

            copyLabels(connector.labels(), connectorCopy);
        }

        copyLabels(node.labels(), copy);
    }

    /**
     * Copies the connectors, clippings, bends and labels of an edge.
     */
    private void copyEdge(TSDEdge edge, TSDEdge copy)
    {
        this.copies.put(edge, copy);

        copy.setSourceConnector((TSConnector) this.copies.get(edge.getSourceConnector()));
        copy.setTargetConnector((TSConnector) this.copies.get(edge.getTargetConnector()));
        copy.setSourceClipping(edge.getSourceClipping());
        copy.setTargetClipping(edge.getTargetClipping());

        for (Iterator it = edge.bendIterator(); it.hasNext(); )
        {
            copy.addLocalPathNode(copy.getTargetEdge(), ((TSPNode) it.next()).getLocalCenter());
        }

        copyLabels(edge.labels(), copy);
    }

    /**
     * Copies labels to the copy of their owner.
     */
    private void copyLabels(List labels, TSGraphObject ownerCopy)
    {
        for (Iterator it = labels.iterator(); it.hasNext(); )
        {
            TSLabel label = (TSLabel) it.next();
            TSLabel labelCopy;

            if (ownerCopy instanceof TSConnector)
            {
                labelCopy = ((TSConnector) ownerCopy).addLabel();
            }
            else if (ownerCopy instanceof TSDNode)
            {
                labelCopy = ((TSDNode) ownerCopy).addLabel();
            }
            else
            {
                labelCopy = ((TSDEdge) ownerCopy).addLabel();
            }

            this.copies.put(label, labelCopy);

            TSConstRect bounds = label.getLocalBounds();
            labelCopy.assignBounds(bounds.getLeft(), bounds.getBottom(), bounds.getRight(), bounds.getTop());
        }
    }
}
