/*
 * Robolectric tests for the About and Tools screens. Each test first runs syncAndLogin, so the
 * local tables hold the seeded data that the expected counts and values rely on. Helpers at the
 * end drive the cache list directly: they fire long presses through its listener and read every
 * row through its adapter.
 */
package com.privovan.odscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;

import org.junit.Test;

import stubserver.StubServer;

/** About (with the test-mode switch) and the Tools screens. */
public class AdminScreensTest extends StartupAdminTest {

    @Test
    public void aboutShowsTheDeviceAndSevenTapsSwitchToTheTestServer() throws Exception {
        syncAndLogin();
        // A second server with its own data, so a change that only it has shows whether sync
        // follows the test URL.
        StubServer test = StubServer.start();
        // commit() writes synchronously, so the About screen launched next sees the URL.
        App.getSharedPreferences().edit().putString(App.PREF_TEST_SERVER_URL, test.url()).commit();
        Activity about = launch(AboutUsActivity.class);
        // The six fields are joined with '|' so one assertion checks them all; the empty part
        // between the two separators is the license field.
        assertEquals(App.getVersion() + "|test-device-1||1001|Test Market|Production",
                text(about, R.id.tvVersion) + "|" + text(about, R.id.tvDeviceID) + "|" + text(about, R.id.tvLicense) + "|"
                        + text(about, R.id.tvPartnerID) + "|" + text(about, R.id.tvPartnerName) + "|" + text(about, R.id.tvMode));

        // Six taps leave the mode unchanged; the seventh switches it.
        for (int i = 0; i < 6; i++) about.findViewById(R.id.tvMode).performClick();
        assertFalse(App.isTestMode());
        about.findViewById(R.id.tvMode).performClick();
        assertTrue(App.isTestMode());
        assertEquals(test.url(), App.getBaseURL());
        // next launches the activity About started after the switch and checks that it shows the
        // Test mode.
        assertEquals("Test", text(next(about), R.id.tvMode));

        // a discount change only the test server has arrives with the next sync
        test.discounts.get(0).addProperty("version", 99);
        Activity home = launch(MainActivity.class);
        menu(home, R.id.main_menu_sync_data);
        next(home);
        runTasks();
        test.stop();
        // rows returns each row ending in ';', so one row holding 99 reads "99;".
        assertEquals("99;", rows("SELECT MAX(Version) FROM ItemDiscount"));
    }

    @Test
    public void clearCachedDataEmptiesEachSelectedTable() throws Exception {
        syncAndLogin();
        Activity tools = launch(ToolsActivity.class);
        tools.findViewById(R.id.btnClearCaches).performClick();
        Activity caches = next(tools);
        runTasks();
        // The list order fixes the positions used below: 0 is Items, 2 is Vendors and 8 is Partner
        // Settings.
        assertEquals("Items 6, Item Discounts 2, Vendors 2, Vendor Items 6, Vendor Deals 2, Brand Overrides 1, "
                + "Item Overrides 1, Departments 5, Partner Settings 9, Users 2, Employees 3", rows(caches));

        // Selects Partner Settings and Items; the counts after deletion show Item Discounts
        // emptied as well, while Vendors keeps its 2 rows.
        longPress(caches, 8);
        longPress(caches, 0);
        caches.findViewById(R.id.imgDeleteCaches).performClick();
        runTasks();
        assertEquals(0, count("PartnerSetting") + count("Item") + count("ItemDiscount"));
        assertEquals(2, count("Vendor"));
        assertTrue(rows(caches).startsWith("Items 0, Item Discounts 0,"));

        longPress(caches, 2);
        // After deletion the selection is cleared, so a single long press shows "1 selected".
        assertEquals("1 selected", ((Toolbar) caches.findViewById(R.id.toolbar)).getSubtitle());
    }

    @Test
    public void uploadDatabaseAndNetworkInformation() throws Exception {
        syncAndLogin();
        Activity tools = launch(ToolsActivity.class);
        tools.findViewById(R.id.btnUploadDatabase).performClick();
        Activity upload = next(tools);
        runTasks();
        assertEquals("Upload Complete", text(upload, R.id.final_result));
        // The first file the server recorded; its JSON carries the partner, device, file name and
        // size.
        JsonObject file = server.databaseFiles.get(0);
        assertEquals("1001 test-device-1 odScannerDB.db", file.get("partnerId").getAsString() + " "
                + file.get("deviceId").getAsString() + " " + file.get("fileName").getAsString());
        assertTrue(file.get("size").getAsLong() > 0);

        tools.findViewById(R.id.btnNetwork).performClick();
        Activity network = next(tools);
        ConnectivityManager cm = (ConnectivityManager) network.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric does not fire network callbacks on its own, so each registered callback is
        // told the active network is available, and idle then runs the UI updates it posts.
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) cb.onAvailable(cm.getActiveNetwork());
        idle();
        assertEquals("Connected", text(network, R.id.tvNetworkConnectionState));
    }

    private static void longPress(Activity caches, int row) {
        ListView list = caches.findViewById(R.id.listview);
        // Calls the listener directly with no view, and passes the row as both the position and
        // the id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
    }

    private static String rows(Activity caches) {
        ListView list = caches.findViewById(R.id.listview);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row through the adapter instead of reading the ListView's children, so
            // rows that are not laid out are counted too.
            View row = list.getAdapter().getView(i, null, list);
            s.append(i > 0 ? ", " : "").append(((TextView) row.findViewById(R.id.cacheName)).getText())
                    .append(' ').append(((TextView) row.findViewById(R.id.recordCount)).getText());
        }
        return s.toString();
    }
}
