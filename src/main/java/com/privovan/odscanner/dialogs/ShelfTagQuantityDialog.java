/*
 * Shows a dialog where the user steps a shelf-tag count up or down and then answers through two
 * buttons that the caller configures. The constructor inflates the layout and wires the views at
 * once, so setters and getShelfTagQty work before show() is called. Every change to the count goes
 * through displayShelfTagQty, which keeps the label in step with the field. The decrease control
 * stops at zero, while setShelfTagQty and increase apply no bound.
 */
package com.privovan.odscanner.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovan.odscanner.R;

public class ShelfTagQuantityDialog extends Dialog {

    private Button positive, negative;

    private int shelfTagQty;
    private TextView tvShelfTagQty;

    public ShelfTagQuantityDialog(Context context, int shelfTagQty) {
        super(context);

        // Setup runs in the constructor rather than onCreate, so the views exist before the dialog
        // is shown.
        initialize(shelfTagQty);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void initialize(int shelfTagQty) {
        // requestWindowFeature must be called before setContentView, or Android throws an
        // AndroidRuntimeException.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_shelf_tag_qty_change);

        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own background show at the edges.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        setCancelable(true);

        // The buttons get text, listeners and visibility only through setPositiveButton and
        // setNegativeButton.
        positive = findViewById(R.id.btnPositiveResponse);
        negative = findViewById(R.id.btnNegativeResponse);

        ImageView ivIncreaseQty = findViewById(R.id.ivIncreaseQty);
        ImageView ivDecreaseQty = findViewById(R.id.ivDecreaseQty);

        tvShelfTagQty = findViewById(R.id.tvShelfTagQty);

        setShelfTagQty(shelfTagQty);

        ivIncreaseQty.setOnClickListener(v -> increaseShelfTagQty());
        ivDecreaseQty.setOnClickListener(v -> decreaseShelfTagQty());
    }

    public int getShelfTagQty() {
        return shelfTagQty;
    }

    public void setShelfTagQty(int shelfTagQty) {
        this.shelfTagQty = shelfTagQty;
        displayShelfTagQty();
    }

    public void increaseShelfTagQty() {
        shelfTagQty++;
        displayShelfTagQty();
    }

    public void decreaseShelfTagQty() {
        // The count cannot go below zero from here: at 0 a tap leaves it at 0, and at 3 it becomes
        // 2.
        if (shelfTagQty > 0) shelfTagQty--;

        displayShelfTagQty();
    }

    public void displayShelfTagQty() {
        tvShelfTagQty.setText(String.valueOf(shelfTagQty));
    }

    /**
     * Also forces the button visible, so calling this is what shows it regardless of its initial
     * layout state.
     */
    public void setPositiveButton(String text, View.OnClickListener listener) {
        positive.setText(text);
        positive.setOnClickListener(listener);
        positive.setVisibility(View.VISIBLE);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negative.setText(text);
        negative.setOnClickListener(listener);
        negative.setVisibility(View.VISIBLE);
    }
}
