/*
 * Assigns each ChannelEdge in the context's ChannelEdgeList an integer level, negative on the top
 * side and positive on the bottom side. run sorts the edges by their lower end and gives them
 * provisional levels. It then re-sorts them by their upper end, breaking ties with those levels,
 * and assigns the final levels walking back from the highest end. The list keeps its order; only
 * each edge's level changes.
 */
package com.ralrotro.algorithm.layout.jlayout.routing.ordering;

import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * @exclude
 */
public class ChannelOrdering extends LayoutAlgorithm
{
   /**
    * Ctor.
    */
   public ChannelOrdering()
   {
      super();
   }

   protected void run()
   {
      List edges = ((ChannelEdgeList) getContext()).getEdges();

      // The array holds the same edge objects as the list, so levels set here show through the
      // list, while sorting leaves the list order untouched.
      ChannelEdge[] channelEdges = (ChannelEdge[]) edges.toArray(new ChannelEdge[edges.size()]);

      Arrays.sort(channelEdges, new Comparator()
         {
            public int compare(Object a, Object b)
            {
               ChannelEdge ca = (ChannelEdge) a,
                  cb = (ChannelEdge) b;

               int result = 0;

               int minA = Math.min(ca.left, ca.right),
                  minB = Math.min(cb.left, cb.right);

               if (minA < minB)
               {
                  result = -1;
               }
               else if (minA > minB)
               {
                  result = 1;
               }

               return result;
            }
         } );

      // These levels only break ties in the next sort; assignRightLevels overwrites every one of
      // them.
      assignLeftLevels(channelEdges);

      Arrays.sort(channelEdges, new Comparator()
         {
            public int compare(Object a, Object b)
            {
               int result = 0;

               ChannelEdge ca = (ChannelEdge) a,
                  cb = (ChannelEdge) b;

               int maxA = Math.max(ca.left, ca.right),
                  maxB = Math.max(cb.left, cb.right);

               if (maxA < maxB)
               {
                  result = -1;
               }
               else if (maxA > maxB)
               {
                  result = 1;
               }
               else
               {
                  if (ca.level < cb.level)
                  {
                     result = 1;
                  }
                  else if (ca.level > cb.level)
                  {
                     result = -1;
                  }

                  // When the side at this edge's upper end is the top, the tie order is reversed,
                  // so the lower level comes first.
                  if (maxA == ca.right && ca.sideB == ChannelEdge.SIDE_TOP ||
                     maxA == ca.left && ca.sideA == ChannelEdge.SIDE_TOP)
                  {
                     result = -result;
                  }
               }

               return result;
            }
         } );

      assignRightLevels(channelEdges);
   }

   private void assignLeftLevels(ChannelEdge channelEdges[])
   {
      int topLevel = -1;

      int bottomLevel = 1;

      for (int i = 0; i < channelEdges.length; ++i)
      {
         ChannelEdge current = channelEdges[i];

         // The side used is the one at the lower index, and sideB is used when left equals right.
         // In sorted order, top edges get -1, -2, ... and bottom edges get 1, 2, ....
         if (current.left < current.right)
         {
            if (current.sideA == ChannelEdge.SIDE_TOP)
            {
               current.level = topLevel--;
            }
            else
            {
               current.level = bottomLevel++;
            }
         }
         else
         {
            if (current.sideB == ChannelEdge.SIDE_TOP)
            {
               current.level = topLevel--;
            }
            else
            {
               current.level = bottomLevel++;
            }
         }
      }
   }

   private void assignRightLevels(ChannelEdge channelEdges[])
   {
      // Edges whose two sides match get levels beyond any that mixed edges can reach. With 3
      // edges, top-top levels start at -4 and bottom-bottom levels at 4, while mixed edges count
      // from -1 and 1.
      int topLevel = -1,
         topLevelOver = topLevel - channelEdges.length,
         bottomLevel = 1,
         bottomLevelOver = bottomLevel + channelEdges.length;

      // Walking down from the highest upper end, the edges that end furthest along get the levels
      // nearest zero within their class.
      for (int i = channelEdges.length - 1; i >= 0; --i)
      {
         ChannelEdge current = channelEdges[i];

         if (current.sideB == ChannelEdge.SIDE_TOP)
         {
            if (current.sideA == ChannelEdge.SIDE_TOP)
            {
               current.level = topLevelOver--;
            }
            else
            {
               current.level = topLevel--;
            }
         }
         else
         {
            if (current.sideA == ChannelEdge.SIDE_TOP)
            {
               current.level = bottomLevel++;
            }
            else
            {
               current.level = bottomLevelOver++;
            }
         }
      }
   }
   
   public final void print(boolean newLine)
   {
      System.out.print("channel edge list::");
      if (this != null)
      {
         // Prints in the list's original order, showing the levels from the last run.
         List edges = ((ChannelEdgeList) getContext()).getEdges();
         Iterator iter = edges.iterator();
         ChannelEdge connection = null;
         while (iter.hasNext())
         {
            connection = (ChannelEdge) iter.next();
            connection.print(true);
         }
      }
      if (newLine)
      {
         System.out.println();
      }
   }
}
