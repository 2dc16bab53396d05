package com.ralrotro.graph;

/**
 * An object that carries a table of extra data records, which algorithms
 * attach to it.
 */
public interface ExtraDataOwner
{
    /**
     * Returns the extra data table, creating it if needed.
     *
     * @return the extra data table.
     */
    public ExtraDataTable getExtraTable();


    /**
     * Returns the extra data table if it was created.
     *
     * @return the extra data table, or null.
     */
    public ExtraDataTable getExtraTableOrNull();
}
