/*
 * Records, for each row (vertical) or each column of a GridBucket's cells, the smallest and
 * largest cell coordinate on the other axis. start places the first line in grid coordinates, and
 * origin holds the bucket's offset on the other axis. Lines with no cells keep the sentinels
 * 100000 and −100000.
 */
package com.ralrotro.algorithm.layout.jlayout.util;

class Profile {
    
    int origin;
    
    int start;
    
    int length;
    
    int[] minValues;
    
    int[] maxValues;
    
    /**
     * Expects at least one cell, with coordinates inside ±100000.
     */
    Profile(GridBucket bucket, boolean vertical) {
        int hi = -100000;
        int lo = 100000;
        
        for (int i = 0; i < bucket.cellCount; i++) {
            int r = vertical ? bucket.cells[i].row : bucket.cells[i].col;
            if (r > hi)
                hi = r;
            if (r < lo)
                lo = r;
        }
        length = hi - lo + 1;
        start = lo + (vertical ? bucket.gridY : bucket.gridX);
        
        minValues = new int[length];
        maxValues = new int[length];
        
        for (int i = 0; i < length; i++) {
            minValues[i] = 100000;
            maxValues[i] = -100000;
        }
        for (int i = 0; i < bucket.cellCount; i++) {
            int r = (vertical ? bucket.cells[i].row : bucket.cells[i].col) - lo;
            int c = vertical ? bucket.cells[i].col : bucket.cells[i].row;
            
            if (c > maxValues[r])
                maxValues[r] = c;
            if (c < minValues[r])
                minValues[r] = c;
        }
        origin = vertical ? bucket.gridX : bucket.gridY;
    }
    
    void compact() {
        int off = length / 4;
        int len = (length + 1) / 2;
        
        for (int i = 0; i < len; i++) {
            minValues[i] = minValues[i + off];
            maxValues[i] = maxValues[i + off];
        }
        start += off;
        length = len;
    }
}
