/*
 * Asks the user to confirm a device reset when the partner changes. It shows the new partner ID
 * from the "NewPartnerID" extra, or 0 if absent, and the current device partner by replacing
 * placeholders in the label texts. The reset button needs the agreement checkbox. ResetDeviceTask
 * then disables the button, shows a spinner, resets the device and logs out off the UI thread. On
 * success it opens StartupActivity and finishes; otherwise it restores the button.
 */
package com.privovan.odscanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ChangePartnerActivity extends AppCompatActivity {

    private Activity mActivity;
    private Context mContext;

    private Device mDevice;
    private Integer newPartnerID;
    private TextView tvNewPartnerID;
    private TextView tvCurrPartnerID;
    private CheckBox chkAllowReset;
    private Button btnResetDevice;
    private RelativeLayout rlBtnResetDevice;
    private ProgressBar progressBarReset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_partner);

        mActivity = this;
        mContext = this;
        mDevice = new Device();

        // Get partner ID (if passed into the activity, else 0)
        Intent intent = getIntent();
        newPartnerID = intent.getIntExtra("NewPartnerID", 0);

        // Get current device partner ID
        Integer currPartnerID = mDevice.getPartnerID();

        tvNewPartnerID = findViewById(R.id.tvNewPartnerID);
        tvCurrPartnerID = findViewById(R.id.tvCurrPartnerID);
        chkAllowReset = findViewById(R.id.chkAllowReset);
        btnResetDevice = findViewById(R.id.btnResetDevice);
        rlBtnResetDevice = findViewById(R.id.rlBtnResetDevice);

        // Add and setup progress bar to reset button panel
        progressBarReset = new ProgressBar(this,null, android.R.attr.progressBarStyle);
        progressBarReset.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(60,60);
        buttonLayoutParams.setMargins(70,35,0,0);
        rlBtnResetDevice.addView(progressBarReset,buttonLayoutParams);
        progressBarReset.setVisibility(View.GONE);

        String newPartnerString = String.valueOf(newPartnerID);
        // The layout text carries the placeholder; for example, "New partner: [NewPartnerID]" with
        // 42 becomes "New partner: 42".
        tvNewPartnerID.setText(tvNewPartnerID.getText().toString().replace("[NewPartnerID]",newPartnerString));
        String currPartnerString = String.valueOf(currPartnerID);
        tvCurrPartnerID.setText(tvCurrPartnerID.getText().toString().replace("[CurrPartnerID]",currPartnerString));

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the box is unchecked, an error is shown on the checkbox and nothing is reset.
                if (chkAllowReset.isChecked()) {

                    // Run code to reset this device in background, to not hold up the UI

                    ResetDeviceTask resetDeviceTask = new ResetDeviceTask(mContext, mActivity);
                    // onPreExecute runs before execute returns and disables the button, so a
                    // second tap cannot start another task.
                    resetDeviceTask.execute();
                    
                } else {
                    chkAllowReset.setError("You must agree to resetting all data");
                }
            }
        };

        btnResetDevice.setOnClickListener(clickListener);

        // The variable is reused; this second listener clears the checkbox error once the box is
        // ticked.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chkAllowReset.isChecked()) {
                    // Clear any error messages
                    chkAllowReset.setError(null);
                }
            }
        };

        chkAllowReset.setOnClickListener(clickListener);
    }

    /**
     * As an inner class, it uses the activity's button, spinner and mDevice directly.
     */
    public class ResetDeviceTask extends AsyncTask<Void, Void, String> {
        Context mContext;
        Activity mActivity;

        public ResetDeviceTask(Context context, Activity activity) {
            this.mContext = context;
            this.mActivity = activity;
        }
        @Override
        protected void onPreExecute() {
            // Disable button, show progress bar
            btnResetDevice.setEnabled(false);
            // The leading spaces leave room for the spinner, which sits at the left of the button
            // panel.
            btnResetDevice.setText("   Resetting Device");
            progressBarReset.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Call reset device code here
            try {
                mDevice.resetDevice();
                App.logout();
                // Only an InterruptedException from this sleep leads to "Error"; exceptions from
                // resetDevice or logout are not caught here.
                Thread.sleep(1000);
                return "Success";
            } catch (InterruptedException ex) {
                return "Error";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == "Success") {

                // Finishing the reset screen after opening StartupActivity means Back does not
                // return to it.
                Intent intent = new Intent(mActivity, StartupActivity.class);
                startActivity(intent);
                mActivity.finish();

            } else {

                // Enable button, hide progress bar
                progressBarReset.setVisibility(View.GONE);
                btnResetDevice.setText("Reset Device");
                btnResetDevice.setEnabled(true);

            }
        }
    }
}
