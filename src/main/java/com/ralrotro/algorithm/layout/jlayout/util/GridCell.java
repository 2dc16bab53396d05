package com.ralrotro.algorithm.layout.jlayout.util;

/**
 * Offsets within one bucket, counted from zero at its lower-left cell.
 */
class GridCell { // represents 1 cell of a rectangle in grid form
    int row;
    int col;
}
