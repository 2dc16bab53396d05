package com.ralrotro.service;

import java.io.Serializable;

/**
 * Describes a service: a text for its users and its input and output options.
 */
public class TSServiceDescription implements Serializable {
    /**
     * The text description.
     */
    private String textDescription;

    /**
     * The description of the input options.
     */
    private TSServiceParameterDescription inputDescription;

    /**
     * The description of the output options.
     */
    private TSServiceParameterDescription outputDescription;

    /**
     * Creates a description.
     *
     * @param textDescription the text description.
     * @param inputDescription the description of the input options.
     * @param outputDescription the description of the output options.
     */
    public TSServiceDescription(String textDescription,
        TSServiceParameterDescription inputDescription,
        TSServiceParameterDescription outputDescription) {
        this.textDescription = textDescription;
        this.inputDescription = inputDescription;
        this.outputDescription = outputDescription;
    }

    /**
     * Returns the text description.
     *
     * @return the text description.
     */
    public String getTextDescription() {
        return textDescription;
    }

    /**
     * Returns the description of the input options, which holds their defaults.
     *
     * @return the input description.
     */
    public TSServiceParameterDescription getInputDescription() {
        return inputDescription;
    }

    /**
     * Returns the description of the output options.
     *
     * @return the output description.
     */
    public TSServiceParameterDescription getOutputDescription() {
        return outputDescription;
    }
}
