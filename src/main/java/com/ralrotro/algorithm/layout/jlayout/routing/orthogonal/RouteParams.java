package com.ralrotro.algorithm.layout.jlayout.routing.orthogonal;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.util.TSSystem;

/**
 * <code>RouteParams</code> is an object used to hold parameter values for a
 * particular edge to be routed by the orthogonal edge routers.
 *
 */
public class RouteParams
{
   /**
    * The weight used for the distance part of the cost function.
    */
   public double distanceWeight;

   /**
    * The weight used for the direction part of the cost function.
    */
   public double directionWeight;

   /**
    * The weight used for the crossing part of the cost function.
    */
   public double crossingWeight;

   /**
    * The weight used for the ratio part of the cost function.
    */
   public double ratioWeight;

   /**
    * The weight used for the bend part of the cost function.
    */
   public double bendWeight;

   /**
    * The gap value used by the cost function when the actual length is
    * shorter than the ideal one.
    */
   public double gapLimit;

   /**
    * The spacing between parallel edges.
    */
   public double spacing;

   /**
    * The offset of the segment path.
    */
   public double offset;

   /**
    * The weight used for the clearance part of the cost function.
    */
   public double clearance;

   /**
    * The threshold value.
    */
   public double threshold;

   /**
    * The minimum bend cost.
    */
   public double minBendCost;

   /**
    * The maximum cost.
    */
   public double maxCost;

   /**
    * The lower bound.
    */
   public double lowerBound;

   /**
    * The upper bound.
    */
   public double upperBound;

   /**
    * The bit mask of allowed directions.
    */
   public int allowedDirections;

   /**
    * The bit mask of blocked directions.
    */
   public int blockedDirections;

   /**
    * The number of ports this edge is connected to.
    */
   public int portCount;

   /**
    * The scale to be used to adjust the cost.
    */
   public double scale;

   /**
    * The per-port direction costs.
    */
   public double[][] portCosts = new double[4][2];

   /**
    * The edge to which these parameters refer.
    */
   public TSDEdge edge;

   /**
    * The fixed parameters flag.
    */
   public boolean isFixed;

   /**
    * The spacing mode: 1 shrinks the route ranges by one ulp only, any other
    * value shrinks them by the spacing. Nothing sets the spacing, so 1 is the
    * default: with unshrunk ranges a route can lie on a node's side, and the
    * ordering may then put it inside the node.
    */
   public int spacingMode = 1;

   /**
    * Whether the edge's scale and base offset are added to the rays it passes.
    */
   public boolean applyOffsets = true;

   /**
    * Returns <code>true</code> if the direction specified by the parameter is active.
    *
    * @return <code>true</code> if the direction specified by the parameter is active.
    */
   public boolean isDirectionAllowed(int dir)
   {
      // dir selects bits 0 to 3. The shift binds tighter than &, so this tests bit dir of the
      // mask.
      boolean result = (allowedDirections & 1 << dir) != 0;
      return result;
   }

   /**
    * Returns <code>true</code> if the direction opposite to the parameter is
    * set in the blocked directions mask.
    *
    * @return <code>true</code> if the opposite direction is blocked.
    */
   public boolean isDirectionBlocked(int dir)
   {
      // Tests the opposite direction: dir 1 checks bit 3, and dir 2 checks bit 0.
      int blocked = (dir + 2) % 4;
      boolean result = (blockedDirections & 1 << blocked) != 0;
      return result;
   }

   /**
    * Normalizes the direction flag to take into account the system coordinate
    * system.
    *
    * @param direction the original direction flag.
    * @return the normalized directions bit-mask match the coordinate system of
    *         the drawing.
    */
   public static int normalizeMask(int direction)
   {
      // Swaps bit 0 with bit 3, keeps bits 1 and 2, and drops any higher bits. For example, 0x1
      // becomes 0x8, and 0x3 becomes 0xA.
      int mask = 1 | 2 | 4 | 8;

      if ((direction & 8) != 8)
      {
         mask &= 0xE;
      }
      if ((direction & 2) != 2)
      {
         mask &= 0xD;
      }
      if ((direction & 4) != 4)
      {
         mask &= 0xB;
      }
      if ((direction & 1) != 1)
      {
         mask &= 0x7;
      }

      return mask;
   }

   /**
    * Reverses the direction flag to take into account the system coordinate
    * system.
    *
    * @param mask the reversed direction flag.
    * @return the directions mask using the dimension system.
    */
   private static int reverseMask(int mask)
   {
      // Performs the same bit 0/bit 3 swap, so it undoes normalizeMask. Getters therefore return
      // what the setters received, limited to the low four bits.
      int result = 0;

      if ((mask & 1) == 1)
      {
         result |= 0x8;
      }
      if ((mask & 2) == 2)
      {
         result |= 0x2;
      }
      if ((mask & 4) == 4)
      {
         result |= 0x4;
      }
      if ((mask & 8) == 8)
      {
         result |= 0x1;
      }

      return result;
   }

