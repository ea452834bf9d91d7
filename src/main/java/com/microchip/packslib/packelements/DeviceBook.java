package com.microchip.packslib.packelements;

import com.microchip.packslib.IDeviceBook;

/**
 * A book of a device: its title and the location of the document.
 */
public class DeviceBook implements IDeviceBook {

    private String title;
    private String location;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
