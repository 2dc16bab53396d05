/*
 * Computes spacing between nodes as a linear function of their widths or heights: twice a base
 * plus a factor times the two sizes summed. An extent gives one node's share, with one base, its
 * scaled size and one margin. Padding and spacing both return twice the margin.
 */
package com.ralrotro.algorithm.layout.jlayout;

import com.ralrotro.drawing.TSDNode;

// 布局间距计算函数
public class SpacingFunction {

    private double horizontalBase;
    private double horizontalFactor;
    private double horizontalMargin;
    private double verticalBase;
    private double verticalFactor;
    private double verticalMargin;

    // 构造函数
    public SpacingFunction(double horizontalFactor, double verticalFactor,
                         double horizontalBase, double verticalBase,
                         double horizontalMargin, double verticalMargin) {
        // Arguments arrive as the two factors, then the two bases, then the two margins, an order
        // that differs from the field order.
        this.horizontalFactor = horizontalFactor;
        this.verticalFactor = verticalFactor;
        this.horizontalBase = horizontalBase;
        this.verticalBase = verticalBase;
        this.horizontalMargin = horizontalMargin;
        this.verticalMargin = verticalMargin;
    }

    // 计算两个节点横向间距
    public double horizontalSeparation(TSDNode first, TSDNode second) {
        return horizontalSeparation(first.getLocalWidth(), second.getLocalWidth());
    }

    // 根据宽度计算横向间距
    public double horizontalSeparation(double firstWidth, double secondWidth) {
        // Example: base 10, factor 0.5 and widths 40 and 60 give 2*10 + 0.5*(40+60) = 70, with
        // each node adding one base and its scaled width.
        return 2 * this.horizontalBase +
                this.horizontalFactor * (firstWidth + secondWidth);
    }

    // 计算两个节点纵向间距
    public double verticalSeparation(TSDNode first, TSDNode second) {
        return verticalSeparation(first.getLocalHeight(), second.getLocalHeight());
    }

    // 根据高度计算纵向间距
    public double verticalSeparation(double firstHeight, double secondHeight) {
        // Same formula on heights with the vertical base and factor; margins are not included.
        return 2 * this.verticalBase +
                this.verticalFactor * (firstHeight + secondHeight);
    }

    // 计算节点横向扩展距离
    public double horizontalExtent(TSDNode node) {
        // Example: base 10, factor 0.5, margin 5 and width 40 give 10 + 20 + 5 = 35; unlike the
        // separation, the extent includes the margin.
        return this.horizontalBase +
                this.horizontalFactor * node.getLocalWidth() +
                this.horizontalMargin;
    }

    // 计算节点纵向扩展距离
    public double verticalExtent(TSDNode node) {
        return this.verticalBase +
                this.verticalFactor * node.getLocalHeight() +
                this.verticalMargin;
    }

    // 获取横向填充值
    public double horizontalPadding() {
        return 2 * this.horizontalMargin;
    }

    // 获取纵向填充值
    public double verticalPadding() {
        return 2 * this.verticalMargin;
    }

    // 获取横向间距值
    public double horizontalSpacing() {
        // Returns the same value as horizontalPadding, twice the horizontal margin;
        // verticalSpacing likewise matches verticalPadding.
        return horizontalPadding();
    }

    // 获取纵向间距值
    public double verticalSpacing() {
        return verticalPadding();
    }

    // 获取横向基础间距
    public double getHorizontalBase() {
        return this.horizontalBase;
    }

    // 获取纵向基础间距
    public double getVerticalBase() {
        return this.verticalBase;
    }

    // 获取横向缩放因子
    public double getHorizontalFactor() {
        return this.horizontalFactor;
    }

    // 获取纵向缩放因子
    public double getVerticalFactor() {
        return this.verticalFactor;
    }

    // 获取横向边距
    public double getHorizontalMargin() {
        return this.horizontalMargin;
    }

    // 获取纵向边距
    public double getVerticalMargin() {
        return this.verticalMargin;
    }
}
