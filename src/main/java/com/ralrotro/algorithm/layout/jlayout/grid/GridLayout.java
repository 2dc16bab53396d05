package com.ralrotro.algorithm.layout.jlayout.grid;

import com.ralrotro.algorithm.layout.jlayout.AbstractLayoutContext;
import com.ralrotro.algorithm.layout.jlayout.LayoutEdgeUtils;
import com.ralrotro.algorithm.layout.jlayout.LayoutParameters;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Places the nodes and the components of a graph on a grid. The nodes of each component are
 * placed on a grid of their own, and so are the disconnected nodes; these blocks are then placed
 * on the grid of the graph, apart by the component spacing. The context must be a
 * <code>LayoutParameters</code>.
 */
public class GridLayout extends AbstractLayoutContext {

    /**
     * Groups the nodes into components and disconnected nodes, places the nodes of each group on
     * a grid, then places the groups on the grid of the graph.
     */
    protected void run() {
        LayoutParameters parameters = (LayoutParameters) getContext();
        TSDGraph graph = getGraph();

        if (graph.numberOfNodes() <= 0) {
            return;
        }

        // In an incremental layout without compaction the blocks keep their relative order;
        // otherwise the largest blocks come first.
        boolean keepOrder = getIncremental() && !parameters.getCompactComponentsInIncremental();
        double ratio = parameters.getComponentAspectRatio();

        // Each group is a list of one-node blocks. Without component detection all nodes that are
        // not disconnected nodes form one group.
        List groups = new ArrayList();
        List disconnected = new ArrayList();
        List connected = new ArrayList();
        Map seen = new HashMap();

        for (Iterator nodes = graph.nodes().iterator(); nodes.hasNext();) {
            TSDNode node = (TSDNode) nodes.next();
            if (seen.containsKey(node)) {
                continue;
            }
            if (parameters.getDetectDisconnectedNodes() && !hasNeighbor(node)) {
                seen.put(node, node);
                disconnected.add(new Block(node));
            } else if (parameters.getDetectComponents()) {
                groups.add(collectComponent(node, seen));
            } else {
                seen.put(node, node);
                connected.add(new Block(node));
            }
        }
        if (!connected.isEmpty()) {
            groups.add(connected);
        }
        if (!disconnected.isEmpty()) {
            groups.add(disconnected);
        }

        // Spacing between the nodes of a group is the disconnected node spacing, and between the
        // groups the component spacing.
        List blocks = new ArrayList();
        for (Iterator it = groups.iterator(); it.hasNext();) {
            blocks.add(placeOnGrid((List) it.next(),
                parameters.getDisconnectedNodeConstantSpacing(),
                parameters.getDisconnectedNodeProportionalSpacing(),
                ratio,
                keepOrder));
        }

        placeOnGrid(blocks,
            parameters.getComponentConstantSpacing(),
            parameters.getComponentProportionalSpacing(),
            ratio,
            keepOrder);

        // Reset graph connectors, and build routes for all the edges of the graph.
        LayoutEdgeUtils.resetGraphConnectors(graph, getMovableConnectors());
        LayoutEdgeUtils.routeGraphEdges(graph, 5.0, getMovableConnectors());

        graph.updateBounds();
    }

    /**
     * Collects the connected component of the given node.
     *
     * @param start a node of the component.
     * @param seen the nodes already collected, updated here.
     * @return a one-node block for each node of the component.
     */
    private List collectComponent(TSDNode start, Map seen) {
        List component = new ArrayList();
        LinkedList queue = new LinkedList();
        queue.add(start);
        seen.put(start, start);
        while (!queue.isEmpty()) {
            TSDNode node = (TSDNode) queue.removeFirst();
            component.add(new Block(node));
            List edges = new ArrayList(node.inEdges());
            edges.addAll(node.outEdges());
            for (Iterator it = edges.iterator(); it.hasNext();) {
                TSEdge edge = (TSEdge) it.next();
                TSNode other = edge.getSourceNode() == node ? edge.getTargetNode() : edge.getSourceNode();
                // An intergraph edge leads into another graph, whose nodes are not placed here.
                if (!seen.containsKey(other) && other.getOwnerGraph() == getGraph()) {
                    seen.put(other, other);
                    queue.add(other);
                }
            }
        }
        return component;
    }

