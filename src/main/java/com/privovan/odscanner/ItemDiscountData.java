/*
 * Writes item discount rows into the ItemDiscount table of the app's SQLite database. Upsert looks
 * up rows by ItemID and either rewrites every matching row or inserts a new one, binding the same
 * eleven values in the same order on both paths. Delete removes rows by discountId through the
 * static database handle, which only the constructor assigns, so an instance must exist before
 * Delete is called.
 */
package com.privovan.odscanner;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

public class ItemDiscountData
{
    /**
     * Shared by all instances and assigned in the constructor; Delete reads it, while Upsert
     * fetches its own handle.
     */
    private static SQLiteDatabase mDB;

    /**
     * Positional insert with eleven placeholders, so the bindings 1 through 11 must follow the
     * table's column order exactly.
     */
    private static final String mInsertSQL = "INSERT INTO ItemDiscount VALUES (?,?,?,?,?,?,?,?,?,?,?);";

    /**
     * Filters on ItemID, so every row sharing that item ID is overwritten; the twelfth placeholder
     * repeats the item ID for the WHERE clause.
     */
    private static final String mUpdateSQL = "UPDATE ItemDiscount "
            + " Set Version = ?, ItemID = ?, DiscountLevel = ?, Quantity = ?, CanExceedQuantity = ?, "
            + "DiscountAmount = ?, IsPercent = ?, QuantityFree = ?, StartDate = ?, EndDate = ?, RoundingDigit = ? "
            + "WHERE ItemID = ? ";

    private static final String mDeleteSQL = "DELETE FROM ItemDiscount WHERE discountId = ?";

    public ItemDiscountData()
    {
        DatabaseHelper db = DatabaseHelper.getsInstance(App.getContext());
        mDB = db.getDatabase();
    }

    /**
     * Removes every row whose discountId matches; an id with no rows simply affects nothing.
     */
    public static void Delete(final long discountId)
    {
        try (SQLiteStatement stmtDelete = mDB.compileStatement(mDeleteSQL))
        {
            stmtDelete.clearBindings();
            stmtDelete.bindLong(1, discountId);
            stmtDelete.executeUpdateDelete();

        }

    }






    public static void Insert(long version, String itemID, double discountLevel,
                              boolean canExceedQuantity, double quantityFree, String discountName, int roundingDigit,
                              Date startDate, Date endDate) {

    }

    /**
     * Picks update or insert by querying for an existing row with the same ItemID, then binds
     * identical values to whichever statement runs. Booleans are stored as 1 or 0, and both dates
     * go in as their toString text, so startDate and endDate must not be null.
     */
    public static void Upsert(long version, String itemID, int discountLevel,
                              double quantity, boolean canExceedQuantity, double discountAmount,
                              boolean isPercent, double quantityFree,
                              Date startDate, Date endDate, int roundingDigit)
    {
        // Regardless of whether an UPDATE or INSERT occurs, we need to prepare both a compiled statement for INSERT and UPDATE
        DatabaseHelper db = DatabaseHelper.getsInstance(App.getContext());
        // This local handle shadows the static field, so Upsert works even when no instance has
        // been constructed.
        SQLiteDatabase mDB = db.getDatabase();


        try (final SQLiteStatement stmtInsert = mDB.compileStatement(mInsertSQL);
             final SQLiteStatement stmtUpdate = mDB.compileStatement(mUpdateSQL);
             Cursor cursor = mDB.query("ItemDiscount",null,"ItemID = ?", new String[] {itemID},null, null,null))
        {

        // If UPDATE
        if (cursor != null && cursor.moveToFirst())
        {

            // moveToFirst succeeds only when at least one row has this ItemID, which is what
            // selects the update path.
            stmtUpdate.clearBindings();
            stmtUpdate.bindLong(1,version);
            stmtUpdate.bindString(2,itemID);
            stmtUpdate.bindLong(3,discountLevel);
            stmtUpdate.bindDouble(4,quantity);
            stmtUpdate.bindDouble(5,(canExceedQuantity ? 1 : 0));
            stmtUpdate.bindDouble(6,discountAmount);
            stmtUpdate.bindDouble(7,(isPercent ? 1 : 0));
            stmtUpdate.bindDouble(8,quantityFree);
            stmtUpdate.bindString(9,startDate.toString());
            stmtUpdate.bindString(10,endDate.toString());
            stmtUpdate.bindLong(11,roundingDigit);
            stmtUpdate.bindString(12,itemID);
            stmtUpdate.executeUpdateDelete();
        }
        else
        {
            // No row matched, so a new row is added; an itemID with no rows yet always lands here.
            stmtInsert.clearBindings();
            stmtInsert.bindLong(1,version);
            stmtInsert.bindString(2,itemID);
            stmtInsert.bindLong(3,discountLevel);
            stmtInsert.bindDouble(4,quantity);
            stmtInsert.bindDouble(5,(canExceedQuantity ? 1 : 0));
            stmtInsert.bindDouble(6,discountAmount);
            stmtInsert.bindDouble(7,(isPercent ? 1 : 0));
            stmtInsert.bindDouble(8,quantityFree);
            stmtInsert.bindString(9,startDate.toString());
            stmtInsert.bindString(10,endDate.toString());
            stmtInsert.bindLong(11,roundingDigit);
            stmtInsert.executeInsert();
        }

        if(cursor != null) {
            cursor.close();
        }
        }
    }
}
