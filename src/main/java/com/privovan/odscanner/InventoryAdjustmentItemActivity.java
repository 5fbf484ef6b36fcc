/*
 * Shows one scanned item at a time, lets the user pick an adjustment reason and a quantity, and
 * stores the pending adjustment for that item. A barcode arrives through onScan or the "upc"
 * intent extra. getScannedItem either bumps the quantity, when the barcode matches the shown UPC,
 * or starts GetItemTask, which first saves the shown item and then loads the item and its stored
 * quantity, reason and partner in the background. displayScannedItem then fills the screen and
 * starts GetInStoreQtyTask, which fetches the on-hand quantity from the server. setAdjustQty,
 * adjustOnHandQty and the +/- buttons share AdjustQty and SelectedReason: "Adjustment" and "Cycle
 * Count" allow any sign, while every other reason keeps the quantity at or below zero.
 */
package com.privovan.odscanner;

import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputFilter;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;

import com.privovan.odscanner.activities.ScanActivity;
import com.privovan.odscanner.filters.NumberMinMaxInputFilter;
import com.privovan.odscanner.helpers.DoubleHelper;
import com.privovan.odscanner.interfaces.AddItemFinishedListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Barcodes come in through the ScanActivity callbacks onScan and onAddItemFinish.
 */
public class InventoryAdjustmentItemActivity extends ScanActivity  {

    private ImageView ivIncreaseQty;
    private ImageView ivDecreaseQty;
    private EditText etInventoryAdjustmentQty;
    private TextView tvAfterQty;
    private TextView tvBeforeQty;
    private ProgressBar pbBeforeQty;
    private TextView tvChangeQty;
    private LinearLayout layReadyMsg;
    private RelativeLayout rlInventoryAdjustmentDetails;
    private RelativeLayout rlOnHandQty;
    private RelativeLayout rlTransfer;
    private Spinner spAdjustmentReason;
    private Spinner spTransfer;
    private TextView tvItemDescription;
    private TextView tvBrand;
    private TextView tvUPC;
    private TextView tvReadySubMsg;
    /**
     * Spinner positions match these indexes, and setAdjustmentReason relies on that to turn stored
     * reason text into a selection.
     */
    private String[] mAdjustments;
    private IntentFilter filter;
    private Device mDevice;


    /**
     * setTransferPartner uses the indexes of this list as spTransfer positions.
     */
    private ArrayList<String> mPartnerNames;

    private InventoryAdjustmentSpinnerAdapter reasonAdapter;

    /**
     * Used with mLastClickTime to ignore repeated menu taps that come within one second.
     */
    private static final long CLICK_TIME_INTERVAL = 1000;
    private long mLastClickTime = 0;
    /**
     * Text shown under the ready-to-scan message.
     */
    private String mInventoryGroup = "";
    /**
     * Current reason text. The sign rules and the on-hand preview depend on it. onCreate sets it
     * to the first reason before any listener can read it.
     */
    private String SelectedReason;
    private String DefAdjustReason = "Adjustment";


    private double DefBeforeQty = 0.00;
    /**
     * A zero quantity falls back to this value, so with 0.00 a zero stays zero.
     */
    private double DefAdjustQty = 0.00;
    /**
     * Signed change applied to the on-hand quantity. For reasons other than "Adjustment" and
     * "Cycle Count" it is kept at or below zero.
     */
    private double AdjustQty;
    /**
     * Limits for the +/- buttons. They match the -999..999 range of the edit box filter.
     */
    private double MaxAdjustQty = 999.0;
    private double MinAdjustQty = -999.0;

    private AddItemFinishedListener addItemFinishedListener;

    /**
     * Result of GetItemTask. item is null when the barcode is not found, and then ScannedBarcode
     * is shown as the UPC.
     */
    class LookupItem {
        public Item item;
        public double AdjustQty;
        public String Reason;
        public String PartnerName;
        public String ScannedBarcode;
    }

