package com.ralrotro.service.layout.jlayout;

import static org.junit.Assert.assertEquals;

import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.service.TSServiceInputData;

import org.junit.Test;

/**
 * A tailor getter reads the value set under its option name for its owner, and the default when
 * none is set.
 */
public class LayoutInputTailorTest {
    private final TSServiceInputData input = new TSServiceInputData();
    private final TSDGraph graph = new TSDGraph();

    @Test
    public void optionReadsValueSetForItsOwnerOrDefault() {
        TSHierarchicalLayoutInputTailor tailor = new TSHierarchicalLayoutInputTailor(input, graph);
        assertEquals(3, tailor.getLevelDirection());

        input.setOption(new TSDGraph(), "layout:hierarchical:graph:levelDirection", 0);
        assertEquals(3, tailor.getLevelDirection());

        input.setOption(graph, "layout:hierarchical:graph:levelDirection", 1);
        assertEquals(1, tailor.getLevelDirection());
    }
}
