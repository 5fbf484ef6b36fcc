/*
 * Shows the progress and outcome of sending the app's local database to the server. onCreate hides
 * the result widgets. When the device is online it starts an UploadDatabaseTask with this activity
 * as its UploadDatabaseResponse; otherwise it goes straight to the failure display. While the task
 * runs it reports percentages through ProgressUpdate, and it hands its final message to
 * ProcessDbResponse, which swaps the progress widgets for the result icon and text.
 */
package com.privovan.odscanner;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class UploadDatabaseActivity extends AppCompatActivity implements UploadDatabaseResponse {

    //region Properties
    private TextView progress_text;
    private ProgressBar progress;
    private TextView progressAmt;
    private ImageView iv_result_icon;
    private TextView final_result;
    private TextView error_msg;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);

            // load view
            setContentView(R.layout.activity_upload_database);

            //region Find Controls

            Toolbar toolbar = findViewById(R.id.toolbar);
            progress = findViewById(R.id.upload_progress);
            progressAmt = findViewById(R.id.progressAmt);
            iv_result_icon = findViewById(R.id.iv_result_icon);
            progress_text = findViewById(R.id.progress_text);
            final_result = findViewById(R.id.final_result);
            error_msg = findViewById(R.id.error_msg);

            //endregion

            // init toolbar
            toolbar.setTitle(null);
            toolbar.setSubtitle(null);
            setSupportActionBar(toolbar);

            // add back button
            ActionBar actionBar = getSupportActionBar();
            if(actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setTitle(null);
            }

            // The result widgets start hidden and only appear once ProcessDbResponse runs, so the
            // screen shows either progress or an outcome, never both at once.
            final_result.setVisibility(View.GONE);
            error_msg.setVisibility(View.GONE);
            iv_result_icon.setVisibility(View.GONE);

            if (AppNetworkStatus.getInstance(this).isOnline()){
                UploadDatabaseTask uploadTask = new UploadDatabaseTask();
                // The task calls back through this reference for both progress and the final
                // message, so it has to be assigned before execute starts the work.
                uploadTask.Response = this;
                uploadTask.execute();
            } else {
                // Offline, no task is created and this message goes through the same display path;
                // it lacks the success phrase, so it is shown as a failure.
                ProcessDbResponse("No Network Connection\nPlease connect to a network and try again");
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
            ProcessDbResponse(ex.getMessage());
        }

    }

    @Override
    public void ProgressUpdate(int percent) {
        final int number = percent;
        // ProgressUpdate is invoked from the upload's write loop on the task's background thread,
        // so the view changes are posted to the UI thread; the percent is copied into a final
        // local for the anonymous Runnable.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            progress.setProgress(number);
            progressAmt.setText(number + "%");
            }
        });
    }

    @Override
    public void ProcessDbResponse(String msg) {
        progress_text.setVisibility(View.GONE);
        progressAmt.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);

        // Success is decided by substring: any message containing the phrase counts as success.
        // Anything else, including the empty string the task returns when no database is open,
        // shows Upload Failed with the message as detail.
        if(!msg.contains("Upload Succeeded")) {
            final_result.setText("Upload Failed");
            error_msg.setText(msg);
            error_msg.setVisibility(View.VISIBLE);
            iv_result_icon.setImageResource(R.drawable.icon_error_button_red);
        } else{
            final_result.setText("Upload Complete");
            iv_result_icon.setImageResource(R.drawable.icon_checkmark_button_green);
        }

        iv_result_icon.setVisibility(View.VISIBLE);
        final_result.setVisibility(View.VISIBLE);
    }
}
