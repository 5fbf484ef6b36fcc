/*
 * Exercises the shelf tag screens against the local ShelfTags table: the summary grouped by
 * location, one location's list, the scan screen, and uploads to the server object. Tags are
 * seeded with ShelfTagsData.SetShelfTagQty, screens are driven through clicks, menus and the
 * latest dialog, and results are read back from the table through tags() and from the recorded
 * requests through sent(). row() forces RecyclerView layout so rows can be clicked, and answer()
 * fills a dialog field and confirms it.
 */
package com.privovan.odscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Shelf tags: summary by location, one location's list, the scan screen, and their upload. */
public class ShelfTagsTest extends AppTest {

    /**
     * Runs before each test, so item data such as item 10045 and the code 073410013786 that
     * resolves to it are present.
     */
    @Before
    public void login() throws Exception {
        syncAndLogin();
    }

    /** ShelfTags rows as "location/itemId=qty", in insertion order. */
    private static String tags() {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = DatabaseHelper.getsInstance(App.getContext()).getDatabase()
                .rawQuery("SELECT Location, ItemID, ItemQty FROM ShelfTags ORDER BY RowID", null)) {
            while (c.moveToNext()) {
                if (sb.length() > 0) sb.append(' ');
                sb.append(c.getString(0)).append('/').append(c.getString(1)).append('=').append(c.getInt(2));
            }
        }
        return sb.toString();
    }

    /** Lays out a list so its rows exist as views, and returns row i. */
    private static View row(Activity a, int i) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // RecyclerView makes row views only after measure and layout; an area of 480 by 800 fits
        // the few rows these tests use.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.getLayoutManager().findViewByPosition(i);
    }

    @Test
    public void summaryShowsLocationsOpensOneAndDeletesAll() throws Exception {
        ShelfTagsData.SetShelfTagQty("A1", "10045", 3);
        ShelfTagsData.SetShelfTagQty("A1", "012000001291", 1);
        ShelfTagsData.SetShelfTagQty("", "028400090858", 2);
        Activity summary = launch(ShelfTagsSummaryActivity.class);
        runTasks();
        // Counts are of locations and tag rows, not quantities: two locations and three rows,
        // though the quantities add up to 6.
        assertEquals("2", text(summary, R.id.location_count));
        assertEquals("3", text(summary, R.id.tag_count));
        View first = row(summary, 0);
        // The blank location sorts first and is shown as No Location.
        assertEquals("No Location", ((TextView) first.findViewById(R.id.tvVendorName)).getText().toString());
        assertEquals("1 Tag", ((TextView) first.findViewById(R.id.tvItemCount)).getText().toString());
        View second = row(summary, 1);
        assertEquals("A1", ((TextView) second.findViewById(R.id.tvVendorName)).getText().toString());
        assertEquals("2 Tags", ((TextView) second.findViewById(R.id.tvItemCount)).getText().toString());

        second.performClick();
        Intent open = shadowOf(summary).getNextStartedActivity();
        assertEquals(ShelfTagsListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("A1", open.getStringExtra("location"));

        // Delete from the menu, once confirmed, clears every location and refreshes both the
        // counts and the list.
        menu(summary, R.id.menu_delete);
        confirm();
        runTasks();
        assertEquals("", tags());
        assertEquals("0", text(summary, R.id.location_count));
        assertEquals(0, ((RecyclerView) summary.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    private static Activity openList(String location) {
        // The list screen shows only the tags of the location named in this extra.
        Intent i = new Intent(App.getContext(), ShelfTagsListActivity.class).putExtra("location", location);
        Activity list = launch(ShelfTagsListActivity.class, i);
        runTasks();
        return list;
    }

    private static String header(Activity list) {
        // Joins the count view and its label view, which together read like "2 Tags" or "1 Tag".
        return text(list, R.id.tvTagCount) + text(list, R.id.tvTagCountLabel);
    }

    @Test
    public void locationListChangesCountsRemovesTagsAndDeletesTheLocation() throws Exception {
        ShelfTagsData.SetShelfTagQty("A1", "10045", 1);
        ShelfTagsData.SetShelfTagQty("A1", "012000001291", 2);
        ShelfTagsData.SetShelfTagQty("B2", "10045", 4);
        Activity list = openList("A1");
        assertEquals("A1", text(list, R.id.tvShelfTagsLocation));
        // Only A1's two rows count; B2's tag is left out.
        assertEquals("2 Tags", header(list));

        // rows sort by description: bread (10045) first, selected; cola second
        row(list, 0).findViewById(R.id.imgIncreaseQty).performClick();
        row(list, 1).performClick();
        row(list, 1).findViewById(R.id.imgDecreaseQty).performClick();
        assertEquals("A1/10045=2 A1/012000001291=1 B2/10045=4", tags());
        assertEquals("1", ((TextView) row(list, 1).findViewById(R.id.tvOrderQty)).getText().toString());

        // Minus at 1 asks first and, once confirmed, removes the tag rather than storing 0.
        row(list, 1).findViewById(R.id.imgDecreaseQty).performClick();
        confirm();
        assertEquals("A1/10045=2 B2/10045=4", tags());
        assertEquals("1 Tag", header(list));

        // A confirmed long press removes the row, leaving A1 empty.
        row(list, 0).performLongClick();
        confirm();
        assertEquals("B2/10045=4", tags());
        assertEquals("0 Tags", header(list));

        // A tag stored after the list loaded is still removed by deleting the location, and the
        // screen then returns to the summary and finishes.
        ShelfTagsData.SetShelfTagQty("A1", "10045", 5);
        menu(list, R.id.menu_delete);
        confirm();
        assertEquals("B2/10045=4", tags());
        assertEquals(ShelfTagsSummaryActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());
    }

    /** Types text into a field of the dialog shown last and presses its OK button. */
    private static void answer(int field, String text) {
        // Relies on the wanted dialog being the latest one shown; runTasks then lets any work
        // queued by its OK button finish.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(field)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runTasks();
    }

    @Test
    public void scanScreenCountsTagsPerCodeAndLocationAndSavesThem() throws Exception {
        ShelfTagsSummaryActivity summary = launch(ShelfTagsSummaryActivity.class);
        summary.findViewById(R.id.fab).performClick();
        ActivityController<ShelfTagsItemActivity> c = Robolectric.buildActivity(ShelfTagsItemActivity.class,
                shadowOf(summary).getNextStartedActivity()).setup();
        ShelfTagsItemActivity scan = c.get();

        // 073410013786 resolves to item 10045, shown with no location and a count of 1; scanning
        // the item id itself then adds to the same tag.
        scan(c, "073410013786");
        assertEquals("10045", text(scan, R.id.tvUPC));
        assertEquals("None", text(scan, R.id.tvTagLocation));
        assertEquals("1", text(scan, R.id.etShelfTagQty));
        scan(c, "10045");
        assertEquals("2", text(scan, R.id.etShelfTagQty));

        // Creating location C3 makes it current for later scans, while the earlier tag stays in
        // the blank location.
        menu(scan, R.id.menu_group);
        answer(R.id.etNewGroupName, "C3");
        assertEquals("C3", text(scan, R.id.tvReadySubMsg));
        menu(scan, R.id.menu_search);
        answer(R.id.edittext, "012000001291");
        assertEquals("012000001291", text(scan, R.id.tvUPC));
        assertEquals("C3", text(scan, R.id.tvTagLocation));
        scan.findViewById(R.id.ivIncreaseQty).performClick();
        // Searching the code starts its count at 1 and the plus raises it to 2; pausing stores the
        // shown count.
        c.pause();
        // The blank location prints as nothing before the slash.
        assertEquals("/10045=2 C3/012000001291=2", tags());
    }

    @Test
    public void scanScreenRemovesTheShownTagAndOffersToAddAnUnknownCode() throws Exception {
        ShelfTagsData.SetShelfTagQty("A1", "10045", 3);
        ShelfTagsData.SetShelfTagQty("B2", "10045", 1);
        Intent i = new Intent(App.getContext(), ShelfTagsItemActivity.class).putExtra("location", "A1");
        ActivityController<ShelfTagsItemActivity> c = Robolectric.buildActivity(ShelfTagsItemActivity.class, i).setup();
        ShelfTagsItemActivity scan = c.get();
        scan(c, "10045");
        // The stored quantity 3 of A1's tag is loaded rather than starting over.
        assertEquals("3", text(scan, R.id.etShelfTagQty));
        ((EditText) scan.findViewById(R.id.etShelfTagQty)).setText("");
        scan(c, "10045");                                   // an emptied quantity counts from 0
        assertEquals("1", text(scan, R.id.etShelfTagQty));
        // Cancel, once confirmed, deletes the tag being shown, A1's, and leaves B2's tag of the
        // same item.
        menu(scan, R.id.menu_cancel);
        confirm();
        c.pause();
        assertEquals("B2/10045=1", tags());
        // The screen then goes back to its ready message.
        assertTrue(scan.findViewById(R.id.layReadyMsg).isShown());

        c.resume();
        // After resuming, an unknown code is checked through the shared helper against the
        // description view.
        scan(c, "999999999999");
        assertOfferedOnceThenUnknown(scan, R.id.tvTagDescription);
    }

    /** The tags of upload n as the stand-in received them, as "location/itemId=qty". */
    private static String sent(int n) {
        StringBuilder sb = new StringBuilder();
        // Reads the body array of the n-th recorded shelf tag request in the same format as
        // tags(), so the two can be compared.
        for (JsonElement e : server.shelfTags.get(n).getAsJsonArray("body")) {
            JsonObject t = e.getAsJsonObject();
            if (sb.length() > 0) sb.append(' ');
            sb.append(t.get("Location").getAsString()).append('/').append(t.get("ItemID").getAsString())
                    .append('=').append(t.get("TagQty").getAsInt());
        }
        return sb.toString();
    }

    @Test
    public void uploadSendsOneLocationOrAllAndEmptiesWhatWasSent() throws Exception {
        ShelfTagsData.SetShelfTagQty("A1", "10045", 2);
        ShelfTagsData.SetShelfTagQty("B2", "10045", 4);
        ShelfTagsData.SetShelfTagQty("A1", "012000001291", 1);
        Activity list = openList("A1");
        // The list's upload button sends only this location, after a confirmation.
        list.findViewById(R.id.btnUpload).performClick();
        confirm();
        Activity upload = next(list);
        runTasks();
        assertEquals(1, server.shelfTags.size());
        assertEquals("A1/10045=2 A1/012000001291=1", sent(0));
        JsonObject q = server.shelfTags.get(0).getAsJsonObject("query");
        // The query carries the partner, device and employee ids of the logged-in session.
        assertEquals("1001", q.get("partnerId").getAsString());
        assertEquals("501", q.get("deviceId").getAsString());
        assertEquals(String.valueOf(App.employeeId), q.get("employeeId").getAsString());
        assertEquals("B2/10045=4", tags());
        assertEquals("# 1001", text(upload, R.id.tvConfirmationNumber));

        // Uploading all from the summary then sends what remains, B2, as a second request.
        uploadAll();
        assertEquals("B2/10045=4", sent(1));
        assertEquals("", tags());
    }

    private static Activity uploadAll() throws Exception {
        ShelfTagsSummaryActivity summary = launch(ShelfTagsSummaryActivity.class);
        // Calls the send handler directly with a null view instead of clicking a button.
        summary.OnSendClick(null);
        Activity upload = next(summary);
        runTasks();
        return upload;
    }

    @Test
    public void uploadSendsNothingWhenEmptyAndKeepsTagsTheServerRefused() throws Exception {
        Activity upload = uploadAll();
        // With no tags the upload screen says so and no request is sent.
        assertEquals("No Items To Upload", text(upload, R.id.tvErrorDetail));
        assertEquals(0, server.shelfTags.size());

        ShelfTagsData.SetShelfTagQty("A1", "10045", 2);
        // Both the live and test server URLs point at a path that answers 404, so whichever one
        // the app uses fails.
        App.getSharedPreferences().edit().putString(App.PREF_SERVER_URL, server.url() + "/down")
                .putString(App.PREF_TEST_SERVER_URL, server.url() + "/down").commit();
        upload = uploadAll();
        assertEquals("Error", text(upload, R.id.tvErrorMsg));
        assertEquals("404 Not Found", text(upload, R.id.tvErrorDetail));
        // A failed upload deletes nothing.
        assertEquals("A1/10045=2", tags());
    }

    /** Picks entry n of the scan screen's location list and presses OK; returns the list's entries. */
    private static String pickLocation(ShelfTagsItemActivity scan, int n) {
        menu(scan, R.id.menu_group);
        ListView groups = ShadowDialog.getLatestDialog().findViewById(R.id.lvGroups);
        StringBuilder entries = new StringBuilder();
        // Records each entry as text followed by a semicolon.
        for (int i = 0; i < groups.getCount(); i++) entries.append(groups.getItemAtPosition(i)).append(';');
        groups.performItemClick(null, n, n);
        // Leaves the new-name field empty so OK keeps the clicked entry.
        answer(R.id.etNewGroupName, "");
        return entries.toString();
    }

    @Test
    public void scanScreenOffersStoredLocationsWithTheBlankOneAsNone() throws Exception {
        ShelfTagsData.SetShelfTagQty("", "10045", 5);
        ShelfTagsData.SetShelfTagQty("A1", "012000001291", 7);
        ActivityController<ShelfTagsItemActivity> c = Robolectric.buildActivity(ShelfTagsItemActivity.class).setup();
        ShelfTagsItemActivity scan = c.get();
        // Stored locations are offered with the blank one labelled None, after A1; entry 0 picks
        // A1.
        assertEquals("A1;None;", pickLocation(scan, 0));
        scan(c, "012000001291");
        // A code scanned in a picked location loads the count stored there, 7.
        assertEquals("7", text(scan, R.id.etShelfTagQty));
        assertEquals("A1", text(scan, R.id.tvTagLocation));
        // Entry 1 is None, so 10045 loads its blank-location count of 5.
        pickLocation(scan, 1);
        scan(c, "10045");
        assertEquals("5", text(scan, R.id.etShelfTagQty));
        assertEquals("None", text(scan, R.id.tvTagLocation));
    }
}
