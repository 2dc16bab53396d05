package com.ralrotro.algorithm.layout.jlayout.partition;

import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphManager;
import com.ralrotro.graph.TSNode;
import com.ralrotro.util.TSSystem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 包含源中节点之间的映射
 * 与子图的表示拆分块。
 */
public class PartitionMapping {

    /**
     * 拆分块之间的映射节点和子图。
     */
    private Map nodeToSubgraph = new HashMap();

    /**
     * 子图和拆分块之间的映射。
     */
    private Map subgraphToNode = new HashMap();

    /**
     * 源节点和拆分块之间的映射。
     */
    private Map sourceToCopyNode = new HashMap();

    /**
     * 拆分块节点与源之间的映射。
     */
    private Map copyToSourceNode = new HashMap();

    /**
     * 拆分块边和源之间的映射。 
     */
    private Map copyToSourceEdge = new HashMap();

    /**
     * 源边缘和拆分块之间的映射。
     */
    private Map sourceToCopyEdge = new HashMap();

    /**
     * 要拆分的图。
     */
    private TSGraph sourceGraph;

    /**
     * 拆分图。
     */
    private TSGraph targetGraph;

    /**
     * The target manager.
     */
    private TSGraphManager targetManager;


    /**
     * 构造函数。
     */
    public PartitionMapping() {
        // 空的构造函数。
    }


    /**
     * 返回要拆分的源图。
     *
     * @return 源图
     */
    public TSGraph getSourceGraph() {
        return this.sourceGraph;
    }


    /**
     * 设置源图。
     *
     * @param g 要设置的源图
     */
    public void setSourceGraph(TSGraph g) {
        this.sourceGraph = g;
    }


    /**
     * 返回拆分图。
     *
     * @return 拆分图
     */
    public TSGraph getTargetGraph() {
        return this.targetGraph;
    }


    /**
     * 返回目标管理器。
     *
     * @return 目标管理器
     */
    public TSGraphManager getTargetManager() {
        return this.targetManager;
    }


    /**
     * 设置目标图。
     *
     * @param g 要设置的目标图
     */
    void setTargetGraph(TSGraph g) {
        // Package-private, so only code in this package sets the target graph and manager.
        this.targetGraph = g;
    }


    /**
     * 设置目标管理器。
     *
     * @param m 要设置的目标管理器
     */
    void setTargetManager(TSGraphManager m) {
        this.targetManager = m;
    }

    /**
     * 通过拆分块节点的关联边，查找位于指定子图中的一个节点副本。
     *
     * @param g 拆分块对应的子图
     * @return 子图中的节点，找不到时返回 null
     */
    public TSNode findNodeInGraph(TSGraph g) {
        // Searches for a copy node in g through the result-graph edges of g's partition node,
        // in-edges before out-edges, and returns the first match. Returns null when that partition
        // node has no edges. With merging, each result edge leads back only to the last source
        // edge mapped to it.
        Iterator edges;
        TSNode node = null;

        // g must have been registered with mapSubgraphToNode.
        TSNode target = (TSNode) getSubgraphNode(g);

        edges = target.inEdges().iterator();

        while (edges.hasNext() && (node == null)) {
            TSEdge sourceEdge = (TSEdge) edges.next();
            // Here sourceEdge is the result-graph edge and targetEdge is the original edge it
            // stands for.
            TSEdge targetEdge = (TSEdge) getSourceEdge(sourceEdge);

            node = (TSNode) getCopyNode(targetEdge.getSourceNode());

            // A lifted edge has exactly one end in g. If the source end's copy lies elsewhere, the
            // target end's copy is the one in g.
            if (node.getOwnerGraph() != g) {
                // not that one, try the other
                node = (TSNode) getCopyNode(targetEdge.getTargetNode());
            }
        }

        edges = target.outEdges().iterator();

        while (edges.hasNext() && (node == null)) {
            TSEdge sourceEdge = (TSEdge) edges.next();
            TSEdge targetEdge = (TSEdge) getSourceEdge(sourceEdge);

            node = (TSNode) getCopyNode(targetEdge.getSourceNode());

            if (node.getOwnerGraph() != g) {
                // not that one, try the other
                node = (TSNode) getCopyNode(targetEdge.getTargetNode());
            }
        }
        TSSystem.check((node == null) || (node.getOwnerGraph() == g));

        return node;
    }


