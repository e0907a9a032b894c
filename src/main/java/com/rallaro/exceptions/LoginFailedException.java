package com.rallaro.exceptions;

/**
 * This exception is thrown when a login error occurs
 */
public class LoginFailedException extends Exception {
    public LoginFailedException() {
    }

    public LoginFailedException(String detailed) {
        super(detailed);
    }

    /**
     * Instantiates a new Login failed exception.
     *
     * @param error the error
     */
    public LoginFailedException(Exception error) {
        // The given exception becomes the cause, and the message defaults to the cause's
        // toString().
        super(error);
    }
}
