package com.ralrotro.service;

/**
 * A service that the remote servers create by class name and run on an input string.
 */
public interface TSService {
    /**
     * Runs the service on the given input string.
     *
     * @param inputString the input data in the wire format.
     * @return the output data in the wire format.
     */
    String runRemote( String inputString );

    /**
     * Returns the text description of this service.
     *
     * @return the text description.
     */
    String getTextDescription();
}
