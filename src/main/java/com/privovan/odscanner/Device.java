/*
 * Wraps the local Device table and this handset's hardware identity for the rest of the app. The
 * reader methods query the first row whose CoreDeviceID is set and return -1 or "NA" when there is
 * none. verifyDevice registers the device with the server and writes the partner it gets back into
 * that same row through createDeviceRecord or updateDeviceRecord. resetDevice empties the local
 * tables, and verifyInternetConnection probes a configurable URL. The hardware identifier is
 * cached in mDeviceID after its first successful lookup.
 */
package com.privovan.odscanner;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class Device {
    private Context mContext;
    /**
     * Cached hardware identifier; if a lookup returns null it stays null and the lookup runs again
     * on the next call.
     */
    private String mDeviceID;
    /**
     * Shared helper from DatabaseHelper.getsInstance; every instance query and write in this class
     * goes through it.
     */
    private final DatabaseHelper mDB;

    public static final String PHONE_STATE_PERMISSION = Manifest.permission.READ_PHONE_STATE;

    public Device() {
        mContext = App.getContext();
        // getDeviceID reads only Settings and Build, so it can run before mDB is assigned on the
        // next line.
        mDeviceID = getDeviceID();
        mDB = DatabaseHelper.getsInstance(mContext);
    }

    public String getDeviceID() {
        if (mDeviceID == null) {
            // Android O (API 26) and later read Settings.Secure.ANDROID_ID; older releases use
            // Build.SERIAL instead.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                mDeviceID = Settings.Secure.getString(App.getContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            else {
                mDeviceID = Build.SERIAL;
            }
        }

        return mDeviceID;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Static, so it opens the helper itself instead of using mDB. It returns -1 when no row has a
     * CoreDeviceID, for example right after resetDevice has emptied the table.
     */
    public static Integer getCoreDeviceID() {
        Cursor cursor = DatabaseHelper.getsInstance(App.getContext()).getDatabase()
                .query("Device", null, "CoreDeviceID IS NOT NULL", null, null, null, null);
        Integer id;
        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex("CoreDeviceID"));
            cursor.close();
        } else {
            id = -1;
        }
        return id;
    }

    /**
     * Reads PartnerId from the same first row; -1 means no registered row. verifyDevice compares
     * this value with the partner the server reports.
     */
    public Integer getPartnerID() {
        Cursor cursor = mDB.getDatabase()
                .query("Device", null, "CoreDeviceID IS NOT NULL", null, null, null, null);
        Integer partnerId;
        if (cursor != null && cursor.moveToFirst()) {
            partnerId = cursor.getInt(cursor.getColumnIndex("PartnerId"));
            cursor.close();
        } else {
            partnerId = -1;
        }
        return partnerId;
    }

    /**
     * Returns the sentinel "NA" rather than null when no registered row exists.
     */
    public String getDeviceLicense() {
        Cursor cursor = mDB.getDatabase()
                .query("Device", null, "CoreDeviceID IS NOT NULL", null, null, null, null);
        String pDeviceLicense;
        if (cursor != null && cursor.moveToFirst()) {
            pDeviceLicense = cursor.getString(cursor.getColumnIndex("DeviceLicense"));
            cursor.close();
        } else {
            pDeviceLicense = "NA";
        }
        return pDeviceLicense;
    }

    /**
     * Same lookup as getDeviceLicense, with the same "NA" result when there is no row.
     */
    public String getPartnerStatus() {
        Cursor cursor = mDB.getDatabase()
                .query("Device", null, "CoreDeviceID IS NOT NULL", null, null, null, null);
        String pPartnerStatus;
        if (cursor != null && cursor.moveToFirst()) {
            pPartnerStatus = cursor.getString(cursor.getColumnIndex("PartnerStatus"));
            cursor.close();
        } else {
            pPartnerStatus = "NA";
        }
        return pPartnerStatus;
    }

    /**
     * When no row exists, every field except deviceId stays null, and the toast is the only signal
     * of that case.
     */
    public DeviceInfo getDeviceInfo() {

        DeviceInfo device = new DeviceInfo();
        Cursor cursor = mDB.getDatabase()
                .query("Device", null, "CoreDeviceID IS NOT NULL", null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {

            device.partnerId = cursor.getInt(cursor.getColumnIndex("PartnerId"));
            device.partnerName = cursor.getString(cursor.getColumnIndex("PartnerName"));
            device.partnerStatus = cursor.getString(cursor.getColumnIndex("PartnerStatus"));
            device.parentPartnerId = cursor.getInt(cursor.getColumnIndex("ParentPartnerId"));
            device.deviceLicense = cursor.getString(cursor.getColumnIndex("DeviceLicense"));
            cursor.close();

        } else {
            Toast.makeText(App.getContext(), "getDeviceInfo-No Record Found", Toast.LENGTH_SHORT).show();
        }

        // Taken from the hardware identifier, not the stored CoreDeviceID, and filled in even when
        // the table is empty.
        device.deviceId = getDeviceID();

        return device;
    }

    /**
     * Returns the server's partnerId on success and -1 when the body is empty or "0". It returns
     * -777 on HTTP 500 or on any exception, including network and JSON errors. execute() blocks,
     * so this must run off the main thread.
     */
    public Integer verifyDevice() {
        OkHttpClient client = App.httpClient;

        try {
            String deviceId = URLEncoder.encode(getDeviceID(), "utf-8");
            String deviceManufacturer = URLEncoder.encode(getManufacturer(), "utf-8");
            String deviceModel = URLEncoder.encode(getModel(), "utf-8");
            String appVersion = URLEncoder.encode(App.getVersion(), "utf-8");

            // Every value is URL-encoded above, so a model of "Pixel 4" is sent as "Pixel+4".
            // applicationId is fixed at 3.
            String query = App.getBaseURL() + "/device/verifydevice?deviceId=" + deviceId + "&deviceManufacturer=" + deviceManufacturer + "&deviceModel=" + deviceModel + "&applicationId=3" + "&applicationVersion=" + appVersion;

            Request request = new Request.Builder()
                    .url(query)
                    .build();

            Response response = client.newCall(request).execute();
            // This is checked before the body is read, so a 500 never reaches the JSON parser.
            // Other error codes are parsed exactly like a success.
            if (response.code() == 500) {
                return -777;
            }
            String result = response.body().string();
            if (result.isEmpty() || result.equals("0"))
                return -1;
            JSONObject jObject = new JSONObject(result);
            JSONObject jPartner = jObject.getJSONObject("partner");
            int partnerId;

            partnerId = jPartner.getInt("partnerId");
            if (!mDB.hasDevice()) {
                //If no device record exists, insert device record, else update device record.
                createDeviceRecord(jObject.getString("version"), jObject.getString("deviceId"), jPartner.getInt("partnerId"), jPartner.getString("parentId"), jPartner.getString("partnerName"), jPartner.getString("statusId"), jPartner.getString("serviceLevelId"));
            } else {
                // An existing row is updated only when its stored PartnerId matches. A different
                // partner leaves the row untouched, yet that partner's id is still returned below.
                if (getPartnerID() == partnerId) {
                    updateDeviceRecord(jObject.getString("version"), jObject.getString("deviceId"), jPartner.getString("parentId"), jPartner.getString("partnerName"), jPartner.getString("statusId"), jPartner.getString("serviceLevelId"));
                }
            }

            return partnerId;
        } catch (Exception ex) {
            ex.printStackTrace();
            return -777;
        }
    }

    /**
     * Positional insert with no column list, so the seven values must follow the Device table's
     * declared column order. The caller passes version, deviceId, partnerId, parentId,
     * partnerName, statusId and serviceLevelId, in that order.
     */
    private void createDeviceRecord(String deviceName, String deviceId, Integer partnerId, String parentPartnerId,
                                    String partnerName, String partnerStatus, String deviceLicense) {
        String sqlInsert = "INSERT INTO Device VALUES(?, ?, ?, ?, ?, ?, ?)";
        // execSQL binds each element of this String array as text, hence partnerId.toString().
        String sqlInsertValue[] = new String[]{deviceName, deviceId, partnerId.toString(), parentPartnerId, partnerName, partnerStatus, deviceLicense};
        mDB.getWritableDatabase().execSQL(sqlInsert, sqlInsertValue);
    }

    private void updateDeviceRecord(String deviceName, String deviceId, String parentPartnerId, String partnerName, String partnerStatus,
                                    String deviceLicense) {
        // With no WHERE clause, every row of Device is rewritten. PartnerId is not among the
        // columns set, so it keeps the value the caller compared against.
        String sqlUpdate = "UPDATE Device SET version = ?, CoreDeviceID = ?, ParentPartnerId = ?, partnerName = ?, partnerStatus = ?, " +
                "deviceLicense = ?";
        String sqlUpdateValues[] = new String[]{deviceName, deviceId, parentPartnerId, partnerName, partnerStatus, deviceLicense};
        mDB.getWritableDatabase().execSQL(sqlUpdate, sqlUpdateValues);
    }

    /**
     * Each DELETE runs on its own, outside a transaction. A failure partway, such as a missing
     * table, throws and leaves the earlier tables already empty. Device is cleared too, so
     * afterwards the reader methods return -1 or "NA".
     */
    public void resetDevice(){
        //Clear all data from database tables
        SQLiteDatabase db = mDB.getDatabase();

        String sql1 = "DELETE FROM AssociatedPartners;";
        db.execSQL(sql1);
        String sql2 = "DELETE FROM BrandOverrides;";
        db.execSQL(sql2);
        String sql3 = "DELETE FROM Departments;";
        db.execSQL(sql3);
        String sql4 = "DELETE FROM Device;";
        db.execSQL(sql4);
        String sql5 = "DELETE FROM Employee;";
        db.execSQL(sql5);
        String sql6 = "DELETE FROM InventoryAdjustment;";
        db.execSQL(sql6);
        String sql7 = "DELETE FROM Item;";
        db.execSQL(sql7);
        String sql8 = "DELETE FROM ItemDiscount;";
        db.execSQL(sql8);
        String sql9 = "DELETE FROM ItemDiscountDelete;";
        db.execSQL(sql9);
        String sql10 = "DELETE FROM ItemDiscountUpdate;";
        db.execSQL(sql10);
        String sql11 = "DELETE FROM ItemOverrides;";
        db.execSQL(sql11);
        String sql12 = "DELETE FROM ItemPriceUpdate;";
        db.execSQL(sql12);
        String sql13 = "DELETE FROM ItemTaxUpdate;";
        db.execSQL(sql13);
        String sql14 = "DELETE FROM Orders;";
        db.execSQL(sql14);
        String sql15 = "DELETE FROM PartnerSetting;";
        db.execSQL(sql15);
        String sql16 = "DELETE FROM ReceivingDoc;";
        db.execSQL(sql16);
        String sql17 = "DELETE FROM ReceivingDocDetail;";
        db.execSQL(sql17);
        String sql18 = "DELETE FROM ScannedInventory;";
        db.execSQL(sql18);
        String sql19 = "DELETE FROM SentOrders;";
        db.execSQL(sql19);
        String sql20 = "DELETE FROM SentScannedInventory;";
        db.execSQL(sql20);
        String sql21 = "DELETE FROM ShelfTags;";
        db.execSQL(sql21);
        String sql22 = "DELETE FROM User;";
        db.execSQL(sql22);
        String sql23 = "DELETE FROM Vendor;";
        db.execSQL(sql23);
        String sql24 = "DELETE FROM VendorItem;";
        db.execSQL(sql24);
        String sql25 = "DELETE FROM VendorItemDeal;";
        db.execSQL(sql25);
        String sql26 = "DELETE FROM ItemPack;";
        db.execSQL(sql26);
        String sql27 = "DELETE FROM LastSyncVersion;";
        db.execSQL(sql27);
    }

    /**
     * Returns true only for HTTP 200 from the URL stored under App.PREF_CONNECTIVITY_URL, or from
     * the default when none is stored. Any other code, a connect timeout or any exception gives
     * false.
     */
    public Boolean verifyInternetConnection() {
        try {
            URL url = new URL(App.getSharedPreferences().getString(App.PREF_CONNECTIVITY_URL, "https://portal.example"));
            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
            urlc.setRequestProperty("User-Agent", "Test");
            urlc.setRequestProperty("Connection", "close");
            // Only the connect phase is bounded; no timeout is set here for reading the response
            // code.
            urlc.setConnectTimeout(2500);   // 2.5 second connect timeout
            urlc.connect();
            return (urlc.getResponseCode() == 200);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
