/*
 * Moves drawing data in both directions between original objects and their partition copies, using
 * a PartitionMapping to pair them. copyGraph gives each copy node the shape, geometry and
 * connectors of its original, and gives each copy edge the original's connectors and path.
 * restoreGraph later writes node geometry, connector offsets and edge paths from the copies back
 * to the originals. Connectors created during copyGraph are kept in a map from original to copy,
 * and restoring depends on that map, so copyGraph must run on the same instance first. The node
 * operations check that events and geometry notifications are off, which disableEvents sets up.
 */
package com.ralrotro.algorithm.layout.jlayout.partition;

import com.ralrotro.algorithm.layout.jlayout.util.LayoutUtil;
import com.ralrotro.drawing.TSAbstractShape;
import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSPNode;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.drawing.geometry.TSRect;
import com.ralrotro.event.TSBaseEventManager;
import com.ralrotro.graph.TSGraph;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 在源图与拆分图之间复制形状和几何信息。
 * <p>
 * 这个类需要一个非空的映射，表示源图与拆分图之间的映射。
 */
public class ShapeCopier {

    /**
     * Must be non-null. Node and edge lookups go through it from copy to original, and
     * disableEvents takes its three graph slots from it.
     */
    private PartitionMapping mapping;

    /**
     * The original connectors whose copies should be reported through getCopiedConnectors. The set
     * is empty by default, so nothing is collected unless it is set before copyGraph.
     */
    private Set selectedConnectors = Collections.EMPTY_SET;
    /**
     * Holds the copies made for selected originals. It only grows, by one entry per selected
     * connector on each copyGraph call.
     */
    private Set copiedConnectors = new HashSet();
    /**
     * Keys are original connectors and values are the copies that copyNode made for them.
     */
    private Map connectorMap = new HashMap();

    /**
     * 构造函数。
     *
     * @param g 子图映射数据
     */
    public ShapeCopier(PartitionMapping g) {
        this.mapping = g;
    }

    /**
     * 将指定图的节点和边的几何信息还原到映射的源对象。
     * 拓扑被假定为不变的。
     *
     * @param g 要还原的图
     */
    public void restoreGraph(TSDGraph g) {
        // Each node and edge of g must be a copy known to the mapping. Connector offsets can only
        // be found if copyGraph filled connectorMap on this instance earlier.
        restoreNodes(g);
        restoreEdges(g);
    }

    /**
     * 从映射的源对象把形状、几何信息和连接器复制到指定图的节点和边上。
     *
     * @param g 要填充的图
     */
    public void copyGraph(TSDGraph g) {
        Iterator nodes;

        // nodes
        nodes = ((TSGraph) g).nodes().iterator();

        while (nodes.hasNext()) {
            TSDNode source = (TSDNode) nodes.next();
            // Despite the names, source is the copy in g and node is its original. copyNode copies
            // from its second argument onto its first.
            TSDNode node = (TSDNode) mapping.getSourceNode(source);

            copyNode(source, node);
        }

        // edges
        Iterator edges = ((TSGraph) g).edges().iterator();

        // Edges are handled after all nodes, so the connectors they look up already exist in
        // connectorMap.
        while (edges.hasNext()) {
            TSDEdge source = (TSDEdge) edges.next();
            TSDEdge edge = (TSDEdge) mapping.getSourceEdge(source);

            // Here too the first argument is the copy edge, which receives connectors and path
            // from its original.
            restoreEdge(source, edge);
        }
    }

    /**
     * 禁用相关图对象上的事件、几何变化通知和边界更新。
     */
    public void disableEvents() {
        // Turns off event firing on the manager's event manager. For every graph of the manager,
        // plus the target and source graphs, it also turns off geometry notification and bounds
        // updating; nothing in this class turns them back on.
        final TSDGraphManager gm = (TSDGraphManager) mapping.getTargetManager();

        ((TSBaseEventManager) gm.getEventManager()).setFireEvents(false);
        gm.setGeometryChangeNotified(false);

        // graph manager的子图
        Iterator graphs = gm.graphs().iterator();

        while (graphs.hasNext()) {
            TSDGraph graph = (TSDGraph) graphs.next();

            graph.setGeometryChangeNotified(false);
            graph.setBoundsUpdatingEnabled(false);
        }

        // target graph
        {
            TSDGraph target = (TSDGraph) mapping.getTargetGraph();

            target.setGeometryChangeNotified(false);
            target.setBoundsUpdatingEnabled(false);
        }

        // source graph
        {
            TSDGraph source = (TSDGraph) mapping.getSourceGraph();

            source.setGeometryChangeNotified(false);
            source.setBoundsUpdatingEnabled(false);
        }
    }

