/*
 * Wraps a service input data container for layout. The graph manager is read once, at
 * construction. The constraint manager, operation code, incremental flag, per-graph layout style
 * and labeling flag are looked up again on every call, and the typed values go through
 * JLayoutInputReader.
 */
package com.ralrotro.algorithm.layout.jlayout;

import com.ralrotro.algorithm.layout.jlayout.algorithms.AlgorithmResult;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.service.ServiceConstraintManager;
import com.ralrotro.service.ServiceInputReader;
import com.ralrotro.service.layout.jlayout.JLayoutInputReader;

// 服务层布局上下文定义类，封装来自外部服务的布局配置数据
public class ServiceLayoutContext extends AlgorithmResult {

    /** 包含所有布局配置数据的数据容器。 */
    private TSServiceInputData inputData = null;
    
    /** 需要布局的图对象管理器。 */
    private TSDGraphManager graphManager = null;
    
    /** 用于获取具体配置值的辅助服务。 */
    private ServiceInputReader layoutService = new JLayoutInputReader();
  
    // 构造函数，初始化上下文并提取核心图对象
    public ServiceLayoutContext(TSServiceInputData inputData) {
        this.inputData = inputData;
        // Read with a null owner; a later change to the container's graph manager is not seen by
        // this object.
        this.graphManager = (TSDGraphManager) this.inputData.getValue(null,"all:all:none:graphManager");
    }
    
    // 获取关联的图管理器
    TSDGraphManager getGraphManager() {
        return this.graphManager;
    }
    
    // 获取关联的约束管理器
    ServiceConstraintManager getConstraintManager() {
        // The graph manager read at construction is the owner of this lookup.
        return (ServiceConstraintManager) this.inputData.getValue(this.graphManager,"all:all:graphManager:constraintManager");
    }
    
    // 获取要执行的操作代码
    int getOperationCode() {
        return this.layoutService.getIntValue(this.inputData, null, "all:all:none:operation");
    }
    
    // 检查是否执行增量布局
    boolean isIncrementalLayout() {
        return this.layoutService.getBooleanValue(this.inputData, this.graphManager, "layout:all:graphManager:incrementalLayout");
    }
    
    // 获取指定图的布局风格
    int getLayoutStyle(TSDGraph graph) {
        // The given graph, not the manager, is the owner of this lookup.
        return this.layoutService.getIntValue(this.inputData, graph, "layout:all:graph:layoutStyle");
    }
    
    // 检查是否执行标签定位
    boolean isPerformLabeling() {
        return this.layoutService.getBooleanValue(this.inputData, this.graphManager, "all:all:graphManager:performLabeling");
    }
    
    // 获取原始输入数据容器
    TSServiceInputData getInputData() {
        return this.inputData;
    }
}
