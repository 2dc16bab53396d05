package com.ralrotro.algorithm.layout.jlayout.util;

import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSRect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * RectGridIndex maintains a set of rectangles and allows for the efficient 
 * query and intersection checks against rectangles in the contained set.
 * <p>
 * This index maintains the inserted rectangles in a two-dimensional grid.
 * Each rectangle can span more than one grid cell.
 * A query returns all rectangles in the contained set that intersect
 * the passed region.
 * <p>
 * The rectangles passed to the constructor only determine the bounds and
 * cell size of the grid; rectangles are added with insert.
 */
public class RectGridIndex {

    // Bounding box of the rectangles given at construction
    //

    private TSRect bounds;
    
    // The width and height of each sub-region
    //

    private double cellWidth	= 0;
    private double cellHeight	= 0;
    
    // Highest cell index in x and y direction
    //

    private int columnCount;
    private int rowCount;
    
    // The set of rectangles currently in this index
    // 

    private Set rects = new HashSet ();
    
    // Grid of object lists to provide quick rectangle queries
    //

    private Map cells = new HashMap ();
    
    private class CellKey {

        // Column correspond to x direction offset from origin
        // Rows correspond to y direction offset
        //

        private final int column;
        private final int row;
        
        CellKey (int column, int row) {
            this.column = column;
            this.row = row;
        }
        
        /**
         * Hash of the cell position.
         */
        public int hashCode () {
            // Columns never exceed columnCount, so distinct cells inside the grid get distinct
            // hashes.
            return column + row * (RectGridIndex.getColumnCount (RectGridIndex.this) + 1);
        }
        
