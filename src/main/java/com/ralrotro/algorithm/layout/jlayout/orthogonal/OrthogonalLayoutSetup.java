/*
 * Builds OrthogonalLayoutData from service input. It loads the shared parameters first, then
 * overrides spacings, size keeping, aspect ratio, strict incremental, quality and comb labeling
 * from the orthogonal input tailor. It also records per-edge attachment values. The result is
 * returned typed as LayoutParameters.
 */
package com.ralrotro.algorithm.layout.jlayout.orthogonal;

import com.ralrotro.algorithm.layout.jlayout.LayoutEdgeUtils;
import com.ralrotro.algorithm.layout.jlayout.LayoutParameterLoader;
import com.ralrotro.algorithm.layout.jlayout.LayoutParameters;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.service.ConstraintManager;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.service.layout.jlayout.TSLayoutInputTailor;
import com.ralrotro.service.layout.jlayout.TSOrthogonalLayoutInputTailor;

import java.util.Iterator;

public class OrthogonalLayoutSetup {
  public static LayoutParameters buildLayoutData(TSServiceInputData layoutInputData, TSDGraph graph, ConstraintManager constraintManager) {
    OrthogonalLayoutData data = new OrthogonalLayoutData(graph, constraintManager);
    LayoutParameterLoader.loadParameters(layoutInputData, graph, data);
    TSOrthogonalLayoutInputTailor input = new TSOrthogonalLayoutInputTailor(layoutInputData, graph);
    // Each input spacing is halved before storing, so an input of 60 becomes 30.
    data.setHorizontalNodeSpacing(input.getHorizontalSpacingBetweenNodes() / 2.0);
    data.setVerticalNodeSpacing(input.getVerticalSpacingBetweenNodes() / 2.0);
    data.setHorizontalEdgeSpacing(input.getHorizontalSpacingBetweenEdges() / 2.0);
    data.setVerticalEdgeSpacing(input.getVerticalSpacingBetweenEdges() / 2.0);
    data.setKeepNodeSizes(input.getKeepNodeSizes());
    data.setAspectRatio(input.getAspectRatio());
    data.setStrictIncremental(input.getStrictIncremental());
    data.setLayoutStyle(input.getQuality());
    // Comb labeling is taken from input only when labeling is enabled; otherwise it is forced off.
    if (new TSLayoutInputTailor(layoutInputData).getPerformLabeling()) {
      data.setUseCombLabeling(input.getUseCombLabeling());
    } else {
      data.setUseCombLabeling(false);
    }
    // Every edge present in the graph at this call gets an entry; edges added later fall back to
    // 15 in both lookups.
    for (Iterator iter = ((TSGraph) graph).edges().iterator(); iter.hasNext();) {
      TSDEdge edge = (TSDEdge) iter.next();
      data.setEdgeWeight(edge, LayoutEdgeUtils.getSourceAttachmentSide(layoutInputData, edge));
      data.setEdgeCost(edge, LayoutEdgeUtils.getTargetAttachmentSide(layoutInputData, edge));
    }
    return data;
  }
}
