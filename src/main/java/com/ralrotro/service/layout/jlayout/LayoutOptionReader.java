package com.ralrotro.service.layout.jlayout;

import com.ralrotro.service.TSServiceAccessor;

/**
 * Reads the options of the layout service. An option that the input data does not hold reads as
 * its default in {@link LayoutServiceSupport#DEFAULT}. The tailors read through it as their layout
 * helper.
 */
public class LayoutOptionReader extends TSServiceAccessor {
    /**
     * Creates a reader bound to the layout service.
     */
    public LayoutOptionReader() {
        super(LayoutServiceSupport.DEFAULT);
    }
}