    /**
     * 设置要复制的已选连接器的集合。
     *
     * @param connectors 要设置的已选中的连接器
     */
    public void setSelectedConnectors(Set connectors) {
        this.selectedConnectors = connectors;
    }

    /**
     * 返回复制的连接器。
     *
     * @return 已复制的连接器
     */
    
    public Set getCopiedConnectors() {
        return this.copiedConnectors;
    }

    /**
     * 返回与指定的连接器映射的连接器。
     *
     * @param connector 源连接器
     * @return 映射连接器
     */
    public TSConnector getMappedConnector(TSConnector connector) {
        return (TSConnector) connectorMap.get(connector);
    }

    /**
     * 将指定图的边路径还原到映射的源边。
     *
     * @param g 要还原的图。
     */
    private void restoreEdges(TSDGraph g) {
        Iterator edges = ((TSGraph) g).edges().iterator();

        while (edges.hasNext()) {
            TSDEdge edge = (TSDEdge) edges.next();
            // copyEdgePath copies from its first argument, so the copy edge's path goes onto the
            // original. When parallel edges were merged, getSourceEdge yields one original per
            // copy edge, and only that original is updated.
            TSDEdge sourceEdge = (TSDEdge) mapping.getSourceEdge(edge);

            copyEdgePath(edge, sourceEdge);
        }
    }

    /**
     * 将指定图的节点位置和大小还原到映射的源节点。
     *
     * @param g 要还原的图。
     */
    private void restoreNodes(TSDGraph g) {
        Iterator nodes;

        nodes = ((TSGraph) g).nodes().iterator();

        while (nodes.hasNext()) {
            TSDNode node = (TSDNode) nodes.next();
            // restoreNode, like copyNode, copies from its second argument; here that is the copy,
            // so the original receives the data.
            TSDNode sourceNode = (TSDNode) mapping.getSourceNode(node);

            restoreNode(sourceNode, node);
        }
    }

    /**
     * 将目标节点的位置、大小和连接器偏移复制到源节点。
     *
     * @param source 源节点
     * @param target 目标节点
     */
    private void restoreNode(TSDNode source, TSDNode target) {
        // These checks expect the state that disableEvents sets up on both owner graphs.
        LayoutUtil.checkCondition(!target.getOwnerGraph().isFiringEvents());
        LayoutUtil.checkCondition(!((TSDGraph) target.getOwnerGraph()).isGeometryChangeNotified());
        LayoutUtil.checkCondition(!source.getOwnerGraph().isFiringEvents());
        LayoutUtil.checkCondition(!((TSDGraph) source.getOwnerGraph()).isGeometryChangeNotified());

        source.setLocalCenter(target.getLocalCenterX(), target.getLocalCenterY());
        source.setLocalSize(target.getLocalWidth(), target.getLocalHeight());

        // Only center, size and connector offsets are restored; shape and original size are not.
        // Each original connector finds its copy through connectorMap, so a connector that
        // copyGraph never mapped yields null here.
        List connectors = source.connectors();

        if (!connectors.isEmpty()) {
            Iterator connectorsI = connectors.iterator();

            while (connectorsI.hasNext()) {
                TSConnector cSource = (TSConnector) connectorsI.next();
                TSConnector cTarget = (TSConnector) getMappedConnector(cSource);

                cSource.setProportionalXOffset(cTarget.getProportionalXOffset());
                cSource.setProportionalYOffset(cTarget.getProportionalYOffset());
                cSource.setConstantXOffset(cTarget.getConstantXOffset());
                cSource.setConstantYOffset(cTarget.getConstantYOffset());
            }
        }
    }

