/*
 * Android sync adapter: when the framework runs a sync, it creates a VendorData and calls
 * syncData, syncBrandOverrides and syncItemOverrides in turn. Any exception ends that sequence and
 * is counted as an I/O error in the sync result.
 */
package com.privovan.odscanner;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

public class VendorSyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Context kept from construction and passed to VendorData on each sync.
     */
    Context mContext;
    public VendorSyncAdapter(Context context, boolean autoInitialize)
    {
        super(context, autoInitialize);
        mContext = context;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras,
                              String authority, ContentProviderClient provider, SyncResult syncResult) {

        // The calls run in order; an exception in one skips the rest and is logged and recorded in
        // syncResult.
        try {

            VendorData vendorData = new VendorData(mContext);
            vendorData.syncData();
            vendorData.syncBrandOverrides();
            vendorData.syncItemOverrides();
        }catch(Exception ex){
            ex.printStackTrace();
            syncResult.stats.numIoExceptions++;
        }
    }
}
