/*
 * Keeps the local VendorItem table in step with a server and answers which vendors supply a given
 * item. A sync reads the highest stored version, then requests changed records page by page over
 * HTTP and upserts each record by its VendorID, ItemID and VendorItemID key, using one transaction
 * per page and reporting progress to an optional listener. vendorItemUpsert applies the same
 * insert-or-update to a single record outside the paged sync. getVendorsForItem joins Item,
 * VendorItem and Vendor for an item ID or UPC and flags one vendor as preferred, checking item and
 * brand override tables before buying preference. All database access goes through the shared
 * DatabaseHelper instance.
 */
package com.privovan.odscanner;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.privovan.odscanner.helpers.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances hold the application context and a Device that supplies the partner ID for sync
 * requests; the optional listener is the only state carried from one call to the next.
 */
public class VendorItemData implements Serializable {
    Context mContext;
    Device mDevice;
    /**
     * Called once per downloaded record during a sync; when null, no progress is reported.
     */
    private onSyncProgress listener;
    public interface onSyncProgress {
        /**
         * done is the running count of records handled across all pages of the current sync, and
         * total is the totalRecords value from the latest page response.
         */
        void onItemSync(Integer done,Integer total);
    }
    /**
     * The context argument is not stored; mContext comes from App.getContext() instead, and each
     * instance creates its own Device.
     */
    public VendorItemData(Context context) {
        mContext = App.getContext();
        mDevice = new Device();
    }

    /**
     * Returns the row count of VendorItem, or 0 if opening the database or counting throws, so a
     * result of 0 does not tell an empty table apart from an error.
     */
    long getVendorItemsCount() {
        long cnt = 0;
        try {
            SQLiteDatabase db = DatabaseHelper.getsInstance(mContext).getDatabase();
            cnt = DatabaseUtils.queryNumEntries(db, "VendorItem");
        } catch (Exception e) {}
        return cnt;
    }

    /**
     * Removes every VendorItem row and swallows any SQL error. Once the table is empty,
     * GetLastVersion returns "0", so the next sync asks the server for everything again.
     */
    void deleteAllVendorItems() {
        SQLiteDatabase db = DatabaseHelper.getsInstance(mContext).getDatabase();
        try {
            db.execSQL("delete from VendorItem");
        } catch (Exception e) {}
    }

    /**
     * Replaces any earlier listener; pass null to stop progress callbacks.
     */
    public void setOnSyncProgessListener(onSyncProgress listener) {
        this.listener = listener;
    }

    /**
     * Runs a full sync for the device's partner ID on the calling thread, blocking on network and
     * database work; the count from syncVendorItems is discarded and 0 is returned in every case.
     */
    public int syncData() {

        syncVendorItems(mDevice.getPartnerID());

        return 0;
    }

    /**
     * Same as syncData() but sends itemID to the server as the itemId filter; the version baseline
     * is still the table-wide maximum, not one for this item.
     */
    public int syncData(String itemID) {
        syncVendorItems(mDevice.getPartnerID(), itemID);
        return 0;
    }

