/*
 * Looks up one inventory item by barcode and shows its details as cards that each open an editor
 * screen. A barcode can come from the launching intent, a scan or the end of the add-item flow.
 * All three go through loadData, which runs GetItemTask to build the item off the main thread and
 * then fills the views in onPostExecute. The screen switches between three panels: the ready
 * message, the unknown-barcode message and the item details. The itemId set by the last successful
 * lookup is shared state: the editor screens, the shelf tag quantity and the remove-all-edits
 * action all read it. The toolbar menu offers search, removing all pending edits for the item, and
 * a shelf tag quantity shown as a badge.
 */
package com.privovan.odscanner.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privovan.odscanner.App;
import com.privovan.odscanner.ConfirmDialog;
import com.privovan.odscanner.ItemData;
import com.privovan.odscanner.ItemEditAdvancedActivity;
import com.privovan.odscanner.ItemEditDiscountActivity;
import com.privovan.odscanner.ItemEditPriceActivity;
import com.privovan.odscanner.ItemFieldUpdateData;
import com.privovan.odscanner.R;
import com.privovan.odscanner.ShelfTagsData;
import com.privovan.odscanner.VendorItemData;
import com.privovan.odscanner.adapters.ItemEditDiscountsListAdapter;
import com.privovan.odscanner.dialogs.ShelfTagQuantityDialog;
import com.privovan.odscanner.helpers.DoubleHelper;
import com.privovan.odscanner.helpers.StringHelper;
import com.privovan.odscanner.interfaces.AddItemFinishedListener;
import com.privovan.odscanner.models.InventoryItem;
import com.privovan.odscanner.repositories.DataManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.tinylog.Logger;

import ru.nikartm.support.ImageBadgeView;

/**
 * The base class delivers scanned codes through onScan and the result of its add-item flow through
 * onAddItemFinish, and both feed into loadData.
 */
