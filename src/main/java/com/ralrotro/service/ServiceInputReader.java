package com.ralrotro.service;

/**
 * Reads typed option values from the input data of a service. An option that
 * the input data does not hold reads as its default. {@link TSServiceAccessor}
 * is the implementation; {@link ServiceAttributeReader} and {@link OptionReader}
 * are the same reader under the names their callers use.
 */
public interface ServiceInputReader {
    /**
     * Returns the value of the given option as an int.
     *
     * @param data the input data.
     * @param owner the object the option is about, or null for a global option.
     * @param name the option name.
     * @return the value, or 0 if the option has neither a value nor a default.
     */
    int getIntValue(TSServiceInputData data, Object owner, String name);

    /**
     * Returns the value of the given option as a boolean.
     *
     * @param data the input data.
     * @param owner the object the option is about, or null for a global option.
     * @param name the option name.
     * @return the value, or false if the option has neither a value nor a default.
     */
    boolean getBooleanValue(TSServiceInputData data, Object owner, String name);
}
