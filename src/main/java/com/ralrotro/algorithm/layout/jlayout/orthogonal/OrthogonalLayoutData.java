/*
 * Parameter holder for orthogonal layout. It carries node and edge spacings, a style value, aspect
 * ratio, node size keeping, strict incremental and comb labeling flags, and two per-edge integer
 * maps. Defaults are 60 for node spacing, 12 for edge spacing, style 1 and aspect ratio 0. Either
 * per-edge lookup yields 15 for an edge that was never set.
 */
package com.ralrotro.algorithm.layout.jlayout.orthogonal;

import com.ralrotro.algorithm.layout.jlayout.LayoutParameters;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.service.ConstraintManager;

import java.util.HashMap;
import java.util.Map;

public class OrthogonalLayoutData extends LayoutParameters {
  private double horizontalNodeSpacing = 60;
  private double verticalNodeSpacing = 60;
  private double verticalEdgeSpacing = 12;
  private double horizontalEdgeSpacing = 12;
  /**
   * Stored as quality but read and written only through getLayoutStyle and setLayoutStyle.
   */
  private int quality = 1;
  /**
   * Zero makes OrthogonalNodeCompactor skip its rotation step; any other value is passed on as a
   * scale.
   */
  private double aspectRatio = 0;
  /**
   * When true, OrthogonalLayoutPipeline runs the compactor directly instead of the clustered
   * layout.
   */
  private boolean keepNodeSizes = false;
  /**
   * Both maps are keyed by edge and hold Integer values; OrthogonalLayoutSetup fills weights with
   * source attachment sides and costs with target attachment sides.
   */
  private Map edgeWeights = new HashMap();
  private Map edgeCosts = new HashMap();
  private boolean strictIncremental = false;
  private boolean useCombLabeling = false;

  /**
    *  Default constructor.
    */
  public OrthogonalLayoutData() {
  }

  /**
    *  Constructor.
    *
    *@param  graph              The graph data for the layout.
    *@param  constraintManager  The constraint data for the layout.
    */
  public OrthogonalLayoutData(TSDGraph graph, ConstraintManager constraintManager) {
    super(graph, constraintManager);
  }

  public double getHorizontalNodeSpacing() {
    return horizontalNodeSpacing;
  }

  public void setHorizontalNodeSpacing(double horizontalNodeSpacing) {
    this.horizontalNodeSpacing = horizontalNodeSpacing;
  }

  public double getVerticalNodeSpacing() {
    return verticalNodeSpacing;
  }

  public void setVerticalNodeSpacing(double verticalNodeSpacing) {
    this.verticalNodeSpacing = verticalNodeSpacing;
  }

  public double getVerticalEdgeSpacing() {
    return verticalEdgeSpacing;
  }

  public void setVerticalEdgeSpacing(double verticalEdgeSpacing) {
    this.verticalEdgeSpacing = verticalEdgeSpacing;
  }

  public double getHorizontalEdgeSpacing() {
    return horizontalEdgeSpacing;
  }

  public void setHorizontalEdgeSpacing(double horizontalEdgeSpacing) {
    this.horizontalEdgeSpacing = horizontalEdgeSpacing;
  }

  public int getLayoutStyle() {
    return quality;
  }

  public void setLayoutStyle(int quality) {
    this.quality = quality;
  }

  public double getAspectRatio() {
    return aspectRatio;
  }

  public void setAspectRatio(double aspectRatio) {
    this.aspectRatio = aspectRatio;
  }

  public boolean getKeepNodeSizes() {
    return keepNodeSizes;
  }

  public void setKeepNodeSizes(boolean keepNodeSizes) {
    this.keepNodeSizes = keepNodeSizes;
  }

  /**
   * A later call for the same edge replaces the earlier value.
   */
  public void setEdgeWeight(TSDEdge edge, int weight) {
    edgeWeights.put(edge, new Integer(weight));
  }

  /**
   * An edge with no entry yields 15, so callers never see null.
   */
  public int getEdgeWeight(TSDEdge edge) {
    Integer weight = (Integer) edgeWeights.get(edge);
    int value = 15;
    if (weight != null) {
      value = weight.intValue();
    }
    return value;
  }

  public void setEdgeCost(TSDEdge edge, int cost) {
    edgeCosts.put(edge, new Integer(cost));
  }

  /**
   * Falls back to 15 when the edge has no entry, as for weights.
   */
  public int getEdgeCost(TSDEdge edge) {
    Integer cost = (Integer) edgeCosts.get(edge);
    int value = 15;
    if (cost != null) {
      value = cost.intValue();
    }
    return value;
  }

  public boolean getStrictIncremental() {
    return strictIncremental;
  }

  public void setStrictIncremental(boolean strictIncremental) {
    this.strictIncremental = strictIncremental;
  }

  public void setUseCombLabeling(boolean useCombLabeling) {
    this.useCombLabeling = useCombLabeling;
  }

  boolean getUseCombLabeling() {
    return this.useCombLabeling;
  }

}
