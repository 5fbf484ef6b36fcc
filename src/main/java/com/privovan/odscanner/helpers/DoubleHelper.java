/*
 * Numeric helpers for prices: swapping values for null or a matched value, half-up decimal
 * rounding through BigDecimal, rounding a price to a chosen final cent digit, lenient parsing, and
 * default-locale formatting. roundToNearest is built on round, and parseCurrency falls back to
 * tryParse.
 */
package com.privovan.odscanner.helpers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public final class DoubleHelper {

    private DoubleHelper() {
    }

    /**
     * Equality uses Double.equals, so NaN matches NaN, but 0.0 does not match -0.0.
     */
    public static Double ifValue(Double value, Double comparisonValue, Double replacementValue) {
        Double replacement = value;
        if (value != null && value.equals(comparisonValue)) {
            replacement = replacementValue;
        }

        return replacement;
    }

    public static Double round(Double value, Integer places) {
        if (places < 0) throw new IllegalArgumentException();

        // Going through Double.toString keeps the decimal text the user sees: 2.675 rounds to
        // 2.68, whereas new BigDecimal(2.675) would give 2.67.
        BigDecimal bd = new BigDecimal(Double.toString(value));
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    public static Double roundToNearest(Double value, RoundingDigit roundingDigit) {
        // Round to the nearest penny to capture subpennies and negative values
        value = DoubleHelper.round(value, 2);
        // Convert the value to whole cents, i.e. 250.43 == 25043
        Integer origCent = DoubleHelper.round(value * 100, 0).intValue();
        Integer cent = origCent;

        // Example: value 2.43 with NEAREST_9 moves cent from 243 up to 249, so option1 is 2.49 and
        // option2 is 2.39. The diffs are 0.06 and 0.04, so 2.39 wins; a tie keeps option1. Values
        // that are not positive, and NO_ROUNDING (-1), skip this block and return only the
        // two-place rounding.
        Integer rounded = roundingDigit.getValue();
        // Round so the last cent digit matches the requested digit from 0 to 9
        if (value > 0 && rounded >= 0 && rounded <= 9) {

            while ((cent % 10) != rounded) {
                cent++;
            }

            double option1 = cent / 100.00;
            double option2 = (cent - 10) / 100.00;

            // Never return a negative value
            if (option2 < 0.01) {
                // E.g. 0.05 with NEAREST_9 gives option1 0.09 and option2 -0.01, so 0.09 is
                // returned.
                value = option1;
            } else {
                // Select the value that is closest to the actual price
                double diff1 = Math.abs(DoubleHelper.round(value - option1, 2));
                double diff2 = Math.abs(DoubleHelper.round(value - option2, 2));
                value = (diff1 > diff2) ? option2 : option1;
            }
        }

        return value;
    }

    /**
     * Any exception, including one from null input, yields defaultVal.
     */
    public static Double tryParse(String value, Double defaultVal) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * Accepts whatever Double.parseDouble accepts, such as "1e3", "NaN" or text with surrounding
     * whitespace.
     */
    public static boolean isNumeric(String value) {
        try {
            Double d = Double.parseDouble(value);
        } catch (NumberFormatException nfe) {
            return false;
        }

        return true;
    }

    public static String formatWithOptionalDecimal(double value) {
        // Shows up to two decimals and drops trailing zeros: 2.50 gives "2.5" and 3.0 gives "3".
        return new DecimalFormat("##.##").format(value);
    }

    public static String formatWithFixedDecimals(double value, int places) {
        DecimalFormat d = new DecimalFormat("##.#");
        // Raising the minimum above the pattern's one-digit maximum raises the maximum as well, so
        // places 2 turns 3 into "3.00".
        d.setMinimumFractionDigits(places);

        return d.format(value);
    }

    public static String formatCurrency(double value) {
        NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());

        return formatter.format(value);
    }

    public static Double parseCurrency(String value) {
        Double d;
        NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
        try {
            d = formatter.parse(value).doubleValue();
        } catch (Exception e) {
            // A fallback result of 0.0, from text that does not parse or that reads as zero, is
            // turned into -1.0.
            d = DoubleHelper.tryParse(value, 0.0);
            if (d == 0.0) {
                d = -1.0;
            }
        }

        return d;
    }

    public static Double ifNull(Double value, Double defaultReplacement) {
        return value != null ? value : defaultReplacement;
    }
}
