package com.ralrotro.algorithm.layout.jlayout.orthogonal;

import com.ralrotro.algorithm.geometric.intersections.TSTwoSetsRectangleIntersectionReporting;
import com.ralrotro.algorithm.layout.jlayout.AbstractLayoutContext;
import com.ralrotro.algorithm.layout.jlayout.algorithms.ListLayoutContext;
import com.ralrotro.algorithm.layout.jlayout.routing.EdgeRouterBase;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSPEdge;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The result is the candidate edge list minus every edge with a path piece that crosses a node
 * from getNodes2. The exceptions are nodes excluded for that edge and a path's own end nodes.
 */
public class EdgeNodeIntersectionRemover extends AbstractLayoutContext {

  /**
   * Collects the edges whose paths do not cross the given nodes.
   */
  protected void run() {
    // Prepare the edges to be routed
    List candidateEdges = getCandidateEdges();

    // Remove edges that intersect the given nodes
    removeIntersectingEdges(candidateEdges);
    ListLayoutContext data = new ListLayoutContext();
    data.setItems(candidateEdges);
    setResult(data);
  }

  /**
   * Gets the candidate edges.
   *
   * @return  the candidate edges.
   */
  private List getCandidateEdges() {
    return EdgeRouterBase.routableEdges(
      ((TSGraph)getGraph()).edges(), getMovableConnectors() );
  }

  private void removeIntersectingEdges(final List candidateEdges) {
    final EdgeNodeExclusionData data =
      (EdgeNodeExclusionData)getContext();
    // Initialize maps of edges and nodes
    final Map bounds2objects = new HashMap();
    List nodeRects = new ArrayList();
    for (Iterator i = data.getNodes2().iterator(); i.hasNext();) {
      TSDNode node = (TSDNode) i.next();
      TSConstRect rect = node.getBounds();
      nodeRects.add(rect);
      bounds2objects.put(rect, node);
    }
    List edgeRects = new ArrayList();
    for (Iterator e = candidateEdges.iterator(); e.hasNext();) {
      TSDEdge edge = (TSDEdge) e.next();
      // Each path piece is tested separately. A crossing is charged to the piece's owning edge.
      for (Iterator i = edge.pathIterator(); i.hasNext(); ) {
        TSPEdge piece = (TSPEdge) i.next();
        TSConstRect rect = piece.getBounds();
        edgeRects.add(rect);
        bounds2objects.put(rect, piece);
      }
    }

    // Collect a list of edges that we must remove because
    // they cross a node that is neither excluded for them nor
    // the end node of the crossing path piece.
    final Set badEdges = new HashSet();
    TSTwoSetsRectangleIntersectionReporting algorithm =
    new TSTwoSetsRectangleIntersectionReporting() {
      protected void processIntersection(TSConstRect edgeRect, TSConstRect nodeRect) {
        TSGraphObject piece = (TSPEdge) bounds2objects.get(edgeRect);
        TSDEdge owner = (TSDEdge) piece.getOwner();
        // Once an edge is marked, its further intersections are skipped.
        if (!badEdges.contains(owner)) {
          TSDNode node = (TSDNode) bounds2objects.get(nodeRect);
          // A crossing is ignored when the node is excluded for this edge, or when the first piece
          // meets the source node, or when the last piece meets the target node. End pieces
          // necessarily touch their own end nodes.
          if (!data.getEdgeExclusions(owner).contains(node)
              && (piece != owner.getSourceEdge() || node != ((TSEdge) owner).getSourceNode())
              && (piece != owner.getTargetEdge() || node != ((TSEdge) owner).getTargetNode())) {
            badEdges.add(owner);
          }
        }
      }
    };
    algorithm.findIntersections(edgeRects, nodeRects);

    // Now remove all the intersecting edges in the list
    for (Iterator e = candidateEdges.iterator(); e.hasNext();) {
      TSDEdge edge = (TSDEdge) e.next();
      if( badEdges.contains(edge) )
        e.remove();
    }
  }
}
