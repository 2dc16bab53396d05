package com.ralrotro.service.layout.jlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.service.TSConstraint;

import org.junit.Test;

/**
 * cloneWithAttributes gives a constraint of the same kind with the same values.
 */
public class LayoutConstraintCloneTest {
    private static TSConstraint cloneOf(TSConstraint constraint) {
        TSConstraint copy = constraint.cloneWithAttributes();
        assertNotSame(constraint, copy);
        assertSame(constraint.getClass(), copy.getClass());
        return copy;
    }

    @Test
    public void alignmentKeepsAlignmentAndOrientation() {
        TSAlignmentConstraint copy = (TSAlignmentConstraint) cloneOf(new TSAlignmentConstraint(2, 1));
        assertEquals(2, copy.getAlignment());
        assertEquals(1, copy.getOrientation());
    }

    @Test
    public void separationKeepsStyleDirectionAndSpacing() {
        TSSeparationConstraint separation = new TSSeparationConstraint(4, Integer.MAX_VALUE, 3);
        separation.setSpacing(40.0);
        TSSeparationConstraint copy = (TSSeparationConstraint) cloneOf(separation);
        assertEquals(4, copy.getStyle());
        assertEquals(3, copy.getDirection());
        assertEquals(40.0, copy.getSpacing(), 0.0);
    }

    @Test
    public void sequenceKeepsDirectionAndSpacing() {
        TSSequenceConstraint copy = (TSSequenceConstraint) cloneOf(new TSSequenceConstraint(2, 15.0));
        assertEquals(2, copy.getDirection());
        assertEquals(15.0, copy.getSpacing(), 0.0);
    }

    @Test
    public void withinRangeKeepsDistanceAndOrientation() {
        TSWithinRangeConstraint copy = (TSWithinRangeConstraint) cloneOf(new TSWithinRangeConstraint(30.0, 1));
        assertEquals(30.0, copy.getDistance(), 0.0);
        assertEquals(1, copy.getOrientation());
    }

    @Test
    public void exactLocationKeepsPoint() {
        TSExactLocationConstraint copy = (TSExactLocationConstraint) cloneOf(new TSExactLocationConstraint(10.0, -5.0));
        assertEquals(10.0, copy.getX(), 0.0);
        assertEquals(-5.0, copy.getY(), 0.0);
    }

    @Test
    public void groupKeepsKind() {
        cloneOf(new TSGroupConstraint());
    }

    @Test
    public void nodeViaDropsEdgeAndNodes() {
        TSNodeViaConstraint via = new TSNodeViaConstraint();
        via.setEdge(new TSDEdge());
        via.addNode(new TSDNode());
        TSNodeViaConstraint copy = (TSNodeViaConstraint) cloneOf(via);
        assertNull(copy.getEdge());
        assertTrue(copy.getNodeList().isEmpty());
    }
}
