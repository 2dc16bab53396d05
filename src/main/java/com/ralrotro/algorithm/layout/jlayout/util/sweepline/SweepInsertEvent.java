package com.ralrotro.algorithm.layout.jlayout.util.sweepline;

import com.ralrotro.drawing.TSGeometricObject;

/**
 * Raised at an object's start, after it joins the active set.
 */
public class SweepInsertEvent
    extends SweepEvent {
    /**
     * Constructor.
     *
     * @param object segment associated with this event.
     */
    SweepInsertEvent(TSGeometricObject object) {
        super(object);
    }
}
