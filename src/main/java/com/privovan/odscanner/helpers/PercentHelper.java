/*
 * Converts between fractions and percents, rounding each result through DoubleHelper.round.
 * calculatePercent returns portion divided by total as a fraction, rounded to 4 places by default.
 * The ProgressResult overload rounds to 0 places, e.g. 3 of 8 steps gives 0.375, which rounds to
 * 0.0.
 */
package com.privovan.odscanner.helpers;

import com.privovan.odscanner.interfaces.ProgressResult;

public final class PercentHelper {

    private PercentHelper() {
    }

    public static Double calculatePercent(Double portion, Double total) {
        return calculatePercent(portion, total, 4);
    }

    /**
     * A zero total makes the quotient infinite or NaN, which BigDecimal rejects with a
     * NumberFormatException.
     */
    public static Double calculatePercent(Double portion, Double total, Integer places) {
        return DoubleHelper.round(portion / total, places);
    }

    public static Double calculatePercent(ProgressResult result) {
        return calculatePercent(
                result.getCurrentStep().doubleValue(),
                result.getNumberOfSteps().doubleValue(),
                0);
    }

    public static Double toDecimal(Double value, Boolean isPercentValue, Integer places) {
        // A flagged percent such as 25 becomes 0.25.
        if (isPercentValue) {
            value = value / 100.0;
        }

        return DoubleHelper.round(value, places);
    }

    public static Double toPercent(Double value, Boolean isPercentValue, Integer places) {
        // An unflagged fraction such as 0.25 becomes 25.0.
        if (!isPercentValue) {
            value = value * 100.0;
        }

        return DoubleHelper.round(value, places);
    }
}
