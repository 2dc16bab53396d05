package com.ralrotro.algorithm.layout.jlayout.routing;

import com.ralrotro.algorithm.layout.jlayout.AbstractLayoutContext;
import com.ralrotro.algorithm.layout.jlayout.routing.orthogonal.OrthogonalBox;
import com.ralrotro.algorithm.layout.jlayout.routing.orthogonal.OrthogonalRoutingEdge;
import com.ralrotro.algorithm.layout.jlayout.routing.orthogonal.PortBounds;
import com.ralrotro.algorithm.layout.jlayout.routing.orthogonal.RouteParams;
import com.ralrotro.algorithm.layout.jlayout.routing.util.OrthogonalPath;
import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSNode;
import com.ralrotro.util.TSSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Base class for orthogonal edge routing algorithms.
 */
public class EdgeRouterBase
        extends AbstractLayoutContext {

  /**
   * True to enable printing of debugging messages during several passes; otherwise, false.
   */
  private static boolean debugPasses = false;

  /**
   * True to enable printing of debugging messages; otherwise, false.
   */
  private static boolean logEnabled = false;

  /**
   * Enables edge routing when {@link #run()} is called.
   */
  private static boolean routingEnabled = true;

  /**
   * If <b>true</b>, a second pass is executed during edge routing.
   */
  private static boolean secondPassEnabled = true;

  /**
   * Executes this algorithm.
   */
  protected void run() {
    // PortBounds.count is static, so it is reset here to start each run from zero.
    PortBounds.count = 0;
    // When routing cannot proceed nothing is routed, but the graph bounds below are still updated.
    if (routingStatus() >= 0) {
      if (routingEnabled) {
        getSettings().refreshParams();
        List edges = getSettings().getViewableEdges();
        // With diagonal routing allowed, routing runs even when no edge is viewable.
        if (edges.isEmpty() == false
                || getSettings().allowDiagonal) {
          // preserveOrder selects three passes, whose first pass allows only one level of nested
          // crossings.
          if (getSettings().preserveOrder) {
            routeInThreePasses(edges);
          } else {
            routeInTwoPasses(edges);
          }

        }
      }
    }
    // Runs on every call, including when routing is disabled or skipped.
    getSettings().getGraph().updateBounds();
  }

  /**
   * Logs a debugging message to the console.
   *
   * @param s debug message
   */
  public void log(String s) {
    if (logEnabled) {
      System.out.println(s);
    }
  }

  /**
   * Returns a copy of the extra edges of the settings.
   *
   * @param edges not used
   * @return a copy of extra edges
   */
  private List copyExtraEdges(List edges) {
    // The edges argument is not read. Each call returns a new list, so no two routers share a
    // hidden edge list.
    List result = new ArrayList();

    for (Object tsEdge : getSettings().extraEdges) {
      result.add(tsEdge);
    }
    return result;
  }

  /**
   * Applies the direction limits of the settings to the edges.
   *
   * @param table the parameters table
   */
  private void applyEdgeLimits(List table) {

    for (RouteParams params : (List<RouteParams>) table) {
      TSDEdge edge = params.edge;
      int limit = getSettings().getEdgeLeftLimit(edge);
      // A limit of 15 leaves the default directions unchanged. A left limit sets the allowed
      // directions and a right limit sets the blocked directions.
      if (limit != 15) {
        params.setAllowedDirections(limit);
      }
      limit = getSettings().getEdgeRightLimit(edge);
      if (limit != 15) {
        params.setBlockedDirections(limit);
      }
    }
  }

  /**
   * Classifies an edge: 2 if one of its connectors is routable, it is an intergraph edge,
   * or its path passes through nodes of another graph or expanded nodes; otherwise 1.
   *
   * @param edge  the edge to classify
   * @param cass assigner for each edge
   * @return the edge type
   */
  private int classifyEdge(TSDEdge edge, ConnectorSideAssigner cass) {
    int type = 1;
    if (cass.isRoutable(edge.getSourceConnector())
            || cass.isRoutable(edge.getTargetConnector())
            || edge.isIntergraphEdge()) {
      type = 2;
    }

    List bends = getSettings().getEdgePath(edge);
    if (bends != null) {
      // The loop does not stop at the first match; any single bend owned by another graph, or any
      // expanded bend, makes the edge type 2.
      for (TSDNode b : (List<TSDNode>) bends) {
        if (((TSNode) b).getOwnerGraph() != getSettings().getGraph()) {
          type = 2;
        }
        if (b.isExpanded()) {
          type = 2;
        }
      }
    }
    return type;
  }

  /**
   * Creates the parameters required for each edge to get routed.
   *
   * @param edges the list of {@link com.ralrotro.drawing.TSDEdge TSDEdge}s to create parameters for
   * @return the parameters required for routing the edges
   */
  private List createRouteParams(List edges) {
    List table = new ArrayList();
    for (TSDEdge edge : (List<TSDEdge>) edges) {
      // A null edge fails this assertion instead of producing parameters.
      TSSystem.tsAssert(edge != null);
      RouteParams params = new RouteParams();
      params.edge = edge;
      // Applies the default parameters of the current settings.
      params.mergeDefaults(getSettings().getParams());
      // Table order follows the edge list order.
      table.add(params);
    }
    return table;
  }

  /**
   * Updates all unroutable ends for the supplied collection of router parameters.
   *
   * @param table parameters for all edges. This can be a list of route parameter sets, one for each edge.
   * @param cass assigner for each edge
   */
  private void zeroUnroutableEnds(Collection table, ConnectorSideAssigner cass) {
    for (RouteParams p : (Collection<RouteParams>) table) {
      zeroUnroutableEnds(p, cass);
    }
  }

  /**
   * Updates all unroutable ends for the supplied route parameters.
   *
   * @param p parameters for an edge
   * @param cass assigner for the edge
   */
  private void zeroUnroutableEnds(RouteParams p, ConnectorSideAssigner cass) {
    // The lower bound is zeroed when the source connector is routable, and the upper bound when
    // the target connector is.
    if (cass.isRoutable(p.edge.getSourceConnector())) {
      p.lowerBound = 0;
    }
    if (cass.isRoutable(p.edge.getTargetConnector())) {
      p.upperBound = 0;
    }
  }

  /**
   * Begins routing of edges in two passes.
   *
   * @param edges all edges for which connector sides are set up and for which routing is performed
   */
  private void routeInTwoPasses(List edges) {
    List additionalEdgeList = new ArrayList();
    ConnectorSideAssigner cass = new ConnectorSideAssigner(getSettings());
    // Edges are detached once here and shared by both routers through the same assigner.
    cass.detachEdges(edges);
    OrthogonalRouter router_op = new OrthogonalRouter();
    OrthogonalRouter router_cdp = new OrthogonalRouter();
    router_op.routingContext = cass;
    router_op.nestingLimit = Integer.MAX_VALUE;
    router_op.options = getSettings();
    router_cdp.routingContext = cass;
    router_cdp.nestingLimit = Integer.MAX_VALUE;
    router_cdp.options = getSettings();

    //Copies all extra edges
    router_op.hiddenEdges = copyExtraEdges(edges);

    //Sets routing parameters for all edges
    List table = createRouteParams(edges);
    cass.assignAllSides(table);
    applyEdgeLimits(table);

    //First pass:
    //Routes all edges.
    //Number of nested crossings is limitless.
    router_op.route(table);

    // The second router routes only the edges the first pass could not route. Edges already routed
    // stay as fixed additional edges with weight 0.6.
    if (router_op.unroutedEdges.isEmpty() == false) {
      if (debugPasses) {
        System.out.println("3rd pass");
      }
      //Keeps all edges routed in previous pass -- updates weight as well.
      for (TSDEdge e : (List<TSDEdge>) router_op.routedEdges) {
        additionalEdgeList.add(e);
        double weight = 0.6;
        router_cdp.setWeight(e, weight);
      }
      router_cdp.hiddenEdges = copyExtraEdges(router_op.unroutedEdges);
      router_cdp.additionalEdges = additionalEdgeList;


      table = createRouteParams(router_op.unroutedEdges);
      cass.assignAllSides(table);
      applyEdgeLimits(table);
      router_cdp.route(table);
    }
  }

  /**
   * Begins routing of edges in three passes.
   *
   * @param edges all edges for which connector sides are set up and for which routing is performed
   */
  private void routeInThreePasses(List edges) {

    List additionalEdgeList = new ArrayList();
    List bendedEdgeList = new ArrayList();
    ConnectorSideAssigner cass = new ConnectorSideAssigner(getSettings());

    cass.detachEdges(edges);
    OrthogonalRouter router_op = new OrthogonalRouter(); // the 1st pass
    OrthogonalRouter router_mnc = new OrthogonalRouter(); // the 2nd pass
    OrthogonalRouter router_cdp = new OrthogonalRouter(); // the 3rd pass
    router_op.routingContext = cass;
    router_op.nestingLimit = 1;
    router_op.options = getSettings();
    router_mnc.routingContext = cass;
    router_mnc.nestingLimit = Integer.MAX_VALUE;
    router_mnc.options = getSettings();
    router_cdp.routingContext = cass;
    router_cdp.nestingLimit = Integer.MAX_VALUE;
    router_cdp.options = getSettings();

    if (debugPasses) {
      System.out.println("1st pass");
    }

    //Copies all extra edges of the settings as hidden edges.
    router_op.hiddenEdges = copyExtraEdges(edges);

    //Sets routing parameters for all edges
    List table = createRouteParams(edges);
    cass.assignAllSides(table);
    applyEdgeLimits(table);
    // Bounds are zeroed only in the first-pass table; the later tables keep their merged defaults.
    zeroUnroutableEnds(table, cass);

    // Type 1 edges are not routed again after the first pass. They are kept as additional edges
    // with weight 0.6 in both later routers.
    for (TSDEdge e : (List<TSDEdge>) edges) {
      int type = classifyEdge(e, cass);
      if (type > 1) {
        bendedEdgeList.add(e);
      } else {
        additionalEdgeList.add(e);
        double weight = 0.6;
        router_mnc.setWeight(e, weight);
        router_cdp.setWeight(e, weight);
      }
    }
    // With no type 2 edge, or with the second pass disabled, a single pass with nesting limit 1 is
    // used and tightenSpacing keeps its value.
    if (bendedEdgeList.isEmpty() == false
            && secondPassEnabled) {
      //First pass:
      //Routes all edges.
      //Number of nested crossings is 1
      router_op.tightenSpacing = false;
      router_op.route(table);

      //Second pass:
      //Routes the type 2 edges, allowing for multi-nesting of
      //crossings, with the other edges kept as additional edges.
      if (debugPasses) {
        System.out.println("2nd pass");
      }
      router_mnc.hiddenEdges = copyExtraEdges(bendedEdgeList);
      // router_mnc holds this same list object, and the appends below happen after it has routed.
      router_mnc.additionalEdges = additionalEdgeList;
      List table2 = createRouteParams(bendedEdgeList);
      cass.assignAllSides(table2);
      applyEdgeLimits(table2);
      router_mnc.route(table2);
      if (router_mnc.unroutedEdges.isEmpty() == false) {
        if (debugPasses) {
          System.out.println("3rd pass");
        }
        //Keeps all edges routed in second pass -- updates weight as well.
        for (TSDEdge e : (List<TSDEdge>) router_mnc.routedEdges) {
          additionalEdgeList.add(e);
          double weight = 0.3;
          router_cdp.setWeight(e, weight);
        }
        router_cdp.hiddenEdges = copyExtraEdges(router_mnc.unroutedEdges);
        router_cdp.additionalEdges = additionalEdgeList;
        List table2b = createRouteParams(router_mnc.unroutedEdges);
        cass.assignAllSides(table2b);
        applyEdgeLimits(table2b);
        router_cdp.route(table2b);
      }
    } else {
      //Single pass:
      //Routes all edges.
      //Number of nested crossings is 1
      router_op.route(table);
    }
  }

  /**
   * Checks if routing can proceed, i.e. the context and graph exist, there are edges to be routed, etc.
   *
   * @return 0 if routing can proceed; otherwise, -1.
   */
  private int routingStatus() {
    int status = 0;
    // The order matters: a null context is caught before getSettings is used on it.
    if (getContext() == null) {
      status = -1;
    } else if (getGraph() == null) {
      status = -1;
    } else if (getSettings().getEdges() == null) {
      status = -1;
    } else if (getSettings().getEdges().isEmpty()
            && getSettings().allowDiagonal == false) {
      status = -1;
    } else if (getSettings().allLimitsSet() == false) {
      status = -1;
    }
    return status;
  }

  /**
   * Gets the routing settings context for this class.
   *
   * @return Routing settings context for this class
   */
  public RoutingSettings getSettings() {
    // Throws ClassCastException when the context is not a RoutingSettings.
    return (RoutingSettings) getContext();
  }


  /**
   * Retrieves the {@link com.ralrotro.algorithm.layout.jlayout.routing.orthogonal.OrthogonalBox OrthogonalBox} for an edge end with a parent {@link com.ralrotro.algorithm.layout.jlayout.routing.orthogonal.OrthogonalBox OrthogonalBox}.
   *
   * @param connector connector for which the box is generated
   * @param node node used when the connector is not relocatable
   * @param parent the parent {@link com.ralrotro.algorithm.layout.jlayout.routing.orthogonal.OrthogonalBox OrthogonalBox}
   * @param cass assigner for each edge
   * @return the box for the connector or the node
   */
  public static OrthogonalBox endpointBox(TSConnector connector,
                                          TSNode node,
                                          OrthogonalBox parent,
                                          ConnectorSideAssigner cass) {
    OrthogonalBox box;
    // A relocatable connector gets its own box; otherwise the box wraps the end node, which must
    // be a TSDNode.
    if (cass.isRelocatable(connector, true)) {
      box = new OrthogonalBox(connector, parent);
    } else {
      box = new OrthogonalBox((TSDNode) node, parent);
    }
    return box;
  }


  /**
   * Returns an orthogonal path describing the edge, or null if none can be built.
   *
   * @param edge the edge to analyze for the path to the routing
   * @return an orthogonal path describing the edge
   */
  public static OrthogonalPath pathOf(TSDEdge edge) {
    // Uses an assigner with an empty connector set.
    return pathOf(edge, new ConnectorSideAssigner(new HashSet()));
  }

  /**
   * Returns an orthogonal path describing the edge, or null if none can be built.
   *
   * @param edge the edge to analyze for the path to the routing
   * @param cass connector side assigner
   * @return an orthogonal path describing the edge
   */
  static OrthogonalPath pathOf(TSDEdge edge, ConnectorSideAssigner cass) {
    OrthogonalPath result = null;
    OrthogonalBox graphBox = new OrthogonalBox((TSDGraph) ((TSEdge) edge).getOwnerGraph(), false);
    OrthogonalBox b0 = endpointBox(edge.getSourceConnector(), ((TSEdge) edge).getSourceNode(), graphBox, cass);
    OrthogonalBox b1 = endpointBox(edge.getTargetConnector(), ((TSEdge) edge).getTargetNode(), graphBox, cass);
    OrthogonalRoutingEdge re = new OrthogonalRoutingEdge(edge, b0, b1, graphBox, null, cass);
    // Zero means success. Segments are built only after the path is built, and a nonzero code from
    // either step gives null.
    int sc = re.buildPathFromEdge();
    if (sc == 0) {
      sc = re.buildOrthogonalSegments();
    }

    if (sc == 0) {
      result = re.path;
    }
    return result;
  }

  /**
   * Returns a new list with the edges of the supplied list for which a path can be built.
   * @param edges the edge list from which to get routable edges from
   * @param forbiddenConnectors connectors passed to the connector side assigner
   * @return list of routable edges
   */
  public static List routableEdges(List edges, Set forbiddenConnectors) {
    // One assigner serves all edges. The input list is not changed, and the result keeps its
    // order.
    ConnectorSideAssigner cass = new ConnectorSideAssigner(forbiddenConnectors);
    LinkedList result = new LinkedList();
    for (TSDEdge edge : (List<TSDEdge>) edges) {
      OrthogonalPath p = pathOf(edge, cass);
      if (p != null) {
        result.add(edge);
      }
    }
    return result;
  }
}
