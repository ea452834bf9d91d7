/*
 * Stand-in for the outside library com.microchip.crownking, which no registry serves.
 * Written from its callers in this project: the failure of a FileUtils operation.
 */
package com.microchip.crownking.io;

public class FileUtilsException extends RuntimeException {

    public FileUtilsException(String message, Throwable cause) {
        super(message, cause);
    }
}
