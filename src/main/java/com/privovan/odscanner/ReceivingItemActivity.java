/*
 * Drives the screen where one item on a receiving document gets its received quantity and cost.
 * onCreate reads the document and item ids from the launching intent and either shows a message
 * panel or looks the item up. Each scan or lookup of a new barcode runs GetItemTask, which first
 * saves the item on screen, then loads the item, its document line and its shelf-tag count off the
 * UI thread and fills the fields. Edits, the plus and minus buttons, the cost calculator result
 * and each load all end in AfterQtyReceivedChange and AfterChangeCost, which read the field texts
 * to set the alerts and the margin. The shown item is saved again in onPause unless it was
 * deleted, and the UPC text on screen is the shared marker for which item is current.
 */
package com.privovan.odscanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.privovan.odscanner.activities.ScanActivity;
import com.privovan.odscanner.dialogs.ShelfTagQuantityDialog;
import com.privovan.odscanner.filters.NumberMinMaxInputFilter;
import com.privovan.odscanner.helpers.DoubleHelper;
import com.privovan.odscanner.helpers.IntegerHelper;
import com.privovan.odscanner.helpers.StringHelper;
import com.privovan.odscanner.interfaces.AddItemFinishedListener;
import com.privovan.odscanner.repositories.ReceivingDocDetailRow;

import java.lang.ref.WeakReference;

import ru.nikartm.support.ImageBadgeView;

public class ReceivingItemActivity extends ScanActivity {

    /**
     * Sent with the cost calculator launch and matched in onActivityResult to pick out its result.
     */
    private static final int COST_CALCULATOR_ACTIVITY_REQUEST_CODE = 0;

