/*
 * Builds sweep-line ordering pairs for the graph's nodes along one axis. Each node gets a key at
 * its end coordinate and a (node, key) pair. The keys are then sorted and chained in order.
 * Finally, each node is paired after the largest key strictly below its start. The result is an
 * OrthogonalSweepConstraints list of OrderedPair.
 */
package com.ralrotro.algorithm.layout.jlayout.orthogonal;

import com.ralrotro.algorithm.layout.jlayout.AbstractLayoutContext;
import com.ralrotro.algorithm.layout.jlayout.algorithms.ListLayoutContext;
import com.ralrotro.algorithm.layout.jlayout.util.OrderedPair;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.graph.TSGraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SweepPairBuilder extends AbstractLayoutContext {
  /**
   * Set from the context at the start of each build, and read by the three coordinate helpers.
   */
  private boolean horizontalSweep;

  /**
    * Builds the ordered pairs used as sweep-line separation constraints.
    */
  protected void run() {
    List pairs = buildEdgePairs();
    ListLayoutContext data = new OrthogonalSweepConstraints();
    data.setItems(pairs);
    setResult(data);
  }

  private List buildEdgePairs() {
    // Nodes larger than 3·tiny are shrunk by tiny at each end. A node from 0 to 40 ends at 39.99,
    // and a neighbour starting at 40 starts at 40.01, so touching nodes still get ordered.
    final double tiny = .01;
    List pairs = new ArrayList();
    SweepOrientationData data = (SweepOrientationData) getContext();
    TSGraph graph = data.getGraph();
    horizontalSweep = data.getHorizontal();
    int numberOfNodes = graph.numberOfNodes();
    // The array length comes from numberOfNodes, so the node iterator must yield exactly that many
    // nodes.
    SweepCoordinateKey[] coordinates = new SweepCoordinateKey [numberOfNodes];

    int index = 0;
    for (Iterator t = graph.nodes().iterator(); t.hasNext(); ++index) {
      TSDNode cur = (TSDNode) t.next();
      double end = getSweepEnd(cur);
      if (getSweepSize(cur) > 3.0*tiny) {
        end -= tiny;
      }
      coordinates[index] = new SweepCoordinateKey(end);
      pairs.add(new OrderedPair(cur, coordinates[index]));
    }
    // Sorting reorders the array but not the key objects, so the pairs made above still refer to
    // the same keys.
    Arrays.sort(coordinates);
    // n nodes give n−1 chain pairs; zero or one node gives none.
    for (int i = 0; i < numberOfNodes - 1; ++i) {
      pairs.add(new OrderedPair(coordinates[i], coordinates[i+1]));
    }
    for (Iterator t = graph.nodes().iterator(); t.hasNext(); ) {
      TSDNode cur = (TSDNode) t.next();
      double start = getSweepStart(cur);
      if (getSweepSize(cur) > 3.0*tiny) {
        start += tiny;
      }
      // binarySearch returns -(insertion point) - 1 when the key is absent, so pos counts the end
      // keys below start. For example, ends 10, 20, 30 and start 25 give pos 2, so the pair uses
      // key 20. An exact match steps back past the equal keys, so pos still counts the keys below.
      SweepCoordinateKey startKey = new SweepCoordinateKey(start);
      int found = Arrays.binarySearch(coordinates, startKey);
      int pos = found >= 0 ? found : - (found + 1);
      while (pos > 0 && coordinates[pos-1].compareTo(startKey) == 0) {
        --pos;
      }
      // pos 0 means no end key lies below this node's start, so the node gets no predecessor pair.
      if (pos >= 1) {
        pairs.add(new OrderedPair(coordinates[pos-1], cur));
      }
    }
    return pairs;
  }

  private double getSweepEnd(TSDNode node) {
    double sweepEnd;
    if (horizontalSweep) {
      sweepEnd = node.getLocalRight();
    } else {
      // In vertical mode the end is the top and the start is the bottom.
      sweepEnd = node.getLocalTop();
    }
    return sweepEnd;
  }

  private double getSweepStart(TSDNode node) {
    double sweepStart;
    if (horizontalSweep) {
      sweepStart = node.getLocalLeft();
    } else {
      sweepStart = node.getLocalBottom();
    }
    return sweepStart;
  }

  private double getSweepSize(TSDNode node) {
    double sweepSize;
    if (horizontalSweep) {
      sweepSize = node.getLocalWidth();
    } else {
      sweepSize = node.getLocalHeight();
    }
    return sweepSize;
  }
}
