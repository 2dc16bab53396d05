package com.ralrotro.service.layout.jlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.service.TSServiceInputData;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * A tailor getter reads the value set under its option name for its owner, and the default when
 * none is set.
 */
public class LayoutInputTailorTest {
    private final TSServiceInputData input = new TSServiceInputData();
    private final TSDGraph graph = new TSDGraph();

    @Test
    public void intOptionReadsSetValueOrDefault() {
        TSHierarchicalLayoutInputTailor tailor = new TSHierarchicalLayoutInputTailor(input, graph);
        assertEquals(3, tailor.getLevelDirection());

        input.setOption(new TSDGraph(), "layout:hierarchical:graph:levelDirection", 0);
        assertEquals(3, tailor.getLevelDirection());

        input.setOption(graph, "layout:hierarchical:graph:levelDirection", 1);
        assertEquals(1, tailor.getLevelDirection());
    }

    @Test
    public void doubleOptionReadsSetValueOrDefault() {
        TSGeneralLayoutInputTailor tailor = new TSGeneralLayoutInputTailor(input, graph);
        assertEquals(40.0, tailor.getComponentConstantSpacing(), 0.0);

        input.setOption(graph, "layout:all:graph:componentConstantSpacing", 55.5);
        assertEquals(55.5, tailor.getComponentConstantSpacing(), 0.0);
    }

    @Test
    public void booleanOptionReadsSetValueOrDefault() {
        TSHierarchicalLayoutInputTailor tailor = new TSHierarchicalLayoutInputTailor(input, graph);
        assertTrue(tailor.getVariableLevelSpacing());

        input.setOption(graph, "layout:hierarchical:graph:variableLevelSpacing", false);
        assertFalse(tailor.getVariableLevelSpacing());
    }

    @Test
    public void objectOptionsReadSetValueOrDefault() {
        TSDNode node = new TSDNode();
        TSSymmetricLayoutInputTailor symmetric = new TSSymmetricLayoutInputTailor(input);
        assertFalse(symmetric.getConstrained(node));

        input.setOption(node, "layout:symmetric:node:constrained", true);
        assertTrue(symmetric.getConstrained(node));
        assertFalse(symmetric.getConstrained(new TSDNode()));
    }

    @Test
    public void listOptionReadsSetValueOrDefault() {
        TSDGraphManager manager = new TSDGraphManager();
        input.setOption(null, "all:all:none:graphManager", manager);
        TSRoutingInputTailor tailor = new TSRoutingInputTailor(input);
        assertTrue(tailor.getEdgeList().isEmpty());

        List edges = Collections.singletonList(new TSDEdge());
        input.setOption(manager, "routing:all:graphManager:edgeList", edges);
        assertSame(edges, tailor.getEdgeList());
    }
}
