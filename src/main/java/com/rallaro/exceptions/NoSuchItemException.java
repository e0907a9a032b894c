package com.rallaro.exceptions;

/**
 * This exception is thrown when invalid item id is detected
 */
public class NoSuchItemException extends Exception {
    /**
     * The message stays null; use the String form to name the item id that was not found.
     */
    public NoSuchItemException() {
    }

    public NoSuchItemException(String detailed) {
        super(detailed);
    }

    /**
     * Instantiates a new No such item exception.
     *
     * @param error the error
     */
    public NoSuchItemException(Exception error) {
        super(error);
    }
}
