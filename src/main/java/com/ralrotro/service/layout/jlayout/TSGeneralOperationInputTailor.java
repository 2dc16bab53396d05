package com.ralrotro.service.layout.jlayout;

import com.ralrotro.service.TSServiceInputData;

/**
 * The base of the input tailors. A tailor writes and reads the options of one operation of the
 * layout service in its input data; it reads them through its layout helper, so an option that
 * the input data does not hold reads as its default.
 */
public abstract class TSGeneralOperationInputTailor {
    /**
     * The input data of the layout service.
     */
    private TSServiceInputData inputData;

    /**
     * Reads the options, falling back to their defaults.
     */
    private LayoutOptionReader layoutHelper = new LayoutOptionReader();

    /**
     * Creates a tailor for the given input data.
     *
     * @param data The input data for the layout service.
     */
    public TSGeneralOperationInputTailor(TSServiceInputData data) {
        this.inputData = data;
    }

    /**
     * Makes this tailor's operation the one the layout service runs: writes its operation code
     * under the option <code>all:all:none:operation</code> (1000 layout, 1001 routing, 1002
     * labeling).
     */
    public abstract void setAsCurrentOperation();

    /**
     * Returns the input data this tailor works on.
     *
     * @return the input data.
     */
    protected TSServiceInputData getInputData() {
        return inputData;
    }

    /**
     * Returns the reader through which this tailor reads its options.
     *
     * @return the layout helper.
     */
    protected LayoutOptionReader getLayoutHelper() {
        return layoutHelper;
    }

    /**
     * Returns the graph manager of the input data, the owner of the graph-manager options.
     *
     * @return the graph manager, or null if the input data holds none.
     */
    protected Object getGraphManager() {
        return inputData.getValue(null, "all:all:none:graphManager");
    }
}
