package com.ralrotro.algorithm.layout.jlayout.routing.orthogonal;

import com.ralrotro.drawing.geometry.TSPoint;

/**
 * Keeps track of the route costs for each direction of a control point of an
 * obstacle, chained to the previous control point.
 *
 */

public class ObstacleRoute
{
   /**
    * The orhogonal box associated with this obstacle.
    */
   public OrthogonalBox owner;

   /**
    * Transmission environment of this <code>ObstacleRoute</code>.
    */
   public double environmentCost;

   /**
    * The previous control point.
    */
   public ObstacleRoute previous;

   /**
    * The direction.
    */
   public int obstacleDir;

   /**
    * The starting point.
    */
   TSPoint startPoint;

   /**
    * The ending point.
    */
   TSPoint endPoint;

   /**
    * An oriented point segment.
    */
   OrientedPoint segment;

   /**
    * An alternate oriented point segment.
    */
   OrientedPoint altSegment;

   /**
    * The costs associated with the point.
    */
   public double[] costs;

   /**
    * The bends associated with the point.
    */
   public double[] bends;

   /**
    * The associated directions.
    */
   public int directions;

   /**
    * A creation mask flag.
    */
   public int mask;

   /**
    * A temporary cost.
    */
   public double[] tmpCost;

   /**
    * Computes the cost of going from segment b to segment a.
    *
    * @param a the target segment.
    * @param b the source segment.
    * @param params the routing parameters.
    * @param bendsCost receives the distance part of the cost.
    * @return The computed cost.
    */
   private double computeSegmentCost(OrientedPoint a, OrientedPoint b, RouteParams params, double[] bendsCost)
   {
      double envCost = 0;
      double bends = 0;

      // Maps b's endpoints into a's oriented frame. Each call overwrites the startPoint and
      // endPoint fields.
      b.fillStartOriented(startPoint);
      b.fillEndOriented(endPoint);
      a.transformPoint(startPoint);
      a.transformPoint(endPoint);

      double curStartX = Math.min(startPoint.getX(), endPoint.getX()),
         curEndX = Math.max(startPoint.getX(), endPoint.getX()),
         curStartY = Math.min(startPoint.getY(), endPoint.getY()),
         curEndY = Math.max(startPoint.getY(), endPoint.getY());

      // Adding 4 keeps the result in 0 to 3 for sides 0 to 3. The same side needs no turn, an
      // adjacent side needs at least 1 bend, and the opposite side needs 2.
      switch ((b.side - a.side + 4) % 4)
      {
         case 0:
            break;
         case 1:
         case 3:
            bends = Math.max(bends, 1);
            break;
         case 2:
            bends = Math.max(bends, 2);
            break;
      }

      // a lies wholly past b's x range. If both face the same side, reaching it takes at least 2
      // bends, and the gap is added to the distance cost.
      if (a.endX > curEndX && a.startX > curEndX)
      {
         if (b.side == a.side)
         {
            bends = Math.max(bends, 2);
         }
         envCost += a.startX - curEndX;
      }

      if (a.startX < curStartX && a.endX < curStartX)
      {
         if (b.side == a.side)
         {
            bends = Math.max(bends, 2);
         }
         envCost += curStartX - a.endX;
      }

      if (a.y < curStartY)
      {
         envCost += curStartY - a.y;
      }

      // a lies beyond b's far y edge, so the route must come around, which needs at least 2 bends.
      if (a.y > curEndY)
      {
         bends = Math.max(bends, 2);
         // Corner turned away from the obstacle.
         if ((a.side - b.side + 4) % 2 == 1)
         {
            bends = Math.max(bends, 3);
         }
         // Potential u-turn.
         if (curStartX > a.startX && curEndX < a.endX)
         {
            bends = Math.max(bends, 3);
         }

         envCost += a.y - curEndY;
      }

      // Receives only the distance part of the cost. Bends enter only the returned value.
      bendsCost[0] = envCost;
      // Both parts are weighted by params and then scaled by this route's environmentCost.
      return environmentCost * (bends * params.directionWeight + envCost * params.distanceWeight);
   }

