package com.ralrotro.algorithm.layout.jlayout.labeling;

import com.ralrotro.algorithm.layout.jlayout.algorithms.DrawingLayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.drawing.TSLabel;
import com.ralrotro.util.TSSystem;

import java.util.Iterator;

/**
 * Runs labeling in two phases: it first generates a list of candidate positions per label, then
 * places the labels using those lists.
 */
class LabelingRunner extends DrawingLayoutAlgorithm
   {

   /**
    * Executes labeling on this class's underlying graph.
    */
    protected void run()
       {
       // We should only be here for a viewable graph.
       TSSystem.tsAssert(getGraph().isViewable());
       
       // Get the drawing settings.
       LabelingContext context = (LabelingContext)getContext();
       
       // Create the position generator algorithm.
       LayoutAlgorithm positioner = new LabelPositionGenerator();
       positioner.setContext(context);
       positioner.execute();
       // The result maps each label to its list of positions.
       LabelLayoutResult result = (LabelLayoutResult)positioner.getResult();
       
       // Create a labeling context.
       LayoutAlgorithm placer = new LabelPlacer();
       LabelListContext listContext = new LabelListContext();
       listContext.setGraph(context.getGraph());
       listContext.setLabels(context.getLabels());
       listContext.setFixed(context.isFixed());
       // The placer gets a new context, so the attributes and fixed flag are carried over from the
       // incoming context.
       listContext.copyAttributes(context, context.getLabels());
       Iterator labelIter = context.getLabels().iterator();
       while (labelIter.hasNext())
          {
          TSLabel label = (TSLabel)labelIter.next();
          // A label with no entry in the result gets a null position list.
          listContext.putLabelList(label, result.getLabelList(label));
          }
       
       // Place the labels now.
       placer.setContext(listContext);
       placer.execute();
       }
   }
