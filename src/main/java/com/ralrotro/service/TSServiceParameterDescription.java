package com.ralrotro.service;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Describes the options of a service's input or output data: their names and
 * defaults. An option that the data does not hold reads as its default here.
 */
public class TSServiceParameterDescription implements Serializable {
    /**
     * The default value of each described option, by option name.
     */
    private Map defaultValues = new LinkedHashMap();

    /**
     * Describes an option.
     *
     * @param name the option name.
     * @param defaultValue the value the option reads as when the data does not hold it.
     */
    @SuppressWarnings("unchecked")
    public void addParameter(String name, Object defaultValue) {
        defaultValues.put(name, defaultValue);
    }

    /**
     * Returns the default value of the given option.
     *
     * @param name the option name.
     * @return the default value, or null if the option is not described.
     */
    public Object getDefaultValue(String name) {
        return defaultValues.get(name);
    }
}
