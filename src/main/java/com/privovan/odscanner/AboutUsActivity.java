/*
 * Fills an information screen with the app version, the device, licence and partner details from
 * Device, the screen density and the current mode. It also wires two hidden gestures: seven taps
 * on the mode label flip test mode through App and reopen this screen, and a tap on the partner ID
 * opens TestActivity. Any exception during setup is printed and shown as a short toast.
 */
package com.privovan.odscanner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        try {
            // App bar
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            // Up navigation is only enabled when the support action bar exists after the toolbar
            // is installed.
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
            }

            Device device = new Device();

            final TextView tvVersion = findViewById(R.id.tvVersion);
            final TextView tvDeviceId = findViewById(R.id.tvDeviceID);
            final TextView tvLicense = findViewById(R.id.tvLicense);
            final TextView tvPartnerId = findViewById(R.id.tvPartnerID);
            final TextView tvPartnerName = findViewById(R.id.tvPartnerName);
            final TextView tvMode = findViewById(R.id.tvMode);
            TextView tvDeviceDisplay = findViewById(R.id.tvDeviceDisplay);

            tvVersion.setText(App.getVersion());

            // When getDeviceInfo returns null, the device and partner labels keep their layout
            // text.
            DeviceInfo deviceInfo = device.getDeviceInfo();
            if (deviceInfo != null) {
                tvDeviceId.setText(deviceInfo.deviceId);
                tvLicense.setText(deviceInfo.deviceLicense);
                // partnerId is an object turned into text, so a null partner leaves the partner ID
                // label unchanged.
                if (deviceInfo.partnerId != null) {
                    tvPartnerId.setText(deviceInfo.partnerId.toString());
                }
                tvPartnerName.setText(deviceInfo.partnerName);
            }

            DisplayMetrics dm = getResources().getDisplayMetrics();
            if (dm != null) {
                // For example, a density of 480 shows as "480 dpi".
                tvDeviceDisplay.setText(String.valueOf(dm.densityDpi) + " dpi");
            }

            if (App.isTestMode()) {
                tvMode.setText("Test");
            } else {
                tvMode.setText("Production");
            }

            // Seven taps on the mode label toggle test mode and restart the activity
            tvMode.setOnClickListener(new View.OnClickListener() {
                // The count lives in this listener, so it starts again at 0 whenever the activity
                // is recreated.
                int clickCount = 0;
                @Override
                public void onClick(View view) {
                    clickCount++;

                    // The seventh tap resets the count and inverts the current mode, so every
                    // seven taps switch back and forth.
                    if (clickCount >= 7) {
                        clickCount = 0;
                        if (App.isTestMode()) {
                            App.setTestMode(false);
                        } else {
                            App.setTestMode(true);
                        }
                        // Finishing and relaunching with the same intent rebuilds the screen, so
                        // the mode label reads the new value.
                        finish();
                        startActivity(getIntent());
                    }
                }
            });

            tvPartnerId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = view.getContext();
                    Intent intent = new Intent(context, TestActivity.class);
                    startActivity(intent);
                }
            });
        } catch (Exception ex) {
            // Failures from any view lookup or data load end here, and the toast shows the message
            // after "Error-".
            ex.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error-" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
