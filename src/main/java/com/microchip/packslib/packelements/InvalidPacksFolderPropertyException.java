package com.microchip.packslib.packelements;

public class InvalidPacksFolderPropertyException extends PackslibException {
    
    /**
     * Constructor with provided packs folder
     * 
     * @param packsFolderPath - Invalid packs folder path
     */
    public InvalidPacksFolderPropertyException(String packsFolderPath) {
        super("The packslib.packsfolder property does not contain an existing folder! The property is set to: " + packsFolderPath);
    }

    /**
     * Constructor without provided packs folder
     */
    public InvalidPacksFolderPropertyException() {
        super("The packslib.packsfolder property does not contain an existing folder!");
    }
}
