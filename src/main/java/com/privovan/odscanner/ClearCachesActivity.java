/*
 * Lists the app's local cache tables with their record counts and lets the user select rows by
 * long-press and then clear the selected tables. onCreate starts PopulateListViewTask, which
 * counts records on a background thread and then installs a MySimpleArrayAdapter over
 * clearCacheListItem rows. Long-presses flip a row's IsSelected flag and keep selectedCount, the
 * toolbar subtitle and the delete image in step with it. Tapping the delete image runs
 * ClearSelectedTask, which walks the adapter's rows, deletes the data behind each selected row,
 * zeroes its count and reports progress against a bar sized by selectedCount. The adapter's row
 * list and selectedCount are the state that the UI handlers and both tasks share.
 */
package com.privovan.odscanner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privovan.odscanner.repositories.DataManager;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClearCachesActivity extends AppCompatActivity {

    /**
     * Number of rows whose IsSelected is true; the long-press handler adjusts it,
     * ClearSelectedTask uses it as the progress maximum, and it is recounted after clearing.
     */
    private int selectedCount = 0;
    /**
     * Set only in PopulateListViewTask.onPostExecute; the long-press handler and ClearSelectedTask
     * both reach the rows through it.
     */
    private MySimpleArrayAdapter adapter;
    /**
     * Kept so onDestroy can cancel the load.
     */
    private PopulateListViewTask populateListViewTask;
    /**
     * Replaced by the click handler once finished, so this field always names the most recent
     * clearing task for the click handler and onDestroy.
     */
    private ClearSelectedTask clearSelectedTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_caches);

        final ListView listView = findViewById(R.id.listview);
        final ImageView imgDeleteCaches = findViewById(R.id.imgDeleteCaches);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Cached Data");
        toolbar.setSubtitle(null);
        setSupportActionBar(toolbar); // set toolbar as the activity's ActionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        // The selection shown in each row comes from the item's IsSelected flag, which the adapter
        // draws, not from the ListView's checked state.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setItemsCanFocus(false);
        // populate list view
        populateListViewTask = new PopulateListViewTask(this);
        // The list stays empty until the background count finishes and onPostExecute sets the
        // adapter.
        populateListViewTask.execute();

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick (AdapterView<?> parent, View view, int position, long id) {
                clearCacheListItem obj = (clearCacheListItem) parent.getItemAtPosition(position);
              // toggle the IsSelected boolean then update the checked item(s) count
                obj.IsSelected = !obj.IsSelected;
                // The counter follows the flag. For example, selecting two rows and then
                // deselecting one leaves 1, and the subtitle reads "1 selected".
                if (obj.IsSelected) {
                    selectedCount++;
                } else {
                    selectedCount--;
                }
                // Redraws the rows so the selection image follows the flag just flipped.
                adapter.notifyDataSetChanged();
                // show the number of selected items in the toolbar's subtitle
                if (selectedCount > 0) {
                    toolbar.setSubtitle(String.valueOf(selectedCount) + " selected");
                    imgDeleteCaches.setVisibility(View.VISIBLE);
                } else {
                    toolbar.setSubtitle(null);
                    imgDeleteCaches.setVisibility(View.GONE);
                }
                return true; // long click consumed
            }
        });

        // Created up front so the click handler always has a task whose status it can check.
        clearSelectedTask = new ClearSelectedTask(this);

        imgDeleteCaches.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //noinspection StatementWithEmptyBody
                if (clearSelectedTask.getStatus() == AsyncTask.Status.FINISHED) {
                    clearSelectedTask = new ClearSelectedTask(ClearCachesActivity.this);
                }
                // A task that is still running is left alone, so extra taps while clearing do
                // nothing; a pending task is executed.
                if (clearSelectedTask.getStatus() == AsyncTask.Status.RUNNING) {
                    // do nothing because the task is already running
                } else {
                    clearSelectedTask.execute();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (populateListViewTask != null) {
            // cancel(true) also interrupts the background thread; the tasks additionally return
            // early when the activity is gone or finishing.
            populateListViewTask.cancel(true);
        }
        if (clearSelectedTask != null) {
            clearSelectedTask.cancel(true);
        }
    }

    /**
     * Counts the records in each cache table off the UI thread and hands the rows to a new
     * adapter. It holds the activity only through a WeakReference, so a pending task does not keep
     * the activity reachable.
     */
    private static class PopulateListViewTask extends AsyncTask<String, String,  ArrayList<clearCacheListItem>> {
        // Used to get a reference to the activity
        private WeakReference<ClearCachesActivity> activityReference;

        PopulateListViewTask(ClearCachesActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected  void onPreExecute() {
            ClearCachesActivity activity = activityReference.get();
            // Runs on the UI thread right after execute() in onCreate, while the activity is still
            // alive.
            ProgressBar pb = activity.findViewById(R.id.progressBar);
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<clearCacheListItem> doInBackground(String... in) {
            ClearCachesActivity activity = activityReference.get();
            // Returns no rows when the activity is already gone or closing.
            if (activity == null || activity.isFinishing()){
                return null;
            }

            try {
                // cache names and cache counts are used solely to populate a list view
                ArrayList<clearCacheListItem> cacheMetaData = new ArrayList<>();
                ItemData itemData = new ItemData(App.getContext());
                EmployeeData employeeData = new EmployeeData();
                VendorData vendorData = new VendorData(App.getContext());
                VendorItemData vendorItemData = new VendorItemData(App.getContext());
                VendorItemDealData vendorItemDealData = new VendorItemDealData(App.getContext());
                // Each row pairs a display name with the TableName key that ClearSelectedTask's
                // switch matches on, so any new row needs a matching case there. The order of
                // these adds is the order shown in the list.
                cacheMetaData.add(new clearCacheListItem("Items","Item", itemData.getItemsCount()));
                cacheMetaData.add(new clearCacheListItem("Item Discounts","ItemDiscount", itemData.getItemDiscountsCount()));
                cacheMetaData.add(new clearCacheListItem("Vendors","Vendor", vendorData.getVendorsCount()));
                cacheMetaData.add(new clearCacheListItem("Vendor Items","VendorItem", vendorItemData.getVendorItemsCount()));
                cacheMetaData.add(new clearCacheListItem("Vendor Deals","VendorItemDeal", vendorItemDealData.getVendorItemDealsCount()));
                cacheMetaData.add(new clearCacheListItem("Brand Overrides","BrandOverrides", vendorData.getBrandOverridesCount()));
                cacheMetaData.add(new clearCacheListItem("Item Overrides","ItemOverrides", vendorData.getItemOverridesCount()));
                cacheMetaData.add(new clearCacheListItem("Departments","Departments", itemData.getDepartmentsCount()));
                // The partner setting count comes from the DataManager repository rather than from
                // one of the data classes above.
                cacheMetaData.add(new clearCacheListItem("Partner Settings","PartnerSetting", DataManager.getInstance().getPartnerSettingRepository().getCount()));
                cacheMetaData.add(new clearCacheListItem("Users","User", employeeData.getUsersCount()));
                cacheMetaData.add(new clearCacheListItem("Employees","Employee", employeeData.getEmployeesCount()));
                return cacheMetaData;

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(String... progressText) {
            // do nothing - processes values passed in while the background is processing
            // publishProgress must be called for this override to fire
        }

        @Override
        protected void onPostExecute(ArrayList<clearCacheListItem> result) {
            ClearCachesActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()){
                return;
            }

            ProgressBar pb = activity.findViewById(R.id.progressBar);
            ListView listView = activity.findViewById(R.id.listview);
            // A null result becomes an empty list, so after any load that reaches this point the
            // adapter and its row list are set.
            activity.adapter = new MySimpleArrayAdapter(activity, result != null ? result : new ArrayList<clearCacheListItem>());
            listView.setAdapter(activity.adapter);
            pb.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the tables of every selected row. The number of rows cleared so far is published as
     * progress after each row.
     */
    private static class ClearSelectedTask extends AsyncTask<String, Integer,  String> {
        // Used to get a reference to the activity
        private WeakReference<ClearCachesActivity> activityReference;

        ClearSelectedTask(ClearCachesActivity context) {
            activityReference = new WeakReference<>(context);
        }

        /**
         * Sets RecordCount to 0 on every row whose TableName is one of the given names, leaving
         * IsSelected unchanged. It is used when clearing one table also empties tables that depend
         * on it. For example, clearing "Vendor" zeroes the "VendorItem" and "VendorItemDeal" rows
         * even when they are not selected.
         */
        private static void zeroCounts(List<clearCacheListItem> values, String... tableNames) {
            List<String> names = Arrays.asList(tableNames);
            for (clearCacheListItem row : values) {
                if (names.contains(row.TableName)) {
                    row.RecordCount = 0L;
                }
            }
        }

        @Override
        protected  void onPreExecute() {
            ClearCachesActivity activity = activityReference.get();
            // setup the progress bar
            final ProgressBar pb = activity.findViewById(R.id.progressBar);
            // Switches the bar to determinate mode so it can show cleared rows against the
            // selected total.
            pb.setIndeterminate(false);
            // With three rows selected, the maximum is 3 and the bar moves through the published
            // values 1, 2 and 3.
            pb.setMax(activity.selectedCount);
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... out) {
            String result = null;
            ClearCachesActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()){
                return null;
            }

            try{
                // The database is opened before the loop; only the PartnerSetting case uses it
                // directly.
                DatabaseHelper db = DatabaseHelper.getsInstance(App.getContext());
                db.getDatabase();
                // This is the same list object the adapter draws from, so changes made here appear
                // once onPostExecute calls notifyDataSetChanged.
                List<clearCacheListItem> values = activity.adapter.values;
                int cnt = values.size();
                int message = 0;
                ItemData itemData = new ItemData(App.getContext());
                VendorData vendorData = new VendorData(App.getContext());
                VendorItemData vendorItemData = new VendorItemData(App.getContext());
                VendorItemDealData vendorItemDealData = new VendorItemDealData(App.getContext());
                EmployeeData employeeData = new EmployeeData();

                // Walks every row but acts only on the selected ones, in list order.
                for(int i=0; i<cnt; i++) {
                    clearCacheListItem obj = values.get(i);
                    if(obj.IsSelected == true) {
                        // Some caches also clear the tables that depend on them: Items also clears
                        // item discounts, Vendors also clears vendor items and deals, Vendor Items
                        // also clears deals, and Employees also clears users.
                        switch (obj.TableName)
                        {
                            case "Item" :
                                itemData.deleteAllItems();
                                itemData.deleteAllItemDiscounts();
                                // Item comes before ItemDiscount in the list, so when both are
                                // selected the ItemDiscount case later deletes from a table that
                                // is already empty.
                                zeroCounts(values, "ItemDiscount");
                                break;
                            case "ItemDiscount":
                                itemData.deleteAllItemDiscounts();
                                break;
                            case "Departments":
                                itemData.deleteAllDepartments();
                                break;
                            case "PartnerSetting":
                                // Removes all PartnerSetting rows straight through the database
                                // object, since no data class is used for this table.
                                db.getDatabase().delete("PartnerSetting", null, null);
                                break;
                            case "Vendor":
                                vendorData.deleteAllVendors();
                                vendorItemData.deleteAllVendorItems();
                                vendorItemDealData.deleteAllVendorItemDeals();
                                zeroCounts(values, "VendorItem", "VendorItemDeal");
                                break;
                            case "VendorItem":
                                vendorItemData.deleteAllVendorItems();
                                vendorItemDealData.deleteAllVendorItemDeals();
                                zeroCounts(values, "VendorItemDeal");
                                break;
                            case "VendorItemDeal":
                                vendorItemDealData.deleteAllVendorItemDeals();
                                break;
                            case "BrandOverrides":
                                vendorData.deleteAllBrandOverrides();
                                break;
                            case "ItemOverrides":
                                vendorData.deleteAllItemOverrides();
                                break;
                            case "User":
                                employeeData.deleteAllUsers();
                                break;
                            case "Employee":
                                employeeData.deleteAllEmployees();
                                employeeData.deleteAllUsers();
                                zeroCounts(values, "User");
                                break;
                        }
                        // Clearing the flag here means the recount in onPostExecute only counts
                        // rows that were never reached.
                        obj.IsSelected = false;
                        obj.RecordCount = 0L;
                        values.set(i, obj);
                        // The progress value is a running count of cleared rows.
                        message++;
                        // Sends the running count to onProgressUpdate on the UI thread.
                        publishProgress(message);
                    }
                }
                activity.adapter.values = values;
            } catch (Exception ex){
                ex.printStackTrace();
            }

            // Always null; onPostExecute does not use the result.
            return result;
        }

        @Override
        protected void onProgressUpdate(final Integer... message) {
            ClearCachesActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()){
                return;
            }
            final ProgressBar pb = activity.findViewById(R.id.progressBar);
            final ImageView imgDeleteCaches = activity.findViewById(R.id.imgDeleteCaches);
            Toolbar toolbar = activity.findViewById(R.id.toolbar);
            // Every update hides the subtitle and the delete image, so they disappear once the
            // first row is cleared.
            toolbar.setSubtitle(null);
            imgDeleteCaches.setVisibility(View.GONE);
            // message[0] is the number of rows cleared so far, measured against the maximum set in
            // onPreExecute.
            pb.setProgress(message[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            ClearCachesActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()){
                return;
            }
            ProgressBar pb = activity.findViewById(R.id.progressBar);
            pb.setVisibility(View.GONE);
            // rows that were not cleared keep their selection
            activity.selectedCount = 0;
            for (clearCacheListItem obj : activity.adapter.values) {
                if (obj.IsSelected) {
                    activity.selectedCount++;
                }
            }
            // refresh the list view
            activity.adapter.notifyDataSetChanged();
        }

    }

    /**
     * Draws each clearCacheListItem as a row with its name, its formatted count and a selection
     * image.
     */
    private static class MySimpleArrayAdapter extends ArrayAdapter<clearCacheListItem> {
        private final Context context;
        /**
         * Kept as the same list passed to the super constructor, so the tasks can read and change
         * the rows in place.
         */
        private List<clearCacheListItem> values;

        MySimpleArrayAdapter(Context context, List<clearCacheListItem> arrayData) {
            super(context, R.layout.custom_list_clear_cache, arrayData);
            this.context = context;
            this.values = arrayData;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Formats the count with grouping, for example 1234567 shows as 1,234,567 when the
            // locale's grouping separator is a comma.
            DecimalFormat myFormatter = new DecimalFormat("#,###,###");
            // A new row view is inflated on every call and convertView is ignored.
            @SuppressLint("ViewHolder") View rowView = inflater.inflate(R.layout.custom_list_clear_cache, parent, false);
            TextView cacheName = rowView.findViewById(R.id.cacheName);
            TextView recordCount = rowView.findViewById(R.id.recordCount);
            ImageView imgSelected = rowView.findViewById(R.id.imgSelected);
            clearCacheListItem obj = values.get(position);
            if (obj != null) {
                cacheName.setText(obj.CacheName);
                recordCount.setText(myFormatter.format(obj.RecordCount));
                if (obj.IsSelected) {
                    imgSelected.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the image's space reserved in the row, unlike GONE.
                    imgSelected.setVisibility(View.INVISIBLE);
                }
            }
            return rowView;
        }
    }

    @SuppressWarnings("ALL")
    private static class clearCacheListItem {
        String CacheName;
        String TableName;
        Long RecordCount;
        boolean IsSelected;

        clearCacheListItem(String name, String tableName, Long recCount) {
            // New rows always start unselected.
            IsSelected = false;
            CacheName = name;
            TableName = tableName;
            RecordCount = recCount;
        }
    }
}
