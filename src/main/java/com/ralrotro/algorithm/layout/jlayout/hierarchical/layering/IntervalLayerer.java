package com.ralrotro.algorithm.layout.jlayout.hierarchical.layering;

import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.algorithm.layout.jlayout.hierarchical.NodeIntMap;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSGNode;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstSize;
import com.ralrotro.drawing.geometry.TSPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class assigns layers to the nodes by merging the overlapping extents
 * of the nodes along the layering axis.
 */
class IntervalLayerer extends LayoutAlgorithm {

    /**
     * Nodes to layer, each used both as a TSDNode and as a TSGNode. It must not be null, because
     * run() calls isEmpty() on it.
     */
    private List nodes;

    /**
     * Selects the layering axis and its sign; see getCenter for the mapping.
     */
    private int orientation;

    private int direction;

    protected void run() {
        Map result = null;

        // Extract parameters from context.
        loadParameters();

        // An empty node list must stop here, because the interval and slot steps read the first
        // point and the last slot without checking.
        if (nodes.isEmpty())
        {
            result = new HashMap();
        }
        else
        {
            // Calculate intervals and assign the layers.
            result = buildLayerMap();
        }

        // Set the result.
        NodeIntMap nodeInt = new NodeIntMap();
        // Each node maps to an Integer layer. Layers are numbered from 0 upward along the layering
        // axis, with no gaps.
        nodeInt.setValues(result);
        setResult(nodeInt);
    }

    /*
     * Reads the parameters from the parameter object.
     */
    private void loadParameters() {
        LayeringParams params = (LayeringParams)getContext();

        this.nodes = params.getNodes();
        this.orientation = params.getOrientation();
        this.direction = params.getDirection();
    }

    /*
     * Returns the center of the node. Considers the orientation.
     */
    private double getCenter(TSDNode node) {
        // Orientation 0 yields x, 1 yields y, 2 yields -x, and 3 or any other value yields -y.
        // Layer numbers grow with this value.
        double centerY = -node.getLocalCenterY();

        if (!isHorizontal())
        {
            centerY = -node.getLocalCenterX();
        }

        // Orientations 0 and 1 use the coordinate without inversion.
        if (orientation == 1
            || orientation == 0)
        {
            centerY = -centerY;
        }

        return centerY;
    }

    /*
     * Returns the extent of the node. Considers the orientation.
     */
    private double getExtent(TSDNode node) {
        TSConstSize size = ((TSGNode)node).getLocalSize();
        // Height when measuring along y and width along x. The sign of the orientation does not
        // affect it.
        double extent = size.getHeight();

        if (!isHorizontal())
        {
            extent = size.getWidth();
        }

        return extent;
    }

    /*
     * Converts the direction parameter into a side: 1 for left, 2 for right,
     * 0 for none.
     */
    private int getSide() {
        // Any direction other than 1 or 2 gives side 0, which leaves nodes spanning several slots
        // to the distance tests in assignSlots.
        int side = 0;

        if (direction == 1)
        {
            side = 1;
        }

        else if (direction == 2)
        {
            side = 2;
        }

        // isReversed() is false only for orientations 1 and 2, so the sides are swapped exactly
        // there.
        if (!isReversed())
        {
            // Swap the sides.
            if (side == 1)
            {
                side = 2;
            }
            else if (side == 2)
            {
                side = 1;
            }
        }

        return side;
    }

    /*
     * Returns true if the layering uses the y coordinates of the nodes.
     */
    private boolean isHorizontal() {
        // True for orientations 1, 3 and any value other than 0 and 2.
        return orientation != 0
            && orientation != 2;
    }

    /*
     * Returns true if the sides keep their order for this orientation.
     */
    private boolean isReversed() {
        return orientation != 1
            && orientation != 2;
    }

    /*
     * Assigns layers to the nodes.
     */
    private Map buildLayerMap() {
        return assignSlots(buildIntervals(buildIntervalPoints()));
    }

