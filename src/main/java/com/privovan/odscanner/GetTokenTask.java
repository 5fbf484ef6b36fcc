/*
 * AsyncTask that computes a Boolean in doInBackground and passes it to tokenResponse.verifyDevice
 * from onPostExecute on the UI thread. tokenResponse starts out null, so the caller must assign it
 * before the task finishes.
 */
package com.privovan.odscanner;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import okhttp3.OkHttpClient;

public class GetTokenTask extends AsyncTask<String, Void, Boolean> {

    public GetTokenResponse tokenResponse = null;
    OkHttpClient client = new OkHttpClient();
    Resources mRes;
    Context mContext;


    public GetTokenTask(Resources Res, Context mContext) {
        this.mRes = Res;
        this.mContext = mContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override

    protected void onPostExecute(Boolean result) {
        tokenResponse.verifyDevice(result);
    }

    @Override
    protected Boolean doInBackground(String... params) {

        Boolean FDAuthId = true;

        return FDAuthId;

    }
}
