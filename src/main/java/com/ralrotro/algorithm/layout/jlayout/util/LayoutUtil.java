package com.ralrotro.algorithm.layout.jlayout.util;

import com.ralrotro.complexity.TSNestingManager;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.graph.TSGraph;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 *  Contains utility methods for aiding in layout implementations.
 *
 */
public class LayoutUtil {
    /**
     *  Debugging level. If greater than zero, failed condition checks throw
     *  a RuntimeException.
     */
    private static int debugLevel = 0;

    /**
     *  Checks the condition, using the given message for the exception.
     *
     *@param  condition  True if okay, false otherwise.
     *@param  message    The exception message.
     */
    public static void checkCondition(boolean condition, String message) {
        // Callers evaluate the condition even when checks are off. At the default level of 0,
        // nothing ever throws.
        if (debugLevel > 0) {
            if (!condition) {
                throw new RuntimeException(message);
            }
        }
    }


    /**
     *  Checks a condition.
     *
     *@param  condition  True if condition okay, false otherwise
     */
    public static void checkCondition(boolean condition) {
        if (debugLevel > 0) {
            if (!condition) {
                throw new RuntimeException();
            }
        }
    }


    /**
     *  Gets the debugLevel attribute of the LayoutUtil object
     *
     *@return    The debugLevel
     */
    public static int getDebugLevel() {
        return debugLevel;
    }


    /**
     *  Sets the debugLevel attribute of the LayoutUtil object
     *
     *@param  token  The new debugLevel
     */
    public static void setDebugLevel(int token) {
        // The level is static, so it applies to every caller of this class.
        debugLevel = token;
    }




    /**
     *  Compute cost of laying out the main display graph and its nested
     *  graphs.
     *
     *@param  includeNested  A flag indicating if node and edge geometry
     *      should be added to the cost.
     *@param  mgr            The graph manager.
     *@return                The layout cost.
     */
    public static double computeLayoutCost(TSDGraphManager mgr, boolean includeNested) {
        double alternator = 1.0D;
        double cost = 0.0D;

        List flattenedNested = new Vector();
        TSNestingManager.buildNestedGraphList(mgr.getMainDisplayGraph(), flattenedNested, false);

        // The main graph and the first nested graph both add with sign +1. After that the signs
        // alternate.
        cost += alternator * computeGraphCost(mgr.getMainDisplayGraph(), includeNested);

        for (Iterator i = flattenedNested.iterator(); i.hasNext(); ) {
            TSDGraph currentNested = (TSDGraph)i.next();
            cost += alternator * computeGraphCost(currentNested, includeNested);
            alternator *= -1;
        }
        return cost;
    }


    /**
     *  Compute cost of laying out a graph.
     *
     *@param  g              The graph.
     *@param  includeNested  A flag indicating if node and edge geometry
     *      should be added to the cost.
     *@return                The layout cost.
     */
    public static double computeGraphCost(TSDGraph g, boolean includeNested) {
        double alternator = 1.0D;
        double cost = 0.0D;

        for (Iterator i = ((TSGraph)g).nodes().iterator(); i.hasNext(); ) {
            TSDNode cN = (TSDNode)i.next();
            // For example, in-degree 2 and out-degree 1 give 1 + 1.0 + 0.7 = 2.7. Node signs
            // alternate, so the result depends on iteration order.
            double curCost = 1 + (0.5D * cN.inDegree()) + (0.7D * cN.outDegree());
            if (includeNested) {
                curCost += 0.1D * (cN.getLocalCenterX() + cN.getLocalCenterY() + cN.getLocalWidth() + cN.getLocalHeight());
            }
            cost += alternator * curCost;
            alternator *= -1;
        }
        for (Iterator i = ((TSGraph)g).edges().iterator(); i.hasNext(); ) {
            TSDEdge cE = (TSDEdge)i.next();
            double curCost =
                    (1.1 * cE.getSourceNode().degree()) - (1.3 * cE.getTargetNode().degree()) + (1.7 * cE.bendPoints().size());
            if (includeNested) {
                TSConstRect bounds = cE.getLocalBounds();
                curCost += 0.1 * (bounds.getLeft() + bounds.getRight() + bounds.getBottom() + bounds.getTop());
            }
            // Each edge term is truncated toward zero, so -2.9 adds -2. The multiplier -1.01 makes
            // the magnitude grow: 1, -1.01, 1.0201.
            cost += (int)(alternator * curCost);
            alternator *= -1.01D;
        }
        return cost;
    }
}
