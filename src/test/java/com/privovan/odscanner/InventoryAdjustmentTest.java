/*
 * Drives the inventory adjustment summary and entry screens under Robolectric and checks their
 * text, the pending InventoryAdjustment rows and the upload sent to the test server. Rows are
 * seeded through InventoryAdjustmentData.UpdateItem or made by scanning, tapping and picking a
 * reason on the entry screen. pending() and shown() turn the table and the screen into strings
 * that the assertions compare. Every test first calls syncAndLogin, directly or through
 * seedAdjustments, so that item data and a login exist before any screen opens.
 */
package com.privovan.odscanner;

import static com.privovan.odscanner.StockCountTest.rowText;
import static com.privovan.odscanner.StockCountTest.start;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Inventory adjustments: the summary, the entry screen and the upload. */
public class InventoryAdjustmentTest extends AppTest {

    /**
     * Flattens every pending adjustment into the "a|b|c|d;" form that rows() builds, ordered by
     * item id so the result is stable; an empty table gives "".
     */
    static String pending() {
        return rows("SELECT ItemID, AdjustmentQty, Reason, PartnerID FROM InventoryAdjustment ORDER BY ItemID");
    }

    /** Change, edit field, before and after on-hand, as the entry screen shows them. */
    static String shown(Activity a) {
        // Reads four views in a fixed order: signed change, the unsigned count in the edit field,
        // on-hand before, on-hand after.
        return text(a, R.id.tvChangeQty) + " " + text(a, R.id.etInventoryAdjustmentQty) + " "
                + text(a, R.id.tvBeforeQty) + " " + text(a, R.id.tvAfterQty);
    }

    /**
     * Leaves two pending rows, an addition of 3 and a removal of 1, which the summary and upload
     * tests count and total.
     */
    private void seedAdjustments() throws Exception {
        syncAndLogin();
        InventoryAdjustmentData.UpdateItem("012000001291", 3.0, "Adjustment", "");
        InventoryAdjustmentData.UpdateItem("10045", -1.0, "Damaged", "");
    }

    @Test
    public void summaryShowsRowsAndTotalsOpensAnItemAndDeletesAll() throws Exception {
        seedAdjustments();
        InventoryAdjustmentSummaryActivity s = launch(InventoryAdjustmentSummaryActivity.class);
        runTasks();
        assertEquals("2 Items", text(s, R.id.tvItemCount) + " " + text(s, R.id.tvItemCountLabel));
        assertEquals("$0.40", text(s, R.id.tvEstCost));             // 3 x 0.55 - 1 x 1.25
        // The 4 is the sum of the sizes of the two changes, 3 and 1, not their signed sum of 2.
        assertEquals("4", text(s, R.id.tvNetChanges));
        RecyclerView rv = s.findViewById(R.id.recyclerView);
        assertEquals("Country White Bread 20oz Damaged -1", rowText(rv, 0, R.id.tvItemDescription) + " "
                + rowText(rv, 0, R.id.tvReason) + " " + rowText(rv, 0, R.id.tvAdjustmentQty));
        assertEquals("Fizz Cola 12oz Can Adjustment 3", rowText(rv, 1, R.id.tvItemDescription) + " "
                + rowText(rv, 1, R.id.tvReason) + " " + rowText(rv, 1, R.id.tvAdjustmentQty));

        // The rows are ordered so that the bread removal comes first, so this opens item 10045.
        rv.getChildAt(0).performClick();
        Activity item = next(s);
        runTasks();
        // The saved -1 is loaded back: the field shows 1 and after is 15 - 1 = 14.
        assertEquals("10045 -1 1 15 14", text(item, R.id.tvUPC) + " " + shown(item));

        // Deleting from the summary clears the count and the table together.
        menu(s, R.id.menu_delete);
        confirm();
        assertEquals("0 Items", text(s, R.id.tvItemCount) + " " + text(s, R.id.tvItemCountLabel));
        assertEquals("", pending());
    }

