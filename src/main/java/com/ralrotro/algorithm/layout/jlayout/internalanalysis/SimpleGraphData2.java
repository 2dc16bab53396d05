package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.graph.TSGraph;

/**
 *  This class contains the input data of a simple graph.
 *
 */

public class SimpleGraphData2 extends GraphData
{
    /**
     *  Create a new simple graph data object.
     */
    public SimpleGraphData2(TSGraph g)
    {
        super(g);

        initialize();
    }

    private void initialize()
    {
    }

    /**
     * Returns an empty attribute string.
     */
    protected String getAttributeString()
    {
        // There are no attributes beyond the graph data, so nothing is added.
        return "";
    }
}
