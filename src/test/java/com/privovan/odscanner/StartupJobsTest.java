package com.privovan.odscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.google.gson.JsonNull;
import com.privovan.odscanner.repositories.DataManager;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** Start-up checks, full sync, change of partner. */
public class StartupJobsTest extends StartupAdminTest {

    @Test
    public void unregisteredDeviceIsShownItsId() throws Exception {
        setDeviceId("new-scanner-7");
        // startUp returns the intent the checks chose without launching it, so launching the
        // register screen with it hands over whatever extras start-up added; the id set just
        // before is what the screen must show.
        Activity screen = launch(RegisterDeviceActivity.class, startUp());
        assertEquals("new-scanner-7", text(screen, R.id.tvDeviceID));
    }

    @Test
    public void startUpOpensTheScreenItsChecksName() {
        // With no sync yet, start-up goes to SyncActivity; once that sync has run, a second
        // start-up goes straight to MainActivity.
        Intent first = startUp();
        assertEquals(SyncActivity.class.getName(), first.getComponent().getClassName());
        launch(SyncActivity.class, first);
        runTasks();
        assertEquals(MainActivity.class.getName(), startUp().getComponent().getClassName());

        // A last sync 25 hours old sends start-up back to SyncActivity.
        App.getSharedPreferences().edit().putLong("LastSyncDate", System.currentTimeMillis() - 25 * 3600_000L).commit();
        assertEquals(SyncActivity.class.getName(), startUp().getComponent().getClassName());

        // With the server holding this device under partner 1002, start-up opens
        // ChangePartnerActivity and passes the new partner as the NewPartnerID extra; the default
        // 0 would show the extra was missing.
        server.registerDevice("test-device-1", 1002);
        Intent change = startUp();
        assertEquals(ChangePartnerActivity.class.getName(), change.getComponent().getClassName());
        assertEquals(1002, change.getIntExtra("NewPartnerID", 0));
    }

    @Test
    public void fullSyncFillsEveryTableFromTheServer() throws Exception {
        // Taken before the sync so LastSyncDate can be shown to have been written by this run.
        long before = System.currentTimeMillis();
        Activity sync = startAndSync();
        assertEquals(Collections.singletonList("MainActivity"), started());
        assertTrue(sync.isFinishing());

        String[] tables = {"Employee", "User", "Departments", "Item", "ItemPack", "Vendor", "BrandOverrides",
                "ItemOverrides", "VendorItem", "VendorItemDeal", "PartnerSetting", "ItemDiscount", "AssociatedPartners"};
        long[] rows = new long[tables.length];
        // Counts are read in the order of tables, so the expected array lines up position by
        // position: Employee 3, User 2, Departments 5, and so on to AssociatedPartners 2.
        for (int i = 0; i < tables.length; i++) rows[i] = count(tables[i]);
        // partner 1001's rows in the seed
        assertEquals("[3, 2, 5, 6, 6, 2, 1, 1, 6, 2, 9, 2, 2]", Arrays.toString(rows));
        // the deleted items and deleted discounts steps ran up to the seed's versions
        assertEquals(18, App.getSharedPreferences().getLong("DeletedItemLastVersion", 0));
        // The deleted-discounts version lives in the LastSyncVersion table under
        // ItemDiscountDeleted, while the deleted-items version is in shared preferences, so the
        // two are read from different stores.
        assertEquals(20, DataManager.getInstance().getsLastSyncVersionRepository().getLastVersion("ItemDiscountDeleted"));
        assertTrue(App.getSharedPreferences().getLong("LastSyncDate", 0) >= before);
    }

    @Test
    public void syncStoresAnItemWhoseOverrideFlagIsNull() throws Exception {
        // Gives the first seeded item a JSON null for useOverrideFormula; the item must still be
        // stored, with the flag read back as 0.
        server.items.get(0).add("useOverrideFormula", JsonNull.INSTANCE);
        startAndSync();
        assertEquals(6, count("Item"));
        assertEquals("0;", rows("SELECT UseOverrideFormula FROM Item WHERE ItemID = '012000001291'"));
    }

    @Test
    public void syncFromTheHomeMenuRunsEveryStepAgain() throws Exception {
        syncAndLogin();
        // Emptying two tables the login sync filled lets the counts after the menu sync prove
        // those steps ran again rather than being skipped.
        DatabaseHelper.getsInstance(App.getContext()).getDatabase().delete("PartnerSetting", null, null);
        DatabaseHelper.getsInstance(App.getContext()).getDatabase().delete("ItemDiscount", null, null);
        MainActivity home = launch(MainActivity.class);
        // The menu item starts the sync screen; next launches it and runTasks lets its steps
        // finish before counting.
        shadowOf(home).clickMenuItem(R.id.main_menu_sync_data);
        next(home);
        runTasks();
        assertEquals(9, count("PartnerSetting"));
        assertEquals(2, count("ItemDiscount"));
    }

    @Test
    public void changeOfPartnerResetsTheDeviceAndStartsAgain() throws Exception {
        startAndSync();
        App.login("alice");
        server.registerDevice("test-device-1", 1002);
        Activity change = launch(ChangePartnerActivity.class, startUp());
        assertEquals("This device is now assigned to partner 1002.", text(change, R.id.tvNewPartnerID));

        // Pressing reset without ticking the agreement box leaves the data alone: the box gets an
        // error and the six items stay.
        change.findViewById(R.id.btnResetDevice).performClick();
        runTasks();
        assertEquals("You must agree to resetting all data", ((CheckBox) change.findViewById(R.id.chkAllowReset)).getError());
        assertEquals(6, count("Item"));

        change.findViewById(R.id.chkAllowReset).performClick();
        change.findViewById(R.id.btnResetDevice).performClick();
        runTasks();
        // Summing the counts checks in one assertion that items, packs, sync versions, the device
        // record and employees were all cleared.
        assertEquals(0, count("Item") + count("ItemPack") + count("LastSyncVersion") + count("Device") + count("Employee"));
        // After the reset the app starts over at StartupActivity, whose checks and the sync they
        // open then run again.
        Activity restart = next(change);
        assertTrue(restart instanceof StartupActivity);

        runTasks();
        next(restart);
        runTasks();
        // The fresh sync stores partner 1002 and its employees, and the login of alice made before
        // the reset is gone.
        assertEquals(1002, (int) new Device().getPartnerID());
        assertEquals("Diaz", new EmployeeData().getEmployeeByUsername("dave").lastName);
        assertFalse(App.isLoggedIn());
    }
}
