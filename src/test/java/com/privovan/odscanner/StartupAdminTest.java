package com.privovan.odscanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the start-up, login, home and admin screen tests. */
public abstract class StartupAdminTest extends AppTest {

    /** Runs the start-up checks and returns the screen they opened, not yet launched. */
    static Intent startUp() {
        Activity startup = launch(StartupActivity.class);
        runTasks();
        return shadowOf(startup).getNextStartedActivity();
    }

    /** The app's start on this device (start-up checks, then the sync they send to); returns the sync screen. */
    static Activity startAndSync() throws ClassNotFoundException {
        Activity startup = launch(StartupActivity.class);
        runTasks();
        Activity sync = next(startup);
        runTasks();
        return sync;
    }

    static Activity logIn(String user, String password) {
        return logIn(launch(MainLoginActivity.class), user, password);
    }

    /** Types into the login screen's fields and presses its button. */
    static Activity logIn(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.etUsername)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Names of the screens started since the last call, the latest first. */
    static List<String> started() {
        List<String> names = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            names.add(i.getComponent().getShortClassName().replaceFirst("^\\.", ""));
        }
        return names;
    }

    static long count(String table) {
        return DatabaseUtils.queryNumEntries(DatabaseHelper.getsInstance(App.getContext()).getDatabase(), table);
    }
}