   /**
    * Sets the new allowed directions bit-mask.
    *
    * @param _direction the direction mask to be set as allowed.
    */
   public void setAllowedDirections(int _direction)
   {
      allowedDirections = normalizeMask(_direction);
   }

   /**
    * Sets the new blocked directions bit-mask.
    *
    * @param _direction the direction mask to be set as blocked.
    */
   public void setBlockedDirections(int _direction)
   {
      blockedDirections = normalizeMask(_direction);
   }

   /**
    * Returns the bit-mask of active directions for this edge.
    *
    * @return The bit-mask of active directions for this edge.
    */
   public int getAllowedDirections()
   {
      return reverseMask(allowedDirections);
   }

   /**
    * Returns the bit-mask of blocked directions for this edge.
    *
    * @return The bit-mask of blocked directions for this edge.
    */
   public int getBlockedDirections()
   {
      return reverseMask(blockedDirections);
   }

   /**
    * Returns a copy of this <code>RouteParams</code> object.
    */
   public RouteParams copy()
   {
      // copyTo overwrites every field, including spacing.
      RouteParams params = new RouteParams();

      copyTo(params);

      return params;
   }

   /**
    * Copies the values of this params object to the object referenced by the
    * parameter.
    *
    * @param params The target params bject to copy this object values to.
    */
   public void copyTo(RouteParams params)
   {
      // Copies all fields. portCosts is copied element by element, so the target
      // keeps its own array. The edge reference is shared, not duplicated.
      params.distanceWeight = distanceWeight;
      params.directionWeight = directionWeight;
      params.crossingWeight = crossingWeight;

      params.lowerBound = lowerBound;
      params.upperBound = upperBound;
      params.bendWeight = bendWeight;
      params.gapLimit = gapLimit;
      params.spacing = spacing;
      params.offset = offset;
      params.clearance = clearance;
      params.allowedDirections = allowedDirections;
      params.blockedDirections = blockedDirections;
      params.ratioWeight = ratioWeight;
      params.portCount = portCount;
      params.scale = scale;
      params.threshold = threshold;

      for (int i = 0; i < 4; ++i)
      {
         params.portCosts[i][0] = portCosts[i][0];
         params.portCosts[i][1] = portCosts[i][1];
      }

      params.minBendCost = minBendCost;
      params.maxCost = maxCost;

      params.isFixed = isFixed;
      params.spacingMode = spacingMode;
      params.applyOffsets = applyOffsets;

      params.edge = edge;
   }

   /**
    * Merges the default values in this routing parameters with the values in
    * the params.
    *
    * @param params The parameter object used to get default values where local
    *        ones are not specified.
    */
   public void mergeDefaults(RouteParams params)
   {
      // Only fields still at the -1 "unset" value, or a null edge, take values from params. Fields
      // this object already set win. isFixed and spacing are never merged.
      if (distanceWeight == -1)
      {
         distanceWeight = params.distanceWeight;
      }
      if (directionWeight == -1)
      {
         directionWeight = params.directionWeight;
      }
      if (offset == -1)
      {
         offset = params.offset;
      }
      if (crossingWeight == -1)
      {
         crossingWeight = params.crossingWeight;
      }
      if (lowerBound == -1)
      {
         lowerBound = params.lowerBound;
      }
      if (upperBound == -1)
      {
         upperBound = params.upperBound;
      }
      if (bendWeight == -1)
      {
         bendWeight = params.bendWeight;
      }
      if (clearance == -1)
      {
         clearance = params.clearance;
      }
      // The setters always store a value from 0 to 15, so only a mask never set through a setter
      // still equals -1 here.
      if (allowedDirections == -1)
      {
         allowedDirections = params.allowedDirections;
      }
      if (blockedDirections == -1)
      {
         blockedDirections = params.blockedDirections;
      }
      if (gapLimit == -1)
      {
         gapLimit = params.gapLimit;
      }
      if (ratioWeight == -1)
      {
         ratioWeight = params.ratioWeight;
      }

      for (int i = 0; i < 4; ++i)
      {
         for (int j = 0; j < 2; ++ j)
         {
            if (portCosts[i][j] == -1)
            {
               portCosts[i][j] = params.portCosts[i][j];
            }
         }
      }

      if (portCount == -1)
      {
         portCount = params.portCount;
      }

      if (scale == -1)
      {
         scale = params.scale;
      }

      if (threshold == -1)
      {
         threshold = params.threshold;
      }

      if (minBendCost == -1)
      {
         minBendCost = params.minBendCost;
      }
      if (maxCost == -1)
      {
         maxCost = params.maxCost;
      }

      if (edge == null)
      {
         edge = params.edge;
      }
   }

