/*
 * An activity that counts scanned items per inventory location (group) and shows the current
 * item's details with an editable quantity. Each barcode arrives through onScan. The count shown
 * for the previous item is saved first, and then getScannedItem runs on the UI thread. A repeat of
 * the displayed barcode just adds one; a new barcode starts GetItemTask, which reads the item and
 * its stored count in the background and then either opens the add-item prompt or calls
 * displayScannedItem. m_Group and the UPC text on screen together form the key under which counts
 * are read and saved, so the count is stored before either one changes.
 */
package com.privovan.odscanner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;

import com.privovan.odscanner.activities.ScanActivity;
import com.privovan.odscanner.interfaces.AddItemFinishedListener;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Overrides ScanActivity's onScan and onAddItemFinish hooks to feed barcodes into the lookup and
 * display flow.
 */
public class ScannedInventoryItemActivity extends ScanActivity {

    //region Global Variables
    private String m_Group = "";
    /**
     * Holds the list choice in the location dialog until OK copies it into m_Group. The "None"
     * entry is stored as an empty string, and m_Group is empty in the same way until a location is
     * chosen.
     */
    private String m_SelectedGroup = "";
    private IntentFilter filter;
    /**
     * SystemClock.elapsedRealtime of the last menu click that was accepted, used by
     * onOptionsItemSelected to drop repeats.
     */
    private long mLastClickTime = 0;
    /**
     * Quantity shown when a newly displayed item has no stored count.
     */
    private Integer DefItemQty = 1;

    private TextView tvUPC;
    /**
     * The editable quantity field. Its text is parsed as an integer wherever a count is needed,
     * and blank text is treated as zero in those places.
     */
    private TextView etItemQty;
    private TextView tvItemDescription;
    private LinearLayout layDecreaseQty;
    private LinearLayout layIncreaseQty;
    private TextView tvInventoryLocation;
    private TextView tvInventoryLocationLabel;
    private TextView tvBrand;
    private LinearLayout layReadyMsg;
    private LinearLayout layItemQty;
    private LinearLayout layItemDetails;
    private LinearLayout layLocation;
    private TextView tvReadySubMsg;

    private Device mDevice;
    //endregion

    private AddItemFinishedListener addItemFinishedListener;


