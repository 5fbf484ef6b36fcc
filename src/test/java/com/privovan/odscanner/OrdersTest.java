/*
 * Exercises the ordering screens end to end under Robolectric. Orders are seeded with
 * OrderData.SetItemOrderQty or by scanning, and the Orders and SentOrders tables are then read
 * directly to see what was stored. The summary, its buttons and menu, the scan screen with its
 * vendor, group and search handling, and one order's item list are each driven through their
 * views. Uploads go to the test server, whose recorded requests are inspected. The h1280dp
 * qualifier gives a tall screen so more list rows are laid out, which row() and itemRow() need
 * because they only find rows that have views.
 */
package com.privovan.odscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.privovan.odscanner.activities.UploadActivity;
import com.privovan.odscanner.dialogs.AddItemDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/** Ordering: summary, scan screen and its tabs, one order's item list, upload and history. */
@Config(qualifiers = "h1280dp")
public class OrdersTest extends AppTest {

    // ------------------------------------------------------------------ helpers

    private static ActivityController<OrderItemActivity> scanScreen() {
        // setup() takes the activity through create, start and resume, and idle() follows so the
        // screen has settled before a scan reaches it.
        ActivityController<OrderItemActivity> c = Robolectric.buildActivity(OrderItemActivity.class,
                new Intent(App.getContext(), OrderItemActivity.class)).setup();
        idle();
        return c;
    }

    /** Orders rows as "group/vendor/item/qty". */
    private static List<String> orders(String table) {
        // Each row becomes group/vendor/item/qty, so an order with empty group and vendor reads
        // "//999999999993/1". The sort is by text: the empty group comes first, and "037000127857"
        // sorts before "10045".
        List<String> rows = new ArrayList<>();
        Cursor c = DatabaseHelper.getsInstance().getDatabase().rawQuery(
                "SELECT GroupID, VendorID, ItemID, OrderQty FROM " + table + " ORDER BY GroupID, ItemID", null);
        while (c.moveToNext()) rows.add(c.getString(0) + "/" + c.getString(1) + "/" + c.getString(2) + "/" + c.getInt(3));
        c.close();
        return rows;
    }

    /**
     * Presses the dialog's positive button, then runTasks() runs, so work started by the button is
     * done before the caller checks the result.
     */
    private static void clickOk(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runTasks();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so this is only
     * used on rows near the top.
     */
    private static RecyclerView.ViewHolder row(Activity a, int position) {
        return ((RecyclerView) a.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position);
    }

    /** The list row showing the given item. */
    private static View itemRow(Activity a, String itemId) {
        // Only the currently attached children are searched, matching tvItemID exactly. An item
        // that is scrolled away or absent yields null.
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            if (((TextView) v.findViewById(R.id.tvItemID)).getText().toString().equals(itemId)) return v;
        }
        return null;
    }

    /** Starts one of the scan screen's server lookups as displayScannedItem does for an allowed tier. */
    private static void lookUp(OrderItemActivity a, String task, String itemId) throws Exception {
        // The task class is found by its nested name OrderItemActivity$task, and its first
        // declared constructor is used. For an inner class the first parameter is the enclosing
        // activity, so the activity is passed for every parameter, whether there are one or two.
        Constructor<?> k = Class.forName(OrderItemActivity.class.getName() + "$" + task).getDeclaredConstructors()[0];
        // The constructor may not be public, so it is opened for reflective use from this test
        // class.
        k.setAccessible(true);
        Object t = k.getParameterCount() == 2 ? k.newInstance(a, a) : k.newInstance(a);
        ((AsyncTask<String, ?, ?>) t).execute("1001", itemId);
        runTasks();
    }

    // ------------------------------------------------------------------ summary

