package com.privovan.odscanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.privovan.odscanner.dialogs.AddItemDialog;
import com.privovan.odscanner.repositories.DataManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.android.util.concurrent.PausedExecutorService;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

import stubserver.StubServer;

/**
 * Base of the app tests: one stand-in server per test JVM (seed reloaded for each test), the app's
 * server settings pointed at it, a registered device id, and the app's static state cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;
    /** Every AsyncTask the app starts runs here, when a test calls runTasks(). */
    protected static PausedExecutorService executor;

    @Before
    public void setUpApp() throws Exception {
        if (server == null) {
            server = StubServer.start();
        } else {
            server.reset();
        }
        clearStatics(DatabaseHelper.class, "sInstance");
        for (Field f : DataManager.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) clearStatics(DataManager.class, f.getName());
        }
        App.logout();
        App.getSharedPreferences().edit()
                .putString(App.PREF_SERVER_URL, server.url())
                .putString(App.PREF_TEST_SERVER_URL, server.url())
                .putString(App.PREF_CONNECTIVITY_URL, server.url() + "/")
                .commit();
        setDeviceId("test-device-1");
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
    }

    protected static void setDeviceId(String id) {
        Settings.Secure.putString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    private static void clearStatics(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the app's background tasks and what they post to the main thread, until none is left or
     * for at most 100 rounds, so a screen that keeps looking up fails its test instead of hanging.
     */
    protected static void runTasks() {
        idle();
        for (int round = 0; round < 100 && executor.runAll() > 0; round++) {
            idle();
        }
    }

    /** After an unknown code: the add-item dialog opened once, then the screen shows the code as unknown. */
    protected static void assertOfferedOnceThenUnknown(Activity a, int descriptionId) {
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AddItemDialog).count());
        assertEquals("Unknown Item", text(a, descriptionId).trim());
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** The app's start on a new device (start-up checks, then the full sync it sends to), then alice logs in. */
    protected static void syncAndLogin() throws ClassNotFoundException {
        Activity startup = launch(StartupActivity.class);
        runTasks();
        next(startup);
        runTasks();
        App.login("alice");
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A scan as any scan screen takes it: the scanner's BCRDATA intent. */
    protected static void scan(ActivityController<?> c, String code) {
        c.newIntent(new Intent("com.oem.zbcr.BCRDATA").putExtra("bcr_data", code));
        runTasks();
    }

    /** Taps a menu item; the screens ignore taps within a second of the last one. */
    protected static void menu(Activity a, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(a).clickMenuItem(id);
        runTasks();
    }

    /** Answers yes in the app's ConfirmDialog. */
    protected static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositiveResponse).performClick();
        runTasks();
    }

    /** Types the code into a scan screen's menu_search dialog and presses OK. */
    protected static void search(Activity a, String code) {
        menu(a, R.id.menu_search);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edittext)).setText(code);
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runTasks();
    }

    /** The rows of a query, columns joined by '|', rows ended by ';'. */
    protected static String rows(String sql, String... args) {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = DatabaseHelper.getsInstance().getDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) sb.append(i == 0 ? "" : "|").append(c.getString(i));
                sb.append(';');
            }
        }
        return sb.toString();
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        T a = c.setup().get();
        idle();
        return a;
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(App.getContext(), cls));
    }
}
