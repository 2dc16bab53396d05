/*
 * Result object that maps drawing nodes to integer indices; package code fills it through
 * getNodeIndices, and getIndex reads it.
 */
package com.ralrotro.algorithm.layout.jlayout;

import com.ralrotro.algorithm.layout.jlayout.algorithms.AlgorithmResult;
import com.ralrotro.drawing.TSDNode;

import java.util.HashMap;
import java.util.Map;

// 图结构中节点索引映射表，维护节点对象到索引值的映射关系
public class NodeIndexMap extends AlgorithmResult {

    private Map nodeIndices = new HashMap();
    
    // 获取指定节点的索引值，无记录时返回 -1
    public int getIndex(TSDNode node) {
        // Returns -1 when the node has no entry; stored values must be Integer, or the cast fails.
        int index = -1;
        Object objIdx = this.nodeIndices.get(node);
        
        if (objIdx != null) {
            index = ((Integer) objIdx).intValue();
        }
        
        return index;
    }
    
    // 获取内部映射表对象
    Map getNodeIndices() {
        // Returns the live map itself, so package code fills it directly.
        return this.nodeIndices;
    }
}
