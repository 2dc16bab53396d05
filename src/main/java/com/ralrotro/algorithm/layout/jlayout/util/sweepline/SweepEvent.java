package com.ralrotro.algorithm.layout.jlayout.util.sweepline;

import com.ralrotro.drawing.TSGeometricObject;

/**
 * Base sweep event holding one geometric object. Dispatchers tell insert from remove by subclass.
 */
public class SweepEvent {
    // geometric object associated with this event.
    private TSGeometricObject geometricObject;

    /**
     * Constructor.
     *
     * @param geometricObject the geometric object.
     */
    public SweepEvent(TSGeometricObject geometricObject) {
        this.geometricObject = geometricObject;
    }

    /**
     * Sets the geometric object.
     *
     * @param geometricObject to set.
     */
    public void setGeometricObject(TSGeometricObject geometricObject) {
        this.geometricObject = geometricObject;
    }

    /**
     * Gets the geometric object.
     *
     * @return The geometric object.
     */
    public TSGeometricObject getGeometricObject() {
        return geometricObject;
    }
}
