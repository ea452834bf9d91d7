/*
 * Gathers the distinct non-null component names from the family prerequisites and from each added
 * device's prerequisites, then hands the combined list to every added device. Family prerequisites
 * and devices must be added before aggregatePrerequisiteComponents runs; running it again appends
 * only names not seen before.
 */
package com.microchip.packslib.packutilities;

import com.microchip.packslib.IPrerequisite;
import com.microchip.packslib.packelements.Device;

import java.util.ArrayList;
import java.util.List;

public class DevicePrerequisiteComponentAggregator {
	private List<IPrerequisite> familyPrerequisites = new ArrayList<>();
	private List<Device> devices = new ArrayList<>();
	private List<String> componentList = new ArrayList<>();

	public void addFamilyPrerequisites(List<IPrerequisite> familyPrerequisites) {
		this.familyPrerequisites.addAll(familyPrerequisites);
	}

	public void addDevices(List<Device> devices) {
		this.devices.addAll(devices);
	}

	public void aggregatePrerequisiteComponents() {
		aggregateFamilyComponents();
		aggregateDeviceComponents();
		applyComponentsToDevices();
	}

	private void aggregateFamilyComponents() {
		for (IPrerequisite prerequisite : familyPrerequisites) {
			extractComponentFromPrerequisite(prerequisite);
		}
	}

	private void aggregateDeviceComponents() {
		for (Device device : devices) {
			for (IPrerequisite prerequisite : device.getPrerequisiteList()) {
				extractComponentFromPrerequisite(prerequisite);
			}
		}
	}

	private void extractComponentFromPrerequisite(IPrerequisite prerequisite) {
		String component = prerequisite.getComponent();
		// The contains check keeps names in first-seen order and drops duplicates, at a linear
		// cost for each lookup.
		if (component != null && !componentList.contains(component)) {
			componentList.add(component);
		}
	}

	private void applyComponentsToDevices() {
		for (Device device : devices) {
			// The same list object is passed to each device.
			device.setPackWideComponents(componentList);
		}
	}
}
