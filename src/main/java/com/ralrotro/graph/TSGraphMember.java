package com.ralrotro.graph;

/**
 * The common base of nodes and edges: the graph that holds the object and
 * its extra data table.
 */
public abstract class TSGraphMember extends TSAbstractGraphObject implements ExtraDataOwner
{
    /**
     * The graph that holds this object.
     */
    TSGraph ownerGraph;

    /**
     * The extra data table; created when first asked for.
     */
    private ExtraDataTable extraTable;


    /**
     * Returns the graph that holds this object.
     *
     * @return the owner graph, or null if this object is in no graph.
     */
    public TSGraph getOwnerGraph()
    {
        return this.ownerGraph;
    }


    /**
     * Returns the graph that holds this object.
     *
     * @return the owner graph, or null if this object is in no graph.
     */
    public TSGraphObject getOwner()
    {
        return this.ownerGraph;
    }


    /**
     * Returns the graph manager of the owner graph.
     *
     * @return the graph manager, or null.
     */
    public TSGraphManager getOwnerGraphManager()
    {
        return (this.ownerGraph != null) ? this.ownerGraph.getOwnerGraphManager() : null;
    }


    /**
     * Returns the extra data table, creating it if needed.
     *
     * @return the extra data table.
     */
    public ExtraDataTable getExtraTable()
    {
        if (this.extraTable == null)
        {
            this.extraTable = new ExtraDataTable();
        }

        return this.extraTable;
    }


    /**
     * Returns the extra data table if it was created.
     *
     * @return the extra data table, or null.
     */
    public ExtraDataTable getExtraTableOrNull()
    {
        return this.extraTable;
    }
}
