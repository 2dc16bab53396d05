package com.ralrotro.service.layout;

import com.ralrotro.service.TSConstraint;

/**
 * The base class of layout constraints. The style is a bit mask of the layout
 * styles the constraint applies to.
 */
public abstract class TSLayoutConstraint extends TSConstraint {
    /**
     * The bit mask of the layout styles this constraint applies to; -1 sets all bits.
     */
    private int style;

    /**
     * Creates a constraint that applies to every layout style.
     */
    protected TSLayoutConstraint() {
        this(-1);
    }

    /**
     * Creates a constraint that applies to the given layout styles.
     *
     * @param style the bit mask of the layout styles; -1 for all.
     */
    protected TSLayoutConstraint(int style) {
        this.style = style;
    }

    /**
     * Returns the bit mask of the layout styles this constraint applies to.
     *
     * @return the style bit mask.
     */
    public int getStyle() {
        return style;
    }
}
