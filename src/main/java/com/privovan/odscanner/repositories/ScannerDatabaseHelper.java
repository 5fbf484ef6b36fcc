package com.privovan.odscanner.repositories;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.privovan.odscanner.DatabaseHelper;

/**
 * The repositories' database: the same odScannerDB.db connection and schema that DatabaseHelper
 * opens, so Device, ItemDiscount and PartnerSetting rows are shared with the *Data classes.
 */
public class ScannerDatabaseHelper {
    private final Context mContext;

    public ScannerDatabaseHelper(Context context) {
        mContext = context;
    }

    public SQLiteDatabase getWritableDatabase() {
        return DatabaseHelper.getsInstance(mContext).getDatabase();
    }
}
