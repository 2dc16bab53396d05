package com.ralrotro.drawing;

import com.ralrotro.graph.TSAbstractGraphObject;

/**
 * A label with a rectangular extent. All labels are such labels.
 */
public abstract class TSRectangularObjectLabel extends TSAbstractGraphObject {

    /**
     * Moves the label to its default place: centered on the point of its
     * owner it is attached to.
     */
    public abstract void ltShiftBounds();
}