    /**
     * Builds one result per VendorItem row whose Item matches itemUPC as ItemID or as any of UPC1
     * to UPC3, then flags exactly one of them as preferred when the list is non-empty. Overrides
     * are read before the join so that matches can be found in the same single pass over the rows.
     */
    public List<vendorsForItemResults> getVendorsForItem(String itemUPC) {
        ItemData itemData = new ItemData(App.getContext());
        List<vendorsForItemResults> vendorsList = new ArrayList<vendorsForItemResults>();
        SQLiteDatabase mDB = DatabaseHelper.getsInstance(App.getContext()).getDatabase();
        String itemOverrideVendorId = "";
        String brandOverrideVendorId = "";
        // The brand override needs the item's Brand, so it is looked up only when getItem returns
        // an item; otherwise brandOverrideVendorId stays empty.
        Item i = itemData.getItem(itemUPC, false);
        if (i != null) {
            Cursor cbo = mDB.query("BrandOverrides", null, "Brand = ?", new String[]{i.Brand}, null, null, null);
            // If several BrandOverrides rows share the brand, only the first row returned is used.
            if (cbo != null && cbo.moveToFirst()) brandOverrideVendorId = cbo.getString(cbo.getColumnIndex("VendorId"));
            if (cbo != null) cbo.close();
        }
        // The item override is looked up by the passed value as Upc, not by a resolved item ID.
        Cursor c = mDB.query("ItemOverrides", null, "Upc = ?", new String[]{itemUPC}, null, null, null);
        if (c != null && c.moveToFirst()) itemOverrideVendorId = c.getString(c.getColumnIndex("VendorId"));
        if (c != null) c.close();
        int preferredVendor = 0;
        int lowestVendorPreference = 0;
        // A value of -1 means no joined row carried the matching override vendor.
        int overrideVendorOffset = -1;
        int vendorPrefrenceOffset = -1;
        int offset = -1;
        Cursor cVI = mDB.rawQuery("SELECT v.VendorName, v.BuyingPreference, v.Status, vi.* FROM Item i INNER JOIN VendorItem vi ON i.ItemID = vi.ItemID INNER JOIN Vendor v ON vi.VendorID = v.VendorID WHERE i.ItemID = ? OR i.UPC1 = ? OR i.UPC2 = ? OR i.UPC3 = ?  ", new String[]{itemUPC, itemUPC, itemUPC, itemUPC});
        try {
            int vendorColumnOffset = 0;
            while (cVI.moveToNext()) {
                // offset equals the index this result will have in vendorsList, so the tracked
                // offsets can later be passed straight to get().
                offset = vendorColumnOffset++;
                vendorsForItemResults r = new vendorsForItemResults();
                r.VendorID = cVI.getString(cVI.getColumnIndex("VendorID"));
                r.VendorName = cVI.getString(cVI.getColumnIndex("VendorName"));
                r.VendorStatus = cVI.getString(cVI.getColumnIndex("Status"));
                r.VendorPref = cVI.getInt(cVI.getColumnIndex("BuyingPreference"));

                r.ItemID = cVI.getString(cVI.getColumnIndex("ItemID"));
                r.VendorItemID = cVI.getString(cVI.getColumnIndex("VendorItemID"));
                r.VendorUPC = cVI.getString(cVI.getColumnIndex("VendorUPC"));
                r.MinimumQty = cVI.getDouble(cVI.getColumnIndex("MinimumQty"));
                r.MaximumQty = cVI.getDouble(cVI.getColumnIndex("MaximumQty"));
                r.MultipleQty = cVI.getDouble(cVI.getColumnIndex("MultipleQty"));
                r.DivisorQty = cVI.getDouble(cVI.getColumnIndex("DivisorQty"));
                r.CasePack = cVI.getString(cVI.getColumnIndex("CasePack"));
                r.MSRP = cVI.getDouble(cVI.getColumnIndex("MSRP"));
                r.Wholesale = cVI.getDouble(cVI.getColumnIndex("Wholesale"));

                r.ItemStatus = cVI.getString(cVI.getColumnIndex("ItemStatus"));
                r.ItemStatusDate = cVI.getString(cVI.getColumnIndex("ItemStatusDate"));

                vendorsList.add(r);
                // Keeps the smallest BuyingPreference seen, with 0 meaning none seen yet. Example:
                // preferences 3, 1, 2 on rows 0, 1, 2 set the lowest to 3 at row 0 and then to 1
                // at row 1; row 2 does not replace it, so preferredVendor is 1. On a tie the
                // earlier row is kept because the test is strict.
                if (lowestVendorPreference == 0 || r.VendorPref < lowestVendorPreference) {
                    lowestVendorPreference = r.VendorPref;
                    preferredVendor = offset;
                }
                // If the same VendorID appears on several rows, the offset of the last matching
                // row is kept.
                if (itemOverrideVendorId.equals(r.VendorID)) overrideVendorOffset = offset;
                if (brandOverrideVendorId.equals(r.VendorID)) vendorPrefrenceOffset = offset;
            }
        } finally {
            cVI.close();
        }
        // Item override wins over brand override, which wins over the lowest buying preference
        if (overrideVendorOffset < 0) {
            if (vendorPrefrenceOffset >= 0) overrideVendorOffset = vendorPrefrenceOffset;
            else overrideVendorOffset = preferredVendor;
        }
        // An empty list is returned with nothing flagged. Otherwise the index is always valid,
        // because preferredVendor starts at 0 and the other offsets are only set from rows that
        // were added.
        if (vendorsList.size() > 0)
            vendorsList.get(overrideVendorOffset).IsPrefrencedVendor = true;

        return vendorsList;
    }

