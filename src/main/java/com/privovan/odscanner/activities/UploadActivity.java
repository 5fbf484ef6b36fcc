/*
 * Runs the upload screen. It reads an upload type from the launching intent and starts a
 * background task. That task builds a JSON request from local data, sends it through the shared
 * OkHttp client, turns each server reply entry into an UploadResult, removes or archives local
 * records the server confirmed, and shows the results in a fragment. UploadTask handles one
 * category. UploadItemEditTask sends item edits and then pending item discounts, and in "All" mode
 * it chains into UploadAllTask, which sends every other category in a fixed order. UploadHelper
 * holds the shared static steps: URL and verb choice, body building, reply parsing and cleanup.
 * Progress travels as progressResults objects into onProgressUpdate, which renders a percentage
 * and record counts.
 */
package com.privovan.odscanner.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.privovan.odscanner.App;
import com.privovan.odscanner.Device;
import com.privovan.odscanner.InventoryAdjustmentData;
import com.privovan.odscanner.Item;
import com.privovan.odscanner.ItemData;
import com.privovan.odscanner.ItemPack;
import com.privovan.odscanner.ItemPackData;
import com.privovan.odscanner.OrderData;
import com.privovan.odscanner.R;
import com.privovan.odscanner.ReceivingDocData;
import com.privovan.odscanner.ScannedInventoryData;
import com.privovan.odscanner.ShelfTagsData;
import com.privovan.odscanner.adapters.UploadResultsAdapter;
import com.privovan.odscanner.api.ODScannerAPI;
import com.privovan.odscanner.fragments.SingleUploadResultFragment;
import com.privovan.odscanner.fragments.UploadResultFragment;
import com.privovan.odscanner.models.InventoryItem;
import com.privovan.odscanner.models.UploadAllResult;
import com.privovan.odscanner.models.UploadResult;
import com.privovan.odscanner.models.orderListSelected;
import com.privovan.odscanner.models.scannedInventoryListSelected;
import com.privovan.odscanner.repositories.DataManager;
import com.privovan.odscanner.repositories.ItemDiscountDeleteRepository;
import com.privovan.odscanner.repositories.ItemDiscountDeleteRow;
import com.privovan.odscanner.repositories.ItemDiscountRepository;
import com.privovan.odscanner.repositories.ItemDiscountUpdateItem;
import com.privovan.odscanner.repositories.ItemDiscountUpdateRepository;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that shows upload progress and then results; the work itself runs in the nested AsyncTask
 * classes, which write back into the view fields below only from their main-thread callbacks.
 */
public class UploadActivity extends AppCompatActivity {
    /**
     * View references bound once in onCreate; every task writes progress and final state into
     * these, so they must be looked up before any task is started.
     */
    ProgressBar pbMain;
    ProgressBar pbDetailsProgress;
    TextView tvPercent;
    TextView tvMainStatus;
    TextView tvSubStatus;
    TextView tvProgressCounts;
    LinearLayout llResultsFrame;
    TextView tvLogo;
    ImageView allUploads;
    LinearLayout llStatusDetailsSection;
    LinearLayout llSubStatusSection;

    /**
     * Current upload category, used for the toolbar title and as the fallback wording in result
     * messages; set through setType, which also needs tvLogo already bound because it writes the
     * title immediately.
     */
    UploadType type;

    public UploadType getType() {
        return type;
    }

    /**
     * Writes the title before storing the type; with a null argument the getLongName call throws
     * before the field changes, and in onCreate that exception lands in the surrounding catch, so
     * no task is started.
     */
    public void setType(UploadType type) {
        tvLogo.setText(type.getLongName() + " Upload");
        this.type = type;
    }

    /**
     * Upload categories with the display names used in titles, result headers and default
     * messages, e.g. ShelfTags gives "Shelf Tags Upload" as a header and "Shelf Tags Uploaded" as
     * a fallback message.
     */
    public enum UploadType {
        InventoryAdjustment("Adjustments"),
        Order("Orders"),
        ReceivingDoc("Receiving Docs"),
        ScannedInventory("Inventory Items"),
        ShelfTags("Shelf Tags"),
        ItemEdit("Item Edits"),
        All("All Pending Uploads");
        String longName;
        UploadType(String longName) { this.longName = longName; }
        String getLongName() { return longName; }
    }

    /**
     * One progress report: step/totalSteps becomes the percentage text, and record/totalRecords
     * drives the detail bar and "record/total" counts; a totalRecords of 0 hides both detail
     * displays. Example: step 1 of 4 with record 12 of 40 shows "25%" and "12/40".
     */
    public static class progressResults {
        public Integer step;
        public Integer totalSteps;
        public Integer record;
        public Integer totalRecords;
        public String message;

        public progressResults(Integer step, Integer totalSteps, Integer record, Integer totalRecords, String message) {
            this.step = step;
            this.totalSteps = totalSteps;
            this.record = record;
            this.totalRecords = totalRecords;
            this.message = message;
        }
    }

    /**
     * Binds the views, reads the upload type from the intent extra "uploadType", and starts
     * exactly one of the three tasks depending on that type.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        try {
            tvLogo = findViewById(R.id.logo);
            pbMain = findViewById(R.id.progressBar);
            pbMain.setVisibility(View.VISIBLE);
            tvPercent = findViewById(R.id.tvPercentComplete);
            tvMainStatus = findViewById(R.id.mainStatus);
            llStatusDetailsSection = findViewById(R.id.statusDetailsSection);
            llSubStatusSection = findViewById(R.id.subStatusSection);
            tvSubStatus = findViewById(R.id.subStatus);
            pbDetailsProgress = findViewById(R.id.detailsProgress);
            tvProgressCounts = findViewById(R.id.progressCounts);
            llResultsFrame = findViewById(R.id.results_frame);
            allUploads = findViewById(R.id.all_uploads);
            // Leading space keeps the initial text aligned until the first progress report
            // replaces it with values like "25%".
            tvPercent.setText(" 0%");

            // The extra is read as a Serializable and cast, so the caller must put an UploadType
            // value under "uploadType"; anything else throws a ClassCastException and is handled
            // by the catch below.
            setType((UploadType)getIntent().getSerializableExtra("uploadType"));
            // "All" first uploads every locally changed inventory item; the item-edit task is told
            // it is part of an upload-all run, so on completion it hands its results to
            // UploadAllTask instead of showing them.
            if(getType() == UploadType.All) {
                ArrayList<String> changedIds = new ArrayList<>();
                for (InventoryItem item : InventoryItem.getChangedItems()) {
                    changedIds.add(item.itemId.value());
                }
                UploadItemEditTask task = new UploadItemEditTask(changedIds, this, true);
                task.execute();
            } else if(getType() == UploadType.ItemEdit){
                // Item-edit mode uploads only the IDs passed by the caller under "itemIds"; a
                // missing extra yields null here, and the task constructor accepts it as is.
                ArrayList<String> changedIds = getIntent().getStringArrayListExtra("itemIds");
                UploadItemEditTask task = new UploadItemEditTask(changedIds, this, false);
                task.execute();
            } else {
                // Every other category goes through UploadTask, which needs its type set before
                // execute because doInBackground switches on it.
                UploadTask task = new UploadTask(this);
                task.setUploadType(getType());
                task.execute();
            }
        }catch (Exception ex){
            // Any failure during setup is only logged; the screen then stays in its initial
            // progress state with no task running.
            ex.printStackTrace();
        }
    }

    /**
     * Static nested task holding the activity only through a WeakReference, so a long upload does
     * not keep a closed screen in memory. The identifier fields are filled while the request is
     * built and read again during cleanup, so only the records that went into the request are
     * removed locally.
     */
    private static class UploadTask extends AsyncTask<String, progressResults, ArrayList<UploadResult>> {
        private final WeakReference<UploadActivity> weakActivity;
        ArrayList<orderListSelected> selectedIds;
        ArrayList<scannedInventoryListSelected> selectedInventoryIds;
        int[] docIds;
        ArrayList<String> locations;
        /**
         * UPCs of the pending inventory adjustments, captured just before the adjustment body is
         * built so cleanup archives and deletes exactly those UPCs.
         */
        ArrayList<String> upcs = new ArrayList<>();

