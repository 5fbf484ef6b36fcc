/*
 * Uploads the receiving documents whose ids arrive in the docIds intent extra, one at a time, and
 * shows the outcome. In the background, MyTask looks up the employee for App.username and the core
 * device id. It then calls ReceivingAPI.upload for each document and deletes each local document
 * that the server answered with a positive batch id. Its backgroundResults carries the last
 * response's batch id, status and message, or an Error status if any exception occurs.
 * onPostExecute hides the progress views and shows the confirmation or error section according to
 * that status.
 */
package com.privovan.odscanner;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privovan.odscanner.repositories.ReceivingAPI;

import java.net.UnknownHostException;

public class ReceivingUploadActivity extends AppCompatActivity {

    TextView tvPercent;
    TextView tvStatus;
    TextView tvSubStatus;
    TextView tvErrorMsg;
    TextView tvErrorDetail;
    TextView tvProgressCounts;
    TextView tvConfirmationNumber;

    ProgressBar pbMain;
    ProgressBar pbDetailsProgress;
    LinearLayout subStatusSection;
    LinearLayout confirmationSection;
    LinearLayout errorSection;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiving_upload);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        // Any exception while finding views or starting the task is only printed, leaving the
        // screen in its initial state.
        try {

            tvStatus = findViewById(R.id.mainStatus);
            tvSubStatus = findViewById(R.id.subStatus);
            tvPercent = findViewById(R.id.tvPercentComplete);
            tvErrorMsg = findViewById(R.id.tvErrorMsg);
            tvErrorDetail = findViewById(R.id.tvErrorDetail);
            tvProgressCounts = findViewById(R.id.progressCounts);
            tvConfirmationNumber = findViewById(R.id.tvConfirmationNumber);

            pbDetailsProgress = findViewById(R.id.detailsProgress);
            pbMain = findViewById(R.id.progressBar);

            subStatusSection = findViewById(R.id.subStatusSection);
            confirmationSection = findViewById(R.id.confirmationSection);
            errorSection = findViewById(R.id.errorSection);

            tvPercent.setText(" 0%");
            tvSubStatus.setText("");
            tvErrorMsg.setText("");
            tvErrorDetail.setText("");

            Intent intent = getIntent();
            // Null when the extra is missing; that reaches the upload loop and ends as an Error
            // result.
            int[] docIds = intent.getIntArrayExtra("docIds");

            new MyTask(this, docIds).execute();


        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }


    /**
     * A non-static inner class, so its UI callbacks write directly to this activity's views.
     */
    private class MyTask extends AsyncTask<String, progressResults, backgroundResults> {
        private Activity mActivity;
        private Exception mException;
        private Device mDevice;
        private String mDeviceID;
        private int[] mDocIds;


        public MyTask(Activity activity, int[] docIds) {
            mActivity = activity;
            mDevice = new Device();
            mDocIds = docIds;
        }


        @Override
        protected void onPreExecute() {

        }


        @Override
        protected backgroundResults doInBackground(String... strings) {
            backgroundResults result = new backgroundResults();
            // Stays as the status when the loop never runs, for example with an empty docIds
            // array.
            result.Status = "No Documents";
            EmployeeData employeeData = new EmployeeData();


            Device device = new Device();
            ReceivingAPI api = new ReceivingAPI();


            try {

                Employee e = employeeData.getEmployeeByUsername(App.username);
                int deviceId = Device.getCoreDeviceID();
                int employeeId = e.employeeId;

                // Documents are uploaded in array order, and each response overwrites result.
                // After the loop the screen reflects only the last document's response.
                for (int docId : mDocIds) {
                    ReceivingAPI.UploadReceivingDocResponse serverResp = api.upload(mDevice.getPartnerID(), docId, deviceId, employeeId);


                    result.BatchID = serverResp.batchId;
                    result.Status = serverResp.status;
                    result.ResultMsg = serverResp.resultMsg;

                    // The local copy is deleted only after a positive batch id. Otherwise it stays
                    // on the device for another attempt.
                    if (serverResp.batchId > 0) {
                        ReceivingDocData.DeleteDocument(docId);
                    }

                }


            } catch (UnknownHostException ex) {
                // Thrown when the server host cannot be resolved, shown as a fixed connection
                // message instead of the exception text.
                result.BatchID = -1;
                result.Status = "Error";
                result.ResultMsg = "Unable To Connect.\nCheck Your Internet Connection\nAnd Try Again.";


            } catch (Exception ex) {
                // Any other failure stops the loop; documents already uploaded and deleted stay
                // deleted.
                result.BatchID = -1;
                result.Status = "Error";
                result.ResultMsg = ex.getMessage();
            }


            return result;
        }


        @Override
        protected void onProgressUpdate(progressResults... values) {

            for (int i = 0; i < values.length; i++) {
                progressResults pr = values[i];


                // Example: step 3 of 8 gives 3/8 × 100 = 37.5, rounded to 38, displayed as 38%.
                Long percent = Math.round((double) pr.step / (double) pr.totalSteps * 100);

                tvPercent.setText(percent.toString() + "%");
                tvSubStatus.setText(pr.message);

                // Sets the bar maximum only when the record total changes.
                if (pbDetailsProgress.getMax() != pr.totalRecords) {
                    pbDetailsProgress.setMax(pr.totalRecords);
                }

                pbDetailsProgress.setProgress(pr.record);


                // Shows a record counter such as 4/10 only when there are records; otherwise the
                // counter is cleared.
                if (pr.totalRecords > 0) {
                    tvProgressCounts.setText(pr.record + "/" + pr.totalRecords);
                }
                else {
                    tvProgressCounts.setText("");
                }
            }

        }


        @Override
        protected void onPostExecute(backgroundResults result) {
            super.onPostExecute(result);

            subStatusSection.setVisibility(View.GONE);
            pbDetailsProgress.setVisibility(View.GONE);
            pbMain.setVisibility(View.GONE);
            tvPercent.setVisibility(View.GONE);
            tvStatus.setVisibility(View.GONE);


            // Only Success, No Documents and Error reveal a section. Any other status leaves just
            // the hidden progress views.
            if (result.Status.equals("Success")) {
                tvConfirmationNumber.setText("#" + String.valueOf(result.BatchID));
                confirmationSection.setVisibility(View.VISIBLE);

            }
            else if (result.Status.equals("No Documents")) {
                errorSection.setVisibility(View.VISIBLE);
                tvErrorMsg.setText("No Documents To Upload");
            }
            else if (result.Status.equals("Error")) {
                errorSection.setVisibility(View.VISIBLE);
                tvErrorMsg.setText(result.ResultMsg);

                tvErrorDetail.setText(result.ResultDetails);
            }


        }

    }


    /**
     * The outcome passed from doInBackground to onPostExecute; BatchID is -1 for any caught
     * exception.
     */
    private class backgroundResults {
        public int BatchID;
        public String Status;
        public String ResultMsg;
        public String ResultDetails;
    }


    /**
     * One progress snapshot: step and totalSteps drive the percent, and record and totalRecords
     * drive the detail bar.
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

}
