/*
 * Splits a graph by building, for each group, one node in a result graph and one subgraph in a
 * result manager that holds copies of the group's nodes. run first checks that the group sizes add
 * up to the node count and clears or creates the result containers. It then makes every node copy
 * and walks the source edges. An edge inside one group is copied into that group's subgraph, and
 * an edge across groups links the two partition nodes in the result graph. Every object it creates
 * is recorded in both directions in a PartitionMapping that is stored on the PartitionResult.
 */
package com.ralrotro.algorithm.layout.jlayout.partition;

import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.LayoutEdgeUtils;
import com.ralrotro.algorithm.layout.jlayout.util.LayoutUtil;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphManager;
import com.ralrotro.graph.TSNode;
import com.ralrotro.util.TSSystem;

import java.util.Iterator;
import java.util.List;

/**
 * 布局算法，按照给定的分组将图拆分成子图。
 * <p>
 * 每个分组在结果图中得到一个节点，并在结果图管理器中得到一个子图，
 * 子图包含该组源节点的副本。组内的边被复制到子图中，
 * 组间的边被复制到结果图中。
 * <p>
 * 源对象与副本之间的映射保存在PartitionMapping中。
 */
public class PartitionLayout extends LayoutAlgorithm {

    /**
     * Compares only the total of the group sizes with the node count of graph. For example, groups
     * of sizes 2 and 3 fit a 5-node graph. Which nodes each group holds is not checked here.
     */
    void verifyNodeCount() {
        PartitionContext context = (PartitionContext) this.getContext();
        List groups = context.getGroups();
        TSGraph graph = context.getGraph();
        int sum = 0;

        Iterator groupi = groups.iterator();
        while (groupi.hasNext()) {
            List group = (List) groupi.next();
            sum += group.size();
        }
        TSSystem.check(sum == graph.numberOfNodes());
    }

