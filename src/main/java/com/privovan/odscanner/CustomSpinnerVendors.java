/*
 * An activity that only inflates its spinner layout when it is created and adds no behavior of its
 * own.
 */
package com.privovan.odscanner;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class CustomSpinnerVendors extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_spinner_vendors);
    }
}
