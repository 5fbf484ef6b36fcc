/*
 * Exercises the receiving screens under Robolectric, after a sync and login done before each test.
 * Documents are built either with ReceivingDocData calls or through the start, purchase-order and
 * vendor screens. They are then read back through ReceivingDocData to check lines, costs, fees and
 * deletions. The item screen is driven by scans, typed codes, menus and the case-price calculator,
 * whose result is handed back with receiveResult. Uploads land in the test server's
 * receivingDocuments list, and sent documents leave the device. Local helpers build document
 * intents, start the item screen, type through key events and lay out a RecyclerView before taking
 * a row.
 */
package com.privovan.odscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.privovan.odscanner.models.ReceivingDocument;

public class ReceivingTest extends AppTest {

    /**
     * Runs before each test, so every test starts logged in with freshly synced data.
     */
    @Before
    public void start() throws Exception {
        syncAndLogin();
    }

    @Test
    public void summaryListsDocumentsWithTotalsAndOpensOne() throws Exception {
        // The blank document already holds a $5.00 line (10 × $0.50). The charges 2.5 and 1 bring
        // the summary's total to $8.50.
        int docId = blankDoc();
        ReceivingDocData.UpdateHeader(docId, 2.5, 1, "INV-7");

        Activity summary = launch(ReceivingSummaryActivity.class);
        runTasks();
        assertEquals("1", text(summary, R.id.tvDocCount));
        assertEquals("1", text(summary, R.id.tvItemCount));
        assertEquals("$8.50", text(summary, R.id.tvTotalCost));
        View row = row(summary, R.id.recyclerView, 0);
        assertEquals("Metro Beverage Distributors", text(row.findViewById(R.id.tvVendorName)));

        row.performClick();
        // The row click starts the document view. The -1 default makes a missing docId extra fail
        // the check.
        Intent opened = shadowOf(summary).getNextStartedActivity();
        assertEquals(ReceivingViewDocActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(docId, opened.getIntExtra("docId", -1));
    }

    @Test
    public void newDocumentFromPurchaseOrderCopiesItsLinesAndReopens() throws Exception {
        Activity summary = launch(ReceivingSummaryActivity.class);
        summary.findViewById(R.id.fab).performClick();
        Activity start = next(summary);
        ((ReceivingStartActivity) start).OnPurchaseOrderClick(null);
        // The order list gets its own controller, built from the start screen's intent. This lets
        // the test pause, stop and later restart it like a user going back to it.
        ActivityController<ReceivePOSelectionActivity> lc =
                Robolectric.buildActivity(ReceivePOSelectionActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        Activity list = lc.get();
        runTasks();
        // Typing "valley" filters the two orders down to one, shown as "1 of 2 records". Clearing
        // the text restores both.
        assertEquals("2 records", text(list, R.id.tvRowCount));
        ((TextView) list.findViewById(R.id.etSearchText)).setText("valley");
        assertEquals("1 of 2 records", text(list, R.id.tvRowCount));
        assertEquals("5002", text(row(list, R.id.recyclerView, 0).findViewById(R.id.tvSysOrderID)));
        ((TextView) list.findViewById(R.id.etSearchText)).setText("");

        View po = row(list, R.id.recyclerView, 0);
        assertEquals("5001", text(po.findViewById(R.id.tvSysOrderID)));
        po.findViewById(R.id.tvReceiveOrder).performClick();
        Activity options = next(list);
        // The list is paused and stopped while the new screens cover it. That way its restart
        // below reloads and sees the new document.
        lc.pause().stop();
        options.findViewById(R.id.rlCopyQty).performClick();
        options.findViewById(R.id.btnFinished).performClick();
        // Each runTasks() lets the screen just opened finish its work before the next started
        // screen is followed.
        Activity create = next(options);
        runTasks();
        Activity view = next(create);
        runTasks();
        assertEquals("PO - 5001", text(view, R.id.tvBaseTypeID));
        assertEquals("2", text(view, R.id.tvSKUCount));
        // SysOrderIDExists gives the id of the document made for order 5001, used to read its
        // lines.
        int docId = ReceivingDocData.SysOrderIDExists(5001);
        assertEquals(48, ReceivingDocData.GetDetail(docId, "012000001291").qtyReceived, 0);
        assertEquals(0.30, ReceivingDocData.GetDetail(docId, "041220576463").cost, 0.001);

        // Back from the new document to the order list: the same order now opens its document
        lc.restart().resume();
        runTasks();
        View reopened = row(list, R.id.recyclerView, 0).findViewById(R.id.tvReceiveOrder);
        assertEquals("Open", text(reopened));
        reopened.performClick();
        assertEquals(docId, shadowOf(list).getNextStartedActivity().getIntExtra("docId", -1));
    }

    @Test
    public void newDocumentWithoutOrderForAVendor() throws Exception {
        Activity start = launch(ReceivingStartActivity.class);
        ((ReceivingStartActivity) start).OnNoOrderClick(null);
        // No-order receiving opens a vendor list. Filtering on "valley" leaves one vendor, whose
        // row starts a Blank document with no lines.
        Activity vendors = next(start);
        runTasks();
        ((TextView) vendors.findViewById(R.id.etSearchText)).setText("valley");
        row(vendors, R.id.recyclerView, 0).findViewById(R.id.tvReceiveOrder).performClick();
        Activity create = next(vendors);
        runTasks();
        Activity view = next(create);
        runTasks();
        assertEquals("Valley Snack and Grocery Supply", text(view, R.id.tvVendorName));
        assertEquals("0", text(view, R.id.tvSKUCount));
        assertEquals("Blank", ReceivingDocData.GetDoc(view.getIntent().getIntExtra("docId", -1)).baseType);
    }

    @Test
    public void viewDocumentShowsTotalsRemovesALineAndDeletes() throws Exception {
        int docId = blankDoc();
        // A second line of two breads at $1.25 gives 2 SKUs and $5.00 + $2.50 = $7.50.
        ReceivingDocData.UpdateDetail(docId, "10045", "10045", 0, 0, 2, 0, 0, 1.25, 0);
        Activity view = launch(ReceivingViewDocActivity.class, docIntent(ReceivingViewDocActivity.class, docId));
        runTasks();
        assertEquals("Metro Beverage Distributors", text(view, R.id.tvVendorName));
        assertEquals("2", text(view, R.id.tvSKUCount));
        assertEquals("$7.50", text(view, R.id.tvCostTotal));
        View bread = row(view, R.id.collapsing_toolbar_recycler_view, 0);
        assertEquals("Country White Bread 20oz", text(bread.findViewById(R.id.tvProductName)));

        // Long-press and confirm delete only the bread; the first line remains.
        bread.performLongClick();
        confirm();
        assertNull(ReceivingDocData.GetDetail(docId, "10045"));
        assertEquals(1, ReceivingDocData.GetDoc(docId).LineItems.size());

        // Deleting the whole document sends the user back to the summary.
        menu(view, R.id.menu_delete);
        confirm();
        assertNull(ReceivingDocData.GetDoc(docId));
        assertEquals(ReceivingSummaryActivity.class.getName(),
                shadowOf(view).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void viewDocumentReloadsAfterAPausedLoadAndAfterRemovingALine() throws Exception {
        int docId = blankDoc();
        ReceivingDocData.UpdateDetail(docId, "10045", "10045", 0, 0, 2, 0, 0, 1.25, 0);
        ActivityController<ReceivingViewDocActivity> c = Robolectric.buildActivity(ReceivingViewDocActivity.class,
                docIntent(ReceivingViewDocActivity.class, docId)).setup();
        ReceivingViewDocActivity view = c.get();
        // Pausing right after setup interrupts the first load. The counts below show it loads
        // again on resume.
        c.pause().resume();
        runTasks();
        assertEquals("2", text(view, R.id.tvSKUCount));

        row(view, R.id.collapsing_toolbar_recycler_view, 0).performLongClick();
        confirm();
        // After the bread is removed, the totals are recomputed: 1 SKU, and $5.00 from 10 × $0.50.
        assertEquals("1", text(view, R.id.tvSKUCount));
        assertEquals("$5.00", text(view, R.id.tvCostTotal));
    }

    @Test
    public void feesAndReferenceAreSavedWhenLeavingWithUp() throws Exception {
        int docId = blankDoc();
        Activity view = launch(ReceivingViewDocActivity.class, docIntent(ReceivingViewDocActivity.class, docId));
        runTasks();
        menu(view, R.id.menu_add_fees);
        Activity fees = next(view);
        runTasks();
        ((TextView) fees.findViewById(R.id.etShippingCharges)).setText("12.5");
        ((TextView) fees.findViewById(R.id.etAdditionalCharges)).setText("2");
        ((TextView) fees.findViewById(R.id.etReference)).setText("INV-42");
        // android.R.id.home is the Up button. Leaving that way saves the shipping, additional
        // charges and reference into the header.
        menu(fees, android.R.id.home);
        runTasks();
        assertTrue(fees.isFinishing());
        ReceivingDocument doc = ReceivingDocData.GetDoc(docId);
        assertEquals(12.5, doc.shippingCharges, 0);
        assertEquals(2, doc.additionalCharges, 0);
        assertEquals("INV-42", doc.referenceValue);
    }

    @Test
    public void receiveItemByUpcKeepsLineAndShelfTagUnderTheItemAndDeletesIt() throws Exception {
        // The id is cast to int because the docId extra is read with getIntExtra.
        int docId = (int) ReceivingDocData.CreateHeader("101", "Blank", 0, null);
        ActivityController<ReceivingItemActivity> c = itemScreen(docIntent(ReceivingItemActivity.class, docId));
        ReceivingItemActivity item = c.get();
        // The bread is scanned by its UPC, but its line and shelf tag are stored under ItemID
        // 10045.
        scan(c, "073410013786");
        assertTrue(text(item, R.id.tvItemDescription).startsWith("Country White Bread 20oz"));
        ((TextView) item.findViewById(R.id.etReceivedQty)).setText("3");
        ((TextView) item.findViewById(R.id.etReceivedPrice)).setText("1.50");
        menu(item, R.id.action_shelftag);
        // Two presses in the shelf-tag dialog make a tag quantity of 2, which confirm() accepts.
        ShadowDialog.getLatestDialog().findViewById(R.id.ivIncreaseQty).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivIncreaseQty).performClick();
        confirm();

        // Scanning another item stores the bread's typed quantity 3 and price 1.50.
        scan(c, "012000001291");
        assertEquals(3, ReceivingDocData.GetDetail(docId, "10045").qtyReceived, 0);
        assertEquals(1.5, ReceivingDocData.GetDetail(docId, "10045").cost, 0);
        // The tag count is kept under 10045, not the scanned UPC.
        assertEquals(2, (int) new ShelfTagsData().GetShelfTagQty("", "10045"));

        // Scanning the UPC again brings back the stored quantity and tag count.
        scan(c, "073410013786");
        assertEquals("3", text(item, R.id.etReceivedQty));
        menu(item, R.id.action_shelftag);
        assertEquals("2", text(ShadowDialog.getLatestDialog().findViewById(R.id.tvShelfTagQty)));
        ShadowDialog.getLatestDialog().dismiss();

        // Cancel asks first and then finishes. Once paused, the bread's line is gone, so cancel
        // removes the item from the document.
        menu(item, R.id.menu_cancel);
        confirm();
        assertTrue(item.isFinishing());
        c.pause();
        assertNull(ReceivingDocData.GetDetail(docId, "10045"));
    }

    @Test
    public void typedCodeIsSavedOnPauseAndAnUnknownCodeOffersToAddTheItem() throws Exception {
        int docId = (int) ReceivingDocData.CreateHeader("101", "Blank", 0, null);
        ActivityController<ReceivingItemActivity> c = itemScreen(docIntent(ReceivingItemActivity.class, docId));
        ReceivingItemActivity item = c.get();
        // The search dialog takes a typed code. Its OK button starts the lookup that runTasks()
        // completes.
        menu(item, R.id.menu_search);
        AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) search.findViewById(R.id.edittext)).setText("012000001291");
        search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runTasks();
        assertEquals("Fizz Cola", text(item, R.id.tvBrand));
        ((TextView) item.findViewById(R.id.etReceivedQty)).setText("6");
        ((TextView) item.findViewById(R.id.etReceivedPrice)).setText("0.45");
        // The pause alone stores the typed quantity and price, without another scan.
        c.pause();
        assertEquals(6, ReceivingDocData.GetDetail(docId, "012000001291").qtyReceived, 0);
        assertEquals(0.45, ReceivingDocData.GetDetail(docId, "012000001291").cost, 0);

        c.resume();
        scan(c, "999999999993");
        assertOfferedOnceThenUnknown(item, R.id.tvItemDescription);
    }

    @Test
    public void casePriceCalculatorHandsQuantityAndCostBackToTheItem() throws Exception {
        int docId = (int) ReceivingDocData.CreateHeader("101", "Blank", 0, null);
        ActivityController<ReceivingItemActivity> c = itemScreen(docIntent(ReceivingItemActivity.class, docId));
        ReceivingItemActivity item = c.get();
        scan(c, "012000001291");
        item.findViewById(R.id.ivCostCalc).performClick();
        Intent asked = shadowOf(item).peekNextStartedActivityForResult().intent;
        Activity calc = next(item);
        // Each number is typed key by key, so the calculator's per-key recalculation runs.
        type(calc.findViewById(R.id.etNumberCases), "2");
        type(calc.findViewById(R.id.etItemsPerCase), "12");
        type(calc.findViewById(R.id.etCasePrice), "18");
        // 2 cases × 12 per case gives 24 units, and $18 / 12 gives $1.50 a unit.
        assertEquals("24", text(calc, R.id.tvQtyReceived));
        assertEquals("$1.50", text(calc, R.id.tvCost));
        menu(calc, android.R.id.home);
        // The calculator's result is delivered by hand, matched to the original request intent by
        // its result code and data.
        shadowOf(item).receiveResult(asked, shadowOf(calc).getResultCode(), shadowOf(calc).getResultIntent());
        assertEquals("24", text(item, R.id.etReceivedQty));
        // The cost comes back with two decimals, "1.50".
        assertEquals("1.50", text(item, R.id.etReceivedPrice));
    }

    @Test
    public void uploadOneDocumentThenAllAndTheSentOnesLeaveTheDevice() throws Exception {
        int first = blankDoc();
        // A second document, for vendor 102, with four breads received by UPC. Only this one is
        // uploaded at first.
        int second = (int) ReceivingDocData.CreateHeader("102", "Blank", 0, null);
        ReceivingDocData.UpdateDetail(second, "10045", "073410013786", 0, 0, 4, 0, 0, 1.2, 0);

        Activity view = launch(ReceivingViewDocActivity.class, docIntent(ReceivingViewDocActivity.class, second));
        runTasks();
        view.findViewById(R.id.btnUpload).performClick();
        confirm();
        next(view);
        runTasks();
        assertEquals(1, server.receivingDocuments.size());
        // The sent document carries VendorId 102, EmployeeId 1, and its line keyed by ItemId 10045
        // rather than by the UPC.
        JsonObject sent = server.receivingDocuments.get(0).getAsJsonArray("body").get(0).getAsJsonObject();
        assertEquals("102", sent.get("VendorId").getAsString());
        assertEquals(1, sent.get("EmployeeId").getAsInt());
        assertEquals("10045", sent.getAsJsonArray("LineItems").get(0).getAsJsonObject().get("ItemId").getAsString());
        // Only the uploaded document is deleted on the device; the other stays.
        assertNull(ReceivingDocData.GetDoc(second));
        assertNotNull(ReceivingDocData.GetDoc(first));

        // Send on the summary uploads the remaining document as a second request. A fresh summary
        // then counts 0 documents.
        Activity summary = launch(ReceivingSummaryActivity.class);
        runTasks();
        ((ReceivingSummaryActivity) summary).OnSendClick(null);
        confirm();
        next(summary);
        runTasks();
        assertEquals(2, server.receivingDocuments.size());
        Activity after = launch(ReceivingSummaryActivity.class);
        runTasks();
        assertEquals("0", text(after, R.id.tvDocCount));
    }

    @Test
    public void fractionalQuantityAboveTheInvoiceAndARescanOfAClearedQuantity() throws Exception {
        // A PurchaseOrder document for order 5001. The item screen opens straight on its line
        // through the itemId extra.
        int docId = (int) ReceivingDocData.CreateHeader("101", "PurchaseOrder", 5001, null);
        ReceivingDocData.CreateDetail(docId, "012000001291", "012000001291", 3, 3, 0, 0.55, 0.55, 0.55, 0);
        ActivityController<ReceivingItemActivity> c =
                itemScreen(docIntent(ReceivingItemActivity.class, docId).putExtra("itemId", "012000001291"));
        ReceivingItemActivity item = c.get();
        EditText qty = item.findViewById(R.id.etReceivedQty);
        qty.setText("3.5");
        // The increase button turns 3.5 into 3.51, not 4.5.
        item.findViewById(R.id.ivIncreaseQty).performClick();
        assertEquals("3.51", qty.getText().toString());
        // The alert icon gets a colour filter once the quantity goes above the invoice figure.
        assertNotNull(((ImageView) item.findViewById(R.id.ivQtyReceivedAlert)).getColorFilter());

        // With the field focused and emptied, a rescan of the same item counts from zero and shows
        // 1.
        qty.requestFocus();
        qty.setText("");
        scan(c, "012000001291");
        assertEquals("1", qty.getText().toString());
    }

    /** A Blank document for vendor 101 with one line received, made by the app's own data calls. */
    private static int blankDoc() {
        int docId = (int) ReceivingDocData.CreateHeader("101", "Blank", 0, null);
        // Ten received at $0.50, so each test using this starts with a $5.00 line.
        ReceivingDocData.UpdateDetail(docId, "012000001291", "012000001291", 0, 0, 10, 0, 0, 0.5, 0);
        return docId;
    }

    private static Intent docIntent(Class<?> cls, int docId) {
        return new Intent(App.getContext(), cls).putExtra("docId", docId);
    }

    private static ActivityController<ReceivingItemActivity> itemScreen(Intent intent) {
        // runTasks() after setup lets the screen finish loading the document before the test scans
        // or types.
        ActivityController<ReceivingItemActivity> c = Robolectric.buildActivity(ReceivingItemActivity.class, intent).setup();
        runTasks();
        return c;
    }

    /** Types into an empty field key by key, as the screen computes on key events. */
    private static void type(EditText field, String keys) {
        // The field is cleared first, so only the typed keys end up in it.
        field.setText("");
        // The virtual keyboard map turns each character into key events, which are sent to the
        // field in order.
        for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(keys.toCharArray())) {
            field.dispatchKeyEvent(e);
        }
    }

    private static View row(Activity a, int recyclerId, int position) {
        RecyclerView rv = a.findViewById(recyclerId);
        // The list is measured and laid out at 1080 × 5000 px so rows are bound before the lookup.
        // A position without a holder would make the itemView access throw.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
