package com.privovan.odscanner.filters;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Lets through only text that stays a number with at most digitsBeforeZero digits before the
 * decimal point and digitsAfterZero after it.
 */
public class NumberInputFilter implements InputFilter {
    private Pattern mPattern;

    public NumberInputFilter(int digitsBeforeZero, int digitsAfterZero) {
        mPattern = Pattern.compile("(-|)[0-9]{0," + (digitsBeforeZero) + "}+((\\.[0-9]{0," + digitsAfterZero + "})?)||(\\.)?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text as it would read after this edit
        String input = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());

        if (mPattern.matcher(input).matches())
            return null;

        return "";
    }
}
