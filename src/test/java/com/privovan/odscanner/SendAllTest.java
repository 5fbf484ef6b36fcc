/*
 * Stores one pending row in each of the seven upload tables, presses Send All on the home screen,
 * and checks both what the server object recorded and the result cards the upload screen builds.
 * sendAll runs the upload screen's background tasks before returning, cards flattens each card's
 * header and adapter items into one string, and pending reads the seven row counts so a test can
 * see which rows left the device. The last test stops the upload screen mid-run and checks that
 * its cards survive the restart.
 */
package com.privovan.odscanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privovan.odscanner.activities.UploadActivity;
import com.privovan.odscanner.data.ItemFieldUpdateData;
import com.privovan.odscanner.models.ItemFieldUpdateRecord;
import com.privovan.odscanner.models.UploadResult;
import com.privovan.odscanner.repositories.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Send All on the home screen: every pending section goes to the server, one result card each. */
public class SendAllTest extends AppTest {

    /** Presses the home screen's Send All button and runs the upload screen it opens. */
    private static Activity sendAll() throws Exception {
        MainActivity home = launch(MainActivity.class);
        ArrayList<View> found = new ArrayList<>();
        // Finds the button by its label rather than an id; the first match is clicked.
        home.getWindow().getDecorView().findViewsWithText(found, "Send All", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Activity upload = next(home);
        // Runs the queued upload work so the cards exist before the caller reads them.
        runTasks();
        return upload;
    }

    /** Each result card as "header | status message | ...". */
    private static List<String> cards(Activity upload) {
        LinearLayout frame = upload.findViewById(R.id.results_frame);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < frame.getChildCount(); i++) {
            View card = frame.getChildAt(i);
            // A card with no header text gives an empty start, which yields strings such as " |
            // None No Items To Upload".
            StringBuilder sb = new StringBuilder(((TextView) card.findViewById(R.id.header)).getText());
            ListAdapter a = ((ListView) card.findViewById(R.id.results_list)).getAdapter();
            for (int j = 0; j < a.getCount(); j++) {
                UploadResult r = (UploadResult) a.getItem(j);
                sb.append(" | ").append(r.getStatus()).append(' ').append(r.getMessage());
            }
            out.add(sb.toString());
        }
        return out;
    }

    private static int icon(Activity upload) {
        View v = upload.findViewById(R.id.all_uploads);
        assertEquals(View.VISIBLE, v.getVisibility());
        // Returns the drawable resource the summary icon was built from; the tests expect the
        // green checkmark after a full success and the red error both when nothing was pending and
        // when a change was refused.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static String pending() {
        // Concatenates the seven table counts in upload order into one value, so one row in each
        // table reads "1111111" in the string rows() returns.
        return rows("SELECT (SELECT COUNT(*) FROM ItemFieldUpdate) || (SELECT COUNT(*) FROM ItemDiscountUpdate)"
                + " || (SELECT COUNT(*) FROM Orders) || (SELECT COUNT(*) FROM ReceivingDoc) || (SELECT COUNT(*) FROM ShelfTags)"
                + " || (SELECT COUNT(*) FROM InventoryAdjustment) || (SELECT COUNT(*) FROM ScannedInventory)");
    }

