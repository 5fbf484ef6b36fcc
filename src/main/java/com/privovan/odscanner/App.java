/*
 * Keeps process-wide state in static fields: the application context captured in onCreate, one
 * shared OkHttpClient, and the logged-in user's name and employee id. The server address is read
 * from shared preferences on every call, and the test-mode flag decides whether the test or the
 * production key and default are used. Every preference helper goes through sContext, so none of
 * them may run before onCreate has stored it.
 */
package com.privovan.odscanner;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import okhttp3.OkHttpClient;

/**
 * The application: shared context, HTTP client, server address and the logged-in user.
 */
public class App extends Application {

    // Settings (in the shared_prefs file) that point the app at a server; unset, the defaults below apply.
    public static final String PREF_SERVER_URL = "ServerURL";
    public static final String PREF_TEST_SERVER_URL = "TestServerURL";
    public static final String PREF_CONNECTIVITY_URL = "ConnectivityCheckURL";
    private static final String PREF_TEST_MODE = "TestMode";

    private static final String PRODUCTION_URL = "https://api.odscanner.example";
    private static final String TEST_URL = "https://test-api.odscanner.example";

    /**
     * One client for the whole process, created when the class loads, so callers share its
     * connection pool instead of building their own.
     */
    public static OkHttpClient httpClient = new OkHttpClient();
    public static String username;
    public static Integer employeeId;

    /**
     * Null until onCreate runs; getSharedPreferences and everything built on it need it set first.
     */
    private static Context sContext;
    /**
     * Held in memory only, so a new process starts logged out even though login saved the name in
     * preferences.
     */
    private static boolean sLoggedIn = false;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static SharedPreferences getSharedPreferences() {
        return sContext.getSharedPreferences(sContext.getString(R.string.shared_prefs), MODE_PRIVATE);
    }

    /**
     * Read on each call, so a changed setting applies to the next request without a restart; for
     * example, with test mode on and TestServerURL never written, the TEST_URL default comes back.
     */
    public static String getBaseURL() {
        if (isTestMode()) {
            return getSharedPreferences().getString(PREF_TEST_SERVER_URL, TEST_URL);
        }
        return getSharedPreferences().getString(PREF_SERVER_URL, PRODUCTION_URL);
    }

    public static String getVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public static boolean isTestMode() {
        return getSharedPreferences().getBoolean(PREF_TEST_MODE, false);
    }

    public static void setTestMode(boolean testMode) {
        getSharedPreferences().edit().putBoolean(PREF_TEST_MODE, testMode).apply();
    }

    public static boolean isLoggedIn() {
        return sLoggedIn;
    }

    public static void login(String name) {
        username = name;
        // The employee lookup runs on the calling thread before the user is marked logged in, so
        // employeeId is filled by the time isLoggedIn returns true.
        employeeId = new EmployeeData().getEmployeeByUsername(name).employeeId;
        sLoggedIn = true;
        // apply() writes the preference in the background and returns at once.
        getSharedPreferences().edit().putString("Username", name).apply();
    }

    /**
     * Clears only the in-memory state; the "Username" preference that login wrote is kept.
     */
    public static void logout() {
        sLoggedIn = false;
        username = null;
        employeeId = null;
    }
}
