package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.algorithm.TSAlgorithmData;
import com.ralrotro.graph.TSGraphMember;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.util.TSSystem;

/**
 * Defines  superclass for objects that  help manage an object's state during
 *  navigational algorithms.
 *
 */
abstract class GraphObjectData
{
    /**
     * Null until a subclass constructor assigns it.
     */
    TSGraphMember owner;
    TSAlgorithmData algorithmData;

    /**
     *  Create a new state object.
     */
    GraphObjectData(TSAlgorithmData data)
    {
        initialize(data);
    }

    /**
     *  Perform initialization.
     */
    private void initialize(TSAlgorithmData data)
    {
        algorithmData = data;
        owner = null;
    }


    /**
     *Returns a string representation of this state object
     *
     */
    public String toString()
    {
        // Wraps describeOwner in the class name and braces, each on its own line.
        return new
            StringBuffer(getClass().getName()).append(TSSystem.eol).append('{').append(TSSystem.eol).append(describeOwner()).append(TSSystem.eol).append('}').toString();
    }

    /**
     *  Gets supplementary information about the graph object.
     */
    String describeOwner()
    {
        // Expects owner to be set. Unlike the subclass fields, it is dereferenced here without a
        // null check.
        return
          new StringBuffer().append("\towner object: ").append(((TSGraphObject) owner).getTagString()).toString();
    }
}
