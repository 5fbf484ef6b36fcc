/*
 * A single shared instance reports whether the device has an active network that is both available
 * and connected. getInstance stores the application context in a static field, and isOnline
 * depends on it, so getInstance must be called first.
 */
package com.privovan.odscanner;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppNetworkStatus {
    private static AppNetworkStatus instance = new AppNetworkStatus();
    static Context context;
    ConnectivityManager connectivityManager;
    NetworkInfo wifiInfo, mobileInfo;
    boolean connected = false;

    public static AppNetworkStatus getInstance(Context ctx) {
        // The application context is kept rather than the caller's, and each call overwrites it.
        context = ctx.getApplicationContext();
        return instance;
    }

    // Test connectivity
    public boolean isOnline() {
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            // With no active network, netInfo is null and the result is false.
            connected = netInfo != null && netInfo.isAvailable() && netInfo.isConnected();
            return connected;

        } catch (Exception e) {
            e.printStackTrace();
            // On an exception, the result from the previous call is returned, which is false
            // before any check succeeds.
            return connected;
        }
    }
}
