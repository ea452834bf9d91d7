/*
 * Picks, for one device name, the pack release with the highest version among those that list a
 * device of that name. Every release of every pack is scanned once, in the constructor, so the
 * getter only reads the stored result. Packs that are deprecated and have a replacement are
 * skipped. A matching device that is itself deprecated goes into a separate running maximum. That
 * maximum is returned only when no non-deprecated match was found.
 */
package com.microchip.packslib.packutilities;

import com.microchip.packslib.IDevice;
import com.microchip.packslib.IPack;
import com.microchip.packslib.IPackRelease;
import com.microchip.packslib.PackContext;
import com.microchip.packslib.packelements.Version;

import java.util.List;

public class PackContextExtractor {
    private String deviceName;
    private List<IPack> packListFromRemote;
    private String component = null;
    private String version = null;
    private PackContext latestPackContext = null;
    private PackContext latestDeprecatedPackContext = null;

    /**
     * Without a component and version, any device whose name matches is accepted, with no
     * prerequisite check.
     */
    public PackContextExtractor(String deviceName, List<IPack> packListFromRemote) {
        this.deviceName = deviceName;
        this.packListFromRemote = packListFromRemote;
        extractPackContext();
    }

    public PackContextExtractor(String deviceName, List<IPack> packListFromRemote, String component, String version) {
        this.deviceName = deviceName;
        this.packListFromRemote = packListFromRemote;
        this.component = component;
        this.version = version;
        extractPackContext();
    }

    /**
     * With a null device name nothing is scanned, both results stay null and getLatestPackContext
     * returns null.
     */
    private void extractPackContext() {
        if (deviceName != null)
            for (IPack pack : packListFromRemote) {
                if (!packHasReplacement(pack))
                    extractPackContextFromPack(pack);
            }
    }

    /**
     * A deprecated pack that has no replacement is still searched.
     */
    private boolean packHasReplacement(IPack pack) {
        return (pack.isDeprecated() && pack.getReplacement().isPresent());
    }

    private void extractPackContextFromPack(IPack pack) {
        for (IPackRelease packRelease : pack.getListOfReleases()) {
            extractPackContextFromPackRelease(packRelease);
        }
    }

    private void extractPackContextFromPackRelease(IPackRelease packRelease) {
        for (IDevice device : packRelease.getDevices()) {
            if (deviceMatchesCriteria(device)) {
                if (device.isDeprecated())
                    updateLatestDeprecatedPackContext(new PackContext(packRelease.getName(), packRelease.getVendor(), packRelease.getVersion ()));
                else
                    updateLatestPackContext(new PackContext(packRelease.getName(), packRelease.getVendor(), packRelease.getVersion ()));
            }
        }
    }

    private boolean deviceMatchesCriteria (IDevice device) {
        return this.deviceName.equalsIgnoreCase(device.getName()) && deviceMeetsPrerequisites(device);
    }

    /**
     * The check runs only when both component and version are set; if just one of them is given,
     * every name match passes.
     */
    private boolean deviceMeetsPrerequisites(IDevice device) {
        if (component != null && version != null)
            return device.meetsPrerequisitesForComponent (component, version);
        else
            return true;
    }

    private void updateLatestPackContext(PackContext newPackContext) {
        if (latestPackContext == null)
            latestPackContext = newPackContext;
        else {
            Version latestPackVersion = new Version(latestPackContext.getPackVersion());
            Version newPackVersion = new Version(newPackContext.getPackVersion());
            // The comparison is strict, so of two releases with the same version the one found
            // first is kept.
            if (newPackVersion.compareTo(latestPackVersion) > 0)
                latestPackContext = newPackContext;
        }
    }

    private void updateLatestDeprecatedPackContext(PackContext newPackContext) {
        if (latestDeprecatedPackContext == null)
            latestDeprecatedPackContext = newPackContext;
        else {
            Version latestPackVersion = new Version(latestDeprecatedPackContext.getPackVersion());
            Version newPackVersion = new Version(newPackContext.getPackVersion());
            if (newPackVersion.compareTo(latestPackVersion) > 0)
                latestDeprecatedPackContext = newPackContext;
        }
    }

    /**
     * A non-deprecated match wins even when it is older. For example, non-deprecated 1.2.0 against
     * deprecated 1.5.0 returns 1.2.0.
     */
    public PackContext getLatestPackContext() {
        if (this.latestPackContext != null)
            return this.latestPackContext;
        else
            return this.latestDeprecatedPackContext;
    }
}
