/*
 * Removes every ItemFieldUpdate row whose ItemID equals the given ID, using a compiled statement
 * with a bound parameter on the shared DatabaseHelper database, and closes the statement
 * afterwards.
 */
package com.privovan.odscanner;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class ItemFieldUpdateData {
    public static void DeleteAllItemUpdates(String itemId){
        DatabaseHelper dbHelper = DatabaseHelper.getsInstance(App.getContext());
        SQLiteDatabase db = dbHelper.getDatabase();
        SQLiteStatement stmt = db.compileStatement("DELETE FROM ItemFieldUpdate WHERE ItemID = ?;");
        stmt.clearBindings();
        stmt.bindString(1, itemId);
        stmt.executeUpdateDelete();
        stmt.close();
    }
}
