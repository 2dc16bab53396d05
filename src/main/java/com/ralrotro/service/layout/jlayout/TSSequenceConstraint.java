package com.ralrotro.service.layout.jlayout;

import com.ralrotro.service.layout.TSSingleNodeListLayoutConstraint;

/**
 * Places each node of its list after the one before it, in a direction and at least a spacing
 * apart.
 */
public class TSSequenceConstraint extends TSSingleNodeListLayoutConstraint
    implements TSHasDirectionConstraint {
    /**
     * The direction of the sequence.
     */
    private int direction;

    /**
     * The least spacing between consecutive nodes.
     */
    private double spacing;

    /**
     * Creates a constraint that places the nodes added to it in sequence.
     *
     * @param direction the direction of the sequence, 0 to 3.
     * @param spacing   the least spacing between consecutive nodes.
     */
    public TSSequenceConstraint(int direction, double spacing) {
        this.direction = direction;
        this.spacing = spacing;
    }

    /**
     * Returns the direction of the sequence.
     *
     * @return the direction, 0 to 3.
     */
    public int getDirection() {
        return direction;
    }

    /**
     * Returns the least spacing between consecutive nodes.
     *
     * @return the spacing.
     */
    public double getSpacing() {
        return spacing;
    }
}
