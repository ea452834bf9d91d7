/*
 * Pairs a device name with a map of tool support strings. The constructor copies the given map, so
 * later changes to the caller's map don't show here, but getToolSupport returns the internal copy
 * itself.
 */
package com.microchip.packslib.packelements;

import com.microchip.packslib.IDeviceToolSupport;

import java.util.HashMap;
import java.util.Map;

public class DeviceToolSupport implements IDeviceToolSupport {

    private final String name;
    private final Map<String, String> toolSupportMap;

    public DeviceToolSupport(String name, Map<String, String> toolSupportMap) {
        this.name = name;
        this.toolSupportMap = new HashMap<>(toolSupportMap);
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public Map<String, String> getToolSupport() {
        return this.toolSupportMap;
    }

}
