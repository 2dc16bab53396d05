package com.ralrotro.algorithm.layout.jlayout;

import com.ralrotro.service.ServiceAttributeReader;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.service.layout.jlayout.LayoutAttributeReader;

/**
 * Wraps a <code>TSServiceInputData</code> to be used by the layout algorithm.
 */
public class ServiceLayoutParameters extends LayoutParameters {
    private TSServiceInputData serviceInput;
    /**
     * Each instance creates its own attribute reader.
     */
    private ServiceAttributeReader service = new LayoutAttributeReader();

    /**
     * Creates the input wrapping the given service input data.
     * @param serviceInput service component input.
     */
    public ServiceLayoutParameters(TSServiceInputData serviceInput) {
        // The graph is not set here, so getGraph returns null until setGraph is called.
        this.serviceInput = serviceInput;
    }

    /**
     * Reads the layout operation requested by service component.
     * @return layout operation.
     */
    int readOperation() {
        // The operation is read with a null graph, so it does not depend on any graph.
        return service.getIntValue(serviceInput, null,
                "all:all:none:operation");
    }

    /**
     * Reads the layout style requested by service component.
     * @return layout style.
     */
    int readLayoutStyle() {
        // The style is read against getGraph(), so the graph should be set before this call.
        return service.getIntValue(this.serviceInput, getGraph(),
                "layout:all:graph:layoutStyle");
    }
    
    /**
     * Returns the service input data used to build this wrapping input.
     * @return the service input data used to build this wrapping input.
     */
    TSServiceInputData getServiceInput() {
        return serviceInput;
    }
}
