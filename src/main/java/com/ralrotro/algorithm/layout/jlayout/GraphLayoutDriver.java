/*
 * Drives a layout in two calls. execute splits the graph into component copies with
 * ConnectedComponentCopier and records each component's bounds. layoutComponents lays those
 * components out with LayoutOptionsAlgorithm, then passes the original graph and the copy mapping
 * to LayoutResultApplier. setGraph must come before execute, and execute must come before
 * layoutComponents or mapToCopies, because components, nodeMapping and componentBounds are set
 * only there. Setters only store values: preserveEdges and fixedNodes are read at the next
 * execute, and the others at the next layoutComponents.
 */
package com.ralrotro.algorithm.layout.jlayout;

import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.util.LayoutOptions;
import com.ralrotro.algorithm.layout.jlayout.util.LayoutOptionsAlgorithm;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.geometry.TSRect;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

// 图形布局控制类，负责协调连通分量的拆分、布局和合并
public class GraphLayoutDriver {

    /** 源图对象引用。 */
    protected TSDGraph graph;

    /** 存储拆分后的连通分量图列表。 */
    protected List components;

    /** 原始元素到分量图中副本的映射关系。 */
    protected Map nodeMapping;

    /** 存储每个连通分量的边界信息。 */
    private TSRect[] componentBounds;

    /** 是否按连通性拆分；为 false 时整张图作为一个分量处理。 */
    private boolean preserveEdges = true;

    /** 缩放因子。 */
    private double scaleFactor = 1;

    /** 节点间距基础值。 */
    private double nodeSpacing = 20;

    /** 间距比例系数。 */
    private double spacingRatio = 0.3;

    /** 填充边距。 */
    private double padding = 20;

    /** 算法收敛容差。 */
    private double convergenceThreshold = 0.1;

    /** 是否允许节点位置翻转。 */
    private boolean allowReversal = true;

    /** 是否使用紧凑布局模式。 */
    private boolean compactLayout = true;

    /** 是否保持节点当前位置。 */
    private boolean keepPositions = false;

    /** 其副本需要被收集的连接器集合。 */
    private Set fixedNodes = null;

    /** fixedNodes 中连接器的副本集合。 */
    private Set fixedConnectors = null;

    // 设置待处理的图对象
    public void setGraph(TSDGraph graph) {
        this.graph = graph;
    }

    // 执行连通分量拆分操作
    public void execute() {
        // 创建布局上下文
        LayoutContext context = createContext(graph);
        // preserveEdges set to false makes the splitter join all nodes into one component.
        context.setActive(preserveEdges);
        // May be null, in which case the splitter collects no connector copies.
        context.setExcludedNodes(fixedNodes);

        // 创建并执行拆分算法
        LayoutAlgorithm algorithm = createComponentSplitter();
        algorithm.setContext(context);
        algorithm.execute();

        // 获取拆分结果
        LayoutResult result = (LayoutResult) algorithm.getResult();
        this.components = result.getList();
        nodeMapping = result.getMap();
        fixedConnectors = result.getMovableConnectors();

        // 初始化边界数组
        componentBounds = new TSRect[components.size()];

        // 记录每个分量的边界信息
        int index = 0;
        // componentBounds[i] pairs with components.get(i) by list order and holds the bounds as
        // they are right after copying, before any layout.
        for (TSDGraph component : (List<TSDGraph>) components) {
            componentBounds[index++] = new TSRect(component.getBounds());
        }

    }

    // 获取拆分后的连通分量列表
    public List getComponents() {
        return this.components;
    }

    // 获取固定连接器集合
    public Set getFixedConnectors() {
        return this.fixedConnectors;
    }

    // 设置固定节点集合
    public void setFixedNodes(Set fixedNodes) {
        this.fixedNodes = fixedNodes;
    }

    // 执行连通分量的布局
    public void layoutComponents() {
        LayoutOptions options = new LayoutOptions();
        options.setGraph(graph);

        // 配置布局参数
        options.setScale(0);
        if (this.scaleFactor != 0) {
            options.setScale(1 / this.scaleFactor);
        }

        // Field names differ from option names: compactLayout sets weighted, nodeSpacing sets
        // padding, keepPositions sets enabled, allowReversal sets directed and padding sets
        // spacing.
        options.setWeighted(this.compactLayout);
        options.setPadding(this.nodeSpacing);
        options.setRatio(this.spacingRatio);
        options.setEnabled(this.keepPositions);
        options.setDirected(this.allowReversal);
        options.setSpacing(this.padding);
        options.setTolerance(this.convergenceThreshold);
        options.setBounds(componentBounds);
        options.setNodes(components);

        // 执行布局算法
        LayoutAlgorithm algorithm = new LayoutOptionsAlgorithm();
        algorithm.setContext(options);
        algorithm.execute();

        // 创建复制上下文并应用布局结果
        LayoutCopyContext copyContext = new LayoutCopyContext();
        copyContext.setGraph(graph);
        copyContext.setMap(nodeMapping);

        algorithm = new LayoutResultApplier();
        algorithm.setContext(copyContext);
        algorithm.execute();
    }

    // 将原始图中的元素映射为分量图中的副本
    public List mapToCopies(List list) {
        List mapped = new Vector();

        // 遍历节点列表并进行映射
        for (Object copyObj : list) {
            // nodeMapping maps originals to their copies, so each element found is replaced by its
            // copy; elements with no entry are dropped and list order is kept.
            Object origObj = nodeMapping.get(copyObj);
            if (origObj != null) {
                mapped.add(origObj);
            }
        }

        return mapped;
    }

    // 创建连通分量拆分器
    protected ConnectedComponentCopier createComponentSplitter() {
        return new ConnectedComponentCopier();
    }

    // 创建布局上下文
    protected LayoutContext createContext(TSDGraph graph) {
        return new LayoutContext(graph);
    }

    // 设置是否按连通性拆分分量
    public void setPreserveEdges(boolean preserveEdges) {
        this.preserveEdges = preserveEdges;
    }

    // 设置是否保持节点当前位置
    public void setKeepPositions(boolean keepPositions) {
        this.keepPositions = keepPositions;
    }

    // 设置是否允许节点位置翻转
    public void setAllowReversal(boolean allowReversal) {
        this.allowReversal = allowReversal;
    }

    // 设置是否使用紧凑布局模式
    public void setCompactLayout(boolean compactLayout) {
        this.compactLayout = compactLayout;
    }

    // 设置缩放因子
    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    // 设置填充边距
    public void setPadding(double padding) {
        this.padding = padding;
    }

    // 设置算法收敛容差
    public void setConvergenceThreshold(double convergenceThreshold) {
        this.convergenceThreshold = convergenceThreshold;
    }

    // 设置节点间距基础值
    public void setNodeSpacing(double nodeSpacing) {
        this.nodeSpacing = nodeSpacing;
    }

    // 设置间距比例系数
    public void setSpacingRatio(double spacingRatio) {
        this.spacingRatio = spacingRatio;
    }
}
