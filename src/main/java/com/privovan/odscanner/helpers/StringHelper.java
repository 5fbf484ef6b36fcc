/*
 * String helpers that treat the literal text "null" as absent. getNullable matches it in any case,
 * so "NULL" gives null, while isNull and ifNull match only lowercase "null". replaceLeadingZeros
 * turns "00420" into "420" and "000" into "". The formatters use the default locale.
 */
package com.privovan.odscanner.helpers;

import java.text.NumberFormat;
import java.util.Locale;

public final class StringHelper {

    private StringHelper() {
    }

    public static String getNullable(String value) {
        return value != null && !value.toLowerCase().equals("null") ? value : null;
    }

    public static boolean isNull(String value) {
        return value == null || value.equals("null");
    }

    public static String ifNull(String value, String defaultReplacement) {
        return !isNull(value) ? value : defaultReplacement;
    }

    public static String replaceLeadingZeros(String value) {
        // Strip leading zeros
        return value.replaceAll("^[0]+", "");
    }

    public static String formatCurrency(double value) {
        NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());

        return formatter.format(value);
    }

    public static String formatPercent(double value, int places) {
        // The percent formatter multiplies by 100, and raising the minimum also raises its
        // maximum: 0.125 with places 1 gives "12.5%".
        NumberFormat formatter = NumberFormat.getPercentInstance();
        formatter.setMinimumFractionDigits(places);

        return formatter.format(value);
    }
}
