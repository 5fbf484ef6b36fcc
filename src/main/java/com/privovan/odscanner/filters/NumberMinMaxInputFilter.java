/*
 * Same edit check as the money filter, for integer bounds. It builds the text that would result,
 * then keeps the edit (null) only when that text parses, matches the digit pattern and falls
 * within the bounds; otherwise it returns an empty string. The bounds are stored as ints, but the
 * comparison is done on doubles. If the pattern allows digits after the point, a value such as
 * "5.5" passes bounds 1 and 10.
 */
package com.privovan.odscanner.filters;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public class NumberMinMaxInputFilter implements InputFilter {
    private Pattern mPattern;
    private int min, max;

    public NumberMinMaxInputFilter(int min, int max, int digitsBeforeZero,int digitsAfterZero) {
        mPattern= Pattern.compile("(-|)[0-9]{0,"+(digitsBeforeZero)+"}+((\\.[0-9]{0,"+digitsAfterZero+"})?)||(\\.)?");
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            StringBuilder filterTest = new StringBuilder(source.length());
            // The whole source is appended here, but filterTest only decides which branch runs.
            // The inserted text itself is always taken from start to end.
            filterTest.append(source);
            String input2;
            if (dstart == 0 && !filterTest.toString().equals("")) {
                // do this when input is the inserted at the begining than existing value
                input2 = source.subSequence(start, end).toString() + dest.toString().substring(dend);

                // Minus sign at begining of input
                if(input2.equals("-") && min < 0) return null;
            }
            else {
                // The typed text replaces dest between dstart and dend. For example, replacing "3"
                // in "135" with "0" gives "105".
                input2 = dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.toString().substring(dend);
            }
            // If the result fails to parse, for example "" or a "-" not at the start, the
            // exception is caught and the edit is refused.
            double val = Double.parseDouble(input2);
            if (mPattern.matcher(input2).matches() && isInRange(min, max, val))
                return null;
        } catch (NumberFormatException nfe) { }

        return "";
    }

    private boolean isInRange(double min, double max, double value) {

        return max > min ? value >= min && value <= max :
                value >= max && value <= min;
    }
}
