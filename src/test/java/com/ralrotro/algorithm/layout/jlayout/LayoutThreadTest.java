/*
 * Runs a layout in a TSLayoutThread through a TSLayoutServer. The server's graph-manager
 * globalLayout builds the same input, context and GraphManagerLayout as the layout jobs do, with
 * style 6 on the main graph. Its context subclass overrides getConstraintManager to cancel the
 * current thread's progress when cancel is set, so the cancel lands once the engine has started.
 * The test checks that a normal run ends with the progress complete and three stacked nodes
 * separated, while a cancelled run leaves them stacked.
 */
package com.ralrotro.algorithm.layout.jlayout;

import com.ralrotro.algorithm.layout.TSLayoutServer;
import com.ralrotro.algorithm.layout.TSLayoutThread;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.service.ServiceConstraintManager;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.service.layout.jlayout.TSLayoutInputTailor;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * A layout run in a TSLayoutThread reports its progress through the thread, and stops when the
 * progress is cancelled.
 */
public class LayoutThreadTest {
    /**
     * Runs the engine as the layout service does, behind its licence check; optionally cancels
     * the thread's progress once the engine has started.
     */
    static class EngineLayoutServer implements TSLayoutServer {
        /**
         * Read on the layout thread. It is set before start, and Thread.start makes that write
         * visible to the new thread.
         */
        boolean cancel;

        public void globalLayout(TSDGraphManager graphManager) {
            TSServiceInputData input = new TSServiceInputData();
            input.setOption(null, "all:all:none:graphManager", graphManager);
            input.setOption(graphManager.getMainDisplayGraph(), "layout:all:graph:layoutStyle", 6);
            new TSLayoutInputTailor(input).setAsCurrentOperation();
            // The cast in the override works only when the layout runs on a TSLayoutThread.
            ServiceLayoutContext context = new ServiceLayoutContext(input) {
                ServiceConstraintManager getConstraintManager() {
                    if (cancel) {
                        ((TSLayoutThread)Thread.currentThread()).getProgressInstance().cancel();
                    }
                    return super.getConstraintManager();
                }
            };
            GraphManagerLayout layout = new GraphManagerLayout();
            layout.setContext(context);
            layout.execute();
        }

        /**
         * Only the graph-manager globalLayout does any work. The other members are stubs that
         * satisfy the interface.
         */
        public void globalLayout(TSDGraph graph) {
        }

        public void incrementalLayout(TSDGraph graph) {
        }

        public void incrementalLayout(TSDGraphManager graphManager) {
        }

        public String getServerVersion() {
            return "test";
        }

        public String getServerType() {
            return "test";
        }

        public boolean isPureJavaLayout() {
            return true;
        }

        public String getAvailableStyles() {
            return "6";
        }
    }

    /**
     * Each node covers 0..20 on both axes, so all three share one centre and any separation must
     * come from the layout.
     */
    static TSDGraphManager threeNodesOnOneSpot() {
        TSDGraphManager manager = new TSDGraphManager();
        for (int i = 0; i < 3; i++) {
            ((TSDNode)manager.getMainDisplayGraph().addNode()).setLocalBounds(0, 0, 20, 20);
        }
        return manager;
    }

    /**
     * Picks a node by its position in the main graph's nodes() list.
     */
    static TSDNode node(TSDGraphManager manager, int index) {
        return (TSDNode)manager.getMainDisplayGraph().nodes().get(index);
    }

    @Test
    public void layoutEndsWithTheProgressCompleteAndACancelStopsIt() throws Exception {
        TSDGraphManager manager = threeNodesOnOneSpot();
        TSLayoutThread thread = new TSLayoutThread(manager, new EngineLayoutServer(), false);
        thread.start();
        // join waits for the run to finish before the progress and positions are read.
        thread.join();
        assertEquals(1.0, thread.getProgressInstance().getCurrentFraction(), 0.0);
        // Nodes 0 and 1 must end with centres more than 1 unit apart in x.
        assertNotEquals(node(manager, 0).getCenterX(), node(manager, 1).getCenterX(), 1.0);

        TSDGraphManager cancelled = threeNodesOnOneSpot();
        EngineLayoutServer server = new EngineLayoutServer();
        server.cancel = true;
        thread = new TSLayoutThread(cancelled, server, false);
        thread.start();
        thread.join();
        // The cancelled run moved neither node, so their centres stay exactly equal.
        assertEquals(node(cancelled, 0).getCenterX(), node(cancelled, 1).getCenterX(), 0.0);
    }
}
