/*
 * Reformats an EditText as a currency amount after each edit, treating the typed digits as cents
 * so each new digit shifts the value left, and capping it at max. The field is held weakly, and
 * the watcher detaches itself while it rewrites the text.
 */
package com.privovan.odscanner.watchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.NumberFormat;

public class MoneyTextWatcher implements TextWatcher {
    private final WeakReference<EditText> editTextWeakReference;
    private final double max;
    private final boolean showDollarSign;

    public MoneyTextWatcher(EditText editText, double max, boolean showDollarSign) {
        editTextWeakReference = new WeakReference<EditText>(editText);
        this.max = max;
        this.showDollarSign = showDollarSign;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        EditText editText = editTextWeakReference.get();
        if (editText == null)
            return;
        String editable = s.toString();
        if (editable.isEmpty())
            return;
        // Detached during the rewrite, because setText would otherwise call afterTextChanged
        // again.
        editText.removeTextChangedListener(this);
        String cleanString = editable.replaceAll("[^0-9-]", "");

        // Digits become cents: "$12.345" cleans to "12345", takes scale 2 and divides by 100 to
        // 123.45.
        BigDecimal parsed = new BigDecimal(cleanString).setScale(2, BigDecimal.ROUND_FLOOR)
                .divide(new BigDecimal(100), BigDecimal.ROUND_FLOOR);
        if (parsed.doubleValue() > max)
            parsed = new BigDecimal(max);

        String formatted = NumberFormat.getCurrencyInstance().format(parsed);

        if (!showDollarSign)
            formatted = formatted.replace("$", "");

        editText.setText(formatted);
        // Moves the cursor to the end so typing continues after the last digit.
        editText.setSelection(editText.getText().length());

        editText.addTextChangedListener(this);
    }
}
