/*
 * Keeps pending inventory adjustments in the local SQLite table InventoryAdjustment, one row per
 * ItemID, and moves them into SentInventoryAdjustment once uploaded. UpdateItem inserts, updates
 * or deletes a row depending on whether one exists and whether the quantity is zero, and the Get
 * methods read rows back, joining Item and AssociatedPartners for display fields. BuildRequestBody
 * turns the joined list into a JSON array for upload and reports progress through the static
 * listener, which ClearSentItems also calls, so setOnSyncProgressListener has to be called before
 * either. CopyToSent copies one item's row with a batch id and timestamp, then removes it from the
 * pending table.
 */
package com.privovan.odscanner;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.reflect.TypeToken;
import com.privovan.odscanner.models.BaseModel;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InventoryAdjustmentData {

    /**
     * Callback that reports progress as a count out of a total.
     */
    public interface onSyncProgress{
        void onItemSync(Integer count, Integer total);
    }
    /**
     * One listener shared by all callers; each call to setOnSyncProgressListener replaces it.
     */
    private static onSyncProgress listener;

    /**
     * Builds the relative endpoint path by appending the partner, device and employee ids as query
     * parameters.
     */
    public static String getUrl(){
        Device device = new Device();
        return "/Item/InventoryAdjustments?partnerId=" + device.getPartnerID() +
                "&deviceId=" + Device.getCoreDeviceID() + "&employeeId=" + App.employeeId;
    }

    /**
     * Keeps the item's pending row in line with qty: an existing row with a nonzero qty is
     * overwritten, an existing row with 0.0 is deleted, a missing row with a nonzero qty is
     * inserted, and a missing row with 0.0 leaves the table unchanged. Errors are printed and
     * swallowed, so callers get no failure signal.
     */
    public static void UpdateItem(String itemID, Double qty, String reason, String partnerID) {

        ContentValues values = new ContentValues();

        SQLiteDatabase db = DatabaseHelper.getsInstance(App.getContext()).getDatabase();

        // Set column values
        values.put("ItemID", itemID);
        // The same ContentValues feed both the update and the insert, so all four columns are
        // written in either case.
        values.put("AdjustmentQty", qty);
        values.put("Reason", reason);
        values.put("PartnerID", partnerID);

        Cursor cursor = null;
        try {
            // Check whether a matching entry exists
            cursor = db.query(
                    "InventoryAdjustment",
                    null,
                    "ItemID = ?",
                    new String[]{itemID},
                    null,
                    null,
                    null
            );

            // Only the existence of a row matters here; its contents are not read.
            if (cursor != null && cursor.moveToFirst()) {
                // Entry exists check whether qty is not 0 update or delete
                if (qty != 0.0) {
                    // Update existing entry
                    db.update(
                            "InventoryAdjustment",
                            values,
                            "ItemID = ?",
                            new String[]{itemID}
                    );
                } else {
                    // Delete existing entry
                    db.delete(
                            "InventoryAdjustment",
                            "ItemID = ?",
                            new String[]{itemID}
                    );
                }
            } else {
                // Insert new entry only if adjustment qty is not 0
                if (qty != 0.0) {
                    // insertOrThrow raises on a constraint failure, which lands in the catch below
                    // instead of returning -1.
                    db.insertOrThrow("InventoryAdjustment", null, values);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor even when the write threw.
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Removes the pending row for one item through a compiled statement; if the item has no row,
     * nothing changes.
     */
    public static void DeleteItem(String itemID){
        DatabaseHelper connectionDB = DatabaseHelper.getsInstance(App.getContext());
        SQLiteDatabase database = connectionDB.getDatabase();
        SQLiteStatement sql = database.compileStatement("DELETE FROM InventoryAdjustment WHERE ItemID = ?;");
        sql.clearBindings();
        sql.bindString(1, itemID);
        sql.executeUpdateDelete();
        sql.close();
    }

    /**
     * Empties the pending table and also removes its entry from SQLITE_SEQUENCE, so any
     * AUTOINCREMENT key for the table starts again from 1.
     */
    public static void DeleteAllItems(){
        SQLiteDatabase database = DatabaseHelper.getsInstance(App.getContext()).getDatabase();
        database.delete("InventoryAdjustment", null, null);
        database.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'InventoryAdjustment'");
    }

    public static void setOnSyncProgressListener(onSyncProgress onSyncProgressListener){
        listener = onSyncProgressListener;
    }

    /**
     * Purges sent records whose UploadDate falls before the date ten days back from today. Before
     * deleting, it reports the number being purged to the listener as both count and total.
     */
    public static void ClearSentItems(){

        SQLiteDatabase database = DatabaseHelper.getsInstance(App.getContext()).getDatabase();
        // Kept negative so the modifier reads '-10 days', which date('now', ...) subtracts from
        // the current date.
        int numberOfDays = -10;
        String sql = "SELECT * FROM SentInventoryAdjustment" +
                " WHERE UploadDate < date('now', '" + numberOfDays + " days')" ;
        Cursor c = database.rawQuery(sql, null);

        if (c != null && c.moveToFirst()){
            // The count is taken before the delete because it is the number that gets reported.
            int numberOfItems = c.getCount();
            listener.onItemSync(numberOfItems, numberOfItems);
            database.execSQL("DELETE FROM SentInventoryAdjustment" +
                    " WHERE UploadDate" +
                    " < date('now', '" + numberOfDays + " days')" );
        }

        c.close();

    }

    /**
     * Returns the Reason of the item's pending row, or an empty string when the item has no row.
     */
    public static String GetAdjustmentReason(String itemID){

        SQLiteDatabase database = DatabaseHelper.getsInstance(App.getContext()).getDatabase();
        Cursor cursor = database.query(
                "InventoryAdjustment",                  //What table to query
                null,                                   //leaving "columns" null just returns all the columns
                "ItemID = ?",                           //the "where" clause
                new String[]{itemID},      //values for the "where" clause
                null,                                   //columns to group by
                null,                                   //columns to filter by row group
                null);                                  //sort order

        String reason = "";

        if (cursor != null && cursor.moveToFirst()) {
            reason = cursor.getString(cursor.getColumnIndex("Reason"));
        }

        cursor.close();

        return reason;

    }

    /**
     * Moves one item from pending to sent. The row is copied with the batch id and the current
     * timestamp, and the pending row is deleted only if the insert returned a row id above 0. If
     * the item has no pending row, INSERT ... SELECT inserts nothing, executeInsert returns -1,
     * and nothing is deleted.
     */
    public static void CopyToSent(long batchID, String itemID){
        try{
            Date date = new Date();
            // The pattern gives local time with milliseconds and a numeric zone offset such as
            // +0000.
            String uploadDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(date);
            String sql = "INSERT INTO SentInventoryAdjustment (" +
                    "BatchID, " +
                    "UploadDate, " +
                    "ItemID, " +
                    "AdjustmentQty, " +
                    "Reason, " +
                    "PartnerID) " +
                    "SELECT ?, ?, " +            // Batch ID and UploadDate are added here
                    "ItemID, " +
                    "AdjustmentQty, " +
                    "Reason, " +
                    "PartnerID " +
                    "FROM InventoryAdjustment " +
                    "WHERE ItemID = ?;";

            SQLiteDatabase database = DatabaseHelper.getsInstance(App.getContext()).getDatabase();
            SQLiteStatement sqlStatement = database.compileStatement(sql);

            String sql2 = "DELETE FROM InventoryAdjustment" +
                    " WHERE ItemID = ?;";
            SQLiteStatement sqlStatement2 = database.compileStatement(sql2);

            sqlStatement.clearBindings();
            // Indexes 1 and 2 fill the two placeholders in the SELECT list, and 3 fills the WHERE
            // clause.
            sqlStatement.bindLong(1, batchID);
            sqlStatement.bindString(2, uploadDate);
            sqlStatement.bindString(3, itemID);

            long result = sqlStatement.executeInsert();

            if(result > 0) {
                sqlStatement2.clearBindings();
                sqlStatement2.bindString(1, itemID);
                sqlStatement2.executeUpdateDelete();
            }

            sqlStatement.close();
            sqlStatement2.close();

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * One joined row used for display and upload. upc holds the ItemID and transferToPartnerID
     * holds the PartnerID; these are the fields BuildRequestBody serializes.
     */
    public static class InventoryAdjustmentItems extends BaseModel {
        public String upc;
        public double adjQuantity;
        public String adjReason;
        public String partnerName;
        public String itemDescription;
        public String brand;
        public double cost;
        public Integer transferToPartnerID;
    }

    /**
     * Returns every pending adjustment with its item and partner details, ordered by
     * ItemDescription. The LEFT JOINs keep adjustments whose item or partner is missing; those
     * rows carry a null description, brand or partner name, and their cost reads as 0.
     */
    public static List<InventoryAdjustmentItems> GetInventoryAdjustmentItems(){

        List<InventoryAdjustmentItems> list = new ArrayList<>();
        DatabaseHelper connectionDB;
        InventoryAdjustmentItems item;

        String query = "SELECT " +
                    "a.ItemID, " +
                    "a.AdjustmentQty, " +
                    "a.Reason, " +
                    "a.PartnerID, " +
                    "i.ItemDescription, " +
                    "i.Brand, " +
                    "i.Cost, " +
                    "p.PartnerName FROM " +
                    "InventoryAdjustment a LEFT JOIN " +
                    "Item i ON a." +
                    "ItemID = i.ItemID" +
                    " LEFT JOIN AssociatedPartners p" +
                    " ON a.PartnerID" +
                    " = p.PartnerID" +
                    " ORDER BY i.ItemDescription ASC ";

        connectionDB = DatabaseHelper.getsInstance(App.getContext());
        Cursor cursor = connectionDB.getDatabase().rawQuery(query, null);

        try {

            if(cursor != null){

                // Column indexes are looked up once, before the loop.
                int _item_id = cursor.getColumnIndex("ItemID");
                int _qty = cursor.getColumnIndex("AdjustmentQty");
                int _partner = cursor.getColumnIndex("PartnerName");
                int _itemDes = cursor.getColumnIndex("ItemDescription");
                int _reason = cursor.getColumnIndex("Reason");
                int _brand = cursor.getColumnIndex("Brand");
                int _cost = cursor.getColumnIndex("Cost");
                int _partnerID = cursor.getColumnIndex("PartnerID");

                while(cursor.moveToNext()){
                    item = new InventoryAdjustmentItems();
                    item.upc = cursor.getString(_item_id);
                    item.adjQuantity = cursor.getDouble(_qty);
                    item.partnerName = cursor.getString(_partner);
                    item.itemDescription = cursor.getString(_itemDes);
                    item.adjReason = cursor.getString(_reason);
                    item.brand = cursor.getString(_brand);
                    item.cost = cursor.getDouble(_cost);
                    // For a SQLite cursor, a null PartnerID reads as 0 here.
                    item.transferToPartnerID = cursor.getInt(_partnerID);
                    list.add(item);
                }
            }
        }
        finally {
            cursor.close();
        }

        return list;
    }

    /**
     * Returns the pending quantity for the item, or 0 when no row exists. Rows written by
     * UpdateItem are never zero, so 0 means no adjustment.
     */
    public static Double GetItemQty(String itemID){

        SQLiteDatabase database = DatabaseHelper.getsInstance(App.getContext()).getDatabase();
        Cursor cursor = database.query(
                "InventoryAdjustment",                  //What table to query
                null,                                   //leaving "columns" null just returns all the columns
                "ItemID = ?",                           //the "where" clause
                new String[]{itemID},      //values for the "where" clause
                null,                                   //columns to group by
                null,                                   //columns to filter by row group
                null);                                  //sort order

        double qty = 0;

        if (cursor != null && cursor.moveToFirst()) {
            qty = cursor.getDouble(cursor.getColumnIndex("AdjustmentQty"));
        }

        cursor.close();

        return qty;

    }

    /**
     * Returns the partner name for the item's pending row. It is an empty string when there is no
     * row and null when the row's partner is not in AssociatedPartners.
     */
    public static String GetPartnerName(String itemID) {

        DatabaseHelper connectionDB = DatabaseHelper.getsInstance(App.getContext());
        SQLiteDatabase database = connectionDB.getDatabase();
        String where = "WHERE a.ItemID = ? ";

        String query = "SELECT a.ItemID, " +
                "a.PartnerID, " +
                "p.PartnerName " +
                "FROM InventoryAdjustment a LEFT JOIN " +
                "AssociatedPartners p ON a.PartnerID" +
                " = p.PartnerID " + where;

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(itemID)});
        String partnerName = "";

        if (cursor != null && cursor.moveToFirst()) {
            partnerName = cursor.getString(cursor.getColumnIndex("PartnerName"));
        }

        cursor.close();

        return partnerName;
    }

    /**
     * Counts pending adjustments by running the full joined query.
     */
    public static int getNotificationCount() { return GetInventoryAdjustmentItems().size();}

    /**
     * Serializes every pending adjustment into a JSON array and calls the listener after each item
     * with its position and the total, for example 1/3, 2/3, 3/3. Any exception returns null
     * instead of a partial array.
     */
    public static JSONArray BuildRequestBody(){

        try{
            JSONArray itemsArray = new JSONArray();
            List<InventoryAdjustmentItems> items = InventoryAdjustmentData.GetInventoryAdjustmentItems();

            if (items != null) {
                int itemsCounter = 0;

                for (InventoryAdjustmentItems item: items) {
                    itemsCounter += 1;
                    listener.onItemSync(itemsCounter, items.size());
                    // The Gson type token tells serialize which class to write.
                    Type t = new TypeToken<InventoryAdjustmentItems>() {}.getType();
                    JSONObject jsonItem = new JSONObject(item.serialize(item, t));
                    itemsArray.put(jsonItem);
                }
            }

            return itemsArray;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
}
