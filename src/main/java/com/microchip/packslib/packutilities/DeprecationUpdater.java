package com.microchip.packslib.packutilities;

import com.microchip.crownking.Pair;
import com.microchip.packslib.packelements.Device;
import com.microchip.packslib.packelements.Pack;
import com.microchip.packslib.packelements.PackRelease;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class DeprecationUpdater {

	private final Pack pack;
	private final List<Pair<String, Optional<String>>> deprecatedDevices = new ArrayList<>();
	private final boolean packIsDeprecated;
	private final Optional<String> packDeprecationDate;

	/**
	 * DeprecationUpdater class is in charge of propagating the deprecation of
	 * this pack and its devices, and it sets the replacement string on each
	 * pack release. If the latest release of the pack is deprecated, all of the
	 * Pack Releases and devices get the pack's deprecation date.
	 * 
	 * @param pack the pack whose releases and devices are updated
	 */
	public DeprecationUpdater(Pack pack) {
		this.pack = pack;
		// Both values are read once, from the latest release, when the updater is built.
		this.packIsDeprecated = packIsDeprecated();
		this.packDeprecationDate = getPackDeprecationDate();
	}

	private boolean packIsDeprecated() {
		if (pack.getLatestRelease() != null) {
			return pack.getLatestRelease().isDeprecated();
		} else {
			return false;
		}
	}

	private Optional<String> getPackDeprecationDate() {
		if (pack.getLatestRelease() != null) {
			return pack.getLatestRelease().getDeprecationDate();
		} else {
			return Optional.empty();
		}
	}

	/**
	 * Every release gets the latest release's date and replacement, even when the pack is not
	 * deprecated, so the pack must have a latest release whenever it has releases.
	 */
	public void updateDeprecation() {
		for (PackRelease packRelease : pack.getReleases()) {
			if (packIsDeprecated) {
				deprecateAllDevicesInPackRelease(packRelease);
			} else {
				// Release order matters here. A device's date is recorded from the first release
				// where it is deprecated, then copied onto the same-named device in later
				// releases.
				establishAndUpdatePackReleaseDeprecation(packRelease);
			}
			packRelease.setDeprecationDate(packDeprecationDate);
			packRelease.setReplacement(pack.getLatestRelease().getReplacement());
		}
	}

	private void deprecateAllDevicesInPackRelease(PackRelease packRelease) {
		for (Device device : packRelease.getDeviceMap().values()) {
			device.setDeprecationDate(this.packDeprecationDate);
		}
	}

	private void establishAndUpdatePackReleaseDeprecation(PackRelease packRelease) {
		for (Device device : packRelease.getDeviceMap().values()) {
			establishAndUpdateDeviceDeprecation(device);
		}
	}

	private void establishAndUpdateDeviceDeprecation(Device device) {
		// Only the first deprecated occurrence of a name is recorded. Later occurrences,
		// deprecated or not, receive that recorded date.
		if (device.isDeprecated() && getDevicePair(device.getName()) == null) {
			deprecatedDevices.add(new Pair<>(device.getName(), device.getDeprecationDate()));
		} else {
			Pair<String, Optional<String>> pair = getDevicePair(device.getName());
			if (pair != null) {
				device.setDeprecationDate(pair.second);
			}
		}
	}

	/**
	 * This is a linear search by name and returns null when the name has not been recorded.
	 */
	private Pair<String, Optional<String>> getDevicePair(String deviceName) {
		for (Pair<String, Optional<String>> pair : deprecatedDevices) {
			if (pair.first.equals(deviceName)) {
				return pair;
			}
		}
		return null;
	}
}
