/*
 * Builds a local receiving document from the values passed in the launching intent, then opens it.
 * onCreate reads the receive type, order id, invoice and vendor ids and the two copy flags, clears
 * the progress views, and starts a background task. For the "PurchaseOrder" type the task fetches
 * the order's detail lines over HTTP. It then creates a header and one detail row per line through
 * ReceivingDocData, posting progress snapshots that the activity shows as they arrive. On success
 * the task starts ReceivingViewDocActivity with the new document id and finishes this screen;
 * otherwise it shows the error text.
 */
package com.privovan.odscanner;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceivingCreateActivity extends AppCompatActivity {

    /**
     * Keeps the running task referenced from the activity; the task refers back to the activity
     * only weakly.
     */
    CreateReceivingDocTask task;
    ProgressBar detailsProgress;
    TextView tvProgressMsg;
    TextView tvProgressCounts;
    TextView tvErrorMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiving_create);

        Intent i = getIntent();
        String baseType = i.getStringExtra("ReceiveType");
        // A missing SysOrderID extra gives 0; CopyCost defaults to true and CopyQty to false when
        // absent.
        long sysOrderId = i.getIntExtra("SysOrderID", 0);
        String invoiceId = i.getStringExtra("InvoiceID");
        String vendorId = i.getStringExtra("VendorID");

        boolean copyCost = i.getBooleanExtra("CopyCost", true);
        boolean copyQty = i.getBooleanExtra("CopyQty", false);

        tvProgressMsg = findViewById(R.id.tvProgressMsg);
        tvProgressCounts = findViewById(R.id.tvProgressCounts);
        tvErrorMsg = findViewById(R.id.tvErrorMsg);
        detailsProgress = findViewById(R.id.detailsProgress);

        // The progress views start empty with the bar hidden, and onProgressUpdate fills them
        // while the task runs.
        tvProgressMsg.setText(null);
        tvProgressCounts.setText(null);
        tvErrorMsg.setText(null);
        detailsProgress.setVisibility(View.GONE);

        task = new CreateReceivingDocTask(
                ReceivingCreateActivity.this,
                baseType,
                (int)sysOrderId,
                invoiceId,
                vendorId,
                copyCost,
                copyQty
        );
        task.execute();
    }

    /**
     * Progress is reported as progressResults snapshots and the outcome as a
     * CreateReceivingDocTaskResult. The activity is held through a WeakReference so the task does
     * not keep a destroyed activity alive.
     */
    private static class CreateReceivingDocTask extends AsyncTask<Void, CreateReceivingDocTask.progressResults, CreateReceivingDocTask.CreateReceivingDocTaskResult> {
        private final WeakReference<ReceivingCreateActivity> weakActivity;
        private final String receiveType;
        private final int sysOrderID;
        private final String invoiceID;
        private final String vendorID;
        private final boolean copyCost;
        private final boolean copyQty;

        CreateReceivingDocTask(ReceivingCreateActivity activity, String receiveType, int sysOrderID, String invoiceID, String vendorID, boolean copyCost, boolean copyQty) {
            this.weakActivity = new WeakReference<>(activity);
            this.receiveType = receiveType;
            this.sysOrderID = sysOrderID;
            this.invoiceID = invoiceID;
            this.vendorID = vendorID;
            this.copyCost = copyCost;
            this.copyQty = copyQty;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected CreateReceivingDocTaskResult doInBackground(Void... voids) {
            CreateReceivingDocTaskResult r = new CreateReceivingDocTaskResult();
            List<ReceivingDetail> results = null;

            // Only "PurchaseOrder" loads details here; "ASN" and every other type leave results
            // null.
            switch (this.receiveType) {
                case "PurchaseOrder":
                    // get details from online order.
                    publishProgress(new progressResults(3, 5, 0, 0, "Retrieving Purchase Order Details"));
                    results = getPOReceivingDetails(this.sysOrderID, this.copyCost, this.copyQty);
                    break;
                case "ASN":
                default:
            }

            try {
                // A header is created whenever results is non-null, or for "Blank" with no
                // details. getPOReceivingDetails always returns a list, so a purchase order whose
                // fetch failed still gets a header, just with no detail rows. Any other type ends
                // with "No Details Found".
                if ((results != null) || (this.receiveType.equalsIgnoreCase("Blank"))) {
                    publishProgress(new progressResults(3, 5, 0, 0, "Creating Receiving Document"));
                    // create the receiving doc.
                    long docId = ReceivingDocData.CreateHeader(this.vendorID, this.receiveType, this.sysOrderID, this.invoiceID);

                    // create detail records.
                    if (results != null) {
                        int detailCount = results.size();
                        publishProgress(new progressResults(3, 5, 0, 0, "Creating Receiving Document Details"));

                        for (int i = 0; i < detailCount; i++) {
                            // process each detail record.
                            ReceivingDetail d = results.get(i);
                            // Received values are seeded from the shipped values only when the
                            // matching flag is set. For example, with copyQty false and qtyShipped
                            // 12, qtyReceived is 0, while copyCost true with priceShipped 4.50
                            // gives priceReceived 4.50.
                            double qtyReceived = copyQty ? d.qtyShipped : 0;
                            double priceReceived = copyCost ? d.priceShipped : 0;

                            if (d != null) {
                                ReceivingDocData.CreateDetail(docId, d.itemId, d.upc, d.qtyOrdered, d.qtyShipped, qtyReceived, d.priceOrdered, d.priceShipped, priceReceived, 0);
                            }

                            // update progress.
                            publishProgress(new progressResults(3, 5, i + 1, detailCount, "Creating Receiving Document Details"));
                        }
                    }

                    // totalRecords is 0 here, which makes onProgressUpdate hide the bar and clear
                    // the counts.
                    publishProgress(new progressResults(5, 5, 0, 0, "Complete"));

                    r.isError = false;
                    r.docId = docId;
                }

                else {
                    r.isError = true;
                    r.resultMsg = "No Details Found";
                }
            }

            catch (Exception ex) {
                ex.printStackTrace();
                r.isError = true;
                r.resultMsg = ex.getMessage();
            }

            return r;
        }

        @Override
        protected void onPostExecute(CreateReceivingDocTaskResult workResult) {
            super.onPostExecute(workResult);

            // onPostExecute runs on the UI thread; the result is dropped when the activity is
            // gone, finishing or destroyed.
            final ReceivingCreateActivity activity = weakActivity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                // activity is no longer valid, don't do anything!
                return;
            }

            // open the document just received.
            if ((workResult.isError == false) && (workResult.docId > 0)) {
                activity.tvProgressMsg.setText("Opening Receiving Document");

                Intent d = new Intent(activity, ReceivingViewDocActivity.class);
                d.putExtra("docId", (int)workResult.docId );
                activity.startActivity(d);

                // close our activity
                activity.finish();
            }
            else {
                activity.tvErrorMsg.setText("Error: " + workResult.resultMsg);
            }
        }

        @Override
        protected void onProgressUpdate(progressResults... values) {
            super.onProgressUpdate(values);

            final ReceivingCreateActivity activity = weakActivity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                // activity is no longer valid, don't do anything!
                return;
            }

            // Update the progress.
            for (int i = 0; i < values.length; i++) {
                progressResults p = values[i];

                activity.tvProgressMsg.setText(p.message);

                // A positive totalRecords shows the bar with that maximum and the current record;
                // zero hides the bar and clears the count text.
                if (p.totalRecords > 0) {
                    activity.detailsProgress.setVisibility(View.VISIBLE);
                    activity.detailsProgress.setMax(p.totalRecords);
                    activity.detailsProgress.setProgress(p.record);
                    activity.tvProgressCounts.setText(p.record + "/" + p.totalRecords);
                }
                else {
                    activity.tvProgressCounts.setText(null);
                    activity.detailsProgress.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Runs synchronously on the background thread. Any failure, whether network, body read,
         * JSON parsing or a missing key, is caught and the rows collected so far are returned. The
         * result can therefore be partial or empty but is never null.
         */
        private List<ReceivingDetail> getPOReceivingDetails(int purchaseOrderSysId, boolean copyCost, boolean copyQty) {
            List<ReceivingDetail> r = new ArrayList<>();

            try {
                OkHttpClient httpClient = App.httpClient;
                // The partner id from Device and the order id form the query string of the
                // request.
                int partnerId = (new Device()).getPartnerID();
                String url = App.getBaseURL() + "/PurchaseOrder/ActiveWithDetails?partnerId=" + partnerId + "&sysOrderId=" + purchaseOrderSysId;
                Request request = new Request.Builder().url(url).build();
                Response response = httpClient.newCall(request).execute();

                if (response.body() != null) {
                    String json = response.body().string();

                    // An empty body leaves the list empty.
                    if (!json.isEmpty()) {
                        JSONObject data = new JSONObject(json);

                        // the header must be present, even though only the details are used.
                        data.getJSONObject("headerData");
                        JSONArray details = data.getJSONArray("detailData");

                        for (int i = 0; i < details.length(); i++) {
                            JSONObject detailRow = details.getJSONObject(i);

                            ReceivingDetail d = new ReceivingDetail();
                            // JSON keys map as vendorUpc to upc, listPrice to priceOrdered,
                            // shipPrice to priceShipped, orderQty to qtyOrdered and shipQty to
                            // qtyShipped. A missing key throws and ends the loop, keeping only the
                            // rows already added.
                            d.itemId = detailRow.getString("itemId");
                            d.upc = detailRow.getString("vendorUpc");
                            d.priceOrdered = detailRow.getDouble("listPrice");
                            d.priceShipped = detailRow.getDouble("shipPrice");
                            d.qtyOrdered = detailRow.getDouble("orderQty");
                            d.qtyShipped = detailRow.getDouble("shipQty");

                            r.add(d);
                        }
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            return r;
        }

        /**
         * Snapshot passed through publishProgress; message sets the status text, and record with
         * totalRecords drives the bar and the count text.
         */
        private class progressResults {
            public Integer step;
            public Integer totalSteps;
            public String message;
            public Integer record;
            public Integer totalRecords;

            public progressResults(Integer currentStep, Integer totalSteps, Integer currentRecord, Integer totalRecords, String message) {
                this.step = currentStep;
                this.totalSteps = totalSteps;
                this.record = currentRecord;
                this.totalRecords = totalRecords;
                this.message = message;
            }
        }

        /**
         * isError starts false; resultMsg is set only on failure and docId only on success.
         */
        class CreateReceivingDocTaskResult {
            boolean isError = false;
            String resultMsg;
            long docId;
        }

        class ReceivingDetail {
            String itemId;
            String upc;
            double priceOrdered;
            double priceShipped;
            double qtyOrdered;
            double qtyShipped;
        }

    }
}
