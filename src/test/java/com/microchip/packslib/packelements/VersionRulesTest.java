/*
 * Checks how Version orders release numbers, how Pack picks its latest release and pack type from
 * a map of releases, and how a Prerequisite tests a version against a range with square or round
 * brackets.
 */
package com.microchip.packslib.packelements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.packslib.PackType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The version rules the jobs rest on: release ordering and prerequisite ranges.
 */
class VersionRulesTest {

    /**
     * Sign of compareTo: positive when first is newer.
     */
    static int compare(String first, String second) {
        return new Version(first).compareTo(new Version(second));
    }

    @Test
    void versionsOrderByNumberThenLengthThenPreRelease() {
        assertTrue(compare("1.10.0", "1.9.0") > 0);
        assertTrue(compare("2.0.0", "1.99.99") > 0);
        // Equal numbers with fewer parts sort first, so 1.2 comes before 1.2.0.
        assertTrue(compare("1.2", "1.2.0") < 0);
        // Pre-release suffixes compare in order, with or without a dot before the number.
        assertTrue(compare("1.2.3-rc1", "1.2.3-rc2") < 0);
        assertTrue(compare("1.2.3-rc.1", "1.2.3-rc.2") < 0);
        assertTrue(compare("1.2.3", "1.2.3") == 0);
    }

    static PackRelease release(String version) {
        PackRelease release = new PackRelease();
        release.setVersion(version);
        release.setKeywordList(List.of("Device Family Package Microchip"));
        return release;
    }

    @Test
    void releasesSetFromAMapKeepNewestFirstAndThePackType() {
        Map<String, PackRelease> releases = new LinkedHashMap<>();
        // Inserted oldest first, so the latest release must be picked by version, not by insertion
        // order. Compared as text, 1.9.0 would win.
        releases.put("1.9.0", release("1.9.0"));
        releases.put("1.10.0", release("1.10.0"));
        Pack pack = new Pack("TEST1_DFP");
        pack.setReleases(releases);
        assertEquals("1.10.0", pack.getLatestRelease().getVersion());
        assertEquals(PackType.DEVICE_FAMILY_PACK, pack.getPackType());
    }

    static boolean matches(String range, String version) {
        return new Prerequisite.PrerequisiteBuilder().component("MPLAB X IDE").versionInfo(range).build().isVersionMatching(version);
    }

    @Test
    void prerequisiteRangesHoldTheirBounds() {
        // Square brackets include a bound, round brackets exclude it, and a missing side leaves
        // that end open. A single bracketed version matches only itself: 6.20 passes, 6.25 fails.
        assertTrue(matches("[6.00-9.99]", "6.00"));
        assertTrue(matches("[6.00-9.99]", "9.99"));
        assertFalse(matches("[6.00-9.99]", "5.45"));
        assertFalse(matches("[6.00-9.99]", "10.0"));
        assertFalse(matches("(6.00-9.99)", "6.00"));
        assertFalse(matches("[2.3.0-3.2.0)", "3.2.0"));
        assertTrue(matches("[6.20-", "12.0"));
        assertFalse(matches("-6.20)", "6.20"));
        assertTrue(matches("[6.20]", "6.20"));
        assertFalse(matches("[6.20]", "6.25"));
    }
}
