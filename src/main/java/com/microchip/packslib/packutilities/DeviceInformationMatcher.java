/*
 * Collects filter attributes for a device into a map: processor fields come from the device's
 * first processor, and family and vendor come from the device itself. The map is a field, so
 * successive calls on one instance add to and overwrite the same map, and each call returns that
 * same object.
 */
package com.microchip.packslib.packutilities;

import com.microchip.packslib.FilterAttribute;
import com.microchip.packslib.IProcessor;
import com.microchip.packslib.packelements.Device;
import com.microchip.packslib.packelements.PackRelease;

import java.util.HashMap;
import java.util.Map;

public class DeviceInformationMatcher {

	Map<FilterAttribute, String> filterAttributes = new HashMap<>();

	public Map<FilterAttribute, String> addDeviceInformation(PackRelease packRelease, String deviceName) {
		// Lookup is by exact name; an unknown name yields null rather than an empty map and leaves
		// the shared map untouched.
		Map<String, Device> devicesInPack = packRelease.getDeviceMap();
		Device deviceInMemory = devicesInPack.get(deviceName);
		if (deviceInMemory != null) {
			return addDeviceInformation(deviceInMemory);
		} else {
			return null;
		}
	}

	public Map<FilterAttribute, String> addDeviceInformation(Device device) {
		if (!device.getProcessorList().isEmpty()) {
			// Only the first processor is read; any others are ignored.
			IProcessor processorAttributes = device.getProcessorList().get(0);
			addAttributeIfAvailable(FilterAttribute.DCORE, processorAttributes.getDcore());
			addAttributeIfAvailable(FilterAttribute.DDSP, processorAttributes.getDdsp());
			addAttributeIfAvailable(FilterAttribute.DENDIAN, processorAttributes.getDendian());
			addAttributeIfAvailable(FilterAttribute.DFPU, processorAttributes.getDfpu());
			addAttributeIfAvailable(FilterAttribute.DMPU, processorAttributes.getDmpu());
			addAttributeIfAvailable(FilterAttribute.DTZ, processorAttributes.getDtz());
			addAttributeIfAvailable(FilterAttribute.PNAME, processorAttributes.getPname());
		}

		addAttributeIfAvailable(FilterAttribute.DFAMILY, device.getFamilyName());
		addAttributeIfAvailable(FilterAttribute.DVENDOR, device.getDeviceVendor());

		return filterAttributes;
	}

	/**
	 * Null values are skipped, so any value already stored under that key is kept.
	 */
	private void addAttributeIfAvailable(FilterAttribute filterAttribute, String deviceAttribute) {
		if (deviceAttribute != null) {
			filterAttributes.put(filterAttribute, deviceAttribute);
		}
	}
}
