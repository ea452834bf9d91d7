package com.microchip.packslib.packelements;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The version rules the jobs rest on: release ordering and prerequisite ranges.
 */
class VersionRulesTest {

    static int compare(String first, String second) {
        return new Version(first).compareTo(new Version(second));
    }

    @Test
    void versionsOrderByNumberThenLengthThenPreRelease() {
        assertTrue(compare("1.10.0", "1.9.0") > 0);
        assertTrue(compare("2.0.0", "1.99.99") > 0);
        assertTrue(compare("1.2", "1.2.0") < 0);
        assertTrue(compare("1.2.3-rc1", "1.2.3-rc2") < 0);
        assertTrue(compare("1.2.3", "1.2.3") == 0);
    }

    static boolean matches(String range, String version) {
        return new Prerequisite.PrerequisiteBuilder().component("MPLAB X IDE").versionInfo(range).build().isVersionMatching(version);
    }

    @Test
    void prerequisiteRangesHoldTheirBounds() {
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