        /**
         * Compares the cell positions.
         */
        public final boolean equals (Object obj) {
            return (column == ((CellKey)obj).column &&
            		row == ((CellKey)obj).row);
        }

    } // end of CellKey class
    

    
    /**
     * Constructs the index for the bounds of the given rectangles.
     * 
     * @param rects   list of the rectangles
     */
    public RectGridIndex (List rects) {

        double left = Double.MAX_VALUE;
        double right = -Double.MAX_VALUE;
        double bottom = Double.MAX_VALUE;
        double top = -Double.MAX_VALUE;

        for (Iterator iter = rects.iterator (); iter.hasNext (); ) {
            TSConstRect r = (TSConstRect)iter.next ();
            // Cells are as wide and as high as the largest rectangle. A rectangle inside the
            // bounds therefore spans at most two columns and two rows.
            cellWidth = Math.max (cellWidth, r.getWidth ());
            cellHeight = Math.max (cellHeight, r.getHeight ());
            
            left = Math.min (left, r.getLeft ());
            right = Math.max (right, r.getRight ());
            bottom = Math.min (bottom, r.getBottom ());
            top = Math.max (top, r.getTop ());
        }
        // If every rectangle has zero width, the cell size would be zero and columnOf would divide
        // by it, so 1 is used instead. The same applies to height.
        if (cellWidth == 0) {
            cellWidth = 1;
        }
        if (cellHeight == 0) {
            cellHeight = 1;
        }

        // Doubling the cell size keeps the cell index within int range. For example, a span of
        // 1e10 with cell width 1 is doubled to width 8, giving 1.25e9 columns.
        while ((right - left) / cellWidth > Integer.MAX_VALUE) {
            cellWidth *= 2;
        }
        while ((top - bottom) / cellHeight > Integer.MAX_VALUE) {
            cellHeight *= 2;
        }

        // columnCount and rowCount are the highest cell indexes, not counts. For example, a span
        // of 10 with cell width 4 gives columns 0 to 2.
        columnCount = (int)((right - left) / cellWidth);
        rowCount = (int)((top - bottom) / cellHeight);

        this.bounds = new TSRect (left, bottom, right, top);
    }

    
    /**
     * Inserts new TSConstRect object s to rectangle index.
     * Does nothing if it is already contained.
     * 
     * @param s   rectangle to be inserted
     */
    public void insert (TSConstRect s) {

        // A rectangle that is already present is not added to its cells a second time.
        if (rects.contains (s)) {
            return;
        }

        rects.add (s);
        // The covered cells run from the column of the left edge to the column of the right edge,
        // inclusive, and likewise for rows.
        for (int column = columnOf (s.getLeft ()); column <= columnOf (s.getRight ()); column++) {
            for (int row = rowOf (s.getBottom ()); row <= rowOf (s.getTop ()); row++) {
                addToCell (column, row, s);
            }
        }
    }
    
    
    /**
     * Inserts new TSConstRect objects contained in given list to the rectangle index.
     * 
     * @param c   list of rectangles to be inserted
     */
    public void insertAll (List c) {
        Iterator iter = c.iterator ();
        while (iter.hasNext ()) {
            insert ((TSConstRect)iter.next ());
        }
    }

    
    /**
     * Removes the rectangle o from index. The grid cells drop it
     * the next time they are queried.
     * 
     * @param o rectangle to be removed.
     */
    public void remove (TSConstRect o) {
        // Only the set entry is dropped here. The cell lists keep the rectangle until
        // collectFromCell prunes it.
        rects.remove (o);
    }
    
    
    /**
     * Removes a group of rectangles at once. 
     * 
     * @param c list of rectangles to be removed.
     */
    public void removeAll (List c) {
        Iterator iter = c.iterator ();
        while (iter.hasNext ()) {
            remove ((TSConstRect)iter.next ());
        }
    }

    
    /**
     * Queries the rectangle index by given rectangle region.
     * 
     * @param r rectangle to be queried for intersection
     * @return list of intersecting rectangles
     */
    public List query (TSConstRect r) {

        // A Set is used because a rectangle spanning several cells is found once per cell.
        Set result = new HashSet ();
        for (int column = columnOf (r.getLeft ()); column <= columnOf (r.getRight ()); column++) {
            for (int row = rowOf (r.getBottom ()); row <= rowOf (r.getTop ()); row++) {
                collectFromCell (result, column, row, r);
            }
        }
        return (new ArrayList (result));

    }

    
    private int columnOf (double left) {

        // Coordinates outside the bounds are clamped to the border cells, so rectangles and
        // queries beyond the construction bounds land there.
        int column = (int)((left - ((TSConstRect)bounds).getLeft ()) / cellWidth);
        column = Math.max (column, 0);
        column = Math.min (column, columnCount);
        return (column);

    }
    

    private int rowOf (double b) {

        int row = (int)((b - ((TSConstRect)bounds).getBottom ()) / cellHeight);
        row = Math.max (row, 0);
        row = Math.min (row, rowCount);
        return (row);

    }

    
    private void addToCell (int column, int row, TSConstRect r) {

        CellKey key = new CellKey (column, row);
        List c = (List)cells.get (key);

        if (c == null) {
            c = new LinkedList ();
            cells.put (key, c);
        }

        c.add (r);

    }

    
    private void  collectFromCell (Set result, int column, int row, TSConstRect r) {

        CellKey key = new CellKey (column, row);
        List c = (List)cells.get (key);

        if (c != null) {
            for (Iterator iter = c.iterator (); iter.hasNext (); ) {
                TSConstRect nextRect = (TSConstRect)iter.next ();
                // Rectangles removed from the index are dropped from this cell list here, through
                // the iterator.
                if (! rects.contains (nextRect)) {	
                    iter.remove ();
                } else 
                    if (nextRect.intersects (r)) {
                        result.add (nextRect);
                    }
            }
        }

    }
    

    /**
     * Returns the highest cell index in x-direction.
     * 
     * @param rg a RectGridIndex object
     * @return int highest cell index in x-direction
     */
    static int getColumnCount (RectGridIndex rg) {
        // This is the static accessor used by CellKey.hashCode.
        return (rg.columnCount);
    }


}
