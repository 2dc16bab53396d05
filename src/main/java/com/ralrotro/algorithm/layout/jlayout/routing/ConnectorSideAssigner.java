package com.ralrotro.algorithm.layout.jlayout.routing;

import com.ralrotro.algorithm.layout.jlayout.routing.orthogonal.RouteParams;
import com.ralrotro.algorithm.layout.jlayout.routing.orthogonal.OrthogonalBox;
import com.ralrotro.algorithm.layout.jlayout.routing.util.OrientedSegment;
import com.ralrotro.algorithm.layout.jlayout.routing.util.Direction;
import com.ralrotro.algorithm.layout.jlayout.routing.util.RoutingGeometry;
import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSGeometricObject;
import com.ralrotro.drawing.TSSolidGeometricObject;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.drawing.geometry.TSShape;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.util.TSSystem;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 
 * The <code>ConnectorSideAssigner</code> class calculates the possible sides of the connectors (of the specified edges) on
 * which the routing points can be created. It also modify the connectors and its edges if necessary.
 * 
 */
public class ConnectorSideAssigner
{
   /** The routing context for the current layout */
   private RoutingSettings context;

   /** The set of connectors on which routing may be done */
   private Set connectors;

   /** The set of connectors that already have an edge routed on them */
   private Set fixedConnectors;

   /**
    * Constructor to create the ConnectorSideAssigner.
    * 
    * @param settings The routing context.
    */
   ConnectorSideAssigner(RoutingSettings settings)
   {
      this.context = settings;
      // The connectors are copied into a new set, so removing one later through setFixed does not
      // change the collection held by the settings.
      this.connectors = new HashSet();

      this.connectors.addAll(settings.getMovableConnectors());
      this.fixedConnectors = new HashSet();
   }


   /**
    * Constructor with an explicit set of connectors and no routing context.
    * 
    * @param connectors Selected connectors.
    */
   ConnectorSideAssigner(Set connectors)
   {
      context = null;
      // This is a copy as well; removals affect only this assigner.
      this.connectors = new HashSet();
      this.connectors.addAll(connectors);

      this.fixedConnectors = new HashSet();
   }


   /**
    * Method to get edges attached to the connector, if any. Returns <code>null</code> if there is no <code>connector</code>.
    * 
    * @param connector The <code>TSConnector</code> to get the incident edges on.
    */
   public static List getIncidentEdges(TSConnector connector)
   {
      List edges = null;

      if (connector != null)
      {
         // The result is null only when the connector is null.
         edges = connector.buildIncidentEdges(0);
      }

      return edges;
   }


   /**
    * <code>isAvailable()</code> returns checks if the given connector can be used for routing traffic. Usually a connector is
    * available for routing if it is selected, unless some edge is already routed on it.
    * 
    * @param connector The <code>TSConnector</code> to check availability.
    */
   public boolean isAvailable(TSConnector connector)
   {
      // A null connector counts as available. Otherwise a connector is available when it is in the
      // routable set and has not been fixed.
      return(connector == null) || (connectors.contains(connector) && (!fixedConnectors.contains(connector)));
   }


   /**
    * Method to set or clear the fixed connector from the set of fixedConnectors, i.e. from the set of connectors that are
    * assigned some edges to route on it. Clearing an available connector removes it from the routable connectors.
    * 
    * @param connector
    * @param fix if true, connector is fixed, otherwise not fixed.
    */
   public void setFixed(TSConnector connector, boolean fix)
   {
      if (fix)
      {
         fixedConnectors.add(connector);
      }
      else
      {
         // Only an available connector is removed from the routable set. A fixed connector stays
         // in both sets and remains unavailable until clearFixed runs.
         if (isAvailable(connector))
         {
            connectors.remove(connector);
         }
      }
   }


   /**
    * Clears the list of fixedConnectors. Helpful when some temporary connectors have been used for routing and it is time to
    * remove those connectors.
    * 
    */
   public void clearFixed()
   {
      // After this call, every connector still in the routable set is available again. Connectors
      // dropped through setFixed(connector, false) stay unavailable.
      fixedConnectors.clear();
   }


   /**
    * Can <code>connector</code>'s shape be affected by the routed edges incident to it?
    * 
    * @param connector <code>TSConnector</code> to check for routability.
    */
   public boolean isRoutable(TSConnector connector)
   {
      return isRelocatable(connector, false);
   }


   /**
    * Can <code>connector</code>'s shape be affected by the routed edges incident to it? A <code>null</code> connector is
    * not relocatable.
    * 
    * @param connector <code>TSConnector</code> to check for relocatability.
    * @param fixedOnly should we skip the check of whether the edges attached to this connector are selected during routing
    *            operation.
    */
   public boolean isRelocatable(TSConnector connector, boolean fixedOnly)
   {
      if (connector == null)
      {
         return false;
      }
      else
      {
         if (fixedOnly)
         {
            // With fixedOnly, any non-null connector is relocatable and its edges are not
            // inspected.
            return true;
         }
         else
         {
            if (!connectors.contains(connector))
            {
               // A connector outside the routable set is relocatable.
               return true;
            }
            else
            {
               List incidentEdges = getIncidentEdges(connector);

               // A routable connector is relocatable only when two or more edges are incident to
               // it. With one edge or none it is not.
               if (incidentEdges.size() > 1)
               {
                  return true;
               }
               else
               {
                  return false;
               }
            }
         }
      }
   }