    @Test
    public void entryScreenSignsByReasonTransfersAndDeletes() throws Exception {
        syncAndLogin();
        ActivityController<InventoryAdjustmentItemActivity> c = start(InventoryAdjustmentItemActivity.class);
        InventoryAdjustmentItemActivity a = c.get();
        scan(c, "012000001291");
        assertEquals("012000001291 0 0 48 48", text(a, R.id.tvUPC) + " " + shown(a));
        a.findViewById(R.id.ivIncreaseQty).performClick();
        // With the default reason an increase adds: change 1, after 48 + 1 = 49.
        assertEquals("1 1 48 49", shown(a));

        Spinner reason = a.findViewById(R.id.spAdjustmentReason);
        reason.setSelection(2);                                        // Damaged: a removal
        idle();
        // Only the sign follows the reason; the field keeps 1 and after drops to 48 - 1 = 47.
        assertEquals("-1 1 48 47", shown(a));
        a.findViewById(R.id.ivIncreaseQty).performClick();
        assertEquals("-2 2 48 46", shown(a));

        reason.setSelection(9);                                        // Transferred
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlTransfer).getVisibility());
        Spinner partner = a.findViewById(R.id.spTransfer);
        // Only the two associated partners are listed.
        assertEquals(2, partner.getCount());
        partner.setSelection(AssociatedPartnersData.getAssociatedPartnersNames().indexOf("Second Market"));
        idle();
        search(a, "073410013786");                                       // the next item saves this one
        assertEquals("10045 0 0 15 15", text(a, R.id.tvUPC) + " " + shown(a));
        // Loading the next code stored the first item with its transfer reason and partner id
        // 1002.
        assertEquals("012000001291|-2|Transferred|1002;", pending());

        scan(c, "012000001291");                                       // the saved change comes back
        assertEquals("-2 2 48 46", shown(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlTransfer).getVisibility());
        menu(a, R.id.menu_delete);
        confirm();
        assertEquals("", pending());
    }

    @Test
    public void aRemovalStopsAt999AndAnUnknownCodeShowsNoOnHand() throws Exception {
        syncAndLogin();
        // Seeds a removal already at the 999 limit on item 10045.
        InventoryAdjustmentData.UpdateItem("10045", -999.0, "Damaged", "");
        ActivityController<InventoryAdjustmentItemActivity> c = start(InventoryAdjustmentItemActivity.class);
        InventoryAdjustmentItemActivity a = c.get();
        // This is a UPC of item 10045, so the seeded -999 is loaded.
        scan(c, "073410013786");
        a.findViewById(R.id.ivIncreaseQty).performClick();
        // An increase at 999 leaves the count at 999; after is 15 - 999 = -984.
        assertEquals("-999 999 15 -984", shown(a));
        a.findViewById(R.id.ivDecreaseQty).performClick();
        // A decrease lowers the size: 998, after 15 - 998 = -983.
        assertEquals("-998 998 15 -983", shown(a));

        scan(c, "999999999993");
        assertOfferedOnceThenUnknown(a, R.id.tvItemDescription);
        // With no item, both on-hand views show N/A rather than numbers.
        assertEquals("N/A N/A", text(a, R.id.tvBeforeQty) + " " + text(a, R.id.tvAfterQty));
    }

    @Test
    public void typedCodeAfterADeleteSavesNoBlankItem() throws Exception {
        syncAndLogin();
        ActivityController<InventoryAdjustmentItemActivity> c = start(InventoryAdjustmentItemActivity.class);
        InventoryAdjustmentItemActivity a = c.get();
        scan(c, "012000001291");
        a.findViewById(R.id.ivIncreaseQty).performClick();
        menu(a, R.id.menu_delete);
        confirm();
        // Loading another code here must not write the deleted item, or the untouched new one, as
        // a blank row.
        search(a, "028400090858");
        c.pause();
        // The pause is where a pending change would be saved, so the table is read after it.
        assertEquals("", pending());
    }

    @Test
    public void unknownCodeIsOfferedForAddingOnceThenShownAsUnknown() throws Exception {
        syncAndLogin();
        ActivityController<InventoryAdjustmentItemActivity> c = start(InventoryAdjustmentItemActivity.class);
        scan(c, "999999999993");
        assertOfferedOnceThenUnknown(c.get(), R.id.tvItemDescription);
    }

    @Test
    public void uploadSendsAdjustmentsAndKeepsThemAsSent() throws Exception {
        seedAdjustments();
        InventoryAdjustmentSummaryActivity s = launch(InventoryAdjustmentSummaryActivity.class);
        runTasks();
        s.OnSendClick(null);
        next(s);
        runTasks();
        // Both rows travel in a single request.
        assertEquals(1, server.adjustments.size());
        JsonObject query = server.adjustments.get(0).getAsJsonObject("query");
        // The partner id travels as a query parameter.
        assertEquals("1001", query.get("partnerId").getAsString());
        JsonArray body = server.adjustments.get(0).getAsJsonArray("body");
        assertEquals(2, body.size());
        JsonObject first = body.get(0).getAsJsonObject();
        // Body rows follow the same item order as the summary, so the removal is first.
        assertEquals("10045 -1.0 Damaged", first.get("upc").getAsString() + " " + first.get("adjQuantity").getAsDouble()
                + " " + first.get("adjReason").getAsString());
        assertEquals("", pending());
        // The batch id is read back from the request, so the sent rows can be matched against
        // whatever value the app chose.
        long batch = server.adjustments.get(0).get("batchId").getAsLong();
        assertEquals(batch + "|012000001291|3|Adjustment;" + batch + "|10045|-1|Damaged;",
                rows("SELECT BatchID, ItemID, AdjustmentQty, Reason FROM SentInventoryAdjustment ORDER BY ItemID"));

        InventoryAdjustmentSummaryActivity again = launch(InventoryAdjustmentSummaryActivity.class);
        runTasks();
        // Sent rows no longer count as pending on a fresh summary.
        assertEquals("0", text(again, R.id.tvItemCount));
    }
}
