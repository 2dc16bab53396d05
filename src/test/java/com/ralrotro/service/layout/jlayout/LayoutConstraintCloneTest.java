/*
 * Checks cloneWithAttributes on four jlayout constraint kinds. Each clone keeps attributes such as
 * a coordinate, orientation or spacing, but starts with no node, edge or node lists, while the
 * original keeps its own. The single test attaches the constraints to two standalone TSDNodes,
 * clones each one and inspects both sides.
 */
package com.ralrotro.service.layout.jlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDNode;

import org.junit.Test;

/**
 * cloneWithAttributes gives a constraint of the same kind with the same attributes, but without
 * the graph objects of the original, which keeps them.
 */
public class LayoutConstraintCloneTest {
    @Test
    public void cloneKeepsAttributesButNotGraphObjects() {
        TSDNode a = new TSDNode();
        TSDNode b = new TSDNode();

        TSExactLocationConstraint location = new TSExactLocationConstraint(10.0, -5.0);
        location.setNode(a);
        TSExactLocationConstraint locationCopy = (TSExactLocationConstraint) location.cloneWithAttributes();
        assertEquals(-5.0, locationCopy.getY(), 0.0);
        assertNull(locationCopy.getNode());
        // A clone without a node reports itself as not valid.
        assertFalse(locationCopy.checkValidity());
        assertSame(a, location.getNode());

        TSAlignmentConstraint alignment = new TSAlignmentConstraint(2, 1);
        alignment.addNode(a);
        TSAlignmentConstraint alignmentCopy = (TSAlignmentConstraint) alignment.cloneWithAttributes();
        assertEquals(1, alignmentCopy.getOrientation());
        assertTrue(alignmentCopy.getNodeList().isEmpty());
        // Adding to the clone leaves the original's list at one node, so the two do not share a
        // list.
        alignmentCopy.addNode(b);
        assertEquals(1, alignment.getNodeList().size());

        TSSeparationConstraint separation = new TSSeparationConstraint(4, Integer.MAX_VALUE, 3);
        separation.setSpacing(40.0);
        separation.addNodeToFirstList(a);
        separation.addNodeToSecondList(b);
        TSSeparationConstraint separationCopy = (TSSeparationConstraint) separation.cloneWithAttributes();
        assertEquals(40.0, separationCopy.getSpacing(), 0.0);
        assertTrue(separationCopy.getFirstNodeList().isEmpty());
        assertTrue(separationCopy.getSecondNodeList().isEmpty());
        // The original still holds b after cloning.
        assertEquals(1, separation.getSecondNodeList().size());

        TSNodeViaConstraint via = new TSNodeViaConstraint();
        via.setEdge(new TSDEdge());
        via.addNode(a);
        TSNodeViaConstraint viaCopy = (TSNodeViaConstraint) via.cloneWithAttributes();
        // The edge is dropped from the clone as well as the via nodes.
        assertNull(viaCopy.getEdge());
        assertTrue(viaCopy.getNodeList().isEmpty());
    }
}
