package com.ralrotro.service;

/**
 * The output data of a service: the results, each keyed by owner and name.
 */
public class TSServiceOutputData extends TSServiceData {
    /**
     * Creates empty output data.
     */
    public TSServiceOutputData() {
    }

    /**
     * Sets the value of the given result, replacing a value it held.
     *
     * @param owner the object the result is about, or null for a global result.
     * @param name the result name.
     * @param value the value.
     */
    public void setValue(Object owner, String name, Object value) {
        store(owner, name, value);
    }

    /**
     * Returns the output description of the given service description.
     *
     * @param description the description of the service, or null.
     * @return the output description, or null.
     */
    protected TSServiceParameterDescription getParameterDescription(
        TSServiceDescription description) {
        return description == null ? null : description.getOutputDescription();
    }
}
