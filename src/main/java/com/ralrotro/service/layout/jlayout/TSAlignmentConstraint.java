package com.ralrotro.service.layout.jlayout;

import com.ralrotro.service.layout.TSSingleNodeListLayoutConstraint;

/**
 * Aligns the nodes of its list.
 */
public class TSAlignmentConstraint extends TSSingleNodeListLayoutConstraint
    implements TSHasOrientationConstraint {
    /**
     * How the nodes are aligned.
     */
    private int alignment;

    /**
     * The axis along which the nodes are aligned.
     */
    private int orientation;

    /**
     * Creates a constraint that aligns the nodes added to it.
     *
     * @param alignment   0 to align the centers, 1 or 2 to align one side or the other.
     * @param orientation the axis of the alignment: 0 horizontal, 1 vertical.
     */
    public TSAlignmentConstraint(int alignment, int orientation) {
        this.alignment = alignment;
        this.orientation = orientation;
    }

    /**
     * Returns how the nodes are aligned.
     *
     * @return 0 for the centers, 1 or 2 for one side or the other.
     */
    public int getAlignment() {
        return alignment;
    }

    /**
     * Returns the axis of the alignment.
     *
     * @return 0 horizontal, 1 vertical.
     */
    public int getOrientation() {
        return orientation;
    }
}