   /**
    * Bitmask of all sides (bits in TRBL order).
    */
   public static final int ALL_SIDES_MASK = 15;

   /**
    * Bitmask of the top side (bits in TRBL order).
    */
   public static final int TOP_MASK       = 8;

   /**
    * Bitmask of the bottom side (bits in TRBL order).
    */
   public static final int BOTTOM_MASK    = 4;

   /**
    * Bitmask of the left side (bits in TRBL order).
    */
   public static final int LEFT_MASK      = 1;

   /**
    * Bitmask of the right side (bits in TRBL order).
    */
   public static final int RIGHT_MASK     = 2;

   /**
    * Helper method to create mask corresponding to one of the sides of 
    * a node, connector or of a box, given its side <code>direction</code>.
    *
    * @param side <code>direction</code> index of the side. E.g. 0 for the top side.
    */
   public static int sideMask(int side)
   {
      // Indices run clockwise from the top: 0 top (8), 1 right (2), 2 bottom (4), 3 left (1). Any
      // other index gives 0, which adds no side when ORed into a mask.
      int mask = 0;
      switch(side)
      {
         case 0:
         {
            mask = TOP_MASK;
            break;
         }
         case 1:
         {
            mask = RIGHT_MASK;
            break;
         }
         case 2:
         {
            mask = BOTTOM_MASK;
            break;
         }
         case 3:
         {
            mask = LEFT_MASK;
            break;
         }
         default:
         {
            break;
         }
      }

      return mask;
   }


   /**
    * Helper method to create mask corresponding to one of the sides 
    * of a node, connector or of a box, given its side <code>direction</code>.
    *
    * @param direction <code>direction</code> of the side.
    */
   public static int sideMaskOf(Direction direction)
   {
      // The direction code is used directly as the side index of sideMask.
      return sideMask(direction.getCode());
   }


   /**
    * Method, converts from a side bitmask to side index.
    *
    * @param mask The proper mask value to check.
    * @return The <code>Direction</code> index corresponding to this 
    *         bitmask which is:
    *
    *         <ul>
    *         <li>0 for <code>TOP_MASK</code>
    *         <li>1 for <code>RIGHT_MASK</code>
    *         <li>2 for <code>BOTTOM_MASK</code>
    *         <li>3 for <code>LEFT_MASK</code>
    *         <li>-1 for everything else.
    *         </ul>
    */
   public static int maskToSideIndex(int mask)
   {
      // Variable: side
      // Store side mask.
      int side = -1;

      // Switch on side mask.
      if (mask == TOP_MASK)
      {
         // Set side when top mask.
         side = 0;
      }
      else if (mask == RIGHT_MASK)
      {
         // Set side when right mask.
         side = 1;
      }
      else if (mask == BOTTOM_MASK)
      {
         // Set side when bottom mask.
         side = 2;
      }
      else if (mask == LEFT_MASK)
      {
         // Set side when left mask.
         side = 3;
      }
      
      // Only single-side masks map to an index. Combined masks such as 15 or 10 give -1.
      return side;
   }


   /**
    * Detaches the connectors of all given edges.
    *
    * @param edges A list of edges to deal with their connectors.
    * @return <code>boolean</code>, <code>true</code> if any connector of the 
    *         input edges is detached.
    */
   public boolean detachEdges(List edges)
   {
      // Variable: edge.
      // Store for each edge in edges.
      TSDEdge edge;

      // Variable: detached.
      // Store <code>true</code> if any connector is detached.
      boolean detached = false;

      // Loop: on all edges.
      for (Iterator it = edges.iterator(); it.hasNext();)
      {
         edge = (TSDEdge)it.next();
         // The non-short-circuit |= keeps every edge processed after an earlier edge has returned
         // true.
         detached |= detachEdgeConnectors(edge);
      }
      
      return detached;
   }


   /**
    * Detaches the source and target connectors of the specified edge.
    *
    * @param edge the edge whose connectors are detached.
    * @return <code>boolean</code> true if any of its connectors is detached.
    */
   public boolean detachEdgeConnectors(TSDEdge edge)
   {
      // The single | evaluates both calls. With || the target connector would be skipped whenever
      // the source was detached.
      return detachConnector(edge.getSourceConnector()) | detachConnector(edge.getTargetConnector());
   }


