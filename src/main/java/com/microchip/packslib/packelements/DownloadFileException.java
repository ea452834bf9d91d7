package com.microchip.packslib.packelements;

public class DownloadFileException extends PackslibException {

    /**
     * Constructor with custom message and cause
     *
     * @param message - The exception message
     * @param cause - The causing exception
     */
    public DownloadFileException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor
     */
    public DownloadFileException() {
        super("There was an issue downloading a file!");
    }

    /**
     * Constructor with custom message
     *
     * @param message - The exception message
     */
    public DownloadFileException(String message) {
        super("PACKMANAGER Download Exception: " + message);
    }

}
