/*
 * Splits a drawing graph into connected components and builds, for each one, a new drawing graph
 * holding copies of its nodes, connectors and edges with their shapes, sizes, positions and bends.
 * run reads the split flag and the connector set from a LayoutContext. copyGraph then builds a
 * bare structural copy whose nodes and edges map back to the originals, and a breadth-first search
 * over that copy gathers each component's original nodes and edges. A component's nodes are copied
 * before its edges, because copyEdge resolves endpoints and connectors through copyMapping, which
 * copyNode fills. The component list, copyMapping and the collected connector copies are returned
 * in a LayoutResult.
 */
package com.ralrotro.algorithm.layout.jlayout;

import com.ralrotro.algorithm.layout.jlayout.algorithms.DrawingLayoutAlgorithm;
import com.ralrotro.drawing.TSAbstractShape;
import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSGNode;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSRect;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphManager;
import com.ralrotro.graph.TSNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

// 连通分量复制与拆分算法实现类
public class ConnectedComponentCopier extends DrawingLayoutAlgorithm {
    
    /** 存储原始图的结构副本。 */
    protected TSGraph copiedGraph;
    
    /** 原始图与结构副本之间的双向映射表。 */
    protected Map originalToCopy;
    
    /** 为 false 时添加一个连接所有节点的辅助节点，使整张图成为一个分量。 */
    protected boolean needsRootNode;
    
    /** 存储拆分后的连通分量列表。 */
    private List componentList;
    
    /** 原始元素到分量图中副本的映射关系。 */
    protected Map copyMapping;
    
    /** 存储待复制的节点列表。 */
    private List componentNodes;
    
    /** 存储待复制的边列表。 */
    private List componentEdges;
    
    /** 存储被选中的连接器集合。 */
    private Set selectedConnectors = null;
    
    /** 被选中连接器的副本集合。 */
    private Set copiedConnectors = new HashSet();
    
    // 算法执行的入口方法
    protected void run() {
        LayoutContext context = (LayoutContext) getContext();
        TSDGraph graph = context.getGraph();
        // Stores the context's active flag; when it is false, connectRootNode adds a hub node so
        // the search finds a single component.
        this.needsRootNode = context.getActive();
        // May be null when the caller passed a null set, so copyNode checks for null before using
        // it.
        this.selectedConnectors = context.getExcludedNodes();
        splitIntoComponents(graph);
        // copyMapping maps each original node, connector and edge to its copy inside a component
        // graph.
        LayoutResult result = new LayoutResult();
        result.setMap(copyMapping);
        result.setList(componentList);
        result.setMovableConnectors(this.copiedConnectors);
        setResult(result);
    }
    
    // 将输入图拆分为多个连通分量
    private void splitIntoComponents(TSDGraph graph) {
        // All three outputs are replaced on every call, so results from an earlier run do not
        // carry over.
        this.componentList = new Vector();
        copyMapping = new HashMap();
        this.copiedConnectors = new HashSet();

        // 复制原始图并初始化状态
        copyGraph(graph);
        // Flags are cleared before the search, which relies on them to queue each node once and
        // record each edge once.
        this.copiedGraph.setAllNodesVisited(false);
        this.copiedGraph.setAllEdgesTraversed(false);

        // Every component graph is added to this one manager created here.
        TSGraphManager manager = LayoutEdgeUtils.createQuietGraphManager();

        // 遍历节点查找连通分量
        for (Iterator nodeIter = this.copiedGraph.nodes().iterator(); nodeIter.hasNext();) {
            TSNode startNode = (TSNode) nodeIter.next();
            
            // A visited node belongs to a component found earlier; each unvisited node starts a
            // new component.
            if(!startNode.isVisited()){
                // 收集当前连通分量的节点和边
                collectComponent(startNode);

                // The list is empty only when the search reached no node that has an original,
                // which happens when the input graph has no nodes and the hub is the only node; no
                // empty component graph is made then.
                if(!this.componentNodes.isEmpty()){
                    // 创建新的子图存储分量
                    TSDGraph copy = (TSDGraph) manager.addGraph();
                    copy.setBoundsUpdatingEnabled(false);
                    copy.setGeometryChangeNotified(false);
                    this.componentList.add(copy);
                    
                    // 复制节点和边到新图
                    for (Iterator nodeIter2 = this.componentNodes.iterator(); nodeIter2.hasNext();) {
                        // Nodes come first because copyEdge looks up its endpoints in copyMapping;
                        // an edge copied before its nodes would find no entry for them.
                        TSDNode original = (TSDNode) nodeIter2.next();
                        copyNode(copy, original);
                    }
                    
                    for (Iterator edgeIter = this.componentEdges.iterator(); edgeIter.hasNext();) {
                        TSDEdge original = (TSDEdge) edgeIter.next();
                        copyEdge(copy, original);
                    }
                }
            }
        }
    }
    
