package com.microchip.packslib.packelements;

public class InfiniteComponentRecursionException extends PackslibException {
    
    /**
     * Constructor with custom message
     *
     * @param message - The exception message
     */
    public InfiniteComponentRecursionException(String message) {
        super("Infinite Recursion at component: " + message);
    }
    
    /**
     * Constructor
     */
    public InfiniteComponentRecursionException() {
        super("PackManager: Infinite Component Recursion Detected");
    }
}
