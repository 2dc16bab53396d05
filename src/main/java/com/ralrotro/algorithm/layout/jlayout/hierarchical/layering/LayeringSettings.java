package com.ralrotro.algorithm.layout.jlayout.hierarchical.layering;

import com.ralrotro.algorithm.layout.jlayout.hierarchical.LayoutState;

/**
 * This is the settings class for <tt>ConstrainedLayering</tt>.
 */
public class LayeringSettings extends LayoutState {

    /**
     * The orientation used for the layering algorithm.
     */
    private int orientation;

    /**
     * The level alignment used for the layering algorithm.
     */
    private int mode;

    /**
     * Sets the orientation of the drawing that the layout algorithm
     * will produce.
     *
     * @param orientation The orientation of the drawing.
     */
    public void setOrientation(int orientation) {
        // ConstrainedLayering treats 1 and 3 as vertical and every other value as horizontal.
        this.orientation = orientation;
    }

    /**
     * Gets the currently set orientation of the drawing that the layout algorithm
     * produces.
     */
    int getOrientation() {
        // Package-private, so only classes in this package read it.
        return orientation;
    }

    /**
     * Sets the level alignment for layout.
     *
     * @param levelAlignment The level alignment of the layout.
     */
    public void setLevelAlignment(int levelAlignment) {
        // ConstrainedLayering passes this to the initial layering as its direction.
        mode = levelAlignment;
    }

    /**
     * Gets the level alignment for layout.
     */
    int getLevelAlignment() {
        return mode;
    }
}
