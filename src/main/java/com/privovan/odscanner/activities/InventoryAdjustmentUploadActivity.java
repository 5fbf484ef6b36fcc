/*
 * Uploads locally stored inventory adjustments to the server and shows progress and the outcome on
 * screen. onCreate binds the status views and starts UploadTask. The task's doInBackground reads
 * the pending items, builds a JSON array by hand and sends it in one PUT. For each item the server
 * accepts, it copies the item to the sent records and deletes it locally. Progress reaches
 * onProgressUpdate as progressResults objects. In onPostExecute, the final list of
 * backgroundResults decides whether the confirmation, a no-items message or the error text
 * appears.
 */
package com.privovan.odscanner.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privovan.odscanner.App;
import com.privovan.odscanner.Device;
import com.privovan.odscanner.InventoryAdjustmentData;
import com.privovan.odscanner.R;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class InventoryAdjustmentUploadActivity extends AppCompatActivity {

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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_adjustment_upload);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        try {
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

            // Initial text shown before the first progress update arrives.
            tvPercent.setText(" 0%");
            tvSubStatus.setText("");
            tvErrorMsg.setText("");

            // The task starts only after every view field has been assigned, since its UI
            // callbacks use them. If anything above throws, the exception is printed and no upload
            // starts.
            new UploadTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the upload as steps 0 to 4 out of 4. The returned list gets a Success entry for each
     * item the server accepted. It also gets an Error entry if the request fails or anything
     * throws, or a single No Items entry when no item list is returned.
     */
    private class UploadTask extends AsyncTask<String, progressResults, ArrayList<backgroundResults>> {
        private Device mDevice;

        public UploadTask() {
            // A Device is created for each task, and its partner ID scopes the upload URL.
            this.mDevice = new Device();
        }

        @Override
        protected ArrayList<backgroundResults> doInBackground(String... strings) {
            ArrayList<backgroundResults> results = new ArrayList<backgroundResults>();
            try {
                publishProgress(new progressResults(0, 4, 0, 0, "Getting Items To Upload"));
                List<InventoryAdjustmentData.InventoryAdjustmentItems> list = InventoryAdjustmentData.GetInventoryAdjustmentItems();
                // A null list is treated as nothing to upload, while an empty list still goes on
                // to send an empty array.
                if (list != null) {
                    publishProgress(new progressResults(1, 4, 0, 0, "Preparing Request"));
                    String bodyString = "";
                    int count = 0;
                    int total = list.size();

                    for (InventoryAdjustmentData.InventoryAdjustmentItems item : list) {
                        count = count + 1;
                        // Record counts drive the detail progress bar; for example, the third of 8
                        // items shows "3/8".
                        publishProgress(new progressResults(1, 4, count, total, "Preparing Request"));
                        // Each item becomes one JSON object followed by a comma. adjQuantity and
                        // transferToPartnerID are written as bare values, while upc and adjReason
                        // are quoted strings.
                        bodyString = bodyString + "{ \"upc\": \"" + item.upc + "\", \"adjQuantity\": " + item.adjQuantity + ", \"adjReason\": \"" + item.adjReason + "\", \"transferToPartnerID\": " + item.transferToPartnerID + " },";
                    }

                    // Strips the single trailing comma and wraps the objects in brackets, so two
                    // items give "[{...},{...}]" and an empty list gives "[]".
                    bodyString = "[" + bodyString.replaceAll(",$", "") + "]";

                    publishProgress(new progressResults(2, 4, 0, 0, "Sending Request"));

                    String url = App.getBaseURL() + "/Item/InventoryAdjustments?partnerId=" + this.mDevice.getPartnerID();

                    Request request = new Request.Builder()
                            .url(url)
                            .put(okhttp3.RequestBody.create(
                                    okhttp3.MediaType.parse("application/json"),
                                    bodyString
                            ))
                            .build();

                    // A new client derived from the shared App.httpClient, giving the single
                    // request that carries all items up to 180 seconds to send and to be answered;
                    // the shared client keeps its own settings.
                    OkHttpClient bigClient = App.httpClient.newBuilder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(180, TimeUnit.SECONDS)
                            .writeTimeout(180, TimeUnit.SECONDS)
                            .build();

                    okhttp3.Response response = bigClient.newCall(request).execute();

                    // A non-2xx HTTP status ends the task with one Error entry made of the status
                    // code and message. No local item is copied or removed in that case.
                    if (!response.isSuccessful()) {
                        backgroundResults result = new backgroundResults();
                        result.Status = "Error";
                        result.ResultMsg = response.code() + " " + response.message();
                        try {
                            result.BatchID = -1l;
                        } catch (Exception e) {
                            result.BatchID = -1l;
                        }
                        results.add(result);
                        return results;
                    } else {
                        String jsonResponse = response.body().string();

                        // The reply is read as an array with one object per UPC. Each object
                        // carries statusCode, upc and batchID, plus a message when statusCode is
                        // not 200.
                        JSONArray jArray = new JSONArray(jsonResponse);
                        ArrayList<errorResults> errs = new ArrayList<errorResults>();
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObject = jArray.getJSONObject(i); //your json object

                            // Items the server rejects are gathered in errs and are neither copied
                            // nor deleted. They add nothing to the returned list.
                            if (jObject.getInt("statusCode") != 200) {
                                errorResults err = new errorResults();
                                err.StatusCode = jObject.getInt("statusCode");
                                err.Message = jObject.getString("message");
                                err.Upc = jObject.getString("upc");
                                err.BatchID = jObject.getLong("batchID");
                                errs.add(err);
                            } else {
                                backgroundResults result = new backgroundResults();
                                result.Status = "Success";
                                result.ResultMsg = "Inventory Uploaded";
                                result.BatchID = jObject.getLong("batchID");
                                result.Upc = jObject.getString("upc");
                                results.add(result);
                                publishProgress(new progressResults(3, 4, 0, 0, "Cleaning Up UPC " + result.Upc));
                                // The accepted item is copied to the sent records before its local
                                // row is removed.
                                InventoryAdjustmentData.CopyToSent(result.BatchID, result.Upc);
                                InventoryAdjustmentData.DeleteItem(result.Upc);
                            }
                        }

                    }
                    publishProgress(new progressResults(4, 4, 0, 0, "Complete"));
                } else {
                    backgroundResults r = new backgroundResults();
                    r.BatchID = 0l;
                    r.Status = "No Items";
                    r.ResultMsg = "No Orders To Upload";
                    results.add(r);
                }
            } catch (UnknownHostException ex) {
                backgroundResults r = new backgroundResults();
                r.BatchID = new Long("-1");
                r.Status = "Error";
                r.ResultMsg = "Unable To Connect.\nCheck Your Internet Connection\nAnd Try Again.";

                results.add(r);
            } catch (Exception ex) {
                backgroundResults r = new backgroundResults();
                r.BatchID = new Long("-1");
                r.Status = "Error";
                r.ResultMsg = ex.getMessage();
                results.add(r);
            }

            return results;
        }

        @Override
        protected void onProgressUpdate(progressResults... result) {
            for (int i = 0; i < result.length; i++) {
                progressResults status = result[i];
                // The percentage comes from the step, not the record counts: step 1 of 4 gives 25%
                // and step 3 of 4 gives 75%.
                long progress = Math.round(((double) status.step / status.totalSteps) * 100d);
                tvPercent.setText(progress + "%");
                tvSubStatus.setText(status.message);
                // Only the preparation loop publishes record counts; every other update passes 0,
                // which clears the count text and hides the detail bar.
                if (status.totalRecords > 0) {
                    tvProgressCounts.setText(status.record + "/" + status.totalRecords);
                    // The maximum is set before the progress value so that the value is measured
                    // against the current total.
                    if (pbDetailsProgress.getMax() != status.totalRecords) {
                        pbDetailsProgress.setMax(status.totalRecords);
                    }
                    pbDetailsProgress.setProgress(status.record);
                    pbDetailsProgress.setVisibility(View.VISIBLE);
                } else {
                    tvProgressCounts.setText("");
                    pbDetailsProgress.setVisibility(View.INVISIBLE);
                }
            }
        }


        @Override
        protected void onPostExecute(ArrayList<backgroundResults> results) {
            super.onPostExecute(results);

            // All progress views are hidden once the task ends, whatever the outcome.
            subStatusSection.setVisibility(View.GONE);
            pbDetailsProgress.setVisibility(View.GONE);
            pbMain.setVisibility(View.GONE);
            tvPercent.setVisibility(View.GONE);
            tvStatus.setVisibility(View.GONE);
            boolean isSuccess = false;
            boolean isErrorOnly = false;
            boolean isNoItems = false;
            String ErrorMsg = "";

            // Flags are gathered over every entry. Success takes priority over No Items, which
            // takes priority over Error, so a run with both accepted items and an error shows only
            // the confirmation.
            for (backgroundResults res : results) {
                if (res.Status.equals("Success")) {
                    isSuccess = true;
                }
                if (res.Status.equals("No Items")) {
                    isNoItems = true;
                }
                if (res.Status.equals("Error")) {
                    ErrorMsg = ErrorMsg + "\n" + res.ResultMsg;
                    isErrorOnly = true;
                }
            }

            if (isSuccess) {
                // The first entry is a Success entry whenever isSuccess is set, because Error
                // entries are only appended after any successes and a No Items entry never comes
                // with one.
                tvConfirmationNumber.setText("#" + results.get(0).BatchID.toString());
                confirmationSection.setVisibility(View.VISIBLE);
            } else if (isNoItems) {
                errorSection.setVisibility(View.VISIBLE);
                tvErrorMsg.setText("No Items To Upload");
            } else if (isErrorOnly) {
                errorSection.setVisibility(View.VISIBLE);
                tvErrorMsg.setText(ErrorMsg);
            }

        }
    }

    /**
     * One outcome shown after the upload; Status is "Success", "No Items" or "Error", the three
     * values onPostExecute tests.
     */
    private class backgroundResults {
        public Long BatchID;
        public String Status;
        public String ResultMsg;
        public String Upc;


    }

    /**
     * Details of one item the server rejected, built from that item's reply object.
     */
    private class errorResults {
        public Integer StatusCode;
        public String Message;
        public String Upc;
        public Long BatchID;
    }

    /**
     * One progress snapshot for onProgressUpdate; record and totalRecords are 0 when the step has
     * no per-item count.
     */
    private class progressResults {
        public Integer step;
        public Integer totalSteps;
        public Integer totalRecords;
        public Integer record;
        public String message;

        public progressResults(Integer step, Integer totalSteps, Integer record, Integer totalRecords, String message) {
            this.step = step;
            this.totalSteps = totalSteps;
            this.record = record;
            this.totalRecords = totalRecords;
            this.message = message;
        }
    }

}
