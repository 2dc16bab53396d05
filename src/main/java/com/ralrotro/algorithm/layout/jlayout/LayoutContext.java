/*
 * Carries the graph plus two settings read by ConnectedComponentCopier: whether to split by
 * connectivity, and which connectors should have their copies collected.
 */
package com.ralrotro.algorithm.layout.jlayout;

import com.ralrotro.algorithm.layout.jlayout.algorithms.DrawingLayoutContext;
import com.ralrotro.drawing.TSDGraph;

import java.util.Collections;
import java.util.Set;

// 布局上下文基类，用于维护布局操作的配置状态
public class LayoutContext extends DrawingLayoutContext {

    /** 是否按连通性拆分；为 false 时整张图作为一个分量处理。 */
    private boolean active = true;
    
    /** 需要记录其副本的连接器集合。 */
    private Set excludedNodes = Collections.EMPTY_SET;
    

    // 无参构造函数
    public LayoutContext() {
        super();
    }
    
    // 构造函数，指定布局操作的图对象
    public LayoutContext(TSDGraph graph) {
        setGraph(graph);
    }
    
    // 检查当前是否激活
    public boolean getActive() {
        return this.active;
    }
    
    // 设置激活状态标志
    public void setActive(boolean active) {
        this.active = active;
    }
    
    // 设置要排除的节点集合
    public void setExcludedNodes(Set excludedElements) {
        // Accepts null, which replaces the empty-set default; the copier checks for null before
        // using the set.
        this.excludedNodes = excludedElements;
    }
    
    // 获取要排除的节点集合
    Set getExcludedNodes() {
        // Package-private, so only classes in this package, such as the copier, can read it.
        return this.excludedNodes;
    }

}
