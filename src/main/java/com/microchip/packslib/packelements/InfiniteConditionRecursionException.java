package com.microchip.packslib.packelements;

public class InfiniteConditionRecursionException extends PackslibException {
    
    /**
     * Constructor with custom message.
     *
     * @param message - The exception message
     */
    public InfiniteConditionRecursionException(String message) {
        super("Infinite Recursion at condition: " + message);
    }
    
    /**
     * Constructor
     */
    public InfiniteConditionRecursionException() {
        super("PackManager: Infinite Condition Recursion Detected");
    }
}
