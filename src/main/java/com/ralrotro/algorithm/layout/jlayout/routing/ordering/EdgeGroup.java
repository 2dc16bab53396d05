package com.ralrotro.algorithm.layout.jlayout.routing.ordering;

import com.ralrotro.util.TSSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A <code>EdgeGroup</code> object represents a group of
 * <code>SegmentOrderNode</code> objects that are contiguous to each other.
 */
public class EdgeGroup extends OrderNode
{
    // Field used to store the segment orderings in the group.
    private List items;

    /**
     * Constructs an empty group.
     */
    public EdgeGroup()
    {
        super();
        items = new ArrayList(2);
    }

    /**
     * Returns the first node of this group, or null if the group is empty.
     */
    SegmentOrderNode asOrderNode()
    {
        SegmentOrderNode result = null;
        if (items.size() > 0)
        {
            result = (SegmentOrderNode) items.get(0);
        }
        return result;
    }

    /**
     * Returns the list of children contained in this group.
     */
    List getChildren()
    {
        return items;
    }

    /**
     * Returns the starting offset.
     */
    double getStart()
    {
        // Requires a non-empty group: asOrderNode returns null when there are no items, so this
        // call, and the matching calls in getEnd, isLeftmost and isRightmost, would throw.
        return asOrderNode().getStart();
    }

    /**
     * Returns the ending offset.
     */
    double getEnd()
    {
        return asOrderNode().getEnd();
    }

    /**
     * Returns <code>true</code> if this group is leftmost.
     */
    boolean isLeftmost()
    {
        return asOrderNode().isLeftmost();
    }

    /**
     * Returns <code>true</code> if this group is rightmost.
     */
    boolean isRightmost()
    {
        return asOrderNode().isRightmost();
    }

    /**
     * Splits the group according to segments compatibility.
     */
    final List split()
    {
        Iterator iter;
        List newItems = null;
        // Splitting needs at least two items. With fewer, the assertion fires and null is returned
        // instead of a list.
        if (items.size() > 1)
        {
            newItems = new Vector();
            // Sorting with compareSegments puts segments that compare as equal next to each other,
            // so each run of them can be collected in one pass.
            Collections.sort(items, new Comparator()
            {
                public int compare(Object a, Object b)
                {
                    return SegmentOrdering.compareSegments((SegmentOrderNode) a, (SegmentOrderNode) b);
                }
            } );
            iter = items.iterator();
            SegmentOrderNode item = (SegmentOrderNode) iter.next();
            SegmentOrderNode next = null;
            SegmentOrderNode next2;
            int order = 0;
            while (item != null)
            {
                next2 = item;
                if (iter.hasNext())
                {
                    next = (SegmentOrderNode) iter.next();
                }
                else
                {
                    next = null;
                }
                // A run of two or more equal segments becomes one new child group. A segment with
                // no equal neighbour goes into the result on its own. Orders are numbered 0, 1,
                // 2... across groups and single segments in sorted order.
                if (next != null && SegmentOrdering.compareSegments(next2, next) == 0)
                {
                    EdgeGroup group = new EdgeGroup();
                    newItems.add(group);
                    group.setParent(this);
                    group.setOrder(order++);
                    group.addChild(next2);
                    // Consumes the whole run. When the loop ends, next holds the first segment
                    // that differs, or null, and that becomes the next item.
                    while (next != null && SegmentOrdering.compareSegments(next2, next) == 0)
                    {
                        group.addChild(next);
                        if (iter.hasNext())
                        {
                            next = (SegmentOrderNode) iter.next();
                        }
                        else
                        {
                            next = null;
                        }
                    }
                }
                else
                {
                    newItems.add(next2);
                    next2.setOrder(order++);
                }
                item = next;
            }
        }
        else
        {
            TSSystem.tsAssert(false, "empty group???");
        }
        return newItems;
    }

    /**
     * Clears the list of items contained in this group.
     */
    final void clear()
    {
        items.clear();
    }

    /**
     * Orders the segments contained in this group.
     */
    final List orderItems()
    {
        SegmentOrderNode item = null;
        List newItems = new Vector();
        Iterator iter = items.iterator();
        // The group must not be empty, or this call throws NoSuchElementException.
        item = (SegmentOrderNode) iter.next();
        while (iter.hasNext())
        {
            SegmentOrderNode node = (SegmentOrderNode) iter.next();
            // Each time compareBySpan returns 1, the later node replaces item. Its orientation
            // then decides which way the orders are numbered.
            int diff = SegmentOrdering.compareBySpan(item, node);
            if (diff == 1)
            {
                item = node;
            }
        }
        Collections.sort(items, new Comparator()
        {
            public int compare(Object a, Object b)
            {
                return SegmentOrdering.compareBySpan((SegmentOrderNode) a, (SegmentOrderNode) b);
            }
        } );
        // If isFlipped differs from the segment's validity, orders count up from 0 (three items
        // get 0, 1, 2). Otherwise they count down from the size (3, 2, 1).
        boolean decreasing = (item.isFlipped() != item.getSegment().isIncreasing());
        int order = 0;
        if (!decreasing)
        {
            order = items.size();
        }
        iter = items.iterator();
        while (iter.hasNext())
        {
            SegmentOrderNode node = (SegmentOrderNode) iter.next();
            node.setParent(this);
            node.setOrder(order);
            newItems.add(node);
            if (decreasing)
            {
                order++;
            }
            else
            {
                order--;
            }
        }
        // The nodes now belong only to the returned list, and this group is left empty.
        items.clear();
        return newItems;
    }

    /**
     * Adds an order node to this group.
     */
    void addChild(OrderNode node)
    {
        items.add(node);
        node.setParent(this);
        // Integer.MIN_VALUE marks the order as not yet assigned. split and orderItems overwrite
        // it.
        node.setOrder(Integer.MIN_VALUE);
    }

    /**
     * Adds a set of order nodes to the list of items contained in this group.
     */
    void addItems(List items)
    {
        // A null list adds nothing.
        if (items != null)
        {
            Iterator it = items.iterator();
            while (it.hasNext())
            {
                addChild((OrderNode) it.next());
            }
        }
    }

    /**
     * Returns <code>true</code> if this node represents a group.
     */
    boolean isGroup()
    {
        return true;
    }

    /**
     * Dump internal information about this node on standard output.
     */
    public void dump(boolean newLine)
    {
        System.out.print(" group:: " + getId());
        dumpHeader();
        Iterator iter = items.iterator();
        OrderNode item = null;
        while (iter.hasNext())
        {
            System.out.print("\t\t");
            item = (OrderNode) iter.next();
            item.dump(true);
        }
        if (newLine)
        {
            System.out.println("");
        }
    }

    /**
     * Checks the valildity of this group.
     */
    public boolean isValid()
    {
        boolean valid = getChildren().size() > 0;
        if (valid)
        {
            Iterator iter = items.iterator();
            OrderNode item = null;
            SegmentOrderNode node = asOrderNode();
            while (valid && iter.hasNext())
            {
                item = (OrderNode) iter.next();
                // Every child must be either a nested group, which is checked recursively, or a
                // segment whose parent is this group and which compares equal to the first child.
                valid = ((node.compareSegments(item.asOrderNode()) == 0 && item.getParent() == this && item.isSegment()) || item.isGroup());
                if (valid)
                {
                    valid = item.isValid();
                }
            }
        }
        return valid;
    }
}