   /**
    * Detach the <code>connector</code> if it is not available, or if it lies on the
    * boundary of a nested graph outside its owner node; in the latter case it is
    * removed from the routable connectors.
    *
    * @param connector The <code>TSConnector</code> to check.
    * @return <code>boolean</code> true if the connector is detached.
    */
   public boolean detachConnector(TSConnector connector)
   {
      // Variable: detached.
      // Set to true when connector must be detach.
      boolean detached = false;

      if ((connector != null))
      {
         if (!isAvailable(connector))
         {
            // An unavailable connector is reported as detached without changing either set.
            detached = true;
         }
         else
         {
            // Variable: owner.
            // Store the node which owns the connector.
            TSDNode owner = (TSDNode)((TSGraphObject)connector).getOwner();

            // Variable: rg.
            // Store the owner graph of the connector.
            TSDGraph rg = (TSDGraph)connector.getOwnerGraph();

            // When there is a routing context, only connectors whose owner graph is not the graph
            // of the routing context are checked against the graph bounds.
            if ((context != null) && (rg != context.getGraph()))
            {
               // Variable: gb.
               // Store the owner graph bounds.
               TSConstRect gb = rg.getBounds();

               // Variable: eb.
               // Store the <code>owner</code> bounds.
               TSConstRect eb = owner.getBounds();

               // Variable: cb.
               // Store the <code>connector</code> bounds.
               TSConstRect cb = connector.getBounds();

               // Test if the connector lies on the graph boundary and sticks out of its node on that side
               if (((gb.getTop() == cb.getTop()) && (eb.getTop() < cb.getTop())) ||
                     (((gb.getLeft() == cb.getLeft()) && (eb.getLeft() > cb.getLeft()))) ||
                     (((gb.getRight() == cb.getRight()) && (eb.getRight() < cb.getRight()))) ||
                     (((gb.getBottom() == cb.getBottom()) && (eb.getBottom() > cb.getBottom()))))
               {
                  // Example: graph top 100, connector top 100 and node top 90 give a connector on
                  // the graph boundary that reaches above its node. Dropping it from the routable
                  // set makes isAvailable false on later calls, so allowedSides then works out its
                  // sides from geometry.
                  setFixed(connector, false);
                  detached = true;
               }
            }
         }
      }

      return detached;
   }




   /**
    * Calculates the cost of using a side for a point given relative to the
    * center of a node. The side is transformed so that all sides are
    * handled by the same computation.
    * 
    * @param width Half of the node width.
    * @param height Half of the node height.
    * @param x The x coordinate of the point.
    * @param y The y coordinate of the point.
    * @param d The buffer distance from the boundary of the node.
    * @param side The side.
    * @return The weight of the side with respect to the point.
    */
   private double sideCost(double width, double height, double x, double y, double d, Direction side)
   {
      // Variable: swh.
      // Store the width and height of bounds after transformation for the side.
      TSConstPoint swh = side.transformPointCoords(width, height);

      // Variable: w.
      // Store the half of transformed bounds width.
      // @see swh
      double w = Math.abs(swh.getX());

      // Variable: h.
      // Store the half of transformed bounds height.
      // @see swh
      double h = Math.abs(swh.getY());

      // Transform the point the same way.
      swh = side.transformPointCoords(x, y);
      // From here on, the side under test is the line y = h of the transformed frame, and x runs
      // along it between -w and w.
      x = swh.getX();
      y = swh.getY();

      // Variable: weight.
      // Store the cost for routing on that side.
      double weight = 0.0;

      // Cost for the point lying below the transformed side, relative to the buffer.
      if (y < h)
      {
         if (d > 0)
         {
            // The cost grows by one for every buffer distance d that the point lies short of the
            // side. Example: h = 5, y = 0, d = 2.5 adds 2.
            weight += (h - y) / d;
         }
         else if (y != h)
         {
            // With no buffer, any point short of the side makes that side unusable.
            weight += Double.POSITIVE_INFINITY;
         }
      }

      // Cost for the distance of x from both ends of the side, each limited to 2.
      if (x < w)
      {
         // Each term rises as x nears one end of the side and is capped at 2. At x = ±w the
         // division gives infinity, which the cap turns into 2. Example: w = 10, x = 0, d = 2.5
         // adds 0.25 per term.
         weight += Math.min(d / Math.abs(w + x), 2);
         weight += Math.min(d / Math.abs(x - w), 2);
      }

      // Continuing the example, w = 10, h = 5, d = 2.5 and point (0, 0) give 2 + 0.25 + 0.25 =
      // 2.5.
      return weight;
   }




