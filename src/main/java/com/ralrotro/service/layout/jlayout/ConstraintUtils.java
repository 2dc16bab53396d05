package com.ralrotro.service.layout.jlayout;

import com.ralrotro.drawing.TSDNode;
import com.ralrotro.service.TSConstraint;

import java.util.List;

/**
 * Answers questions about constraints.
 */
public final class ConstraintUtils {
    private ConstraintUtils() {
    }

    /**
     * Returns every node the given constraint names. The same nodes as
     * {@link ConstraintMappingUtils#getNodes(TSConstraint)}.
     *
     * @param constraint the constraint.
     * @return a new list of the nodes.
     */
    public static List<TSDNode> getConstrainedNodes(TSConstraint constraint) {
        return ConstraintMappingUtils.getNodes(constraint);
    }
}