    /*
     * Builds a sorted list of the node start and end points; the x value of
     * each point is set to the nesting depth after that point.
     */
    private ArrayList buildIntervalPoints() {
        ArrayList points = new ArrayList();
        Iterator nit = nodes.iterator();

        while (nit.hasNext())
        {
            TSDNode node = (TSDNode)nit.next();
            double centerY = getCenter(node);
            double extent = getExtent(node);

            // For now the x value marks the kind of point: 0 for a start, 1 for an end. It is
            // replaced by the depth below.
            points.add(new TSPoint(0, centerY - extent / 2));
            points.add(new TSPoint(1, centerY + extent / 2));
        }

        // Sort the points upwards.
        Collections.sort(points, new Comparator() {
            public int compare(Object o1, Object o2) {
                // Collections.sort is stable, so points at equal coordinates keep insertion order
                // and a node's start stays before its own end, even for a zero extent. sign()
                // keeps fractional differences that an int cast would drop.
                return sign(((TSPoint)o1).getY() - ((TSPoint)o2).getY());
            }
        });

        int interval = 0;

        // Assign intervals.
        Iterator pit = points.iterator();

        while (pit.hasNext())
        {
            TSPoint p = (TSPoint)pit.next();

            // This is tested before the overwrite, and each point is visited once, so a depth of 0
            // written earlier is never taken for a start. Example: extents [0,2] and [1,3] give
            // depths 1, 2, 1, 0.
            if (p.getX() == 0)
            {
                ++interval;
                p.setX(interval);
            }
            else
            {
                --interval;
                p.setX(interval);
            }
        }

        return points;
    }

    /*
     * Builds a list of two-value arrays describing the merged intervals.
     */
    private LinkedList buildIntervals(ArrayList points) {
        // scanner is 1 while looking for the deepest opening before a closing, and -1 while
        // skipping further closings.
        int scanner = 1;
        LinkedList intervals = new LinkedList();

        // Placeholder for the interval being built; every closing adds a new one.
        intervals.add(new double[2]);

        ((double[])intervals.getLast())[0] = ((TSPoint)points.get(0)).getY();

        for (int index = 1;index < points.size(); /* increment */)
        {
            switch (scanner)
            {
                // Not nesting any intervals.
                case 1:
                    // Test for new opening interval.
                    TSConstPoint p_i = (TSPoint)points.get(index);
                    TSConstPoint p_prev = (TSPoint)points.get(index - 1);

                    // Each opening moves the start up, so the start ends as the last opening
                    // before the first closing. Example: depths 1, 2, 1, 0 at y 0, 1, 2, 3 give
                    // one interval [1, 2], the overlap of both extents.
                    if (p_i.getX() > p_prev.getX())
                    {
                        ((double[])intervals.getLast())[0] = p_i.getY();
                    }

                    // Test for closing interval.
                    if (p_i.getX() < p_prev.getX())
                    {
                        scanner = -1;
                        ((double[])intervals.getLast())[1] = p_i.getY();
                        intervals.add(new double[2]);
                    }

                    ++index;

                    break;

                // Nesting at least one interval level.
                case -1:
                    // Wait for closing interval.
                    p_i = (TSPoint)points.get(index);
                    p_prev = (TSPoint)points.get(index - 1);

                    // An opening ends the skip. The index is not advanced, so case 1 records this
                    // same point as the next start.
                    if (p_i.getX() > p_prev.getX())
                    {
                        scanner = 1;
                        continue;
                    }

                    ++index;

                    break;
            }
        }

        // The list always ends with an unfinished placeholder added after the last closing. For a
        // non-empty node list at least one finished interval remains. Example: extents [0,1] and
        // [2,3] give intervals [0,1] and [2,3].
        intervals.removeLast();

        return intervals;
    }

