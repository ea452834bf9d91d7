/*
 * Pairs one tool name with a growing list of device names and answers case-insensitive membership
 * questions about them.
 */
package com.microchip.packslib.packelements;

import java.util.ArrayList;
import java.util.List;

public class ToolAndDeviceSupport {

    private String toolName;
    /**
     * Kept in insertion order and may hold duplicates. getDeviceList returns this same list, so
     * changes made through that reference change what supportsDevice sees.
     */
    private List<String> supportedDevices = new ArrayList<>();
    
    public ToolAndDeviceSupport(String toolName){
        this.toolName = toolName;
    }
    
    public String getToolName(){
        return toolName;
    }
    
    public void addDevice(String deviceName){
        supportedDevices.add(deviceName);
    }

    /**
     * True only when both checks pass; the tool is checked first, so the device list is not
     * scanned for a different tool.
     */
    public boolean supportsDeviceAndTool(String deviceName, String toolName){
        return (supportsTool(toolName) && supportsDevice(deviceName));
    }

    public boolean supportsTool(String toolName){
        return (this.toolName.equalsIgnoreCase(toolName));
    }

    public boolean supportsDevice(String deviceName){
        for (String device : supportedDevices) {
            if( device.equalsIgnoreCase(deviceName) )
                return true;
        }
        return false;
    }
    
    public List<String> getDeviceList(){
        return supportedDevices;
    }
}
