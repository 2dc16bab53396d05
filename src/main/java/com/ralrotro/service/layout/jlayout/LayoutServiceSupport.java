package com.ralrotro.service.layout.jlayout;

import com.ralrotro.service.TSServiceDescription;
import com.ralrotro.service.TSServiceDescriptor;
import com.ralrotro.service.TSServiceParameterDescription;
import com.ralrotro.service.TSXMLServiceConverter;

import java.util.Collections;

/**
 * Holds the descriptor of the layout service. Its input description gives the default of every
 * layout option: an option that the input data does not hold reads as the value listed here.
 */
public final class LayoutServiceSupport {
    /**
     * The descriptor of the layout service implemented by
     * <code>com.ralrotro.service.layout.jlayout.server.GraphCopyLayoutServer</code>.
     */
    public static final TSServiceDescriptor DEFAULT = new TSServiceDescriptor(
        "com.ralrotro.service.layout.jlayout.server.GraphCopyLayoutServer",
        new TSServiceDescription(
            "Lays out, routes or labels a copy of the input graph manager and returns the "
                + "geometry of its objects.",
            createInputDescription(),
            new TSServiceParameterDescription()),
        new TSXMLServiceConverter());

    private LayoutServiceSupport() {
    }

    /**
     * Lists the input options with their defaults. A constant spacing that the engine halves
     * defaults to twice the value the engine's parameter classes start from, so the halved value
     * is that start value; every other default is the engine's start value.
     */
    private static TSServiceParameterDescription createInputDescription() {
        TSServiceParameterDescription description = new TSServiceParameterDescription();

        // Service-wide options: layout style 1 is the hierarchical style. The operation has no
        // default: the service's licence checks read it without one, so the engine must too.
        description.addParameter("all:all:graphManager:performLabeling", false);
        description.addParameter("layout:all:graph:layoutStyle", 1);
        description.addParameter("layout:all:graphManager:horizontalSpacingBetweenIntergraphEdges", 20.0);
        description.addParameter("layout:all:graphManager:verticalSpacingBetweenIntergraphEdges", 20.0);

        // Components and disconnected nodes (LayoutParameters).
        description.addParameter("layout:all:graph:componentAspectRatio", 1.0);
        description.addParameter("layout:all:graph:componentConstantSpacing", 40.0);
        description.addParameter("layout:all:graph:componentProportionalSpacing", 0.3);
        description.addParameter("layout:all:graph:disconnectedNodeConstantSpacing", 40.0);
        description.addParameter("layout:all:graph:disconnectedNodeProportionalSpacing", 0.1);
        description.addParameter("layout:all:graph:compactComponentsInIncremental", true);
        description.addParameter("layout:all:graph:detectDisconnectedNodes", true);
        description.addParameter("layout:all:graph:detectComponents", true);
        description.addParameter("layout:all:node:embedded", false);
        description.addParameter("layout:all:edge:embedded", false);
        description.addParameter("layout:all:connector:movable", false);

        // Routing (RoutingSettings starts its spacings at 10).
        description.addParameter("routing:all:graphManager:edgeList", Collections.EMPTY_LIST);
        description.addParameter("routing:all:graphManager:fixedPositions", false);
        description.addParameter("routing:all:graphManager:fixedSizes", false);
        description.addParameter("routing:all:node:fixedPosition", false);
        description.addParameter("routing:all:node:fixedSize", false);
        description.addParameter("routing:all:graphManager:horizontalSpacingBetweenEdges", 20.0);
        description.addParameter("routing:all:graphManager:verticalSpacingBetweenEdges", 20.0);
        description.addParameter("routing:all:graphManager:horizontalSpacingBetweenNodes", 20.0);
        description.addParameter("routing:all:graphManager:verticalSpacingBetweenNodes", 20.0);

        // Symmetric layout (SymmetricLayoutInput).
        description.addParameter("layout:symmetric:graph:nodeSpacing", 20.0);
        description.addParameter("layout:symmetric:graph:quality", 1);
        description.addParameter("layout:symmetric:graph:randomSeed", 1);
        description.addParameter("layout:symmetric:node:constrained", false);
        description.addParameter("layout:symmetric:edge:desiredLength", 1.0);

        // Orthogonal layout (OrthogonalLayoutData).
        description.addParameter("layout:orthogonal:graph:horizontalSpacingBetweenNodes", 120.0);
        description.addParameter("layout:orthogonal:graph:verticalSpacingBetweenNodes", 120.0);
        description.addParameter("layout:orthogonal:graph:horizontalSpacingBetweenEdges", 24.0);
        description.addParameter("layout:orthogonal:graph:verticalSpacingBetweenEdges", 24.0);
        description.addParameter("layout:orthogonal:graph:keepNodeSizes", false);
        description.addParameter("layout:orthogonal:graph:aspectRatio", 0.0);
        description.addParameter("layout:orthogonal:graph:strictIncremental", false);
        description.addParameter("layout:orthogonal:graph:quality", 1);
        description.addParameter("layout:orthogonal:graph:useCombLabeling", false);

        // Hierarchical layout (HierarchicalLayoutConfig). It has no start spacing, so the node
        // and edge spacings take the 20 of its factory's comment and no proportional part.
        description.addParameter("layout:hierarchical:graph:orthogonalRouting", false);
        description.addParameter("layout:hierarchical:graph:proportionalHorizontalSpacingBetweenNodes", 0.0);
        description.addParameter("layout:hierarchical:graph:proportionalVerticalSpacingBetweenNodes", 0.0);
        description.addParameter("layout:hierarchical:graph:constantHorizontalSpacingBetweenNodes", 20.0);
        description.addParameter("layout:hierarchical:graph:constantVerticalSpacingBetweenNodes", 20.0);
        description.addParameter("layout:hierarchical:graph:horizontalSpacingBetweenEdges", 20.0);
        description.addParameter("layout:hierarchical:graph:verticalSpacingBetweenEdges", 20.0);
        description.addParameter("layout:hierarchical:graph:edgeSpacing", 20.0);
        description.addParameter("layout:hierarchical:graph:variableLevelSpacing", true);
        description.addParameter("layout:hierarchical:graph:undirected", false);
        description.addParameter("layout:hierarchical:graph:keepNodeSizes", false);
        description.addParameter("layout:hierarchical:graph:levelAlignment", 0);
        description.addParameter("layout:hierarchical:graph:levelDirection", 3);
        description.addParameter("layout:hierarchical:graph:quality", 1);

        return description;
    }
}
