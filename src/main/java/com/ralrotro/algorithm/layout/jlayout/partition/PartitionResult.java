package com.ralrotro.algorithm.layout.jlayout.partition;

import com.ralrotro.algorithm.layout.jlayout.algorithms.AlgorithmResult;

/**
 * 图拆分算法的结果。
 * <p>
 * 这个类扩展了基础算法上下文，包含图拆分结果的映射信息。
 */
public class PartitionResult extends AlgorithmResult {

    /**
     * The mappings stay null until PartitionLayout runs and sets them.
     */
    public PartitionResult() {
    }

    /**
     * 拷贝构造函数，不复制任何状态。
     *
     * @param source 源布局上下文
     */
    public PartitionResult(PartitionResult source) {
    }

    /**
     * 此上下文的映射。
     */
    PartitionMapping mappings;

    /**
     * 返回此上下文的映射。
     *
     * @return 上下文的映射
     */
    public PartitionMapping getMappings() {
        // Null before a run has completed.
        return mappings;
    }

    /**
     * 设置此上下文的映射。
     *
     * @param mappings 要设置的映射
     */
    public void setMappings(PartitionMapping mappings) {
        this.mappings = mappings;
    }
}
