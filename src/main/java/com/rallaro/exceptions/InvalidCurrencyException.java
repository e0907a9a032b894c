package com.rallaro.exceptions;

/**
 * This exception is thrown when unknown currency is detected
 */
public class InvalidCurrencyException extends Exception {
    /**
     * The message stays null; use the String form to say which currency was rejected.
     */
    public InvalidCurrencyException() {
    }

    public InvalidCurrencyException(String detailed) {
        super(detailed);
    }

    /**
     * Instantiates a new Invalid currency exception.
     *
     * @param error the error
     */
    public InvalidCurrencyException(Exception error) {
        // The given exception becomes the cause, so its stack trace is kept with this one.
        super(error);
    }
}