   /**
    * Get the routable sides of this node or connector.
    * <p>
    * The implementation deems a side to be allowed if it has the least weight
    * according to some procedure.
    * 
    * @param obj <code>TSConnector</code> to check.
    * @param params <code>RouteParams</code> of the current routing.
    * @return The routable sides of this node.
    */
   private int allowedSides(TSConnector obj, RouteParams params)
   {
      // Variable: allowedSides.
      // Start with all sides to be allowed for the connector.
      int allowedSides = ConnectorSideAssigner.ALL_SIDES_MASK;

      // If the connector is not available for routing.
      if (!isAvailable(obj))
      {
         // Variable: nd - the node to which the connector is attached.
         TSDNode nd = (TSDNode)((TSGraphObject)obj).getOwner();
         // An unavailable connector must have an owner node, because its center is measured from
         // that node's center.
         TSSystem.tsAssert(nd != null, "Bad connecotor");

         // Variable: dx.
         // Vector from <code>center of node</code> to
         // <code>center of connector</code>.
         double dx = obj.getCenterX() - nd.getCenterX();

         // Variable: dy.
         // @see dx
         double dy = obj.getCenterY() - nd.getCenterY();

         // Variable: w.
         // Store half of the node's width.
         double w = nd.getWidth() / 2;

         // Variable: h.
         // Store half of the node's height.
         double h = nd.getHeight() / 2;

         // If the connector center is inside the node (within tolerance), allow the sides with the least cost.
         if (!(Math.abs(dx) > (w + params.crossingWeight)) && !(Math.abs(dy) > (h + params.crossingWeight)))
         {
            // Variable: dd.
            // The distance to buffer from the boundary of the node.
            double dd = Math.min(w, h) / 2.0;

            // Variable: minScore.
            // Store the minScore for all sides.
            double minScore = Double.POSITIVE_INFINITY;

            // Variable: side.
            // Side to be iterated for all possible sides.
            int side;
            Direction direction;

            // First pass to determine min score.
            for (side = 0; side < 4; side++)
            {
               // Variable: score.
               // Store cost for one side.
               double score = sideCost(w, h, dx, dy, dd, new Direction(side));
               
               // Set: min. score using this cost. 
               minScore = Math.min(minScore, (score * 1.5) + 1.0);
               // adhoc competition constants for selecting soft sides
            }

            // If an allowed side is found.
            if (minScore < Double.POSITIVE_INFINITY)
            {
               // A side is allowed when its raw score is at most 1.5 times the best score plus 1.
               // For a non-negative best score that side always passes. Example: a best score of 2
               // gives a threshold of 4, so a side scoring 3.5 is kept and one scoring 4.5 is
               // dropped.
               allowedSides = 0;

               // Second pass to pick allowed sides.
               for (side = 0; side < 4; side++)
               {
                  // Variable: score.
                  // Store cost for one side.
                  direction = new Direction(side);
                  // This is the same cost as in the first pass, recomputed with identical inputs.
                  double score = sideCost(w, h, dx, dy, dd, direction);
                  if (score <= minScore)
                  {
                     // Update: allowedSides for sides whose score does not exceed the threshold.
                     allowedSides |= sideMaskOf(direction);
                  }
               }
            }
         }
         else
         {
            // The connector center lies farther from the node center than the half size plus
            // crossingWeight in at least one axis.
            allowedSides = 0;

            // Allow each side the connector sticks out of, together with its adjacent sides.
            if (dx > w)
            {
               // The masks are distinct bits, so + acts as OR. 8 + 2 + 4 = 14 allows every side
               // but the left.
               allowedSides |= ConnectorSideAssigner.RIGHT_MASK + ConnectorSideAssigner.TOP_MASK + ConnectorSideAssigner.BOTTOM_MASK;
            }
            if (-dx > w)
            {
               allowedSides |= ConnectorSideAssigner.LEFT_MASK + ConnectorSideAssigner.TOP_MASK + ConnectorSideAssigner.BOTTOM_MASK;
            }
            if (dy > h)
            {
               allowedSides |= ConnectorSideAssigner.TOP_MASK + ConnectorSideAssigner.LEFT_MASK + ConnectorSideAssigner.RIGHT_MASK;
            }
            if (-dy > h)
            {
               // Bits from several tests combine. A connector beyond both the right and the top
               // gets 14 | 11 = 15.
               allowedSides |= ConnectorSideAssigner.BOTTOM_MASK + ConnectorSideAssigner.LEFT_MASK + ConnectorSideAssigner.RIGHT_MASK;
            }
         }
      }

      // Available connectors, null included, skip all of the above and keep all four sides (15).
      return allowedSides;
   }


