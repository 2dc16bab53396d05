/*
 * Compacts a whole layout on one graph in sequence. A non-incremental run first applies a
 * symmetric layout, then rotates through a ScaledLayout when the aspect ratio is nonzero. Every
 * run ends with OrthogonalCoordinateOptimizer, using node spacings copied from the layout data.
 */
package com.ralrotro.algorithm.layout.jlayout.orthogonal;

import com.ralrotro.algorithm.layout.jlayout.AbstractLayoutContext;
import com.ralrotro.algorithm.layout.jlayout.LayoutParameters;
import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.symmetric.SymmetricLayoutInput;
import com.ralrotro.algorithm.layout.jlayout.symmetric.SymmetricLayoutRunner;
import com.ralrotro.algorithm.layout.jlayout.util.AspectRotator;
import com.ralrotro.algorithm.layout.jlayout.util.ScaledLayout;
import com.ralrotro.drawing.TSDGraph;

public class OrthogonalNodeCompactor extends AbstractLayoutContext {
  /**
   * Uses compaction algorithms to create a small layout.
   */
  protected void run() {
    OrthogonalLayoutData data = (OrthogonalLayoutData)getContext();
    TSDGraph graph = data.getGraph();

    if (!data.getIncremental()) {
      LayoutAlgorithm symAlg = new SymmetricLayoutRunner();
      LayoutParameters symData =
      new SymmetricLayoutInput();
      symData.setGraph(graph);
      symData.setIncremental(data.getIncremental());
      symData.setMovableConnectors(getMovableConnectors());
      // The symmetric pass always uses style 0, whatever style the orthogonal data holds.
      symData.setLayoutStyle(0);
      symAlg.setContext(symData);
      symAlg.execute();


    }
    // Rotation happens only for a full layout with a nonzero ratio; incremental runs keep the
    // existing arrangement.
    if (!data.getIncremental() && data.getAspectRatio() != 0.0) {
      ScaledLayout scaledLayout =
        new ScaledLayout(graph, data.getConstraintManager());
      scaledLayout.setScale(data.getAspectRatio());
      LayoutAlgorithm rotator = new AspectRotator();
      rotator.setContext(scaledLayout);
      rotator.execute();
    }
    OrthogonalPositionData param =
    new OrthogonalPositionData(graph, data.getConstraintManager());
    param.setHorizontalNodeSpacing(
      data.getHorizontalNodeSpacing());
    param.setVerticalNodeSpacing(
      data.getVerticalNodeSpacing());
    param.setIncremental(data.getIncremental());
    // preserveBends is copied only in incremental mode; a full layout keeps its default of false,
    // so no sweep pair separations are added.
    if (data.getIncremental()) {
      param.setPreserveBends(data.getStrictIncremental());
    }
    LayoutAlgorithm orthoOptimizer = new OrthogonalCoordinateOptimizer();
    orthoOptimizer.setContext(param);
    orthoOptimizer.execute();
  }

}
