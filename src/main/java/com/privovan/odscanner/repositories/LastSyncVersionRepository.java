package com.privovan.odscanner.repositories;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

/**
 * Keeps, per sync name, the last version received and when it was stored, in the LastSyncVersion
 * table.
 */
public final class LastSyncVersionRepository {

    private SQLiteDatabase _db;

    /**
     * Positional insert: the column order must be SyncName, LastVersion, LastSyncDate to match the
     * bindings in upsert.
     */
    private final static String mInsertSQL = "INSERT INTO LastSyncVersion VALUES (?,?,?);";
    private final static String mUpdateSQL = "UPDATE LastSyncVersion  Set LastVersion = ?, LastSyncDate = ? WHERE SyncName = ? ";
    private final static String mDeleteSQL = "DELETE FROM LastSyncVersion WHERE SyncName = ?";

    public LastSyncVersionRepository(SQLiteDatabase db) {
        this._db = db;
    }

    /**
     * Returns the stored version for syncName, or 0 when there is no row or no cursor, so a first
     * sync starts from version 0.
     */
    public long getLastVersion(String syncName) {
        long lastVersion = 0;

        String selectionPartnerSetting = "SyncName = ?";
        String [] selectionArgsPartnerSetting = { syncName };

        Cursor cursor = this._db.query(
                "LastSyncVersion",   // The table to query
                null,                // The array of columns to return (pass null to get all)
                selectionPartnerSetting,             // The columns for the WHERE clause
                selectionArgsPartnerSetting,         // The values for the WHERE clause
                null,                // don't group the rows
                null,                 // don't filter by row groups
                null               // The sort order
        );

        if (cursor != null && cursor.moveToFirst()) {
            int indexVersion = cursor.getColumnIndex("LastVersion");
            lastVersion = cursor.getLong(indexVersion);
        }

        return lastVersion;
    }

    /**
     * Updates the row for syncName if one exists, otherwise inserts one, so there is at most one
     * row per sync name from this method.
     */
    public void upsert(String syncName, long version)
    {
        Calendar c = Calendar.getInstance();

        SQLiteStatement insertStatement = this._db.compileStatement(mInsertSQL);
        SQLiteStatement updateStatement = this._db.compileStatement(mUpdateSQL);

        String selectionPartnerSetting = "SyncName = ?";
        String [] selectionArgsPartnerSetting = { syncName };

        Cursor cursor = this._db.query(
                "LastSyncVersion",   // The table to query
                null,                // The array of columns to return (pass null to get all)
                selectionPartnerSetting,             // The columns for the WHERE clause
                selectionArgsPartnerSetting,         // The values for the WHERE clause
                null,                // don't group the rows
                null,                 // don't filter by row groups
                null               // The sort order
        );

        // If there is a row, update it
        if (cursor != null && cursor.moveToFirst()) {
            updateStatement.clearBindings();
            updateStatement.bindLong(1, version);
            // The date is stored as the text of Date.toString(), not as a number.
            updateStatement.bindString(2, c.getTime().toString());
            updateStatement.bindString(3, syncName);
            updateStatement.executeUpdateDelete();
        } else {
            insertStatement.clearBindings();
            insertStatement.bindString(1, syncName);
            insertStatement.bindLong(2, version);
            insertStatement.bindString(3, c.getTime().toString());
            insertStatement.executeInsert();
        }

        if (cursor != null) {
            cursor.close();
        }
    }
}