   /**
    * Sets the allowed source and target sides of the given edge and route parameters.
    * 
    * @param route <code>RouteParams</code> parameters object that will describe the
    *            edge's routing option.
    */
   public void assignEdgeSides(RouteParams route)
   {
      // Initialize the variables.
      TSDEdge edge;
      // route.edge must be set. Its connectors may be null, in which case allowedSides returns 15
      // for that end.
      edge = route.edge;
      TSConnector sc = edge.getSourceConnector();
      TSConnector tc = edge.getTargetConnector();
      int sourceSides = ConnectorSideAssigner.ALL_SIDES_MASK;
      int targetSides = ConnectorSideAssigner.ALL_SIDES_MASK;
      // These calls replace the initial values. The self-loop handling below may narrow or
      // overwrite them.
      sourceSides = allowedSides(sc, route);
      targetSides = allowedSides(tc, route);

      // Check if both connectors are routable and the edge is attached to the same node on both ends.
      if (isRoutable(sc) && isRoutable(tc) && ((TSEdge)edge).getSourceNode() == ((TSEdge)edge).getTargetNode())
      {
         // Variable: eb.
         // Store the source connector bounds.                        
         TSConstRect eb = edge.getSourceConnector().getBounds();
         // Variable: tb.
         // Store the target connector bounds.
         TSConstRect tb = edge.getTargetConnector().getBounds();

         // Check if both connectors are aligned on their left edges
         if (Math.abs(eb.getLeft() - tb.getLeft()) < route.crossingWeight)
         {
            // If the connectors are also aligned on their bottom edges.
            if (Math.abs(eb.getBottom() - tb.getBottom()) < route.crossingWeight)
            {
               // Variable: nb.
               // Store the connector node bounds.
               TSConstRect nb = ((TSDNode)((TSEdge)edge).getSourceNode()).getBounds();

               // Variable: l.
               // Store the smaller left of both connectors.
               double l = Math.min(eb.getLeft(), tb.getLeft());

               // Variable: b.
               // Store the smaller bottom of both connectors.
               double b = Math.min(eb.getBottom(), tb.getBottom());

               // Variable: r.
               // Store the larger right of both connectors.
               double r = Math.max(eb.getRight(), tb.getRight());

               // Variable: t.
               // Store the larger top of both connectors.
               double t = Math.max(eb.getTop(), tb.getTop());

               // Variable: side.
               // Side index chosen for the top clearance.
               int side = 3;

               // Variable: buffer.
               // Store the smallest clearance found so far.
               // Set this to top clearance.
               double buffer = nb.getTop() - t;

               // Variable: rightClearance.
               // Measure clearance on the right.
               double rightClearance = nb.getRight() - r;

               // Compare buffer to that of top.
               if (rightClearance < buffer)
               {
                  // The right clearance is smaller.
                  buffer = rightClearance;
                  // The strict < comparisons keep the earlier candidate on ties, so equal
                  // clearances favour the top clearance, then right, then bottom.
                  side = 2;
               }

               // Measure clearance on the bottom.
               double bottomClearance = b - nb.getBottom();

               // Compare buffer to the smallest so far.
               if (bottomClearance < buffer)
               {
                  // The bottom clearance is smaller.
                  buffer = bottomClearance;
                  side = 1;
               }

               // Measure clearance on the left.
               double lClearance = l - nb.getLeft();

               // Compare buffer to the smallest so far.
               if (lClearance < buffer)
               {
                  // The left clearance is smaller.
                  buffer = lClearance;
                  side = 0;
               }

               // Whether the source connector gets the chosen side.
               boolean swapped = false;

               // Using the best side, determine what order the two connectors should be.
               switch (side)
               {
                  // For top side.
                  case 0:
                  {
                     // swapped decides which of the two overlapping connectors takes the single
                     // chosen side.
                     swapped = (eb.getLeft() < tb.getLeft());
                     break;
                  }

                  // For right side.
                  case 1:
                  {
                     swapped = (eb.getBottom() < tb.getBottom());
                     break;
                  }

                  // For bottom side.
                  case 2:
                  {
                     swapped = (eb.getRight() > tb.getRight());
                     break;
                  }

                  // For left side.
                  case 3:
                  {
                     swapped = (eb.getTop() > tb.getTop());
                     break;
                  }

                  // For others.
                  default:
                  {
                     // This cannot be reached, because side is only ever set to 0 through 3 above.
                     TSSystem.tsAssert(false);
                     break;
                  }
               }

               // If swapped.
               if (swapped)
               {
                  // The source gets the chosen side, the target all other sides.
                  sourceSides = ConnectorSideAssigner.sideMask(side);
                  // The two ends split the sides. Side 0 gives the source 8 and the target 15 - 8
                  // = 7 (right, bottom, left).
                  targetSides = ConnectorSideAssigner.ALL_SIDES_MASK - ConnectorSideAssigner.sideMask(side);
               }
               else
               {
                  // The target gets the chosen side, the source all other sides.
                  targetSides = ConnectorSideAssigner.sideMask(side);
                  // The results of allowedSides are discarded here for both ends.
                  sourceSides = ConnectorSideAssigner.ALL_SIDES_MASK - ConnectorSideAssigner.sideMask(side);
               }
            }
            else if (eb.getBottom() < tb.getBottom())
            {
               // The lower source connector may not use its top side.
               sourceSides = sourceSides & (ConnectorSideAssigner.ALL_SIDES_MASK - ConnectorSideAssigner.TOP_MASK);

               // If no side is left, allow all but the top side.
               if (sourceSides == 0)
               {
                  // When clearing the top side empties the mask, |= on zero acts as plain
                  // assignment. The connector then gets every side except the top, and its
                  // allowedSides result is ignored.
                  sourceSides = sourceSides | (ConnectorSideAssigner.ALL_SIDES_MASK - ConnectorSideAssigner.TOP_MASK);
               }

               // The upper target connector may not use its bottom side.
               targetSides = targetSides & (ConnectorSideAssigner.ALL_SIDES_MASK - ConnectorSideAssigner.BOTTOM_MASK);

               // If no side is left, allow all but the bottom side.
               if (targetSides == 0)
               {
                  targetSides = targetSides | (ConnectorSideAssigner.ALL_SIDES_MASK - ConnectorSideAssigner.BOTTOM_MASK);
               }
            }
            else
            {
               // The upper source connector may not use its bottom side.
               sourceSides = sourceSides & (ConnectorSideAssigner.ALL_SIDES_MASK - ConnectorSideAssigner.BOTTOM_MASK);

               // If no side is left, allow all but the bottom side.
               if (sourceSides == 0)
               {
                  sourceSides = sourceSides | (ConnectorSideAssigner.ALL_SIDES_MASK - ConnectorSideAssigner.BOTTOM_MASK);
               }

               // The target is the lower connector here, so its top side is removed.
               targetSides = targetSides & (ConnectorSideAssigner.ALL_SIDES_MASK - ConnectorSideAssigner.TOP_MASK);

               // If no side is left, allow all but the top side for the target connector.
               if (targetSides == 0)
               {
                  // The fallback keeps the target off its top side only.
                  targetSides = targetSides | (ConnectorSideAssigner.ALL_SIDES_MASK - ConnectorSideAssigner.TOP_MASK);
               }
            }
         }
         // If the connectors are aligned on their bottom edges only.
         else if (Math.abs(eb.getBottom() - tb.getBottom()) < route.crossingWeight)
         {
            // Restrict the facing sides of both connectors.
            if (eb.getLeft() < tb.getLeft())
            {
               // The source connector on the left may not use its right side.
               sourceSides = sourceSides & (ConnectorSideAssigner.ALL_SIDES_MASK - ConnectorSideAssigner.RIGHT_MASK);

               // If no side is left, allow all but the right side.
               if (sourceSides == 0)
               {
                  sourceSides = sourceSides | (ConnectorSideAssigner.ALL_SIDES_MASK - ConnectorSideAssigner.RIGHT_MASK);
               }

               // The target connector on the right may not use its left side.
               targetSides = targetSides & (ConnectorSideAssigner.ALL_SIDES_MASK - ConnectorSideAssigner.LEFT_MASK);

               // If no side is left, allow all but the left side.
               if (targetSides == 0)
               {
                  targetSides = targetSides | (ConnectorSideAssigner.ALL_SIDES_MASK - ConnectorSideAssigner.LEFT_MASK);
               }
            }
            else
            {
               // The source connector on the right may not use its left side.
               sourceSides = sourceSides & (ConnectorSideAssigner.ALL_SIDES_MASK - ConnectorSideAssigner.LEFT_MASK);

               // If no side is left, allow all but the left side.
               if (sourceSides == 0)
               {
                  // The fallback removes only the left side, which faces the other connector.
                  sourceSides = sourceSides | (ConnectorSideAssigner.ALL_SIDES_MASK - ConnectorSideAssigner.LEFT_MASK);
               }

               // The target connector on the left may not use its right side.
               targetSides = targetSides & (ConnectorSideAssigner.ALL_SIDES_MASK - ConnectorSideAssigner.RIGHT_MASK);

               // If no side is left, allow all but the right side.
               if (targetSides == 0)
               {
                  targetSides = targetSides | (ConnectorSideAssigner.ALL_SIDES_MASK - ConnectorSideAssigner.RIGHT_MASK);
               }
            }
         }
      }

      // Store the source and target sides in the route.
      route.setAllowedDirections(sourceSides);
      // The source mask goes to the allowed directions and the target mask to the blocked
      // directions of the route. Both are TRBL bitmasks.
      route.setBlockedDirections(targetSides);
   }