   /**
    * Ctor.
    */
   public RouteParams()
   {
      super();

      // Every tunable starts at -1, meaning "not set", which is the value mergeDefaults looks for.
      // A real value of -1 therefore cannot be kept through a merge.
      distanceWeight = -1;
      directionWeight = -1;
      offset = -1;
      crossingWeight = -1;

      lowerBound = -1;
      upperBound = -1;
      bendWeight = -1;
      gapLimit = -1;

      clearance = -1;
      allowedDirections = -1;
      blockedDirections = -1;
      ratioWeight = -1;
      portCount = -1;
      scale = -1;
      threshold = -1;

      for (int i = 0; i < 4; ++i)
      {
         for (int j = 0; j < 2; ++ j)
         {
            portCosts[i][j] = -1;
         }
      }

      minBendCost = -1;
      maxCost = -1;

      isFixed = false;

      edge = null;
   }

   /**
    * Sets default values for the parameters.
    */
   public void useDefaults()
   {
      distanceWeight = 1.0;
      directionWeight = 3.0;

      bendWeight = 5.0;
      gapLimit = 0.5;

      offset = 0.0;
      crossingWeight = 10.0;

      // The bounds stay at the unset value of -1.
      upperBound = -1;
      lowerBound = -1;
      ratioWeight = 4.0;

      // 15 has all four direction bits set. normalizeMask maps 15 to itself, so the raw assignment
      // needs no conversion.
      allowedDirections = 15;
      blockedDirections = 15;

      // Only port cost rows 0 and 1 are given defaults. Rows 2 and 3 keep their previous values.
      portCosts[0][0] = 130.0;
      portCosts[0][1] = 10.0;
      portCosts[1][0] = 5.0;
      portCosts[1][1] = 5.0;

      portCount = 1;
      scale = 1.0;
      threshold = 0.99;

      minBendCost = 3.0;
      maxCost = 1.0;

      edge = null;
   }

   /**
    * Computes the cost for a particular path.
    *
    * @param actual    The actual path length.
    * @param idealDist The straight line distance between the two.
    */
   public double computeCost(double actual, double idealDist)
   {
      double result = 0.0;
      double precision = 100.0;

      TSSystem.tsAssert(actual >= 0.0);

      // A penalty applies only when the path is shorter than the ideal distance. Otherwise the
      // cost is 0.
      if (idealDist > actual)
      {
         double ratio = actual / idealDist;
         result += (1.0 - ratio) * bendWeight;
         if (gapLimit > 0.0)
         {
            // Caps the gap term at precision, 100. This is the same test as gapLimit / ratio >
            // 100, and it also avoids dividing by zero when actual is 0. Example: actual 5, ideal
            // 10, bendWeight 5, gapLimit 0.5 gives 2.5 + 0.5 / 0.5 = 3.5.
            if (gapLimit > precision * ratio)
            {
               result += precision;
            }
            else
            {
               result += gapLimit / ratio;
            }
         }
      }

      return result;
   }

   /**
    * Scales the value.
    *
    * @param value The original cost value.
    * @return The final cost value after scaling.
    */
   public double scaleCost(double value)
   {
      return value * scale;
   }

   /**
    * Computes the cost for a particular path.
    *
    * @param actual    The actual path length.
    * @param idealDist The straight line distance between the two.
    */
   public double distanceCost(double actual, double idealDist)
   {
      // Depends only on the actual length. idealDist is not used.
      return actual * distanceWeight;
   }

   /**
    * Computes the cost for a particular path.
    *
    * @param actual    The actual path length.
    * @param idealDist The straight line distance between the two.
    */
   public double ratioCost(double actual, double idealDist)
   {
      double result = 0.0;

      // The checks run in order: a path longer than ideal costs 0, and an ideal of 0 costs 0,
      // before actual 0 is considered. A zero-length path against a positive ideal costs 1E200.
      // Example: actual 4, ideal 6, ratioWeight 4 gives 4 * (1.5 - 1) = 2.
      if (actual > idealDist)
      {
         result = 0;
      }
      else if (idealDist == 0)
      {
         result = 0;
      }
      else if (actual == 0)
      {
         result = 1E200;
      }
      else
      {
         result = ratioWeight * ((idealDist / actual) - 1);
      }

      return result;
   }
}
