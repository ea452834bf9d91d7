package com.microchip.packslib.packelements;

import java.util.Optional;

/**
 * A pack that packDeviceIndex.xml lists for a device, with the path given for it there.
 */
public class PackLocation {

    private final String name;
    private final Optional<String> path;

    public PackLocation(String name, Optional<String> path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }
}
