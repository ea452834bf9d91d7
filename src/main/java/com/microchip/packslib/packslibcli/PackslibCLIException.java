/*
 * Unchecked exception carrying a user-facing message, so CLI handlers can abort without declaring
 * throws.
 */
package com.microchip.packslib.packslibcli;

/**
 * 
 * Custom exception type for the CLI
 */
public class PackslibCLIException extends RuntimeException {
    public PackslibCLIException(String message, Throwable cause) {
        super(message, cause);
    }

    public PackslibCLIException(String message) {
        super(message);
    }

    public PackslibCLIException() {
        super();
    }
}
