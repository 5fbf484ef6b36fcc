/*
 * Drives the item edit screens (summary, detail, general, price, advanced, discount) and the
 * add-item dialog under Robolectric, then checks what lands in the local tables and what the test
 * server receives. Each edit screen saves its changes as ItemFieldUpdate rows when it pauses after
 * Up, so up() clicks Up and then pauses, and edits() reads those rows back in order. Discount
 * changes go to separate update and delete tables, read by pendingDiscounts(). Every test calls
 * syncAndLogin before opening any screen, and opening always drains background tasks, so the
 * assertions that follow see loaded data.
 */
package com.privovan.odscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.privovan.odscanner.activities.ItemEditDetailActivity;
import com.privovan.odscanner.activities.ItemEditGeneralActivity;
import com.privovan.odscanner.models.InventoryItem;
import com.privovan.odscanner.repositories.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/** Item editing: summary, detail, general, price, advanced and discount screens, upload. */
public class ItemEditTest extends AppTest {

    // ------------------------------------------------------------ helpers

    static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        // setup() runs create, start and resume; runTasks then lets the screen's background loads
        // finish before the caller reads any views.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        runTasks();
        return c;
    }

    static <T extends Activity> ActivityController<T> open(Class<T> cls, String itemId) {
        // The screens take the item to load from the "barcode" extra; a null id opens a screen
        // with nothing loaded.
        return open(cls, new Intent(App.getContext(), cls).putExtra("barcode", itemId));
    }

    /** Up, then the pause that finishing brings, where the edit screens save. */
    static void up(ActivityController<?> c) {
        shadowOf(c.get()).clickMenuItem(android.R.id.home);
        // Clicking Up only asks the activity to finish; the controller has to pause it explicitly
        // for the save to run.
        c.pause();
        runTasks();
    }

    /** A tap on a toolbar action (the shelf tag one has a badge view that takes the tap). The
     *  detail screen ignores taps within a second of the last one, or of start-up. */
    static void tap(Activity a, int menuId) {
        // Advancing the main looper clock by two seconds puts each tap past the one-second guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        // When an item has an action view, the menu's own action would skip the view's click
        // handler, so the tap goes to the view.
        if (menu.findItem(menuId).getActionView() != null) menu.findItem(menuId).getActionView().performClick();
        else menu.performIdentifierAction(menuId, 0);
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** The item's pending field edits, "row:Field=Value;" each. */
    static String edits(String itemId) {
        // Ordering by pack row and then rowid keeps edits in the order they were written within
        // each row, which lets the assertions spell out the save order.
        return rows("SELECT ItemPackRow || ':' || FieldName || '=' || UpdatedValue FROM ItemFieldUpdate WHERE ItemID = ? ORDER BY ItemPackRow, rowid", itemId);
    }

    static String pendingDiscounts() {
        // With neither table holding rows this returns just " deletes ", the empty form the
        // assertions use.
        return rows("SELECT DiscountID, ItemID, DiscountAmount, DiscountAmountType FROM ItemDiscountUpdate ORDER BY DiscountID")
                + " deletes " + rows("SELECT DiscountID FROM ItemDiscountDelete");
    }

    static ActivityController<ItemEditDiscountActivity> openDiscount(long discountId, String itemId) {
        // The discount screen is given the item id twice, once as "itemId" and once as "barcode".
        return open(ItemEditDiscountActivity.class, new Intent(App.getContext(), ItemEditDiscountActivity.class)
                .putExtra("discountId", discountId).putExtra("itemId", itemId).putExtra("barcode", itemId));
    }

    static void clickInDialog(int id) {
        // Only the most recent dialog is searched, so callers must click in the dialog that is
        // currently open.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        runTasks();
    }

    // ------------------------------------------------------------ summary

    @Test
    public void summaryListsEachEditedItemWithItsCountAndOpensIt() throws Exception {
        syncAndLogin();
        ActivityController<ItemEditGeneralActivity> g = open(ItemEditGeneralActivity.class, "10045");
        type(g.get(), R.id.etSize, "24 OZ");
        up(g);

        ItemEditSummary s = launch(ItemEditSummary.class);
        runTasks();
        // One item with one field edit gives 1 for both the item count and the change count.
        assertEquals("1", text(s, R.id.tvItemCount));
        assertEquals("1", text(s, R.id.tvChangeCount));
        RecyclerView rv = s.findViewById(R.id.recyclerView);
        // Without a measure and layout pass the RecyclerView creates no child views, so the row
        // lookups below would find nothing.
        rv.measure(0, 0);
        rv.layout(0, 0, 800, 1200);
        assertEquals("Country White Bread 20oz", ((TextView) rv.getChildAt(0).findViewById(R.id.tvItemDescription)).getText().toString());
        rv.getChildAt(0).performClick();
        Activity detail = next(s);
        runTasks();
        assertEquals("10045", text(detail, R.id.tvItemID));
        // The detail heading already includes the pending size of 24 OZ instead of the stored one.
        assertEquals("Country White Bread 20oz 24 OZ LOAF", text(detail, R.id.tvDescription));
    }

    @Test
    public void summaryKeepsTheIdsOfEditedItemsTheDeviceNoLongerHolds() throws Exception {
        syncAndLogin();
        // These ids are written straight into the edit table and have no Item row, so the summary
        // has to count them from the edits alone.
        for (String id : new String[]{"099999000017", "099999000024"})
            DatabaseHelper.getsInstance().getDatabase().execSQL("INSERT INTO ItemFieldUpdate (ItemID, ItemPackRow, FieldName, UpdatedValue, EmployeeID, UpdateDate) VALUES (?, 0, 'Price', '1.0', 1, '')", new Object[]{id});

        ItemEditSummary s = launch(ItemEditSummary.class);
        runTasks();
        assertEquals("2", text(s, R.id.tvItemCount));
        s.OnSendClick(null);
        // The summary passes the ids on through the "itemIds" extra, in sorted order here.
        ArrayList<String> sent = shadowOf(s).getNextStartedActivity().getStringArrayListExtra("itemIds");
        assertEquals("[099999000017, 099999000024]", sent.toString());
    }

    // ------------------------------------------------------------ detail

    @Test
    public void detailFromTheAddButtonShowsTheItemOfATypedUpc() throws Exception {
        syncAndLogin();
        ItemEditSummary s = launch(ItemEditSummary.class);
        s.OnAddClick(null);
        ItemEditDetailActivity d = (ItemEditDetailActivity) next(s);
        // Opened from the add button, the detail screen starts with no item and waits for a scan.
        assertEquals("Ready To\nScan", text(d, R.id.tvShowMsgMain));

        tap(d, R.id.menu_search);
        androidx.appcompat.app.AlertDialog search = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.edittext)).setText("041220576463");
        // The positive button looks up the typed UPC and loads that item into the detail screen
        // already showing.
        search.getButton(Dialog.BUTTON_POSITIVE).performClick();
        runTasks();

        assertEquals("Clear Spring Water 16.9oz 16.9 OZ BTL", text(d, R.id.tvDescription));
        assertEquals("$14.99", text(d, R.id.tvPrice));
        assertEquals("24 Pack", text(d, R.id.tvPackSize));
        assertEquals("1", text(d, R.id.tvItemVendorCount));
        RecyclerView discounts = d.findViewById(R.id.rvDiscountsList);
        // The loaded item has one discount in the list.
        assertEquals(1, discounts.getAdapter().getItemCount());
    }

    @Test
    public void detailKeepsTheShelfTagCountOfAnItemFoundByUpcAndRemovesAllItsEdits() throws Exception {
        syncAndLogin();
        ActivityController<ItemEditDetailActivity> c = open(ItemEditDetailActivity.class, "073410013786");
        ItemEditDetailActivity d = c.get();
        // This detail screen is opened by UPC 073410013786, which belongs to item 10045.
        tap(d, R.id.action_shelftag);
        clickInDialog(R.id.ivIncreaseQty);
        clickInDialog(R.id.ivIncreaseQty);
        clickInDialog(R.id.btnPositiveResponse);
        // The shelf tag count of 2 must survive a pause and resume.
        c.pause().resume();
        runTasks();
        tap(d, R.id.action_shelftag);
        assertEquals("2", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvShelfTagQty)).getText().toString());
        clickInDialog(R.id.btnNegativeResponse);

        ActivityController<ItemEditGeneralActivity> g = open(ItemEditGeneralActivity.class, "10045");
        type(g.get(), R.id.etBrand, "Hearth");
        up(g);
        // An id of -1 queues a discount not yet held on the server.
        DataManager.getInstance().getItemDiscountUpdateRepository().replace(-1L, "10045", 1.0, true, 10.0, "P", null, null, -1, "", 0L);
        // Cancelling on a screen opened by UPC still removes the field edits and discount updates
        // filed under item id 10045.
        tap(d, R.id.menu_cancel);
        clickInDialog(R.id.btnPositiveResponse);
        assertTrue(d.isFinishing());
        assertEquals("", edits("10045"));
        assertEquals(" deletes ", pendingDiscounts());
    }

    // ------------------------------------------------------------ add an unknown item

    @Test
    public void scanningAnItemOnlyTheServerHoldsStoresItWithItsPacksAndDiscounts() throws Exception {
        syncAndLogin();
        String id = "037000127864";
        // Iterating over a copy lets the loop add rows to the same list without a
        // ConcurrentModificationException.
        for (JsonObject row : new ArrayList<>(server.items))
            if (row.get("itemId").getAsString().equals("037000127857")) {
                JsonObject copy = row.deepCopy();
                copy.addProperty("itemId", id);
                copy.addProperty("upc1", id);
                server.items.add(copy);
            }
        for (JsonObject row : new ArrayList<>(server.table("itemPacks")))
            if (row.get("itemId").getAsString().equals("037000127857")) {
                JsonObject copy = row.deepCopy();
                copy.addProperty("itemId", id);
                // Offsetting each pack id by 100 keeps the cloned packs from clashing with the
                // originals.
                copy.addProperty("itemPackId", row.get("itemPackId").getAsInt() + 100);
                server.table("itemPacks").add(copy);
            }
        for (JsonObject row : new ArrayList<>(server.discounts)) {
            JsonObject copy = row.deepCopy();
            copy.addProperty("itemId", id);
            // Each discount is cloned onto the new item with its id plus 100, for example 7001
            // becomes 7101 and 7002 becomes 7102.
            copy.addProperty("discountId", row.get("discountId").getAsLong() + 100);
            server.discounts.add(copy);
        }

        ActivityController<ItemEditDetailActivity> c = open(ItemEditDetailActivity.class, (String) null);
        // The scan arrives as a new intent carrying the code in "bcr_data", and no local Item row
        // exists for it yet.
        c.newIntent(new Intent("com.oem.zbcr.BCRDATA").putExtra("bcr_data", id));
        runTasks();

        ItemEditDetailActivity d = c.get();
        assertEquals(id, text(d, R.id.tvItemID));
        // Both cloned discounts are shown and stored, along with the three cloned packs checked
        // below.
        assertEquals(2, ((RecyclerView) d.findViewById(R.id.rvDiscountsList)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, d.findViewById(R.id.tvNoReward).getVisibility());
        assertEquals("0|2 Roll;1|6 Roll;2|12 Roll;", rows("SELECT PackRow, PackName FROM ItemPack WHERE ItemID = ? ORDER BY PackRow", id));
        assertEquals("7101|E|6;7102|P|10;", rows("SELECT DiscountID, DiscountAmountType, DiscountAmount FROM ItemDiscount WHERE ItemID = ? ORDER BY DiscountID", id));
    }

    /** The manual add is behind the licence (RA/RU); the test opens the dialog as ShowAddItem does. */
    static com.privovan.odscanner.dialogs.AddItemDialog addItemDialog(ItemEditDetailActivity d, String upc) {
        com.privovan.odscanner.dialogs.AddItemDialog dialog = new com.privovan.odscanner.dialogs.AddItemDialog(d, upc, true, true);
        // Once the dialog finishes, the detail screen reloads the added item, as the later checks
        // of tvItemID show.
        dialog.setAddItemFinishedListener(barcode -> d.loadData(barcode, false));
        dialog.show();
        runTasks();
        return dialog;
    }

    static void next(Dialog dialog) {
        dialog.findViewById(R.id.btnContinue).performClick();
        runTasks();
    }

    @Test
    public void addingAProductMasterItemSendsItAsANewItem() throws Exception {
        syncAndLogin();
        ItemEditDetailActivity d = open(ItemEditDetailActivity.class, (String) null).get();
        Dialog dialog = addItemDialog(d, "016000275287");
        assertEquals("Golden Mills", ((TextView) dialog.findViewById(R.id.tvMasterBrand)).getText().toString());
        // The first Continue leaves the product step and shows the price step with the tax names.
        next(dialog);
        assertEquals("State Tax", ((TextView) dialog.findViewById(R.id.tvTax1Name)).getText().toString());
        ((EditText) dialog.findViewById(R.id.etRegularPrice)).setText("");
        next(dialog);
        // An empty price is refused and the dialog stays on the price step.
        assertEquals("Price must be greater than $0.00", ((EditText) dialog.findViewById(R.id.etRegularPrice)).getError().toString());
        ((EditText) dialog.findViewById(R.id.etRegularPrice)).setText("3.99");
        next(dialog);
        // After a valid price, the next step describes the tax as rate and name.
        assertEquals("6.25% - State Tax", ((TextView) dialog.findViewById(R.id.tvTax1Desc)).getText().toString());
        next(dialog);

        assertFalse(dialog.isShowing());
        JsonObject sent = server.newItems.get(0).getAsJsonArray("body").get(0).getAsJsonObject();
        assertEquals("016000275287", sent.get("itemId").getAsString());
        assertEquals(3.99, sent.get("price").getAsDouble(), 0);
        // Tax 1 is charged and the department is sent as its code, not as a spinner position.
        assertTrue(sent.get("chargeTax1").getAsBoolean());
        assertEquals("Grocery", sent.get("departmentCode").getAsString());
        assertEquals("016000275287", text(d, R.id.tvItemID));
        assertEquals("3.99|1;", rows("SELECT Price, ChargeTax1 FROM Item WHERE ItemID = '016000275287'"));
    }

    @Test
    public void addingAnUnknownProductTakesTheGeneralStepAndLeavesOtherItemsEditable() throws Exception {
        syncAndLogin();
        ItemEditDetailActivity d = open(ItemEditDetailActivity.class, (String) null).get();
        Dialog dialog = addItemDialog(d, "099999111110");
        assertEquals("Unknown Item", ((TextView) dialog.findViewById(R.id.tvMasterBrand)).getText().toString());
        // For an unknown product the second Continue reaches the general step and validates it, so
        // the empty brand is refused.
        next(dialog);
        next(dialog);
        assertEquals("Brand is a required field", ((EditText) dialog.findViewById(R.id.etBrand)).getError().toString());
        ((EditText) dialog.findViewById(R.id.etBrand)).setText("Store Brand");
        ((EditText) dialog.findViewById(R.id.etDescription)).setText("Rice Cakes");
        ((android.widget.Spinner) dialog.findViewById(R.id.spDepartments)).setSelection(3);
        // The spinner delivers its selection through the main looper, so idling is needed before
        // moving on.
        idle();
        next(dialog);
        ((EditText) dialog.findViewById(R.id.etRegularPrice)).setText("2.49");
        next(dialog);
        next(dialog);
        assertEquals("Rice Cakes", server.newItems.get(0).getAsJsonArray("body").get(0).getAsJsonObject().get("itemDescription").getAsString());
        assertEquals("099999111110", text(d, R.id.tvItemID));

        // the new item's blank UPC2/UPC3 clash with no other item's blank ones
        ActivityController<ItemEditGeneralActivity> g = open(ItemEditGeneralActivity.class, "10045");
        type(g.get(), R.id.etBrand, "Hearth");
        // Up succeeding shows the general screen found no UPC clash for item 10045's edit.
        shadowOf(g.get()).clickMenuItem(android.R.id.home);
        assertTrue(g.get().isFinishing());
    }

    // ------------------------------------------------------------ general

    @Test
    public void generalEditsAreKeptAsPendingEdits() throws Exception {
        syncAndLogin();
        ActivityController<ItemEditGeneralActivity> g = open(ItemEditGeneralActivity.class, "10045");
        assertEquals("073410013786", text(g.get(), R.id.etUPC1));
        type(g.get(), R.id.etDescription, "Country Wheat Bread 20oz");
        type(g.get(), R.id.etUPC2, "073410013793");
        ((android.widget.Spinner) g.get().findViewById(R.id.spDepartments)).setSelection(4);
        // The department is chosen through a spinner listener that fires only when the looper
        // runs.
        idle();
        up(g);
        // One description change writes both ItemName and ItemDescription, and the department
        // index 4 maps to Household.
        assertEquals("0:UPC2=073410013793;0:ItemName=Country Wheat Bread 20oz;0:ItemDescription=Country Wheat Bread 20oz;0:DepartmentCode=Household;", edits("10045"));
    }

    @Test
    public void generalKeepsADepartmentThatTheDepartmentListLacks() throws Exception {
        syncAndLogin();
        // Sets a department code that the spinner list lacks.
        DatabaseHelper.getsInstance().getDatabase().execSQL("UPDATE Item SET DepartmentCode = 'Deli' WHERE ItemID = '10045'");
        ActivityController<ItemEditGeneralActivity> g = open(ItemEditGeneralActivity.class, "10045");
        idle();
        type(g.get(), R.id.etSize, "24 OZ");
        up(g);
        // Opening the screen with the unlisted department records no DepartmentCode edit; only the
        // size change is saved.
        assertEquals("0:ItemSize=24 OZ;", edits("10045"));
    }

    @Test
    public void generalUpStopsOnAnEmptyDescriptionOrAUpcOfAnotherItem() throws Exception {
        syncAndLogin();
        ActivityController<ItemEditGeneralActivity> c = open(ItemEditGeneralActivity.class, "10045");
        ItemEditGeneralActivity g = c.get();
        type(g, R.id.etDescription, "");
        shadowOf(g).clickMenuItem(android.R.id.home);
        // Up with an empty description sets an error instead of saving.
        assertEquals("Description is required", ((EditText) g.findViewById(R.id.etDescription)).getError().toString());

        type(g, R.id.etDescription, "Country White Bread");
        type(g, R.id.etUPC3, "049000028928");
        // The UPC typed into UPC3 already belongs to item 049000028911, so Up keeps the screen
        // open.
        shadowOf(g).clickMenuItem(android.R.id.home);
        assertFalse(g.isFinishing());
        assertEquals("UPC must be unique", ((EditText) g.findViewById(R.id.etUPC3)).getError().toString());
        // The dialog names the item that already holds the UPC.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvSubMsg)).getText().toString().contains("ItemId: 049000028911"));
    }

    // ------------------------------------------------------------ price, taxes, packs

    @Test
    public void priceTaxesAndPackPricesAreKeptAsPendingEdits() throws Exception {
        syncAndLogin();
        ActivityController<ItemEditPriceActivity> c = open(ItemEditPriceActivity.class, "037000127857");
        ItemEditPriceActivity p = c.get();
        ViewPager pager = p.findViewById(R.id.vpPager);
        // The pager opens on its Pack Price page.
        assertEquals("Pack Price", pager.getAdapter().getPageTitle(0));
        assertEquals("State Tax", text(p, R.id.tvTax1Name));
        assertEquals("6.25%", text(p, R.id.tvTax1Amount));
        assertEquals("City Tax", text(p, R.id.tvTax2Name));
        // The second pack price field is recorded against pack row 2.
        type(p, R.id.etPrice2, "11.49");
        // Tapping the tax 3 row turns ChargeTax3 on.
        p.findViewById(R.id.llTax3).performClick();
        pager.setCurrentItem(2);
        idle();
        type(p, R.id.etRegularPrice, "2.19");
        up(c);
        // A regular price entry writes Price and also the three FormulaOverride fields with
        // operator E and the typed value.
        assertEquals("0:Price=2.19;0:FormulaOverride=true;0:FormulaOperator=E;0:FormulaOperatorValue=2.19;0:ChargeTax3=true;2:packPrice=11.49;",
                edits("037000127857"));
    }

    @Test
    public void priceUpWithAnErrorShowsTheTabThatHoldsIt() throws Exception {
        syncAndLogin();
        ActivityController<ItemEditPriceActivity> c = open(ItemEditPriceActivity.class, "037000127857");
        ItemEditPriceActivity p = c.get();
        ViewPager pager = p.findViewById(R.id.vpPager);
        // Page 2 holds the regular price.
        pager.setCurrentItem(2);
        idle();
        type(p, R.id.etRegularPrice, "0");
        pager.setCurrentItem(1);
        idle();
        shadowOf(p).clickMenuItem(android.R.id.home);
        idle();
        // Up with a zero price moves the pager back to the Price page that holds the error.
        assertEquals("Price", pager.getAdapter().getPageTitle(pager.getCurrentItem()));

        type(p, R.id.etRegularPrice, "1.99");
        pager.setCurrentItem(0);
        idle();
        // An empty pack name on page 0 is also an error.
        type(p, R.id.etName3, "");
        pager.setCurrentItem(2);
        idle();
        shadowOf(p).clickMenuItem(android.R.id.home);
        idle();
        // Up returns to the Pack Price page and the screen keeps running.
        assertEquals("Pack Price", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        assertFalse(p.isFinishing());
    }

    @Test
    public void priceOfAnItemWithPendingEditsSurvivesAStateSave() throws Exception {
        syncAndLogin();
        ActivityController<ItemEditPriceActivity> c = open(ItemEditPriceActivity.class, "10045");
        type(c.get(), R.id.etRegularPrice, "2.19");
        up(c);
        c = open(ItemEditPriceActivity.class, "10045");
        Bundle state = new Bundle();
        // The state goes through a Parcel and a new activity, as it would if the process were
        // killed and restored.
        c.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The restored screen receives the same intent as the one before it.
        c = Robolectric.buildActivity(ItemEditPriceActivity.class, c.getIntent()).setup(parcel.readBundle());
        runTasks();
        // The restored screen shows the pending 2.19 rather than the stored price.
        assertEquals("$2.19", text(c.get(), R.id.etRegularPrice));
    }

    @Test
    public void aPriceTypedBackKeepsTheOverrideValueEqualToIt() throws Exception {
        syncAndLogin();
        ActivityController<ItemEditPriceActivity> c = open(ItemEditPriceActivity.class, "10045");
        type(c.get(), R.id.etMinimumPrice, "2.25");
        type(c.get(), R.id.etRegularPrice, "3.00");
        type(c.get(), R.id.etRegularPrice, "2.79");
        up(c);
        // Typing 3.00 and then 2.79 leaves no Price edit, and the override value is 2.79, not
        // 3.00; a later test records the same override fields when only the minimum price is
        // typed.
        assertEquals("0:MinimumPrice=2.25;0:FormulaOverride=true;0:FormulaOperator=E;0:FormulaOperatorValue=2.79;", edits("10045"));
    }

    // ------------------------------------------------------------ advanced

    @Test
    public void advancedFlagsAndBottleDepositAreKeptAndShown() throws Exception {
        syncAndLogin();
        ActivityController<ItemEditAdvancedActivity> c = open(ItemEditAdvancedActivity.class, "037000127857");
        ItemEditAdvancedActivity a = c.get();
        a.findViewById(R.id.llPromptWeight).performClick();
        a.findViewById(R.id.llNotRewardsEligible).performClick();
        a.findViewById(R.id.llDoNotRestock).performClick();
        type(a, R.id.etBottleDeposit, "0.10");
        up(c);
        // Edits appear in save order, not in tap order, and the deposit of 0.10 is stored as the
        // double 0.1.
        assertEquals("0:DoNotReorder=true;0:IsNotRewardEligible=false;0:PosAskWeight=true;0:BottleDepAmount=0.1;", edits("037000127857"));

        ItemEditDetailActivity d = open(ItemEditDetailActivity.class, "037000127857").get();
        assertEquals(View.VISIBLE, d.findViewById(R.id.tvPromptForWeight).getVisibility());
        // The detail screen reflects the pending flags: the weight prompt and the deposit are
        // shown, and the no-reward label is hidden.
        assertEquals(View.GONE, d.findViewById(R.id.tvNoReward).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.tvBottleDeposit).getVisibility());
    }

    @Test
    public void noManualDiscountsShowsForAnItemWithoutThem() throws Exception {
        syncAndLogin();
        ItemEditDetailActivity d = open(ItemEditDetailActivity.class, "037000127857").get();
        assertEquals(View.VISIBLE, d.findViewById(R.id.tvNoManDisc).getVisibility());
        ItemEditAdvancedActivity a = open(ItemEditAdvancedActivity.class, "037000127857").get();
        // The advanced screen's no-discount label has white text for this item.
        assertEquals(a.getColor(R.color.white), ((TextView) a.findViewById(R.id.tvNoManualDiscount)).getCurrentTextColor());
        d = open(ItemEditDetailActivity.class, "10045").get();
        assertEquals(View.GONE, d.findViewById(R.id.tvNoManDisc).getVisibility());
    }

    // ------------------------------------------------------------ discounts

    @Test
    public void discountsAreAddedEditedRemovedAndRestored() throws Exception {
        syncAndLogin();
        ActivityController<ItemEditDetailActivity> dc = open(ItemEditDetailActivity.class, "10045");
        dc.get().findViewById(R.id.ivAddDiscount).performClick();
        ActivityController<ItemEditDiscountActivity> add = open(ItemEditDiscountActivity.class, shadowOf(dc.get()).getNextStartedActivity());
        type(add.get(), R.id.etDiscountAmount, "20");
        type(add.get(), R.id.etBuyQty, "2");
        // A 20 percent discount on 2.79, the price the other tests record for this item, gives
        // 2.232, which is shown as $2.23.
        assertEquals("$2.23", text(add.get(), R.id.tvDiscountPrice));
        up(add);

        // Opening an existing discount by its id edits it instead of adding a new one.
        ActivityController<ItemEditDiscountActivity> edit = openDiscount(7001, "028400090858");
        type(edit.get(), R.id.etDiscountAmount, "2.99");
        up(edit);

        ActivityController<ItemEditDiscountActivity> remove = openDiscount(7002, "041220576463");
        // Cancel on the discount screen asks for confirmation and then marks the discount for
        // deletion.
        shadowOf(remove.get()).clickMenuItem(R.id.menu_cancel);
        clickInDialog(R.id.btnPositiveResponse);
        remove.pause();
        // The new discount is kept under id -1, the edited one under 7001 as amount type E, and
        // 7002 sits in the delete table.
        assertEquals("-1|10045|20|P;7001|028400090858|2.99|E; deletes 7002;", pendingDiscounts());
        assertEquals(2, InventoryItem.getChangedItemCount()); // the Items tile's badge: deletes are not counted

        ActivityController<ItemEditDiscountActivity> restore = openDiscount(7002, "041220576463");
        // A discount marked for deletion opens on its delete view instead of the edit form.
        assertEquals(View.VISIBLE, restore.get().findViewById(R.id.llDeleteView).getVisibility());
        restore.get().findViewById(R.id.btnUndoDelete).performClick();
        runTasks();
        assertEquals(View.VISIBLE, restore.get().findViewById(R.id.svMainView).getVisibility());
        // Undo clears the delete row and leaves the two updates as they were.
        assertEquals("-1|10045|20|P;7001|028400090858|2.99|E; deletes ", pendingDiscounts());
    }

    // ------------------------------------------------------------ edits survive each other

    @Test
    public void anEditSavedFromOneScreenKeepsThePendingEditsOfAnother() throws Exception {
        syncAndLogin();
        ActivityController<ItemEditGeneralActivity> g = open(ItemEditGeneralActivity.class, "10045");
        type(g.get(), R.id.etDescription, "Country Wheat Bread 20oz");
        up(g);
        ActivityController<ItemEditPriceActivity> p = open(ItemEditPriceActivity.class, "10045");
        type(p.get(), R.id.etMinimumPrice, "2.25");
        up(p);
        ActivityController<ItemEditAdvancedActivity> a = open(ItemEditAdvancedActivity.class, "10045");
        a.get().findViewById(R.id.llPromptPrice).performClick();
        up(a);
        // Each screen's save keeps the rows written by the others, so the general, price and
        // advanced edits appear together in save order.
        assertEquals("0:ItemName=Country Wheat Bread 20oz;0:ItemDescription=Country Wheat Bread 20oz;0:MinimumPrice=2.25;"
                + "0:FormulaOverride=true;0:FormulaOperator=E;0:FormulaOperatorValue=2.79;0:PromptForPrice=true;", edits("10045"));
    }

    // ------------------------------------------------------------ upload

    @Test
    public void sendingUploadsItemPatchesAndDiscountChanges() throws Exception {
        syncAndLogin();
        ActivityController<ItemEditPriceActivity> c = open(ItemEditPriceActivity.class, "037000127857");
        type(c.get(), R.id.etPrice2, "11.49");
        up(c);
        DataManager.getInstance().getItemDiscountUpdateRepository().replace(-1L, "10045", 1.0, true, 10.0, "P", null, null, -1, "", 0L);
        DataManager.getInstance().getItemDiscountUpdateRepository().replace(7001L, "028400090858", 2.0, false, 2.99, "E", null, null, -1, "2 for 5.98", 0L);
        DataManager.getInstance().getItemDiscountDeleteRepository().replace(7002L, "041220576463");

        ItemEditSummary s = launch(ItemEditSummary.class);
        runTasks();
        // The count of 4 covers four distinct items: one field edit, two discount updates and one
        // discount delete.
        assertEquals("4", text(s, R.id.tvItemCount));
        s.OnSendClick(null);
        next(s);
        runTasks();

        JsonObject patch = server.itemPatches.get(0);
        assertEquals("037000127857", patch.get("itemId").getAsString());
        // The pack price is sent as a JSON patch replace on itemPack2, with the value as a string.
        assertEquals("[{\"path\":\"/itemPack2/packPrice\",\"op\":\"replace\",\"value\":\"11.49\"}]", patch.get("body").toString());
        // After upload the local pack row 1 holds the new price, and the field edit queue is
        // empty.
        assertEquals("6 Roll|11.49;", rows("SELECT PackName, PackPrice FROM ItemPack WHERE ItemID = '037000127857' AND PackRow = 1"));
        assertEquals("", rows("SELECT * FROM ItemFieldUpdate"));
        assertEquals(" deletes ", pendingDiscounts());
        // The discount queued under -1 is stored locally under 7003, next to the edited 7001.
        assertEquals("7003|10045|10|P;7001|028400090858|2.99|E;", rows("SELECT DiscountID, ItemID, DiscountAmount, DiscountAmountType FROM ItemDiscount ORDER BY DiscountID DESC"));
        assertEquals(2.99, server.discounts.get(0).get("discountAmount").getAsDouble(), 0);
        // The deleted discount is read from the second recorded delete request.
        assertEquals(7002, server.deletedDiscounts.get(1).get("discountId").getAsLong());
    }
}
