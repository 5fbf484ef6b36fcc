/*
 * Keeps the local Vendor, BrandOverrides and ItemOverrides tables in step with the server and
 * reads vendors back out. syncData fetches vendors for the device's partner, passing the highest
 * locally stored version, and upserts each one by VendorID. The two override syncs instead replace
 * their tables outright with the server's list. Each sync writes inside a single transaction
 * through a TokenAdapter and reports per-item progress to an optional onSyncProgress listener. The
 * count and delete helpers swallow errors, and the static readers return stored rows.
 */
package com.privovan.odscanner;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.privovan.odscanner.repositories.VendorRow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class VendorData {

    Context mContext;
    Device mDevice;
    /**
     * Optional progress callback that stays null until setOnSyncProgessListener is called; every
     * sync checks for null before calling it.
     */
    private onSyncProgress listener;

    public VendorData(Context context) {
        mContext = context;
        mDevice = new Device();
        listener = null;
    }

    /**
     * Counts rows in Vendor; any failure, including an unavailable database, is swallowed and
     * reported as 0.
     */
    long getVendorsCount() {
        long count = 0;
        try {
            SQLiteDatabase db = DatabaseHelper.getsInstance(mContext).getDatabase();
            count = DatabaseUtils.queryNumEntries(db, "Vendor");
        } catch(Exception ex) {}
        return count;
    }

    /**
     * Removes every vendor row; errors from the delete are ignored, so callers get no signal of
     * failure.
     */
    void deleteAllVendors() {
        SQLiteDatabase db = DatabaseHelper.getsInstance(mContext).getDatabase();
        try {
            db.execSQL("delete from " + "Vendor");
        } catch(Exception ex) {}
    }

    /**
     * Same pattern as getVendorsCount, for BrandOverrides: failures yield 0.
     */
    long getBrandOverridesCount() {
        long count = 0;
        try {
            SQLiteDatabase db = DatabaseHelper.getsInstance(mContext).getDatabase();
            count = DatabaseUtils.queryNumEntries(db, "BrandOverrides");
        } catch(Exception ex) {}
        return count;
    }

    /**
     * Clears BrandOverrides, ignoring any error from the delete.
     */
    void deleteAllBrandOverrides() {
        SQLiteDatabase db = DatabaseHelper.getsInstance(mContext).getDatabase();
        try {
            db.execSQL("delete from " + "BrandOverrides");
        } catch(Exception ex) {}
    }

    /**
     * Same pattern as getVendorsCount, for ItemOverrides: failures yield 0.
     */
    long getItemOverridesCount() {
        long count = 0;
        try {
            SQLiteDatabase db = DatabaseHelper.getsInstance(mContext).getDatabase();
            count = DatabaseUtils.queryNumEntries(db, "ItemOverrides");
        } catch(Exception ex) {}
        return count;
    }

    /**
     * Clears ItemOverrides, ignoring any error from the delete.
     */
    void deleteAllItemOverrides() {
        SQLiteDatabase db = DatabaseHelper.getsInstance(mContext).getDatabase();
        try {
            db.execSQL("delete from " + "ItemOverrides");
        } catch(Exception ex) {}
    }

    /**
     * Reads the highest Version stored in Vendor, which syncData sends as the version query
     * parameter; the result stays 0 if the cursor yields no row.
     */
    private long getLastVendorVersion() {
        SQLiteDatabase db = DatabaseHelper.getsInstance(mContext).getDatabase();

        String sql = "SELECT MAX(version) MaxVersion FROM Vendor";
        Cursor cursor = db.rawQuery(sql, null);

        long version = 0;
        if(cursor != null && cursor.moveToFirst()) version = cursor.getLong(cursor.getColumnIndex("MaxVersion"));
        cursor.close();

        return version;
    }

    /**
     * Receives the zero-based index of the item about to be stored and the total item count, so
     * three items report 0/3, 1/3 and 2/3, and the index never reaches the total.
     */
    public interface onSyncProgress {
        void onItemSync(Integer i, Integer total);
    }

    /**
     * Replaces any previous listener; passing null turns progress reporting off.
     */
    public void setOnSyncProgessListener(final onSyncProgress newListener) {
        listener = newListener;
    }

    /**
     * Returns the number of vendor rows written, inserts plus updates, or 0 when the request or
     * parsing fails before the loop.
     */
    public int syncData() {
        int inserts = 0;
        int updates = 0;

        int partnerId = mDevice.getPartnerID();
        long version = this.getLastVendorVersion();

        Request request = new Request.Builder()
                .url(App.getBaseURL() + "/Vendors?partnerId=" + partnerId + "&version=" + version)
                .build();

        try {
            // make API call
            OkHttpClient client = App.httpClient.newBuilder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(90, TimeUnit.SECONDS)
                    .writeTimeout(90, TimeUnit.SECONDS)
                    .build();

            // A client derived from the shared App.httpClient, with a 10 second connect timeout
            // and 90 second read and write timeouts, is built for this call only, leaving the
            // shared client's settings unchanged.
            Response response = client.newCall(request).execute();
            String result = response.body().string();
            // The body must be a JSON array; an object or malformed text throws here, and the
            // method returns 0 without touching the database.
            JSONArray data = new JSONArray(result);

            // store in db
            TokenAdapter tools = new TokenAdapter(mContext);
            tools.open();
            // All vendor writes share one transaction. If any item throws, the finally ends the
            // transaction without setTransactionSuccessful, and none of this batch's writes are
            // kept.
            tools.db.beginTransaction();
            try {
            for(int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);
                if(listener != null) listener.onItemSync(i, data.length());

                Long vendorVersion = obj.getLong("version");
                String vendorID = obj.getString("vendorId");
                String vendorName = obj.getString("vendorName");
                Integer odPartnerID = obj.getInt("odPartnerId");
                String status = obj.getString("status");
                Integer buyingPreference = obj.getInt("buyingPreference");
                String notes = obj.getString("notes");
                String terms = obj.getString("terms");
                // Only estimatedDiscount is optional and defaults to 0; every other field is read
                // with a getter that throws when the key is absent, which aborts the whole batch.
                Integer estimatedDiscount = obj.optInt("estimatedDiscount", 0);
                Double minimumOrder = obj.getDouble("minimumOrder");
                Double freeShipping = obj.getDouble("freeShipping");

                String where = "VendorID = ?";
                String[] args = {vendorID};

                ContentValues values = new ContentValues();
                values.put("Version", vendorVersion);
                values.put("VendorID", vendorID);
                values.put("VendorName", vendorName);
                values.put("ODPartnerID", odPartnerID);
                values.put("Status", status);
                values.put("BuyingPreference", buyingPreference);
                values.put("Notes", notes);
                values.put("Terms", terms);
                values.put("EstimatedDiscount", estimatedDiscount);
                values.put("MinimumOrder", minimumOrder);
                values.put("FreeShipping", freeShipping);

                // Looks up the VendorID to choose between update and insert, so a vendor already
                // stored is updated in place rather than added again. insertOrThrow raises an
                // exception on a constraint failure instead of returning -1.
                Cursor cursor = tools.db.query("Vendor", null, where, args, null, null, null);
                if(cursor != null && cursor.moveToFirst()) {
                    tools.db.update("Vendor", values, where, args);
                    updates++;
                } else {
                    tools.db.insertOrThrow("Vendor", null, values);
                    inserts++;
                }

                cursor.close();
            }
            tools.db.setTransactionSuccessful();
            } finally {
                tools.db.endTransaction();
            }
            tools.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return inserts + updates;
    }

    /**
     * Replaces BrandOverrides with the server's list for this partner by clearing and refilling
     * the table in one transaction, so a failed fetch or insert leaves the previous rows in place;
     * returns the number of rows inserted.
     */
    public int syncBrandOverrides() {
        int count = 0;

        int partnerId = mDevice.getPartnerID();

        Request request = new Request.Builder()
                .url(App.getBaseURL() + "/Vendors/BrandOverrides?partnerId=" + partnerId)
                .build();

        try {
            // make API call
            Response response = App.httpClient.newCall(request).execute();
            String result = response.body().string();
            JSONArray data = new JSONArray(result);

            // store in db
            TokenAdapter tools = new TokenAdapter(mContext);
            tools.open();
            tools.db.beginTransaction();
            try {
            tools.db.delete("BrandOverrides", null, null);
            for(int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);
                if(listener != null) listener.onItemSync(i, data.length());

                ContentValues values = new ContentValues();
                // Each entry's identifier is stored in the Brand column, paired with its vendorId.
                values.put("Brand", obj.getString("identifier"));
                values.put("VendorId", obj.getString("vendorId"));

                String where = "VendorID = ?";
                String[] args = {obj.getString("vendorId")};

                Cursor cursor = tools.db.query("BrandOverrides", null, where, args, null, null, null);

                tools.db.insertOrThrow("BrandOverrides", null, values);

                count++;

                cursor.close();

            }

            tools.db.setTransactionSuccessful();
            } finally {
                tools.db.endTransaction();
            }
            tools.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return count;
    }

    /**
     * Same full-replacement pattern as syncBrandOverrides, applied to ItemOverrides, where each
     * identifier is stored as Upc; returns the number of rows inserted.
     */
    public int syncItemOverrides() {
        int count = 0;

        int partnerId = mDevice.getPartnerID();

        Request request = new Request.Builder()
                .url(App.getBaseURL() + "/Vendors/ItemOverrides?partnerId=" + partnerId)
                .build();

        try {
            // make API call
            Response response = App.httpClient.newCall(request).execute();
            String result = response.body().string();
            JSONArray data = new JSONArray(result);

            // store in db
            TokenAdapter tools = new TokenAdapter(mContext);
            tools.open();
            tools.db.beginTransaction();
            try {
            tools.db.delete("ItemOverrides", null, null);
            for(int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);
                if(listener != null) listener.onItemSync(i, data.length());

                ContentValues values = new ContentValues();
                values.put("Upc", obj.getString("identifier"));
                values.put("VendorId", obj.getString("vendorId"));

                String where = "VendorID = ?";
                String[] args = {obj.getString("vendorId")};

                Cursor cursor = tools.db.query("ItemOverrides", null, where, args, null, null, null);

                tools.db.insertOrThrow("ItemOverrides", null, values);

                count++;

                cursor.close();

            }

            tools.db.setTransactionSuccessful();
            } finally {
                tools.db.endTransaction();
            }
            tools.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return count;
    }

    /**
     * Returns every stored vendor ordered by name without regard to case; if the query fails, the
     * list holds whatever rows were read before the exception.
     */
    public static List<VendorRow> getVendors() {
        List<VendorRow> vendors = new ArrayList<>();

        String sql = "SELECT * FROM ";
        sql += " Vendor";
        sql += " ORDER BY VendorName COLLATE NOCASE";

        SQLiteDatabase db = DatabaseHelper.getsInstance().getDatabase();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            // Column positions are resolved once from the cursor before iterating, rather than on
            // every row.
            int versionIndex = cursor.getColumnIndex("Version");
            int vendorIDIndex = cursor.getColumnIndex("VendorID");
            int vendorNameIndex = cursor.getColumnIndex("VendorName");
            int odPartnerIDIndex = cursor.getColumnIndex("ODPartnerID");
            int statusIndex = cursor.getColumnIndex("Status");
            int buyingPreferenceIndex = cursor.getColumnIndex("BuyingPreference");
            int notesIndex = cursor.getColumnIndex("Notes");
            int termsIndex = cursor.getColumnIndex("Terms");
            int estimatedDiscountIndex = cursor.getColumnIndex("EstimatedDiscount");
            int minimumOrderIndex = cursor.getColumnIndex("MinimumOrder");
            int freeShippingIndex = cursor.getColumnIndex("FreeShipping");

            while (cursor.moveToNext()) {
                VendorRow vendor = new VendorRow();
                vendor.Version = cursor.getLong(versionIndex);
                vendor.VendorID = cursor.getString(vendorIDIndex);
                vendor.VendorName = cursor.getString(vendorNameIndex);
                vendor.ODPartnerID = cursor.getInt(odPartnerIDIndex);
                vendor.Status = cursor.getString(statusIndex);
                vendor.BuyingPreference = cursor.getInt(buyingPreferenceIndex);
                vendor.Notes = cursor.getString(notesIndex);
                vendor.Terms = cursor.getString(termsIndex);
                vendor.EstimatedDiscount = cursor.getDouble(estimatedDiscountIndex);
                vendor.MinimumOrder = cursor.getDouble(minimumOrderIndex);
                vendor.FreeShipping = cursor.getDouble(freeShippingIndex);

                vendors.add(vendor);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return vendors;
    }

    /**
     * Looks up one vendor's name by VendorID and returns an empty string when the id is null or no
     * row matches; the cursor is closed in the finally block even after the early return.
     */
    public static String getVendorName(String vendorId) {
        if (vendorId != null) {
            final SQLiteDatabase db = DatabaseHelper.getsInstance(App.getContext()).getDatabase();
            final Cursor cursor = db.query(
                "Vendor",
                null,
                "VendorID = ?",
                new String[]{vendorId},
                null,
                null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndex("VendorName"));
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        return "";
    }

}
