package com.ralrotro.algorithm.layout.jlayout.labeling;

import com.ralrotro.algorithm.layout.jlayout.algorithms.DrawingLayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSGEdge;
import com.ralrotro.drawing.TSLabel;
import com.ralrotro.util.TSSystem;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Internal class used as a convenience to collect all labels in a graph and
 * send the list to the labeling algorithm.
 */

public class LabelCollectingStep extends DrawingLayoutAlgorithm
   {
   
   private LabelingOptions settings;
   private List labels;
   private Set graphs;
   
   /**
    * Executes labeling.
    */
    protected void run()
       {
       // We should only be here for a viewable graph.
       TSSystem.tsAssert(getGraph().isViewable());
       
       // Get options.
       settings = (LabelingOptions)getContext();
       
       // Build the labels list.
       collectLabels();
       
       // Generate the label positions.
       LayoutAlgorithm runner = new LabelingRunner();
       // The runner gets a fresh context. Attributes are copied only for labels that survived
       // filtering.
       LabelingContext context = new LabelingContext();
       context.setGraph(getGraph());
       // copyAttributes does not carry the fixed flag, so it is set here on its own.
       context.setFixed(settings.isFixed());
       context.setLabels(labels);
       // Every collected label must have an entry in the settings for its kind. A label with no
       // entry fails when its attribute is unboxed.
       context.copyAttributes(settings, labels);
       runner.setContext(context);
       runner.execute();
       
       // Resize and reposition any affected parent groups.
       updateGraphBounds();
       }
    
    /**
     * Builds the labels list before we run.
     */
    private void collectLabels()
       {
       // Determine if any nested graphs are included.
       graphs = new HashSet();
       // The top graph is always processed. The Set keeps a graph that is returned twice from
       // being visited twice.
       graphs.add(getGraph());
       if (settings.isIncludeNested())
          {
          List nestedList = new LinkedList();
          TSNestingManager.buildAllNestedGraphList(getGraph(), nestedList, false);
          graphs.addAll(nestedList);
          }
       
       // Compile the labels.
       labels = new LinkedList();
       // HashSet order is not defined, so the order of labels across graphs can differ between
       // runs.
       Iterator graphIter = graphs.iterator();
       while (graphIter.hasNext())
          {
          TSDGraph graph = (TSDGraph)graphIter.next();
          
          // Add node labels.
          if (settings.isIncludeNodeLabels())
             {
             List nodeLabels = graph.buildNodeLabels(16);
             labels.addAll(nodeLabels);
             }
          
          // Add edge labels.
          if (settings.isIncludeEdgeLabels())
             {
             List edgeLabels = graph.buildEdgeLabels(16);
             labels.addAll(edgeLabels);
             }
          
          // Add connector labels.
          if (settings.isIncludeConnectorLabels())
             {
             List connectorLabels = graph.buildConnectorLabels(16);
             labels.addAll(connectorLabels);
             }
          }
       
       // Add edge labels for visible inter-graph edges.
       if (settings.isIncludeEdgeLabels())
          {
          // Inter-graph edges belong to no single graph's edge list. They are gathered from the
          // manager and kept only when their transform graph was collected.
          List interEdges = ((TSDGraphManager)getGraph()
             .getOwnerGraphManager()).buildViewableIntergraphEdges();
          Iterator edgeIter = interEdges.iterator();
          while (edgeIter.hasNext())
             {
             TSDEdge edge = (TSDEdge)edgeIter.next();
             if (graphs.contains(((TSGEdge)edge).getTransformGraph()))
                {
                labels.addAll(edge.labels());
                }
             }
          }
       
       // Ignore the labels specified by the settings.
       Set ignoredSet = new HashSet(settings.getIgnoredLabels());
       // Filtering runs after collecting, so it also covers inter-graph edge labels. Removing
       // through the iterator avoids ConcurrentModificationException.
       Iterator labelIter = labels.iterator();
       while (labelIter.hasNext())
          {
          TSLabel label = (TSLabel)labelIter.next();
          // A label is dropped if either its per-label flag or the ignored list names it.
          if (settings.isIgnored(label) || ignoredSet.contains(label))
             {
             labelIter.remove();
             }
          }
       }
   
   /**
    * Updates all graph bounds.
    */
   private void updateGraphBounds()
      {
      // Update all graph bounds.
      Iterator graphIter = graphs.iterator();
      // Bounds are updated after placement because moved labels can change the bounds of every
      // graph visited, nested ones included.
      while (graphIter.hasNext())
         {
         TSDGraph graph = (TSDGraph)graphIter.next();
         graph.updateBounds();
         }
      }
   }
