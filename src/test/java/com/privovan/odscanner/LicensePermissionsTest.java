/*
 * Checks LicensePermissions.ActionAllowed for each licence tier code against action names. Each
 * code opens the actions asserted for it and refuses the next one tried, and an empty or null code
 * refuses every action listed.
 */
package com.privovan.odscanner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LicensePermissionsTest {

    @Test
    public void eachTierOpensOnlyItsActions() {
        assertTrue(LicensePermissions.ActionAllowed("RB", "Orders"));
        assertFalse(LicensePermissions.ActionAllowed("RB", "Items"));
        assertTrue(LicensePermissions.ActionAllowed("RA", "Items"));
        assertFalse(LicensePermissions.ActionAllowed("RA", "Receiving"));
        assertTrue(LicensePermissions.ActionAllowed("RU", "Receiving"));
        assertTrue(LicensePermissions.ActionAllowed("RU", "ViewInStorePricing"));
    }

    @Test
    public void noLicenceOpensNothing() {
        for (String action : new String[]{"Orders", "Items", "Receiving", "OrderItem-ChangeVendor"}) {
            assertFalse(LicensePermissions.ActionAllowed("", action));
            assertFalse(LicensePermissions.ActionAllowed(null, action));
        }
        // A name outside the known actions is refused even for the RU code, which opens both
        // Receiving and in-store pricing.
        assertFalse(LicensePermissions.ActionAllowed("RU", "Unknown"));
    }
}
