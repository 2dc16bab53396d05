package com.ralrotro.algorithm.layout.jlayout.hierarchical.coordinateassignment;

import com.ralrotro.algorithm.layout.jlayout.algorithms.LayoutAlgorithm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Places the self-loops of a node. Each loop leaves the node at its two ends and turns at one
 * position beside the node; that position is chosen within the allowed range so that the loop
 * crosses as few of the edges passing beside the node as possible. Among equally good positions
 * the one nearest to the middle of the loop's ends wins.
 */
public class CrossingSolver extends LayoutAlgorithm {

    protected void run() {
        CrossingInput input = (CrossingInput) getContext();
        CrossingResult result = new CrossingResult();
        Map values = result.getValues();
        double low = input.getLow();
        double high = input.getHigh();

        // Candidate positions: the range ends and the midpoints between the bends passing by.
        List bends = new ArrayList();
        for (Iterator it = input.getRight().iterator(); it.hasNext();) {
            double bend = ((double[]) it.next())[1];
            if (bend > low && bend < high) {
                bends.add(new Double(bend));
            }
        }
        Collections.sort(bends);

        List candidates = new ArrayList();
        candidates.add(new Double(low));
        candidates.add(new Double(high));
        double previous = low;
        for (Iterator it = bends.iterator(); it.hasNext();) {
            double bend = ((Double) it.next()).doubleValue();
            candidates.add(new Double((previous + bend) / 2.0));
            previous = bend;
        }
        candidates.add(new Double((previous + high) / 2.0));

        for (Iterator it = input.getLeft().iterator(); it.hasNext();) {
            double[] loop = (double[]) it.next();
            double middle = Math.min(Math.max((loop[0] + loop[1]) / 2.0, low), high);
            candidates.add(new Double(middle));

            double best = middle;
            int bestCrossings = Integer.MAX_VALUE;
            for (Iterator c = candidates.iterator(); c.hasNext();) {
                double value = ((Double) c.next()).doubleValue();
                int crossings = countCrossings(loop, value, input.getRight());
                if (crossings < bestCrossings
                    || (crossings == bestCrossings && Math.abs(value - middle) < Math.abs(best - middle))) {
                    best = value;
                    bestCrossings = crossings;
                }
            }
            candidates.remove(candidates.size() - 1);

            values.put(loop, new Double(best));
        }

        setResult(result);
    }

    /**
     * Crossings of the two legs of a loop turning at value with the passing edges.
     */
    private int countCrossings(double[] loop, double value, List edges) {
        int crossings = 0;

        for (Iterator it = edges.iterator(); it.hasNext();) {
            double[] edge = (double[]) it.next();
            if ((loop[0] - edge[0]) * (value - edge[1]) < 0.0) {
                crossings++;
            }
            if ((loop[1] - edge[0]) * (value - edge[1]) < 0.0) {
                crossings++;
            }
        }

        return crossings;
    }
}
