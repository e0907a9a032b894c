/*
 * Checked error for a map server that cannot be reached, answers an error status or sends a body
 * that will not parse; the Exception constructor keeps the IO or parse error as the cause.
 */
package com.rallaro.exceptions;

/**
 * This exception is thrown when the game's server fails to answer a request
 */
public class RemoteServerException extends Exception {
    public RemoteServerException() {
    }

    public RemoteServerException(String detailed) {
        super(detailed);
    }

    /**
     * Instantiates a new Remote server exception.
     *
     * @param error the error
     */
    public RemoteServerException(Exception error) {
        super(error);
    }
}
