/*
 * Checks that a token counts as VENDOR,NAME,VERSION only when it has exactly three non-empty
 * comma-separated fields, and that null is refused.
 */
package com.microchip.packslib.packslibcli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.packslib.PackContext;

import org.junit.jupiter.api.Test;

/**
 * The VENDOR,NAME,VERSION tokens of the deprecated -i and -u options.
 */
class UtilitiesTest {

    @Test
    void vendorNameVersionTokens() {
        assertTrue(Utilities.isVendorNameVersionToken("Microchip,TEST1_DFP,1.9.0"));
        // The expected PackContext takes the token's second field first and its first field
        // second.
        assertEquals(new PackContext("TEST1_DFP", "Microchip", "1.9.0"), Utilities.parseVendorNameVersionToken("Microchip,TEST1_DFP,1.9.0"));
        assertFalse(Utilities.isVendorNameVersionToken("Microchip,TEST1_DFP"));
        assertFalse(Utilities.isVendorNameVersionToken("Microchip,TEST1_DFP,1.9.0,x"));
        assertFalse(Utilities.isVendorNameVersionToken("Microchip,,1.9.0"));
        assertFalse(Utilities.isVendorNameVersionToken("Microchip,TEST1_DFP,"));
        assertFalse(Utilities.isVendorNameVersionToken(null));
    }
}
