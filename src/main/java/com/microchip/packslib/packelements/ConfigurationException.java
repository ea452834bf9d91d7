package com.microchip.packslib.packelements;

public class ConfigurationException extends PackslibException {

    /**
     * Constructor
     */
    public ConfigurationException() {
        super("There was an issue accesing PackManager configuration!");
    }

    /**
     * Constructor with custom message.
     *
     * @param message - The exception message
     */
    public ConfigurationException(String message) {
        super("PACKMANAGER Configuration Exception: " + message);
    }

    /**
     * Constructor with custom message and cause
     *
     * @param message - The exception message
     * @param cause   - The root cause
     */
    public ConfigurationException(String message, Throwable cause) {
        super("PACKMANAGER Configuration Exception: " + message, cause);
    }

}
