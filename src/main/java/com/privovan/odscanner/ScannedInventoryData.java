/*
 * Keeps per-location scanned item counts in the local SQLite table ScannedInventory, keyed by
 * location and item ID, and turns selected locations into a JSON upload body. SetScannedItemQty
 * writes a count, while the read methods either group rows by location or list one location's
 * rows. For an upload, getSelectedInventoryIds collects the locations, BuildRequestBody reads each
 * location's rows into UploadInventoryItem objects, and removeSentScannedInventory then copies
 * those rows to SentScannedInventory under a batch ID and deletes them. Every database call goes
 * through the shared DatabaseHelper instance obtained from the application context.
 */
package com.privovan.odscanner;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.reflect.TypeToken;
import com.privovan.odscanner.models.BaseModel;
import com.privovan.odscanner.models.ScannedInventoryListByLocationModel;
import com.privovan.odscanner.models.scannedInventoryListSelected;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScannedInventoryData {
    /**
     * Static, so one registration made through setOnSyncProgressListener is shared by every
     * instance; it is typed to the callback interface in ShelfTagsData, not to the nested
     * onSyncProgress below.
     */
    private static ShelfTagsData.onSyncProgress listener;
    Device mDevice = new Device();


    /**
     * Relative endpoint path; the partner ID is read from a new Device on each call.
     */
    public static String getUrl() {
        return "/Item/InventoryWorksheet?partnerId=" + new Device().getPartnerID();
    }

    public static void setOnSyncProgressListener(ShelfTagsData.onSyncProgress listener) {
        ScannedInventoryData.listener = listener;
    }

    public List<String> getInventoryLocations() {
        List<String> list = new ArrayList<>();
        DatabaseHelper sqlDataBaseAdapter = DatabaseHelper.getsInstance(App.getContext());
        SQLiteDatabase db = sqlDataBaseAdapter.getDatabase();
        // Rows with a NULL Location are dropped too, since NULL != '' is not true in SQL; DISTINCT
        // yields each remaining location once.
        Cursor c = db.rawQuery("SELECT DISTINCT o.Location FROM SCANNEDINVENTORY o WHERE o.Location != ''", null);
        try {
            while (c.moveToNext()) {
                list.add(c.getString(c.getColumnIndex("Location")));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Counts location groups, not items or quantities, and falls back to 0 if the query throws.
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
     * The LEFT JOIN keeps scanned rows whose item is missing from the Item table; for those rows
     * Brand, ItemName and the other Item columns are SQL NULL.
     */
    public List<InventoryItem> getInventoryItems(String Location) {
        List<InventoryItem> InventoryItemList = new ArrayList<>();
        DatabaseHelper sqlDataBaseAdapter = DatabaseHelper.getsInstance(App.getContext());
        SQLiteDatabase db = sqlDataBaseAdapter.getDatabase();
        String queryString = "WHERE Location = ? ";
        String sqlQ = "SELECT s.Location, s.ItemID, s.ItemQty, i.Brand, i.ItemName, i.ItemDescription, i.ItemSize, i.Form, i.Cost FROM SCANNEDINVENTORY s LEFT JOIN Item i ON s.ItemID = i.ItemID " + queryString;
        // String.valueOf turns a null Location into the text "null", so the bind never receives a
        // null argument.
        Cursor c = db.rawQuery(sqlQ, new String[]{String.valueOf(Location)});
        try {
            while (c.moveToNext()) {
                InventoryItem tagData = new InventoryItem();
                tagData.Location = c.getString(c.getColumnIndex("Location"));
                tagData.ItemID = c.getString(c.getColumnIndex("ItemID"));
                tagData.ItemQty = c.getInt(c.getColumnIndex("ItemQty"));
                tagData.Brand = c.getString(c.getColumnIndex("Brand"));
                tagData.ItemName = c.getString(c.getColumnIndex("ItemName"));
                tagData.ItemDescription = c.getString(c.getColumnIndex("ItemDescription"));
                tagData.ItemSize = c.getString(c.getColumnIndex("ItemSize"));
                tagData.Form = c.getString(c.getColumnIndex("Form"));
                tagData.Cost = c.getString(c.getColumnIndex("Cost"));
                InventoryItemList.add(tagData);
            }
        } finally {
            c.close();
        }
        return InventoryItemList;
    }

    public static List<ScannedInventoryListByLocationModel> getInventoryByLocation() {
        List<ScannedInventoryListByLocationModel> models = new ArrayList<ScannedInventoryListByLocationModel>();
        DatabaseHelper sqlDataBaseAdapter = DatabaseHelper.getsInstance(App.getContext());
        SQLiteDatabase db = sqlDataBaseAdapter.getDatabase();
        // COUNT(ItemID) counts rows with a non-null item ID, not quantities: a location holding
        // item X with qty 5 and item Y with qty 2 gives ItemCount 2. Rows with a NULL Location
        // form their own group.
        Cursor cursor = db.rawQuery("SELECT Location, COUNT(ItemID) ItemCount FROM SCANNEDINVENTORY GROUP BY Location ORDER BY Location", new String[]{});
        if (cursor != null) {
            try {
                // Column indexes are looked up once, before the loop, because they are the same
                // for every row.
                final int locationIdx = cursor.getColumnIndex("Location");
                final int countIdx = cursor.getColumnIndex("ItemCount");
                while (cursor.moveToNext()) {
                    ScannedInventoryListByLocationModel model = new ScannedInventoryListByLocationModel();
                    model.setLocation(cursor.getString(locationIdx));
                    model.setItemCount(cursor.getInt(countIdx));
                    models.add(model);
                }
            } catch (Throwable e) {
                cursor.close();
                throw e;
            }
        }
        cursor.close();
        return models;
    }

    /**
     * Reads only Location, ItemID and ItemQty without joining Item, so the descriptive fields of
     * each InventoryItem stay null; BuildRequestBody needs only these three columns.
     */
    public List<InventoryItem> getInventoryByLocation(String Location) {
        List<InventoryItem> InventoryItemList = new ArrayList<>();
        DatabaseHelper sqlDataBaseAdapter = DatabaseHelper.getsInstance(App.getContext());
        SQLiteDatabase db = sqlDataBaseAdapter.getDatabase();
        String whereClause_s = "Location = ?";
        String[] whereArgs_s = {Location};
        Cursor c = db.query("ScannedInventory", new String[]{
                "Location",
                "ItemID",
                "ItemQty",
        }, whereClause_s, whereArgs_s, null, null, null);
        try {
            while (c.moveToNext()) {
                InventoryItem tagData = new InventoryItem();
                tagData.Location = c.getString(c.getColumnIndex("Location"));
                tagData.ItemID = c.getString(c.getColumnIndex("ItemID"));
                tagData.ItemQty = c.getInt(c.getColumnIndex("ItemQty"));
                InventoryItemList.add(tagData);
            }
        } finally {
            c.close();
        }
        return InventoryItemList;
    }

    /**
     * Returns 0 when no row matches the location and item pair; if several rows match, only the
     * first is read.
     */
    public Integer GetScannedItemQty(String location, String itemID) {
        Integer qty = 0;
        DatabaseHelper sqlDataBaseAdapter = DatabaseHelper.getsInstance(App.getContext());
        SQLiteDatabase db = sqlDataBaseAdapter.getDatabase();
        Cursor cursor = db.query("ScannedInventory", null, "Location = ? AND ItemID = ?", new String[]{location, itemID}, null, null, null);
        if ((cursor != null) && (cursor.moveToFirst())) {
            qty = cursor.getInt(cursor.getColumnIndex("ItemQty"));
        }
        cursor.close();
        return qty;
    }

    /**
     * Acts as an upsert that also removes rows: with an existing row, qty 3 updates it and qty 0
     * deletes it; with no row, qty 5 inserts one and qty 0 does nothing. Exceptions are printed
     * and swallowed, so callers get no failure signal.
     */
    public static void SetScannedItemQty(String location, String vendorID, String itemID, Integer qty) {
        ContentValues values = new ContentValues();
        Cursor cursor = null;
        DatabaseHelper sqlDataBaseAdapter = DatabaseHelper.getsInstance(App.getContext());
        SQLiteDatabase db = sqlDataBaseAdapter.getDatabase();
        values.put("Location", location);
        values.put("ItemID", itemID);
        values.put("ItemQty", qty);
        String whereClause = "ItemID = ? AND Location = ?";
        String[] whereArgs = new String[]{itemID, location};
        try {
            // The lookup only decides between update, delete and insert; the row's contents are
            // not read.
            cursor = db.query("ScannedInventory", null, whereClause, whereArgs, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                if (qty > 0) {
                    db.update("ScannedInventory", values, whereClause, whereArgs);
                } else {
                    db.delete("ScannedInventory", whereClause, whereArgs);
                }
            } else if (qty > 0) {
                db.insertOrThrow("ScannedInventory", null, values);
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void deleteInventoryItem(String itemID, String location) {
        DatabaseHelper sqlDataBaseAdapter = DatabaseHelper.getsInstance(App.getContext());
        SQLiteDatabase db = sqlDataBaseAdapter.getDatabase();
        // Removes the single row for this item at this location; bind positions follow the SQL,
        // ItemID first and then Location.
        SQLiteStatement insertStatement = db.compileStatement("DELETE FROM ScannedInventory WHERE ItemID = ? AND Location = ?;");
        insertStatement.clearBindings();
        insertStatement.bindString(1, itemID);
        insertStatement.bindString(2, location);
        insertStatement.executeUpdateDelete();
        insertStatement.close();
    }

    /**
     * Archives and clears each selected location in order, reusing the two compiled statements by
     * rebinding them on each pass.
     */
    public void removeSentScannedInventory(Long BatchId, ArrayList<scannedInventoryListSelected> selectedScannedInventory) {
        DatabaseHelper sqlDataBaseAdapter = DatabaseHelper.getsInstance(App.getContext());
        SQLiteDatabase db = sqlDataBaseAdapter.getDatabase();
        // Created once before the loop, so every location in the call shares one UploadDate,
        // stored as Date.toString text in the device's default time zone.
        Date uploadDate = new Date();
        // The INSERT ... SELECT copies all of a location's rows at once, prefixing them with the
        // batch ID and upload date.
        SQLiteStatement sentScannedInventoryStatement = db.compileStatement("INSERT INTO SentScannedInventory (BatchID, UploadDate, Location, VendorID, ItemID, ItemQty) SELECT ?, ?, Location, VendorID, ItemID, ItemQty FROM ScannedInventory WHERE Location = ?;");
        SQLiteStatement deleteScannedInventoryStatement = db.compileStatement("DELETE FROM ScannedInventory WHERE Location = ?;");
        for (int i = 0, j = selectedScannedInventory.size(); i < j; i++) {
            scannedInventoryListSelected selectedLocation = selectedScannedInventory.get(i);
            sentScannedInventoryStatement.clearBindings();
            sentScannedInventoryStatement.bindLong(1, BatchId);
            sentScannedInventoryStatement.bindString(2, uploadDate.toString());
            sentScannedInventoryStatement.bindString(3, selectedLocation.location);
            // Only clear the location once its rows were copied to the sent table
            if (sentScannedInventoryStatement.executeUpdateDelete() > 0) {
                deleteScannedInventoryStatement.clearBindings();
                deleteScannedInventoryStatement.bindString(1, selectedLocation.location);
                deleteScannedInventoryStatement.executeUpdateDelete();
            }
        }
        sentScannedInventoryStatement.close();
        deleteScannedInventoryStatement.close();
    }

    /**
     * Deletes every row of each selected location without first copying them to
     * SentScannedInventory.
     */
    public void removeInventoryItemsByLocation(ArrayList<scannedInventoryListSelected> selectedScannedInventory) {
        DatabaseHelper sqlDataBaseAdapter = DatabaseHelper.getsInstance(App.getContext());
        SQLiteDatabase db = sqlDataBaseAdapter.getDatabase();
        SQLiteStatement deleteScannedInventoryStatement = db.compileStatement("DELETE FROM ScannedInventory WHERE Location = ?;");
        for (int i = 0, j = selectedScannedInventory.size(); i < j; i++) {
            scannedInventoryListSelected selectedLocation = selectedScannedInventory.get(i);
            deleteScannedInventoryStatement.clearBindings();
            deleteScannedInventoryStatement.bindString(1, selectedLocation.location);
            deleteScannedInventoryStatement.executeUpdateDelete();
        }
        deleteScannedInventoryStatement.close();
    }


    /**
     * Produces the current instant in UTC with millisecond precision, in the form year-month-day
     * hours:minutes:seconds.millis. A new formatter is built on each call, so no formatter state
     * is shared between callers.
     */
    public static String getScanTimeUTC() {
        Date now = new Date();
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(now);
    }

    /**
     * Selects every location that getInventoryByLocation reports, which is each group currently in
     * the table.
     */
    public static ArrayList<scannedInventoryListSelected> getSelectedInventoryIds() {
        ArrayList<scannedInventoryListSelected> selectedItems = new ArrayList<scannedInventoryListSelected>();
        for (ScannedInventoryListByLocationModel location : ScannedInventoryData.getInventoryByLocation()) {
            scannedInventoryListSelected selectedItem = new scannedInventoryListSelected();
            selectedItem.location = location.getLocation();
            selectedItems.add(selectedItem);
        }
        return selectedItems;
    }

    /**
     * Emits one JSON object per scanned row across all given locations, and an empty array for an
     * empty list. Any exception discards the partial result, and null is returned instead.
     */
    public static JSONArray BuildRequestBody(ArrayList<scannedInventoryListSelected> models) {
        try {
            JSONArray jResults = new JSONArray();
            // getInventoryByLocation(String) is an instance method, so a temporary instance is
            // needed here.
            ScannedInventoryData _ShelfTagData = new ScannedInventoryData();
            for (scannedInventoryListSelected model : models) {
                List<ScannedInventoryData.InventoryItem> inventoryItems = _ShelfTagData.getInventoryByLocation(model.location);
                for (ScannedInventoryData.InventoryItem inventoryItem : inventoryItems) {
                    ScannedInventoryData.UploadInventoryItem uploadInventoryItem = new ScannedInventoryData.UploadInventoryItem();
                    uploadInventoryItem.itemId = inventoryItem.ItemID;
                    uploadInventoryItem.location = inventoryItem.Location;
                    // Taken per row rather than once per call, so entries in one body can differ
                    // by milliseconds.
                    uploadInventoryItem.scanTimeUtc = getScanTimeUTC();
                    uploadInventoryItem.onHandQuantity = inventoryItem.ItemQty;
                    // The anonymous TypeToken subclass captures UploadInventoryItem as a runtime
                    // Type for serialize; it is rebuilt for each row.
                    Type uploadItemClass = new TypeToken<UploadInventoryItem>() {
                    }.getType();
                    // serialize returns a JSON string, which is parsed back into a JSONObject so
                    // it can be added to the array.
                    JSONObject uploadItemObj = new JSONObject(uploadInventoryItem.serialize(uploadInventoryItem, uploadItemClass));

                    jResults.put(uploadItemObj);
                }
            }
            return jResults;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * One upload entry; BuildRequestBody fills all four fields from a ScannedInventory row plus a
     * fresh UTC scan time.
     */
    public static class UploadInventoryItem extends BaseModel {
        public String itemId;
        public String location;
        public String scanTimeUtc;
        public Integer onHandQuantity;
    }

    /**
     * Progress callback that reports how many items have been processed out of the total.
     */
    public interface onSyncProgress {
        void onItemSync(Integer currentSynced, Integer totalCount);
    }

    /**
     * Non-static inner class, so each instance needs an enclosing ScannedInventoryData; the
     * instance methods above supply it implicitly. Cost is kept as the column's text.
     */
    public class InventoryItem {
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
}
