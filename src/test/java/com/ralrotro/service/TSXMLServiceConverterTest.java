/*
 * Checks TSXMLServiceConverter in both directions using sample-input.xml, read from the working
 * directory. toInputTable parses the XML into a table of ids and objects, builds the drawing
 * manager, graphs, nodes, connectors, labels, edges and constraints, and records options in the
 * TSServiceInputData passed in. The first test looks objects up by id and compares their geometry
 * and option values. The second test parses the same input only to get the id table, sets output
 * options on those objects and on no owner, and has toOutputString write them. It then parses the
 * result with the JDK DOM parser and checks the attributes of each option element in order.
 */
package com.ralrotro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.TSConnector;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSLabel;
import com.ralrotro.drawing.TSPNode;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstSize;
import com.ralrotro.service.layout.TSLayoutConstraintManager;
import com.ralrotro.service.layout.jlayout.TSAlignmentConstraint;
import com.ralrotro.xml.util.TSObjectTable;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The XML wire format: the sample input becomes a graph manager with its options, and output
 * options are written keyed by the ids of the input.
 */
public class TSXMLServiceConverterTest {
    private final TSXMLServiceConverter converter = new TSXMLServiceConverter();

    private static String sampleInput() throws Exception {
        // The path is relative to the working directory, and the bytes are decoded as UTF-8.
        return new String(Files.readAllBytes(Paths.get("sample-input.xml")), StandardCharsets.UTF_8);
    }

    private static void assertPoint(double x, double y, TSConstPoint point) {
        assertEquals(x, point.getX(), 1e-9);
        assertEquals(y, point.getY(), 1e-9);
    }

    @Test
    public void sampleInputBuildsTheGraphManagerAndItsOptions() throws Exception {
        TSServiceInputData data = new TSServiceInputData();
        TSObjectTable table = converter.toInputTable(sampleInput(), data, null);

        TSDGraphManager manager = (TSDGraphManager) table.getObject("gm");
        // The manager is also stored as an option with no owner.
        assertSame(manager, data.getValue(null, "all:all:none:graphManager"));
        TSDGraph main = (TSDGraph) table.getObject("g1");
        assertSame(main, manager.getMainDisplayGraph());
        assertEquals(5, main.numberOfNodes());
        assertEquals(4, main.numberOfEdges());
        // getID is the reverse lookup. The third node of the main graph carries id n3.
        assertEquals("n3", table.getID(main.nodes().get(2)));

        TSDNode n1 = (TSDNode) table.getObject("n1");
        assertPoint(0, 200, n1.getLocalCenter());
        assertEquals(60, n1.getLocalWidth(), 1e-9);
        assertEquals(40, n1.getLocalHeight(), 1e-9);
        TSConnector c1 = (TSConnector) table.getObject("c1");
        assertSame(c1, n1.connectors().get(0));
        // (0, 180) lies on n1's bottom edge: center y 200 minus half of height 40.
        assertPoint(0, 180, c1.getLocalCenter());
        assertSame(table.getObject("l1"), n1.labels().get(0));
        assertPoint(0, 200, ((TSLabel) table.getObject("l1")).getLocalCenter());
        assertEquals(40, ((TSLabel) table.getObject("l1")).getLocalWidth(), 1e-9);

        TSDEdge e1 = (TSDEdge) table.getObject("e1");
        assertSame(n1, e1.getSourceNode());
        assertSame(table.getObject("n2"), e1.getTargetNode());
        assertEquals(1, e1.numberOfPathNodes());
        assertPoint(-100, 200, ((TSPNode) e1.pathNodes().get(0)).getLocalCenter());
        assertPoint(-50, 210, ((TSLabel) e1.labels().get(0)).getLocalCenter());
        assertSame(c1, ((TSDEdge) table.getObject("e2")).getSourceConnector());

        // The graph nested in n3, and the intergraph edge from n4 into it.
        TSDGraph g2 = (TSDGraph) table.getObject("g2");
        // g2 is nested in n3 and owns n6 and the edge e6.
        assertSame(g2, TSNestingManager.getNestedGraph((TSDNode) table.getObject("n3")));
        assertSame(g2, ((TSDNode) table.getObject("n6")).getOwnerGraph());
        assertPoint(-40, 0, ((TSDNode) table.getObject("n6")).getLocalCenter());
        assertSame(g2, ((TSDEdge) table.getObject("e6")).getOwnerGraph());
        TSDEdge e5 = (TSDEdge) table.getObject("e5");
        // e5 runs from n4 in the main graph to n6 in g2, so it is the manager's only intergraph
        // edge.
        assertEquals(Collections.singletonList(e5), manager.intergraphEdges());
        assertSame(table.getObject("n4"), e5.getSourceNode());
        assertSame(table.getObject("n6"), e5.getTargetNode());

        assertEquals(1000, data.getValue(null, "all:all:none:operation"));
        assertEquals(1, data.getValue(main, "layout:all:graph:layoutStyle"));
        // The constraint manager is read from an option owned by the graph manager, not by the
        // main graph.
        TSLayoutConstraintManager constraints = (TSLayoutConstraintManager)
            data.getValue(manager, "all:all:graphManager:constraintManager");
        TSAlignmentConstraint alignment = (TSAlignmentConstraint) table.getObject("k1");
        assertEquals(Collections.singletonList(alignment), constraints.getConstraints());
        assertEquals(1, alignment.getOrientation());
        // The alignment keeps its nodes in the order the input lists them.
        assertEquals(Arrays.asList(table.getObject("n2"), table.getObject("n4")), alignment.getNodeList());
    }

