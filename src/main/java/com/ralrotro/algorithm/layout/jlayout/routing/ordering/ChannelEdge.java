package com.ralrotro.algorithm.layout.jlayout.routing.ordering;

/**
 * <code>ChannelEdge</code> holds the indices, sides and computed level of an
 * edge ordered by <code>ChannelOrdering</code>.
 */
public class ChannelEdge
{
   /**
    * These fields are package-private and are read and written directly by ChannelOrdering.
    */
   int left;
   int right;
   int sideA;
   int sideB;
   /**
    * Stays 0 until ChannelOrdering runs. After that, negative values mean top-side tracks and
    * positive values mean bottom-side tracks.
    */
   int level;

   /**
    * Constant representing the top of the group.
    */
   public static final int SIDE_TOP = 0;

   /**
    * Constant representing the bottom of the group.
    */
   public static final int SIDE_BOTTOM = 1;

   /**
    * Ctor.
    */
   public ChannelEdge()
   {
      super();
   }

   /**
    * Sets the left index to the specified value.
    *
    * @param val the left index.
    */
   public void setLeft(int val)
   {
      left = val;
   }

   /**
    * Sets the right index to the specified value.
    *
    * @param val the right index.
    */
   public void setRight(int val)
   {
      right = val;
   }

   /**
    * Sets the side A to the specified value.
    *
    * @param val the side A.
    */
   public void setSideA(int val)
   {
      sideA = val;
   }

   /**
    * Sets the side B to the specified value.
    *
    * @param val the side B.
    */
   public void setSideB(int val)
   {
      sideB = val;
   }

   /**
    * Returns the computed level for this edge.
    */
   public int getLevel()
   {
      return level;
   }

   /**
    * Prints internal information on standard output.
    *
    * @param newLine If <code>true</code> a new line is introduced.
    */
   public final void print(boolean newLine)
   {
      System.out.print("channel edge::");
      if (this != null)
      {
         System.out.print(left + " => " + right + "; ");
         System.out.print(" side:: ");
         // Any side value other than SIDE_BOTTOM prints as T.
         if (sideA == ChannelEdge.SIDE_BOTTOM)
         {
            System.out.print("B");
         }
         else
         {
            System.out.print("T");
         }
         if (sideB == ChannelEdge.SIDE_BOTTOM)
         {
            System.out.print("B");
         }
         else
         {
            System.out.print("T");
         }
         System.out.print(" alignment:: ");
         if (sideA == ChannelEdge.SIDE_BOTTOM)
         {
            System.out.print("B");
         }
         else
         {
            System.out.print("T");
         }
         if (sideB == ChannelEdge.SIDE_BOTTOM)
         {
            System.out.print("B");
         }
         else
         {
            System.out.print("T");
         }
         System.out.print(" level:: " + level + ".");
      }
      if (newLine)
      {
         System.out.println("");
      }
   }
}
