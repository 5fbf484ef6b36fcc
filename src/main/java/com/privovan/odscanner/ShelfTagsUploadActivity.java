/*
 * Uploads the shelf tags for the locations passed in the "locations" intent extra, then shows
 * either a confirmation or an error. onCreate binds the views, resets their text and starts
 * MyTask. doInBackground looks up the current employee and device, calls ShelfTagsAPI.upload, and
 * when the batch ID is positive deletes the local tags of each uploaded location. onPostExecute
 * hides the progress views and picks the section to show from the Status string: "Success" from
 * the API, or "No Shelf Tags" or "Error" set locally.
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

import com.privovan.odscanner.repositories.ShelfTagsAPI;

import java.net.UnknownHostException;
import java.util.ArrayList;

@SuppressWarnings({"FieldCanBeLocal", "ResultOfMethodCallIgnored"})
public class ShelfTagsUploadActivity extends AppCompatActivity {

    LinearLayout subStatusSection;
    LinearLayout confirmationSection;
    LinearLayout errorSection;
    TextView tvStatus;
    TextView tvSubStatus;
    TextView tvConfirmationNumber;
    TextView tvPercent;
    TextView tvErrorMsg;
    TextView tvErrorDetail;
    TextView tvProgressCounts;
    ProgressBar pbDetailsProgress;
    ProgressBar pbMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shelf_tags_upload);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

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

            // Clears any text the layout might carry before results arrive.
            tvPercent.setText(" 0%");
            tvSubStatus.setText("");
            tvErrorMsg.setText("");
            tvErrorDetail.setText("");

            // Empty varargs for execute; doInBackground ignores its String arguments.
            String [] fakeArgs = new String[0];

            Intent intent = getIntent();
            // If the extra is missing this is null; mLocations.isEmpty then throws a
            // NullPointerException, which the general catch turns into an "Error" status with that
            // exception's message.
            ArrayList<String> locations = intent.getStringArrayListExtra("locations");

            MyTask performBackgroundTask = new MyTask(ShelfTagsUploadActivity.this, locations);
            performBackgroundTask.execute(fakeArgs);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Inner, not static, class, so onProgressUpdate and onPostExecute write straight to the outer
    // activity's views.
    private class MyTask extends AsyncTask<String, progressResults, backgroundResults> {
        private Activity mActivity;
        private Exception mException;
        private ArrayList<String> mLocations;
        private String mDeviceID;
        private Device mDevice;

        public MyTask(Activity activity, ArrayList<String> Locations) {
            this.mActivity = activity;
            // This Device instance supplies the partner ID; doInBackground makes its own for the
            // core device ID.
            mDevice = new Device();
            mLocations = Locations;
        }

        protected void onPreExecute() {
        }

        protected backgroundResults doInBackground(String... strings) {
            backgroundResults response = new backgroundResults();
            EmployeeData empData = new EmployeeData();
            Device device = new Device();
            ShelfTagsAPI api = new ShelfTagsAPI();
            try {
                // An empty list returns a "No Shelf Tags" status without any lookup or network
                // call.
                if (!mLocations.isEmpty()) {
                    Employee employee = empData.getEmployeeByUsername(App.username);
                    ShelfTagsAPI.UploadShelfTagsResponse apiResponse;
                    int deviceId = device.getCoreDeviceID();
                    int employeeId = employee.employeeId;
                    apiResponse = api.upload(this.mDevice.getPartnerID(), mLocations, deviceId, employeeId);
                    response.BatchID = apiResponse.batchId;
                    response.Status = apiResponse.status;
                    response.ResultMsg = apiResponse.resultMsg;
                    // Local rows are deleted only for a positive batch ID, so a zero or negative
                    // ID from the server leaves every tag stored on the device.
                    if (apiResponse.batchId > 0) {
                        // cleanup inv tables
                        for (String row : mLocations) {
                            ShelfTagsData.deleteItemsByLocation(row);
                        }
                    }
                }
                else {
                    // no shelf tags found
                    response.BatchID = 0;
                    response.Status = "No Shelf Tags";
                    response.ResultMsg = "No Shelf Tags To Upload";
                }
            } catch (UnknownHostException uhe) {
                // A host that can't be resolved gets a fixed connection message; other exceptions
                // pass on getMessage, which may be null.
                response.BatchID = -1;
                response.Status = "Error";
                response.ResultMsg = "Unable To Connect.\nCheck Your Internet Connection\nAnd Try Again.";
            } catch (Exception e) {
                response.BatchID = -1;
                response.Status = "Error";
                response.ResultMsg = e.getMessage();
            }
            return response;
        }

        protected void onProgressUpdate(progressResults... progresses) {
            for(int index =0; index < progresses.length; index++) {

                progressResults progress = progresses[index];
                // Example: step 3 of totalSteps 4 gives round(0.75 * 100) = 75, shown as "75%".
                Long longPercentComplete = Math.round((double)progress.step/(double)progress.totalSteps *100);
                tvPercent.setText(longPercentComplete.toString()+"%");
                tvSubStatus.setText(progress.message);
                // The max is reset only when totalRecords changes, and before the progress is set,
                // so the new value is measured against the right range.
                if (pbDetailsProgress.getMax() != progress.totalRecords) {
                    pbDetailsProgress.setMax(progress.totalRecords);
                }
                pbDetailsProgress.setProgress(progress.record);
                // The "record/total" text, e.g. "12/40", is shown only when totalRecords is
                // positive; otherwise the label is blanked.
                if (progress.totalRecords > 0) {
                    tvProgressCounts.setText(progress.record+"/"+progress.totalRecords);
                }
                else {
                    tvProgressCounts.setText("");
                }
            }
        }

        protected void onPostExecute(backgroundResults response) {
            super.onPostExecute(response);
            subStatusSection.setVisibility(View.GONE);
            pbDetailsProgress.setVisibility(View.GONE);
            pbMain.setVisibility(View.GONE);
            tvPercent.setVisibility(View.GONE);
            tvStatus.setVisibility(View.GONE);

            // Any Status other than the three checked leaves both sections hidden after the
            // progress views are hidden.
            if (response.Status.equals("Success")) {
                // Example: BatchID 42 is shown as "#42".
                String strID = "#" + String.valueOf(response.BatchID);
                tvConfirmationNumber.setText(strID);
                confirmationSection.setVisibility(View.VISIBLE);
            }
            else if (response.Status.equals("No Shelf Tags")) {
                errorSection.setVisibility(View.VISIBLE);
                tvErrorMsg.setText(response.ResultMsg);
            }
            else if (response.Status.equals("Error")) {
                errorSection.setVisibility(View.VISIBLE);
                tvErrorMsg.setText(response.ResultMsg);
                tvErrorDetail.setText(response.ResultDetails);
            }
        }
    }

    // Outcome passed from doInBackground to onPostExecute; BatchID is -1 on exceptions and 0 when
    // there was nothing to upload.
    private class backgroundResults {
        public String Status;
        public String ResultMsg;
        public String ResultDetails;
        public int BatchID;
    }

    // Snapshot of progress: step and totalSteps drive the percent label, record and totalRecords
    // drive the detail bar and the count text.
    private class progressResults {
        public Integer step;
        public Integer totalSteps;
        public Integer record;
        public Integer totalRecords;
        public String message;

        public progressResults(Integer step, Integer totalSteps, Integer current, Integer total, String msg) {
            this.step = step;
            this.totalSteps = totalSteps;
            this.record = current;
            this.totalRecords = total;
            this.message = msg;
        }

    }
}