    /**
     * Binds the views, starts in the ready-to-scan state and wires up the quantity field and the
     * plus and minus buttons.
     */
    @SuppressLint({"ClickableViewAccessibility", "CustomViewStyleable"})
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanned_inventory_item);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //region Instantiate Controls
        mDevice = new Device();

        etItemQty = findViewById(R.id.etItemQty);
        tvUPC = findViewById(R.id.tvUPC);
        tvItemDescription = findViewById(R.id.tvItemDescription);
        layDecreaseQty = findViewById(R.id.layDecreaseQty);
        layIncreaseQty = findViewById(R.id.layIncreaseQty);
        tvInventoryLocation  = findViewById(R.id.tvInventoryLocation);
        tvInventoryLocationLabel  = findViewById(R.id.tvInventoryLocationLabel);
        tvBrand = findViewById(R.id.tvBrand);

        layReadyMsg = findViewById(R.id.layReadyMsg);
        layItemQty = findViewById(R.id.layItemQty);
        layItemDetails = findViewById(R.id.layItemDetails);
        layLocation = findViewById(R.id.layLocation);
        tvReadySubMsg = findViewById(R.id.tvReadySubMsg);
        //endregion

        // Set Default Screen Display
        showReadyToScan();

        // Select all qty on focus...
        etItemQty.setSelectAllOnFocus(true);

        // Disable Long Click Cut/Copy/Paste functions that do not make sense...
        etItemQty.setLongClickable(false);
        // Returning false from onCreateActionMode stops the selection action mode from starting.
        // Together with setLongClickable(false), this means the cut/copy/paste bar never appears
        // on the quantity field.
        etItemQty.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
            public void onDestroyActionMode(ActionMode mode) {
            }
        });

        // hide keyboard when focus is lost
        etItemQty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
            // When focus leaves the field, the keyboard is hidden and a blank field is set to "0",
            // so the field never stays empty after editing.
            if (!hasFocus) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // hide

                if (etItemQty.getText().toString().isEmpty()) {
                    etItemQty.setText("0");
                }
            }}
        });

        etItemQty.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter hides the keyboard and drops focus. setFocusable(false) clears focus, and
                // setFocusableInTouchMode(true) makes the field tappable again. Returning true
                // consumes the key so the field gets no newline.
                if(keyCode == KeyEvent.KEYCODE_ENTER){
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // hide

                        etItemQty.setFocusable(false);
                        etItemQty.setFocusableInTouchMode(true);
                    return true;
                }
                return false;
            }
        });

        layIncreaseQty.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // loose focus from etItemQty
                if (etItemQty.hasFocus()) {
                    // Focus is dropped before the text changes, so the focus listener's
                    // blank-to-"0" rule runs before the count is read.
                    etItemQty.setFocusable(false);
                    etItemQty.setFocusableInTouchMode(true);
                }

                // A blank field counts as 0, so tapping plus on an empty field shows 1, and "4"
                // becomes 5.
                Integer qty = 0;
                String sQty = etItemQty.getText().toString();
                if (sQty != null && sQty.trim().length() > 0){
                    qty = Integer.parseInt(sQty);
                }

                qty ++;
                etItemQty.setText(qty.toString());
            }
        });

        layDecreaseQty.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // loose focus from etItemQty
                if (etItemQty.hasFocus()) {
                    etItemQty.setFocusable(false);
                    etItemQty.setFocusableInTouchMode(true);
                }

                Integer qty = 0;
                String sQty = etItemQty.getText().toString();
                if (sQty != null && sQty.trim().length() > 0){
                    qty = Integer.parseInt(sQty);
                }

                // The count never goes below zero: "0" stays 0 and "3" becomes 2.
                if (qty >= 1) {
                    qty--;
                }
                etItemQty.setText(qty.toString());
            }
        });
    }

    // Scan the specified barcode
    // showAddItemChk is set to True to prompt to add it to the catalog if the item is not assigned in the local database
    public void getScannedItem(String barcode, boolean showAddItemChk){
        // A barcode that differs from the displayed UPC starts a background lookup. The same
        // barcode only adds one locally, so "3" becomes 4 with no lookup. Because a known item
        // displays its ItemID, a rescan whose barcode differs from that ID still goes through the
        // lookup, and displayScannedItem adds the one there.
        String upcText = tvUPC.getText().toString();
        String sQty = etItemQty.getText().toString();

        // no need to do additional lookups...
        if( barcode.isEmpty() || barcode.equals("null")) {
            // An empty barcode or the literal text "null" is ignored, and the display stays as it
            // is.
            return;
        }

        if (!upcText.equals(barcode)) {
            new GetItemTask(this, barcode, showAddItemChk).execute(barcode);
        } else {
            // Blank text counts as 0, so a repeat scan on an empty field shows 1.
            Integer qty = (sQty.trim().isEmpty() ? 0 : Integer.valueOf(sQty.trim())) + 1;
            etItemQty.setText(qty.toString());
        }
    }

    @Override
    protected void onAddItemFinish(String barcode) {
        // Re-runs the lookup with the prompt turned off, so an item still missing from the local
        // data is shown as "Unknown Item" instead of opening the add-item prompt again.
        getScannedItem(barcode, false);
    }

    /**
     * Called from GetItemTask.onPostExecute on the UI thread. It switches from the ready message
     * to the detail panels and fills them from the lookup result.
     */
    private void displayScannedItem(LookupItem lookupItem) {
        String devicePartnerId;

        if(lookupItem != null) {
            if (lookupItem.item != null) {
                devicePartnerId = mDevice.getPartnerID().toString();
                String item_id = lookupItem.item.ItemID;
            }
        }

        String upcText = tvUPC.getText().toString();
        Integer qty = 0;
        String upcRes = "";
        String itemBrandRes = "";
        String itemDescRes = "";
        String itemSizeRes = "";
        String itemFormRes = "";
        String item_id="";

        layReadyMsg.setVisibility(View.GONE);
        layItemDetails.setVisibility(View.VISIBLE);
        layItemQty.setVisibility(View.VISIBLE);
        layLocation.setVisibility(View.VISIBLE);

        // Clearing focus takes the quantity field out of editing before its text is replaced.
        etItemQty.clearFocus();

        if (lookupItem != null) {
            // Starts from the count already stored for this item in the current group.
            qty = lookupItem.ItemQty;
            if (lookupItem.item != null){
                itemBrandRes = lookupItem.item.Brand;
                itemDescRes = lookupItem.item.ItemDescription;
                itemSizeRes = lookupItem.item.ItemSize;
                itemFormRes = lookupItem.item.Form;
                item_id = lookupItem.item.ItemID;

                // Replace null (string) with "" ...
                if ( itemBrandRes.equals("null")) {itemBrandRes="";}
                // The literal text "null" in an item field is shown as blank.
                if ( itemDescRes.equals("null")) {itemDescRes="";}
                if ( itemSizeRes.equals("null")) {itemSizeRes="";}
                if ( itemFormRes.equals("null")) {itemFormRes="";}

                // For a known item, the UPC field shows the ItemID. That text is later the key
                // used by savePrevScannedItemQty, and it matches the key GetItemTask uses to read
                // the count.
                upcRes = item_id;

            }
            else {
                // For an item not found locally, the scanned barcode serves as both the display
                // value and the storage key.
                itemBrandRes = "";
                itemDescRes = "Unknown Item";
                itemSizeRes = "";
                itemFormRes = "";
                item_id = lookupItem.ScannedBarcode;

                upcRes = lookupItem.ScannedBarcode;
            }

            // Increase qty if the displayed upc was scanned again
            if(upcText.equals(upcRes)) {
                qty = qty + 1;
            }
        }

        // When the displayed UPC and the new one differ and the count is 0, DefItemQty is shown
        // instead, so a first scan shows 1.
        if(upcText != upcRes && qty == 0){
            qty = DefItemQty;
        }

        // show item details
        tvUPC.setText(upcRes);
        tvItemDescription.setText(itemDescRes + " " + itemSizeRes + " " + itemFormRes);
        tvBrand.setText(itemBrandRes);

        // An empty group is shown as "None", the same label the location dialog uses for no
        // location.
        if (m_Group.isEmpty()) {
        tvInventoryLocation.setText("None");
        } else {
        tvInventoryLocation.setText(m_Group);
        }

        etItemQty.setText(qty.toString());
    }

    /**
     * Stores the on-screen count under the current group and the displayed UPC. onScan,
     * showInventoryLocationDialog and onPause call it before the display or the group can change.
     */
    public void savePrevScannedItemQty() {
        ScannedInventoryData data = new ScannedInventoryData();

        Integer qty;
        String upcText = tvUPC.getText().toString();
        String sQty = etItemQty.getText().toString();

        // Nothing is saved while no item is displayed: showReadyToScan leaves the UPC empty, and
        // "[UPC]" is the placeholder text.
        if ((upcText.trim().equals("")) ||  upcText.equals("[UPC]")) { return; }

        // A blank quantity is saved as 0.
        if (sQty.trim().isEmpty()) {sQty = "0";}
        qty = Integer.parseInt(sQty);

        // retain qty of previous product
        data.SetScannedItemQty(m_Group, "", upcText, qty);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Fills a blank field with "0" before the count is saved.
        if (etItemQty.getText().toString().isEmpty()) {
            etItemQty.setText("0");
        }
        savePrevScannedItemQty();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected void onScan(String barcode)
    {
        // Saving first means the lookup for a rescan of the same item reads the latest count.
        savePrevScannedItemQty();

        // getScannedItem reads and writes views and starts an AsyncTask, which must happen on the
        // UI thread, so the work is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getScannedItem(barcode, true);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Makes menu item icons visible in the overflow menu as well.
        if (menu instanceof MenuBuilder){
            MenuBuilder m = (MenuBuilder) menu;
            //noinspection RestrictedApi
            m.setOptionalIconsVisible(true);
        }
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.order_item_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // ignore repeated clicks within one second
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000){ return true;}
        mLastClickTime = SystemClock.elapsedRealtime();
        switch(item.getItemId())
        {
            case R.id.menu_search:
                showUPCSearchDialog();
                return true;
            case R.id.menu_group:
                showInventoryLocationDialog();
                return true;
            case R.id.menu_cancel:
                deleteItemFromInventory();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clearing the UPC text means the next scan is always treated as a new item, and
     * savePrevScannedItemQty skips saving until an item is displayed again. The sub-message shows
     * the active group.
     */
    protected void showReadyToScan() {
        layReadyMsg.setVisibility(View.VISIBLE);
        tvReadySubMsg.setText(m_Group);
        layItemDetails.setVisibility(View.GONE);
        layItemQty.setVisibility(View.GONE);
        layLocation.setVisibility(View.GONE);
        tvUPC.setText("");
    }

    // Show popup for choosing or entering the inventory location
    protected void showInventoryLocationDialog() {
        ScannedInventoryData data = new ScannedInventoryData();
        // The count is saved under the old group before the dialog can change m_Group.
        savePrevScannedItemQty();

        LayoutInflater inflater = LayoutInflater.from(this);
        final View promptDialogView = inflater.inflate(R.layout.popup_change_inventory_locations, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.AlertDialog));
        builder.setView(promptDialogView);

        final EditText etNewGroupName = (EditText) promptDialogView.findViewById(R.id.etNewGroupName);
        final ListView list = (ListView) promptDialogView.findViewById(R.id.lvGroups);

        // "None" is added to the end of the stored locations and maps back to an empty group when
        // chosen.
        List<String> groups = data.getInventoryLocations();

        // add end option
        groups.add("None");

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, android.R.id.text1, groups) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                return textView;
            }
        };

        list.setAdapter(arrayAdapter);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedFromList = (String) (list.getItemAtPosition(position));
                if (selectedFromList.equals("None")) {selectedFromList="";}

                // m_SelectedGroup is not reset when the dialog opens, so pressing OK without
                // tapping a row reuses the last list choice.
                m_SelectedGroup = selectedFromList;
            }
        });

        builder.setCancelable(true)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                String newGroupName = etNewGroupName.getText().toString();

                                // A typed name takes priority over the list choice.
                                if ( ! newGroupName.isEmpty() ) {
                                    m_Group = newGroupName;
                                } else {
                                    m_Group = m_SelectedGroup;
                                }
                                // Returning to the ready state hides the previous item so that
                                // counting starts fresh under the new group.
                                showReadyToScan();
                                dialog.cancel();
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        builder.setView(promptDialogView);
        AlertDialog alertDialog = builder.create();
        // Drops the dialog title bar. This is requested before show().
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // show it
        alertDialog.show();
    }

    /**
     * Deletes the displayed UPC from the current group, then returns to the ready state.
     */
    protected void deleteItemFromInventory() {
        ScannedInventoryData data = new ScannedInventoryData();

        // delete items from inventory
        data.deleteInventoryItem(tvUPC.getText().toString(), m_Group);
        showReadyToScan();
    }

    //region ASync Methods
    static class LookupItem {
        public String ScannedBarcode;
        public Item item;
        public Integer ItemQty;
        public List<VendorItemData.vendorsForItemResults> VendorItems;
    }

    /**
     * Holds the activity weakly, so a pending lookup does not keep a closed screen in memory.
     * callAddItem decides whether an unknown item opens the add-item prompt.
     */
    private static class GetItemTask extends AsyncTask<String, String, LookupItem> {
        private final WeakReference<ScannedInventoryItemActivity> weakActivity;
        private final String upc;
        private final boolean callAddItem;

        public GetItemTask(ScannedInventoryItemActivity context, String upc, boolean callAddItem) {
            this.weakActivity = new WeakReference<>(context);
            this.upc = upc;
            this.callAddItem = callAddItem;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected LookupItem doInBackground(String... strings) {
            LookupItem result = new LookupItem();
            ScannedInventoryItemActivity activity = weakActivity.get();
            ItemData itemData = new ItemData(activity);
            ScannedInventoryData data = new ScannedInventoryData();

            try {
                // strings[0] is the barcode passed to execute, the same value as upc.
                result.ScannedBarcode = strings[0];

                result.item = itemData.getItem(result.ScannedBarcode);

                // get qty for this item
                String item_id = result.ScannedBarcode;
                // The count is read under the ItemID for known items and under the barcode
                // otherwise, matching the key displayScannedItem puts on screen.
                if (result.item != null) {
                    item_id = result.item.ItemID;
                }

                // If any lookup throws, no result is returned and the scan is ignored.
                result.ItemQty = data.GetScannedItemQty(activity.m_Group, item_id);
            } catch (Exception ex) {
                // Any failure returns null, which onPostExecute treats as nothing to show.
                ex.printStackTrace();
                return null;
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(String... text) {
        }

        @Override
        protected void onPostExecute(final LookupItem lookupItem) {
            ScannedInventoryItemActivity activity = weakActivity.get();
            // The result is dropped if the screen is gone or closing, or if the lookup failed.
            if (activity == null || activity.isFinishing() || activity.isDestroyed() || lookupItem == null) { return; }

            // An unknown item with the prompt enabled opens the add-item flow tagged
            // "ScannedInventory". onAddItemFinish then re-runs the lookup with the prompt off, so
            // the item is displayed the second time.
            if (lookupItem.item == null && callAddItem) {
                activity.ShowAddItem(upc, activity, "ScannedInventory");
            } else {
                activity.displayScannedItem(lookupItem);
            }
        }
    }
    //endregion

}
