package com.privovan.odscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.privovan.odscanner.activities.UploadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Stock counts: the summary by location, the count screen, the location list and the upload. */
public class StockCountTest extends AppTest {

    /**
     * Builds the activity from an explicit intent and takes it through setup (create, start,
     * resume), then runs queued tasks; the controller is returned so a test can pause and resume
     * the screen later.
     */
    static <T extends Activity> ActivityController<T> start(Class<T> cls) {
        ActivityController<T> c = Robolectric.buildActivity(cls, new Intent(App.getContext(), cls)).setup();
        runTasks();
        return c;
    }

    /**
     * getChildAt counts only rows the RecyclerView has laid out, so row 0 is the first one shown.
     */
    static String rowText(RecyclerView rv, int row, int id) {
        return ((TextView) rv.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Sorted by location then item, so the empty location comes first; after seedCounts this gives
     * "|028400090858|3;Aisle 1|012000001291|2;Aisle 1|10045|1;".
     */
    static String counts() {
        return rows("SELECT Location, ItemID, ItemQty FROM ScannedInventory ORDER BY Location, ItemID");
    }

    /**
     * Seeds three counts, two under Aisle 1 and one under the empty location, which the screens
     * show as No Location; the second argument is left empty throughout.
     */
    private void seedCounts() throws Exception {
        syncAndLogin();
        ScannedInventoryData.SetScannedItemQty("Aisle 1", "", "012000001291", 2);
        ScannedInventoryData.SetScannedItemQty("Aisle 1", "", "10045", 1);
        ScannedInventoryData.SetScannedItemQty("", "", "028400090858", 3);
    }

    @Test
    public void summaryShowsLocationsOpensOneAndDeletesAll() throws Exception {
        seedCounts();
        ScannedInventorySummaryActivity s = launch(ScannedInventorySummaryActivity.class);
        // Two locations, Aisle 1 and the empty one, holding three items in all.
        assertEquals("2", text(s, R.id.location_count));
        assertEquals("3", text(s, R.id.item_count));
        RecyclerView rv = s.findViewById(R.id.recyclerView);
        // The empty location sorts first, shown as No Location with the singular label for its one
        // item.
        assertEquals("No Location 1 Item", rowText(rv, 0, R.id.tvVendorName) + " " + rowText(rv, 0, R.id.tvItemCount));
        assertEquals("Aisle 1 2 Items", rowText(rv, 1, R.id.tvVendorName) + " " + rowText(rv, 1, R.id.tvItemCount));

        rv.getChildAt(1).performClick();
        Intent opened = shadowOf(s).getNextStartedActivity();
        assertEquals(ScannedInventoryListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Aisle 1", opened.getStringExtra("location"));

        // Delete all asks first; pressing the positive button and idling the looper clears both
        // totals and the table.
        menu(s, R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("0 0", text(s, R.id.location_count) + " " + text(s, R.id.item_count));
        assertEquals("", counts());
    }

    @Test
    public void countScreenCountsSavesByLocationRemovesAndOffersUnknownCodes() throws Exception {
        syncAndLogin();
        ActivityController<ScannedInventoryItemActivity> c = start(ScannedInventoryItemActivity.class);
        ScannedInventoryItemActivity a = c.get();
        // Scanning the shown code again raises its quantity by one without saving; the count
        // reaches the table only when another code is entered, a location is named or the screen
        // pauses, as the checks below show.
        scan(c, "012000001291");
        assertEquals("012000001291 1", text(a, R.id.tvUPC) + " " + text(a, R.id.etItemQty));
        assertTrue(text(a, R.id.tvItemDescription).startsWith("Fizz Cola 12oz Can"));
        scan(c, "012000001291");
        assertEquals("2", text(a, R.id.etItemQty));
        search(a, "073410013786");                        // the next (typed) code saves the shown count
        assertEquals("10045 1", text(a, R.id.tvUPC) + " " + text(a, R.id.etItemQty));
        assertEquals("|012000001291|2;", counts());

        menu(a, R.id.menu_group);                       // name a new location: saves the shown count
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etNewGroupName)).setText("Aisle 1");
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Naming the location saved 10045 under the empty location it was counted in; only items
        // counted afterwards go to Aisle 1.
        assertEquals("|012000001291|2;|10045|1;", counts());
        scan(c, "028400090858");
        assertEquals("Aisle 1", text(a, R.id.tvInventoryLocation));
        c.pause().resume();                             // pause saves the shown count
        assertEquals("|012000001291|2;|10045|1;Aisle 1|028400090858|1;", counts());

        menu(a, R.id.menu_group);                       // choose "None" from the list
        d = ShadowDialog.getLatestDialog();
        ListView groups = d.findViewById(R.id.lvGroups);
        assertEquals("Aisle 1", groups.getItemAtPosition(0));
        // Position 1, just after the existing Aisle 1, is None, which sends later counts back to
        // the empty location.
        groups.performItemClick(null, 1, 1);
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        scan(c, "012000001291");
        // Rescanning 012000001291 under None shows its saved 2, not 1, so the screen picks up an
        // existing count for the same location.
        assertEquals("2 None", text(a, R.id.etItemQty) + " " + text(a, R.id.tvInventoryLocation));
        menu(a, R.id.menu_cancel);                      // remove the shown item
        c.pause().resume();
        // Cancel removed 012000001291 from the table and left the other two rows untouched.
        assertEquals("|10045|1;Aisle 1|028400090858|1;", counts());

        scan(c, "999999999993");
        assertOfferedOnceThenUnknown(a, R.id.tvItemDescription);
    }

    @Test
    public void locationListChangesQuantitiesRemovesRowsAndCountsThem() throws Exception {
        seedCounts();
        Activity l = launch(ScannedInventoryListActivity.class,
                new Intent(App.getContext(), ScannedInventoryListActivity.class).putExtra("location", "Aisle 1"));
        runTasks();
        // The count and its label are joined with no space, so the label carries its own: "2" and
        // " Items" read "2 Items".
        assertEquals("Aisle 1 2 Items", text(l, R.id.tvInventoryLocation) + " " + text(l, R.id.tvItemCount) + text(l, R.id.tvItemCountLabel));
        RecyclerView rv = l.findViewById(R.id.recyclerView);
        rv.getChildAt(0).findViewById(R.id.imgIncreaseQty).performClick();
        idle();
        // Row 0 of the list is 012000001291, whose 2 became 3; the unlocated row is untouched
        // because the list shows only Aisle 1.
        assertEquals("|028400090858|3;Aisle 1|012000001291|3;Aisle 1|10045|1;", counts());
        rv.getChildAt(0).findViewById(R.id.imgDecreaseQty).performClick();
        idle();
        assertEquals("2", rowText(rv, 0, R.id.tvOrderQty));

        // A long press on row 1, 10045, asks to remove it; confirming leaves one item.
        rv.getChildAt(1).performLongClick();
        confirm();
        assertEquals("1 Item", text(l, R.id.tvItemCount) + text(l, R.id.tvItemCountLabel));
        rv.getChildAt(0).findViewById(R.id.imgDecreaseQty).performClick();   // 2 -> 1
        idle();
        rv.getChildAt(0).findViewById(R.id.imgDecreaseQty).performClick();   // at 1: asks to remove
        // Confirming empties Aisle 1, so only the count with no location remains.
        confirm();
        assertEquals("0 Items", text(l, R.id.tvItemCount) + text(l, R.id.tvItemCountLabel));
        assertEquals("|028400090858|3;", counts());
    }

    @Test
    public void uploadSendsEveryLocationAndMovesRowsToSent() throws Exception {
        seedCounts();
        ScannedInventorySummaryActivity s = launch(ScannedInventorySummaryActivity.class);
        // Called directly with a null view; it starts the upload screen, which next launches.
        s.OnSendClick(null);
        Activity u = next(s);
        runTasks();
        assertEquals(1, server.inventoryWorksheets.size());
        JsonArray body = server.inventoryWorksheets.get(0).getAsJsonArray("body");
        assertEquals(3, body.size());
        assertEquals("1001", server.inventoryWorksheets.get(0).getAsJsonObject("query").get("partnerId").getAsString());
        assertEquals("028400090858 3", body.get(0).getAsJsonObject().get("itemId").getAsString() + " "
                + body.get(0).getAsJsonObject().get("onHandQuantity").getAsInt());
        assertEquals("", counts());
        // Each sent row keeps the batch id the request carried, so the expected text is built from
        // it: with batch B it reads "B||028400090858|3;B|Aisle 1|012000001291|2;B|Aisle
        // 1|10045|1;".
        long batch = server.inventoryWorksheets.get(0).get("batchId").getAsLong();
        assertEquals(batch + "||028400090858|3;" + batch + "|Aisle 1|012000001291|2;" + batch + "|Aisle 1|10045|1;",
                rows("SELECT BatchID, Location, ItemID, ItemQty FROM SentScannedInventory ORDER BY Location, ItemID"));
        assertEquals("Inventory Items Upload", text(u, R.id.logo));
    }

    @Test
    public void uploadFromALocationSendsOnlyThatLocation() throws Exception {
        seedCounts();
        Activity l = launch(ScannedInventoryListActivity.class,
                new Intent(App.getContext(), ScannedInventoryListActivity.class).putExtra("location", "Aisle 1"));
        runTasks();
        // Upload from the list asks first, then closes the list and opens UploadActivity.
        l.findViewById(R.id.btnUpload).performClick();
        confirm();
        assertTrue(l.isFinishing());
        Activity u = next(l);
        assertTrue(u instanceof UploadActivity);
        runTasks();
        assertEquals(1, server.inventoryWorksheets.size());
        JsonArray body = server.inventoryWorksheets.get(0).getAsJsonArray("body");
        // Only Aisle 1's two rows are sent; the count with no location stays in ScannedInventory
        // and never reaches SentScannedInventory.
        assertEquals(2, body.size());
        assertEquals("Aisle 1", body.get(1).getAsJsonObject().get("location").getAsString());
        assertEquals("|028400090858|3;", counts());
        assertEquals("Aisle 1|012000001291;Aisle 1|10045;", rows("SELECT Location, ItemID FROM SentScannedInventory ORDER BY ItemID"));
    }
}
