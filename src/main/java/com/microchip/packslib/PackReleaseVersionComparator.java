package com.microchip.packslib;

import com.microchip.packslib.packelements.Version;

import java.util.Comparator;

/** The comparator sorting {@link IPackRelease} objects based on their version number. */
public class PackReleaseVersionComparator implements Comparator<IPackRelease> {

	@Override
	public int compare(IPackRelease packRelease1, IPackRelease packRelease2) {
		// Compares parsed Version objects rather than the raw version strings, and parses both
		// again on every call.
		Version version1 = new Version(packRelease1.getVersion());
		Version version2 = new Version(packRelease2.getVersion());

		return (version1.compareTo(version2));
	}

}