    @Test
    public void outputOptionsAreKeyedByTheInputIds() throws Exception {
        TSObjectTable table = converter.toInputTable(sampleInput(), new TSServiceInputData(), null);
        TSServiceOutputData data = new TSServiceOutputData();
        // With no owner the written option has no owner attribute, so attributes skips it and the
        // expected text starts with the name.
        data.setValue(null, "errorCode", 0);
        data.setValue(table.getObject("n1"), "all:all:node:center", new TSConstPoint(1.5, -2));
        data.setValue(table.getObject("n1"), "all:all:node:size", new TSConstSize(60, 40));
        data.setValue(table.getObject("e1"), "all:all:edge:bendPoints",
            Arrays.asList(new TSConstPoint(3, 4)));
        data.setValue(table.getObject("k1"), "layout:all:constraint:fulfilled", true);
        data.setValue(table.getObject("g1"), "all:all:graph:topMargin", 10.0);

        NodeList options = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(converter.toOutputString(table, data, null)
                .getBytes(StandardCharsets.UTF_8)))
            .getElementsByTagName("option");

        // The options are expected in the order they were set.
        assertEquals(6, options.getLength());
        assertEquals("errorCode int 0", attributes(options.item(0), "owner", "name", "type", "value"));
        // The integer-valued y of -2 is written as -2.0.
        assertEquals("n1 all:all:node:center point 1.5 -2.0",
            attributes(options.item(1), "owner", "name", "type", "x", "y"));
        assertEquals("n1 all:all:node:size size 60.0 40.0",
            attributes(options.item(2), "owner", "name", "type", "width", "height"));
        // A list option has no value attribute; its points are child point elements with x and y
        // attributes.
        assertEquals("e1 all:all:edge:bendPoints list",
            attributes(options.item(3), "owner", "name", "type"));
        assertEquals("3.0 4.0",
            attributes(((Element) options.item(3)).getElementsByTagName("point").item(0), "x", "y"));
        assertEquals("k1 layout:all:constraint:fulfilled boolean true",
            attributes(options.item(4), "owner", "name", "type", "value"));
        assertEquals("g1 all:all:graph:topMargin double 10.0",
            attributes(options.item(5), "owner", "name", "type", "value"));
    }

    /**
     * Returns the given attributes of an element that it has, separated by spaces.
     */
    private static String attributes(org.w3c.dom.Node node, String... names) {
        // Attributes the element lacks are skipped, and a space goes only between present values,
        // so an element with none of them gives an empty string.
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            if (((Element) node).hasAttribute(name)) {
                text.append(text.length() > 0 ? " " : "").append(((Element) node).getAttribute(name));
            }
        }
        return text.toString();
    }
}