    @Test
    public void summaryShowsACardPerVendorAndGroupAndACardOpensItsItems() throws Exception {
        // Four lines make three orders: group "" at vendors 101 and 102, and group G1 at 102 with
        // two items.
        syncAndLogin();
        OrderData.SetItemOrderQty("", "101", "012000001291", 2);
        OrderData.SetItemOrderQty("", "102", "10045", 3);
        OrderData.SetItemOrderQty("G1", "102", "028400090858", 1);
        OrderData.SetItemOrderQty("G1", "102", "037000127857", 2);

        OrderSummaryActivity s = launch(OrderSummaryActivity.class);
        // The item count is lines, 4, not units (2 + 3 + 1 + 2 = 8). The group count is the
        // distinct groups "" and G1, while the cards are the three vendor-and-group pairs.
        assertEquals("4", text(s, R.id.item_count));
        assertEquals("2", text(s, R.id.group_count));
        // The first card is Metro (101), where two of 012000001291 at the $0.55 shown later make
        // $1.10. The three breads at $1.25 add $3.75, leaving $3.60 for the G1 lines.
        assertEquals("$8.45", text(s, R.id.order_total));
        assertEquals(3, ((RecyclerView) s.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        View card = row(s, 0).itemView;
        assertEquals("Metro Beverage Distributors", ((TextView) card.findViewById(R.id.tvVendorName)).getText().toString());
        assertEquals("$1.10", ((TextView) card.findViewById(R.id.tvOrderTotal)).getText().toString());

        card.performClick();
        Activity list = next(s);
        assertEquals("Metro Beverage Distributors", text(list, R.id.tvVendorName));
        assertEquals("Fizz Cola", ((TextView) row(list, 0).itemView.findViewById(R.id.tvBrand)).getText().toString());
    }

    @Test
    public void theOrderListShowsARowPerOpenOrder() throws Exception {
        syncAndLogin();
        OrderData.SetItemOrderQty("G1", "102", "10045", 3);
        OrderListActivity l = launch(OrderListActivity.class);
        assertEquals(1, ((RecyclerView) l.findViewById(R.id.listView)).getAdapter().getItemCount());
        assertEquals(View.GONE, l.findViewById(R.id.tvAttentionMsg).getVisibility());
    }

    // ------------------------------------------------------------------ summary buttons

    @Test
    public void sendUploadsEveryOrderAndTheHistoryShowsThem() throws Exception {
        syncAndLogin();
        OrderData.SetItemOrderQty("", "101", "012000001291", 2);
        OrderData.SetItemOrderQty("G1", "102", "10045", 3);

        OrderSummaryActivity s = launch(OrderSummaryActivity.class);
        s.OnSendClick(null);
        // peek reads the upload intent without consuming it, so next(s) below can still follow it
        // to the upload screen.
        assertEquals(UploadActivity.UploadType.Order, shadowOf(s).peekNextStartedActivity().getSerializableExtra("uploadType"));
        next(s);
        runTasks();

        // Both orders go up in a single request whose body carries the two lines. Afterwards they
        // have left Orders and sit in SentOrders.
        assertEquals(1, server.orders.size());
        assertEquals(2, server.orders.get(0).getAsJsonArray("body").size());
        assertEquals(List.of(), orders("Orders"));
        assertEquals(List.of("/101/012000001291/2", "G1/102/10045/3"), orders("SentOrders"));

        Activity history = launch(OrderHistoryActivity.class);
        View first = row(history, 0).itemView;
        assertEquals("Metro Beverage Distributors", ((TextView) first.findViewById(R.id.tvVendorName)).getText().toString());
        // The confirmation number is the batchId the server recorded for that request, prefixed
        // with "#".
        assertEquals("#" + server.orders.get(0).get("batchId").getAsLong(),
                ((TextView) first.findViewById(R.id.tvConfirmationNumber)).getText().toString());
        assertEquals(2, ((RecyclerView) history.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void deleteViewAndAddButtons() throws Exception {
        syncAndLogin();
        OrderData.SetItemOrderQty("", "", "999999999993", 1);
        OrderData.SetItemOrderQty("G1", "102", "10045", 3);

        OrderSummaryActivity s = launch(OrderSummaryActivity.class);
        // View: the order without vendor and group (items saved with no vendor chosen)
        s.OnViewClick(null);
        Activity list = next(s);
        assertEquals("Unknown Vendor", text(list, R.id.tvVendorName));
        assertEquals("999999999993", ((TextView) row(list, 0).itemView.findViewById(R.id.tvItemID)).getText().toString());

        s.OnAddClick(null);
        // get, unlike peek, removes the Add intent. That way next(s) after the delete follows the
        // screen the delete opens, which shows 0 items.
        assertEquals(OrderItemActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        s.OnDeleteClick(null);
        assertEquals(List.of(), orders("Orders"));
        assertEquals("0", text(next(s), R.id.item_count));
    }

    // ------------------------------------------------------------------ summary menu

    @Test
    public void summaryMenuOpensHistorySyncAndLogsOut() throws Exception {
        syncAndLogin();
        OrderSummaryActivity s = launch(OrderSummaryActivity.class);
        Toolbar bar = s.findViewById(R.id.toolbar);

        // performIdentifierAction returns true when the menu handled the item. Each handler's
        // start is then read and removed before the next item is tried.
        assertTrue(bar.getMenu().performIdentifierAction(R.id.order_history, 0));
        assertEquals(OrderHistoryActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertTrue(bar.getMenu().performIdentifierAction(R.id.main_menu_sync_data, 0));
        assertEquals(SyncActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertTrue(bar.getMenu().performIdentifierAction(R.id.main_menu_logout, 0));
        assertEquals(MainLoginActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertFalse(App.isLoggedIn());
        assertTrue(s.isFinishing());
    }

    // ------------------------------------------------------------------ scan screen

    @Test
    public void scannedItemsGetQuantitiesThatAreSavedOnTheNextScanOrPause() throws Exception {
        syncAndLogin();
        ActivityController<OrderItemActivity> c = scanScreen();
        OrderItemActivity a = c.get();

        // A first scan only shows the item with quantity 0; nothing is stored yet.
        scan(c, "10045");
        assertEquals("Hearth Bakery", text(a, R.id.tvBrand));
        assertEquals("Country White Bread 20oz 20 OZ LOAF", text(a, R.id.tvItemDescription));
        assertEquals("0", text(a, R.id.etOrderQty));
        // Rescanning the item already shown adds one, so 0 becomes 1. Then +1, +1 and −1 leave 2,
        // still only on screen.
        scan(c, "10045");
        a.findViewById(R.id.btnIncreaseOrder).performClick();
        a.findViewById(R.id.btnIncreaseOrder).performClick();
        a.findViewById(R.id.btnDecreaseOrder).performClick();
        assertEquals("2", text(a, R.id.etOrderQty));
        assertEquals(List.of(), orders("Orders"));

        // The bread's UPC: the same line, kept under the ItemID and priced in the summary.
        scan(c, "073410013786");
        assertEquals("10045", text(a, R.id.tvUPC));
        assertEquals(List.of("/102/10045/2"), orders("Orders"));

        // The first UPC scan stored the shown 2 and then added one, making 3. This second scan
        // makes 4, which the pause writes.
        scan(c, "073410013786");
        c.pause();
        assertEquals(List.of("/102/10045/4"), orders("Orders"));
        // Four loaves totalling $5.00 makes the bread $1.25 a unit.
        assertEquals("$5.00", text(launch(OrderSummaryActivity.class), R.id.order_total));
    }

    @Test
    public void rescanAfterTheQuantityWasClearedCountsFromZero() throws Exception {
        syncAndLogin();
        ActivityController<OrderItemActivity> c = scanScreen();
        OrderItemActivity a = c.get();
        scan(c, "10045");
        ((EditText) a.findViewById(R.id.etOrderQty)).setText("");
        scan(c, "10045");
        assertEquals("1", text(a, R.id.etOrderQty));
    }

    @Test
    public void vendorChoiceShowsItsDetailsAndDealsAndTheTabsFillFromTheServer() throws Exception {
        JsonObject vi = server.table("vendorItems").get(0).deepCopy();   // 012000001291 at vendor 101
        // A copy of the vendor-101 row becomes a vendor-102 offer priced 0.6. It is added before
        // the sync, so the spinner gets two vendors.
        vi.addProperty("vendorId", "102");
        vi.addProperty("vendorItemId", "VS-1291");
        vi.addProperty("price", 0.6);
        server.table("vendorItems").add(vi);
        syncAndLogin();
        ActivityController<OrderItemActivity> c = scanScreen();
        OrderItemActivity a = c.get();
        scan(c, "012000001291");

        // The tabs, as the gated code fills them: server lookups, then the tab pager.
        lookUp(a, "GetItemHistoryTask", "012000001291");
        lookUp(a, "GetItemSalesHistoryTask", "012000001291");
        lookUp(a, "GetInStorePricingTask", "012000001291");
        a.findViewById(R.id.llProductDetails).setVisibility(View.VISIBLE);
        OrderItemDetailsFragment details = new OrderItemDetailsFragment();
        details.showItemDetails();
        details.showInstorePricing();
        OrderItemActivity.ViewPagerAdapter tabs = new OrderItemActivity.ViewPagerAdapter(a.getSupportFragmentManager());
        tabs.addFrag(details, "Details");
        tabs.addFrag(new OrderItemHistoryFragment(), "History");
        tabs.addFrag(new OrderItemSalesHistoryFragment(), "Sales");
        ViewPager pager = a.findViewById(R.id.vpPager);
        pager.setAdapter(tabs);
        idle();
        // The pager builds its pages as they come near, so each setCurrentItem is followed by
        // idle() before the page's list is read.
        pager.setCurrentItem(1);
        idle();
        assertEquals(2, ((ListView) a.findViewById(R.id.history_list)).getAdapter().getCount());
        pager.setCurrentItem(2);
        idle();
        assertEquals(3, ((ListView) a.findViewById(R.id.lvSalesTotals)).getAdapter().getCount());
        pager.setCurrentItem(0);
        idle();

        // Vendor choice: the brand override makes Metro (101) the preferred vendor; its deal shows.
        Spinner vendors = a.findViewById(R.id.spinner1);
        ListView deals = a.findViewById(R.id.lvVendorDeals);
        // The two vendors are 101 from the synced data and 102 from the row added above.
        assertEquals(2, vendors.getCount());
        assertEquals("Metro Beverage Distributors", ((TextView) vendors.getSelectedView().findViewById(R.id.tvVendorName)).getText().toString());
        assertEquals(1, deals.getAdapter().getCount());
        assertEquals("$0.55", text(a, R.id.tvWholesale));
        assertEquals("$1.29", text(a, R.id.store_price));
        assertEquals("48", text(a, R.id.on_hand));
        assertEquals("24/96", text(a, R.id.par_min_max));

        // Choosing the other vendor shows its price and no deal, and is saved with the item.
        vendors.setSelection(1 - vendors.getSelectedItemPosition());
        idle();
        assertEquals("$0.60", text(a, R.id.tvWholesale));
        assertEquals(0, deals.getAdapter().getCount());
        a.findViewById(R.id.btnIncreaseOrder).performClick();
        c.pause();
        // The chosen vendor 102 is stored with the line, not the preferred 101, and the group
        // stays empty.
        assertEquals(List.of("/102/012000001291/1"), orders("Orders"));
    }

    @Test
    public void anEmptyHistoryReplyShowsItsMessageRow() throws Exception {
        syncAndLogin();
        OrderItemActivity a = scanScreen().get();
        // A history entry whose poDate holds the no-results text renders like any other row, with
        // the text in the date column.
        OrderItemActivity.ItemHistory none = new OrderItemActivity.ItemHistory();
        none.poDate = "No order history results found.";
        View row = new OrderItemActivity.ItemHistoryAdapter(a, List.of(none)).getView(0, null, null);
        assertEquals("No order history results found.", ((TextView) row.findViewById(R.id.purch_date)).getText().toString());
    }

    // ------------------------------------------------------------------ group, search, remove

    @Test
    public void groupChoiceTypedSearchAndRemovingTheShownItem() throws Exception {
        syncAndLogin();
        // A stored G2 line lets the group dialog list G2 first and the scan screen load its
        // quantity 4.
        OrderData.SetItemOrderQty("G2", "101", "012000001291", 4);
        ActivityController<OrderItemActivity> c = scanScreen();
        OrderItemActivity a = c.get();

        // A group picked from the list: the item shows that group's stored quantity.
        menu(a, R.id.menu_group);
        Dialog d = ShadowDialog.getLatestDialog();
        ListView groups = d.findViewById(R.id.lvGroups);
        assertEquals("G2", groups.getItemAtPosition(0));
        shadowOf(groups).performItemClick(0);
        clickOk(d);
        search(a, "012000001291");
        assertEquals("4", text(a, R.id.etOrderQty));
        assertEquals("G2", text(a, R.id.tvOrderGroup));

        // A typed new group: changing the group saves the shown item first.
        a.findViewById(R.id.btnIncreaseOrder).performClick();
        menu(a, R.id.menu_group);
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etNewGroupName)).setText("G1");
        clickOk(d);
        // The typed name G1 becomes the active group shown in tvReadySubMsg. The Orders table
        // still has only the G2 line.
        assertEquals("G1", text(a, R.id.tvReadySubMsg));
        assertEquals(List.of("G2/101/012000001291/5"), orders("Orders"));

        search(a, "10045");
        a.findViewById(R.id.btnIncreaseOrder).performClick();
        // Moving to another item and back to the bread shows it again with the 1 given under G1.
        search(a, "028400090858");
        search(a, "10045");
        assertEquals("1", text(a, R.id.etOrderQty));
        // Cancel clears the screen. Afterwards only the G2 line remains in Orders, so the bread's
        // G1 quantity is not kept.
        menu(a, R.id.menu_cancel);
        assertEquals("", text(a, R.id.tvUPC));
        assertEquals(List.of("G2/101/012000001291/5"), orders("Orders"));
    }

    // ------------------------------------------------------------------ unknown code

    @Test
    public void unknownCodeOpensTheAddItemDialogAndIsLookedUpAgainAfterIt() throws Exception {
        syncAndLogin();
        // The new item 20001 is added to the server after the sync, so it is not in the local data
        // when scanned.
        JsonObject item = server.items.get(0).deepCopy();
        item.addProperty("itemId", "20001");
        item.addProperty("upc1", "20001");
        item.addProperty("brand", "Fresh Farm");
        server.items.add(item);
        ActivityController<OrderItemActivity> c = scanScreen();
        OrderItemActivity a = c.get();

        scan(c, "20001");
        // The add-item dialog opens, and the code is looked up again, which finds the server's
        // brand Fresh Farm.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AddItemDialog);
        assertEquals("Fresh Farm", text(a, R.id.tvBrand));
    }

    @Test
    public void aCodeStillUnknownAfterTheDialogIsShownAndOrderedWithoutVendor() throws Exception {
        syncAndLogin();
        ActivityController<OrderItemActivity> c = scanScreen();
        OrderItemActivity a = c.get();
        // This code is still not found after the dialog, so the item stays unknown.
        scan(c, "999999999993");
        // The description is "Unknown Item" followed by two spaces.
        assertEquals("Unknown Item  ", text(a, R.id.tvItemDescription));
        a.updateItemDetailsTabUI();   // what a late server result or the Details tab runs
        a.findViewById(R.id.btnIncreaseOrder).performClick();
        c.pause();
        assertEquals(List.of("//999999999993/1"), orders("Orders"));
    }

    // ------------------------------------------------------------------ one order's items

    @Test
    public void itemListChangesRemovesAndUploadsOneOrder() throws Exception {
        syncAndLogin();
        OrderData.SetItemOrderQty("G1", "102", "10045", 2);
        OrderData.SetItemOrderQty("G1", "102", "028400090858", 1);
        OrderData.SetItemOrderQty("G1", "102", "037000127857", 1);
        OrderData.SetItemOrderQty("", "101", "012000001291", 2);
        // The extras pick the G1 order at vendor 102. The 101 line outside it must survive every
        // step below.
        Intent intent = new Intent(App.getContext(), OrderItemListActivity.class)
                .putExtra("vendorID", "102").putExtra("groupID", "G1");
        Activity list = launch(OrderItemListActivity.class, intent);
        assertEquals("3", text(list, R.id.tvItemCount));

        itemRow(list, "10045").performClick();
        idle();
        itemRow(list, "10045").findViewById(R.id.imgIncreaseQty).performClick();
        idle();
        // Index 3 is the bread, because the sorted rows are the 101 line, then G1's 028400090858,
        // 037000127857 and 10045.
        assertEquals("G1/102/10045/3", orders("Orders").get(3));
        // Three breads at $1.25 give $3.75, leaving $2.70 for the two single lines of this order.
        assertEquals("$6.45", text(list, R.id.tvOrderTotal));
        itemRow(list, "10045").findViewById(R.id.imgDecreaseQty).performClick();
        idle();
        assertEquals("G1/102/10045/2", orders("Orders").get(3));

        // A long press asks whether to remove the line, and confirm() accepts.
        itemRow(list, "028400090858").performLongClick();
        confirm();
        assertEquals("2", text(list, R.id.tvItemCount));
        assertEquals(List.of("/101/012000001291/2", "G1/102/037000127857/1", "G1/102/10045/2"), orders("Orders"));

        list.findViewById(R.id.btnUpload).performClick();
        confirm();
        assertTrue(list.isFinishing());
        next(list);
        runTasks();
        // Only this order's two remaining lines are sent in one request; the 101 line stays in
        // Orders.
        assertEquals(1, server.orders.size());
        assertEquals(2, server.orders.get(0).getAsJsonArray("body").size());
        assertEquals(List.of("/101/012000001291/2"), orders("Orders"));
    }

    @Test
    public void deleteAllEmptiesOnlyThisOrder() throws Exception {
        syncAndLogin();
        OrderData.SetItemOrderQty("G1", "102", "10045", 2);
        OrderData.SetItemOrderQty("", "101", "012000001291", 2);
        Activity list = launch(OrderItemListActivity.class, new Intent(App.getContext(), OrderItemListActivity.class)
                .putExtra("vendorID", "102").putExtra("groupID", "G1"));
        // Delete all asks first. Once accepted, it removes only this order's lines and closes the
        // list.
        menu(list, R.id.menu_delete_all);
        confirm();
        assertTrue(list.isFinishing());
        assertEquals(List.of("/101/012000001291/2"), orders("Orders"));
    }
}
