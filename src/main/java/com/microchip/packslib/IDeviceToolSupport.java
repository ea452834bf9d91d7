package com.microchip.packslib;

import java.util.Map;

/**
 * an interface to represent a device support entry for a given device obtained from the resolved device support compatibility map.
 * Note : The device support compatibility map reports the compatibility information of a device along with its precompiled libraries in the following structure: DeviceName.ToolName.ToolVersion or DeviceName.ToolVersion. 
 */

public interface IDeviceToolSupport {
    /** Return name of the device for which the support is being evaluated.*/
    String getName();
    /** Return a map holding compatibility information of the device.*/
    Map<String, String> getToolSupport();
}
