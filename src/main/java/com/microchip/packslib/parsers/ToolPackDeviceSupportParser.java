/*
 * Fills in tool-pack support data on a PackRelease by finding a device support file among each
 * component's files and passing it to ToolPackSupportParser. The release must already have its
 * component list set.
 */
package com.microchip.packslib.parsers;

import com.microchip.packslib.IResourceFile;
import com.microchip.packslib.packelements.Component;
import com.microchip.packslib.packelements.PackRelease;
import com.microchip.packslib.packelements.ToolAndDeviceSupport;

import java.io.File;
import java.util.List;

public class ToolPackDeviceSupportParser {

    private PackRelease packRelease;
    private static final String DEVICE_SUPPORT_FILE_NAME = "device_support.xml";
            
    public ToolPackDeviceSupportParser(PackRelease packRelease) {
        this.packRelease = packRelease;        
    }
    
    public void parse() {
        for (Component component: packRelease.getComponentList()) {
            List<IResourceFile> fileList = component.getFileList();
            for (IResourceFile resourceFile: fileList) {
                // Path.endsWith compares whole name elements, so only a file named exactly
                // device_support.xml matches.
                if (resourceFile.getAbsolutePath().endsWith(DEVICE_SUPPORT_FILE_NAME)){
                    ToolAndDeviceSupport toolAndDeviceSupport = new ToolAndDeviceSupport(component.getCsub());
                    File deviceSupportFile = resourceFile.getAbsolutePath().toFile();
                    ToolPackSupportParser parser = new ToolPackSupportParser(deviceSupportFile, toolAndDeviceSupport);
                    parser.extractToolPackInfo();
                    packRelease.setDeviceToolSupport(parser.getToolPackInfo());
                    packRelease.setToolAndDeviceSupport(toolAndDeviceSupport);
                    // The break leaves only this component's file loop; a later component with its
                    // own support file overwrites both values set here.
                    break;
                }            
            }
        }
    }
    
}