    // 复制整个图结构用于处理
    protected void copyGraph(TSDGraph graph) {
        // Holds one plain node per original node and one edge per original edge, and is used only
        // for traversal flags.
        this.copiedGraph = new TSGraph();
        this.originalToCopy = new HashMap();
        
        // 复制所有节点及其映射关系
        for (Iterator nodeIter = ((TSGraph) graph).nodes().iterator(); nodeIter.hasNext();) {
            TSDNode original = (TSDNode) nodeIter.next();
            TSNode copy = this.copiedGraph.addNode();
            // Nodes are mapped both ways: original to copy so the edges below can be wired, and
            // copy to original so the search can report originals.
            this.originalToCopy.put(original, copy);
            this.originalToCopy.put(copy, original);
        }
        
        // 复制所有边及其映射关系
        for (Iterator edgeIter = ((TSGraph) graph).edges().iterator(); edgeIter.hasNext();) {
            TSDEdge original = (TSDEdge) edgeIter.next();
            TSNode sourceCopy = (TSNode) this.originalToCopy.get(original.getSourceNode());
            TSNode targetCopy = (TSNode) this.originalToCopy.get(original.getTargetNode());
            TSEdge copy = this.copiedGraph.addEdge(sourceCopy, targetCopy);
            // Edges are mapped only from copy to original, since the search looks edges up by
            // their copies.
            this.originalToCopy.put(copy, original);
        }
        
        // 处理根节点连接
        connectRootNode(graph);
    }
    
    // 未启用拆分时添加辅助节点，使整张图成为一个分量
    protected void connectRootNode(TSDGraph graph) {
        // When needsRootNode is false, the hub gets an edge to every other node, so all nodes land
        // in one component; the hub and its edges have no entry in originalToCopy and are never
        // copied into a component graph.
        if(!this.needsRootNode){
            TSNode root = this.copiedGraph.addNode();
            
            // 将根节点连接到图中所有其他节点
            for (Iterator nodeIter = this.copiedGraph.nodes().iterator(); nodeIter.hasNext();) {
                TSNode node = (TSNode) nodeIter.next();
                // Skips the hub itself so it gets no self-loop.
                if (node != root) {
                    this.copiedGraph.addEdge(root, node);
                }
            }
        }
    }
    
    // 遍历并收集单个连通分量的所有元素
    private void collectComponent(TSNode startNode) {
        // Fresh lists are assigned on each call; splitIntoComponents reads them right after this
        // returns.
        LinkedList queue = new LinkedList();
        this.componentNodes = new Vector();
        this.componentEdges = new Vector();
        
        queue.add(startNode);
        // Nodes are marked when queued rather than when dequeued, so a node reached by several
        // edges is queued once.
        startNode.setVisited(true);
        
        // 广度优先搜索遍历连通分量
        while (!queue.isEmpty()) {
            TSNode current = (TSNode) queue.getFirst();
            queue.removeFirst();
            
            // 遍历入边
            for (Iterator inIter = current.inEdges().iterator(); inIter.hasNext();) {
                TSEdge edge = (TSEdge) inIter.next();
                if (!edge.isTraversed()) {
                    edge.setTraversed(true);
                    TSNode neighbor = edge.getSourceNode();
                    // For an in edge the other end is normally the source; the check covers a
                    // self-loop, where the neighbor is the current node and is already visited.
                    if (neighbor == current) {
                        neighbor = edge.getTargetNode();
                    }
                    
                    TSDEdge originalEdge = (TSDEdge) this.originalToCopy.get(edge);
                    // Null for the hub's edges, which have no original and are left out of the
                    // component.
                    if(originalEdge!=null){
                        this.componentEdges.add(originalEdge);
                    }
                    
                    if (!neighbor.isVisited()) {
                        neighbor.setVisited(true);
                        queue.add(neighbor);
                    }
                }
            }
            
            // 遍历出边
            for (Iterator outIter = current.outEdges().iterator(); outIter.hasNext();) {
                TSEdge edge = (TSEdge) outIter.next();
                if (!edge.isTraversed()) {
                    edge.setTraversed(true);
                    TSNode neighbor = edge.getSourceNode();
                    // For an out edge the source is the current node, so the neighbor becomes the
                    // target.
                    if (neighbor == current) {
                        neighbor = edge.getTargetNode();
                    }
                    
                    TSDEdge originalEdge = (TSDEdge) this.originalToCopy.get(edge);
                    if(originalEdge!=null){
                        this.componentEdges.add(originalEdge);
                    }
                    
                    if (!neighbor.isVisited()) {
                        neighbor.setVisited(true);
                        queue.add(neighbor);
                    }
                }
            }
            
            // 添加当前节点到分量列表
            Object original = this.originalToCopy.get(current);
            if (original != null) {
                this.componentNodes.add(original);
            }
        }
    }
    
