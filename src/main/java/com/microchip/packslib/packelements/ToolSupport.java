/*
 * Immutable holder for a major version string, a list of tool names and a platform ID, all set
 * once in the constructor.
 */
package com.microchip.packslib.packelements;

import java.util.List;

public class ToolSupport{

    private final String majorVersion;
    private final List<String> toolNames;
    private final String platformID;
    
    public ToolSupport(String minimumMajorVersion, List<String> toolNames, String  platformID){
        this.majorVersion = minimumMajorVersion;
        // Stores the caller's list reference, so later changes to that list are visible through
        // getToolNames.
        this.toolNames = toolNames;
        this.platformID = platformID;

    }

    public String getMajorVersion() {
        return majorVersion;
    }

    public List<String> getToolNames() {
        return toolNames;
    }

    public String getPlatformID() {
        return platformID;
    }
}