public class ItemEditDetailActivity extends ScanActivity {
    CardView cardPrice;
    /**
     * Static, so every instance shares this handler; here it only posts the lock shake animation.
     */
    static private Handler mHandler = new Handler();
    CardView cardAdvanced;
    private ItemEditDiscountsListAdapter.OnClickListener discountOnClickListener;
    private AddItemFinishedListener addItemFinishedListener;
    LinearLayout llShowMsg;
    TextView tvShowMsgMain;
    TextView tvShowMsgSub;
    LinearLayout llShowUnknownItemMsg;
    TextView tvUnknownBarcode;
    RelativeLayout rlMain;
    TextView tvItemID;
    TextView tvBrand;
    TextView tvDescription;
    TextView tvDepartment;
    TextView tvPrice;
    TextView tvPackSize;
    TextView tvPromptForPrice;
    TextView tvPromptForWeight;
    TextView tvTax1;
    TextView tvTax2;
    TextView tvTax3;
    TextView tvEBTEligable;
    TextView tvMinPrice;
    TextView tvPackPrices;
    TextView tvLookup;
    TextView tvNoManDisc;
    TextView tvNoRestock;
    TextView tvNoReward;
    TextView tvBottleDeposit;
    TextView tvItemVendorCount;
    TextView tvPrefVendorName;
    TextView tvDiscountPrice;
    TextView tvDiscountDescription;
    TextView tvDiscountBuyQty;
    TextView tvUPC1;
    TextView tvUPC2;
    TextView tvUPC3;
    ImageView ivLock;
    ImageView ivAddDiscount;
    CardView cardGeneral;
    CardView cardDiscount;
    RecyclerView rvDiscountsList;
    /**
     * Time, from SystemClock.elapsedRealtime, of the last menu tap that was accepted;
     * onOptionsItemSelected uses it to drop repeated taps.
     */
    long mLastClickTime = 0;
    /**
     * Item id of the last item that loaded; stays null until a lookup succeeds, and is passed to
     * every editor screen and to the shelf tag and remove-all actions.
     */
    String itemId;
    /**
     * Current shelf tag quantity for the loaded item; onPrepareOptionsMenu draws it on the badge.
     */
    int shelfTagBadgeCount = 0;
    /**
     * Whether the shelf tag menu item is visible; it only takes effect the next time the options
     * menu is invalidated and prepared again.
     */
    boolean showShelfTagMenuItem = false;
    /**
     * Most recently requested barcode; onResume reloads it and the unknown-item panel displays it.
     */
    String barcode;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_item_edit_detail);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.inflateMenu(R.menu.menu_item_edit_detail);
        setSupportActionBar(mToolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Only stored here; the first lookup happens in onResume, which always runs after
        // onCreate.
        barcode = getIntent().getStringExtra("barcode");

        final ItemEditDetailActivity activityContext;
        activityContext=this;

        // Handles the menu inflated straight into the toolbar: search opens the barcode search
        // dialog and cancel asks to remove all edits for the item.
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch(item.getItemId()) {
                    case R.id.menu_search:
                        showUPCSearchDialog();
                        break;
                    case R.id.menu_cancel:
                        ConfirmDeleteAll(activityContext);
                        break;

                }

                return true;
            }
        });

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });



        llShowMsg = findViewById(R.id.llShowMsg);
        tvShowMsgMain = findViewById(R.id.tvShowMsgMain);
        tvShowMsgSub = findViewById(R.id.tvShowMsgSub);
        llShowUnknownItemMsg = findViewById(R.id.llShowUnknownItemMsg);
        tvUnknownBarcode = findViewById(R.id.tvUnknownBarcode);
        rlMain = findViewById(R.id.rlMain);
        tvItemID = findViewById(R.id.tvItemID);
        tvBrand = findViewById(R.id.tvBrand);
        tvDescription = findViewById(R.id.tvDescription);
        tvDepartment = findViewById(R.id.tvDepartment);
        tvPrice = findViewById(R.id.tvPrice);
        tvPackSize = findViewById(R.id.tvPackSize);
        tvPromptForPrice = findViewById(R.id.tvPromptForPrice);
        tvPromptForWeight = findViewById(R.id.tvPromptForWeight);
        tvTax1 = findViewById(R.id.tvTax1);
        tvTax2 = findViewById(R.id.tvTax2);
        tvTax3 = findViewById(R.id.tvTax3);
        tvEBTEligable = findViewById(R.id.tvEBTEligable);
        tvMinPrice = findViewById(R.id.tvMinPrice);
        tvPackPrices = findViewById(R.id.tvPackPrices);
        tvLookup = findViewById(R.id.tvLookup);
        tvNoManDisc = findViewById(R.id.tvNoManDisc);
        tvNoRestock = findViewById(R.id.tvNoRestock);
        tvNoReward = findViewById(R.id.tvNoReward);
        tvBottleDeposit = findViewById(R.id.tvBottleDeposit);
        tvItemVendorCount = findViewById(R.id.tvItemVendorCount);
        tvPrefVendorName = findViewById(R.id.tvPrefVendorName);
        tvDiscountPrice = findViewById(R.id.tvDiscountPrice);
        tvDiscountDescription = findViewById(R.id.tvDiscountDescription);
        tvDiscountBuyQty = findViewById(R.id.tvDiscountBuyQty);
        tvUPC1 = findViewById(R.id.tvUPC1);
        tvUPC2 = findViewById(R.id.tvUPC2);
        tvUPC3 = findViewById(R.id.tvUPC3);

        ivLock = findViewById(R.id.lock);
        ivAddDiscount = findViewById(R.id.ivAddDiscount);
        rvDiscountsList = findViewById(R.id.rvDiscountsList);

        cardPrice = findViewById(R.id.cardPrice);
        cardDiscount = findViewById(R.id.cardDiscount);
        cardAdvanced = findViewById(R.id.cardAdvanced);

        cardGeneral = findViewById(R.id.cardGeneral);

        // Each card and icon is checked for null before a listener is attached, so a layout
        // without one of these views does not crash here.
        if(cardGeneral != null) {
            cardGeneral.setOnClickListener(v -> showItemEditGeneral());
        }

        if(cardPrice != null) {
            cardPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showItemEditPrice();
                }
            });
        }

        // The add icon opens the discount editor with id 0, while rows in the discount list pass
        // their own discount id.
        if(ivAddDiscount != null) {
            ivAddDiscount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showItemEditDiscount(0);
                }
            });
        }

        if(cardAdvanced != null) {
            cardAdvanced.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showItemEditAdvanced();
                }
            });
        }


        // Starts on the ready panel, with the details hidden, until a lookup fills them in.
        showReadyMsg();
    }

    /**
     * Plays the shake animation on the lock icon; it is posted through mHandler and not run
     * directly.
     */
    private Runnable mShakeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            final Animation animShake = AnimationUtils.loadAnimation(ivLock.getContext(),
                    R.anim.shake);

            ivLock.startAnimation(animShake);

        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Reloads every time the screen comes back to the front, so changes made in an editor
        // screen show on return. It passes false, so an unknown code shows the unknown-item panel
        // and does not reopen the add-item flow.
        if(barcode != null) {
            loadData(barcode, false);
        }
    }

    private void StartShakingLock()
    {
        // Starts the shake 100 ms later on the handler's thread.
        mHandler.postDelayed(mShakeRunnable, 100);

    }

    @Override
    protected void onScan(String code) {

        // A fresh scan passes true, so a barcode with no matching item opens the add-item flow and
        // not just a message.
        loadData(code, true);

    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu){
        // Runs after each invalidateOptionsMenu and copies the badge count and visibility fields
        // onto the shelf tag action view.
        MenuItem shelfTagMenuItem = menu.findItem(R.id.action_shelftag);
        ImageBadgeView shelfTagIcon = (ImageBadgeView) shelfTagMenuItem.getActionView().findViewById(R.id.ibv_icon);
        shelfTagIcon.setBadgeValue(this.shelfTagBadgeCount);

        shelfTagMenuItem.setVisible(this.showShelfTagMenuItem);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
        getMenuInflater().inflate(R.menu.menu_item_edit_detail, menu);

        final MenuItem menuItem = menu.findItem(R.id.action_shelftag);

        View actionView = menuItem.getActionView();

        // the badge action view swallows clicks, so forward them to the menu handler
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });

        return true;
    }

    /**
     * Asks for confirmation, then deletes the item's pending field updates, discount updates and
     * discount deletions, in that order, before closing the given activity.
     */
    public  void ConfirmDeleteAll(final Context context) {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setDialogStyle("danger");
        dialog.setMainMsg("Remove All Edits ?");
        dialog.setSubMsg("Are you sure you want to remove\nall these item edits");
        dialog.setIcon(R.drawable.ic_delete_white_48dp);
        dialog.setPositiveButton("Remove All", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // All three removals use the itemId from the last successful lookup.
                    ItemFieldUpdateData.DeleteAllItemUpdates(itemId);
                    DataManager.getInstance().getItemDiscountUpdateRepository().removeByItemId(itemId);
                    DataManager.getInstance().getItemDiscountDeleteRepository().removeByItemId(itemId);

                    ((Activity) context).finish();
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        dialog.setNegativeButton("Cancel", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Invalidating the menu makes Android call onPrepareOptionsMenu again, which redraws the badge
     * and also applies any change to showShelfTagMenuItem.
     */
    public void setShelfTagBadgeCount(int value) {
        this.shelfTagBadgeCount = value;
        invalidateOptionsMenu();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // ignore repeated taps within one second
        if(SystemClock.elapsedRealtime() - mLastClickTime<1000) { return true; }
        // The time is only updated when a tap is accepted. Example: a tap at 5000 ms is accepted,
        // a tap at 5600 ms is dropped because 600 < 1000, and a tap at 6100 ms is accepted because
        // 1100 ≥ 1000.
        mLastClickTime = SystemClock.elapsedRealtime();
        switch(itemId) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                super.finish();
                return true;
            case R.id.action_shelftag:
                ConfirmShelfTagQty();
                return true;
            case R.id.menu_search:
                showUPCSearchDialog();
                break;
            case R.id.menu_cancel:
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Stores the code first, so onResume and the unknown-item panel use the newest code even while
     * an older lookup is still running. Then it starts a new lookup task.
     */
    public void loadData(String code, boolean callAddItem) {
        barcode = code;
        new GetItemTask(this, code, callAddItem).execute();
    }

    private void ConfirmShelfTagQty() {
        // The dialog opens with the current badge count. OK saves the chosen quantity for the
        // loaded item and updates the badge to match.
        ShelfTagQuantityDialog dialog = new ShelfTagQuantityDialog(this, this.shelfTagBadgeCount);
        ShelfTagsData data = new ShelfTagsData();

        dialog.setPositiveButton("OK", new View.OnClickListener() {
            public void onClick(View v) {
                int qty = dialog.getShelfTagQty();
                ShelfTagsData.SetShelfTagQty("", itemId, qty);
                setShelfTagBadgeCount(qty);
                dialog.dismiss();
            }
        });

        dialog.setNegativeButton("Cancel", new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows only the unknown-barcode panel. It invalidates the menu so the shelf tag action hides
     * right away.
     */
    private void showUnknownItemMsg() {

        llShowUnknownItemMsg.setVisibility(View.VISIBLE);
        llShowMsg.setVisibility(View.GONE);
        rlMain.setVisibility(View.GONE);
        tvUnknownBarcode.setText(barcode);

        this.showShelfTagMenuItem = false;
        invalidateOptionsMenu();
    }

    private void showReadyMsg() {
        showReadyMsg("Ready To\nScan", "");
    }

    /**
     * Shows only the message panel. The menu is not invalidated here, so the shelf tag action
     * hides on the next menu refresh.
     */
    private void showReadyMsg(String Main, String sub) {
        tvShowMsgMain.setText(Main);
        tvShowMsgSub.setText(sub);

        llShowMsg.setVisibility(View.VISIBLE);
        llShowUnknownItemMsg.setVisibility(View.GONE);
        rlMain.setVisibility(View.GONE);

        this.showShelfTagMenuItem = false;
    }

    /**
     * Shows only the details panel. onPostExecute then calls setShelfTagBadgeCount, whose
     * invalidate makes the shelf tag action appear.
     */
    private void hideReadyMsg() {
        llShowMsg.setVisibility(View.GONE);
        llShowUnknownItemMsg.setVisibility(View.GONE);
        rlMain.setVisibility(View.VISIBLE);

        this.showShelfTagMenuItem = true;
    }
    /**
     * The editor screens all receive the item id under the "barcode" extra, not the barcode that
     * was scanned.
     */
    public void showItemEditGeneral()
    {
        Intent myIntent = new Intent(this, ItemEditGeneralActivity.class);
        myIntent.putExtra("barcode", itemId);
        this.startActivity(myIntent);
    }

    public void showItemEditPrice()
    {
        Intent myIntent = new Intent(this, ItemEditPriceActivity.class);
        myIntent.putExtra("barcode", itemId);
        this.startActivity(myIntent);
    }

    /**
     * Sends the discount id along with the item id, which goes under both the "itemId" and the
     * "barcode" extras.
     */
    public void showItemEditDiscount(long discountId)
    {
        Intent myIntent = new Intent(this, ItemEditDiscountActivity.class);
        myIntent.putExtra("discountId", discountId);
        myIntent.putExtra("itemId", itemId);
        myIntent.putExtra("barcode", itemId);
        this.startActivity(myIntent);
    }

    public void showItemEditAdvanced()
    {
        Intent myIntent = new Intent(this, ItemEditAdvancedActivity.class);
        myIntent.putExtra("barcode", itemId);
        this.startActivity(myIntent);
    }
    /**
     * Result of one lookup. item stays null when the item could not be built, and ShelfTagCount
     * stays 0 when the quantity lookup failed or was not reached.
     */
    static class LookupItem {
        InventoryItem item;
        String ScannedBarcode;
        int ShelfTagCount;

    }

    /**
     * Called when the base class's add-item flow finishes. It reloads with false, so a code that
     * still has no item shows the unknown panel instead of opening the add flow again.
     */
    @Override
    protected void onAddItemFinish(String newBarcode) {
        loadData(newBarcode, false);
    }

    /**
     * Static class with only a weak reference to the activity, so a lookup that is still running
     * does not keep a closed screen in memory. Each step checks that the activity is still alive
     * before touching it.
     */
    private static class GetItemTask extends AsyncTask<String, String, LookupItem> {
        private final WeakReference<ItemEditDetailActivity> weakActivity;
        private final String barcode;
        private final boolean callAddItem;
        private long startTimeMS;

        GetItemTask(ItemEditDetailActivity activity, String newBarcode, boolean addItem) {
            weakActivity = new WeakReference<>(activity);
            barcode = newBarcode;
            callAddItem = addItem;
        }

        protected void onPreExecute() {
            ItemEditDetailActivity activity = weakActivity.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                // Clears the badge to 0 before the lookup starts, so the previous item's count
                // never shows beside the new item.
                activity.setShelfTagBadgeCount(0);
                this.startTimeMS = System.currentTimeMillis();
                Logger.info("Get Item Start PreExecute - " + barcode);

            }
        }

        /**
         * Runs off the main thread. If the InventoryItem constructor throws, item stays null,
         * which onPostExecute treats as an unknown barcode. If only the shelf tag query throws,
         * the item is kept and the count stays 0.
         */
        protected LookupItem doInBackground(String... params) {
            LookupItem item = new LookupItem();
            ItemData data = new ItemData(App.getContext());
            VendorItemData VendorItemData = new VendorItemData(App.getContext());
            ShelfTagsData shData = new ShelfTagsData();
            try {
                item.ScannedBarcode = barcode;
                item.item = new InventoryItem(barcode);
                item.ShelfTagCount = shData.GetShelfTagQty("", item.item.itemId.value());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return item;
        }

        protected void onProgressUpdate(String... values) {
        }

        protected void onPostExecute(final LookupItem item) {
            ItemEditDetailActivity activity = weakActivity.get();
            // Skips all view work when the activity has been collected, is finishing or is already
            // destroyed.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                // Start time comes from onPreExecute. Example: a start at 1000 ms and an end at
                // 1250 ms logs 250 ms.
                Long elapsedMS=System.currentTimeMillis() - this.startTimeMS;
                Logger.info("Item Lookup Took " + elapsedMS.toString() + " ms - " + barcode);

                Logger.info("Get Item Start Post Execute - " + barcode);
                if (item.item != null) {
                    activity.hideReadyMsg();
                    activity.lastBarcode = barcode;
                    final InventoryItem i = item.item;
                    activity.ivLock.setVisibility(View.GONE);

                    // The listener reads itemId when it is clicked, so it still picks up the id
                    // assigned on the next line.
                    activity.cardGeneral.setOnClickListener(v -> activity.showItemEditGeneral());
                    activity.itemId = i.itemId.value();

                    // Placed after hideReadyMsg so this call's invalidate also shows the shelf tag
                    // action. It sets the badge to the count for the loaded item.
                    activity.setShelfTagBadgeCount(item.ShelfTagCount);

                    activity.tvItemID.setText(i.itemId.value());

                    // highlight the UPC that matches the scanned barcode
                    if (StringHelper.getNullable(i.upc1.value()) != null) {
                        activity.tvUPC1.setText(i.upc1.value());
                        // For example, if the scan was the code stored as upc2, only the second
                        // UPC gets a yellow background. The others are set to color 0, which is
                        // transparent.
                        if (item.ScannedBarcode.equals(i.upc1.value())) {
                            activity.tvUPC1.setBackgroundColor(Color.YELLOW);
                        } else {
                            activity.tvUPC1.setBackgroundColor(-0);
                        }
                    } else {
                        activity.tvUPC1.setText(null);
                    }

                    if (StringHelper.getNullable(i.upc2.value()) != null) {
                        activity.tvUPC2.setText(i.upc2.value());
                        if (item.ScannedBarcode.equals(i.upc2.value())) {
                            activity.tvUPC2.setBackgroundColor(Color.YELLOW);
                        } else {
                            activity.tvUPC2.setBackgroundColor(-0);
                        }
                    } else {
                        activity.tvUPC2.setText(null);
                    }

                    if (StringHelper.getNullable(i.upc3.value()) != null) {
                        activity.tvUPC3.setText(i.upc3.value());
                        if (item.ScannedBarcode.equals(i.upc3.value())) {
                            activity.tvUPC3.setBackgroundColor(Color.YELLOW);
                        } else {
                            activity.tvUPC3.setBackgroundColor(0);
                        }
                    } else {
                        activity.tvUPC3.setText(null);
                    }

                    activity.tvBrand.setText(i.brand.value());
                    activity.tvDescription.setText(i.getFullItemDescription());

                    // Items priced by pack show the first pack's price and pack name; other items
                    // show the unit price and a blank pack size.
                    if (!i.isPackPriced()) {
                        activity.tvPrice.setText(DoubleHelper.formatCurrency(i.price.value().doubleValue()));
                        activity.tvPackSize.setText("");

                    } else {
                        activity.tvPrice.setText(DoubleHelper.formatCurrency(i.invPack1.packPrice.value().doubleValue()));
                        activity.tvPackSize.setText(i.invPack1.packName.value());
                    }

                    // An empty or null department code falls back to a fixed label.
                    if (!StringHelper.isNull(i.departmentCode.value())) {
                        activity.tvDepartment.setText(i.departmentCode.value());
                    } else {
                        activity.tvDepartment.setText("No Department Assigned");
                    }

                    // Each flag below shows its label only while the item's value is true, or
                    // above zero for the amount fields, and hides it otherwise.
                    if (i.promptForPrice.value()) {
                        activity.tvPromptForPrice.setVisibility(View.VISIBLE);
                    } else {
                        activity.tvPromptForPrice.setVisibility(View.GONE);
                    }

                    if (i.promptForWeight.value() == true) {
                        activity.tvPromptForWeight.setVisibility(View.VISIBLE);
                    } else {
                        activity.tvPromptForWeight.setVisibility(View.GONE);
                    }

                    if (i.chargeTax1.value() == true) {
                        activity.tvTax1.setVisibility(View.VISIBLE);
                    } else {
                        activity.tvTax1.setVisibility(View.GONE);
                    }

                    if (i.chargeTax2.value() == true) {
                        activity.tvTax2.setVisibility(View.VISIBLE);
                    } else {
                        activity.tvTax2.setVisibility(View.GONE);
                    }

                    if (i.chargeTax3.value() == true) {
                        activity.tvTax3.setVisibility(View.VISIBLE);
                    } else {
                        activity.tvTax3.setVisibility(View.GONE);
                    }

                    if (i.ebtEligible.value() == true) {
                        activity.tvEBTEligable.setVisibility(View.VISIBLE);
                    } else {
                        activity.tvEBTEligable.setVisibility(View.GONE);
                    }

                    if (i.minimumPrice.value() > 0) {
                        activity.tvMinPrice.setVisibility(View.VISIBLE);
                    } else {
                        activity.tvMinPrice.setVisibility(View.GONE);
                    }


                    // The pack prices label shows if any of the three packs reports pack data.
                    if (i.invPack1.getHasPackData() || i.invPack2.getHasPackData() || i.invPack3.getHasPackData()) {
                        activity.tvPackPrices.setVisibility(View.VISIBLE);
                    } else {
                        activity.tvPackPrices.setVisibility(View.GONE);
                    }

                    if (i.includeOnLookup.value()) {
                        activity.tvLookup.setVisibility(View.VISIBLE);
                    } else {
                        activity.tvLookup.setVisibility(View.GONE);
                    }

                    if (i.allowManualDiscounts.value()) {
                        activity.tvNoManDisc.setVisibility(View.VISIBLE);
                    } else {
                        activity.tvNoManDisc.setVisibility(View.GONE);
                    }

                    if (i.doNotRestock.value()) {
                        activity.tvNoRestock.setVisibility(View.VISIBLE);
                    } else {
                        activity.tvNoRestock.setVisibility(View.GONE);
                    }

                    if (i.isNotRewardsEligible.value()) {
                        activity.tvNoReward.setVisibility(View.VISIBLE);
                    } else {
                        activity.tvNoReward.setVisibility(View.GONE);
                    }

                    if (i.bottleDepositAmount.value() > 0) {
                        activity.tvBottleDeposit.setVisibility(View.VISIBLE);
                    } else {
                        activity.tvBottleDeposit.setVisibility(View.GONE);
                    }

                    // A null vendor list is shown as a count of 0.
                    if (i.vendors != null) {
                        activity.tvItemVendorCount.setText(String.valueOf(i.vendors.size()));
                    } else {
                        activity.tvItemVendorCount.setText("0");
                    }

                    // show the name of the first preferred vendor
                    Predicate<VendorItemData.vendorsForItemResults> p1 = (VendorItemData.vendorsForItemResults vendorList) -> vendorList.IsPrefrencedVendor;
                    // Keeps only vendors flagged as preferred. The name shown is the first one in
                    // list order, and the name is cleared when there is none or the list is null.
                    List<VendorItemData.vendorsForItemResults> GroupedByCategory = i.vendors != null ? i.vendors.stream().filter(p1).collect(Collectors.toList()) : null;

                    if (GroupedByCategory != null && GroupedByCategory.size() > 0) {
                        VendorItemData.vendorsForItemResults prefVendor = GroupedByCategory.get(0);
                        activity.tvPrefVendorName.setText(prefVendor.VendorName);
                    } else {
                        activity.tvPrefVendorName.setText(null);
                    }

                    // Builds a new layout manager and adapter on every load. A row click opens the
                    // discount editor with that row's discount id.
                    if (i.discountItems != null) {
                        RecyclerView rv = activity.rvDiscountsList;
                        LinearLayoutManager llm = new LinearLayoutManager(activity);
                        ItemEditDiscountsListAdapter adapter = new ItemEditDiscountsListAdapter(i.discountItems);

                        adapter.setOnClickListener(new ItemEditDiscountsListAdapter.OnClickListener() {
                            @Override
                            public void onClick(int position, long discountId) {
                                activity.showItemEditDiscount(discountId);
                            }
                        });


                        rv.setLayoutManager(llm);
                        rv.setAdapter(adapter);
                    } else {
                        // With no discount list, the adapter is removed and the three discount
                        // summary fields are cleared.
                        activity.rvDiscountsList.setAdapter(null);
                        activity.tvDiscountPrice.setText(null);
                        activity.tvDiscountDescription.setText(null);
                        activity.tvDiscountBuyQty.setText(null);
                    }

                } else {
                    // No item was built: a scan opens the base class's add-item flow, and any
                    // other load shows the unknown-barcode panel.
                    if(callAddItem) {
                        activity.ShowAddItem(barcode, activity, "ItemEdit");
                    } else {
                        activity.showUnknownItemMsg();
                    }
                }

            }
        }

    }

}