    @Test
    public void sendAllUploadsEverySectionAndTheSentRowsLeaveTheDevice() throws Exception {
        syncAndLogin();
        ItemFieldUpdateData.saveItemChanges("10045", 0,
                List.of(new ItemFieldUpdateRecord("10045", "Price", "2.99", 1, new Date(), 0)));
        DataManager.getInstance().getItemDiscountUpdateRepository()
                .replace(7001L, "028400090858", 2.0, false, 2.99, "E", null, null, -1, "", 0L);
        OrderData.SetItemOrderQty("", "101", "012000001291", 2);
        int doc = (int) ReceivingDocData.CreateHeader("101", "Blank", 0, null);
        ReceivingDocData.UpdateDetail(doc, "012000001291", "012000001291", 0, 0, 10, 0, 0, 0.5, 0);
        ShelfTagsData.SetShelfTagQty("A1", "10045", 2);
        InventoryAdjustmentData.UpdateItem("10045", -1.0, "Damaged", "");
        ScannedInventoryData.SetScannedItemQty("Aisle 1", "", "028400090858", 3);
        assertEquals("1111111;", pending());

        Activity upload = sendAll();

        // The item edit arrives as a JSON Patch replace of /Price, keyed by item id.
        assertEquals("10045 [{\"path\":\"/Price\",\"op\":\"replace\",\"value\":\"2.99\"}]",
                server.itemPatches.get(0).get("itemId").getAsString() + " " + server.itemPatches.get(0).get("body"));
        assertEquals(2.99, server.discounts.get(0).get("discountAmount").getAsDouble(), 0);
        assertEquals("012000001291", server.orders.get(0).getAsJsonArray("body").get(0).getAsJsonObject().get("upc").getAsString());
        assertEquals("101", server.receivingDocuments.get(0).getAsJsonArray("body").get(0).getAsJsonObject().get("VendorId").getAsString());
        assertEquals("A1", server.shelfTags.get(0).getAsJsonArray("body").get(0).getAsJsonObject().get("Location").getAsString());
        assertEquals("Damaged", server.adjustments.get(0).getAsJsonArray("body").get(0).getAsJsonObject().get("adjReason").getAsString());
        assertEquals("Aisle 1", server.inventoryWorksheets.get(0).getAsJsonArray("body").get(0).getAsJsonObject().get("location").getAsString());
        // Every sent row is deleted locally after a successful upload.
        assertEquals("0000000;", pending());

        // Orders, receiving docs and shelf tags get consecutive batch ids, so the later two are
        // derived from the orders batch.
        long order = server.orders.get(0).get("batchId").getAsLong();
        // Item edits and discount updates share the first card, one result line each.
        assertEquals(List.of(
                "Item Edits Upload | Success Update Success | Success Item Discount Updated",
                "Orders Upload | Success Batch " + order + " received",
                "Receiving Docs Upload | Success Batch " + (order + 1) + " received",
                "Shelf Tags Upload | Success Batch " + (order + 2) + " received",
                "Adjustments Upload | Success Adjustment saved",
                "Inventory Items Upload | Success Count saved"), cards(upload));
        assertEquals(R.drawable.icon_checkmark_button_green, icon(upload));
        assertEquals("Upload All", ((TextView) upload.findViewById(R.id.logo)).getText().toString());
    }

    @Test
    public void nothingPendingSaysSoAndARefusedChangeTurnsTheIconRed() throws Exception {
        syncAndLogin();
        Activity upload = sendAll();
        // With nothing pending there is a single card with an empty header, and the icon still
        // turns red.
        assertEquals(List.of(" | None No Items To Upload"), cards(upload));
        assertEquals(R.drawable.icon_error_button_red, icon(upload));

        // a change to a discount the server does not hold is refused; the shelf tag still goes
        DataManager.getInstance().getItemDiscountUpdateRepository()
                .replace(7999L, "10045", 1.0, false, 5.0, "P", null, null, -1, "", 0L);
        ShelfTagsData.SetShelfTagQty("A1", "10045", 1);
        upload = sendAll();
        assertEquals(List.of("Item Edits Upload | Error Item Discount Update Sync Failed",
                "Shelf Tags Upload | Success Batch " + server.shelfTags.get(0).get("batchId") + " received"), cards(upload));
        assertEquals(R.drawable.icon_error_button_red, icon(upload));
        // The refused discount row stays pending while the shelf tag is gone.
        assertEquals("0100000;", pending());
    }

    @Test
    public void sendAllLeftWithTheHomeButtonShowsItsCardsOnReturn() throws Exception {
        syncAndLogin();
        ShelfTagsData.SetShelfTagQty("A1", "10045", 1);
        ActivityController<UploadActivity> c = Robolectric.buildActivity(UploadActivity.class,
                new Intent(App.getContext(), UploadActivity.class).putExtra("uploadType", UploadActivity.UploadType.All)).setup();
        // Stops the screen, with its state saved, before the queued upload runs, so the results
        // arrive while it is in the background.
        c.pause().saveInstanceState(new Bundle()).stop();
        runTasks();
        // Bringing it back must redraw the card from the finished upload.
        c.restart().start().resume();
        idle();
        assertEquals(List.of("Shelf Tags Upload | Success Batch " + server.shelfTags.get(0).get("batchId") + " received"), cards(c.get()));
    }
}
