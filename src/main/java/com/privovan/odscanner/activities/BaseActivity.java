/*
 * Shared base for scanning activities that provides a manual barcode-entry dialog and an add-item
 * dialog. showUPCSearchDialog reads a typed code and expands it with BarcodeHelper. It then routes
 * the code to the lookup method of whichever known activity subclass is hosting it. ShowAddItem
 * opens AddItemDialog no more than once at a time, tracked by isShownAddItemDialog. When that
 * dialog reports back, AddItemFinished clears the flag and hands a barcode to the subclass through
 * onAddItemFinish, using lastBarcode as the fallback and then clearing it.
 */
package com.privovan.odscanner.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.privovan.odscanner.App;
import com.privovan.odscanner.InventoryAdjustmentItemActivity;
import com.privovan.odscanner.ItemData;
import com.privovan.odscanner.OrderItemActivity;
import com.privovan.odscanner.R;
import com.privovan.odscanner.ReceivingItemActivity;
import com.privovan.odscanner.ScannedInventoryItemActivity;
import com.privovan.odscanner.ShelfTagsItemActivity;
import com.privovan.odscanner.dialogs.AddItemDialog;
import com.privovan.odscanner.helpers.BarcodeHelper;
import com.privovan.odscanner.interfaces.AddItemFinishedListener;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Fallback code used by AddItemFinished when the dialog returns null or empty. It is set from
     * outside this class and reset to empty after each add-item flow.
     */
    public String lastBarcode;
    private AddItemFinishedListener addItemFinishedListener;
    /**
     * True from the moment the add-item dialog is shown until its finish callback runs; while it
     * is true, further ShowAddItem calls do nothing.
     */
    private boolean isShownAddItemDialog = false;

    protected void showUPCSearchDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View subView = inflater.inflate(R.layout.order_item_search_input_dialog, null);
        // Kept as a final reference so the OK handler can test the concrete type of the hosting
        // activity.
        final android.app.Activity child = this;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialog));
        dialogBuilder.setView(subView);

        final EditText editText = subView.findViewById(R.id.edittext);
        //set the focus listener
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Posting runs the keyboard request on the view's message queue after the current
                // focus change has been handled.
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });

        editText.requestFocus();

        ImageButton imgToggle = subView.findViewById(R.id.keyboard_toggle);
        imgToggle.setOnClickListener(view -> {
            // The toggle flips between a numeric keypad and alphanumeric text. Any other input
            // type matches neither case, so nothing changes except that the keyboard is requested
            // again.
            int inputType = editText.getInputType();

            switch (inputType) {
                case InputType.TYPE_CLASS_NUMBER:
                    // Switching to Text input
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    // Removes every character that is not a letter or digit from typed or pasted
                    // text, so an entry like "12-AB" becomes "12AB".
                    InputFilter alphaNumericFilter = new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            // An editable SpannableStringBuilder source is trimmed in place.
                            // Walking from the end keeps the indices of the characters not yet
                            // checked valid after each delete.
                            if (source instanceof SpannableStringBuilder) {
                                SpannableStringBuilder sb = (SpannableStringBuilder) source;
                                for (int i = end - 1; i >= start; i--) {
                                    char currentChar = source.charAt(i);
                                    if (!Character.isLetterOrDigit(currentChar)) {
                                        sb.delete(i, i + 1);
                                    }
                                }
                                return source;
                            } else {
                                // Any other kind of source is copied, keeping only the letters and
                                // digits between start and end.
                                StringBuilder filteredStringBuilder = new StringBuilder();
                                for (int i = start; i < end; i++) {
                                    char currentChar = source.charAt(i);
                                    if (Character.isLetterOrDigit(currentChar)) {
                                        filteredStringBuilder.append(currentChar);
                                    }
                                }
                                return filteredStringBuilder.toString();
                            }
                        }
                    };
                    // Both modes cap the entry at 15 characters. The alphanumeric filter runs
                    // first, so characters it removes do not count toward the limit.
                    InputFilter maxLengthFilter = new InputFilter.LengthFilter(15);
                    editText.setFilters(new InputFilter[]{alphaNumericFilter, maxLengthFilter});
                    break;

                case InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS:
                    // Switching to Number input
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    InputFilter maxLengthFilter1 = new InputFilter.LengthFilter(15);
                    // Replacing the whole filter array drops the alphanumeric filter and leaves
                    // only the length cap.
                    editText.setFilters(new InputFilter[]{maxLengthFilter1});
                    break;
            }

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        });

        dialogBuilder.setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The typed code is normalized by BarcodeHelper.expandUPC before dispatch.
                        // Each supported host first calls its save method for the current item,
                        // then loads the new code. Any other activity type ignores the entry.
                        String upc = BarcodeHelper.expandUPC(editText.getText().toString());
                        if (child instanceof ItemEditDetailActivity)
                            ((ItemEditDetailActivity) child).loadData(upc, true);
                        else if (child instanceof OrderItemActivity) {
                            ((OrderItemActivity) child).savePrevItemOrderQty();
                            ((OrderItemActivity) child).getScannedItem(upc, true);
                        } else if (child instanceof ShelfTagsItemActivity) {
                            ((ShelfTagsItemActivity) child).savePrevShelfTagQty();
                            ((ShelfTagsItemActivity) child).getScannedShelfTag(upc, true);
                        } else if (child instanceof InventoryAdjustmentItemActivity) {
                            ((InventoryAdjustmentItemActivity) child).savePreviousItem();
                            ((InventoryAdjustmentItemActivity) child).getScannedItem(upc);
                        } else if (child instanceof ScannedInventoryItemActivity) {
                            ((ScannedInventoryItemActivity) child).savePrevScannedItemQty();
                            ((ScannedInventoryItemActivity) child).getScannedItem(upc, true);
                        } else if (child instanceof ReceivingItemActivity) {
                            ((ReceivingItemActivity) child).savePreviousItem();
                            ((ReceivingItemActivity) child).getScannedItem(upc);
                        }

                        dialog.cancel();
                    }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        // This second inflated layout is set on the builder. However, subView is set on the built
        // dialog before show, so subView is what appears, with the listeners wired above.
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.order_item_search_input_dialog, null);
        dialogBuilder.setView(view);

        AlertDialog alertDialog = dialogBuilder.create();
        // Removes the title bar; requestWindowFeature has to run before the dialog is shown.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        alertDialog.setView(subView);
        alertDialog.show();
    }

    public void ShowAddItem(String barcode, android.app.Activity context, String source) {
        if (!isShownAddItemDialog) {
            // The dialog appears only when ItemData allows a managed or a manual add for this
            // source. If neither is allowed, the call does nothing and the flag stays false.
            boolean allowAddManaged = ItemData.allowAddManaged(source);
            boolean allowAddManual = ItemData.allowAddManual(source);
            if (allowAddManaged || allowAddManual) {
                AddItemDialog addItemDialog = new AddItemDialog(this, barcode, allowAddManaged, allowAddManual);

                // Routes the dialog's result back into AddItemFinished, the only place the guard
                // flag is reset.
                addItemFinishedListener = (barcode1) -> AddItemFinished(barcode1);

                addItemDialog.setAddItemFinishedListener(addItemFinishedListener);

                // Reads the passed activity's decor view size so the dialog can be stretched to
                // cover it. Both values are 0 if that view has not been laid out yet.
                int width = context.getWindow().getDecorView().getWidth();
                int height = context.getWindow().getDecorView().getHeight();

                MediaPlayer player = MediaPlayer.create(App.getContext(), R.raw.sd_button_sound_13);
                // Releasing the player on completion frees it without the class holding a
                // reference.
                player.setOnCompletionListener(MediaPlayer::release);
                player.start();
                addItemDialog.show();
                // Sizing runs after show, so it applies to the window as displayed.
                addItemDialog.getWindow().setLayout(width, height);
                isShownAddItemDialog = true;
            }
        }
    }

    private void AddItemFinished(String barcode) {
        isShownAddItemDialog = false;
        // For example, if the dialog returns "" and lastBarcode is "012345", onAddItemFinish
        // receives "012345". If both are empty, the subclass is not notified at all.
        if (barcode != null && !barcode.isEmpty()) {
            onAddItemFinish(barcode);
        } else {
            if (lastBarcode != null && !lastBarcode.isEmpty())
                onAddItemFinish(lastBarcode);

        }
        lastBarcode = "";
    }

    /**
     * Called with the barcode the add-item flow ended on; this class never passes null or an empty
     * string.
     */
    protected abstract void onAddItemFinish(String barcode);
}
