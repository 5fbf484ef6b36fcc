/*
 * Android sync adapter: when the framework runs a sync, it builds a VendorItemData from the stored
 * context and calls its syncData. Any exception is logged and counted as an I/O error in the sync
 * result.
 */
package com.privovan.odscanner;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

public class VendorItemSyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Context passed in at construction and handed to VendorItemData on every sync.
     */
    Context mContext;
    public VendorItemSyncAdapter(Context context, boolean autoInitialize)
    {
        super(context, autoInitialize);
        mContext = context;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras,
                              String authority, ContentProviderClient provider, SyncResult syncResult) {

        // Exceptions are logged and recorded in syncResult so the framework can retry.
        try {

            VendorItemData vendorItemData = new VendorItemData(mContext);
            vendorItemData.syncData();

        }catch(Exception ex){
            ex.printStackTrace();
            syncResult.stats.numIoExceptions++;
        }
    }
}