    /**
     * 将目标节点的形状、几何信息和连接器复制到源节点。
     *
     * @param source 源节点
     * @param target 目标节点
     */
    private void copyNode(TSDNode source, TSDNode target) {
        LayoutUtil.checkCondition(!source.getOwnerGraph().isFiringEvents());
        LayoutUtil.checkCondition(!((TSDGraph) source.getOwnerGraph()).isGeometryChangeNotified());
        LayoutUtil.checkCondition(!target.getOwnerGraph().isFiringEvents());
        LayoutUtil.checkCondition(!((TSDGraph) target.getOwnerGraph()).isGeometryChangeNotified());

        // A non-rectangular shape is cloned so the copy gets its own instance. A null or TSRect
        // shape leaves the copy's shape as it was.
        if ((target.getShape() != null) && !(target.getShape() instanceof TSRect)) {
            source.setShape((TSAbstractShape) ((TSAbstractShape) target.getShape()).clone());
        }

        source.setLocalCenter(target.getLocalCenterX(), target.getLocalCenterY());
        source.setLocalSize(target.getLocalWidth(), target.getLocalHeight());
        source.setLocalOriginalSize(target.getLocalOriginalSize());

        // Every call adds new connectors on the copy, one per original connector, so copying the
        // same node twice doubles them.
        List connectors = target.connectors();

        if (!connectors.isEmpty()) {
            Iterator connectorsI = connectors.iterator();

            while (connectorsI.hasNext()) {
                TSConnector cTarget = (TSConnector) connectorsI.next();
                TSConnector cSource = source.addConnector();

                // restoreNode and restoreEdge later use this entry to pair the two connectors.
                connectorMap.put(cTarget, cSource);

                if (cTarget.getShape() != null) {
                    cSource.setShape((TSAbstractShape) ((TSAbstractShape) cTarget.getShape()).clone());
                }

                cSource.setLocalSize(cTarget.getLocalSize());
                cSource.setProportionalXOffset(cTarget.getProportionalXOffset());
                cSource.setProportionalYOffset(cTarget.getProportionalYOffset());
                cSource.setConstantXOffset(cTarget.getConstantXOffset());
                cSource.setConstantYOffset(cTarget.getConstantYOffset());

                if (selectedConnectors.contains(cTarget)) {
                    copiedConnectors.add(cSource);
                }
            }
        }
    }

    /**
     * 将目标边映射的连接器和路径复制到源边。
     *
     * @param source 源边
     * @param target 目标边
     */
    private void restoreEdge(TSDEdge source, TSDEdge target) {
        // Connectors are looked up by the original edge's two ends. A null result, for example an
        // end without a connector, leaves that connector on the copy unchanged.
        TSConnector sourceConn = (TSConnector) getMappedConnector(target.getSourceConnector());
        TSConnector targetConn = (TSConnector) getMappedConnector(target.getTargetConnector());

        if (sourceConn != null) {
            source.setSourceConnector(sourceConn);
        }

        if (targetConn != null) {
            source.setTargetConnector(targetConn);
        }

        // Copies the path from the original (target) onto the copy (source).
        copyEdgePath(target, source);
    }

    /**
     * 复制一个边路径（剪裁、弯曲节点）
     * 从一个边至另一个边。
     *
     * @param source 源边
     * @param target 目标边
     */
    private void copyEdgePath(TSDEdge source, TSDEdge target) {
        // 复制边缘裁剪。
        target.setSourceClipping(source.getSourceClipping());
        target.setTargetClipping(source.getTargetClipping());

        // Existing bends are discarded first, so the target ends with the source's path nodes and
        // no leftover ones.
        target.discardAllPathNodes();

        if (source.numberOfPathNodes() > 0) {
            TSPoint pos = new TSPoint();

            Iterator pnodes = source.pathNodes().iterator();

            while (pnodes.hasNext()) {
                TSPNode pathNode = (TSPNode) pnodes.next();

                pathNode.getLocalCenter(pos);
                // One TSPoint is refilled by getLocalCenter for each path node and passed to
                // addLocalPathNode at the target's getTargetEdge(), in the order pathNodes returns
                // them.
                target.addLocalPathNode(target.getTargetEdge(), pos);
            }
        }
    }
}
