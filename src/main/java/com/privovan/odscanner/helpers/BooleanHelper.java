/*
 * Turns text and nullable values into Boolean results: parse accepts "true" or "1" in any letter
 * case, and anything else, null included, gives false; ifNull substitutes a default for null.
 */
package com.privovan.odscanner.helpers;

public final class BooleanHelper {

    private BooleanHelper() {
    }

    public static Boolean parse(String s) {
        Boolean b = false;
        if (s != null) {
            switch (s.toLowerCase()) {
                case "true":
                case "1":
                    b = true;
                    break;
                case "false":
                case "0":
                    break;
            }
        }
        return b;
    }

    public static Boolean ifNull(Boolean value, Boolean defaultReplacement) {
        return value != null ? value : defaultReplacement;
    }
}
