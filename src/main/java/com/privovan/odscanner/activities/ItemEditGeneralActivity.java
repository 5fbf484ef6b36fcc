/*
 * Loads one inventory item by the "barcode" intent extra and lets the user edit its general
 * fields: UPCs, brand, description, size, form and department. onCreate calls loadData, which
 * starts GetItemTask to build the item off the UI thread. That task's onPostExecute fills the
 * fields and starts LoadDepartmentsTask to fill the department spinner. Text watchers and the
 * spinner listener write each edit into the shared lookupItem and color changed fields. Up
 * navigation checks the description and UPC uniqueness before finishing, and onPause hands pending
 * changes to SaveChangesTask, which closes the screen once a save succeeds.
 */
package com.privovan.odscanner.activities;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privovan.odscanner.App;
import com.privovan.odscanner.DatabaseHelper;
import com.privovan.odscanner.Item;
import com.privovan.odscanner.R;
import com.privovan.odscanner.data.ItemFieldUpdateData;
import com.privovan.odscanner.helpers.StringHelper;
import com.privovan.odscanner.models.InventoryItem;
import com.privovan.odscanner.models.ItemFieldUpdateRecord;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ItemEditGeneralActivity extends AppCompatActivity {
    String barcode;
    Spinner spDepartments;
    EditText etUPC1, etUPC2, etUPC3, etBrand, etDescription, etSize, etForm;
    /**
     * Spinner entries in display order, so a spinner position indexes straight into this list;
     * assigned by LoadDepartmentsTask before the adapter is set.
     */
    ArrayList<String> deptsList;

    /**
     * Null until GetItemTask delivers a result; the listeners, saveChanges and up navigation all
     * read the item held here.
     */
    private LookupItem lookupItem;
    RelativeLayout rlMain;


    /**
     * Cleared while the message panel is shown and set once an item is displayed.
     */
    boolean showShelfTagMenuItem = false;
    TextView tvShowMsgMain, tvShowMsgSub, tvItemID;
    LinearLayout llShowMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_edit_general);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        llShowMsg = findViewById(R.id.llShowMsg);
        tvShowMsgMain = findViewById(R.id.tvShowMsgMain);
        tvShowMsgSub = findViewById(R.id.tvShowMsgSub);

        rlMain = findViewById(R.id.rlMain);

        tvItemID = findViewById(R.id.tvItemID);
        etUPC1 = findViewById(R.id.etUPC1);
        etUPC2 = findViewById(R.id.etUPC2);
        etUPC3 = findViewById(R.id.etUPC3);
        etBrand = findViewById(R.id.etBrand);
        etDescription = findViewById(R.id.etDescription);
        spDepartments = findViewById(R.id.spDepartments);
        etSize = findViewById(R.id.etSize);
        etForm = findViewById(R.id.etForm);

        // May be absent; loadData shows a message instead of querying in that case.
        barcode = getIntent().getStringExtra("barcode");

        // The task's onPostExecute is posted to the UI thread, so it runs only after onCreate
        // returns, by which time all listeners below are attached.
        loadData(barcode);

        // Each watcher passes the new text to the matching field object, then colors the box from
        // that field's isDirty(), restoring the original color when it reports false.
        etUPC1.addTextChangedListener(new CustomTextWatcher(etUPC1) {
            @Override
            public void afterTextChanged(Editable s) {
                lookupItem.item.upc1.setUpdatedValue(s.toString());
                setIsDirty(lookupItem.item.upc1.isDirty());
            }
        });

        etUPC2.addTextChangedListener(new CustomTextWatcher(etUPC2) {
            @Override
            public void afterTextChanged(Editable s) {
                lookupItem.item.upc2.setUpdatedValue(s.toString());
                setIsDirty(lookupItem.item.upc2.isDirty());
            }
        });

        etUPC3.addTextChangedListener(new CustomTextWatcher(etUPC3) {
            @Override
            public void afterTextChanged(Editable s) {
                lookupItem.item.upc3.setUpdatedValue(s.toString());
                setIsDirty(lookupItem.item.upc3.isDirty());
            }
        });


        etBrand.addTextChangedListener(new CustomTextWatcher(etBrand) {
            @Override
            public void afterTextChanged(Editable s) {
                lookupItem.item.brand.setUpdatedValue(s.toString());
                setIsDirty(lookupItem.item.brand.isDirty());
            }
        });


        etDescription.addTextChangedListener(new CustomTextWatcher(etDescription) {
            @Override
            public void afterTextChanged(Editable s) {
                lookupItem.item.itemDescription.setUpdatedValue(s.toString());
                // Only a changed description is copied into itemName. Above 40 characters the name
                // keeps the first 39: a 45-character description gives a 39-character name, while
                // a 40-character one is copied whole.
                if (s.toString().length() > 40 && lookupItem.item.itemDescription.isDirty()) {
                    lookupItem.item.itemName.setUpdatedValue(s.toString().substring(0, 39));
                } else if (lookupItem.item.itemDescription.isDirty()) {
                    lookupItem.item.itemName.setUpdatedValue(s.toString());
                }
                setIsDirty(lookupItem.item.itemDescription.isDirty());
            }
        });

        etSize.addTextChangedListener(new CustomTextWatcher(etSize) {
            @Override
            public void afterTextChanged(Editable s) {
                lookupItem.item.itemSize.setUpdatedValue(s.toString());
                setIsDirty(lookupItem.item.itemSize.isDirty());
            }
        });

        etForm.addTextChangedListener(new CustomTextWatcher(etForm) {
            @Override
            public void afterTextChanged(Editable s) {
                lookupItem.item.form.setUpdatedValue(s.toString());
                setIsDirty(lookupItem.item.form.isDirty());
            }
        });


        spDepartments.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the blank entry added by LoadDepartmentsTask, so choosing it sets
                // an empty department code.
                lookupItem.item.departmentCode.setUpdatedValue(deptsList.get(position));
                // The changed color is applied but never reset here, even if the user picks the
                // original department again.
                if (lookupItem.item.departmentCode.isDirty()) {
                    ((TextView)view).setTextColor(getResources().getColor(R.color.textChanged, null));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    @Override
    public boolean dispatchTouchEvent( MotionEvent event ) {
        // Hide keyboard if screen is tapped
        if ( getCurrentFocus() != null ) {
            InputMethodManager imm = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE );
            imm.hideSoftInputFromWindow( getCurrentFocus().getWindowToken(), 0 );
        }
        return super.dispatchTouchEvent( event );
    }


    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch ( item.getItemId() ) {
            // Up navigation only leaves when the item passes validation; returning false keeps the
            // screen and its edits open.
            case android.R.id.home:
                // Nothing was loaded, so there is nothing to validate
                if (lookupItem == null || lookupItem.item == null) {
                    this.finish();
                    return true;
                }
                // An empty description blocks leaving and flags the description box.
                if (lookupItem.item.itemDescription.value().isEmpty()) {
                    etDescription.setError("Description is required");
                    return false;
                }
                // Each UPC is checked in turn with the item's own id; the first conflict flags
                // that box, shows the dialog and stops the remaining checks.
                Item dupePLU = lookupItem.item.CheckDuplicateUpc(lookupItem.item.upc1.value(), lookupItem.item.itemId.value());
                if (dupePLU != null) {
                    etUPC1.setError("UPC must be unique");
                    ShowUpcValidationError(dupePLU, lookupItem.item.upc1.value());
                    return false;
                }
                dupePLU = lookupItem.item.CheckDuplicateUpc(lookupItem.item.upc2.value(), lookupItem.item.itemId.value());
                if (dupePLU != null) {
                    etUPC2.setError("UPC must be unique");
                    ShowUpcValidationError(dupePLU, lookupItem.item.upc2.value());
                    return false;
                }
                dupePLU = lookupItem.item.CheckDuplicateUpc(lookupItem.item.upc3.value(), lookupItem.item.itemId.value());
                if (dupePLU != null) {
                    etUPC3.setError("UPC must be unique");
                    ShowUpcValidationError(dupePLU, lookupItem.item.upc3.value());
                    return false;
                }

                // Finishing pauses the activity, and onPause is where the edits get saved.
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected( item );
        }
    }

    /**
     * Builds a dialog from dialog_upc_conflict listing the UPC and the id, description and brand
     * of the item that already holds it.
     */
    private void ShowUpcValidationError(Item dupePLU, String upc) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_upc_conflict, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialog));
        builder.setView(view);

        TextView tvSubMessage = view.findViewById(R.id.tvSubMsg);
        Button btnPositiveResponse = view.findViewById(R.id.btnPositiveResponse);

        tvSubMessage.setText("UPC " + upc + " is already used by another product:\n\nItemId: " + dupePLU.ItemID + "\nDescription: " + dupePLU.ItemDescription + "\nBrand: " + dupePLU.Brand);

        // The dialog cannot be dismissed by back or an outside tap; only its button closes it.
        builder.setCancelable(false);
        final AlertDialog dupeCardDialog = builder.create();

        btnPositiveResponse.setOnClickListener(v -> dupeCardDialog.dismiss());

        dupeCardDialog.show();
    }


    @Override
    public void onRestart() {
        super.onRestart();

        // Returning to this screen replaces it with a fresh copy of the same intent, so the item
        // is reloaded by the same barcode instead of showing stale fields.
        finish();
        startActivity(getIntent());
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Every pause tries to save, which covers both leaving through up navigation and the app
        // going to the background.
        saveChanges();
    }


    private void saveChanges() {
        // Before the lookup finishes, or when it found no item, there is nothing to save.
        if (lookupItem != null && lookupItem.item != null) {
            if (lookupItem.item.isDirty()) {
                List<ItemFieldUpdateRecord> changes = lookupItem.item.getChanges();
                if (changes.size() > 0) {
                    // The list is handed over as is; the task runs the save off the UI thread.
                    new SaveChangesTask(this, lookupItem.item.itemId.value(), changes).execute();
                }
            } else {
                // With no dirty fields, RemoveSentChanges is called on the item instead of
                // starting a save.
                lookupItem.item.RemoveSentChanges();
            }
        }
    }

    private void showReadyMsg() {
        showReadyMsg("Ready To\nScan", "");
    }

    /**
     * Shows the message panel in place of the edit form, used before an item is loaded or when
     * none could be loaded.
     */
    private void showReadyMsg(String mainMsg, String subMsg) {
        tvShowMsgMain.setText(mainMsg);
        tvShowMsgSub.setText(subMsg);

        llShowMsg.setVisibility(View.VISIBLE);
        rlMain.setVisibility(View.GONE);

        showShelfTagMenuItem = false;
    }

    /**
     * Reverses showReadyMsg, revealing the edit form once an item is available.
     */
    private void hideReadyMsg() {
        llShowMsg.setVisibility(View.GONE);
        rlMain.setVisibility(View.VISIBLE);

        showShelfTagMenuItem = true;
    }


    public void loadData(String barcode) {
        // A barcode that StringHelper.isNull rejects never reaches GetItemTask; the screen shows a
        // prompt to go back instead.
        if (!StringHelper.isNull(barcode)) {
            this.barcode = barcode;
            new GetItemTask(this, barcode).execute();
        } else {
            showReadyMsg("Unknown Item", "Please go back and try again");
        }
    }


    /**
     * Result of GetItemTask: the barcode it was asked for and the item built from it, which stays
     * null if building failed.
     */
    static class LookupItem {
        String ScannedBarcode;
        InventoryItem item;
    }


    /**
     * Holds the activity through a WeakReference so a running save does not keep a closed screen
     * in memory; each callback checks the activity is still alive before touching it.
     */
    private static class SaveChangesTask extends AsyncTask<String, String, Boolean> {
        private final WeakReference<ItemEditGeneralActivity> weakActivity;
        private final String itemId;
        private final List<ItemFieldUpdateRecord> changes;

        SaveChangesTask(ItemEditGeneralActivity activity, String itemId, List<ItemFieldUpdateRecord> changes) {
            this.weakActivity = new WeakReference<>(activity);
            this.itemId = itemId;
            this.changes = changes;
        }

        @Override
        protected void onPreExecute() {
            ItemEditGeneralActivity activity = weakActivity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                // The referenced activity is no longer valid; don't refresh.
                return;
            }

        }

        @Override
        protected Boolean doInBackground(String... strings) {
            LookupItem result = new LookupItem();
            // Failures are printed and return false, so onPostExecute keeps the screen and its
            // edits open.
            try {
                if (changes.size() > 0) {
                    ItemFieldUpdateData.saveItemChanges(itemId, 0, changes);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }


        @Override
        protected void onProgressUpdate(String... text) {

        }


        /**
         * Once a save succeeds, the screen closes itself if it is still alive. So pausing with
         * dirty fields, for instance with another app in front, ends this activity.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            ItemEditGeneralActivity activity = weakActivity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                // The referenced activity is no longer valid; don't refresh.
                return;
            }

            // A null result is handled the same as a failed save: a toast, and the screen stays
            // open.
            if (result == null || !result) {
                Toast.makeText(activity, "Unable to save changes", Toast.LENGTH_LONG).show();
                return;
            }

            activity.finish();
        }

    }


    /**
     * Builds the InventoryItem for the barcode in the background and fills the form on the UI
     * thread.
     */
    private static class GetItemTask extends AsyncTask<String, String, LookupItem> {
        private final WeakReference<ItemEditGeneralActivity> weakActivity;
        private final String barcode;

        GetItemTask(ItemEditGeneralActivity activity, String barcode) {
            this.weakActivity = new WeakReference<>(activity);
            this.barcode = barcode;
        }

        @Override
        protected void onPreExecute() {
            ItemEditGeneralActivity activity = weakActivity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                // The referenced activity is no longer valid; don't refresh.
                return;
            }

        }

        @Override
        protected LookupItem doInBackground(String... strings) {
            LookupItem result = new LookupItem();
            try {
                result.ScannedBarcode = barcode;
                // If the constructor throws, the exception is printed and item stays null, which
                // onPostExecute reports as not found.
                result.item = new InventoryItem(barcode);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }


        @Override
        protected void onProgressUpdate(String... text) {

        }


        @Override
        protected void onPostExecute(LookupItem result) {
            ItemEditGeneralActivity activity = weakActivity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                // The referenced activity is no longer valid; don't refresh.
                return;
            }

            // Stored before any setText below, because setText fires the watchers, which write
            // into lookupItem.item.
            activity.lookupItem = result;

            if (result.item != null) {
                activity.hideReadyMsg();

                InventoryItem item = result.item;

                activity.tvItemID.setText(item.itemId.value());

                activity.etUPC1.setText(item.upc1.value());
                activity.etUPC2.setText(item.upc2.value());
                activity.etUPC3.setText(item.upc3.value());

                activity.etBrand.setText(item.brand.value());
                activity.etDescription.setText(item.itemDescription.value());

                activity.etSize.setText(item.itemSize.value());
                activity.etForm.setText(item.form.value());

                // The department list loads only once an item exists, and receives its department
                // code so that code can be listed and selected.
                LoadDepartmentsTask loadTask = new LoadDepartmentsTask(activity, item.departmentCode.value());
                loadTask.execute();
            } else {
                // Reached when building the item failed; the form stays hidden.
                activity.showReadyMsg("Unable to Find Item ", "Adding Inventory Items\nComing Soon");
            }

        }

    }


    /**
     * Base watcher that remembers one EditText and its starting text color; subclasses override
     * afterTextChanged and call setIsDirty.
     */
    public static class CustomTextWatcher implements TextWatcher {
        private final EditText mEditText;
        private final int orgTextColor;

        public CustomTextWatcher(EditText e) {
            mEditText = e;
            // Captured at construction, before any text is loaded, so setIsDirty(false) returns
            // the box to the color it had in the layout.
            orgTextColor = e.getCurrentTextColor();
        }

        public void setIsDirty(boolean value) {
            if (value) {
                // Uses the application context's resources, so the watcher needs no reference to
                // an activity.
                mEditText.setTextColor(App.getContext().getResources().getColor(R.color.textChanged, null));
            } else {
                mEditText.setTextColor(orgTextColor);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
        }
    }


    private static class LoadDepartmentsTask extends AsyncTask<String, String, ArrayList<String>> {
        private final WeakReference<ItemEditGeneralActivity> weakActivity;
        private       String currentDept;

        LoadDepartmentsTask(ItemEditGeneralActivity activity, String value) {
            this.weakActivity = new WeakReference<>(activity);
            this.currentDept = value;
        }

        @Override
        protected void onPreExecute() {
            ItemEditGeneralActivity activity = weakActivity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                // The referenced activity is no longer valid; don't refresh.
                return;
            }

        }


        /**
         * Builds the spinner list from the Departments table on a background thread.
         */
        protected ArrayList<String> doInBackground( String... args ) {
            final ArrayList<String> deptsList = new ArrayList<>();
            // The blank entry compares below any non-empty string, so after sorting it stays first
            // and gives the spinner an empty choice.
            deptsList.add("");

            SQLiteDatabase db = DatabaseHelper.getsInstance().getDatabase();
            String selectQuery = "SELECT Department FROM Departments";
            Cursor cursor = db.rawQuery(selectQuery, null);
            if( cursor != null ) {
                try {
                    int deptCol = cursor.getColumnIndex("Department");
                    while( cursor.moveToNext() ) {
                        deptsList.add(cursor.getString(deptCol));
                    }

                    // The sort ignores case, so rows Dairy, bakery and Produce end up as blank,
                    // bakery, Dairy, Produce.
                    Collections.sort(deptsList,new Comparator<String>() {
                        public int compare(String o1, String o2) {
                            return o1.compareToIgnoreCase(o2);
                        }
                    });

                } finally {
                    cursor.close();
                }
            }

            // A stored department that the Departments table lacks is listed too, so that the
            // spinner can select it and the item keeps it.
            if (currentDept != null && !deptsList.contains(currentDept)) {
                // This add comes after the sort, so such a department is always the last entry.
                deptsList.add(currentDept);
            }

            return deptsList;
        }


        protected void onPostExecute( ArrayList<String> deptsList ) {
            ItemEditGeneralActivity activity = weakActivity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                // The referenced activity is no longer valid; don't refresh.
                return;
            }

            ArrayAdapter<String> deptAdapter = new ArrayAdapter<>(activity, R.layout.custom_simple_spinner_item, deptsList);

            // Assigned before setAdapter, because setting the adapter can fire onItemSelected,
            // which reads activity.deptsList.
            activity.deptsList = deptsList;
            activity.spDepartments.setAdapter(deptAdapter);
            // indexOf cannot return -1 here, since a non-null department missing from the table
            // was appended in doInBackground; with no department the spinner stays on the blank
            // entry.
            if (currentDept != null && !currentDept.isEmpty()) {
                activity.spDepartments.setSelection(deptsList.indexOf(currentDept));
            }

        }

    }

}
