/*
 * A custom dialog that has an icon, a main message, a sub message and up to two buttons; the
 * messages and buttons start hidden, and each setter reveals its part. Every constructor runs
 * initialize, which inflates the layout, drops the title, makes the window background transparent
 * and looks up the views, so the setters work before the dialog is shown. setDialogStyle swaps the
 * backgrounds of the icon circle, the body and the positive button for one of four style strings,
 * and any other string gets the info look.
 */
package com.privovan.odscanner;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ConfirmDialog extends Dialog {

    /**
     * A source-only marker placed on setDialogStyle's parameter; it has no members and does not
     * limit the values passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DialogStyle {}

    /**
     * These four strings are the cases matched in setDialogStyle.
     */
    public static final String INFO = "info";
    public static final String SUCCESS = "success";
    public static final String WARNING = "warning";
    public static final String DANGER = "danger";

    private LinearLayout mainBody;
    private TextView mainMsg;
    private TextView subMsg;
    private ImageView ivIcon;
    private Button positive;
    private Button negative;

    public ConfirmDialog(Context context) {
        super(context);
        initialize();
    }

    public ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
        initialize();
    }

    /**
     * Like the other constructors, this one calls initialize(), then keeps the cancelable value
     * passed in.
     */
    public ConfirmDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initialize();
        setCancelable(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initialize() {
        // Must run before setContentView, because Dialog refuses window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_delete_order_qestion);
        // A transparent window lets the layout's own background drawables give the dialog its
        // shape.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog can be cancelled by default; the three-argument constructor then applies its
        // own value.
        setCancelable(true);
        mainBody = findViewById(R.id.mainBody);
        ivIcon = findViewById(R.id.ivIcon);
        positive = findViewById(R.id.btnPositiveResponse);
        negative = findViewById(R.id.btnNegativeResponse);
        mainMsg = findViewById(R.id.tvMainMsg);
        subMsg = findViewById(R.id.tvSubMsg);

        // Each of these stays hidden until its setter is called, so a part that is never set takes
        // no space.
        positive.setVisibility(View.GONE);
        negative.setVisibility(View.GONE);
        mainMsg.setVisibility(View.GONE);
        subMsg.setVisibility(View.GONE);

    }

    public void setMainMsg(String msg) {
        mainMsg.setText(msg);
        mainMsg.setVisibility(View.VISIBLE);
    }

    public void setSubMsg(String msg){
        subMsg.setText(msg);
        subMsg.setVisibility(View.VISIBLE);
    }

    /**
     * Sets only the image; the coloured circle behind it comes from setDialogStyle.
     */
    public void setIcon(int drawable) {
        ivIcon.setImageResource(drawable);
    }

    public void setDialogStyle(@DialogStyle String style) {
        // A null style throws NullPointerException, because a switch on a null String does.
        switch (style) {
            case SUCCESS:
                ivIcon.setBackgroundResource(R.drawable.circle_background_success);
                mainBody.setBackground(getContext().getDrawable(R.drawable.bkgrd_custom_dialog_white_success));
                positive.setBackground(getContext().getDrawable(R.drawable.bkgrd_button_success_rounded_corners));
                break;
            case WARNING:
                ivIcon.setBackgroundResource(R.drawable.circle_background_warn);
                mainBody.setBackground(getContext().getDrawable(R.drawable.bkgrd_custom_dialog_white_warn));
                positive.setBackground(getContext().getDrawable(R.drawable.bkgrd_button_warn_rounded_corners));
                break;
            case DANGER:
                ivIcon.setBackgroundResource(R.drawable.circle_background_alert);
                mainBody.setBackground(getContext().getDrawable(R.drawable.bkgrd_custom_dialog_white_alert));
                positive.setBackground(getContext().getDrawable(R.drawable.bkgrd_button_alert_rounded_corners));
                break;
            // Reached for INFO and for any string that is not one of the other three.
            default: // DialogStyle.INFO
                ivIcon.setBackgroundResource(R.drawable.circle_background_info);
                mainBody.setBackground(getContext().getDrawable(R.drawable.bkgrd_custom_dialog_white_info));
                positive.setBackground(getContext().getDrawable(R.drawable.bkgrd_button_info_rounded_corners));
                break;
        }

    }

    /**
     * The listener replaces any earlier one; a tap does not close the dialog unless the listener
     * does so.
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
