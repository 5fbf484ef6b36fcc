/*
 * Activity that only inflates the activity_device_id layout when it is created, with no further
 * behaviour.
 */
package com.privovan.odscanner;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class DeviceIDActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_id);
    }
}
