/*
 * Shows the device's current network state: whether it is connected, the network type, and for
 * Wi-Fi the SSID and a signal-strength icon. onCreate asks for fine location permission when it is
 * missing, wires a button to the system Wi-Fi settings, and registers a default-network callback
 * with ConnectivityManager. The callback's onAvailable redraws the display on the UI thread
 * through ShowConnectionInformation; onLost calls a method with no body. onDestroy unregisters the
 * same callback instance, and onRestart swaps in a fresh copy of the activity so the display and
 * registration start over.
 */
package com.privovan.odscanner.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.privovan.odscanner.R;

public class NetworkActivity extends AppCompatActivity {
    /**
     * Request code attached to the location permission request made in onCreate.
     */
    final int REQUEST_PERMISSION_ACCESS_FINE_LOCATION = 2;
    private ImageView ivWifiSignal;
    private TextView tvNetworkConnectionState;
    private TextView tvNetworkType;
    private TextView tvWifiConnectedSSID;
    private ConnectivityManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network);

        Toolbar toolbar = findViewById(R.id.toolbar);
        Button btnSettings = findViewById(R.id.btnWifiSettings);

        ivWifiSignal = findViewById(R.id.ivWifiSignal);
        tvNetworkConnectionState = findViewById(R.id.tvNetworkConnectionState);
        tvNetworkType = findViewById(R.id.tvNetworkType);
        tvWifiConnectedSSID = findViewById(R.id.tvWifiConnectedSSID);

        toolbar.inflateMenu(R.menu.menu_item_edit_detail);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });

        // Recent Android versions only report the connected Wi-Fi SSID to apps holding location
        // permission, so it is requested when not yet granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_ACCESS_FINE_LOCATION);
        }

        manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The callback is a field, so the same instance can be handed to unregisterNetworkCallback
        // in onDestroy.
        manager.registerDefaultNetworkCallback(networkCallback);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen replaces it with a new instance; the old one's onDestroy
        // unregisters its callback and the new one registers again.
        finish();
        startActivity(getIntent());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, ConnectivityManager would keep the callback, and with it this activity,
        // after the screen is closed.
        manager.unregisterNetworkCallback(networkCallback);
    }


    /**
     * ConnectivityManager calls these methods on its own thread, so both hand their UI work to
     * runOnUiThread.
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShowConnectionInformation();
                }
            });
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShowConnectionLostInformation();
                }
            });
        }
    };


    /**
     * Reads the active network and the Wi-Fi connection info, then picks one of three displays:
     * not connected, connected to a non-Wi-Fi network, or connected to Wi-Fi.
     */
    private void ShowConnectionInformation() {
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        // No active network, or one that is not yet connected, clears the type and SSID and shows
        // the unavailable icon.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            tvNetworkConnectionState.setText("No Connection");
            tvNetworkType.setText(null);
            tvWifiConnectedSSID.setText(null);
            ivWifiSignal.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_not_available_128dp));
        } else {
            tvNetworkConnectionState.setText("Connected");
            tvNetworkType.setText(activeNetworkInfo.getTypeName());

            if (activeNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                // A non-Wi-Fi network carries no SSID or Wi-Fi signal.
                tvWifiConnectedSSID.setText(null);
                ivWifiSignal.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_not_available_128dp));
            } else if (wifiInfo == null || wifiInfo.getSupplicantState() != SupplicantState.COMPLETED) {
                // The Wi-Fi association is not complete, so the SSID is not final; this text stays
                // until a later onAvailable redraws the screen.
                tvWifiConnectedSSID.setText("Loading...");
            } else {
                tvWifiConnectedSSID.setText(wifiInfo.getSSID());

                // 0 is weak, 4 is strong
                int wifiStrength = WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), 5);

                // Each level picks the icon with that many bars; anything outside the listed cases
                // falls back to the no-bar icon.
                switch (wifiStrength) {
                    case 0:
                        ivWifiSignal.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_signal_no_bar_128dp));
                        break;
                    case 1:
                        ivWifiSignal.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_signal_1_bar_128dp));
                        break;
                    case 2:
                        ivWifiSignal.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_signal_2_bar_128dp));
                        break;
                    case 3:
                        ivWifiSignal.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_signal_3_bar_128dp));
                        break;
                    case 4:
                        ivWifiSignal.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_signal_4_bar_128dp));
                        break;
                    case 5:
                        ivWifiSignal.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_signal_5_bar_128dp));
                        break;
                    default:
                        ivWifiSignal.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_signal_no_bar_128dp));
                        break;
                }

                System.out.println("Level is " + wifiStrength + " out of 5");
            }

        }
    }

    /**
     * Has no body, so after the default network is lost the screen keeps whatever it showed last
     * until the next onAvailable.
     */
    private void ShowConnectionLostInformation() {
    }

}
