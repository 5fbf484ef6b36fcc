package com.privovan.odscanner.watchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;

/* Clamps the entered whole number to the given maximum */
public class WholeNumberTextWatcher implements TextWatcher {
    private final WeakReference<EditText> editTextWeakReference;
    private final int max;

    public WholeNumberTextWatcher(EditText editText, int max) {
        editTextWeakReference = new WeakReference<EditText>(editText);
        this.max = max;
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

        // Removed while rewriting, or setText would call this method again.
        editText.removeTextChangedListener(this);

        // Text that is not an int is left as it is; digits that overflow int are clamped to max.
        // Leading zeros vanish: "007" becomes "7".
        Integer value;
        try {
            value = Integer.parseInt(editable);
        } catch (NumberFormatException e) {
            if (!editable.matches("\\d+")) {
                editText.addTextChangedListener(this);
                return;
            }
            value = max;
        }

        // Only the upper bound is enforced.
        if(value > max)
            value = max;

        editText.setText(value.toString());
        editText.setSelection(editText.getText().length());

        editText.addTextChangedListener(this);
    }
}
