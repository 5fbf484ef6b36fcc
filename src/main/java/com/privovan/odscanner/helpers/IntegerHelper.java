/*
 * Parses integers leniently: any text Integer.parseInt rejects, null included, yields the caller's
 * default.
 */
package com.privovan.odscanner.helpers;

public final class IntegerHelper {
    private IntegerHelper() {
    }

    public static Integer tryParse(String value, Integer defaultVal) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultVal;
        }
    }
}
