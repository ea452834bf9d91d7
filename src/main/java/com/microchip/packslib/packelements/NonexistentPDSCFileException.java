package com.microchip.packslib.packelements;

public class NonexistentPDSCFileException extends PackslibException {
    
    /**
     * Nonexistent PDSC file Constructor
     * 
     * @param message - The provided PDSC file
     */
    public NonexistentPDSCFileException(String message) {
        super("PDSC file does not exist: " + message);
    }
    
    /**
     * Nonexistent PDSC file Constructor
     */
    public NonexistentPDSCFileException() {
        super("The PDSC file provided does not exist");
    }
    
}
