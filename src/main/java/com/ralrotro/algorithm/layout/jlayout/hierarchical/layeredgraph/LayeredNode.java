package com.ralrotro.algorithm.layout.jlayout.hierarchical.layeredgraph;

import com.ralrotro.drawing.TSDNode;
import com.ralrotro.graph.TSNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A node of a <code>LayeredGraph</code>: either the stand-in of an original node or a dummy node
 * on a long edge. Directions are given by sign: a negative direction looks at the in-edges, whose
 * other ends lie on lower level indices, and a positive one at the out-edges.
 */
public class LayeredNode extends TSNode {

    /**
     * The original node, null for a dummy node.
     */
    private TSDNode drawNode = null;

    private int layerIndex;

    private boolean ignored;

    private boolean selected;

    /**
     * The ordering key within the level.
     */
    private double position = 0.0;

    /**
     * The edge ends that sit on this node and follow its position.
     */
    private List ends = new ArrayList();

    /**
     * The far ends of the in-edges and out-edges, built by updateInEndpoints and
     * updateOutEndpoints.
     */
    private ArrayList inEndpoints = null;

    private ArrayList outEndpoints = null;

    /**
     * Returns the original node, or null for a dummy node.
     */
    public TSDNode getDrawNode() {
        return drawNode;
    }

    /**
     * Returns true for a dummy node of a long edge.
     */
    public boolean isDummy() {
        return drawNode == null;
    }

    /**
     * Returns true if the node's present coordinates are not to be used. Dummy nodes and original
     * nodes outside the node list of the layered graph are ignored.
     */
    public boolean isIgnored() {
        return ignored;
    }

    /**
     * Returns true if the ordering may move this node within its level.
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Returns the index of the level of this node.
     */
    public int getLayerIndex() {
        return layerIndex;
    }

    /**
     * Returns the ordering key of the node within its level.
     */
    public double getPosition() {
        return position;
    }

    /**
     * Sets the ordering key of the node within its level. The edge ends on this node move along.
     */
    public void setPosition(double position) {
        this.position = position;

        for (Iterator it = ends.iterator(); it.hasNext();) {
            ((LayerEdgeEnd) it.next()).update();
        }
    }

    /**
     * Returns the first in-edge, the only one for a dummy node, or null.
     */
    public LayerEdge inEdge() {
        List edges = inEdges();
        return edges.isEmpty() ? null : (LayerEdge) edges.get(0);
    }

    /**
     * Returns the first out-edge, the only one for a dummy node, or null.
     */
    public LayerEdge outEdge() {
        List edges = outEdges();
        return edges.isEmpty() ? null : (LayerEdge) edges.get(0);
    }

    /**
     * Returns the number of neighbours on other levels in the given direction.
     */
    public int degree(int direction) {
        return neighbors(direction).size();
    }

    /**
     * Returns the neighbours on other levels in the given direction: the sources of the in-edges
     * for a negative direction, the targets of the out-edges otherwise.
     */
    public List neighbors(int direction) {
        List result = new ArrayList();

        for (Iterator it = sideEdges(direction).iterator(); it.hasNext();) {
            result.add(far((LayerEdge) it.next(), direction));
        }

        return result;
    }

    /**
     * Returns the other end of the first in-edge (negative direction) or out-edge, or null. For a
     * node of a chain this is its only neighbour on that side.
     */
    public LayeredNode neighbor(int direction) {
        LayerEdge edge = (direction < 0) ? inEdge() : outEdge();

        if (edge == null) {
            return null;
        }

        return far(edge, direction);
    }

    /**
     * Returns the far edge ends on the given side, as last built by updateInEndpoints or
     * updateOutEndpoints. The list is live, so sorting it sorts the stored list.
     */
    public ArrayList endpoints(int direction) {
        if (direction < 0) {
            if (inEndpoints == null) {
                updateInEndpoints();
            }
            return inEndpoints;
        }

        if (outEndpoints == null) {
            updateOutEndpoints();
        }
        return outEndpoints;
    }

    /**
     * Returns the first far edge end on the given side, or null. For a node of a chain this is
     * the only one.
     */
    public Object endpoint(int direction) {
        ArrayList list = endpoints(direction);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Rebuilds the list of the source ends of the in-edges from other levels.
     */
    public void updateInEndpoints() {
        inEndpoints = new ArrayList();

        for (Iterator it = sideEdges(-1).iterator(); it.hasNext();) {
            inEndpoints.add(((LayerEdge) it.next()).getSourceEnd());
        }
    }

    /**
     * Rebuilds the list of the target ends of the out-edges to other levels.
     */
    public void updateOutEndpoints() {
        outEndpoints = new ArrayList();

        for (Iterator it = sideEdges(1).iterator(); it.hasNext();) {
            outEndpoints.add(((LayerEdge) it.next()).getTargetEnd());
        }
    }

    void init(TSDNode drawNode, int layerIndex, boolean ignored, boolean selected) {
        this.drawNode = drawNode;
        this.layerIndex = layerIndex;
        this.ignored = ignored;
        this.selected = selected;
    }

    void addEnd(LayerEdgeEnd end) {
        ends.add(end);
    }

    void removeEnd(LayerEdgeEnd end) {
        ends.remove(end);
    }

    /**
     * The in-edges (negative direction) or out-edges whose other end lies on another level.
     */
    private List sideEdges(int direction) {
        List edges = (direction < 0) ? inEdges() : outEdges();
        List result = new ArrayList(edges.size());

        for (Iterator it = edges.iterator(); it.hasNext();) {
            LayerEdge edge = (LayerEdge) it.next();

            if (far(edge, direction).getLayerIndex() != layerIndex) {
                result.add(edge);
            }
        }

        return result;
    }

    private static LayeredNode far(LayerEdge edge, int direction) {
        return (LayeredNode) ((direction < 0) ? edge.getSourceNode() : edge.getTargetNode());
    }
}
