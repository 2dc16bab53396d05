package com.ralrotro.service;

import java.io.Serializable;

/**
 * Describes a service: the class that implements it, its description and the
 * converter of its remote wire format.
 */
public class TSServiceDescriptor implements Serializable {
    /**
     * The name of the class that implements the service.
     */
    private String serviceClassName;

    /**
     * The description of the service.
     */
    private TSServiceDescription description;

    /**
     * The converter of the wire format.
     */
    private TSXMLServiceConverter converter;

    /**
     * Creates a descriptor of the service implemented by the given class, with
     * its description and converter.
     *
     * @param serviceClassName the name of the implementing class.
     * @param description the description of the service.
     * @param converter the converter of the wire format.
     */
    public TSServiceDescriptor( String serviceClassName, TSServiceDescription description,
        TSXMLServiceConverter converter ) {
        this.serviceClassName = serviceClassName;
        this.description = description;
        this.converter = converter;
    }

    /**
     * Returns the name of the class that implements the service.
     *
     * @return the class name.
     */
    public String getServiceClassName() {
        return serviceClassName;
    }

    /**
     * Returns the description of the service.
     *
     * @return the description, or null if none was given.
     */
    public TSServiceDescription getDescription() {
        return description;
    }

    /**
     * Returns the converter of the wire format.
     *
     * @return the converter, or null if none was given.
     */
    public TSXMLServiceConverter getConverter() {
        return converter;
    }
}
