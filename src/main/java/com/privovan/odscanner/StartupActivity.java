/*
 * Startup screen that decides which screen the app opens next. onCreate shows the first status
 * text and starts MyTask. MyTask's doInBackground checks the network, compares the partner ID from
 * getPartnerID with the one verifyDevice returns, syncs employees and reads the LastSyncDate
 * preference. Its onPostExecute turns the result string into the next activity and finishes this
 * one. DeviceOnline and verifyDevice are callbacks that start GetTokenTask and VerifyDeviceTask.
 * verifyDevice sends mDeviceId, which only the online branch of DeviceOnline assigns, and
 * registerLogin runs a fresh MyTask.
 */
package com.privovan.odscanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;

public class StartupActivity extends AppCompatActivity implements GetTokenResponse, VerifyDeviceResponse, VerifyOnlineResponse {

    TextView tvStatus, tvSubStatus, tvPercent, tvErrorMsg;

    /**
     * Device ID taken when DeviceOnline reports online; it stays null until then, and verifyDevice
     * passes it as the only argument to VerifyDeviceTask.
     */
    private String mDeviceId;


    DatabaseHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);

        db = DatabaseHelper.getsInstance(this);
        tvStatus = (TextView)findViewById(R.id.mainStatus);
        tvSubStatus = (TextView)findViewById(R.id.subStatus);
        tvPercent = (TextView)findViewById(R.id.tvPercentComplete);
        tvErrorMsg = (TextView)findViewById(R.id.errorMsg);

        tvPercent.setText("0%");
        tvStatus.setText("Loading...");
        tvSubStatus.setText("");
        tvErrorMsg.setText("");

        // MyTask is an inner class, so it can call startActivity, getSharedPreferences and
        // updateStatus on this activity; both constructor arguments are this screen.
        MyTask task = new MyTask(this, this);
        task.Response = (VerifyOnlineResponse)this;
        task.execute();

    }

    @Override
    public void DeviceOnline(boolean isOnline) {
         Device device = new Device();
        if (isOnline){
            mDeviceId = device.getDeviceID();
            GetTokenTask task = new GetTokenTask(this.getResources(), this);
            task.tokenResponse = this;
            task.execute();
        }
        else{
            // Offline branch queries the first Device row that has a PartnerId; open() hands over
            // the shared helper database, and close() leaves it open for other users of that
            // helper.
            TokenAdapter tokenDb = new TokenAdapter(this);

            tokenDb.open();
            Cursor c = tokenDb.db.query("Device", null, "PartnerId IS NOT NULL", null, null, null, null);

            if (c.moveToFirst()) {
                c.getString(c.getColumnIndex("PartnerId"));
            }
            c.close();
            tokenDb.close();
        }
    }


    @Override
    public void verifyDevice(Boolean isOnline) {
        if (isOnline){
            VerifyDeviceTask verifyDeviceTask = new VerifyDeviceTask(this.getResources(), this);
            verifyDeviceTask.response = this;
            verifyDeviceTask.execute(mDeviceId);

        }
    }


    /**
     * Runs the startup checks off the main thread and returns one result string, which
     * onPostExecute maps to the next screen. mPartnerID keeps the verifyDevice result so the
     * partner-change branch can pass it on.
     */
    private class MyTask extends AsyncTask<String, Integer, String> {

        private final Context mContext;

        private final Activity mActivity;

        public VerifyOnlineResponse Response = null;

        private Integer mPartnerID;


        public MyTask(Context context, Activity activity){
            this.mContext = context;
            this.mActivity = activity;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            Device device = new Device();
            DatabaseHelper dbHelper = DatabaseHelper.getsInstance(mContext);
            EmployeeData employeeData = new EmployeeData();

            // Progress codes are turned into percentages and labels by onProgressUpdate on the
            // main thread; the writable database is opened while the 10% "Applying Database
            // Changes" label is shown.
            publishProgress(1);
            dbHelper.getWritableDatabase();

            publishProgress(2);

            publishProgress(3);


            // Without a connection the task returns NoNetworkConnection, which matches no named
            // branch in onPostExecute, so the final else opens MainActivity.
            if (!device.verifyInternetConnection()){
                return "NoNetworkConnection";
            }


            publishProgress(4);


            // The checks run in this order. A verifyDevice result of -1 means register, and so
            // does -777 while getPartnerID is zero or less. A getPartnerID of -1 means sync, and a
            // positive verified ID different from getPartnerID means partner change. Example: 5
            // and 8 gives ChangePartnerResetDevice, while 5 and -777 passes all three checks and
            // continues as a valid device.
            Integer partnerID = device.getPartnerID();
            mPartnerID = device.verifyDevice();
            if (mPartnerID == -1 || (mPartnerID == -777 && partnerID <= 0) ) {
                return "NotValidDevice";
            }
            if (partnerID == -1) {
                return "SyncData";
            }
            if (!partnerID.equals(mPartnerID) && mPartnerID > 0) {
                return "ChangePartnerResetDevice";
            }

            // valid device
            publishProgress(7);

            // Employees are synced on every valid start, before the last-sync age decides between
            // Success and a full sync.
            employeeData.syncData();

            // resync when the last sync is older than one day
            SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.shared_prefs), 0);
            // SyncActivity writes LastSyncDate when its task finishes. The default 0 means it was
            // never written and routes to SyncData. Otherwise a gap over 86,400,000 ms (24 hours)
            // in either direction also routes to SyncData; for example, a value 25 hours old does.
            long lastSyncValue = settings.getLong("LastSyncDate", 0);
            if (lastSyncValue > 0)
            {
                Date lastSyncDate = new Date(lastSyncValue);
                Date dateNow  = new Date();
                long diff = Math.abs(lastSyncDate.getTime() - dateNow.getTime());

                if (diff > 1000 * 60 * 60 * 24)
                {
                    return "SyncData";
                }
                else
                {
                    publishProgress(5);
                    return "Success";
                }
            }
            else
            {

                return "SyncData";
            }
        }


        @Override
        protected void onProgressUpdate(Integer... values) {

            // Codes without a case leave the display as it was.
            switch (values[0]) {
                case 1:
                    updateStatus(10, "Applying Database Changes");
                    break;
                case 2:
                    updateStatus(20, "Getting Device ID");
                    break;
                case 3:
                    updateStatus(30, "Verifying Internet Connection");
                    break;
                case 4:
                    updateStatus(40, "Verifying Device");
                    break;
                case 5:
                    updateStatus(50, "Verifying Software License");
                    break;
                case 6:
                    updateStatus(60,"Verifying Database");
                    break;
                case 7:
                    updateStatus(70,"Syncing User Information");
                    break;
            }
        }


        @Override
        protected void onPostExecute(String result) {
            // This is called on the Main Thread
            super.onPostExecute(result);
            // Every branch is followed by finish(), which takes this screen off the back stack, so
            // pressing back on the next screen does not return here.
            if (result.equals("Success")){
                updateStatus(100, "Starting Application");
                Intent mainActivityIntent = new Intent(mActivity, MainActivity.class);
                startActivity(mainActivityIntent);
            }
            else if (result.equals("Login")){
                updateStatus(100, "Starting Application");
                Intent mainLoginActivityIntent = new Intent(mActivity, MainLoginActivity.class);
                startActivity(mainLoginActivityIntent);
            }
            else if (result.equals("NotValidDevice")){
                Intent registerDeviceIntent = new Intent(mActivity, RegisterDeviceActivity.class);
                startActivity(registerDeviceIntent);
            }
            else if (result.equals("ChangePartnerResetDevice")){
                Intent changePartnerIntent = new Intent(mActivity, ChangePartnerActivity.class);
                // Carries the verifyDevice result so ChangePartnerActivity receives the new
                // partner ID.
                changePartnerIntent.putExtra("NewPartnerID", mPartnerID);
                startActivity(changePartnerIntent);
             }
            else if (result.equals("SyncData")){
                Intent syncActivityIntent = new Intent(mActivity, SyncActivity.class);
                startActivity(syncActivityIntent);
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
             }
            else
            {
                updateStatus(100, "Starting Application");
                Intent mainActivityIntent = new Intent(mActivity, MainActivity.class);
                startActivity(mainActivityIntent);
            }
            mActivity.finish();
        }
    }

    @Override
    public void registerLogin(String customerToken){
        // Builds a new MyTask because an AsyncTask instance can be executed only once, so the one
        // started in onCreate cannot be reused.
        MyTask task = new MyTask(this, this);
        task.execute();
    }

    /**
     * Shows the percentage with a trailing % and the step label. Its callers, onProgressUpdate and
     * onPostExecute, both run on the main thread.
     */
    private void updateStatus(int percent, String subStatus){
        tvPercent.setText(String.valueOf(percent) + "%");
        tvSubStatus.setText(subStatus);
    }

    private void updateErrorMsg(String errMsg){
        tvErrorMsg.setText(errMsg);
    }
}
