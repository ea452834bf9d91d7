package com.microchip.packslib.packutilities;

import com.microchip.packslib.IDevice;
import com.microchip.packslib.IPack;
import com.microchip.packslib.packelements.DeviceContext;
import com.microchip.packslib.packelements.Pack;
import com.microchip.packslib.packelements.PackRelease;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects standalone devices from packs, keeping one device per name, pack name and pack vendor.
 * When a component and version are given, a device is also kept only if it meets that component's
 * prerequisites.
 */
public class CompatibleDeviceExtractor {
  private String component;
  private String version;
  /**
   * Keyed by DeviceContext, so the same device appearing in several releases is stored once.
   * HashMap order means getDeviceList returns devices in no particular order.
   */
  private Map<DeviceContext, IDevice> deviceMap = new HashMap<>();



  /**
   * Instantiates a new compatible device extractor.
   *
   * @param component the component
   * @param version the version
   */
  public CompatibleDeviceExtractor(String component, String version) {
    this.component = component;
    this.version = version;
  }

  /**
   * instantiates a new compatible device extractor.
   */
  public CompatibleDeviceExtractor() {

  }

  /**
   * Extract device list from a pack list.
   *
   * @param packList the pack list
   */
  public void extractDeviceListFromPackList(List<IPack> packList) {
    for (IPack pack : packList) {
      extractDeviceListFromPack(pack);
    }
  }

  /**
   * Extracts the devices from all releases of a pack, and adds valid ones to the device map.
   *
   * @param pack the pack
   */
  private void extractDeviceListFromPack(IPack pack) {

    // An IPack that is not a Pack throws ClassCastException. Every release is scanned, not only
    // installed ones.
    Pack castPack = (Pack) pack;
    for (PackRelease packRelease : castPack.getReleases()) {
      extractDeviceListFromPackRelease(packRelease);
    }
  }


  /**
   * Extract device list from a pack release.
   *
   * @param packRelease the pack release
   */
  private void extractDeviceListFromPackRelease(PackRelease packRelease) {
    for (IDevice device : packRelease.getDevices()) {
      DeviceContext currentDeviceContext =
          new DeviceContext(device.getName(), device.getPackName(), device.getPackVendor());
      // The first valid device for a context wins, and later releases never replace it. Invalid
      // devices are not stored, so a later valid device with the same context can still be added.
      if (!deviceMap.containsKey(currentDeviceContext) && deviceIsValidForContext(device)) {
        deviceMap.put(currentDeviceContext, device);
      }
    }
  }

  /**
   * Device is valid for context if it is a standalone device that fits prerequisites within the same context.
   *
   * @param device the device
   * @return true, if successful
   */
  private boolean deviceIsValidForContext(IDevice device) {
    return device.isStandaloneDevice() && deviceMeetsPrerequisites(device);
  }


  /**
   * Device meets prerequisites if no component and version are set, or if it meets the prerequisites for them.
   *
   * @param device the device
   * @return true, if successful
   */
  private boolean deviceMeetsPrerequisites(IDevice device) {
    // Only when both are null is there no filter. If just one is set, the prerequisite check
    // receives the other as null.
    if (component == null && version == null) {
      return true;// not a tool.  It is a standalone DFP.
    }
    return device.meetsPrerequisitesForComponent(component, version);
  }



  /**
   * Gets the device list.
   *
   * @return the device list
   */
  public List<IDevice> getDeviceList() {
    // Returns a new list on each call, so changes to it do not touch the map.
    return new ArrayList<>(deviceMap.values());
  }

}
