package com.ralrotro.service;

import java.io.Serializable;

/**
 * Describes a service: the class that implements it.
 */
public class TSServiceDescriptor implements Serializable {
    /**
     * The name of the class that implements the service.
     */
    private String serviceClassName;

    /**
     * Creates a descriptor of the service implemented by the given class.
     *
     * @param serviceClassName the name of the implementing class.
     */
    public TSServiceDescriptor( String serviceClassName ) {
        this.serviceClassName = serviceClassName;
    }

    /**
     * Returns the name of the class that implements the service.
     *
     * @return the class name.
     */
    public String getServiceClassName() {
        return serviceClassName;
    }
}
