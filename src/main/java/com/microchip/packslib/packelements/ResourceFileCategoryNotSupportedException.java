/*
 * Exception for an unsupported resource file category. It carries either a fixed default message
 * or the caller's text after a fixed prefix.
 */
package com.microchip.packslib.packelements;

public class ResourceFileCategoryNotSupportedException extends PackslibException {

    public ResourceFileCategoryNotSupportedException() {
        super("There was an issue retrieving a Resource File Category that is not supported!");
    }
    
    public ResourceFileCategoryNotSupportedException(String message) {
        super("PACKMANAGER Resource File Category Not Supported: " + message);
    }
}
