/*
 * Uploads scanned inventory for the locations chosen on the previous screen and shows the progress
 * and outcome. onCreate binds the views and starts MyTask. MyTask reads the selected locations
 * from the launching Intent and collects their items from ScannedInventoryData. It then sends them
 * as one JSON array in a PUT to the inventory worksheet endpoint and reads a batch id from the
 * reply. After that it deletes the sent local records. Progress moves through steps 0 to 4 via
 * publishProgress, and the final backgroundResults.Status decides which result section
 * onPostExecute shows.
 */
package com.privovan.odscanner;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privovan.odscanner.models.scannedInventoryListSelected;

import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScannedInventoryUploadActivity extends AppCompatActivity {

    TextView tvStatus;
    TextView tvSubStatus;
    TextView tvPercent;
    TextView tvErrorMsg;
    TextView tvProgressCounts;
    TextView tvConfirmationNumber;
    ProgressBar pbDetailsProgress;
    ProgressBar pbMain;

    LinearLayout subStatusSection;
    LinearLayout confirmationSection;
    LinearLayout errorSection;

    DatabaseHelper db;

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanned_inventory_upload);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Any failure while binding views is only printed, and in that case the upload task is
        // never started, so the screen stays in its initial state.
        try {

            /***** find UI components  ****/
            tvStatus = findViewById(R.id.mainStatus);
            tvSubStatus = findViewById(R.id.subStatus);
            tvPercent = findViewById(R.id.tvPercentComplete);
            tvErrorMsg = findViewById(R.id.tvErrorMsg);
            tvProgressCounts = findViewById(R.id.progressCounts);
            tvConfirmationNumber = findViewById(R.id.tvConfirmationNumber);
            pbDetailsProgress = findViewById(R.id.detailsProgress);
            pbMain = findViewById(R.id.progressBar);
            subStatusSection = findViewById(R.id.subStatusSection);
            confirmationSection = findViewById(R.id.confirmationSection);
            errorSection = findViewById(R.id.errorSection);

            /**** initialize UI ****/
            tvPercent.setText(" 0%");
            tvSubStatus.setText("");
            tvErrorMsg.setText("");

            /**** launch the upload background task ***/
            new MyTask(this, this).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a timestamp for the current moment in UTC with millisecond precision, using
     * DATE_FORMAT; a new SimpleDateFormat is made per call, so the method holds no shared
     * formatter state.
     */
    public String getScanTimeUTC() {
        Date date = new Date();
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat(DATE_FORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    /**
     * One progress report: step out of totalSteps drives the percentage, while record out of
     * totalRecords drives the detail bar; a totalRecords of 0 means there is no detail to show.
     */
    private class progressResults {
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
     * One entry from the server reply whose statusCode was not 200, holding that entry's code,
     * message, item id and batch id.
     */
    private class errorResults {
        public Integer StatusCode;
        public String Message;
        public String ItemID;
        public Long BatchID;
    }

    /**
     * Outcome handed from doInBackground to onPostExecute; Status is one of "Success", "No Items"
     * or "Error", and BatchID is 0 for no items and -1 for an error.
     */
    private class backgroundResults {
        public String Status;
        public String ResultMsg;
        public Long BatchID;
    }

    private class MyTask extends AsyncTask<String, progressResults, backgroundResults> {

        private Context mContext;
        private Activity mActivity;
        private String mDeviceID;
        private Device mDevice;
        private Exception mException;
        private OkHttpClient client = new OkHttpClient();

        public MyTask(Context context, Activity activity) {
            this.mContext = context;
            this.mActivity = activity;
            this.mDevice = new Device();
        }

        /**
         * Runs off the UI thread, so views are touched only through publishProgress and the
         * returned result; all exceptions are turned into an "Error" result instead of
         * propagating.
         */
        @Override
        protected backgroundResults doInBackground(String... params) {

            backgroundResults results = new backgroundResults();
            ScannedInventoryData ciData = new ScannedInventoryData();

            try {

                /** get all scanned items for the selected locations **/
                List<ScannedInventoryData.InventoryItem> items = new ArrayList<>();
                List<ScannedInventoryData.InventoryItem> inventoryItems;
                String selectedType = getIntent().getStringExtra("selectedType");
                // The selected locations come from the Intent extra as a serialized list; each
                // entry's location field names one location whose items are gathered below.
                ArrayList<scannedInventoryListSelected> selectedIDs = (ArrayList<scannedInventoryListSelected>) getIntent().getSerializableExtra("selectedIDs");

                publishProgress(new progressResults(0, 4, 0, 0, "Getting Items To Upload"));

                /*** get all location items to upload ***/
                for(scannedInventoryListSelected location : selectedIDs){
                    // A null list for a location is skipped, so a location with nothing stored
                    // just adds no items.
                    inventoryItems = ciData.getInventoryByLocation(location.location);
                    if(inventoryItems != null)
                        items.addAll(inventoryItems);
                }

                // With no items nothing is sent, and no local data is removed.
                if (items.isEmpty()) {
                    results.BatchID = (long) 0;
                    results.Status = "No Items";
                    results.ResultMsg = "No Orders To Upload";

                } else {   //upload items
                    Integer RecordCount;
                    Integer CurrRecord;
                    String ScanTime;
                    String requestBody;

                    publishProgress(new progressResults(1, 4, 0, 0, "Preparing Request"));

                    /*** create the request **/
                    RecordCount = items.size();
                    // Taken once, so every item in this request carries the same scan time.
                    ScanTime = getScanTimeUTC();
                    CurrRecord = 0;
                    requestBody = "";
                    // Each item is appended as a JSON object followed by a comma, and the detail
                    // bar is advanced per item; for three items CurrRecord reports 1/3, 2/3 and
                    // 3/3.
                    for (ScannedInventoryData.InventoryItem item : items) {
                        CurrRecord++;
                        publishProgress(new progressResults(1, 4, CurrRecord, RecordCount, "Preparing Request"));
                        requestBody += "{ \"itemId\": \"" + item.ItemID + "\", \"scanTimeUtc\": \"" + ScanTime + "\", \"location\": \"" + item.Location + "\", \"onHandQuantity\": " + item.ItemQty + " },";
                    }
                    // The regex removes only a single comma at the very end, turning
                    // "{...},{...}," into "{...},{...}" before the brackets wrap it into a JSON
                    // array.
                    requestBody = requestBody.replaceAll(",$", "");  //remove last comma
                    requestBody = "[" + requestBody + "]";


                    /*** send request ***/
                    publishProgress(new progressResults(2, 4, 0, 0, "Sending Request"));
                    MediaType mediaType = MediaType.parse("application/json");
                    RequestBody body = RequestBody.create(mediaType, requestBody);
                    // The partner id is passed as a query parameter, and the item list goes as the
                    // PUT body.
                    Request request = new Request.Builder()
                            .url(App.getBaseURL() + "/Item/InventoryWorksheet?partnerId=" + mDevice.getPartnerID())
                            .put(body)
                            .build();

                    // Derived from the shared App.httpClient so its settings carry over, with a
                    // short connect timeout but long read/write timeouts for a large batch.
                    OkHttpClient client = App.httpClient.newBuilder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(180, TimeUnit.SECONDS)
                            .writeTimeout(180, TimeUnit.SECONDS)
                            .build();

                    // Runs synchronously on this background thread; a failed host lookup raises
                    // UnknownHostException, which the first catch turns into the connection
                    // message.
                    Response response = client.newCall(request).execute();

                    /*** process response ***/
                    String responseData = response.body().string();

                    // The reply must be a JSON array; any other body makes this throw, and the
                    // generic catch reports the parser's message.
                    JSONArray responseArray = new JSONArray(responseData);

                    List<errorResults> responseErrors = new ArrayList<>();
                    errorResults error;
                    JSONObject jsonObj;
                    // Entries whose statusCode is not 200 are gathered into responseErrors; this
                    // does not change the Status set below.
                    for (Integer i = 0; i < responseArray.length(); i++) {
                        jsonObj = responseArray.getJSONObject(i);
                        if (jsonObj.getInt("statusCode") != 200) {  //collect error messages
                            error = new errorResults();
                            error.StatusCode = jsonObj.getInt("statusCode");
                            error.Message = jsonObj.getString("message");
                            error.ItemID = jsonObj.getString("itemId");
                            error.BatchID = jsonObj.getLong("batchId");
                            responseErrors.add(error);
                        }
                    }
                    // The batch id is read from the first reply entry; an empty array makes
                    // getJSONObject(0) throw, so the run ends as an error and no local data is
                    // removed.
                    jsonObj = responseArray.getJSONObject(0);

                    results.Status = "Success";
                    results.ResultMsg = "Inventory Uploaded";
                    results.BatchID = jsonObj.getLong("batchId");

                    /*** clean up ***/
                    publishProgress(new progressResults(3, 4, 0, 0, "Cleaning Up"));
                    // Local records are removed only after a reply has parsed, so a failed send
                    // leaves the scanned data in place for a retry.
                    ciData.removeSentScannedInventory(results.BatchID, selectedIDs);
                    publishProgress(new progressResults(4, 4, 0, 0, "Complete"));
                }

            } catch (UnknownHostException e){
                // A host that cannot be resolved gets a fixed, readable message instead of the
                // exception text.
                results.BatchID = (long) -1;
                results.Status = "Error";
                results.ResultMsg = "Unable To Connect.\nCheck Your Internet Connection\nAnd Try Again.";

            }catch (Exception e) {
                // ResultMsg is the exception's own message, which may be null and then shows as
                // empty error text.
                results.BatchID = (long) -1;
                results.Status = "Error";
                results.ResultMsg = e.getMessage();
            }

            /*** return results of background work ****/
            return results;
        }

        @Override
        protected void onProgressUpdate(progressResults... updates) {
            // Percentage is step/totalSteps rounded; with 4 steps, step 1 gives 25% and step 3
            // gives 75%.
            for (int i = 0; i < updates.length; i++) {
                progressResults update = updates[i];
                long percentage = Math.round((double) update.step / (double) update.totalSteps * 100);
                tvPercent.setText(percentage + "%");
                tvSubStatus.setText(update.message);

                /*** show details progress bar/text
                 * only if there is details to show i.e. totalRecords > 0
                 ***/
                if (update.totalRecords > 0) {
                    tvProgressCounts.setText(update.record + "/" + update.totalRecords);

                    /*** set max and value ***/
                    if (pbDetailsProgress.getMax() != update.totalRecords)
                        pbDetailsProgress.setMax(update.totalRecords);

                    // The max is reset only when totalRecords changes, so repeated per-item
                    // updates only move the progress value.
                    pbDetailsProgress.setProgress(update.record);
                    pbDetailsProgress.setVisibility(View.VISIBLE);
                } else {
                    tvProgressCounts.setText("");
                    pbDetailsProgress.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(backgroundResults results) {
            super.onPostExecute(results);

            /*** remove main loader ***/
            subStatusSection.setVisibility(View.GONE);
            // All loader views are hidden before a result section is shown, so exactly one outcome
            // stays visible.
            pbDetailsProgress.setVisibility(View.GONE);
            pbMain.setVisibility(View.GONE);
            tvPercent.setVisibility(View.GONE);
            tvStatus.setVisibility(View.GONE);

            /***  show results  ***/
            if (results.Status.equals("Success")) {
                // The server batch id is shown as the confirmation number, e.g. a batch id of 123
                // displays as "#123".
                tvConfirmationNumber.setText("#" + results.BatchID.toString());
                confirmationSection.setVisibility(View.VISIBLE);
            }
            else if (results.Status.equals("No Items")){
                errorSection.setVisibility(View.VISIBLE);
                tvErrorMsg.setText("No Items To Upload");
            }
            else if (results.Status.equals("Error")){
                errorSection.setVisibility(View.VISIBLE);
                tvErrorMsg.setText(results.ResultMsg);
            }
        }
    }
}
