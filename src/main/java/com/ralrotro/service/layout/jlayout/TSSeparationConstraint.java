package com.ralrotro.service.layout.jlayout;

import com.ralrotro.service.layout.TSTwoNodeListsLayoutConstraint;

/**
 * Places every node of the second list after every node of the first, in a direction and at
 * least a spacing apart.
 */
public class TSSeparationConstraint extends TSTwoNodeListsLayoutConstraint
    implements TSHasDirectionConstraint {
    /**
     * The direction from the first list to the second.
     */
    private int direction;

    /**
     * The least spacing between the two lists.
     */
    private double spacing;

    /**
     * Creates a separation that applies to every layout style, in direction 0 and with no
     * spacing.
     */
    public TSSeparationConstraint() {
    }

    /**
     * Creates a separation in the given direction.
     *
     * @param style     the bit mask of the layout styles it applies to; -1 for all.
     * @param strength  how strongly the separation holds. No layout weighs separations, so it is
     *                  not kept.
     * @param direction the direction from the first list to the second, 0 to 3.
     */
    public TSSeparationConstraint(int style, int strength, int direction) {
        super(style);
        this.direction = direction;
    }

    /**
     * Returns the direction from the first list to the second.
     *
     * @return the direction, 0 to 3.
     */
    public int getDirection() {
        return direction;
    }

    /**
     * Sets the direction from the first list to the second.
     *
     * @param direction the direction, 0 to 3.
     */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Returns the least spacing between the two lists.
     *
     * @return the spacing.
     */
    public double getSpacing() {
        return spacing;
    }

    /**
     * Sets the least spacing between the two lists.
     *
     * @param spacing the spacing.
     */
    public void setSpacing(double spacing) {
        this.spacing = spacing;
    }
}
