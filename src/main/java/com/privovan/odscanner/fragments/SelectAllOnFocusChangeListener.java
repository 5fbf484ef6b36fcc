/*
 * When its EditText gains focus, selects all of its text and asks the activity's input method
 * service to show the soft keyboard. Both steps are posted to the view's message queue, so they
 * run after the focus change has been handled. Losing focus does nothing.
 */
package com.privovan.odscanner.fragments;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

/**
 * The EditText passed in is the one that gets selected and shown, whatever view the listener is
 * attached to.
 */
final class SelectAllOnFocusChangeListener implements View.OnFocusChangeListener {
    private EditText mEditText;
    private FragmentActivity mFragmentActivity;

    public SelectAllOnFocusChangeListener(EditText editText, FragmentActivity activity) {
        mEditText = editText;
        mFragmentActivity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Select the text and show the keyboard once the focus change has been handled
            mEditText.post(new Runnable() {
                @Override
                public void run() {
                    mEditText.selectAll();
                    InputMethodManager imm = (InputMethodManager) mFragmentActivity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_IMPLICIT only requests the keyboard, so the system may still keep it
                    // hidden.
                    imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }
}