    // 复制边及其所有属性到目标图
    private void copyEdge(TSGraph graph, TSDEdge edge) {
        // Both endpoints are already mapped, since the search puts both ends of every edge it
        // records into the same component and copyNode ran for them first.
        TSDEdge copy = (TSDEdge) graph.addEdge((TSDNode) this.copyMapping.get(((TSEdge)edge).getSourceNode()), 
            (TSDNode) this.copyMapping.get(((TSEdge)edge).getTargetNode()));
        this.copyMapping.put(edge, copy);
        copyEdgeDetails(edge, copy);
    }
    
    // 复制节点及其所有属性到目标图
    private void copyNode(TSGraph graph, TSDNode node) {
        TSDNode copy = (TSDNode) graph.addNode();
        this.copyMapping.put(node, copy);
        
        // 复制节点形状
        if (node.getShape() != null && !(node.getShape() instanceof TSRect)) {
            TSAbstractShape shapeCopy = (TSAbstractShape) ((TSAbstractShape) node.getShape()).clone();
            shapeCopy.setOwner(copy);
            copy.setShape(shapeCopy);
        }
        
        // 复制节点的所有连接器
        for (Iterator connIter = node.connectors().iterator(); connIter.hasNext();) {
            TSConnector original = (TSConnector) connIter.next();
            TSConnector connCopy = copy.addConnector();
            // Each connector is mapped so copyEdgeDetails can attach edge copies to the matching
            // connector copies.
            this.copyMapping.put(original, connCopy);
            
            // 复制连接器形状
            if (original.getShape() != null) {
                TSAbstractShape shapeCopy = (TSAbstractShape) ((TSAbstractShape) original.getShape()).clone();
                shapeCopy.setOwner(connCopy);
                connCopy.setShape(shapeCopy);
            }
            
            // 复制连接器属性
            connCopy.setLocalSize(original.getLocalSize());
            connCopy.setLocalConstantXOffset(original.getLocalConstantXOffset());
            connCopy.setLocalConstantYOffset(original.getLocalConstantYOffset());
            connCopy.setProportionalXOffset(original.getProportionalXOffset());
            connCopy.setProportionalYOffset(original.getProportionalYOffset());
            
            // 记录被选中连接器的副本
            if(selectedConnectors != null && selectedConnectors.contains(original)){
                this.copiedConnectors.add(connCopy);
            }
        }
        
        // 复制节点属性
        copy.setLocalWidth(node.getLocalWidth());
        copy.setLocalHeight(node.getLocalHeight());
        
        // 根据节点展开状态决定尺寸
        if (node.isExpanded()) {
            // For an expanded node, restoreNestedMargins runs on the original before its size is
            // read, and that size also becomes the copy's original size; a collapsed node passes
            // on its own original size.
            LayoutEdgeUtils.restoreNestedMargins(node);
            ((TSGNode) copy).setSize(((TSGNode) node).getSize());
            copy.setOriginalSize(((TSGNode) node).getSize());
        } else {
            ((TSGNode) copy).setSize(((TSGNode) node).getSize());
            copy.setOriginalSize(node.getOriginalSize());
        }
        
        // 设置节点位置
        ((TSGNode) copy).setLocalCenterX(node.getLocalCenterX());
        ((TSGNode) copy).setLocalCenterY(node.getLocalCenterY());
    }
    
    // 复制边的详细属性信息
    private void copyEdgeDetails(TSDEdge sourceEdge, TSDEdge targetEdge) {
        // 复制边的连接端点
        targetEdge.setSourceConnector((TSConnector)this.copyMapping.get(sourceEdge.getSourceConnector()));
        // Connector lookups use the entries copyNode made; an edge end with no connector looks up
        // null, which HashMap answers with null because no null key is stored, so the copy also
        // has no connector there.
        targetEdge.setTargetConnector((TSConnector)this.copyMapping.get(sourceEdge.getTargetConnector()));
        
        // 复制边的裁剪属性
        targetEdge.setSourceClipping(sourceEdge.getSourceClipping());
        targetEdge.setTargetClipping(sourceEdge.getTargetClipping());
        
        // 复制边路径信息
        int i = 0;
        // Bends are read by walking from the target of the source edge's first segment along each
        // path node's out edge; cnt bounds the walk, so an edge with 2 path nodes yields two
        // centers and one with none adds nothing.
        int cnt = sourceEdge.numberOfPathNodes();
        TSGNode node = (TSGNode) sourceEdge.getSourceEdge().getTargetNode();
        while(i<cnt){
            i++;
            TSConstPoint center = node.getLocalCenter();
            targetEdge.addLocalPathNode(targetEdge.getTargetEdge(), center);
            node = (TSGNode) node.outEdge().getTargetNode();
        }
    }
}