   /**
    * Sets the allowed directions of all edges.
    * 
    * @param edges list of <code>RouteParams</code> defining the routing of each edge.
    */
   public void assignAllSides(List edges)
   {
      // Assign the sides for each route.
      for (Iterator it = edges.iterator(); it.hasNext();)
      {
         // Every element must be a RouteParams, or the cast fails.
         assignEdgeSides((RouteParams)it.next());
      }
   }


   /**
    * Get the point <code>p</code> modified to be on the side <code>side</code> of the 
    * <code>TSSolidGeometricObject</code> <code>object</code>. The point <code>p</code> 
    * is reduced to the intersection with the scanline of given side of the shape. 
    * These scanlines are defined as follows:
    * <p>- For <code>TOP</code> of an object or a connector is closest y with the same x as p.
    * <p>- For <code>RIGHT</code> of an object or a connector is closest x with the same y as p.
    * <p>- For <code>BOTTOM</code> of an object or a connector is closest y with the same x as p.
    * <p>- For <code>LEFT</code> of an object or a connector is closest x with the same y as p.
    *  
    * @param p point to snap.
    * @param side side for which to get the snapped point.
    * @param object The object with respect to which the point is snapped to side.
    */
   private TSPoint sidePoint(TSConstPoint p, int side, TSSolidGeometricObject object)
   {
      // The point is copied, so p itself is left unchanged.
      TSPoint pt = new TSPoint(p);

      switch (side)
      {
         case 0:
         {
            pt.setY(((TSGeometricObject)object).getTop());
            break;
         }

         case 1:
         {
            // Example: p = (3, 7) with the object's right at 10 gives (10, 7). Only one coordinate
            // changes per side.
            pt.setX(((TSGeometricObject)object).getRight());
            break;
         }

         case 2:
         {
            pt.setY(((TSGeometricObject)object).getBottom());
            break;
         }

         case 3:
         {
            pt.setX(((TSGeometricObject)object).getLeft());
            break;
         }

         default:
         {
            // The side must be 0 through 3.
            TSSystem.tsAssert(false);
            break;
         }
      }

      return pt;
   }


