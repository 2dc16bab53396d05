package com.ralrotro.algorithm.layout.jlayout.util.sweepline;

import com.ralrotro.drawing.TSGeometricObject;

/**
 * Raised at an object's end, after it leaves the active set.
 */
public class SweepRemoveEvent
    extends SweepEvent {
    /**
     * Constructor.
     *
     * @param object segment associated with this event.
     */
    SweepRemoveEvent(TSGeometricObject object) {
        super(object);
    }
}
