package com.ralrotro.algorithm.layout.jlayout.routing.ordering;

import com.ralrotro.algorithm.layout.jlayout.algorithms.AlgorithmResult;

import java.util.List;

/**
 * <code>ChannelEdgeList</code> holds the list of <code>ChannelEdge</code>
 * objects ordered by <code>ChannelOrdering</code>.
 *
 * @exclude
 */
public class ChannelEdgeList extends AlgorithmResult
{
   /**
    * Null until setEdges is called. The list reference is stored as given, and ChannelOrdering
    * reads it through getContext.
    */
   private List edges;

   /**
    * Ctor.
    */
   public ChannelEdgeList()
   {
      super();
   }

   /**
    * Setter for edges.
    *
    * @param edges The list of edges.
    */
   public void setEdges(List edges)
   {
      this.edges = edges;
   }

   /**
    * Getter for edges.
    * @return The list of edges.
    */
   public List getEdges()
   {
      return edges;
   }
}
