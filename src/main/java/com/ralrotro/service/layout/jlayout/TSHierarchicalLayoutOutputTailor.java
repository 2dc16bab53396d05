package com.ralrotro.service.layout.jlayout;

import com.ralrotro.drawing.TSDNode;
import com.ralrotro.service.TSServiceOutputData;

/**
 * Writes the results of the hierarchical layout (style 1) to the output data of the layout
 * service, keyed by the nodes.
 */
public class TSHierarchicalLayoutOutputTailor {
    /**
     * The output data to write to.
     */
    private TSServiceOutputData outputData;

    /**
     * Creates a tailor writing to the given output data.
     *
     * @param outputData The output data of the layout service.
     */
    public TSHierarchicalLayoutOutputTailor(TSServiceOutputData outputData) {
        this.outputData = outputData;
    }

    /**
     * Writes the level the layout put the given node on
     * (<code>layout:hierarchical:node:levelNumber</code>).
     *
     * @param node  The node.
     * @param level The index of its level.
     */
    public void setLevelNumber(TSDNode node, int level) {
        outputData.setValue(node, "layout:hierarchical:node:levelNumber", level);
    }
}
