package com.ralrotro.algorithm.layout.jlayout.labeling;

import com.ralrotro.drawing.TSLabel;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;

/**
 * An extension of TSConstRect that keeps track of the label to which it refers,
 * its accumulated displacement and a serial number.
 */
class LabelRect extends TSConstRect {
    private TSLabel label;
    private double displacement;
    private int serial;

    private static int instanceCount = 0;

    /**
     * @param x The horizontal center of the label.
     * @param y The vertical center of the label.
     * @param label The label belonging to this rectangle.
     */
    public LabelRect(final double x, final double y, final TSLabel label) {
        // The given point is the center, and the rectangle takes the label's size, with arguments
        // in the order left, bottom, right, top.
        super(x - label.getWidth() / 2, y - label.getHeight() / 2, x + label.getWidth() / 2, y + label.getHeight() / 2);
        this.label = label;
        displacement = 0;
        serial = instanceCount++;
    }

    /**
     * @param location The center of the label.
     * @param label The label belonging to this rectangle.
     */
    public LabelRect(final TSConstPoint location, final TSLabel label) {
        this(location.getX(), location.getY(), label);
    }

    /**
     * Identity equality with the serial as hash keeps candidates with equal geometry distinct in
     * sets and maps.
     */
    public boolean equals(final Object one) {
        return this == one;
    }

    public int hashCode() {
        return serial;
    }

    double getDisplacement() {
        return displacement;
    }

    void setDisplacement(final double displacement) {
        this.displacement = displacement;
    }

    TSLabel getLabel() {
        return label;
    }

    int getSerial() {
        return serial;
    }

    /**
     * Returns the overlap area as a share of this rectangle's area, from 0 to 1. A 20 by 10
     * candidate overlapped over 10 by 5 gives 0.25, whatever the other rectangle's size.
     */
    double overlapFraction(final TSConstRect two) {
        final TSConstRect overlap = intersection(two);
        double result = 0;

        if (overlap != null) {
            result = overlap.getWidth() * overlap.getHeight() / (getWidth() * getHeight());
        }

        return result;
    }
}
