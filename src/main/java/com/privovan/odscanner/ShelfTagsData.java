/*
 * Keeps shelf-tag quantities in the local ShelfTags table, keyed by location and item, and
 * prepares them for upload. Every method gets the database through the DatabaseHelper singleton
 * and the App context, so instances hold no data of their own. Reads list the distinct locations,
 * per-location counts, item rows joined with Item details, and the raw rows used for upload.
 * Writes create, update or delete single rows, or delete by location or in full. BuildRequestBody
 * turns the upload rows into a JSON array and reports each item to the one static progress
 * listener, which must be set beforehand.
 */
package com.privovan.odscanner;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.reflect.TypeToken;
import com.privovan.odscanner.models.BaseModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShelfTagsData {

    /**
     * Receives a per-item progress callback while the upload body is built, with a 1-based record
     * number and the total.
     */
    public interface onSyncProgress {
        public void onItemSync(Integer recordNum, Integer totalRecords);
    }

    Device mDevice = new Device();
    /**
     * Static, so one listener is shared by every caller; a later setOnSyncProgressListener
     * replaces the earlier one.
     */
    private static onSyncProgress listener;

    public ShelfTagsData() {
    }

    /**
     * Returns only the path and query, not the host; it adds the partner id, the core device id
     * and the current App.employeeId as parameters.
     */
    public static String getUrl() {
        Device device = new Device();
        return  "/ShelfTags/ImportShelfTags?partnerId=" +
                device.getPartnerID() + "&deviceId=" +
                Device.getCoreDeviceID() + "&employeeId=" +
                App.employeeId;
    }

    public static void setOnSyncProgressListener(onSyncProgress mListener) {
        listener = mListener;
    }

    /**
     * Row shape sent to the server; SortOrder holds the table's RowID so the server can keep the
     * local entry order.
     */
    public static class UploadItem extends BaseModel{
        public Integer SortOrder;
        public String Location;
        public String ItemID;
        public Integer TagQty;
    }

    public class InventoryItem {
        public Integer SortOrder;
        public String Location;
        public String ItemID;
        public Integer ItemQty;
        public String Brand;
        public String ItemName;
        public String ItemDescription;
        public String ItemSize;
        public String Form;
        public String Cost;
    }

    /**
     * Returns each location that has at least one shelf-tag row, once each and in no set order.
     */
    public ArrayList<String> getInventoryLocations() {
        ArrayList<String> locations = new ArrayList<>();
        DatabaseHelper db = DatabaseHelper.getsInstance(App.getContext());
        SQLiteDatabase sqldb = db.getDatabase();
        String sqlStatement = "SELECT DISTINCT o.Location FROM SHELFTAGS o";
        Cursor c = sqldb.rawQuery(sqlStatement, null);
        try {
            while (c.moveToNext()) {
                String l = c.getString(c.getColumnIndex("Location"));
                locations.add(l);
            }
        } finally {
            c.close();
        }
        return locations;
    }

    /**
     * Counts locations, not items, because it sizes the grouped per-location list; any failure is
     * printed and yields 0.
     */
    static int getNotificationCount() {
        int count = 0;
        try {
            count = getInventoryByLocation().size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Returns the tag rows for one location, ordered by item description; the LEFT JOIN keeps rows
     * with no matching Item, leaving their detail fields null.
     */
    public List<InventoryItem> getInventoryItems(String location){
        List<InventoryItem> items = new ArrayList<>();

        DatabaseHelper db = DatabaseHelper.getsInstance(App.getContext());
        SQLiteDatabase sqldb = db.getDatabase();
        String whereClause = "WHERE Location = ? ";
        String sqlStatement = "SELECT " +
                "s.Location, " +
                "s.ItemID, " +
                "s.ItemQty, " +
                "i.Brand, " +
                "i.ItemName, " +
                "i.ItemDescription, " +
                "i.ItemSize, " +
                "i.Form, " +
                "i.Cost " +
                "FROM SHELFTAGS s " +
                "LEFT JOIN Item i ON s.ItemID = i.ItemID " +
                whereClause +
                "ORDER BY i.ItemDescription ASC ";

        Cursor c = sqldb.rawQuery(sqlStatement, new String[]{String.valueOf(location)});
        try {
            while (c.moveToNext()) {
                InventoryItem item = new InventoryItem();
                item.Location = c.getString(c.getColumnIndex("Location"));
                item.ItemID = c.getString(c.getColumnIndex("ItemID"));
                item.ItemQty = c.getInt(c.getColumnIndex("ItemQty"));
                item.Brand = c.getString(c.getColumnIndex("Brand"));
                item.ItemName = c.getString(c.getColumnIndex("ItemName"));
                item.ItemDescription = c.getString(c.getColumnIndex("ItemDescription"));
                item.ItemSize = c.getString(c.getColumnIndex("ItemSize"));
                item.Form = c.getString(c.getColumnIndex("Form"));
                item.Cost = c.getString(c.getColumnIndex("Cost"));
                items.add(item);

            }
        } finally {
            c.close();
        }
        return items;
    }

   /**
    * Returns the stored quantity for one location and item, or 0 when no such row exists.
    */
   public Integer GetShelfTagQty(String location, String itemId){
       Integer qty = 0;
       DatabaseHelper db = DatabaseHelper.getsInstance(App.getContext());
       SQLiteDatabase sqldb = db.getDatabase();
       String whereClause = "Location = ? AND ItemID = ?";
       String [] whereArgs = {location, itemId};
       Cursor val = sqldb.query("ShelfTags", null,
               whereClause, whereArgs, null, null, null);

       if(val != null && val.moveToFirst())
           qty = val.getInt(val.getColumnIndex("ItemQty"));

       val.close();
       return qty;
   }

   /**
    * Keeps at most one row per location and item: a positive qty updates an existing row or
    * inserts a new one, and a qty of 0 or less deletes an existing row or does nothing. For
    * example, qty 5 on a new pair inserts it, and qty 0 on that pair removes it again.
    */
   public static void SetShelfTagQty(String location, String itemId, Integer qty){
        ContentValues tagVals = new ContentValues();
        DatabaseHelper db = DatabaseHelper.getsInstance(App.getContext());
        SQLiteDatabase sqldb = db.getDatabase();
        tagVals.put("Location", location);
        tagVals.put("ItemID", itemId);
        tagVals.put("ItemQty", qty);
        String whereClause = "ItemID = ? AND Location = ?";
        String [] whereArgs = {itemId, location};
        Cursor val;

       // Failures, including a null qty failing the qty > 0 comparison, are printed and swallowed,
       // so callers get no sign that nothing was saved.
       try {
           /** check if record exists **/
           val = sqldb.query("ShelfTags", null,
                   whereClause, whereArgs, null, null, null);

           if (val != null && val.moveToFirst()) {    //update
               if(qty > 0)
                   sqldb.update("ShelfTags", tagVals, whereClause, whereArgs);
               else //zero value, delete the record
                   sqldb.delete("ShelfTags", whereClause, whereArgs);
           }
           else {  //not exist, create
               if(qty > 0) {
                   sqldb.insertOrThrow("ShelfTags", null, tagVals);
               }
           }
           val.close();

       }catch (Exception ex){
           ex.printStackTrace();
       }
   }

    /**
     * One grouped row: a location and how many of its rows have a non-null ItemID.
     */
    static class InventoryByLocationResults {
        String location;
        int itemCount;
    }

    /**
     * Groups every shelf-tag row by location and returns the counts in location order; with an
     * empty table the list is empty.
     */
    public static List<InventoryByLocationResults> getInventoryByLocation() {
        List<InventoryByLocationResults> list = new ArrayList<>();
        DatabaseHelper db = DatabaseHelper.getsInstance(App.getContext());
        SQLiteDatabase sqldb = db.getDatabase();
        String sqlStatement = "SELECT Location, COUNT(ItemID) ItemCount FROM SHELFTAGS GROUP BY Location ORDER BY Location";

        Cursor result = sqldb.rawQuery(sqlStatement, new String[]{});
        if (result != null) {
            InventoryByLocationResults locationRecord;
            try {
                int locationFieldIndex = result.getColumnIndex("Location");
                int itemCountFieldIndex = result.getColumnIndex("ItemCount");
                while (result.moveToNext()) {
                    locationRecord = new InventoryByLocationResults();
                    locationRecord.location = result.getString(locationFieldIndex);
                    locationRecord.itemCount = result.getInt(itemCountFieldIndex);
                    list.add(locationRecord);
                }
            } finally {
                result.close();
            }
        }

        return list;
    }

    /**
     * Runs one query per given location and appends the rows in that order, so a location listed
     * twice yields its rows twice, and an empty list yields an empty result.
     */
    public static List<UploadItem> getShelfTagsForUpload(ArrayList<String> locations) {
        List<UploadItem> results = new ArrayList<>();
        DatabaseHelper db = DatabaseHelper.getsInstance(App.getContext());
        SQLiteDatabase sqldb = db.getDatabase();
        Cursor val;

        for (String location : locations) {
            String whereClause = "Location = ?";
            String[] whereArgs = {location};
            String[] sqlFields = new String[]{"RowID", "Location", "ItemID", "ItemQty"};
            val = sqldb.query("ShelfTags", sqlFields, whereClause, whereArgs, null, null, null);

            if (val != null) {
                try {
                    while (val.moveToNext()) {
                        UploadItem item = new UploadItem();
                        // RowID is read as the sort order, tying each uploaded item to its local
                        // insertion position.
                        item.SortOrder = val.getInt(val.getColumnIndex("RowID"));
                        item.Location = val.getString(val.getColumnIndex("Location"));
                        item.ItemID = val.getString(val.getColumnIndex("ItemID"));
                        item.TagQty = val.getInt(val.getColumnIndex("ItemQty"));
                        results.add(item);
                    }
                } finally {
                    val.close();
                }
            }
        }

        return results;
    }

    /**
     * Removes every tag for one location through a compiled statement with a bound parameter.
     */
    public static void deleteItemsByLocation(String location) {
        DatabaseHelper db = DatabaseHelper.getsInstance(App.getContext());
        SQLiteDatabase db2 = db.getDatabase();
        SQLiteStatement stmt = db2.compileStatement("DELETE FROM ShelfTags WHERE Location = ?;");
        stmt.clearBindings();
        stmt.bindString(1, location);
        stmt.executeUpdateDelete();
        stmt.close();
    }

    /**
     * Removes the single tag row for one item at one location; other locations holding the same
     * item are untouched.
     */
    public static void deleteInventoryItem(String itemID, String location) {

        DatabaseHelper db = DatabaseHelper.getsInstance(App.getContext());
        SQLiteDatabase db2 = db.getDatabase();
        SQLiteStatement stmt = db2.compileStatement("DELETE FROM ShelfTags WHERE ItemID = ? AND Location = ?;");
        stmt.clearBindings();
        stmt.bindString(1, itemID);
        stmt.bindString(2, location);
        stmt.executeUpdateDelete();
        stmt.close();
    }

    /**
     * Clears every row, then deletes the table's SQLITE_SEQUENCE entry so an AUTOINCREMENT key
     * starts over for new rows.
     */
    static public void deleteInventory() {
        DatabaseHelper db = DatabaseHelper.getsInstance(App.getContext());
        SQLiteDatabase db2 = db.getDatabase();
        db2.delete("ShelfTags", null, null);//Delete all table records

        String sql = "DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'ShelfTags'"; //reset autoincrement counter
        db2.execSQL(sql);
    }

    /**
     * Serializes each upload row with the BaseModel serializer and collects it into a JSON array,
     * calling the listener once per row; for three rows it reports (1,3), (2,3) and (3,3). Any
     * exception, including one from a listener that was never set, is printed and makes the method
     * return null instead of a partial array.
     */
    public static JSONArray BuildRequestBody(ArrayList<String> locations) {
        try {

            JSONArray jsonRequestBody = new JSONArray();
            JSONObject jsonObject;

                List<UploadItem> tags = getShelfTagsForUpload(locations);
                if (!(tags == null)) {
                    int i = 0;
                    int count = tags.size();

                    for (UploadItem tag : tags) {
                        i++;
                        // giving the progress update to the calling class
                        listener.onItemSync(i, count);

                        Type itemInfo = new TypeToken<UploadItem>(){}.getType();
                        jsonObject = new JSONObject(tag.serialize(tag, itemInfo));
                        jsonRequestBody.put(jsonObject);
                    }
                }

            return jsonRequestBody;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
