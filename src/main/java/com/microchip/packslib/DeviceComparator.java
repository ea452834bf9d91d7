package com.microchip.packslib;

import java.util.Comparator;

/**
 * The comparator sorting {@link IDevice} objects based on {@link IDevice#getName()}.
 */
public class DeviceComparator implements Comparator<IDevice> {

	@Override
	public int compare(IDevice device1, IDevice device2) {
		// Case-sensitive ordering by String.compareTo; a device with a null name throws
		// NullPointerException.
		return device1.getName().compareTo(device2.getName());
	}

}
