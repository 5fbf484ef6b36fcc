/*
 * Keeps the local AssociatedPartners table in step with the server and reads partner names, the
 * count and IDs from it. syncData reads the highest stored Version and requests this device
 * partner's records with that version. It parses the JSON array and inserts or updates each record
 * by PartnerID inside a single transaction, reporting progress through an optional listener. The
 * static readers use the shared DatabaseHelper on the application context.
 */
package com.privovan.odscanner;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssociatedPartnersData {
    Context mContext;
    Device mDevice;

    public AssociatedPartnersData(Context ctx) {
        mContext = ctx;
        mDevice = new Device();
        listener =  null;
    }

    /**
     * Stays null unless set, and syncData checks it before each call.
     */
    private onSyncProgress listener;
    public void setOnSyncProgressListener(onSyncProgress syncListener) {
        listener = syncListener;
    }
    public interface onSyncProgress {
        /**
         * itemIndex is zero-based and is sent before the item is stored, so the last call for 5
         * items is (4, 5).
         */
        public void onItemSync(Integer itemIndex, Integer itemCount);
    }

    private long getLastVersion() {
        // Get last version of partner records
        long lastVersion = 0L;
        DatabaseHelper dbHelper = DatabaseHelper.getsInstance(mContext);
        SQLiteDatabase db = dbHelper.getDatabase();
        // On an empty table, MAX yields one NULL row, which is read as 0, so the first sync sends
        // version 0.
        Cursor cursor = db.rawQuery("SELECT MAX(Version) MaxVersion FROM AssociatedPartners", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                lastVersion = cursor.getLong(cursor.getColumnIndex("MaxVersion"));
            }
        }
        cursor.close();
        return lastVersion;
    }

    public int syncData() {
        // Sync AssociatedPartners records
        int result = 0;
        int rowsAdded = 0;
        int rowsUpdated = 0;
        int partnerId = mDevice.getPartnerID();

        // Get last version of associated partner records
        long version = getLastVersion();

        // For example, partner 12 with version 5 requests
        // "/Partner/AssociatedPartners?partnerId=12&version=5" on the base URL.
        String url = App.getBaseURL() + "/Partner/AssociatedPartners?partnerId=" + partnerId + "&version=" + version;

        Request request = new Request.Builder()
                .url(url)
                .build();
        String res = "";
        try {
            OkHttpClient client = App.httpClient;
            // The derived client shares App.httpClient's connections but allows 10 s to connect
            // and 90 s to read or write.
            OkHttpClient customClient = client.newBuilder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(90, TimeUnit.SECONDS)
                    .writeTimeout(90, TimeUnit.SECONDS)
                    .build();
            Response response = customClient.newCall(request).execute();
            // A body that is not a JSON array makes the constructor below throw, and the catch
            // then returns 0.
            res = response.body().string();

            JSONArray associatedPartners = new JSONArray(res);

            TokenAdapter mgrToken = new TokenAdapter(mContext);
            mgrToken.open();
            // All rows are committed together; an exception in the loop skips
            // setTransactionSuccessful, so endTransaction rolls everything back.
            mgrToken.db.beginTransaction();
            try {

            for (int i = 0; i < associatedPartners.length(); i++) {
                JSONObject partner = associatedPartners.getJSONObject(i);

                // External listener for items sync
                if (listener != null) {
                    listener.onItemSync(i, associatedPartners.length());
                }

                // A missing key makes these getters throw a JSONException, which aborts the whole
                // sync.
                Long newVersion      = partner.getLong("version");
                String newPartnerID   = partner.getString("partnerID");
                String newPartnerName = partner.getString("partnerName");
                String newStatusID    = partner.getString("statusID");
                String newServiceLevelID    = partner.getString("serviceLevelID");

                String[] args = new String[]{ newPartnerID };

                // Update the existing record or insert a new one
                ContentValues add = new ContentValues();
                add.put("Version",      newVersion);
                add.put("PartnerID",    newPartnerID);
                add.put("PartnerName",  newPartnerName);
                add.put("StatusID",     newStatusID);
                add.put("ServiceLevelID", newServiceLevelID);
                // Whether a row with this PartnerID exists decides between update and insert.
                Cursor cursor = mgrToken.db.query("AssociatedPartners", null, "PartnerID = ?", args, null,null,null);
                if (cursor != null && cursor.moveToFirst()){
                    mgrToken.db.update("AssociatedPartners", add, "PartnerID = ?", args);
                    rowsUpdated++;
                } else {
                    // insertOrThrow throws on a constraint failure, which rolls back the batch.
                    mgrToken.db.insertOrThrow("AssociatedPartners", null, add);
                    rowsAdded++;
                }
                cursor.close();
            }

            mgrToken.db.setTransactionSuccessful();
            } finally {
                // Runs even when an item fails, so the transaction is always ended and the adapter
                // closed.
                mgrToken.db.endTransaction();
                mgrToken.close();
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
            rowsAdded = 0;
            rowsUpdated = 0;
        }

        // Returns rows added plus rows updated. This is 0 when anything failed, since nothing
        // is committed then.
        result = rowsAdded + rowsUpdated;

        return result;
    }

    /**
     * DISTINCT lists each name once, in no stated order.
     */
    public static ArrayList<String> getAssociatedPartnersNames() {
        ArrayList<String> list = new ArrayList<>();

        DatabaseHelper dbHelper = DatabaseHelper.getsInstance(App.getContext());
        SQLiteDatabase db = dbHelper.getDatabase();

        Cursor cursor = db.rawQuery("SELECT DISTINCT PartnerName " +
                                            "FROM AssociatedPartners", null);
        try {
            while (cursor.moveToNext()) {
                String value = cursor.getString(cursor.getColumnIndex("PartnerName"));
                list.add(value);
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    public static int getAssociatedPartnersCount() {
        int count=0;

        DatabaseHelper dbHelper = DatabaseHelper.getsInstance(App.getContext());
        SQLiteDatabase db = dbHelper.getDatabase();

        Cursor cursor = db.rawQuery("SELECT COUNT(*) Count " +
                                            "FROM AssociatedPartners", null);
        try {
            while (cursor.moveToNext()) {
                // COUNT(*) always returns exactly one row, so the loop runs once.
                count = cursor.getInt(cursor.getColumnIndex("Count"));
            }
        } finally {
            cursor.close();
        }

        return count;
    }

    /**
     * If several rows share the name, the loop keeps the last ID read; with no match, it returns
     * "".
     */
    public static String getAssociatedPartnerID(String partnerName) {
        String partnerId = "";

        DatabaseHelper dbHelper = DatabaseHelper.getsInstance(App.getContext());
        SQLiteDatabase db = dbHelper.getDatabase();

        Cursor cursor = db.rawQuery("SELECT PartnerID " +
                                            "FROM AssociatedPartners " +
                                            "WHERE PartnerName = ? ", new String[]{ String.valueOf(partnerName) });
        try {
            while (cursor.moveToNext()) {
                partnerId = cursor.getString(cursor.getColumnIndex("PartnerID"));
            }
        } finally {
            cursor.close();
        }

        return partnerId;
    }
}
