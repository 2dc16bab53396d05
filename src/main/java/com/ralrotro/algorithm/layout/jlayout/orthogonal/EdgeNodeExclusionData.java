package com.ralrotro.algorithm.layout.jlayout.orthogonal;

import com.ralrotro.algorithm.layout.jlayout.LayoutParameters;
import com.ralrotro.drawing.TSDEdge;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
  *  Holds the nodes that edges are tested against and, per edge,
  *  the nodes that the edge may cross.
  *
  */
public class EdgeNodeExclusionData extends LayoutParameters {

  /**
   * Starts empty. With no nodes to test against, no edge is removed.
   */
  private List nodes2 = Collections.EMPTY_LIST;
  // Nodes each edge may cross, keyed by edge
  private Map edgeExclusions = new HashMap();

  public List getNodes2() {
    return nodes2;
  }
  public void setNodes2(List nodes2) {
    this.nodes2 = nodes2;
  }
  public void setEdgeExclusions(TSDEdge edge, List nodes) {
    // The nodes are copied into a new HashSet, so later changes to the caller's list have no
    // effect. Duplicate nodes collapse into one.
    edgeExclusions.put(edge, new HashSet(nodes));
  }
  Set getEdgeExclusions(TSDEdge edge) {
    Set exclusions = (Set) edgeExclusions.get(edge);
    // An edge with no exclusions gets an empty set, so callers never receive null.
    if (exclusions == null) {
      exclusions = Collections.EMPTY_SET;
    }
    return exclusions;
  }

}