    /**
     * Normalises a requested quantity and shows it in both views. Example with reason "Damaged": 3
     * becomes 0 and falls back to DefAdjustQty. -3 stays -3, so tvChangeQty shows "-3" and the
     * edit box shows "3".
     */
    public void setAdjustQty (double AQty) {
        if(!(SelectedReason.equals("Adjustment") || SelectedReason.equals("Cycle Count"))) {

            // When reason is not one of the manual ones, a positive qty is set to zero.

            if (AQty > 0) {
                AQty = 0.00;
            }
        }
        AdjustQty = AQty;
        if (AdjustQty == 0.00) {
            // a zero qty falls back to the default adjust qty
            AdjustQty = DefAdjustQty;
        } else if (AdjustQty > 0 && SelectedReason.equals("Transferred")) {
            //this will handle the *-1
            AdjustQty = AdjustQty * -1;
        }

        // The change label always shows the signed value.
        tvChangeQty.setText(DoubleHelper.formatWithOptionalDecimal(AdjustQty));

        // Manual reasons show the signed value in the box. Other reasons show its magnitude, so
        // the user types a positive count and the focus listener negates it.
        if(SelectedReason.equals("Adjustment") || SelectedReason.equals("Cycle Count")){
            etInventoryAdjustmentQty.setText(DoubleHelper.formatWithOptionalDecimal(AdjustQty));
        }
        else {
            etInventoryAdjustmentQty.setText(DoubleHelper.formatWithOptionalDecimal(AdjustQty < 0 ? AdjustQty * -1 : AdjustQty));
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_adjustment_item);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        // Supplies the partner ID for the on-hand query.
        mDevice = new Device();

        // get controls
        ivIncreaseQty = (ImageView) findViewById(R.id.ivIncreaseQty);
        ivDecreaseQty = (ImageView) findViewById(R.id.ivDecreaseQty);
        etInventoryAdjustmentQty = (EditText) findViewById(R.id.etInventoryAdjustmentQty);
        tvAfterQty = (TextView) findViewById(R.id.tvAfterQty);
        tvBeforeQty = (TextView) findViewById(R.id.tvBeforeQty);
        pbBeforeQty = (ProgressBar) findViewById(R.id.pbBeforeQty);
        tvChangeQty = (TextView) findViewById(R.id.tvChangeQty);
        tvUPC = (TextView) findViewById(R.id.tvUPC);
        tvItemDescription = (TextView) findViewById(R.id.tvItemDescription);
        tvBrand = (TextView) findViewById(R.id.tvBrand);
        tvReadySubMsg = (TextView) findViewById(R.id.tvReadySubMsg);
        layReadyMsg = (LinearLayout) findViewById(R.id.layReadyMsg);
        rlInventoryAdjustmentDetails = (RelativeLayout) findViewById(R.id.rlInventoryAdjustmentDetails);
        rlOnHandQty = (RelativeLayout) findViewById(R.id.rlOnHandQty);
        rlTransfer = (RelativeLayout) findViewById(R.id.rlTransfer);
        spAdjustmentReason = (Spinner) findViewById(R.id.spAdjustmentReason);
        spTransfer = (Spinner) findViewById(R.id.spTransfer);
        // Index 0 is the default reason. The order also fixes the spinner positions.
        mAdjustments = new String[] { "Adjustment", "Cycle Count", "Damaged", "Donation", "Internal Use",
                "Out of Date", "Return to Vendor", "Sample/Demo", "Theft", "Transferred" };
        mPartnerNames = AssociatedPartnersData.getAssociatedPartnersNames(); //get partner names from data table


        // event handlers -------------------------------------------------
        etInventoryAdjustmentQty.setSelectAllOnFocus(true);
        // Keeps typed values within the same -999..999 range the +/- buttons use.
        etInventoryAdjustmentQty.setFilters(new InputFilter[]{ new NumberMinMaxInputFilter(-999, 999, 3,2)});
        // Turning off long-press and returning false from onCreateActionMode stop the copy/paste
        // bar, so the value can only be typed.
        etInventoryAdjustmentQty.setLongClickable(false);
        etInventoryAdjustmentQty.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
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

        // Losing focus commits the typed value. Example with reason "Theft": typing 4 parses to 4,
        // is negated to -4, and setAdjustQty(-4) shows -4 as the change and 4 in the box. Text
        // that does not parse counts as 0.
        etInventoryAdjustmentQty.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b) {

                    // close keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    double QtyAdjusted = DoubleHelper.tryParse(etInventoryAdjustmentQty.getText().toString(), 0.0);

                    if(!SelectedReason.equals("Adjustment") && !SelectedReason.equals("Cycle Count")) {
                        QtyAdjusted = QtyAdjusted * -1;
                    }
                    setAdjustQty(QtyAdjusted);
                    adjustOnHandQty();
                }
            }
        });

        // On Enter, making the box unfocusable drops its focus, which fires the focus listener
        // above and commits the value. Re-enabling focus in touch mode lets the user tap it again.
        etInventoryAdjustmentQty.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {

                    // close keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);


                    etInventoryAdjustmentQty.setFocusable(false);
                    etInventoryAdjustmentQty.setFocusableInTouchMode(true); // user touches widget on phone with touch screen
                    // Returning true consumes Enter so it goes no further.
                    return true;
                }

                return false;
            }
        });

        // Removing focus first commits any typed value before stepping. Manual reasons step up.
        // Other reasons step further negative, which raises the magnitude shown in the box.
        // Example: "Damaged" at -2 goes to -3, and the box shows 3.
        ivIncreaseQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(etInventoryAdjustmentQty.hasFocus()){
                    etInventoryAdjustmentQty.setFocusable(false);
                    etInventoryAdjustmentQty.setFocusableInTouchMode(true); // user touches widget on phone with touch screen
                }
                // The limit depends on direction: manual reasons stop below 999, other reasons
                // stop above -999.
                if ((SelectedReason.equals("Adjustment") || SelectedReason.equals("Cycle Count")) ? AdjustQty < MaxAdjustQty : AdjustQty > MinAdjustQty) {
                    // A value with a fractional part steps by 0.01 instead of 1, so 2.5 becomes
                    // 2.51.
                    if(AdjustQty % 1 != 0) {
                        if (SelectedReason.equals("Adjustment") || SelectedReason.equals("Cycle Count")) {
                            setAdjustQty(AdjustQty + 0.01);
                        } else {
                            setAdjustQty(AdjustQty - 0.01);
                        }
                    }
                    else{
                        if (SelectedReason.equals("Adjustment") || SelectedReason.equals("Cycle Count")) {
                            setAdjustQty(AdjustQty + 1);
                        } else {
                            setAdjustQty(AdjustQty - 1);
                        }
                    }
                }


                adjustOnHandQty();
            }
        });

        // Mirror of the increase button. Example with "Damaged": -1 goes to 0. From 0 it tries +1,
        // which setAdjustQty turns back to 0, so the quantity never turns positive.
        ivDecreaseQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (etInventoryAdjustmentQty.hasFocus()) {
                        etInventoryAdjustmentQty.setFocusable(false);
                        etInventoryAdjustmentQty.setFocusableInTouchMode(true); // user touches widget on phone with touch screen
                    }
                    //-999 is the lowest qty we will accept
                    if ((SelectedReason.equals("Adjustment") || SelectedReason.equals("Cycle Count")) ? AdjustQty > MinAdjustQty : AdjustQty < MaxAdjustQty) {
                        if(AdjustQty % 1 != 0) {
                            if (SelectedReason.equals("Adjustment") || SelectedReason.equals("Cycle Count")) {
                                setAdjustQty(AdjustQty - 0.01);
                            } else {
                                setAdjustQty(AdjustQty + 0.01);
                            }
                        }
                        else{
                            if (SelectedReason.equals("Adjustment") || SelectedReason.equals("Cycle Count")) {
                                setAdjustQty(AdjustQty - 1);
                            } else {
                                setAdjustQty(AdjustQty + 1);
                            }
                        }
                    }


                    adjustOnHandQty();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });


// Implement On Item selected listener object for listening to onclick
        SelectedReason = mAdjustments[0];
        spAdjustmentReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Reads the reason from the selected row's text view, not from mAdjustments.
            public void onItemSelected(AdapterView<?> arg0, View v, int position, long id) {
                TextView spinnerData = (TextView) v.findViewById(R.id.tvSpinnerData);
                SelectedReason = spinnerData.getText().toString();

                int nAssociatedPartners = AssociatedPartnersData.getAssociatedPartnersCount();

                // non-manual reasons keep the qty negative
                if(SelectedReason.equals("Adjustment") || SelectedReason.equals("Cycle Count")) {
                    setAdjustQty(AdjustQty);
                }
                else {
                    setAdjustQty(AdjustQty > 0 ? AdjustQty * -1 : AdjustQty);
                }
                adjustOnHandQty();

                // The partner row appears only for transfers and only when partners exist.
                if ((SelectedReason.equals("Transferred"))&& nAssociatedPartners != 0) {
                    rlTransfer.setVisibility(View.VISIBLE);

                } else {
                    rlTransfer.setVisibility(View.GONE);
                }


            }

            public void onNothingSelected(AdapterView<?> arg0) {
                rlTransfer.setVisibility(View.GONE);
            }
        });

        // Starts in the ready state with an empty UPC, so the first scan always triggers a lookup.
        showReadyToScan();
        reasonAdapter = new InventoryAdjustmentSpinnerAdapter(this, mAdjustments);
        spAdjustmentReason.setAdapter(reasonAdapter);

        TransferSpinnerAdapter t_Adapter = new TransferSpinnerAdapter(this, AssociatedPartnersData.getAssociatedPartnersNames());
        spTransfer.setAdapter(t_Adapter);


        String UPC = getIntent().getStringExtra("upc");

        if (UPC != null) {
            // handle add new item after adding
            getScannedItem(UPC);
        }


    }

    /**
     * Defaults to opening the add-item screen when the barcode is unknown.
     */
    public void getScannedItem(String UPC) {
        getScannedItem(UPC, true);
    }

    /**
     * Ignores empty barcodes and the literal "null". tvUPC holds the found item's ItemID, or the
     * raw barcode for unknown items. A scan counts as a repeat only when it equals that text. A
     * repeat adds 1 for manual reasons and subtracts 1 otherwise, so three scans of a shown item
     * under "Damaged" starting at 0 give -3.
     */
    public void getScannedItem(String UPC, boolean callAddItem) {
        String currUPC = tvUPC.getText().toString();
        if(!UPC.isEmpty() && !UPC.equals("null")) {
            if (!currUPC.equals(UPC)) {
                new GetItemTask(this, UPC, callAddItem).execute(UPC);
            } else {
                if(SelectedReason.equals("Adjustment") || SelectedReason.equals("Cycle Count")) {
                    setAdjustQty(AdjustQty + 1);
                } else {
                    setAdjustQty(AdjustQty - 1);
                }
                adjustOnHandQty();
            }
        }
    }

    @Override
    protected void onAddItemFinish(String UPC){
        // Looks up again with callAddItem false, so an item that is still not found shows as
        // "Unknown Item" instead of reopening the add-item screen.
        getScannedItem(UPC, false);
    }

    /**
     * Starts the on-hand fetch for a found item, fills the detail views, restores the stored
     * reason and partner, and then applies the stored quantity.
     */
    private void displayScannedItem(LookupItem LookupItem) {

        if (LookupItem != null && LookupItem.item != null) {


            // Order must stay partner ID then ItemID, because doInBackground reads strings[0] and
            // strings[1] in that order.
            String[] params = new String[] { mDevice.getPartnerID().toString(), LookupItem.item.ItemID };
            // execute runs onPreExecute on this thread before returning, so tvBeforeQty is already
            // blank when it is read below.
            new GetInStoreQtyTask(this).execute(params);
        } else {
            tvBeforeQty.setText("N/A");
        }
        // update item details and adjust on hand qty
        String currUPC = tvUPC.getText().toString();
        Double dAfter;
        double dAdjust = 0.00;

        //get data from LookupItem
        String strUPC = "",strItemDescription = "", strBrand = "", strSize = "", strForm = "";
        if(LookupItem != null) {
            dAdjust  = LookupItem.AdjustQty;
            if (LookupItem.item != null) {
                strUPC = LookupItem.item.ItemID;
                // The text "null" in item fields is shown as empty.
                strBrand = LookupItem.item.Brand.equals("null") ? "" : LookupItem.item.Brand;
                strItemDescription = LookupItem.item.ItemDescription.equals("null") ? "" : LookupItem.item.ItemDescription;
                strSize = LookupItem.item.ItemSize.equals("null") ? "" : LookupItem.item.ItemSize;
                strForm = LookupItem.item.Form.equals("null") ? "" : LookupItem.item.Form;
            } else {
                // For an unknown item, the scanned barcode stands in as the UPC.
                strUPC = LookupItem.ScannedBarcode;
                strItemDescription = "Unknown Item";
            }
        }

        // Switches from the ready message to the item details.
        layReadyMsg.setVisibility(View.GONE);
        rlInventoryAdjustmentDetails.setVisibility(View.VISIBLE);
        rlOnHandQty.setVisibility(View.VISIBLE);

        tvBeforeQty.clearFocus();

        if(currUPC != strUPC) {
            if(dAdjust == 0){
                dAdjust = DefAdjustQty;
            }
        }

        // For a found item the before text is blank here, so the after value shows "N/A" until
        // GetInStoreQtyTask finishes and calls adjustOnHandQty.
        if(DoubleHelper.isNumeric(tvBeforeQty.getText().toString())) {
            double dBefore = Double.parseDouble(tvBeforeQty.getText().toString());
            dAfter =  dBefore + dAdjust;
        }
        else dAfter = null;


        tvUPC.setText(strUPC);
        // Parts are joined with spaces even when some are empty.
        tvItemDescription.setText(strItemDescription + " " + strSize + " " + strForm);
        tvBrand.setText(strBrand);
        tvAfterQty.setText(dAfter == null ?  "N/A" : DoubleHelper.formatWithOptionalDecimal(dAfter) );


        // LookupItem is dereferenced here without a null check, so callers must pass a non-null
        // lookup.
        String adjReason = LookupItem.Reason;

        // A blank stored reason means nothing was stored, so the default reason is selected.
        if (!"".equals(adjReason)) {
            // restore the stored reason, and the partner for transfers
            setAdjustmentReason(adjReason);
            if (adjReason.equals("Transferred")){
                setTransferPartner(LookupItem.PartnerName);
            }
        }
        else //when Reason is blank >> default this to DefAdjustReason
        {
            setAdjustmentReason(DefAdjustReason);

        }
        // Runs after the reason is restored, so the sign rules in setAdjustQty use that reason.
        setAdjustQty(dAdjust);

        // calculate after on hand qty. this is different than beforeqty + adjustqty is this will account for transferred qty
        adjustOnHandQty();

    }

    /**
     * Only the list entries are trimmed before comparing. With no match the selection stays
     * unchanged.
     */
    private void setTransferPartner(String Partner){
        for (int s = 0; s < mPartnerNames.size(); s++) {
            if (mPartnerNames.get(s).trim().equals(Partner)) {
                spTransfer.setSelection(s);
                break;
            }
        }
    }

    /**
     * Sets SelectedReason directly so the setAdjustQty call that follows sees it without waiting
     * for the spinner listener. An unknown reason changes nothing.
     */
    private void setAdjustmentReason(String Reason) {

        for (int s = 0; s < mAdjustments.length; s++) {
            if (mAdjustments[s].trim().equals(Reason)) {
                spAdjustmentReason.setSelection(s);
                this.SelectedReason = Reason;
                return;
            }
        }
    }

    /**
     * After = before + AdjustQty. Example: 10 and -3 give 7, and 2 and -5 give -3, shown in red.
     * When the before text is not numeric, tvAfterQty is left as it is.
     */
    private void adjustOnHandQty() {
        Double dBefore, dAfter;
        if(DoubleHelper.isNumeric(tvBeforeQty.getText().toString())) {
            dBefore = Double.parseDouble(tvBeforeQty.getText().toString());
            dAfter = dBefore + AdjustQty;
        }
        else{
            dBefore = null;
            dAfter = null;
        }


        if (dBefore != null && dAfter!= null) {
            // A transfer that would raise the on-hand quantity shows the before value and resets
            // the change through setAdjustQty(0).
            if (SelectedReason.equals("Transferred") && dAfter != null && dBefore != null && dAfter > dBefore){
                this.tvAfterQty.setText(DoubleHelper.formatWithOptionalDecimal(dBefore));
                this.setAdjustQty(0.00);
            }
            else{
                this.tvAfterQty.setText(DoubleHelper.formatWithOptionalDecimal(dAfter));
            }

            this.tvAfterQty.setTextColor(dAfter < 0.00 ? getResources().getColor(R.color.red) : getResources().getColor(R.color.primary_text));


        }
    }


    /**
     * Writes the shown item's UPC, quantity, reason and partner ID through
     * InventoryAdjustmentData.UpdateItem. Nothing is written when the UPC is empty, or when a
     * transfer with partners available resolves to no partner ID. For other reasons the partner ID
     * is empty.
     */
    public void savePreviousItem() {

        String strUPC = tvUPC.getText().toString();
        if (strUPC.isEmpty()) return;

        String partnerID = "";

        int nAssociatedPartners = AssociatedPartnersData.getAssociatedPartnersCount();

        double adjustedQty = AdjustQty;

        if (SelectedReason.equals("Transferred") && nAssociatedPartners != 0) {
            // The partner name comes from the selected row's text view.
            View selectedView = this.spTransfer.getSelectedView();
            TextView tvSpinnerData = (TextView) selectedView.findViewById(R.id.tvSpinnerData);
            String partnerName = tvSpinnerData.getText().toString();
            partnerID = AssociatedPartnersData.getAssociatedPartnerID(partnerName);

            if (partnerID == null || partnerID.isEmpty()) {
                // don't update this item
                return;
            }
        }

        InventoryAdjustmentData.UpdateItem(strUPC, adjustedQty, SelectedReason, partnerID);

    }

    /**
     * Clearing tvUPC makes the next scan do a fresh lookup and makes savePreviousItem skip.
     */
    protected void showReadyToScan() {
        layReadyMsg.setVisibility(View.VISIBLE);
        tvReadySubMsg.setText(mInventoryGroup);
        rlInventoryAdjustmentDetails.setVisibility(View.GONE);
        rlOnHandQty.setVisibility(View.GONE);
        tvUPC.setText("");
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saving on pause keeps the pending adjustment when the screen is left, for example for
        // the add-item screen.
        if (tvUPC.getText() != "")
            this.savePreviousItem();
    }

    @Override
    protected void onScan(final String barcode) {
        // getScannedItem reads and writes views and starts AsyncTasks, so the barcode is handed to
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InventoryAdjustmentItemActivity.this.getScannedItem(barcode);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Lets the menu show icons next to overflow entries.
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.inventory_adjustment_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // ignore clicks for X milliseconds
        if (SystemClock.elapsedRealtime() - mLastClickTime < CLICK_TIME_INTERVAL){
            return true;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        switch (id) {
            case R.id.menu_delete:
                // Delete works only while an item is shown.
                if (!layReadyMsg.isShown()) {
                    this.deleteItem();
                }
                return true;
            case R.id.menu_search:
                this.showUPCSearchDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Asks for confirmation. On confirm it deletes the stored record for the shown UPC and returns
     * to the ready state, which clears tvUPC so onPause does not save it again.
     */
    protected void deleteItem(){
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setDialogStyle("danger");
        dialog.setMainMsg("Remove Item?");
        dialog.setSubMsg("Are you sure you want to remove this item?");
        dialog.setIcon(R.drawable.ic_delete_white_48dp);
        dialog.setPositiveButton("Remove Item", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InventoryAdjustmentData id = new InventoryAdjustmentData();
                id.DeleteItem(tvUPC.getText().toString());
                dialog.dismiss();
                showReadyToScan();
            }
        });
        dialog.setNegativeButton("Cancel", new View.OnClickListener(){
            @Override
            public void onClick(View view){
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reason rows. getItem and getItemId return placeholders, so the selected text is read from
     * the row view. Each call to getView inflates a new row.
     */
    class InventoryAdjustmentSpinnerAdapter extends BaseAdapter {

        Context mContext;
        String[] mAdjustments;
        LayoutInflater inflater;

        public InventoryAdjustmentSpinnerAdapter(Context Context, String[] Adjustments) {
            this.mContext   = Context;
            this.mAdjustments = Adjustments;
            this.inflater   = LayoutInflater.from(Context);
        }

        @Override
        public int getCount() {
            return mAdjustments.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewgroup) {
            convertView = inflater.inflate(R.layout.activity_custom_spinner_inventory_adjustment, null);
            TextView subSpinnerData = (TextView) convertView.findViewById(R.id.tvSpinnerData);
            subSpinnerData.setText(mAdjustments[i]);
            return convertView;
        }
    }

    /**
     * Partner rows, built the same way as the reason rows. The selected name is read from the row
     * view in savePreviousItem.
     */
    class TransferSpinnerAdapter extends BaseAdapter{

        Context mContext;
        ArrayList<String> mAssociatedPartners;
        LayoutInflater inflater;

        public TransferSpinnerAdapter(Context Context, ArrayList<String> AssociatedPartners) {
            this.mContext   = Context;
            this.mAssociatedPartners = AssociatedPartners;
            this.inflater   = LayoutInflater.from(Context);
        }

        @Override
        public int getCount() {
            return mAssociatedPartners.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewgroup) {
            convertView = inflater.inflate(R.layout.activity_custom_spinner_inventory_adjustment, null);
            TextView subSpinnerData = (TextView) convertView.findViewById(R.id.tvSpinnerData);
            subSpinnerData.setText(mAssociatedPartners.get(i) );
            return convertView;
        }
    }

    /**
     * Static with a weak reference so the pending request does not hold the activity. It hides the
     * before value behind a progress bar, fetches onHand from the server, and updates both
     * quantities when done.
     */
    private static class GetInStoreQtyTask extends AsyncTask<String, String, InStoreQty> {

        private final WeakReference<InventoryAdjustmentItemActivity> weakActivity;

        public GetInStoreQtyTask(InventoryAdjustmentItemActivity activity) {
            this.weakActivity = new WeakReference<InventoryAdjustmentItemActivity>(activity);
        }


        @Override
        protected void onPreExecute() {
            final InventoryAdjustmentItemActivity activity = weakActivity.get();

            if(activity == null || activity.isFinishing() || activity.isDestroyed()) {
                //activity no longer exists or is finishing
                return;
            }

            activity.tvBeforeQty.setText("");

            activity.tvBeforeQty.setVisibility(View.GONE);
            activity.pbBeforeQty.setVisibility(View.VISIBLE);
        }

        @Override
        protected InStoreQty doInBackground(String... strings) {
            Response response;
            InStoreQty qty = null;
            try{

                // The query uses the partner ID and item ID, with a Version header.
                Request request = new Request.Builder()
                        .url(App.getBaseURL() + "/item/instorepricing?partnerId="+ strings[0]+"&itemId=" + strings[1])
                        .addHeader("Version", "1.0")
                        .build();

                response = App.httpClient.newCall(request).execute();
                String json = response.body().string();

                // A network error, an empty body or JSON without "onHand" all end in null, which
                // shows "N/A".
                JSONObject jsn = new JSONObject(json);

                qty = new InStoreQty();
                qty.onHand = jsn.getDouble("onHand");

            } catch(Exception e) {
                e.printStackTrace();
                qty = null;
            }

            return qty;
        }



        @Override
        protected void onPostExecute(InStoreQty qty) {
            InventoryAdjustmentItemActivity activity = weakActivity.get();
            if(activity == null || activity.isFinishing() || activity.isDestroyed()) {
                //activity no longer exists or is finishing
                return;
            }
            if (qty != null) {
                activity.tvBeforeQty.setText(DoubleHelper.formatWithOptionalDecimal(qty.onHand));
                // Recomputes the after quantity now that the before value is known.
                activity.adjustOnHandQty();
            } else {
                activity.tvBeforeQty.setText("N/A");
                activity.tvAfterQty.setText("N/A");
            }

            activity.tvBeforeQty.setVisibility(View.VISIBLE);
            activity.pbBeforeQty.setVisibility(View.GONE);
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }


    }




    /**
     * An inner class, so besides the weak reference it also reaches the activity's views through
     * the enclosing instance.
     */
    private class GetItemTask extends AsyncTask<String, String, LookupItem> {
        private final WeakReference<InventoryAdjustmentItemActivity> weakActivity;
        private final String upc;
        private final boolean callAddItem;

        public GetItemTask(InventoryAdjustmentItemActivity activity, String upc, boolean callAddItem) {
            this.weakActivity = new WeakReference<InventoryAdjustmentItemActivity>(activity);
            this.upc = upc;
            this.callAddItem = callAddItem;
        }

        @Override
        protected void onPreExecute() {
            final InventoryAdjustmentItemActivity activity = weakActivity.get();
            if( activity == null || activity.isFinishing() || activity.isDestroyed())
            {
                // activity is no longer valid, don't do anything!
                return;
            }


            // Runs on the UI thread before the lookup and saves the shown item before the new one
            // replaces it.
            if (tvUPC.getText() != "") {
                activity.savePreviousItem();

            }

        }

        @Override
        protected LookupItem doInBackground(String... barcodes) {

            // Returned even after an exception, holding whatever fields were set by then.
            LookupItem LookupItem = new LookupItem();
            ItemData itemData = new ItemData(App.getContext());

            try {
                String barcode = barcodes[0];

                // scanned item could be a UPC, PLU or other barcode format which ItemID is not associated with,
                // so the stored quantity is looked up by ItemID when the item is found
                LookupItem.ScannedBarcode = barcode;

                // Stored data is keyed by ItemID when the item is found, and by the raw barcode
                // otherwise.
                LookupItem.item = itemData.getItem(barcode);
                if (LookupItem.item == null){
                    barcode = LookupItem.ScannedBarcode;
                }
                else{
                    barcode = LookupItem.item.ItemID;
                }

                LookupItem.AdjustQty = InventoryAdjustmentData.GetItemQty(barcode);
                LookupItem.Reason = InventoryAdjustmentData.GetAdjustmentReason(barcode);
                LookupItem.PartnerName = InventoryAdjustmentData.GetPartnerName(barcode);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return LookupItem;
        }

        @Override
        protected void onPostExecute(LookupItem result) {
            final InventoryAdjustmentItemActivity activity = weakActivity.get();
            if( activity == null || activity.isFinishing() || activity.isDestroyed())
            {
                //activity no longer valid, don't do anything!
                return;
            }



            // Shows the item when it is found. When callAddItem is false, as after returning from
            // the add-item screen, an unknown item is shown too. Otherwise the add-item screen
            // opens, tagged "InventoryAdjustment".
            if (result.item != null || !callAddItem) {
                InventoryAdjustmentItemActivity.this.displayScannedItem(result);
            } else // No Item Retrieved
            {
                activity.ShowAddItem(this.upc, activity, "InventoryAdjustment");
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }


    }

    /**
     * Holds the on-hand quantity parsed from the server reply.
     */
    static class InStoreQty {
        public double onHand;
    }

}