   /**
    * Return the distance needed to travel from opt to a control point.
    *
    * @param opt the starting segment.
    * @param params the routing parameters.
    * @param bendsCost receives the bends of the best route, if one is found.
    * @return The distance needed to travel from opt to a control point.
    */
   public double findBestCost(OrientedPoint opt, RouteParams params, double[] bendsCost)
   {
      // 1E200 serves as "unreachable". If no direction is enabled, it is returned and bendsCost is
      // left unchanged.
      double bestCost = 1E200;

      for (int i = 0; i < 4; i++)
      {
         if (isDirectionEnabled(i))
         {
            segment.setFromSide(owner, i);
            // obstacleDir 1 marks an in-bound edge, so the segment is flipped to face the other
            // way.
            if (obstacleDir == 1)
            {
               segment.flip();
            }
            double curCost = costs[i] + computeSegmentCost(opt, segment, params, tmpCost);

            if (curCost < bestCost)
            {
               bestCost = curCost;
               bendsCost[0] = tmpCost[0] + bends[i];
            }
         }
      }
      return bestCost;
   }

   /**
    * Computes the costs of this route from the previous control points.
    *
    * @param params the routing parameters.
    */
   public void propagateCosts(RouteParams params)
   {
      // The head of the chain starts every enabled direction at zero cost. Disabled directions get
      // 1E200 and can never beat the initial best cost. Their bends entries are left unchanged.
      if (previous == null)
      {
         for (int i = 0; i < 4; i++)
         {
            if (isDirectionEnabled(i))
            {
               costs[i] = 0;
               bends[i] = 0;
            }
            else
            {
               costs[i] = 1E200;
            }
         }
      }
      else
      {
         // Recurses to the head of the chain first, so costs flow forward one control point at a
         // time. Recursion depth equals the chain length, and every call recomputes all
         // predecessors.
         previous.propagateCosts(params);
         for (int i = 0; i < 4; i++)
         {
            altSegment.setFromSide(owner, i);
            // Flips for every obstacleDir except -1, the out-bound case.
            if (obstacleDir != -1)
            {
               altSegment.flip();
            }
            costs[i] = previous.findBestCost(altSegment, params, tmpCost);
            bends[i] = tmpCost[0];
         }
      }
   }

   /**
    * Prints the cost information to the command line.
    *
    * @param detailed If true also prints the previous routes.
    */
   public void print(boolean detailed)
   {
      for (int i = 0; i < 4; i++)
      {
         System.out.print(costs[i] + ";");
      }
      if (obstacleDir == 1)
      {
         System.out.print(" in;");
      }
      else if (obstacleDir == -1)
      {
         System.out.print("out;");
      }
      else
      {
         System.out.print("Error - wrong obstacleDir " + obstacleDir + ";");
      }

      System.out.print("; directions:" + directions);

      System.out.println("; environment:" + environmentCost);

      if (previous != null && detailed)
      {
         previous.print(detailed);
      }
   }

   /**
    * Returns <code>true</code> if the direction specified by the parameter is active.
    *
    * @return <code>true</code> if the direction specified by the parameter is active.
    */
   public boolean isDirectionEnabled(int dir)
   {
      boolean result = (directions & 1 << dir) != 0;
      return result;
   }

   /**
    * @exclude
    *
    * @param _seg the segment whose side is checked.
    * @return <code>true</code> if the direction specified by the parameter is active.
    */
   public boolean isEnabledFor(ConnectionSegment _seg)
   {
      int curDir = ((OrientedPoint) _seg).side;
      if (obstacleDir == 1)
      {
         // In-bound edge.
         curDir = (curDir + 2) % 4;
      }

      boolean result = isDirectionEnabled(curDir);
      return result;
   }

   /**
    * Ctor.
    */
   public ObstacleRoute()
   {
      super();

      startPoint = new TSPoint();
      endPoint = new TSPoint();
      segment = new OrientedPoint();
      altSegment = new OrientedPoint();

      costs = new double[4];
      bends = new double[4];
      // All four directions start enabled, and the mask starts with every bit set.
      directions = 0x0F;
      mask = 0xFFFFFFFF;
      tmpCost = new double[1];
   }
}
