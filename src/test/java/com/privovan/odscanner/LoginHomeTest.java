/*
 * Drives login and the home screen through Robolectric, using StartupAdminTest's start-up and sync
 * helpers. After sync, the first screen closes and hands over to MainLoginActivity. There, the
 * credentials lead either to the home screen or to an error text, and a device id set before the
 * sync gives its own account-status message. The home-screen tests check the user name, the sync
 * age and the empty tile list. They also check that a stale sync forces SyncActivity, that nobody
 * logged in means login instead, and that the menu navigates and logs out.
 */
package com.privovan.odscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** Log in, home screen, log out. */
public class LoginHomeTest extends StartupAdminTest {

    @Test
    public void rightPasswordLeadsFromTheStartToTheHomeScreen() throws Exception {
        // The screen reached after the sync finishes straight away, and the one it starts is the
        // login screen. A correct login there then opens the home screen.
        Activity home = next(startAndSync());
        assertTrue(home.isFinishing());
        Activity login = next(home);
        assertTrue(login instanceof MainLoginActivity);
        logIn(login, "alice", "Scan1234");
        assertTrue(App.isLoggedIn());
        assertTrue(next(login) instanceof MainActivity);
    }

    @Test
    public void wrongPasswordAndDisabledUserGetTheirMessage() throws Exception {
        startAndSync();
        assertEquals("Invalid Username or Password", text(logIn("alice", "Scan9999"), R.id.tvErrorMsg));
        assertEquals("User Account Disabled", text(logIn("bob", "Blocked1234"), R.id.tvErrorMsg));
        assertFalse(App.isLoggedIn());
    }

    @Test
    public void terminatedAndOnHoldPartnersGetTheirMessage() throws Exception {
        String[][] cases = {{"terminated-device", "Account Terminated"}, {"onhold-device", "Account On Hold"}};
        for (String[] c : cases) {
            // The device is reset and given the case's id before each sync, so each case gets the
            // account status tied to its own device.
            new Device().resetDevice();
            setDeviceId(c[0]);
            startAndSync();
            assertEquals(Collections.singletonList("MainLoginActivity"), started());
            assertEquals(c[1], text(logIn("alice", "Scan1234"), R.id.tvErrorMsg));
            assertFalse(App.isLoggedIn());
        }
    }

    @Test
    public void homeShowsTheUserAndLastSyncAndNoUnlicensedTiles() throws Exception {
        syncAndLogin();
        MainActivity home = launch(MainActivity.class);
        runTasks();
        assertEquals("Alice Anders", text(home, R.id.tvCurrentUser));
        // The stored sync time was set moments earlier by syncAndLogin, so the age reads 0
        // minutes.
        assertEquals("Last synced 0 minutes ago", text(home, R.id.tvLastSyncMins));
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // The result is discarded so that the started() check below covers only what the next
        // launch opens.
        started();
        // LastSyncDate is moved back 48 hours (48 × 3,600,000 ms). That is old enough that
        // launching home immediately opens SyncActivity.
        App.getSharedPreferences().edit().putLong("LastSyncDate", System.currentTimeMillis() - 48 * 3600_000L).commit();
        launch(MainActivity.class);
        assertEquals(Collections.singletonList("SyncActivity"), started());
    }

    @Test
    public void userNotLoggedInGetsOnlyTheLoginScreen() throws Exception {
        startAndSync();
        // The sync is 49 hours old, yet with nobody logged in the home screen opens only login.
        // The login check wins over the stale sync.
        App.getSharedPreferences().edit().putLong("LastSyncDate", System.currentTimeMillis() - 49 * 3600_000L).commit();
        started();
        launch(MainActivity.class);
        runTasks();
        assertEquals(Collections.singletonList("MainLoginActivity"), started());
    }

    @Test
    public void homeMenuOpensToolsAboutSyncAndLogsOut() throws Exception {
        syncAndLogin();
        MainActivity home = launch(MainActivity.class);
        // The started list is cleared again, so the three menu clicks are the only starts
        // compared.
        started();
        shadowOf(home).clickMenuItem(R.id.main_menu_tools);
        shadowOf(home).clickMenuItem(R.id.main_menu_about);
        shadowOf(home).clickMenuItem(R.id.main_menu_sync_data);
        // The list runs newest first: sync was clicked last and appears first.
        assertEquals(Arrays.asList("SyncActivity", "AboutUsActivity", "ToolsActivity"), started());

        home = launch(MainActivity.class);
        shadowOf(home).clickMenuItem(R.id.main_menu_logout);
        assertFalse(App.isLoggedIn());
        assertTrue(home.isFinishing());
        assertEquals(Collections.singletonList("MainLoginActivity"), started());
    }
}
