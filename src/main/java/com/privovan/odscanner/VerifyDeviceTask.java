/*
 * Checks a device ID with the server off the main thread and caches the returned version, device
 * and partner details in the local Device table. doInBackground fetches the JSON, stores it
 * through TokenAdapter and returns a result string. onPostExecute passes that string to the
 * response callback. That callback must be assigned before execute is called, because
 * onPostExecute calls it directly.
 */
package com.privovan.odscanner;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class VerifyDeviceTask extends AsyncTask<String, Void, String> {
    OkHttpClient client = new OkHttpClient();
    Context mContext;
    Resources mRes;
    /**
     * Receives the partner ID as a string, or "0" when the check failed, once the background work
     * ends.
     */
    public VerifyDeviceResponse response = null;

    public VerifyDeviceTask(Resources res, Context context) {
        this.mRes = res;
        this.mContext = context;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected void onPostExecute(String result) {
        this.response.registerLogin(result);
    }

    @Override
    protected String doInBackground(String... strings) {
        JSONObject p;
        // Stays "0" if the request, the parsing or the database write throws, so callers can read
        // "0" as a failed check.
        String result = "0";

        String url = App.getBaseURL() + "/device/verifydevice?deviceId=" + strings[0];


        Request request = new Request.Builder()
                .url(url)
                .build();

        try {
            Response qresponse = client.newCall(request).execute();
            String json = qresponse.body().string();

            JSONObject response = new JSONObject(json);

            p = response.getJSONObject("partner");

            TokenAdapter a = new TokenAdapter(this.mContext);
            a.open();

            ContentValues values = new ContentValues();
            values.put("Version", response.getString("version"));
            values.put("CoreDeviceId", response.getString("deviceId"));
            values.put("PartnerId", p.getInt("partnerId"));
            values.put("ParentPartnerId", p.getString("parentId"));
            values.put("PartnerName", p.getString("partnerName"));
            values.put("PartnerStatus", p.getString("statusId"));
            values.put("DeviceLicense", p.getString("serviceLevelId"));

            // Any row with a non-empty CoreDeviceId counts as the existing device record. If such
            // a row exists, every matching row is updated; otherwise a new row is inserted. Repeat
            // checks therefore overwrite the stored details instead of adding rows.
            Cursor cursor1 = a.db.query("Device", null, "CoreDeviceId <> ''", null, null, null, null);

            if (cursor1 != null && cursor1.moveToFirst()) {
                a.db.update("Device", values, "CoreDeviceId <> ''", null);

            } else {
                a.db.insert("Device", null, values);
            }
            cursor1.close();
            // The partner ID becomes the result only after the local write has gone through.
            result = String.valueOf(p.getInt("partnerId"));
            a.close();
        } catch (Exception err) {
            err.printStackTrace();
        }

        return result;
    }

}
