package com.ralrotro.service;

/**
 * Reads typed option values from the input data of a service. An option that
 * the input data does not hold reads as its default in the input description
 * of the service this accessor is bound to.
 */
public class TSServiceAccessor implements OptionReader, ServiceAttributeReader {
    /**
     * The service whose input description gives the defaults.
     */
    private TSServiceDescriptor serviceDescriptor;

    /**
     * Creates an accessor bound to the given service.
     *
     * @param serviceDescriptor the descriptor of the service.
     */
    public TSServiceAccessor(TSServiceDescriptor serviceDescriptor) {
        this.serviceDescriptor = serviceDescriptor;
    }

    /**
     * Returns the value of the given option, or its default if the input data
     * does not hold it.
     *
     * @param data the input data.
     * @param owner the object the option is about, or null for a global option.
     * @param name the option name.
     * @return the value, or null if the option has neither a value nor a default.
     */
    public Object getValue(TSServiceInputData data, Object owner, String name) {
        Object value = data.getValue(owner, name);

        if (value == null) {
            value = TSServiceData.getDefaultValue(
                serviceDescriptor.getDescription().getInputDescription(), name);
        }

        return value;
    }

    /**
     * Returns the value of the given option as an int.
     *
     * @param data the input data.
     * @param owner the object the option is about, or null for a global option.
     * @param name the option name.
     * @return the value, or 0 if the option has neither a value nor a default.
     */
    public int getIntValue(TSServiceInputData data, Object owner, String name) {
        return TSServiceData.intValue(getValue(data, owner, name));
    }

    /**
     * Returns the value of the given option as a double.
     *
     * @param data the input data.
     * @param owner the object the option is about, or null for a global option.
     * @param name the option name.
     * @return the value, or 0 if the option has neither a value nor a default.
     */
    public double getDoubleValue(TSServiceInputData data, Object owner, String name) {
        return TSServiceData.doubleValue(getValue(data, owner, name));
    }

    /**
     * Returns the value of the given option as a boolean.
     *
     * @param data the input data.
     * @param owner the object the option is about, or null for a global option.
     * @param name the option name.
     * @return the value, or false if the option has neither a value nor a default.
     */
    public boolean getBooleanValue(TSServiceInputData data, Object owner, String name) {
        return TSServiceData.booleanValue(getValue(data, owner, name));
    }

    /**
     * Reports that the given option is missing or has a value of the wrong type.
     *
     * @param optionName the option name.
     * @throws TSServiceException always; see {@link ServiceErrors#reportInvalidOptionValue(String)}.
     */
    public static void reportError(String optionName) {
        ServiceErrors.reportInvalidOptionValue(optionName);
    }
}