    /**
     * 返回指定拆分块节点的子图。
     *
     * @param node 拆分块节点
     * @return 拆分块的子图
     */
    public TSGraph getNodeSubgraph(TSNode node) {
        return (TSGraph) nodeToSubgraph.get(node);
    }


    /**
     * 将指定节点映射到其子图。
     *
     * @param node  要映射的节点
     * @param g     图
     */
    public void mapNodeToSubgraph(TSNode node, TSGraph g) {
        // Callers keep this map and subgraphToNode in step. Nothing here enforces it.
        nodeToSubgraph.put(node, g);
    }


    /**
     * 返回对应于指定子图的拆分块。
     *
     * @param g 子图
     * @return 对应的拆分块
     */
    public TSNode getSubgraphNode(TSGraph g) {
        return (TSNode) subgraphToNode.get(g);
    }


    /**
     * 返回对应于指定节点的副本。
     *
     * @param node 源节点
     * @return 拆分块副本
     */
    public TSNode getCopyNode(TSNode node) {
        // Returns null for a node that was never mapped, such as one in no group.
        return (TSNode) sourceToCopyNode.get(node);
    }


    /**
     * 返回对应于指定节点的源。
     *
     * @param node 副本中的节点
     * @return 源码中的节点
     */
    public TSNode getSourceNode(TSNode node) {
        return (TSNode) copyToSourceNode.get(node);
    }


    /**
     * 将子图映射到表示它的拆分块节点。
     *
     * @param g 子图
     * @param node 对应的节点
     */
    public void mapSubgraphToNode(TSGraph g, TSNode node) {
        subgraphToNode.put(g, node);
    }


    /**
     * 将源节点映射到拆分节点。
     *
     * @param source 源节点
     * @param copy 拆分节点
     */
    public void mapSourceToCopyNode(TSNode source, TSNode copy) {
        sourceToCopyNode.put(source, copy);
    }


    /**
     * 将复制节点映射到源节点。
     *
     * @param copy 拆分节点
     * @param source 源节点
     */
    public void mapCopyToSourceNode(TSNode copy, TSNode source) {
        copyToSourceNode.put(copy, source);
    }


    /**
     * 返回对应于指定边缘的源。
     *
     * @param edge 拆分块边缘
     * @return 源边
     */
    public TSEdge getSourceEdge(TSEdge edge) {
        // Returns null for an edge that was never mapped. A self-loop dropped by merging is one
        // example.
        return (TSEdge) copyToSourceEdge.get(edge);
    }


    /**
     * 将拆分块边映射到源边。
     *
     * @param copy 边缘的拆分块
     * @param source 源边
     */
    public void mapCopyToSourceEdge(TSEdge copy, TSEdge source) {
        // A later put replaces an earlier one, so with merged edges the last source edge wins.
        copyToSourceEdge.put(copy, source);
    }


    /**
     * 返回对应于指定边缘的拆分块。
     *
     * @param edge 源边
     * @return 拆分边
     */
    public TSEdge getCopyEdge(TSEdge edge) {
        return (TSEdge) sourceToCopyEdge.get(edge);
    }


    /**
     * 映射源边到拆分块边。
     *
     * @param source 源边缘
     * @param copy 拆分块边缘
     */
    public void mapSourceToCopyEdge(TSEdge source, TSEdge copy) {
        // Several source edges may share one copy edge when parallel edges are merged.
        sourceToCopyEdge.put(source, copy);
    }
}
