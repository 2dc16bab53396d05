package com.ralrotro.algorithm.layout.jlayout.util;

/**
 * gridX and gridY locate the lower-left cell; cells hold offsets from it.
 */
class GridBucket { // represents one rectangle in grid form
    int        gridY;
    int        gridX;
    GridCell[] cells;
    int        cellCount;
}