   /**
    * Get the point where the line from <code>p</code> to its projection on the side
    * <code>side</code> of <code>obj</code> intersects this object's shape.
    * 
    * @param obj The object with respect to which the intersection is computed.
    * @param p point with respect to which we are looking for intersection (must be passed in transformed view coordinates)
    * @param side side index.
    * @return <code>TSPoint</code> of intersection of line with that side or <code>null</code> if no such possible.
    */
   private TSPoint intersectWithSide(TSGraphObject obj, TSConstPoint p, int side)
   {
      // Variable: intersection.
      // Start with invalid point.
      TSPoint intersection = null;

      // Store the point p snapped to the side.
      TSPoint avg = null;

      // The point p after inverse transformation.
      TSPoint it = new TSPoint(p);

      TSSystem.tsAssert(obj != null);
      TSDNode bobj;
      TSShape shape;

      // If the object is instance of TSDNode.
      if (obj instanceof TSDNode)
      {
         bobj = (TSDNode)obj;

         // Variable: shape.
         // Store the node shape.
         shape = ((TSDNode)bobj).getShape();
         // The snap uses the object's bounds in view coordinates, so it has to happen before the
         // inverse transform below.
         avg = sidePoint(it, side, (TSDNode)bobj);
      }
      // Otherwise the object must be a connector.
      else
      {
         TSSystem.tsAssert(obj instanceof TSConnector);

         // Variable: connector.
         // Store the connector from the object.
         TSConnector connector = (TSConnector)obj;

         // Variable: owner.
         // Store the owner of the connector.
         TSDNode owner = (TSDNode)((TSGraphObject)connector).getOwner();
         // For a connector, the transform of the owner node's graph is used.
         bobj = owner;

         // Variable: shape.
         // Store the connector shape.
         shape = connector.getShape();
         avg = sidePoint(it, side, connector);
      }

      // Variable: og.
      // Store the graph owning the node.
      TSDGraph og = (TSDGraph)((TSGraphObject)bobj).getOwner();

      // If og is not null.
      if (og != null)
      {
         // Inverse transform from the view coordinates.
         og.inverseExpandedTransformPoint(avg);
         // Both segment ends go through the same inverse transform, so the shape intersection sees
         // them in one frame.
         og.inverseExpandedTransformPoint(it);
      }

      // Variable: ip.
      // Store the intersection point if the side exists.
      TSConstPoint ip = shape.intersection(avg.getX(), avg.getY(), it.getX(), it.getY());

      // If the intersection point is found.
      if (ip != null)
      {
         // The intersection is copied so that the transform back does not modify the point the
         // shape returned.
         intersection = new TSPoint(ip);
      }

      // If og is not null and intersection is not null.
      if ((og != null) && (intersection != null))
      {
         // Transform back to view coordinates.
         og.expandedTransformPoint(intersection);
      }

      // The result is null when the shape reports no intersection.
      return intersection;
   }


   /**
    * Get clipping point for source end of given edge with information from given orthogonal
    * box.
    * 
    * @param edge edge from which we are going to get the clipping.
    * @param box information on first segment of the edge.
    * @return clipping point that corresponds to intersection of first segment with source
    *         end object.
    */
   private TSPoint sourceClipPoint(TSDEdge edge, OrientedSegment box)
   {
      TSDNode son = (TSDNode)((TSEdge)edge).getSourceNode();

      // Variable: object.
      // Store the source end object: the source node, or its connector if any.
      TSSolidGeometricObject object = ((TSEdge)edge).getSourceNode();

      TSConnector sonConnector = edge.getSourceConnector();

      if (sonConnector != null)
      {
         // A source connector, when present, takes priority over the source node as the clipping
         // object.
         object = sonConnector;
      }

      // Variable: side.
      // Store the side index.
      int side = (box.getDirection().getCode() + 2) % 4;

      // The side is the opposite of the segment direction. Code 0 gives 2 and code 1 gives 3.
      TSPoint endPoint = new TSPoint();
      box.copyEndPoint(endPoint);

      TSPoint pt = intersectWithSide(object, endPoint, side);

      // With no intersection, the segment's start point becomes the clip point.
      if (pt == null)
      {
         pt = new TSPoint();
         box.copyStartPoint(pt);
      }

      return pt;
   }


   /**
    * Get clipping point for target end of given edge with information from given orthogonal
    * box.
    * 
    * @param edge edge from which we are going to get the clipping.
    * @param box information on last segment of the edge.
    * @return clipping point that corresponds to intersection of last segment with target
    *         end object.
    */
   private TSConstPoint targetClipPoint(TSDEdge edge, OrientedSegment box)
   {
      TSDNode tdon = (TSDNode)((TSEdge)edge).getTargetNode();

      // Variable: object.
      // Store the target end object: the target node, or its connector if any.
      TSSolidGeometricObject object = ((TSEdge)edge).getTargetNode();

      TSConnector tarConnector = edge.getTargetConnector();

      if (tarConnector != null)
      {
         object = tarConnector;
      }

      // Variable: side.
      // Store the side index.
      int side = box.getDirection().getCode();

      // At the target end, the segment direction code is used as the side unchanged.
      TSPoint startPoint = new TSPoint();
      box.copyStartPoint(startPoint);

      TSPoint pt = intersectWithSide(object, startPoint, side);

      if (pt == null)
      {
         // With no intersection, the segment's end point becomes the clip point.
         pt = new TSPoint();
         box.copyEndPoint(pt);
      }

      return pt;
   }


