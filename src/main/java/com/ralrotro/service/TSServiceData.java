package com.ralrotro.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The options of a service's input or output data. Each option is keyed by its
 * owner, the object it is about (compared by identity; null for a global
 * option), and its name.
 */
public abstract class TSServiceData {
    /**
     * The options in the order they were first set, by owner and name.
     */
    private Map options = new LinkedHashMap();

    /**
     * The service this data belongs to.
     */
    private TSServiceDescriptor serviceName;

    /**
     * Sets the service this data belongs to.
     *
     * @param serviceName the descriptor of the service.
     */
    public void setServiceName(TSServiceDescriptor serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * Stores the value of the given option, replacing a value it held.
     *
     * @param owner the object the option is about, or null for a global option.
     * @param name the option name.
     * @param value the value.
     */
    @SuppressWarnings("unchecked")
    protected void store(Object owner, String name, Object value) {
        options.put(new Key(owner, name), new OptionEntry(owner, name, value));
    }

    /**
     * Returns the value of the given option.
     *
     * @param owner the object the option is about, or null for a global option.
     * @param name the option name.
     * @return the value, or null if the data does not hold the option.
     */
    public Object getValue(Object owner, String name) {
        OptionEntry entry = (OptionEntry) options.get(new Key(owner, name));
        return entry == null ? null : entry.getValue();
    }

    /**
     * Returns the value of the given option as an int. An option that the data
     * does not hold reads as its default.
     *
     * @param owner the object the option is about, or null for a global option.
     * @param name the option name.
     * @return the value, or 0 if the option has neither a value nor a default.
     */
    public int getValueAsInteger(Object owner, String name) {
        return intValue(getValueOrDefault(owner, name));
    }

    /**
     * Returns the value of the given option as a boolean. An option that the
     * data does not hold reads as its default.
     *
     * @param owner the object the option is about, or null for a global option.
     * @param name the option name.
     * @return the value, or false if the option has neither a value nor a default.
     */
    public boolean getValueAsBoolean(Object owner, String name) {
        return booleanValue(getValueOrDefault(owner, name));
    }

    /**
     * Removes the given option.
     *
     * @param owner the object the option is about, or null for a global option.
     * @param name the option name.
     */
    public void remove(Object owner, String name) {
        options.remove(new Key(owner, name));
    }

    /**
     * Removes all options.
     */
    public void reset() {
        options.clear();
    }

    /**
     * Returns all options that the data holds.
     *
     * @return a list of <code>OptionEntry</code>, in the order the options were first set.
     */
    @SuppressWarnings("unchecked")
    public List getAllValueList() {
        return new ArrayList(options.values());
    }

    /**
     * Returns the description of the options of this data in the given service
     * description.
     *
     * @param description the description of the service.
     * @return the description of the options.
     */
    protected abstract TSServiceParameterDescription getParameterDescription(
        TSServiceDescription description);

    /**
     * Returns the value of the given option, or its default in the description
     * of this data's service.
     */
    private Object getValueOrDefault(Object owner, String name) {
        Object value = getValue(owner, name);

        if (value == null && serviceName != null) {
            value = getDefaultValue(getParameterDescription(serviceName.getDescription()), name);
        }

        return value;
    }

    /**
     * Returns the default of the given option in the given description.
     *
     * @param description the description of the options, or null.
     * @param name the option name.
     * @return the default, or null if the option is not described.
     */
    static Object getDefaultValue(TSServiceParameterDescription description, String name) {
        return description == null ? null : description.getDefaultValue(name);
    }

    /**
     * Converts an option value to an int; null gives 0.
     */
    static int intValue(Object value) {
        return value == null ? 0 : ((Number) value).intValue();
    }

    /**
     * Converts an option value to a double; null gives 0.
     */
    static double doubleValue(Object value) {
        return value == null ? 0 : ((Number) value).doubleValue();
    }

    /**
     * Converts an option value to a boolean; null gives false.
     */
    static boolean booleanValue(Object value) {
        return value != null && ((Boolean) value).booleanValue();
    }

    /**
     * The key of an option: its owner, compared by identity, and its name.
     */
    private static final class Key {
        private final Object owner;
        private final String name;

        Key(Object owner, String name) {
            this.owner = owner;
            this.name = name;
        }

        public boolean equals(Object o) {
            return o instanceof Key && ((Key) o).owner == owner && ((Key) o).name.equals(name);
        }

        public int hashCode() {
            return 31 * System.identityHashCode(owner) + name.hashCode();
        }
    }
}
