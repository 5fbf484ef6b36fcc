package com.privovan.odscanner.repositories;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.privovan.odscanner.DatabaseHelper;

/**
 * The repositories' database: the same odScannerDB.db file and schema that DatabaseHelper opens,
 * so Device, ItemDiscount and PartnerSetting rows are shared with the *Data classes, on a
 * connection of its own that stays open when TokenAdapter.close() closes DatabaseHelper's.
 */
public class ScannerDatabaseHelper {
    private final Context mContext;

    public ScannerDatabaseHelper(Context context) {
        mContext = context;
    }

    public SQLiteDatabase getWritableDatabase() {
        return SQLiteDatabase.openDatabase(DatabaseHelper.getsInstance(mContext).getDatabase().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }
}