   /**
    * Set the proper center for the the connector attached to the box.
    * 
    * @param box <code>OrientedSegment</code> box object.
    * @param connector The connector to set the proper center.
    * @param source <code>true</code> if the connector is at the source end.
    */
   public void setConnectorCenter(TSConnector connector, OrientedSegment box, boolean source)
   {
      // Variable: owner.
      // Store the owner of the connector.
      TSDNode owner = (TSDNode)((TSGraphObject)connector).getOwner();

      int side = box.getDirection().getCode();

      TSPoint startPoint = new TSPoint();

      // If the connector of the source node.
      if (source)
      {
         // The source end uses the opposite side and the far end of the segment, mirroring
         // sourceClipPoint.
         side = RoutingGeometry.oppositeDirection(side);
         box.copyEndPoint(startPoint);

      }
      else
      {
         box.copyStartPoint(startPoint);
      }

      // The intersection is taken with the owner node's shape, not the connector's, so the
      // connector center lands on the node outline.
      TSPoint pt = intersectWithSide(owner, startPoint, side);

      if (pt == null)
      {
         pt = new TSPoint();

         // With no intersection, the source connector is centered on the segment start and the
         // target connector on the segment end.
         if (source)
         {
            box.copyStartPoint(pt);
         }
         else
         {
            box.copyEndPoint(pt);
         }
      }

      // Set the center of the connector.
      connector.setCenter(pt);
   }

   /**
    * Clip the source end of given edge with given box information.
    * 
    * @param sourceBox <code>OrthogonalBox</code> on the source side.
    * @param edge edge to clip to source node or connector.
    * @param box information on first segment of the edge.
    * @return <code>int</code> value of whether the edge source is attached to a node or
    *         not, value is -1 if it is not attached to node, 0 if it is.
    */
   public int clipSource(OrthogonalBox sourceBox, TSDEdge edge, OrientedSegment box)
   {
      // Variable: status.
      // Start with attached status.
      int status = 0;

      // Check if segment, edge or the source box are valid.
      if ((box == null) || (edge == null) || (sourceBox == null))
      {
         // Set status to be erroneous.
         status = -1;
      }
      else
      {
         // Variable: son.
         // Store the source connector object.
         TSConnector son = edge.getSourceConnector();

         // Variable: sn.
         // Store the source node of the edge.
         TSDNode sn = (TSDNode)((TSEdge)edge).getSourceNode();

         // If the source connector is valid.
         if (son != null)
         {
            // If source connector is not available and the graph object is not for the
            // connector.
            if (!isAvailable(son) && (sourceBox.graphObject != son))
            {
               // Set status to be erroneous.
               status = -1;
            }

            // If the connector is for the source box.
            if ((sourceBox.graphObject == son) && (sourceBox.type != 2))
            {
               // If left or right segments are valid.
               if ((sourceBox.leftSegment != null) || (sourceBox.rightSegment != null))
               {
                  // Set the connector center.
                  setConnectorCenter(son, box, true);
               }
            }
         }

         // If the graph object is not the source node.
         else if (sourceBox.graphObject != sn)
         {
            // Set an error status.
            status = -1;
         }
      }

      // If status is valid.
      if (status == 0)
      {
         // Get the new source ends. 
         edge.setSourceClipping(sourceClipPoint(edge, box), true);
      }

      // Status is -1 in three cases: a null argument, an unavailable source connector that is not
      // the box's object, or no source connector with a box that is not on the source node.
      // Clipping happens only for status 0. It runs after any move of the connector center, so the
      // clip point uses the new connector position. Boxes of type 2 never move the connector.
      return status;
   }


   /**
    * Clip the target end of given edge with given box information.
    * 
    * @param targetBox <code>OrthogonalBox</code> on the target side.
    * @param edge edge to clip to target node or connector.
    * @param box information on last segment of the edge.
    * @return <code>int</code> value of whether the edge target is attached to a node or
    *         not, value is -1 if it is not attached to node.
    */
   public int clipTarget(OrthogonalBox targetBox, TSDEdge edge, OrientedSegment box)
   {
      // Variable: status.
      // Start with attached status.
      int status = 0;

      // Check if box, edge or the target box are valid.
      if ((box == null) || (edge == null) || (targetBox == null))
      {
         // Set status to be erroneous.
         status = -1;
      }
      else
      {
         // Variable: tcon.
         // Get the target connector from the edge.
         TSConnector tcon = edge.getTargetConnector();

         // Variable: tn.
         // Store the target node of the edge.
         TSDNode tn = (TSDNode)((TSEdge)edge).getTargetNode();

         // If the target connector is valid.
         if (tcon != null)
         {
            // If target connector is not available and the graph object is not for the
            // connector.
            if (!isAvailable(tcon) && (targetBox.graphObject != tcon))
            {
               // Set status to be erroneous.
               status = -1;
            }

            // If the connector is for the target box.
            if ((targetBox.graphObject == tcon) && (targetBox.type != 2))
            {
               // If left or right segments are valid.
               if ((targetBox.leftSegment != null) || (targetBox.rightSegment != null))
               {
                  // Set the connector center.
                  setConnectorCenter(tcon, box, false);
               }
            }
         }

         // If the graph object is not the target node.
         else if (targetBox.graphObject != tn)
         {
            // Set an error status.
            status = -1;
         }
      }

      // If status is valid.
      if (status == 0)
      {
         // Get the new target end. 
         edge.setTargetClipping(targetClipPoint(edge, box), true);
      }

      // The status rules mirror clipSource. The connector center is set before clipping, so
      // targetClipPoint uses the updated connector position.
      return status;
   }
}
