package com.ralrotro.algorithm.layout.jlayout.hierarchical;

import com.ralrotro.algorithm.layout.jlayout.LayoutParameters;
import com.ralrotro.algorithm.layout.jlayout.LayoutParameterLoader;
import com.ralrotro.algorithm.layout.jlayout.SpacingFunction;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.service.ConstraintManager;
import com.ralrotro.service.layout.jlayout.TSHierarchicalLayoutInputTailor;

/**
 * This class creates the parameters of the hierarchical layout algorithm
 * from the settings in the service input data.
 */

public class HierarchicalLayoutFactory {


    ///////////////////////////////////////////////////////////////////////////
    // Public interface
    ///////////////////////////////////////////////////////////////////////////


    /**
     * Creates a {@link LayoutParameters} object for the hierarchical layout
     * algorithm.
     *
     * @param layout  the service input data.
     * @param graph   the graph to layout.
     * @param manager constraints for the layout.
     * @return a properly initialized layout configuration.
     */
    public static LayoutParameters createLayout(TSServiceInputData layout,
                                                TSDGraph graph,
                                                ConstraintManager manager) {
        LayoutParameters layoutConfig;
        HierarchicalLayoutConfig config;
        TSHierarchicalLayoutInputTailor tailor;

        // Get the layout configuration object.
        //
        config = new HierarchicalLayoutConfig(graph, manager);

        // Load common parameters from the input data.
        //
        layoutConfig = config;
        // layoutConfig and config are the same object, so the loader fills the configuration that
        // is returned.
        LayoutParameterLoader.loadParameters(layout, graph, config);

        // Get a layout tailor for the input data.
        //
        tailor = new TSHierarchicalLayoutInputTailor(layout, graph);

        // Constant node and edge spacings are halved and proportional values pass unchanged; for
        // example, a constant horizontal node spacing of 20 becomes 10.
        if (tailor.getOrthogonalRouting()) {
            // Orthogonal routing takes separate horizontal and vertical edge spacings.
            config.setSpacing(new SpacingFunction(
                tailor.getProportionalHorizontalSpacingBetweenNodes(),
                tailor.getProportionalVerticalSpacingBetweenNodes(),
                tailor.getConstantHorizontalSpacingBetweenNodes() / 2.0,
                tailor.getConstantVerticalSpacingBetweenNodes() / 2.0,
                tailor.getHorizontalSpacingBetweenEdges() / 2.0,
                tailor.getVerticalSpacingBetweenEdges() / 2.0));
        } else {
            // Without orthogonal routing, the single edge spacing is used for both directions.
            config.setSpacing(new SpacingFunction(
                tailor.getProportionalHorizontalSpacingBetweenNodes(),
                tailor.getProportionalVerticalSpacingBetweenNodes(),
                tailor.getConstantHorizontalSpacingBetweenNodes() / 2.0,
                tailor.getConstantVerticalSpacingBetweenNodes() / 2.0,
                tailor.getEdgeSpacing() / 2.0,
                tailor.getEdgeSpacing() / 2.0));
        }
        config.setVariableLevelSpacing(tailor.getVariableLevelSpacing());
        // The tailor reports an undirected flag, while the configuration stores a directed flag,
        // so the value is negated.
        config.setDirected(!tailor.getUndirected());
        config.setKeepNodeSizes(tailor.getKeepNodeSizes());
        config.setLevelAlignment(tailor.getLevelAlignment());
        config.setLevelDirection(tailor.getLevelDirection());

        // Set layout options.
        //
        config.setLayoutStyle(tailor.getQuality());
        // Routing mode 1 is used for orthogonal routing, 2 otherwise.
        //
        if (tailor.getOrthogonalRouting()) {
            config.setRoutingMode(1);
        } else {
            config.setRoutingMode(2);
        }

        // This is the same instance as config, returned as the base type.
        return layoutConfig;
    }

}