        public UploadTask(UploadActivity activity) {
            weakActivity = new WeakReference<>(activity);
        }

        // Use for discrimination between upload types
        private UploadType uploadType;
        /**
         * Read in doInBackground and onPostExecute; set once by onCreate before execute and not
         * changed afterwards.
         */
        public UploadType getUploadType() {
            return uploadType;
        }
        public void setUploadType(UploadType value) {
            uploadType = value;
        }

        /**
         * Builds the request for the chosen category, sends it, converts every reply entry into an
         * UploadResult and cleans up local data for each Success entry. Steps are reported as 0 to
         * 4 of 4. Errors never escape: each caught exception becomes one Error row with batch ID
         * -1, and the method returns the rows collected so far.
         */
        @Override
        protected ArrayList<UploadResult> doInBackground(String... strings) {
            // Fetched once for intent extras and the fallback message; if the activity has already
            // been collected, the first dereference throws and the generic catch below turns that
            // into an Error row.
            UploadActivity activity = weakActivity.get();
            ArrayList<UploadResult> allResults = new ArrayList<>();
            try {
                // Step 0 of 4 shows 0% with no record counts because totalRecords is 0.
                publishProgress(new progressResults(0, 4, 0, 0, "Getting " + uploadType.getLongName() + " to Upload"));
                JSONArray requestArray = null;
                switch (uploadType) {
                    case Order:
                        // The data class calls this back while it assembles the body, with p
                        // records done out of t; the percentage stays at 25% (step 1 of 4) while
                        // the detail bar tracks p/t.
                        OrderData.setOnSyncProgressListener((p, t) -> {
                            publishProgress(new progressResults(1, 4, p, t, "Adding Orders to Request"));
                        });
                        OrderData od = new OrderData(App.getContext());
                        // Orders chosen on the calling screen come in the "selectedIDs" extra;
                        // without it every order OrderData reports as selected is sent.
                        selectedIds = (ArrayList<orderListSelected>) activity.getIntent().getSerializableExtra("selectedIDs");
                        if(selectedIds == null)
                            selectedIds = od.getSelectedOrders();
                        requestArray = UploadHelper.BuildOrdersRequestBody(selectedIds);
                        break;
                    case InventoryAdjustment:
                        InventoryAdjustmentData.setOnSyncProgressListener((p, t) -> {
                            publishProgress(new progressResults(1, 4, p, t, "Adding Inventory Adjustments to Request"));
                        });
                        // Collected before building the body so that the cleanup step handles the
                        // same set of UPCs that went into the request.
                        for (InventoryAdjustmentData.InventoryAdjustmentItems item : InventoryAdjustmentData.GetInventoryAdjustmentItems()) {
                            upcs.add(item.upc);
                        }
                        requestArray = UploadHelper.BuildInventoryAdjustmentRequestBody();
                        break;
                    case ReceivingDoc:
                        ReceivingDocData.setOnSyncProgressListener((p, t) -> {
                            publishProgress(new progressResults(1, 4, p, t, "Adding Receiving Documents to Request"));
                        });
                        // Receiving documents chosen by the caller arrive as "docIds"; without
                        // them every document ReceivingDocData marks for upload is sent.
                        docIds = activity.getIntent().getIntArrayExtra("docIds");
                        if(docIds == null) {
                            docIds = ReceivingDocData.getUploadDocIds();
                        }
                        requestArray = UploadHelper.BuildReceivingDocRequestBody(docIds);
                        break;
                    case ScannedInventory:
                        ScannedInventoryData.setOnSyncProgressListener((p, t) -> {
                            publishProgress(new progressResults(1, 4, p, t, "Adding Inventory Items to Request"));
                        });
                        // May be null when the caller passed no selection;
                        // BuildScannedInventoryRequestBody then substitutes
                        // ScannedInventoryData.getSelectedInventoryIds().
                        selectedInventoryIds = (ArrayList<scannedInventoryListSelected>) activity.getIntent().getSerializableExtra("selectedIDs");
                        requestArray = UploadHelper.BuildScannedInventoryRequestBody(selectedInventoryIds);
                        break;
                    case ShelfTags:
                        ShelfTagsData.setOnSyncProgressListener((p, t) -> {
                            publishProgress(new progressResults(1, 4, p, t, "Adding Shelf Tags to Request"));
                        });
                        // May be null; BuildShelfTagsRequestBody then uses every inventory
                        // location, and cleanup later deletes by that same full location list.
                        locations = activity.getIntent().getStringArrayListExtra("locations");
                        requestArray = UploadHelper.BuildShelfTagsRequestBody(locations);
                        break;
                }
                // A null or empty body means nothing is pending: no request is made, the method
                // returns an empty list, and onPostExecute turns that into a single "No Items To
                // Upload" row.
                if (requestArray != null && requestArray.length() > 0) {
                    publishProgress(new progressResults(2, 4, 0, 0, "Sending Request"));
                    Request request = UploadHelper.BuildRequest(requestArray, getUploadType());
                    // A per-call client derived from the shared App.httpClient with a 10 s connect
                    // timeout and 180 s read/write timeouts; execute() blocks, which is acceptable
                    // here because doInBackground runs off the main thread.
                    Response response = App.httpClient.newBuilder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(180, TimeUnit.SECONDS)
                            .writeTimeout(180, TimeUnit.SECONDS)
                            .build().newCall(request).execute();
                    // A non-2xx reply adds one Error row such as "500 Internal Server Error" with
                    // batch ID -1; processing does not stop, so any status objects in the body are
                    // still parsed and listed below.
                    if(!response.isSuccessful()) {
                        UploadResult result = new UploadResult();
                        result.setStatus("Error");
                        result.setMessage(response.code() + " " + response.message());
                        result.setBatchId(Long.parseLong("-1"));
                        allResults.add(result);
                    }

                    // The body can be read only once; GetResponseData accepts either a JSON array
                    // or a single object, and any other text yields an empty array and therefore
                    // no further rows.
                    JSONArray responseData = UploadHelper.GetResponseData(response.body().string());
                    for(int i = 0; i < responseData.length(); i++) {
                        JSONObject item = responseData.getJSONObject(i);
                        UploadResult result = new UploadResult();
                        // A reply entry without "status" makes getString throw JSONException,
                        // which the outer catch turns into one Error row; entries after it are not
                        // processed.
                        result.setStatus(item.getString("status"));
                        // Only Success entries carry "batchID"; for example, batchID 1234 becomes
                        // the confirmation text "Confirmation # 1234".
                        if(result.getStatus().equals("Success")) {
                            result.setBatchId(item.getLong("batchID"));
                            result.setConfirmation("Confirmation # " + result.getBatchId());
                        }
                        if(item.has("upc")) {
                            result.setUpc(item.getString("upc"));
                        }
                        if(item.has("statusCode")) {
                            result.setStatusCode(item.getInt("statusCode"));
                        }
                        // Message precedence is "message", then "resultMsg", then a generated
                        // fallback; for the Order type that fallback reads "Orders Uploaded".
                        if(item.has("message")) {
                            result.setMessage(item.getString("message"));
                        } else if(item.has("resultMsg")) {
                            result.setMessage(item.getString("resultMsg"));
                        } else {
                            result.setMessage(activity.getType().getLongName() + " Uploaded");
                        }
                        allResults.add(result);

                        // update the client to the calling activity
                        publishProgress(new progressResults(3, 4, 0, 0, "Cleaning Up Local Data"));

                        // Delete sent items from local
                        if(result.getStatus().equals("Success")) {
                            // Runs once per Success entry and passes the identifier lists captured
                            // above, so with several Success entries cleanup is repeated with the
                            // same lists.
                            switch (getUploadType()) {
                                case InventoryAdjustment:
                                    // Archives each captured UPC under this batch ID, then deletes
                                    // it from the pending adjustments.
                                    UploadHelper.CleanUpSentAdjustments(result.getBatchId(), upcs);
                                    break;
                                case Order:
                                    UploadHelper.CleanUpSentOrders(result.getBatchId(), selectedIds);
                                    break;
                                case ReceivingDoc:
                                    // Receiving documents and shelf tags are removed by their own
                                    // identifiers; the batch ID is not used for them.
                                    UploadHelper.CleanUpSentReceivingDocs(docIds);
                                    break;
                                case ShelfTags:
                                    UploadHelper.CleanUpSentShelfTags(locations);
                                    break;
                                case ScannedInventory:
                                    UploadHelper.CleanUpSentScannedInventory(result.getBatchId(), selectedInventoryIds);
                                    break;
                            }
                        }
                    }

                    // update the client to the calling activity
                    publishProgress(new progressResults(4, 4, 0, 0, "Complete"));

                } // else no items to add
            } catch (UnknownHostException ex){
                // UnknownHostException means the host name could not be resolved, the usual result
                // of having no network, so it gets a readable offline message instead of the raw
                // exception text.
                UploadResult result = new UploadResult();
                result.setBatchId(Long.parseLong("-1"));
                result.setStatus("Error");
                result.setMessage("Unable to communicate with the PrivoVan Servers. \nYour device may be offline.");
                allResults.add(result);
            } catch (Exception ex) {
                // Any other failure, such as a timeout, a JSON error or a null dereference, is
                // reported with the exception's own message, which can be null.
                UploadResult result = new UploadResult();
                result.setBatchId(Long.parseLong("-1"));
                result.setStatus("Error");
                result.setMessage(ex.getMessage());
                allResults.add(result);
                ex.printStackTrace();
            }
            // Empty only when nothing was pending; otherwise it holds at least one row.
            return allResults;
        }

