package com.ralrotro.service;

/**
 * One option held by service data: its owner, name and value.
 */
public class OptionEntry {
    /**
     * The object the option is about, or null for a global option.
     */
    private Object owner;

    /**
     * The option name.
     */
    private String name;

    /**
     * The option value.
     */
    private Object value;

    /**
     * Creates an entry.
     *
     * @param owner the object the option is about, or null for a global option.
     * @param name the option name.
     * @param value the option value.
     */
    public OptionEntry(Object owner, String name, Object value) {
        this.owner = owner;
        this.name = name;
        this.value = value;
    }

    /**
     * Returns the object the option is about.
     *
     * @return the owner, or null for a global option.
     */
    public Object getOwner() {
        return owner;
    }

    /**
     * Returns the option name.
     *
     * @return the name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the option value.
     *
     * @return the value.
     */
    public Object getValue() {
        return value;
    }
}
