package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.algorithm.TSAlgorithmData;
import com.ralrotro.graph.ExtraDataOwner;
import com.ralrotro.graph.ExtraDataTable;
import com.ralrotro.graph.TSEdge;
import com.ralrotro.graph.TSGraph;
import com.ralrotro.graph.TSGraphMember;
import com.ralrotro.graph.TSNode;
import com.ralrotro.util.ObjectList;

import java.util.Iterator;

/**
 * This is the base class for all data classes
 * used by analysis algorithms to store output data.
 */
abstract class AbstractAnalysisData
    extends TSAlgorithmData {

    /**
     * Stores the input graph.
     */
    private TSGraph graph;
    
    /**
     * Stores the debugging options.
     * The object must not be <code>null</code>
     * when the data is released.
     */
    private GraphLayoutAlgorithm debugOptions;
    
    /**
     * Stores the list of subgraphs.
     */
    private ObjectList subgraphs;
    
    /**
     * Constructs an analysis data object.
     */
    protected AbstractAnalysisData() 
    {
        reset();
    } // AbstractAnalysisData()
        
    /**
     * Resets all members to default values.
     */
    private void reset() 
    {
        graph = null;
        debugOptions = null;
        // The subgraph list starts empty rather than null, so release can iterate it without a
        // check.
        subgraphs = new ObjectList();
    } // reset()
    
    /**
     * Creates a coordinate data object for the input node.
     *
     * @param node Node to be used in creating the data.
     * @return Data object, which depends on the algorithm.
     */
    NodeOwnerData createNodeData(TSNode node)
    {
        // Subclasses override this to supply their own data type.
        return null;
    } // createNodeData()
        
    /**
     * Creates a coordinate data object for the input edge.
     *
     * @param edge Edge to be used in creating the data.
     * @return Data object, which depends on the algorithm.
     */
    EdgeData createEdgeData(TSEdge edge)
    {
        return null;
    } // createEdgeData()
        
    /** 
     * Gets the input graph.
     *
     * @return Input graph.
     */
    TSGraph getGraph()
    {
        return graph;
    } // getGraph()
        
    /** 
     * Sets the input graph.
     *
     * @param graph Graph.
     */
    void setGraph(TSGraph graph)
    {
        this.graph = graph;
    } // setGraph()
        
    /**
     * Gets the list of subgraphs.
     *
     * @return List of subgraphs.
     */
    ObjectList getSubgraphs()
    {
        return subgraphs;
    } // getSubgraphs()
        
    /**
     * Gets debugging options.
     *
     * @return Debugging options.
     */
    GraphLayoutAlgorithm getDebugOptions()
    {
        return debugOptions;
    } // getDebugOptions()
        
    /**
     * Sets the debugging options.
     *
     * @param debugOptions Debugging options.
     */
    void setDebugOptions(GraphLayoutAlgorithm debugOptions)
    {
        this.debugOptions = debugOptions;
    } // setDebugOptions()
        
    /**
     * Constructs a data object for the input graph object.
     * The graph object must be a node or an edge.
     * 
     * @param obj Graph object for which the data is constructed.
     * 
     * @return Coordinate data object constructed for the given graph object.
     */
    GraphObjectData getData(ExtraDataOwner obj) 
    {
        // Only nodes and edges get data; any other owner leaves data unset.
        GraphObjectData data = null;

        if (obj instanceof TSNode) 
        {
            data = createNodeData((TSNode)obj);
        } 
        else if (obj instanceof TSEdge) 
        {
            data = createEdgeData((TSEdge)obj);
        } // node or edge

        // remember the graph object that owns the data
        data.owner = (TSGraphMember)obj;

        return data;
    } // getData()
        
    /**
     * Gets the coordinate data object associated with the graph object.
     * If such an object does not exist, a new one is created
     * and registered in the extra table of the graph object.
     * 
     * @param obj Graph object associated with the data.
     * 
     * @return Coordinate data associated with the graph object.
     */
    GraphObjectData getOrCreateData(ExtraDataOwner obj) 
    {
        // New data is appended to the owner's own entry list, so later lookups find it there.
        ObjectList extraData = (ObjectList)obj.getExtraTable().getEntries();
        GraphObjectData data = null;
        GraphObjectData graphData = null;

        // a single entry is checked directly
        if (extraData.size() == 1) 
        {
            graphData = (GraphObjectData)extraData.get(0);

            // A match needs both the same owner and this very data object, so several analysis
            // data objects can attach to one graph object.
            if ((graphData.owner == obj && 
                 graphData.algorithmData == this) ) 
            {
                data = graphData;
            } // the objects match
        } 
        else if (!extraData.isEmpty()) 
        {
            // when more entries exist, iteration is needed
            Iterator i = extraData.iterator();

            while (data == null && i.hasNext()) 
            {
                graphData = (GraphObjectData)i.next();

                if ((graphData.owner == obj && 
                     graphData.algorithmData == this)) 
                {
                    data = graphData;
                } // the objects match
            } // search iteratively
        } // graph data present

        // if there is no data for this object, create new data
        if (data == null) 
        {
            // Data is created lazily on first lookup and registered right away.
            data = getData(obj);
            extraData.add(data);
        } // create new data

        return data;
    } // getOrCreateData()
        
    protected String getAttributeString(
    )
    {
        return "";
    }


    /////////////////////////////////////////////////////////////////////////
    //
    //      Clean Up
    //
    /////////////////////////////////////////////////////////////////////////

    /**
     * Removes the data of this object from the nodes and edges
     * of the given graph.
     */
    private void detachFromGraph(TSGraph theGraph)
    {
        // check if anything to do
        if (theGraph != null)
        {
            // iterate nodes
            for (Iterator i = theGraph.nodes().iterator();
                i.hasNext(); )
            {
                TSNode node = (TSNode)i.next();

                // get the extra data table of the node
                ExtraDataTable list = ( (ExtraDataOwner)node).getExtraTableOrNull();

                // Objects without a table are skipped. The "OrNull" getter avoids creating an
                // empty table just to search it.
                if (list != null)
                {
                    // find the coordinate data list
                    ObjectList dataList = (ObjectList)list.getEntries();

                    // iterate the list to find the coordinate data
                    Iterator j = dataList.iterator();
                    boolean found = false;

                    // The loop ends as soon as an entry is removed, so the iterator is never
                    // advanced after the list changes. Only the first entry owned by this object
                    // is removed.
                    while (found == false && j.hasNext())
                    {
                        GraphObjectData data = (GraphObjectData)j.next();

                        if (data.algorithmData == this)
                        {
                            found = true;

                            dataList.remove(data);
                        } // the objects match
                    } // search iteratively
                }

                // list exists
            } // iterate nodes
        } // check if anything to do

        // check if anything to do
        if (theGraph != null)
        {
            // iterate edges
            for (Iterator i = theGraph.edges().iterator();
                i.hasNext(); )
            {
                TSEdge edge = (TSEdge)i.next();

                // get the extra data table of the edge
                ExtraDataTable list = ( (ExtraDataOwner)edge).getExtraTableOrNull();

                if (list != null)
                {
                    // find the coordinate data list
                    ObjectList dataList = (ObjectList)list.getEntries();

                    // iterate the list to find the coordinate data
                    Iterator j = dataList.iterator();
                    boolean found = false;

                    while (found == false && j.hasNext())
                    {
                        GraphObjectData data = (GraphObjectData)j.next();

                        if (data.algorithmData == this)
                        {
                            found = true;

                            dataList.remove(data);
                        } // the objects match
                    } // search iteratively
                }

                // list exists
            } // iterate edges
        }
    } // detachFromGraph()

    /**
     * This method is invoked when the analysis data is to be garbage collected.
     * Make sure to release resources held by the data.
     *
     * @throws Throwable when the finalization is unsuccessful.
     */
    protected void finalize()
        throws Throwable
    {
        super.finalize();
        // The superclass finalizer runs before release.
        release();
    } // finalize()
        
    /**
     * Releases the data object.
     * Removes it from all the graph objects of the input graph
     * and of the subgraphs to which it is attached.
     */
    public void release()
    {
        if (getDebugOptions().isTraceEnabled())
        {
            System.out.println("Data dies");
        }

        // A null graph is accepted, because detachFromGraph checks for it.
        detachFromGraph(getGraph());

        // Data attached to subgraph objects is removed as well as data on the main graph.
        for (Iterator i = getSubgraphs().iterator();
            i.hasNext(); )
        {
            TSGraph theGraph = (TSGraph)i.next();

            detachFromGraph(theGraph);
        } // detach from all subgraphs
    } // release()
        
} // AbstractAnalysisData