    /**
     * Zero means no document was passed, and onCreate then shows an error instead of loading
     * anything.
     */
    private int mDocId;
    /**
     * Key used to save, delete and tag the document line. It starts from the intent and is
     * replaced on each load by the item's ItemID, or by the scanned barcode when the item is
     * unknown.
     */
    private String mItemId;
    private String mVendorID;
    /**
     * Runs the repeating AnimateCostCalculator shake on the main thread; AfterChangeCost both
     * starts and stops it.
     */
    private Handler handler = new Handler();
    /**
     * Checked by onPause before it calls savePreviousItem; the delete path clears it so a removed
     * line is not written back.
     */
    private boolean saveOnPause = true;
    /**
     * Shown on the shelf-tag badge by onPrepareOptionsMenu and used to seed the shelf-tag dialog.
     */
    int shelfTagBadgeCount = 0;
    /**
     * Read by onPrepareOptionsMenu to show or hide the shelf-tag action.
     */
    boolean showShelfTagMenuItem = true;
    private TextView tvUPC;
    private TextView tvBrand;
    private EditText etReceivedQty;
    private EditText etReceivedPrice;
    private TextView tvStorePrice;
    private TextView tvItemDescription;
    private ImageView ivIncreaseQty;
    private ImageView ivDecreaseQty;
    private ImageView ivQtyReceivedAlert;
    private ImageView ivCostAlert;
    private ImageView ivCostCalc;
    private AddItemFinishedListener addItemFinishedListener;
    private TextView tvInvoiceQty;
    private TextView tvInvoicePrice;
    private TextView tvMargin;
    private LinearLayout layShowMsg;
    private TextView tvShowMsgMain;
    private TextView tvShowMsgSub;
    private RelativeLayout rlDetails;
    private RelativeLayout rlLayout;
    private RelativeLayout rlReceivedQty;
    private TextView lblInvoiceQty;
    /**
     * Invoice price of the loaded line, kept so the cost calculator can be started with it.
     */
    private double invoicePrice;
    /**
     * Elapsed-realtime timestamp of the last accepted menu selection, used by the one-second
     * double-click guard.
     */
    private long mLastClickTime = 0;
    private Integer DefItemQty = 1;
    private String DefItemPrice = "0.00";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_receiving_item);

        //region Enable Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){

            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        //endregion

        //region Setup Controls
        tvUPC = findViewById(R.id.tvUPC);
        tvBrand = findViewById(R.id.tvBrand);
        etReceivedQty = findViewById(R.id.etReceivedQty);
        etReceivedPrice = findViewById(R.id.etReceivedPrice);
        tvStorePrice = findViewById(R.id.tvStorePrice);
        tvItemDescription = findViewById(R.id.tvItemDescription);
        ivIncreaseQty = findViewById(R.id.ivIncreaseQty);
        ivDecreaseQty = findViewById(R.id.ivDecreaseQty);
        ivQtyReceivedAlert = findViewById(R.id.ivQtyReceivedAlert);
        ivCostAlert = findViewById(R.id.ivCostAlert);
        ivCostCalc = findViewById(R.id.ivCostCalc);

        layShowMsg = findViewById(R.id.layShowMsg);
        tvShowMsgMain = findViewById(R.id.tvShowMsgMain);
        tvShowMsgSub = findViewById(R.id.tvShowMsgSub);
        tvInvoiceQty = findViewById(R.id.tvInvoiceQty);
        tvInvoicePrice = findViewById(R.id.tvInvoicePrice);
        tvMargin = findViewById(R.id.tvMargin);
        lblInvoiceQty = findViewById(R.id.lblInvoiceQty);
        rlReceivedQty = findViewById(R.id.rlReceivedQty);
        rlLayout = findViewById(R.id.rlLayout);
        rlDetails = findViewById(R.id.rlDetails);

        // Price input keeps at most two digits after the decimal point (see MoneyValueFilter);
        // quantity goes through NumberMinMaxInputFilter with bounds 0 and 999.
        MoneyValueFilter mvf = new MoneyValueFilter();

        etReceivedPrice.setFilters( new MoneyValueFilter[] {mvf});
        etReceivedQty.setFilters(new InputFilter[]{ new NumberMinMaxInputFilter(0, 999, 3, 2)});
        //endregion

        //clear text fields on new screen load
        tvUPC.setText(null);
        tvBrand.setText(null);
        etReceivedQty.setText(null);
        etReceivedPrice.setText(null);
        tvStorePrice.setText(null);
        tvItemDescription.setText(null);

        tvShowMsgMain.setText(null);
        tvShowMsgSub.setText(null);
        tvInvoiceQty.setText(null);
        tvInvoicePrice.setText(null);
        tvMargin.setText(null);
        // Both alerts stay hidden until a load or an edit evaluates them.
        ivQtyReceivedAlert.setVisibility(View.GONE);
        ivCostAlert.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing, which the check at the end of onCreate treats
        // as no document.
        this.mDocId = intent.getIntExtra("docId", 0);
        this.mItemId = intent.getStringExtra("itemId");

        // Selecting all on focus lets typing replace the value. Long-click is off, and the
        // action-mode callback returns false from onCreateActionMode, so no cut, copy or paste
        // toolbar appears.
        etReceivedQty.setSelectAllOnFocus(true);
        etReceivedQty.setLongClickable(false);
        etReceivedQty.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        etReceivedQty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus, a blank quantity becomes "0" before the alert is re-evaluated,
                // so the alert never compares against empty text.
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    if (etReceivedQty.getText().toString().isEmpty()) {
                        etReceivedQty.setText("0");
                    }
                    AfterQtyReceivedChange();

                }
            }
        });
        etReceivedQty.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Making the field unfocusable takes focus away, which fires the focus listener
                // above to normalise the value and update the alert. Restoring
                // focusable-in-touch-mode lets a tap focus it again. Every Enter key event returns
                // true whatever its action, so down and up are both consumed.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // hide the keyboard and drop focus on [Enter]
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    etReceivedQty.setFocusable(false);
                    etReceivedQty.setFocusableInTouchMode(true);
                    return true;
                }
                return false;
            }
        });

        etReceivedPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlLayout.requestFocus();
            }
        });

        etReceivedPrice.setSelectAllOnFocus(true);
        etReceivedPrice.setLongClickable(false);
        etReceivedPrice.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        etReceivedPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus, a blank price becomes "0.00" and any other text is parsed (0 if
                // unparseable) and reformatted as currency before the margin and cost alert are
                // recomputed.
                if (! hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    String enteredVal = etReceivedPrice.getText().toString();
                    if (enteredVal.isEmpty()) {
                        etReceivedPrice.setText("0.00");
                    } else {
                        double e = DoubleHelper.tryParse(enteredVal, 0d);
                        etReceivedPrice.setText(DoubleHelper.formatCurrency(e));
                    }
                    AfterChangeCost();
                }
            }
        });
        etReceivedPrice.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Drops focus the same way as the quantity field, and also recomputes the cost
                // state right away.
                if(keyCode == KeyEvent.KEYCODE_ENTER) {
                    // hide the keyboard and drop focus on [Enter]
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    etReceivedPrice.setFocusable(false);
                    etReceivedPrice.setFocusableInTouchMode(true);
                    AfterChangeCost();
                    return true;
                }
                return false;
            }
        });
        ivIncreaseQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any focused field is unfocused first so its focus-loss normalisation runs before
                // the quantity text is read.
                if (etReceivedQty.hasFocus()) {
                    etReceivedQty.setFocusable(false);
                    etReceivedQty.setFocusableInTouchMode(true);
                } else if (etReceivedPrice.hasFocus()) {
                    etReceivedPrice.setFocusable(false);
                    etReceivedPrice.setFocusableInTouchMode(true);
                }
                String qtyValue = etReceivedQty.getText().toString();
                double currentVal = 0;
                if (qtyValue.trim().length() > 0) {
                    currentVal = Double.parseDouble(qtyValue);
                }
                // A value with a fraction steps by 0.01 and a whole value steps by 1: "2" becomes
                // 3, while "2.5" becomes 2.51 after formatting.
                boolean decBefore = currentVal % 1 != 0;
                if (decBefore) {
                    currentVal += 0.01;
                } else {
                    currentVal += 1;
                }
                etReceivedQty.setText(DoubleHelper.formatWithOptionalDecimal(currentVal));
                AfterQtyReceivedChange();
            }
        });
        ivDecreaseQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etReceivedQty.hasFocus()) {
                    etReceivedQty.setFocusable(false);
                    etReceivedQty.setFocusableInTouchMode(true);
                } else if (etReceivedPrice.hasFocus()) {
                    etReceivedPrice.setFocusable(false);
                    etReceivedPrice.setFocusableInTouchMode(true);
                }
                String qtyValue = etReceivedQty.getText().toString();
                double currentVal = 0;
                if (qtyValue.trim().length() > 0) {
                    currentVal = Double.parseDouble(qtyValue);
                }
                // The quantity never drops below zero. A whole value needs at least 1 to step
                // down, so "0" stays 0, and a fractional one needs at least 0.01, so "0.5" becomes
                // 0.49.
                boolean decBefore = currentVal % 1 != 0;
                if (decBefore) {
                    if (currentVal >= 0.01) currentVal -= 0.01;
                } else {
                    if (currentVal >= 1) {
                        currentVal -= 1;
                    }
                }
                etReceivedQty.setText(DoubleHelper.formatWithOptionalDecimal(currentVal));
                AfterQtyReceivedChange();
            }
        });
        // Opens the cost calculator with the loaded invoice price; the answer comes back through
        // onActivityResult.
        ivCostCalc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                Intent intent = new Intent(context, ReceivingCostCalculatorActivity.class);
                intent.putExtra("InvoicePrice", invoicePrice);
                startActivityForResult(intent,COST_CALCULATOR_ACTIVITY_REQUEST_CODE);
            }
        });

        // No document gives an error panel, an item id from the intent triggers an immediate
        // lookup, and otherwise the screen waits for a scan.
        if (this.mDocId == 0) {
            showMessageScreen("Error", "No Document Selected");
        } else if (mItemId != null && !mItemId.isEmpty()) {
            getScannedItem(this.mItemId);
        } else {
            showMessageScreen("Ready To\nScan", null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case (COST_CALCULATOR_ACTIVITY_REQUEST_CODE) : {
                if (resultCode == Activity.RESULT_OK) {
                    // The calculated quantity is truncated to a whole number by the int cast, so
                    // 2.7 becomes 2. Both fields are overwritten only when at least one value is
                    // positive, so an all-zero result leaves the entries as they were.
                    int calculatedQtyReceived = (int) data.getDoubleExtra("CalculatedQtyReceived", 0);
                    double calculatedCost = data.getDoubleExtra("CalculatedCost", 0d);
                    if (calculatedQtyReceived > 0 || calculatedCost > 0) {
                        etReceivedQty.setText(String.valueOf(calculatedQtyReceived));
                        etReceivedPrice.setText(DoubleHelper.formatWithFixedDecimals(calculatedCost, 2));
                    }
                }
                AfterChangeCost();
                AfterQtyReceivedChange();
                break;
            }
        }
    }

    /**
     * Opens the shelf-tag quantity dialog seeded with the current badge count. OK stores the
     * chosen quantity under mItemId and updates the badge to match; Cancel changes nothing.
     */
    private void ConfirmShelfTagQty() {
        final ShelfTagQuantityDialog dialog = new ShelfTagQuantityDialog(this, shelfTagBadgeCount);
        final ShelfTagsData shelftTagsData = new ShelfTagsData();
        dialog.setPositiveButton("OK", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int shelfTagQty = dialog.getShelfTagQty();
                shelftTagsData.SetShelfTagQty("", mItemId, shelfTagQty);
                setShelfTagBadgeCount(shelfTagQty);
                dialog.dismiss();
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
     * GetItemTask calls this with 0 before each lookup and with the loaded count afterwards.
     */
    public void setShelfTagBadgeCount(int value) {
        shelfTagBadgeCount = value;
        //forces android to call OnPrepareOptionsMenu
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //region "Avoid Double Click" Logic
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){
            return true;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        //endregion

        switch(item.getItemId()) {
            case R.id.action_shelftag:
                ConfirmShelfTagQty();
                return true;
            case R.id.menu_search:
                showUPCSearchDialog();
                return true;
            case R.id.menu_cancel:
                ConfirmDeleteItem();
                return true;
            // Finishing leads to onPause, which saves the current item while saveOnPause is still
            // true.
            case android.R.id.home:
                super.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Asks before removing the current item's line from the document. On Delete, the line for
     * mDocId and mItemId is removed, the pause-time save is disabled and the screen closes.
     */
    public void ConfirmDeleteItem() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setDialogStyle("danger");
        dialog.setMainMsg("Delete Item ?");
        dialog.setSubMsg("Are you sure you want to delete\nthis item off the receiving document");
        dialog.setIcon(R.drawable.ic_delete_white_48dp);
        dialog.setPositiveButton("Delete", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReceivingDocData.DeleteDetail(mDocId, mItemId, false);
                // the item is gone, so onPause must not save it again
                saveOnPause = false;
                finish();
                dialog.dismiss();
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
     * Compares the received quantity with the invoice quantity shown on screen, each parsed with 0
     * as the fallback for blank text. Short shows an untinted alert, over shows a green-tinted
     * one, and equal hides it. With invoice 10, received 8 gives the plain alert and 12 the green
     * one.
     */
    private void AfterQtyReceivedChange() {
        double qtyReceived = DoubleHelper.tryParse(etReceivedQty.getText().toString(), 0d);
        double qtyOrdered = DoubleHelper.tryParse(tvInvoiceQty.getText().toString(), 0d);
        if (qtyReceived < qtyOrdered) {
            ivQtyReceivedAlert.setVisibility(View.VISIBLE);
            ivQtyReceivedAlert.setColorFilter(null);
        } else if (qtyReceived > qtyOrdered) {
            ivQtyReceivedAlert.setVisibility(View.VISIBLE);
            ivQtyReceivedAlert.setColorFilter(ContextCompat.getColor(App.getContext(), R.color.green));
        } else {
            ivQtyReceivedAlert.setVisibility(View.GONE);
        }
    }

    /**
     * Computes the margin from the entered cost and the store price text. With store price 4.00
     * and cost 3.00, the margin is (4 - 3) / 4 = 0.25, shown in black. A cost of 5.00 gives -0.25,
     * shown in red. "NA" is shown when either value is zero or less.
     */
    private void AfterChangeCost() {
        final double avgCostDlbl = DoubleHelper.parseCurrency(etReceivedPrice.getText().toString());
        final double storePriceDlbl = DoubleHelper.parseCurrency(tvStorePrice.getText().toString());

        if (avgCostDlbl > 0 && storePriceDlbl > 0) {
            double margin = (storePriceDlbl - avgCostDlbl) / storePriceDlbl;
            tvMargin.setText(StringHelper.formatPercent(margin, 0));
            if (margin <= 0) {
                tvMargin.setTextColor(Color.parseColor("#FF0000"));
            } else {
                tvMargin.setTextColor(Color.parseColor("#000000"));
            }
        } else {
            tvMargin.setText("NA");
        }

        // The cost alert shows when cost exceeds the store price, and the calculator icon starts
        // shaking one second later. A cost of zero or less also shows the alert, but the pending
        // shake is removed.
        if (avgCostDlbl > storePriceDlbl) {
            ivCostAlert.setVisibility(View.VISIBLE);
            handler.postDelayed(new AnimateCostCalculator(this), 1000L); //delay 1000ms
        } else {
            if (avgCostDlbl <= 0) {
                ivCostAlert.setVisibility(View.VISIBLE); // force alert when price = 0.00
            } else {
                ivCostAlert.setVisibility(View.GONE);
            }
            handler.removeMessages(0); //remove the animation callback
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Blank fields are filled with zero values before saving; this also runs when the cost
        // calculator or add-item screen covers this one.
        if (etReceivedQty.getText().toString().isEmpty()) {
            etReceivedQty.setText("0");
        }
        String enteredCost = etReceivedPrice.getText().toString();
        if (enteredCost.isEmpty()) {
            etReceivedPrice.setText("0.00");
        }
        if (saveOnPause) {
            savePreviousItem();
        }
    }

    @Override
    protected void onScan(final String barcode) {
        // getScannedItem reads and writes views, so the scan is handed to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getScannedItem(barcode);
            }
        });
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Menu icons are shown in the overflow list only when the menu is a MenuBuilder.
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            //show icons in the overflow item list
            m.setOptionalIconsVisible(true);
        }

        //inflate menu
        getMenuInflater().inflate(R.menu.menu_receiving_view_item, menu);
        //route clicks on the shelftag action view to the menu handler
        final MenuItem menuItem = menu.findItem(R.id.action_shelftag);

        // The shelf-tag item uses a custom action view, whose taps bypass normal menu dispatch, so
        // they are forwarded to onOptionsItemSelected and pass the same double-click guard.
        View actionView = menuItem.getActionView();
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });
        return true;
    }

    //use to dynamically change the default menu
    //called when invalidateOptionsMenu() is called or the menu is displayed
    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        // Pushes the current badge count into the action view's ImageBadgeView and applies the
        // visibility flag each time the menu is prepared.
        MenuItem shelfTagMenuItem = menu.findItem(R.id.action_shelftag);
        ImageBadgeView shelfTagBadgeImg = shelfTagMenuItem.getActionView().findViewById(R.id.ibv_icon);
        shelfTagBadgeImg.setBadgeValue(shelfTagBadgeCount);
        shelfTagMenuItem.setVisible(showShelfTagMenuItem);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onAddItemFinish(String itemId) {
        // Looks up again with callAddItem false, so an item that is still not found shows as
        // "Unknown Item" instead of reopening the add-item screen.
        getScannedItem(itemId, false);
    }

    /**
     * Replaces the item details with a message panel; GetItemTask's result restores the details.
     */
    public void showMessageScreen(String strMainMessage, String strSubMessage) {
        layShowMsg.setVisibility(View.VISIBLE);
        tvShowMsgMain.setText(strMainMessage);
        tvShowMsgSub.setText(strSubMessage);
        rlDetails.setVisibility(View.GONE);
    }

    /**
     * By default an unknown barcode leads to the add-item screen.
     */
    public void getScannedItem(String upc) {
        getScannedItem(upc, true);
    }

    public void getScannedItem(String upc, boolean callAddItem) {
        // The UPC on screen decides the path: a different barcode starts a full lookup, while the
        // same barcode only bumps the quantity locally.
        String prev_upc = tvUPC.getText().toString();

        String enteredVal = etReceivedQty.getText().toString();

        // Empty input and the literal text "null" are ignored.
        if (upc.isEmpty() || upc.equals("null")) {
            return;
        }

        if (! prev_upc.equals(upc)) {
            // new upc scanned ...
            GetItemTask task = new GetItemTask(this, mDocId, upc, callAddItem);
            task.execute(upc);
        } else {
            // already the same upc scanned, just increment qty
            double e = DoubleHelper.tryParse(enteredVal, 0d);
            double toAdd;
            // Uses the same step rule as the plus button: scanning the shown barcode again with
            // quantity "4" gives 5, and with "1.5" gives 1.51.
            boolean decBefore = e % 1 != 0;
            if (decBefore) {
                toAdd = 0.01;
            } else {
                toAdd = 1;
            }
            e += toAdd;
            etReceivedQty.setText(DoubleHelper.formatWithOptionalDecimal(e));
            AfterQtyReceivedChange();
        }
    }

    /**
     * Only received quantity and actual cost are passed; the other numeric arguments are always 0.
     * Nothing is saved when the quantity is blank or the UPC is blank or the "[UPC]" placeholder.
     */
    public void savePreviousItem() {
        ScannedInventoryData data = new ScannedInventoryData();
        String upc = tvUPC.getText().toString();
        String addedQty = etReceivedQty.getText().toString();
        String receivedPrice = etReceivedPrice.getText().toString();

        // Nothing is written when the quantity is blank or the UPC is blank or the placeholder
        // "[UPC]".
        if (!addedQty.trim().equals("") && !upc.trim().equals("") && !upc.equals("[UPC]")) {
            double addQty = DoubleHelper.tryParse(addedQty, 0d);
            double actualCost = DoubleHelper.tryParse(receivedPrice, 0d);
            // The line is keyed by mItemId, which at this point still names the item on screen;
            // unparseable text is saved as 0.
            ReceivingDocData.UpdateDetail(this.mDocId, mItemId, upc, 0, 0, addQty, 0, 0, actualCost, 0);
        }
    }

    /**
     * Shakes the cost calculator icon and reposts itself every 1500 ms. It holds the activity only
     * weakly and stops once the activity is gone, finishing or destroyed, or when AfterChangeCost
     * removes the pending messages.
     */
    private static final class AnimateCostCalculator implements Runnable {
        private final WeakReference<ReceivingItemActivity> weakActivity;

        protected AnimateCostCalculator(ReceivingItemActivity activity) {
            weakActivity = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            ReceivingItemActivity activity = weakActivity.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                Animation myAnim = AnimationUtils.loadAnimation(activity.ivCostCalc.getContext(), R.anim.shake);
                activity.ivCostCalc.startAnimation(myAnim);
                activity.handler.postDelayed(this, 1500L);
            }
        }
    }

    /**
     * Looks up a barcode off the UI thread in three steps: save, load, fill. Holding the activity
     * weakly means a result that arrives after the screen closed is dropped.
     */
    private static class GetItemTask extends AsyncTask<String, String, LookupItem> {
        private final WeakReference<ReceivingItemActivity> weakActivity;
        private final long docId;
        private final String upc;
        private final boolean callAddItem;

        GetItemTask(ReceivingItemActivity activity, long docId, String upc, boolean callAddItem) {
            this.weakActivity = new WeakReference<>(activity);
            this.docId = docId;
            this.upc = upc;
            this.callAddItem = callAddItem;
        }
        protected void onPreExecute() {
            ReceivingItemActivity activity = weakActivity.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                // The save must happen here, before onPostExecute overwrites the fields and
                // mItemId, or the typed quantity and cost of the previous item would be lost.
                activity.savePreviousItem();
                activity.setShelfTagBadgeCount(0); // defaulted to 0, fetch back from db after item loaded
            }
        }

        /**
         * Any exception is printed and swallowed, so the returned object keeps its zero defaults
         * and a null item. A failed lookup is therefore handled like an unknown barcode.
         */
        protected LookupItem doInBackground(String... upc) {
            LookupItem lookupItem = new LookupItem();
            ItemData id = new ItemData(App.getContext());
            ShelfTagsData shelftTagsData = new ShelfTagsData();

            try {
                String strUPC = upc[0];
                lookupItem.ScannedBarcode = strUPC;
                Item item = id.getItem(strUPC);
                lookupItem.item = item;
                // Lines and shelf tags are kept under the item's ItemID, which a scanned UPC may differ from.
                String itemId = item != null ? item.ItemID : strUPC;
                ReceivingDocDetailRow docDetail = ReceivingDocData.GetDetail(this.docId, itemId);
                // With no matching line on the document, quantities and prices stay at the
                // constructor's zeros.
                if (docDetail != null) {
                    lookupItem.ReceiveCost = docDetail.cost;
                    lookupItem.ReceiveQuantity = docDetail.qtyReceived;
                    lookupItem.InvoicePrice = docDetail.shipPrice;
                    lookupItem.InvoiceQuantity = docDetail.qtyShipped;
                }
                lookupItem.ShelfTagCount = shelftTagsData.GetShelfTagQty("", itemId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return lookupItem;
        }

        protected void onProgressUpdate(String... progress) {
        }

        protected void onPostExecute(LookupItem scannedItem) {
            ReceivingItemActivity activity = weakActivity.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                // The previous UPC is read before the fields are overwritten so a repeat of the
                // same barcode can be detected.
                String prevUPC = activity.tvUPC.getText().toString();
                activity.layShowMsg.setVisibility(View.GONE);
                activity.rlDetails.setVisibility(View.VISIBLE);
                activity.etReceivedQty.clearFocus();

                Double storePrice = 0d;
                // An unknown item with callAddItem set opens the add-item screen and leaves the
                // fields as they were; onAddItemFinish later reloads with callAddItem false.
                if (scannedItem != null && scannedItem.item == null && callAddItem) {
                    // item not found (ask to add to database)
                    activity.ShowAddItem(scannedItem.ScannedBarcode, activity, "Receiving");
                } else if (scannedItem != null) {
                    String UPC = scannedItem.ScannedBarcode;
                    Double receivedQty = scannedItem.ReceiveQuantity;
                    // When the barcode matches the one already shown, one is added to the stored
                    // quantity, so a stored 3 is shown as 4.
                    if (prevUPC.equals(UPC)) {
                        // increment add qty by 1 for same UPC
                        receivedQty += 1;
                    }
                    String itemDescription = "";
                    String strBrand = "";
                    String strItemSize = "";
                    String Form = "";

                    Item item = scannedItem.item;
                    if (item != null) {
                        //set some default values if the value is null
                        strBrand = scannedItem.item.Brand.equals("null") ? "" : scannedItem.item.Brand;
                        itemDescription = scannedItem.item.ItemDescription.equals("null") ? "" : scannedItem.item.ItemDescription;
                        strItemSize = scannedItem.item.ItemSize.equals("null") ? "" : scannedItem.item.ItemSize;
                        Form = scannedItem.item.Form.equals("null") ? "" : scannedItem.item.Form;
                        storePrice = scannedItem.item.Price;
                        activity.mItemId = scannedItem.item.ItemID;
                    } else {
                        activity.mItemId = UPC;
                        itemDescription = "Unknown Item";
                    }

                    activity.tvUPC.setText(UPC);
                    activity.tvItemDescription.setText(itemDescription + " " + strItemSize + " " + Form);
                    activity.tvBrand.setText(strBrand);
                    activity.tvStorePrice.setText(StringHelper.formatCurrency(storePrice));
                    activity.etReceivedQty.setText(DoubleHelper.formatWithOptionalDecimal(receivedQty));
                    activity.etReceivedPrice.setText(DoubleHelper.formatWithFixedDecimals(scannedItem.ReceiveCost, 2));
                    activity.tvInvoiceQty.setText(DoubleHelper.formatWithOptionalDecimal(scannedItem.InvoiceQuantity));
                    activity.tvInvoicePrice.setText(DoubleHelper.formatCurrency(scannedItem.InvoicePrice));
                    // The badge is reset to 0 in onPreExecute and restored here from the stored
                    // count.
                    activity.setShelfTagBadgeCount(scannedItem.ShelfTagCount);

                    activity.invoicePrice = scannedItem.InvoicePrice;
                    // Both checks run last because they read the store price, invoice quantity,
                    // quantity and cost texts set just above.
                    activity.AfterChangeCost();
                    activity.AfterQtyReceivedChange();
                }
            }
        }
    }

    /**
     * Carries one lookup result from the background thread to the UI thread. The numeric fields
     * start at zero so a missing line or a failed lookup shows zeros; a null item means not found.
     */
    static class LookupItem {
        Item item;
        Double ReceiveQuantity;
        Double ReceiveCost;
        String ScannedBarcode;
        Double InvoiceQuantity;
        Double InvoicePrice;
        Integer ShelfTagCount;

        LookupItem() {
            ReceiveQuantity = 0d;
            ReceiveCost = 0d;
            InvoiceQuantity = 0d;
            InvoicePrice = 0d;
            ShelfTagCount = 0;
        }
    }

    //region Decimal Input Filter Class
    public class MoneyValueFilter extends DigitsKeyListener {
        /**
         * Maximum number of digits allowed after the decimal point.
         */
        private int digits = 2;
        /**
         * The base listener is unsigned with decimals allowed, so it accepts digits and a decimal
         * point but no sign.
         */
        public MoneyValueFilter() { super(false, true); }
        public void setDigits(int d) { digits = d; }
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The base filter returns null when it accepts the input unchanged; otherwise its
            // replacement becomes the text checked below.
            CharSequence out = super.filter(source, start, end, dest, dstart, dend);
            // if changed, replace the source
            if (out != null) {
                source = out;
                start = 0;
                end = out.length();
            }

            int len = end - start;
            // if deleting, source is empty and deleting can't break anything
            if (len == 0) {
                return source;
            }

            int dlen = dest.length();

            // If a decimal point already sits before the insertion point,
            // check that there won't be too many digits after it
            for (int i = 0; i < dstart; i++) {
                if (dest.charAt(i) == '.') {
                    return (dlen - (i + 1) + len > digits) ? "" : new SpannableStringBuilder(source, start, end);
                }
            }

            // If a decimal point is being inserted, check the digits that would follow it
            for (int i = start; i < end; ++i) {
                if (source.charAt(i) == '.') {
                    if ((dlen - dend) + (end - (i + 1)) > digits) {
                        return "";
                    } else {
                        break;
                    }
                }
            }

            return new SpannableStringBuilder(source, start, end);
        }
    }
    //endregion

}
