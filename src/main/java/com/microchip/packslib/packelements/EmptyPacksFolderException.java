package com.microchip.packslib.packelements;

import java.nio.file.Path;

/**
 * Empty packs folder exception.
 *
 */
public class EmptyPacksFolderException extends PackslibException {
    
    /**
     * Constructor with packs folder.
     * @param packsFolderPath - The empty packs folder path
     */
    public EmptyPacksFolderException(Path packsFolderPath) {
        super("There are no DFPs in location: " + packsFolderPath.toString());
    }

    /**
     * Constructor with system and user repository locations.
     *
     * @param systemRepoLocation - The system repo location
     * @param userRepoLocation - The user repo location
     */
    public EmptyPacksFolderException(Path systemRepoLocation, Path userRepoLocation) {
        super("There are no DFPs in the local pack repositories: " + systemRepoLocation.toString() + " and " + userRepoLocation.toString());
    }

    /**
     * Constructor for empty packs folder exception
     */
    public EmptyPacksFolderException() {
        super("There are no DFPs in the selected location");
    }
}
