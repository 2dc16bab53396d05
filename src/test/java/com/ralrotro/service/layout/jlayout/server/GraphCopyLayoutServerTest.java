/*
 * Checks GraphCopyLayoutServer on a chain a to b to c, with b and c under an alignment constraint.
 * Field initializers and the instance block build the graph, the constraint manager and the input
 * options for each test. The first test runs the server normally for operations 1000 to 1002 and
 * expects errorCode 4, no node output, an unmoved graph and the constraint manager back in the
 * input. The second test uses GrantedServer to go straight to internalRun after marking layout as
 * the current operation. It checks that the originals stay put while output options keyed by the
 * original objects hold centers, sizes, level numbers, constraint fulfilment and a margin.
 */
package com.ralrotro.service.layout.jlayout.server;

import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.service.TSConstraintManager;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.service.TSServiceOutputData;
import com.ralrotro.service.layout.TSLayoutConstraintManager;
import com.ralrotro.service.layout.jlayout.TSAlignmentConstraint;
import com.ralrotro.service.layout.jlayout.TSLayoutInputTailor;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The layout service: its licence checks, and behind them the layout of the copy with the
 * results written as output options keyed by the original objects.
 */
public class GraphCopyLayoutServerTest {
    /**
     * Reaches internalRun with the given data, as run does once every licence check passed.
     */
    static class GrantedServer extends GraphCopyLayoutServer {
        /**
         * Set by runGranted before internalRun and returned by the overridden getters.
         */
        TSServiceInputData input;
        TSServiceOutputData output;

        void runGranted(TSServiceInputData input, TSServiceOutputData output) {
            this.input = input;
            this.output = output;
            internalRun();
        }

        protected TSServiceInputData getInputData() {
            return input;
        }

        protected TSServiceOutputData getOutputData() {
            return output;
        }

        /**
         * Reads the manager back under the same option name the instance block uses.
         */
        protected TSDGraphManager getGraphManager() {
            return (TSDGraphManager)input.getValue(null, "all:all:none:graphManager");
        }

        protected TSConstraintManager getConstraintManager(TSDGraphManager graphManager) {
            return (TSConstraintManager)input.getValue(graphManager, "all:all:graphManager:constraintManager");
        }
    }

    TSDGraphManager manager = new TSDGraphManager();
    TSDGraph graph = manager.getMainDisplayGraph();
    /**
     * Field initializers run in textual order, so manager and graph exist before node is called
     * for a, b and c.
     */
    TSDNode a = node(0, 0);
    TSDNode b = node(0, 0);
    TSDNode c = node(0, 0);
    TSLayoutConstraintManager constraints = new TSLayoutConstraintManager();
    TSAlignmentConstraint alignment = new TSAlignmentConstraint(0, 0);
    TSServiceInputData input = new TSServiceInputData();

    /**
     * Each node is 30 wide and 20 high. All three start at (0, 0), so their center is (15, 10).
     */
    TSDNode node(double x, double y) {
        TSDNode node = (TSDNode)graph.addNode();
        node.setLocalBounds(x, y, x + 30, y + 20);
        return node;
    }

    {
        // Runs after the field initializers above it, so the nodes and the constraint objects
        // already exist.
        graph.addEdge(a, b);
        graph.addEdge(b, c);
        alignment.addNode(b);
        alignment.addNode(c);
        constraints.addConstraint(alignment);
        input.setOption(null, "all:all:none:graphManager", manager);
        input.setOption(manager, "all:all:graphManager:constraintManager", constraints);
        input.setOption(graph, "layout:all:graph:layoutStyle", 1);
    }

    @Test
    public void theLicenceStandInRefusesEveryOperation() {
        // Operations 1000, 1001 and 1002 inclusive, each with a fresh output.
        for (int operation = 1000; operation <= 1002; operation++) {
            input.setOption(null, "all:all:none:operation", operation);
            TSServiceOutputData output = new TSServiceOutputData();

            new GraphCopyLayoutServer().run(input, output);

            assertEquals(4, output.getValueAsInteger(null, "errorCode"));
            assertEquals(null, output.getValue(a, "all:all:node:center"));
            // b's center y is still 10, from its bounds 0..20.
            assertEquals(10.0, b.getCenterY(), 0.0);
            // the constraint manager taken out for the checks is put back
            assertSame(constraints, input.getValue(manager, "all:all:graphManager:constraintManager"));
        }
    }

    @Test
    public void behindTheCheckTheCopyIsLaidOutAndTheResultsAreKeyedByTheOriginals() {
        // Marks layout as the current operation in the input before the run.
        new TSLayoutInputTailor(input).setAsCurrentOperation();
        TSServiceOutputData output = new TSServiceOutputData();

        new GrantedServer().runGranted(input, output);

        // the original graph is not moved: the layout ran on the copy
        assertEquals(15.0, a.getCenterX(), 0.0);
        TSConstPoint pa = (TSConstPoint)output.getValue(a, "all:all:node:center");
        TSConstPoint pb = (TSConstPoint)output.getValue(b, "all:all:node:center");
        TSConstPoint pc = (TSConstPoint)output.getValue(c, "all:all:node:center");
        assertNotNull(output.getValue(a, "all:all:node:size"));
        // edges point down the levels
        assertTrue(pa.getY() > pb.getY() && pb.getY() > pc.getY());
        int levelA = output.getValueAsInteger(a, "layout:hierarchical:node:levelNumber");
        int levelC = output.getValueAsInteger(c, "layout:hierarchical:node:levelNumber");
        // c is two levels past a, one per edge of the chain.
        assertEquals(levelA + 2, levelC);
        assertEquals(Boolean.TRUE, output.getValue(alignment, "layout:all:constraint:fulfilled"));
        assertNotNull(output.getValue(graph, "all:all:graph:topMargin"));
    }
}
