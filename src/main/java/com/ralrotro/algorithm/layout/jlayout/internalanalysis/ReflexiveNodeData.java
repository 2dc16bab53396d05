package com.ralrotro.algorithm.layout.jlayout.internalanalysis;

import com.ralrotro.algorithm.TSAlgorithmData;
import com.ralrotro.graph.TSGraphObject;
import com.ralrotro.graph.TSNode;
import com.ralrotro.util.GraphObjectList;
import com.ralrotro.util.TSSystem;

/**
 * Defines the node data required by navigational algorithms on cluster and
 *  hierarchical graphs, or any graph that contains reflexive edges.
 *
 */
class ReflexiveNodeData extends NodeOwnerData {
    /**
     * copyNode and originalNode both start as the owning node itself.
     */
    TSNode copyNode;
    TSNode originalNode;
    GraphObjectList reflexiveEdges;

    /**
     *  Creates a new node reflexive edge object.
     */
    ReflexiveNodeData(TSNode node, TSAlgorithmData data)
    {
        super(node, data);

        // initialize clears both node links, so they must be assigned after it. Reversing these
        // steps would leave them null.
        initialize();
        copyNode = node;
        originalNode = node;
    }

    /**
     *  Perform initialization.
     */
    private void initialize()
    {
        copyNode = null;
        originalNode = null;
        reflexiveEdges = new GraphObjectList();
    }

    /**
     *  Gets supplementary information about the graph object.
     */
    String describeOwner()
    {
        String copyNodeTagStr = "";
        String originalNodeTagStr = "";

        if(copyNode != null)
        {
            copyNodeTagStr = ((TSGraphObject)copyNode).getTagString();
        }

        if(originalNode != null)
        {
            originalNodeTagStr = ((TSGraphObject)originalNode).getTagString();
        }

        // A null edge list is described as 0 elements rather than failing.
        int nbReflexiveEdges = 0;

        if (reflexiveEdges != null)
            nbReflexiveEdges = reflexiveEdges.size();

        return new
            StringBuffer().append(super.describeOwner()).append(TSSystem.eol).append("\treflexive edge list has ").append(nbReflexiveEdges).append(" elements").append(TSSystem.eol).append("\tcopyNode = ").append(copyNodeTagStr).append(TSSystem.eol).append("\toriginalNode = ").append(originalNodeTagStr).toString();
    }
}
