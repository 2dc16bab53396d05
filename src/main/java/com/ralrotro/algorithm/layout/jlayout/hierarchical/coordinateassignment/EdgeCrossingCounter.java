package com.ralrotro.algorithm.layout.jlayout.hierarchical.coordinateassignment;

/**
 * Counts the crossings among straight segments between two parallel lines.
 */
public class EdgeCrossingCounter {

    /**
     * Segment i runs from starts[i] on the first line to ends[i] on the second. Two segments
     * cross when their order on one line is the reverse of their order on the other; segments
     * sharing an end do not cross. For each segment the number of segments crossing it is written
     * to crossings, so the total number of crossings is half the sum.
     *
     * @param count the number of segments.
     * @param starts the positions on the first line.
     * @param ends the positions on the second line.
     * @param crossings receives the crossing count of each segment.
     */
    public void countCrossings(int count, double[] starts, double[] ends, int[] crossings) {
        for (int i = 0; i < count; i++) {
            crossings[i] = 0;
        }

        for (int i = 0; i < count; i++) {
            for (int j = i + 1; j < count; j++) {
                if ((starts[i] - starts[j]) * (ends[i] - ends[j]) < 0.0) {
                    crossings[i]++;
                    crossings[j]++;
                }
            }
        }
    }
}
