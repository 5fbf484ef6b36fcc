/*
 * Activity that only inflates the activity_item_add layout and adds no behavior of its own.
 */
package com.privovan.odscanner;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ItemAddActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_add);
    }
}