    /*
     * Assigns the layers to the intervals thus filling the slots. Returns
     * a map of nodes and layers.
     */
    private Map assignSlots(LinkedList intervals) {
        ArrayList slots = new ArrayList();
        double totalHeight = 0;

        // Build the slot array and find the total slot height.
        Iterator iit = intervals.iterator();

        while (iit.hasNext())
        {
            double[] interval = (double[])iit.next();
            // Slot layout: [0] bottom, [1] top, [2] index before sorting. Slots created later for
            // nodes keep the center in [0] and 0 in [1].
            double slot[] = new double[3];

            slot[0] = interval[0];
            slot[1] = interval[1];
            slots.add(slot);

            totalHeight += interval[1] - interval[0];
        }

        int slotCount = slots.size();
        // One third of the mean gap between intervals. Example: intervals [1,2] and [5,6] span 5
        // with total length 2, so (5 - 2) / 2 / 3 = 0.5. A single interval gives 0.
        double slotBuffer = (((double[])slots.get(slotCount - 1))[1] - ((double[])slots.get(0))[0] -
            totalHeight) / slotCount / 3;

        // Sort the nodes by the node bottom.
        LinkedList sortedNodes = new LinkedList(nodes);

        // Sorting by bottom keeps slotCursor non-decreasing, so the cursor never has to move back
        // from one node to the next.
        Collections.sort(sortedNodes, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                TSDNode node1 = (TSDNode)arg0;
                TSDNode node2 = (TSDNode)arg1;
                double bottom1 = getCenter(node1) - getExtent(node1) / 2;
                double bottom2 = getCenter(node2) - getExtent(node2) / 2;

                return sign(bottom1 - bottom2);
            }
        });

        Map nodeSlots = new HashMap();

        // Number of slots built from the intervals; added slots come after them.
        int intervalCount = slotCount;

        // Traverse the sorted nodes and assign them to the slots.
        Iterator nit = sortedNodes.iterator();

        int slotCursor = 0;

        while (nit.hasNext())
        {
            TSDNode node = (TSDNode)nit.next();
            double center = getCenter(node);
            double bottom = center - getExtent(node) / 2;
            double top = center + getExtent(node) / 2;
            int containing = -1;
            int nearest = -1;

            // Move the slot cursor along the existing slots and see if we've
            // hit a slot.
            while (slotCursor < intervalCount)
            {
                // Skips interval slots starting below the node's bottom. Added slots are never
                // scanned.
                if (((double[])slots.get(slotCursor))[0] >= bottom)
                {
                    break;
                }

                ++slotCursor;
            }

            // Test subsequent slots for containments.
            int cursor = slotCursor;

            // Slots from slotCursor to cursor - 1 lie wholly inside the node's extent. containing
            // ends as the last of them starting at or below the center, nearest as the first
            // ending at or above it.
            while (cursor < intervalCount)
            {
                if (((double[])slots.get(cursor))[1] > top)
                {
                    break;
                }

                if (((double[])slots.get(cursor))[0] <= center)
                {
                    containing = cursor;
                }

                if (nearest < 0)
                {
                    if (center <= ((double[])slots.get(cursor))[1])
                    {
                        nearest = cursor;
                    }
                }
                ++cursor;
            }

            // Compare the slot bottoms and tops. If the node was not found to
            // reside inside an existing slot, create a new slot.
            int begin = slotCursor, end = cursor - 1;

            // No interval slot fits inside the node, so it gets its own added slot at its center.
            if (begin > end)
            {
                slots.add(new double[3]);

                ((double[])slots.get(slotCount))[0] = center;
                // The new slot takes index slotCount, and slotCount then counts every slot.
                nodeSlots.put(node, new Integer(slotCount++));
            }
            else if (begin == end)
            {
                nodeSlots.put(node, new Integer(slotCursor));
            }
            else
            {
                if (getSide() == 1)
                {
                    // Left-most
                    nodeSlots.put(node, new Integer(begin));
                }
                else if (getSide() == 2)
                {
                    // Right-most
                    nodeSlots.put(node, new Integer(end));
                }

                // Keep the node in the found slot if its center is within
                // the buffer value of the slot border.
                else if (containing > -1 && nearest == -1)
                {
                    // All fitting slots lie below the center. The node joins the highest only if
                    // the center is less than slotBuffer above its top.
                    if (center - ((double[])slots.get(containing))[1] < slotBuffer)
                    {
                        nodeSlots.put(node, new Integer(containing));
                    }
                    else
                    {
                        // Create a new slot.
                        slots.add(new double[3]);

                        ((double[])slots.get(slotCount))[0] = center;
                        nodeSlots.put(node, new Integer(slotCount++));
                    }
                }
                else if (containing == -1 && nearest > -1)
                {
                    // All fitting slots lie above the center. The node joins the lowest only if
                    // its bottom is less than slotBuffer above the center.
                    if (((double[])slots.get(nearest))[0] - center < slotBuffer)
                    {
                        nodeSlots.put(node, new Integer(nearest));
                    }
                    else
                    {
                        // Create a new slot.
                        slots.add(new double[3]);

                        ((double[])slots.get(slotCount))[0] = center;
                        nodeSlots.put(node, new Integer(slotCount++));
                    }
                }

                // Both searches found the same slot.
                else if (containing == nearest)
                {
                    // Here one slot spans the center. Both indices cannot be -1, since each
                    // fitting slot either starts at or below the center or ends above it.
                    nodeSlots.put(node, new Integer(containing));
                }
                else
                {
                    // The node is between two slots.
                    double containingBottom = center
                        - ((double[])slots.get(containing))[1];
                    // Intervals are sorted and non-overlapping, so containing is the slot just
                    // below the center and nearest the one just above. The node joins one only if
                    // exactly that one is strictly within slotBuffer. Otherwise, including exact
                    // ties, it gets a new slot.
                    double containingTop = ((double[])slots.get(nearest))[0]
                        - center;

                    if (containingBottom < slotBuffer && containingTop > slotBuffer)
                    {
                        nodeSlots.put(node, new Integer(containing));
                    }
                    else if (containingBottom > slotBuffer
                        && containingTop < slotBuffer)
                    {
                        nodeSlots.put(node, new Integer(nearest));
                    }
                    else
                    {
                        // Create a new slot.
                        slots.add(new double[3]);

                        ((double[])slots.get(slotCount))[0] = center;
                        nodeSlots.put(node, new Integer(slotCount++));
                    }
                }
            }
        }

        // Remember the original index of each slot.
        for (int i = 0; i < slotCount; ++i)
        {
            ((double[])slots.get(i))[2] = i;
        }

        // Sort the slots upwards.
        Collections.sort(slots, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                double[] s1 = (double[])arg0;
                double[] s2 = (double[])arg1;

                // Added slots fall between the intervals by their centers. Since they come later
                // in the list, an added slot tied with an interval stays after it.
                return sign(s1[0] - s2[0]);
            }
        });

        int[] revertIndices = new int[slotCount];
        int[] flags = new int[slotCount];

        for (int cursor = 0; cursor < slotCount; ++cursor)
        {
            double[] dbl = (double[])slots.get(cursor);

            // Maps each original slot index to its sorted position. [2] holds a small whole
            // number, so rounding only converts it.
            revertIndices[(int)Math.round(dbl[2])] = cursor;
            // -1 marks slots without nodes, which get no layer.
            flags[cursor] = -1;
        }

        // Set values in the flags array according to the slots involved.
        for (nit = sortedNodes.iterator(); nit.hasNext(); /* increment */)
        {
            TSDNode node = (TSDNode)nit.next();

            flags[revertIndices[((Integer)nodeSlots.get(node)).intValue()]] = 1;
        }

        // Now advance through the flags array and set the slot indices.
        // Consecutive added slots share one index.
        int count = -1;

        boolean startNewLayer = true;

        for (int index = 0; index < slotCount; ++index)
        {
            if (flags[index] > -1)
            {
                // Every used interval slot opens its own layer. A run of used added slots with no
                // used interval slot between them shares one. Example: sorted used slots added,
                // added, interval, added give layers 0, 0, 1, 2.
                boolean isInterval = ((double[])slots.get(index))[2] < intervalCount;

                if (isInterval)
                {
                    ++count;
                    flags[index] = count;

                    startNewLayer = true;
                }
                else
                {
                    if (startNewLayer)
                    {
                        ++count;
                        flags[index] = count;

                        startNewLayer = false;
                    }
                    else
                    {
                        flags[index] = count;
                    }
                }
            }
        }

        // Now assign the flags-provided indices to the nodes.
        Iterator it = sortedNodes.iterator();

        while (it.hasNext())
        {
            TSDNode node = (TSDNode)it.next();
            int slotIndex = ((Integer)nodeSlots.get(node)).intValue();

            // nodeSlots still holds original slot indices, hence the revertIndices lookup.
            nodeSlots.put(node, new Integer(flags[revertIndices[slotIndex]]));
        }

        return nodeSlots;
    }

    /*
     * Returns the sign of the value.
     */
    private int sign(double v) {
        // Used by all comparators; returns 0 for equal values and for NaN.
        int sign = 0;

        if (v < 0)
        {
            sign = -1;
        }
        else if (v > 0)
        {
            sign = 1;
        }

        return sign;
    }
}
