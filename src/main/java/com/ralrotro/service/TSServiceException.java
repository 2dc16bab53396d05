package com.ralrotro.service;

/**
 * The exception that a service throws with an error code for its caller.
 */
public class TSServiceException extends RuntimeException {
    /**
     * The error code of this exception.
     */
    private int errorCode;

    /**
     * Creates an exception with the given error code and message.
     *
     * @param errorCode the error code reported to the caller.
     * @param message the message.
     */
    public TSServiceException( int errorCode, String message ) {
        super( message );
        this.errorCode = errorCode;
    }

    /**
     * Returns the error code of this exception.
     *
     * @return the error code.
     */
    public int getErrorCode() {
        return errorCode;
    }
}
