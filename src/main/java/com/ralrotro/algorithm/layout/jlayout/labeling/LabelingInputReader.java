/*
 * Builds labeling options for one graph from service input data: createSettings binds the graph,
 * then fills per-label attributes for node, edge and connector labels in turn, each pass reading
 * values through its own TSLabelingInputTailor. Labels the tailor reports as fixed are marked
 * ignored, which later makes the label collecting step drop them from the list it lays out.
 */
package com.ralrotro.algorithm.layout.jlayout.labeling;

import com.ralrotro.algorithm.layout.jlayout.LayoutEdgeUtils;
import com.ralrotro.drawing.TSConnectorLabel;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSEdgeLabel;
import com.ralrotro.drawing.TSNodeLabel;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.service.layout.jlayout.TSLabelingInputTailor;

import java.util.Iterator;
import java.util.List;

public class LabelingInputReader
   {
   /**
    * Creates a LabelingOptions object from the given input data and initializes with data specific
    * to the given graph.
    *
    * @param  inputData                    the graph data.
    * @param  graph                        the graph being laid out.
    * @return   the configured labeling settings object.
    */
   public static LabelingOptions createSettings(TSServiceInputData inputData,
                                                TSDGraph graph)
      {
      LabelingOptions settings = new LabelingOptions();
      settings.setGraph(graph);
      // Every label later passed to copyAttributes needs its values stored here, because the
      // store's getters unbox the stored Integer without a default.
      applyNodeInputs(inputData, graph, settings);
      applyEdgeInputs(inputData, graph, settings);
      applyConnectorInputs(inputData, graph, settings);
      return settings;
      }
   
   
   private static void applyNodeInputs( TSServiceInputData inputData,
                                        TSDGraph graph,
                                        LabelingOptions settings)
      {
      TSLabelingInputTailor inputTailor = new TSLabelingInputTailor(inputData);
      // Node labels are stored three values each (orientation, region and location); getNodeRegion
      // and getNodeLocation later reinterpret the stored region and location together with the
      // stored orientation.
      List nodeLabels = graph.buildNodeLabels(0);
      Iterator labelIter = nodeLabels.iterator();
      while (labelIter.hasNext())
         {
         TSNodeLabel nodeLabel = (TSNodeLabel)labelIter.next();
         settings.setNodeOrientation(nodeLabel, inputTailor.getOrientation(nodeLabel));
         settings.setNodeRegion(nodeLabel, inputTailor.getRegion(nodeLabel));
         settings.setNodeLocation(nodeLabel, inputTailor.getLocation(nodeLabel));
         // A false result removes the label from the ignored set, so this call can also clear an
         // earlier ignore mark.
         settings.setIgnored(nodeLabel, inputTailor.getFixed(nodeLabel));
         }
      }


   private static void applyEdgeInputs( TSServiceInputData inputData,
                                        TSDGraph graph,
                                        LabelingOptions settings)
      {
      TSLabelingInputTailor inputTailor = new TSLabelingInputTailor(inputData);
      List edgeLabels = graph.buildEdgeLabels(0);
      // Labels on intergraph edges reachable from this graph are appended to the same list, so
      // they get attributes like the graph's own edge labels.
      List interEdges = LayoutEdgeUtils.getReachableIntergraphEdges(graph);
      Iterator edgeIter = interEdges.iterator();
      while (edgeIter.hasNext())
         {
         TSDEdge edge = (TSDEdge)edgeIter.next();
         edgeLabels.addAll(edge.labels());
         }
      Iterator labelIter = edgeLabels.iterator();
      while (labelIter.hasNext())
         {
         TSEdgeLabel edgeLabel = (TSEdgeLabel)labelIter.next();
         // Edge labels carry only an association and a region; no orientation or location is
         // stored for them.
         settings.setEdgeAssociation(edgeLabel, inputTailor.getAssociation(edgeLabel));
         settings.setEdgeRegion(edgeLabel, inputTailor.getRegion(edgeLabel));
         settings.setIgnored(edgeLabel, inputTailor.getFixed(edgeLabel));
         }
      }


   private static void applyConnectorInputs( TSServiceInputData inputData,
                                             TSDGraph graph,
                                             LabelingOptions settings)
      {
      TSLabelingInputTailor inputTailor = new TSLabelingInputTailor(inputData);
      List connectorLabels = graph.buildConnectorLabels(0);
      Iterator labelIter = connectorLabels.iterator();
      while (labelIter.hasNext())
         {
         TSConnectorLabel connectorLabel = (TSConnectorLabel)labelIter.next();
         // Connector labels store a region only, matching the single value getConnectorRegion
         // reads back.
         settings.setConnectorRegion(connectorLabel, inputTailor.getRegion(connectorLabel));
         settings.setIgnored(connectorLabel, inputTailor.getFixed(connectorLabel));
         }
      }
   }
