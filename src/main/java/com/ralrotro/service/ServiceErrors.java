package com.ralrotro.service;

/**
 * Reports errors in the input data of a service.
 */
public final class ServiceErrors {
    /**
     * The error code of an option that is missing or has a value of the wrong type.
     */
    public static final int INVALID_OPTION_VALUE = 1;

    private ServiceErrors() {
    }

    /**
     * Reports that the given option is missing or has a value of the wrong type.
     *
     * @param optionName the option name.
     * @throws TSServiceException always, with the code {@link #INVALID_OPTION_VALUE}.
     */
    public static void reportInvalidOptionValue(String optionName) {
        throw new TSServiceException(INVALID_OPTION_VALUE,
            "Missing or invalid value of the option " + optionName + ".");
    }
}
