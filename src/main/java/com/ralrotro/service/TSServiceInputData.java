package com.ralrotro.service;

/**
 * The input data of a service: its options, each keyed by owner and name.
 * An option that the data does not hold reads as its default in the input
 * description of the data's service.
 */
public class TSServiceInputData extends TSServiceData {
    /**
     * Creates empty input data.
     */
    public TSServiceInputData() {
    }

    /**
     * Sets the value of the given option, replacing a value it held.
     *
     * @param owner the object the option is about, or null for a global option.
     * @param name the option name.
     * @param value the value.
     */
    public void setOption(Object owner, String name, Object value) {
        store(owner, name, value);
    }

    /**
     * Returns the input description of the given service description.
     *
     * @param description the description of the service, or null.
     * @return the input description, or null.
     */
    protected TSServiceParameterDescription getParameterDescription(
        TSServiceDescription description) {
        return description == null ? null : description.getInputDescription();
    }
}
