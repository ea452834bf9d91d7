/*
 * Signals a failed GZIP decompression, with either a fixed default message or the caller's message
 * behind a fixed prefix.
 */
package com.microchip.packslib.packelements;

public class DecompressGZIPFileException extends PackslibException {

    /**
     * Constructor
     */
    public DecompressGZIPFileException() {
        super("There was an issue decompressing the GZIP file!");
    }

    /**
     * Constructor with custom message.
     *
     * @param message - Exception message
     */
    public DecompressGZIPFileException(String message) {
        super("PACKMANAGER GZIP Decompression Exception: " + message);
    }
}
