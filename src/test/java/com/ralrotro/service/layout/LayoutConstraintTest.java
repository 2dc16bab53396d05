package com.ralrotro.service.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralrotro.drawing.TSDGraphManager;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.service.TSConstraint;

import org.junit.Test;

/**
 * cloneWithAttributes keeps a constraint's attributes but not its graph objects.
 */
public class LayoutConstraintTest {
    /** A constraint kind with one attribute of its own. */
    static class Single extends TSSingleNodeLayoutConstraint {
        double x;

        Single(int style) {
            super(style);
        }
    }

    static class NodeList extends TSSingleNodeListLayoutConstraint {
        NodeList(int style) {
            super(style);
        }
    }

    static class TwoLists extends TSTwoNodeListsLayoutConstraint {
        TwoLists(int style) {
            super(style);
        }
    }

    @Test
    public void cloneWithAttributesKeepsAttributesButNotNodes() {
        TSDGraphManager manager = new TSDGraphManager();
        TSDNode a = (TSDNode) manager.getMainDisplayGraph().addNode();
        TSDNode b = (TSDNode) manager.getMainDisplayGraph().addNode();

        Single single = new Single(2);
        single.x = 7.5;
        single.setNode(a);
        Single singleCopy = (Single) single.cloneWithAttributes();
        assertEquals(2, singleCopy.getStyle());
        assertEquals(7.5, singleCopy.x, 0.0);
        assertNull(singleCopy.getNode());
        assertFalse(singleCopy.checkValidity());
        assertSame(a, single.getNode());

        NodeList list = new NodeList(4);
        list.addNode(a);
        list.addNode(b);
        NodeList listCopy = (NodeList) list.cloneWithAttributes();
        assertEquals(4, listCopy.getStyle());
        assertTrue(listCopy.getNodeList().isEmpty());
        listCopy.addNode(b);
        assertEquals(2, list.getNodeList().size());

        TwoLists two = new TwoLists(6);
        two.addNodeToFirstList(a);
        two.addNodeToSecondList(b);
        TSConstraint twoCopy = two.cloneWithAttributes();
        assertEquals(6, ((TwoLists) twoCopy).getStyle());
        assertTrue(((TwoLists) twoCopy).getFirstNodeList().isEmpty());
        assertTrue(((TwoLists) twoCopy).getSecondNodeList().isEmpty());
        assertEquals(1, two.getFirstNodeList().size());
        assertEquals(1, two.getSecondNodeList().size());
    }
}
