package com.ralrotro.algorithm.layout.jlayout.util;

import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSRect;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Handles the removal of node overlaps by placing the rectangles on a grid
 * and then running a constraint layout on the result. This requires
 * "PackingSettings" as its AlgorithmContext.
 *
 */
public class OverlapRemover extends LayoutAlgorithm {

    /**
     * Copied from the settings in run so removeOverlaps can shape its grid cells.
     */
    private double aspectRatio = 1.0;


    protected void run() {
        PackingSettings settings = (PackingSettings) getContext();

        // Expand each rectangle by the padding plus the margin relative to
        // its size
        double padding = settings.getPadding();
        double margin = settings.getMargin();
        aspectRatio = settings.getRatio();

        List rects = settings.getRects();
        List expandedRects = new Vector(rects.size());
        for (Iterator iter = rects.iterator(); iter.hasNext();) {
            TSConstRect rect = (TSRect) iter.next();
            // Each side grows by padding plus margin times that dimension; with padding 1, margin
            // 0.1 and width 20, xpad is 3 and the width becomes 26.
            double xpad = padding + margin * rect.getWidth();
            double ypad = padding + margin * rect.getHeight();
            TSRect expandedRect = new TSRect();
            expandedRect.setBounds(
            rect.getLeft() - xpad,
            rect.getBottom() - ypad, rect.getRight() + xpad,
            rect.getTop() + ypad);
            expandedRects.add(expandedRect);
        }

        // Actually remove overlaps
        removeOverlaps(expandedRects);

        // Run the constraint layout on the expanded rectangles
        PackingConfig config = new PackingConfig();
        // The padding is already folded into the expanded rectangles.
        config.setPadding(0);
        config.setRects(expandedRects);

        LayoutAlgorithm cl = new ConstraintLayout();

        cl.setContext(config);
        cl.execute();
        cl.execute();

        // Copy the results back to the original rectangles; both lists
        // share the same order
        Iterator iter2 = expandedRects.iterator();
        // Only centers are copied back, so original sizes stay. iter2 stays in step because
        // expandedRects was built from rects in the same order. Expansion is symmetric, so both
        // centers matched before layout.
        for (Iterator iter = rects.iterator(); iter.hasNext();) {
            TSRect rect = (TSRect) iter.next();
            TSConstRect expandedRect = (TSRect) iter2.next();
            rect.setCenterX(expandedRect.getCenterX());
            rect.setCenterY(expandedRect.getCenterY());
        }
    }

    /**
     * Removes overlaps from a list of rectangles in place
     *
     * @param rects     A list of TSRect to have the overlaps removed
     */
    private void removeOverlaps(List rects) {
        // Sum up the areas of all the rectangles
        double totalArea = 0;
        // Keeps a zero-width or zero-height rectangle from rounding to zero grid cells.
        double MARGIN = 0.01;
        int n = rects.size();
        for (Iterator iter = rects.iterator(); iter.hasNext();) {
            TSConstRect rect = (TSRect) iter.next();
            totalArea += (rect.getWidth() + MARGIN)
            * (rect.getHeight() + MARGIN);
        }

        // Compute the size of the grid cells from the total area, stretched
        // according to the desired aspect ratio
        double averageSize = Math.sqrt(totalArea / (n * 16));
        // averageSize is the side of a square holding one sixteenth of the mean padded area, so a
        // typical rectangle spans about 4 by 4 cells. stretch keeps the mean of cell width and
        // height at averageSize while height over width equals aspectRatio. Ratio 3 gives stretch
        // 0.5, width 0.5 and height 1.5 times averageSize.
        double stretch = 2.0 / (1.0 + aspectRatio);
        double averageHeight = averageSize * aspectRatio * stretch;
        double averageWidth = averageSize * stretch;

        // Convert the list of rectangles to a list where each element is a
        // grid bucket large enough to hold the rectangle
        GridBucket[] buckets = new GridBucket[n];
        int i = 0;
        for (Iterator iter = rects.iterator(); iter.hasNext();) {
            // Compute rectangle size in grid space
            TSConstRect rect = (TSRect) iter.next();
            // Rounded up so the bucket covers the whole padded rectangle; a partial cell counts as
            // a full one.
            int w = (int) Math.ceil((rect.getWidth() + MARGIN) / averageWidth);
            int h = (int) Math.ceil((rect.getHeight() + MARGIN) / averageHeight);

            // Create a relative offset from the lower left hand corner for
            // every grid cell in the rectangle
            buckets[i] = new GridBucket();
            // Cells are listed row by row as offsets from the bucket's lower-left cell at (0, 0).
            buckets[i].cells = new GridCell[w * h];

            int k = 0;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    buckets[i].cells[k] = new GridCell();
                    buckets[i].cells[k].col = x;
                    buckets[i].cells[k++].row = y;
                }
            }
            buckets[i++].cellCount = k;
        }

        // Now that the list of rectangles is in grid form, apply the shape
        // placing algorithm
        new ShapePlacer().place(buckets, n);

        // Now convert everything back to the rectangles in terms of the
        // original floating point coordinates
        int k = 0;
        for (Iterator iter = rects.iterator(); iter.hasNext();) {
            TSRect bucket = (TSRect) iter.next();
            // gridX and gridY mark the lower-left corner, so half the size is added to reach the
            // center.
            double x = buckets[k].gridX * averageWidth;
            double y = buckets[k].gridY * averageHeight;
            bucket.setCenterX(x + bucket.getWidth() / 2);
            bucket.setCenterY(y + bucket.getHeight() / 2);
            k++;
        }
    }
}
