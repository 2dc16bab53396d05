/*
 * Reorders the nodes inside each layer of a layered graph so that fewer edges cross, while keeping
 * the node groups supplied by the settings together and in their required order. run reads the
 * settings, derives per-edge endpoint offsets from connector geometry, marks pinned and fixed
 * nodes, and builds cross-layer and per-layer constraint sorters. It then runs an initial ordering
 * and, depending on the mode value, annealing or sweep passes and a transposition loop. Every step
 * works through each node's position value and the layer lists: a step either changes positions
 * and re-sorts the lists from them, or swaps list entries and exchanges positions so both stay in
 * step. The flag maps, level indices and sorters built by the setup steps must exist before any
 * ordering method runs.
 */
package com.ralrotro.algorithm.layout.jlayout.hierarchical.ordering;

import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.LayoutParameters;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.coordinateassignment.EdgeCrossingCounter;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.layeredgraph.LayeredGraph;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.layeredgraph.LayeredNode;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.layeredgraph.LayerEdge;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.NodeGroup;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.LayoutStageBase;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.NodeBucket;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.WeightedNodeList;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.TwoSidedNodeList;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.MinimumSpanningTreeAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.EdgeCostData;
import com.ralrotro.algorithm.layout.jlayout.internalanalysis.TreeOutputData;
import com.ralrotro.algorithm.layout.jlayout.util.graph.algorithm.TarjanSCC;
import com.ralrotro.algorithm.layout.jlayout.util.graph.algorithm.ConnectedComponents;
import com.ralrotro.algorithm.layout.jlayout.util.LinearSystemBuilder;
import com.ralrotro.algorithm.layout.jlayout.util.IsotonicSolver;
import com.ralrotro.algorithm.layout.jlayout.util.ConstraintSolver;
import com.ralrotro.algorithm.layout.jlayout.util.ValueLookup;
import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CrossingMinimizer extends LayoutStageBase {
   /**
    * Orders layered nodes by ascending position. Equal positions compare as 0, and
    * Collections.sort is stable, so tied nodes keep their current relative order in the layer.
    */
   private Comparator positionComparator = new Comparator() {
      public int compare(Object o1, Object o2) {
         LayeredNode a = (LayeredNode)o1;
         LayeredNode b = (LayeredNode)o2;
         double hA = a.getPosition();
         double hB = b.getPosition();
         if (hA < hB) {
            return -1;
         } else {
            return hA > hB ? 1 : 0;
         }
      }
   };
   /**
    * Orders endpoint points by ascending x; countInversions depends on its inputs being sorted
    * this way.
    */
   private Comparator xComparator = new Comparator() {
      public int compare(Object o1, Object o2) {
         double xA = ((TSPoint)o1).getX();
         double xB = ((TSPoint)o2).getX();
         if (xA < xB) {
            return -1;
         } else {
            return xA > xB ? 1 : 0;
         }
      }
   };
   /**
    * Graph taken from the settings; every step reads and rewrites its layer lists and node
    * positions.
    */
   private LayeredGraph layeredGraph;
   /**
    * Constraint groups from the settings that can constrain an order: two-sided groups with nodes
    * on both sides, and other groups with at least two nodes.
    */
   private List constraintGroups;
   /**
    * Chooses the pipeline in run; it is read from the settings' getOrientation value.
    */
   private int layoutMode;
   /**
    * Passed to getConnectorPoint to rotate or mirror connector offsets.
    */
   private int orientation;
   /**
    * Nodes that sweepLevel moves and optimizeOrder counts; filled in orderLevels from the nodes'
    * selected flag and then thinned by splitComponents.
    */
   private Set selectedNodes;
   /**
    * Boolean per node, true when the node belongs to any constraint group; initFlags gives every
    * graph node an entry, so the unboxing casts elsewhere find a value.
    */
   private Map pinnedNodes;
   /**
    * Boolean per node, true only for members of a NodeBucket group; needsSwap(a, b) refuses any
    * pair that contains such a node.
    */
   private Map fixedFlags;
   /**
    * Indexed by layer; true when that layer holds a pinned node, which decides whether
    * restoreLevel touches it.
    */
   private boolean[] levelHasPinned;
   /**
    * Ascending indices of the layers flagged in levelHasPinned; syncLevels and solveAll work only
    * on these layers.
    */
   private List levelIndices;
   /**
    * Number of all nodes, pinned or not, on the layers listed in levelIndices.
    */
   private int pinnedNodeCount;
   /**
    * Two-sided groups; each becomes a center variable in the solver systems, with separations to
    * its left and right nodes.
    */
   private List cycleGroups;
   /**
    * Weighted lists; their consecutive members get a separation of 1 in the solver systems.
    */
   private List chainGroups;
   /**
    * Applies every constraint group to all constrained layers together.
    */
   private BarycenterOrderer sequenceSorter;
   /**
    * One sorter per layer, holding only the parts of groups that lie on that layer.
    */
   private BarycenterOrderer[] levelSorters;
   /**
    * Solver used by regressLevel; annealOrder replaces it with a new instance.
    */
   private IsotonicSolver orderingMethod = new IsotonicSolver();
   /**
    * Values compared with layoutMode in run; any value other than 1 to 4 runs only the plain
    * ordering.
    */
   public static final int MODE_NONE = 0;
   public static final int MODE_SWEEP = 1;
   public static final int MODE_TRANSPOSE = 2;
   public static final int MODE_TRANSPOSE_SWEEP = 3;
   public static final int MODE_FINAL = 4;

   /**
    * The setup steps must run in this order: flags need the loaded groups, level flags need the
    * pinned map, and the sorters need both. Mode 1 anneals after an ordering that uses component
    * placement, and mode 2 adds sweep passes to that ordering. Mode 3 adds sweep passes to an
    * ordering that skips component placement, and mode 4 stops after that ordering. Other values
    * run only the component-placement ordering. Modes 1 to 3 end with transposeUntilStable.
    */
   protected void run() {
      this.loadInput();
      this.computeNodeSpacing();
      this.initFlags();
      this.initLevelFlags();
      this.buildGroups();
      if (this.layoutMode == 1) {
         this.orderLevels(false);
         this.annealOrder();
         this.transposeUntilStable();
      } else if (this.layoutMode == 2) {
         this.orderLevels(false);
         this.sweepPasses();
         this.transposeUntilStable();
      } else if (this.layoutMode == 3) {
         this.orderLevels(true);
         this.sweepPasses();
         this.transposeUntilStable();
      } else if (this.layoutMode == 4) {
         this.orderLevels(true);
      } else {
         this.orderLevels(false);
      }

   }

   /**
    * Reads the mode, the level direction and the graph from the settings and keeps only the groups
    * that can constrain an order. An object that matches more than one of the group types is added
    * once for each type it matches.
    */
   private void loadInput() {
      LayerOrderingSettings settings = (LayerOrderingSettings)this.getContext();
      this.layoutMode = settings.getOrientation();
      this.orientation = settings.getLevelDirection();
      this.constraintGroups = new LinkedList();
      Iterator it = settings.getNodeList().iterator();

      while(it.hasNext()) {
         Object obj = it.next();
         if (obj instanceof TwoSidedNodeList) {
            TwoSidedNodeList group = (TwoSidedNodeList)obj;
            // A two-sided group with an empty side is dropped; the other types need at least two
            // nodes to be kept.
            if (group.getLeftNodes().size() > 0 && group.getRightNodes().size() > 0) {
               this.constraintGroups.add(group);
            }
         }

         if (obj instanceof WeightedNodeList) {
            WeightedNodeList list = (WeightedNodeList)obj;
            if (list.getNodes().size() > 1) {
               this.constraintGroups.add(list);
            }
         }

         if (obj instanceof NodeBucket) {
            NodeBucket bucket = (NodeBucket)obj;
            if (bucket.getNodes().size() > 1) {
               this.constraintGroups.add(bucket);
            }
         }

         if (obj instanceof NodeGroup) {
            NodeGroup grouping = (NodeGroup)obj;
            if (grouping.getNodes().size() > 1) {
               this.constraintGroups.add(grouping);
            }
         }
      }

      this.layeredGraph = settings.getLayeredGraph();
   }

   /**
    * Gives every layered edge end an offset taken from where its connector sits on the drawn node,
    * divided by four and by the node's largest connector offset. Dummy nodes have no drawn node,
    * so their edge ends keep offset 0. The last loop refreshes each node's endpoint data once all
    * offsets are set.
    */
   private void computeNodeSpacing() {
      double minWidth = Double.MAX_VALUE;
      double minHeight = Double.MAX_VALUE;
      double avgMinWidth = 0.0;
      double avgMinHeight = 0.0;
      int count = 0;
      Iterator it = ((TSGraph)this.layeredGraph).nodes().iterator();

      while(it.hasNext()) {
         LayeredNode node = (LayeredNode)it.next();
         if (!node.isDummy()) {
            TSDNode orNode = node.getDrawNode();
            double width = orNode.getLocalWidth();
            double height = orNode.getLocalHeight();
            minWidth = Math.min(minWidth, width);
            minHeight = Math.min(minHeight, height);
            avgMinWidth += width;
            avgMinHeight += height;
            ++count;
         }
      }

      // Reference size: the mean of the smallest single node dimension and the smaller of the
      // average width and average height. Example: widths 20 and 40 with heights 10 and 30 give
      // min(20, 10) = 10 and min(30, 20) = 20, so atol is 15.
      double atol = (Math.min(minWidth, minHeight) + Math.min(avgMinWidth / (double)count, avgMinHeight / (double)count)) / 2.0;

      // halve until the value no longer changes 1.0 (machine precision)
      double tol;
      for(tol = 1.0; 1.0 - tol / 2.0 < 1.0; tol /= 2.0) {
      }

      // A reference size within a hundred units of machine precision is replaced by 1.0, so the
      // atol / 100 floor below does not shrink to almost nothing.
      if (atol < 100.0 * tol) {
         atol = 1.0;
      }

      // For each real node, stores the largest absolute x and y among its connectors after
      // orientation. Both are floored at atol / 100, which keeps the divisors in the edge loop
      // from being zero when a node has no connectors or only centered ones.
      Map map = new HashMap();
      it = ((TSGraph)this.layeredGraph).nodes().iterator();

      while(it.hasNext()) {
         LayeredNode node = (LayeredNode)it.next();
         if (!node.isDummy()) {
            TSDNode orNode = node.getDrawNode();
            double xEnd = 0.0;
            double yEnd = 0.0;
            Iterator connectorIt = orNode.connectors().iterator();

            while(connectorIt.hasNext()) {
               TSConnector connector = (TSConnector)connectorIt.next();
               xEnd = Math.max(xEnd, Math.abs(((TSConstPoint)this.getConnectorPoint(node, connector, this.orientation)).getX()));
               yEnd = Math.max(yEnd, Math.abs(((TSConstPoint)this.getConnectorPoint(node, connector, this.orientation)).getY()));
            }

            double x1 = Math.max(xEnd, atol / 100.0);
            double y1 = Math.max(yEnd, atol / 100.0);
            map.put(node, new TSPoint(x1, y1));
         }
      }

      it = ((TSGraph)this.layeredGraph).edges().iterator();

      while(it.hasNext()) {
         LayerEdge edge = (LayerEdge)it.next();
         TSDEdge originalEdge = edge.getDrawEdge();
         LayeredNode source = (LayeredNode)edge.getSourceNode();
         LayeredNode target = (LayeredNode)edge.getTargetNode();
         TSConnector sc = null;
         TSConnector tc = null;
         double xStart = 0.0;
         if (!source.isDummy()) {
            // For a reversed layered edge, the drawn edge's target connector sits on the layered
            // source node, so the connectors are taken crosswise.
            if (edge.isReversed()) {
               sc = originalEdge.getTargetConnector();
            } else {
               sc = originalEdge.getSourceConnector();
            }

            // Example: a connector at x 10 on a node whose largest connector offset is 20 gives 10
            // / 4 / 20 = 0.125.
            xStart = ((TSConstPoint)this.getConnectorPoint(source, sc, this.orientation)).getX();
            xStart /= 4.0;
            xStart /= ((TSPoint)map.get(source)).getX();
         }

         edge.getSourceEnd().setOffset(xStart);
         edge.getSourceEnd().setNode(source);
         double xEnd = 0.0;
         if (!target.isDummy()) {
            if (edge.isReversed()) {
               tc = originalEdge.getSourceConnector();
            } else {
               tc = originalEdge.getTargetConnector();
            }

            xEnd = ((TSConstPoint)this.getConnectorPoint(target, tc, this.orientation)).getX();
            xEnd /= 4.0;
            xEnd /= ((TSPoint)map.get(target)).getX();
         }

         edge.getTargetEnd().setOffset(xEnd);
         edge.getTargetEnd().setNode(target);
      }

      // Runs after every edge end has its offset and node set, so each node's endpoint data is
      // refreshed from complete values before sortLevelByCrossings reads endpoints.
      it = ((TSGraph)this.layeredGraph).nodes().iterator();

      while(it.hasNext()) {
         LayeredNode node = (LayeredNode)it.next();
         node.updateInEndpoints();
         node.updateOutEndpoints();
      }

   }

   /**
    * Computes the connector position as constant offset plus node size times proportional offset,
    * then maps it into layer coordinates by orientation. A null connector yields (0, 0). Tracing a
    * connector at (3, 5): orientation 0 gives (5, 3), 1 gives (3, 5), 2 gives (5, -3), and any
    * other value gives (3, -5).
    */
   public TSPoint getConnectorPoint(LayeredNode associatedNode, TSConnector connector, int orientation) {
      TSPoint point = new TSPoint(0.0, 0.0);
      if (connector != null) {
         TSDNode node = associatedNode.getDrawNode();
         double x = connector.getConstantXOffset() + node.getLocalWidth() * connector.getProportionalXOffset();
         double y = connector.getConstantYOffset() + node.getLocalHeight() * connector.getProportionalYOffset();
         double xVal = x;
         double yVal = -y;
         if (orientation == 0 || orientation == 2) {
            xVal = y;
            yVal = -x;
         }

         if (orientation == 1 || orientation == 0) {
            yVal = -yVal;
         }

         point.setLocation(xVal, yVal);
      }

      return point;
   }

   /**
    * Gives every node an initial position equal to its index in its layer and reconciles the
    * constrained layers. When trySwapping is false, it also places loosely connected parts as
    * units by component placement. In both cases it then solves global coordinates and refines
    * them with sweeps.
    */
   private void orderLevels(boolean trySwapping) {
      this.selectedNodes = new HashSet();
      // Constraint order is applied to the layer lists first, so the index-based positions below
      // already respect the groups.
      this.syncLevels();
      int levelCount = this.layeredGraph.getLayerCount();

      int level;
      for(level = 0; level < levelCount; ++level) {
         double c = 0.0;

         // c advances after each node, so positions are 0, 1, 2 and so on in list order.
         for(Iterator it = this.layeredGraph.getLayerNodes(level).iterator(); it.hasNext(); c += 1.0) {
            LayeredNode node = (LayeredNode)it.next();
            node.setPosition(c);
            if (node.isSelected()) {
               this.selectedNodes.add(node);
            }
         }
      }

      // Moves nodes on constrained layers as little as the group separations allow.
      this.solveAll(1.0);
      if (!trySwapping) {
         List components = new LinkedList();
         Map componentOf = new HashMap();
         Map nodeForComponent = new HashMap();
         // components[0] holds the nodes that are not moved as units; later entries are parts to
         // be placed as units.
         this.splitComponents(components);
         // Scratch graph whose nodes stand for whole components; only their x centers are used
         // afterwards.
         TSDGraphManager scratchManager = new TSDGraphManager();
         TSDGraph scratch = scratchManager.getMainDisplayGraph();
         this.buildComponentNodes(scratch, componentOf, nodeForComponent, components);
         List translations = new LinkedList();
         this.layoutSubComponents(scratch, translations);
         this.alignComponents(components, componentOf, nodeForComponent, translations);

         // alignComponents rewrote the positions, so each layer list is re-sorted to match them.
         for(level = 0; level < levelCount; ++level) {
            this.sortLevel(level);
         }
      }

      // Runs in both branches, so the solved coordinates and the sweeps always follow the initial
      // ordering.
      this.computeCoordinates();
      this.optimizeOrder();
   }

   /**
    * Splits the layered nodes into placement units, which it appends to components. Nodes that are
    * selected and not pinned form a plain graph. All other nodes go into the first unit and leave
    * the selected set. If no node qualifies, the whole node list becomes the single unit.
    * Otherwise the units are, in order: the first unit, one unit per cut node of the plain graph,
    * and each connected part left once the cut nodes are removed.
    */
   private void splitComponents(List components) {
      List trivialComponents = new LinkedList();
      TSGraph graph = new TSGraph();
      Map map = new HashMap();
      Map reverseMap = new HashMap();
      Iterator it = ((TSGraph)this.layeredGraph).nodes().iterator();

      while(it.hasNext()) {
         LayeredNode node = (LayeredNode)it.next();
         if (node.isSelected() && !(Boolean)this.pinnedNodes.get(node)) {
            TSNode tsNode = graph.addNode();
            map.put(node, tsNode);
            reverseMap.put(tsNode, node);
         } else {
            trivialComponents.add(node);
            this.selectedNodes.remove(node);
         }
      }

      if (graph.nodes().isEmpty()) {
         components.add(((TSGraph)this.layeredGraph).nodes());
      } else {
         Set trivialSet = new HashSet(trivialComponents);
         it = ((TSGraph)this.layeredGraph).edges().iterator();

         while(it.hasNext()) {
            LayerEdge edge = (LayerEdge)it.next();
            LayeredNode source = (LayeredNode)edge.getSourceNode();
            LayeredNode target = (LayeredNode)edge.getTargetNode();
            // Only edges with both ends in the plain graph are copied, so the map lookups here
            // always find a node.
            if (!trivialSet.contains(source) && !trivialSet.contains(target)) {
               graph.addEdge((TSNode)map.get(source), (TSNode)map.get(target));
            }
         }

         List cutnodes = this.findCutNodes(graph);
         it = cutnodes.iterator();

         while(it.hasNext()) {
            TSNode tsNode = (TSNode)it.next();
            // Cut nodes are removed before the component search, so the graph falls apart at them.
            graph.discard(tsNode);
         }

         List parts = this.findComponents(graph);
         components.add(trivialComponents);
         it = cutnodes.iterator();

         while(it.hasNext()) {
            TSNode tsNode = (TSNode)it.next();
            LayeredNode node = (LayeredNode)reverseMap.get(tsNode);
            List comp = new LinkedList();
            comp.add(node);
            components.add(comp);
            // A cut node placed on its own also leaves the selected set, so sweepLevel does not
            // move it and optimizeOrder does not count it.
            this.selectedNodes.remove(node);
         }

         it = parts.iterator();

         while(it.hasNext()) {
            List component = (List)it.next();
            List c = new LinkedList();
            Iterator nodeIt = component.iterator();

            while(nodeIt.hasNext()) {
               TSNode tsNode = (TSNode)nodeIt.next();
               c.add(reverseMap.get(tsNode));
            }

            components.add(c);
         }

      }
   }

   /**
    * Numbers the nodes 0 to n-1 in iteration order and encodes each edge as a tail and head index
    * pair. TarjanSCC then fills the cutNode flags, which are read back in the same node order, so
    * both iterations must see the same order.
    */
   private ArrayList findCutNodes(TSGraph graph) {
      ArrayList cutnodes = new ArrayList();
      int[] tail = new int[graph.numberOfEdges()];
      int[] head = new int[graph.numberOfEdges()];
      boolean[] cutNode = new boolean[graph.numberOfNodes()];
      int[] component = new int[graph.numberOfEdges()];
      Map map = new HashMap();
      int index = 0;
      Iterator it = graph.nodes().iterator();

      while(it.hasNext()) {
         TSNode node = (TSNode)it.next();
         map.put(node, new Integer(index++));
      }

      index = 0;
      it = graph.edges().iterator();

      while(it.hasNext()) {
         TSEdge edge = (TSEdge)it.next();
         TSNode source = edge.getSourceNode();
         TSNode target = edge.getTargetNode();
         tail[index] = (Integer)map.get(source);
         head[index++] = (Integer)map.get(target);
      }

      TarjanSCC scc = new TarjanSCC();
      scc.computeComponents(graph.numberOfNodes(), graph.numberOfEdges(), tail, head, cutNode, component);
      index = 0;
      it = graph.nodes().iterator();

      while(it.hasNext()) {
         TSNode node = (TSNode)it.next();
         if (cutNode[index++]) {
            cutnodes.add(node);
         }
      }

      return cutnodes;
   }

   /**
    * Uses the same index encoding as findCutNodes. ConnectedComponents returns the number of
    * components and a component number per node. That number is used directly as a list index, so
    * it must lie between 0 and the count minus 1.
    */
   private ArrayList findComponents(TSGraph graph) {
      int[] tail = new int[graph.numberOfEdges()];
      int[] head = new int[graph.numberOfEdges()];
      int[] component = new int[graph.numberOfNodes()];
      Map map = new HashMap();
      int index = 0;
      Iterator it = graph.nodes().iterator();

      while(it.hasNext()) {
         TSNode node = (TSNode)it.next();
         map.put(node, new Integer(index++));
      }

      index = 0;
      it = graph.edges().iterator();

      while(it.hasNext()) {
         TSEdge edge = (TSEdge)it.next();
         TSNode source = edge.getSourceNode();
         TSNode target = edge.getTargetNode();
         tail[index] = (Integer)map.get(source);
         head[index++] = (Integer)map.get(target);
      }

      ConnectedComponents sc = new ConnectedComponents();
      int numComponents = sc.countComponents(graph.numberOfNodes(), graph.numberOfEdges(), tail, head, component);
      ArrayList components = new ArrayList(numComponents);

      for(int i = 0; i < numComponents; ++i) {
         components.add(new LinkedList());
      }

      index = 0;
      it = graph.nodes().iterator();

      while(it.hasNext()) {
         TSNode node = (TSNode)it.next();
         ((List)components.get(component[index++])).add(node);
      }

      return components;
   }

   /**
    * Adds one scratch node per component, in component order, and records both directions of the
    * mapping: componentOf maps a layered node to its scratch node, and nodeForComponent maps a
    * scratch node to its member list. Each scratch node's local bounds are set from zero and the
    * smallest and largest layer index of its members. Each layered edge between different
    * components becomes a scratch edge, so parallel scratch edges can occur, and edges inside a
    * component are left out.
    */
   private void buildComponentNodes(TSDGraph dg, Map componentOf, Map nodeForComponent, List components) {
      Iterator it = components.iterator();

      while(it.hasNext()) {
         List c = (List)it.next();
         TSDNode node = (TSDNode)dg.addNode();
         nodeForComponent.put(node, c);
         double minH = Double.MAX_VALUE;
         double maxH = -1.7976931348623157E308;
         Iterator memberIt = c.iterator();

         while(memberIt.hasNext()) {
            LayeredNode member = (LayeredNode)memberIt.next();
            componentOf.put(member, node);
            minH = Math.min(minH, (double)member.getLayerIndex());
            maxH = Math.max(maxH, (double)member.getLayerIndex());
         }

         node.setLocalBounds(0.0, minH, 0.0, maxH);
      }

      it = ((TSGraph)this.layeredGraph).edges().iterator();

      while(it.hasNext()) {
         LayerEdge e = (LayerEdge)it.next();
         TSDNode source = (TSDNode)componentOf.get(e.getSourceNode());
         TSDNode target = (TSDNode)componentOf.get(e.getTargetNode());
         if (source != target) {
            dg.addEdge(source, target);
         }
      }

   }

   /**
    * Lays out the scratch nodes horizontally. translations receives the first scratch node alone
    * as entry 0, then one list of scratch nodes for each connected group among the remaining
    * nodes. For each group, a minimum spanning tree of its edges is laid out by
    * CenteredNodeOrdering, and the tree's x centers are copied back to the scratch nodes. With a
    * single scratch node, nothing is laid out.
    */
   private void layoutSubComponents(TSDGraph dg, List translations) {
      List trivialTranslation = new LinkedList();
      // The first scratch node is treated as the node for components[0], matching alignComponents,
      // which skips translation entry 0.
      TSDNode trivialNode = (TSDNode)dg.nodes().get(0);
      trivialTranslation.add(trivialNode);
      translations.add(trivialTranslation);
      if (dg.nodes().size() != 1) {
         TSGraph masterGraph = new TSGraph();
         Map masterMap = new HashMap();
         Map masterReverseMap = new HashMap();
         Iterator p = dg.nodes().listIterator(1);

         while(p.hasNext()) {
            TSDNode node = (TSDNode)p.next();
            TSNode masterNode = masterGraph.addNode();
            masterMap.put(node, masterNode);
            masterReverseMap.put(masterNode, node);
         }

         p = dg.edges().iterator();

         while(p.hasNext()) {
            TSDEdge edge = (TSDEdge)p.next();
            TSDNode source = (TSDNode)edge.getSourceNode();
            TSDNode target = (TSDNode)edge.getTargetNode();
            // Edges that touch the first scratch node are left out, so the first unit does not
            // join the other groups together.
            if (source != trivialNode && target != trivialNode) {
               masterGraph.addEdge((TSNode)masterMap.get(source), (TSNode)masterMap.get(target));
            }
         }

         ArrayList components = new ArrayList(this.findComponents(masterGraph));
         ArrayList edges = new ArrayList();
         Map edgeToComponent = new HashMap();

         for(int i = 0; i < components.size(); ++i) {
            List co = (List)components.get(i);
            Iterator p1 = co.iterator();

            while(p1.hasNext()) {
               TSNode c = (TSNode)p1.next();
               // Despite its name, this map takes each node to the index of its connected group.
               edgeToComponent.put(c, new Integer(i));
            }

            edges.add(new LinkedList());
         }

         Iterator p1 = masterGraph.edges().iterator();

         // Both ends of an edge lie in the same connected group, so the source's group index
         // places the edge.
         while(p1.hasNext()) {
            TSEdge edge = (TSEdge)p1.next();
            int index = (Integer)edgeToComponent.get(edge.getSourceNode());
            ((List)edges.get(index)).add(edge);
         }

         p1 = components.iterator();

         while(p1.hasNext()) {
            List c = (List)p1.next();
            List containedNodes = new LinkedList();
            Iterator nodeIt = c.iterator();

            while(nodeIt.hasNext()) {
               TSNode emptyNode = (TSNode)nodeIt.next();
               containedNodes.add(masterReverseMap.get(emptyNode));
            }

            translations.add(containedNodes);
         }

         for(int i = 0; i < components.size(); ++i) {
            List c = (List)components.get(i);
            List compEdges = (List)edges.get(i);
            TSGraph emptyGraph = new TSGraph();
            Map contentMap = new HashMap();
            Map reverseContentMap = new HashMap();
            Iterator it = c.iterator();

            while(it.hasNext()) {
               TSNode node = (TSNode)it.next();
               TSNode component = emptyGraph.addNode();
               contentMap.put(node, component);
               reverseContentMap.put(component, node);
            }

            it = compEdges.iterator();

            while(it.hasNext()) {
               TSEdge edge = (TSEdge)it.next();
               TSNode source = edge.getSourceNode();
               TSNode target = edge.getTargetNode();
               emptyGraph.addEdge((TSNode)contentMap.get(source), (TSNode)contentMap.get(target));
            }

            // The spanning tree is computed on the group's edges treated as undirected; only its
            // tree edges go into the graph handed to the layout.
            MinimumSpanningTreeAlgorithm algorithm = new MinimumSpanningTreeAlgorithm();
            EdgeCostData input = new EdgeCostData(emptyGraph);
            TreeOutputData output = new TreeOutputData();
            algorithm.setInputData(input);
            algorithm.setOutputData(output);
            algorithm.setUndirected(true);
            algorithm.run();
            List treeEdges = output.reset();
            Map map = new HashMap();
            Map invmap = new HashMap();
            TSDGraphManager treeManager = new TSDGraphManager();
            TSDGraph treeGraph = treeManager.getMainDisplayGraph();
            it = emptyGraph.nodes().iterator();

            while(it.hasNext()) {
               TSNode node = (TSNode)it.next();
               TSDNode contentNode = (TSDNode)treeGraph.addNode();
               map.put(node, contentNode);
               invmap.put(contentNode, node);
            }

            it = treeEdges.iterator();

            while(it.hasNext()) {
               TSEdge edge = (TSEdge)it.next();
               treeGraph.addEdge((TSDNode)map.get(edge.getSourceNode()), (TSDNode)map.get(edge.getTargetNode()));
            }

            LayoutAlgorithm layout = new CenteredNodeOrdering();
            LayoutParameters parameters = new OrderingContext();
            parameters.setGraph(treeGraph);
            layout.setContext(parameters);
            layout.execute();
            it = treeGraph.nodes().iterator();

            // copy the horizontal tree positions back to the component nodes
            while(it.hasNext()) {
               TSDNode node = (TSDNode)it.next();
               TSDNode component = (TSDNode)masterReverseMap.get(reverseContentMap.get(invmap.get(node)));
               // Only x is taken from the tree layout; the scratch node keeps its y.
               component.setLocalCenter(node.getLocalCenterX(), component.getLocalCenterY());
            }
         }

      }
   }

   /**
    * Turns the scratch x centers into positions for the layered nodes. Anchors are neighbours that
    * are unselected or pinned. Each group in translations after entry 0 is fitted to the positions
    * of its anchors or, if it has none, placed to the right of everything placed so far. Every
    * node outside the first unit then takes its scratch node's x, and every node's position is
    * multiplied by the node count.
    */
   private void alignComponents(List components, Map componentRoots, Map roots, List translations) {
      double offset = -1.7976931348623157E308;
      List trivialComponent = (List)components.get(0);
      Iterator it = trivialComponent.iterator();

      while(it.hasNext()) {
         LayeredNode node = (LayeredNode)it.next();
         offset = Math.max(offset, node.getPosition());
      }

      // offset starts one past the largest position in the first unit, or at 0 when that unit is
      // empty.
      if (offset == -1.7976931348623157E308) {
         offset = 0.0;
      } else {
         ++offset;
      }

      Iterator translationIt = translations.listIterator(1);

      while(translationIt.hasNext()) {
         List translation = (List)translationIt.next();
         double minX = Double.MAX_VALUE;
         double maxX = -1.7976931348623157E308;
         double minY = Double.MAX_VALUE;
         double maxY = -1.7976931348623157E308;
         ArrayList translateXPts = new ArrayList();
         ArrayList layerYPts = new ArrayList();
         Iterator nodeIt = translation.iterator();

         while(nodeIt.hasNext()) {
            TSDNode node = (TSDNode)nodeIt.next();
            double x = node.getLocalCenterX();
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            Iterator memberIt = ((List)roots.get(node)).iterator();

            while(memberIt.hasNext()) {
               TSNode n = (LayeredNode)memberIt.next();
               List innerComponent = this.getAdjacentNodes(n);
               Iterator neighborIt = innerComponent.iterator();

               while(neighborIt.hasNext()) {
                  LayeredNode neighbor = (LayeredNode)neighborIt.next();
                  // Each anchor adds one point that pairs the group's x with the anchor's
                  // position; a neighbour reached by several edges adds several points.
                  if (!neighbor.isSelected() || (Boolean)this.pinnedNodes.get(neighbor)) {
                     double h = neighbor.getPosition();
                     minY = Math.min(minY, h);
                     maxY = Math.max(maxY, h);
                     translateXPts.add(new Double(x));
                     layerYPts.add(new Double(h));
                  }
               }
            }
         }

         // minY <= maxY holds only when at least one anchor point was found.
         if (minY <= maxY) {
            double meanX = 0.0;
            double meanY = 0.0;

            for(int k = 0; k < translateXPts.size(); ++k) {
               meanX += (Double)translateXPts.get(k);
               meanY += (Double)layerYPts.get(k);
            }

            meanX /= (double)translateXPts.size();
            meanY /= (double)translateXPts.size();
            double normErrorPlus = 0.0;
            double normErrorMinus = 0.0;

            // normErrorPlus measures how far the centered x values lie from the centered anchor
            // positions; normErrorMinus measures the same with x mirrored.
            for(int k = 0; k < translateXPts.size(); ++k) {
               double fX = (Double)translateXPts.get(k);
               double gX = (Double)layerYPts.get(k);
               normErrorPlus += Math.abs(fX - meanX - gX + meanY);
               normErrorMinus += Math.abs(-fX + meanX - gX + meanY);
            }

            // mirror the component if that matches its neighbours better
            if (normErrorPlus > normErrorMinus) {
               double tmp = minX;
               minX = -maxX;
               maxX = -tmp;
               nodeIt = translation.iterator();

               while(nodeIt.hasNext()) {
                  TSDNode node = (TSDNode)nodeIt.next();
                  node.setLocalCenter(-node.getLocalCenterX(), node.getLocalCenterY());
               }
            }

            // If the group is no wider than its anchors' span, it is shifted so that its midpoint
            // meets the span's midpoint. Example: anchors at 2 and 6 and x from 0 to 2 give
            // translateX = 4 - 1 - 0 = 3, which moves the group to 3 through 5.
            if (maxX - minX <= maxY - minY) {
               double translateX = (maxY + minY) / 2.0 - (maxX - minX) / 2.0 - minX;
               nodeIt = translation.iterator();

               while(nodeIt.hasNext()) {
                  TSDNode node = (TSDNode)nodeIt.next();
                  node.setLocalCenter(translateX + node.getLocalCenterX(), node.getLocalCenterY());
               }
            } else {
               // Otherwise the group is scaled onto the anchor span, starting at minY, with the
               // span taken as at least 0.5. Example: x from 0 to 10 and anchors at 2 and 6 give a
               // factor of 0.4, so x = 5 maps to 4.
               double center = Math.max(0.5, maxY - minY);
               double factor = center / (maxX - minX);
               nodeIt = translation.iterator();

               while(nodeIt.hasNext()) {
                  TSDNode node = (TSDNode)nodeIt.next();
                  node.setLocalCenter(minY + (node.getLocalCenterX() - minX) * factor, node.getLocalCenterY());
               }
            }
         } else {
            // Without anchors, the group is shifted to start at offset, and offset then moves past
            // the group's width plus a gap of 1.
            nodeIt = translation.iterator();

            while(nodeIt.hasNext()) {
               TSDNode node = (TSDNode)nodeIt.next();
               node.setLocalCenter(offset + node.getLocalCenterX() - minX, node.getLocalCenterY());
            }

            offset += maxX - minX + 1.0;
         }
      }

      Set trivialSet = new HashSet((List)components.get(0));
      it = ((TSGraph)this.layeredGraph).nodes().iterator();

      while(it.hasNext()) {
         LayeredNode node = (LayeredNode)it.next();
         if (!trivialSet.contains(node)) {
            node.setPosition(((TSDNode)componentRoots.get(node)).getLocalCenterX());
         }

         // Applied to every node, including those in the first unit, after the scratch positions
         // have been copied.
         node.setPosition(node.getPosition() * (double)((TSGraph)this.layeredGraph).numberOfNodes());
      }

   }

   /**
    * Lists the sources of in-edges, then the targets of out-edges; a neighbour linked by several
    * edges appears once per edge.
    */
   public List getAdjacentNodes(TSNode node) {
      List result = new LinkedList();
      Iterator it = node.inEdges().iterator();

      while(it.hasNext()) {
         TSEdge edge = (TSEdge)it.next();
         result.add(edge.getSourceNode());
      }

      it = node.outEdges().iterator();

      while(it.hasNext()) {
         TSEdge edge = (TSEdge)it.next();
         result.add(edge.getTargetNode());
      }

      return result;
   }

   /**
    * Runs numSweeps rounds of barycentric sweeps over all layers, each round followed by
    * sortAllLevels. numSweeps = 1 + ln(1 + ln(1 + s)) for s selected nodes, so s = 0 gives one
    * round and s = 100 gives about 2.73, which is three rounds. The pass in direction -2 runs
    * before the pass in direction 2 when nodes without direction -2 edges are no more numerous
    * than nodes without direction 2 edges, and after it otherwise.
    */
   private void optimizeOrder() {
      int levelCount = this.layeredGraph.getLayerCount();
      int nLayerNodes = 0;
      int n1 = 0;
      int n2 = 0;
      Iterator it = ((TSGraph)this.layeredGraph).nodes().iterator();

      while(it.hasNext()) {
         LayeredNode node = (LayeredNode)it.next();
         if (this.selectedNodes.contains(node)) {
            ++nLayerNodes;
         }

         if (node.degree(-2) == 0) {
            ++n1;
         }

         if (node.degree(2) == 0) {
            ++n2;
         }
      }

      double numSweeps = 1.0 + Math.log(1.0 + Math.log((double)(1 + nLayerNodes)));

      for(int iterations = 0; (double)iterations < numSweeps; ++iterations) {
         int j;
         if (n1 <= n2) {
            for(j = 0; j < levelCount; ++j) {
               this.sweepLevel(j, -2);
            }
         }

         for(j = levelCount - 1; j > -1; --j) {
            this.sweepLevel(j, 2);
         }

         if (n1 > n2) {
            for(j = 0; j < levelCount; ++j) {
               this.sweepLevel(j, -2);
            }
         }

         this.sortAllLevels();
      }

   }

   /**
    * Moves each selected node to the mean position of its neighbours in the given direction; a
    * node that passes needsSwap(node) also counts its own position once. Example: own position 4
    * with neighbours at 2 and 6 gives (4 + 2 + 6) / 3 = 4. Nodes with nothing to average keep
    * their position.
    */
   private void sweepLevel(int level, int direction) {
      List levelNodes = this.layeredGraph.getLayerNodes(level);
      Iterator it = levelNodes.iterator();

      while(it.hasNext()) {
         LayeredNode node = (LayeredNode)it.next();
         double nodeVal = 0.0;
         double totalValue = 0.0;
         if (this.selectedNodes.contains(node)) {
            if (this.needsSwap(node)) {
               nodeVal = node.getPosition();
               totalValue = 1.0;
            }

            Iterator neighborIt = node.neighbors(direction).iterator();

            while(neighborIt.hasNext()) {
               LayeredNode neighbor = (LayeredNode)neighborIt.next();
               nodeVal += neighbor.getPosition();
               totalValue += 1.0;
            }
         }

         if (totalValue > 0.0) {
            node.setPosition(nodeVal / totalValue);
         }
      }

      // The order matters: restoreLevel may reorder the sorted list, regressLevel then recomputes
      // positions in the final list order, and sortLevelByCrossings compares neighbours in that
      // order.
      this.sortLevel(level);
      this.restoreLevel(level);
      this.regressLevel(level, 1.0);
      this.sortLevelByCrossings(level, direction);
   }

   private void sortLevel(int level) {
      Collections.sort(this.layeredGraph.getLayerNodes(level), this.positionComparator);
   }

   /**
    * Returns at once when no node is selected. Otherwise it runs up to pinnedCount /
    * levelwisePinned rounds, which is the average number of selected nodes on layers that have
    * any, with integer division: 12 selected nodes on 4 layers give 3 rounds. Each round sweeps
    * down, then up, then down again over the layers from index (levelCount + 1) / 2 onward. It
    * then rebalances all layers, shifts positions to start at 0 and counts crossings. The
    * positions with the fewest crossings are saved and restored at the end.
    */
   private void annealOrder() {
      this.orderingMethod = new IsotonicSolver();
      int nodeCount = ((TSGraph)this.layeredGraph).numberOfNodes();
      int levelCount = this.layeredGraph.getLayerCount();
      int pinnedCount = 0;
      int freeCount = 0;
      Iterator it = ((TSGraph)this.layeredGraph).nodes().iterator();

      while(it.hasNext()) {
         LayeredNode node = (LayeredNode)it.next();
         if (node.isSelected()) {
            ++pinnedCount;
         }

         if (node.degree(-2) == 0 || node.degree(2) == 0) {
            ++freeCount;
         }
      }

      if (pinnedCount == 0) {
         return;
      } else {
         int levelwisePinned = 0;

         for(int i = 0; i < levelCount; ++i) {
            boolean hasPinned = false;

            for(Iterator n = this.layeredGraph.getLayerNodes(i).iterator(); n.hasNext() && !hasPinned; hasPinned = ((LayeredNode)n.next()).isSelected()) {
            }

            if (hasPinned) {
               ++levelwisePinned;
            }
         }

         double exponent = 1.0;
         // Both operands are ints, so the exponent is the whole-number ratio of all nodes to nodes
         // that lack edges on one side.
         double freeFactor = (double)(nodeCount / freeCount);
         int s1 = ((TSGraph)this.layeredGraph).numberOfEdges();
         double[] r1 = new double[s1];
         double[] r2 = new double[s1];
         int[] resErrors = new int[s1];
         int bestCount = Integer.MAX_VALUE;
         HashMap bestValues = new HashMap();
         int nChanges = 0;
         int repeats = 0;
         HashMap lastValues = new HashMap();
         int deltaRepeats = 0;
         int freq = pinnedCount / levelwisePinned;

         for(int iteration = 0; iteration < freq; ++iteration) {
            int level;
            for(level = 0; level < levelCount; ++level) {
               // Example of the weight: with 4 layers and freeFactor 2, layer 1 in this pass uses
               // 0.75 squared, which is 0.5625.
               this.weightedSweep(level, -1, Math.pow(1.0 - (double)level / (double)levelCount, freeFactor));
            }

            for(level = levelCount - 1; level > -1; --level) {
               this.weightedSweep(level, 1, Math.pow((double)(level + 1) / (double)levelCount, freeFactor));
            }

            for(level = (levelCount + 1) / 2; level < levelCount; ++level) {
               this.weightedSweep(level, -1, Math.pow(2.0 - 2.0 * (double)level / (double)levelCount, freeFactor));
            }

            this.sortAllLevels();
            this.normalizePositions();
            int crossings = this.countCrossings(r1, r2, resErrors);
            if (crossings < bestCount) {
               bestCount = crossings;
               this.saveValues(bestValues);
            }

            // stop after three rises in crossings or three near-stationary rounds
            if (iteration > 0 && crossings > nChanges && ++repeats == 3 || iteration > 0 && this.totalDisplacement(lastValues) < 0.5 && ++deltaRepeats == 3) {
               break;
            }

            nChanges = crossings;
            this.saveValues(lastValues);
         }

         // restoreValues also re-sorts every layer, so the lists match the best positions.
         this.restoreValues(bestValues);
      }
   }

   /**
    * Shifts all positions by the same amount so that the smallest becomes 0.
    */
   private void normalizePositions() {
      double minVal = Double.MAX_VALUE;
      Iterator it = ((TSGraph)this.layeredGraph).nodes().iterator();

      while(it.hasNext()) {
         LayeredNode node = (LayeredNode)it.next();
         minVal = Math.min(minVal, node.getPosition());
      }

      it = ((TSGraph)this.layeredGraph).nodes().iterator();

      while(it.hasNext()) {
         LayeredNode node = (LayeredNode)it.next();
         node.setPosition(node.getPosition() - minVal);
      }

   }

   /**
    * For each layer, pairs every node's position with the position of each of its direction -2
    * neighbours and hands the pairs to EdgeCrossingCounter. The per-entry counts are summed over
    * all layers and the total is halved. r1, r2 and resErrors are reused for every layer and are
    * sized by the edge count.
    */
   private int countCrossings(double[] r1, double[] r2, int[] resErrors) {
      int nChanges = 0;
      EdgeCrossingCounter solver = new EdgeCrossingCounter();

      for(int k = 0; k < this.layeredGraph.getLayerCount(); ++k) {
         int l = 0;
         Iterator it = this.layeredGraph.getLayerNodes(k).iterator();

         while(it.hasNext()) {
            LayeredNode node = (LayeredNode)it.next();
            Iterator neighborIt = node.neighbors(-2).iterator();

            while(neighborIt.hasNext()) {
               LayeredNode target = (LayeredNode)neighborIt.next();
               r1[l] = node.getPosition();
               r2[l++] = target.getPosition();
            }
         }

         solver.countCrossings(l, r1, r2, resErrors);

         for(int m = 0; m < l; ++m) {
            nChanges += resErrors[m];
         }
      }

      return nChanges / 2;
   }

   /**
    * Sums the absolute position changes against a map filled by saveValues; every node must have
    * an entry in that map.
    */
   private double totalDisplacement(Map values1) {
      double delta = 0.0;
      Iterator it = ((TSGraph)this.layeredGraph).nodes().iterator();

      while(it.hasNext()) {
         LayeredNode node = (LayeredNode)it.next();
         delta += Math.abs(node.getPosition() - ((Double)values1.get(node)).doubleValue());
      }

      return delta;
   }

   /**
    * Snapshots every node's position; restoreValues reads it back and re-sorts each layer.
    */
   private void saveValues(Map values) {
      Iterator it = ((TSGraph)this.layeredGraph).nodes().iterator();

      while(it.hasNext()) {
         LayeredNode node = (LayeredNode)it.next();
         values.put(node, new Double(node.getPosition()));
      }

   }

   private void restoreValues(Map values) {
      Iterator it = ((TSGraph)this.layeredGraph).nodes().iterator();

      while(it.hasNext()) {
         LayeredNode node = (LayeredNode)it.next();
         node.setPosition(((Double)values.get(node)).doubleValue());
      }

      for(int i = 0; i < this.layeredGraph.getLayerCount(); ++i) {
         this.sortLevel(i);
      }

   }

   /**
    * Weighted barycentric step for one layer. A node's own position weighs (degree × factor)^1.5.
    * A selected node also averages in each neighbour, weighted by the neighbour's
    * opposite-direction degree cubed times 8^(1 - layer distance). Example: a neighbour one layer
    * away with opposite degree 2 weighs 8, and the same neighbour two layers away weighs 1. Only
    * nodes flagged by updatePosition are reordered; then constraints, regression and adjacent
    * swaps follow as in sweepLevel.
    */
   private void weightedSweep(int level, int direction, double factor) {
      HashMap flags = new HashMap();
      double localPower = 1.5;
      double interPower = 3.0;
      double localBase = 8.0;
      List levelNodes = this.layeredGraph.getLayerNodes(level);
      Iterator it = levelNodes.iterator();

      while(it.hasNext()) {
         LayeredNode node = (LayeredNode)it.next();
         double weightSum = Math.pow((double)node.degree(direction) * factor, localPower);
         double weightedPosition = node.getPosition() * weightSum;
         if (node.isSelected()) {
            Iterator neighborIt = node.neighbors(direction).iterator();

            while(neighborIt.hasNext()) {
               LayeredNode neighbor = (LayeredNode)neighborIt.next();
               double weight = Math.pow((double)neighbor.degree(this.layeredGraph.oppositeDirection(direction)), interPower) * Math.pow(localBase, (double)(1 - Math.abs(neighbor.getLayerIndex() - level)));
               weightedPosition += neighbor.getPosition() * weight;
               weightSum += weight;
            }
         }

         this.updatePosition(node, weightedPosition, weightSum, flags);
      }

      this.reorderLevel(level, flags);
      this.restoreLevel(level);
      this.regressLevel(level, 1.0);
      this.sortLevelByCrossings(level, direction);
   }

   /**
    * Selected nodes with positive total weight move to the weighted mean and are flagged for
    * reordering; pinned nodes move only halfway there. Example: a pinned node at 2 with a weighted
    * mean of 6 moves to 4. Every other node is flagged false, so every node of the layer gets a
    * flag.
    */
   private void updatePosition(LayeredNode node, double weightedPosition, double weightSum, Map flags) {
      double position = node.getPosition();
      if (node.isSelected() && weightSum > 0.0) {
         flags.put(node, new Boolean(true));
         double newPosition;
         if ((Boolean)this.pinnedNodes.get(node)) {
            newPosition = (position + weightedPosition / weightSum) / 2.0;
         } else {
            newPosition = weightedPosition / weightSum;
         }

         node.setPosition(newPosition);
      } else {
         flags.put(node, new Boolean(false));
      }

   }

   /**
    * Sorts only the flagged nodes by position and writes them back, in order, into the slots that
    * flagged nodes held. Example: [A*, B, C*] with A at 5 and C at 1 becomes [C, B, A].
    */
   private void reorderLevel(int level, Map flags) {
      List levelNodes = this.layeredGraph.getLayerNodes(level);
      List nodesToSort = new LinkedList();
      Iterator it = levelNodes.iterator();

      while(it.hasNext()) {
         LayeredNode node = (LayeredNode)it.next();
         if ((Boolean)flags.get(node)) {
            nodesToSort.add(node);
         }
      }

      Collections.sort(nodesToSort, this.positionComparator);
      ArrayList newLevelNodes = new ArrayList();
      Iterator sorted = nodesToSort.iterator();
      it = levelNodes.iterator();

      // only flagged nodes move; the others keep their slots
      while(it.hasNext()) {
         LayeredNode node = (LayeredNode)it.next();
         if ((Boolean)flags.get(node)) {
            newLevelNodes.add(sorted.next());
         } else {
            newLevelNodes.add(node);
         }
      }

      this.layeredGraph.setLevel(level, newLevelNodes);
   }

   /**
    * Makes one downward and one upward pass that only restores group order, regresses positions
    * and tries adjacent swaps on each layer, then runs sortAllLevels. No barycenters are computed
    * here.
    */
   private void sweepPasses() {
      int levelCount = this.layeredGraph.getLayerCount();
      int maxPasses = 1;

      for(int i = 0; i < maxPasses; ++i) {
         int nLevel;
         for(nLevel = 0; nLevel < levelCount; ++nLevel) {
            this.restoreLevel(nLevel);
            this.regressLevel(nLevel, 1.0);
            this.sortLevelByCrossings(nLevel, -1);
         }

         for(nLevel = levelCount - 1; nLevel > -1; --nLevel) {
            this.restoreLevel(nLevel);
            this.regressLevel(nLevel, 1.0);
            this.sortLevelByCrossings(nLevel, 1);
         }

         this.sortAllLevels();
      }

   }

   /**
    * Reapplies cross-layer group order and solves the constrained positions. It then runs adjacent
    * swaps that look at both sides of each node, down through the layers and back up.
    */
   private void sortAllLevels() {
      this.syncLevels();
      this.solveAll(1.0);
      int levelCount = this.layeredGraph.getLayerCount();

      int k;
      for(k = 0; k < levelCount; ++k) {
         this.sortLevelByCrossings(k, 3);
      }

      for(k = levelCount - 1; k > -1; --k) {
         this.sortLevelByCrossings(k, 3);
      }

   }

   /**
    * First sorts each node's endpoint lists by x: both sides for orientation 3, side 2 for
    * orientations 1 and 2, and side -2 otherwise. It then walks the adjacent pairs allowed by
    * needsSwap(a, b), counts crossings for both orders with countInversions, and swaps a pair when
    * its current order has more. Walks repeat until one makes no swap. Positions are exchanged
    * along with the list slots, so list order and position order change together.
    */
   private void sortLevelByCrossings(int level, int orientation) {
      ArrayList levelNodes = (ArrayList)this.layeredGraph.getLayerNodes(level);

      for(int index = 0; index < levelNodes.size(); ++index) {
         LayeredNode node = (LayeredNode)levelNodes.get(index);
         if (orientation == 3) {
            ArrayList edges = node.endpoints(-2);
            ArrayList edgesA = node.endpoints(2);
            Collections.sort(edges, this.xComparator);
            Collections.sort(edgesA, this.xComparator);
         } else {
            int sidex = -2;
            if (orientation == 2 || orientation == 1) {
               sidex = 2;
            }

            Collections.sort(node.endpoints(sidex), this.xComparator);
         }
      }

      boolean hasSwaps = true;

      while(hasSwaps) {
         hasSwaps = false;

         for(int side = 0; side < levelNodes.size() - 1; ++side) {
            LayeredNode a = (LayeredNode)levelNodes.get(side);
            LayeredNode b = (LayeredNode)levelNodes.get(side + 1);
            if (this.needsSwap(a, b)) {
               int ab;
               int ba;
               if (orientation == 3) {
                  ArrayList aUp = a.endpoints(-2);
                  ArrayList bUp = b.endpoints(-2);
                  ArrayList aDown = a.endpoints(2);
                  ArrayList bDown = b.endpoints(2);
                  ab = this.countInversions(aUp, bUp) + this.countInversions(aDown, bDown);
                  ba = this.countInversions(bUp, aUp) + this.countInversions(bDown, aDown);
               } else {
                  int sidex = -2;
                  if (orientation == 2 || orientation == 1) {
                     sidex = 2;
                  }

                  ArrayList aAdjacent = a.endpoints(sidex);
                  ArrayList bAdjacent = b.endpoints(sidex);
                  ab = this.countInversions(aAdjacent, bAdjacent);
                  ba = this.countInversions(bAdjacent, aAdjacent);
               }

               // Equal counts do not swap, so ties keep the current order, and a swapped pair does
               // not swap straight back, because its new order has the smaller count.
               if (ab > ba) {
                  hasSwaps = true;
                  levelNodes.set(side, b);
                  levelNodes.set(side + 1, a);
                  double Av = a.getPosition();
                  a.setPosition(b.getPosition());
                  b.setPosition(Av);
               }
            }
         }
      }

   }

   /**
    * Counts the pairs (p from a, q from b) with q.x < p.x by merging the two lists, which must
    * both be sorted by x; the caller uses this as the crossing count when a's node stands before
    * b's. remaining is how many points of a have not been passed yet, and each b point smaller
    * than the current a point adds them all. Example: a = [1, 3] and b = [2]: 1 <= 2 leaves
    * remaining at 1, then 3 > 2 adds 1, giving 1. Equal x counts as no crossing, and an empty list
    * gives 0.
    */
   private int countInversions(ArrayList a, ArrayList b) {
      int n = 0;
      if (!a.isEmpty() && !b.isEmpty()) {
         int na = a.size();
         int nb = b.size();
         int remaining = na;
         int iA = 0;
         int iB = 0;
         TSPoint pointA = (TSPoint)a.get(iA);
         TSPoint pointB = (TSPoint)b.get(iB);

         do {
            if (pointA.getX() <= pointB.getX()) {
               --remaining;
               if (iA < na - 1) {
                  pointA = (TSPoint)a.get(++iA);
               } else {
                  pointA = null;
               }
            } else {
               n += remaining;
               if (iB < nb - 1) {
                  pointB = (TSPoint)b.get(++iB);
               } else {
                  pointB = null;
               }
            }
         } while(pointA != null && pointB != null);
      }

      return n;
   }

   /**
    * Repeats rounds until one changes nothing. Each round records every node's index in its layer
    * and tries swapping adjacent pass-through pairs on the inner layers, looking in direction 2
    * top-down and in direction -2 bottom-up. After any change it reruns both-sided adjacent swaps
    * over all layers. The first and last layers are never starting points, because needsSwap(node)
    * requires neighbours on layers both below and above.
    */
   private void transposeUntilStable() {
      int levelCount = this.layeredGraph.getLayerCount();
      Map positions = new HashMap();

      boolean changed;
      do {
         changed = false;

         for(int i = 0; i < levelCount; ++i) {
            int now = 0;
            Iterator it = this.layeredGraph.getLayerNodes(i).iterator();

            while(it.hasNext()) {
               // The indices are rebuilt each round, because sortLevelByCrossings reorders lists
               // without updating this map; swapIfCrossing keeps the map current for its own
               // swaps.
               positions.put(it.next(), new Integer(now++));
            }
         }

         int level;
         for(level = 1; level < levelCount - 1; ++level) {
            ArrayList nodes = (ArrayList)this.layeredGraph.getLayerNodes(level);

            for(int index = 0; index < nodes.size() - 1; ++index) {
               LayeredNode va = (LayeredNode)nodes.get(index);
               LayeredNode vb = (LayeredNode)nodes.get(index + 1);
               if (this.needsSwap(va) && this.needsSwap(vb) && this.swapIfCrossing(va, vb, 2, positions)) {
                  changed = true;
               }
            }
         }

         for(level = levelCount - 2; level > 0; --level) {
            ArrayList nodes = (ArrayList)this.layeredGraph.getLayerNodes(level);

            for(int index = 0; index < nodes.size() - 1; ++index) {
               LayeredNode va = (LayeredNode)nodes.get(index);
               LayeredNode vb = (LayeredNode)nodes.get(index + 1);
               if (this.needsSwap(va) && this.needsSwap(vb) && this.swapIfCrossing(va, vb, -2, positions)) {
                  changed = true;
               }
            }
         }

         if (changed) {
            for(level = 0; level < levelCount; ++level) {
               this.sortLevelByCrossings(level, 3);
            }

            for(level = levelCount - 1; level > -1; --level) {
               this.sortLevelByCrossings(level, 3);
            }
         }
      } while(changed);

   }

   /**
    * Starts from adjacent pass-through nodes, a before b, whose ends on the opposite side are
    * reversed. It follows both chains in the given direction while each same-layer pair may be
    * swapped and a's end still lies left of b's. If all visited pairs were swappable and the last
    * pair's ends are also reversed, the whole stretch is exchanged so it takes the order its ends
    * already have, and true is returned.
    */
   private boolean swapIfCrossing(LayeredNode cursorA, LayeredNode cursorB, int direction, Map layerIndex) {
      boolean swapped = false;
      if (((TSConstPoint)cursorB.endpoint(this.layeredGraph.oppositeDirection(direction))).getX() < ((TSConstPoint)cursorA.endpoint(this.layeredGraph.oppositeDirection(direction))).getX()) {
         LayeredNode a = cursorA;
         LayeredNode b = cursorB;
         int size = 1;
         boolean compatible;
         double xa;
         double xb;

         // follow both chains while the nodes can be swapped and still cross
         do {
            compatible = this.swapBlock(a, b, layerIndex);
            xa = ((TSConstPoint)a.endpoint(direction)).getX();
            xb = ((TSConstPoint)b.endpoint(direction)).getX();
            a = a.neighbor(direction);
            b = b.neighbor(direction);
         } while(compatible && a != b && this.needsSwap(a) && this.needsSwap(b) && xa < xb);

         // If a pair was not swappable or the last pair's ends are not reversed, nothing changes
         // and false is returned.
         if (compatible && xb <= xa) {
            swapped = true;
            a = cursorA;
            b = cursorB;

            // Retraces the same pairs, swapping positions and list slots and updating layerIndex,
            // so later swapBlock lookups in this round find the new slots.
            do {
               double height = a.getPosition();
               a.setPosition(b.getPosition());
               b.setPosition(height);
               ArrayList levelNodes = (ArrayList)this.layeredGraph.getLayerNodes(a.getLayerIndex());
               int indexA = (Integer)layerIndex.get(a);
               int indexB = (Integer)layerIndex.get(b);
               levelNodes.set(indexA, b);
               levelNodes.set(indexB, a);
               layerIndex.put(a, new Integer(indexB));
               layerIndex.put(b, new Integer(indexA));
               xa = ((TSConstPoint)a.endpoint(direction)).getX();
               xb = ((TSConstPoint)b.endpoint(direction)).getX();
               a = a.neighbor(direction);
               b = b.neighbor(direction);
            } while(a != b && this.needsSwap(a) && this.needsSwap(b) && xa < xb);

            return swapped;
         }

         return swapped;
      }

      return swapped;
   }

   /**
    * True only for a node with exactly one in-edge and one out-edge whose direction -2 neighbour
    * is on a lower layer index and whose direction 2 neighbour is on a higher one.
    */
   private boolean needsSwap(LayeredNode node) {
      if (node.inEdges().size() == 1 && node.outEdges().size() == 1) {
         int x = node.getLayerIndex();
         int nx = node.neighbor(-2).getLayerIndex();
         int px = node.neighbor(2).getLayerIndex();
         return nx < x && x < px;
      } else {
         return false;
      }
   }

   /**
    * A pair may move together only if both nodes are on one layer, the pair itself may be swapped,
    * and every node stored between them may be swapped with both. The between check runs only when
    * a's stored index is below b's.
    */
   private boolean swapBlock(LayeredNode a, LayeredNode b, Map layerIndex) {
      if (a.getLayerIndex() != b.getLayerIndex()) {
         return false;
      } else {
         boolean swap = this.needsSwap(a, b);
         if (swap) {
            ArrayList levelNodes = (ArrayList)this.layeredGraph.getLayerNodes(a.getLayerIndex());
            int indexA = (Integer)layerIndex.get(a);
            int indexB = (Integer)layerIndex.get(b);

            for(int index = indexA + 1; index < indexB && swap; ++index) {
               LayeredNode between = (LayeredNode)levelNodes.get(index);
               swap = this.needsSwap(a, between) && this.needsSwap(between, b);
            }
         }

         return swap;
      }
   }

   /**
    * A pair may be swapped when at least one node is selected and unpinned and neither node is
    * fixed. Example: a selected unpinned node next to a pinned, unfixed node qualifies, while any
    * NodeBucket member blocks the pair.
    */
   private boolean needsSwap(LayeredNode vertex1, LayeredNode vertex2) {
      boolean selectedV1 = vertex1.isSelected();
      boolean unpinnedV1 = !(Boolean)this.pinnedNodes.get(vertex1);
      boolean unfixedV1 = !(Boolean)this.fixedFlags.get(vertex1);
      boolean selectedV2 = vertex2.isSelected();
      boolean unpinnedV2 = !(Boolean)this.pinnedNodes.get(vertex2);
      boolean unfixedV2 = !(Boolean)this.fixedFlags.get(vertex2);
      return (selectedV1 && unpinnedV1 || selectedV2 && unpinnedV2) && unfixedV1 && unfixedV2;
   }

   /**
    * Starts every node unpinned and unfixed, then pins every member of any group; only NodeBucket
    * members are also fixed. A node in several groups stays pinned.
    */
   private void initFlags() {
      this.pinnedNodes = new HashMap();
      this.fixedFlags = new HashMap();
      Iterator it = ((TSGraph)this.layeredGraph).nodes().iterator();

      while(it.hasNext()) {
         LayeredNode node = (LayeredNode)it.next();
         this.pinnedNodes.put(node, new Boolean(false));
         this.fixedFlags.put(node, new Boolean(false));
      }

      it = this.constraintGroups.iterator();

      while(it.hasNext()) {
         Object o = it.next();
         if (o instanceof TwoSidedNodeList) {
            TwoSidedNodeList list = (TwoSidedNodeList)o;
            Iterator nodeIt = list.getLeftNodes().iterator();

            while(nodeIt.hasNext()) {
               this.pinnedNodes.put(nodeIt.next(), new Boolean(true));
            }

            nodeIt = list.getRightNodes().iterator();

            while(nodeIt.hasNext()) {
               this.pinnedNodes.put(nodeIt.next(), new Boolean(true));
            }
         }

         if (o instanceof WeightedNodeList) {
            Iterator nodeIt = ((WeightedNodeList)o).getNodes().iterator();

            while(nodeIt.hasNext()) {
               this.pinnedNodes.put(nodeIt.next(), new Boolean(true));
            }
         }

         if (o instanceof NodeBucket) {
            NodeBucket bucket = (NodeBucket)o;
            Iterator nodeIt = bucket.getNodes().iterator();

            while(nodeIt.hasNext()) {
               LayeredNode node = (LayeredNode)nodeIt.next();
               this.pinnedNodes.put(node, new Boolean(true));
               this.fixedFlags.put(node, new Boolean(true));
            }
         }

         if (o instanceof NodeGroup) {
            Iterator nodeIt = ((NodeGroup)o).getNodes().iterator();

            while(nodeIt.hasNext()) {
               this.pinnedNodes.put(nodeIt.next(), new Boolean(true));
            }
         }
      }

   }

   /**
    * Flags each layer that holds a pinned node, lists those layers in ascending order and counts
    * all of their nodes. That count equals the number of node values solveAll sets; together with
    * one center per two-sided group, it sizes that solver's system.
    */
   private void initLevelFlags() {
      int levelCount = this.layeredGraph.getLayerCount();
      this.levelHasPinned = new boolean[levelCount];

      for(int i = 0; i < levelCount; ++i) {
         this.levelHasPinned[i] = false;
      }

      Iterator it = ((TSGraph)this.layeredGraph).nodes().iterator();

      while(it.hasNext()) {
         LayeredNode node = (LayeredNode)it.next();
         if ((Boolean)this.pinnedNodes.get(node)) {
            this.levelHasPinned[node.getLayerIndex()] = true;
         }
      }

      this.levelIndices = new LinkedList();
      this.pinnedNodeCount = 0;

      for(int i = 0; i < levelCount; ++i) {
         if (this.levelHasPinned[i]) {
            this.levelIndices.add(new Integer(i));
            this.pinnedNodeCount += this.layeredGraph.getLayerNodes(i).size();
         }
      }

   }

   /**
    * Gives the cross-layer sorter every group and slices the groups into per-layer constraints. A
    * two-sided group yields a new two-sided group for each layer that holds both left and right
    * members, made of that layer's members. A weighted list yields a sub-list for each layer with
    * at least two of its members. A node bucket goes whole to the sorter of its first node's
    * layer. In levelStatus, 0 means untouched, 1 means a left member was seen and 2 means both
    * sides were seen.
    */
   private void buildGroups() {
      this.cycleGroups = new LinkedList();
      this.chainGroups = new LinkedList();
      this.sequenceSorter = new BarycenterOrderer() {
         int levelOf(TSNode node) {
            return ((LayeredNode)node).getLayerIndex();
         }
      };
      Iterator it = this.constraintGroups.iterator();

      while(it.hasNext()) {
         this.sequenceSorter.addConstraint(it.next());
      }

      int levelCount = this.layeredGraph.getLayerCount();
      this.levelSorters = new BarycenterOrderer[levelCount];
      Object[] levelGroups = new Object[levelCount];
      int[] levelStatus = new int[levelCount];

      for(int i = 0; i < levelCount; ++i) {
         this.levelSorters[i] = new BarycenterOrderer() {
            int levelOf(TSNode node) {
               return ((LayeredNode)node).getLayerIndex();
            }
         };
         levelGroups[i] = null;
         levelStatus[i] = 0;
      }

      it = this.constraintGroups.iterator();

      while(it.hasNext()) {
         Object o = it.next();
         if (o instanceof TwoSidedNodeList) {
            TwoSidedNodeList twosided = (TwoSidedNodeList)o;
            // Example: left nodes on layers 1 and 2 with right nodes on layers 2 and 3 produce a
            // per-layer group only on layer 2.
            this.cycleGroups.add(twosided);
            Iterator nodeIt = twosided.getLeftNodes().iterator();

            while(nodeIt.hasNext()) {
               levelStatus[((LayeredNode)nodeIt.next()).getLayerIndex()] = 1;
            }

            // levels holding nodes of both sides get their own two-sided group
            nodeIt = twosided.getRightNodes().iterator();

            while(nodeIt.hasNext()) {
               LayeredNode node = (LayeredNode)nodeIt.next();
               int l = node.getLayerIndex();
               if (levelStatus[l] == 1) {
                  levelStatus[l] = 2;
                  levelGroups[l] = new TwoSidedNodeList();
               }
            }

            nodeIt = twosided.getLeftNodes().iterator();

            while(nodeIt.hasNext()) {
               LayeredNode node = (LayeredNode)nodeIt.next();
               int l = node.getLayerIndex();
               if (levelStatus[l] == 2) {
                  ((TwoSidedNodeList)levelGroups[l]).addLeftNode(node);
               }
            }

            nodeIt = twosided.getRightNodes().iterator();

            while(nodeIt.hasNext()) {
               LayeredNode node = (LayeredNode)nodeIt.next();
               int l = node.getLayerIndex();
               if (levelStatus[l] == 2) {
                  ((TwoSidedNodeList)levelGroups[l]).addRightNode(node);
               }
            }

            nodeIt = twosided.getLeftNodes().iterator();

            while(nodeIt.hasNext()) {
               LayeredNode node = (LayeredNode)nodeIt.next();
               int l = node.getLayerIndex();
               if (levelStatus[l] == 2) {
                  this.levelSorters[l].addConstraint(levelGroups[l]);
                  // Clearing the slot after adding it means a layer with several left nodes
                  // registers its group only once; the status resets that follow keep this group's
                  // layers from affecting the next group.
                  levelGroups[l] = null;
               }

               levelStatus[node.getLayerIndex()] = 0;
            }

            nodeIt = twosided.getRightNodes().iterator();

            while(nodeIt.hasNext()) {
               levelStatus[((LayeredNode)nodeIt.next()).getLayerIndex()] = 0;
            }
         }

         if (o instanceof WeightedNodeList) {
            WeightedNodeList list = (WeightedNodeList)o;
            this.chainGroups.add(list);
            Iterator nodeIt = list.getNodes().iterator();

            while(nodeIt.hasNext()) {
               LayeredNode node = (LayeredNode)nodeIt.next();
               int level = node.getLayerIndex();
               if (levelGroups[level] == null) {
                  levelGroups[level] = new WeightedNodeList();
               }

               ((WeightedNodeList)levelGroups[level]).addNode(node);
            }

            nodeIt = list.getNodes().iterator();

            while(nodeIt.hasNext()) {
               LayeredNode node = (LayeredNode)nodeIt.next();
               int level = node.getLayerIndex();
               // The first member that reaches a layer registers that layer's sub-list and clears
               // the slot, so later members on the same layer skip it.
               if (levelGroups[level] != null && ((WeightedNodeList)levelGroups[level]).getNodes().size() > 1) {
                  this.levelSorters[level].addConstraint(levelGroups[level]);
               }

               levelGroups[level] = null;
            }
         }

         if (o instanceof NodeBucket) {
            NodeBucket bucket = (NodeBucket)o;
            int level = ((LayeredNode)bucket.getNodes().get(0)).getLayerIndex();
            this.levelSorters[level].addConstraint(bucket);
         }
      }

   }

   /**
    * Only layers with pinned nodes have constraints. The layer list is wrapped in a one-element
    * list for the sorter, and the result is written back to the layer.
    */
   private void restoreLevel(int level) {
      if (this.levelHasPinned[level]) {
         List levels = new LinkedList();
         levels.add(this.layeredGraph.getLayerNodes(level));
         this.levelSorters[level].applyTo(levels);
         this.layeredGraph.setLevel(level, (ArrayList)levels.get(0));
      }

   }

   /**
    * Applies every group to all constrained layers at once and writes each returned list back to
    * the layer at the matching place in levelIndices.
    */
   private void syncLevels() {
      List levels = new LinkedList();
      Iterator it = this.levelIndices.iterator();

      while(it.hasNext()) {
         levels.add(this.layeredGraph.getLayerNodes(((Integer)it.next()).intValue()));
      }

      this.sequenceSorter.applyTo(levels);
      Iterator l = levels.iterator();
      Iterator i = this.levelIndices.iterator();

      while(i.hasNext()) {
         this.layeredGraph.setLevel(((Integer)i.next()).intValue(), (ArrayList)l.next());
      }

   }

   /**
    * Solves positions for all nodes, each starting from its current position. Consecutive layer
    * nodes and consecutive weighted-list members get a minimum separation of 1. Each two-sided
    * group gets a center with separation 0 after its left nodes and 1 before its right nodes, and
    * each edge adds a term linking its two ends. The results are shifted so that the smallest
    * becomes 1: for example, -2, 0 and 3 become 1, 3 and 6.
    */
   private void computeCoordinates() {
      LinearSystemBuilder eq = new LinearSystemBuilder(((TSGraph)this.layeredGraph).numberOfNodes() + this.cycleGroups.size());
      Iterator it = ((TSGraph)this.layeredGraph).nodes().iterator();

      while(it.hasNext()) {
         LayeredNode node = (LayeredNode)it.next();
         eq.setValue(node, node.getPosition());
      }

      for(int level = 0; level < this.layeredGraph.getLayerCount(); ++level) {
         List nlayer = this.layeredGraph.getLayerNodes(level);
         if (nlayer.size() > 1) {
            LayeredNode a = (LayeredNode)nlayer.get(0);
            Iterator nodeIt = nlayer.listIterator(1);

            while(nodeIt.hasNext()) {
               LayeredNode b = (LayeredNode)nodeIt.next();
               eq.addMinSeparation(a, b, 1.0);
               a = b;
            }
         }
      }

      it = this.cycleGroups.iterator();

      while(it.hasNext()) {
         TwoSidedNodeList twosided = (TwoSidedNodeList)it.next();
         Object center = new Object();
         double maxHeight = -1.7976931348623157E308;
         Iterator nodeIt = twosided.getLeftNodes().iterator();

         while(nodeIt.hasNext()) {
            LayeredNode node = (LayeredNode)nodeIt.next();
            maxHeight = Math.max(maxHeight, node.getPosition());
         }

         // The center starts at the largest left-node position, a starting value that is not below
         // any left node.
         eq.setValue(center, maxHeight);
         nodeIt = twosided.getLeftNodes().iterator();

         while(nodeIt.hasNext()) {
            eq.addMinSeparation((LayeredNode)nodeIt.next(), center, 0.0);
         }

         nodeIt = twosided.getRightNodes().iterator();

         while(nodeIt.hasNext()) {
            eq.addMinSeparation(center, (LayeredNode)nodeIt.next(), 1.0);
         }
      }

      it = this.chainGroups.iterator();

      while(it.hasNext()) {
         WeightedNodeList weighted = (WeightedNodeList)it.next();
         List nlayer = weighted.getNodes();
         if (nlayer.size() > 1) {
            LayeredNode a = (LayeredNode)nlayer.get(0);
            Iterator nodeIt = nlayer.listIterator(1);

            while(nodeIt.hasNext()) {
               LayeredNode b = (LayeredNode)nodeIt.next();
               eq.addMinSeparation(a, b, 1.0);
               a = b;
            }
         }
      }

      it = ((TSGraph)this.layeredGraph).edges().iterator();

      while(it.hasNext()) {
         TSEdge edge = (LayerEdge)it.next();
         eq.addDifferenceTerm(edge.getSourceNode(), edge.getTargetNode(), 1.0);
      }

      eq.setTolerance(0.01);
      LayoutAlgorithm solver = new ConstraintSolver();
      solver.setContext(eq);
      solver.execute();
      ValueLookup result = (ValueLookup)solver.getResult();
      it = ((TSGraph)this.layeredGraph).nodes().iterator();

      while(it.hasNext()) {
         LayeredNode node = (LayeredNode)it.next();
         node.setPosition(result.getValue(node));
      }

      double minPos = Double.MAX_VALUE;
      it = ((TSGraph)this.layeredGraph).nodes().iterator();

      while(it.hasNext()) {
         LayeredNode node = (LayeredNode)it.next();
         minPos = Math.min(minPos, node.getPosition());
      }

      it = ((TSGraph)this.layeredGraph).nodes().iterator();

      while(it.hasNext()) {
         LayeredNode node = (LayeredNode)it.next();
         node.setPosition(node.getPosition() - minPos + 1.0);
      }

   }

   /**
    * Passes the layer's positions to orderingMethod in list order, all with the same weight, and
    * writes xhat back in that same order. Callers run it after reordering a list, so the positions
    * are recomputed to follow the new order.
    */
   private void regressLevel(int level, double weight) {
      List levelNodes = this.layeredGraph.getLayerNodes(level);
      int n = levelNodes.size();
      int index = 0;
      double[] w = new double[n];
      double[] x = new double[n];
      double[] xhat = new double[n];
      Iterator ni = levelNodes.iterator();

      while(ni.hasNext()) {
         w[index] = weight;
         x[index++] = ((LayeredNode)ni.next()).getPosition();
      }

      this.orderingMethod.solve(n, w, x, xhat);
      index = 0;
      ni = levelNodes.iterator();

      while(ni.hasNext()) {
         LayeredNode node = (LayeredNode)ni.next();
         node.setPosition(xhat[index++]);
      }

   }

   /**
    * Solves only the constrained layers. Each node starts at its current position and is drawn
    * toward it by a linear term, with the same separations as computeCoordinates but no edge
    * terms. Every two-sided and weighted group member is pinned, so its layer is in levelIndices
    * and already has a value here.
    */
   private void solveAll(double bias) {
      LinearSystemBuilder eq = new LinearSystemBuilder(this.pinnedNodeCount + this.cycleGroups.size());
      Iterator it = this.levelIndices.iterator();

      while(it.hasNext()) {
         Iterator ni = this.layeredGraph.getLayerNodes(((Integer)it.next()).intValue()).iterator();

         while(ni.hasNext()) {
            LayeredNode node = (LayeredNode)ni.next();
            eq.setValue(node, node.getPosition());
         }
      }

      double dist = 1.0;
      it = this.levelIndices.iterator();

      while(it.hasNext()) {
         List nlayer = this.layeredGraph.getLayerNodes(((Integer)it.next()).intValue());
         if (nlayer.size() > 1) {
            LayeredNode a = (LayeredNode)nlayer.get(0);
            Iterator ni = nlayer.listIterator(1);

            while(ni.hasNext()) {
               LayeredNode b = (LayeredNode)ni.next();
               eq.addMinSeparation(a, b, dist);
               a = b;
            }
         }
      }

      it = this.cycleGroups.iterator();

      while(it.hasNext()) {
         TwoSidedNodeList twosided = (TwoSidedNodeList)it.next();
         Object center = new Object();
         double maxHeight = -1.7976931348623157E308;
         Iterator ni = twosided.getLeftNodes().iterator();

         while(ni.hasNext()) {
            LayeredNode node = (LayeredNode)ni.next();
            maxHeight = Math.max(maxHeight, node.getPosition());
         }

         eq.setValue(center, maxHeight);
         ni = twosided.getLeftNodes().iterator();

         while(ni.hasNext()) {
            eq.addMinSeparation((LayeredNode)ni.next(), center, 0.0);
         }

         ni = twosided.getRightNodes().iterator();

         while(ni.hasNext()) {
            eq.addMinSeparation(center, (LayeredNode)ni.next(), dist);
         }
      }

      it = this.chainGroups.iterator();

      while(it.hasNext()) {
         WeightedNodeList weighted = (WeightedNodeList)it.next();
         List nlayer = weighted.getNodes();
         if (nlayer.size() > 1) {
            LayeredNode a = (LayeredNode)nlayer.get(0);
            Iterator ni = nlayer.listIterator(1);

            while(ni.hasNext()) {
               LayeredNode b = (LayeredNode)ni.next();
               eq.addMinSeparation(a, b, dist);
               a = b;
            }
         }
      }

      it = this.levelIndices.iterator();

      while(it.hasNext()) {
         Iterator ni = this.layeredGraph.getLayerNodes(((Integer)it.next()).intValue()).iterator();

         while(ni.hasNext()) {
            LayeredNode node = (LayeredNode)ni.next();
            eq.addLinearTerm(node, node.getPosition(), dist);
         }
      }

      eq.setTolerance(0.01);
      LayoutAlgorithm solver = new ConstraintSolver();
      solver.setContext(eq);
      solver.execute();
      ValueLookup result = (ValueLookup)solver.getResult();
      it = this.levelIndices.iterator();

      while(it.hasNext()) {
         Iterator ni = this.layeredGraph.getLayerNodes(((Integer)it.next()).intValue()).iterator();

         while(ni.hasNext()) {
            LayeredNode node = (LayeredNode)ni.next();
            node.setPosition(result.getValue(node));
         }
      }

   }
}
