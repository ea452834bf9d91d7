/*
 * Writes two deprecated pack descriptions into a temporary user pack folder beside two installed
 * releases of TEST1_DFP, and points the library at that folder through system properties. The
 * properties are set before PackManager.getInstance is called. The tests then check that a device
 * listed only in a deprecated pack comes back from the newest installed replacement release.
 */
package com.microchip.packslib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.microchip.packslib.parsers.PackManager;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A device of a deprecated pack is looked up in its replacement, TEST1_DFP, of which 1.9.0 and
 * 1.10.0 are installed. OLDA_DFP names its replacement with another vendor, OLDB_DFP names none.
 * Both are found before TEST1_DFP in the pack map, so the look-up goes through the replacement.
 */
class DeprecatedDeviceReplacementTest {

    static IPackManager packManager;

    /**
     * Creates the release folder for version 1.0.0 where SamplePacks.release places it and writes
     * only a .pdsc into it. The .pdsc holds one release marked deprecated, with the given
     * replacement text, and the device family keyword. It also holds one device whose prerequisite
     * range for the client component spans 6.00 to 9.99 inclusive.
     */
    static void deprecatedPack(Path userFolder, String name, String replacement, String device) throws Exception {
        Path release = SamplePacks.release(userFolder, name, "1.0.0");
        Files.createDirectories(release);
        Files.writeString(release.resolve("Microchip." + name + ".pdsc"), "<package><vendor>Microchip</vendor><name>" + name
                + "</name><releases><release version=\"1.0.0\" deprecated=\"2024-01-01\" replacement=\"" + replacement
                + "\">Replaced</release></releases><keywords><keyword>Device Family Package Microchip</keyword></keywords>"
                + "<devices><family Dfamily=\"OLD\"><device Dname=\"" + device + "\">"
                + "<environment xmlns:mchp=\"http://crownking/pack-device-microchip-extension\"><mchp:extension>"
                + "<mchp:prerequisite component=\"MPLAB X IDE\" version=\"[6.00-9.99]\"/></mchp:extension></environment>"
                + "</device></family></devices></package>");
    }

    @BeforeAll
    static void installPacks() throws Exception {
        Path userFolder = Files.createTempDirectory("user");
        SamplePacks.install(userFolder, "TEST1_DFP", "1.9.0");
        SamplePacks.install(userFolder, "TEST1_DFP", "1.10.0");
        // The replacement text carries a vendor prefix that differs from the deprecated pack's own
        // vendor.
        deprecatedPack(userFolder, "OLDA_DFP", "Other.TEST1_DFP", "TEST1A");
        // The replacement text here is the bare pack name with no vendor.
        deprecatedPack(userFolder, "OLDB_DFP", "TEST1_DFP", "TEST1B");
        System.setProperty("packslib.userpacksfolder", userFolder.toString());
        System.setProperty("packslib.packsfolder", Files.createTempDirectory("system").toString());
        packManager = PackManager.getInstance();
    }

    @Test
    void replacementDeviceComesFromTheNewestReleaseByVersionNumber() {
        // Version 6.20 lies within [6.00-9.99], so the deprecated device passes the compatibility
        // check. 1.10.0 wins over 1.9.0 because versions compare by number, not as text.
        IDevice device = packManager.getLatestVersionOfCompatibleDevice("TEST1A", "MPLAB X IDE", "6.20");
        assertEquals("TEST1_DFP", device.getPackName());
        assertEquals("1.10.0", device.getPackVersion());
    }

    @Test
    void replacementWithoutVendorIsFound() {
        IDevice device = packManager.getLatestVersionOfDevice("TEST1B");
        assertNotNull(device);
        assertEquals("TEST1_DFP", device.getPackName());
        assertEquals("1.10.0", device.getPackVersion());
    }
}