    /**
     * 执行拆分。
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void run() {
        verifyNodeCount();
        PartitionContext context = (PartitionContext) this.getContext();
        PartitionResult result = (PartitionResult) this.getResult();
        TSGraph graph = context.getGraph();
        List groups = context.getGroups();

        TSGraph resultGraph = context.getResultGraph();
        TSGraphManager resultManager = context.getResultManager();

        // A fresh mapping is stored on the result before the containers are prepared, and it
        // replaces any mapping left there by an earlier run.
        PartitionMapping graphs = new PartitionMapping();
        result.setMappings(graphs);
        graphs.setSourceGraph(graph);
        graphs.setTargetGraph(resultGraph);
        graphs.setTargetManager(resultManager);

        // An existing graph and manager are kept and emptied rather than replaced, so the objects
        // the caller already holds are the ones that get filled. Only a null slot gets a new
        // object, which is then stored in both the mapping and the context.
        if (resultGraph == null) {
            resultGraph = new TSGraph();
            graphs.setTargetGraph(resultGraph);
            context.setResultGraph(resultGraph);
        } else {
            resultGraph.emptyTopology();
        }
        if (resultManager == null) {
            resultManager = new TSGraphManager();
            graphs.setTargetManager(resultManager);
            context.setResultManager(resultManager);
        } else {
            resultManager.emptyTopology();
        }

        // 空图无需拆分
        if (graph.numberOfNodes() == 0) {
            // This return comes after the containers were cleared. An empty graph therefore yields
            // an empty result graph and manager with no partition nodes, even if groups holds
            // empty lists.
            return;
        }

        Iterator groupi = groups.iterator();

        while (groupi.hasNext()) {
            // 为分组创建一个拆分块
            List group = (List) groupi.next();
            // Group order decides the order of the partition nodes and subgraphs. Both directions
            // are mapped so that either side can find the other.
            TSNode node = resultGraph.addNode();
            TSGraph subgraph = null;

            // 添加一个子图
            subgraph = resultManager.addGraph();
            graphs.mapSubgraphToNode(subgraph, node);
            graphs.mapNodeToSubgraph(node, subgraph);

            Iterator groupNodeI = group.iterator();

            while (groupNodeI.hasNext()) {
                // 将每个源节点的副本添加到子图中
                TSNode source = (TSNode) groupNodeI.next();
                // The copies carry no geometry at this point; ShapeCopier.copyGraph can fill it in
                // from the originals.
                TSNode copy = subgraph.addNode();

                graphs.mapSourceToCopyNode(source, copy);
                graphs.mapCopyToSourceNode(copy, source);
            }
        }

        // 增加边
        Iterator edges = graph.edges().iterator();

        while (edges.hasNext()) {
            TSEdge edge = (TSEdge) edges.next();
            TSNode sourceNode = edge.getSourceNode();
            TSNode targetNode = edge.getTargetNode();
            // Both lookups rely on every endpoint having been placed in some group. The owner
            // graph of each copy then tells which group it belongs to.
            TSNode sourceCopy = graphs.getCopyNode(sourceNode);
            TSNode targetCopy = graphs.getCopyNode(targetNode);
            TSGraph sourceSubgraph;
            TSGraph targetSubgraph;

            sourceSubgraph = sourceCopy.getOwnerGraph();
            targetSubgraph = targetCopy.getOwnerGraph();

            // both copies lie in the same subgraph
            if (sourceSubgraph == targetSubgraph) {
                @SuppressWarnings("rawtypes")
                List edgeList;

                // With merging off, every source edge gets its own copy, self-loops included.
                if (context.isMergeParallelEdges() == false) {
                    TSEdge edgeCopy = sourceSubgraph.addEdge(sourceCopy, targetCopy);

                    graphs.mapSourceToCopyEdge(edge, edgeCopy);
                    graphs.mapCopyToSourceEdge(edgeCopy, edge);
                } else if (sourceCopy != targetCopy) {
                    TSEdge edgeCopy = null;
                    edgeList = sourceSubgraph.buildEdgeList(sourceCopy, targetCopy, true);

                    if (edgeList.size() > 0) {
                        edgeCopy = (TSEdge) edgeList.get(0);
                    } else {
                        edgeCopy = sourceSubgraph.addEdge(sourceCopy, targetCopy);
                    }

                    graphs.mapSourceToCopyEdge(edge, edgeCopy);
                    graphs.mapCopyToSourceEdge(edgeCopy, edge);

                }
            }
            // copies lie in different subgraphs,
            // connect the partition nodes in the result graph
            else {
                // An edge that crosses groups is redirected to the partition nodes of its two
                // subgraphs. These nodes are distinct because each subgraph has its own node.
                sourceCopy = graphs.getSubgraphNode(sourceSubgraph);
                targetCopy = graphs.getSubgraphNode(targetSubgraph);

                // The same merge rule as inside a subgraph, here applied to edges of the result
                // graph.
                if (context.isMergeParallelEdges() == false) {
                    TSEdge edgeCopy = resultGraph.addEdge(sourceCopy, targetCopy);

                    graphs.mapSourceToCopyEdge(edge, edgeCopy);
                    graphs.mapCopyToSourceEdge(edgeCopy, edge);
                } else if (sourceCopy != targetCopy) {
                    TSEdge edgeCopy = null;
                    @SuppressWarnings("rawtypes")
                    List edgeList = resultGraph.buildEdgeList(sourceCopy, targetCopy, true);

                    if (edgeList.size() > 0) {
                        edgeCopy = (TSEdge) edgeList.get(0);
                    } else {
                        edgeCopy = resultGraph.addEdge(sourceCopy, targetCopy);
                    }

                    graphs.mapSourceToCopyEdge(edge, edgeCopy);
                    graphs.mapCopyToSourceEdge(edgeCopy, edge);
                }
            }
        }

        // computeGraphCost takes a TSDGraph, and only the target graph's type is tested before
        // both the target and the source are cast.
        if (LayoutUtil.getDebugLevel() > 1 && result.getMappings().getTargetGraph() instanceof TSDGraph) {
            // 用相同的输入再运行一次算法，检查目标图与源图的总成本是否一致
            double totalCost = LayoutUtil.computeGraphCost((TSDGraph) result.getMappings().getTargetGraph(), false)
                + LayoutUtil.computeGraphCost((TSDGraph) result.getMappings().getSourceGraph(), false);

            int debugLevelOld = LayoutUtil.getDebugLevel();

            // Dropping the debug level to 0 keeps the nested run from entering this block again.
            // The old level is restored right after execute returns.
            LayoutUtil.setDebugLevel(0);
            // The rerun gets its own quiet drawing graph and manager. This leaves the caller's
            // result untouched and makes the rerun's target a TSDGraph for the cost sum below.
            TSDGraph resultDGraph = LayoutEdgeUtils.createQuietGraph(LayoutEdgeUtils.createQuietGraphManager());
            TSDGraphManager resultDManager = LayoutEdgeUtils.createQuietGraphManager();
            PartitionContext subContext = new PartitionContext();

            subContext.setGroups(groups);
            subContext.setGraph(context.getGraph());
            subContext.setResultGraph(resultDGraph);
            subContext.setResultManager(resultDManager);

            PartitionResult subResult = new PartitionResult();
            LayoutAlgorithm subLayout = new PartitionLayout();

            subLayout.setContext(subContext);
            subLayout.setResult(subResult);
            subLayout.execute();
            LayoutUtil.setDebugLevel(debugLevelOld);

            // The total cost of source plus target must agree between the two runs to within 1.0.
            LayoutUtil.checkCondition(Math.abs(totalCost
                - (LayoutUtil.computeGraphCost((TSDGraph) subResult.getMappings().getTargetGraph(), false)
                + LayoutUtil.computeGraphCost((TSDGraph) subResult.getMappings().getSourceGraph(), false))) < 1.0);
        }
    }
}
