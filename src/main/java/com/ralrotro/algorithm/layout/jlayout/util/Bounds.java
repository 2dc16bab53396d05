/*
 * Integer bounding box of a shape's cells, filled by ShapePlacer.
 */
package com.ralrotro.algorithm.layout.jlayout.util;

class Bounds {

    int minX;

    int minY;

    int maxX;

    int maxY;
}
