package com.microchip.packslib.packslibcli.utils;

import com.microchip.packslib.IDevice;
import com.microchip.packslib.IPack;
import com.microchip.packslib.IPackRelease;
import com.microchip.packslib.PackContext;
import com.microchip.packslib.packutilities.DeviceToolSupportManagerHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class CLIDeviceSupportManagerHelper.
 */

public class CLIDeviceSupportManagerHelper extends DeviceToolSupportManagerHelper {

  /**
   * CLIDeviceSupportManagerHelper constructor.
   *
   * @param clientComponentId the client component id
   * @param clientComponentVersion the client component version
   */
  public CLIDeviceSupportManagerHelper(String clientComponentId, String clientComponentVersion) {
    super(clientComponentId, clientComponentVersion);
  }

  /**
   * Adds the pack.
   *
   * @param pack the pack to add
   */
  public void addPack(IPack pack) {

    // only the latest installed release is used.
    IPackRelease packRelease = pack.getLatestInstalledRelease();

    // A pack with no installed release adds no devices. Older installed releases are never used.
    if (packRelease != null) {
      addDevicesByPackRelease(packRelease);
    }
  }

  /**
   * Gets the dependent tools by context. Returns the list of known tool pack contexts.
   *
   * @return the dependent tools pack contexts
   */
  public List<PackContext> getDependentToolsByContext() {
    // Returns the helper's known tool contexts as they are, with no copy made here.
    return getKnownToolsContexts();
  }

  /**
   * Gets the dependent device names.
   *
   * @return the dependent device names
   */
  public List<String> getDeviceNames() {

    List<String> deviceNames = new ArrayList<>();

    // get list of devices for the specific device pack and several tool packs.
    List<IDevice> devices = getDevices();
    // Names are added in the order getDevices returns the devices. Duplicates are not removed, and
    // a device with a null name adds a null entry.
    devices.forEach(dev -> deviceNames.add((dev.getName())));


    return deviceNames;
  }



}
