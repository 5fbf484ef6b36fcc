/*
 * Final cent digits that DoubleHelper.roundToNearest can round a price to; NO_ROUNDING carries -1,
 * which roundToNearest skips. The int valueOf looks up a map filled once when the class loads, and
 * an unknown number returns null.
 */
package com.privovan.odscanner.helpers;

import java.util.HashMap;
import java.util.Map;

public enum RoundingDigit {
    NO_ROUNDING(-1),
    NEAREST_0(0),
    NEAREST_1(1),
    NEAREST_2(2),
    NEAREST_3(3),
    NEAREST_4(4),
    NEAREST_5(5),
    NEAREST_6(6),
    NEAREST_7(7),
    NEAREST_8(8),
    NEAREST_9(9);

    private int value;
    private static Map map = new HashMap<>();

    RoundingDigit(int value) {
        this.value = value;
    }

    static {
        // Enum constants are built before this static block runs, so every constant is in the map.
        for (RoundingDigit pageType : RoundingDigit.values()) {
            map.put(pageType.value, pageType);
        }
    }

    public static RoundingDigit valueOf(int roundingDigit) {
        return (RoundingDigit) map.get(roundingDigit);
    }

    public int getValue() {
        return value;
    }
}
