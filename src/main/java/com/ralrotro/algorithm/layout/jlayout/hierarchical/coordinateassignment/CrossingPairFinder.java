package com.ralrotro.algorithm.layout.jlayout.hierarchical.coordinateassignment;

/**
 * Lists the pairs of crossing segments between two parallel lines.
 */
public class CrossingPairFinder {

    /**
     * Segment i runs from starts[i] to ends[i]. Every crossing pair is stored as (i, j) with
     * i &lt; j, the first index in firsts and the second in seconds.
     *
     * @return the number of pairs, or -1 if they do not fit into firsts and seconds.
     */
    public int findCrossingPairs(int count, double[] starts, double[] ends, int[] firsts, int[] seconds) {
        int pairs = 0;

        for (int i = 0; i < count; i++) {
            for (int j = i + 1; j < count; j++) {
                if ((starts[i] - starts[j]) * (ends[i] - ends[j]) < 0.0) {
                    if (pairs >= firsts.length || pairs >= seconds.length) {
                        return -1;
                    }
                    firsts[pairs] = i;
                    seconds[pairs] = j;
                    pairs++;
                }
            }
        }

        return pairs;
    }
}
