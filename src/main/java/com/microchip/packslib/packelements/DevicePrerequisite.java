/*
 * Holds a device name, a family and a list of IPrerequisite objects that starts empty. It answers
 * whether a component version meets those prerequisites by delegating to PrerequisiteUtilities.
 * The fields are package-private, so code in the same package can read or replace them without the
 * accessors.
 */
package com.microchip.packslib.packelements;

import com.microchip.packslib.IPrerequisite;
import com.microchip.packslib.packutilities.PrerequisiteUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to store prerequisite data for every device in a DFP.
 *
 */
public class DevicePrerequisite {

    String deviceName;
    String deviceFamily;
    List<IPrerequisite> prerequisiteList;

    public DevicePrerequisite() {
        prerequisiteList = new ArrayList<>();
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceFamily(String deviceFamily) {
        this.deviceFamily = deviceFamily;
    }

    public void setPrerequisiteList(List<IPrerequisite> prerequisiteList) {
        this.prerequisiteList = prerequisiteList;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceFamily() {
        return deviceFamily;
    }

    public List<IPrerequisite> getPrerequisiteList() {
        return this.prerequisiteList;
    }

    public boolean meetsPrerequisitesForComponent(String component, String version) {
        // Unlike Device, this passes no pack name to PrerequisiteUtilities.
        return PrerequisiteUtilities.meetsPrerequisitesForComponent(this.prerequisiteList, component, version);
    }

}
