package com.microchip.packslib.packelements;

public class InstallPackException extends PackslibException {

    /**
     * Constructor
     */
    public InstallPackException() {
        super("There was an issue installing the pack!");
    }

    /**
     * Constructor with custom message.
     *
     * @param message - The exception message
     */
    public InstallPackException(String message) {
        super("PACKMANAGER Pack Install Exception: " + message);
    }

    /**
     * Constructor with custom message and cause
     *
     * @param message - The exception message
     * @param cause - The causing exception
     */
    public InstallPackException(String message, Throwable cause) {
        super("PACKMANAGER Pack Install Exception: " + message, cause);
    }

}
