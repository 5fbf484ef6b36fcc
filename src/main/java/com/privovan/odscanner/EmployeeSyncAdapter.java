/*
 * Runs the employee and user sync when the Android sync framework calls onPerformSync on its
 * worker thread. The account, extras and provider are ignored. Only exceptions that escape
 * syncData, which catches its own request and JSON errors, are counted in syncResult as I/O
 * errors.
 */
package com.privovan.odscanner;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

public class EmployeeSyncAdapter extends AbstractThreadedSyncAdapter {

    Context mContext;

    public EmployeeSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContext = context;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        try {
            EmployeeData data = new EmployeeData();
            data.syncData();
        } catch (Exception ex) {
            ex.printStackTrace();
            syncResult.stats.numIoExceptions++;
        }
    }
}
