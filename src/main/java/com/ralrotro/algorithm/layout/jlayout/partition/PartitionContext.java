/*
 * Carries the input and output of one partition run: the source graph, the node groups, a flag for
 * merging parallel edges, and the result graph and manager that PartitionLayout fills. The layout
 * writes a new graph or manager back into this context only when the slot it found was null.
 */
package com.ralrotro.algorithm.layout.jlayout.partition;

import com.ralrotro.algorithm.layout.jlayout.algorithms.AlgorithmResult;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphManager;

import java.util.List;

/**
 * 图拆分算法的配置上下文。
 * <p>
 * 这个类扩展了基础算法上下文，包含拆分配置。
 */
public class PartitionContext extends AlgorithmResult {

    /**
     * 待拆分的原始图。
     */
    private TSGraph graph;
    /**
     * Raw list whose elements are lists of TSNode taken from graph. The sizes of these lists must
     * add up to the node count of graph, and verifyNodeCount checks that total.
     */
    private List groups;
    private boolean mergeParallelEdges = true;
    
    /**
     * These are created up front so that run can clear and reuse them. Setting either one to null
     * makes run create a fresh one and store it back here.
     */
    private TSGraph resultGraph = new TSGraph();
    private TSGraphManager resultManager = new TSGraphManager();

    /**
     * 返回当前使用的图。
     *
     * @return 当前使用的图
     */
    public TSGraph getGraph() {
        return this.graph;
    }

    /**
     * 设置当前使用的图。
     *
     * @param g 要设置的图
     */
    public void setGraph(TSGraph g) {
        this.graph = g;
    }
    /**
     * 返回由算法填充的结果图。
     * 结果图中的每个节点都代表一个拆分块。
     *
     * @return 拆分图
     */
    public TSGraph getResultGraph() {
        return this.resultGraph;
    }

    /**
     * 设置结果图
     *
     * @param resultGraph 要设置的结果图
     */
    public void setResultGraph(TSGraph resultGraph) {
        this.resultGraph = resultGraph;
    }

    /**
     * 返回结果图管理器。
     * 算法在其中为拆分图的每个节点创建一个子图。
     *
     * @return 结果图的管理器
     */
    public TSGraphManager getResultManager() {
        return this.resultManager;
    }

    /**
     * 设置结果管理器
     *
     * @param resultManager 要设置的结果管理器
     */
    public void setResultManager(TSGraphManager resultManager) {
        this.resultManager = resultManager;
    }

    public List getGroups() {
        return groups;
    }

    public void setGroups(List groups) {
        this.groups = groups;
    }
    
    public boolean isMergeParallelEdges() {
        return mergeParallelEdges;
    }

    public void setMergeParallelEdges(boolean mergeParallelEdges) {
        this.mergeParallelEdges = mergeParallelEdges;
    }
}