    /**
     * Returns the highest stored version of tableName as a string, or "0" when the table has no
     * rows or only NULL versions, which asks the server for changes from the start. tableName is
     * joined into the SQL text, so it must be a fixed table name such as the "VendorItem" passed
     * by syncVendorItems.
     */
    private String GetLastVersion(String tableName) {
        String version= "0";
        SQLiteDatabase mDB = DatabaseHelper.getsInstance(mContext).getDatabase();
        Cursor cursor = mDB.rawQuery("SELECT MAX(version) MaxVersion FROM " + tableName, null);
        if (cursor != null && cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndex("MaxVersion")))
            version = cursor.getString(cursor.getColumnIndex("MaxVersion"));
        cursor.close();
        return version;
    }


    /**
     * Overload with no item filter; the null itemId is sent as an empty itemId parameter.
     */
    private vendorItemPagedResults requestVendorItemChanges(Integer partnerId,String version,Integer page, Integer pageSize) {
        return this.requestVendorItemChanges(partnerId,version,page,pageSize,null);
    }

    /**
     * Performs a blocking GET for one page of changes newer than version and parses the paging
     * fields and the vendorItems array. On any network, body or JSON error the stack trace is
     * printed and the returned object keeps its defaults: page, pageSize, totalPages and
     * totalRecords 0 and results null.
     */
    private vendorItemPagedResults requestVendorItemChanges(Integer partnerId,String version,Integer page, Integer pageSize,String itemId) {

        vendorItemPagedResults vendorItemResults = new vendorItemPagedResults();

        try {
            // Query values are joined into the URL text directly, and a null itemId becomes an
            // empty string through StringHelper.ifNull.
            Request request = new Request.Builder()
                            .url(App.getBaseURL() + "/VendorItems?partnerId=" + partnerId +
                                    "&version=" + version +
                                    "&page=" + page +
                                    "&pageSize=" + pageSize +
                                    "&itemId=" + StringHelper.ifNull(itemId,""))
                            .build();
            // A client derived from the shared App.httpClient for this one call allows 10 seconds
            // to connect and up to 180 seconds to read or write; syncVendorItems asks for pages of
            // up to 3000 records.
            Response response = App.httpClient.newBuilder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(180, TimeUnit.SECONDS)
                    .writeTimeout(180,TimeUnit.SECONDS).build().newCall(request).execute();
            String result = response.body().string();
            JSONObject json = new JSONObject(result);
            vendorItemResults.page = json.getInt("page");
            vendorItemResults.pageSize = json.getInt("pageSize");
            vendorItemResults.totalPages = json.getInt("totalPages");
            vendorItemResults.totalRecords = json.getInt("totalRecords");
            vendorItemResults.results = json.getJSONArray("vendorItems");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return vendorItemResults;
    }

    /**
     * Positional insert: the 15 values are bound in the same order as the SET list of
     * updateVendorItemSQL, so that order must match the table's column order.
     */
    private static final String insertVendorItemSQL =
            "INSERT INTO VendorItem VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

    /**
     * Parameters 1 to 15 set every column, and parameters 16 to 18 select the row by the same
     * VendorID, ItemID and VendorItemID key used in the existence query.
     */
    private static final String updateVendorItemSQL = "UPDATE VendorItem  " +
            "Set Version = ?, " +
            "VendorID = ?, " +
            "ItemID = ?, " +
            "VendorItemID = ?, " +
            "VendorUPC = ?, " +
            "MinimumQty = ?, " +
            "MaximumQty = ?, " +
            "MultipleQty = ?, " +
            "DivisorQty = ?, " +
            "CasePack = ?, " +
            "MSRP = ?, " +
            "Wholesale = ?, " +
            "ItemStatus = ?, " +
            "ItemStatusDate = ?, " +
            "IVManaged = ? " +
            "WHERE " +
            "VendorID = ? " +
            "  AND ItemID = ? " +
            "  AND VendorItemID = ?";

    /**
     * Inserts or updates one VendorItem row by its VendorID, ItemID and VendorItemID key in its
     * own transaction, compiling both statements on every call. Any exception, including one from
     * unboxing a null Long, Double or Integer argument, is printed and the transaction is rolled
     * back, leaving the table unchanged.
     */
    public static void vendorItemUpsert(Long version,String vendorID,String itemID,
                                            String vendorItemID,String vendorUPC,Double minQty,
                                            Double maxQty,Double multQty,Double divQty,
                                            String casePack,Double msrp,Double wholesale,
                                            String itemStatus, Date itemStatusDate,Integer ivManaged) {

        SQLiteDatabase db = DatabaseHelper.getsInstance(App.getContext()).getDatabase();
        SQLiteStatement stmtVendorItemInsert = db.compileStatement(insertVendorItemSQL);
        SQLiteStatement stmtVendorItemUpdate = db.compileStatement(updateVendorItemSQL);
        // A null case pack is stored as an empty string.
        String strCasePack = casePack == null ? "" : casePack;
        Cursor cursor = null;
        // The existence check and the write share one transaction, so they commit or roll back
        // together.
        db.beginTransactionNonExclusive();
        try {
            cursor = db.query("VendorItem", null, "ItemID = ? AND VendorID = ? AND VendorItemID = ?", new String[]{itemID, vendorID, vendorItemID}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                stmtVendorItemUpdate.clearBindings();
                stmtVendorItemUpdate.bindLong(1, version);
                stmtVendorItemUpdate.bindString(2, vendorID);
                stmtVendorItemUpdate.bindString(3, itemID);
                stmtVendorItemUpdate.bindString(4, vendorItemID);
                stmtVendorItemUpdate.bindString(5, vendorUPC);
                stmtVendorItemUpdate.bindDouble(6, minQty);
                stmtVendorItemUpdate.bindDouble(7, maxQty);
                stmtVendorItemUpdate.bindDouble(8, multQty);
                stmtVendorItemUpdate.bindDouble(9, divQty);
                stmtVendorItemUpdate.bindString(10, strCasePack);
                stmtVendorItemUpdate.bindDouble(11, msrp);
                stmtVendorItemUpdate.bindDouble(12, wholesale);
                stmtVendorItemUpdate.bindString(13, itemStatus);
                // A null date leaves parameter 14 unbound after clearBindings, so ItemStatusDate
                // becomes NULL; otherwise the value is stored as Date.toString() text, unlike the
                // raw server string stored by syncVendorItems.
                if (itemStatusDate != null) stmtVendorItemUpdate.bindString(14, itemStatusDate.toString());
                stmtVendorItemUpdate.bindLong(15, ivManaged);


                stmtVendorItemUpdate.bindString(16, vendorID);
                stmtVendorItemUpdate.bindString(17, itemID);
                stmtVendorItemUpdate.bindString(18, vendorItemID);
                stmtVendorItemUpdate.executeUpdateDelete();
            }  else {
                stmtVendorItemInsert.clearBindings();
                stmtVendorItemInsert.bindLong(1, version);
                stmtVendorItemInsert.bindString(2, vendorID);
                stmtVendorItemInsert.bindString(3, itemID);
                stmtVendorItemInsert.bindString(4, vendorItemID);
                stmtVendorItemInsert.bindString(5, vendorUPC);
                stmtVendorItemInsert.bindDouble(6, minQty);
                stmtVendorItemInsert.bindDouble(7, maxQty);
                stmtVendorItemInsert.bindDouble(8, multQty);
                stmtVendorItemInsert.bindDouble(9, divQty);
                stmtVendorItemInsert.bindString(10, strCasePack);
                stmtVendorItemInsert.bindDouble(11, msrp);
                stmtVendorItemInsert.bindDouble(12, wholesale);
                stmtVendorItemInsert.bindString(13, itemStatus);
                // Same null handling as the update branch: without a date, parameter 14 is
                // inserted as NULL.
                if (itemStatusDate != null) stmtVendorItemInsert.bindString(14, itemStatusDate.toString());
                stmtVendorItemInsert.bindLong(15, ivManaged);
                stmtVendorItemInsert.executeInsert();
            }

            if (cursor != null) cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; after an
            // exception it rolls back.
            db.endTransaction();
            if (cursor != null) cursor.close();
            stmtVendorItemInsert.close();
            stmtVendorItemUpdate.close();
        }
    }

    private int syncVendorItems(Integer partnerId) {
        return syncVendorItems(partnerId,null);
    }

    /**
     * Downloads changes newer than the stored maximum version in pages of 3000, writes each page
     * in its own transaction and returns inserted plus updated counts. maxVersion is read once
     * before the loop and reused for every page request, so all pages are requested against the
     * same baseline even as earlier pages raise the stored maximum.
     */
    private int syncVendorItems(Integer partnerId,String itemId) {
        int insertedRecords = 0;
        int updatedRecords = 0;
        int totalUpdates = 0;

        SQLiteStatement stmtVendorItemInsert = null;
        SQLiteStatement stmtVendorItemUpdate = null;
        try {
            String maxVersion = GetLastVersion("VendorItem");
            SQLiteDatabase db = DatabaseHelper.getsInstance(App.getContext()).getDatabase();

            stmtVendorItemInsert = db.compileStatement(insertVendorItemSQL);
            stmtVendorItemUpdate = db.compileStatement(updateVendorItemSQL);
            String strCasePack;
            int currentPage = 1;
            vendorItemPagedResults vendorItemResults = requestVendorItemChanges(partnerId,maxVersion,currentPage,3000,itemId);
            Cursor cursor = null;
            JSONObject vendorItemObject;
            // Counts records across all pages, so the listener sees a running total rather than a
            // per-page index.
            int dbOperations = 0;

            // Paging continues while the returned page number is within totalPages and the page
            // carries records, so an empty page ends the sync even if more pages are reported.
            while (vendorItemResults != null && vendorItemResults.page <= vendorItemResults.totalPages && vendorItemResults.results.length() > 0) {
                db.beginTransactionNonExclusive();
                // Any failing record rolls back the whole page
                try {
                    for (int recordIdx = 0; recordIdx < vendorItemResults.results.length(); recordIdx++) {
                        vendorItemObject = vendorItemResults.results.getJSONObject(recordIdx);
                        dbOperations++;
                        // Progress is reported before the record is parsed and written, so the
                        // count includes a record that then fails.
                        if (listener != null) listener.onItemSync(dbOperations,vendorItemResults.totalRecords);
                        // A missing or mistyped JSON field makes the getter throw, which fails the
                        // whole page.
                        long version = vendorItemObject.getLong("version");
                        String vendorID = vendorItemObject.getString("vendorId");
                        String itemID = vendorItemObject.getString("itemId");
                        String vendorItemID = vendorItemObject.getString("vendorItemId");
                        String vendorUPC = vendorItemObject.getString("vendorUpc");
                        Double minQty = vendorItemObject.getDouble("minimumQuantity");
                        Double maxQty = vendorItemObject.getDouble("maximumQuantity");
                        Double multQty = vendorItemObject.getDouble("quantityMultiple");
                        Double divQty = vendorItemObject.getDouble("quantityDivisor");
                        strCasePack = vendorItemObject.getString("casePack");
                        Double msrp = vendorItemObject.getDouble("msrp");
                        Double wholesale = vendorItemObject.getDouble("price");
                        String itemStatus = vendorItemObject.getString("itemStatus");
                        // The status date is kept as the server's string, whereas vendorItemUpsert
                        // stores a formatted Date.
                        String itemStatusDate = vendorItemObject.getString("itemStatusDate");
                        int ivManaged = vendorItemObject.getInt("ivManaged");
                        // Same key as the update's WHERE clause: a match means update, otherwise
                        // insert.
                        cursor = db.query("VendorItem", null, "ItemID = ? AND VendorID = ? AND VendorItemID = ?", new String[]{itemID, vendorID, vendorItemID}, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            stmtVendorItemUpdate.clearBindings();
                            stmtVendorItemUpdate.bindLong(1, version);
                            stmtVendorItemUpdate.bindString(2, vendorID);
                            stmtVendorItemUpdate.bindString(3, itemID);
                            stmtVendorItemUpdate.bindString(4, vendorItemID);
                            stmtVendorItemUpdate.bindString(5, vendorUPC);
                            stmtVendorItemUpdate.bindDouble(6, minQty);
                            stmtVendorItemUpdate.bindDouble(7, maxQty);
                            stmtVendorItemUpdate.bindDouble(8, multQty);
                            stmtVendorItemUpdate.bindDouble(9, divQty);
                            stmtVendorItemUpdate.bindString(10, strCasePack);
                            stmtVendorItemUpdate.bindDouble(11, msrp);
                            stmtVendorItemUpdate.bindDouble(12, wholesale);
                            stmtVendorItemUpdate.bindString(13, itemStatus);
                            stmtVendorItemUpdate.bindString(14, itemStatusDate);
                            stmtVendorItemUpdate.bindLong(15, ivManaged);


                            stmtVendorItemUpdate.bindString(16, vendorID);
                            stmtVendorItemUpdate.bindString(17, itemID);
                            stmtVendorItemUpdate.bindString(18, vendorItemID);
                            stmtVendorItemUpdate.executeUpdateDelete();
                            updatedRecords++;
                        } else {
                            stmtVendorItemInsert.clearBindings();
                            stmtVendorItemInsert.bindLong(1, version);
                            stmtVendorItemInsert.bindString(2, vendorID);
                            stmtVendorItemInsert.bindString(3, itemID);
                            stmtVendorItemInsert.bindString(4, vendorItemID);
                            stmtVendorItemInsert.bindString(5, vendorUPC);
                            stmtVendorItemInsert.bindDouble(6, minQty);
                            stmtVendorItemInsert.bindDouble(7, maxQty);
                            stmtVendorItemInsert.bindDouble(8, multQty);
                            stmtVendorItemInsert.bindDouble(9, divQty);
                            stmtVendorItemInsert.bindString(10, strCasePack);
                            stmtVendorItemInsert.bindDouble(11, msrp);
                            stmtVendorItemInsert.bindDouble(12, wholesale);
                            stmtVendorItemInsert.bindString(13, itemStatus);
                            stmtVendorItemInsert.bindString(14, itemStatusDate);
                            stmtVendorItemInsert.bindLong(15, ivManaged);
                            stmtVendorItemInsert.executeInsert();
                            insertedRecords++;
                        }

                        // Closed for each record because the cursor variable is reused on the next
                        // pass; the finally block closes it again for the last or failing record.
                        cursor.close();
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A page that fails ends the sync, so the next sync asks again from the
                    // version stored before this page.
                    break;
                } finally {
                    if (cursor != null) cursor.close();
                    db.endTransaction();
                }
                // The next page is requested with the unchanged maxVersion; after a break this
                // step is skipped and the loop ends.
                currentPage++;
                vendorItemResults = requestVendorItemChanges(partnerId,maxVersion,currentPage,3000,itemId);
            }
        } catch (Exception e) {
            // Errors outside a page's transaction, such as compiling statements or reading the
            // version, end the sync with the counts gathered so far.
            e.printStackTrace();
        } finally {
            // Statements are closed whether the loop ends normally or by exception.
            if (stmtVendorItemInsert != null) stmtVendorItemInsert.close();
            if (stmtVendorItemUpdate != null) stmtVendorItemUpdate.close();
        }

        totalUpdates = insertedRecords + updatedRecords;
        return totalUpdates;
    }

    /**
     * One vendor offering for an item as returned by getVendorsForItem; IsPrefrencedVendor is true
     * on at most one entry of a returned list.
     */
    public static class vendorsForItemResults implements Serializable {
        public String VendorID;
        public String VendorName;
        public String VendorStatus;
        /**
         * Lower values win when choosing the preferred vendor, unless an item or brand override
         * applies.
         */
        public Integer VendorPref;

        public String ItemID;
        public String VendorItemID;
        public String VendorUPC;
        public Double MinimumQty;
        public Double MaximumQty;
        public Double MultipleQty;
        public Double DivisorQty;
        public String CasePack;
        public Double MSRP;
        public Double Wholesale;

        public Boolean IsPrefrencedVendor = false;
        public String ItemStatus;
        public String ItemStatusDate;
    }

    /**
     * Paging metadata and raw records from one VendorItems response; the fields keep their
     * defaults when the request or parsing fails.
     */
    private static class vendorItemPagedResults {
        public int page;
        public int pageSize;
        public int totalPages;
        public int totalRecords;
        public JSONArray results;
    }


}
