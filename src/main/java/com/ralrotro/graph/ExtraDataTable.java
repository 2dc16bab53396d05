package com.ralrotro.graph;

import com.ralrotro.util.ObjectList;

/**
 * The extra data records of one graph object.
 */
public class ExtraDataTable
{
    /**
     * The records.
     */
    private ObjectList entries = new ObjectList();


    /**
     * Returns the list of records. Records are added to and removed from
     * this list directly.
     *
     * @return the live list of records.
     */
    public ObjectList getEntries()
    {
        return this.entries;
    }
}