    /**
     * Tells whether the node has an edge to another node; self loops do not count.
     */
    private boolean hasNeighbor(TSDNode node) {
        List edges = new ArrayList(node.inEdges());
        edges.addAll(node.outEdges());
        for (Iterator it = edges.iterator(); it.hasNext();) {
            TSEdge edge = (TSEdge) it.next();
            if (edge.getSourceNode() != edge.getTargetNode()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Places the blocks on a grid centered where they were, with the number of columns whose
     * grid comes closest to the aspect ratio. Each block sits in the middle of its cell, and
     * each side of a cell adds the constant spacing plus the proportional spacing times the
     * block's width or height.
     *
     * @param blocks the blocks to place.
     * @param constant the constant spacing.
     * @param proportional the proportional spacing.
     * @param ratio the wanted width / height of the grid.
     * @param keepOrder true to keep the current order of the blocks (row by row from the top
     *        left), false to place the largest blocks first.
     * @return one block holding all the given blocks.
     */
    private Block placeOnGrid(List blocks, double constant, double proportional, double ratio, boolean keepOrder) {
        Block all = new Block();
        for (Iterator it = blocks.iterator(); it.hasNext();) {
            all.addBlock((Block) it.next());
        }
        double centerX = (all.left + all.right) / 2;
        double centerY = (all.bottom + all.top) / 2;

        int n = blocks.size();
        Block[] order = (Block[]) blocks.toArray(new Block[n]);
        if (keepOrder) {
            Arrays.sort(order, new Comparator() {
                public int compare(Object a, Object b) {
                    Block p = (Block) a;
                    Block q = (Block) b;
                    // Rows from the top down, then left to right.
                    if (p.top != q.top) {
                        return p.top > q.top ? -1 : 1;
                    }
                    return Double.compare(p.left, q.left);
                }
            });
        } else {
            Arrays.sort(order, new Comparator() {
                public int compare(Object a, Object b) {
                    Block p = (Block) a;
                    Block q = (Block) b;
                    return Double.compare(q.getWidth() * q.getHeight(), p.getWidth() * p.getHeight());
                }
            });
        }

        double[] cellWidth = new double[n];
        double[] cellHeight = new double[n];
        for (int i = 0; i < n; i++) {
            cellWidth[i] = order[i].getWidth() + 2 * (constant + proportional * order[i].getWidth());
            cellHeight[i] = order[i].getHeight() + 2 * (constant + proportional * order[i].getHeight());
        }

        int columns = 1;
        double bestScore = Double.MAX_VALUE;
        for (int c = 1; c <= n; c++) {
            double[] columnWidths = columnWidths(cellWidth, n, c);
            double[] rowHeights = rowHeights(cellHeight, n, c);
            double score = Math.abs(Math.log(sum(columnWidths) / sum(rowHeights) / ratio));
            if (score < bestScore) {
                bestScore = score;
                columns = c;
            }
        }

        double[] columnWidths = columnWidths(cellWidth, n, columns);
        double[] rowHeights = rowHeights(cellHeight, n, columns);
        double y = centerY + sum(rowHeights) / 2;
        for (int row = 0; row < rowHeights.length; row++) {
            double x = centerX - sum(columnWidths) / 2;
            for (int column = 0; column < columns && row * columns + column < n; column++) {
                order[row * columns + column].moveTo(x + columnWidths[column] / 2, y - rowHeights[row] / 2);
                x += columnWidths[column];
            }
            y -= rowHeights[row];
        }

        Block placed = new Block();
        for (int i = 0; i < n; i++) {
            placed.addBlock(order[i]);
        }
        return placed;
    }

    private static double[] columnWidths(double[] cellWidth, int n, int columns) {
        double[] widths = new double[columns];
        for (int i = 0; i < n; i++) {
            widths[i % columns] = Math.max(widths[i % columns], cellWidth[i]);
        }
        return widths;
    }

    private static double[] rowHeights(double[] cellHeight, int n, int columns) {
        double[] heights = new double[(n + columns - 1) / columns];
        for (int i = 0; i < n; i++) {
            heights[i / columns] = Math.max(heights[i / columns], cellHeight[i]);
        }
        return heights;
    }

    private static double sum(double[] values) {
        double total = 0;
        for (int i = 0; i < values.length; i++) {
            total += values[i];
        }
        return total;
    }

    /**
     * Nodes that move together, and their bounds.
     */
    private static class Block {
        List nodes = new ArrayList();
        double left = Double.MAX_VALUE;
        double bottom = Double.MAX_VALUE;
        double right = -Double.MAX_VALUE;
        double top = -Double.MAX_VALUE;

        Block() {
        }

        Block(TSDNode node) {
            nodes.add(node);
            left = node.getLocalCenterX() - node.getLocalWidth() / 2;
            right = node.getLocalCenterX() + node.getLocalWidth() / 2;
            bottom = node.getLocalCenterY() - node.getLocalHeight() / 2;
            top = node.getLocalCenterY() + node.getLocalHeight() / 2;
        }

        void addBlock(Block block) {
            nodes.addAll(block.nodes);
            left = Math.min(left, block.left);
            right = Math.max(right, block.right);
            bottom = Math.min(bottom, block.bottom);
            top = Math.max(top, block.top);
        }

        double getWidth() {
            return right - left;
        }

        double getHeight() {
            return top - bottom;
        }

        void moveTo(double x, double y) {
            double dx = x - (left + right) / 2;
            double dy = y - (bottom + top) / 2;
            for (Iterator it = nodes.iterator(); it.hasNext();) {
                TSDNode node = (TSDNode) it.next();
                node.setLocalCenter(node.getLocalCenterX() + dx, node.getLocalCenterY() + dy);
            }
            left += dx;
            right += dx;
            bottom += dy;
            top += dy;
        }
    }
}
