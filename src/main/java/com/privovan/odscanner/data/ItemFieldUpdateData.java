/*
 * Stores and reads per-field item edits in the SQLite table ItemFieldUpdate, keyed by item id and
 * pack row, through the shared DatabaseHelper database. getItemChanges returns every edit for one
 * item and pack row, getItemChange returns the first edit found for an item and field name across
 * any pack row, and saveItemChanges replaces stored edits inside one transaction. Writes store
 * UpdateDate as Date.toString() text and reads parse it back with DateHelper.getDateFromString, so
 * the two formats must agree for dates to round-trip.
 */
package com.privovan.odscanner.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.privovan.odscanner.DatabaseHelper;
import com.privovan.odscanner.helpers.DateHelper;
import com.privovan.odscanner.models.ItemFieldUpdateRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ItemFieldUpdateData
{
    /**
     * Parameters are bound by position in the listed column order (1 ItemID through 6 UpdateDate),
     * and the caller must close the returned statement.
     */
    private static SQLiteStatement getCompiledSQLInsert(SQLiteDatabase database)
    {
        String insertSQL = "INSERT INTO ItemFieldUpdate (ItemID, ItemPackRow, FieldName, UpdatedValue, EmployeeID, UpdateDate)\n"
                + "VALUES (?, ?, ?, ?, ?, ?);";

        return database.compileStatement(insertSQL);
    }

    /**
     * Returns an empty list, never null, when no rows match; the pack row is passed to the query
     * as its string form.
     */
    public static List<ItemFieldUpdateRecord> getItemChanges(String itemId, int itemPackRow)
    {
        List<ItemFieldUpdateRecord> itemFieldUpdateRecordList = new ArrayList<>();;
        SQLiteDatabase database = DatabaseHelper.getsInstance().getDatabase();
        Cursor cursor = null;
        try
        {

            cursor = database.rawQuery("SELECT * FROM ItemFieldUpdate WHERE ItemID = ? AND ItemPackRow = ?", new String[] { itemId, String.valueOf(itemPackRow)});
            if (cursor != null)
            {
                // Column indexes are looked up once before the loop; getColumnIndex returns -1 for
                // a column missing from the result.
                final int FieldNameIndex = cursor.getColumnIndex("FieldName");
                final int UpdatedValueIndex = cursor.getColumnIndex("UpdatedValue");
                final int EmployeeIdIndex = cursor.getColumnIndex("EmployeeID");
                final int CreateDateIndex = cursor.getColumnIndex("UpdateDate");

                while (cursor.moveToNext())
                {
                    String fieldName = cursor.getString(FieldNameIndex);
                    String updateValue = cursor.getString(UpdatedValueIndex);
                    int employeeId = cursor.getInt(EmployeeIdIndex);
                    Date createDate = DateHelper.getDateFromString(cursor.getString(CreateDateIndex));

                    // Item id and pack row come from the arguments rather than the cursor, since
                    // the query already restricts rows to those values.
                    ItemFieldUpdateRecord itemFieldUpdateRecord = new ItemFieldUpdateRecord(itemId, fieldName, updateValue, employeeId, createDate, itemPackRow);
                    itemFieldUpdateRecordList.add(itemFieldUpdateRecord);
                }
            }
        }
        finally
        {
            // The cursor is closed in finally, so it is released even when reading a row throws.
            if (cursor != null)
                cursor.close();
        }

        return itemFieldUpdateRecordList;
    }

    /**
     * Matches on item id and field name only, so when several pack rows hold that field, whichever
     * row SQLite returns first is used (there is no ORDER BY); returns null when nothing matches.
     */
    public static ItemFieldUpdateRecord getItemChange(String itemId, String fieldName)
    {
        ItemFieldUpdateRecord item = null;

        SQLiteDatabase database = DatabaseHelper.getsInstance().getDatabase();
        Cursor cursor = null;

        try
        {

            String getQuery = "SELECT * FROM ItemFieldUpdate " +
                              "WHERE ItemID = ? AND " +
                              "FieldName = ?";

            cursor = database.rawQuery(getQuery, new String[] { itemId, fieldName });

            if (cursor != null)
            {
                final int FieldNameIndex = cursor.getColumnIndex("FieldName");
                final int UpdatedValueIndex = cursor.getColumnIndex("UpdatedValue");
                final int EmployeeIdIndex = cursor.getColumnIndex("EmployeeID");
                final int CreateDateIndex = cursor.getColumnIndex("UpdateDate");
                final int ItemPackRowIndex = cursor.getColumnIndex("ItemPackRow");

                while (cursor.moveToNext())
                {
                    String updateValue = cursor.getString(UpdatedValueIndex);
                    int employeeId = cursor.getInt(EmployeeIdIndex);
                    String dateStr = cursor.getString(CreateDateIndex);
                    int itemPackRow = cursor.getInt(ItemPackRowIndex);

                    Date createDate = DateHelper.getDateFromString(dateStr);
                    item = new ItemFieldUpdateRecord(itemId, fieldName, updateValue, employeeId, createDate, itemPackRow);
                    // Only the first matching row is read.
                    break;
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return item;
    }

    /**
     * Replaces stored edits and rethrows any failure after the transaction rolls back, so a failed
     * save leaves the earlier rows in place.
     */
    public static void saveItemChanges(String itemId, int packRow, List<ItemFieldUpdateRecord> itemFieldUpdateRecords) throws Exception
    {
        Log.v("ItemFieldUpdateData", "Save Changes - Start");

        SQLiteDatabase database = DatabaseHelper.getsInstance().getDatabase();

        SQLiteStatement sqLiteStatement = null;

        // Delete existing records for ItemID / PackRow
        try
        {
            // The deletes and inserts share one transaction, so a failed insert also undoes the
            // deletes.
            database.beginTransaction();

            String[] args = new String[] { itemId, String.valueOf(packRow) };
            // Rows for the given item and pack row are cleared even when the list is empty, in
            // which case the save only deletes.
            database.delete("ItemFieldUpdate", "ItemID = ? AND ItemPackRow = ?", args);

            // Also clear existing records for any other ItemID / PackRow in the list
            for (ItemFieldUpdateRecord updateRecord : itemFieldUpdateRecords) {
                // Only records whose item id differs from itemId clear their own rows; for
                // example, with itemId A, packRow 1 and records for A/2 and B/1, rows A/1 and B/1
                // are deleted but A/2 is not.
                if (!updateRecord.getItemID().equals(itemId)) {
                    database.delete("ItemFieldUpdate", "ItemID = ? AND ItemPackRow = ?", new String[] { updateRecord.getItemID(), String.valueOf(updateRecord.getItemPackRow()) });
                }
            }

            // For Each Item record
            sqLiteStatement = getCompiledSQLInsert(database);
            for (ItemFieldUpdateRecord updateRecord : itemFieldUpdateRecords)
            {
                // Bindings are cleared so no value from the previous record carries over.
                sqLiteStatement.clearBindings();
                sqLiteStatement.bindString(1, updateRecord.getItemID());
                // The pack row is bound as a double.
                sqLiteStatement.bindDouble(2, updateRecord.getItemPackRow());
                sqLiteStatement.bindString(3, updateRecord.getFieldName());
                // Android's bindString throws IllegalArgumentException on null, so a null item id,
                // field name, value or date aborts the save and rolls it back.
                sqLiteStatement.bindString(4, updateRecord.getUpdateValue());
                sqLiteStatement.bindLong(5, updateRecord.getEmployeeID());
                sqLiteStatement.bindString(6, updateRecord.getCreateDate().toString());

                long rowId = sqLiteStatement.executeInsert();
                // executeInsert returns -1 on failure, and any non-positive row id aborts the
                // whole save.
                if (rowId <= 0)
                    throw new Exception("Unable To Create Field Change Record. Insert Failed");
            }

            // The transaction is marked successful only after every insert succeeds; otherwise
            // endTransaction rolls it back.
            database.setTransactionSuccessful();

        }
        catch (Exception ex)
        {
            throw ex;
        }
        finally
        {
            if (sqLiteStatement != null)
                sqLiteStatement.close();
            // endTransaction always runs, committing if marked successful and rolling back
            // otherwise.
            database.endTransaction();
        }

        Log.v("ItemFieldUpdateData", "Save Changes - Finished");
    }
}
