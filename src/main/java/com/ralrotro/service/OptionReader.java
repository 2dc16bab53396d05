package com.ralrotro.service;

/**
 * Reads typed option values from the input data of a service.
 * The same reader as {@link ServiceInputReader}.
 */
public interface OptionReader extends ServiceInputReader {
    /**
     * Returns the value of the given option as a boolean. The same as
     * {@link #getBooleanValue(TSServiceInputData, Object, String)}.
     *
     * @param data the input data.
     * @param owner the object the option is about, or null for a global option.
     * @param name the option name.
     * @return the value, or false if the option has neither a value nor a default.
     */
    default boolean getBoolean(TSServiceInputData data, Object owner, String name) {
        return getBooleanValue(data, owner, name);
    }
}
