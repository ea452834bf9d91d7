/*
 * Stand-in for the outside library com.microchip.crownking, which no registry serves.
 * Written from its callers in this project: a token that cancels a long operation once set.
 */
package com.microchip.crownking.io;

public class OperationToken {

    private volatile boolean set;

    /**
     * Set by the caller that hands the token in, to cancel the operation.
     */
    public void set() {
        set = true;
    }

    public void throwIfSet() {
        if (set) {
            throw new OperationException();
        }
    }

    /**
     * Thrown where an operation notices that its token has been set.
     */
    public static class OperationException extends RuntimeException {
        public OperationException() {
            super("Operation cancelled");
        }
    }
}
