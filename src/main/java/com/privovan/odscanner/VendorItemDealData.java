/*
 * Keeps a local SQLite table of vendor item deals in step with a server and answers lookups
 * against it. syncData reads the highest stored Version, then pulls changes page by page over HTTP
 * through requestVendorItemDealChanges. It writes each page inside one transaction, updating or
 * inserting each record keyed by ItemID, VendorID and VendorItemID. vendorItemUpsert applies the
 * same key rule to a single deal supplied by the caller. getDeals returns the deals for one key
 * that are in force for the whole of today, and a registered onSyncProgress listener hears about
 * each record as syncData handles it.
 */
package com.privovan.odscanner;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.privovan.odscanner.helpers.DateHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class VendorItemDealData {

    private final Context mContext;
    /**
     * Supplies the partner ID that syncData puts into every page request.
     */
    private final Device mDevice;
    /**
     * Optional; while null, syncData makes no progress callbacks.
     */
    private onSyncProgress listener;

    /**
     * No column list is given, so the 14 placeholders bind by the table's own column order. That
     * order must run Version, VendorID, ItemID, VendorItemID, Quantity, DiscountType, RegPrice,
     * DiscPrice, DiscAmount, DiscFree, MoreFlag, StartDate, EndDate, DealText to match the bind
     * indexes used below.
     */
    private final String insertSQL = "INSERT INTO VendorItemDeal VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
    /**
     * Placeholders 1 to 14 set every column in the same order as the insert, and 15 to 17 take the
     * key ItemID, VendorID, VendorItemID. The key columns are rewritten with the same values the
     * WHERE clause matched, so the row keeps its identity.
     */
    private final String updateSQL = "UPDATE VendorItemDeal " +
            " Set Version = ?, VendorID = ?, ItemID = ?, VendorItemID = ?, Quantity = ?, DiscountType = ?, RegPrice = ?, " +
            "DiscPrice = ?, DiscAmount = ?, DiscFree = ?, MoreFlag = ?, StartDate = ?, EndDate = ?, DealText = ? " +
            "WHERE ItemID = ? " +
            "  AND VendorID = ? " +
            "  AND VendorItemID = ?";

    public VendorItemDealData(Context context) {
        mContext = context;
        mDevice = new Device();
    }

    /**
     * Called once per record during syncData with a running count across all pages and the
     * server's totalRecords. For example, with 3000 records per page, the first record of page two
     * reports 3001 of the total.
     */
    public interface onSyncProgress {
        void onItemSync(Integer recordsProcessed, Integer totalItemsToSync);
    }

    /**
     * Returns 0 both for an empty table and when counting fails, because any exception is
     * swallowed.
     */
    long getVendorItemDealsCount() {
        long c = 0;
        try {
            SQLiteDatabase db = DatabaseHelper.getsInstance(mContext).getDatabase();
            c = DatabaseUtils.queryNumEntries(db, "VendorItemDeal");
        } catch (Exception ignored) {

        }
        return c;
    }

    /**
     * Removes every row; failures are ignored, so the caller gets no signal if the delete did not
     * happen.
     */
    void deleteAllVendorItemDeals() {
        SQLiteDatabase db = DatabaseHelper.getsInstance(mContext).getDatabase();
        try {
            db.execSQL("delete from VendorItemDeal");
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the deals for one exact key that cover the whole of today. StartDate must be null or
     * no later than today's start, and EndDate must be null or no earlier than today's end. A deal
     * that starts later today, or ends before today's end-of-day value, is therefore left out,
     * while a null bound counts as open-ended.
     */
    public List<VendorItemDeal> getDeals(String ParamItemId, String ParamVendorId, String ParamVendorItemId) {

        List<VendorItemDeal> retValue = new ArrayList<VendorItemDeal>();
        Date d = new Date();
        Date startOfDay = DateHelper.getStartOfDay(d);
        Date endOfDay = DateHelper.getEndOfDay(d);

        String str_startOfDay = DateHelper.getSQLiteDateString(startOfDay);
        String str_endOfDay = DateHelper.getSQLiteDateString(endOfDay);

        SQLiteDatabase db = DatabaseHelper.getsInstance(mContext).getDatabase();
        Cursor c = db.rawQuery("SELECT * " +
                "   FROM VendorItemDeal d " +
                "   WHERE ItemID = ? " +
                "     AND VendorID = ? " +
                "     AND VendorItemID = ? " +
                "     AND (StartDate IS null or StartDate <= ?) " +
                "     AND (EndDate IS null OR EndDate >= ?)",
                new String[]{ParamItemId, ParamVendorId, ParamVendorItemId, str_startOfDay, str_endOfDay});

        try {
            if (c != null) {
                // Column indexes are looked up once, before the row loop. StartDate and EndDate
                // take part only in the filter and are not copied into the results.
                int Version = c.getColumnIndex("Version");
                int VendorID = c.getColumnIndex("VendorID");
                int ItemID = c.getColumnIndex("ItemID");
                int VendorItemID = c.getColumnIndex("VendorItemID");
                int Quantity = c.getColumnIndex("Quantity");
                int DiscountType = c.getColumnIndex("DiscountType");
                int RegPrice = c.getColumnIndex("RegPrice");
                int DiscPrice = c.getColumnIndex("DiscPrice");
                int DiscAmount = c.getColumnIndex("DiscAmount");
                int DiscFree = c.getColumnIndex("DiscFree");
                int MoreFlag = c.getColumnIndex("MoreFlag");
                int DealText = c.getColumnIndex("DealText");


                while (c.moveToNext()) {
                    VendorItemDeal tmp = new VendorItemDeal();
                    tmp.Version = c.getLong(Version);
                    tmp.VendorID = c.getString(VendorID);
                    tmp.ItemID = c.getString(ItemID);
                    tmp.VendorItemID = c.getString(VendorItemID);
                    tmp.Quantity = c.getDouble(Quantity);
                    tmp.DiscountType = c.getString(DiscountType);
                    tmp.RegPrice = c.getDouble(RegPrice);
                    tmp.DiscPrice = c.getDouble(DiscPrice);
                    tmp.DiscAmount = c.getDouble(DiscAmount);
                    tmp.DiscFree = c.getDouble(DiscFree);
                    // MoreFlag is stored as a number, and any value above zero reads as true.
                    tmp.MoreFlag = c.getInt(MoreFlag) > 0;
                    tmp.DealText = c.getString(DealText);

                    retValue.add(tmp);
                }
            }
        } finally {
            // The cursor is closed in finally, so it is released even if a column read throws.
            if (c != null) {
                c.close();
            }
        }

        return retValue;
    }

    /**
     * Writes one deal, updating the row that shares its ItemID, VendorID and VendorItemID, or
     * inserting a new row when none exists. SQLiteStatement.bindString rejects null, so vendorId,
     * itemId, vendorItemId, discountType and dealText must be non-null.
     */
    public void vendorItemUpsert(long Version, String vendorId, String itemId, String vendorItemId, double quantity, String discountType, double regPrice, double discPrice, double discAmount, double discFree, boolean moreFlag, Date startDate, Date endDate, String dealText){

        // Reaches the database through the application context rather than through mContext.
        SQLiteDatabase db = DatabaseHelper.getsInstance(App.getContext()).getDatabase();
        SQLiteStatement insertStatement = db.compileStatement(insertSQL);
        SQLiteStatement updateStatement = db.compileStatement(updateSQL);

        Cursor c = db.query("VendorItemDeal",
                null,
                "ItemID = ? AND " +
                        "VendorID = ? AND " +
                        "VendorItemID = ? ",
                new String[]{itemId, vendorId, vendorItemId},
                null,
                null,
                null);

        try {
        // moveToFirst is false on an empty result, which selects the insert branch.
        if (c != null && c.moveToFirst()) {
            updateStatement.clearBindings();
            updateStatement.bindLong(1, Version);
            updateStatement.bindString(2,vendorId);
            updateStatement.bindString(3,itemId);
            updateStatement.bindString(4,vendorItemId);
            updateStatement.bindDouble(5,quantity);
            updateStatement.bindString(6,discountType);
            updateStatement.bindDouble(7, regPrice);
            updateStatement.bindDouble(8,discPrice);
            updateStatement.bindDouble(9,discAmount);
            updateStatement.bindDouble(10,discFree);
            // The boolean is written as 1 or 0, which getDeals turns back into true or false.
            updateStatement.bindDouble(11, (moreFlag ? 1: 0) );
            updateStatement.bindString(12,DateHelper.getSQLiteDateString(startDate));
            updateStatement.bindString(13, DateHelper.getSQLiteDateString(endDate));
            updateStatement.bindString(14,dealText);
            updateStatement.bindString(15,itemId);
            updateStatement.bindString(16,vendorId);
            updateStatement.bindString(17,vendorItemId);
            updateStatement.executeUpdateDelete();

        } else {
            insertStatement.clearBindings();
            insertStatement.bindLong(1, Version);
            insertStatement.bindString(2, vendorId);
            insertStatement.bindString(3, itemId);
            insertStatement.bindString(4, vendorItemId);
            insertStatement.bindDouble(5, quantity);
            insertStatement.bindString(6, discountType);
            insertStatement.bindDouble(7, regPrice);
            insertStatement.bindDouble(8, discPrice);
            insertStatement.bindDouble(9, discAmount);
            insertStatement.bindDouble(10, discFree);
            insertStatement.bindDouble(11, (moreFlag ? 1: 0));
            insertStatement.bindString(12,DateHelper.getSQLiteDateString(startDate));
            insertStatement.bindString(13, DateHelper.getSQLiteDateString(endDate));
            insertStatement.bindString(14, dealText);

            insertStatement.executeInsert();
        }
        } finally {
        if(c != null){
            c.close();
        }
        }
    }

    /**
     * Holds one page of the server's reply. When the request fails before parsing, the ints stay 0
     * and results stays null.
     */
    private class vendorItemDealPagedResults {

        public int page;
        public int pageSize;
        public int totalPages;
        public int totalRecords;
        public JSONArray results;
    }

    /**
     * The listener is read for each record during syncData; passing null stops the callbacks.
     */
    public void setOnSyncProgessListener(onSyncProgress listener) {
        this.listener = listener;
    }

    /**
     * Returns the number of records written as inserts plus updates. When a page fails, or any
     * exception ends the run, it returns the counts gathered up to that point.
     */
    public int syncData() {

        int numItemsInserted = 0;
        int numItemsUpdated = 0;
        vendorItemDealPagedResults pagedResults;


        try {
            // Server timestamps are parsed with this pattern in the device's default time zone,
            // and one formatter serves every record.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            Integer partnerId = mDevice.getPartnerID();
            // The highest local Version, or "0" for an empty table, is read once, so every page
            // request in this run sends the same version and only the page number changes.
            String version = GetLastVersion("VendorItemDeal");
            SQLiteDatabase db = DatabaseHelper.getsInstance(mContext).getDatabase();
            // Both statements are compiled once and reused for every record, with clearBindings
            // before each use.
            SQLiteStatement insertStatement = db.compileStatement(insertSQL);
            SQLiteStatement updateStatement = db.compileStatement(updateSQL);
            int pageSize = 3000;

            int page = 1;
            pagedResults = requestVendorItemDealChanges(partnerId, version, page, pageSize);
            int totalItemsProcessed = 0;

            // The loop stops when the server reports a page past totalPages, sends an empty page,
            // or 400 pages are done; at 3000 records per page, that caps one run at 1,200,000
            // records. A failed request leaves results null, so results.length() throws here and
            // the outer catch ends the sync.
            while (pagedResults != null && pagedResults.page <= pagedResults.totalPages && pagedResults.results.length() > 0 && page <= 400) {

                // One transaction per page. Any exception inside rolls back that whole page, and
                // the sync stops at that page.
                db.beginTransactionNonExclusive();
                try {
                    for (int i = 0; i < pagedResults.results.length(); i++) {
                        JSONObject user = pagedResults.results.getJSONObject(i);
                        totalItemsProcessed++;

                        if (listener != null) {
                            listener.onItemSync(totalItemsProcessed, pagedResults.totalRecords);
                        }

                        // A missing or mistyped field throws JSONException, which rolls back the
                        // current page and stops the sync.
                        long itemVersion = user.getLong("version");
                        String itemVendorId = user.getString("vendorId");
                        String itemItemId = user.getString("itemId");
                        // Only this ID is trimmed, so its lookup and stored key carry no
                        // surrounding spaces; the other IDs are used exactly as received.
                        String itemVendorItemId = user.getString("vendorItemId").trim();
                        double itemQuantity = user.getDouble("quantity");
                        String itemDiscountType = user.getString("discountType");
                        double itemRegularPrice = user.getDouble("regularPrice");
                        double itemDiscPrice = user.getDouble("discountPrice");
                        double itemDiscAmount = user.getDouble("discountAmount");
                        double itemDiscFree = user.getDouble("discountFree");
                        boolean itemMoreFlag = user.getBoolean("moreFlag");
                        String itemStartDateStr = user.getString("startDate");
                        String itemEndDateStr = user.getString("endDate");
                        String itemDealText = user.getString("dealText");

                        Date itemStartDate = null;
                        Date itemEndDate = null;

                        // Text that does not match the pattern leaves the date null instead of
                        // failing the record.
                        try {
                            itemStartDate = sdf.parse(itemStartDateStr);
                        } catch (ParseException ignored) {
                        }

                        try {
                            itemEndDate = sdf.parse(itemEndDateStr);
                        } catch (ParseException ignored) {
                        }

                        // The lookup runs inside the page's transaction, so a row inserted earlier
                        // in the same page is found here and updated.
                        Cursor c = db.query("VendorItemDeal",
                                null,
                                "ItemID = ? AND VendorID = ? AND VendorItemID = ? ",
                                new String[]{itemItemId, itemVendorId, itemVendorItemId},
                                null,
                                null,
                                null);

                        if (c != null && c.moveToFirst()) {
                            updateStatement.clearBindings();
                            updateStatement.bindLong(1, itemVersion);
                            updateStatement.bindString(2, itemVendorId);
                            updateStatement.bindString(3, itemItemId);
                            updateStatement.bindString(4, itemVendorItemId);
                            updateStatement.bindDouble(5, itemQuantity);
                            updateStatement.bindString(6, itemDiscountType);
                            updateStatement.bindDouble(7, itemRegularPrice);
                            updateStatement.bindDouble(8, itemDiscPrice);
                            updateStatement.bindDouble(9, itemDiscAmount);
                            updateStatement.bindDouble(10, itemDiscFree);
                            updateStatement.bindDouble(11, (itemMoreFlag ? 1: 0));

                            // After clearBindings an unbound parameter is NULL, so an unparsed
                            // date is written as NULL, which getDeals treats as an open start or
                            // end.
                            if(itemStartDate != null) {
                                updateStatement.bindString(12, DateHelper.getSQLiteDateString(itemStartDate));
                            }
                            if(itemEndDate != null) {
                                updateStatement.bindString(13, DateHelper.getSQLiteDateString(itemEndDate));
                            }
                            updateStatement.bindString(14, itemDealText);
                            updateStatement.bindString(15, itemItemId);
                            updateStatement.bindString(16, itemVendorId);
                            updateStatement.bindString(17, itemVendorItemId);
                            updateStatement.executeUpdateDelete();
                            numItemsUpdated++;
                        } else {
                            insertStatement.clearBindings();
                            insertStatement.bindLong(1, itemVersion);
                            insertStatement.bindString(2, itemVendorId);
                            insertStatement.bindString(3, itemItemId);
                            insertStatement.bindString(4, itemVendorItemId);
                            insertStatement.bindDouble(5, itemQuantity);
                            insertStatement.bindString(6, itemDiscountType);
                            insertStatement.bindDouble(7, itemRegularPrice);
                            insertStatement.bindDouble(8, itemDiscPrice);
                            insertStatement.bindDouble(9, itemDiscAmount);
                            insertStatement.bindDouble(10, itemDiscFree);
                            insertStatement.bindDouble(11, (itemMoreFlag ? 1: 0));
                            if(itemStartDate != null) {
                                insertStatement.bindString(12, DateHelper.getSQLiteDateString(itemStartDate));
                            }
                            if(itemEndDate != null) {
                                insertStatement.bindString(13, DateHelper.getSQLiteDateString(itemEndDate));
                            }
                            insertStatement.bindString(14, itemDealText);
                            insertStatement.executeInsert();
                            numItemsInserted++;
                        }

                        if (c != null) {
                            c.close();
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                } finally {
                    db.endTransaction();
                }

                // The next page is requested only after the previous one has committed.
                page++;
                pagedResults = requestVendorItemDealChanges(partnerId, version, page, pageSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return (numItemsInserted+numItemsUpdated);
    }

    /**
     * Never returns null: on any exception it logs the error and returns the partly filled result.
     * The HTTP status is not checked, so a reply body that is not this JSON shape ends up in the
     * catch.
     */
    private vendorItemDealPagedResults requestVendorItemDealChanges(Integer partnerId, String version, Integer page, Integer pageSize) {

        vendorItemDealPagedResults retValue = new vendorItemDealPagedResults();

        try {
            Request request = new Request.Builder()
                    .url(App.getBaseURL() + "/VendorItemDeals?partnerId=" + partnerId + "&version=" + version + "&page=" + page + "&pageSize=" + pageSize)
                    .build();

            // newBuilder keeps the app client's connection pool and settings while setting a
            // 10-second connect timeout and 90-second read and write timeouts for large pages.
            OkHttpClient httpClient = App.httpClient;
            OkHttpClient clientCopy = httpClient.newBuilder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(90, TimeUnit.SECONDS)
                    .writeTimeout(90, TimeUnit.SECONDS)
                    .build();

            Response response = clientCopy.newCall(request).execute();
            String json = response.body().string();

            JSONObject jsnobject = new JSONObject(json);

            retValue.page = jsnobject.getInt("page");
            retValue.pageSize = jsnobject.getInt("pageSize");
            retValue.totalPages = jsnobject.getInt("totalPages");
            retValue.totalRecords = jsnobject.getInt("totalRecords");
            // The page's records are read from the vendorItems key.
            retValue.results = jsnobject.getJSONArray("vendorItems");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * MAX over an empty table yields NULL, which leaves the default "0". The value is returned as
     * text for use as a query parameter, and the table name is joined into the SQL text rather
     * than bound.
     */
    private String GetLastVersion(String tableName) {
        String retValue = "0";

            SQLiteDatabase db = DatabaseHelper.getsInstance(mContext).getDatabase();
            Cursor c = db.rawQuery("SELECT MAX(version) MaxVersion " +
                    "   FROM " + tableName, null);

            if (c != null && c.moveToFirst() && !c.isNull(c.getColumnIndex("MaxVersion"))) {
                retValue = c.getString(c.getColumnIndex("MaxVersion"));
            }
            if (c != null) {
                c.close();
            }

        return retValue;
    }
}