        /**
         * Runs on the main thread for each publishProgress call and skips all view work once the
         * activity is gone, finishing or destroyed.
         */
        @Override
        protected void onProgressUpdate(progressResults... values) {
            UploadActivity activity = weakActivity.get();
            if ((activity == null) || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            for(int i = 0; i < values.length; i++){
                progressResults result = values[i];
                // Division is done in double before rounding, so step 1 of 4 gives 25 and step 3
                // of 4 gives 75; integer division would give 0 for every step below the total.
                long percent = Math.round((double)result.step / result.totalSteps * 100);
                activity.tvPercent.setText(percent + "%");
                activity.tvSubStatus.setText(result.message);

                // show record counts only when the step reports records
                if(result.totalRecords > 0) {
                    // set counts
                    activity.tvProgressCounts.setText(result.record + "/" + result.totalRecords);
                    // set max progress only if something has changed
                    if(activity.pbDetailsProgress.getMax() != result.totalRecords) {
                        // Changing the maximum only when the total differs avoids resetting the
                        // bar on every record report for the same batch.
                        activity.pbDetailsProgress.setMax(result.totalRecords);
                    }
                    // update progress
                    activity.pbDetailsProgress.setProgress(result.record);
                    activity.pbDetailsProgress.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the bar's layout space, so the status text
                    // does not shift between reports with and without counts.
                    activity.tvProgressCounts.setText("");
                    activity.pbDetailsProgress.setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * Runs on the main thread with the list from doInBackground; it hides the progress UI and
         * adds one results fragment.
         */
        @Override
        protected void onPostExecute(ArrayList<UploadResult> result) {
            super.onPostExecute(result);
            UploadActivity activity = weakActivity.get();
            if ((activity == null) || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            // All progress elements are set to GONE so that the results frame takes their place.
            activity.pbDetailsProgress.setVisibility(View.GONE);
            activity.pbMain.setVisibility(View.GONE);
            activity.tvPercent.setVisibility(View.GONE);
            activity.tvMainStatus.setVisibility(View.GONE);
            activity.llSubStatusSection.setVisibility(View.GONE);
            activity.tvLogo.setText(getUploadType().getLongName() + " Upload");

            final UploadResultsAdapter adapter = new UploadResultsAdapter(App.getContext());
            if(result.size() == 0) {
                // An empty list gets a placeholder row with status "None" and the message "No
                // Items To Upload", so exactly one row reaches the single-result fragment below.
                result.add(UploadHelper.AddNoItemsResult(getUploadType()));
            }
            adapter.setDataSource(result);

            // show results fragment
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Two or more rows are wrapped in an UploadAllResult and shown as a list fragment; a
            // single row, such as the placeholder or a lone error, goes to
            // SingleUploadResultFragment, which replaces whatever the frame holds.
            if(result.size() > 1){
                UploadAllResult uploadAllResult = new UploadAllResult();
                uploadAllResult.setResults(result);
                Fragment fragment = UploadResultFragment.newInstance(uploadAllResult);
                ft.add(R.id.results_frame, fragment);
            } else {
                String title = getUploadType().getLongName();
                ft.replace(R.id.results_frame, SingleUploadResultFragment.newInstance(title, result));
            }
            // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after
            // the activity has saved its state, at the cost of the transaction possibly being
            // lost.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Sends each changed item as its own PATCH request, writes the server's returned item and
     * packs back into local storage, and then syncs pending item-discount adds, updates and
     * deletes. As an inner class it also calls UploadAllTask, which needs the enclosing activity
     * instance. In upload-all mode it starts that task instead of showing results.
     */
    private class UploadItemEditTask extends AsyncTask<String, progressResults, ArrayList<UploadResult>> {
        private final WeakReference<UploadActivity> weakActivity;
        private final ArrayList<String> changedIds;
        private final boolean isUploadAll;

        UploadItemEditTask(ArrayList<String> changedItemIds, UploadActivity activity, boolean uploadAll) {
            weakActivity = new WeakReference<>(activity);
            changedIds = changedItemIds;
            isUploadAll = uploadAll;
        }

        @Override
        protected ArrayList<UploadResult> doInBackground(String... strings) {
            ArrayList<UploadResult> allResults = new ArrayList<>();
            // Four progress steps per item, so three items give a total of 12.
            int totalSteps = changedIds.size() * 4;
            // Stays 0, so the reports below that pass record as both count and total carry
            // totalRecords 0 and keep the detail bar hidden.
            Integer record = 0;
            int index = 0;
            for (String id : changedIds) {
                index++;
                // 1-based position of the item, used to scale the progress steps
                int step = index;
                try {
                    JSONArray requestArray;
                    // The listener is static on InventoryItem and is replaced for every item, so
                    // reports raised during the build below are attributed to the current item's
                    // step.
                    InventoryItem.setOnSyncProgressListener((p, t) -> {
                        publishProgress(new progressResults(step, totalSteps, p, t, "Getting Item Changes to Upload"));
                    });
                    InventoryItem ii = new InventoryItem(id);
                    // An empty array means this item has nothing to send, and it is skipped
                    // without adding any result row.
                    requestArray = ii.BuildRequestBody();

                    if(requestArray.length() > 0) {
                        publishProgress(new progressResults(step * 2, totalSteps, record, record, "Adding Item Changes to Request"));

                        // The String overload builds a PATCH to the base URL plus
                        // InventoryItem.getUrl(id), carrying the array as application/json.
                        Request request = UploadHelper.BuildRequest(requestArray, id);

                        publishProgress(new progressResults(step * 3, totalSteps, record, record, "Sending Request"));

                        Response response = App.httpClient.newBuilder()
                                .connectTimeout(10, TimeUnit.SECONDS)
                                .readTimeout(180, TimeUnit.SECONDS)
                                .writeTimeout(180, TimeUnit.SECONDS)
                                .build().newCall(request).execute();

                        // The body is parsed before the status check, and only the success branch
                        // reads the parsed data.
                        JSONArray responseData = UploadHelper.GetResponseData(response.body().string());
                        // A failed request leaves the item's pending changes untouched, because
                        // RemoveSentChanges is reached only in the success branch.
                        if (!response.isSuccessful()) {
                            UploadResult result = new UploadResult();
                            result.setStatus("Error");
                            result.setMessage(response.code() + " " + response.message());
                            result.setBatchId(Long.parseLong("-1"));
                            allResults.add(result);
                        } else {
                            UploadResult result = new UploadResult();
                            result.setStatus("Success");
                            result.setMessage("Update Success");
                            // The batch ID field is reused to show the item version from the first
                            // reply object; a reply with no objects makes getJSONObject(0) throw,
                            // which the generic catch below reports.
                            result.setBatchId((responseData.getJSONObject(0).getLong("version")));
                            result.setHeader("Item Edit Upload");
                            allResults.add(result);

                            publishProgress(new progressResults(step * 4, totalSteps, record, record, "Updating Item Values"));

                            // Update local items
                            JSONObject updatedItem = responseData.getJSONObject(0);
                            Item item = new Item();
                            item.basePrice = updatedItem.isNull("basePrice") ? null : updatedItem.getDouble("basePrice");
                            item.baseMsrp = updatedItem.isNull("baseMsrp") ? null : updatedItem.getDouble("baseMsrp");
                            item.Cost = updatedItem.isNull("cost") ? null : updatedItem.getDouble("cost");
                            item.DepartmentCode = updatedItem.getString("departmentCode");
                            item.Form = updatedItem.getString("form");
                            item.ItemDescription = updatedItem.getString("itemDescription");
                            item.ItemName = updatedItem.getString("itemName");
                            item.ItemSize = updatedItem.getString("itemSize");
                            item.Brand = updatedItem.getString("brand");
                            item.UPC1 = updatedItem.getString("upc1");
                            item.UPC2 = updatedItem.getString("upc2");
                            item.UPC3 = updatedItem.getString("upc3");
                            item.ItemID = updatedItem.getString("itemId");
                            item.Version = updatedItem.getLong("version");
                            item.MinimumPrice = updatedItem.getDouble("minimumPrice");
                            item.AskForWeight = updatedItem.getBoolean("askForWeight");
                            item.BottleDepositAmount = updatedItem.getDouble("bottleDepositAmount");
                            item.CalculateCostOfGoodsSold = updatedItem.getBoolean("calculateCostOfGoodsSold");
                            item.ChargeTax1 = updatedItem.getBoolean("chargeTax1");
                            item.ChargeTax2 = updatedItem.getBoolean("chargeTax2");
                            item.ChargeTax3 = updatedItem.getBoolean("chargeTax3");
                            item.CostOfGoodsSoldAccount = updatedItem.getString("costOfGoodsSoldAccount");
                            item.IncludeItemOnLookupList = updatedItem.getBoolean("includeItemOnLookupList");
                            item.IsEbtEligible = updatedItem.getBoolean("isEbtEligible");
                            item.NoExtraDiscounts = updatedItem.getBoolean("noExtraDiscounts");
                            item.overrideFormulaOperator = updatedItem.getString("overrideFormulaOperator");
                            item.overrideFormulaOperatorValue = updatedItem.isNull("overrideFormulaOperatorValue") ? null : updatedItem.getDouble("overrideFormulaOperatorValue");
                            item.overrideFormulaPriceType = updatedItem.getString("overrideFormulaPriceType");
                            item.overrideFormulaRounding = updatedItem.isNull("overrideFormulaRounding") ? null : updatedItem.getInt("overrideFormulaRounding");
                            item.Price = updatedItem.getDouble("price");
                            item.PromptForPrice = updatedItem.getBoolean("promptForPrice");
                            item.RevenueAccount = updatedItem.getString("revenueAccount");
                            item.useOverrideFormula = updatedItem.getBoolean("useOverrideFormula");
                            // IsNew is cleared and IgnoreNextSync is set on the record written
                            // from the server copy; how later syncs use IgnoreNextSync is decided
                            // by the item data classes.
                            item.IsNew = false;
                            item.IgnoreNextSync = true;
                            item.cascadeMasterFromPLU = updatedItem.isNull("cascadeMasterFromPlu") ? null : (Integer) updatedItem.getInt("cascadeMasterFromPlu");
                            item.DoNotRestock = updatedItem.getBoolean("doNotRestockItem");
                            item.IsNotRewardEligible = updatedItem.getBoolean("isNotRewardEligible");

                            Context ctx = App.getContext();
                            // Writes the rebuilt Item into local storage through ItemData before
                            // the packs are processed.
                            ItemData idata = new ItemData(ctx);
                            idata.updateItemRecord(item);

                            // Collects the ItemPackId of every pack the server returned, for the
                            // pack cleanup check below.
                            ArrayList<Integer> updatedPackRows = new ArrayList<>();
                            ctx = App.getContext();
                            ItemPackData packData = new ItemPackData(ctx);
                            // Each of the three pack slots is optional; both has and !isNull are
                            // needed because the key may be missing or present with a JSON null
                            // value.
                            if (updatedItem.has("itemPack1") && !updatedItem.isNull("itemPack1")) {
                                JSONObject itemPack = updatedItem.getJSONObject("itemPack1");
                                ItemPack pi = new ItemPack();
                                pi.PackPrice = itemPack.getDouble("packPrice");
                                pi.ItemPackId = itemPack.getInt("itemPackId");
                                pi.PackQuantity = itemPack.getDouble("packQty");
                                pi.PackName = itemPack.getString("packName");
                                pi.ItemId = itemPack.getString("itemId");
                                pi.Version = itemPack.getLong("version");
                                pi.PackRow = itemPack.getInt("packRow");
                                packData.UpdatePackItemRecord(pi);
                                updatedPackRows.add(pi.ItemPackId);
                            }
                            if (updatedItem.has("itemPack2") && !updatedItem.isNull("itemPack2")) {
                                JSONObject itemPack = updatedItem.getJSONObject("itemPack2");
                                ItemPack pi = new ItemPack();
                                pi.PackPrice = itemPack.getDouble("packPrice");
                                pi.ItemPackId = itemPack.getInt("itemPackId");
                                pi.PackQuantity = itemPack.getDouble("packQty");
                                pi.PackName = itemPack.getString("packName");
                                pi.ItemId = itemPack.getString("itemId");
                                pi.Version = itemPack.getLong("version");
                                pi.PackRow = itemPack.getInt("packRow");
                                packData.UpdatePackItemRecord(pi);
                                updatedPackRows.add(pi.ItemPackId);

                            }
                            if (updatedItem.has("itemPack3") && !updatedItem.isNull("itemPack3")) {
                                JSONObject itemPack = updatedItem.getJSONObject("itemPack3");
                                ItemPack pi = new ItemPack();
                                pi.PackPrice = itemPack.getDouble("packPrice");
                                pi.ItemPackId = itemPack.getInt("itemPackId");
                                pi.PackQuantity = itemPack.getDouble("packQty");
                                pi.PackName = itemPack.getString("packName");
                                pi.ItemId = itemPack.getString("itemId");
                                pi.Version = itemPack.getLong("version");
                                pi.PackRow = itemPack.getInt("packRow");
                                packData.UpdatePackItemRecord(pi);
                                updatedPackRows.add(pi.ItemPackId);
                            }
                            // With fewer than three packs returned, the kept pack IDs and the item
                            // ID are handed to CheckDeleteItemPack so local packs can be compared
                            // against them; when all three slots came back, the call is skipped.
                            if(updatedPackRows.size() < 3) {
                                packData.CheckDeleteItemPack(updatedPackRows, id);
                            }
                            // Pending changes are cleared only after the local item and packs have
                            // been updated from the server copy.
                            ii.RemoveSentChanges();
                        }
                    }
                }catch (UnknownHostException ex){
                    // Being offline ends the whole task at once: later items and the whole
                    // discount sync are skipped, and the rows collected so far plus this offline
                    // row are returned.
                    UploadResult result = new UploadResult();
                    result.setBatchId(Long.parseLong("-1"));
                    result.setStatus("Error");
                    result.setMessage("Unable to communicate with the PrivoVan Servers. \nYour device may be offline.");
                    allResults.add(result);
                    return allResults;
                } catch (Exception ex) {
                    // Any other failure adds an Error row for this item, and the loop continues
                    // with the next ID.
                    UploadResult result = new UploadResult();
                    result.setBatchId(Long.parseLong("-1"));
                    result.setStatus("Error");
                    result.setMessage(ex.getMessage());
                    allResults.add(result);
                    ex.printStackTrace();
                }
            }

            // handle discounts
            int partnerId = new Device().getPartnerID();
            // Discount sync runs after the item loop, whatever the item results were, using the
            // partner ID from Device; the three repositories come from the DataManager singleton:
            // pending updates, pending deletes and the local discount table.
            DataManager dm = DataManager.getInstance();
            ItemDiscountDeleteRepository deleteRepository = dm.getItemDiscountDeleteRepository();
            ItemDiscountUpdateRepository updateRepository = dm.getItemDiscountUpdateRepository();
            ItemDiscountRepository itemDiscountRepository = dm.getItemDiscountRepository();

            // handle adds and updates
            List<? extends ItemDiscountUpdateItem> updateItems = updateRepository.findAll();
            // Each pending entry's discount ID decides the server call: zero or above means an
            // existing discount to update, and a negative value means a discount created locally
            // that the server has not yet assigned an ID.
            if (!updateItems.isEmpty()) {
                for (ItemDiscountUpdateItem item : updateItems) {
                    Long discountId = item.getDiscountId();
                    // For example, a discount pending under ID 57 is sent as an update, while one
                    // pending under -3 takes the add branch below.
                    if (item.getDiscountId() >= 0) {
                        try {
                            // The employee ID is narrowed to int and widened again to long to
                            // match the API signature; the call returns true only when the server
                            // accepted the update.
                            boolean responseData = ODScannerAPI.updateItemDiscount(partnerId,
                                    discountId, item.getItemId(), item.getBuyQuantity().intValue(),
                                    item.getMoreFlag(), item.getDiscountAmount(),
                                    item.getDiscountAmountType(), item.getStartDate(),
                                    item.getEndDate(), item.getDiscountRound(),
                                    item.getDiscountLabel(), (long) App.employeeId.intValue());
                            // On success the local discount is overwritten with the pending
                            // values, the pending entry is removed so it is not sent again, and a
                            // Success row carrying the discount ID is recorded.
                            if (responseData) {

                                // update data model
                                itemDiscountRepository.replace(
                                        discountId,
                                        item.getItemId(),
                                        item.getBuyQuantity(),
                                        item.getMoreFlag(),
                                        item.getDiscountAmount(),
                                        item.getDiscountAmountType(),
                                        item.getStartDate(),
                                        item.getEndDate(),
                                        item.getDiscountRound(),
                                        item.getDiscountLabel(),
                                        item.getVersion()
                                );

                                // remove upload from pending
                                updateRepository.remove(discountId);

                                UploadResult result = new UploadResult();
                                result.setStatus("Success");
                                result.setMessage("Item Discount Updated");
                                result.setBatchId(item.getDiscountId());
                                result.setHeader("Item Discount Update");
                                allResults.add(result);
                            } else {
                                // if error, indicate upload discount failed
                                UploadResult result = new UploadResult();
                                result.setStatus("Error");
                                result.setMessage("Item Discount Update Sync Failed");
                                result.setBatchId(discountId);
                                allResults.add(result);
                            }
                        } catch (IOException | JSONException io) {
                            // if error, indicate upload discount failed
                            UploadResult result = new UploadResult();
                            // I/O and JSON failures are reported the same way as a rejected
                            // update, and the pending entry is kept.
                            result.setStatus("Error");
                            result.setMessage("Item Discount Update Sync Failed");
                            result.setBatchId(discountId);
                            allResults.add(result);
                        }
                    } else { // add request

                        try {
                            // For a new discount the server returns the ID it assigned; any value
                            // above zero counts as created.
                            Long resp_id = ODScannerAPI.addItemDiscount(partnerId, item.getItemId(),
                                    item.getBuyQuantity().intValue(), item.getMoreFlag(),
                                    item.getDiscountAmount(), item.getDiscountAmountType(),
                                    item.getStartDate(), item.getEndDate(), item.getDiscountRound(),
                                    item.getDiscountLabel(), (long) App.employeeId.intValue());
                            // The local discount is stored under the server's ID, for example 812
                            // instead of the pending -3, and the pending entry is removed under
                            // its old local ID.
                            if (resp_id > 0) {

                                // update data model
                                itemDiscountRepository.replace(
                                        resp_id,
                                        item.getItemId(),
                                        item.getBuyQuantity(),
                                        item.getMoreFlag(),
                                        item.getDiscountAmount(),
                                        item.getDiscountAmountType(),
                                        item.getStartDate(),
                                        item.getEndDate(),
                                        item.getDiscountRound(),
                                        item.getDiscountLabel(),
                                        item.getVersion()
                                );

                                // remove upload from pending
                                updateRepository.remove(discountId);

                                UploadResult result = new UploadResult();
                                result.setStatus("Success");
                                result.setMessage("Item Discount Added");
                                // The row shows the pending local ID, such as -3, not the ID the
                                // server assigned.
                                result.setBatchId(item.getDiscountId());
                                result.setHeader("Item Discount Add");
                                allResults.add(result);
                            } else {
                                // if error, indicate upload item discount add failed
                                UploadResult result = new UploadResult();
                                // A non-positive ID from the server keeps the pending entry so the
                                // add can be tried again.
                                result.setStatus("Error");
                                result.setMessage("Item Discount Add Sync Failed");
                                result.setBatchId(discountId);
                                allResults.add(result);
                            }
                        } catch (IOException | JSONException e) {
                            // if error, indicate upload item discount add failed
                            UploadResult result = new UploadResult();
                            result.setStatus("Error");
                            result.setMessage("Item Discount Add Sync Failed");
                            result.setBatchId(discountId);
                            allResults.add(result);
                        }
                    }

                }
            }
            // handle deletes
            List<ItemDiscountDeleteRow> deleteRows = deleteRepository.findAllDeleted();
            // Pending deletes are processed after adds and updates; each row carries the discount
            // ID and item ID that the delete call needs.
            if (!deleteRows.isEmpty()) {
                for (ItemDiscountDeleteRow row : deleteRows) {
                    try {
                        // On success the discount is removed from both the pending-delete list and
                        // the local discount table; on failure both are left unchanged.
                        boolean responseData = ODScannerAPI.deleteItemDiscount(partnerId,
                                row.discountId, row.itemId, (long) App.employeeId.intValue());
                        if (responseData) {

                            // update data model
                            deleteRepository.remove(row.discountId);
                            itemDiscountRepository.remove(row.discountId);

                            UploadResult result = new UploadResult();
                            result.setStatus("Success");
                            result.setMessage("Item Discount Deleted");
                            result.setBatchId(row.discountId);
                            result.setHeader("Item Discount Delete");
                            allResults.add(result);
                        } else {
                            // if error, indicate upload discount failed
                            UploadResult result = new UploadResult();
                            result.setStatus("Error");
                            result.setMessage("Item Discount Delete Sync Failed");
                            result.setBatchId(row.discountId);
                            allResults.add(result);
                        }
                    } catch (IOException io) {
                        // if error, indicate upload discount failed
                        UploadResult result = new UploadResult();
                        result.setStatus("Error");
                        result.setMessage("Item Discount Delete Sync Error");
                        result.setBatchId(row.discountId);
                        allResults.add(result);
                    }
                }//for
            }
            // Holds item-edit rows first, then discount add/update rows, then delete rows; it is
            // empty when nothing was pending.
            return allResults;
        }

        /**
         * Same rendering as UploadTask, including skipping all view work when the activity is
         * gone.
         */
        @Override
        protected void onProgressUpdate(progressResults... values) {
            UploadActivity activity = weakActivity.get();
            if ((activity == null) || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            for(int i = 0; i < values.length; i++){
                progressResults result = values[i];
                // With 3 items (12 steps), item 2's third report (step 6) renders as 50%.
                long percent = Math.round((double)result.step / result.totalSteps * 100);
                activity.tvPercent.setText(percent + "%");
                activity.tvSubStatus.setText(result.message);

                // show record counts only when the step reports records
                if(result.totalRecords > 0) {
                    // set counts
                    activity.tvProgressCounts.setText(result.record + "/" + result.totalRecords);
                    // set max progress only if something has changed
                    if(activity.pbDetailsProgress.getMax() != result.totalRecords) {
                        activity.pbDetailsProgress.setMax(result.totalRecords);
                    }
                    // update progress
                    activity.pbDetailsProgress.setProgress(result.record);
                    activity.pbDetailsProgress.setVisibility(View.VISIBLE);
                } else {
                    activity.tvProgressCounts.setText("");
                    activity.pbDetailsProgress.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        protected void onPostExecute(ArrayList<UploadResult> result) {
            super.onPostExecute(result);
            UploadActivity activity = weakActivity.get();
            if ((activity == null) || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            // In upload-all mode the progress UI stays visible, because UploadAllTask keeps
            // reporting into the same views.
            if(!isUploadAll) {
                activity.pbDetailsProgress.setVisibility(View.GONE);
                activity.pbMain.setVisibility(View.GONE);
                activity.tvPercent.setVisibility(View.GONE);
                activity.tvMainStatus.setVisibility(View.GONE);
                activity.llSubStatusSection.setVisibility(View.GONE);
                activity.tvLogo.setText("Item Edit Upload");
            }
            final UploadResultsAdapter adapter = new UploadResultsAdapter(App.getContext());
            // The placeholder is added only in single mode; in upload-all mode an empty item-edit
            // card is kept empty so UploadAllTask can tell that nothing was sent.
            if(result.size() == 0 && !isUploadAll) {
                result.add(UploadHelper.AddNoItemsResult(UploadType.ItemEdit));
            }
            adapter.setDataSource(result);

            // show results fragment
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Upload-all mode always goes through an UploadAllResult, even with zero or one row,
            // so it can become the first card in the combined result.
            if(result.size() > 1 || isUploadAll){
                UploadAllResult itemEditResult = new UploadAllResult();
                if(isUploadAll)
                    itemEditResult.setHeader(UploadType.ItemEdit.getLongName() + " Upload");
                itemEditResult.setResults(result);
                if(isUploadAll){
                    // pass results to UploadAllTask for execution
                    UploadAllTask uploadAllTask = new UploadAllTask(itemEditResult);
                    uploadAllTask.execute();
                } else {
                    Fragment fragment = UploadResultFragment.newInstance(itemEditResult);
                    ft.add(R.id.results_frame, fragment);
                    ft.commitAllowingStateLoss();
                }
            } else {
                // A single row, such as the placeholder, is shown on its own and replaces any
                // fragment already in the frame.
                ft.replace(R.id.results_frame, SingleUploadResultFragment.newInstance(UploadType.ItemEdit.getLongName(), result));
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Sends every non-item category in a fixed order and collects one UploadAllResult card per
     * category after the item-edit card. Order, receiving documents, shelf tags, adjustments and
     * scanned inventory each get a five-step slice of a 25-step scale, starting at 0, 5, 10, 15
     * and 20. As an inner class it writes directly to the enclosing activity's views.
     */
    private class UploadAllTask extends AsyncTask<String, progressResults, ArrayList<UploadAllResult>> {
        UploadAllResult itemEditResult;
        /**
         * Filled inside SendUpload and read by getResults when sent adjustments are cleaned up;
         * doInBackground sends shelf tags before adjustments, so the list is already populated
         * when adjustment cleanup runs.
         */
        ArrayList<String> upcs = new ArrayList<>();

        public UploadAllTask(UploadAllResult itemEditResult) {
            this.itemEditResult = itemEditResult;
        }

        /**
         * Returns the item-edit card followed by five category cards, plus an extra "No Items To
         * Upload" card when no card holds any row.
         */
        @Override
        protected ArrayList<UploadAllResult> doInBackground(String... strings) {
            ArrayList<UploadAllResult> allUploadResult = new ArrayList<>();
            // Despite its name this flag records whether any card has rows, errors included; it
            // starts true when the item-edit card is non-empty.
            boolean uploadSucceeded = itemEditResult.getResults().size() > 0 ? true : false;
            allUploadResult.add(itemEditResult);

            // proceed to build and send request for all other uploads
            ArrayList<UploadResult> ordersResult = SendUpload(UploadType.Order, 0);
            UploadAllResult orderdUploadResult = new UploadAllResult();
            orderdUploadResult.setHeader(UploadType.Order.getLongName() + " Upload");
            orderdUploadResult.setResults(ordersResult);
            // A category with any rows, Success or Error, sets the flag; an empty category leaves
            // it unchanged.
            uploadSucceeded = orderdUploadResult.getResults().size() > 0 ? true : uploadSucceeded;
            allUploadResult.add(orderdUploadResult);

            ArrayList<UploadResult> receivingDocResult = SendUpload(UploadType.ReceivingDoc, 5);
            UploadAllResult receivingDocUploadResult = new UploadAllResult();
            receivingDocUploadResult.setHeader(UploadType.ReceivingDoc.getLongName() + " Upload");
            receivingDocUploadResult.setResults(receivingDocResult);
            uploadSucceeded = receivingDocUploadResult.getResults().size() > 0 ? true : uploadSucceeded;
            allUploadResult.add(receivingDocUploadResult);

            ArrayList<UploadResult> shelfTagsResult = SendUpload(UploadType.ShelfTags, 10);
            UploadAllResult shelfTagsUploadResult = new UploadAllResult();
            shelfTagsUploadResult.setHeader(UploadType.ShelfTags.getLongName() + " Upload");
            shelfTagsUploadResult.setResults(shelfTagsResult);
            uploadSucceeded = shelfTagsUploadResult.getResults().size() > 0 ? true : uploadSucceeded;
            allUploadResult.add(shelfTagsUploadResult);

            ArrayList<UploadResult> inventoryAdjustmentResult = SendUpload(UploadType.InventoryAdjustment, 15);
            UploadAllResult inventoryAdjustmentUploadResult = new UploadAllResult();
            inventoryAdjustmentUploadResult.setHeader(UploadType.InventoryAdjustment.getLongName() + " Upload");
            inventoryAdjustmentUploadResult.setResults(inventoryAdjustmentResult);
            uploadSucceeded = inventoryAdjustmentUploadResult.getResults().size() > 0 ? true : uploadSucceeded;
            allUploadResult.add(inventoryAdjustmentUploadResult);

            ArrayList<UploadResult> scannedInventoryResult = SendUpload(UploadType.ScannedInventory, 20);
            UploadAllResult scannedInventoryUploadResult = new UploadAllResult();
            scannedInventoryUploadResult.setHeader(UploadType.ScannedInventory.getLongName() + " Upload");
            scannedInventoryUploadResult.setResults(scannedInventoryResult);
            uploadSucceeded = scannedInventoryUploadResult.getResults().size() > 0 ? true : uploadSucceeded;
            allUploadResult.add(scannedInventoryUploadResult);

            // Only when every card, item edits included, is empty does the combined result get a
            // placeholder card; that card has no header of its own, and its single row carries the
            // header "All Pending Uploads Upload".
            if(!uploadSucceeded) {
                UploadAllResult errorResult = new UploadAllResult();
                UploadResult result = UploadHelper.AddNoItemsResult(UploadType.All);
                ArrayList<UploadResult> error = new ArrayList<>();
                error.add(result);
                errorResult.setResults(error);
                allUploadResult.add(errorResult);
            }
            return allUploadResult;
        }

        /**
         * Sends one category using all pending local data, because no caller selections exist in
         * upload-all mode. The step argument is the category's offset on the 25-step scale, and
         * reports go out at offsets 0, 2, 3 and 4. Exceptions are turned into Error rows instead
         * of being thrown.
         */
        private ArrayList<UploadResult> SendUpload(UploadType uploadType, int step) {
            ArrayList<UploadResult> allResults = new ArrayList<>();
            try {
                // For example, shelf tags start at step 10, which displays as 40%.
                publishProgress(new progressResults(step, 25, 0, 0, "Getting " + uploadType.getLongName() + " to Upload"));
                JSONArray requestArray = null;
                switch (uploadType) {
                    case Order:
                        // The lambda captures the step parameter, so record-level reports during
                        // the build stay at the category's starting percentage.
                        OrderData.setOnSyncProgressListener((p, t) -> {
                            publishProgress(new progressResults(step, 25, p, t, "Adding Orders to Request"));
                        });
                        OrderData od = new OrderData(App.getContext());
                        // Every order that OrderData reports as selected is sent; getResults reads
                        // the same list again at cleanup time.
                        ArrayList<orderListSelected> selectedIds = od.getSelectedOrders();
                        requestArray = UploadHelper.BuildOrdersRequestBody(selectedIds);
                        break;
                    case InventoryAdjustment:
                        InventoryAdjustmentData.setOnSyncProgressListener((p, t) -> {
                            publishProgress(new progressResults(step, 25, p, t, "Adding Inventory Adjustments to Request"));
                        });
                        requestArray = UploadHelper.BuildInventoryAdjustmentRequestBody();
                        break;
                    case ReceivingDoc:
                        ReceivingDocData.setOnSyncProgressListener((p, t) -> {
                            publishProgress(new progressResults(step, 25, p, t, "Adding Receiving Documents to Request"));
                        });
                        // Every document flagged for upload is sent; cleanup later reads
                        // getUploadDocIds() again instead of reusing this array.
                        int[] docIds = ReceivingDocData.getUploadDocIds();
                        requestArray = UploadHelper.BuildReceivingDocRequestBody(docIds);
                        break;
                    case ScannedInventory:
                        ScannedInventoryData.setOnSyncProgressListener((p, t) -> {
                            publishProgress(new progressResults(step, 25, p, t, "Adding Inventory Items to Request"));
                        });
                        // Null selects the defaults inside UploadHelper: every selected
                        // scanned-inventory ID here, and every inventory location for shelf tags
                        // below.
                        requestArray = UploadHelper.BuildScannedInventoryRequestBody(null);
                        break;
                    case ShelfTags:
                        ShelfTagsData.setOnSyncProgressListener((p, t) -> {
                            publishProgress(new progressResults(step, 25, p, t, "Adding Shelf Tags to Request"));
                        });
                        for (InventoryAdjustmentData.InventoryAdjustmentItems item : InventoryAdjustmentData.GetInventoryAdjustmentItems()) {
                            upcs.add(item.upc);
                        }
                        requestArray = UploadHelper.BuildShelfTagsRequestBody(null);
                        break;
                }
                // When nothing is pending no request is sent, but the "Complete" report at step+4
                // is still published, so the percentage keeps moving.
                if (requestArray != null && requestArray.length() > 0) {
                    Request request = UploadHelper.BuildRequest(requestArray, uploadType);
                    // The request is built before this report, so the "Sending" message appears
                    // just before the blocking call.
                    publishProgress(new progressResults(step + 2, 25, 0, 0, "Sending " + uploadType.getLongName() + " Request"));
                    Response response = App.httpClient.newBuilder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(180, TimeUnit.SECONDS)
                            .writeTimeout(180, TimeUnit.SECONDS)
                            .build().newCall(request).execute();
                    // Rows here carry a header because in upload-all mode cards from different
                    // categories are shown together.
                    if(!response.isSuccessful()) {
                        UploadResult result = new UploadResult();
                        result.setHeader(uploadType.getLongName() + " Upload");
                        result.setStatus("Error");
                        result.setMessage(response.code() + " " + response.message());
                        result.setBatchId(Long.parseLong("-1"));
                        allResults.add(result);
                    }
                    JSONArray responseData = UploadHelper.GetResponseData(response.body().string());
                    // getResults appends to the same list and returns it, so an HTTP error row
                    // stays first, ahead of any entries parsed from the body.
                    allResults = getResults(allResults, responseData, step + 3, uploadType);
                } // else no items to add
                publishProgress(new progressResults(step + 4, 25, 0, 0, "Complete"));
            }catch (UnknownHostException ex){
                UploadResult result = new UploadResult();
                result.setBatchId(Long.parseLong("-1"));
                result.setStatus("Error");
                result.setMessage("Unable to communicate with the PrivoVan Servers. \nYour device may be offline.");
                allResults.add(result);
            }  catch (Exception ex) {
                UploadResult result = new UploadResult();
                result.setBatchId(Long.parseLong("-1"));
                result.setStatus("Error");
                result.setMessage(ex.getMessage());
                allResults.add(result);
                ex.printStackTrace();
            }
            return allResults;
        }

        /**
         * Converts reply entries into rows with a category header and runs cleanup for each
         * Success entry. Cleanup reads the pending identifiers again at that moment instead of
         * using those sent. A parse error stops the loop but keeps the rows already added and
         * appends one Error row.
         */
        private ArrayList<UploadResult> getResults(ArrayList<UploadResult> allResults, JSONArray responseData, int step, UploadType uploadType) {
            try {
                for (int i = 0; i < responseData.length(); i++) {
                    JSONObject item = responseData.getJSONObject(i);
                    UploadResult result = new UploadResult();
                    result.setHeader(uploadType.getLongName() + " Upload");
                    result.setStatus(item.getString("status"));
                    if (result.getStatus().equals("Success")) {
                        result.setBatchId(item.getLong("batchID"));
                        result.setConfirmation("Confirmation # " + result.getBatchId());
                    }
                    if (item.has("upc")) {
                        result.setUpc(item.getString("upc"));
                    }
                    if (item.has("statusCode")) {
                        result.setStatusCode(item.getInt("statusCode"));
                    }
                    if (item.has("message")) {
                        result.setMessage(item.getString("message"));
                    } else if (item.has("resultMsg")) {
                        result.setMessage(item.getString("resultMsg"));
                    } else {
                        // For example, an adjustments entry with neither message field reads
                        // "Adjustments Uploaded".
                        result.setMessage(uploadType.getLongName() + " Uploaded");
                    }
                    allResults.add(result);
                    // update the client to the calling activity
                    publishProgress(new progressResults(step, 25, 0, 0, "Cleaning Up Local Data"));
                    // Delete sent items from local
                    if (result.getStatus().equals("Success")) {
                        switch (uploadType) {
                            case InventoryAdjustment:
                                UploadHelper.CleanUpSentAdjustments(result.getBatchId(), upcs);
                                break;
                            case Order:
                                // The selected orders are fetched again here, because SendUpload
                                // kept its list in a local variable.
                                OrderData od = new OrderData(App.getContext());
                                ArrayList<orderListSelected> selectedIds = od.getSelectedOrders();
                                UploadHelper.CleanUpSentOrders(result.getBatchId(), selectedIds);
                                break;
                            case ReceivingDoc:
                                UploadHelper.CleanUpSentReceivingDocs(ReceivingDocData.getUploadDocIds());
                                break;
                            case ShelfTags:
                                // Null makes the cleanup helpers fall back to all inventory
                                // locations and all selected scanned-inventory IDs, the same
                                // defaults used to build the request.
                                UploadHelper.CleanUpSentShelfTags(null);
                                break;
                            case ScannedInventory:
                                UploadHelper.CleanUpSentScannedInventory(result.getBatchId(), null);
                                break;
                            default:
                        }
                    }
                }
            } catch(Exception ex){
                UploadResult result = new UploadResult();
                result.setBatchId(Long.parseLong("-1"));
                result.setStatus("Error");
                result.setMessage(ex.getMessage());
                allResults.add(result);
                ex.printStackTrace();
            }
            return allResults;
        }

        /**
         * Runs on the main thread and writes straight into the enclosing activity's views; unlike
         * the other tasks it does not check whether the activity is finishing.
         */
        @Override
        protected void onProgressUpdate(progressResults... values) {
            for(int i = 0; i < values.length; i++){
                progressResults result = values[i];
                // The scale is 25 steps, so step 13 (receiving documents at 5 plus 3 for cleanup,
                // then +5 more) shows round(52.0) = 52%.
                long percent = Math.round((double)result.step / result.totalSteps * 100);
                tvPercent.setText(percent + "%");
                tvSubStatus.setText(result.message);

                // show record counts only when the step reports records
                if(result.totalRecords > 0) {
                    // set counts
                    tvProgressCounts.setText(result.record + "/" + result.totalRecords);
                    // set max progress only if something has changed
                    if(pbDetailsProgress.getMax() != result.totalRecords) {
                        pbDetailsProgress.setMax(result.totalRecords);
                    }
                    // update progress
                    pbDetailsProgress.setProgress(result.record);
                    pbDetailsProgress.setVisibility(View.VISIBLE);
                } else {
                    tvProgressCounts.setText("");
                    pbDetailsProgress.setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * Hides the progress UI, adds one result fragment for each non-empty card in list order,
         * and sets the summary icon.
         */
        @Override
        protected void onPostExecute(ArrayList<UploadAllResult> result) {
            super.onPostExecute(result);
            // Uses the enclosing activity's own state, since this task holds no weak reference.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            pbDetailsProgress.setVisibility(View.GONE);
            pbMain.setVisibility(View.GONE);
            tvPercent.setVisibility(View.GONE);
            tvMainStatus.setVisibility(View.GONE);
            llSubStatusSection.setVisibility(View.GONE);
            tvLogo.setText("Upload All");
            FragmentManager fm;
            FragmentTransaction ft;
            // This summary flag is stricter than the one in doInBackground: it turns false as soon
            // as any shown row has a status other than "Success", so a run made up only of the
            // "None" placeholder shows the red icon.
            boolean uploadSucceeded = true;
            // add a result card for every non-empty upload; any non-success result marks the whole run as failed
            for (UploadAllResult card : result) {
                // Empty cards are skipped, and each card gets its own transaction that adds to the
                // frame, so the cards stack in the order they were produced, starting with item
                // edits.
                if(card.getResults().size() > 0) {
                    fm = getSupportFragmentManager();
                    ft = fm.beginTransaction();
                    ft.add(R.id.results_frame, UploadResultFragment.newInstance(card));
                    ft.commitAllowingStateLoss();
                    for (UploadResult r : card.getResults()) {
                        if (!r.getStatus().equals("Success")) {
                            uploadSucceeded = false;
                        }
                    }
                }
            }

            // Green check when every shown row succeeded; red error icon otherwise.
            allUploads.setBackgroundResource(uploadSucceeded ? R.drawable.icon_checkmark_button_green : R.drawable.icon_error_button_red);
            allUploads.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The toolbar's up arrow only closes this screen; a running task keeps going, and its
     * callbacks then find the activity finishing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stateless helpers shared by the three tasks for URLs, request bodies, HTTP requests, reply
     * parsing and local cleanup after a confirmed upload.
     */
    public static class UploadHelper {
        /**
         * Maps a category to its endpoint path, which callers append to App.getBaseURL(); ItemEdit
         * and All have no path here and get an empty string.
         */
        public static String GetApiUrl(UploadType uploadType) {
            switch (uploadType) {
                case InventoryAdjustment:
                    return InventoryAdjustmentData.getUrl();
                case Order:
                    return OrderData.getUrl();
                case ReceivingDoc:
                    return ReceivingDocData.getUrl();
                case ShelfTags:
                    return ShelfTagsData.getUrl();
                case ScannedInventory:
                    return ScannedInventoryData.getUrl();
                default:
                    return "";
            }
        }

        /**
         * Creates an OrderData bound to the app context and asks it to serialize the given orders.
         */
        public static JSONArray BuildOrdersRequestBody(ArrayList<orderListSelected> selectedIds) {
            OrderData od = new OrderData(App.getContext());
            return od.BuildRequestBody(selectedIds);
        }

        public static JSONArray BuildInventoryAdjustmentRequestBody() {
            return InventoryAdjustmentData.BuildRequestBody();
        }

        public static JSONArray BuildReceivingDocRequestBody(int[] docIds) {
            return ReceivingDocData.BuildRequestBody(docIds);
        }

        /**
         * Null means every inventory location from ShelfTagsData; a given list is passed through
         * unchanged.
         */
        public static JSONArray BuildShelfTagsRequestBody(ArrayList<String> locations) {
            ShelfTagsData s = new ShelfTagsData();
            if(locations == null) {
                return ShelfTagsData.BuildRequestBody(s.getInventoryLocations());
            } else {
                return ShelfTagsData.BuildRequestBody(locations);
            }
        }

        /**
         * Null means every scanned-inventory entry ScannedInventoryData reports as selected; a
         * given list is passed through unchanged.
         */
        public static JSONArray BuildScannedInventoryRequestBody(ArrayList<scannedInventoryListSelected> selectedInventoryIds) {
            if(selectedInventoryIds == null) {
                return ScannedInventoryData.BuildRequestBody(ScannedInventoryData.getSelectedInventoryIds());
            } else {
                return ScannedInventoryData.BuildRequestBody(selectedInventoryIds);
            }
        }

        /**
         * Builds a DELETE request to the base URL plus the discount-specific path from
         * InventoryItem.
         */
        public static Request BuildDeleteDiscountRequest(String discountId) {
            return new Request.Builder().url(App.getBaseURL() + InventoryItem.getDeleteDiscountUrl(discountId)).delete().build();
        }

        /**
         * Item edits use PATCH against a per-item URL, unlike the category uploads, which use the
         * overload below.
         */
        public static Request BuildRequest(JSONArray requestArray, String itemId) {
            return new Request.Builder().url(App.getBaseURL() + InventoryItem.getUrl(itemId)).patch(RequestBody.create(MediaType.parse("application/json"), requestArray.toString())).build();
        }

        /**
         * InventoryAdjustment and ScannedInventory are sent with PUT; Order, ReceivingDoc and
         * ShelfTags with POST. ItemEdit and All match no case and get null.
         */
        public static Request BuildRequest(JSONArray requestArray, UploadType uploadType) {
            Request request = null;
            switch (uploadType) {
                case InventoryAdjustment:
                case ScannedInventory:
                    request = new Request.Builder().url(App.getBaseURL() + GetApiUrl(uploadType)).put(RequestBody.create(MediaType.parse("application/json"), requestArray.toString())).build();
                    break;
                case Order:
                case ReceivingDoc:
                case ShelfTags:
                    request = new Request.Builder().url(App.getBaseURL() + GetApiUrl(uploadType)).post(RequestBody.create(MediaType.parse("application/json"), requestArray.toString())).build();
                    break;
            }
            return request;
        }

        /**
         * Normalizes a reply to an array: a JSON array is used as is, a single object such as
         * {"status":"Success","batchID":42} becomes a one-element array, and anything else,
         * including an empty body, yields an empty array after the parse error is logged.
         */
        public static JSONArray GetResponseData(String msg) {
            JSONArray responseData = new JSONArray();
            try {
                responseData = new JSONArray(msg);
            } catch (JSONException ex) {
                try {
                    responseData.put(new JSONObject(msg));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return responseData;
        }

        /**
         * Passes the batch ID and the orders that were sent to OrderData, which removes them from
         * local storage.
         */
        public static void CleanUpSentOrders(long batchId, ArrayList<orderListSelected> batch) {
            Context ctx = App.getContext();
            OrderData od = new OrderData(ctx);
            od.removeSentOrders(batchId, batch);
        }

        /**
         * For each UPC the pending record is first copied to the sent store under the batch ID and
         * only then deleted, so it still exists when copied.
         */
        public static void CleanUpSentAdjustments(long batchId, ArrayList<String> upcs) {
            for (String upc : upcs) {
                InventoryAdjustmentData.CopyToSent(batchId, upc);
                InventoryAdjustmentData.DeleteItem(upc);
            }
        }

        /**
         * Deletes every document that was sent; a null array throws in the loop header, which
         * callers report through their catch blocks.
         */
        public static void CleanUpSentReceivingDocs(int[] docIds) {
            for (int docId : docIds) {
                ReceivingDocData.DeleteDocument(docId);
            }
        }

        /**
         * A null list is replaced by every inventory location, matching the default in
         * BuildShelfTagsRequestBody, so the locations deleted here are the same ones that were
         * sent.
         */
        public static void CleanUpSentShelfTags(ArrayList<String> locations) {
            if(locations == null) {
                ShelfTagsData s = new ShelfTagsData();
                locations = s.getInventoryLocations();
            }
            for (String location : locations) {
                ShelfTagsData.deleteItemsByLocation(location);
            }
        }

        /**
         * A null selection falls back to the currently selected scanned-inventory IDs, matching
         * BuildScannedInventoryRequestBody.
         */
        public static void CleanUpSentScannedInventory(long batchId, ArrayList<scannedInventoryListSelected> selectedInventoryIds) {
            ScannedInventoryData scannedInventoryData = new ScannedInventoryData();
            if(selectedInventoryIds == null) {
                selectedInventoryIds = ScannedInventoryData.getSelectedInventoryIds();
            }
            scannedInventoryData.removeSentScannedInventory(batchId, selectedInventoryIds);
        }

        /**
         * Placeholder row for "nothing was pending": status "None" (which counts as not successful
         * in the upload-all summary), batch ID -1, status code 0, an empty UPC, and a header such
         * as "Orders Upload".
         */
        public static UploadResult AddNoItemsResult(UploadType uploadType) {
            UploadResult result = new UploadResult();
            result.setHeader(uploadType.getLongName() + " Upload");
            result.setUpc("");
            result.setBatchId(Long.parseLong("-1"));
            result.setMessage("No Items To Upload");
            result.setStatus("None");
            result.setStatusCode(0);
            return result;
        }
    }
}
