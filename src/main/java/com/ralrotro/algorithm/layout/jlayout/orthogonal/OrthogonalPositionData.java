/*
 * Input for OrthogonalCoordinateOptimizer: graph and constraint manager through the base class,
 * horizontal and vertical node spacings defaulting to 60, and a flag for preserving bends.
 */
package com.ralrotro.algorithm.layout.jlayout.orthogonal;

import com.ralrotro.algorithm.layout.jlayout.LayoutParameters;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.service.ConstraintManager;

public class OrthogonalPositionData extends LayoutParameters {
  private double horizontalNodeSpacing = 60;
  private double verticalNodeSpacing = 60;
  /**
   * When true, every optimizer pass adds separations built by SweepPairBuilder.
   */
  private boolean preserveBends = false;

  /**
    *  Default constructor.
    */
  public OrthogonalPositionData() {
  }

  /**
    *  Constructor.
    *
    *@param  graph              The graph data for the layout.
    *@param  constraintManager  The constraint data for the layout.
    */
  public OrthogonalPositionData(TSDGraph graph, ConstraintManager constraintManager) {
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

  public boolean getPreserveBends() {
    return preserveBends;
  }

  public void setPreserveBends(boolean preserveBends) {
    this.preserveBends = preserveBends;
  }
}
