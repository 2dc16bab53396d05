/*
 * Packs GridBucket cell sets without overlap onto a byte occupancy grid around a central origin.
 * place prepares every shape, then places them one at a time by a sort on bounding-box size. Each
 * shape goes to the first free position of a ring search outward from the centre. When nothing
 * fits, the grid grows by 20 cells in each dimension and shapes already placed are stamped again.
 * At the end, positions are made relative to the grid origin.
 */
package com.ralrotro.algorithm.layout.jlayout.util;

import java.util.Random;

public class ShapePlacer {

    GridBucket[] shapes;

    Bounds[] bounds;

    byte[][] grid;

    int originX;

    int originY;

    int gridWidth;

    int gridHeight;

    int index;

    int[] order;

    Random random;

    public void place(GridBucket[] shapes, int n) {
        this.shapes = shapes;
        bounds = new Bounds[n];
        // On the first call the origin is still 0,0 and no shapes are restamped, so this only
        // allocates a 100×100 grid centred at 50,50.
        resizeGrid(100, 100, 0);
        // A fixed seed makes the cell shuffles repeat from run to run.
        random = new Random(1L);
        int i = 0;

        for (i = 0; i < n; i++) {
            prepareShape(i);
        }
        double[] key = new double[n];
        order = new int[n];
        for (i = 0; i < n; i++) {
            // Negated width plus height, so larger shapes get smaller keys.
            key[i] = -(bounds[i].maxX - bounds[i].minX) - (bounds[i].maxY - bounds[i].minY);
        }
        new IndexSorter().sort(n, key, order);
        // index is a field because placeShape passes it to resizeGrid as the number of shapes
        // already placed.
        for (index = 0; index < n; index++) {
            placeShape(order[index]);
        }
        // Positions become offsets from the grid centre, however often the grid grew.
        for (i = 0; i < n; i++) {
            this.shapes[i].gridX -= originX;
            this.shapes[i].gridY -= originY;
        }
    }

    void resizeGrid(int w, int h, int n) {
        grid = new byte[h][];
        for (int i = 0; i < h; i++) {
            grid[i] = new byte[w];
        }
        // Example: growing from 100 to 120 moves the origin from 50 to 60, so each placed shape
        // shifts by 10 and keeps its place relative to the centre before its cells are stamped
        // again.
        int dx = w / 2 - originX;
        int dy = h / 2 - originY;

        originX = w / 2;
        originY = h / 2;
        gridWidth = w;
        gridHeight = h;
        for (int i = 0; i < n; i++) {
            GridBucket s = shapes[order[i]];

            s.gridX += dx;
            s.gridY += dy;
            for (int j = 0; j < s.cellCount; j++) {
                int x = s.cells[j].col + s.gridX;
                int y = s.cells[j].row + s.gridY;

                grid[y][x] = 1;
            }
        }
    }

    /**
     * Accepts only if every cell lies inside the grid and is free; it records the position but
     * leaves marking the cells to placeShape.
     */
    boolean tryPlace(int X, int Y, GridBucket s) {
        for (int j = 0; j < s.cellCount; j++) {
            int x = s.cells[j].col + X;
            int y = s.cells[j].row + Y;
            if ((x < 0) || (y < 0) || (x >= gridWidth) || (y >= gridHeight)) {
                return false;
            }
            if (grid[y][x] != 0) {
                return false;
            }
        }
        s.gridX = X;
        s.gridY = Y;

        return true;
    }

    // Tries the centred position first, then searches outward ring by ring.
    boolean findSlot(int i) {
        GridBucket s = shapes[i];
        // Centres the bounding box on the origin: minX 0 and maxX 4 put X at originX − 2.
        int X = originX - (bounds[i].maxX + bounds[i].minX) / 2;
        int Y = originY - (bounds[i].maxY + bounds[i].minY) / 2;

        if (tryPlace(X, Y, s)) {
            return true;
        }
        for (int r = 1; r < gridWidth / 2; r++) {
            for (int step = -r; step < r; step++) {
                // For radius r, k alternates about each side's middle, so for r = 2 it runs 0, 1,
                // −1, 2, and each value is tried on all four sides of the ring.
                int u = step + r + 1;

                int d = u / 2;
                int k = (step & 0x1) == 1 ? d : -d;
                if (tryPlace(-r + X, -k + Y, s)) {
                    return true;
                }
                if (tryPlace(r + X, k + Y, s)) {
                    return true;
                }
                if (tryPlace(X - k, r + Y, s)) {
                    return true;
                }
                if (tryPlace(k + X, -r + Y, s)) {
                    return true;
                }
            }
        }
        return false;
    }

    void placeShape(int i) {
        GridBucket s = shapes[i];

        // Grows and retries until a slot is found, then stamps the cells.
        while (!findSlot(i)) {
            gridWidth += 20;
            gridHeight += 20;
            resizeGrid(gridWidth, gridHeight, index);
        }

        for (int j = 0; j < s.cellCount; j++) {
            int x = s.cells[j].col + s.gridX;
            int y = s.cells[j].row + s.gridY;

            grid[y][x] = 1;
        }
    }

    void prepareShape(int i) {
        GridBucket s = shapes[i];
        int j;

        for (j = 0; j < s.cellCount; j++) {
            // Fisher–Yates shuffle of the cells using the shared random.
            int k = random.nextInt(s.cellCount - j) + j;

            GridCell c = s.cells[j];
            s.cells[j] = s.cells[k];
            s.cells[k] = c;
        }
        bounds[i] = new Bounds();

        // Maxima start at 0, so they never fall below 0.
        bounds[i].minX = 1000000;
        bounds[i].minY = 1000000;
        bounds[i].maxX = 0;
        bounds[i].maxY = 0;

        s.gridY = 0;
        s.gridX = 0;

        for (j = 0; j < s.cellCount; j++) {
            if (s.cells[j].col < bounds[i].minX) {
                bounds[i].minX = s.cells[j].col;
            }
            if (s.cells[j].row < bounds[i].minY) {
                bounds[i].minY = s.cells[j].row;
            }
            if (s.cells[j].col > bounds[i].maxX) {
                bounds[i].maxX = s.cells[j].col;
            }
            if (s.cells[j].row > bounds[i].maxY) {
                bounds[i].maxY = s.cells[j].row;
            }
        }
    }
}
