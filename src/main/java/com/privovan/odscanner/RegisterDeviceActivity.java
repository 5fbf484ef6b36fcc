/*
 * Shows the device ID that Device returns, and the Android SDK level as text such as "SDK - 30".
 */
package com.privovan.odscanner;

import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class RegisterDeviceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_device);
        Device deviceObj = new Device();
        TextView tvDeviceID = findViewById(R.id.tvDeviceID);
        TextView tvSDKVersion = findViewById(R.id.tvSDKVersion);

        tvDeviceID.setText( deviceObj.getDeviceID());
        tvSDKVersion.setText("SDK - " + Build.VERSION.SDK_INT);

    }
}
