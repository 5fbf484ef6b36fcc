/*
 * Decides whether a license tier may perform a named action. ActionAllowed maps each known action
 * string to an array of permitted tier codes, and inAllowedList checks whether the given code is
 * among them. Tier codes are plain strings, and the LicenseType annotation lets lint flag
 * arguments that are not one of the three constants. An action name with no case is refused for
 * every tier.
 */
package com.privovan.odscanner;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LicensePermissions {

    /**
     * Tier codes are compared by exact, case-sensitive string equality, so "rb" matches no tier.
     */
    public static final String Basic = "RB";
    public static final String Advanced = "RA";
    public static final String Ultimate = "RU";

    /**
     * Static, so the value set by any constructor call is shared across all instances.
     */
    private static LicenseType  mDeviceLicense;

    public LicensePermissions(LicenseType license) {

        mDeviceLicense = license;
    }

    /**
     * Normalizes a code: the three known codes map to themselves and anything else falls back to
     * Basic. A null argument throws, because a switch on a String dereferences it.
     */
    private @LicenseType
    static String GetLicenseType(final @LicenseType String license) {

        @LicenseType String licenseType = Basic;

        switch (license) {

            case "RB":
                licenseType = Basic;
                break;

            case "RA":
                licenseType = Advanced;
                break;

            case "RU":
                licenseType = Ultimate;
                break;

            default:
                licenseType = Basic;
                break;
        }

        return licenseType;
    }

    /**
     * Linear scan using equals, so the match is case-sensitive. An empty list, or a null license,
     * returns false.
     */
    private static boolean inAllowedList(@LicenseType final String license, final String[] allowedList) {

        int index = 0;
        while (index < allowedList.length) {

            if (allowedList[index].equals(license)) {
                return true;
            }
            index ++;
        }

        return false;
    }


    /**
     * Is the specified action allowed by the specified license?
     * @param license -- Basic,Advanced,Ultimate
     * @param action -- name of the action to check
     * @return True if operation is allowed
     */

    public static boolean ActionAllowed(final @LicenseType String license, String action)
    {
        // Example: license "RA" with "Receiving" is checked against {Ultimate} only and yields
        // false, while "RB" with "Orders" yields true.
        boolean is_allowed = false;

        switch (action) {

            case "OrderItem-ChangeVendor":
                is_allowed = inAllowedList(license, new String[]{Advanced, Ultimate});
                break;

            case "OrderItem-ShowOHistory":
                is_allowed = inAllowedList(license, new String[]{Advanced, Ultimate});
                break;

            case "Items":
                is_allowed = inAllowedList(license, new String[]{Advanced, Ultimate});
                break;

            case "Orders":
                is_allowed = inAllowedList(license, new String[]{Basic, Advanced, Ultimate});
                break;

            case "ViewOrderHistory":
                is_allowed = inAllowedList(license, new String[]{Advanced, Ultimate});
                break;

            case "ViewOrderDetails":
                is_allowed = inAllowedList(license, new String[]{Advanced, Ultimate});
                break;

            case "Vendors":
                is_allowed = inAllowedList(license, new String[]{Advanced, Ultimate});
                break;

            case "Receiving":
                is_allowed = inAllowedList(license, new String[]{Ultimate});
                break;

            case "ViewVendorOrdering":
                is_allowed = inAllowedList(license, new String[]{Advanced, Ultimate});
                break;

            case "ViewInStorePricing":
                is_allowed = inAllowedList(license, new String[]{Ultimate});
                break;

            // Action names must match exactly, so a misspelt or new action is denied rather than
            // allowed.
            default:
                is_allowed = false;
                break;
        }

        return is_allowed;
    }

    /**
     * SOURCE retention means the constraint exists only for compile-time checks; at runtime these
     * values are ordinary Strings.
     */
    @StringDef ({Basic, Advanced, Ultimate})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LicenseType{}
}
