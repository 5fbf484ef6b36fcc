/*
 * Callback reporting a click on a view along with its list position.
 */
package com.privovan.odscanner;

import android.view.View;

public interface CustomItemClickListener {
    void onItemClick(View v, int position);
}
