package com.ralrotro.drawing;

import com.ralrotro.drawing.geometry.TSConstSpacing;

/**
 * The margins of a drawing graph. When the graph is nested in an expanded
 * node, the node's bounds are the graph's bounds grown on each side by the
 * nested view spacing, the proportional margin (a fraction of the graph's
 * width or height) and the constant margin. The layout widens the constant
 * margins for its own needs; the original margins are the ones set from
 * outside, to which the layout returns before it starts.
 */
public class TSGraphTailor {

    // The left constant margin in use.
    private double leftConstantMargin;

    // The left constant margin as set from outside.
    private double originalLeftConstantMargin;

    // The left margin as a fraction of the graph's extent.
    private double leftProportionalMargin;

    // The left spacing between the graph and its node's outline.
    private TSConstSpacing leftNestedViewSpacing = new TSConstSpacing(0, 0);

    // The right constant margin in use.
    private double rightConstantMargin;

    // The right constant margin as set from outside.
    private double originalRightConstantMargin;

    // The right margin as a fraction of the graph's extent.
    private double rightProportionalMargin;

    // The right spacing between the graph and its node's outline.
    private TSConstSpacing rightNestedViewSpacing = new TSConstSpacing(0, 0);

    // The top constant margin in use.
    private double topConstantMargin;

    // The top constant margin as set from outside.
    private double originalTopConstantMargin;

    // The top margin as a fraction of the graph's extent.
    private double topProportionalMargin;

    // The top spacing between the graph and its node's outline.
    private TSConstSpacing topNestedViewSpacing = new TSConstSpacing(0, 0);

    // The bottom constant margin in use.
    private double bottomConstantMargin;

    // The bottom constant margin as set from outside.
    private double originalBottomConstantMargin;

    // The bottom margin as a fraction of the graph's extent.
    private double bottomProportionalMargin;

    // The bottom spacing between the graph and its node's outline.
    private TSConstSpacing bottomNestedViewSpacing = new TSConstSpacing(0, 0);

    /**
     * Returns the left constant margin in use.
     *
     * @return the left constant margin.
     */
    public double getLeftConstantMargin() {
        return this.leftConstantMargin;
    }

    /**
     * Sets the left constant margin. The value also becomes the original
     * left margin.
     *
     * @param margin the new left constant margin.
     */
    public void setLeftConstantMargin(double margin) {
        this.leftConstantMargin = margin;
        this.originalLeftConstantMargin = margin;
    }

    /**
     * Sets the left constant margin in use, keeping the original one.
     *
     * @param margin the left constant margin to use.
     */
    public void setLeftConstantMarginInternal(double margin) {
        this.leftConstantMargin = margin;
    }

    /**
     * Returns the left constant margin as it was set from outside.
     *
     * @return the original left constant margin.
     */
    public double getOriginalLeftConstantMargin() {
        return this.originalLeftConstantMargin;
    }

    /**
     * Returns the left margin as a fraction of the graph's extent.
     *
     * @return the left proportional margin.
     */
    public double getLeftProportionalMargin() {
        return this.leftProportionalMargin;
    }

    /**
     * Returns the left spacing between the graph and the outline of its node.
     *
     * @return the left nested view spacing.
     */
    public TSConstSpacing getLeftNestedViewSpacing() {
        return this.leftNestedViewSpacing;
    }

    /**
     * Returns the right constant margin in use.
     *
     * @return the right constant margin.
     */
    public double getRightConstantMargin() {
        return this.rightConstantMargin;
    }

    /**
     * Sets the right constant margin. The value also becomes the original
     * right margin.
     *
     * @param margin the new right constant margin.
     */
    public void setRightConstantMargin(double margin) {
        this.rightConstantMargin = margin;
        this.originalRightConstantMargin = margin;
    }

    /**
     * Sets the right constant margin in use, keeping the original one.
     *
     * @param margin the right constant margin to use.
     */
    public void setRightConstantMarginInternal(double margin) {
        this.rightConstantMargin = margin;
    }

    /**
     * Returns the right constant margin as it was set from outside.
     *
     * @return the original right constant margin.
     */
    public double getOriginalRightConstantMargin() {
        return this.originalRightConstantMargin;
    }

    /**
     * Returns the right margin as a fraction of the graph's extent.
     *
     * @return the right proportional margin.
     */
    public double getRightProportionalMargin() {
        return this.rightProportionalMargin;
    }

    /**
     * Returns the right spacing between the graph and the outline of its node.
     *
     * @return the right nested view spacing.
     */
    public TSConstSpacing getRightNestedViewSpacing() {
        return this.rightNestedViewSpacing;
    }

    /**
     * Returns the top constant margin in use.
     *
     * @return the top constant margin.
     */
    public double getTopConstantMargin() {
        return this.topConstantMargin;
    }

    /**
     * Sets the top constant margin. The value also becomes the original
     * top margin.
     *
     * @param margin the new top constant margin.
     */
    public void setTopConstantMargin(double margin) {
        this.topConstantMargin = margin;
        this.originalTopConstantMargin = margin;
    }

    /**
     * Sets the top constant margin in use, keeping the original one.
     *
     * @param margin the top constant margin to use.
     */
    public void setTopConstantMarginInternal(double margin) {
        this.topConstantMargin = margin;
    }

    /**
     * Returns the top constant margin as it was set from outside.
     *
     * @return the original top constant margin.
     */
    public double getOriginalTopConstantMargin() {
        return this.originalTopConstantMargin;
    }

    /**
     * Returns the top margin as a fraction of the graph's extent.
     *
     * @return the top proportional margin.
     */
    public double getTopProportionalMargin() {
        return this.topProportionalMargin;
    }

    /**
     * Returns the top spacing between the graph and the outline of its node.
     *
     * @return the top nested view spacing.
     */
    public TSConstSpacing getTopNestedViewSpacing() {
        return this.topNestedViewSpacing;
    }

    /**
     * Returns the bottom constant margin in use.
     *
     * @return the bottom constant margin.
     */
    public double getBottomConstantMargin() {
        return this.bottomConstantMargin;
    }

    /**
     * Sets the bottom constant margin. The value also becomes the original
     * bottom margin.
     *
     * @param margin the new bottom constant margin.
     */
    public void setBottomConstantMargin(double margin) {
        this.bottomConstantMargin = margin;
        this.originalBottomConstantMargin = margin;
    }

    /**
     * Sets the bottom constant margin in use, keeping the original one.
     *
     * @param margin the bottom constant margin to use.
     */
    public void setBottomConstantMarginInternal(double margin) {
        this.bottomConstantMargin = margin;
    }

    /**
     * Returns the bottom constant margin as it was set from outside.
     *
     * @return the original bottom constant margin.
     */
    public double getOriginalBottomConstantMargin() {
        return this.originalBottomConstantMargin;
    }

    /**
     * Returns the bottom margin as a fraction of the graph's extent.
     *
     * @return the bottom proportional margin.
     */
    public double getBottomProportionalMargin() {
        return this.bottomProportionalMargin;
    }

    /**
     * Returns the bottom spacing between the graph and the outline of its node.
     *
     * @return the bottom nested view spacing.
     */
    public TSConstSpacing getBottomNestedViewSpacing() {
        return this.bottomNestedViewSpacing;
    }
}
