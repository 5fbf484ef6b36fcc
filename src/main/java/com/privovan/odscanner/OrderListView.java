/*
 * A LinearLayout that implements Checkable with a single boolean flag, which setChecked stores,
 * toggle flips and isChecked reports; the flag does not change anything drawn.
 */
package com.privovan.odscanner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;

public class OrderListView extends LinearLayout implements Checkable {

    /**
     * Starts unchecked; as a Boolean object it is unboxed each time isChecked returns it.
     */
    private Boolean checked = false;

    public OrderListView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        NumberFormat formatter = NumberFormat.getCurrencyInstance();


        View customView = LayoutInflater.from(context).inflate(R.layout.custom_list_orders, null, false);
        TextView tvOrderTotal = customView.findViewById(R.id.tvOrderTotal);


    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // The isChecked result is discarded, so setting the flag has no effect beyond storing it.
        isChecked();
    }

    @Override
    public void toggle() {
        checked = !checked;
    }
}
